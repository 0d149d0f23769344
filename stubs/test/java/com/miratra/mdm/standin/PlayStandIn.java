// Stands in for Google Play as the mini store's Play classes call it (PlayAccountSession,
// PlayUpdateSource): the dispenser that hands a token for the account it is asked about, Play's
// version lookup (bulkDetails) and file delivery (delivery: name, url, size, sha256) for the
// packages a test lists, and those files. HTTPS on 127.0.0.1 through LocalListServer; a refused
// call carries the ServerResponse error envelope.
package com.miratra.mdm.standin;

import com.quatetix.gplayapi.ServerResponse;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves a temp directory through LocalListServer and answers three JSON calls on it. list() must
 * come first: it writes a package's APKs under package/versionCode and keeps its version entry and
 * file names, replacing any earlier listing. The dispenser hands a random token for any non-empty
 * email. bulkDetails and delivery answer only a "Bearer" token it handed. bulkDetails returns the
 * entries of the asked names that are listed, and delivery returns files only for the listed
 * versionCode. Each delivered file carries its download address, size and hex SHA-256, and the
 * first one is marked BASE. Replies are JSON, but refusals are protobuf ServerResponse error
 * bodies.
 */
public final class PlayStandIn implements AutoCloseable {
    private final Path files;
    private final LocalListServer server;
    /** Token -> the account it was handed for. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> listed = new ConcurrentHashMap<>();
    private final Map<String, List<String>> fileNames = new ConcurrentHashMap<>();

    public PlayStandIn() throws Exception {
        files = Files.createTempDirectory("play-files");
        server = new LocalListServer(files);
        on("/dispenser", this::dispense);
        on("/fdfe/bulkDetails", this::bulkDetails);
        on("/fdfe/delivery", this::delivery);
    }

    private interface JsonHandler {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    private void on(String path, JsonHandler handler) {
        server.handle(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    /** Lists [packageName] at [versionCode]; the first of [apks] (name -> content) is the base APK. */
    public void list(String packageName, String title, long versionCode, String versionName, Map<String, byte[]> apks)
            throws IOException, JSONException {
        Path dir = Files.createDirectories(files.resolve(packageName).resolve(Long.toString(versionCode)));
        for (Map.Entry<String, byte[]> apk : apks.entrySet()) Files.write(dir.resolve(apk.getKey()), apk.getValue());
        fileNames.put(packageName, new ArrayList<>(apks.keySet()));
        listed.put(packageName, new JSONObject().put("packageName", packageName).put("title", title)
                .put("versionCode", versionCode).put("versionName", versionName));
    }

    /** The dispenser's address (PlayAccountSession.KEY_DISPENSER_URL). */
    public String dispenserUrl() {
        return server.baseUrl() + "dispenser";
    }

    /** Play's base address (PlayUpdateSource.KEY_BASE_URL). */
    public String playBaseUrl() {
        return server.baseUrl() + "fdfe/";
    }

    public void trustClient() {
        server.trustClient();
    }

    private void dispense(HttpExchange exchange) throws IOException, JSONException {
        String email = readJson(exchange).optString("email");
        if (email.isEmpty()) {
            refuse(exchange, 400, "no account named");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        send(exchange, new JSONObject().put("email", email).put("token", token));
    }

    private void bulkDetails(HttpExchange exchange) throws IOException, JSONException {
        if (!authorized(exchange)) return;
        JSONArray asked = readJson(exchange).optJSONArray("docs");
        JSONArray docs = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject doc = listed.get(asked.optString(i));
            if (doc != null) docs.put(doc);
        }
        send(exchange, new JSONObject().put("docs", docs));
    }

    private void delivery(HttpExchange exchange) throws IOException, JSONException {
        if (!authorized(exchange)) return;
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String packageName = query.get("doc");
        JSONObject doc = packageName == null ? null : listed.get(packageName);
        if (doc == null || !Long.toString(doc.getLong("versionCode")).equals(query.get("vc"))) {
            refuse(exchange, 404, "not delivered");
            return;
        }
        String path = packageName + "/" + query.get("vc") + "/";
        JSONArray delivered = new JSONArray();
        for (String name : fileNames.get(packageName)) {
            byte[] content = Files.readAllBytes(files.resolve(path + name));
            delivered.put(new JSONObject()
                    .put("role", delivered.length() == 0 ? "BASE" : "SPLIT")
                    .put("name", name)
                    .put("url", server.baseUrl() + path + name)
                    .put("size", content.length)
                    .put("sha256", sha256(content)));
        }
        send(exchange, new JSONObject().put("files", delivered));
    }

    /** True for a token this dispenser handed; else answers 401. */
    private boolean authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Bearer ") && tokens.containsKey(header.substring(7))) return true;
        refuse(exchange, 401, "unknown token");
        return false;
    }

    private static JSONObject readJson(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void refuse(HttpExchange exchange, int code, String message) throws IOException {
        byte[] body = ServerResponse.newBuilder()
                .setError(ServerResponse.Error.newBuilder().setMessage(message))
                .build().toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/x-protobuf");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String sha256(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.close();
    }
}
