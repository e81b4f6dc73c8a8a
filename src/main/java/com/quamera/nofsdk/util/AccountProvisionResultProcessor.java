/*
 * Answers an account-provisioning notification: it checks that the request is present and has the
 * expected message type, reads its "cards" parameter, builds a host result request, sends it by
 * secure messaging, and passes the host's response code and error back through the StatusCallback.
 * Each rejected input or missing response is reported as failure("SDK_ERROR"), and the method
 * returns without throwing.
 */
package com.quamera.nofsdk.util;

import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.model.Card;
import com.zalnovex.nets.hcesdk.model.NotificationRequest;
import com.zalnovex.nets.hcesdk.model.NotificationResponse;
import com.zalnovex.netspay.host.message.MAPAccountProvisionResultRequest;
import com.zalnovex.netspay.host.message.MAPAccountProvisionResultResponse;
import com.zalnovex.netspay.task.SecureMessageAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to process account provisioning result notification
 * @deprecated This class should not be used
 */
@Deprecated
public class AccountProvisionResultProcessor extends SecureMessageAsyncTask implements RequestHandler {

	public static final String LOG_TAG=AccountProvisionResultProcessor.class.getName();
	
	@Override
	public Object doInBackground(Object[] arg0) {
		return null;
	}
	
	@Override
	public void handle (Object object, StatusCallback callback) {
		// A null object passes this cast, so the null check below still runs; any other type
		// throws ClassCastException before a callback is made.
		NotificationRequest notification=(NotificationRequest)object;
		Logger.debug(LOG_TAG, "in AccountProvisioningResultProcessor");
		if (null==notification) {
			Log.e(LOG_TAG,"Null notification request");
			callback.failure("SDK_ERROR");
		} else if (!notification.getMessageType().equalsIgnoreCase("acctProvisionNotifyRequest")) {
			Log.e(LOG_TAG,"wrong messagae type, expecting acctProvisionNotifyRequest but having "+notification.getMessageType());
			callback.failure("SDK_ERROR");
		} else if (!notification.getMessageType().equalsIgnoreCase("acctProvisionNotifyRequest")) {
			Log.e(LOG_TAG,"wrong notification request type");
			callback.failure("SDK_ERROR");
		} else {
			Object cardsParam=notification.getParameter("cards");
			if (null==cardsParam) {
				Log.e(LOG_TAG,"no cards found");
				callback.failure("SDK_ERROR");
				return;
			} 
			List<Card> cards;
			try {
				// This cast checks only that the value is a List; each element is read as a Card
				// in the loop below, outside this try.
				cards=(List<Card>)cardsParam;
			} catch (Exception e) {
				Log.e(LOG_TAG,"cannot cast to List<Card>");
				callback.failure("SDK_ERROR");
				return;
			}
			MAPAccountProvisionResultRequest mapRequest=new MAPAccountProvisionResultRequest();
			mapRequest.setMessageType("acctProvisionResultRequest");
			List<com.zalnovex.netspay.host.message.Card> statusUpdates=new ArrayList<com.zalnovex.netspay.host.message.Card>();
			// Each SDK card becomes a host card with its issuer ID, card ID and card result, so
			// two input cards yield two entries.
			for (Card card:cards) {
				com.zalnovex.netspay.host.message.Card update=new com.zalnovex.netspay.host.message.Card();
				update.setIssuerID(card.getIssuerID());
				update.setCardID(card.getCardID());
				update.setCardResult(card.getCardResult());
				statusUpdates.add(update);
			}
			MAPAccountProvisionResultResponse response=(MAPAccountProvisionResultResponse)sendSecureMessaging(mapRequest,MAPAccountProvisionResultResponse.class);
			// Only the response code and error are copied into the reply to the caller.
			if (null!=response) {
				NotificationResponse notificationResponse=new NotificationResponse();
				notificationResponse.setRespCode(response.getRespCode());
				notificationResponse.setError(response.getError());
				callback.success(notificationResponse);
			} else {
				Log.e(LOG_TAG,"Null response from secure messaging for account notification result");
				callback.failure("SDK_ERROR");
			}
		}
	}
}
