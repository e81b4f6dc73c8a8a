/*
 * Runs an application login off the UI thread and reports the outcome to a StatusCallback. The
 * constructor creates one AppLoginHandler that both AsyncTask phases share. doInBackground asks it
 * for the login response, and onPostExecute hands that response back to it with the NetspayService
 * instance to get a result code. A code of "00" goes to callback.success and any other code to
 * callback.failure. If the service is not initialized, only a debug log is written and the
 * callback is never called.
 */
package com.quamera.nofsdk.util;

import android.os.AsyncTask;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.message.MAPApplicationLoginResponse;

public class ApplicationLoginTask extends AsyncTask<Void, Void, MAPApplicationLoginResponse> {
    public static final String LOG_TAG = "com.quamera.nofsdk.o.i0";

    public StatusCallback<String, String> callback;

    public AppLoginHandler loginSession;

    public ApplicationLoginTask(StatusCallback<String, String> callback) {
        Logger.debug(LOG_TAG, "in ApplicationLoginTask constructor");
        this.callback = callback;

        this.loginSession = new AppLoginHandler();
        loginSession.setLogPrefix(LOG_TAG);
    }

    /**
     * Joins the bytes decoded from the hex loginId with keyData, in that order, and returns the
     * combined bytes as hex.
     */
    public static String buildLoginPayload(String loginId, byte[] keyData) {
        String payload = "";

        payload = SharedPrefs.toHex(
            SharedPrefs.concat(new byte[][]{
                SharedPrefs.hexToBytes(loginId), keyData})
        );
        return payload;
    }

    @Override
    public MAPApplicationLoginResponse doInBackground(Void... voids) {
        MAPApplicationLoginResponse loginResponse = null;

        loginResponse = loginSession.requestAppLogin();

        return loginResponse;
    }

    @Override
    public void onPostExecute(MAPApplicationLoginResponse response) {
        boolean loggedIn = false;;
        String resp = "";

        try {
            NetspayService service = NetspayService.getInstance();
            resp = loginSession.handleLoginResponse(response, service);
            // Only "00" counts as success; both branches pass the same code on, so the callback
            // receives it either way.
            if ("00".equals(resp)) {
                loggedIn = true;
                onLoginResult(loggedIn, resp);
            } else {
                onLoginResult(loggedIn, resp);
            }
        } catch (ServiceNotInitializedException e) {
            Logger.debug(LOG_TAG, e.getMessage());
        }
    }

    public final void onLoginResult(boolean loginResult, String resultDesc) {
        StatusCallback<String, String> callback = this.callback;
        // With no callback the result is dropped silently, not even logged.
        if (callback != null) {
            if (loginResult == true) {
                Logger.debug(LOG_TAG, "Application Login Success: " + resultDesc);
                callback.success(resultDesc);
            } else {
                Logger.debug(LOG_TAG, "Application Login Failed: " + resultDesc);
                callback.failure(resultDesc);
            }
        }
    }
}
