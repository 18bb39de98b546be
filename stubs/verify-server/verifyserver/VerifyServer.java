/*
 * Stand-in for the IBM Verify (cloud) MFA server that the MFA SDK's CloudAPI calls; it is a sign-in
 * service and is not rebuilt. It listens on this machine's loopback and keeps what it is sent: the
 * registration codes it handed out, the authenticators registered with them, their tokens and enrolled
 * signature methods, and their transactions. Names in request bodies are the SDK's hidden strings, so
 * it reads the values it knows (a code, a refresh token, a subtype, the user's action) wherever they stand.
 *
 *   VerifyServer server = VerifyServer.start(0);            // 0: a free port
 *   String qr = server.registrationQr("alice");             // QR data for createAuthenticator
 *   String tx = server.createTransaction(authenticatorId, "Sign in?", Map.of("authenticatorId", id));
 */
package verifyserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VerifyServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern VERIFICATIONS = Pattern.compile("/v1\\.0/authenticators/([^/]+)/verifications(?:/([^/?]+))?");

    /** An enrolled authenticator and what belongs to it. */
    public static final class Authenticator {
        public final String id;
        public final String accountName;
        String accessToken;
        String refreshToken;
        public final Map<String, JsonNode> methods = new LinkedHashMap<>();
        public final Map<String, Transaction> transactions = new LinkedHashMap<>();

        Authenticator(String id, String accountName) {
            this.id = id;
            this.accountName = accountName;
        }
    }

    /** A sign-in waiting for the device: PENDING until verified or denied. */
    public static final class Transaction {
        public final String id = UUID.randomUUID().toString();
        public final long creationTime = System.currentTimeMillis();
        public final String transactionData;
        public String state = "PENDING";
        public JsonNode completion;

        Transaction(String transactionData) {
            this.transactionData = transactionData;
        }
    }

    private final HttpServer server;
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, Authenticator> authenticators = new LinkedHashMap<>();

    private VerifyServer(HttpServer server) {
        this.server = server;
    }

    public static VerifyServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        VerifyServer verifyServer = new VerifyServer(http);
        http.createContext("/", verifyServer::handle);
        http.start();
        return verifyServer;
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** QR data of a new one-time registration code, as CloudQRScan.parse reads it. */
    public synchronized String registrationQr(String accountName) {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, accountName);
        ObjectNode qr = JSON.createObjectNode().put("code", code).put("accountName", accountName)
                .put("registrationUri", url() + "/v1.0/authenticators/registration");
        qr.putObject("version").put("number", "1.0.0").put("platform", "com.ibm.security.access.verify");
        return qr.toString();
    }

    /** Starts a sign-in for the authenticator; the additional data reaches the device as name/value pairs. */
    public synchronized String createTransaction(String authenticatorId, String message, Map<String, String> additionalData) {
        ObjectNode data = JSON.createObjectNode().put("message", message).put("originIpAddress", "127.0.0.1");
        ArrayNode pairs = data.putArray("additionalData");
        additionalData.forEach((name, value) -> pairs.addObject().put("name", name).put("value", value));
        Transaction transaction = new Transaction(data.toString());
        authenticators.get(authenticatorId).transactions.put(transaction.id, transaction);
        return transaction.id;
    }

    public synchronized Authenticator authenticator(String id) {
        return authenticators.get(id);
    }

    /** Ends every access token now; the refresh tokens stay good. */
    public synchronized void expireAccessTokens() {
        authenticators.values().forEach(a -> a.accessToken = UUID.randomUUID().toString());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] in = exchange.getRequestBody().readAllBytes();
            JsonNode body = in.length == 0 ? JSON.createObjectNode() : JSON.readTree(in);
            Matcher verifications = VERIFICATIONS.matcher(path);
            if (path.equals("/v1.0/authenticators/registration")) {
                register(exchange, body);
            } else if (path.equals("/v1.0/authnmethods/signatures")) {
                Authenticator authenticator = authorized(exchange);
                if (authenticator != null) {
                    enroll(exchange, authenticator, body);
                }
            } else if (verifications.matches()) {
                Authenticator authenticator = authorized(exchange);
                if (authenticator == null) {
                    return;
                }
                if (!authenticator.id.equals(verifications.group(1))) {
                    error(exchange, 403, "Not this authenticator's verifications");
                } else if (verifications.group(2) == null) {
                    list(exchange, authenticator);
                } else {
                    complete(exchange, authenticator, verifications.group(2), body);
                }
            } else {
                error(exchange, 404, "No such endpoint: " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** A new registration (a code it handed out) or a token refresh (a refresh token it issued). */
    private void register(HttpExchange exchange, JsonNode body) throws IOException {
        List<String> values = values(body);
        Authenticator authenticator = null;
        for (String value : values) {
            if (codes.containsKey(value)) {
                authenticator = new Authenticator(UUID.randomUUID().toString(), codes.remove(value));
                authenticators.put(authenticator.id, authenticator);
            }
            for (Authenticator known : authenticators.values()) {
                if (value.equals(known.refreshToken)) {
                    authenticator = known;
                }
            }
        }
        if (authenticator == null) {
            error(exchange, 400, "Unknown registration code or refresh token");
            return;
        }
        authenticator.accessToken = UUID.randomUUID().toString();
        authenticator.refreshToken = UUID.randomUUID().toString();
        // The reply says the access token lasts 3600 seconds, but this stub never lets a token
        // lapse on its own; it is replaced only by the next registration or refresh, or by
        // expireAccessTokens. The real service's access tokens expire once expires_in has passed.
        ObjectNode reply = JSON.createObjectNode().put("id", authenticator.id)
                .put("access_token", authenticator.accessToken).put("refresh_token", authenticator.refreshToken)
                .put("token_type", "Bearer").put("expires_in", 3600);
        reply.putObject("version").put("number", "1.0.0").put("platform", "com.ibm.security.access.verify");
        ObjectNode metadata = reply.putObject("metadata").put("serviceName", "Verify stand-in")
                .put("registrationUri", url() + "/v1.0/authenticators/registration");
        metadata.putObject("authenticationMethods").putObject("signature_userPresence")
                .put("enrollmentUri", url() + "/v1.0/authnmethods/signatures").put("enabled", true)
                .putObject("attributes").put("algorithm", "SHA256withRSA");
        send(exchange, 200, reply);
    }

    /** Keeps each method as sent, under a new id, with the subtype and algorithm found among its values. */
    private void enroll(HttpExchange exchange, Authenticator authenticator, JsonNode body) throws IOException {
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode successes = reply.putArray("successes");
        reply.putArray("failures");
        for (JsonNode method : body) {
            String id = UUID.randomUUID().toString();
            authenticator.methods.put(id, method);
            List<String> values = values(method);
            ObjectNode success = successes.addObject().put("id", id).put("enabled", true).put("methodType", "signature")
                    .put("enrollmentUri", url() + "/v1.0/authnmethods/signatures");
            values.stream().filter(v -> v.equals("userPresence") || v.equals("fingerprint")).findFirst()
                    .ifPresent(v -> success.put("subType", v));
            values.stream().filter(v -> v.matches("SHA\\d+withRSA")).findFirst()
                    .ifPresent(v -> success.putObject("attributes").put("algorithm", v));
        }
        send(exchange, 200, reply);
    }

    private void list(HttpExchange exchange, Authenticator authenticator) throws IOException {
        String wanted = query(exchange).get("id");
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode verifications = reply.putArray("verifications");
        for (Transaction transaction : authenticator.transactions.values()) {
            if (transaction.state.equals("PENDING") && (wanted == null || wanted.isEmpty() || wanted.equals(transaction.id))) {
                ObjectNode entry = verifications.addObject().put("id", transaction.id).put("creationTime", transaction.creationTime)
                        .put("transactionData", transaction.transactionData).put("state", transaction.state);
                authenticator.methods.keySet().forEach(methodId -> entry.putArray("authenticationMethods").addObject()
                        .put("id", methodId).put("methodType", "signature").put("subType", "userPresence"));
            }
        }
        reply.put("count", verifications.size());
        send(exchange, 200, reply);
    }

    /** Approval must carry the transaction data signed with an enrolled key; a denial carries no signature. */
    private void complete(HttpExchange exchange, Authenticator authenticator, String transactionId, JsonNode body) throws IOException {
        Transaction transaction = authenticator.transactions.get(transactionId);
        if (transaction == null || !transaction.state.equals("PENDING")) {
            error(exchange, 404, "No pending transaction " + transactionId);
            return;
        }
        List<String> values = values(body);
        if (values.contains("USER_DENIED") || values.contains("USER_FRAUDULENT")) {
            transaction.state = values.contains("USER_DENIED") ? "USER_DENIED" : "USER_FRAUDULENT";
        } else if (values.contains("VERIFY_ATTEMPT") && signedByEnrolledKey(authenticator, transaction, values)) {
            transaction.state = "VERIFIED";
        } else {
            error(exchange, 400, "Transaction not verified");
            return;
        }
        transaction.completion = body;
        exchange.sendResponseHeaders(204, -1);
    }

    private static boolean signedByEnrolledKey(Authenticator authenticator, Transaction transaction, List<String> sent) {
        for (JsonNode method : authenticator.methods.values()) {
            for (String candidate : values(method)) {
                PublicKey key = publicKey(candidate);
                for (String signature : sent) {
                    if (key != null && verifies(key, transaction.transactionData, signature)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static PublicKey publicKey(String base64) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean verifies(PublicKey key, String data, String base64Signature) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getMimeDecoder().decode(base64Signature));
        } catch (Exception e) {
            return false;
        }
    }

    private Authenticator authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        for (Authenticator authenticator : authenticators.values()) {
            if (header != null && header.equals("Bearer " + authenticator.accessToken)) {
                return authenticator;
            }
        }
        error(exchange, 401, "Unauthorized");
        return null;
    }

    /** Every text value in the body, however deeply it is nested. */
    private static List<String> values(JsonNode node) {
        List<String> values = new ArrayList<>();
        if (node.isTextual()) {
            values.add(node.asText());
        }
        node.forEach(child -> values.addAll(values(child)));
        return values;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), value.replace("\"", ""));
        }
        return query;
    }

    private static void error(HttpExchange exchange, int code, String description) throws IOException {
        send(exchange, code, JSON.createObjectNode().put("messageId", "CSIBH" + code + "E").put("messageDescription", description));
    }

    private static void send(HttpExchange exchange, int code, JsonNode body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
