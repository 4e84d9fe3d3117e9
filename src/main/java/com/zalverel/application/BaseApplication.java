package com.zalverel.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

/**
 * The app. It tells whether the app was in the background: HomepageActivity reports its pause
 * through activityPaused(); when no activity resumes within a moment, the app has left the
 * screen, and wasInBackground stays true until the next resumed activity and its fragments have
 * read it.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final long MAX_ACTIVITY_TRANSITION_MS = 2000;

    private static BaseApplication instance;

    public static boolean wasInBackground = false;

    /** The activity on screen, or the one being created, for dialogs that are not tied to a caller. */
    public static Activity currentActivity;

    private final Handler handler = new Handler();

    private final Runnable goneToBackground = new Runnable() {
        @Override
        public void run() {
            wasInBackground = true;
        }
    };

    private final Runnable backOnScreen = new Runnable() {
        @Override
        public void run() {
            wasInBackground = false;
        }
    };

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public static void activityPaused() {
        instance.handler.postDelayed(instance.goneToBackground, MAX_ACTIVITY_TRANSITION_MS);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        handler.removeCallbacks(goneToBackground);
        // Posted, so that the resuming activity and its fragments still see the flag.
        handler.post(backOnScreen);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
