/*
 * Stand-in for the app's API server (http://api.example/console/app/*.jhtml), which can't be had here.
 * A small working replacement: the JDK's HttpServer on 127.0.0.1, the state in memory (Store),
 * seeded from <dataDir>/seed.json, media files served from <dataDir>/media.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * HTTP plumbing: POST .../<endpoint>.jhtml with the form field "data" (AES/ECB/PKCS5 with the app
 * key, Base64; plain JSON is taken as it comes), GET /media/<name>, GET /share/<contentId>.
 * Usage: java -cp <classes:gson.jar> apistub.ApiServer <port> [dataDir]   (port 0 picks a free one)
 */
public class ApiServer {

    static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "youle-app-key-16".getBytes(UTF_8);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;

    private ApiServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: apistub.ApiServer <port> [dataDir]");
            System.exit(2);
        }
        // the console shows Chinese request fields and messages whatever the locale
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        ApiServer server = start(Integer.parseInt(args[0]), dataDir);
        System.out.println("API stand-in listening on http://127.0.0.1:" + server.port() + "/ (data: " + dataDir + ")");
    }

    /** Loads the seed from dataDir and serves on 127.0.0.1:port (0 = any free port). */
    public static ApiServer start(int port, File dataDir) throws IOException {
        final Store store = Store.load(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        final ApiServer server = new ApiServer(http, executor, store);
        http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                server.send(exchange, 500, "text/plain; charset=UTF-8", ("error: " + e).getBytes(UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
        if (path.startsWith("/media/")) {
            serveMedia(ex, path.substring("/media/".length()));
        } else if (path.startsWith("/share/")) {
            String page = store.sharePage(path.substring("/share/".length()), base);
            if (page == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
            } else {
                send(ex, 200, "text/html; charset=UTF-8", page.getBytes(UTF_8));
            }
        } else if (path.endsWith(".jhtml")) {
            String endpoint = path.substring(path.lastIndexOf('/') + 1, path.length() - ".jhtml".length());
            String body = new String(readAll(ex.getRequestBody()), UTF_8);
            String data = formField(body, "data");
            if (data == null) {
                data = formField(ex.getRequestURI().getRawQuery(), "data");
            }
            if (data == null && body.trim().startsWith("{")) {
                data = body;
            }
            Map<String, Object> answer;
            JsonObject request = null;
            try {
                request = decode(data);
            } catch (Exception e) {
                System.out.println("[api] " + endpoint + " <undecodable data: " + e + ">");
            }
            if (request == null) {
                answer = new LinkedHashMap<>();
                answer.put("status", 0);
                answer.put("msg", "请求数据无法解析");
            } else {
                System.out.println("[api] " + endpoint + " " + shorten(request.toString()));
                answer = store.call(endpoint, request, base);
            }
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
        }
    }

    /** The JSON of the "data" field: plain when it starts with '{', else Base64 of AES/ECB/PKCS5. Empty gives {}. */
    public static JsonObject decode(String data) throws Exception {
        String text = data == null ? "" : data.trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        if (!text.startsWith("{")) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            text = new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), UTF_8);
        }
        JsonElement element = new JsonParser().parse(text);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /** Value of one field of an application/x-www-form-urlencoded string, or null. */
    private static String formField(String form, String name) throws IOException {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    /** Serves an uploaded avatar or a file of dataDir/media; honours a single "Range: bytes=a-b". */
    private void serveMedia(HttpExchange ex, String name) throws IOException {
        byte[] bytes = store.mediaFile(name);
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
            return;
        }
        String type = contentType(name);
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] ends = range.substring(6).split("-", -1);
            long len = bytes.length;
            long from = ends[0].isEmpty() ? Math.max(0, len - Long.parseLong(ends[1])) : Long.parseLong(ends[0]);
            long to = ends[0].isEmpty() || ends[1].isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(ends[1]));
            if (from >= len || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, type, new byte[0]);
                return;
            }
            byte[] part = new byte[(int) (to - from + 1)];
            System.arraycopy(bytes, (int) from, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            send(ex, 206, type, part);
        } else {
            send(ex, 200, type, bytes);
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".bmp")) return "image/bmp";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String shorten(String s) {
        return s.length() <= 600 ? s : s.substring(0, 600) + "...(" + s.length() + " chars)";
    }
}
