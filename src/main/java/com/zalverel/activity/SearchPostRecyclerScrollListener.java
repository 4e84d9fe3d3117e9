/*
 * Attached to a search list's RecyclerView. On each scroll it checks whether the list can go no
 * further down, and if so it fetches the next results from offset. New results are appended to the
 * shared results list given with the adapter, and offset advances by their count. loadMoreResults
 * holds the running task, so only one request is in flight.
 */
package com.zalverel.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.object.PostListItem;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelAPI;

import java.util.List;

/** Asks the server for the next results of a search when its list is scrolled to the bottom. */
public class SearchPostRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final Context mContext;
    private final StaggeredGridLayoutManager mLayoutManager;
    private final String searchTerm;
    private final View loading_more;
    private final List<PostListItem> results;
    private final ListPostsAdapter adapter;
    /**
     * The number of results already shown, sent as the server's offset; e.g. 20 shown and 10 more
     * received makes it 30.
     */
    private int offset;
    private AsyncTask<Void, Void, List<PostListItem>> loadMoreResults;

    public SearchPostRecyclerScrollListener(Context context, StaggeredGridLayoutManager layoutManager, String searchTerm,
                                            View loading_more, int offset, List<PostListItem> results, ListPostsAdapter adapter) {
        this.mContext = context;
        this.mLayoutManager = layoutManager;
        this.searchTerm = searchTerm;
        this.loading_more = loading_more;
        this.offset = offset;
        this.results = results;
        this.adapter = adapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The array has one entry per span of the two-column grid; only the first span's position
        // is checked.
        int[] firstVisibleItems = mLayoutManager.findFirstVisibleItemPositions(new int[2]);
        // As for categories: at the bottom of a list longer than the screen, one request at a time.
        if (CommonFunctions.hasInternet(mContext) && !recyclerView.canScrollVertically(1) && firstVisibleItems[0] != 0
                && loadMoreResults == null) {
            // Shown before the request and hidden when it ends, whether or not results came.
            loading_more.setVisibility(View.VISIBLE);
            loadMoreResults = new AsyncTask<Void, Void, List<PostListItem>>() {
                @Override
                protected List<PostListItem> doInBackground(Void... voids) {
                    return ZalverelAPI.search(searchTerm, offset);
                }

                @Override
                protected void onPostExecute(List<PostListItem> more) {
                    loading_more.setVisibility(View.GONE);
                    // A null or empty answer leaves loadMoreResults set, so this listener starts
                    // no further request.
                    if (more != null && !more.isEmpty()) {
                        results.addAll(more);
                        offset += more.size();
                        // The whole list is refreshed, since results was appended in place.
                        adapter.notifyDataSetChanged();
                        loadMoreResults = null;
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
