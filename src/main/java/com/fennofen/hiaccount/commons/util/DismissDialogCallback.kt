/*
 * Callback that DialogUtil.dismissAlertView calls right after closing its dialog.
 */
package com.fennofen.hiaccount.commons.util

interface DismissDialogCallback {

    fun dismissAlertView()
}
