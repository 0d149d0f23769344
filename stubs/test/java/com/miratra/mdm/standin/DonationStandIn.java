// Stands in for the donation billing server on 127.0.0.1 (DonationApiClient's `donation_api_base_url`
// setting): it creates payment requests and answers each one PENDING until the test marks it paid.
// The checkout page and the payment provider are not rebuilt.
package com.miratra.mdm.standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DonationStandIn implements AutoCloseable {
    private static final Pattern AMOUNT = Pattern.compile("\"amountAgorot\"\\s*:\\s*(\\d+)");
    private static final Pattern REQUEST = Pattern.compile("\"requestId\"\\s*:\\s*\"([^\"]+)\"");

    private final LocalListServer server;
    /** Status of every payment request created, by request id. */
    private final Map<String, String> payments = new ConcurrentHashMap<>();

    public DonationStandIn() throws Exception {
        server = new LocalListServer(Files.createTempDirectory("donations"));
        server.handle("/donation-create", exchange -> {
            Matcher amount = AMOUNT.matcher(body(exchange));
            if (!amount.find()) {
                answer(exchange, 400, "{\"message\":\"amountAgorot missing\"}");
                return;
            }
            String id = UUID.randomUUID().toString();
            payments.put(id, "PENDING");
            answer(exchange, 200, "{\"requestId\":\"" + id + "\",\"checkoutUrl\":"
                    + "\"https://donations.example/.netlify/functions/donation-checkout?request=" + id + "\","
                    + "\"amountAgorot\":" + amount.group(1) + ",\"currency\":\"ILS\",\"expiresAtMillis\":"
                    + (System.currentTimeMillis() + 15 * 60_000) + "}");
        });
        server.handle("/donation-status", exchange -> {
            Matcher request = REQUEST.matcher(body(exchange));
            String status = request.find() ? payments.get(request.group(1)) : null;
            if (status == null) answer(exchange, 404, "{\"message\":\"unknown request\"}");
            else answer(exchange, 200, "{\"status\":\"" + status + "\"}");
        });
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    public void trustClient() {
        server.trustClient();
    }

    /** Ids of the payment requests created so far. */
    public Set<String> requests() {
        return payments.keySet();
    }

    /** The payment provider confirms [requestId]. */
    public void markPaid(String requestId) {
        payments.replace(requestId, "PAID");
    }

    @Override
    public void close() {
        server.close();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
