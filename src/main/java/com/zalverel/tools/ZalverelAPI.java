package com.zalverel.tools;

import android.util.Log;

import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The client of the site's server. */
public class ZalverelAPI {
    private static final String TAG = "ZalverelAPI";

    /**
     * Asks the server for a path under the site's address (or a whole address) with a GET, or a
     * POST of the form when one is given. Gives the answer's body, or null offline, when there is
     * no answer or when the server refuses; the cookies that it sets go into the given list.
     */
    public static String request(String path, String form, List<HttpCookie> cookies) {
        if (!CommonFunctions.hasInternet(BaseApplication.getInstance())) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : SettingsUtils.getRootUrl() + path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (form != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            for (int i = 1; cookies != null && connection.getHeaderFieldKey(i) != null; i++) {
                if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                    cookies.addAll(HttpCookie.parse(connection.getHeaderField(i)));
                }
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, path + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** A URL-encoded form, or query, of name and value pairs. */
    public static String form(String... namesAndValues) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    /** The posts that the server lists at the path, or null when it can't be asked. */
    public static List<Post> getPosts(String path) {
        String body = request(path, null, null);
        if (body == null) {
            return null;
        }
        List<Post> posts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++) {
                posts.add(new Post(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, path + ": " + e);
            return null;
        }
        return posts;
    }

    /** The posts that match the words, from the offset on; null when the server can't be asked. */
    public static List<PostListItem> search(String words, int offset) {
        List<Post> posts = getPosts("/api/search?" + form("s", words, "offset", String.valueOf(offset)));
        if (posts == null) {
            return null;
        }
        List<PostListItem> items = new ArrayList<>();
        for (Post post : posts) {
            items.add(new PostListItem(post));
        }
        return items;
    }

    public Post getPost(int postId) {
        String body = request("/api/post?id=" + postId, null, null);
        try {
            return body == null ? null : new Post(new JSONObject(body));
        } catch (JSONException e) {
            Log.e(TAG, "post " + postId + ": " + e);
            return null;
        }
    }
}
