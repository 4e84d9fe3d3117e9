/*
 * Drives one app start under Robolectric against the SiteServer stub. It builds the splash screen,
 * fills in and confirms the login dialog if one shows, and waits for the next activity to start.
 * It then opens that home screen and prints the drawer entries and the visible text of every card
 * in each tab. It prints rather than asserts, so it fails only on an exception, and run is what
 * lets main-thread and background work move forward between checks.
 */
package com.zalverel;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.osegredo.app.android.R;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.stubs.SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: opens the app from its launcher activity, against the site's server
 * stand-in on this machine, types the login given (-Duser, -Dpassword) where the app asks for it,
 * and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void run(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Idling the main looper runs the posts queued on it; the sleep gives background
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        SiteServer.start();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        System.out.println("\n== Splash screen");
        // getLatestDialog gives null when no dialog was shown, and the check below covers both
        // that case and a dialog already dismissed.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        if (login != null && login.isShowing()) {
            // -Duser and -Dpassword fill the dialog's two fields; when they are not given, both
            // fields get an empty string.
            System.out.println("Dialog: " + shadowOf(login).getTitle() + "; typing the login of " + System.getProperty("user"));
            ((EditText) login.findViewById(R.id.login_username)).setText(System.getProperty("user", ""));
            ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Intent next = null;
        // Up to 500 rounds of about 20 ms each, roughly ten seconds plus idling time, waiting for
        // the splash screen to start its next activity.
        for (int i = 0; i < 500 && next == null; i++) {
            run(1);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            // Reached when no activity starts within the wait. The login dialog's title, if there
            // was one, is printed to show where the start stopped.
            System.out.println("Stays on the splash screen: " + (login == null ? "" : shadowOf(login).getTitle()));
            return;
        }
        // The splash screen's own intent is reused, so the home screen gets the same extras it
        // would receive on a device.
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
        System.out.println("\n== Home screen: " + home.getTitle());
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer: " + drawer.getItem(i).getTitle());
        }
        TabLayout tabs = (TabLayout) home.findViewById(R.id.sliding_tabs);
        for (int t = 0; t < tabs.getTabCount(); t++) {
            ((ViewPager) home.findViewById(R.id.homepage_pager)).setCurrentItem(t);
            run(50);
            System.out.println("\n-- Tab: " + tabs.getTabAt(t).getText());
            RecyclerView list = AppTestSupport.list(home, t);
            RecyclerView.Adapter<RecyclerView.ViewHolder> posts = list.getAdapter();
            for (int i = 0; i < posts.getItemCount(); i++) {
                // Each card is created and bound directly through the adapter, so every position
                // is printed even when it is not laid out on screen.
                RecyclerView.ViewHolder card = posts.createViewHolder(list, posts.getItemViewType(i));
                posts.bindViewHolder(card, i);
                StringBuilder shown = new StringBuilder();
                texts(card.itemView, shown);
                System.out.println("*" + shown);
            }
        }
    }

    private static void texts(View view, StringBuilder shown) {
        if (view.getVisibility() == View.VISIBLE) {
            // Only visible views with non-blank text are printed, each after " | ". A hidden view
            // is skipped together with its whole subtree.
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
                shown.append(" | ").append(((TextView) view).getText());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
