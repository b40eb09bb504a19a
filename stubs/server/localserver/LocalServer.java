/*
 * Stand-in for the app's outside servers (base, sound, news and banner downloads): one small local HTTP server
 * that serves files from a data folder on this machine. A request for /a/b is answered with the file a/b of the
 * folder; when that is a folder, the first query value naming a file in it is served (so
 * /sound?sound_text=apple serves sound/apple). "Range: bytes=N-" gets 206 with the rest of the file.
 * It remembers the last query asked of each path, so a test can see what the app sent (e.g. devel=1).
 * Run by hand: java stubs/server/localserver/LocalServer.java PORT DATA_FOLDER (the app's data: stubs/server/data).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalServer {
    private final HttpServer server;
    private final File root;
    private final Map<String, String> queries = new ConcurrentHashMap<>();

    public LocalServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public LocalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The raw query of the last request for this path, or null. */
    public String lastQuery(String path) {
        return queries.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getRawQuery() != null) {
            queries.put(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
        }
        File file = find(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of the range is read: a "bytes=N-M" request still gets everything
            // from N to the end of the file, with a Content-Range naming the file's last byte,
            // whereas an HTTP server that honours ranges sends only bytes N through M.
            from = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, data.length - from == 0 ? -1 : data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
    }

    private File find(String path, String query) throws IOException {
        File file = new File(root, path);
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            return null;
        }
        if (file.isDirectory() && query != null) {
            for (String pair : query.split("&")) {
                File named = new File(file, URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                if (named.isFile() && named.getParentFile().equals(file)) {
                    return named;
                }
            }
        }
        return file.isFile() ? file : null;
    }

    public static void main(String[] args) throws IOException {
        new LocalServer(Integer.parseInt(args[0]), new File(args[1])).start();
    }
}
