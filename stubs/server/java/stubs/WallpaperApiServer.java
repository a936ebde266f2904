/*
 * Answers list paths with one page of PER_PAGE items wrapped in page, per_page, total_pages and
 * total_items; the page size stays fixed whatever the query asks. Any RuntimeException while
 * answering becomes a 400. shared() builds and starts a single server and points the
 * API_URL_PROPERTY system property at it.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the wallpaper API, which cannot be reached here: a small HTTP server on a loopback
 * port that answers every path the app's Unspalsh client asks for, from its own data file
 * (wallpaper-api-data.json), with real paging, and serves each photo's image as a plain picture
 * in the photo's colour, of the size asked for.
 */
public class WallpaperApiServer {

    /** The system property that Unspalsh reads for its API_URL. */
    public static final String API_URL_PROPERTY = "wallpapers.api.url";
    public static final int PER_PAGE = 10;

    private static WallpaperApiServer shared;

    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> photos = new HashMap<>();
    private HttpServer server;
    private int port;

    public WallpaperApiServer() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                WallpaperApiServer.class.getResourceAsStream("/wallpaper-api-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("id").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement photo : data.getAsJsonArray("photos")) {
            photos.put(photo.getAsJsonObject().get("id").getAsString(), photo.getAsJsonObject());
        }
    }

    /**
     * The one server of this process, started on first use, with Unspalsh pointed at it.
     */
    public static synchronized WallpaperApiServer shared() throws IOException {
        if (shared == null) {
            shared = new WallpaperApiServer();
            shared.start();
            System.setProperty(API_URL_PROPERTY, shared.getUrl());
        }
        return shared;
    }

    /** Starts on a free loopback port the first time, and on the same port after a stop. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path[0].equals("images") && path.length == 2) {
                sendImage(exchange, path[1], query);
                return;
            }
            JsonArray items = route(path, query);
            if (items == null) {
                send(exchange, 404, "application/json", "{\"errors\":[\"Not found\"]}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
            JsonObject answer = new JsonObject();
            answer.addProperty("page", page);
            answer.addProperty("per_page", PER_PAGE);
            answer.addProperty("total_pages", (items.size() + PER_PAGE - 1) / PER_PAGE);
            answer.addProperty("total_items", items.size());
            JsonArray pageItems = new JsonArray();
            for (int i = (page - 1) * PER_PAGE; i >= 0 && i < items.size() && i < page * PER_PAGE; i++) {
                pageItems.add(items.get(i));
            }
            answer.add("items", pageItems);
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", "{\"errors\":[\"Bad request\"]}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** All items of a list path, in order, or null for a path or id that does not exist. */
    private JsonArray route(String[] path, Map<String, String> query) {
        String sortOrder = query.get("sort_order");
        if (path.length == 1 && path[0].equals("collections")) {
            JsonArray collections = new JsonArray();
            for (JsonElement collection : data.getAsJsonArray("collections")) {
                collections.add(collectionJson(collection.getAsJsonObject()));
            }
            return collections;
        }
        if (path.length == 1 && path[0].equals("users")) {
            JsonArray list = new JsonArray();
            for (JsonElement user : data.getAsJsonArray("users")) {
                list.add(userJson(user.getAsJsonObject()));
            }
            return list;
        }
        if (path.length == 1 && path[0].equals("photos")) {
            return photoList(p -> true, sortOrder);
        }
        if (path.length == 2 && path[0].equals("photos") && path[1].equals("featured")) {
            return photoList(p -> p.get("featured").getAsBoolean(), "latest");
        }
        if (path.length == 2 && path[0].equals("photos") && path[1].equals("search")) {
            String words = query.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim();
            return photoList(p -> !words.isEmpty() && (p.has("description")
                    && p.get("description").getAsString().toLowerCase(Locale.ROOT).contains(words)
                    || p.getAsJsonArray("tags").contains(new JsonPrimitive(words))), "popular");
        }
        if (path.length == 3 && path[0].equals("collections") && path[2].equals("photos")) {
            JsonObject collection = findCollection(path[1]);
            if (collection == null) {
                return null;
            }
            JsonArray ids = collection.getAsJsonArray("photos");
            return photoList(p -> ids.contains(p.get("id")), sortOrder);
        }
        if (path.length == 3 && path[0].equals("users") && path[2].equals("photos") && users.containsKey(path[1])) {
            return photoList(p -> p.get("user").getAsString().equals(path[1]), "latest");
        }
        return null;
    }

    private JsonObject findCollection(String id) {
        for (JsonElement collection : data.getAsJsonArray("collections")) {
            if (collection.getAsJsonObject().get("id").getAsString().equals(id)) {
                return collection.getAsJsonObject();
            }
        }
        return null;
    }

    /** Latest first by created_at, or popular first by likes. */
    private JsonArray photoList(Predicate<JsonObject> filter, String sortOrder) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement photo : data.getAsJsonArray("photos")) {
            if (filter.test(photo.getAsJsonObject())) {
                list.add(photo.getAsJsonObject());
            }
        }
        if ("popular".equals(sortOrder)) {
            list.sort(Comparator.comparingInt((JsonObject p) -> p.get("likes").getAsInt()).reversed());
        } else {
            list.sort(Comparator.comparing((JsonObject p) -> p.get("created_at").getAsString()).reversed());
        }
        JsonArray items = new JsonArray();
        for (JsonObject photo : list) {
            items.add(photoJson(photo));
        }
        return items;
    }

    private JsonObject photoJson(JsonObject photo) {
        JsonObject json = photo.deepCopy();
        String id = photo.get("id").getAsString();
        json.remove("featured");
        json.remove("tags");
        json.addProperty("updated_at", photo.get("created_at").getAsString());
        json.add("user", userJson(users.get(photo.get("user").getAsString())));
        json.add("urls", urlsJson(id));
        JsonObject links = new JsonObject();
        links.addProperty("self", getUrl() + "/photos/" + id);
        links.addProperty("html", getUrl() + "/photos/" + id);
        links.addProperty("download", getUrl() + "/images/" + id + "?dl=1");
        links.addProperty("download_location", getUrl() + "/images/" + id + "?dl=1");
        json.add("links", links);
        return json;
    }

    /** The raw url carries a query string, as the app appends "&w=..&h=.." to it. */
    private JsonObject urlsJson(String id) {
        JsonObject urls = new JsonObject();
        String image = getUrl() + "/images/" + id;
        urls.addProperty("raw", image + "?ixid=raw");
        urls.addProperty("full", image + "?q=85&fm=jpg");
        urls.addProperty("regular", image + "?w=1080");
        urls.addProperty("small", image + "?w=400");
        urls.addProperty("thumb", image + "?w=200");
        return urls;
    }

    private JsonObject userJson(JsonObject user) {
        JsonObject json = user.deepCopy();
        String id = user.get("id").getAsString();
        json.remove("color");
        int total = 0;
        for (JsonObject photo : photos.values()) {
            if (photo.get("user").getAsString().equals(id)) {
                total++;
            }
        }
        json.addProperty("total_photos", total);
        JsonObject profileImage = new JsonObject();
        profileImage.addProperty("small", getUrl() + "/images/" + id + "?w=32&h=32");
        profileImage.addProperty("medium", getUrl() + "/images/" + id + "?w=64&h=64");
        profileImage.addProperty("large", getUrl() + "/images/" + id + "?w=128&h=128");
        json.add("profile_image", profileImage);
        JsonObject links = new JsonObject();
        links.addProperty("self", getUrl() + "/users/" + id);
        links.addProperty("photos", getUrl() + "/users/" + id + "/photos");
        json.add("links", links);
        return json;
    }

    private JsonObject collectionJson(JsonObject collection) {
        JsonObject json = collection.deepCopy();
        JsonArray ids = collection.getAsJsonArray("photos");
        json.remove("photos");
        json.addProperty("total_photos", ids.size());
        json.addProperty("updated_at", collection.get("published_at").getAsString());
        JsonArray tags = new JsonArray();
        for (JsonElement tag : collection.getAsJsonArray("tags")) {
            JsonObject title = new JsonObject();
            title.add("title", tag);
            tags.add(title);
        }
        json.add("tags", tags);
        json.add("cover_photo", photoJson(photos.get(ids.get(0).getAsString())));
        JsonArray previews = new JsonArray();
        for (int i = 0; i < Math.min(3, ids.size()); i++) {
            JsonObject preview = new JsonObject();
            preview.add("id", ids.get(i));
            preview.add("urls", urlsJson(ids.get(i).getAsString()));
            previews.add(preview);
        }
        json.add("preview_photos", previews);
        json.add("user", userJson(users.get(collection.get("user").getAsString())));
        JsonObject links = new JsonObject();
        links.addProperty("self", getUrl() + "/collections/" + collection.get("id").getAsString());
        links.addProperty("photos", getUrl() + "/collections/" + collection.get("id").getAsString() + "/photos");
        json.add("links", links);
        return json;
    }

    /**
     * A PNG in the colour of the photo or user: w × h when both are asked, the photo's shape at
     * the asked width or height otherwise, and at most 1080 px on its long side when neither is.
     */
    private void sendImage(HttpExchange exchange, String id, Map<String, String> query) throws IOException {
        JsonObject item = photos.containsKey(id) ? photos.get(id) : users.get(id);
        if (item == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        double width = item.has("width") ? item.get("width").getAsInt() : 1;
        double height = item.has("height") ? item.get("height").getAsInt() : 1;
        int w;
        int h;
        if (query.containsKey("w") && query.containsKey("h")) {
            w = Integer.parseInt(query.get("w"));
            h = Integer.parseInt(query.get("h"));
        } else if (query.containsKey("w")) {
            w = Integer.parseInt(query.get("w"));
            h = (int) Math.round(w * height / width);
        } else if (query.containsKey("h")) {
            h = Integer.parseInt(query.get("h"));
            w = (int) Math.round(h * width / height);
        } else {
            double scale = 1080 / Math.max(width, height);
            w = (int) Math.round(width * scale);
            h = (int) Math.round(height * scale);
        }
        BufferedImage image = new BufferedImage(Math.max(1, Math.min(w, 4096)), Math.max(1, Math.min(h, 4096)), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.decode(item.get("color").getAsString()));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
