/*
 * Runs the face-authentication step after a zoom capture session. It uploads the face map, reads
 * the verdict from the JSON reply, and then either asks the capture callback to retry or uploads
 * the captured frames plus a saved face image. The two inner subscribers share the presenter's
 * fields: FacemapsSubscriber sets authResult and starts the image upload, while ImagesSubscriber
 * completes or cancels the callback. Both store a non-retryable error in failure, and finish turns
 * authResult or failure into a CloseSdkIntent for the view. zoomProcessed must run before either
 * subscriber reacts, because it sets faceMapCallback, tmpFile and both subscribers.
 */
package com.ixrerex.auth.presentation;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvolia.zoom.sdk.ZoomFaceMapResultCallback;
import com.jalvolia.zoom.sdk.ZoomSessionResult;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.Screen;
import com.ixrerex.auth.AuthenticationResult;
import com.ixrerex.commons.camera.CameraUtils;
import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.log.LogUtils;
import com.ixrerex.core.environment.Environment;
import com.ixrerex.core.exceptions.MockException;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.ErrorMock;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.exception.IxrerexErrorCase;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.zoom.presentation.ZoomPresenter;

import java.io.File;
import java.util.Locale;

import ixrerex.auth.AuthSdkManager;
import ixrerex.auth.AuthErrorReason;
import ixrerex.auth.AuthSettings;
import ixrerex.auth.CloseSdkIntent;
import ixrerex.auth.FaceMapUploadCall;
import ixrerex.auth.ImagesUploadCall;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthenticationPresenter extends ZoomPresenter {

    public FacemapsSubscriber facemapsSubscriber;
    public ImagesSubscriber imagesSubscriber;
    /**
     * Null means no verdict yet; finish then reports failure instead.
     */
    public AuthenticationResult authResult = null;
    public AuthSettings authConfig;
    public File tmpFile = null;
    public ZoomFaceMapResultCallback faceMapCallback = null;
    /**
     * Last non-retryable error, reported by finish when there is no verdict; zoomProcessed clears
     * it at each attempt.
     */
    public IxrerexError failure = null;

    @Override
    public void cancel(IxrerexError err) {
        // Without a view and context nothing is loaded or shut down, and a null err also leaves
        // the view open.
        if (getView() != null && getView().getContext() != null) {
            AuthSettings authConfig = DataAccess.load(getView().getContext(), AuthSettings.class);

            if (err != null) {
                CloseSdkIntent result = new CloseSdkIntent(err.getErrorCode(), err
                        .getLocalizedError(getView().getContext()), authConfig != null ? authConfig
                        .getTransactionReference() : "");
                getView().shutdown(result);
            }
        }
    }

    public void finish() {
        if (getView() != null && getView().getContext() != null) {
            CloseSdkIntent result;
            AuthSettings authConfig = DataAccess.load(getView().getContext(), AuthSettings.class);

            // With no verdict and no stored error, PROCESSING_FAILED is used, so the close intent
            // always carries an error code.
            if (authResult == null) {
                if (failure == null) {
                    failure = new IxrerexError(AuthErrorReason.PROCESSING_FAILED);
                }

                result = new CloseSdkIntent(failure.getErrorCode(), failure
                        .getLocalizedError(getView().getContext()), authConfig != null ? authConfig
                        .getTransactionReference() : null);
            } else {
                result = new CloseSdkIntent(authResult, authConfig.getTransactionReference());
            }

            getView().shutdown(result);
        }
    }

    @Override
    public IxrerexErrorCase getOcrLoadingFailed() {
        return AuthErrorReason.OCR_LOADING_FAILED;
    }

    @Override
    public void onCreate() {
        // A missing config reports OCR_LOADING_FAILED and skips super.onCreate; otherwise
        // zoomProvider is assigned first, so it is already set when super.onCreate runs.
        authConfig = DataAccess.load(getView().getContext(), AuthSettings.class);
        if (authConfig == null) {
            getView().onError(new IxrerexError(AuthErrorReason.OCR_LOADING_FAILED));
            return;
        }

        zoomProvider = authConfig;
        super.onCreate();
    }

    @Override
    public void onStart() {
        // nothing to do
    }

    @Override
    public void onStop() {
        // nothing to do
    }

    @Override
    public void retry() {
        AuthSdkManager.proceedQueue();

    }

    @Override
    public boolean allPartsFinished() {
        // Always true, so this presenter never waits on other parts.
        return true;
    }

    @Override
    public void zoomProcessed(long peakZoomFrame, ZoomSessionResult result,
                              ZoomFaceMapResultCallback callback) {
        // The subscribers use this callback to retry, cancel or succeed; failure is reset so an
        // error from an earlier attempt cannot reach finish.
        faceMapCallback = callback;
        failure = null;
        IxrerexAnalytics.add(MobileEvents.pageView(IxrerexAnalytics.getSessionId(),
                Screen.SUBMISSION, null));

        // The name comes from the current millisecond time, so each attempt gets its own file
        // path.
        tmpFile = new File(Environment.getDataDirectory(getView().getContext()),
                String.format(Locale.ENGLISH, "tmp_%d",
                        System.currentTimeMillis()));

        // If there is no usable faceImage, nothing is written here, yet tmpFile still holds the
        // path passed to the later upload.
        if (faceImage != null && !faceImage.isRecycled()) {
            CameraUtils.saveBitmap(faceImage, tmpFile, Bitmap.CompressFormat.WEBP, 75,
                    getView().getCredentialsModel().getSessionKey());
        }

        // Debug-Mode Logging
        if (Log.isLogEnabledForLevel(Log.LogLevel.DEBUG)) {
            Log.data(faceMap, LogUtils.getSubFolder(""),
                    "facemap.bin");
        }

        // cancel open subscribers
        if (facemapsSubscriber != null) {
            // A previous attempt's subscriber means its queued work is reset before new
            // subscribers replace it.
            AuthSdkManager.resetQueue();
        }

        facemapsSubscriber = new FacemapsSubscriber(getView().getContext(),
                getView().getCredentialsModel(),
                peakZoomFrame);
        imagesSubscriber = new ImagesSubscriber(getView().getContext());

        // The server reply arrives in facemapsSubscriber.onResult or onError.
        AuthSdkManager.uploadFaceMap(getView().getContext(), getView().getCredentialsModel(), faceMap, facemapsSubscriber);
    }

    public class FacemapsSubscriber implements Subscriber<String> {
        /**
         * Holds peakZoomFrame, which is checked by restartCondition.canFinish before the image
         * upload.
         */
        public long timestamp;
        public Context context;
        public CredentialsModel credentials;

        public FacemapsSubscriber(Context context, CredentialsModel credentials, long timestamp) {
            this.context = context;
            this.credentials = credentials;
            this.timestamp = timestamp;
        }

        @Override
        public void onResult(String json) {
            // Stays FAILED when parsing fails, when a MockException skips parsing, or when the key
            // is absent.
            String result = "FAILED";

            try {
                ErrorMock.onLivenessResultMock();
                JSONObject data = new JSONObject(json);

                result = data.optString("authenticationTransactionResult", "FAILED");
            } catch (JSONException e) {
                Log.printStackTrace(e);
            } catch (MockException ignored) {
            }

            // Finishes on PASSED, on the last allowed attempt, or when faceMap is empty; with
            // maxAttempts 3 the last attempt is zoomRetryCount 2. Any other reply increments the
            // count and retries.
            if (result.equals("PASSED")
                    || zoomRetryCount >= maxAttempts - 1
                    || (faceMap != null && faceMap.length == 0)) {
                // let's finish
                authResult = null;

                // A result other than PASSED or FAILED leaves authResult null, so finish reports
                // failure.
                if (result.equals("PASSED")) {
                    authResult = AuthenticationResult.SUCCESS;
                } else if (result.equals("FAILED")) {
                    authResult = AuthenticationResult.FAILED;
                }

                if (tmpFile != null && frames != null) {
                    // When canFinish is false, this returns without an upload or a retry.
                    if (!restartCondition.canFinish(timestamp)) {
                        return;
                    }
                    // authResult is already set, and ImagesSubscriber completes the callback once
                    // the frames are uploaded.
                    AuthSdkManager.uploadImages(context, credentials, imagesSubscriber, frames, tmpFile.getAbsolutePath());
                } else {
                    // Without a temp file or frames this retries, even after a PASSED verdict.
                    zoomRetryCount++;
                    faceMapCallback.retry();
                }

            } else {
                zoomRetryCount++;
                faceMapCallback.retry();
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Replies that arrive after the view has gone are ignored.
            if (!hasView()) {
                return;
            }

            IxrerexError error = AuthSdkManager.toIxrerexError(context, exception,
                    FaceMapUploadCall.class);
            // A retryable error retries without incrementing zoomRetryCount, so it does not use up
            // an attempt.
            if (error.isRetryable()) {
                faceMapCallback.retry();
            } else {
                failure = error;
                faceMapCallback.cancel();
            }
        }
    }

    public class ImagesSubscriber implements Subscriber<Void> {
        public Context context;

        public ImagesSubscriber(Context context) {
            this.context = context;
        }

        @Override
        public void onResult(Void data) {
            // The callback succeeds only once the images have been uploaded.
            faceMapCallback.succeed();
        }

        @Override
        public void onError(Throwable exception) {
            if (!hasView()) {
                return;
            }

            IxrerexError error = AuthSdkManager.toIxrerexError(context, exception,
                    ImagesUploadCall.class);
            if (error.isRetryable()) {
                faceMapCallback.retry();
            } else {
                // Clearing the earlier verdict makes finish report this upload error instead.
                authResult = null;
                failure = error;
                faceMapCallback.cancel();
            }
        }
    }
}
