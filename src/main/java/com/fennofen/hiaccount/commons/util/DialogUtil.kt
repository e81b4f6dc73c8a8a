package com.fennofen.hiaccount.commons.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fennofen.hiaccount.R

/**
 * One builder is shared by every dialog this instance shows, so title and message set by an
 * earlier call stay on it and reappear in later dialogs unless overwritten; alert and confirm
 * clear earlier buttons and view first.
 */
class DialogUtil(var context: Context) {

    private val dialogBuilder = AlertDialog.Builder(context)
    /**
     * Starts as the dialog last shown by any instance (each page call builds a new one), so that
     * dismissAlertView closes it; else created up front so dismissAlertView and disableAllCaps
     * always have a dialog to act on, even before any show.
     */
    private var dialogBox: AlertDialog = lastDialog ?: dialogBuilder.create()
        set(value) { field = value; lastDialog = value }

    fun alertDialog(
        alertDialogCallback: AlertDialogCallback,
        message: String,
        title: String,
        buttonLabel: String
    ) {

        clearButtonsAndView()

        dialogBuilder.setTitle(title)
        dialogBuilder.setMessage(message)
        dialogBuilder.setCancelable(true)
        dialogBuilder.setPositiveButton(
            buttonLabel,
            DialogInterface.OnClickListener { dialog, id -> alertDialogCallback.OnPositiveButtonClicked() })

        // create() must follow all setter calls; changes to the builder after this do not reach
        // the dialog already built.
        dialogBox = dialogBuilder.create()
        dialogBox.show()

        // getButton only returns the buttons once the dialog has been shown, so this has to run
        // after show().
        disableAllCaps()
    }

    fun confirmDialog(
        confirmDialogCallback: ConfirmDialogCallback,
        message: String,
        title: String,
        buttonLabels: ArrayList<String>
    ) {

        clearButtonsAndView()
        dialogBuilder.setTitle(title)
        dialogBuilder.setMessage(message)
        dialogBuilder.setCancelable(true)

        // Labels map by position: index 0 negative, 1 neutral, 2 positive; labels past the third
        // are ignored and an empty list adds no buttons.
        if (buttonLabels.size > 0) {
            dialogBuilder.setNegativeButton(
                buttonLabels[0],
                DialogInterface.OnClickListener { dialog, id -> confirmDialogCallback.OnNegativeButtonClicked() })
        }

        if (buttonLabels.size > 1) {
            dialogBuilder.setNeutralButton(
                buttonLabels[1],
                DialogInterface.OnClickListener { dialog, id -> confirmDialogCallback.OnNeutralButtonClicked() })
        }

        if (buttonLabels.size > 2) {
            dialogBuilder.setPositiveButton(
                buttonLabels[2],
                DialogInterface.OnClickListener { dialog, id -> confirmDialogCallback.OnPositiveButtonClicked() })

        }

        dialogBox = dialogBuilder.create()
        dialogBox.show()

        disableAllCaps()
    }

    @SuppressLint("InflateParams")
    fun promptDialog(
        promptDialogCallback: PromptDialogCallback,
        message: String,
        title: String,
        buttonLabels: ArrayList<String>
    ) {

        // The title and message go into the inflated layout, not the builder, so a title or
        // message set by an earlier alert or confirm call on this instance still shows too.
        dialogBuilder.setCancelable(true)
        val customLayout =
            (context as Activity).layoutInflater.inflate(R.layout.prompt_dialog_layout, null)

        val dialogPromptTitleTV = customLayout.findViewById<TextView>(R.id.dialogPromptTitleTV);
        val promptDialogDescriptionTV =
            customLayout.findViewById<TextView>(R.id.promptDialogDescriptionTV);
        val dialogPromptInputTextET =
            customLayout.findViewById<EditText>(R.id.dialogPromptInputTextET);



        dialogPromptTitleTV.text = title
        promptDialogDescriptionTV.text = message
        dialogBuilder.setView(customLayout)

        // Every button reports through OnPositiveButtonClicked with the typed text and its 1-based
        // label index: index 0 sits on the negative slot, 1 on the neutral, 2 on the positive.
        if (buttonLabels.size > 0) {
            dialogBuilder.setNegativeButton(
                buttonLabels[0],
                DialogInterface.OnClickListener { dialog, id ->
                    promptDialogCallback.OnPositiveButtonClicked(
                        dialogPromptInputTextET.text.toString(), 1
                    )
                })
        }

        if (buttonLabels.size > 1) {
            dialogBuilder.setNeutralButton(
                buttonLabels[1],
                DialogInterface.OnClickListener { dialog, id ->
                    promptDialogCallback.OnPositiveButtonClicked(dialogPromptInputTextET.text.toString(), 2)
                })
        }

        if (buttonLabels.size > 2) {
            dialogBuilder.setPositiveButton(
                buttonLabels[2],
                DialogInterface.OnClickListener { dialog, id ->
                    promptDialogCallback.OnPositiveButtonClicked(dialogPromptInputTextET.text.toString(), 3)
                })

        }

        dialogBox = dialogBuilder.create()
        dialogBox.show()

        disableAllCaps()
    }

    fun dismissAlertView(dismissDialogCallback: DismissDialogCallback) {

        // Dismisses only the most recently created dialog.
        dialogBox.dismiss()
        dismissDialogCallback.dismissAlertView()
    }

    private fun clearButtonsAndView() {
        dialogBuilder.setNegativeButton(null as CharSequence?, null)
        dialogBuilder.setNeutralButton(null as CharSequence?, null)
        dialogBuilder.setPositiveButton(null as CharSequence?, null)
        dialogBuilder.setView(null as View?)
    }

    /**
     * Each button is looked up by slot and dereferenced without a null check, so this relies on
     * the shown dialog having all three buttons.
     */
    fun disableAllCaps() {
        dialogBox.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
        dialogBox.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
        dialogBox.getButton(AlertDialog.BUTTON_NEUTRAL).isAllCaps = false
    }

    companion object {
        private var lastDialog: AlertDialog? = null
    }
}
