/*
 * Stand-in for the KAAS key server that KaasRestClient/KaasRetrofitService call (session/open,
 * mobilevkapi/1/..., /1/syncgateway/ecumessages/...); the real server can't be had here. Served by
 * the JDK's HttpsServer on 127.0.0.1 (free port), with the request and response JSON types of
 * com.solraria.kaas.core.repository.net. It issues access tokens ("1$" + Base64 JSON, as
 * SessionOpener decodes them) whose url points at itself, checks the x-kaas HMAC-SHA512 headers,
 * keeps virtual keys per client and signs each with its middleware key, stores ECU messages and
 * answers time from its clock. Keys are EC P-256 (Base64 X.509); signatures SHA256withECDSA (DER,
 * Base64). The TLS certificate carries the middleware key; start() makes this JVM trust it.
 */
package com.solraria.kaas.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.OpenSessionJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.BaseJsonResponse;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.OpenSessionJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.ServerTimeJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.sharing.VirtualKeyDetails;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

/**
 * A request runs through handle, which holds the same monitor as issueAccessToken, the only other
 * method that touches the maps. POST /session/open is answered from the access token alone; any
 * other request must first pass authenticate and is then dispatched by route on method and path. A
 * thrown Failure becomes its status and a BaseJsonResponse message, and any other RuntimeException
 * becomes 400. Shared devices are created when a virtual key first names them, and stored ECU
 * commands and clock sync are accepted only for devices created that way.
 */
public final class KaasServer {

    private static final char[] PASSWORD = "kaas-server".toCharArray();
    private static final Pattern KEY_PATH = Pattern.compile("/mobilevkapi/1/virtualkeys/([^/]+)(/revoke)?");
    private static final Pattern SHARED_DEVICE_PATH =
            Pattern.compile("/syncgateway/v1/syncgateway/ecumessages/shareddevice/([^/]+)");

