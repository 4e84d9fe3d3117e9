/*
 * Counts launches in the private preferences file "rate_me_maybe" and shows a three-button rating
 * dialog once both the launch count and the time since the first counted launch reach their
 * minimums. The setters only store values, so they must be called before run to take effect. Until
 * setPromptMinimums is called all four minimums are 0, so the first run already shows the dialog.
 * run and the button listeners share the LAUNCHES, SINCE, POSTPONED and DONE keys: "Later"
 * restarts the count under the after minimums, and the other two buttons set DONE.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app in its store once it has been launched enough times over enough
 * days. "Later" counts again from then, with the "after" minimums; rating or "No" ends the asking.
 */
public class RateMeMaybe {
    /**
     * The L makes the product long, so days * DAY_MS in run can't overflow int. For example, 30
     * days is 2,592,000,000 ms, which is beyond the int range.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final String LAUNCHES = "launches";
    private static final String SINCE = "since";
    private static final String POSTPONED = "postponed";
    private static final String DONE = "done";

    private final Activity activity;
    private final SharedPreferences preferences;
    private int launchesBefore;
    private int daysBefore;
    private int launchesAfter;
    private int daysAfter;
    private String title;
    private String message;
    private String positive;
    private String neutral;
    private String negative;

    public RateMeMaybe(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences("rate_me_maybe", Activity.MODE_PRIVATE);
    }

    public void setPromptMinimums(int launchesBefore, int daysBefore, int launchesAfter, int daysAfter) {
        this.launchesBefore = launchesBefore;
        this.daysBefore = daysBefore;
        this.launchesAfter = launchesAfter;
        this.daysAfter = daysAfter;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setDialogMessage(String message) {
        this.message = message;
    }

    public void setPositiveBtn(String positive) {
        this.positive = positive;
    }

    public void setNeutralBtn(String neutral) {
        this.neutral = neutral;
    }

    public void setNegativeBtn(String negative) {
        this.negative = negative;
    }

    /** Counts this launch and asks when the minimums are reached. */
    public void run() {
        if (preferences.getBoolean(DONE, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        int launches = preferences.getInt(LAUNCHES, 0) + 1;
        long since = preferences.getLong(SINCE, now);
        // SINCE takes getLong's default of now only when the key is missing, so the first counted
        // launch fixes the start time and later runs keep it. The new count is saved before the
        // check, so it is kept even when no dialog shows.
        preferences.edit().putInt(LAUNCHES, launches).putLong(SINCE, since).apply();

        boolean postponed = preferences.getBoolean(POSTPONED, false);
        // Both minimums must hold. With launchesBefore 5 and daysBefore 3, the fifth launch shows
        // the dialog only if at least 3 days have passed since the first counted launch. Later
        // launches keep meeting the test until a button changes the state.
        if (launches >= (postponed ? launchesAfter : launchesBefore)
                && now - since >= (postponed ? daysAfter : daysBefore) * DAY_MS) {
            showDialog();
        }
    }

    private void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DONE is written before leaving for the store, so from the next launch on
                        // run returns at its first check.
                        preferences.edit().putBoolean(DONE, true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets the count to 0 and the start time to now, and sets POSTPONED. The
                        // wait then starts from this tap and is measured against launchesAfter and
                        // daysAfter.
                        preferences.edit().putBoolean(POSTPONED, true).putInt(LAUNCHES, 0)
                                .putLong(SINCE, System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the asking just as rating does, but does not open the store.
                        preferences.edit().putBoolean(DONE, true).apply();
                    }
                })
                .show();
    }
}
