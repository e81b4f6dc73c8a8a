/*
 * Holds the outcome of a validation (a pass flag, a Base64 image string and a failure reason) and
 * moves it through an Android Parcel in a fixed field order.
 */
package com.ixrerex.nv.models

import android.os.Parcel
import android.os.Parcelable
import com.ixrerex.commons.PersistWith
import kotlinx.serialization.Serializable

@Serializable
@PersistWith("JallelorValidateModel")
data class JallelorValidateModel(
    val passed: Boolean = false,
    val imageBase64: String = "",
    val failureReason: String = ""
) : Parcelable, java.io.Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Parcel gets the Boolean as an int, 1 for true and 0 for false; createFromParcel
        // treats any non-zero value as true.
        parcel.writeInt(if (passed) 1 else 0)
        parcel.writeString(imageBase64)
        parcel.writeString(failureReason)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<JallelorValidateModel> {
            override fun createFromParcel(parcel: Parcel) = JallelorValidateModel(
                passed = parcel.readInt() != 0,
                imageBase64 = parcel.readString()!!,
                failureReason = parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<JallelorValidateModel>(size)
        }
    }
}
