/*
 * Requests fresh token data from the host for one card and turns the reply into SDK tokens. handle
 * fills the request from the caller's card, issuer and token ids, the DEK4 key and KCV4 check
 * value, and the requested token count. It adds the service's uid and the id of its map public
 * key, then sends the request through sendSecureMessaging. Response code 00 gives success with a
 * token list, and 21 broadcasts a max-ATC intent and then fails. A missing reply fails with
 * SDK_ERROR; any other code, a missing code or an uninitialised service fails with an empty
 * message.
 */
package com.quamera.nofsdk.util;

import android.content.Intent;
import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.model.ReplenishKeyRequest;
import com.zalnovex.nets.hcesdk.model.ReplenishKeyResponse;
import com.zalnovex.nets.hcesdk.model.Token;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.message.MAPReplenishKeyRequest;
import com.zalnovex.netspay.host.message.MAPReplenishKeyResponse;
import com.zalnovex.netspay.task.SecureMessageAsyncTask;
import com.google.gson.Gson;

import java.util.ArrayList;

@Deprecated
public class ReplenishKeyProcessor
extends SecureMessageAsyncTask
implements RequestHandler<ReplenishKeyRequest, ReplenishKeyResponse, String> {
    public static final String TAG = "com.quamera.nofsdk.o.e0";

    @Override
    public Object doInBackground(Object[] objectArray) {
        return null;
    }

    @Override
    public void handle(ReplenishKeyRequest replenishKeyRequest, StatusCallback<ReplenishKeyResponse, String> statusCallback) {
        try {
            // If the service is not initialised, this throws before anything is built, and control
            // drops to the empty-message failure at the end.
            NetspayService netspayService = NetspayService.getInstance();
            Log.e(TAG, "in replenish token requestor");
            MAPReplenishKeyRequest mAPReplenishKeyRequest = new MAPReplenishKeyRequest();
            mAPReplenishKeyRequest.setMessageType("replenishKeyRequest");
            mAPReplenishKeyRequest.setVersion("1.0");
            mAPReplenishKeyRequest.setCardID(replenishKeyRequest.getCardID());
            mAPReplenishKeyRequest.setIssuerID(replenishKeyRequest.getIssuerID());
            mAPReplenishKeyRequest.setTokenID(replenishKeyRequest.getTokenID());
            mAPReplenishKeyRequest.setEncryptedDEK(replenishKeyRequest.getEncryptedDEK4());
            mAPReplenishKeyRequest.setKcv(replenishKeyRequest.getKcv4());
            // A failure here leaves the uid unset instead of aborting the request.
            try {
                mAPReplenishKeyRequest.setUid(NetspayService.getInstance().get("KEY_UID"));
            }
            catch (ServiceNotInitializedException serviceNotInitializedException) {
                // uid stays unset
            }
            mAPReplenishKeyRequest.setNumTokenData(replenishKeyRequest.getNumTokenData());
            mAPReplenishKeyRequest.setMapPubKeyId(netspayService.getMapPublicKey().getId());
            Gson gson = new Gson();
            Logger.debug(TAG, "Replenish key reqest " + gson.toJson(mAPReplenishKeyRequest));
            MAPReplenishKeyResponse mAPReplenishKeyResponse = (MAPReplenishKeyResponse)this.sendSecureMessaging(mAPReplenishKeyRequest, MAPReplenishKeyResponse.class);
            if (mAPReplenishKeyResponse == null) {
                statusCallback.failure("SDK_ERROR");
                return;
            }
            Logger.debug(TAG, "Response for replenish key : " + gson.toJson(mAPReplenishKeyResponse));
            // A missing response code is only logged; control then falls out of the if-chain to
            // the empty-message failure at the end.
            if (mAPReplenishKeyResponse.getRespCode() == null) {
                Logger.error(TAG, "no response code in replenish key response");
            } else if (mAPReplenishKeyResponse.getRespCode().equalsIgnoreCase("00")) {
                ReplenishKeyResponse replenishKeyResponse = new ReplenishKeyResponse();
                replenishKeyResponse.setRespCode(mAPReplenishKeyResponse.getRespCode());
                replenishKeyResponse.setIssuerID(mAPReplenishKeyResponse.getIssuerID());
                replenishKeyResponse.setCardID(mAPReplenishKeyResponse.getCardID());
                // One Token is built per host entry. The card, issuer and token ids come from the
                // original request, not the reply. With three host entries, for example, all three
                // tokens share the request's token id and differ only in their encrypted TLV and
                // signature.
                ArrayList<Token> tokenList = new ArrayList<>();
                for (com.zalnovex.netspay.host.message.Token hostToken : mAPReplenishKeyResponse.getTokenData()) {
                    Token token = new Token();
                    token.setCardID(replenishKeyRequest.getCardID());
                    token.setIssuerID(replenishKeyRequest.getIssuerID());
                    token.setEncryptedTLV(hostToken.getEncryptedTLV());
                    token.setTlvSigm(hostToken.getTLVSign());
                    token.setTokenID(replenishKeyRequest.getTokenID());
                    tokenList.add(token);
                }
                replenishKeyResponse.setTokenData(tokenList);
                if (statusCallback == null) {
                    Log.e(TAG, "status call back is null");
                    return;
                }
                statusCallback.success(replenishKeyResponse);
                return;
            } else if (!mAPReplenishKeyResponse.getRespCode().equalsIgnoreCase("21")) {
                Logger.error(TAG, "Error code for replenish key response " + mAPReplenishKeyResponse.getRespCode());
            } else {
                // response code 21: maximum ATC reached
                if (HceManager.instance == null) {
                    Logger.error(TAG, "Null hceapiservice, cannat send boradcast of max atc reached");
                } else if (HceManager.instance.intentService == null) {
                    Logger.error(TAG, "Null IntentService instance, cannat send boradcast of max atc reached");
                } else {
                    Logger.error(TAG, "Calling max ATC reached intent service..");
                    // The intent is sent through the IntentService's context and carries the card
                    // id from the reply. When the singleton or its IntentService is missing, only
                    // an error is logged; the failure below is reported either way.
                    IntentService intentService = HceManager.instance.intentService;
                    String cardID = mAPReplenishKeyResponse.getCardID();
                    Intent intent = new Intent("com.zalnovex.nets.hcesdk.api.INTENT_MAX_ATC_REACHED");
                    intent.putExtra("cardID", cardID);
                    intentService.context.sendBroadcast(intent);
                }
                statusCallback.failure("max atc reached");
                return;
            }
        }
        catch (ServiceNotInitializedException serviceNotInitializedException) {
            // reported below as a generic failure
        }
        // Shared exit for a missing or unexpected response code and for an uninitialised service;
        // the empty message does not tell these cases apart.
        statusCallback.failure("");
    }
}
