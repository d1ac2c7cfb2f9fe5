/*
 * Stand-in for a TV box, a device that cannot be had here. Written from the app's callers
 * (KyxHttpconnectDeviceApi, InstallTask, UPnPDeviceFinder, SSDPUtils): it answers the isalive
 * probe with its own address, hands out install sessions, stores a file uploaded with a valid
 * session in the receive folder, and answers SSDP M-SEARCH with a LOCATION naming itself.
 * JDK HttpServer, DatagramSocket and Gson only.
 */
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class TvBoxServer {

    private static final String HOST = "127.0.0.1";
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final int httpPort;
    private final int ssdpPort;
    private final File receiveDir;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<File> received = new ArrayList<>();
    private boolean printFiles;
    private HttpServer server;
    private ExecutorService executor;
    private DatagramSocket ssdp;

    public TvBoxServer(int httpPort, int ssdpPort, File receiveDir) {
        this.httpPort = httpPort;
        this.ssdpPort = ssdpPort;
        this.receiveDir = receiveDir;
    }

    public void start() throws IOException {
        receiveDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        ssdp = new DatagramSocket(new InetSocketAddress(HOST, ssdpPort));
        server.start();
        Thread t = new Thread(this::answerSearches, "tvbox-ssdp");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        if (ssdp != null) ssdp.close();
    }

    public List<File> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private String address() {
        return HOST + ":" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
            if (path.equals("/request") && query.equals("action=isalive")) {
                JsonObject device = new JsonObject();
                device.addProperty("ip", address());
                device.addProperty("devicename", "客厅电视盒子");
                device.addProperty("build", 120);
                JsonObject answer = new JsonObject();
                answer.addProperty("data", device.toString());
                send(ex, 200, answer.toString());
            } else if (path.equals("/phoneAppInstall") && query.equals("query=getSessionId")) {
                String id = UUID.randomUUID().toString().replace("-", "");
                sessions.add(id);
                JsonObject answer = new JsonObject();
                answer.addProperty("session_id", id);
                send(ex, 200, answer.toString());
            } else if (path.equals("/phoneAppInstall") && query.equals("query=closeSessionDialogue")) {
                send(ex, 200, "{}");
            } else if (path.equals("/phoneAppInstall") && query.startsWith("session=")
                    && ex.getRequestMethod().equals("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                if (!sessions.remove(query.substring("session=".length()))) {
                    send(ex, 403, "{}");
                    return;
                }
                File stored = store(ex.getRequestHeaders().getFirst("Content-Type"), body);
                send(ex, stored != null ? 200 : 400, "{}");
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    /** Takes the one file part out of the multipart body and writes it to the receive folder. */
    private File store(String contentType, byte[] body) throws IOException {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), 0);
        int dataEnd = lastIndexOf(body, ("\r\n" + delimiter + "--").getBytes(StandardCharsets.UTF_8));
        if (headerEnd < 0 || dataEnd < headerEnd + 4) return null;
        Matcher m = FILENAME.matcher(new String(body, 0, headerEnd, StandardCharsets.UTF_8));
        if (!m.find() || new File(m.group(1)).getName().isEmpty()) return null;
        File file = new File(receiveDir, new File(m.group(1)).getName());
        Files.write(file.toPath(), Arrays.copyOfRange(body, headerEnd + 4, dataEnd));
        synchronized (received) {
            received.add(file);
        }
        if (printFiles) System.out.println("stored " + file + " (" + file.length() + " bytes)");
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static int lastIndexOf(byte[] data, byte[] pattern) {
        int found = -1;
        for (int i = indexOf(data, pattern, 0); i >= 0; i = indexOf(data, pattern, i + 1)) found = i;
        return found;
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Answers every M-SEARCH datagram with a unicast reply to its sender, until the socket closes. */
    private void answerSearches() {
        String usn = "uuid:" + UUID.nameUUIDFromBytes(("tvbox-" + httpPort).getBytes(StandardCharsets.UTF_8));
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                ssdp.receive(in);
                String request = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                // Only M-SEARCH is answered and the box sends no NOTIFY announcements of its own,
                // which a UPnP device sends to announce itself.
                if (!request.startsWith("M-SEARCH")) continue;
                String st = "upnp:rootdevice";
                for (String line : request.split("\r?\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("ST")) st = line.substring(colon + 1).trim();
                }
                // The reply goes out at once, echoes the requested ST even for ssdp:all, and has
                // no EXT or SERVER header; a UPnP device waits a random delay up to MX seconds,
                // answers with its own types and sends both headers. LOCATION names
                // description.xml, which handle answers with 404, while a UPnP device serves its
                // description there.
                String reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: " + st + "\r\nUSN: " + usn
                        + "\r\nLOCATION: http://" + address() + "/description.xml\r\n\r\n";
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(out, out.length, in.getAddress(), in.getPort()));
            } catch (IOException e) {
                // socket closed by stop(), or one bad datagram: the loop condition decides
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 6095;
        int ssdpPort = args.length > 1 ? Integer.parseInt(args[1]) : 1900;
        File dir = new File(args.length > 2 ? args[2] : "target/tvbox-received");
        TvBoxServer box = new TvBoxServer(httpPort, ssdpPort, dir);
        box.printFiles = true;
        box.start();
        System.out.println("tv box on http://" + box.address() + " and SSDP udp://" + HOST + ":" + ssdpPort
                + ", storing into " + dir);
    }
}
