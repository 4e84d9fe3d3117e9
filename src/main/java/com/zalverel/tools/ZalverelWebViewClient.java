/*
 * Passes a web view's link, page-finished and error callbacks to its owning MLWebViewWithLoading.
 * All three overrides read owner, so that field must be set before the first callback arrives.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Follows a page's links inside its MLWebViewWithLoading, or in the browser where it allows. */
public class ZalverelWebViewClient extends WebViewClient {
    private final Activity activity;
    MLWebViewWithLoading owner;
    private boolean firstUrlFollowed;

    public ZalverelWebViewClient(Activity activity, WebView webView) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The flag flips on the very first call whatever follows, so only that first URL can ever
        // be ignored.
        boolean first = !firstUrlFollowed;
        firstUrlFollowed = true;
        // Returning false lets the web view load the URL itself. That happens for the first URL
        // when ignoreFirstUrl is set, and for every URL when opening the browser is not allowed.
        if ((first && owner.ignoreFirstUrl) || !owner.allowOpenBrowserActivity) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.onPageFinished();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error layout is optional; without one, a failed load shows nothing extra.
        if (owner.errorLayout != null) {
            owner.errorLayout.setVisibility(View.VISIBLE);
        }
    }
}
