package com.fennofen.hiaccount.ui.login.model

import com.google.gson.annotations.SerializedName

/**
 * Gson skips this constructor, so a missing message arrives as null.
 */
class SendOTPResponse(@SerializedName("status") val status: Boolean,
                      @SerializedName("message") val message: String)
