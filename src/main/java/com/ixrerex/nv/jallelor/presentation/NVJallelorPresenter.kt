/*
 * Runs the jalleLor face-capture step of a verification flow as a state machine over
 * JallelorState. Creation loads a stored token and server settings before handing control to the
 * base presenter. Backend results come back through three inner subscribers. A new token restarts
 * capture, a validation result either asks for a retry or processes the captured frame, and an
 * add-part result starts liveness and data upload and tells the view the scan is complete. The
 * state field records which backend call retry() repeats, so each step sets it before making its
 * call.
 */
package com.ixrerex.nv.jallelor.presentation

import android.graphics.Bitmap

import com.ixrerex.analytics.IxrerexAnalytics
import com.ixrerex.analytics.MobileEvents
import com.ixrerex.analytics.Screen
import com.ixrerex.analytics.UserAction
import com.ixrerex.commons.camera.CameraUtils
import com.ixrerex.commons.camera.ImageData
import com.ixrerex.commons.camera.Size
import com.ixrerex.commons.enums.ScreenAngle
import com.ixrerex.commons.log.Log
import com.ixrerex.core.environment.Environment
import com.ixrerex.core.mvp.model.InvokeOnUiThread
import com.ixrerex.core.mvp.model.Subscriber
import com.ixrerex.jallelor.presentation.JallelorPresenter
import com.ixrerex.jallelor.presentation.JallelorState
import com.ixrerex.nv.api.calls.NVBackend
import com.ixrerex.nv.api.helpers.UploadManager
import com.ixrerex.nv.enums.NVErrorCase
import com.ixrerex.nv.liveness.extraction.LivenessDataModel
import com.ixrerex.nv.liveness.extraction.LivenessType
import com.ixrerex.nv.models.InitiateModel
import com.ixrerex.nv.models.JallelorTokenModel
import com.ixrerex.nv.models.JallelorValidateModel
import com.ixrerex.nv.models.NVScanPartModel
import com.ixrerex.nv.models.SelectionModel
import com.ixrerex.nv.models.ServerSettingsModel
import com.ixrerex.nv.utils.NetverifyLogUtils
import com.ixrerex.persistence.DataAccess
import com.ixrerex.sdk.consent.UserConsent
import com.ixrerex.sdk.exception.IxrerexError
import com.ixrerex.sdk.exception.IxrerexErrorCase

import java.io.File
import java.util.Locale

import ixrerex.nv.core.AddPartCall
import ixrerex.nv.core.CallbackError
import ixrerex.nv.core.JallelorTokenCall
import ixrerex.nv.core.JallelorValidateCall

class NVJallelorPresenter : JallelorPresenter() {
    /**
     * Set only by JallelorValidateCallSubscriber.onResult and read by onJallelorProcessed, so
     * processing before any validation result arrives throws UninitializedPropertyAccessException.
     */
    lateinit var jallelorValidateModel: JallelorValidateModel
    /**
     * Created at most once, in onJallelorProcessed, and only if a SelectionModel is stored; while
     * it is null, AddPartSubscriber's upload calls do nothing.
     */
    private var uploadManager: UploadManager? = null
    /**
     * Holds the last part loaded in onJallelorProcessed; a retry in ADD_PART resends this same
     * instance and its image.
     */
    private var scanPartModel: NVScanPartModel? = null
    private var ixrerexScanRef: String? = null
    /**
     * Loaded in onCreate and handed to extractAndStartData once all parts are scanned.
     */
    private var serverSettingsModel: ServerSettingsModel? = null

    /**
     * Gives the base presenter the NV-specific error case for a failed load.
     */
    override val ocrLoadingFailed: IxrerexErrorCase
        get() = NVErrorCase.OCR_LOADING_FAILED

