// Stand-in for the horoscope (constellation) web service that ConstellationApi asks for readings.
// A small local HTTP server answering from its own data file (constellation.json: a reading and
// five star ratings per sign type 1-12 and scope 1-5). The app reaches it through the setting
// "kooky.constellation.endpoint" (ApiEnvironment); nothing in the app's code is changed for it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class ConstellationServer {

    private final HttpServer server;
    private final JSONArray data;

    private ConstellationServer(HttpServer server, JSONArray data) {
        this.server = server;
        this.data = data;
    }

    /** Starts the server on 127.0.0.1 at a free port, answering from dataFile. */
    public static ConstellationServer start(File dataFile) throws IOException {
        JSONArray data;
        try {
            data = new JSONArray(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ConstellationServer s = new ConstellationServer(http, data);
        http.createContext("/constellation", s::handle);
        http.start();
        return s;
    }

    /** The address to give the app as its "kooky.constellation.endpoint" setting. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/constellation";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        int status = 200;
        String body;
        try {
            body = answer(params).toString();
        } catch (Exception e) {
            status = 400;
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One reading per requested scope ("1,3") of the sign type, stamped with the asked date. */
    private JSONArray answer(Map<String, String> params) throws Exception {
        int type = Integer.parseInt(params.get("type"));
        String date = params.containsKey("date") ? params.get("date") : params.getOrDefault("year", "");
        JSONObject sign = null;
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getInt("type") == type) {
                sign = data.getJSONObject(i);
            }
        }
        if (sign == null) {
            throw new IllegalArgumentException("unknown type " + type);
        }
        JSONArray result = new JSONArray();
        for (String scope : params.getOrDefault("scopes", "1").split(",")) {
            JSONObject reading = sign.getJSONObject("scopes").getJSONObject(scope.trim());
            JSONObject lucky = new JSONObject();
            for (String key : new String[]{"overall", "love", "health", "occupation", "wealth"}) {
                lucky.put(key, reading.getDouble(key));
            }
            JSONObject bean = new JSONObject();
            bean.put("type", type);
            bean.put("scope", Integer.parseInt(scope.trim()));
            bean.put("date", date);
            bean.put("lucky", reading.getString("lucky"));
            bean.put("overallLucky", lucky);
            result.put(bean);
        }
        return result;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
