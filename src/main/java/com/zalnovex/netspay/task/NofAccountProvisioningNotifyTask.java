package com.zalnovex.netspay.task;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.model.NofCard;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.message.MAPNOFAccountProvisioningNotifyRequest;
import com.zalnovex.netspay.host.message.MAPNOFAccountProvisioningNotifyResponse;
import com.zalnovex.netspay.model.NofProvisioningNotifyResponse;
import com.quamera.nofsdk.util.Logger;
import com.quamera.nofsdk.util.SharedPrefs;

/**
 * Tells the host that a card-on-file card was provisioned on this device (or changed, when the
 * change indicator is set) and reports the host's registration details.
 */
public class NofAccountProvisioningNotifyTask extends SecureMessageAsyncTask {
    public static final String TAG = NofAccountProvisioningNotifyTask.class.getName();

    public final NofCard nofCard;
    public final int changeIndicator;
    public final String tokenID;
    public StatusCallback<NofProvisioningNotifyResponse, String> statusCallback;

    public NofAccountProvisioningNotifyTask(NofCard nofCard, int changeIndicator, String tokenID,
                                            StatusCallback<NofProvisioningNotifyResponse, String> statusCallback) {
        this.nofCard = nofCard;
        this.changeIndicator = changeIndicator;
        this.tokenID = tokenID;
        this.statusCallback = statusCallback;
    }

    @Override
    public Object doInBackground(Object... objects) {
        try {
            MAPNOFAccountProvisioningNotifyRequest request = new MAPNOFAccountProvisioningNotifyRequest();
            request.setNofCardID(nofCard.getNofCardID());
            request.setTokenID(tokenID);
            request.setMid(nofCard.getMid());
            request.setAid(nofCard.getAid());
            request.setMuid(nofCard.getMuid());
            request.setUuid(nofCard.getUuid());
            request.setUid(NetspayService.getInstance().get("KEY_UID"));
            request.setDeviceInfo(SharedPrefs.getDeviceInfo());
            request.setChangeIndicator(changeIndicator);
            return sendSecureMessaging(request, MAPNOFAccountProvisioningNotifyResponse.class);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Object obj) {
        // With no callback the result is dropped, even though the exchange with the host has
        // already happened.
        if (statusCallback == null) {
            return;
        }
        if (obj == null) {
            // A null result means there was no usable answer. It is reported with the local code
            // "9979", not with a code from the host.
            statusCallback.failure("9979");
            return;
        }
        MAPNOFAccountProvisioningNotifyResponse response = (MAPNOFAccountProvisioningNotifyResponse) obj;
        // Only "00" counts as success. The issuer and masked PAN come from the local card; the
        // registration details come from the host's answer.
        if ("00".equals(response.getRespCode())) {
            statusCallback.success(new NofProvisioningNotifyResponse(nofCard.getIssuerID(), nofCard.getMaskedRealPan(),
                    response.getAuthCode(), response.getProcCode(), response.getTid(), response.getRrn(),
                    response.getNetsBizDate(), response.getNofRegDate(), response.getNofRegTime(), response.getAmount()));
        } else {
            // Every non-"00" code goes to updateRespCode96 first and then to the caller unchanged.
            updateRespCode96(response.getRespCode());
            statusCallback.failure(response.getRespCode());
        }
    }
}
