/*
 * Holds one row of login data; the SerializedName keys fix the JSON field names that Gson writes
 * for it.
 */
package com.fennofen.hiaccount.storage.database.loginInfo

import com.google.gson.annotations.SerializedName

internal class LoginInfo(
    @SerializedName("id") val id: String,
    @SerializedName("loginToken") val loginToken: String,
    @SerializedName("type") val type: String,
)
