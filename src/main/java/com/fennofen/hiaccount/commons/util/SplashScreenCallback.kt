/*
 * Contract for showing and hiding a splash screen; implementers decide how.
 */
package com.fennofen.hiaccount.commons.util

interface SplashScreenCallback {
    fun show()
    fun hide()
}
