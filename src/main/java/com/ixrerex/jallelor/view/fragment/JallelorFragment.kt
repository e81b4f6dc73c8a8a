/*
 * Builds the help screen of a face capture flow and relays presenter callbacks to its views.
 * onCreateView wraps the inflated layout in a RelativeLayout root, wires the start button and
 * consent text, and creates the FaceAnimationController. onViewCreated then picks the intro text
 * by the presenter's isGpa flag, applies colors, stacks a landscape overlay on the root and sets
 * the state for the current orientation. The presenter drives the screen through the JallelorView
 * callbacks, and errors open a dialog whose retry and cancel actions call back into the presenter
 * and log analytics. Subclasses must supply showRetryScreen and may override startJallelor.
 */
package com.ixrerex.jallelor.view.fragment

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat

import com.ixrerex.analytics.IxrerexAnalytics
import com.ixrerex.analytics.MetaInfo
import com.ixrerex.analytics.MobileEvents
import com.ixrerex.analytics.Screen
import com.ixrerex.analytics.UserAction
import com.ixrerex.commons.log.Log
import com.ixrerex.jallelor.R
import com.ixrerex.jallelor.presentation.JallelorPresenter
import com.ixrerex.jallelor.view.interactors.JallelorView
import com.ixrerex.sdk.exception.IxrerexError
import com.ixrerex.sdk.exception.IxrerexErrorDialog
import com.ixrerex.sdk.face.FaceLandscape
import com.ixrerex.sdk.models.CredentialsModel
import com.ixrerex.sdk.view.fragment.BaseFragment
import com.ixrerex.sdk.view.fragment.IBaseFragmentCallback
import ixrerex.jallelor.FaceAnimationController

/**
 * The jalleLor fragment is the base fragment for all fragments which implement
 * jalleLor.
 *
 */

