/*
 * Robolectric tests for the screens reached from the home screen. They cover the article pager
 * over a category's stored posts, an article fetched from the server with ads and a retry, a menu
 * page shown online and then offline, search results loaded a page at a time, and the plain web
 * screen. Content inside each screen is checked through the Robolectric shadow of the WebView that
 * MLWebViewWithLoading wraps.
 */
package com.zalverel;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.osegredo.app.android.R;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.ArticleFragment;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SearchActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.application.BaseApplication;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MLWebViewWithLoading;
import com.zalverel.tools.ZalverelAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestSupport {

    /**
     * Opens the article screen for a post id and a category slug, which may be null. setup() takes
     * the activity through create, start and resume.
     */
    private ActivityController<ArticleActivity> article(int postId, String slug) {
        return Robolectric.buildActivity(ArticleActivity.class, new Intent(app, ArticleActivity.class)
                .putExtra(ArticleActivity.EXTRA_ARTICLE_ID, postId).putExtra(ArticleActivity.EXTRA_CATEGORY_SLUG, slug)).setup();
    }

    /** The view of the article's page that shows the post. */
    private static View page(ArticleActivity article, int postId) {
        // Every fragment is cast to ArticleFragment, so any other fragment on this screen would
        // fail the test. The method returns null when no created page holds that post.
        for (Fragment fragment : article.getSupportFragmentManager().getFragments()) {
            if (((ArticleFragment) fragment).getPost().getId() == postId) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * The post body is shown in the WebView inside the view with id txt_descr_art.
     */
    private static ShadowWebView web(View view) {
        return shadowOf(((MLWebViewWithLoading) view.findViewById(R.id.txt_descr_art)).getWebView());
    }

    @Test
    public void anArticleSwipesThroughItsCategorysStoredPosts() throws Exception {
        // Storing the first page of the category gives the article pager five posts to swipe
        // through.
        CommonFunctions.storePostInDb(app, ZalverelAPI.getPosts("/api/posts?cat=atualidade&offset=0"), "atualidade");
        setting("enable_featured_images", "1");
        ActivityController<ArticleActivity> shown = article(110, "atualidade");
        ArticleActivity article = shown.get();
        ViewPager pager = (ViewPager) article.findViewById(R.id.article_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // The screen title follows the post that is currently shown.
        assertEquals("Chuva forte no Norte", article.getTitle());
        // The post body is loaded as HTML data with a base address, not from a URL.
        assertEquals("<p>O IPMA emitiu aviso amarelo para cinco distritos.</p>", web(page(article, 110)).getLastLoadDataWithBaseURL().data);
        // The page's WebView uses the compatibility mode for mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, ((MLWebViewWithLoading) page(article, 110).findViewById(R.id.txt_descr_art)).getWebView().getSettings().getMixedContentMode());

        pager.setCurrentItem(0);
        settle();
        assertEquals("Orçamento aprovado na generalidade", article.getTitle());
        // With featured images enabled, the post on the first page shows its image.
        assertEquals(View.VISIBLE, page(article, 112).findViewById(R.id.article_img).getVisibility());
        // The page that was left loads about:blank, so its body is not kept loaded.
        assertEquals("about:blank", web(page(article, 110)).getLastLoadedUrl());

        BaseApplication.wasInBackground = true; // back offline, the pages keep their posts
        setOffline();
        shown.pause().resume();
        // The page for post 110 still exists after the resume made offline.
        assertNotNull(page(article, 110));
    }

    @Test
    public void anArticleNotStoredComesFromTheServerWithAdsAndRetries() throws Exception {
        // With AdMob, a native ad id and the position set to both, each article page carries an ad
        // above and below the post.
        setting("advertising_platform", "admob");
        setting("android_native_ad_id", "unit");
        setting("android_native_ad_article_position", "both");
        ArticleActivity article = article(111, null).get();
        // A post that is not stored gives a pager with a single page. Fetching it from the server
        // also stores it.
        assertEquals(1, ((ViewPager) article.findViewById(R.id.article_pager)).getAdapter().getCount());
        PostsTable posts = new PostsTable(app);
        posts.open();
        assertNotNull(posts.getPostsById(111));
        View page = page(article, 111);
        assertTrue(((ViewGroup) page.findViewById(R.id.top_ad)).getChildAt(0) instanceof NativeExpressAdView);
        assertTrue(((ViewGroup) page.findViewById(R.id.bottom_ad)).getChildAt(0) instanceof NativeExpressAdView);

        setOffline();
        page.findViewById(R.id.btn_retry_connection).performClick();
        // Retrying offline only shows the internet error toast.
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        setOnline();
        // The error layout is made visible by hand so that the online retry can be seen to hide it
        // and load the post body.
        page.findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        page.findViewById(R.id.btn_retry_connection).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.layout_error).getVisibility());
        assertEquals("<p>Três golos na segunda parte decidiram o jogo.</p>", web(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aMenuPageShowsItsContentAndKeepsItOffline() throws Exception {
        // The menu is downloaded and stored first. The page screen looks up page 41 in it.
        CommonFunctions.getAllForLeftMenuViaHttp(app);
        Intent intent = new Intent(app, PageActivity.class).putExtra(PageActivity.EXTRA_ID, 41)
                .putExtra(PageActivity.EXTRA_URL, "http://localhost:8765/api/page?id=41");
        // The first run is online. The second runs after setOffline, so it must show the same
        // content from what was stored.
        for (int run = 0; run < 2; run++) {
            PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
            assertEquals("Estatuto editorial", page.getTitle());
            ShadowWebView web = web(page.findViewById(android.R.id.content));
            waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
            assertEquals("<p>Rigor, independência e pluralismo.</p>", web.getLastLoadDataWithBaseURL().data);
            setOffline();
        }
        // getPage returns null for an id that is not in the stored list of pages.
        assertNull(PageActivity.getPage(99, CommonFunctions.getAllForLeftMenuFromDB(app).getList_pages()));
    }

    @Test
    public void searchListsTheResultsAPageAtATimeOrSaysThereAreNone() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra(SearchActivity.EXTRA_SEARCH, "o")).setup().get();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.gridViewArticles);
        // The query "o" gives a first page of five results.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        list.scrollBy(0, 100000);
        // Scrolling to the bottom asks for the results at offset 5 and adds five more.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(server.requests.contains("GET /api/search?s=o&offset=5"));

        search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra(SearchActivity.EXTRA_SEARCH, "zzz")).setup().get();
        TextView nothing = (TextView) search.findViewById(R.id.txt_no_result);
        // A query with no matches shows the no-results text once the search ends.
        waitFor(() -> nothing.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_results), nothing.getText().toString());
    }

    @Test
    public void aWebScreenShowsItsAddressAndUpClosesIt() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra(WebActivity.EXTRA_URL, "http://localhost:8765/?p=110")).setup().get();
        // The web screen loads the address from its extra as given.
        assertEquals("http://localhost:8765/?p=110", web(web.findViewById(android.R.id.content)).getLastLoadedUrl());
        // The toolbar home button closes the web screen.
        web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(web.isFinishing());
    }
}
