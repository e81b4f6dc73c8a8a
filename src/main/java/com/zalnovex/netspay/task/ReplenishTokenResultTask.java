/*
 * Validates a replenish-key notification and sends its result to the host. Its fields are copied
 * into a "replenishKeyResultRequest" along with the instance ID, UID, login ID and session ID held
 * by NetspayService. The request goes through the inherited sendSecureMessaging, which expects a
 * MAPReplenishKeyResultResponse. onPostExecute passes the reply's error and response code to the
 * callback, and a "96" code is then recorded through updateRespCode96.
 */
package com.zalnovex.netspay.task;

import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.model.NotificationRequest;
import com.zalnovex.nets.hcesdk.model.NotificationResponse;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.message.MAPReplenishKeyResultRequest;
import com.zalnovex.netspay.host.message.MAPReplenishKeyResultResponse;
import com.quamera.nofsdk.util.Logger;

/**
 * Sends the result of a replenish key notification to the host.
 *
 */
public class ReplenishTokenResultTask extends SecureMessageAsyncTask {

    public static final String LOGTAG = "com.zalnovex.netspay.task.ReplenishTokenResultTask";

    /**
     * Receives "SDK_ERROR" whenever doInBackground returns null, otherwise a NotificationResponse
     * built from the host reply.
     */
    public StatusCallback<NotificationResponse, String> statusCallback;

    public NotificationRequest notificationRequest;

    public ReplenishTokenResultTask (NotificationRequest notificationRequest, StatusCallback<NotificationResponse, String>book) {
        this.notificationRequest = notificationRequest;
        this.statusCallback = book;
    }

    @Override
    public Object doInBackground(Object[] parms) {

        try {
            NetspayService mService = NetspayService.getInstance();
            if (this.notificationRequest == null) {
                Log.e(LOGTAG,"Null notification request");
                return null;
            }
            if (notificationRequest.getParameter("issuerID") == null) {
                Log.e(LOGTAG,"No issuer id");
                return null;
            }
            if (notificationRequest.getParameter("cardID") == null) {
                Log.e(LOGTAG,"No card id");
                return null;
            }
            if (notificationRequest.getParameter("statusCode") == null) {
                Log.e(LOGTAG,"No status code");
                return null;
            }
            if (notificationRequest.getParameter("error") == null) {
                Log.e(LOGTAG,"No error");
                return null;
            }
            if (notificationRequest.getMessageType() == null) {
                Log.e(LOGTAG,"No message type");
                return null;
            }
            if (!notificationRequest.getMessageType().equalsIgnoreCase("replenishKeyNotifyRequest")) {
                Log.e(LOGTAG,"wrong notification request type");
                return null;
            }

            
            // These casts throw ClassCastException for non-String parameters. Only
            // ServiceNotInitializedException is caught here, so that exception leaves
            // doInBackground.
            String cardID = (String)notificationRequest.getParameter("cardID");
            String issuerID = (String) notificationRequest.getParameter("issuerID");
            String tokenID = (String) notificationRequest.getParameter("tokenID");
            String statusCode = (String) notificationRequest.getParameter("statusCode");
            String error = (String) notificationRequest.getParameter("error");

            MAPReplenishKeyResultRequest request = new MAPReplenishKeyResultRequest();
            request.setMessageType("replenishKeyResultRequest");
            request.setVersion("2.0");
            request.setInstanceID(mService.get("KEY_INSTANCE_ID"));
            request.setUID(mService.get("KEY_UID"));
            request.setCardID(cardID);
            request.setIssuerID(issuerID);
            request.setTokenID(tokenID);
            request.setStatusCode(statusCode);
            request.setError(error);
            // If this lookup fails, loginID and sessionID stay unset but the request is still
            // sent.
            try {
                request.setLoginID(NetspayService.getInstance().get("LOGIN_ID"));
                request.setSessionID(NetspayService.getInstance().get("LOGIN_SESSION_ID"));
            } catch (ServiceNotInitializedException e) {
                Logger.logException(LOGTAG,e.getMessage(),e);
            }
            return sendSecureMessaging(request, MAPReplenishKeyResultResponse.class);
        } catch (ServiceNotInitializedException e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(Object response) {
        if (response == null) {
            statusCallback.failure("SDK_ERROR");
            return;
        }

        // This cast relies on sendSecureMessaging returning an instance of the class passed to it.
        MAPReplenishKeyResultResponse resp = (MAPReplenishKeyResultResponse) response;

        NotificationResponse updateNotificationResponse = new NotificationResponse();
        updateNotificationResponse.setError(resp.getError());
        updateNotificationResponse.setRespCode(resp.getRespCode());
        statusCallback.success(updateNotificationResponse);

        // Runs after success is delivered, so the "96" flag is saved after the callback has
        // already run.
        updateRespCode96(resp.getRespCode());
    }


}
