/*
 * Turns a deep-link URL into a Gson JSON string. If a "#" is present, the part after it is
 * URL-decoded and re-serialized as a JSON object.
 */
package com.fennofen.hiaccount.commons.deeplinks

import com.google.gson.Gson

import java.net.URLDecoder

import org.json.JSONObject

object DeeplinkManager {

    fun getHiAppWebFormattedDeepLinkData(deepLinkUrl: String): String {
        var result = deepLinkUrl
        val entries = result.split("#")
        if (entries.size > 1) {
            // Throws JSONException if the decoded fragment is not a JSON object.
            val parsedFragment = JSONObject(URLDecoder.decode(entries[1])).toString()
            result = "${entries[0]}#${parsedFragment}"
        }
        val json = WebDeepLink(result)
        return Gson().toJson(json)
    }

}
