/*
 * POSTs a JSON body built from the merchant settings model and parses the reply into AuthSettings.
 * It also passes the transaction reference from the reply to analytics as the scan reference.
 * Responses are logged to analytics under identities, and toIxrerexError gives this call the
 * number 1 when it fails.
 */
package ixrerex.auth;

import android.content.Context;

import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.commons.obfuscate.StringObfuscater;
import com.ixrerex.commons.utils.StringUtil;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.SimpleApiCall;

import org.json.JSONObject;

public class IdentityCreateCall extends SimpleApiCall<AuthSettings> {

    public static int mockErrorCode = 0;

    public AuthMerchantSettingsModel requestModel;

    public IdentityCreateCall(Context context, CredentialsProvider dynamicProvider, AuthMerchantSettingsModel requestModel, Subscriber<AuthSettings> subscriber) {
        super(context, dynamicProvider, subscriber);
        this.requestModel = requestModel;
    }

    @Override
    public AuthSettings parseResponse(String rawResponse) {
        AuthSettings authSettings = new AuthSettings();
        // The transaction reference from the reply is handed to analytics as soon as the response
        // is parsed.
        authSettings.parseResponse(rawResponse);
        IxrerexAnalytics.setScanReference(authSettings.getTransactionReference());
        return authSettings;
    }

    @Override
    public void responseReceived(int i, long l) {
        IxrerexAnalytics.add(MobileEvents.networkRequest(IxrerexAnalytics.getSessionId(), "identities", i, l));
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUri() {
        return StringObfuscater.format(new byte[]{}, -3327030493548695114L);
    }

    @Override
    public String getRequest() throws Exception {
        JSONObject request = new JSONObject();
        // At most one reference is sent: the api token takes priority, and the merchant id is used
        // only when the token is null or empty; if both are empty, the body has neither key.
        if (!StringUtil.nullOrEmpty(requestModel.getApiToken())) {
            request.put("authenticationTransactionReference", requestModel.getApiToken());
        } else if (!StringUtil.nullOrEmpty(requestModel.getMerchantId())) {
            request.put("enrollmentTransactionReference", requestModel.getMerchantId());
        }

        // The optional fields are added only when non-empty; for example, with only a merchant id
        // set, the body holds just enrollmentTransactionReference.
        if (!StringUtil.nullOrEmpty(requestModel.getCallbackUrl())) {
            request.put("userReference", requestModel.getCallbackUrl());
        }
        if (!StringUtil.nullOrEmpty(requestModel.getMerchantSecret())) {
            request.put("callbackUrl", requestModel.getMerchantSecret());
        }

        return request.toString();
    }

    @Override
    public int networkErrorMock() {
        return mockErrorCode;
    }

}
