/*
 * Runs the face step of the scan flow on top of JallelorFragment, and records drop-off and timing
 * in a stored ReportingModel. The host callback is registered in onCreate. It supplies rotation
 * handling, action bar control, loading views and navigation, and on scanComplete it hands over to
 * UploadFragment. As the LoadingCallback, the fragment gives the loading view its title,
 * description and button, and each of these depends on the stored error. The error survives
 * recreation through the saved-state bundle under the "IxrerexError" key.
 */
package com.ixrerex.nv.jallelor.view.fragment

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrerex.analytics.IxrerexAnalytics
import com.ixrerex.analytics.MobileEvents
import com.ixrerex.analytics.Screen
import com.ixrerex.analytics.UserAction
import com.ixrerex.commons.utils.DeviceRotationManager
import com.ixrerex.core.data.document.ScanSide
import com.ixrerex.core.mvp.presenter.RequiresPresenter
import com.ixrerex.jallelor.view.fragment.JallelorFragment
import com.ixrerex.nv.R
import com.ixrerex.nv.jallelor.presentation.NVJallelorPresenter
import com.ixrerex.nv.models.ReportingModel
import com.ixrerex.nv.view.fragment.INetverifyActivityCallback
import com.ixrerex.nv.view.fragment.INetverifyFragmentCallback
import com.ixrerex.nv.view.fragment.LoadingView
import com.ixrerex.nv.view.fragment.UploadFragment
import com.ixrerex.persistence.DataAccess
import com.ixrerex.sdk.exception.IxrerexError

