/*
 * Multipart API call that uploads one face map as an octet-stream part to a URI built around the
 * stored transaction reference. execute rejects a null face map before the base call runs. getUri
 * loads the reference from persisted AuthSettings on first use and caches it, and prepareData adds
 * the single part. Each response is logged to analytics under facemaps with its two reported
 * numbers, and the raw response body is returned as the result.
 */
package ixrerex.auth;

import android.content.Context;

import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.commons.obfuscate.StringObfuscater;
import com.ixrerex.commons.remote.exception.UnexpectedResponseException;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.NetworkException;
import com.ixrerex.core.network.PreconditionNotSatisfiedException;
import com.ixrerex.core.network.multipart.MultipartApiCall;
import com.ixrerex.persistence.DataAccess;

import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLException;

public class FaceMapUploadCall extends MultipartApiCall<String> {
    /**
     * Returned by networkErrorMock; being static, it is shared by every instance, and it is 0 by
     * default.
     */
    public static int mockErrorCode = 0;
    public String transactionReference = null;
    public byte[] faceMapData;

    public FaceMapUploadCall(Context context, CredentialsProvider dynamicProvider, byte[] faceMapData, Subscriber<String> subscriber) {
        super(context, dynamicProvider, subscriber);
        this.faceMapData = faceMapData;
    }

    @Override
    public String parseResponse(String rawResponse) {
        return rawResponse;
    }

    @Override
    public void responseReceived(int i, long l) {
        IxrerexAnalytics.add(MobileEvents.networkRequest(IxrerexAnalytics.getSessionId(), "facemaps", i, l));
    }

    @Override
    public String execute() throws SocketTimeoutException, NetworkException, UnexpectedResponseException, SSLException {
        if (faceMapData == null) {
            throw new PreconditionNotSatisfiedException("image data cannot be null!");
        }
        return super.execute();
    }

    @Override
    public String getUri() {
        // The reference is cached after the first load, so later getUri calls on this instance
        // skip storage; missing settings throw IllegalStateException.
        if (transactionReference == null) {
            AuthSettings authSettings = DataAccess.load(context, AuthSettings.class);
            if (authSettings == null) {
                throw new IllegalStateException("AuthSettingsModel cannot be null!");
            }
            transactionReference = authSettings.getTransactionReference();
        }
        return StringObfuscater.format(new byte[]{}, -3030644116776786989L) + transactionReference + StringObfuscater.format(new byte[]{}, 2451042237947663609L);
    }

    @Override
    public int networkErrorMock() {
        return mockErrorCode;
    }

    @Override
    public void prepareData() throws Exception {
        // Content-Length is the byte count of the face map; for example, 2048 bytes gives
        // Content-Length: 2048.
        addPart(new String[]{"Content-Disposition: form-data; name=\"facemap\";",
                "Content-Type: application/octet-stream",
                String.format(Locale.ENGLISH, "Content-Length: %d", faceMapData.length)}, faceMapData);
    }
}
