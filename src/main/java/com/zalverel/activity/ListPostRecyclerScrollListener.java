/*
 * Pages more posts of one category. With internet, when the list can no longer scroll down and the
 * first visible item is not position 0, it cancels the earlier LoadMoreListItems it started. It
 * then starts a new task with the stored offset and uses loading_more as its progress view.
 */
package com.zalverel.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.zalverel.object.Category;
import com.zalverel.tasks.LoadMoreListItems;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.UiLocker;

public class ListPostRecyclerScrollListener extends RecyclerView.OnScrollListener {

    private final StaggeredGridLayoutManager mLayoutManager;
    private final View loading_more;
    private final Context mContext;
    private final Category mCurrentCat;
    @NonNull
    private UiLocker uiLocker;

    /**
     * Task parameter for the next page. It stays 0 until setOffset is called.
     */
    private int offset;
    private LoadMoreListItems loadSomeMoreItems;

    public ListPostRecyclerScrollListener(Context context, StaggeredGridLayoutManager layoutManager, Category currentCat, View loading_more, @NonNull UiLocker locker) {
        this.mContext = context;
        this.mLayoutManager = layoutManager;
        this.mCurrentCat = currentCat;
        this.loading_more = loading_more;
        this.uiLocker = locker;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (CommonFunctions.hasInternet(mContext)) {
            // Room for two span positions. Only the first span's entry is checked.
            int[] firstVisibleItems = new int[2];
            firstVisibleItems = mLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);

            // Example: three posts that fit on screen leave position 0 visible at the bottom, so
            // no page is requested.
            if (( !recyclerView.canScrollVertically(1)) &&( firstVisibleItems[0] != 0)) {
                if (loadSomeMoreItems != null && !loadSomeMoreItems.isCancelled()) {
                    loadSomeMoreItems.cancel(true);
                }
                // Passes no swipe layout and false for the first-load flag.
                loadSomeMoreItems = new LoadMoreListItems(mCurrentCat, mContext, loading_more, null, false, uiLocker);
                loadSomeMoreItems.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offset);
            }
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
