// Stand-in for the VTrack threat-intelligence server of the device-security SDK, which is not
// here. A small HTTPS server (one TLS server socket, HTTP/1.1 with Connection: close) on 127.0.0.1 with its own self-signed
// certificate: it keeps each report posted to it under its path and answers with the report's
// number; a GET answers the last report kept under the same path, or 404. Tests start it, trust
// and pin its certificate, and give its URL as AppConfig.serverUrl.
package vtrack;


import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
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
import javax.net.ssl.SSLServerSocket;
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

    private final SSLServerSocket server;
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
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread serving = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    handle(socket);
                } catch (Exception e) {
                    // a client that refused the handshake, or the server closed
                }
            }
        });
        serving.setDaemon(true);
        serving.start();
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
        // Read back through the JDK's own factory, whichever providers are installed.
        return (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509", "SUN")
                .generateCertificate(new java.io.ByteArrayInputStream(generator.generate(keys.getPrivate()).getEncoded()));
    }

    public String url() {
        return "https://127.0.0.1:" + server.getLocalPort();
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

    public void stop() throws IOException {
        server.close();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String[] requestLine = readLine(in).split(" ");
        String method = requestLine[0];
        String path = requestLine[1].split("\\?")[0];
        int length = 0;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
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
            reports.add(new Report(method, path, new String(body, StandardCharsets.UTF_8)));
            status = 200;
            answer = "{\"id\":" + reports.size() + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}
