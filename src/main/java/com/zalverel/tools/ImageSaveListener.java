package com.zalverel.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/** Opens an image of an article's web view in the viewer of the device, where it can be saved. */
public class ImageSaveListener implements ImageClickListener {
    private final Activity activity;

    public ImageSaveListener(Activity activity, WebView webView) {
        this.activity = activity;
    }

    @Override
    public void launchImages(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
