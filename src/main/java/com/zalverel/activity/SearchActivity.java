/*
 * Reads the search term from the intent and shows it as the title. It then fills the layout's
 * ListPostFragment with the first results, requested from offset 0 off the main thread.
 */
package com.zalverel.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.zalverel.object.PostListItem;
import com.zalverel.tools.ZalverelAPI;
import com.osegredo.app.android.R;

import java.util.List;

/** Shows the server's results for a search, a page at a time as the list scrolls. */
public class SearchActivity extends BaseFragmentActivity {
    public static String EXTRA_SEARCH = "EXTRA_SEARCH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        final String search = getIntent().getStringExtra(EXTRA_SEARCH);
        setTitle(search);

        final ListPostFragment results = (ListPostFragment) getSupportFragmentManager().findFragmentById(R.id.search_results);
        results.setNothingText(getString(R.string.no_results));
        // Pull-to-refresh is turned off, and the loading state shows until the results arrive.
        results.disablePull();
        results.displayLoading();
        new AsyncTask<Void, Void, List<PostListItem>>() {
            @Override
            protected List<PostListItem> doInBackground(Void... voids) {
                return ZalverelAPI.search(search, 0);
            }

            @Override
            protected void onPostExecute(List<PostListItem> posts) {
                // The term goes along with the results, and the fragment gets them even when
                // search returned null.
                results.loadPosts(posts, search);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
