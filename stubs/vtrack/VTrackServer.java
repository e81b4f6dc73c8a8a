// Stand-in for the VTrack threat-intelligence server of the device-security SDK, which is not
// here. A small HTTPS server (com.sun.net.httpserver) on 127.0.0.1 with its own self-signed
// certificate: it keeps each report posted to it under its path and answers with the report's
// number; a GET answers the last report kept under the same path, or 404. Tests start it, trust
// and pin its certificate, and give its URL as AppConfig.serverUrl.
package vtrack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

public final class VTrackServer {

    /** One request the server took. */
    public static final class Report {
        public final String method;
        public final String path;
        public final String body;

        Report(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpsServer server;
    private final X509Certificate certificate;
    private final List<Report> reports = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean available = true;

    public VTrackServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        certificate = selfSigned(keys);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", keys.getPrivate(), new char[0], new Certificate[]{certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
    }

    @SuppressWarnings("deprecation")
    private static X509Certificate selfSigned(KeyPair keys) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=127.0.0.1");
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        generator.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        return generator.generate(keys.getPrivate());
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public X509Certificate certificate() {
        return certificate;
    }

    /** While unavailable the server answers every request with 503 and keeps nothing. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public List<Report> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        }
        int status;
        String answer;
        if (!available) {
            status = 503;
            answer = "{\"error\":\"unavailable\"}";
        } else if ("GET".equals(method)) {
            Report last = null;
            for (Report report : reports()) {
                if (report.path.equals(path) && !"GET".equals(report.method)) {
                    last = report;
                }
            }
            status = last != null ? 200 : 404;
            answer = last != null ? last.body : "{\"error\":\"not found\"}";
        } else {
            reports.add(new Report(method, path, body.toString("UTF-8")));
            status = 200;
            answer = "{\"id\":" + reports.size() + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
