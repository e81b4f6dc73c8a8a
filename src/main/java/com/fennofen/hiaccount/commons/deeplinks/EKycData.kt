/*
 * Gson model holding three nullable strings under the JSON keys viewName, refNumber and
 * verifyCode.
 */
package com.fennofen.hiaccount.commons.deeplinks

import com.google.gson.annotations.SerializedName

class EKycData(@SerializedName("viewName") val viewName: String?,
               @SerializedName("refNumber") val refNumber: String?,
               @SerializedName("verifyCode") val verifyCode: String?)
