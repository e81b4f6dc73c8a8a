/*
 * Asks the RootBeer library whether the device looks rooted and keeps the latest answer in
 * isRootedStatus.
 */
package com.fennofen.hiaccount.commons.util

import android.content.Context
import com.scottyab.rootbeer.RootBeer

class IRootUtil(var context: Context) {

    /**
     * Null until isRooted is first called.
     */
    var isRootedStatus: Boolean? = null
    var rootBeer: RootBeer = RootBeer(context)

    fun isRooted(): Boolean {

        isRootedStatus = if (rootBeer.isRooted) {
            true
        } else {
            false
        }

        return isRootedStatus!!
    }
}
