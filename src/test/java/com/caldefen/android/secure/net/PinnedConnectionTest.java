package com.caldefen.android.secure.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldefen.android.AppConfig;
import com.caldefen.android.ErrorReporter;
import com.caldefen.android.PinningExtendedTrustManager;

import org.apache.http.client.methods.HttpGet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManager;
import javax.security.auth.x500.X500Principal;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinnedConnectionTest {
    private static SSLServerSocket server;
    private static X509Certificate serverCert;

    @SuppressWarnings("deprecation")
    private static X509Certificate selfSigned(KeyPair keys) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=127.0.0.1");
        // nanoTime as the serial keeps the certificates made in one run distinct.
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        generator.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        return generator.generate(keys.getPrivate());
    }

    @BeforeClass
    public static void startLocalServer() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair keys = kpg.generateKeyPair();
        serverCert = selfSigned(keys);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", keys.getPrivate(), "pw".toCharArray(), new Certificate[]{serverCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "pw".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // No trust managers are given on the server side, and it asks no certificate of the
        // client.
        context.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port. The tests read it back with getLocalPort.
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0);
        // Answers each connection with a 200 and the two-byte body "ok", then closes it. A refused
        // handshake only ends that connection, and the loop goes on.
        Thread serving = new Thread(() -> {
            while (!server.isClosed()) {
                try (java.net.Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[4096];
                    in.read(buf);
                    OutputStream out = s.getOutputStream();
                    // Content-Length 2 with Connection: close lets the client finish reading
                    // without waiting for more.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception e) {
                    // handshake refused by the client, or server closed
                }
            }
        });
        // A daemon, so the accept loop never keeps the JVM alive. Closing the socket ends accept,
        // and the loop stops on isClosed.
        serving.setDaemon(true);
        serving.start();

        // The platform trust store of this test machine holds the local server's certificate.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("local", serverCert);
        File trustFile = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "pw".toCharArray());
        }
        // The platform check reads these properties. With the certificate trusted there, only the
        // pin check can refuse this server.
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "pw");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void stopLocalServer() throws Exception {
        server.close();
    }

    private static int get() throws Exception {
        URL url = new URL("https://127.0.0.1:" + server.getLocalPort() + "/");
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // As SecureHttpUrlConnection sets up each request (the device gives no client certificate).
        SecureHttpUrlConnection.applyHostnameVerifier(connection);
        // The null key managers reflect that the device gives no client certificate. The only
        // trust manager holds this host's pins.
        connection.setSSLSocketFactory(new SecureSSLSocketFactory(null, new TrustManager[]{ErrorReporter.createTrustManager(url.getHost())}));
        // Timeouts turn a hung handshake or read into an exception instead of a stuck test.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            return connection.getResponseCode();
        } finally {
            // disconnect runs also when getResponseCode throws, which is the expected path after a
            // pin mismatch.
            connection.disconnect();
        }
    }

    private static int getWithSecureHttpClient() throws Exception {
        SecureHttpClient client = new SecureHttpClient();
        try {
            // By name: httpclient's connection operator checks the host name of the address it
            // resolved, which for a bare IP would be a reverse lookup.
            return client.execute(new HttpGet("https://localhost:" + server.getLocalPort() + "/")).getStatusLine().getStatusCode();
        } finally {
            // Shutting down the connection manager frees its connections, also when execute
            // throws.
            client.getConnectionManager().shutdown();
        }
    }

    @Test
    public void secureHttpClientChecksThePinsOfTheHostItConnectsTo() throws Exception {
        // The pin is the digest of the certificate the server presents, so the platform and the
        // pin both accept it.
        pin("localhost", serverCert);
        assertEquals(200, getWithSecureHttpClient());

        // The pin now names another key's certificate, so the served certificate matches no pin.
        pinAnotherCertificate("localhost");
        try {
            getWithSecureHttpClient();
            fail("a server whose certificate matches no pin was accepted");
        } catch (javax.net.ssl.SSLException expected) {
            // The platform trusts the certificate: the refusal is the pin check's.
            assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof CertificateException);
        }

        // A host with no pins is checked by the platform alone.
        AppConfig.pinnedCertificates.remove("localhost");
        assertEquals(200, getWithSecureHttpClient());
    }

    @Test
    public void serverIsAcceptedOnlyWhenItsCertificateMatchesAPin() throws Exception {
        pin("127.0.0.1", serverCert);
        // The request goes by IP, so the pin must be keyed by 127.0.0.1.
        assertEquals(200, get());

        pinAnotherCertificate("127.0.0.1");
        try {
            get();
            fail("a server whose certificate matches no pin was accepted");
        } catch (javax.net.ssl.SSLException expected) {
            // refused during the handshake
        }
    }

    /**
     * Replaces the host's pins with a single entry: the digest of this certificate's DER encoding.
     */
    private static void pin(String host, X509Certificate certificate) throws Exception {
        AppConfig.pinnedCertificates.put(host,
                Collections.singletonList(PinningExtendedTrustManager.digestCertificate(certificate.getEncoded())));
    }

    /** Pins the host to a certificate that the server does not have. */
    private static void pinAnotherCertificate(String host) throws Exception {
        // A new key pair gives another certificate, so its digest cannot match the server's.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        pin(host, selfSigned(kpg.generateKeyPair()));
    }
}
