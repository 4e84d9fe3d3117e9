/*
 * Robolectric tests for the post lists inside the home screen tabs. They cover how a card shows a
 * post under each setting, loading the next page when the list is scrolled to the bottom, taps
 * made during a refresh, taps on lists whose adapter is wrapped for native ads, and the spacing
 * the item decorators give to cards and ads. Most tests build the home screen from the launch
 * intent and wait until the first tab holds the five posts of its first page before acting on it.
 */
package com.zalverel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.osegredo.app.android.R;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.ListPostDualItemDecorator;
import com.zalverel.activity.ListPostItemDecorator;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.CropTransformation;
import com.zalverel.tools.WordpressDate;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PostListTest extends AppTestSupport {

    /**
     * Returns null for a view that is GONE or INVISIBLE, so an assertion can check that a field is
     * hidden as well as what it shows.
     */
    private static String text(View card, int id) {
        TextView view = (TextView) card.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * Each call builds a fresh home screen, so it picks up any setting changed just before. It
     * returns once the first tab holds its five posts.
     */
    private RecyclerView firstTab(Intent next) throws Exception {
        RecyclerView list = list(home(next).get(), 0);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        return list;
    }

    @Test
    public void aTabListsItsCategorysPostsAsTheSettingsSay() throws Exception {
        Intent next = launch();
        PostsTable posts = new PostsTable(app);
        posts.open();
        // No stored posts and no connection leave the tab with nothing to show.
        posts.clearTable();
        setOffline();
        RecyclerView empty = list(home(next).get(), 0);
        // The no-results view sits two levels above the list in the tab's layout.
        View nothing = ((View) empty.getParent().getParent()).findViewById(R.id.txt_no_result);
        waitFor(() -> nothing.getVisibility() == View.VISIBLE);

        setOnline();
        View card = item(firstTab(next), 0);
        assertEquals("Orçamento aprovado na generalidade", text(card, R.id.txt_title_art));
        assertEquals("Votação decorreu esta manhã.", text(card, R.id.txt_excerpt));
        assertEquals("Lisboa", text(card, R.id.txt_custom1));
        assertEquals("14", text(card, R.id.text_comments));
        // The default date type shows the date relative to now, through the same formatter the
        // test calls.
        assertEquals(Post.setDateString(Post.getDateFromRawValue("2026-12-16 09:30:00")), text(card, R.id.txt_date_art));
        // The default list format lays the card out vertically.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) card).getOrientation());
        RecyclerView.Adapter adapter = firstTab(next).getAdapter();
        // One holder is made outside the list and bound twice in a row, as recycling would do.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(empty, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 4); // a card that showed a sized image, now one of no known size
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, holder.itemView.findViewById(R.id.img_art).getLayoutParams().height);

        // Each of these settings is read when the next home screen is built by firstTab.
        setting("date_type", "datetime");
        setting("list_format", "compact");
        setting("show_excerpts", "0");
        card = item(firstTab(next), 0);
        // The datetime type formats the date with WordpressDate instead of as a relative time.
        assertEquals(WordpressDate.getInstance().parse(Post.getDateFromRawValue("2026-12-16 09:30:00")), text(card, R.id.txt_date_art));
        // The compact format lays the card out horizontally.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) card).getOrientation());
        assertNull(text(card, R.id.txt_excerpt));
    }

    @Test
    public void scrollingToTheBottomLoadsTheCategorysNextPostsOnceInOrder() throws Exception {
        Intent next = launch();
        // Another tab's list stores the category's last post, past its first page.
        CommonFunctions.downloadPosts(app, "cultura", null);
        RecyclerView list = list(home(next).get(), 0);
        // Six items: the five from the first page plus the stored post from the other list.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        list.scrollBy(0, 10);
        settle();
        // A small scroll does not reach the bottom, so no request is made for the page at offset
        // 5.
        assertFalse(server.requests.toString().contains("offset=5"));
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        // Reaching the bottom asks for the category's posts at offset 5, the number of posts
        // already in the list, and adds one post.
        assertTrue(server.requests.contains("GET /api/posts?cat=atualidade&offset=5"));
        list.scrollBy(0, 100000);
        settle();
        // The stored post and the downloaded post follow the first page in that order, and a
        // second scroll to the bottom adds no duplicate.
        assertEquals("Greve nos transportes", text(item(list, 5), R.id.txt_title_art));
        assertEquals("Eleições autárquicas marcadas", text(item(list, 6), R.id.txt_title_art));
    }

    @Test
    public void aRefreshHoldsOffTapsUntilItEnds() throws Exception {
        Intent next = launch();
        setting("list_format", "compact");
        ActivityController<HomepageActivity> home = home(next);
        RecyclerView list = list(home.get(), 0);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // With the static flag set, a pause and resume start a refresh of the list.
        BaseApplication.wasInBackground = true;
        home.pause().resume();
        tap(list, 0);
        // A tap made while the refresh runs opens nothing.
        assertNull(nextStarted());
        Intent[] article = new Intent[1];
        // The tap is repeated until the refresh ends and a post opens. The one-element array
        // carries the result out of the lambda.
        waitFor(() -> {
            tap(list, 1);
            return (article[0] = nextStarted()) != null;
        });
        // Position 1 is post 110, and the category slug of the tab goes along with it.
        assertEquals(110, article[0].getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
        assertEquals("atualidade", article[0].getStringExtra(ArticleActivity.EXTRA_CATEGORY_SLUG));
    }

    @Test
    public void withNativeAdsATapStillOpensItsPost() throws Exception {
        Intent next = launch();
        setting("list_format", "compact");
        // A MoPub native ad unit makes the list wrap its adapter in MoPub's adapter.
        setting("advertising_platform", "mopub");
        setting("android_native_ad_unit_id", "unit");
        RecyclerView list = firstTab(next);
        assertTrue(list.getAdapter() instanceof MoPubRecyclerAdapter);
        tap(list, 2);
        // The tap at list position 2 must still open post 108 through the wrapper.
        assertEquals(108, nextStarted().getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));

        setting("advertising_platform", "admob");
        // The AdMob express type wraps the adapter in the express ads wrapper, and the same tap
        // must give the same post.
        setting("android_native_ad_type", "express");
        list = firstTab(next);
        assertTrue(list.getAdapter() instanceof AdmobExpressRecyclerAdapterWrapper);
        tap(list, 2);
        assertEquals(108, nextStarted().getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
    }

    @Test
    public void decoratorsSpaceTheCardsButNotTheAds() {
        RecyclerView list = new RecyclerView(app);
        // A bare two-column staggered list holds five fixed 50-pixel items. Item 3 is an express
        // ad view.
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = viewType == 1 ? new NativeExpressAdView(app) : new TextView(app);
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemViewType(int position) {
                return position == 3 ? 1 : 0;
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // Measuring and laying the list out exactly creates the item views, so findViewByPosition
        // can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 1000);
        // card margins: 16dp vertical, 8dp horizontal, at density 1
        assertEquals(new Rect(8, 16, 8, 8), offsets(new ListPostItemDecorator(app), list, 0));
        assertEquals(new Rect(8, 8, 8, 8), offsets(new ListPostItemDecorator(app), list, 1));
        // Only the first item gets the larger top margin and only the last gets the larger bottom
        // margin. The others get 8 on each side.
        assertEquals(new Rect(8, 8, 8, 16), offsets(new ListPostItemDecorator(app), list, 4));
        // The ad at position 3 gets no spacing at all.
        assertEquals(new Rect(), offsets(new ListPostItemDecorator(app), list, 3));
        // In two columns the inner side is halved: the left column gets 4 on its right and the
        // right column gets 4 on its left. Position 2 falls back into the left column.
        assertEquals(new Rect(8, 16, 4, 8), offsets(new ListPostDualItemDecorator(app), list, 0));
        assertEquals(new Rect(4, 16, 8, 8), offsets(new ListPostDualItemDecorator(app), list, 1));
        assertEquals(new Rect(8, 8, 4, 8), offsets(new ListPostDualItemDecorator(app), list, 2));
    }

    private static Rect offsets(RecyclerView.ItemDecoration decoration, RecyclerView list, int position) {
        Rect offsets = new Rect();
        // The view is looked up by adapter position, so the list must already be laid out when
        // this is called.
        decoration.getItemOffsets(offsets, list.getLayoutManager().findViewByPosition(position), list, new RecyclerView.State());
        return offsets;
    }
}
