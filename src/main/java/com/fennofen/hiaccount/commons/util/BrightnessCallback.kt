/*
 * Interface that receives the window brightness after a set or a get.
 */
package com.fennofen.hiaccount.commons.util

interface BrightnessCallback {
    fun onSetBrightnessSuccess(value: Double)
    fun onGetBrightnessSuccess(value: Double)
}
