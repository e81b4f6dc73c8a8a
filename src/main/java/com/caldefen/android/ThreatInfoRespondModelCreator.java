package com.caldefen.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldefen.android.secure.net.SendThreatInfoRespondModel;

/**
 * Unparcels SendThreatInfoRespondModel; newArray must return the typed array so Parcel can fill it.
 */
public final class ThreatInfoRespondModelCreator implements Parcelable.Creator {
    public ThreatInfoRespondModelCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The model's own parcel constructor does the reading, so field order is kept there.
        return new SendThreatInfoRespondModel(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        // Holds i elements, all null, for Parcel to fill in turn.
        return new SendThreatInfoRespondModel[i];
    }
}
