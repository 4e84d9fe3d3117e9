/*
 * Walks a list of posts in the background and has Glide download each image at original size into
 * its cache. It stops early when cancelled.
 */
package com.zalverel.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zalverel.object.PostListItem;
import com.zalverel.tools.SettingsUtils;

import java.util.ArrayList;
import java.util.List;

/** Downloads the images of a list's posts into Glide's cache ahead of their cards. */
public class ImageDownloaderTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final List<PostListItem> posts;

    public ImageDownloaderTask(Context context, List<PostListItem> posts) {
        // The application context keeps the task from holding on to an activity while it runs.
        this.context = context.getApplicationContext();
        this.posts = posts;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Iterates a copy, so the list can change on the main thread while this runs.
        for (PostListItem post : new ArrayList<>(posts)) {
            if (isCancelled()) {
                break;
            }
            if (!TextUtils.isEmpty(post.image_url)) {
                // A path starting with / is prefixed with the site's root; e.g. /img/a.jpg becomes
                // the root URL followed by /img/a.jpg.
                String url = post.image_url.startsWith("/") ? SettingsUtils.getRootUrl() + post.image_url : post.image_url;
                Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }
        }
        return null;
    }
}
