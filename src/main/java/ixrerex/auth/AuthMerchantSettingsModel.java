package ixrerex.auth;

import com.ixrerex.commons.PersistWith;
import com.ixrerex.core.mvp.model.StaticModel;

@PersistWith("AuthMerchantSettingsModel")
public class AuthMerchantSettingsModel implements StaticModel {

    public String apiToken, merchantSecret, merchantId, callbackUrl;

    /**
     * Retrieve API Token
     *
     * @return API Token
     */
    public String getApiToken() {
        return apiToken;
    }

    /**
     * Retrieve API Secret
     *
     * @return API Secret
     */
    public String getMerchantSecret() {
        return merchantSecret;
    }

    /**
     * Retrieve merchant ID
     *
     * @return merchant ID
     */
    public String getMerchantId() {
        return merchantId;
    }

    /**
     * Retrieve callback Url
     *
     * @return callback Url
     */
    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * Sets the API Token
     *
     * @param token the merchant token
     */
    public void setApiToken(String token) {
        apiToken = token;
    }

    /**
     * Sets the API Secret
     *
     * @param secret the merchant secret
     */
    public void setMerchantSecret(String secret) {
        merchantSecret = secret;
    }

    /**
     * Sets the merchant ID
     *
     * @param id the merchant ID
     */
    public void setMerchantId(String id) {
        merchantId = id;
    }

    /**
     * Sets the callback Url
     *
     * @param url the callback Url
     */
    public void setCallbackUrl(String url) {
        callbackUrl = url;
    }
}
