// Stand-in for the card-on-file payment host (MAP server) and its API gateway, which are not here.
// A small HTTP server (com.sun.net.httpserver) that speaks the payment SDK's own messages and
// computes every answer from the request and its settings: key exchange (ECDH P-256), application
// login (DEK under the MAP RSA key, HMAC under the app secret, session keys under the DEK),
// secure messages (JWS in JWE under the session keys), the registration pages (HTML that hands the
// answer to the page's "webview" interface), card tokens (EMV TLVs under DEK4), deregistration,
// key replenishment, the gateway's key request (RSA PIN key) and PIN block submission, and the
// public IP lookup. Tests start it on 127.0.0.1 and give its URLs as hostUrl and apiGwUrl. Given a
// certificate and its key, it serves HTTPS (com.sun.net.httpserver.HttpsServer) instead of HTTP.
package payhost;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PaymentHost {

    /**
     * What the host knows of the app and of the card: all given by the test, none written here.
     */
    public static class Settings {
        public String applicationId;
        /** The app secret (hex): the HMAC key of the login messages. */
        public String appSecretHex;
        /** The transport key (hex, 16 bytes) under which the app's copy of the secret is kept. */
        public String tkHex;
        /** The MAP key pair: the app encrypts its DEKs under the public half. */
        public String mapPublicKeyId;
        public KeyPair mapKeyPair;
        /** The API gateway credentials handed out at login. */
        public String apiKeyId;
        public String apiSecret;
        /** The card that the bank's page registers. */
        public String cardPin;
        public String issuerId;
        public String fpanLast4Digits;
        public int tokensPerDownload = 2;
        /** The host's TLS certificate and its private key; without them it serves plain HTTP. */
        public X509Certificate tlsCertificate;
        public PrivateKey tlsKey;
    }

    public final Settings settings;
    public final HttpServer server;
    public final SecureRandom random = new SecureRandom();
    public final Gson gson = new Gson();
    public final Map<String, byte[]> wbkByInstance = new HashMap<>();
    /** Per session id: [encKey, macKey]. */
    public final Map<String, byte[][]> sessions = new HashMap<>();
    /** Per key session id of a registration: the provisioning key pair and the server random. */
    public final Map<String, Object[]> pinKeys = new HashMap<>();
    public final Map<String, String> registeredCards = new HashMap<>();
    public final KeyPair gatewayPinKey;
    public String gatewayServerRandom;
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();

    public PaymentHost(Settings settings) throws Exception {
        this.settings = settings;
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        gatewayPinKey = rsa.generateKeyPair();
        if (settings.tlsCertificate == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } else {
            // TLS of the first provider installed when the host is made (under Robolectric, make it
            // inside a test: the JDK's own TLS fails once Conscrypt is installed above it).
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setKeyEntry("host", settings.tlsKey, new char[0], new Certificate[]{settings.tlsCertificate});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, new char[0]);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The app secret as the app keeps it: encrypted (triple DES, CBC, zero IV) under the TK.
     */
    public String wrappedAppSecret() throws Exception {
        return hex(des(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding", unhex(settings.tkHex), unhex(settings.appSecretHex)));
    }

    public static String rsaModulusHex(KeyPair keyPair) {
        return ((RSAPublicKey) keyPair.getPublic()).getModulus().toString(16).toUpperCase(Locale.US);
    }

    public static String rsaExponentHex(KeyPair keyPair) {
        return ((RSAPublicKey) keyPair.getPublic()).getPublicExponent().toString(16).toUpperCase(Locale.US);
    }

    // ---------------------------------------------------------------------------------------

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        log.add(path);
        String answer;
        String type = "application/json";
        try {
            if (path.endsWith("/ip")) {
                answer = "127.0.0.1";
                type = "text/plain";
            } else if (path.endsWith("/mapserver/txn/dh")) {
                answer = keyExchange(JsonParser.parseString(body).getAsJsonObject());
            } else if (path.endsWith("/mapserver/txn/applicationLogin")) {
                answer = applicationLogin(JsonParser.parseString(body).getAsJsonObject());
            } else if (path.endsWith("/mapserver/txn/secureMessage")) {
                answer = secureMessage(JsonParser.parseString(body).getAsJsonObject());
            } else if (path.endsWith("/nof/nofReg")) {
                answer = registrationPage(JsonParser.parseString(body).getAsJsonObject());
                type = "text/html";
            } else if (path.endsWith("/nof/nofRegPin")) {
                answer = registrationPinPage(JsonParser.parseString(body).getAsJsonObject());
                type = "text/html";
            } else if (path.endsWith("/paymentservices/nof/v1/keyrequest")) {
                answer = keyRequest(exchange, body);
            } else if (path.endsWith("/paymentservices/nof/v1/pinblocksubmission")) {
                answer = pinBlockSubmission(exchange, body);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            log.add("error: " + e);
            byte[] bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * ECDH P-256 with the app's public key; the first 16 bytes of the shared secret are the
     * white-box key (WBK). Answers the host public key, the WBK's check value (AES-CBC of 64 zero
     * bytes, first 6 hex) and the TK under the WBK.
     */
    String keyExchange(JsonObject request) throws Exception {
        JsonObject response = new JsonObject();
        response.addProperty("messageType", "dhResponse");
        response.addProperty("version", "1.0");
        if (!settings.applicationId.equals(str(request, "applicationId"))) {
            response.addProperty("respCode", "12");
            return response.toString();
        }
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair hostPair = ec.generateKeyPair();
        PublicKey appKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(unhex(str(request, "pubKey"))));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(hostPair.getPrivate());
        agreement.doPhase(appKey, true);
        byte[] wbk = Arrays.copyOf(agreement.generateSecret(), 16);
        String instanceId = hex(bytes(8));
        wbkByInstance.put(instanceId, wbk);

        response.addProperty("pubKey", hex(hostPair.getPublic().getEncoded()));
        response.addProperty("kcv", hex(aes(Cipher.ENCRYPT_MODE, wbk, new byte[64])).substring(0, 6));
        response.addProperty("tk", hex(aes(Cipher.ENCRYPT_MODE, wbk, unhex(settings.tkHex))));
        response.addProperty("instanceID", instanceId);
        response.addProperty("respCode", "00");
        return response.toString();
    }

    /**
     * Checks the login MAC (HMAC-SHA256 under the app secret), recovers the DEK (RSA under the MAP
     * key) and checks its KCV, then opens a session: session id, encryption and MAC keys under the
     * DEK, the gateway credentials, the settings of the SDK, and the MAC of the answer.
     */
    String applicationLogin(JsonObject request) throws Exception {
        String[] macFields = {"messageType", "version", "applicationID", "instanceID", "datetime", "mapPubKeyId", "encryptedDEK", "kcv", "authData"};
        StringBuilder sb = new StringBuilder();
        for (String field : macFields) {
            sb.append(str(request, field));
        }
        JsonObject response = new JsonObject();
        response.addProperty("messageType", "appLoginResponse");
        response.addProperty("version", "4.0");
        response.addProperty("applicationID", settings.applicationId);
        if (!hmac(sb.toString()).equalsIgnoreCase(str(request, "mac"))) {
            response.addProperty("respCode", "03");
            response.addProperty("error", "MAC verification failed");
            response.addProperty("mac", "");
            return response.toString();
        }
        byte[] dek = rsaDecrypt(settings.mapKeyPair.getPrivate(), unhex(str(request, "encryptedDEK")));
        if (!kcv(dek).equalsIgnoreCase(str(request, "kcv"))) {
            response.addProperty("respCode", "05");
            response.addProperty("error", "DEK check value mismatch");
            response.addProperty("mac", "");
            return response.toString();
        }
        byte[] sessionId = bytes(16), encKey = bytes(32), macKey = bytes(32);
        sessions.put(hex(sessionId), new byte[][]{encKey, macKey});

        response.addProperty("encKey", hex(des(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding", dek, encKey)));
        response.addProperty("macKey", hex(des(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding", dek, macKey)));
        response.addProperty("sessionID", hex(des(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding", dek, sessionId)));
        response.addProperty("axwayApiId", settings.apiKeyId);
        response.addProperty("axwayApiSecret", settings.apiSecret);
        response.addProperty("sdkPrimaryPublicIp", url() + "/ip");
        response.addProperty("sdkSecondaryPublicIp", url() + "/ip");
        response.addProperty("qrCvmLimit", "10000");
        String[][] numbers = {{"dbReEncryptInterval", "30"}, {"cdcvmScreenTimeout", "60"}, {"cdcvmValidInterval", "300"},
                {"cdcvmUnlockEffectiveInterval", "60"}, {"housekeepingInterval", "1800"}, {"maxTransForKeys", "1"},
                {"maxTTLForKeys", "1440"}, {"cummulativeAmtForKeys", "100000"}, {"minTokens", "1"}, {"retryInterval", "30"},
                {"retryDuration", "300"}, {"pinTryLimit", "3"}};
        for (String[] number : numbers) {
            response.addProperty(number[0], Integer.valueOf(number[1]));
        }
        response.addProperty("respCode", "00");
        String[] answerFields = {"messageType", "version", "applicationID", "encKey", "macKey", "axwayApiId", "axwayApiSecret",
                "dbReEncryptInterval", "cdcvmScreenTimeout", "cdcvmValidInterval", "cdcvmUnlockEffectiveInterval",
                "housekeepingInterval", "maxTransForKeys", "maxTTLForKeys", "cummulativeAmtForKeys", "minTokens",
                "retryInterval", "retryDuration", "pinTryLimit", "qrCvmLimit", "sessionID", "sdkPrimaryPublicIp", "sdkSecondaryPublicIp"};
        StringBuilder answer = new StringBuilder();
        for (String field : answerFields) {
            answer.append(str(response, field));
        }
        response.addProperty("mac", hmac(answer.toString()));
        return response.toString();
    }

    /**
     * A message inside a session: decrypted, answered by its messageType, and the answer sent
     * back in the same form.
     */
    String secureMessage(JsonObject request) throws Exception {
        String sessionId = str(request, "sessionID");
        byte[][] keys = sessions.get(sessionId);
        JsonObject response = new JsonObject();
        if (keys == null) {
            response.addProperty("respCode", "A1");
            return response.toString();
        }
        JsonObject message = JsonParser.parseString(open(keys, str(request, "payload"))).getAsJsonObject();
        JsonObject answer;
        switch (str(message, "messageType")) {
            case "nofDeRegistrationRequest":
                answer = deregistration(message);
                break;
            case "nofReplenishKeyRequest":
                answer = replenishKeys(message);
                break;
            default:
                answer = new JsonObject();
                answer.addProperty("respCode", "12");
        }
        response.addProperty("payload", seal(keys, sessionId, answer.toString()));
        response.addProperty("respCode", "00");
        return response.toString();
    }

    JsonObject deregistration(JsonObject message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("messageType", "nofDeRegistrationResponse");
        answer.addProperty("version", "2.0");
        boolean known = registeredCards.remove(str(message, "nofCardID")) != null;
        answer.addProperty("respCode", known ? "00" : "14");
        if (!known) {
            answer.addProperty("error", "Card not registered");
        }
        return answer;
    }

    JsonObject replenishKeys(JsonObject message) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("messageType", "nofReplenishKeyResponse");
        answer.addProperty("version", "1.0");
        String cardId = str(message, "nofCardID");
        if (!registeredCards.containsKey(cardId)) {
            answer.addProperty("respCode", "14");
            return answer;
        }
        byte[] dek = rsaDecrypt(settings.mapKeyPair.getPrivate(), unhex(str(message, "encryptedDEK")));
        int count = Integer.parseInt(str(message, "numTokenData"));
        answer.addProperty("nofCardID", cardId);
        answer.addProperty("tokenId", "0");
        answer.add("tokenData", tokens(dek, count));
        answer.addProperty("respCode", "00");
        return answer;
    }

    /**
     * The bank's registration page. Its script hands the host's answer to the app: whether a PIN
     * is needed, and the provisioning key and server random to encrypt it with.
     */
    String registrationPage(JsonObject request) throws Exception {
        String sessionId = str(request, "sessionID");
        byte[][] keys = sessions.get(sessionId);
        if (keys == null) {
            return page("processError", "A1");
        }
        JsonObject message = JsonParser.parseString(open(keys, str(request, "payload"))).getAsJsonObject();
        byte[] dek4 = rsaDecrypt(settings.mapKeyPair.getPrivate(), unhex(str(message, "encryptedDEK4")));
        if (!kcv(dek4).equalsIgnoreCase(str(message, "kcv4"))) {
            return page("processError", "05");
        }
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPair provisioning = rsa.generateKeyPair();
        String keySessionId = hex(bytes(8));
        String serverRandom = hex(bytes(8));
        pinKeys.put(keySessionId, new Object[]{provisioning, serverRandom});

        JsonObject answer = new JsonObject();
        answer.addProperty("messageType", "nofRegistrationResponse");
        answer.addProperty("version", "1.0");
        answer.addProperty("respCode", "00");
        answer.addProperty("isPinRequired", "Y");
        answer.addProperty("keySessionId", keySessionId);
        answer.addProperty("netsPubKeyProvisioning", rsaModulusHex(provisioning));
        answer.addProperty("serverRandomNum", serverRandom);
        answer.addProperty("customerInfoId", hex(bytes(6)));
        JsonObject secure = new JsonObject();
        secure.addProperty("payload", seal(keys, sessionId, answer.toString()));
        return page("processSecureResponse", secure.toString());
    }

    /**
     * The page after the PIN: checks the PIN block against the card's PIN and provisions the card
     * (tokens under the app's DEK4).
     */
    String registrationPinPage(JsonObject request) throws Exception {
        String sessionId = str(request, "sessionID");
        byte[][] keys = sessions.get(sessionId);
        if (keys == null) {
            return page("processError", "A1");
        }
        JsonObject message = JsonParser.parseString(open(keys, str(request, "payload"))).getAsJsonObject();
        Object[] pinKey = pinKeys.remove(str(message, "keySessionId"));
        JsonObject answer = new JsonObject();
        answer.addProperty("messageType", "nofRegistrationPinResponse");
        answer.addProperty("version", "1.0");
        if (pinKey == null) {
            answer.addProperty("respCode", "12");
        } else if (!pinBlockMatches(((KeyPair) pinKey[0]).getPrivate(), str(message, "pinBlockData"), (String) pinKey[1], str(message, "clientRandom"))) {
            answer.addProperty("respCode", "55");
            answer.addProperty("error", "Incorrect PIN");
        } else {
            byte[] dek4 = rsaDecrypt(settings.mapKeyPair.getPrivate(), unhex(str(message, "encryptedDEK4")));
            String cardId = hex(bytes(8));
            registeredCards.put(cardId, str(message, "mid"));
            Date now = new Date();
            answer.addProperty("respCode", "00");
            answer.addProperty("nofCardID", cardId);
            answer.addProperty("numTokensPerDownload", settings.tokensPerDownload);
            answer.add("tokenData", tokens(dek4, settings.tokensPerDownload));
            answer.addProperty("ttl", 1440);
            answer.addProperty("authCode", hex(bytes(3)));
            answer.addProperty("procCode", "310000");
            answer.addProperty("nofTid", "NOF" + hex(bytes(3)).substring(0, 5));
            answer.addProperty("rrn", new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(now));
            answer.addProperty("netsBizDate", new SimpleDateFormat("MMdd", Locale.US).format(now));
            answer.addProperty("nofRegDate", new SimpleDateFormat("yyMMdd", Locale.US).format(now));
            answer.addProperty("nofRegTime", new SimpleDateFormat("HHmmss", Locale.US).format(now));
            answer.addProperty("amt", "000000000000");
            answer.addProperty("fpanLast4Digits", settings.fpanLast4Digits);
            answer.addProperty("issuerId", settings.issuerId);
        }
        JsonObject secure = new JsonObject();
        secure.addProperty("payload", seal(keys, sessionId, answer.toString()));
        return page("processRegistrationResponse", secure.toString());
    }

    /**
     * The gateway's key request: checks the signature (SHA-256 of the body and the secret) and
     * answers the PIN key: modulus (512 hex), a fresh server random (16), two fill characters and
     * the exponent (6), padded to 576.
     */
    String keyRequest(HttpExchange exchange, String body) throws Exception {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject response = gatewayAnswer(request);
        if (!signed(exchange, body)) {
            response.addProperty("response_code", "401");
            return response.toString();
        }
        gatewayServerRandom = hex(bytes(8));
        String exponent = String.format("%6s", rsaExponentHex(gatewayPinKey)).replace(' ', '0');
        String tableData = rsaModulusHex(gatewayPinKey) + gatewayServerRandom + "00" + exponent;
        while (tableData.length() < 576) {
            tableData += "0";
        }
        response.addProperty("table_data", tableData);
        response.addProperty("response_code", "000");
        return response.toString();
    }

    /**
     * The gateway's PIN block submission: the PIN block (RSA, 512 hex) and the client random (32)
     * are checked against the card's PIN; the answer carries the host timestamp.
     */
    String pinBlockSubmission(HttpExchange exchange, String body) throws Exception {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject response = gatewayAnswer(request);
        String tableData = str(request, "table_data");
        if (!signed(exchange, body)) {
            response.addProperty("response_code", "401");
        } else if (gatewayServerRandom == null || tableData.length() < 544
                || !pinBlockMatches(gatewayPinKey.getPrivate(), tableData.substring(0, 512), gatewayServerRandom, tableData.substring(512, 544))) {
            response.addProperty("response_code", "055");
        } else {
            response.addProperty("host_timestamp", new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()));
            response.addProperty("response_code", "000");
        }
        gatewayServerRandom = null;
        return response.toString();
    }

    JsonObject gatewayAnswer(JsonObject request) {
        JsonObject response = new JsonObject();
        for (String field : new String[]{"message_type", "stan", "retrieval_ref", "transaction_date", "transaction_time", "uuid", "host_mid", "SDK_counter"}) {
            if (request.has(field)) {
                response.add(field, request.get(field));
            }
        }
        response.addProperty("message_type", "0810");
        return response;
    }

    boolean signed(HttpExchange exchange, String body) throws Exception {
        String keyId = exchange.getRequestHeaders().getFirst("KeyId");
        String sign = exchange.getRequestHeaders().getFirst("Sign");
        byte[] expected = MessageDigest.getInstance("SHA-256").digest((body + settings.apiSecret).getBytes(StandardCharsets.UTF_8));
        return settings.apiKeyId.equals(keyId) && Base64.getEncoder().encodeToString(expected).equals(sign);
    }

    /**
     * The PIN block is SHA-512(SHA-512(C1 len PIN FF.. || server random) || client random),
     * encrypted under the RSA key; it matches when the card's PIN gives the same digest.
     */
    boolean pinBlockMatches(PrivateKey key, String pinBlockHex, String serverRandom, String clientRandom) throws Exception {
        byte[] received = rsaDecrypt(key, unhex(pinBlockHex));
        String pin = settings.cardPin;
        int blocks = pin.length() <= 6 ? 1 : 1 + (((pin.length() - 7) / 8) + 1);
        byte[] block = new byte[blocks * 8];
        Arrays.fill(block, (byte) 0xFF);
        block[0] = (byte) 0xC1;
        block[1] = (byte) pin.length();
        System.arraycopy(pin.getBytes(StandardCharsets.US_ASCII), 0, block, 2, pin.length());
        MessageDigest sha = MessageDigest.getInstance("SHA-512");
        sha.update(block);
        sha.update(unhex(serverRandom));
        byte[] first = sha.digest();
        sha.update(first);
        sha.update(unhex(clientRandom));
        return MessageDigest.isEqual(sha.digest(), received);
    }

    /**
     * Card tokens: EMV TLVs with the counter (9F36), the ICC session key (C3) and its derivation
     * data (C7, the key's timestamp), padded ISO 9797-1 method 2 and encrypted (triple DES, CBC,
     * zero IV) under the app's data key.
     */
    JsonArray tokens(byte[] dek, int count) throws Exception {
        JsonArray tokens = new JsonArray();
        String timestamp = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        for (int i = 0; i < count; i++) {
            String tlv = "9F3602" + String.format("%04X", i + 1) + "C310" + hex(bytes(16)) + "C706" + timestamp;
            StringBuilder padded = new StringBuilder(tlv).append("80");
            while (padded.length() % 16 != 0) {
                padded.append("00");
            }
            JsonObject token = new JsonObject();
            token.addProperty("encryptedTLV", hex(des(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding", dek, unhex(padded.toString()))));
            tokens.add(token);
        }
        return tokens;
    }

    String page(String function, String argument) {
        return "<html><body><script>window.webview." + function + "(" + gson.toJson(argument) + ");</script></body></html>";
    }

    // ---- message format: JWS (HS256, MAC key) inside JWE (dir, A128CBC-HS256, encryption key) ----

    String seal(byte[][] keys, String sessionId, String message) throws Exception {
        SignedJWT jws = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.HS256).keyID(sessionId).build(),
                new JWTClaimsSet.Builder().claim("msg", message).build());
        jws.sign(new MACSigner(keys[1]));
        JWEObject jwe = new JWEObject(new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
                .contentType("JWT").keyID(sessionId).customParam("aad", "msg").build(), new Payload(jws));
        jwe.encrypt(new DirectEncrypter(keys[0]));
        return jwe.serialize();
    }

    String open(byte[][] keys, String payload) throws Exception {
        JWEObject jwe = JWEObject.parse(payload);
        jwe.decrypt(new DirectDecrypter(keys[0]));
        SignedJWT jws = jwe.getPayload().toSignedJWT();
        if (!jws.verify(new MACVerifier(keys[1]))) {
            throw new Exception("message signature fails");
        }
        return (String) jws.getJWTClaimsSet().getClaim("msg");
    }

    // ---- primitives ----

    String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(unhex(settings.appSecretHex), "HmacSHA256"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    static String kcv(byte[] desKey) throws Exception {
        return hex(des(Cipher.ENCRYPT_MODE, "DESede/ECB/NoPadding", desKey, new byte[8])).substring(0, 6);
    }

    static byte[] des(int mode, String transformation, byte[] key, byte[] data) throws Exception {
        byte[] key24 = new byte[24];
        System.arraycopy(key, 0, key24, 0, 16);
        System.arraycopy(key, 0, key24, 16, 8);
        Cipher cipher = Cipher.getInstance(transformation);
        if (transformation.contains("CBC")) {
            cipher.init(mode, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(new byte[8]));
        } else {
            cipher.init(mode, new SecretKeySpec(key24, "DESede"));
        }
        return cipher.doFinal(data);
    }

    static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    static byte[] rsaDecrypt(PrivateKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String str(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "null";
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
