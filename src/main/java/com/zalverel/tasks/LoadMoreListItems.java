package com.zalverel.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.zalverel.object.Category;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.UiLocker;

/**
 * Downloads a page of a category's posts from the offset given (none: the newest). The
 * "downloading-posts" broadcasts tell the category's list when to show them; on a first load the
 * list first shows what is stored already. When done, the category is loaded and its screen
 * takes taps again.
 */
public class LoadMoreListItems extends AsyncTask<Integer, Void, Void> {
    private final Category category;
    private final Context context;
    private final View loadingMore;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final boolean firstLoad;
    private final UiLocker uiLocker;

    public LoadMoreListItems(Category category, Context context, View loadingMore, SwipeRefreshLayout swipeRefreshLayout,
                             Boolean firstLoad, UiLocker uiLocker) {
        this.category = category;
        this.context = context;
        this.loadingMore = loadingMore;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.firstLoad = Boolean.TRUE.equals(firstLoad);
        this.uiLocker = uiLocker;
    }

    @Override
    protected void onPreExecute() {
        if (loadingMore != null) {
            loadingMore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Void doInBackground(Integer... offset) {
        if (firstLoad) {
            CommonFunctions.sendDownloading(context, category.getSlug(), false);
        }
        CommonFunctions.downloadPosts(context, category.getSlug(), offset.length > 0 ? offset[0] : null);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        category.loaded = true;
        if (loadingMore != null) {
            loadingMore.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        uiLocker.unlockUI();
    }
}