    /** Same wire form as KaasRestClient's DateTimeTypeAdapter: whole epoch seconds. */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, (JsonSerializer<DateTime>) (src, type, context)
                    -> new JsonPrimitive(src.getMillis() / 1000L))
            .registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, type, context)
                    -> new DateTime(json.getAsLong() * 1000L))
            .create();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair contextKeys = newKeyPair();
    private final KeyPair middlewareKeys = newKeyPair();
    private final String middlewarePublicKey = base64(middlewareKeys.getPublic().getEncoded());
    private final String middlewarePublicKeySignature;
    private final X509Certificate certificate;
    private final HttpsServer server;
    private final AtomicLong ids = new AtomicLong();
    private final Map<String, Account> accountsByApiKey = new LinkedHashMap<>();
    private final Map<String, Account> accountsByToken = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> virtualKeys = new LinkedHashMap<>();
    private final List<JsonObject> ecuMessages = new ArrayList<>();

    /** A client device: the credentials its access token carries, its session and push id. */
    private static final class Account {
        final String apiKey;
        final String secret;
        String session;
        String pushId;

        Account(String apiKey, String secret) {
            this.apiKey = apiKey;
            this.secret = secret;
        }
    }

    /** An answer other than 200, sent as a BaseJsonResponse body. */
    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private KaasServer() throws Exception {
        middlewarePublicKeySignature = sign(contextKeys.getPrivate(), middlewareKeys.getPublic().getEncoded());
        certificate = issueCertificate();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("kaas", middlewareKeys.getPrivate(), PASSWORD, new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, random);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on a free loopback port and makes this JVM's HTTPS clients (OkHttp's default
     * trust manager included) trust its certificate.
     */
    public static KaasServer start() throws Exception {
        KaasServer kaas = new KaasServer();
        kaas.trustInThisJvm();
        kaas.server.start();
        return kaas;
    }

    public void stop() {
        server.stop(0);
    }

    /** "https://127.0.0.1:<port>/", the base URL the SDK takes. */
    public String baseUrl() {
        return "https://" + hostAndPort() + "/";
    }

    /** Base64 public key that signs the middleware key: what the app's context key must be. */
    public String contextPublicKey() {
        return base64(contextKeys.getPublic().getEncoded());
    }

    /**
     * Issues an access token for a new client device: "1$" + Base64 of the JSON SessionOpener
     * reads (url of this server without scheme, API key and secret, middleware key signed with the
     * context key).
     */
    public synchronized String issueAccessToken() {
        Account account = new Account(UUID.randomUUID().toString().replace("-", ""), randomHex(32));
        JsonObject clear = new JsonObject();
        clear.addProperty("url", hostAndPort() + "/");
        clear.addProperty("secretKey", account.secret);
        clear.addProperty("apiKey", account.apiKey);
        JsonObject json = new JsonObject();
        json.addProperty("backendPublicKey", middlewarePublicKey);
        json.addProperty("backendPublicKeySignature", middlewarePublicKeySignature);
        json.add("clearTextMessage", clear);
        String token = "1$" + base64(json.toString().getBytes(StandardCharsets.UTF_8));
        accountsByApiKey.put(account.apiKey, account);
        accountsByToken.put(token, account);
        return token;
    }

    public static void main(String[] args) throws Exception {
        KaasServer kaas = start();
        System.out.println("base URL:    " + kaas.baseUrl());
        System.out.println("context key: " + kaas.contextPublicKey());
        System.out.println("access token: " + kaas.issueAccessToken());
    }

    private String hostAndPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (method.equals("POST") && path.equals("/session/open")) {
                answer = openSession(body);
            } else {
                answer = route(authenticate(exchange, method, path, body), method, path,
                        query(exchange.getRequestURI().getRawQuery()), body);
            }
        } catch (Failure failure) {
            status = failure.status;
            answer = error(failure.getMessage());
        } catch (RuntimeException malformed) {
            status = 400;
            answer = error(String.valueOf(malformed.getMessage()));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(Account account, String method, String path, Map<String, List<String>> query, String body) {
        Matcher key = KEY_PATH.matcher(path);
        Matcher sharedDevice = SHARED_DEVICE_PATH.matcher(path);
        if (method.equals("GET") && path.equals("/mobilevkapi/1/servertime")) {
            JsonObject time = new JsonObject();
            time.addProperty("timestamp", new DateTime(DateTimeZone.UTC).toString());
            return as(time, ServerTimeJsonResponse.class);
        } else if (method.equals("GET") && path.equals("/mobilevkapi/1/middlewarepublickey")) {
            JsonObject json = new JsonObject();
            json.addProperty("public_key", middlewarePublicKey);
            json.addProperty("public_key_signature", middlewarePublicKeySignature);
            return as(json, GetMiddlewarePublicKeyJsonResponse.class);
        } else if (method.equals("GET") && path.equals("/mobilevkapi/1/virtualkeys")) {
            JsonArray list = new JsonArray();
            for (JsonObject vk : virtualKeys.values()) {
                if (vk.get("owner").getAsString().equals(account.apiKey) && !vk.has("revoked")) {
                    list.add(vk);
                }
            }
            return as(wrap("virtualKeys", list), GetVirtualKeysJsonResponse.class);
        } else if (method.equals("POST") && path.equals("/mobilevkapi/1/virtualkeys")) {
            return as(wrap("virtualKey", createVirtualKey(account, body)), CreateVirtualKeyJsonResponse.class);
        } else if (key.matches() && method.equals("PUT") && key.group(2) == null) {
            return as(wrap("virtualKey", updateVirtualKey(ownKey(account, key.group(1)), body)),
                    UpdateVirtualKeyJsonResponse.class);
        } else if (key.matches() && method.equals("POST") && key.group(2) != null) {
            JsonObject vk = ownKey(account, key.group(1));
            vk.addProperty("revoked", true);
            return as(wrap("virtualKey", vk), RevokeVirtualKeyJsonResponse.class);
        } else if (method.equals("PUT") && path.equals("/mobilevkapi/1/clientdevices")) {
            account.pushId = gson.fromJson(body, UpdateClientDeviceJsonRequest.class).getPushId();
            return new BaseJsonResponse();
        } else if (method.equals("POST") && path.equals("/1/syncgateway/ecumessages/mobile")) {
            storeEcuCommands(body);
            return new BaseJsonResponse();
        } else if (method.equals("GET") && path.equals("/1/syncgateway/ecumessages/mobile")) {
            return ecuMessagesOf(query.getOrDefault("sharedDevices", List.of()));
        } else if (method.equals("GET") && sharedDevice.matches()) {
            return ecuMessagesOf(List.of(decode(sharedDevice.group(1))));
        } else if (method.equals("GET") && path.equals("/1/syncgateway/ecumessages/rtc/sync")) {
            return rtcSync(first(query, "sharedDeviceId"), first(query, "requestId"), first(query, "functionCode"));
        }
        throw new Failure(404, "No endpoint " + method + " " + path);
    }

    /** The token is the credential here, so the request's own signing headers are not checked. */
    private Object openSession(String body) {
        OpenSessionJsonRequest request = gson.fromJson(body, OpenSessionJsonRequest.class);
        Account account = accountsByToken.get(request.getAccessDeviceToken());
        if (account == null) {
            throw new Failure(401, "Unknown access token");
        }
        account.session = randomHex(32);
        account.pushId = request.getPushId();
        JsonObject json = new JsonObject();
        json.addProperty("accessDeviceToken", account.session);
        json.addProperty("middlewareCertificate", base64(encoded(certificate)));
        json.addProperty("middlewarePublicKeySigned", middlewarePublicKeySignature);
        json.addProperty("middlewarePublicKey", middlewarePublicKey);
        return as(json, OpenSessionJsonResponse.class);
    }

    /**
     * Recomputes RequestSigningInterceptor's HMAC-SHA512 over "apiKey+method+host+endpoint+body"
     * with the secret issued for that API key.
     */
    private Account authenticate(HttpExchange exchange, String method, String path, String body) {
        Account account = accountsByApiKey.get(exchange.getRequestHeaders().getFirst("x-kaas-apikey"));
        String signature = exchange.getRequestHeaders().getFirst("x-kaas-signature");
        if (account == null || signature == null
                || !"HMAC_SHA512".equals(exchange.getRequestHeaders().getFirst("x-kaas-signature-type"))) {
            throw new Failure(401, "Missing or unknown API key");
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host.substring(0, host.lastIndexOf(':') > host.lastIndexOf(']') ? host.lastIndexOf(':') : host.length());
        String endpoint = path.replace("/mobilevkapi", "").replace("/1/syncgateway", "");
        String signed = String.format("%s+%s+%s+%s+%s", account.apiKey, method, host, endpoint, body);
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(account.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            byte[] expected = mac.doFinal(signed.getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature))) {
                throw new Failure(401, "Invalid request signature");
            }
        } catch (IllegalArgumentException | java.security.GeneralSecurityException e) {
            throw new Failure(401, "Invalid request signature");
        }
        return account;
    }

    private JsonObject createVirtualKey(Account account, String body) {
        JsonObject vk = gson.toJsonTree(gson.fromJson(body, CreateVirtualKeyJsonRequest.class)).getAsJsonObject();
        JsonObject device = device(vk.get("shared_device_id").getAsString());
        for (Map.Entry<String, JsonElement> field : device.entrySet()) {
            vk.add(field.getKey(), field.getValue());
        }
        vk.addProperty("id", String.valueOf(ids.incrementAndGet()));
        vk.addProperty("owner", account.apiKey);
        vk.addProperty("version", 1);
        virtualKeys.put(vk.get("id").getAsString(), vk);
        return signed(vk);
    }

    private JsonObject updateVirtualKey(JsonObject vk, String body) {
        JsonObject changes = gson.toJsonTree(gson.fromJson(body, UpdateVirtualKeyJsonRequest.class)).getAsJsonObject();
        for (String fixed : new String[]{"id", "integrator_id", "shared_device_id", "vk_version"}) {
            changes.remove(fixed);
        }
        for (Map.Entry<String, JsonElement> field : changes.entrySet()) {
            vk.add(field.getKey(), field.getValue());
        }
        vk.addProperty("version", vk.get("version").getAsLong() + 1);
        return signed(vk);
    }

    private JsonObject ownKey(Account account, String id) {
        JsonObject vk = virtualKeys.get(decode(id));
        if (vk == null || !vk.get("owner").getAsString().equals(account.apiKey) || vk.has("revoked")) {
            throw new Failure(404, "No virtual key " + id);
        }
        return vk;
    }

    /**
     * The interval is the validity; signature_middleware covers the bytes VirtualKeyVerifier
     * rebuilds from the key, in its order and sizes.
     */
    private JsonObject signed(JsonObject vk) {
        vk.add("interval_start_date", vk.get("validity_start_date"));
        vk.add("interval_end_date", vk.get("validity_end_date"));
        VirtualKeyDetails details = gson.fromJson(vk, VirtualKeyDetails.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream data = new DataOutputStream(bytes)) {
            data.write(utf8(details.getRecordId()));
            data.writeInt((int) details.getSerialNumber());
            data.writeInt((int) (details.getIntervalStartDate().getMillis() / 1000L));
            data.writeInt((int) (details.getIntervalEndDate().getMillis() / 1000L));
            data.write(utf8(details.getSharedDeviceId()));
            data.write(utf8(details.getDeviceFilterKey()));
            data.write(utf8(details.getServiceUuid()));
            data.write(Base64.getDecoder().decode(details.getSharedDevicePublicKey()));
            data.writeByte((int) details.getEcuMessageVersion());
            data.writeByte(details.isOnlineFlag() ? 1 : 0);
            data.write(utf8(details.getActionsAllowed()));
            data.writeInt(details.getNumberOfActionsAllowed());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        vk.addProperty("signature_middleware", sign(middlewareKeys.getPrivate(), bytes.toByteArray()));
        return vk;
    }

    /** A shared device seen first is registered with its own key pair, serial, name and UUID. */
    private JsonObject device(String sharedDeviceId) {
        return devices.computeIfAbsent(sharedDeviceId, id -> {
            long serial = devices.size() + 1;
            JsonObject device = new JsonObject();
            device.addProperty("shared_device_id", id);
            device.addProperty("serial_number", serial);
            device.addProperty("bluetooth_name", String.format("KAAS%08X", serial));
            device.addProperty("service_uuid", UUID.randomUUID().toString());
            device.addProperty("device_filter_key", randomHex(8));
            device.addProperty("shared_device_public_key", base64(newKeyPair().getPublic().getEncoded()));
            device.addProperty("ecu_message_version", 0);
            return device;
        });
    }

    private JsonObject knownDevice(String sharedDeviceId) {
        JsonObject device = devices.get(sharedDeviceId);
        if (device == null) {
            throw new Failure(404, "Unknown shared device " + sharedDeviceId);
        }
        return device;
    }

    /**
     * Each entry of "ecuCommands" is read under the ecu_command table's names (shared_device_id,
     * encoded_command) and kept as an ECU message of that device.
     */
    private void storeEcuCommands(String body) {
        for (JsonElement element : gson.fromJson(body, JsonObject.class).getAsJsonArray("ecuCommands")) {
            JsonObject command = element.getAsJsonObject();
            if (!command.has("shared_device_id") || !command.has("encoded_command")) {
                throw new Failure(400, "An ECU command needs shared_device_id and encoded_command");
            }
            JsonObject device = knownDevice(command.get("shared_device_id").getAsString());
            ecuMessages.add(ecuMessage(device, command.get("encoded_command").getAsString()));
        }
    }

    private JsonObject ecuMessage(JsonObject device, String encodedMessage) {
        JsonObject message = new JsonObject();
        message.addProperty("id", ids.incrementAndGet());
        message.add("shared_device_id", device.get("shared_device_id"));
        message.add("serial_number", device.get("serial_number"));
        message.addProperty("encoded_message", encodedMessage);
        return message;
    }

    private Object ecuMessagesOf(List<String> sharedDeviceIds) {
        JsonArray list = new JsonArray();
        for (JsonObject message : ecuMessages) {
            if (sharedDeviceIds.contains(message.get("shared_device_id").getAsString())) {
                list.add(message);
            }
        }
        return as(wrap("ecu_message", list), GetEcuMessagesJsonResponse.class);
    }

    /**
     * Answers the car's clock request with a message signed by the middleware key: function code
     * (1 byte), the request bytes, server time in epoch seconds (4 bytes), then the signature of
     * those bytes.
     */
    private Object rtcSync(String sharedDeviceId, String requestId, String functionCode) {
        JsonObject device = knownDevice(sharedDeviceId);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream data = new DataOutputStream(bytes)) {
            data.writeByte(functionCode == null ? 0 : Integer.parseInt(functionCode));
            data.write(Base64.getDecoder().decode(requestId == null ? "" : requestId));
            data.writeInt((int) (System.currentTimeMillis() / 1000L));
            data.write(Base64.getDecoder().decode(sign(middlewareKeys.getPrivate(), bytes.toByteArray())));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return as(wrap("ecu_message", ecuMessage(device, base64(bytes.toByteArray()))), GetRtcSyncJsonResponse.class);
    }

    /** Passes the answer through its response type, so only the keys the client reads go out. */
    private <T> T as(JsonObject json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject json = new JsonObject();
        json.add(name, value);
        return json;
    }

    private BaseJsonResponse error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return gson.fromJson(json, BaseJsonResponse.class);
    }

    private static Map<String, List<String>> query(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.computeIfAbsent(decode(nameValue[0]), name -> new ArrayList<>())
                        .add(nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static byte[] utf8(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, value));
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(PrivateKey key, byte[] data) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(key);
            signature.update(data);
            return base64(signature.sign());
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] encoded(X509Certificate certificate) {
        try {
            return certificate.getEncoded();
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The middleware key's certificate, issued by the context key, for 127.0.0.1 and localhost. */
    @SuppressWarnings("deprecation")
    private X509Certificate issueCertificate() throws Exception {
        long now = System.currentTimeMillis();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(now));
        generator.setIssuerDN(new X500Principal("CN=KAAS context"));
        generator.setSubjectDN(new X500Principal("CN=127.0.0.1"));
        generator.setNotBefore(new Date(now - 60_000L));
        generator.setNotAfter(new Date(now + 365L * 24 * 3600 * 1000));
        generator.setPublicKey(middlewareKeys.getPublic());
        generator.setSignatureAlgorithm("SHA256withECDSA");
        generator.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(generator.generate(contextKeys.getPrivate()).getEncoded()));
    }

    /** Writes the certificate to a PKCS12 trust store and points javax.net.ssl.trustStore at it. */
    private void trustInThisJvm() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("kaas", certificate);
        File file = File.createTempFile("kaas-server", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
