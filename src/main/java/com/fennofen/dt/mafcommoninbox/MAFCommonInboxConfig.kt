/*
 * Turns a React Native map into a typed inbox configuration by writing the map out as JSON text
 * and decoding that text with kotlinx.serialization.
 */
package com.fennofen.dt.mafcommoninbox

import com.facebook.react.bridge.ReadableMap
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.decodeFromString
import org.json.JSONObject

/**
 * Every property is a required String; its JSON key is the property name, except platformType,
 * which reads platform_type.
 */
@Serializable
data class MAFCommonInboxConfig(
  val appName: String,
  val platformName: String,
  @SerialName("platform_type")val platformType: String,
  val apiKey: String,
  val apiHost: String,
  val googleProjectId: String,
  val accountToken: String,
  val conversionUrl: String,
  val riAppId: String
) {
  companion object {
    /**
     * The default Json settings make a missing key or an extra key throw.
     */
    fun parse(data: ReadableMap): MAFCommonInboxConfig {
      // convert data to json
      val jsonString = JSONObject(data.toHashMap()).toString()
      // deserialize into data class
      return kotlinx.serialization.json.Json.decodeFromString<MAFCommonInboxConfig>(jsonString)
    }
  }
}
