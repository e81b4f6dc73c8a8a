/*
 * Interface with one hook for each button of a three-button confirm dialog.
 */
package com.fennofen.hiaccount.commons.util

interface ConfirmDialogCallback {
        fun OnPositiveButtonClicked()
        fun OnNegativeButtonClicked()
        fun OnNeutralButtonClicked()
}
