package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

/**
 * Entry of the ZoOm SDK: version, licence initialization, status and the customization of the
 * session screens. The licence is checked by the licence server whose address is the setting
 * {@link #LICENSE_SERVER_URL} (a system property); without an answer the SDK reports
 * {@link ZoomSDKStatus#NETWORK_ISSUES}.
 */
public final class ZoomSDK {

    /**
     * This is the name of the system property that holds the server's base address, not the
     * address itself. When the property is unset, the check reports NETWORK_ISSUES.
     */
    public static final String LICENSE_SERVER_URL = "jalvolia.zoom.license.url";

    /**
     * Sent to the server as sdkVersion and returned by version().
     */
    private static final String VERSION = "8.12.1";

    /**
     * Views read this field directly at layout time. Replacing it does not redraw views that are
     * already laid out.
     */
    public static ZoomCustomization currentCustomization = new ZoomCustomization();
    public static ZoomCustomization lowLightCustomization;
    public static ZoomAuditTrailType auditTrailType = ZoomAuditTrailType.FULL_RESOLUTION;
    // set by the session screen while it shows the low-light customization
    static boolean lightingModeActive;
    static boolean forceWhiteBackground;
    static boolean useDefaultBackground;

    /**
     * volatile because the licence thread writes it and getStatus reads it from any thread.
     */
    private static volatile ZoomSDKStatus status = ZoomSDKStatus.NEVER_INITIALIZED;

    public interface InitializeCallback {
        void onCompletion(boolean successful);
    }

    private ZoomSDK() {
    }

    public static String version() {
        return VERSION;
    }

    /** Loads nothing ahead of a session: returns at once. */
    public static void preload(Context context) {
    }

    public static void setAuditTrailType(ZoomAuditTrailType type) {
        auditTrailType = type;
    }

    public static void setCustomization(ZoomCustomization customization) {
        currentCustomization = customization;
    }

    public static void setLowLightCustomization(ZoomCustomization customization) {
        lowLightCustomization = customization;
    }

    /**
     * Both conditions are needed: the flag alone, with no low-light customization set, gives
     * false.
     */
    static boolean isLowLightModeActive() {
        return lightingModeActive && lowLightCustomization != null;
    }

    /**
     * The licence state, or the orientation problem that keeps an initialized SDK from starting.
     */
    public static ZoomSDKStatus getStatus(Context context) {
        ZoomSDKStatus current = status;
        // Landscape masks only INITIALIZED; every other status is reported as it is.
        if (current == ZoomSDKStatus.INITIALIZED
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ZoomSDKStatus.DEVICE_IN_LANDSCAPE_MODE;
        }
        return current;
    }

    /**
     * Checks the device licence key and licence text with the licence server on a worker thread,
     * then calls back on that thread with whether the SDK is initialized.
     */
    public static void initializeWithLicense(final Context context, final String deviceLicenseKeyIdentifier, final String licenseText,
                                             final String faceMapEncryptionKey, boolean preloadZoomSDK, final InitializeCallback callback) {
        // preload returns at once, so this flag changes nothing else.
        if (preloadZoomSDK) {
            preload(context);
        }
        // Read on the calling thread, so the worker never holds the context.
        final String packageName = context.getPackageName();
        // Each call starts a new thread. With concurrent calls, whichever finishes last sets
        // status.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // status keeps its previous value until the check returns.
                status = checkLicense(packageName, deviceLicenseKeyIdentifier, licenseText, faceMapEncryptionKey);
                if (callback != null) {
                    // Called on the worker thread, not the main thread, so UI work has to be
                    // posted.
                    callback.onCompletion(status == ZoomSDKStatus.INITIALIZED);
                }
            }
        }).start();
    }

    private static ZoomSDKStatus checkLicense(String packageName, String deviceLicenseKeyIdentifier, String licenseText, String faceMapEncryptionKey) {
        // Checked before the key and the network, so a missing or empty identifier never reaches
        // the server.
        if (deviceLicenseKeyIdentifier == null || deviceLicenseKeyIdentifier.isEmpty()) {
            return ZoomSDKStatus.INVALID_DEVICE_LICENSE_KEY_IDENTIFIER;
        }
        try {
            // Only the PEM markers are stripped. A null key throws here and becomes
            // ENCRYPTION_KEY_INVALID. The step only tests that the key parses as an RSA public key
            // in X.509 form.
            String pem = faceMapEncryptionKey.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "");
            KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
        } catch (Exception e) {
            return ZoomSDKStatus.ENCRYPTION_KEY_INVALID;
        }

        String server = System.getProperty(LICENSE_SERVER_URL);
        if (server == null) {
            return ZoomSDKStatus.NETWORK_ISSUES;
        }
        HttpURLConnection connection = null;
        try {
            // The four field names are the request format the server expects.
            JSONObject request = new JSONObject();
            request.put("deviceKeyIdentifier", deviceLicenseKeyIdentifier);
            request.put("licenseText", licenseText);
            request.put("packageName", packageName);
            request.put("sdkVersion", VERSION);

            // One trailing slash is dropped before /license is appended, so a base with or without
            // that slash gives the same URL.
            connection = (HttpURLConnection) new URL(server.replaceAll("/$", "") + "/license").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The body is written and the stream closed before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any answer other than 200 counts as NETWORK_ISSUES, and no body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ZoomSDKStatus.NETWORK_ISSUES;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            // The status field must name a ZoomSDKStatus constant exactly. An unknown name or
            // malformed JSON ends in the catch as NETWORK_ISSUES.
            return ZoomSDKStatus.valueOf(new JSONObject(body.toString("UTF-8")).getString("status"));
        } catch (Exception e) {
            // Every exception after the key check, including a thrown JSON or enum error, reports
            // NETWORK_ISSUES.
            return ZoomSDKStatus.NETWORK_ISSUES;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for an answer other than 200.
                connection.disconnect();
            }
        }
    }
}
