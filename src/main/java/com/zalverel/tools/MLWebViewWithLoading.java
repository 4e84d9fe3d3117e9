/*
 * Wraps a WebView and a horizontal progress bar in a FrameLayout, with the bar laid over the top
 * of the page. The view is built without a client; setup attaches a ZalverelWebViewClient and
 * first makes this view its owner. The package-private fields and onPageFinished are reachable
 * from that client, which shares this package. setProgress and enableProgress drive the bar, and
 * the remaining methods pass through to the inner WebView.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalverel.activity.ArticleFragment;
import com.zalverel.object.Post;
import com.zalverel.views.ZalverelChromeClient;

/** A web view with a progress bar over its top while a page loads. */
public class MLWebViewWithLoading extends FrameLayout {
    private final WebView webView;
    private final ProgressBar progressBar;
    /**
     * False by default, so setProgress keeps the bar hidden until enableProgress(true).
     */
    private boolean progressEnabled;
    private ArticleFragment parent;
    boolean allowOpenBrowserActivity = true;
    boolean ignoreFirstUrl;
    /**
     * Set by reloadArticle; null until then.
     */
    RelativeLayout errorLayout;

    public MLWebViewWithLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        // The web view is added first, so the progress bar, added second, draws over it.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** Makes the view browse with the client given, or with a plain ZalverelWebViewClient. */
    public void setup(Activity activity, ZalverelWebViewClient client) {
        // Whichever client is used, given or newly made, gets this view as its owner before it is
        // attached.
        ZalverelWebViewClient webViewClient = client != null ? client : new ZalverelWebViewClient(activity, webView);
        webViewClient.owner = this;
        webView.setWebViewClient(webViewClient);
        // Enabled on every setup; a script's calls to an added interface such as
        // ArticleJavascriptInterface need JavaScript on.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public WebView getWebView() {
        return webView;
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public void setWebChromeClient(ZalverelChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public void setParent(ArticleFragment parent) {
        this.parent = parent;
    }

    /** False keeps every link inside the view; true opens links in the browser. */
    public void setAllowOpenBrowserActivity(boolean allow) {
        allowOpenBrowserActivity = allow;
    }

    /** True keeps the first link that the page follows, such as a redirect, inside the view. */
    public void setIgnoreFirstUrl(boolean ignore) {
        ignoreFirstUrl = ignore;
    }

    public void enableProgress(boolean enable) {
        progressEnabled = enable;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The bar shows only while enabled and below 100: a progress of 40 shows it, 100 hides it,
        // and while disabled it stays hidden at any value.
        progressBar.setVisibility(progressEnabled && progress < 100 ? View.VISIBLE : View.GONE);
    }

    void onPageFinished() {
        // Hidden here too, for a page that finishes before a progress of 100 arrives.
        progressBar.setVisibility(View.GONE);
        if (parent != null) {
            parent.focusFix();
        }
    }

    public void loadHomepage(String url) {
        // A null URL is ignored.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** Shows the post again; the error layout shows when there is none, or when loading fails. */
    public void reloadArticle(Activity activity, Post post, RelativeLayout errorLayout) {
        // Stored before either branch, so the field holds the latest error layout even when the
        // post is null.
        this.errorLayout = errorLayout;
        if (post == null) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            // The post's URL is the base, so relative links and images in its HTML resolve against
            // the post's address.
            loadDataWithBaseURL(post.getURL(), post.getContent(), "text/html", "UTF-8", null);
        }
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /** A long press on an image of the page opens it. */
    public void setImageTouchListener(final ImageClickListener listener) {
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // For IMAGE_TYPE, getExtra is the image's URL; returning false otherwise lets the
                // web view's own long press go ahead.
                WebView.HitTestResult hit = webView.getHitTestResult();
                if (hit != null && hit.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    listener.launchImages(hit.getExtra());
                    return true;
                }
                return false;
            }
        });
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }
}
