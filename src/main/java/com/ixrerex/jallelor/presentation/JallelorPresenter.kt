package com.ixrerex.jallelor.presentation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import com.jallelor.sdk.JalleLor
import com.jallelor.sdk.cameray.Orientation
import com.jallelor.sdk.core.exception.JalleLorException
import com.ixrerex.analytics.IxrerexAnalytics
import com.ixrerex.analytics.MetaInfo
import com.ixrerex.analytics.MobileEvents
import com.ixrerex.analytics.Screen
import com.ixrerex.commons.log.Log
import com.ixrerex.core.data.document.ScanSide
import com.ixrerex.core.mvp.presenter.Presenter
import com.ixrerex.core.plugins.PluginRegistry
import com.ixrerex.core.util.DeviceUtil
import com.ixrerex.jallelor.R
import com.ixrerex.jallelor.view.interactors.JallelorView
import com.ixrerex.sdk.consent.UserConsent
import com.ixrerex.sdk.exception.IxrerexError
import com.ixrerex.sdk.exception.IxrerexErrorCase
import com.ixrerex.sdk.provider.JallelorProvider
import ixrerex.jallelor.SessionErrorMapper
import ixrerex.jallelor.FeedbackFailureMapper

abstract class JallelorPresenter : Presenter<JallelorView>() {
    var maxAttempts = 0
    var jallelorRetryCount = 0

    // whether jalleLor GPA or LA is used
    var isGpa = false
    var jallelorProvider: JallelorProvider? = null
    var jallelorFrame: Bitmap? = null
    var token = ""
    var url = ""
    var state = JallelorState.UPFRONT_HELP

    /**
     * @return true if all scan parts are finished
     */
    abstract fun allPartsFinished(): Boolean

    /**
     * consent clicked
     */
    abstract fun consentClicked()

    /**
     * start the scan.
     */
    abstract fun start()

    /**
     * retry the scan.
     */
    abstract fun retry()

    /**
     * Called to handle the cancellation.
     */
    abstract fun cancel(error: IxrerexError?)

    abstract val ocrLoadingFailed: IxrerexErrorCase

    /**
     * Creates the jalleLor Options object, passes it to the jalleLor SDK and launches a new activity.
     */
    fun launch() {
        try {
            // Launch an jalleLor session.
            view?.getActivity()
                ?.let { JalleLor.launch(it, url, token, createOptions()) }
        } catch (e: Exception) {
            if (e is JalleLorException) {
                val metaInfo = MetaInfo()
                // Same F0-prefixed code format as the listener's onError, so launch failures and
                // session errors report alike.
                metaInfo.put("additionalData", "F0" + SessionErrorMapper.INSTANCE.forError(e).code())
                IxrerexAnalytics.add(
                    MobileEvents.customAlert(
                        IxrerexAnalytics.getSessionId(),
                        "jallelorError",
                        metaInfo
                    )
                )
            }
            Log.e(JallelorPresenter::class.java.simpleName, "Error on launching Jallelor", e)
            // 0 is passed as string id because no mapped failure is available here.
            onJallelorError(0)
        }
    }

    fun createOptions(): JalleLor.Options {
        val options = JalleLor.Options()
        // Scanning begins without waiting for a user tap.
        options.ui.autoStartDisabled = false // auto start by default
        options.ui.enableScreenshots =
            DeviceUtil.isDebug(if (view == null) null else view!!.context) // screen capture depends on debug flag
        options.ui.scanLineDisabled = true // never show scan line

        // retrieve Ixrerex Jallelor UI customizations
        val customizations =
            getCustomizations(if (view == null) null else view!!.context)
        // Lets the jalleLor activity report back to the host activity under this request code.
        options.ui.activityCompatibilityRequestCode =
            REQUEST_CODE
        options.ui.title =
            if (view != null && view!!.context != null) view!!.context!!.resources.getString(
                R.string.face_helpview_upfront_title
            ) else ""
        options.ui.filter = JalleLor.Filter.VIBRANT
        options.ui.orientation = Orientation.PORTRAIT
        val livenessTint =
            customizations[R.attr.jallelor_livenessTintColor]
        // Each color uses the theme value when present, else a fixed default.
        options.ui.livenessTintColor = if (livenessTint == null) Color.parseColor("#92C039") else livenessTint
        val bgColor =
            customizations[R.attr.jallelor_backgroundColor]
        options.ui.backgroundColor = if (bgColor == null) Color.parseColor("#FAFAFA") else bgColor
        val lineColor =
            customizations[R.attr.jallelor_lineColor]
        // -0x1000000 is the signed Int form of opaque black, 0xFF000000.
        options.ui.lineColor = if (lineColor == null) -0x1000000 else lineColor // ff000000
        val notReady =
            customizations[R.attr.jallelor_notReadyTintColor]
        // -0xffff01 is the signed Int form of opaque blue, 0xFF0000FF.
        options.ui.notReadyTintColor = if (notReady == null) -0xffff01 else notReady // ff0000ff
        val ready =
            customizations[R.attr.jallelor_readyTintColor]
        options.ui.readyTintColor = if (ready == null) -0x1000000 else ready //ff000000

        options.capture.faceDetector =
            JalleLor.FaceDetector.AUTO // use the auto face detector
        return options
    }

