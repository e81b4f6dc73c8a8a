package com.ixrerex.nv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The document data that a finished scan gives back, as the backend extracted it.
 */
public class NetverifyDocumentData implements Parcelable {

    private final String mrzData;

    public NetverifyDocumentData(String mrzData) {
        this.mrzData = mrzData;
    }

    protected NetverifyDocumentData(Parcel in) {
        // Reads the single field that writeToParcel writes. If fields are added, both must keep
        // the same order.
        mrzData = in.readString();
    }

    /**
     * The machine readable zone of the document, or null when the backend read none.
     */
    public String getMrzData() {
        return mrzData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mrzData);
    }

    @Override
    public int describeContents() {
        // The content holds no file descriptors, hence 0.
        return 0;
    }

    public static final Creator<NetverifyDocumentData> CREATOR = new Creator<NetverifyDocumentData>() {
        @Override
        public NetverifyDocumentData createFromParcel(Parcel in) {
            return new NetverifyDocumentData(in);
        }

        @Override
        public NetverifyDocumentData[] newArray(int size) {
            return new NetverifyDocumentData[size];
        }
    };
}
