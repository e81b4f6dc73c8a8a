/*
 * Builds an activation payload from a phone number, email, OTP and push id. invoke fetches the
 * NetspayService singleton and reads the stored uid and instance id. It takes the DEK from the
 * crypto helper and derives the check value, the RSA-wrapped key and the activation code from it.
 * The result, or any error, goes to the callback on the calling thread before invoke returns.
 */
package com.zalnovex.netspay.request;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.exception.ForceUpdateException;
import com.zalnovex.netspay.model.GenerateActivationResponse;
import com.quamera.nofsdk.util.CryptoHelper;
import com.quamera.nofsdk.util.KeyEncryptor;
import com.quamera.nofsdk.util.SharedPrefs;

public class GenerateActivationRequest implements RequestInterface<GenerateActivationResponse> {

    /**
     * Stored as given with no checks. invoke uses otp only as an input to actCode and never places
     * it in the payload itself.
     */
    public String mobileNumber, email, otp;
    public String pushNotifyId;

    public GenerateActivationRequest(String mobileNumber, String email, String otp, String pushNotifyId){
        this.mobileNumber = mobileNumber;
        this.email = email;
        this.otp = otp;
        this.pushNotifyId = pushNotifyId;
    }

    @Override
    public void invoke(StatusCallback<GenerateActivationResponse, String> callback) throws ServiceNotInitializedException, ForceUpdateException {
        GenerateActivationResponse generateActivationResponse = null;
        try{
            NetspayService netspayService = NetspayService.getInstance();
            generateActivationResponse = new GenerateActivationResponse();
            generateActivationResponse.setPhone(mobileNumber);
            generateActivationResponse.setEmail(email);
            generateActivationResponse.setUid(netspayService.get("KEY_UID"));

            CryptoHelper secureServiceProvider = netspayService.getSecureServiceProvider();
            // The same DEK bytes feed kcv, encryptedDEK and actCode, so all three derive from one
            // key value.
            byte[] dek = secureServiceProvider.getDek();

            generateActivationResponse.setKcv(secureServiceProvider.getKcvOfDek(secureServiceProvider.getSKBProtectedDESede(dek)));
            generateActivationResponse.setMapPubKeyId(netspayService.getMapPublicKey().getId());
            // mapPubKeyId and the first argument to rsaEncrypt both come from
            // getMapPublicKey().getId(). The DEK is passed as a hex string rather than as raw
            // bytes, and the same hex form goes into actCode below.
            generateActivationResponse.setEncryptedDEK(KeyEncryptor.rsaEncrypt(netspayService.getMapPublicKey().getId(), SharedPrefs.toHexString(dek)));
            generateActivationResponse.setActCode(KeyEncryptor.tripleDesEncrypt(SharedPrefs.toHexString(dek), otp , false));
            generateActivationResponse.setPushNotifyId(pushNotifyId);
            generateActivationResponse.setInstanceID(netspayService.get("KEY_INSTANCE_ID"));

            if(callback != null)
                callback.success(generateActivationResponse);
        }
        catch (Exception ex){
            if(callback != null)
                callback.failure(ex.getMessage());
        }

    }
}
