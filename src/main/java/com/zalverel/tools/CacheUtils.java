/*
 * Reports whether a settings download has ever been stored, through a flag kept in the settings
 * preferences; false until then.
 */
package com.zalverel.tools;

import com.zalverel.application.BaseApplication;

public class CacheUtils {
    public static final String SETTINGS_LOADED = "settings_loaded";

    public static boolean isSettingPreviouslyLoaded() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getInstance()).getBoolean(SETTINGS_LOADED, false);
    }
}
