/*
 * Reports the device's default locale language as a one-field JSON object, such as {"value":"en"}
 * for an English locale.
 */
package com.fennofen.hiaccount.commons.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import java.util.Locale

class GlobalizationUtil(context: Context) {

    fun getPreferredLanguage(): String {

        val language = Locale.getDefault().language
        // LinkedTreeMap is Gson's own map, serialized as a plain JSON object.
        val data: MutableMap<String, String> = LinkedTreeMap()

        data["value"] = language

        val gson = Gson()
        val result: String = gson.toJson(data)
        return result
    }
}
