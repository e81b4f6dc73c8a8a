/*
 * Sends a card lifecycle request (resume, suspend or delete) and reports the outcome through a
 * ServiceCallback. The constructor turns the requested CardState into a CardAction. doInBackground
 * builds a LifecycleManagementRequest from the stored IDs plus the login ID kept in
 * NetspayService. It hands the request to a LifecycleManagementProcessor together with a
 * StatusCallback that adapts the result to the ServiceCallback. The result arrives only through
 * that callback; doInBackground itself returns null.
 */
package com.quamera.nofsdk.util;

import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.model.Card;
import com.zalnovex.nets.hcesdk.model.CardAction;
import com.zalnovex.nets.hcesdk.model.CardState;
import com.zalnovex.nets.hcesdk.model.LifecycleManagementRequest;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.api.ServiceCallback;
import com.zalnovex.netspay.task.SecureMessageAsyncTask;

import java.util.ArrayList;

public class CardLifecycleTask extends SecureMessageAsyncTask {

    public static final String LOG_TAG = "com.quamera.nofsdk.o.j0";

    public String issuerId;
    public String cardId;

    public CardAction action;

    public String tokenId;

    public ServiceCallback serviceCallback;

    public CardLifecycleTask(String cardId, String issuerId, String tokenId, CardState state, ServiceCallback callback) {
        super();

        this.issuerId = issuerId;
        this.cardId = cardId;
        // Only active, suspended and deleted map to an action: active resumes the card, suspended
        // suspends it and deleted deletes it.
        if (state == CardState.active) {
            this.action = CardAction.resume;
        } else if (state == CardState.suspended) {
            this.action = CardAction.suspend;
        } else if (state == CardState.deleted) {
            this.action = CardAction.delete;
        }
        this.tokenId = tokenId;
        this.serviceCallback = callback;

        Log.e(LOG_TAG, "Card state is " + state.toString());
        Log.e(LOG_TAG, "Card actiin is " + action.toString());
    }

    @Override
    public Object doInBackground(Object[] objects) {
        LifecycleManagementRequest request = new LifecycleManagementRequest();
        request.setCardID(cardId);
        request.setIssuerID(issuerId);
        request.setTokenID(tokenId);
        request.setAction(action);

        // If the service is not initialized, the error is logged and the request goes on without a
        // login ID.
        try {
            request.setLoginID(NetspayService.getInstance().get("LOGIN_ID"));
        } catch (ServiceNotInitializedException ex) {
            Logger.logException(LOG_TAG, ex.getMessage(), ex);
        }

        RequestState requestState = new RequestState();
        StatusCallback callback = new StatusCallback() {
            @Override
            public void success(Object result) {
                Card cardResult = (Card) result;
                ArrayList<Card> cards = new ArrayList<>();
                cards.add(cardResult);
                // Wraps the single Card in a one-element list, the form onServiceSuccess takes.
                serviceCallback.onServiceSuccess(cards);
            }

            @Override
            public void failure(Object reason) {
                String failure = (String) reason;
                // The reason string is ignored; every failure reaches the caller as the fixed pair
                // SDK_ERROR / Request Declined.
                serviceCallback.onServiceFailure("SDK_ERROR", "Request Declined");
            }
        };

        LifecycleManagementProcessor processor = new LifecycleManagementProcessor();
        processor.handle(request, new LifecycleCallback(requestState, request, callback));

        return null;
    }
}
