/*
 * Validates an incoming lifecycle-update notification and forwards the new card state to the host.
 * handle first checks for the request, its issuerID, cardState and cardID parameters, and its
 * message type. It then turns cardState into a CardAction and sends the card id, issuer id, state
 * and the service's uid through sendSecureMessaging. The host's error and response code go back to
 * the callback. doInBackground does nothing; all the work happens in handle.
 */
package com.quamera.nofsdk.util;

import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.model.CardAction;
import com.zalnovex.nets.hcesdk.model.NotificationRequest;
import com.zalnovex.nets.hcesdk.model.NotificationResponse;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.message.MAPLifecycleUpdateRequest;
import com.zalnovex.netspay.host.message.MAPLifecycleUpdateResponse;
import com.zalnovex.netspay.task.SecureMessageAsyncTask;

@Deprecated
public class LifecycleUpdateProcessor
extends SecureMessageAsyncTask
implements RequestHandler<NotificationRequest, NotificationResponse, String> {
    public static final String TAG = "com.quamera.nofsdk.o.d0";

    @Override
    public Object doInBackground(Object[] objectArray) {
        return null;
    }

    @Override
    public void handle(NotificationRequest notificationRequest, StatusCallback<NotificationResponse, String> statusCallback) {
        // Checks run in a fixed order and stop at the first missing field. Each one reports the
        // same SDK_ERROR, so only the log line tells them apart.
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
        if (notificationRequest.getParameter("cardState") == null) {
            Log.e(TAG, "No card state");
            statusCallback.failure("SDK_ERROR");
            return;
        }
        if (notificationRequest.getParameter("cardID") == null) {
            Log.e(TAG, "No card id");
            statusCallback.failure("SDK_ERROR");
            return;
        }
        if (notificationRequest.getMessageType() == null) {
            Log.e(TAG, "No message type");
            statusCallback.failure("SDK_ERROR");
            return;
        }
        // A message of another type returns without calling the callback at all, unlike every
        // other rejection here, so a caller waiting on the callback gets no answer.
        if (!notificationRequest.getMessageType().equalsIgnoreCase("lifecycleUpdateRequest")) {
            Log.e(TAG, "wrong notification request type");
            return;
        }
        // cardID and issuerID are known to be non-null from the checks above.
        String cardId = (String)notificationRequest.getParameter("cardID");
        String issuerId = (String)notificationRequest.getParameter("issuerID");
        String loginId = (String)notificationRequest.getParameter("loginID");
        CardAction cardAction;
        try {
            // Enum.valueOf needs the exact constant name, so a value that differs only in case is
            // rejected as an unknown card state.
            cardAction = CardAction.valueOf((String)notificationRequest.getParameter("cardState"));
        }
        catch (IllegalArgumentException illegalArgumentException) {
            Log.e(TAG, "Unknown card state");
            statusCallback.failure("SDK_ERROR");
            return;
        }
        MAPLifecycleUpdateRequest mapRequest = new MAPLifecycleUpdateRequest();
        mapRequest.setMessageType("lifecycleUpdateRequest");
        mapRequest.setVersion("1.0");
        try {
            // If the service is not initialised, the request is still sent, only without a uid.
            mapRequest.setUid(NetspayService.getInstance().get("KEY_UID"));
        }
        catch (ServiceNotInitializedException serviceNotInitializedException) {
            // uid stays unset
        }
        mapRequest.setCardID(cardId);
        mapRequest.setIssuerID(issuerId);
        mapRequest.setCardState(cardAction.toString());
        MAPLifecycleUpdateResponse mapResponse = (MAPLifecycleUpdateResponse)this.sendSecureMessaging(mapRequest, MAPLifecycleUpdateResponse.class);
        if (mapResponse == null) {
            statusCallback.failure("SDK_ERROR");
            return;
        }
        // Success is reported whenever any reply arrives. The host's error and respCode are copied
        // through for the caller to inspect.
        NotificationResponse notificationResponse = new NotificationResponse();
        notificationResponse.setError(mapResponse.getError());
        notificationResponse.setRespCode(mapResponse.getRespCode());
        statusCallback.success(notificationResponse);
    }
}