    /**
     * Reads the Ixrerex jalleLor customizations set in the theme.
     */
    fun getCustomizations(context: Context?): HashMap<Int, Int> {
        val value = TypedValue()
        val theme = context?.theme
        val customization = R.style.Jallelor_Customization
        val customizationMap = HashMap<Int, Int>()
        try {
            // A theme-provided jallelor_customization style wins; otherwise the bundled
            // Jallelor_Customization style is read.
            val style =
                if (theme != null && theme.resolveAttribute(R.attr.jallelor_customization, value, true)) value.data else customization
            val attrs = intArrayOf(
                R.attr.jallelor_helpBackground,
                R.attr.jallelor_helpImage,
                R.attr.jallelor_helpText,
                R.attr.jallelor_livenessTintColor,
                R.attr.jallelor_backgroundColor,
                R.attr.jallelor_lineColor,
                R.attr.jallelor_notReadyTintColor,
                R.attr.jallelor_readyTintColor
            )
            // obtainStyledAttributes expects the attribute ids in ascending order; the loop below
            // then maps index i back to attrs[i], so sorting must happen before both.
            attrs.sort()
            // Throws if context is null; the catch below then returns an empty map, so
            // createOptions falls back to its default colors.
            val ta = context!!.theme.obtainStyledAttributes(
                style,
                attrs
            ) // returns all customization parameters

            (0..7).forEach { i ->
                val id = attrs[i]
                // A missing color comes back as 0 and a null TypedArray as -1, so every one of the
                // eight ids gets an entry and later null checks in createOptions only fire when
                // reading failed entirely.
                val color = ta?.getColor(i, 0) ?: -1
                customizationMap[id] = color
            }
        } catch (e: Exception) {
            Log.e(JallelorPresenter::class.java.simpleName, e)
        }
        return customizationMap
    }

    override fun onCreate() {
        if (view != null) {
            val clickablePart =
                UserConsent.getSpannedText(
                    if (view == null) null else view!!.context,
                    jallelorProvider
                )
            clickablePart?.let { view?.showUserConsent(it) }
        }
        maxAttempts =
            if (jallelorProvider == null) 3 else jallelorProvider!!.getJallelorMaxAttempts()
        val metaInfo = MetaInfo()
        metaInfo.put("side", ScanSide.FACE.toString())
        metaInfo.put(
            "type",
            PluginRegistry.PluginMode.FACE_JALLELOR.toString()
        )
        metaInfo.put("additionalData", if (isGpa) "GPA" else "LA")
        IxrerexAnalytics.add(MobileEvents.pageView(IxrerexAnalytics.getSessionId(), Screen.SCAN, metaInfo))
        // Paired with unregisterListener in onDestroy; skipping either leaves callbacks reaching a
        // destroyed presenter.
        registerListener()
    }

    override fun onStart() {}
    override fun onStop() {}
    override fun onDestroy() {
        unregisterListener()
        super.onDestroy()
    }

