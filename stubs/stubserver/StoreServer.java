// Stand-in for the effects store's server, which cannot be reached here: a small local HTTP
// server answering from its own data files. Reached through a setting: the store's host name is
// resolved to this machine (for example with -Djdk.net.hosts.file) and the server is started on
// the port the store uses. Its data files are in stubs/stubserver/store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers a GET with the data file named like the last segment of its path. A name.json file is
 * the store's config or catalogue: "${base}" in it becomes this server's address as the client
 * asked for it, and it is sent the way the store sends such payloads, Base64 wrapped in two
 * characters on each side; a name.zip.json file is a package's config, sent as the one entry of
 * a zip; a name.zip folder is a package, sent as a zip (see pack). Any other file (a package, an
 * image) is sent as it is; a missing one gets 404.
 */
public class StoreServer {
    private final HttpServer server;
    private final File dataDir;

    public StoreServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        File json = new File(dataDir, name + ".json");
        File raw = new File(dataDir, name);
        byte[] body;
        if (!name.isEmpty() && json.isFile()) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String text = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)
                    .replace("${base}", "http://" + host);
            body = name.endsWith(".zip") ? zip(text) : wrap(text);
        } else if (!name.isEmpty() && raw.isDirectory()) {
            body = pack(raw);
        } else if (!name.isEmpty() && raw.isFile()) {
            body = Files.readAllBytes(raw.toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] wrap(String text) {
        return ("xx" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "xx")
                .getBytes(StandardCharsets.US_ASCII);
    }

    /** A package folder, sent as a zip: its config.json as the entry "config", wrapped as above, each picture as it is. */
    private static byte[] pack(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : dir.listFiles()) {
                byte[] data = Files.readAllBytes(file.toPath());
                boolean config = file.getName().equals("config.json");
                zip.putNextEntry(new ZipEntry(config ? "config" : file.getName()));
                zip.write(config ? wrap(new String(data, StandardCharsets.UTF_8)) : data);
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] zip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("config.json"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
