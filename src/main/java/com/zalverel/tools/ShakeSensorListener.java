/*
 * Keeps one shared instance that shows a dialog asking for a site address, then starts the app
 * over at the splash screen with that address. The dialog is built on
 * BaseApplication.currentActivity, so that field must hold a live activity when showDialog is
 * called.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.application.BaseApplication;
import com.osegredo.app.android.R;

/** The demo mode's question: which site should the app show? */
public class ShakeSensorListener {
    private static final ShakeSensorListener shakeListener = new ShakeSensorListener();

    public static ShakeSensorListener getShakeListener() {
        return shakeListener;
    }

    /** Asks for the site's address (url, when given, filled in) and starts the app again on it. */
    public void showDialog(String url) {
        // The current activity is read once and captured, so the OK listener starts the splash
        // screen from this same activity.
        final Activity activity = BaseApplication.currentActivity;
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        input.setText(url);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.demo_url)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent splash = new Intent(activity, SplashScreenActivity.class);
                        // The text is trimmed before it goes into the "plugin_url" extra. An empty
                        // field still sends an empty string.
                        splash.putExtra("plugin_url", input.getText().toString().trim());
                        // NEW_TASK with CLEAR_TASK clears the task's existing activities, so the
                        // app starts over on the new site and Back cannot return to the old
                        // screens.
                        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(splash);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