abstract class JallelorFragment<P: JallelorPresenter, C: IBaseFragmentCallback<*>>: BaseFragment<P, C>(),
    JallelorView
{
    companion object {
        /**
         * Uses the presenter's class name, so log lines from this fragment carry the
         * JallelorPresenter tag.
         */
        private val TAG = JallelorPresenter::class.java.simpleName
    }

    // All lateinit views are set in onCreateView, except landscapeLayoutFace, which is set in
    // applyStyles; reading one earlier throws UninitializedPropertyAccessException.
    private lateinit var rootLayout: RelativeLayout
    private lateinit var baseLayout: ConstraintLayout
    private lateinit var jallelorAnimationLayout: MotionLayout
    private lateinit var landscapeLayoutFace: LinearLayout
    private lateinit var startButton: Button
    private lateinit var progressCircular: ProgressBar
    private lateinit var tvUserConsent: AppCompatTextView
    private lateinit var tvDescription: AppCompatTextView
    private lateinit var tvTitle: AppCompatTextView

    // Nullable and always called with ?., so a null presenter or controller turns animation calls
    // into no-ops.
    private var jallelorHelper: FaceAnimationController? = null
    // Keeps the last error dialog so that onDestroyView can dismiss it.
    var alertDialog: AlertDialog? = null

    // Throws NullPointerException if no callback is attached.
    override fun getCredentialsModel(): CredentialsModel = callback!!.credentials

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // A RelativeLayout root lets the landscape overlay added in applyStyles be drawn on top of
        // baseLayout.
        rootLayout = RelativeLayout(context)
        rootLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

        // attachToRoot is false because the inflated layout is added to rootLayout by hand below.
        baseLayout = inflater.inflate(R.layout.fragment_jallelor, container, false) as ConstraintLayout
        jallelorAnimationLayout = baseLayout.findViewById<MotionLayout>(R.id.jallelor_help_animation)!!
        startButton = baseLayout.findViewById<Button>(R.id.btn_start)!!
        progressCircular = baseLayout.findViewById<ProgressBar>(R.id.progress_circular)!!
        tvUserConsent = baseLayout.findViewById<AppCompatTextView>(R.id.tv_consent)!!
        tvUserConsent.setOnClickListener { presenter?.consentClicked() }
        tvDescription = baseLayout.findViewById<AppCompatTextView>(R.id.tv_description)!!
        tvTitle = baseLayout.findViewById<AppCompatTextView>(R.id.tv_title)!!
        tvDescription.visibility = View.VISIBLE
        tvDescription.gravity = Gravity.CENTER
        tvTitle.visibility = View.INVISIBLE
        // Disabling the button blocks repeated taps; it is enabled again by handleOrientation in
        // portrait or by onShowRetry.
        startButton.setOnClickListener{
            it.isEnabled = false
            showProgress()
            startJallelor()
        }
        rootLayout.addView(baseLayout)
        // The controller is only bound to its MotionLayout later, in onViewCreated.
        jallelorHelper = FaceAnimationController(context)
        actionbarTitle = R.string.face_helpview_upfront_title
        return rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null presenter makes the check false, so the non-GPA intro text is shown.
        val text = if (presenter?.isGpa == true) {
           context?.resources?.getString(R.string.jallelor_intro_gpa)
        } else {
            context?.resources?.getString(R.string.jallelor_intro_la)
        }
        tvDescription.text = text

        jallelorHelper?.bindLayout(jallelorAnimationLayout, presenter?.isGpa == true)
        applyStyles()
        // Tablets are always handled as portrait, so rotation alone never shows the landscape
        // overlay on them. applyStyles must run first because it creates landscapeLayoutFace.
        handleOrientation(rotationManager.isScreenPortrait || rotationManager.isTablet)
    }

    /**
     * Applies the help-overlay colors from the presenter's customization attributes, falling back
     * to a black background and white text and images.
     *
     */
    private fun applyStyles() {
        val customizations = presenter?.getCustomizations(context)
        // Each color falls back when the presenter is null or the map has no entry for the
        // attribute.
        val helpBgColor = customizations?.get(R.attr.jallelor_helpBackground) ?: Color.BLACK
        val helpFgColor = customizations?.get(R.attr.jallelor_helpText) ?: Color.WHITE
        val helpImgColor = customizations?.get(R.attr.jallelor_helpImage) ?: Color.WHITE

        tvUserConsent.setLinkTextColor(helpFgColor)
        tvUserConsent.setTextColor(helpFgColor)
        tvTitle.setTextColor(helpFgColor)
        tvDescription.setTextColor(helpFgColor)
        baseLayout.setBackgroundColor(helpBgColor)

        // Below API 21 the spinner gets a fixed holo green tint, and the livenessTintColor
        // customization is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // before API 21
            val wrapDrawable = DrawableCompat.wrap(progressCircular.indeterminateDrawable)
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context!!,
                android.R.color.holo_green_light))
            progressCircular.indeterminateDrawable = DrawableCompat.unwrap(wrapDrawable)
        } else {
            // SRC_IN keeps the drawable's alpha and replaces its color with the tint.
            progressCircular.indeterminateDrawable.colorFilter =
                PorterDuffColorFilter(customizations?.get(R.attr.jallelor_livenessTintColor) ?:
                Color.WHITE, PorterDuff.Mode.SRC_IN)
        }

        jallelorHelper?.applyTint(resources, helpImgColor, helpBgColor)

        // The overlay is added to the root last, so it covers baseLayout; it starts invisible and
        // handleOrientation or displayRotated shows it.
        val landscape = FaceLandscape(context)
        landscape.contentDescription = getString(R.string.face_helpview_landscape_description)
        landscape.setImageColor(helpFgColor)
        landscape.setSeperatorColor(helpFgColor)
        landscape.setTitle(HtmlCompat.fromHtml(getString(R.string.face_helpview_landscape_header),
            HtmlCompat.FROM_HTML_MODE_LEGACY),
            helpFgColor)
        landscape.setInstruction(getString(R.string.face_helpview_landscape_description), helpFgColor)
        landscapeLayoutFace = landscape.layout
        landscapeLayoutFace.visibility = View.INVISIBLE
        landscapeLayoutFace.setBackgroundColor(helpBgColor)
        landscapeLayoutFace.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)

        rootLayout.addView(landscapeLayoutFace)
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        // Any orientation other than portrait, including undefined, is handled as landscape unless
        // the device is a tablet.
        handleOrientation(configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        || rotationManager.isTablet)
    }

    // Portrait restarts the animation, hides the overlay and spinner and enables the start button;
    // landscape stops the animation, logs a HELP page view marked DeviceRotation and shows the
    // overlay.
    private fun handleOrientation(isPortrait: Boolean) {
        if (isPortrait) {
            jallelorHelper?.startIfReady()
            landscapeLayoutFace.visibility = View.INVISIBLE
            hideProgress()
            startButton.isEnabled = true
        } else {
            jallelorHelper?.reset()
            val metaInfo = MetaInfo()
            metaInfo.put("additionalData", "DeviceRotation")
            IxrerexAnalytics.add(MobileEvents.pageView(IxrerexAnalytics.getSessionId(), Screen.HELP,
                metaInfo))
            landscapeLayoutFace.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        // The dialog is dismissed before super so that it does not outlive the fragment's views.
        alertDialog?.dismiss()
        jallelorHelper?.reset()
        super.onDestroyView()
    }

    override fun showUserConsent(userConsent: Spanned) {
        // Empty consent hides the view entirely. startJallelor logs the ACCEPT event only when the
        // consent view is visible.
        if (userConsent.isNotEmpty()) {
            // A "bipa" custom alert is logged each time non-empty consent text is shown.
            IxrerexAnalytics.add(MobileEvents.customAlert(IxrerexAnalytics.getSessionId(), "bipa", null))
            tvUserConsent.text = userConsent
            // LinkMovementMethod makes links inside the consent text clickable.
            tvUserConsent.movementMethod = LinkMovementMethod.getInstance()
            tvUserConsent.visibility = View.VISIBLE
        } else {
            tvUserConsent.visibility = View.GONE
        }
    }

    override fun onConnecting() {
    }

    // Once connected, the animation is stopped and the spinner hidden.
    override fun onConnected() {
        jallelorHelper?.reset()
        hideProgress()
    }

    // Percentage and message are ignored; progress only stops the animation.
    override fun onProgress(percentage: Int, message: String) {
        jallelorHelper?.reset()
    }

    override fun onSuccess() {}

    override fun onError(error: Throwable) {
        // Posting to the UI thread lets the presenter report errors from any thread; if there is
        // no activity, no dialog is shown.
        activity?.runOnUiThread {
            // This requires the throwable to be a IxrerexError. Any other type throws
            // ClassCastException on the UI thread.
            val theError: IxrerexError = error as IxrerexError
            // The retry and cancel actions keep the same error, so both can log its code.
            alertDialog = IxrerexErrorDialog.getAlertDialogBuilder(
                context,
                theError,
                RetryErrorAction(theError),
                CancelErrorAction(theError)).show()
        }
    }

    override fun onUserCancelled() {
        // Passing 0 selects the generic two-bullet failure text in onShowRetry.
        onShowRetry(0)
    }

    override fun onShowRetry(stringId: Int) {
        startButton.isEnabled = true
        startButton.text = context?.resources?.getString(R.string.ixrerex_button_try_again)
        tvTitle.visibility = View.VISIBLE
        tvDescription.visibility = View.VISIBLE
        // The consent text is hidden on retry, so startJallelor will not log another ACCEPT for
        // later attempts.
        tvUserConsent.visibility = View.GONE
        if (stringId == 0) {
            // This yields two lines, a bullet for the angle hint and a bullet for the light hint,
            // left-aligned so the bullets line up.
            tvDescription.text = "\u2022 " + resources.getString(R.string.jallelor__failure_generic_angle) + "\n" +
                    "\u2022 " + resources.getString(R.string.jallelor__failure_generic_light)
            tvDescription.gravity = Gravity.START
        } else {
            tvDescription.text = resources.getString(stringId)
            tvDescription.gravity = Gravity.CENTER
        }
        showRetryScreen()
        Log.i(TAG, "onShowRetry: message")
        // The help animation restarts while the retry screen is shown.
        jallelorHelper?.startIfReady()
    }

    /**
     * Each presenting fragment, which implements jalleLor, needs to implement this method to update
     * the view. You should make sure that when you call this method, the retry screen is properly
     * implemented.
     *
     */
    abstract fun showRetryScreen()

    private fun showProgress() {
        progressCircular.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressCircular.visibility = View.GONE
    }

    // Shows the same state as the landscape branch of handleOrientation, but logs no analytics
    // event.
    override fun displayRotated() {
        jallelorHelper?.reset()
        landscapeLayoutFace.visibility = View.VISIBLE
    }

    /**
     * Action button to start the jalleLor verification flow.
     *
     * Override this method if you want to adjust the default behaviour
     */
    open fun startJallelor() {
        // ACCEPT is logged only while the consent text is visible, which is true only before the
        // first retry.
        if (tvUserConsent.visibility == View.VISIBLE) {
            IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), Screen.HELP,
                UserAction.ACCEPT))
        }
        presenter?.startJallelor()
    }


    // Inner class, so the dialog action can reach the fragment's presenter and showProgress.
    private inner class RetryErrorAction constructor(
        private val error: IxrerexError) : IxrerexErrorDialog.ErrorInterface {
        /**
         * Each call retries, shows the spinner and logs a RETRY event with the error code, or null
         * when there is none.
         */
        override fun getAction() {
                // Showing the spinner again tells the user that the retry is running; onConnected
                // hides it.
                presenter?.retry()
                showProgress()
                IxrerexAnalytics.add(
                    MobileEvents.userAction(
                        IxrerexAnalytics.getSessionId(), Screen.ERROR, UserAction.RETRY,
                        error.errorCode?.toString()
                    )
                )
            }

        override fun getCaption(): Int = R.string.ixrerex_button_retry
    }

    private inner class CancelErrorAction constructor(
        private val error: IxrerexError
    ) : IxrerexErrorDialog.ErrorInterface {
        /**
         * Each call cancels the flow with this error and logs a CANCEL event carrying the error
         * code.
         */
        override fun getAction() {
                // The presenter gets the original error, so cancelling ends the flow with that
                // error.
                presenter?.cancel(error)
                IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), Screen.ERROR,
                                UserAction.CANCEL, error.errorCode?.toString()))
            }

        override fun getCaption(): Int = R.string.ixrerex_button_cancel
    }
}
