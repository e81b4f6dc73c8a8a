/*
 * Turns a Retrofit response into a React Native map holding a data entry and an error entry, one
 * filled and the other null. A 2xx response pushes its nonce header into NoncePool, and its body
 * is serialized by Gson and rebuilt by ReactNativeJson. Any other code has its error body parsed
 * into ErrorBody and copied field by field. Any exception along the way becomes an error map
 * holding only a title.
 */
package com.fennofen.mobile.maf_security_module.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Response

class ResponseHandler{

    // If success, will return the response. Else, will return only the error object.
    fun getResponse(
        response: Response<Any>
    ): WritableMap {

        val map: WritableMap = Arguments.createMap()
        val gson = GsonBuilder().serializeNulls().create()

        try {
            if(response.code() in 200..299){
                // Should have data object. err object will be null.
                var nonce = response.headers()["nonce"].orEmpty()

                if(!nonce.isNullOrEmpty()){
                    NoncePool.setNonce(nonce)
                }

                // A JSON-array body arrives as an ArrayList and goes out as an array. Anything
                // else must serialize to a JSON object, so a null body (toJson gives "null") makes
                // JSONObject throw and lands in the catch.
                if(response.body() is ArrayList<*>) {
                    map.putArray("data", ReactNativeJson.convertJsonToArray(
                        JSONArray(gson.toJson(response.body()))
                    ))
                } else {
                    map.putMap("data",  ReactNativeJson.convertJsonToMap(
                        JSONObject(gson.toJson(response.body()))
                    ))
                }

                map.putNull("error")

            } else {
                // Should have err object. data will be null.
                if (response.code() in 400..500) {
                    // An absent error body makes fromJson return null; reading error.status then
                    // throws, and the catch turns that into a title-only error.
                    val error = gson.fromJson(
                        response.errorBody()?.string(), ErrorBody::class.java
                    )

                    val err = Arguments.createMap()

                    err.putInt("status", error.status)
                    err.putInt("code", error.code)
                    err.putString("title", error.title)
                    err.putString("detail", error.detail)

                    map.putMap("error", err)
                    map.putNull("data")
                } else {
                    // Codes outside 200..299 and 400..500, such as 302 or 503, take this path,
                    // with the same handling.
                    val error = gson.fromJson(
                        response.errorBody()?.string(),
                        ErrorBody::class.java
                    )

                    val err = Arguments.createMap()

                    err.putInt("status", error.status)
                    err.putInt("code", error.code)
                    err.putString("title",  error.title)
                    err.putString("detail",  error.detail)

                    map.putMap("error", err)
                    map.putNull("data")
                }
            }
        } catch (e: Exception) {
            val err = Arguments.createMap()
            err.putString("title", e.message)
            map.putMap("error", err)
            map.putNull("data")
        }

       return map
    }

    /**
     * The timestamp is parsed but never copied into the error map.
     */
    data class ErrorBody (
        @SerializedName("code") val code: Int,
        @SerializedName("status") val status: Int,
        @SerializedName("detail") val detail: String,
        @SerializedName("title") val title: String,
        @SerializedName("timestamp") val timestamp: String
    )
}
