/*
 * Asks the host for a fresh batch of token data for one NOF card, then stores what comes back and
 * reports the result through a StatusCallback. doInBackground builds the replenish request from
 * the stored card and a 16-byte DEK, sends it with sendSecureMessaging, and returns the response
 * or null. onPostExecute reads the response code: one value stops with a max-ATC notice, any code
 * other than "00" is reported as a failure, and "00" re-encrypts each returned TLV under DEK2 and
 * DEK1, saves token rows and updates the card record. The two methods share dekBytes and dekKey:
 * onPostExecute needs the dekKey that doInBackground set to re-encrypt the host's TLVs.
 */
package com.quamera.nofsdk.util;

import android.preference.PreferenceManager;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.exception.SecureServiceProviderNotInitializedException;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.model.NofCard;
import com.zalnovex.nets.hcesdk.model.NotificationRequest;
import com.zalnovex.nets.hcesdk.model.ReplenishKeyResponse;
import com.zalnovex.nets.hcesdk.model.Token;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.nets.hcesdk.orm.database.TokenData;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.message.MAPNofReplenishKeyRequest;
import com.zalnovex.netspay.host.message.MAPNofReplenishKeyResponse;
import com.zalnovex.netspay.task.SecureMessageAsyncTask;
import com.google.gson.Gson;
import com.quamera.nofsdk.request.NofService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SecretKey;

public class ReplenishKeysTask extends SecureMessageAsyncTask {
    public String issuerId;
    public String tokenId;
    public String nofCardId;
    /**
     * Number of tokens to request; zero or less means doInBackground sends nothing and returns
     * null.
     */
    public int tokenCount;
    /**
     * May be null; every success or failure report checks it first.
     */
    public StatusCallback callback;

    /**
     * Set by doInBackground and read back in onPostExecute, where dekKey decrypts the TLVs the
     * host returns.
     */
    public byte[] dekBytes = null;
    public SecretKey dekKey = null;

    /**
     * Note that nofCardId is the second parameter and tokenId the third, unlike the field order.
     */
    public ReplenishKeysTask(String issuerId, String nofCardId, String tokenId, int tokenCount, StatusCallback callback) {
        this.issuerId = issuerId;
        this.nofCardId = nofCardId;
        this.tokenId = tokenId;
        this.tokenCount = tokenCount;
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            NetspayService service = NetspayService.getInstance();
            Logger.debug(LOGTAG, "IN NOF ReplenishKeysTask for " + nofCardId + " - " + issuerId + " - " + tokenId);

            // The stored card supplies the aid, mid, muid and uuid copied into the request, so the
            // card must already exist under nofCardId.
            NofCard nofCard = service.getCardService().getNofCard(nofCardId);

            MAPNofReplenishKeyRequest request = new MAPNofReplenishKeyRequest();
            request.setAid(nofCard.getAid());
            request.setDeviceInfo(SharedPrefs.deviceModel());
            request.setInstanceID(service.get("KEY_INSTANCE_ID"));

            request.setNumTokenData(tokenCount);
            request.setNofCardID(nofCardId);
            request.setMid(nofCard.getMid());
            request.setMuid(nofCard.getMuid());
            request.setUuid(nofCard.getUuid());

            // Arrays.copyOf cuts the DEK to 16 bytes, or pads it with zero bytes if it is shorter,
            // before it is wrapped as a DESede key.
            dekBytes = Arrays.copyOf(service.getSecureServiceProvider().getDek(), 16);
            // If wrapping fails, the error is only logged and the request goes on with dekKey left
            // null.
            try {
                dekKey = service.getSecureServiceProvider().getSKBProtectedDESede(dekBytes);
            } catch (Exception ex) {
                Logger.logException(LOGTAG, ex);
            }
            // The hex form of the same 16 bytes is encrypted with the host public key id, and the
            // KCV on the next step comes from dekKey, so the encrypted DEK and the KCV describe
            // the same key.
            String encryptedDek = KeyEncryptor.rsaEncrypt(service.getMapPublicKey().getId(), SharedPrefs.toHexString(dekBytes));
            request.setEncryptedDEK(encryptedDek);
            request.setKcv(service.getSecureServiceProvider().getKcvOfDek(dekKey));

            request.setMapPubKeyId(service.getMapPublicKey().getId());
            com.zalnovex.nets.hcesdk.model.Token token = new com.zalnovex.nets.hcesdk.model.Token();
            token.setCardID(nofCardId);
            token.setIssuerID(issuerId);
            token.setTokenID(tokenId);

            // When tokenCount is 0 or less, nothing is sent and null is returned, which
            // onPostExecute reports as "SDK_ERROR".
            if (tokenCount > 0) {
                MAPNofReplenishKeyResponse response = (MAPNofReplenishKeyResponse) sendSecureMessaging(request, MAPNofReplenishKeyResponse.class);
                return response;
            }

        } catch (Exception ex) {
            Logger.logException(LOGTAG, ex);

        }