    /**
     * With no view context neither model is loaded, so the check below fails and the view gets
     * OCR_LOADING_FAILED.
     */
    override fun onCreate() {
        val context = view?.context

        var jallelorTokenModel: JallelorTokenModel? = null

        if (context != null) {
            jallelorTokenModel = DataAccess.load(context, JallelorTokenModel::class.java)
        }

        serverSettingsModel = if (context != null) DataAccess.load(context, ServerSettingsModel::class.java) else null
        // jalleLor starts only when server settings and a token with both a token and a URL are
        // stored. Anything missing is reported as OCR_LOADING_FAILED.
        if (serverSettingsModel != null && jallelorTokenModel != null &&
            jallelorTokenModel.token.isNotEmpty() && jallelorTokenModel.url.isNotEmpty()
        ) {
            // The server settings also serve as the provider that consentClicked passes to
            // openConsentUrl.
            jallelorProvider = serverSettingsModel

            token = jallelorTokenModel.token
            url = jallelorTokenModel.url
            // Premium mode is on only when the product type matches JALLELOR_PREMIUM_PRODUCT_TYPE,
            // ignoring case.
            isGpa = (JALLELOR_PREMIUM_PRODUCT_TYPE
                .equals(jallelorTokenModel.productType, ignoreCase = true)
            )
            // Runs last so the base presenter already sees token, url and isGpa.
            super.onCreate()
        } else {
            view?.onError(IxrerexError(NVErrorCase.OCR_LOADING_FAILED))
        }
    }

    override fun consentClicked() {
        view?.let {
            UserConsent.openConsentUrl(it.context, jallelorProvider)
        }
    }

    /**
     * Without a view context, start does nothing.
     */
    override fun start() {
        if (view?.context != null) {
            startJallelor()
        }
    }

    fun onJallelorProcessed() {
        val context = view?.context

        if (hasView() && context != null) {
            try {
                // Stores the consent flag on the saved part; any failure is only logged and
                // processing goes on.
                scanPartModel = DataAccess.load(context, NVScanPartModel::class.java)
                scanPartModel?.setConsented(true)
                DataAccess.update(context, NVScanPartModel::class.java, scanPartModel)
            } catch (e: Exception) {
                Log.printStackTrace(e)
            }
            IxrerexAnalytics.add(
                MobileEvents.pageView(
                    IxrerexAnalytics.getSessionId(),
                    Screen.ANALYZE,
                    null
                )
            )
            val selectionModel = DataAccess.load(context, SelectionModel::class.java)
            // Reads the side to scan from the active part; side and credentials may be null when
            // passed on.
            if (uploadManager == null && selectionModel != null) {
                val uploadParts = selectionModel.uploadModel
                val side = uploadParts?.activePart?.sideToScan

                val credentialsModel = view!!.credentialsModel
                uploadManager = UploadManager(view, side, credentialsModel,
                    selectionModel.isVerificationRequired)
            }

            // Loads the part again so its copy includes the consent flag just saved.
            scanPartModel = DataAccess.load(context, NVScanPartModel::class.java)
            val imgData = scanPartModel?.getScannedImage()
            imgData?.setCameraPosition(ImageData.CameraPosition.FRONT)
            imgData?.setOrientationMode(ScreenAngle.PORTRAIT)
            imgData?.setFlashMode(false)
            imgData?.focusConfidence = 0.0f

            // With no frame the recorded size is 0 by 0.
            imgData?.setImageSize(Size(jallelorFrame?.width ?: 0, jallelorFrame?.height ?: 0))

            // Debug-only dump of the frame as JPEG at quality 80, in a subfolder named after the
            // part index.
            if (Log.isLogEnabledForLevel(Log.LogLevel.DEBUG) && jallelorFrame != null) {
                NetverifyLogUtils.dumpImageInSubfolder(
                    jallelorFrame, javaClass.simpleName,
                    Bitmap.CompressFormat.JPEG, 80,
                    scanPartModel?.partIndex.toString()
                )
            }

            // The name is "tmp_" plus the current time in milliseconds; Locale.ENGLISH keeps the
            // digits ASCII whatever the device locale.
            val targetFolder: File = Environment.getDataDirectory(context)
            val tmpFile =
                File(
                    targetFolder,
                    String.format(
                        Locale.ENGLISH,
                        "tmp_%d",
                        System.currentTimeMillis()
                    )
                )
            // Written as WEBP at WEBP_QUALITY with the session key; a null or recycled frame is
            // skipped, yet imagePath below is still set to tmpFile.
            jallelorFrame?.let {
                if (!it.isRecycled) {
                    CameraUtils.saveBitmap(
                        it,
                        tmpFile,
                        Bitmap.CompressFormat.WEBP,
                        WEBP_QUALITY,
                        view!!.credentialsModel!!.sessionKey
                    )
                }
            }
            imgData?.imagePath = tmpFile.absolutePath

            // Records a JALLELOR liveness result; after the last allowed failed attempt this path
            // still runs, so passed may be false here.
            val ld = LivenessDataModel()
            ld.setType(LivenessType.JALLELOR)
            ld.setPassed(jallelorValidateModel.passed)
            DataAccess.update(view!!.context, LivenessDataModel::class.java, ld)

            // Replaces the upload entry for this part's side, then saves both the selection and
            // the part.
            val uploadParts = selectionModel!!.uploadModel
            uploadParts.replace(scanPartModel?.sideToScan, scanPartModel)
            DataAccess.update(context, SelectionModel::class.java, selectionModel)

            DataAccess.update(context, NVScanPartModel::class.java, scanPartModel)

            // Set before sending, so a failed add-part call can be repeated through retry().
            state = JallelorState.ADD_PART

            val credentialsModel = view?.credentialsModel
            // The image bytes are read from the scanned image using the session key.
            NVBackend.addPartSync(context, credentialsModel, scanPartModel,
                AddPartSubscriber(), scanPartModel?.getScannedImage()
                    ?.getImageData(view?.credentialsModel?.sessionKey))
        }
    }

