/*
 * Turns a finished Zoom face capture into a stored face part and liveness data, uploads it, and
 * reports the backend's liveness verdict back to the Zoom SDK callback. zoomProcessed stores the
 * part with consent set, writes the face bitmap to a file, persists a LivenessDataModel, creates
 * fresh subscribers for this callback session and calls retry. retry either waits for the initiate
 * call or sends the part with addPartSync. AddPartSubscriber then succeeds, which starts the
 * liveness upload and finalizes once all parts are scanned, or asks Zoom to capture again. State
 * passes between these steps through DataAccess and the fields below.
 */
package com.ixrerex.nv.zoom.presentation;

import android.graphics.Bitmap;

import com.jalvolia.zoom.sdk.ZoomFaceMapResultCallback;
import com.jalvolia.zoom.sdk.ZoomSessionResult;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.Screen;
import com.ixrerex.commons.camera.CameraUtils;
import com.ixrerex.commons.camera.ImageData;
import com.ixrerex.commons.camera.Size;
import com.ixrerex.commons.enums.ScreenAngle;
import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.utils.FileUtil;
import com.ixrerex.core.environment.Environment;
import com.ixrerex.core.exceptions.MockException;
import com.ixrerex.core.mvp.model.InvokeOnUiThread;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.ErrorMock;
import com.ixrerex.nv.api.calls.NVBackend;
import com.ixrerex.nv.api.helpers.UploadManager;
import com.ixrerex.nv.enums.NVErrorCase;
import com.ixrerex.nv.liveness.extraction.LivenessDataModel;
import com.ixrerex.nv.liveness.extraction.LivenessType;
import com.ixrerex.nv.models.InitiateModel;
import com.ixrerex.nv.models.NVScanPartModel;
import com.ixrerex.nv.models.SelectionModel;
import com.ixrerex.nv.models.ServerSettingsModel;
import com.ixrerex.nv.utils.NetverifyLogUtils;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.exception.IxrerexErrorCase;
import com.ixrerex.zoom.presentation.ZoomPresenter;

import java.io.File;
import java.util.Locale;

import ixrerex.nv.core.CallbackError;
import ixrerex.nv.core.InitiateCall;

import org.json.JSONException;
import org.json.JSONObject;

public final class NVZoomPresenter extends ZoomPresenter {

    /**
     * Values compared with the backend's livenessResult field; a missing field or unparsable JSON
     * counts as NOT_PERFORMED, which is accepted like VALID.
     */
    private static final String RESULT_VALID = "VALID";
    private static final String RESULT_INVALID = "INVALID";
    private static final String RESULT_NOT_PERFORMED = "NOT_PERFORMED";

    /**
     * Loaded in onCreate, used as the zoom provider and again for data extraction once every part
     * is scanned.
     */
    private ServerSettingsModel serverSettingsModel;
    private NVScanPartModel scanPartModel;

    /**
     * Created lazily on the first processed session and then reused, so its side to scan and
     * verification flag come from the active part at that first call.
     */
    private UploadManager uploadManager;

    /**
     * Both subscribers are replaced on every zoomProcessed call, binding results to the latest
     * Zoom callback and its session id.
     */
    private InitiateSubscriber initiateSubscriber;
    private AddPartSubscriber addPartSubscriber;

    @Override
    public boolean allPartsFinished() {
        // Stays false when no selection or upload model is stored.
        boolean allPartsScanned = false;
        SelectionModel selectionsModel = DataAccess.load(getView().getContext(), SelectionModel.class);
        if (selectionsModel != null && selectionsModel.getUploadModel() != null) {
            allPartsScanned = selectionsModel.getUploadModel().allPartsScanned();
        }
        return allPartsScanned;
    }

    @Override
    public void cancel(IxrerexError error) {
        // Does nothing unless view, context and error are all present; the stored InitiateModel,
        // which may be null, travels with the error code and localized text into the shutdown.
        if (getView() != null && getView().getContext() != null && error != null) {
            InitiateModel initiateModel = DataAccess.load(getView().getContext(), InitiateModel.class);
            CallbackError callbackError = new CallbackError(error.getErrorCode(), error.getLocalizedError(getView().getContext()), initiateModel);
            getView().shutdown(callbackError);
        }
    }

    @Override
    public IxrerexErrorCase getOcrLoadingFailed() {
        return NVErrorCase.OCR_LOADING_FAILED;
    }

    @Override
    public void onCreate() {
        serverSettingsModel = DataAccess.load(getView().getContext(), ServerSettingsModel.class);
        // Without server settings the view gets OCR_LOADING_FAILED and super.onCreate is skipped.
        if (serverSettingsModel == null) {
            getView().onError(new IxrerexError(NVErrorCase.OCR_LOADING_FAILED));
            return;
        }
        zoomProvider = serverSettingsModel;

        super.onCreate();
    }

