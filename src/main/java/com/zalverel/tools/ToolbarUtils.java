/*
 * Colours a toolbar from the stored site settings. The title is grey or white depending on
 * action_bar_text_dark, and the background comes from action_bar_color.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;

/** The toolbar's colours from the site's settings. */
public class ToolbarUtils {

    public static void setupActionBar(Activity activity, Toolbar toolbar) {
        toolbar.setTitleTextColor(SettingsUtils.isActionBarTextDark() ? Color.GRAY : Color.WHITE);
    }

    public static void setBackgroundColor(Activity activity, Toolbar toolbar) {
        int color = getBackgroundColor(activity);
        // 0 means there is no usable colour, so the toolbar keeps its own background. Fully
        // transparent black also parses to 0 and is skipped the same way.
        if (color != 0) {
            toolbar.setBackgroundColor(color);
        }
    }

    /** The "action_bar_color" setting (#RRGGBB), or 0 when there is none. */
    public static int getBackgroundColor(Activity activity) {
        String color = SettingsUtils.getSettingsPreference(activity).getString("action_bar_color", "");
        try {
            return color.length() == 0 ? 0 : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
