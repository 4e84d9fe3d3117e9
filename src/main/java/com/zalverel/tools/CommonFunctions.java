/*
 * Static helpers shared across screens: connectivity, loosely typed settings, subscription login
 * and logout, post downloads into the database, and the menu and page HTML with a stored fallback.
 * Server calls go through ZalverelAPI, and a null reply counts as failure. Good menu and page
 * replies are saved with DatabaseHelper.putContent under a key and read back with getContent when
 * the server gives nothing. downloadPosts brackets each download with the static downloading flag
 * and two "downloading-posts" broadcasts.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.PersistentCookieStore;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.CategoriesPagesMenu;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.sqlite.DatabaseHelper;
import com.zalverel.sqlite.PostsTable;
import com.osegredo.app.android.R;

import org.apache.http.impl.cookie.BasicClientCookie;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

public class CommonFunctions {
    private static final String MENU = "menu";

    /** True while posts are being downloaded. */
    public static boolean downloading = false;

    public static boolean hasInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, hence the check before
        // isConnected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** A boolean setting, which the server may give as a boolean, a number or a string ("1", "true"). */
    public static boolean getBooleanPreference(SharedPreferences settings, String key, boolean defaultValue) {
        // getAll is read instead of getBoolean because the stored type varies: LoadingSettingData
        // stores a JSON boolean as Boolean, an integer as Integer and anything else as String, and
        // getBoolean throws ClassCastException on a non-boolean value.
        Object value = settings.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Integer) {
            // Any nonzero integer counts as true, so 2 or -1 give true and 0 gives false.
            return (Integer) value != 0;
        } else if (value instanceof String) {
            // Only "1" and "true" in any case count as true, so "yes" gives false; a missing value
            // or another type, such as Long, falls to the default.
            return value.equals("1") || ((String) value).equalsIgnoreCase("true");
        }
        return defaultValue;
    }

    /** Logs in to the site's subscriptions; a login that the server takes is kept, with its session cookie. */
    public static boolean subscriptionLogin(String username, String password) {
        List<HttpCookie> cookies = new ArrayList<>();
        // A null reply means the login was not accepted or not reached, and nothing is stored
        // then; afterwards the list passed in holds the cookies that get kept.
        if (ZalverelAPI.request("/api/login", ZalverelAPI.form("user", username, "pass", password), cookies) == null) {
            return false;
        }
        BaseApplication app = BaseApplication.getInstance();
        new MySharedPreferences(app).setSubscription(username, password);
        PersistentCookieStore cookieStore = new PersistentCookieStore(app);
        // Only each cookie's name and value carry over into the persistent store; its path and
        // expiry are not copied.
        for (HttpCookie cookie : cookies) {
            BasicClientCookie kept = new BasicClientCookie(cookie.getName(), cookie.getValue());
            // SplashScreenActivity.initializeCookies hands each kept cookie to the site at this address.
            kept.setDomain(SettingsUtils.getRootUrl());
            cookieStore.addCookie(kept);
        }
        return true;
    }

    public static void subscriptionLogout() {
        BaseApplication app = BaseApplication.getInstance();
        new MySharedPreferences(app).setSubscription(null, null);
        // Clearing the store removes every kept cookie, not only those added at login.
        new PersistentCookieStore(app).clear();
    }

    /**
     * Downloads a page of a category's posts, from the offset (null: the newest), into the
     * database, between two "downloading-posts" broadcasts: "start" true, then false.
     */
    public static void downloadPosts(Context context, String slug, Integer offset) {
        // The flag is set before the start broadcast and cleared before the end one, so a receiver
        // of either sees a matching value.
        downloading = true;
        sendDownloading(context, slug, true);
        // A null offset is sent as "0"; the slug and offset go through ZalverelAPI.form into the
        // query string.
        List<Post> posts = ZalverelAPI.getPosts("/api/posts?" + ZalverelAPI.form("cat", slug, "offset", String.valueOf(offset == null ? 0 : offset)));
        // A failed download stores nothing, yet the end broadcast still follows the start one.
        if (posts != null) {
            storePostInDb(context, posts, slug);
        }
        downloading = false;
        sendDownloading(context, slug, false);
    }

    public static void sendDownloading(Context context, String slug, boolean start) {
        Intent intent = new Intent("downloading-posts");
        intent.putExtra("category-slug", slug);
        intent.putExtra("start", start);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Every post in the batch is stored with the same slug; a post already stored under its id is
     * replaced.
     */
    public static void storePostInDb(Context context, List<Post> posts, String categorySlug) {
        PostsTable postsTable = new PostsTable(context);
        postsTable.open();
        for (Post post : posts) {
            postsTable.insertItemWithCheck(post, categorySlug);
        }
        postsTable.close();
    }

    /** The menu from the server, or offline the one kept from it. */
    public static CategoriesPagesMenu getAllForLeftMenu(Context context) {
        CategoriesPagesMenu menu = getAllForLeftMenuViaHttp(context);
        // The kept copy is used only when the server reply is null or does not parse, and it may
        // be null as well.
        return menu != null ? menu : getAllForLeftMenuFromDB(context);
    }

    public static CategoriesPagesMenu getAllForLeftMenuViaHttp(Context context) {
        String json = ZalverelAPI.request("/api/menu", null, null);
        CategoriesPagesMenu menu = parseMenu(json);
        // Only a reply that parses into a menu replaces the kept copy, so a bad reply never
        // overwrites a good one.
        if (menu != null) {
            DatabaseHelper.putContent(context, MENU, json);
        }
        return menu;
    }

    public static CategoriesPagesMenu getAllForLeftMenuFromDB(Context context) {
        return parseMenu(DatabaseHelper.getContent(context, MENU));
    }

    private static CategoriesPagesMenu parseMenu(String json) {
        try {
            // Null input and malformed JSON both give null, so callers check one failure case.
            return json == null ? null : new Gson().fromJson(json, CategoriesPagesMenu.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** A page's HTML from its address, kept for offline use; offline, the kept one or null. */
    public static String getPageContent(Context context, Page page, String url) {
        // Each page is kept under its own key, for example "page 12" for the page with id 12.
        String key = "page " + page.getId();
        String html = ZalverelAPI.request(url, null, null);
        if (html != null) {
            DatabaseHelper.putContent(context, key, html);
            return html;
        }
        return DatabaseHelper.getContent(context, key);
    }

    /** Puts an ad of the site's ad unit in the layout: a native ad or a banner. */
    public static void insertAd(Activity activity, Context context, RelativeLayout layout, boolean isNative) {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(context);
        // The native ad falls back to the app's built-in unit id, the banner to an empty string,
        // which adds no ad.
        String adUnitId = isNative
                ? settings.getString("android_native_ad_id", context.getString(R.string.admob_native_id))
                : settings.getString("android_banner_ad_id", "");
        if (adUnitId.length() == 0) {
            return;
        }
        BaseAdView ad = isNative ? new NativeExpressAdView(activity) : new AdView(activity);
        // Native ads fill the width at the height from resources; banners take the fixed banner
        // size.
        ad.setAdSize(isNative
                ? new AdSize(AdSize.FULL_WIDTH, context.getResources().getInteger(R.integer.large_native_ad_default_height))
                : AdSize.BANNER);
        ad.setAdUnitId(adUnitId);
        layout.addView(ad, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
