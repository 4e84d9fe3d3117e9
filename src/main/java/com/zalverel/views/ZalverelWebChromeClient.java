/*
 * Passes its arguments straight to ZalverelChromeClient and adds nothing, so it reports progress
 * and opens the file chooser the same way.
 */
package com.zalverel.views;

import android.app.Activity;

import com.zalverel.tools.MLWebViewWithLoading;

/** The home screen's chrome client: see ZalverelChromeClient. */
public class ZalverelWebChromeClient extends ZalverelChromeClient {
    public ZalverelWebChromeClient(Activity activity, MLWebViewWithLoading webView, ValueCallbackSettable valueCallbackSettable) {
        super(activity, webView, valueCallbackSettable);
    }
}
