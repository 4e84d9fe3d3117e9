/*
 * Shows one post as an article screen: a header image above a web view that holds the post's HTML,
 * inside a parallax scroll view, with optional native ads. The owner must call setPostId and
 * setValueCallbackSettable before the view is created, because onCreateView builds the web view
 * from mPost and that callback. The post is read from the local posts table, or fetched from the
 * API and then stored. refreshHeaderImage fits the post's first image to the screen width and runs
 * again on rotation. onPause saves the scroll offset that onResume restores, and a return from
 * background refetches and reloads the post.
 */
package com.zalverel.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Image;
import com.zalverel.object.Post;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.ArticleJavascriptInterface;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.CropTransformation;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ImageClickListener;
import com.zalverel.tools.ImageSaveListener;
import com.zalverel.tools.MLWebViewWithLoading;
import com.zalverel.tools.ZalverelAPI;
import com.zalverel.tools.ZalverelWebViewClient;
import com.zalverel.tools.SettingsUtils;
import com.zalverel.views.ZalverelChromeClient;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.osegredo.app.android.R;

import java.util.List;

public class ArticleFragment extends Fragment {
    /**
     * Read from the "original_size_featured_image" preference each time a header image is laid
     * out.
     */
    private boolean originalSize = false;
    /**
     * Pixel cap on the header height, from the header_img_height resource; kept as a field because
     * the asynchronous bitmap callback in refreshHeaderImage reads it.
     */
    private int maxHeight = 0;
    private View layout = null;
    private FrameLayout ll;
    private ParallaxScrollView scroll;
    private ImageView headerImage;
    private MLWebViewWithLoading webView;
    private ZalverelChromeClient.ValueCallbackSettable valueCallbackSettable;
    private SharedPreferences settings;
    private boolean showImages;
    private Post mPost;
    private ArticleActivityChromeClient mWebChromeClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getActivity().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        // Header images show only when both the user preference (default false) and the build's
        // resource flag are true.
        showImages = CommonFunctions.getBooleanPreference(settings, "enable_featured_images", false) && getResources().getBoolean(R.bool.enable_featured_images) ;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The header size depends on the display width, so it is worked out again after rotation.
        refreshHeaderImage();
    }

    public Post getPost() {
        return mPost;
    }
    /**
     * Looks in the local table first and goes to the API only on a miss; a fetched post is
     * inserted so the next open finds it locally. If both return null, mPost stays null and no
     * content or header is loaded.
     */
    public void setPostId(int postId) {
        PostsTable postsTable = new PostsTable(BaseApplication.getInstance());
        postsTable.open();
        mPost = postsTable.getPostsById(postId);
        postsTable.close();

        if (mPost == null) {
            ZalverelAPI api = new ZalverelAPI();
            mPost = api.getPost(postId);
            if (mPost != null) {
                // The table was closed after the lookup, so it is reopened for the insert.
                postsTable.open();
                postsTable.insertItemWithCheck(mPost, null);
                postsTable.close();
            }
        }
    }

    public void setValueCallbackSettable(ZalverelChromeClient.ValueCallbackSettable valueCallbackSettable) {
        this.valueCallbackSettable = valueCallbackSettable;
    }

    /**
     * Works only after onCreateView, since mWebChromeClient is created in loadDataToTheWebview and
     * is null before that.
     */
    public void onHideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.layout_web, container, false);
        ll = (FrameLayout) layout.findViewById(R.id.linear_layout);
        scroll = (ParallaxScrollView) layout.findViewById(R.id.scroll_view);
        headerImage = (ImageView) layout.findViewById(R.id.article_img);

        webView = (MLWebViewWithLoading)layout.findViewById(R.id.txt_descr_art);
        final RelativeLayout layout_error = (RelativeLayout) layout.findViewById(R.id.layout_error);
        final Button btn_retry_connection = (Button) layout.findViewById(R.id.btn_retry_connection);
        // Retry reloads only when a connection exists; it hides the error layout first and hands
        // it to reloadArticle. Offline, it just shows a toast and the error stays visible.
        btn_retry_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonFunctions.hasInternet(getActivity())) {
                    layout_error.setVisibility(View.GONE);
                    webView.reloadArticle(getActivity(), mPost, layout_error);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                }

            }
        });
        loadDataToTheWebview();

        String platform = settings.getString("advertising_platform", "");
        // The ad unit id falls back to the id bundled in resources when no preference is stored.
        String nativeAdId = settings.getString("android_native_ad_id", BaseApplication.getInstance().getResources().getString(R.string.admob_native_id));
        // Ads are placed only for the "admob" platform with a non-empty unit id; a position of
        // "top", "bottom" or "both" picks the slots, and any other value, including the empty
        // default, places none.
        if (platform.equals("admob") && nativeAdId.length() > 0) {
            String nativeAdScreenPosition = settings.getString("android_native_ad_article_position", "");
            if (nativeAdScreenPosition.equals("top")) {
                RelativeLayout adTarget = (RelativeLayout) layout.findViewById(R.id.top_ad);
                CommonFunctions.insertAd(getActivity(), getContext(), adTarget, true);
            }
            else if (nativeAdScreenPosition.equals("bottom")) {
                RelativeLayout adTarget = (RelativeLayout) layout.findViewById(R.id.bottom_ad);
                CommonFunctions.insertAd(getActivity(), getContext(), adTarget, true);
            }
            else if (nativeAdScreenPosition.equals("both")) {
                RelativeLayout adTarget = (RelativeLayout) layout.findViewById(R.id.top_ad);
                CommonFunctions.insertAd(getActivity(), getContext(), adTarget, true);
                RelativeLayout adTarget1 = (RelativeLayout) layout.findViewById(R.id.bottom_ad);
                CommonFunctions.insertAd(getActivity(), getContext(), adTarget1, true);
            }
        }
        return layout;
    }

    private void loadDataToTheWebview() {
        // The chrome client captures valueCallbackSettable now, so a later call to its setter does
        // not reach this client until stopJS rebuilds it.
        mWebChromeClient = new ArticleActivityChromeClient(getActivity(), webView, valueCallbackSettable);
        webView.setWebChromeClient(mWebChromeClient);
        webView.setParent(this);
        if (mPost != null) {
            // Tags the view with the post id; when there is no post the tag is left unset.
            webView.setTag(mPost.getId());
        }
        webView.setup(getActivity(), new ZalverelWebViewClient(getActivity(), webView.getWebView()));
        // The page script reaches the post's image list through the name "jsInterface"; with no
        // post the list is null.
        webView.addJavascriptInterface(new ArticleJavascriptInterface(getActivity(), mPost != null ? mPost.getList_images() : null, webView.getWebView()), "jsInterface");

        webView.enableProgress(true);


        webView.setImageTouchListener(new ImageSaveListener(getActivity(), webView.getWebView()));
        webView.setDrawingCacheEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getWebView().setHorizontalScrollBarEnabled(false);

        // The same settings go to the wrapper's own settings and to the inner web view's settings
        // below.
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // As browsers do: insecure images and media still show on a secure page, but no insecure
            // script is loaded to reach the page's jsInterface.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getWebView().getSettings().setJavaScriptEnabled(true);
        webView.getWebView().getSettings().setSupportMultipleWindows(false);
        webView.getWebView().getSettings().setLoadWithOverviewMode(true);
        webView.getWebView().getSettings().setUseWideViewPort(true);
        webView.getWebView().getSettings().setAllowContentAccess(true);

        webView.getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getWebView().getSettings().setDomStorageEnabled(true);
        webView.getWebView().getSettings().setBlockNetworkImage(false);
        webView.getWebView().getSettings().setBlockNetworkLoads(false);
        webView.getWebView().getSettings().setLoadsImagesAutomatically(true);
        // Content is loaded last, so the page starts with the clients, interface and settings
        // above already in place.
        refreshPost();
    }

    /**
     * Acts only when the view exists, header images are enabled and the post has at least one
     * image; only the first image is used.
     */
    private void refreshHeaderImage() {
        List<Image> images = null;
        if (mPost != null) images = mPost.getList_images();
        if (webView != null && images != null && showImages && !images.isEmpty()) {
            final Image.ImageStructure imgStr;
            Image.ImageStructure imgS = null;
            Image img = images.get(0);
            SharedPreferences settings = BaseApplication.getInstance().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
            //Try to use big_thumb first

            if (img.getBig_thumb() != null && img.getBig_thumb().url != null && img.getBig_thumb().url.length() > 0) {
                headerImage.setScaleType(ImageView.ScaleType.CENTER);
                imgS = img.getBig_thumb();
                // The prefix is written into the image object itself, so a later call sees an
                // absolute URL and does not prefix it again.
                if (imgS.url.startsWith("/")) {
                    //Relative url: prefix it with the root url of the web server.
                    imgS.url = SettingsUtils.getRootUrl() + imgS.url;
                }
            } else if (showImages) {
                String listFormat = settings.getString("list_format", "extended");
                boolean isExtended = listFormat.equals("extended");

                try {
                    if (isExtended) {
                        imgS = img.getMedium();
                    } else {
                        imgS = img.getMedium();
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            imgStr = imgS;
            if (imgStr != null) {
                originalSize = settings.getBoolean("original_size_featured_image", false);
                // The image is scaled to the full display width in pixels.
                final int width  = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                maxHeight = getResources().getInteger(R.integer.header_img_height);
                if (imgStr.height > 0 && imgStr.width > 0) {
                    final DrawableRequestBuilder<String> imageProc = Glide.with(getActivity())
                            .load(imgStr.url)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    // The height keeps the aspect ratio at that width; for example, a 800x600
                    // image on a 1080-wide display gives 600*1080/800 = 810. Multiplying before
                    // dividing keeps precision.
                    int height = imgStr.height * width / imgStr.width;
                    headerImage.setMaxHeight(height);
                    imageProc.override(width, height);
                    // Taller than the cap, the image is cropped to width by maxHeight, keeping its
                    // top; with a cap of 400, the 810-high example becomes 1080x400.
                    if (height > maxHeight) {
                        imageProc.bitmapTransform(new CropTransformation(getActivity(), width, maxHeight, CropTransformation.CropType.TOP));
                        headerImage.setMaxHeight(maxHeight);
                    }
                    else {
                        imageProc.bitmapTransform(new CropTransformation(getActivity(), width, height, CropTransformation.CropType.TOP));
                    }
                    imageProc.into(headerImage);
                } else {
                    // With no stored size, the bitmap is fetched first only to learn its
                    // dimensions, and then this second request for the same URL is sized and
                    // shown.
                    final DrawableRequestBuilder imageProcFinal = Glide.with(getActivity()).load(imgStr.url);
                    headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(getActivity())
                            .load(imgStr.url)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    if (resource != null) {
                                        int imgWidth = resource.getWidth();
                                        int imgHeight = resource.getHeight();
                                        // A bitmap with a zero dimension is still shown, but with
                                        // no override or size limits.
                                        if (imgWidth > 0 && imgHeight > 0) {
                                            int height = imgHeight * width / imgWidth;
                                            imageProcFinal.override(width, height);
                                            // The crop is applied only above the cap; below it,
                                            // the request keeps the scaled size and CENTER_CROP
                                            // fills the view.
                                            if (height > maxHeight) {
                                                imageProcFinal.bitmapTransform(new CropTransformation(getActivity(), width, maxHeight, CropTransformation.CropType.TOP));
                                                headerImage.setMaxHeight(maxHeight);
                                            }
                                            else {
                                                headerImage.setMaxHeight(height);
                                            }
                                            headerImage.setMaxWidth(width);
                                        }
                                        imageProcFinal.into(headerImage);

                                    }
                                }
                            });
                }

                headerImage.setVisibility(View.VISIBLE);
                headerImage.setBaselineAlignBottom(false);

                // A tap opens the image viewer on the header's URL.
                headerImage.setOnClickListener(new View.OnClickListener() {
                    ImageClickListener imageSaveListener = new ImageSaveListener(getActivity(), webView.getWebView());
                    @Override
                    public void onClick(View v) {
                        imageSaveListener.launchImages(imgStr.url);
                    }
                });
            }
        }
    }

    /**
     * The post URL serves as the base, so relative links and images in the HTML resolve against
     * it. Each call logs a post-open event, including reloads after a return from background.
     */
    private void refreshPost() {
        if (mPost != null) {
            refreshHeaderImage();
            String data = mPost.getContent();

            webView.loadDataWithBaseURL(mPost.getURL(), data, "text/html", "UTF-8", null);
            System.out.println(mPost.getId());
            System.out.println(data);

            EventsTracker.getTracker().trackPostOpen(mPost, " ", null);
        }
    }

    /**
     * Offset restored by focusFix; it starts at 200 before the first pause has saved a real value.
     */
    private int scrollY = 200;

    public void focusFix() {
        scroll.scrollTo(0, scrollY);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.getWebView().onResume();
        // Restores the offset saved in onPause.
        this.focusFix();

        // Content is reloaded after a return from background even when the refetch fails, so the
        // kept post is shown again.
        if (BaseApplication.wasInBackground) {
            //update post
            if (mPost != null) {
                ZalverelAPI api = new ZalverelAPI();
                // Offline or on the server's failure the post shown is kept.
                Post post = api.getPost(mPost.getId());
                if (post != null) {
                    mPost = post;
                }
            }
            refreshPost();


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.getWebView().onPause();
        // Saved so that onResume can return the reader to the same place.
        scrollY = scroll.getScrollY();
    }

    /**
     * Loading a blank page stops the scripts and media on the current page; the set-up is then
     * rebuilt with a new chrome client and the post is loaded again.
     */
    public void stopJS() {
        if (webView != null && webView.getWebView() != null) {
            webView.getWebView().loadUrl("about:blank");
            loadDataToTheWebview();
        }
    }
}
