package com.fennofen.hiaccount.commons.util

interface PromptDialogCallback {

    /**
     * DialogUtil calls this from every button, with the typed text and the button's 1-based index.
     */
    fun OnPositiveButtonClicked(promptDialogInput: String, index: Int)

    fun OnNegativeButtonClicked()

    fun OnNeutralButtonClicked()
}
