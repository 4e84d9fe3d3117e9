package com.zalverel.views;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalverel.tools.MLWebViewWithLoading;

/** Shows a page's loading progress, and lets the page's forms pick a file to send. */
public class ZalverelChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER = 1;

    protected final Activity activity;
    protected final MLWebViewWithLoading webView;
    private final ValueCallbackSettable valueCallbackSettable;

    /** The screen that gets the picked file back and hands it to the page. */
    public interface ValueCallbackSettable {
        void setValueCallback(ValueCallback<Uri[]> callback);
    }

    public ZalverelChromeClient(Activity activity, MLWebViewWithLoading webView, ValueCallbackSettable valueCallbackSettable) {
        this.activity = activity;
        this.webView = webView;
        this.valueCallbackSettable = valueCallbackSettable;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        webView.setProgress(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (valueCallbackSettable == null) {
            return false;
        }
        valueCallbackSettable.setValueCallback(filePathCallback);
        activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER);
        return true;
    }
}
