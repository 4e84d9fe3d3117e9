/*
 * Gives a web page's script one entry point, openImage, which turns an image index into that
 * image's medium-size URL and hands it to an ImageSaveListener built for the activity.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalverel.object.Image;

import java.util.List;

/** What an article's page may call as "jsInterface": opening one of the post's images. */
public class ArticleJavascriptInterface {
    private final List<Image> images;
    private final ImageClickListener imageClickListener;

    public ArticleJavascriptInterface(Activity activity, List<Image> images, WebView webView) {
        this.images = images;
        this.imageClickListener = new ImageSaveListener(activity, webView);
    }

    @JavascriptInterface
    public void openImage(int index) {
        // An index outside the list, or a null list, does nothing; with three images only 0, 1 and
        // 2 open one.
        if (images != null && index >= 0 && index < images.size()) {
            imageClickListener.launchImages(images.get(index).getMedium().url);
        }
    }
}