    /**
     * This method is called when jalleLor cancels the operation.
     */
    fun onJallelorCancelled() {
        Log.i(JallelorPresenter::class.java.simpleName, "onJallelorCancelled: ")
        // After a user cancel, the next startJallelor goes through retry() rather than the upfront
        // path.
        state = JallelorState.RETRY_HELP
        if (view != null) {
            view!!.onUserCancelled()
        }
    }

    /**
     * This method is called when the jalleLor session is connected.
     */
    fun onJallelorConnected() {
        Log.i(JallelorPresenter::class.java.simpleName, "onJallelorConnected")
        if (view != null) {
            view!!.onConnected()
        }
    }

    /**
     * This method is called when the jalleLor session is connecting.
     */
    fun onJallelorConnecting() {
        Log.i(JallelorPresenter::class.java.simpleName, "onJallelorConnecting")
        if (view != null) {
            view!!.onConnecting()
        }
    }

    /**
     * This method is called when the jalleLor session successfully authenticated the user.
     */
    open fun onJallelorSuccess(token: String) {
        Log.i(JallelorPresenter::class.java.simpleName, "onJallelorSuccess")
        if (view != null) {
            view!!.onSuccess()
        }
    }

    /**
     * This method is called when jalleLor unsuccessfully authenticates the user. The id of a
     * string describing the failure is passed.
     */
    open fun onJallelorFailure(stringId: Int) {}

    /**
     * This method is called when jalleLor notifies the progress of a server operation on the jalleLor server.
     */
    fun onProgress(percent: Int, message: String) {
        Log.i(
            JallelorPresenter::class.java.simpleName,
            "onProgress: $percent ; $message"
        )
        if (view != null) {
            view!!.onProgress(percent, message)
        }
    }

    /**
     * This method is called when an error occurred in the jalleLor session.
     */
    open fun onJallelorError(stringId: Int) {}

    override fun onRestoreInstanceState(savedInstaceState: Bundle) {
        super.onRestoreInstanceState(savedInstaceState)
        // Fails if the bundle lacks presenter_state, so it relies on onSaveInstanceState having
        // stored it.
        state = savedInstaceState.getSerializable("presenter_state") as JallelorState
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the state across recreation, so a restored presenter resumes the right branch in
        // startJallelor.
        outState.putSerializable("presenter_state", state)
    }

    /**
     * Starts or retries the jalleLor session depending on the current state.
     */
    fun startJallelor() {
        val view = view
        // Phones in landscape get a rotate prompt instead of a launch; tablets may scan in any
        // orientation.
        if ((view != null) && (view.rotationManager?.isScreenLandscape == true) && (view.rotationManager?.isTablet == false)) {
            view.displayRotated() // display rotated screen message
        } else if (state == JallelorState.RETRY_HELP) {
            retry()
        } else if (state == JallelorState.UPFRONT_HELP) {
            // An empty token means the session setup never delivered one, so the scan ends with
            // the ocrLoadingFailed error instead of launching.
            if (token.isNotEmpty()) {
                // Set before launch so a second tap, now in INITIALIZING, only logs and cannot
                // start a parallel session.
                state = JallelorState.INITIALIZING
                launch()
            } else {
                //error: finish with failed result
                view?.onError(IxrerexError(ocrLoadingFailed, 0, 2301))
            }
        } else {
            Log.i(
                JallelorPresenter::class.java.simpleName,
                "Cannot launch Jallelor from invalid state " + state.name
            )
        }
    }

    private fun registerListener() {
        // Register the listener.
        JalleLor.registerListener(listener, false)
    }

    private fun unregisterListener() {
        // Unregister the listener.
        JalleLor.unregisterListener(listener)
    }

