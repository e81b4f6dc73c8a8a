/*
 * Gson model nesting an EKycData object under the JSON key detail.
 */
package com.fennofen.hiaccount.commons.deeplinks

import com.google.gson.annotations.SerializedName

class EKycWrapper(@SerializedName("detail") val detail: EKycData)