    /**
     * Entering RETRY_HELP means a later retry() requests a fresh token.
     */
    fun showRetryHelp(stringId: Int) {
        state = JallelorState.RETRY_HELP
        view?.onShowRetry(stringId)
    }

    /**
     * Validation is requested before the base handler runs; its answer arrives in
     * JallelorValidateCallSubscriber.
     */
    override fun onJallelorSuccess(token: String) {
        state = JallelorState.VALIDATE
        NVBackend.validateJallelorToken(
            view?.context, view?.credentialsModel, JallelorValidateCallSubscriber()
        )
        super.onJallelorSuccess(token)
    }

    override fun onJallelorError(stringId: Int) {
        showRetryHelp(stringId)
    }

    /**
     * Example: if maxAttempts were 3, failures 1 and 2 show retry help, and the third validates
     * the current frame as long as one exists.
     */
    override fun onJallelorFailure(stringId: Int) {
        jallelorRetryCount++

        if (jallelorRetryCount < maxAttempts || jallelorFrame == null) {
            showRetryHelp(stringId)
        } else {
            // reached max retries - validate current frame
            state = JallelorState.VALIDATE
            NVBackend.validateJallelorToken(
                view?.context, view?.credentialsModel, JallelorValidateCallSubscriber()
            )
        }
    }

    /**
     * Loads the stored selection each time; false when it, or its upload model, is missing.
     */
    override fun allPartsFinished(): Boolean {
        val s = DataAccess.load(view!!.context, SelectionModel::class.java)
        return s != null && s.uploadModel != null &&
                s.uploadModel.allPartsScanned()
    }

