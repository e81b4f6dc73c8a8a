/*
 * An error message that turns itself into JSON through Gson.
 */
package com.fennofen.hiaccount.platform.web

import com.google.gson.Gson

class WebError(val message:String) {

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
