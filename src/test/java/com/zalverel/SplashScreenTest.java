/*
 * Robolectric tests that drive SplashScreenActivity through its launch, its login dialog and its
 * intent extras. Each test checks where the activity goes next, what it keeps in preferences and
 * in PersistentCookieStore, and which requests reach `server`. loginDialog builds and sets up the
 * activity, keeps it in `splash` and returns the showing dialog. type fills the dialog's two
 * fields and presses its positive button. Setup from AppTestSupport (login, setting, setOffline)
 * is done before the activity is built, so that its setup sees it.
 */
package com.zalverel;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.loopj.android.http.PersistentCookieStore;
import com.osegredo.app.android.R;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.SettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTestSupport {

    @Test
    public void launchLoadsSettingsMenuAndPostsThenOpensHome() throws Exception {
        Intent next = launch();
        // These are checked right after launch returns with the next intent: the date type, three
        // left-menu categories and the first page of all posts must already be in place.
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("relative", SettingsUtils.getDateType());
        assertEquals(3, CommonFunctions.getAllForLeftMenuFromDB(app).getList_categories().size());
        // The request is matched as a whole string, so the parameter order of the query matters.
        assertTrue(server.requests.contains("GET /api/posts?cat=allposts&offset=0"));
        // nothing_to_display is read from the class as a static flag, not from an activity
        // instance.
        assertFalse(SplashScreenActivity.nothing_to_display);
    }

    @Test
    public void launchWithoutMenuHasNothingToDisplay() throws Exception {
        setOffline();
        launch();
        assertTrue(SplashScreenActivity.nothing_to_display);
    }

    @Test
    public void pluginUrlForgetsTheSiteItsLoginAndReadsTheNewOne() throws Exception {
        setting("stale", "x");
        login();
        // The extra carries a trailing slash, and the stored root url checked next has none.
        loginDialog(new Intent(app, SplashScreenActivity.class).putExtra("plugin_url", "http://localhost:8765/"));
        assertEquals("http://localhost:8765", SettingsUtils.getRootUrl());
        // The leftover key reading back as null shows that the old settings were dropped, not
        // merged with the new site's.
        assertNull(SettingsUtils.getSettingsPreference(app).getString("stale", null));
    }

    /**
     * loginDialog sets this so that loginDialogControls can check that the activity finishes on
     * back.
     */
    private SplashScreenActivity splash;

    private AlertDialog loginDialog(Intent intent) {
        // setup() runs create, start and resume, so the dialog is already up when the latest one
        // is read. The cast fails if that dialog is not an AlertDialog.
        splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void type(AlertDialog dialog, String user, String password) {
        ((EditText) dialog.findViewById(R.id.login_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(password);
        // The result of the login comes later, so callers wait afterwards instead of asserting at
        // once.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rightLoginGoesHomeAndIsKept() throws Exception {
        AlertDialog dialog = loginDialog(new Intent(app, SplashScreenActivity.class));
        // Before any attempt the dialog is titled with action_login.
        assertEquals(app.getString(R.string.action_login), shadowOf(dialog).getTitle());
        type(dialog, "leitor", "segredo");
        assertEquals(HomepageActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        // Both the password in preferences and the login cookie in PersistentCookieStore are kept
        // after a right login.
        assertEquals("segredo", new MySharedPreferences(app).getSubscriptionPassword());
        assertEquals("wordpress_logged_in", new PersistentCookieStore(app).getCookies().get(0).getName());
    }

    @Test
    public void wrongLoginTitlesTheDialogAndLoadsNothing() throws Exception {
        AlertDialog dialog = loginDialog(new Intent(app, SplashScreenActivity.class));
        type(dialog, "leitor", "errada");
        // A failed login is shown only by retitling the dialog to error_try_again, which is polled
        // for. settle() then runs before the negative checks, so late work would show up in them.
        waitFor(() -> app.getString(R.string.error_try_again).equals(shadowOf(dialog).getTitle().toString()));
        settle();
        assertTrue(dialog.isShowing());
        assertNull(nextStarted());
        // The failed login is the only request, so nothing else was loaded.
        assertEquals(1, server.requests.size());
        assertNull(new MySharedPreferences(app).getSubscriptionUsername());
    }

    @Test
    public void logoutForgetsTheLoginAndAsksAgain() throws Exception {
        login();
        // EXTRA_LOGOUT clears the username and the cookies that login() stored, and the dialog is
        // shown again.
        loginDialog(new Intent(app, SplashScreenActivity.class).putExtra(SplashScreenActivity.EXTRA_LOGOUT, true));
        assertNull(new MySharedPreferences(app).getSubscriptionUsername());
        assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());
    }

    @Test
    public void loginDialogControls() throws Exception {
        AlertDialog dialog = loginDialog(new Intent(app, SplashScreenActivity.class));
        EditText password = (EditText) dialog.findViewById(R.id.login_password);
        // The label and the checkbox toggle one state: the first click shows the password and the
        // second hides it again.
        dialog.findViewById(R.id.login_show_password_label).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        dialog.findViewById(R.id.login_show_password).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        dialog.findViewById(R.id.btn_register).performClick();
        // Both buttons open the root url plus a path as the intent's data.
        assertEquals("http://localhost:8765/register", nextStarted().getDataString());
        dialog.findViewById(R.id.btn_forgetpassword).performClick();
        assertEquals("http://localhost:8765/lostpassword", nextStarted().getDataString());

        // Back on the dialog finishes the splash activity, so there is no way past it without
        // logging in.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedLoginLogsInAgainWithoutDialog() throws Exception {
        launch();
        assertEquals("POST /api/login", server.requests.get(0));
        // This passes when there is no dialog at all, and when the latest one is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
