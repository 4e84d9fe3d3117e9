/*
 * Splash screen that prepares the app and then hands off to HomepageActivity. On creation it may
 * log out, store a plugin URL, and copy persisted cookies into the WebView and java.net cookie
 * managers. It then either shows a blocking subscription login dialog or silently logs in with
 * stored credentials; after that it starts the loaders. Three background loads (settings, left
 * menu, home posts) each set their own flag and check the other two, so whichever finishes last
 * calls loadGoodHomepage. When settings are already cached, the settings flag is set up front and
 * only the other two loads take part.
 */
package com.zalverel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.PersistentCookieStore;
import com.zalverel.application.BaseApplication;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tasks.LoadingSettingData;
import com.zalverel.tools.CacheUtils;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.SettingsUtils;
import com.zalverel.tools.Utils;
import com.osegredo.app.android.R;

import io.fabric.sdk.android.Fabric;

import java.net.HttpCookie;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class SplashScreenActivity extends BaseFragmentActivity {

    /**
     * Written by LoadingLeftMenuData; it becomes true when the left menu query returns null. It is
     * static, so other classes can read it after this activity finishes.
     */
    public static boolean nothing_to_display = false;

    /**
     * Together with leftMenuDataHasBeenLoaded and homePostsLoaded, this is one of three completion
     * flags. Only the completion that finds the other two already true opens the homepage.
     */
    private boolean settingsHasBeenLoaded;

    private boolean leftMenuDataHasBeenLoaded;

    private boolean homePostsLoaded;

    public ProgressBar progress;

    /**
     * Intent extra that makes both onCreate and onNewIntent run the subscription logout before
     * anything else.
     */
    public static final String EXTRA_LOGOUT = "performLogout";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is initialised first, so later failures in this activity, such as the login
        // exceptions, can be reported.
        Fabric.with(this, new Crashlytics());
        // Removes the window background, so only the splash layout is drawn behind the content.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.splashscreen);

        final boolean performLogout = getIntent().getBooleanExtra(EXTRA_LOGOUT, false);

        if (performLogout) {
            CommonFunctions.subscriptionLogout();
        }

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String pluginUrl = extras.getString("plugin_url", "");
            // An empty or missing plugin_url leaves settings untouched. A non-empty one clears the
            // cache and is saved as appetizer_url, with apply writing asynchronously.
            if (pluginUrl.length() > 0) {
                Utils.cleanCache();
                SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("appetizer_url", pluginUrl);
                edit.apply();
            }
        }

        // Cookies are copied before any loader or login runs, so their HTTP requests can carry the
        // stored session.
        this.initializeCookies();

        progress = (ProgressBar) findViewById(R.id.splash_progress);

        // showSubscriptionsLogin returns false only when no dialog is shown and no stored
        // credentials exist. In every other case it starts the loaders itself, after login.
        if (!showSubscriptionsLogin()) {
            manageCorrectLoaders();
        }
    }

    private void manageCorrectLoaders() {
        // Settings are reloaded on the first run after install, or when no cached copy exists.
        // Otherwise the flag is set at once and only the other two tasks can trigger the homepage.
        if (!isFirstInstall() && CacheUtils.isSettingPreviouslyLoaded()) {
            settingsHasBeenLoaded = true;
        } else {
            new LoadingSettingData(new LoadingSettingData.SettingsLoadingCallback() {
                @Override
                public void onLoaded() {
                    // The settings callback checks the other two flags. If it finishes last, it is
                    // the one that opens the homepage.
                    settingsHasBeenLoaded = true;
                    if (leftMenuDataHasBeenLoaded && homePostsLoaded) {
                        loadGoodHomepage();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Both tasks run on the thread pool, so they run in parallel with each other and with the
        // settings load.
        new LoadingLeftMenuData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new PrefetchHomePosts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles a logout request delivered to an instance that is already running.
        final boolean performLogout = intent.getBooleanExtra(EXTRA_LOGOUT, false);

        if (performLogout) {
            CommonFunctions.subscriptionLogout();
        }
    }

    /**
     * Starts the homepage without animation and finishes the splash, so Back does not return here.
     * Push extras (post id, URL, push flag) are forwarded only when the launching intent carries
     * EXTRA_IS_FROM_PUSH.
     */
    public void loadGoodHomepage() {
        Intent next = new Intent(getApplicationContext(), HomepageActivity.class);
        next.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (getIntent().hasExtra(HomepageActivity.EXTRA_IS_FROM_PUSH)) {
            if (getIntent().hasExtra(HomepageActivity.EXTRA_POST_ID)) {
                next.putExtra(HomepageActivity.EXTRA_POST_ID, getIntent().getIntExtra(HomepageActivity.EXTRA_POST_ID, 0));
            }

            if (getIntent().hasExtra(HomepageActivity.EXTRA_URL)) {
                next.putExtra(HomepageActivity.EXTRA_URL, getIntent().getStringExtra(HomepageActivity.EXTRA_URL));
            }
            next.putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
        }
        startActivity(next);
        //Disabled default transition
        overridePendingTransition(0, 0);
        //Finish current activity
        finish();
    }

    /**
     * True only when the subscriptions resource flag is on and either the stored username or the
     * stored password is null.
     */
    private boolean needsSubscriptionsLoginDialog() {
        boolean subscriptions_enable = getApplicationContext().getResources().getBoolean(R.bool.subscriptions);
        MySharedPreferences ps = new MySharedPreferences(getApplicationContext());
        return subscriptions_enable && (ps.getSubscriptionUsername() == null || ps.getSubscriptionPassword() == null);
    }

    /**
     * Paths that start with a slash are resolved against the root_url resource, with the leading
     * slash dropped before appending. For example, "/help" becomes root_url plus "help". Any other
     * string is parsed as a full URI.
     */
    public Uri getURI(String path){
        if(path.charAt(0) == '/'){
            Uri baseUri = Uri.parse(getResources().getString(R.string.root_url));
            return Uri.withAppendedPath(baseUri, path.substring(1));
        } else {
            return Uri.parse(path);
        }
    }

    /**
     * Returns true when it has taken over starting the loaders, either through the dialog or
     * through a silent login. Returns false when the caller must start them itself.
     */
    public boolean showSubscriptionsLogin() {
        MySharedPreferences ps = new MySharedPreferences(getApplicationContext());

        final boolean result;

        if (needsSubscriptionsLoginDialog()) {
            final AlertDialog.Builder dialog_login = new AlertDialog.Builder(this);

            final View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
            final EditText txt_username = (EditText) alertDialogView.findViewById(R.id.login_username);
            final EditText txt_password = (EditText) alertDialogView.findViewById(R.id.login_password);
            final CheckBox showPasswordCheck = (CheckBox) alertDialogView.findViewById(R.id.login_show_password);
            final View showPasswordLabel = alertDialogView.findViewById(R.id.login_show_password_label);
            final Button btn_register = (Button) alertDialogView.findViewById(R.id.btn_register);
            final Button btn_forgot = (Button) alertDialogView.findViewById(R.id.btn_forgetpassword);

            setupPasswordShowListeners(showPasswordCheck, showPasswordLabel, txt_password);

            txt_username.setText(ps.getSubscriptionUsername());
            // In this branch at least one stored credential is null, so one field may start empty.
            txt_password.setText(ps.getSubscriptionPassword());

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view == btn_register) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, getURI(getResources().getString(R.string.url_customer_about)));
                        startActivity(browserIntent);
                    } else if (view == btn_forgot) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                getURI(getResources().getString(R.string.url_forget_password)));
                        startActivity(browserIntent);
                    }
                }
            };

            btn_register.setOnClickListener(clickListener);
            btn_forgot.setOnClickListener(clickListener);
            dialog_login.setView(alertDialogView);
            dialog_login.setTitle(getString(R.string.action_login));

            // The dialog cannot be cancelled by touching outside or by the default Back handling.
            // The key listener below finishes the activity instead.
            dialog_login.setCancelable(false);

            // The empty listener only makes the button appear. Its real handler is attached in
            // onShow, so a click does not auto-dismiss the dialog and a failed login leaves it
            // open.
            dialog_login.setPositiveButton(getString(R.string.action_login), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            final AlertDialog dialog = dialog_login.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {

                    // AlertDialog buttons exist only once the dialog is shown, which is why the
                    // click handler is attached here.
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.setTitle(getString(R.string.loading));
                            subscriptionLogin(dialog);
                        }

                    });
                }

                private void subscriptionLogin(final AlertDialog dialog) {
                    // The field values are read on the UI thread before the background task
                    // starts.
                    final String username = txt_username.getText().toString();
                    final String password = txt_password.getText().toString();
                    final Button loginButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                Log.i("subscriptions", "start");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setTitle(getString(R.string.loading));
                                        loginButton.setText(getString(R.string.loading));
                                    }
                                });

                                // The network login runs off the main thread. Every dialog change
                                // is posted back through runOnUiThread.
                                if (CommonFunctions.subscriptionLogin(username, password)) {
                                    Log.d("subscriptions", "Login OK");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            // The loaders start only after a successful login, so
                                            // the homepage never opens while the dialog is still
                                            // waiting.
                                            manageCorrectLoaders();
                                        }
                                    });
                                } else {
                                    Log.e("subscriptions", "Login ERROR");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the dialog stays open, with an error
                                            // title and the button text restored, so the user can
                                            // retry.
                                            dialog.setTitle(getString(R.string.error_try_again));
                                            loginButton.setText(getString(R.string.action_login));
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // On an exception the failure is logged and reported. No UI update
                                // is posted, so the dialog keeps its loading text.
                                Crashlytics.logException(e);
                                e.printStackTrace();
                                Log.e("subscriptionLogin", "e: " + e);
                            }
                            return null;
                        }
                    }.execute();
                }

            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    final boolean result;
                    // Only a completed, uncanceled Back key release closes the whole activity.
                    // Other keys fall through to the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        finish();
                        result = true;
                    } else {
                        result = false;
                    }
                    return result;
                }
            });

            dialog.show();
            result = true;
        } else {
            // Try to login with the stored username / password, off the main thread; the loaders
            // start after it, whatever its result
            final String username = ps.getSubscriptionUsername();
            final String password = ps.getSubscriptionPassword();
            if (username != null && password != null) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The login result is ignored; onPostExecute starts the loaders whether it
                        // succeeded or not.
                        CommonFunctions.subscriptionLogin(username, password);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        manageCorrectLoaders();
                    }
                }.execute();
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }


    /**
     * Copies each cookie from the persistent store into both the WebView CookieManager and a new
     * java.net.CookieManager. The latter then becomes the process-wide default CookieHandler, even
     * when the store returns no cookies.
     */
    protected void initializeCookies() {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(BaseApplication.getInstance().getApplicationContext());

        List<Cookie> cookies = myCookieStore.getCookies();

        CookieSyncManager.createInstance(this.getApplicationContext());
        CookieSyncManager.getInstance().startSync();

        CookieManager cookieManager = CookieManager.getInstance();
        java.net.CookieManager jCM = new java.net.CookieManager();

        if (cookies != null) {
            for (Cookie c : cookies) {
                // The WebView manager takes the cookie domain as its URL and a plain "name=value"
                // string.
                cookieManager.setCookie(c.getDomain(), c.getName() + '=' + c.getValue());

                try {
                    jCM.getCookieStore().add(new java.net.URI(c.getDomain()),
                            new HttpCookie(c.getName(), c.getValue()));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            // Flushes the WebView cookies to storage after the loop.
            CookieSyncManager.getInstance().sync();
        }

        java.net.CookieHandler.setDefault(jCM);
    }

    private void setupPasswordShowListeners(final CheckBox showPasswordCheck,
                                            View showPasswordLabel,
                                            final EditText txt_password) {
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Switches between visible and masked text input while keeping the text class.
                if (checked) {
                    txt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    txt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                txt_password.setSelection(txt_password.length());
            }
        });

        showPasswordLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A label click goes through performClick, which toggles the checkbox and so runs
                // the listener above.
                showPasswordCheck.performClick();
            }
        });

    }

    public boolean isFirstInstall() {
        boolean result;
        try {
            // The install and update times are equal only when the app has never been updated
            // since install. A missing package counts as not a first install.
            long firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            long lastUpdateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
            result = firstInstallTime == lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Downloads the "allposts" list in the background. Its completion sets homePostsLoaded and
     * checks the other two flags.
     */
    private class PrefetchHomePosts extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            CommonFunctions.downloadPosts(SplashScreenActivity.this, "allposts", null);
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            homePostsLoaded = true;
            if (leftMenuDataHasBeenLoaded && settingsHasBeenLoaded) {
                loadGoodHomepage();
            }
        }
    }

    private class LoadingLeftMenuData extends AsyncTask<Void, Void, Void> {
        public LoadingLeftMenuData() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null left menu result marks that there is nothing to display.
            nothing_to_display = CommonFunctions.getAllForLeftMenu(SplashScreenActivity.this) == null;

            // With a connection, the posts table is emptied. Without one, previously stored posts
            // are kept.
            if (CommonFunctions.hasInternet(getApplicationContext())) {
                PostsTable postsT = new PostsTable(getApplicationContext());
                postsT.open();
                postsT.clearTable();
                postsT.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread like the other completions, so the flag checks here happen
            // one after another.
            leftMenuDataHasBeenLoaded = true;
            if (settingsHasBeenLoaded && homePostsLoaded) {
                loadGoodHomepage();
            }
        }
    }

}