@RequiresPresenter(NVJallelorPresenter::class)
class NVJallelorFragment : JallelorFragment<NVJallelorPresenter, INetverifyFragmentCallback>(),
    LoadingView.LoadingCallback, INetverifyActivityCallback {

    /**
     * Null means no known error: the button becomes Cancel and the ERROR description stays empty.
     * A retry click clears it.
     */
    private var error: IxrerexError? = null
    /**
     * Built on the first progress event, and built again only after it stops showing.
     */
    private var loadingView: LoadingView? = null
    /**
     * Last progress text, shown as the WAIT description; empty until the first onProgress.
     */
    private var currentProgressMessage: String? = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fails with a NullPointerException if no callback is attached by the time the fragment is
        // created.
        callback!!.registerActivityCallback(this)
        // The saved value is type-checked before the cast, so a missing or foreign "IxrerexError"
        // entry leaves error as null instead of failing the cast.
        if (savedInstanceState != null && savedInstanceState.getSerializable("IxrerexError") is IxrerexError) {
            error = savedInstanceState.getSerializable("IxrerexError") as IxrerexError?
        }
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Marks the face scan as the drop-off point; if no ReportingModel is stored, load yields
        // null and nothing is written.
        DataAccess.load(
            context,
            ReportingModel::class.java
        )?.let {
            it.setDropOff(Screen.SCAN, ScanSide.FACE)
            DataAccess.update(context, ReportingModel::class.java, it)
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The automation string is the scan prefix with "face" appended.
        callback!!.setUiAutomationString(resources.getString(R.string.netverify_automation_scan) + "face")
    }

    public override fun onResume() {
        super.onResume()
        callback!!.animateActionbar(
            true,
            false,
            null,
            null,
            null
        )
    }

    /**
     * Records the drop-off again, so a restarted scan is counted even without a new view.
     */
    public override fun startJallelor() {
        DataAccess.load(
            context,
            ReportingModel::class.java
        )?.let {
            it.setDropOff(Screen.SCAN, ScanSide.FACE)
            DataAccess.update(context, ReportingModel::class.java, it)
        }
        super.startJallelor()
    }

    public override fun getRotationManager(): DeviceRotationManager? {
        return callback!!.rotationManager
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null error is written too; onCreate's type check then restores it as null.
        outState.putSerializable("IxrerexError", error)
    }

    override fun isRunningTest(): Boolean {
        // Unlike the other callback uses, this one answers false when no callback is attached,
        // instead of throwing.
        return callback?.isRunningTest ?: false
    }

    override fun scanComplete(allPartsFinished: Boolean) {
        // The runnable resolves windowBackground at run time, before UploadFragment replaces this
        // screen with the fade-out animator.
        callback!!.hideActionbar(
            false,
            null,
            BackgroundColorRunnable(android.R.attr.windowBackground)
        )
        callback!!.startFragment(UploadFragment(), true, 0, R.animator.nv_fade_out)
    }

    override fun setStatusbarColor(statusBarColor: Int) {
        super.setStatusBarColor(statusBarColor)
    }

    override fun onProgress(percentage: Int, message: String) {
        super.onProgress(percentage, message)
        // Stored before the early return, so a loading view that is already showing picks up the
        // new text through getDescription. For example, onProgress(10, "a") builds and shows a
        // view, and onProgress(20, "b") only updates the text.
        currentProgressMessage = message
        if (loadingView != null && loadingView!!.isShowing) {
            return
        }
        // If the callback is missing, loadingView stays null and nothing is shown.
        loadingView =
            callback?.getLoadingView(this, LoadingView.ViewState.WAIT)
        loadingView?.build(true, false)
        loadingView?.show(true, null, 0)
    }

    override fun showRetryScreen() {
        // Only hides the loading view; the next onProgress then requests a new one.
        dismissLoading()
    }

    override fun getDescription(currentState: LoadingView.ViewState): String {
        return when (currentState) {
            LoadingView.ViewState.WAIT -> {
                currentProgressMessage ?: ""
            }

            LoadingView.ViewState.ERROR -> {
                // Context is null once the fragment is detached, so the description falls back to
                // empty.
                if (error != null && context != null) {
                    error!!.getLocalizedError(context)
                } else ""
            }

            else -> ""
        }
    }

    override fun getRetryButtonOnClickListener(): View.OnClickListener {
        // A retryable error yields RetryClickListener; a null or non-retryable error yields
        // CancelClickListener, which carries that same error.
        return if (error != null && error!!.isRetryable) {
            RetryClickListener()
        } else {
            CancelClickListener(error)
        }
    }

    override fun getRetryButtonTitle(): Int {
        // Kept in step with getRetryButtonOnClickListener, so the label matches the action.
        return if (error != null && error!!.isRetryable) R.string.ixrerex_button_retry else R.string.ixrerex_button_cancel
    }

    override fun getTitle(currentState: LoadingView.ViewState): String {
        return when (currentState) {
            LoadingView.ViewState.WAIT -> {
                getString(R.string.netverify_scanview_analyzing_biometrics)
            }

            LoadingView.ViewState.ERROR -> {
                val title = getString(R.string.netverify_upload_error)
                // Side effect: the error automation id is set each time the ERROR title is
                // requested.
                callback!!.setUiAutomationId(R.string.netverify_automation_error)
                title
            }

            else -> ""
        }
    }

    fun dismissLoading() {
        if (loadingView != null && loadingView!!.isShowing) {
            loadingView?.show(false, null)
        }
    }

    override fun onBackButtonPressed(): Boolean {
        // The action bar is restored only while the fragment is attached to an activity.
        activity?.let {
            callback?.hideActionbar(
                false,
                null,
                BackgroundColorRunnable(android.R.attr.windowBackground)
            )
        }
        // Hidden whether or not it is showing, before the superclass handles back.
        loadingView?.show(false, null)
        return super.onBackButtonPressed()
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        addReporting()
    }

    /**
     * Adds the superclass's duration to the face time. This runs on a cancel click and again when
     * the view is destroyed.
     */
    private fun addReporting() {
        val model = DataAccess.load(
            context,
            ReportingModel::class.java
        )
        model?.let {
            it.addFaceMs(duration)
            DataAccess.update(context, ReportingModel::class.java, it)
        }
    }

    /**
     * Captures the error when it is created, so later changes to the field do not reach cancel.
     */
    inner class CancelClickListener constructor(private val error: IxrerexError?) :
        View.OnClickListener {
        override fun onClick(v: View) {
            addReporting()
            presenter?.cancel(error)
        }
    }

    inner class RetryClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // The button stays disabled only while this handler runs.
            alertDialog?.dismiss()
            v.isEnabled = false

            // Logs the retry with the error code, then clears the error, so the next listener
            // request yields Cancel until a new error is set.
            error?.let { IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), Screen.ERROR, UserAction.RETRY, it.errorCode)); error = null
            }

            DataAccess.load(
                context,
                ReportingModel::class.java
            )?.let {
                it.setDropOff(Screen.SCAN, ScanSide.FACE)
                DataAccess.update(context, ReportingModel::class.java, it)
            }

            // If the presenter is null, no retry happens but the view still switches back to WAIT.
            presenter?.retry()
            loadingView?.update(LoadingView.ViewState.WAIT)
            v.isEnabled = true
        }
    }

    // Resolves the given theme attribute and applies it as the callback's background color
    inner class BackgroundColorRunnable(val attributeId: Int) : Runnable {
        override fun run() {
            // requireContext throws if the runnable runs after the fragment is detached.
            val theme = requireContext().theme
            val styled = TypedValue()
            // With resolveRefs true, references are followed, and styled.data is passed on
            // unchanged as the color.
            theme.resolveAttribute(attributeId, styled, true)
            callback!!.setBackgroundColor(styled.data)
        }
    }

    companion object {
        fun newInstance(tagAccessData: Bundle?): NVJallelorFragment {
            val fragment = NVJallelorFragment()
            // A null bundle leaves the fragment with no arguments.
            fragment.arguments = tagAccessData
            return fragment
        }
    }
}
