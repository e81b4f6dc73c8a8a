/*
 * Relays the outcome of a key-replenishment notification to the host. handle requires the
 * issuerID, cardID, statusCode and error parameters and a message type of
 * replenishKeyNotifyRequest. It sends those values as a replenishKeyResultRequest, together with
 * the token id and the service's login and session ids. The host's error and response code then go
 * to the callback. doInBackground does nothing; all the work happens in handle.
 */
package com.quamera.nofsdk.util;

import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.model.NotificationRequest;
import com.zalnovex.nets.hcesdk.model.NotificationResponse;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.message.MAPReplenishKeyResultRequest;
import com.zalnovex.netspay.host.message.MAPReplenishKeyResultResponse;
import com.zalnovex.netspay.task.SecureMessageAsyncTask;

@Deprecated
public class NotificationReplenishProcessor
extends SecureMessageAsyncTask
implements RequestHandler<NotificationRequest, NotificationResponse, String> {
    public static final String TAG = "com.quamera.nofsdk.o.f0";

    @Override
    public Object doInBackground(Object[] objectArray) {
        return null;
    }

    @Override
    public void handle(NotificationRequest notificationRequest, StatusCallback<NotificationResponse, String> statusCallback) {
        // Each missing field yields SDK_ERROR and stops the method. When several fields are
        // absent, the order decides which log line appears.
        if (notificationRequest == null) {
            Log.e(TAG, "Null notification request");
            statusCallback.failure("SDK_ERROR");
            return;
        }
        if (notificationRequest.getParameter("issuerID") == null) {
            Log.e(TAG, "No issuer id");
            statusCallback.failure("SDK_ERROR");
            return;
        }
        if (notificationRequest.getParameter("cardID") == null) {
            Log.e(TAG, "No card id");
            statusCallback.failure("SDK_ERROR");
            return;
        }
        if (notificationRequest.getParameter("statusCode") == null) {
            Log.e(TAG, "No status code");
            statusCallback.failure("SDK_ERROR");
            return;
        }
        // The error parameter must be present whatever statusCode says; an empty string passes,
        // while null does not.
        if (notificationRequest.getParameter("error") == null) {
            Log.e(TAG, "No error");
            statusCallback.failure("SDK_ERROR");
            return;
        }
        if (notificationRequest.getMessageType() == null) {
            Log.e(TAG, "No message type");
            statusCallback.failure("SDK_ERROR");
            return;
        }
        // The type check ignores case. A mismatch returns without invoking the callback, which
        // leaves the caller with no result.
        if (!notificationRequest.getMessageType().equalsIgnoreCase("replenishKeyNotifyRequest")) {
            Log.e(TAG, "wrong notification request type");
            return;
        }
        String cardId = (String)notificationRequest.getParameter("cardID");
        String issuerId = (String)notificationRequest.getParameter("issuerID");
        // tokenID is not validated above, so it may be null and is sent that way.
        String tokenId = (String)notificationRequest.getParameter("tokenID");
        String statusCode = (String)notificationRequest.getParameter("statusCode");
        String error = (String)notificationRequest.getParameter("error");
        MAPReplenishKeyResultRequest mapRequest = new MAPReplenishKeyResultRequest();
        // The outgoing message type differs from the incoming one: a notify request comes in and a
        // result request goes out.
        mapRequest.setMessageType("replenishKeyResultRequest");
        mapRequest.setVersion("1.0");
        mapRequest.setCardID(cardId);
        mapRequest.setIssuerID(issuerId);
        mapRequest.setTokenID(tokenId);
        mapRequest.setStatusCode(statusCode);
        mapRequest.setError(error);
        try {
            // If getInstance throws, the request is still sent, without a login or session id.
            mapRequest.setLoginID(NetspayService.getInstance().get("LOGIN_ID"));
            mapRequest.setSessionID(NetspayService.getInstance().get("LOGIN_SESSION_ID"));
        }
        catch (ServiceNotInitializedException serviceNotInitializedException) {
            // login and session ids stay unset
        }
        MAPReplenishKeyResultResponse mapResponse = (MAPReplenishKeyResultResponse)this.sendSecureMessaging(mapRequest, MAPReplenishKeyResultResponse.class);
        // Only a missing reply counts as a failure; any reply, whatever its respCode, is reported
        // as success.
        if (mapResponse == null) {
            statusCallback.failure("SDK_ERROR");
            return;
        }
        NotificationResponse notificationResponse = new NotificationResponse();
        notificationResponse.setError(mapResponse.getError());
        notificationResponse.setRespCode(mapResponse.getRespCode());
        statusCallback.success(notificationResponse);
    }
}
