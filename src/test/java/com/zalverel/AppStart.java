package com.zalverel;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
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

/** Opens the app as its user would, against the site's server stand-in, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        SiteServer.start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("== Splash screen");
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        if (login != null && login.isShowing()) {
            System.out.println("Dialog: " + shadowOf(login).getTitle());
            ((EditText) login.findViewById(R.id.login_username)).setText(System.getProperty("user", ""));
            ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        if (next == null) {
            System.out.println("Still on the splash screen: " + (login == null ? "" : shadowOf(login).getTitle()));
            return;
        }
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("== Home screen: " + home.getTitle());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.sliding_tabs);
        for (int t = 0; t < tabs.getTabCount(); t++) {
            System.out.println("Tab: " + tabs.getTabAt(t).getText());
        }
        print(home.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