        return null;
    }

    @Override
    public void onPostExecute(Object response) {
        String methodName = "onPostExecute ";
        Logger.debug(LOGTAG, methodName + "IN NOF ReplenishKeysTask for " + nofCardId + " - " + issuerId + " - " + tokenId);

        // A non-null response is cast to MAPNofReplenishKeyResponse; only the four listed checked
        // exceptions are caught below, and each one reports failure with an empty string.
        if (response != null) {
            try {
                Gson gson = new Gson();
                MAPNofReplenishKeyResponse mapNofReplenishKeyResponse = (MAPNofReplenishKeyResponse) response;
                Logger.debug(LOGTAG, "Response for replenish key : " + gson.toJson(mapNofReplenishKeyResponse));

                NetspayService service = NetspayService.getInstance();
                // A missing response code is treated as a failure with an empty message, and the
                // DEK reference is dropped.
                if (mapNofReplenishKeyResponse.getRespCode() == null) {
                    Logger.error(LOGTAG, "no response code in replenish key response");
                    if (dekKey != null) {
                        dekKey = null;
                    }
                    if (callback != null) {
                        callback.failure("");
                    }
                    return;
                }
                if (!mapNofReplenishKeyResponse.getRespCode().equalsIgnoreCase("00")) {
                    // Code "21" tells the HCE manager's intent service that the card's max ATC is
                    // reached, if both are available, and fails with "max atc reached" without
                    // touching dekKey.
                    if (mapNofReplenishKeyResponse.getRespCode().equalsIgnoreCase("21")) {

                        if (HceManager.getInstance() == null) {
                            Logger.error(LOGTAG, "Null hceapiservice, cannat send boradcast of max atc reached");
                        } else if (HceManager.getInstance().getIntentService() == null) {
                            Logger.error(LOGTAG, "Null IntentService instance, cannat send boradcast of max atc reached");
                        } else {
                            Logger.error(LOGTAG, "Calling max ATC reached intent service..");
                            HceManager.getInstance().getIntentService().notifyMaxAtcReached(mapNofReplenishKeyResponse.getNofCardID());
                        }
                        if (callback != null) {
                            callback.failure("max atc reached");
                        }
                        return;
                    }
                    Logger.error(LOGTAG, "Error code for replenish key response " + mapNofReplenishKeyResponse.getRespCode());
                    // Every other non-"00" code is logged, passed to updateRespCode96 and reported
                    // to the callback as a failure.
                    updateRespCode96(mapNofReplenishKeyResponse.getRespCode());
                    if (callback != null) {
                        callback.failure(mapNofReplenishKeyResponse.getRespCode());
                    }
                    if (dekKey != null) {
                        dekKey = null;
                    }
                    return;
                }

                // build the notification request
                NotificationRequest notificationRequest = new NotificationRequest("replenishKeyNotifyRequest");
                notificationRequest.addParameter("issuerID", issuerId);
                notificationRequest.addParameter("tokenID", mapNofReplenishKeyResponse.getTokenId());
                notificationRequest.addParameter("statusCode", "00");
                notificationRequest.addParameter("error", "");
                notificationRequest.addParameter("cardID", mapNofReplenishKeyResponse.getNofCardID());
                notificationRequest.addParameter("uid", mapNofReplenishKeyResponse.getNofCardID());
                notificationRequest.addParameter("tokenID", "0");

                // This object is what the callback receives on success; its token list is filled
                // after the loop.
                ReplenishKeyResponse replenishKeyResponse = new ReplenishKeyResponse();
                replenishKeyResponse.setRespCode(mapNofReplenishKeyResponse.getRespCode());
                replenishKeyResponse.setIssuerID(issuerId);
                replenishKeyResponse.setCardID(mapNofReplenishKeyResponse.getNofCardID());
                replenishKeyResponse.setTokenID(mapNofReplenishKeyResponse.getTokenId());

                // make sure DEK2 is stored
                CachedKey storedDek2 = KeyCache.getKey("DEK2");
                // A failure to store DEK2 here is only logged under its own tag, so processing
                // goes on.
                if (storedDek2 == null) {
                    try {
                        CryptoUtil.storeKey("DEK2", KeyCache.lockName);
                    } catch (SecureServiceProviderNotInitializedException e) {
                        Logger.logException("RKT0001", e);
                    } catch (SQLException e) {
                        Logger.logException("RKT0002", e);
                    } catch (DBNotInitialisedException e) {
                        Logger.logException("RKT0003", e);
                    }
                }

                // The card record is looked up by the card ID from the response, not by the
                // nofCardId field.
                NOFCardData nofCard = DB.getInstance().getNOFCard(mapNofReplenishKeyResponse.getNofCardID());
                Logger.debug(LOGTAG, "NofCardData:" + nofCard.toDebugString());

                ArrayList<Token> tokens = new ArrayList<Token>();
                String enTlvData = "";
                // Wraps the DEK from doInBackground; it is the source key for every
                // CryptoUtil.reencrypt call in the loop below.
                CachedKey dek2Key = new CachedKey();
                dek2Key.initialize(dekKey, service.getSecureServiceProvider());

                // Unlike the DEK2 store above, a failure here is not caught locally and goes to
                // the outer catches, ending in failure("").
                if (KeyCache.getKey("DEK1") == null) {
                    CryptoUtil.storeKey("DEK1", KeyCache.lockName);
                }
                if (KeyCache.getKey("DEK2") == null) {
                    CryptoUtil.storeKey("DEK2", KeyCache.lockName);
                }
                List<String> wbkEncryptedTlv = nofCard.getWbkEncryptedTlv();
                List<String> tokenDataTlv = nofCard.getTokenDataEncryptedTlv();
                // With no stored WBK list, both lists start empty, even if a token-data list was
                // stored.
                if (wbkEncryptedTlv == null) {
                    wbkEncryptedTlv = new ArrayList<String>();
                    tokenDataTlv = new ArrayList<String>();

                } else {
                    Logger.debug(LOGTAG, "Size of new token:" + mapNofReplenishKeyResponse.getTokenData().size() + " current wbkEncryptedTlv:" + wbkEncryptedTlv.size());
                    // RESET_WBK_TLV in the default shared preferences is 0 until the one-time DEK1
                    // rebuild below succeeds.
                    int alreadyMove = PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).getInt("RESET_WBK_TLV", 0);
                    if (alreadyMove != 0) {
                        Logger.debug(LOGTAG, "Replace-Tlv");
                        // Trims the front of the list so that, once the new tokens are appended,
                        // it holds at most 10. Example: 8 stored and 4 new gives remove = 8 - (10
                        // - 4) = 2, so two are dropped and 8 - 2 + 4 = 10 remain; 3 stored and 4
                        // new gives -3, nothing is dropped, and the list ends at 7.
                        int remove = wbkEncryptedTlv.size() - (10 - mapNofReplenishKeyResponse.getTokenData().size());
                        Logger.debug(LOGTAG, "Loop " + remove);

                        if (remove > 0) {
                            // Index 0 is removed each time because new entries are appended at the
                            // end, so the front holds the earliest entries.
                            for (int j = 0; j < remove; j++) {
                                wbkEncryptedTlv.remove(0);
                            }
                        }
                    } else {
                        Logger.debug(LOGTAG, "Reinit wbkEncryptedTlv");
                        // One-time rebuild: every stored token's TLV is decrypted under DEK2 and
                        // encrypted again under DEK1. If it fails partway, the stored list is kept
                        // and the flag stays unset, so the rebuild is tried again next time.
                        List<String> rebuiltTlv = new ArrayList<String>();
                        try {
                            List<TokenData> tokenDatas = DB.getInstance().getAllTokenData();
                            int count = 0;
                            for (TokenData token : tokenDatas) {
                                count++;
                                String enTlv = CryptoUtil.decrypt("DEK2", token.getEncryptedTLVs(), false);
                                rebuiltTlv.add(CryptoUtil.encrypt("DEK1", enTlv, false));
                            }
                            Logger.debug(LOGTAG, "Reinit wbkEncryptedTlv added " + count);
                            wbkEncryptedTlv = rebuiltTlv;

                            // This is set only after the rebuild succeeds, so a crash before this line
                            // makes the rebuild run again on the next replenish.
                            PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).edit().putInt("RESET_WBK_TLV", 1).apply();
                        } catch (Exception ex) {
                            // keep the stored list as it was
                            Logger.logException(LOGTAG, ex);
                        }

                    }
                    Logger.debug(LOGTAG, "after removed WbkEncryptedTlv:" + wbkEncryptedTlv.size());
                }

                // The stored token-data list can be null even when the WBK list exists, and the
                // loop below appends to it.
                if (tokenDataTlv == null) {
                    tokenDataTlv = new ArrayList<String>();
                }
                // i gives the tokens IDs 0, 1, 2 and so on in response order, and picks out the
                // first token's TLV.
                int i = 0;

                for (com.zalnovex.netspay.host.message.Token mapToken : mapNofReplenishKeyResponse.getTokenData()) {
                    Token hceToken = new com.zalnovex.nets.hcesdk.model.Token();
                    hceToken.setCardID(replenishKeyResponse.getCardID());
                    hceToken.setIssuerID(issuerId);
                    // Each host TLV is re-encrypted twice: the DEK2 copy goes on the token row,
                    // and the DEK1 copy goes into both card lists.
                    hceToken.setEncryptedTLV(CryptoUtil.reencrypt(dek2Key, "DEK2", mapToken.getEncryptedTLV()));
                    hceToken.setTlvSigm(mapToken.getTLVSign());

                    String enTlv = CryptoUtil.reencrypt(dek2Key, "DEK1", mapToken.getEncryptedTLV());
                    wbkEncryptedTlv.add(enTlv);
                    tokenDataTlv.add(enTlv);
                    // Only the first token's DEK1 ciphertext is kept, to become the card's current
                    // TLV when the batch is full.
                    if (i == 0) {
                        enTlvData = enTlv;
                    }
                    // The ID is the position in this batch, so it matches the card's token ID
                    // being reset to "0" after the loop.
                    hceToken.setTokenID(String.valueOf(i++));
                    tokens.add(hceToken);

                    try {
                        // A row is written only when prepareTokenData leaves encrypted TLVs set; a
                        // database error on one token is logged and the loop goes on to the next.
                        TokenData td = new TokenData(hceToken);
                        CryptoUtil.prepareTokenData(td);

                        Logger.debug(LOGTAG, "replenish token data : " + td.toString());

                        if (td.getEncryptedTLVs() != null) {
                            Logger.debug(LOGTAG, "Create TokenData!");
                            Logger.debug(LOGTAG, "TokenData:" + td.toString());
                            DB.getInstance().createToken(td);
                        }
                    } catch (SQLException e) {
                        Logger.error(LOGTAG, e.toString());
                    } catch (DBNotInitialisedException e) {
                        Logger.error(LOGTAG, e.toString());
                    }
                }

                Logger.debug(LOGTAG, "After Loop size WbkEncryptedTlv:" + wbkEncryptedTlv.size());
                // Resets the card to token 0, with its transaction counter at 0 and its max
                // counter at 1, for the new batch.
                nofCard.setTokenID("0");
                nofCard.setSdkTxnCounter(0);
                nofCard.setSdkMaxCounter(1);

                nofCard.setWbkEncryptedTlv(wbkEncryptedTlv);
                nofCard.setTokenDataEncryptedTlv(tokenDataTlv);
                // The current TLV changes only when the host returned exactly the per-download
                // count. Example: with 5 per download, 5 returned tokens make token 0's DEK1 TLV
                // current, while 3 leave the old value in place.
                if (mapNofReplenishKeyResponse.getTokenData().size() == nofCard.getNumberOfTokenPerDownload()) {
                    Logger.debug(LOGTAG, "setEncryptedTLVs : " + enTlvData);
                    nofCard.setEncryptedTLVs(enTlvData);
                }

                Logger.debug(LOGTAG, "NOF CARD:" + nofCard.toDebugString());
                // The card record is written once, after all token rows, with both updated lists
                // and the reset counters.
                DB.getInstance().updateNOFCardData(nofCard);
                Logger.debug(LOGTAG, "NOF CARD Updated!");

                replenishKeyResponse.setTokenData(tokens);

                if (callback == null) {
                    Logger.error(LOGTAG, "status call back is null");
                }
                if (callback != null) {
                    callback.success(replenishKeyResponse);
                }
                // The success path returns here, before the dekKey clearing at the end of the
                // method.
                return;
            } catch (ServiceNotInitializedException e) {
                Logger.error(LOGTAG, "ServiceNotInitializedException");
                if (callback != null) {
                    callback.failure("");
                }
            } catch (SecureServiceProviderNotInitializedException e) {
                Logger.error(LOGTAG, "SecureServiceProviderNotInitializedException");
                if (callback != null) {
                    callback.failure("");
                }
            } catch (SQLException e) {
                Logger.error(LOGTAG, "SQLException");
                if (callback != null) {
                    callback.failure("");
                }
            } catch (DBNotInitialisedException e) {
                Logger.error(LOGTAG, "DBNotInitialisedException");
                if (callback != null) {
                    callback.failure("");
                }
            }
        } else {
            Logger.debug(LOGTAG, "no replenish response");
            if (callback != null) {
                callback.failure("SDK_ERROR");
            }
        }

        // Reached after any of the four catches and after a null response; every other path has
        // already returned.
        if (dekKey != null) {
            dekKey = null;
        }
    }
}
