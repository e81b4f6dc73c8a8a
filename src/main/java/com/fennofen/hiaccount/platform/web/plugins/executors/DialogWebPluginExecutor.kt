/*
 * Shows native alert, confirm and prompt dialogs for the web page and sends the user's button
 * choice back to the page's callback. `execute` picks a branch by action and casts the first three
 * arguments to message, title and a label or label list. On the UI thread it builds a `DialogUtil`
 * and passes an anonymous callback. Each callback answers through `JsExecutor.executeSuccess` with
 * a one-element array rendered by `contentToString`. An unknown action throws.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.webkit.WebView

import com.fennofen.hiaccount.commons.util.AlertDialogCallback
import com.fennofen.hiaccount.commons.util.ConfirmDialogCallback
import com.fennofen.hiaccount.commons.util.DialogUtil
import com.fennofen.hiaccount.commons.util.DismissDialogCallback
import com.fennofen.hiaccount.commons.util.PromptDialogCallback
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest

import org.json.JSONObject

class DialogWebPluginExecutor(
    activity: Activity,
    webView: WebView
) : BaseExecutor(activity, webView) {

    /**
     * The casts run on the calling thread before anything is posted, so a missing or wrongly typed
     * argument throws here and no dialog is shown.
     */
    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "alert" -> Triple(webRequest.args[0] as String, webRequest.args[1] as String, webRequest.args[2] as String).let { (message, title, label) -> activity.runOnUiThread {
                // A fresh `DialogUtil` is built per request inside `runOnUiThread`, so the dialog
                // is created on the main thread whatever thread `execute` was called on.
                val dialogUtil = DialogUtil(activity)
                dialogUtil.alertDialog(object : AlertDialogCallback {
                    override fun OnPositiveButtonClicked() {
                        // `arrayOf(true).contentToString()` yields "[true]", so an alert only ever
                        // reports that it was acknowledged.
                        JsExecutor().executeSuccess(
                            activity,
                            webView,
                            webRequest.callbackId,
                            arrayOf(true).contentToString()
                        )
                    }
                }, message, title, label)
            } }
            "confirm" -> Triple(webRequest.args[0] as String, webRequest.args[1] as String, webRequest.args[2] as ArrayList<String>).let { (message, title, labels) -> activity.runOnUiThread {
                val dialogUtil = DialogUtil(activity)
                dialogUtil.confirmDialog(object : ConfirmDialogCallback {
                    // Confirm reports a fixed code per button, rendered as a one-element array:
                    // positive gives "[3]", negative "[1]" and neutral "[2]".
                    override fun OnPositiveButtonClicked() {
                        JsExecutor().executeSuccess(
                            activity,
                            webView,
                            webRequest.callbackId,
                            arrayOf(3).contentToString()
                        )
                    }

                    override fun OnNegativeButtonClicked() {
                        JsExecutor().executeSuccess(
                            activity,
                            webView,
                            webRequest.callbackId,
                            arrayOf(1).contentToString()
                        )
                    }

                    override fun OnNeutralButtonClicked() {
                        JsExecutor().executeSuccess(
                            activity,
                            webView,
                            webRequest.callbackId,
                            arrayOf(2).contentToString()
                        )
                    }
                }, message, title, labels)
            } }
            "prompt" -> Triple(webRequest.args[0] as String, webRequest.args[1] as String, webRequest.args[2] as java.util.ArrayList<String>).let { (message, title, labels) -> activity.runOnUiThread {
                val dialogUtil = DialogUtil(activity)
                dialogUtil.promptDialog(object : PromptDialogCallback {
                    override fun OnPositiveButtonClicked(input1: String, buttonIndex: Int) {
                        // The positive button of a prompt sends an object rather than a number,
                        // e.g. [{"buttonIndex":N,"input1":"text"}], with `buttonIndex` taken from
                        // the callback.
                        val jsonObject = JSONObject()
                        jsonObject.put("buttonIndex", buttonIndex)
                        jsonObject.put("input1", input1)
                        JsExecutor().executeSuccess(
                            activity,
                            webView,
                            webRequest.callbackId,
                            arrayOf(jsonObject).contentToString()
                        )
                    }

                    // Negative and neutral reuse the confirm codes 1 and 2 as bare numbers, so the
                    // page receives either an object or a number from a prompt.
                    override fun OnNegativeButtonClicked() {
                        JsExecutor().executeSuccess(
                            activity,
                            webView,
                            webRequest.callbackId,
                            arrayOf(1).contentToString()
                        )
                    }

                    override fun OnNeutralButtonClicked() {
                        JsExecutor().executeSuccess(
                            activity,
                            webView,
                            webRequest.callbackId,
                            arrayOf(2).contentToString()
                        )
                    }
                }, message, title, labels)
            } }
            "dismissAlertView" -> activity.runOnUiThread {
                // Only this branch reads no arguments; it passes a callback whose single method
                // reports success to the page.
                val dialogUtil = DialogUtil(activity)
                dialogUtil.dismissAlertView(object : DismissDialogCallback {
                    override fun dismissAlertView() {
                        JsExecutor().executeSuccess(
                            activity,
                            webView,
                            webRequest.callbackId,
                            arrayOf("").contentToString()
                        )
                    }
                })
            }
            else -> throw Exception()
        }
    }

    /**
     * Returns "Notification", a name unrelated to the class name.
     */
    override fun getPluginName(): String {
       return "Notification"
    }
}
