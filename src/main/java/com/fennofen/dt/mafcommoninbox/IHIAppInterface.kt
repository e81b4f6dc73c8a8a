/*
 * Declares one bridge call, navigateBack, which reports its outcome through a React Native
 * Promise.
 */
package com.fennofen.dt.mafcommoninbox

import com.facebook.react.bridge.Promise

interface IHIAppInterface {
    fun navigateBack(promise: Promise)
}
