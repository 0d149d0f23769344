// Stands in for the report relay that ReportApiClient posts to (report-switch-app-issue, which
// opens an issue, and switch-report-previous, which tells whether an email reported before):
// numbers each report it receives from 1 up, keeps its logs and remembers the reporters' emails.
// HTTPS on 127.0.0.1 through LocalListServer.
package com.miratra.mdm.standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportRelayStandIn implements AutoCloseable {
    private final LocalListServer server;
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private final Set<String> emails = ConcurrentHashMap.newKeySet();

    public ReportRelayStandIn() throws Exception {
        server = new LocalListServer(Files.createTempDirectory("report-relay"));
        server.handle("/report-switch-app-issue", exchange -> answer(exchange, this::open));
        server.handle("/switch-report-previous", exchange -> answer(exchange, this::previous));
    }

    private interface Handler {
        JSONObject handle(JSONObject request) throws JSONException;
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        byte[] body;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = handler.handle(request).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized JSONObject open(JSONObject report) throws JSONException {
        reports.add(report);
        int number = reports.size();
        String email = report.optString("email").trim().toLowerCase(Locale.ROOT);
        if (!email.isEmpty()) emails.add(email);
        return new JSONObject()
                .put("issueNumber", number)
                .put("issueUrl", baseUrl() + "issues/" + number)
                .put("logsStored", report.optJSONObject("logs") != null)
                .put("message", "");
    }

    private JSONObject previous(JSONObject request) throws JSONException {
        return new JSONObject().put("found", emails.contains(request.optString("email").trim().toLowerCase(Locale.ROOT)));
    }

    /** The relay's base address, for ReportApiClient's relay address setting. */
    public String baseUrl() {
        return server.baseUrl();
    }

    /** Makes this JVM's HTTPS connections accept the relay's certificate. */
    public void trustClient() {
        server.trustClient();
    }

    @Override
    public void close() {
        server.close();
    }
}
