/*
 * Shows one post in a pager whose pages are the stored posts of the category named by the slug
 * extra, read once from PostsTable. When the slug is absent or the post is not among those posts,
 * the pager holds only that post. Each page's ArticleFragment is made lazily by fragment() and
 * kept in fragments, indexed like postIds. This lets the page-change listener stop the page left
 * behind and lets showTitle() read the current post. current follows the selected position and is
 * set before showTitle runs.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.sqlite.PostsTable;
import com.osegredo.app.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a post; a swipe goes through the stored posts of the category that it was opened from,
 * in the order of its list.
 */
public class ArticleActivity extends BaseFragmentActivity {
    public static String EXTRA_ARTICLE_ID = "EXTRA_ARTICLE_ID";
    public static String EXTRA_CATEGORY_SLUG = "EXTRA_CATEGORY_SLUG";

    private final List<Integer> postIds = new ArrayList<>();
    private ArticleFragment[] fragments;
    private ViewPager pager;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        // An absent extra gives 0, which goes through the same membership check below as any other
        // id.
        int postId = getIntent().getIntExtra(EXTRA_ARTICLE_ID, 0);
        String slug = getIntent().getStringExtra(EXTRA_CATEGORY_SLUG);
        if (slug != null) {
            PostsTable postsTable = new PostsTable(this);
            postsTable.open();
            for (PostListItem item : postsTable.getListItems(slug)) {
                postIds.add(item.id);
            }
            postsTable.close();
        }
        // Keeps indexOf below from returning -1; e.g. id 7 missing from [3, 5] leaves postIds as
        // [7] and current as 0.
        if (!postIds.contains(postId)) {
            postIds.clear();
            postIds.add(postId);
        }
        // Sized once; postIds does not change after this point, so getCount and this array stay
        // the same length.
        fragments = new ArticleFragment[postIds.size()];
        current = postIds.indexOf(postId);

        pager = (ViewPager) findViewById(R.id.article_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragment(position);
            }

            @Override
            public int getCount() {
                return postIds.size();
            }
        });
        // Set before the listener is added, so this first selection stops no fragment; the title
        // is shown by the direct call below instead.
        pager.setCurrentItem(current);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The post left behind stops playing.
                if (fragments[current] != null) {
                    fragments[current].stopJS();
                }
                // Updated before showTitle, which reads fragment(current).
                current = position;
                showTitle();
            }
        });
        showTitle();
    }

    private ArticleFragment fragment(int position) {
        if (fragments[position] == null) {
            // Both are read when the fragment makes its view.
            fragments[position] = new ArticleFragment();
            fragments[position].setValueCallbackSettable(this);
            fragments[position].setPostId(postIds.get(position));
        }
        return fragments[position];
    }

    private void showTitle() {
        // fragment() creates the fragment if the pager has not asked for it yet; a null post gives
        // an empty title.
        Post post = fragment(current).getPost();
        setTitle(post == null ? "" : post.getTitle());
    }

    @Override
    public void onBackPressed() {
        // Only a fragment that has been made can hold a full-screen view, and it is closed before
        // the activity goes back.
        if (fragments[current] != null) {
            fragments[current].onHideCustomView();
        }
        super.onBackPressed();
    }
}
