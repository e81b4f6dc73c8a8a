/*
 * Multipart call that uploads each document image and then one selfie, all read from files with
 * the session key, to a URI built around the stored transaction reference. getUri loads the
 * reference from persisted AuthSettings and caches it, and prepareData names each image part after
 * that reference. The response body is ignored and the result is always null; responses are logged
 * to analytics under images.
 */
package ixrerex.auth;

import android.content.Context;

import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.obfuscate.StringObfuscater;
import com.ixrerex.commons.utils.FileUtil;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.ApiCall;
import com.ixrerex.core.network.multipart.MultipartApiCall;
import com.ixrerex.persistence.DataAccess;

import java.util.Locale;

public class ImagesUploadCall extends MultipartApiCall<Void> {

    public static int mockErrorCode = 0;
    public String transactionReference = null;
    public String[] imagePaths = null;
    public String selfiePath = null;

    public ImagesUploadCall(Context context, ApiCall.DynamicProvider dynamicProvider, String[] imagePaths, String selfiePath, Subscriber<Void> subscriber) {
        super(context, dynamicProvider, subscriber);
        this.imagePaths = imagePaths;
        this.selfiePath = selfiePath;
    }

    @Override
    public Void parseResponse(String rawResponse) {
        return null;
    }

    @Override
    public void responseReceived(int i, long l) {
        IxrerexAnalytics.add(MobileEvents.networkRequest(IxrerexAnalytics.getSessionId(), "images", i, l));
    }

    @Override
    public String getUri() {
        // The reference is cached after the first load; missing settings throw
        // IllegalStateException.
        if (transactionReference == null) {
            AuthSettings authSettings = DataAccess.load(context, AuthSettings.class);
            if (authSettings == null) {
                throw new IllegalStateException("AuthSettingsModel cannot be null!");
            }
            transactionReference = authSettings.getTransactionReference();
        }
        return StringObfuscater.format(new byte[]{}, -3313769153878628791L) + transactionReference + StringObfuscater.format(new byte[]{}, 3208529460629745120L);
    }

    @Override
    public int networkErrorMock() {
        return mockErrorCode;
    }

    @Override
    public void prepareData() throws Exception {
        // An image that cannot be read is logged and skipped, so its index is missing from the
        // part names; for example, if the second of three images fails, the parts are ref_0 and
        // ref_2.
        byte[] image = null;
        for (int i = 0; i < imagePaths.length; i++) {
            try {
                // The file is read with the session key from the credentials model, which requires
                // the provider to be a CredentialsProvider for the cast to succeed.
                image = FileUtil.readFile(imagePaths[i], ((CredentialsProvider) dynamicProvider).getCredentialsModel().getSessionKey());
            } catch (Exception e) {
                Log.printStackTrace(e);
                continue;
            }
            String[] test = new String[]{
                    String.format(Locale.ENGLISH, "Content-Disposition: form-data; name=\"%s_%d\"; filename=\"%s_%d.jpg\"", transactionReference, i, transactionReference, i),
                    "Content-Type: image/jpeg",
                    String.format(Locale.ENGLISH, "Content-Length: %d", image.length)
            };
            addPart(test, image);
        }

        // Unlike the images, a failure to read the selfie is not caught and propagates out of
        // prepareData.
        image = FileUtil.readFile(selfiePath, ((CredentialsProvider) dynamicProvider).getCredentialsModel().getSessionKey());

        // The selfie part is always named selfie, with a fixed webp file name and content type.
        addPart(new String[]{"Content-Disposition: form-data; name=\"selfie\"; filename=\"image.webp\"",
                "Content-Type: image/webp",
                String.format(Locale.ENGLISH, "Content-Length: %d", image.length)}, image);
    }
}
