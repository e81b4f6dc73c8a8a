/*
 * Interface with a single hook for when an alert dialog's positive button is pressed.
 */
package com.fennofen.hiaccount.commons.util

interface AlertDialogCallback {
        fun OnPositiveButtonClicked()
}
