package com.caldefen.android.internal.vguard.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.caldefen.android.AppConfig;
import com.caldefen.android.CrashReporter;
import com.caldefen.android.PinningExtendedTrustManager;
import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import vtrack.VTrackServer;

@RunWith(RobolectricTestRunner.class)
// The secure OS (vkey.android.vos) is instrumented as in the payment tests: its natives answer their
// defaults, so a request goes without a client certificate.
@Config(application = Application.class, instrumentedPackages = {"com.caldefen.android.internal.vguard.cache", "vkey.android.vos"})
public class OfflineQueueTest {
    private VTrackServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new VTrackServer();
        // The platform trust store of this test machine holds the local server's certificate,
        // and the SDK pins it for 127.0.0.1.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("vtrack", server.certificate());
        // A temporary file, because javax.net.ssl.trustStore takes a path.
        File trustFile = File.createTempFile("vtrack", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "pw".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "pw");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Pins are keyed by host, and the key must match the host in serverUrl exactly.
        AppConfig.pinnedCertificates.put("127.0.0.1",
                Collections.singletonList(PinningExtendedTrustManager.digestCertificate(server.certificate().getEncoded())));

        app = RuntimeEnvironment.getApplication();
        AppConfig.setContext(app);
        AppConfig.serverUrl = server.url() + "/";
        AppConfig.encryptionKey = new byte[16];
        AppConfig.databaseHandler = new DatabaseHandler(app, "vtrack-queue");
        // Cleared so that the preferences are built again with this test's key and context, not
        // with those of an earlier test.
        SecurePreferences.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppConfig.pinnedCertificates.remove("127.0.0.1");
    }

    // Runs one pass of the queue on the test thread by calling onHandleWork directly, so the
    // server can be checked right after.
    private void runQueue() {
        ProcessHttpRequestIntentService service =
                Robolectric.buildService(ProcessHttpRequestIntentService.class).create().get();
        service.onHandleWork(new Intent(app, ProcessHttpRequestIntentService.class));
    }

    @Test
    public void crashIsQueuedAndReportedToTheServer() {
        CrashReporter reporter = new CrashReporter(new VTrackWebService(), app);
        reporter.previous = null;
        reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("card reader gone"));
        // The crash is stored before any send and stays queued until runQueue.
        assertNotNull(AppConfig.databaseHandler.getPendingRequests().get(0));

        runQueue();

        List<VTrackServer.Report> reports = server.reports();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).body.contains("card reader gone"));
        // Once the server has the report, the request leaves the queue.
        assertNull(AppConfig.databaseHandler.getPendingRequests().get(0));
    }

    @Test
    public void reportStaysQueuedWhileServerFailsAndIsSentOnceItAnswers() {
        server.setAvailable(false);
        new VTrackWebService().saveStacktrace("{\"stack\":\"offline\"}", app);
        runQueue();
        // A failed send keeps the request queued.
        assertNotNull(AppConfig.databaseHandler.getPendingRequests().get(0));

        // Within two minutes of giving up, the queue does not try again.
        server.setAvailable(true);
        runQueue();
        // The server now answers, yet nothing is sent inside the wait.
        assertTrue(server.reports().isEmpty());

        // Moves the Robolectric clock three minutes, past the two-minute wait, so the next pass
        // retries.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        runQueue();
        assertEquals(1, server.reports().size());
        assertEquals("{\"stack\":\"offline\"}", server.reports().get(0).body);
        assertNull(AppConfig.databaseHandler.getPendingRequests().get(0));
    }
}
