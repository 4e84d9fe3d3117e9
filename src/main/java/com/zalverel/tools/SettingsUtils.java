/*
 * Reads the site's settings from the "ZalverelPreferences" preferences file and builds the
 * server's addresses from the root URL. Most getters reach the file through the application
 * instance; getSettingsPreference and willUseAndroidTab use the Context they are given. Boolean
 * settings go through CommonFunctions.getBooleanPreference, with a default for each key.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalverel.application.BaseApplication;
import com.osegredo.app.android.R;

/** The site's settings, as LoadingSettingData stored them, and the addresses of its server. */
public class SettingsUtils {

    public static SharedPreferences getSettingsPreference(Context context) {
        return context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences settings() {
        return getSettingsPreference(BaseApplication.getInstance());
    }

    private static boolean flag(String key, boolean defaultValue) {
        return CommonFunctions.getBooleanPreference(settings(), key, defaultValue);
    }

    /** The site that an intent's "plugin_url" chose, else the one that the app is built for; no "/" at its end. */
    public static String getRootUrl() {
        String url = settings().getString("appetizer_url", "");
        // An empty "appetizer_url" falls back to the root_url resource. The regex strips every
        // trailing slash, so a value ending in "//" loses both, and paths such as "/api/page" can
        // be appended without doubling the slash.
        return (url.length() > 0 ? url : BaseApplication.getInstance().getString(R.string.root_url)).replaceAll("/+$", "");
    }

    public static String getPageUrl() {
        return getRootUrl() + "/api/page?id=";
    }

    public static String getDateType() {
        return settings().getString("date_type", "");
    }

    public static boolean isActionBarTextDark() {
        return flag("action_bar_text_dark", false);
    }

    public static boolean isBottomAds() {
        return flag("bottom_ads", false);
    }

    public static boolean isInDemoModeButHasNoUrl() {
        // True only when demo mode is on and no site address has been stored yet.
        return flag("demo_mode", false) && settings().getString("appetizer_url", "").length() == 0;
    }

    public static boolean willUseAndroidTab(Context context) {
        return CommonFunctions.getBooleanPreference(getSettingsPreference(context), "android_tabs", true);
    }

    public static boolean hasStaticHome() {
        // Any positive home_page_type counts as a static home. A missing key reads as 0, which
        // means no static home.
        return settings().getInt("home_page_type", 0) > 0;
    }
}
