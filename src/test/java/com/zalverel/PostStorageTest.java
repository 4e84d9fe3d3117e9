/*
 * Tests that posts read from the server keep their fields after being stored and read back through
 * PostsTable. They also check how Post parses a post whose JSON has no comments count, how
 * Post.setDateString words a date relative to now, and that the home screen offline shows the
 * posts stored while it was online.
 */
package com.zalverel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zalverel.object.Post;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelAPI;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PostStorageTest extends AppTestSupport {

    @Test
    public void aServerPostKeepsItsFieldsThroughTheDatabase() throws Exception {
        // ZalverelAPI reads from the test server, so the posts below are the ones that server
        // returns.
        ZalverelAPI api = new ZalverelAPI();
        Post post = api.getPost(111);
        assertEquals("Rui Matos", post.getAuthor().toString());
        assertEquals("<p>Três golos na segunda parte decidiram o jogo.</p>", post.getContent());
        assertEquals("https://www.youtube.com/embed/resumo", post.list_videos.get(0).url);
        // Big thumbnails come back as full addresses on the server host.
        assertEquals("http://localhost:8765/uploads/parlamento-1200x800.jpg", api.getPost(112).getList_images().get(0).getBig_thumb().url);
        // The three posts are stored with a null category.
        CommonFunctions.storePostInDb(app, Arrays.asList(post, api.getPost(112), api.getPost(110)), null);

        PostsTable posts = new PostsTable(app);
        posts.open();
        Post stored = posts.getPostsById(111);
        assertEquals("Benfica vence em casa", stored.getTitle());
        assertEquals(post.getDate(), stored.getDate());
        // The date read back equals both the parsed date of the original post and the raw server
        // value.
        assertEquals(Post.getDateFromRawValue("2026-12-14 21:45:00"), stored.getDate());
        // The stored medium image keeps a path with no host.
        assertEquals("/uploads/estadio-600x338.jpg", stored.getList_images().get(0).getMedium().url);
        // The image height is stored too.
        assertEquals(338, stored.getList_images().get(0).getMedium().height);
        assertEquals("desporto", stored.getList_categories().get(0).slug);
        assertEquals(31, stored.getComments_count());
        assertEquals("Resumo da jornada.", stored.getExcerpt());
        Post sticky = posts.getPostsById(112);
        assertTrue(sticky.getSticky());
        assertEquals("Lisboa", sticky.getCustom1());
        // A post with no images is read back as null, not as an empty list.
        assertNull(posts.getPostsById(110).getList_images());
    }

    @Test
    public void aPostWithoutCommentsCountKeepsItsOtherFields() throws Exception {
        // The JSON has no comments count. The other fields must still be read.
        Post post = new Post(new JSONObject("{\"post_id\": 7, \"title\": \"T\", \"content\": \"C\", \"author\": {\"name\": \"A\"},"
                + " \"permalink\": \"http://localhost:8765/?p=7\", \"date\": \"2026-01-01 10:00:00\", \"images\": [], \"videos\": [], \"categories\": []}"));
        assertEquals("T", post.getTitle());
        assertEquals("http://localhost:8765/?p=7", post.getURL());
        // A missing comments count reads as 0.
        assertEquals(0, post.getComments_count());
        assertEquals(7, post.getId());
        assertEquals(Post.getDateFromRawValue("2026-01-01 10:00:00"), post.getDate());
    }

    /**
     * Builds a date that many units of the field before now and returns how setDateString words
     * it.
     */
    private static String ago(int field, int amount) {
        Calendar date = Calendar.getInstance();
        date.add(field, -amount);
        return Post.setDateString(date.getTime());
    }

    @Test
    public void relativeDatesNameTheLargestUnitOrTheDayOfAFutureDate() {
        assertEquals("3 years ago", ago(Calendar.YEAR, 3));
        assertEquals("1 year ago", ago(Calendar.YEAR, 1));
        assertEquals("3 months ago", ago(Calendar.MONTH, 3));
        // Fifteen days give two whole weeks and eight days give one week, so the count is rounded
        // down to whole units.
        assertEquals("2 weeks ago", ago(Calendar.DAY_OF_YEAR, 15));
        assertEquals("1 week ago", ago(Calendar.DAY_OF_YEAR, 8));
        // Seventy-five hours give three days. Counting in hours avoids calendar-day boundaries.
        assertEquals("3 days ago", ago(Calendar.HOUR, 75));
        assertEquals("1 day ago", ago(Calendar.HOUR, 25));
        assertEquals("3 hours ago", ago(Calendar.MINUTE, 190));
        assertEquals("1 hour ago", ago(Calendar.MINUTE, 61));
        assertEquals("5 minutes ago", ago(Calendar.SECOND, 310));
        // Thirty seconds still read as one minute, so anything under a minute shows a count of
        // one.
        assertEquals("1 minute ago", ago(Calendar.SECOND, 30));
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
        // A future date is shown as a day in dd/MM/yy form instead of a relative time.
        assertEquals(new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(tomorrow), Post.setDateString(tomorrow));
        // "1 month ago" needs more than 30 days within the last calendar month, which some days of the year don't have.
        Calendar monthStart = Calendar.getInstance();
        monthStart.add(Calendar.MONTH, -1);
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        // The check runs only when the first day of last month lies more than 31 days back.
        if (System.currentTimeMillis() - monthStart.getTimeInMillis() > 31 * 86400000L) {
            assertEquals("1 month ago", Post.setDateString(monthStart.getTime()));
        }
    }

    @Test
    public void offlineTheHomeScreenShowsWhatWasStored() throws Exception {
        Intent next = launch();
        // The first build, made online, downloads the first tab's five posts and stores them.
        waitFor(() -> list(home(next).get(), 0).getAdapter().getItemCount() == 5);
        setOffline();
        RecyclerView list = list(home(next).get(), 0);
        // Rebuilt offline, the same tab shows the five stored posts.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
    }
}
