package com.zalverel.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalverel.activity.ListPostRecyclerScrollListener;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.object.PostListItem;
import com.zalverel.sqlite.PostsTable;

import java.util.List;

/**
 * Lists a category's stored posts (its slug is the parameter), or the "nothing" label when there
 * are none; the scroll listener then pages on from the number that came in the category's own
 * list, as posts stored by another path (another category, a search, a push) show too.
 */
public class ListPostLoaderTask extends AsyncTask<String, Void, List<PostListItem>> {
    private final Context context;
    private final List<PostListItem> posts;
    private final ListPostsAdapter adapter;
    private final RecyclerView recyclerView;
    private final TextView txtNothing;
    private final LinearLayout layoutLoading;
    private final ListPostRecyclerScrollListener scrollListener;
    private int listed;

    public ListPostLoaderTask(Context context, List<PostListItem> posts, ListPostsAdapter adapter, RecyclerView recyclerView,
                              TextView txtNothing, LinearLayout layoutLoading, ListPostRecyclerScrollListener scrollListener) {
        this.context = context;
        this.posts = posts;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.txtNothing = txtNothing;
        this.layoutLoading = layoutLoading;
        this.scrollListener = scrollListener;
    }

    @Override
    protected List<PostListItem> doInBackground(String... slug) {
        PostsTable postsTable = new PostsTable(context);
        postsTable.open();
        List<PostListItem> stored = postsTable.getListItems(slug[0]);
        listed = postsTable.countListed(slug[0]);
        postsTable.close();
        return stored;
    }

    @Override
    protected void onPostExecute(List<PostListItem> stored) {
        posts.clear();
        posts.addAll(stored);
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(stored.isEmpty() ? View.GONE : View.VISIBLE);
        txtNothing.setVisibility(stored.isEmpty() ? View.VISIBLE : View.GONE);
        layoutLoading.setVisibility(View.GONE);
        scrollListener.setOffset(listed);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener);
    }
}
