/*
 * Stand-in for the app's catalog server, which cannot be had here. Written from the app's
 * callers (ApiUrl, GameItem, the downloader, the analytics poster): it serves the games of
 * <dataDir>/catalog.json (list and detail), counts downloads (game_down.php), keeps what
 * count.php receives, tells its clock in seconds (time.php), and serves <dataDir>/files/ with
 * Range support. JDK HttpServer and Gson only.
 */
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class CatalogServer {

    private static final Set<String> URL_FIELDS = Set.of("iconpath", "screenshot", "url", "backup");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final int port;
    private final File dataDir;
    private final JsonArray games;
    private final Map<Integer, Integer> downloads = new ConcurrentHashMap<>();
    private final List<Map<String, String>> posted = new ArrayList<>();
    private volatile long rate;
    private boolean printPosts;
    private HttpServer server;
    private ExecutorService executor;

    public CatalogServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
        try {
            String text = new String(Files.readAllBytes(new File(dataDir, "catalog.json").toPath()), StandardCharsets.UTF_8);
            this.games = JsonParser.parseString(text).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read catalog.json in " + dataDir, e);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Bytes per second for file transfers; 0 means unlimited. */
    public void setRate(long bytesPerSecond) {
        rate = bytesPerSecond;
    }

    public List<Map<String, String>> getPosted() {
        synchronized (posted) {
            return new ArrayList<>(posted);
        }
    }

    public int getDownloadCount(int appid) {
        return downloads.getOrDefault(appid, 0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/tvapi4/51kuaiapp_list.php")) {
                JsonArray rows = new JsonArray();
                for (JsonElement g : games) rows.add(present(g.getAsJsonObject()));
                json(ex, rows(rows));
            } else if (path.equals("/tvapi4/51kuaiapp_detail.php")) {
                JsonArray rows = new JsonArray();
                JsonObject game = find(query.get("appid"));
                if (game != null) rows.add(present(game));
                json(ex, rows(rows));
            } else if (path.equals("/countapi/game_down.php")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 1);
                answer.addProperty("total", downloads.merge(toInt(query.get("appid")), 1, Integer::sum));
                json(ex, answer);
            } else if (path.equals("/countapi/count.php") && ex.getRequestMethod().equals("POST")) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (posted) {
                    posted.add(form);
                }
                if (printPosts) System.out.println("count.php number=" + query.get("number") + " " + form);
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 1);
                json(ex, answer);
            } else if (path.equals("/time.php")) {
                json(ex, new JsonPrimitive(System.currentTimeMillis() / 1000));
            } else if (path.startsWith("/files/")) {
                file(ex, new File(new File(dataDir, "files"), new File(path.substring(7)).getName()));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject find(String appid) {
        for (JsonElement g : games) {
            if (String.valueOf(g.getAsJsonObject().get("appid").getAsInt()).equals(appid)) return g.getAsJsonObject();
        }
        return null;
    }

    /** A copy of the game with absolute URLs and the counted downloads added. */
    private JsonObject present(JsonObject game) {
        JsonObject copy = absolute(game.deepCopy(), false).getAsJsonObject();
        int appid = copy.get("appid").getAsInt();
        copy.addProperty("downloadscount", copy.get("downloadscount").getAsInt() + getDownloadCount(appid));
        return copy;
    }

    private JsonElement absolute(JsonElement e, boolean urlField) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), URL_FIELDS.contains(entry.getKey())));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i), urlField));
        } else if (urlField && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(getBaseUrl() + e.getAsString());
        }
        return e;
    }

    private static JsonObject rows(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("total", rows.size());
        o.add("rows", rows);
        return o;
    }

    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private void file(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long total = f.length(), from = 0, to = total - 1;
        String name = f.getName();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".webp") ? "image/webp" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        int code = 200;
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from >= total || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        long length = to - from + 1;
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            OutputStream out = ex.getResponseBody();
            byte[] buf = new byte[8192];
            long sent = 0, started = System.currentTimeMillis();
            while (sent < length) {
                long r = rate;
                int chunk = (int) Math.min(length - sent, r > 0 ? Math.max(1, Math.min(buf.length, r / 20)) : buf.length);
                int n = in.read(buf, 0, chunk);
                if (n < 0) break;
                out.write(buf, 0, n);
                out.flush();
                sent += n;
                if (r > 0) {
                    long wait = started + sent * 1000 / r - System.currentTimeMillis();
                    if (wait > 0) Thread.sleep(wait);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int toInt(String s) {
        return s != null && s.trim().matches("-?\\d{1,9}") ? Integer.parseInt(s.trim()) : 0;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/servers/catalog");
        CatalogServer server = new CatalogServer(port, dir);
        server.printPosts = true;
        server.start();
        System.out.println("catalog server on " + server.getBaseUrl() + " serving " + dir);
    }
}
