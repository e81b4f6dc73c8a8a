package com.fennofen.dt.mafcommoninbox

import android.util.Log
import com.facebook.react.bridge.ReadableMap
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject

@Serializable
data class MAFCommonLogConfig(val logEnabled: Boolean, val logLevel: String) {
    companion object {
        fun parse(data: ReadableMap): MAFCommonLogConfig {
            val map = data.toHashMap()
            // The bridge map is turned into a JSON string so kotlinx.serialization can decode it;
            // both logEnabled and logLevel must be present or decoding throws.
            val json = JSONObject(map as Map<*, *>).toString()
            return Json.decodeFromString<MAFCommonLogConfig>(json)
        }

        /**
         * Keys are the logLevel strings this class accepts. "none" maps to 1, below every Log
         * constant, which the SDK takes as logging off.
         */
        val logMap : Map<String, Int> = mapOf(
         "error" to Log.ERROR,
         "warn" to Log.WARN,
         "debug" to Log.DEBUG,
         "info" to Log.INFO,
         "verbose" to Log.VERBOSE,
         "none" to 1,
        )
    }
}
