package com.zalverel.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the site's WordPress server and its app plugin, which can't be had here: a small
 * HTTP server on this machine (port 8765, where R.string.root_url points) that answers the app's
 * requests from the site's data in stubs/server/site.json.
 */
public class SiteServer {
    public static final int PORT = 8765;
    /** Posts in one answer of a list or a search. */
    public static final int PAGE_SIZE = 5;

    private static SiteServer running;

    private final JsonObject site;
    /** The requests taken, "GET /api/..." or "POST /api/...", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The devices registered, by their id. */
    public final List<String> devices = new CopyOnWriteArrayList<>();

    /** Starts the server, once per process, and gives it. */
    public static synchronized SiteServer start() throws IOException {
        if (running == null) {
            running = new SiteServer();
        }
        return running;
    }

    private SiteServer() throws IOException {
        site = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "site.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = decode(query);
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Object answer;
        switch (path) {
            case "/api/settings":
                answer = site.get("settings");
                break;
            case "/api/menu":
                JsonObject menu = new JsonObject();
                menu.add("categories", site.get("categories"));
                menu.add("pages", pages(site.getAsJsonArray("pages"), base));
                answer = menu;
                break;
            case "/api/posts":
                answer = page(posts(params.get("cat"), null, base), params);
                break;
            case "/api/search":
                answer = page(posts(null, params.get("s"), base), params);
                break;
            case "/api/post":
                answer = find(posts(null, null, base), params.get("id"));
                break;
            case "/api/page":
                JsonObject page = find(site.getAsJsonArray("pages"), params.get("id"));
                answer = page == null ? null : "true".equals(params.get("full"))
                        ? "<html><body><h1>" + page.get("title").getAsString() + "</h1>" + page.get("content").getAsString() + "</body></html>"
                        : page.get("content").getAsString();
                break;
            case "/api/login":
                JsonObject subscriber = site.getAsJsonObject("subscriber");
                boolean right = subscriber.get("user").getAsString().equals(params.get("user"))
                        && subscriber.get("password").getAsString().equals(params.get("pass"));
                if (right) {
                    exchange.getResponseHeaders().add("Set-Cookie", "wordpress_logged_in=" + UUID.randomUUID() + "; Path=/");
                }
                answer = right ? "{\"ok\":true}" : null;
                break;
            case "/api/device":
                devices.add(params.get("device_id"));
                answer = "{\"ok\":true}";
                break;
            default:
                answer = null;
        }
        byte[] body = (answer == null ? "not found" : answer instanceof String ? (String) answer : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> decode(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                params.put(nameAndValue[0], nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    /** The pages, each with the address of its content and its children's. */
    private static JsonArray pages(JsonArray pages, String base) {
        JsonArray linked = new JsonArray();
        for (JsonElement element : pages) {
            JsonObject page = element.getAsJsonObject().deepCopy();
            page.remove("content");
            page.addProperty("link", base + "/api/page?id=" + page.get("id").getAsInt());
            page.add("children", pages(page.has("children") ? page.getAsJsonArray("children") : new JsonArray(), base));
            linked.add(page);
        }
        return linked;
    }

    /**
     * The posts in the form the app reads, newest first: those of a category ("allposts": all),
     * or those whose title or content holds the words.
     */
    private JsonArray posts(String category, String words, String base) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : site.getAsJsonArray("posts")) {
            JsonObject post = element.getAsJsonObject().deepCopy();
            JsonArray categories = new JsonArray();
            boolean inCategory = "allposts".equals(category);
            for (JsonElement slug : post.getAsJsonArray("categories")) {
                for (JsonElement known : site.getAsJsonArray("categories")) {
                    if (known.getAsJsonObject().get("slug").equals(slug)) {
                        categories.add(known);
                    }
                }
                inCategory |= slug.getAsString().equals(category);
            }
            post.add("categories", categories);
            post.addProperty("permalink", base + "/?p=" + post.get("post_id").getAsInt());
            String text = (post.get("title").getAsString() + " " + post.get("content").getAsString()).toLowerCase(Locale.ROOT);
            if (category == null ? words == null || text.contains(words.toLowerCase(Locale.ROOT)) : inCategory) {
                found.add(post);
            }
        }
        found.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        JsonArray sorted = new JsonArray();
        found.forEach(sorted::add);
        return sorted;
    }

    private static JsonArray page(JsonArray posts, Map<String, String> params) {
        int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(posts.size(), offset + PAGE_SIZE); i++) {
            page.add(posts.get(i));
        }
        return page;
    }

    /** The post or page of that id, looking into pages' children too. */
    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String itemId = item.has("post_id") ? item.get("post_id").getAsString() : item.get("id").getAsString();
            JsonObject found = itemId.equals(id) ? item : item.has("children") ? find(item.getAsJsonArray("children"), id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
