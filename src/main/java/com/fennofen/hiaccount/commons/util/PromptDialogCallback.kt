package com.fennofen.hiaccount.commons.util

interface PromptDialogCallback {

    /**
     * DialogUtil calls this from its first (negative-slot) button, always with index 1.
     */
    fun OnPositiveButtonClicked(promptDialogInput: String, index: Int)

    fun OnNegativeButtonClicked()

    fun OnNeutralButtonClicked()
}
