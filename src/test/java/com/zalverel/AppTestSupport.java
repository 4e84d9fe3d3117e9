/*
 * Base for Robolectric tests that run the app against the SiteServer stub, which is started once
 * per class. Before each test it puts the app's static flags back to their starting values and
 * clears the server's recorded requests and devices, so tests don't see each other's state.
 * Helpers let main-thread and background work run (waitFor, settle), switch connectivity, write
 * settings, log in, launch through the splash screen, and reach or tap a home tab's cards. A test
 * typically calls launch, passes the returned intent to home, then uses list and tap.
 */
package com.zalverel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.osegredo.app.android.R;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.application.BaseApplication;
import com.zalverel.stubs.SiteServer;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.SettingsUtils;
import com.zalverel.tools.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the site's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static SiteServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for every test in the class; resetApp only clears what the server recorded.
        server = SiteServer.start();
    }

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        // These static flags would otherwise carry over from the previous test, so each is set
        // back to its starting value.
        SplashScreenActivity.nothing_to_display = false;
        Utils.pushOpened = false;
        BaseApplication.wasInBackground = false;
        server.requests.clear();
        server.devices.clear();
    }

    /** Lets the main thread and the background work run until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of 10 ms plus idling, about ten seconds, before the test fails with
        // "timed out". The condition is checked before each round, so one that already holds
        // returns at once.
        for (int i = 0; i < 1000; i++) {
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Lets the main thread and the background work run for a while. */
    protected static void settle() throws Exception {
        // A fixed 30 rounds, about 300 ms, for when there is no condition to wait on.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent waitForStarted() throws Exception {
        final Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it pulled. getNextStartedActivity removes the
        // intent from the queue, so a second call to nextStarted would not return it.
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    protected void login() {
        // Stores the subscription that launch relies on to open the app logged in.
        new MySharedPreferences(app).setSubscription("leitor", "segredo");
    }

    private NetworkInfo online;

    protected void setOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that setOnline can restore it. Calling setOnline before
        // any setOffline sets null, which leaves the app offline.
        online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    protected void setOnline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
    }

    protected void setting(String key, Object value) {
        android.content.SharedPreferences.Editor edit = SettingsUtils.getSettingsPreference(app).edit();
        // Integer and Boolean values each get their own typed put. Any other value is cast to
        // String, so a Long throws ClassCastException, while null stores a null string.
        if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else {
            edit.putString(key, (String) value);
        }
        edit.apply();
    }

    /** Opens the app logged in, as its launcher does, and gives the home screen's intent. */
    protected Intent launch() throws Exception {
        login();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Fails with "timed out" when the splash screen starts nothing within waitFor's limit.
        return waitForStarted();
    }

    /** The list of the home screen's tab. */
    protected static RecyclerView list(HomepageActivity home, int tab) {
        // This is the tag form FragmentPagerAdapter gives its pages. If the tab's fragment has not
        // been created yet, findFragmentByTag returns null and the next line throws.
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.homepage_pager + ":" + tab);
        return (RecyclerView) fragment.getView().findViewById(R.id.gridViewArticles);
    }

    /** The list's card at that adapter position, where it shows. */
    protected static View item(RecyclerView list, int position) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only cards that are currently laid out are children, so a position scrolled off
            // screen gives null.
            if (list.getChildAdapterPosition(list.getChildAt(i)) == position) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A tap on the list's card at that adapter position. */
    protected static void tap(RecyclerView list, int position) throws Exception {
        waitFor(() -> item(list, position) != null);
        View item = item(list, position);
        long time = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart, one pixel inside the card's top-left corner, reach the
        // list's touch handling as a tap on that card.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, item.getLeft() + 1, item.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, item.getLeft() + 1, item.getTop() + 1, 0));
    }

    /** The home screen that the intent opens, once its first tab has listed its posts. */
    protected ActivityController<HomepageActivity> home(Intent intent) throws Exception {
        ActivityController<HomepageActivity> home = Robolectric.buildActivity(HomepageActivity.class, intent).setup();
        // settle gives the first tab about 300 ms to list its posts but does not check that they
        // arrived.
        settle();
        return home;
    }
}
