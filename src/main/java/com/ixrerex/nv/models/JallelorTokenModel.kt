/*
 * Carries a token, a url and a product type between components, either as JSON through
 * kotlinx.serialization or as an Android Parcel, and fromString rebuilds an instance from JSON
 * text.
 */
package com.ixrerex.nv.models

import android.os.Parcel
import android.os.Parcelable
import com.ixrerex.commons.PersistWith
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

@Serializable
@PersistWith("JallelorTokenModel")
data class JallelorTokenModel(
    val token: String = "",
    val url: String = "",
    val productType: String = "jallelor_standard"
) : Parcelable, java.io.Serializable {

    /**
     * Fields are written in the order token, url, productType, and CREATOR reads them back in that
     * same order, so both sides must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(url)
        parcel.writeString(productType)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<JallelorTokenModel> {
            override fun createFromParcel(parcel: Parcel) = JallelorTokenModel(
                token = parcel.readString()!!,
                url = parcel.readString()!!,
                productType = parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<JallelorTokenModel>(size)
        }

        /**
         * Builds a new Json configuration on each call; malformed JSON or a value of the wrong
         * type makes the decode throw.
         */
        fun fromString(string: String): JallelorTokenModel =
            Json {
                // Unknown keys in the JSON are skipped instead of failing the decode; keys that
                // are absent take the constructor defaults, such as productType "jallelor_standard".
                ignoreUnknownKeys = true
            }.decodeFromString(string)
    }
}
