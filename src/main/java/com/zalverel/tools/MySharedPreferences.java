/*
 * Reads and writes the subscription login and list format in the same settings preferences that
 * the server's settings are loaded into, so these keys share one store with them.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.osegredo.app.android.R;

/** The user's own stored choices: the subscription login and how lists show. */
public class MySharedPreferences {
    private static final String USERNAME = "subscription_username";
    private static final String PASSWORD = "subscription_password";

    private final SharedPreferences preferences;

    public MySharedPreferences(Context context) {
        preferences = SettingsUtils.getSettingsPreference(context);
    }

    public String getSubscriptionUsername() {
        return preferences.getString(USERNAME, null);
    }

    public String getSubscriptionPassword() {
        return preferences.getString(PASSWORD, null);
    }

    /** Keeps the login; nulls forget it. */
    public void setSubscription(String username, String password) {
        // Both values are written in one edit; putString with null removes the key, so the getters
        // then return their null default.
        preferences.edit().putString(USERNAME, username).putString(PASSWORD, password).apply();
    }

    /** True when lists show extended cards. */
    public boolean getPreferencesView() {
        // A missing list_format counts as extended; any other stored string, such as "compact",
        // gives false.
        return preferences.getString("list_format", "extended").equals("extended");
    }

    /**
     * Counts show only when both the server setting, read loosely by getBooleanPreference, and the
     * app's resource flag allow them; a missing setting means no.
     */
    public static boolean willShowCommentsCount(Context context) {
        return CommonFunctions.getBooleanPreference(SettingsUtils.getSettingsPreference(context), "show_comments_count", false)
                && context.getResources().getBoolean(R.bool.show_comments_in_article_list);
    }
}
