/*
 * Base for the app's activities. setContentView makes the layout's toolbar the action bar when
 * there is one. As ValueCallbackSettable, it keeps the callback that a chrome client opens the
 * file chooser with, so onActivityResult can pass the picked files back to the page.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.zalverel.views.ZalverelChromeClient;
import com.osegredo.app.android.R;

/**
 * The app's screens: their layout's toolbar is the action bar, whose up button leaves the screen,
 * and they hand the files that the user picks to web pages.
 */
public class BaseFragmentActivity extends AppCompatActivity implements ZalverelChromeClient.ValueCallbackSettable {
    private ValueCallback<Uri[]> valueCallback;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without a view of id toolbar are left as they are.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /** Up leaves the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setValueCallback(ValueCallback<Uri[]> callback) {
        valueCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a result with no waiting callback, go only to the superclass.
        if (requestCode == ZalverelChromeClient.FILE_CHOOSER && valueCallback != null) {
            // parseResult turns the chooser's result into file Uris, or null when the pick was
            // cancelled.
            valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so the callback is answered once; a later result for the same code is then
            // ignored.
            valueCallback = null;
        }
    }
}
