/*
 * Base for screens with a navigation drawer. Subclasses set navigationView, mDrawerLayout and
 * cat_pages_menu, then call setupNavigationDrawer. It rebuilds the menu from scratch and puts a
 * ready Intent on each item. It then installs one listener that closes the drawer and starts
 * whichever Intent the tapped item carries.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.zalverel.object.CategoriesPagesMenu;
import com.zalverel.object.Category;
import com.zalverel.object.Page;
import com.zalverel.tools.SettingsUtils;
import com.osegredo.app.android.R;

import java.util.List;

/** A screen with the site's menu in a drawer. */
public class DrawerFragmentActivity extends BaseFragmentActivity {
    protected CategoriesPagesMenu cat_pages_menu;
    protected NavigationView navigationView;
    protected DrawerLayout mDrawerLayout;

    /**
     * Lists in the drawer the static homepage, when the site has one, the menu's categories, which
     * bring their tab forward, its pages, each followed by its children, and the logout of
     * subscriptions.
     */
    protected void setupNavigationDrawer() {
        Menu menu = navigationView.getMenu();
        // Cleared so a second call after the menu data changes does not add the items twice.
        menu.clear();
        if (SettingsUtils.hasStaticHome()) {
            menu.add(R.string.home).setIntent(new Intent(this, HomepageActivity.class)
                    .putExtra(HomepageActivity.EXTRA_HOMEPAGE, true));
        }
        // Without a menu, only the home and logout items, each where enabled, are listed.
        if (cat_pages_menu != null) {
            for (Category category : cat_pages_menu.getList_categories()) {
                menu.add(category.getName()).setIntent(new Intent(this, HomepageActivity.class)
                        .putExtra(HomepageActivity.EXTRA_TAB_SELECTED, category.getSlug()));
            }
            addPages(menu, cat_pages_menu.getList_pages());
        }
        if (getResources().getBoolean(R.bool.subscriptions)) {
            // The logout goes through the splash screen with NEW_TASK and CLEAR_TASK, so the
            // screens behind it leave the back stack.
            menu.add(R.string.logout).setIntent(new Intent(this, SplashScreenActivity.class)
                    .putExtra(SplashScreenActivity.EXTRA_LOGOUT, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                mDrawerLayout.closeDrawers();
                // Every item added above carries an Intent, so the listener needs no switch on
                // item ids.
                startActivity(item.getIntent());
                return true;
            }
        });
    }

    /**
     * Flattens the pages depth first into one list; e.g. A with child A1, then B, gives A, A1, B.
     */
    private void addPages(Menu menu, List<Page> pages) {
        for (Page page : pages) {
            menu.add(page.getTitle()).setIntent(new Intent(this, PageActivity.class)
                    .putExtra(PageActivity.EXTRA_ID, page.getId())
                    .putExtra(PageActivity.EXTRA_URL, page.getMl_link()));
            // Recurses into list_children, which Page starts as an empty list.
            addPages(menu, page.list_children);
        }
    }
}
