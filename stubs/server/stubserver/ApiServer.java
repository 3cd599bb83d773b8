/*
 * Serves a JSON catalogue over HTTP on the loopback address, answering only GET and HEAD. The
 * constructor loads catalogue.json once and sorts its titles so the greatest update_time string
 * comes first. It then starts a server on daemon threads whose single context sends every path
 * through handle. handle parses the query and dispatches each api path to a builder that turns
 * stored titles into the app's shapes, with relative URLs made absolute from the Host header; list
 * and more are paged and carry X-Pagination headers, and media files are served whole or by one
 * byte range. A Refusal becomes a JSON error with its own status, and any other runtime error
 * becomes a 500. Every path is recorded in answered, so hasAnswered can report which calls were
 * made.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server (not a real service): a small HTTP server on 127.0.0.1 that
 * answers every call of the app's APIClient (GET, query parameters) from the catalogue file
 * {@code catalogue.json} in its data directory, and serves the media files its play lists name
 * ({@code media/<name>}). Absolute URLs are built from the request's Host header.
 * Data directory: {@code -Dstub.data=DIR}, else {@code stubs/server/data} under the working directory.
 */
public final class ApiServer {

    private static final Pattern DIGITS = Pattern.compile("\\d{1,9}");
    private static final Pattern YEAR = Pattern.compile("\\d{4}");
    private static final Pattern MEDIA_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*");

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    private final File mediaDir;
    private final List<JsonObject> titles = new ArrayList<>();
    private final boolean log;
    private final Set<String> answered = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** A request the server refuses: the status and a short message for the JSON error body. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ApiServer(int port, File dataDir, boolean log) throws IOException {
        this.log = log;
        try (Reader reader = new InputStreamReader(
                Files.newInputStream(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        for (JsonElement title : data.getAsJsonArray("titles")) {
            titles.add(title.getAsJsonObject());
        }
        // Newest first, as a catalogue lists them.
        titles.sort((a, b) -> str(b, "update_time").compareTo(str(a, "update_time")));
        mediaDir = new File(dataDir, "media");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-api-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) {
        String dir = System.getProperty("stub.data", "stubs/server/data");
        try {
            return new ApiServer(port, new File(dir), false);
        } catch (IOException e) {
            throw new IllegalStateException("stub API server could not start on port " + port + " with data " + dir, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Whether every given path (such as "api/check") has been answered at least once. */
    public boolean hasAnswered(String... paths) {
        return answered.containsAll(java.util.Arrays.asList(paths));
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18733;
        ApiServer server = new ApiServer(port, new File(System.getProperty("stub.data", "stubs/server/data")), true);
        System.out.println("stub API server on http://127.0.0.1:" + server.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            String method = exchange.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                throw new Refusal(405, "only GET is answered");
            }
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String base = "http://" + host(exchange) + "/";
            if (path.startsWith("media/")) {
                media(exchange, path.substring("media/".length()));
                return;
            }
            switch (path) {
                case "api/check": json(exchange, 200, check()); break;
                case "api/config": json(exchange, 200, config(base)); break;
                case "api/list": list(exchange, q, base); break;
                case "api/rec": json(exchange, 200, rec(base)); break;
                case "api/more": more(exchange, q, base); break;
                case "api/notice": notice(exchange, base); break;
                case "api/detail": json(exchange, 200, detail(titleById(q), base)); break;
                case "api/playlist": json(exchange, 200, playList(q, base)); break;
                case "api/download": json(exchange, 200, download(titleById(q), base, false)); break;
                case "api/source": json(exchange, 200, download(titleById(q), base, true)); break;
                case "api/about": json(exchange, 200, about(base)); break;
                default: throw new Refusal(404, "no such path: /" + path);
            }
        } catch (Refusal refusal) {
            JsonObject error = new JsonObject();
            error.addProperty("message", refusal.getMessage());
            error.addProperty("status", refusal.status);
            json(exchange, refusal.status, error);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(e));
            error.addProperty("status", 500);
            json(exchange, 500, error);
        } finally {
            answered.add(path);
            if (log) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
            }
            exchange.close();
        }
    }

    // ---- answers ----

    private JsonObject check() {
        JsonObject checker = new JsonObject();
        JsonElement notice = data.get("notice");
        checker.addProperty("notice", notice == null || notice.isJsonNull() ? 0L : notice.getAsJsonObject().get("updated_at").getAsLong());
        checker.addProperty("country", str(data, "country"));
        checker.addProperty("update", data.get("update").getAsLong());
        return checker;
    }

    private JsonObject config(String base) {
        JsonObject config = data.getAsJsonObject("config").deepCopy();
        JsonObject app = config.getAsJsonObject("app");
        if (app != null) {
            app.addProperty("downloadUrl", absolute(base, str(app, "downloadUrl")));
        }
        config.addProperty("last", data.get("update").getAsLong());
        return config;
    }

    private void list(HttpExchange exchange, Map<String, String> q, String base) throws IOException, Refusal {
        long cate = mask(q, "cate");
        long tags = mask(q, "tags");
        long area = mask(q, "area");
        String year = q.getOrDefault("year", "").trim();
        if (!year.isEmpty() && !YEAR.matcher(year).matches()) {
            throw new Refusal(400, "year must be empty or four digits");
        }
        String letterParam = q.getOrDefault("letter", "false");
        boolean letter;
        if ("true".equals(letterParam) || "1".equals(letterParam)) {
            letter = true;
        } else if ("false".equals(letterParam) || "0".equals(letterParam) || letterParam.isEmpty()) {
            letter = false;
        } else {
            throw new Refusal(400, "letter must be true or false");
        }
        // With letter the text is matched against the titles' initials (pinyin or word initials),
        // so "qsxz" or "q s x z" finds a title whose initials are "qsxz".
        String search = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        if (letter) {
            search = search.replaceAll("\\s+", "");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject title : titles) {
            boolean matches = matchesMask(title, "cate", cate) && matchesMask(title, "tags", tags)
                    && matchesMask(title, "area", area)
                    && (year.isEmpty() || year.equals(str(title, "year")))
                    && (search.isEmpty() || (letter ? str(title, "initials") : str(title, "title"))
                    .toLowerCase(Locale.ROOT).contains(search));
            if (matches) {
                found.add(title);
            }
        }
        paged(exchange, found, page(q), base);
    }

    private JsonArray rec(String base) {
        int size = data.get("rec_size").getAsInt();
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("rows")) {
            JsonObject row = element.getAsJsonObject();
            List<JsonObject> items = rowTitles(row);
            JsonObject rec = new JsonObject();
            rec.addProperty("name", str(row, "name"));
            rec.add("data", infos(items.subList(0, Math.min(size, items.size())), base));
            rows.add(rec);
        }
        return rows;
    }

    private void more(HttpExchange exchange, Map<String, String> q, String base) throws IOException, Refusal {
        String i = q.get("i");
        if (i == null || !DIGITS.matcher(i).matches()) {
            throw new Refusal(400, "i must be a row index");
        }
        JsonArray rows = data.getAsJsonArray("rows");
        int index = Integer.parseInt(i);
        if (index >= rows.size()) {
            throw new Refusal(404, "no row " + index);
        }
        paged(exchange, rowTitles(rows.get(index).getAsJsonObject()), page(q), base);
    }

    private void notice(HttpExchange exchange, String base) throws IOException {
        JsonElement notice = data.get("notice");
        if (notice == null || notice.isJsonNull()) {
            // No notice: an empty 200 body, which the app reads as null.
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        JsonObject answer = notice.getAsJsonObject().deepCopy();
        answer.addProperty("url", absolute(base, str(answer, "url")));
        json(exchange, 200, answer);
    }

    private JsonObject detail(JsonObject title, String base) {
        // Related titles share a category or a tag; most shared tags first.
        long tags = bits(title, "tags");
        long cate = bits(title, "cate");
        List<JsonObject> related = new ArrayList<>();
        for (JsonObject other : titles) {
            if (other != title && ((bits(other, "tags") & tags) != 0 || (bits(other, "cate") & cate) != 0)) {
                related.add(other);
            }
        }
        related.sort((a, b) -> Long.bitCount(bits(b, "tags") & tags) - Long.bitCount(bits(a, "tags") & tags));
        JsonObject answer = new JsonObject();
        answer.add("movie", info(title, base));
        answer.add("more", infos(related.subList(0, Math.min(6, related.size())), base));
        return answer;
    }

    private JsonObject playList(Map<String, String> q, String base) throws Refusal {
        String sid = q.get("sid");
        if (sid == null || !DIGITS.matcher(sid).matches()) {
            throw new Refusal(400, "sid must be a number");
        }
        for (JsonObject title : titles) {
            if (sid.equals(str(title, "source_id"))) {
                JsonObject play = new JsonObject();
                play.addProperty("id", Integer.parseInt(sid));
                play.addProperty("play_list", playListText(title, base));
                return play;
            }
        }
        throw new Refusal(404, "no source " + sid);
    }

    /**
     * down_url: "address#name" entries joined by "$", one per progressive file of the play list;
     * api/source adds the play list itself.
     */
    private JsonObject download(JsonObject title, String base, boolean withPlayList) {
        Set<String> seen = new LinkedHashSet<>();
        StringBuilder downUrl = new StringBuilder();
        for (JsonElement group : title.getAsJsonArray("play")) {
            for (JsonElement entry : group.getAsJsonArray()) {
                String file = entry.getAsJsonArray().get(1).getAsString();
                if (!file.endsWith(".m3u8") && seen.add(file)) {
                    downUrl.append(downUrl.length() == 0 ? "" : "$").append(absolute(base, "media/" + file))
                            .append('#').append(entry.getAsJsonArray().get(0).getAsString());
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", title.get("id").getAsLong());
        answer.addProperty("source_id", title.get("source_id").getAsLong());
        answer.addProperty("down_url", downUrl.toString());
        answer.addProperty("play_list", withPlayList ? playListText(title, base) : "");
        return answer;
    }

    private JsonObject about(String base) {
        JsonObject about = data.getAsJsonObject("about").deepCopy();
        about.addProperty("image", absolute(base, str(about, "image")));
        return about;
    }

    private void media(HttpExchange exchange, String name) throws IOException, Refusal {
        File file = new File(mediaDir, name);
        if (!MEDIA_NAME.matcher(name).matches() || !file.isFile()) {
            throw new Refusal(404, "no media " + name);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        int from = 0;
        int to = bytes.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        java.util.regex.Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, bytes.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from >= bytes.length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                throw new Refusal(416, "range not satisfiable");
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", contentType(name));
        headers.set("Accept-Ranges", "bytes");
        send(exchange, status, bytes, from, to - from + 1);
    }

    // ---- helpers ----

    private void paged(HttpExchange exchange, List<JsonObject> items, int page, String base) throws IOException {
        int perPage = data.get("per_page").getAsInt();
        int pageCount = (items.size() + perPage - 1) / perPage;
        int from = Math.min(items.size(), (page - 1) * perPage);
        int to = Math.min(items.size(), from + perPage);
        Headers headers = exchange.getResponseHeaders();
        headers.set("X-Pagination-Total-Count", String.valueOf(items.size()));
        headers.set("X-Pagination-Per-Page", String.valueOf(perPage));
        headers.set("X-Pagination-Current-Page", String.valueOf(page));
        headers.set("X-Pagination-Page-Count", String.valueOf(pageCount));
        json(exchange, 200, infos(items.subList(from, to), base));
    }

    /** One title in the app's TVInfo shape; every string field is present and non-null. */
    private JsonObject info(JsonObject title, String base) {
        JsonObject info = new JsonObject();
        info.addProperty("id", str(title, "id"));
        info.addProperty("area", labels(title, "area"));
        info.addProperty("desc", str(title, "desc"));
        info.addProperty("director", str(title, "director"));
        info.addProperty("image_url", absolute(base, str(title, "image")));
        info.addProperty("publish", str(title, "publish"));
        info.addProperty("released", str(title, "released"));
        info.addProperty("tags", labels(title, "tags"));
        info.addProperty("source_id", str(title, "source_id"));
        info.addProperty("starring", str(title, "starring"));
        info.addProperty("title", str(title, "title"));
        info.addProperty("web_id", title.get("web_id").getAsInt());
        info.addProperty("link", absolute(base, str(title, "link")));
        info.addProperty("t_type", title.get("t_type").getAsInt());
        info.addProperty("update_time", str(title, "update_time"));
        return info;
    }

    private JsonArray infos(List<JsonObject> list, String base) {
        JsonArray array = new JsonArray();
        for (JsonObject title : list) {
            array.add(info(title, base));
        }
        return array;
    }

    /** Groups joined by "$$$", each group's "name$address" entries joined by "#". */
    private String playListText(JsonObject title, String base) {
        StringBuilder text = new StringBuilder();
        for (JsonElement group : title.getAsJsonArray("play")) {
            text.append(text.length() == 0 ? "" : "$$$");
            boolean first = true;
            for (JsonElement entry : group.getAsJsonArray()) {
                text.append(first ? "" : "#").append(entry.getAsJsonArray().get(0).getAsString())
                        .append('$').append(absolute(base, "media/" + entry.getAsJsonArray().get(1).getAsString()));
                first = false;
            }
        }
        return text.toString();
    }

    private List<JsonObject> rowTitles(JsonObject row) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : row.getAsJsonArray("ids")) {
            for (JsonObject title : titles) {
                if (id.getAsString().equals(str(title, "id"))) {
                    items.add(title);
                }
            }
        }
        return items;
    }

    private JsonObject titleById(Map<String, String> q) throws Refusal {
        String id = q.get("id");
        if (id == null || !DIGITS.matcher(id).matches()) {
            throw new Refusal(400, "id must be a number");
        }
        for (JsonObject title : titles) {
            if (id.equals(str(title, "id"))) {
                return title;
            }
        }
        throw new Refusal(404, "no title " + id);
    }

    /** A title's mask as the app encodes it: label 0 is the most significant of N digits. */
    private static long bits(JsonObject title, String key) {
        return Long.parseLong(str(title, key), 2);
    }

    private String labels(JsonObject title, String key) {
        String digits = str(title, key);
        JsonArray names = data.getAsJsonObject("config").getAsJsonArray(key);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < digits.length() && i < names.size(); i++) {
            if (digits.charAt(i) == '1') {
                text.append(text.length() == 0 ? "" : ", ").append(names.get(i).getAsString());
            }
        }
        return text.toString();
    }

    /** "" or "0" asks for no filter; otherwise a title matches when it has any of the asked bits. */
    private static boolean matchesMask(JsonObject title, String key, long mask) {
        return mask == 0 || (bits(title, key) & mask) != 0;
    }

    private static long mask(Map<String, String> q, String key) throws Refusal {
        String value = q.getOrDefault(key, "").trim();
        if (value.isEmpty()) {
            return 0;
        }
        if (!DIGITS.matcher(value).matches()) {
            throw new Refusal(400, key + " must be a decimal bitmask");
        }
        return Long.parseLong(value);
    }

    private static int page(Map<String, String> q) throws Refusal {
        String page = q.getOrDefault("page", "1");
        if (!DIGITS.matcher(page).matches() || Integer.parseInt(page) < 1) {
            throw new Refusal(400, "page must be a number from 1");
        }
        return Integer.parseInt(page);
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String absolute(String base, String url) {
        return url.isEmpty() || url.startsWith("http://") || url.startsWith("https://") ? url : base + url;
    }

    private String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
    }

    private static Map<String, String> query(String raw) throws Refusal {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw new Refusal(400, "bad query string");
        }
        return params;
    }

    private static String contentType(String name) {
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        send(exchange, status, bytes, 0, bytes.length);
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, int offset, int length) throws IOException {
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, offset, length);
        }
    }
}