    @Override
    public void onStop() {
        // Stops initiate updates from reaching this presenter after it stops; the add-part
        // subscriber is left in place.
        if (initiateSubscriber != null) {
            NVBackend.unregisterFromUpdates(InitiateCall.class, initiateSubscriber);
            initiateSubscriber = null;
        }
        super.onStop();
    }

    @Override
    public void retry() {
        if (getView() != null && getView().getContext() != null) {
            InitiateModel initiateModel = DataAccess.load(getView().getContext(), InitiateModel.class);

            // No InitiateModel yet means the session is not initiated: subscribe and force the
            // backend to retry, and InitiateSubscriber.onResult calls retry again to reach the
            // add-part branch. Otherwise scanPartModel must already be set by zoomProcessed, and
            // its image data is read with the session key.
            if (initiateModel == null) {
                NVBackend.registerForUpdates(getView().getContext(), InitiateCall.class, initiateSubscriber);
                NVBackend.forceRetry();
            } else {
                NVBackend.addPartSync(getView().getContext(), getView().getCredentialsModel(), scanPartModel, addPartSubscriber, scanPartModel.getScannedImage().getImageData(getView().getCredentialsModel().getSessionKey()));
            }
        }
    }

    @Override
    public void zoomProcessed(long callbackSessionId, ZoomSessionResult result, ZoomFaceMapResultCallback callback) {
        try {
            // Consent is persisted first; any failure here is only logged and processing
            // continues.
            scanPartModel = DataAccess.load(getView().getContext(), NVScanPartModel.class);
            scanPartModel.setConsented(true);
            DataAccess.update(getView().getContext(), NVScanPartModel.class, scanPartModel);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        IxrerexAnalytics.add(MobileEvents.pageView(IxrerexAnalytics.getSessionId(), Screen.ANALYZE, null));

        SelectionModel selectionModel = DataAccess.load(getView().getContext(), SelectionModel.class);
        // Without a stored selection the Zoom callback is cancelled and nothing is uploaded.
        if (selectionModel == null) {
            callback.cancel();
            return;
        }

        if (uploadManager == null) {
            uploadManager = new UploadManager(getView(), selectionModel.getUploadModel().getActivePart().getSideToScan(), getView().getCredentialsModel(), selectionModel.isVerificationRequired());
        }

        // Reloaded so the image settings below apply to the part as stored with its consent flag.
        scanPartModel = DataAccess.load(getView().getContext(), NVScanPartModel.class);
        ImageData imageData = scanPartModel.getScannedImage();
        imageData.setCameraPosition(ImageData.CameraPosition.FRONT);
        imageData.setOrientationMode(ScreenAngle.PORTRAIT);
        imageData.setFlashMode(false);
        imageData.setFocusConfidence(0f);
        // A missing face image gives a 0 x 0 size.
        imageData.setImageSize(new Size(faceImage != null ? faceImage.getWidth() : 0, faceImage != null ? faceImage.getHeight() : 0));

        // Debug logging only: the face goes out as JPEG quality 80 into a subfolder named after
        // the part index, then frames as frame_0.jpg, frame_1.jpg and so on. count advances only
        // after a frame is read, so a frame that fails to read is logged and its number goes to
        // the next frame.
        if (Log.isLogEnabledForLevel(Log.LogLevel.DEBUG)) {
            String tag = NVZoomPresenter.class.getSimpleName();
            NetverifyLogUtils.dumpImageInSubfolder(faceImage, tag, Bitmap.CompressFormat.JPEG, 80, String.valueOf(scanPartModel.getPartIndex()));

            int count = 0;
            for (String frame : frames) {
                try {
                    byte[] frameData = FileUtil.readFile(frame, getView().getCredentialsModel().getSessionKey());
                    NetverifyLogUtils.dumpDataInSubfolder(frameData, tag, String.format(Locale.ENGLISH, "frame_%d.jpg", count++));
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }

            NetverifyLogUtils.dumpDataInSubfolder(faceMap, tag, "facemap.bin");
        }

        // Unique name from the current time, for example tmp_12345 in the app data directory; the
        // bitmap is written as WEBP quality 75 using the session key.
        File faceFile = new File(Environment.getDataDirectory(getView().getContext()), String.format(Locale.ENGLISH, "tmp_%d", System.currentTimeMillis()));
        if (!faceImage.isRecycled()) {
            CameraUtils.saveBitmap(faceImage, faceFile, Bitmap.CompressFormat.WEBP, 75, getView().getCredentialsModel().getSessionKey());
        }
        scanPartModel.getScannedImage().setImagePath(faceFile.getAbsolutePath());

        // Bundles face map, Zoom session id and frames so AddPartSubscriber can reload them before
        // starting the liveness upload.
        LivenessDataModel livenessModel = new LivenessDataModel();
        livenessModel.setType(LivenessType.ZOOM);
        livenessModel.setFaceMap(faceMap);
        livenessModel.setSessionId(sessionId);
        livenessModel.setFrames(frames);

        DataAccess.update(getView().getContext(), LivenessDataModel.class, livenessModel);

        // The part replaces the entry for its side in the upload model, then selection and part
        // are both persisted before any upload starts.
        selectionModel.getUploadModel().replace(scanPartModel.getSideToScan(), scanPartModel);
        DataAccess.update(getView().getContext(), SelectionModel.class, selectionModel);
        DataAccess.update(getView().getContext(), NVScanPartModel.class, scanPartModel);

        if (addPartSubscriber != null) {
            // Cancels a still-running add-part call from an earlier session before its subscriber
            // is replaced.
            NVBackend.cancelAddPartSync();
        }

        initiateSubscriber = new InitiateSubscriber(callbackSessionId, callback);
        addPartSubscriber = new AddPartSubscriber(callbackSessionId, callback);

        retry();
    }

    public class InitiateSubscriber implements Subscriber<String> {

        public ZoomFaceMapResultCallback callback;
        public long sessionId;

        public InitiateSubscriber(long callbackSessionId, ZoomFaceMapResultCallback callback) {
            this.callback = callback;
            sessionId = callbackSessionId;
        }

        @InvokeOnUiThread
        @Override
        public void onError(Throwable t) {
            // Retries only while the restart condition still treats this session id as current, so
            // errors from a replaced session are ignored.
            if (restartCondition.isSameSession(sessionId)) {
                callback.retry();
            }
        }

        @InvokeOnUiThread
        @Override
        public void onResult(String s) {
            // A finished initiate call re-enters retry, which now sends the part if an
            // InitiateModel was stored.
            if (hasView()) {
                retry();
            }
        }
    }

    public class AddPartSubscriber implements Subscriber<String> {

        public ZoomFaceMapResultCallback callback;
        public long sessionId;

        public AddPartSubscriber(long callbackSessionId, ZoomFaceMapResultCallback callback) {
            this.callback = callback;
            sessionId = callbackSessionId;
        }

        @Override
        public void onError(Throwable t) {
            if (restartCondition.isSameSession(sessionId)) {
                callback.retry();
            }
        }

        @Override
        public void onResult(String s) {
            String result;
            try {
                // A MockException here forces the result to INVALID, taking the retry branch
                // below.
                ErrorMock.onLivenessResultMock();
                result = new JSONObject(s).optString("livenessResult", RESULT_NOT_PERFORMED);
            } catch (JSONException e) {
                result = RESULT_NOT_PERFORMED;
                Log.printStackTrace(e);
            } catch (MockException ignore) {
                result = RESULT_INVALID;
            }

            // The result is parsed first, but nothing is acted on once the view is gone.
            if (!hasView()) {
                return;
            }

            // Finishes on VALID, NOT_PERFORMED, an empty face map, or when retries are used up:
            // with maxAttempts 3, INVALID at count 0 and 1 retries, and at count 2 the part is
            // accepted anyway.
            if (RESULT_VALID.equals(result) || RESULT_NOT_PERFORMED.equals(result) || zoomRetryCount >= (maxAttempts - 1) || faceMap.length == 0) {
                SelectionModel selectionsModel = DataAccess.load(getView().getContext(), SelectionModel.class);
                LivenessDataModel livenessModel = DataAccess.load(getView().getContext(), LivenessDataModel.class);

                // Either model missing leaves the callback unanswered.
                if (selectionsModel == null || livenessModel == null) {
                    return;
                }

                // A session the restart condition will not let finish starts no upload and does
                // not report success.
                if ( !restartCondition.canFinish(sessionId) ) {
                    return;
                }

                uploadManager.startLiveness(livenessModel);

                // Data extraction and finalize run only after the last part; earlier parts just
                // start their liveness upload.
                if (selectionsModel.getUploadModel() != null && selectionsModel.getUploadModel().allPartsScanned()) {
                    uploadManager.extractAndStartData(selectionsModel, serverSettingsModel);
                    NVBackend.finalizeCall(getView().getContext(), getView().getCredentialsModel(), null);
                }

                callback.succeed();
            } else {
                // The count grows before Zoom is asked to capture again, so each INVALID result
                // moves one step toward the forced finish.
                zoomRetryCount++;
                callback.retry();
            }
        }
    }
}
