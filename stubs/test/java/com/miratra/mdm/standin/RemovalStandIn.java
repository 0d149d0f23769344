// Stands in for the removal server that RemovalApiClient calls (its address is the removal_server_url
// setting) and for the billing service behind its checkout: enrolment (hands an installation id for the
// public key sent), payment creation, payment status, redemption of a paid request and of a code. Every
// call's body must carry a valid X-Removal-Signature by the installation's key. A payment stays unpaid
// until a test marks it paid (markPaid), as the billing service would after checkout; codes are those a
// test adds. HTTPS on 127.0.0.1 through LocalListServer.
package com.miratra.mdm.standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemovalStandIn implements AutoCloseable {
    private final LocalListServer server;
    /** Installation id -> its enrolled key. */
    private final Map<String, PublicKey> installations = new ConcurrentHashMap<>();
    /** Installation id -> the amount it enrolled for, in agorot. */
    private final Map<String, Integer> amounts = new ConcurrentHashMap<>();
    /** Request id -> the payment: installationId, action, paid, redeemed. */
    private final Map<String, JSONObject> payments = new ConcurrentHashMap<>();
    private final Set<String> codes = ConcurrentHashMap.newKeySet();

    public RemovalStandIn() throws Exception {
        server = new LocalListServer(Files.createTempDirectory("removal-server"));
        server.handle("/removal-enroll", exchange -> answer(exchange, this::enroll));
        server.handle("/removal-payment", exchange -> answer(exchange, this::payment));
        server.handle("/removal-status", exchange -> answer(exchange, this::status));
        server.handle("/removal-redeem", exchange -> answer(exchange, this::redeem));
        server.handle("/removal-redeem-code", exchange -> answer(exchange, this::redeemCode));
    }

    /** The address for RemovalApiClient.KEY_SERVER_URL. */
    public String baseUrl() {
        return server.baseUrl();
    }

    public void trustClient() {
        server.trustClient();
    }

    /** The billing service's word that [requestId] was paid at checkout. */
    public void markPaid(String requestId) throws JSONException {
        payments.get(requestId).put("paid", true);
    }

    /** A single-use removal code the server accepts. */
    public void addCode(String code) {
        codes.add(code);
    }

    private interface Call {
        /** The reply for a verified request, or null to refuse it. */
        JSONObject reply(JSONObject request, byte[] body, String signature) throws Exception;
    }

    private void answer(HttpExchange exchange, Call call) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        JSONObject reply;
        try {
            reply = call.reply(new JSONObject(new String(body, StandardCharsets.UTF_8)), body,
                    exchange.getRequestHeaders().getFirst("X-Removal-Signature"));
        } catch (Exception e) {
            reply = null;
        }
        int code = reply == null ? 403 : 200;
        byte[] out = (reply == null ? "{\"message\":\"refused\"}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JSONObject enroll(JSONObject request, byte[] body, String signature) throws Exception {
        PublicKey key = KeyFactory.getInstance("EC")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(request.getString("publicKey"))));
        if (!verified(key, body, signature)) return null;
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        String id = "ABI_" + Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        installations.put(id, key);
        amounts.put(id, request.getInt("amountAgorot"));
        return new JSONObject().put("installationId", id);
    }

    private JSONObject payment(JSONObject request, byte[] body, String signature) throws Exception {
        if (!signedByInstallation(request, body, signature)) return null;
        String requestId = UUID.randomUUID().toString();
        payments.put(requestId, new JSONObject().put("installationId", request.getString("installationId"))
                .put("action", request.getString("action")).put("paid", false).put("redeemed", false));
        return new JSONObject().put("requestId", requestId)
                .put("checkoutUrl", server.baseUrl() + "removal-checkout?request=" + requestId)
                .put("amountAgorot", amounts.get(request.getString("installationId"))).put("currency", "ILS")
                .put("expiresAtMillis", System.currentTimeMillis() + 30 * 60_000L).put("alreadyPaid", false);
    }

    private JSONObject status(JSONObject request, byte[] body, String signature) throws Exception {
        JSONObject payment = paymentOf(request, body, signature);
        if (payment == null) return null;
        return new JSONObject().put("status", payment.getBoolean("paid") ? "PAID" : "PENDING");
    }

    private JSONObject redeem(JSONObject request, byte[] body, String signature) throws Exception {
        JSONObject payment = paymentOf(request, body, signature);
        if (payment == null || !payment.getBoolean("paid") || payment.getBoolean("redeemed")
                || !payment.getString("action").equals(request.getString("action"))) {
            return null;
        }
        payment.put("redeemed", true);
        return new JSONObject().put("redeemed", true);
    }

    private JSONObject redeemCode(JSONObject request, byte[] body, String signature) throws Exception {
        if (!signedByInstallation(request, body, signature) || !codes.remove(request.getString("code"))) return null;
        return new JSONObject().put("redeemed", true);
    }

    /** The payment [request] names, when it is this installation's and the request is signed by it. */
    private JSONObject paymentOf(JSONObject request, byte[] body, String signature) throws Exception {
        JSONObject payment = payments.get(request.getString("requestId"));
        if (payment == null || !signedByInstallation(request, body, signature)) return null;
        return payment.getString("installationId").equals(request.getString("installationId")) ? payment : null;
    }

    private boolean signedByInstallation(JSONObject request, byte[] body, String signature) throws Exception {
        PublicKey key = installations.get(request.getString("installationId"));
        return key != null && verified(key, body, signature);
    }

    private static boolean verified(PublicKey key, byte[] body, String signature) throws Exception {
        if (signature == null) return false;
        Signature check = Signature.getInstance("SHA256withECDSA");
        check.initVerify(key);
        check.update(body);
        return check.verify(Base64.getDecoder().decode(signature));
    }

    @Override
    public void close() {
        server.close();
    }
}
