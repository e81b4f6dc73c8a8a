/*
 * Logs the application in, retrying up to three times, then sends one request object to the host
 * as an encrypted secure message and returns the raw response body to the callback. doInBackground
 * drives the login loop and then calls sendSecureMessage. sendSecureMessage reads the session keys
 * and session ID from NetspayService, encrypts the request's JSON, wraps it with
 * constructSecureRequestMessage and sends it as a synchronous POST. setURL must be called before
 * execute, since URL starts empty. Any failure becomes a null result, which the callback receives
 * as failure(null).
 */
package com.zalnovex.netspay.task;

import android.os.AsyncTask;
import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.OkhttpHelper;
import com.zalnovex.netspay.host.message.MAPSecureRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quamera.nofsdk.util.AppLoginHandler;
import com.quamera.nofsdk.util.CryptoUtil;
import com.quamera.nofsdk.util.JweDecryptor;
import com.quamera.nofsdk.util.Logger;
import com.quamera.nofsdk.util.SharedPrefs;

import okhttp3.Response;

public class NofRegistrationPinTask extends AsyncTask<Object, Void, String> {

    public Gson gson;
    public OkhttpHelper okhttpHelper;
    public StatusCallback<String, String> callback;

    public String URL = "";

    public NofRegistrationPinTask(OkhttpHelper okhttpHelper, StatusCallback<String, String> callback) {
        this.callback = callback;
        this.okhttpHelper = okhttpHelper;
        this.gson = new Gson();
    }

    public static final String LOGTAG = NofRegistrationPinTask.class.getName();
    public final int MAX_LOGIN_ATTEMPTS = 3;

    /**
     * Create the secure request message
     * 
     * @param applicationMessagePayload the encrypted application payload
     * @return the secure request, or null if the service is not initialized
     */
    private MAPSecureRequest constructSecureRequestMessage(String applicationMessagePayload) {
        String instanceId, appId, sessionId;
        try {
            NetspayService netspayService = NetspayService.getInstance();
            appId = netspayService.get("KEY_APP_ID");
            sessionId = netspayService.get("APPLICATION_SESSION_ID");
            instanceId = netspayService.get("KEY_INSTANCE_ID");

            MAPSecureRequest mapSecureRequest = new MAPSecureRequest();
            mapSecureRequest.setApplicationID(appId);
            mapSecureRequest.setSessionID(sessionId);
            mapSecureRequest.setInstanceId(instanceId);
            mapSecureRequest.setPayload(applicationMessagePayload);
            return mapSecureRequest;
        } catch (ServiceNotInitializedException e) {
            Logger.logException(LOGTAG, e);
        }
        return null;
    }

    /**
     * Sends a secure message
     * 
     * @param msgRequest
     *            the message to send
     * @return the secure response
     */
    public String sendSecureMessage(Object msgRequest) {
        // The pretty-printing Gson serves only this debug log; the compact gson field serialises
        // what is actually sent.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Logger.debug(LOGTAG, "Nof Registration PIN Request in JSON: " + gson.toJson(msgRequest));

        try {
            NetspayService netspayService = NetspayService.getInstance();
            String encKey, macKey, sessionId;
            encKey = netspayService.get("SESSION_ENC_KEY");
            macKey = netspayService.get("SESSION_MAC_KEY");
            sessionId = netspayService.get("APPLICATION_SESSION_ID");
            // These values are only read here, so they must already be present from login; if any
            // one is missing, the method returns null.
            if (encKey == null || macKey == null || sessionId == null) {
                Log.w(LOGTAG,
                        "enckey, mackey or app session ID is null after login. Returning with failure");
                return null;
            }
            // The stored keys are decoded and then parsed from hex into the raw bytes that the
            // encryptor takes.
            String decodedEncKey = CryptoUtil.decodeKey(encKey);
            String decodedmacKey = CryptoUtil.decodeKey(macKey);

            byte[] encKeyByte = SharedPrefs.parseHex(decodedEncKey);
            byte[] macKeyByte = SharedPrefs.parseHex(decodedmacKey);

            String externalAad = "msg";
            // The session ID and the fixed external AAD "msg" are bound into the encrypted payload
            // along with both session keys.
            String payload = JweDecryptor.encrypt(encKeyByte, macKeyByte, sessionId, externalAad,
                    this.gson.toJson(msgRequest));

            MAPSecureRequest msgsRequest = constructSecureRequestMessage(payload);
            if (msgsRequest == null) {
                Exception ee = new Exception("secureRequest is null");
                Logger.logException(LOGTAG, ee);
                return null;
            }

            String secureRequest = this.gson.toJson(msgsRequest);
            // The POST blocks this worker thread, and the body is returned as received, without
            // decryption, so callers get the secure response text.
            Response resp = okhttpHelper.sendPostRequestSynchronous(URL, null, null, secureRequest);

            String secureResponse;
            if (resp != null && resp.body() != null) {
                secureResponse = resp.body().string();
            } else {
                Exception ee = new Exception("secureResponse is null");
                Logger.logException(LOGTAG, ee);
                return null;
            }
            return secureResponse;

        } catch (Exception e) {
            // Any exception, including one from reading the body, is logged and turns into null.
            Log.e(LOGTAG, e.getMessage(), e);
        }
        return null;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    @Override
    public String doInBackground(Object... params) {

        if (params == null || params.length == 0) {
            Logger.debug(LOGTAG, "The payload Request Message was not present!");
            return null;
        }

        int i;
        boolean isLoginSuccesful = false;

        // Retry the application login up to MAX_LOGIN_ATTEMPTS times.
        AppLoginHandler loginHandler = new AppLoginHandler();
        loginHandler.logPrefix = LOGTAG;
        // The loop stops on the first "00": success on the first try leaves i at 1, while three
        // other codes leave i at 3, which the message below reports.
        for (i = 0; !isLoginSuccesful && i < MAX_LOGIN_ATTEMPTS; i++) {
            String respCode = loginHandler.loginAndHandleResponse();
            isLoginSuccesful = "00".equals(respCode);
        }

        // Login failed even after retries
        if (!isLoginSuccesful) {
            Logger.debug(LOGTAG, "Could not do registration, Login failed after [" + i
                    + "] attempts");
            return null;
        }

        // Only the first parameter is sent, and any further ones are ignored.
        return sendSecureMessage(params[0]);
    }

    @Override
    public void onPostExecute(String result) {

        // A cancelled task drops its callback without calling it.
        if (isCancelled()) {
            callback = null;
            return;
        }

        if (result != null) {

            callback.success(result);

        } else {

            // result is always null here, so failure carries no message.
            callback.failure(result);

        }
        // Clearing the reference lets the callback be released once the outcome has been
        // delivered.
        callback = null;


    }
}
