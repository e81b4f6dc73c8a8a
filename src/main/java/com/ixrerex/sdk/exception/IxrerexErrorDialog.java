package com.ixrerex.sdk.exception;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The dialog that shows an error of a scan with a retry action (for retryable errors) and a cancel
 * action.
 */
public final class IxrerexErrorDialog {

    public interface ErrorInterface {
        int getCaption();

        /**
         * Called when the button is pressed; it carries out the action and returns nothing.
         */
        void getAction();
    }

    private IxrerexErrorDialog() {
    }

    public static AlertDialog.Builder getAlertDialogBuilder(Context context, IxrerexError error, final ErrorInterface retry, final ErrorInterface cancel) {
        // Not cancelable: back and outside touches do not close it, so the user must pick a
        // button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(error.getLocalizedError(context) + " (" + error.getErrorCode() + ")")
                .setCancelable(false)
                .setNegativeButton(cancel.getCaption(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel.getAction();
                    }
                });
        // Retry is used only here, so it may be null for an error that is not retryable.
        if (error.isRetryable()) {
            builder.setPositiveButton(retry.getCaption(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retry.getAction();
                }
            });
        }
        // The caller creates and shows the dialog.
        return builder;
    }
}