    // Implement a Listener to handle jalleLor session events.
    private val listener: JalleLor.Listener = object : JalleLor.Listener {
        // Listener callbacks drive the state machine UPFRONT_HELP → INITIALIZING → RUNNING →
        // PROGRESS; success and failure are only accepted in the last two.
        override fun onConnecting() {
            // this method is called when jalleLor is connecting
            state = JallelorState.INITIALIZING
            this@JallelorPresenter.onJallelorConnecting()
        }

        override fun onConnected() {
            // this method is called when jalleLor has connected
            state = JallelorState.RUNNING
            this@JallelorPresenter.onJallelorConnected()
        }

        override fun onCancelled() {
            // this method is called when jalleLor cancels the operation. Behaviour depends on the
            // state the jalleLorPresenter is in
            if (state == JallelorState.INITIALIZING || state == JallelorState.RUNNING || state == JallelorState.PROGRESS) {
                val metaInfo = MetaInfo()
                metaInfo.put("additionalData", token)
                IxrerexAnalytics.add(
                    MobileEvents.customAlert(
                        IxrerexAnalytics.getSessionId(),
                        "jallelorCancelled",
                        metaInfo
                    )
                )
                this@JallelorPresenter.onJallelorCancelled()
            } else {
                Log.i(
                    JallelorPresenter::class.java.simpleName,
                    "onCancelled was triggered in state $state"
                )
            }
        }

        override fun onProcessing(progress: Double, message: String) {
            // this method is called when jalleLor notifies the status of a server operation on the
            // jalleLor server. The progress is only passed on while running or in progress.
            if (state == JallelorState.RUNNING || state == JallelorState.PROGRESS) {
                // The first progress callback moves RUNNING to PROGRESS; later success, failure or
                // cancel callbacks accept either state.
                state = JallelorState.PROGRESS
                // Progress arrives as a fraction, e.g. 0.42 becomes 42 percent.
                this@JallelorPresenter.onProgress((progress * 100).toInt(), message)
            } else {
                Log.i(
                    JallelorPresenter::class.java.simpleName,
                    "processing callback was triggered in state $state"
                )
            }
        }

        override fun onSuccess(result: JalleLor.SuccessResult) {
            // this method is called when jalleLor successfully authenticates the user. The result
            // contains a frame selected from the sequence presented by the user during authentication
            if (state == JallelorState.RUNNING || state == JallelorState.PROGRESS) {
                val metaInfo = MetaInfo()
                metaInfo.put("additionalData", result.token)
                IxrerexAnalytics.add(
                    MobileEvents.customAlert(
                        IxrerexAnalytics.getSessionId(),
                        "jallelorSuccess",
                        metaInfo
                    )
                )
                jallelorFrame = result.frame
                // Passes the presenter's session token, not result.token, which is only recorded
                // in analytics.
                onJallelorSuccess(token)
            } else {
                Log.i(
                    JallelorPresenter::class.java.simpleName,
                    "success callback was triggered in state $state"
                )
            }
        }

        override fun onFailure(result: JalleLor.FailureResult) {
            // this method is called when jalleLor unsuccessfully authenticates the user. A failure
            // code is passed
            if (state == JallelorState.RUNNING || state == JallelorState.PROGRESS) {
                // Maps the feedback code to an entry whose stringId() is the string id handed to
                // onJallelorFailure and whose code() is logged with an F0 prefix.
                val failure = FeedbackFailureMapper.INSTANCE.forFeedbackCode(result.feedbackCode)
                Log.i(
                    JallelorPresenter::class.java.simpleName,
                    "onJallelorFailure: " + failure.name()
                )
                val metaInfo = MetaInfo()
                metaInfo.put("additionalData", "F0" + failure.code())
                IxrerexAnalytics.add(
                    MobileEvents.customAlert(
                        IxrerexAnalytics.getSessionId(),
                        "jallelorFailure",
                        metaInfo
                    )
                )
                jallelorFrame = result.frame
                onJallelorFailure(failure.stringId())
            } else {
                Log.i(
                    JallelorPresenter::class.java.simpleName,
                    "failure callback was triggered in state $state"
                )
            }
        }

        override fun onError(e: JalleLorException) {
            // this method is called when jalleLor reports an error. An exception is passed
            val failure = SessionErrorMapper.INSTANCE.forError(e)
            Log.i(
                JallelorPresenter::class.java.simpleName,
                "onJallelorError: " + e.localizedMessage
            )
            val metaInfo = MetaInfo()
            metaInfo.put("additionalData", "F0" + failure.code())
            IxrerexAnalytics.add(
                MobileEvents.customAlert(
                    IxrerexAnalytics.getSessionId(),
                    "jallelorError",
                    metaInfo
                )
            )
            onJallelorError(failure.stringId())
        }
    }

    companion object {
        private val TAG = JallelorPresenter::class.java.simpleName
        private const val REQUEST_CODE = 4000
    }
}
