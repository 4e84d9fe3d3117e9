package com.zalverel.tools;

import android.content.Context;
import android.content.res.Configuration;

import com.zalverel.application.BaseApplication;
import com.zalverel.sqlite.DatabaseHelper;

public class Utils {
    /** Set once a push has been acted on, so that it is acted on once. */
    public static boolean pushOpened = false;

    /** Forgets the site's settings and everything kept from it, before the app reads another site. */
    public static void cleanCache() {
        BaseApplication app = BaseApplication.getInstance();
        SettingsUtils.getSettingsPreference(app).edit().clear().apply();
        DatabaseHelper.clear(app);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
