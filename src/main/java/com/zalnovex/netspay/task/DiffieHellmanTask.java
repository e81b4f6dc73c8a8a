/*
 * Runs the Diffie-Hellman key exchange with the host in the background and, when the host answers
 * with its public key, installs the resulting key material and moves on to application login. The
 * worker thread builds a DHRequest from the local public value, device ID, app ID and a cached
 * salted APK digest. The UI-thread step stores the host's instance ID and wrapped key and clears
 * any stored update-needed marker. Failures reach the caller only through statusCallback.failure
 * with an SDK_ERROR code.
 */
package com.zalnovex.netspay.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.HostAdaptor;
import com.zalnovex.netspay.host.message.DHRequest;
import com.zalnovex.netspay.host.message.DHResponse;
import com.quamera.nofsdk.util.CryptoHelper;
import com.quamera.nofsdk.util.DeviceIdManager;
import com.quamera.nofsdk.util.Logger;
import com.quamera.nofsdk.util.SharedPrefs;

import java.io.File;
import java.io.FileInputStream;

/**
 * The async task that performs the Diffie-Hellman key exchange and then starts the application login
 */
public class DiffieHellmanTask extends AsyncTask<Void, Void, DHResponse> {
    public static final String LOGTAG = DiffieHellmanTask.class.getName();

    public StatusCallback<String, String> statusCallback;

    public DiffieHellmanTask(StatusCallback<String, String> statusCallback) {
        super();
        Logger.debug(LOGTAG, "new DiffieHellmanTask");
        this.statusCallback = statusCallback;
    }

    /**
     * Success only logs and does not call the callback's success, since the callback is handed on
     * to the login that follows; with no callback nothing happens at all.
     */
    private void processCallback(boolean respCode, String respMessage) {
        if (statusCallback != null) {
            if (respCode) {
                Logger.debug(LOGTAG, "DH Success: " + respMessage);
            } else {
                Logger.debug(LOGTAG, "DH Failed: " + respMessage);
                statusCallback.failure(respMessage);
            }
        }
    }

    /**
     * Clears the update-needed markers from the NETSPAY_CONFIG preferences once an exchange
     * succeeds; commit writes them synchronously.
     */
    private void removeRespCode96() {
        try {
            SharedPreferences.Editor editor;
            Context context = NetspayService.getInstance().getContext();
            editor = SharedPrefs.getPrefsEditor(context, "NETSPAY_CONFIG");
            editor.remove("needUpdate");
            editor.remove("needUpdate_AppID");
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Marks an update as needed only for host code 96: "96" stores needUpdate="t" and
     * needUpdate_AppID set to the current KEY_APP_ID, while null or "05" stores nothing.
     */
    private void updateRespCode96(String respCode) {
        try {
            if (respCode != null && respCode.equals("96")) {
                NetspayService netspayService = NetspayService.getInstance();
                netspayService.store("needUpdate", "t");
                netspayService.store("needUpdate_AppID", netspayService.get("KEY_APP_ID"));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public DHResponse doInBackground(Void... params) {
        DHRequest dhRequest = new DHRequest();
        try {
            // A missing device ID manager throws into the catch below and is reported as plain
            // SDK_ERROR.
            final DeviceIdManager dmc = DeviceIdManager.instance;
            if (dmc == null) {
                throw new ServiceNotInitializedException();
            }
            final NetspayService netspayService = NetspayService.getInstance();
            final CryptoHelper cryptoHelper = netspayService.getSecureServiceProvider();

            dhRequest.setPubKey(SharedPrefs.toHex(cryptoHelper.getA()));
            dhRequest.setDeviceId(dmc.getDeviceId());
            dhRequest.setDeviceOs("ANDROID");
            dhRequest.setApplicationId(netspayService.get("KEY_APP_ID"));

            String apkHash = netspayService.get("KEY_APK_HASH");
            if ( apkHash == null ) {
                // salted digest of the installed APK, computed once and cached
                FileInputStream fis = new FileInputStream(new File(netspayService.getPackageCodePath()));
                apkHash = cryptoHelper.saltDigest("SHA-256",
                        cryptoHelper.messageDigestFileInputStream("SHA-256", fis),
                        cryptoHelper.getRandom(16));
                // Storing the result means the random 16-byte salt is drawn once, and later
                // exchanges reuse the same authData instead of hashing the APK again.
                netspayService.store("KEY_APK_HASH", apkHash);
            }
            dhRequest.setAuthData(apkHash);
            return HostAdaptor.getService().requestDH(dhRequest);
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
            // A message mentioning "not verified" gets the distinct code SDK_ERROR 9981, and every
            // other exception, including one with a null message, gets SDK_ERROR. Returning null
            // makes onPostExecute do nothing, so the failure is reported only once.
            if (e.getMessage() != null && e.getMessage().contains("not verified")) {
                processCallback(false, "SDK_ERROR 9981");
            } else {
                processCallback(false, "SDK_ERROR");
            }
            return null;
        }
    }

    @Override
    public void onPostExecute(DHResponse response) {
        if (response != null) {
            // A reply without a public key ends the exchange, and its response code is checked for
            // the update-needed case before failing.
            if (response.getPubKey() == null || response.getPubKey().isEmpty()) {
                Logger.error(LOGTAG, "DH no pub key - respCode: " + response.getRespCode());
                updateRespCode96(response.getRespCode());
                processCallback(false, "SDK_ERROR");
            } else {
                try {
                    byte[] pub = SharedPrefs.parseHex(response.getPubKey());
                    final NetspayService netspayService = NetspayService.getInstance();
                    final CryptoHelper cryptoHelper = netspayService.getSecureServiceProvider();
                    // If initializeWBK throws, the instance ID and wrapped key are not stored and
                    // the caller gets SDK_ERROR.
                    cryptoHelper.initializeWBK(pub, response.getKcv());
                    netspayService.store("KEY_INSTANCE_ID", response.getInstanceId());
                    String tk = response.getTk();
                    netspayService.store("KEY_WRAPPED_TK", tk);
                    removeRespCode96();
                    processCallback(true, "00");
                    // Login starts only after the keys are stored and the marker is cleared, and
                    // it receives the same callback.
                    TaskManager.getInstance().applicationLogin(statusCallback);
                } catch (Exception e) {
                    Logger.logException(LOGTAG, e);
                    processCallback(false, "SDK_ERROR");
                }
            }

        }
    }


}
