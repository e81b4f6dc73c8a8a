/*
 * Asks the host to deregister a card-on-file entry for a merchant and, on approval, deletes that
 * card and its tokens from the local database. The request is built from the card ID, the merchant
 * IDs and the device info, and it is sent through the inherited sendSecureMessaging. onPostExecute
 * turns the result into callback codes: the host code on approval or refusal, 9979 when nothing
 * came back, and 9999 when handling the reply failed.
 */
package com.zalnovex.netspay.task;

import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.database.CardData;
import com.zalnovex.netspay.host.message.MAPNOFDeRegistrationRequest;
import com.zalnovex.netspay.host.message.MAPNOFDeRegistrationResponse;
import com.zalnovex.netspay.model.MerchantInfo;
import com.quamera.nofsdk.util.Logger;

import java.util.Locale;

public class NofDeRegistrationTask extends SecureMessageAsyncTask {
    public static final String TAG = NofDeRegistrationTask.class.getName();
    public final String nofCardID;
    public final MerchantInfo merchantInfo;
    public final String deviceInfo;

    public StatusCallback<String, String> statusCallback;

    public NofDeRegistrationTask(final MerchantInfo merchantInfo, final String nofCardID, final String deviceInfo, StatusCallback<String, String> statusCallback) {
        this.merchantInfo = merchantInfo;
        this.nofCardID = nofCardID;
        this.deviceInfo = deviceInfo;
        this.statusCallback = statusCallback;
    }

    @Override
    public Object doInBackground(final Object... objects) {

        try {
            MAPNOFDeRegistrationRequest nofDeRegistrationRequest = new MAPNOFDeRegistrationRequest();
            nofDeRegistrationRequest.setNofCardID(nofCardID);
            nofDeRegistrationRequest.setMid(merchantInfo.getMid());
            nofDeRegistrationRequest.setAid(merchantInfo.getAid());
            nofDeRegistrationRequest.setMuid(merchantInfo.getMuid());
            nofDeRegistrationRequest.setUuid(merchantInfo.getUuid());
            nofDeRegistrationRequest.setDeviceInfo(deviceInfo);

            return sendSecureMessaging(nofDeRegistrationRequest, MAPNOFDeRegistrationResponse.class);

        } catch (Exception e) {
            // Any failure while building or sending, including a null merchantInfo, is logged and
            // leads to null, which onPostExecute reports as 9979.
            Logger.logException("NOFDRT0001", e);
        }

        return null;

    }

    @Override
    public void onPostExecute(Object obj) {

        if(obj == null){
            if(statusCallback!=null){
                statusCallback.failure("9979");
            }
        } else {
            try{
                MAPNOFDeRegistrationResponse deRegistrationResponse = (MAPNOFDeRegistrationResponse) obj;
                String result = deRegistrationResponse.getRespCode();
                // Only "00" counts as approval; uppercasing with a fixed locale keeps the
                // comparison independent of the device language.
                if (result != null && result.toUpperCase(Locale.US).equals("00")) {
                    CardData cardData = DB.getInstance().getNOFCard(nofCardID);
                    // If the card is not in the local database, the cleanup is skipped but success
                    // is still reported.
                    if (cardData != null) {
                        Logger.debug(TAG, "Clean Card and Token! CardID::" + cardData.getCardID());
                        DB.getInstance().deleteAllTokens(cardData.getIssuerID(), cardData.getCardID());
                        DB.getInstance().deleteAllNOFCard(cardData.getIssuerID(), cardData.getCardID());
                    }
                    if(statusCallback!=null){
                        statusCallback.success(result);
                    }
                } else {
                    Log.e(LOGTAG, "failure " + result);
                    // A refusal with code 96 also records the update-needed marker before the host
                    // code is passed to failure.
                    updateRespCode96(result);
                    if(statusCallback!=null){
                        statusCallback.failure(result);
                    }
                }
            } catch (Exception ee){
                // A reply of the wrong type or a database error ends here and is reported as 9999.
                ee.printStackTrace();
                if (statusCallback != null){
                    statusCallback.failure("9999");
                }
            }
        }
    }

}
