/*
 * Holds four strings describing a detected threat (class, name, details, package) and carries them
 * across processes as a Parcelable, while the @Expose and @SerializedName annotations let Gson map
 * the fields under their m-prefixed names. Objects are built either from strings, which are
 * interned, or from a Parcel through CREATOR. writeToParcel and the Parcel constructor must use
 * the same field order. toString joins the four fields with separators that decode rebuilds from
 * the byte table on each call.
 */
package com.caldefen.android.internal.vguard.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.caldefen.android.BasicThreatInfoCreator;

public class BasicThreatInfo implements Parcelable {

    @Expose
    @SerializedName("mThreatClass")
    public String threatClass;
    @Expose
    @SerializedName("mThreatInfo")
    public String threatInfo;
    @Expose
    @SerializedName("mThreatName")
    public String threatName;
    @Expose
    @SerializedName("mThreatPackageID")
    public String threatPackage;

    public static final Parcelable.Creator CREATOR = new BasicThreatInfoCreator();

    public String getThreatClass() {
        return threatClass;
    }

    public String getThreatInfo() {
        return threatInfo;
    }

    public String getThreatName() {
        return threatName;
    }

    public String getThreatPackage() {
        return threatPackage;
    }

    public void setThreatClass(String threatClass) {
        this.threatClass = threatClass;
    }

    public void setThreatInfo(String threatInfo) {
        this.threatInfo = threatInfo;
    }

    public void setThreatName(String threatName) {
        this.threatName = threatName;
    }

    public void setThreatPackage(String threatPackage) {
        this.threatPackage = threatPackage;
    }

    /**
     * Leaves threatPackage null. Each argument must be non-null, because intern() is called on it
     * and would throw a NullPointerException.
     */
    public BasicThreatInfo(String threatClassID, String threatName, String threatInfo) {
        super();
        this.threatClass = threatClassID.intern();
        this.threatName = threatName.intern();
        this.threatInfo = threatInfo.intern();
    }

    public BasicThreatInfo(String threatClass, String threatName, String threatInfo, String threatPackage) {
        this.threatClass = threatClass.intern();
        this.threatName = threatName.intern();
        this.threatInfo = threatInfo.intern();
        this.threatPackage = threatPackage.intern();
    }

    /**
     * Reads in the order class, info, name, package, which must match writeToParcel; reordering
     * either side swaps field values after a round trip.
     */
    public BasicThreatInfo(Parcel in) {
        this.threatClass = in.readString();
        this.threatInfo = in.readString();
        this.threatName = in.readString();
        this.threatPackage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(threatClass);
        dest.writeString(threatInfo);
        dest.writeString(threatName);
        dest.writeString(threatPackage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // A null field appears as the text "null" in the result, including threatPackage after the
        // three-argument constructor.
        return (decode(encodedBytes[37], encodedBytes[5], encodedBytes[49]).intern() + threatClass + decode(encodedBytes[37], encodedBytes[52], encodedBytes[37]).intern() + threatName + decode(encodedBytes[37], encodedBytes[1], encodedBytes[37]).intern() + threatInfo + decode(encodedBytes[49], encodedBytes[15], encodedBytes[37]).intern() + threatPackage).intern();
    }

    public static final byte[] encodedBytes = {
            104, 23, -74, 48, -11, -1, 22, 13, -10, 58, -32, 20, -9, 9,
            66, 35, -66, -11, -1, 22, 13, -10, 47, -10, -3, 17,
            52, 35, -66, -11, -1, 22, 13, -10, 52, -28, 17, 0, 62, 35,
            -66, -11, -1, 22, 13, -10, 45, -8, 7, 1, 19, 3, 11, 37, 14,
            19, 35
    };

    // Rebuilds an obfuscated string from encodedBytes
    public static String decode(int size, int skip, int add) {
        // The output length is size*5+13, so a size of 2 gives 23 bytes. Reading starts four
        // entries past skip, and the first byte is 9+add*75 cut to a byte.
        byte[] chars = new byte[size * 5 + 13];
        int index = skip + 4;
        int value = 9 + (add * 75);

        for (int i = 0; ; ++i) {
            chars[i] = (byte) value;

            if (i == chars.length - 1) {
                break;
            }

            ++index;
            // Each next byte is the previous value minus the table entry at the next index plus 9.
            // The last index read is skip+size*5+16, which must stay inside encodedBytes or an
            // ArrayIndexOutOfBoundsException is thrown.
            value = value - encodedBytes[index] + 9;
        }

        // This String constructor puts the high byte 0 above each byte taken as unsigned, so
        // negative bytes become chars 128 to 255.
        return new String(chars, 0);
    }
}
