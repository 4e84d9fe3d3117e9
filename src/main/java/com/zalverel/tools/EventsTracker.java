package com.zalverel.tools;

import android.util.Log;

import com.zalverel.object.Category;
import com.zalverel.object.Post;

/** Analytics stand-in: no analytics service is had here, so the events go to the log. */
public class EventsTracker {
    private static final EventsTracker tracker = new EventsTracker();

    public static EventsTracker getTracker() {
        return tracker;
    }

    public void trackPostOpen(Post post, String source, Category category) {
        Log.i("EventsTracker", "post open: " + post.getId() + " " + post.getTitle() + source
                + (category == null ? "" : " in " + category.getSlug()));
    }
}