    /**
     * Repeats the backend call for the current state; nothing happens without a view context.
     */
    override fun retry() {
        if (view != null && view?.context != null) {
            Log.i(TAG, "retry triggered for state $state")

            when (state) {
                JallelorState.TOKEN_REQUEST -> {
                    NVBackend.requestJallelorTokenSync(
                        view?.context, view?.credentialsModel,
                        JallelorTokenCallSubscriber()
                    )
                }
                JallelorState.UPFRONT_HELP -> {
                    IxrerexAnalytics.add(
                        MobileEvents.userAction(IxrerexAnalytics.getSessionId(),
                                Screen.HELP, UserAction.CONTINUE
                        )
                    )
                    startJallelor()
                }
                // Moves to TOKEN_REQUEST first, so if the token call fails, another retry repeats
                // the same call.
                JallelorState.RETRY_HELP -> {
                    IxrerexAnalytics.add(
                        MobileEvents.userAction(
                            IxrerexAnalytics.getSessionId(),
                            Screen.HELP, UserAction.RETRY
                        )
                    )
                    state = JallelorState.TOKEN_REQUEST
                    NVBackend.requestJallelorTokenSync(
                        view?.context, view?.credentialsModel,
                        JallelorTokenCallSubscriber()
                    )
                }
                // Repeats validation; the result goes through the same attempt check as before.
                JallelorState.VALIDATE -> {
                    NVBackend.validateJallelorToken(
                        view?.context, view?.credentialsModel,
                        JallelorValidateCallSubscriber()
                    )
                }
                JallelorState.ADD_PART -> {
                    NVBackend.addPartSync(
                        view?.context, view?.credentialsModel, scanPartModel, AddPartSubscriber(),
                        scanPartModel?.getScannedImage()
                            ?.getImageData(view?.credentialsModel?.sessionKey)
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * A null error or missing context does nothing; otherwise the view shuts down with the error
     * code, its localized text and the stored InitiateModel.
     */
    override fun cancel(error: IxrerexError?) {
        if (view != null) {
            if (view?.context != null && error != null) {
                IxrerexAnalytics.add(
                    MobileEvents.userAction(
                        IxrerexAnalytics.getSessionId(),
                        Screen.ERROR, UserAction.CANCEL
                    )
                )
                val initModel = DataAccess.load(
                    view?.context,
                    InitiateModel::class.java
                )
                view?.shutdown(
                    CallbackError(
                        error.errorCode,
                        error.getLocalizedError(view!!.context), initModel
                    )
                )
            }
        }
    }

    /**
     * Decides from the validation result whether to retry or continue with the captured frame.
     */
    inner class JallelorValidateCallSubscriber : Subscriber<JallelorValidateModel> {

        @InvokeOnUiThread
        override fun onResult(model: JallelorValidateModel) {
            if (hasView() && view?.context != null) {
                jallelorValidateModel = model
                // A failed result still continues once attempts are used up and a frame exists,
                // the same rule as in onJallelorFailure.
                if (!model.passed) {
                    if (jallelorRetryCount < maxAttempts || jallelorFrame == null) {
                        showRetryHelp(0)
                    } else {
                        onJallelorProcessed()
                    }
                } else {
                    onJallelorProcessed()
                }
            }
        }

        @InvokeOnUiThread
        override fun onError(error: Throwable) {
            if (!hasView()) {
                return
            }
            view?.let {
                it.onError(NVBackend.errorFromThrowable(it.context, error, JallelorValidateCall::class.java))
            }
        }
    }

    /**
     * Receives a fresh token after a retry and restarts capture with it.
     */
    inner class JallelorTokenCallSubscriber : Subscriber<JallelorTokenModel> {
        @InvokeOnUiThread
        override fun onResult(jallelorTokenModel: JallelorTokenModel?) {
            // A null or empty token, or one equal to the current token ignoring case, is dropped
            // silently, leaving the state unchanged.
            if (jallelorTokenModel != null && jallelorTokenModel.token.isNotEmpty() &&
                !jallelorTokenModel.token.equals(token, ignoreCase = true)
            ) {
                token = jallelorTokenModel.token
                url = jallelorTokenModel.url
                // UPFRONT_HELP makes a later retry() restart capture directly.
                state = JallelorState.UPFRONT_HELP
                startJallelor()
            }
        }

        @InvokeOnUiThread
        override fun onError(error: Throwable) {
            if (hasView()) {
                view?.let {
                    it.onError(NVBackend.errorFromThrowable(it.context, error, JallelorTokenCall::class.java))
                }
            }
        }
    }

    /**
     * Handles the add-part response; the returned string is not used.
     */
    inner class AddPartSubscriber : Subscriber<String?> {
        @InvokeOnUiThread
        override fun onResult(data: String?) {
            if (!hasView()) {
                return
            }

            val context = view?.context
            val selectionModel = DataAccess.load(context, SelectionModel::class.java)
            val ld = DataAccess.load(context, LivenessDataModel::class.java)

            // If either stored model is missing, it returns without calling scanComplete.
            if (selectionModel == null || ld == null) {
                return
            }

            // Liveness upload starts for every part, while data extraction and finalizing below
            // wait until all parts are scanned.
            uploadManager?.startLiveness(ld)

            if (selectionModel.uploadModel != null && selectionModel.uploadModel.allPartsScanned()) {
                uploadManager?.extractAndStartData(selectionModel, serverSettingsModel)

                val credentialsModel = view?.credentialsModel
                // Finalize is sent without a subscriber, so its outcome is not observed here.
                NVBackend.finalizeCall(context, credentialsModel, null)
            }

            // Tells the view whether every part is now scanned, using the stored selection again.
            view?.scanComplete(allPartsFinished())
        }

        @InvokeOnUiThread
        override fun onError(error: Throwable) {
            if (hasView()) {
                view?.let {
                    it.onError(NVBackend.errorFromThrowable(it.context, error, AddPartCall::class.java))
                }
            }
        }
    }

    companion object {
        private val TAG = NVJallelorPresenter::class.java.simpleName

        /**
         * WEBP quality used when saving the frame to the temporary file.
         */
        private const val WEBP_QUALITY = 75

        /**
         * Compared to the token's product type, ignoring case, to set isGpa.
         */
        private const val JALLELOR_PREMIUM_PRODUCT_TYPE = "jallelor_premium"
    }
}
