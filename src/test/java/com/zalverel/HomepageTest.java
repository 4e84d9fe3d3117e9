/*
 * Robolectric tests for the home screen, each starting from the intent returned by launch() and
 * rebuilding the activity with home(next) whenever a setting, the connection or the stored data
 * changes. Each test acts on the screen as a user would, through tabs, the drawer menu, search,
 * the web view, dialogs and the retry button. It then checks what the screen shows or which intent
 * was started next, read with nextStarted(). Background work is awaited with waitFor or settle
 * before asserting, so these checks depend on the order of those calls.
 */
package com.zalverel;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;
import com.osegredo.app.android.R;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.ListPostFragment;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SearchActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.object.Category;
import com.zalverel.sqlite.DatabaseHelper;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.MLWebViewWithLoading;
import com.zalverel.tools.Utils;
import com.zalverel.views.HomePageViewPager;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomepageTest extends AppTestSupport {

    /**
     * Gets the pager adapter from the view tree. The cast fails with a ClassCastException if the
     * home pager holds any other adapter type.
     */
    private static HomepageActivity.MyFragmentPagerAdapter tabs(HomepageActivity home) {
        return (HomepageActivity.MyFragmentPagerAdapter) ((HomePageViewPager) home.findViewById(R.id.homepage_pager)).getAdapter();
    }

    @Test
    public void oneTabPerCategoryWhenTheSettingsAskForTabs() throws Exception {
        // The intent is kept and reused so the second build starts from the same launch state,
        // with only the tabs setting changed.
        Intent next = launch();
        HomepageActivity home = home(next).get();
        TabLayout tabLayout = (TabLayout) home.findViewById(R.id.sliding_tabs);
        assertEquals(View.VISIBLE, tabLayout.getVisibility());
        // Three tabs, one for each category that the drawer lists first. Index 1 is the second
        // category.
        assertEquals(3, tabLayout.getTabCount());
        assertEquals("Desporto", tabLayout.getTabAt(1).getText());
        // The enabled field is read directly. With tabs shown, the pager lets the user swipe
        // between categories.
        assertTrue(((HomePageViewPager) home.findViewById(R.id.homepage_pager)).enabled);

        // The setting is stored as the string "0". The rebuild below is what shows its effect.
        setting("android_tabs", "0");
        home = home(next).get();
        assertEquals(View.GONE, home.findViewById(R.id.sliding_tabs).getVisibility());
        // Without tabs the pager is locked, so the user cannot swipe to a category that has no
        // visible tab.
        assertFalse(((HomePageViewPager) home.findViewById(R.id.homepage_pager)).enabled);
    }

    @Test
    public void drawerListsTheMenuAndOpensItsItems() throws Exception {
        ActivityController<HomepageActivity> controller = home(launch());
        HomepageActivity home = controller.get();
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getTitle()).append(';');
        }
        // The trailing separator on every title means the order and the count of the items are
        // checked in one comparison: three categories, three pages, then Logout.
        assertEquals("Atualidade;Desporto;Cultura;Sobre nós;Estatuto editorial;Contactos;Logout;", titles.toString());

        ((MenuBuilder) menu).performItemAction(menu.getItem(2), 0);
        // Picking a category starts the home screen again. Feeding that intent back through
        // newIntent lets the running activity move its pager, here to the third category (index
        // 2).
        controller.newIntent(nextStarted());
        assertEquals(2, ((HomePageViewPager) home.findViewById(R.id.homepage_pager)).getCurrentItem());

        ((MenuBuilder) menu).performItemAction(menu.getItem(3), 0);
        Intent page = nextStarted();
        // A page item carries its id and an API address built from that id. Item 3 maps to page 40
        // and item 4 to page 41.
        assertEquals(40, page.getIntExtra(PageActivity.EXTRA_ID, 0));
        assertEquals("http://localhost:8765/api/page?id=40", page.getStringExtra(PageActivity.EXTRA_URL));
        ((MenuBuilder) menu).performItemAction(menu.getItem(4), 0);
        page = nextStarted();
        assertEquals(41, page.getIntExtra(PageActivity.EXTRA_ID, 0));
        assertEquals("http://localhost:8765/api/page?id=41", page.getStringExtra(PageActivity.EXTRA_URL));

        // The toolbar home button opens the drawer. One second of main looper time lets the
        // opening animation run.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        drawer.computeScroll(); // as a frame drawn would
        // The drawer opens from the start edge.
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void searchOpensTheResultsOnline() throws Exception {
        HomepageActivity home = home(launch()).get();
        // The search box is the action view of a toolbar menu item. Passing true to setQuery
        // submits the query, as the keyboard action would.
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("benfica", true);
        // Online, a submitted query opens the search screen with the query text as an extra.
        assertEquals("benfica", nextStarted().getStringExtra(SearchActivity.EXTRA_SEARCH));

        setOffline();
        search.setQuery("benfica", true);
        // Offline, nothing is started and the user gets the internet error toast instead.
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staticHomepageShowsAPageOrAnAddressAndGoesBackInIt() throws Exception {
        Intent next = launch();
        // The settings are written after launch() but before the build, so this build reads them.
        // From the addresses asserted below, type 1 loads a page by id and type 2 loads a plain
        // address.
        setting("home_page_type", 1);
        setting("home_page_id", 40);
        setting("home_page_full", "1");
        HomepageActivity home = home(next).get();
        MLWebViewWithLoading web = (MLWebViewWithLoading) home.findViewById(R.id.home_webview);
        // The full setting adds full=true to the page address.
        assertEquals("http://localhost:8765/api/page?id=40&full=true", shadowOf(web.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, home.findViewById(R.id.sliding_tabs).getVisibility());
        // Pretending the web view has history makes back go back inside the page instead of
        // closing the screen.
        shadowOf(web.getWebView()).setCanGoBack(true);
        home.onBackPressed();
        assertEquals(1, shadowOf(web.getWebView()).getGoBackInvocations());
        // The activity stays open because back was used up by the web view.
        assertFalse(home.isFinishing());

        setting("home_page_type", 2);
        setting("home_page_url", "http://localhost:8765/?p=110");
        web = (MLWebViewWithLoading) home(next).get().findViewById(R.id.home_webview);
        assertEquals("http://localhost:8765/?p=110", shadowOf(web.getWebView()).getLastLoadedUrl());

        // Offline, the web home shows the error layout. Retrying while still offline only repeats
        // the internet error toast.
        setOffline();
        home = home(next).get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_error).getVisibility());
        home.findViewById(R.id.btn_retry_connection).performClick();
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateMeAsksAfterEnoughLaunchesAndDays() throws Exception {
        Intent next = launch();
        SharedPreferences rate = app.getSharedPreferences("rate_me_maybe", 0);
        // The counters live in their own preferences file. Three launches with a start four days
        // back show no dialog on the first build and a dialog on the second, so the launch count
        // read at each build decides when the user is asked.
        rate.edit().putInt("launches", 3).putLong("since", System.currentTimeMillis() - 4 * 86400000L).apply();
        home(next);
        assertNull(ShadowDialog.getLatestDialog());
        home(next);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_me_title), shadowOf(dialog).getTitle());
        // The neutral button puts the question off.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();

        // After putting it off, nine launches over six days bring no new dialog: the latest dialog
        // is still the old one.
        rate.edit().putInt("launches", 9).putLong("since", System.currentTimeMillis() - 6 * 86400000L).apply();
        home(next);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // Moving the start to eight days back is enough for the next build to ask again.
        rate.edit().putLong("since", System.currentTimeMillis() - 8 * 86400000L).apply();
        home(next);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Agreeing to rate opens the store page for this application id.
        assertEquals("market://details?id=com.osegredo.app.android", nextStarted().getDataString());
        home(next);
        // Once the user has agreed, a later build no longer asks.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void demoModeAsksForTheSiteAndStartsTheAppOnIt() throws Exception {
        Intent next = launch();
        // In demo mode the home screen first asks for a site address in a dialog whose view is an
        // EditText.
        setting("demo_mode", true);
        home(next);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("http://localhost:8765");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent splash = nextStarted();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // The typed address reaches the splash screen as plugin_url, so the app starts over on
        // that site.
        assertEquals("http://localhost:8765", splash.getStringExtra("plugin_url"));
    }

    @Test
    public void nothingToDisplayShowsRetryThatRegistersTheDeviceAndBuildsTheHomeOnline() throws Exception {
        // Offline from the very first launch, nothing is stored, so only the error layout is shown
        // and the content layout stays hidden.
        setOffline();
        HomepageActivity home = home(launch()).get();
        View error = home.findViewById(R.id.layout_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_content).getVisibility());
        home.findViewById(R.id.btn_retry_connection).performClick();
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        setOnline();
        // An unreachable menu address makes the retry fail after going online. The error stays
        // visible and no device is registered with the server.
        setting("appetizer_url", "http://localhost:1"); // no menu to be had
        home.findViewById(R.id.btn_retry_connection).performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(server.devices.isEmpty());

        setting("appetizer_url", "");
        home.findViewById(R.id.btn_retry_connection).performClick();
        // With that setting cleared, a retry registers exactly one device and then builds the home
        // screen.
        waitFor(() -> server.devices.size() == 1);
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(3, ((TabLayout) home.findViewById(R.id.sliding_tabs)).getTabCount());
        // The rebuilt home screen has the three category tabs, and the first tab fills with the
        // five posts of its first page.
        waitFor(() -> list(home, 0).getAdapter().getItemCount() == 5);
    }

    @Test
    public void bannerGoesToTheBottomAtOnceOrToTheTopOncePostsAreDownloaded() throws Exception {
        Intent next = launch();
        ViewGroup top = (ViewGroup) home(next).get().findViewById(R.id.top_ad);
        // With the default settings the banner appears in the top container only after background
        // work, so the test waits for it.
        waitFor(() -> top.getChildAt(0) instanceof AdView);
        assertEquals(0, ((ViewGroup) ((View) top.getParent()).findViewById(R.id.bottom_ad)).getChildCount());

        setting("bottom_ads", true);
        // Only create() runs here. With bottom_ads set, the banner is already in the bottom
        // container when onCreate returns.
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, next).create().get();
        assertTrue(((ViewGroup) home.findViewById(R.id.bottom_ad)).getChildAt(0) instanceof AdView);
        settle();
        // Even after the pending work has run, the top container stays empty.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.top_ad)).getChildCount());
    }

    @Test
    public void aHomeWithoutMenuOrCategoriesOpensAndIgnoresATabLink() throws Exception {
        setOffline();
        // Offline with no menu stored, a tab link passed through newIntent must be ignored without
        // failing.
        home(new Intent(app, HomepageActivity.class)).newIntent(new Intent(app, HomepageActivity.class)
                .putExtra(HomepageActivity.EXTRA_TAB_SELECTED, "cultura"));
        // A stored menu with null categories gives a home screen with no tabs at all.
        DatabaseHelper.putContent(app, "menu", "{\"categories\": null, \"pages\": []}");
        HomepageActivity home = home(new Intent(app, HomepageActivity.class)).get();
        assertEquals(0, ((TabLayout) home.findViewById(R.id.sliding_tabs)).getTabCount());
    }

    @Test
    public void positionBySlug() throws Exception {
        HomepageActivity.MyFragmentPagerAdapter tabs = tabs(home(launch()).get());
        // A null slug and an unknown slug both give -1. A known slug gives its tab index.
        assertEquals(-1, tabs.getPositionBySlug(null));
        assertEquals(-1, tabs.getPositionBySlug("nada"));
        assertEquals(2, tabs.getPositionBySlug("cultura"));
    }

    @Test
    public void tabsAreMadeAgainForUnloadedCategoriesOrAnotherListFormat() throws Exception {
        Intent next = launch();
        HomepageActivity.MyFragmentPagerAdapter tabs = tabs(home(next).get());
        Category category = new Category();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ListPostFragment.SERIALIZATION, category);
        ListPostFragment tab = new ListPostFragment();
        tab.setArguments(arguments);

        // A category that is not loaded reports POSITION_NONE, so the pager builds its tab again.
        // The call also writes the current list format into extended_view, which is true under the
        // default format.
        assertEquals(PagerAdapter.POSITION_NONE, tabs.getItemPosition(tab));
        assertTrue(category.extended_view);
        category.loaded = true;
        // Once the category is loaded and its format matches the setting, the tab is kept.
        assertEquals(PagerAdapter.POSITION_UNCHANGED, tabs.getItemPosition(tab));
        setting("list_format", "compact");
        // Changing the list format makes the same loaded category report POSITION_NONE again, and
        // extended_view is updated to false for the compact format.
        assertEquals(PagerAdapter.POSITION_NONE, tabs.getItemPosition(tab));
        assertFalse(category.extended_view);
    }

    @Test
    public void pushOpensAPageBeforeAnArticleOrAnAddressAndActsOnce() throws Exception {
        // The splash screen receives the push extras and passes them on in the intent it starts.
        // That intent is then used to build the home screen.
        login();
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class)
                .putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true).putExtra(HomepageActivity.EXTRA_POST_ID, 41)).setup();
        Intent next = waitForStarted();
        home(next);
        // Id 41 is one of the menu pages, so the push opens the page screen rather than an
        // article.
        assertEquals(PageActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The static pushOpened flag marks a push as handled. It is reset so the next build acts
        // on the push again.
        Utils.pushOpened = false;
        next.putExtra(HomepageActivity.EXTRA_POST_ID, 110);
        home(next);
        assertEquals(110, nextStarted().getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
        PostsTable posts = new PostsTable(app);
        posts.open();
        // Opening an article from a push also stores the post.
        assertNotNull(posts.getPostsById(110));
        home(next);
        // Without a reset of the flag, the same push intent starts nothing the second time.
        assertNull(nextStarted());

        Utils.pushOpened = false;
        next.removeExtra(HomepageActivity.EXTRA_POST_ID);
        // With an address and no post id, the push opens the web screen on that address.
        next.putExtra(HomepageActivity.EXTRA_URL, "http://localhost:8765/?p=111");
        home(next);
        assertEquals("http://localhost:8765/?p=111", nextStarted().getStringExtra(WebActivity.EXTRA_URL));
    }
}
