/*
 * Sends a card lifecycle action to the host and converts the host's reply for a status callback.
 * handle copies the card id, token id and action from the request, adds the service's stored uid
 * and sends the message through the inherited sendSecureMessaging. The card state string in the
 * reply is then mapped onto CardState. doInBackground does nothing, so all the work happens inside
 * handle.
 */
package com.quamera.nofsdk.util;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.model.CardState;
import com.zalnovex.nets.hcesdk.model.LifecycleManagementRequest;
import com.zalnovex.nets.hcesdk.model.LifecycleManagementResponse;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.message.MAPLifecycleManagementRequest;
import com.zalnovex.netspay.host.message.MAPLifecycleManagementResponse;
import com.zalnovex.netspay.task.SecureMessageAsyncTask;
import com.google.gson.Gson;

@Deprecated
public class LifecycleManagementProcessor
extends SecureMessageAsyncTask
implements RequestHandler<LifecycleManagementRequest, LifecycleManagementResponse, String> {
    public static final String TAG = "com.quamera.nofsdk.o.c0";

    /**
     * Returns null without doing any work; the request is driven through handle, not by executing
     * the task.
     */
    @Override
    public Object doInBackground(Object[] objects) {
        return null;
    }

    @Override
    public void handle(LifecycleManagementRequest lifecycleManagementRequest, StatusCallback<LifecycleManagementResponse, String> statusCallback) {
        try {
            // Throws ServiceNotInitializedException when the service is not set up. That skips the
            // request entirely and reports SDK_ERROR.
            NetspayService netspayService = NetspayService.getInstance();
            Logger.debug(TAG, "in LifecycleManagementRequestProcessor ");
            MAPLifecycleManagementRequest mAPLifecycleManagementRequest = new MAPLifecycleManagementRequest();
            mAPLifecycleManagementRequest.setMessageType("lifecycleRequest");
            mAPLifecycleManagementRequest.setVersion("1.0");
            mAPLifecycleManagementRequest.setCardID(lifecycleManagementRequest.getCardID());
            mAPLifecycleManagementRequest.setTokenID(lifecycleManagementRequest.getTokenID());
            mAPLifecycleManagementRequest.setAction(lifecycleManagementRequest.getAction().toString());
            mAPLifecycleManagementRequest.setUid(netspayService.get("KEY_UID"));
            MAPLifecycleManagementResponse mAPLifecycleManagementResponse = (MAPLifecycleManagementResponse)this.sendSecureMessaging(mAPLifecycleManagementRequest, MAPLifecycleManagementResponse.class);
            // The result of sendSecureMessaging is checked only for null.
            if (mAPLifecycleManagementResponse == null) {
                Logger.error(TAG, "null response for lift cycle managemtn");
                statusCallback.failure("SDK_ERROR");
                return;
            }
            Logger.debug(TAG, "parsing response : " + new Gson().toJson(mAPLifecycleManagementResponse));
            // Without a card state there is nothing to map, so this case fails instead of
            // returning an empty success.
            if (mAPLifecycleManagementResponse.getCardState() == null) {
                Logger.error(TAG, "null card state");
                statusCallback.failure("SDK_ERROR");
                return;
            }
            LifecycleManagementResponse lifecycleManagementResponse = new LifecycleManagementResponse();
            lifecycleManagementResponse.setCardID(mAPLifecycleManagementResponse.getCardID());
            // Matching ignores case, so DELETED and Deleted both map to CardState.deleted. Any
            // other value leaves the card state unset but still reports success.
            if (mAPLifecycleManagementResponse.getCardState().equalsIgnoreCase("deleted")) {
                lifecycleManagementResponse.setCardState(CardState.deleted);
            } else if (mAPLifecycleManagementResponse.getCardState().equalsIgnoreCase("active")) {
                lifecycleManagementResponse.setCardState(CardState.active);
            } else if (mAPLifecycleManagementResponse.getCardState().equalsIgnoreCase("suspended")) {
                lifecycleManagementResponse.setCardState(CardState.suspended);
            }
            // The host's response code is passed through unexamined, so success here does not mean
            // the host accepted the action; callers must check respCode.
            lifecycleManagementResponse.setRespCode(mAPLifecycleManagementResponse.getRespCode());
            statusCallback.success(lifecycleManagementResponse);
            return;
        }
        catch (ServiceNotInitializedException serviceNotInitializedException) {
            // service not initialised: reported as SDK_ERROR
            statusCallback.failure("SDK_ERROR");
            return;
        }
    }
}
