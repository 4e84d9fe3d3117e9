/*
 * Shows the page given by EXTRA_URL in an MLWebViewWithLoading, with JavaScript enabled and a
 * ZalverelChromeClient attached. A toolbar up button finishes the activity.
 */
package com.zalverel.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.zalverel.tools.MLWebViewWithLoading;
import com.zalverel.tools.ToolbarUtils;
import com.zalverel.views.ZalverelChromeClient;
import com.osegredo.app.android.R;

public class WebActivity extends BaseFragmentActivity {
    public static String EXTRA_URL = "EXTRA_URL";
    private ValueCallback<Uri> mFilePathCallback;
    private String mCameraPhotoPath;


    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webpage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        final String url = getIntent().getStringExtra(EXTRA_URL);



        MLWebViewWithLoading mWebView = (MLWebViewWithLoading) findViewById(R.id.txt_descr_art);
        WebSettings webSettings = mWebView.getSettings();
        // The settings are changed only when the view returns them.
        if(webSettings != null){
            webSettings.setJavaScriptEnabled(true);
            // Scripts may run but cannot open new windows on their own.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        }

        final ZalverelChromeClient mChromeClient = new ZalverelChromeClient(this, mWebView, this);

        mWebView.setWebChromeClient(mChromeClient);

        mWebView.setup(this, null);
        mWebView.setAllowOpenBrowserActivity(false);

        // If the launching intent lacks EXTRA_URL, the url passed here is null.
        mWebView.loadHomepage(url);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is shown only when an action bar is available. Its press is handled in
        // onOptionsItemSelected.
        if(actionBar!=null)actionBar.setDisplayHomeAsUpEnabled(true);

        ToolbarUtils.setBackgroundColor(this, toolbar);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        // Every menu item is reported as handled, including ones this switch does not match.
        return true;
    }
}
