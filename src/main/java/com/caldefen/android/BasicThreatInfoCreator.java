/*
 * Parcelable creator that rebuilds BasicThreatInfo objects from a Parcel and makes typed arrays
 * for them.
 */
package com.caldefen.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;

public final class BasicThreatInfoCreator implements Parcelable.Creator {
    public BasicThreatInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel1) {
        // The order of the reads is set by the BasicThreatInfo parcel constructor.
        return new BasicThreatInfo(parcel1);
    }

    @Override
    public final Object[] newArray(int i) {
        return new BasicThreatInfo[i];
    }
}
