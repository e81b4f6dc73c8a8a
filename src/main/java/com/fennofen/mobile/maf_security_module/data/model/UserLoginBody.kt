/*
 * Login request body: Gson writes each field under its annotated key, pairing the user's PIN and
 * MSISDN with the client credentials.
 */
package com.fennofen.mobile.maf_security_module.data.model

import com.google.gson.annotations.SerializedName

data class UserLoginBody(
    @SerializedName("pin")
    val pin: String,
    @SerializedName("msisdn")
    val msisdn: String,
    @SerializedName("client_id")
    val client_id: String,
    @SerializedName("client_secret")
    val client_secret: String
)
