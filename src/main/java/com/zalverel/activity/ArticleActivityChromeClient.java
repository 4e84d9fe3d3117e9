/*
 * Lays a web page's full-screen view over the activity's whole decor view at match-parent size and
 * takes it off again on hide. customView and customViewCallback hold the one view shown at a time.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalverel.tools.MLWebViewWithLoading;
import com.zalverel.views.ZalverelChromeClient;

/** An article's chrome client: a video that goes full screen covers the screen until it is hidden. */
public class ArticleActivityChromeClient extends ZalverelChromeClient {
    private View customView;
    private CustomViewCallback customViewCallback;

    public ArticleActivityChromeClient(Activity activity, MLWebViewWithLoading webView, ValueCallbackSettable valueCallbackSettable) {
        super(activity, webView, valueCallbackSettable);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A view already shown is hidden first, so only one covers the screen and its own callback
        // is told.
        onHideCustomView();
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView != null) {
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
            // Tells the web view that its full-screen view is gone.
            customViewCallback.onCustomViewHidden();
            customView = null;
        }
    }
}
