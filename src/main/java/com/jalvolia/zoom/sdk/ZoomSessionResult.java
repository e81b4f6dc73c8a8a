/*
 * Carries a session's status, face metrics, session count and session id, and can pass between
 * Android components as a Parcelable. The package constructor sets only the status and metrics,
 * leaving the count at 0 and the id null until the package setters fill them. CREATOR rebuilds an
 * instance by reading the parcel in the same order writeToParcel wrote it.
 */
package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class ZoomSessionResult implements Parcelable {
    /**
     * Android looks up this static CREATOR to unparcel the type; the byte argument only selects
     * the package-visible constructor.
     */
    public static final Creator<ZoomSessionResult> CREATOR = new Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new ZoomSessionResult[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ZoomSessionResult(parcel, (byte) 0);
        }
    };
    private int countOfZoomSessionsPerformed;
    private ZoomFaceBiometricMetrics faceMetrics;
    private String sessionId;
    private ZoomSessionStatus status;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields are written as status name, metrics, count, then id, and the reading constructor
        // must keep this order; status must be non-null because name() is called on it.
        parcel.writeString(this.status.name());
        parcel.writeParcelable(this.faceMetrics, 0);
        parcel.writeInt(this.countOfZoomSessionsPerformed);
        parcel.writeString(this.sessionId);
    }

    ZoomSessionResult(Parcel parcel, byte b) {
        this(parcel);
    }

    private ZoomSessionResult(Parcel parcel) {
        // valueOf rebuilds the enum from the written name and throws if the name matches no
        // constant.
        this.status = ZoomSessionStatus.valueOf(parcel.readString());
        this.faceMetrics = (ZoomFaceBiometricMetrics) parcel.readParcelable(ZoomFaceBiometricMetrics.class.getClassLoader());
        this.countOfZoomSessionsPerformed = parcel.readInt();
        this.sessionId = parcel.readString();
    }

    ZoomSessionResult(ZoomSessionStatus zoomSessionStatus, ZoomFaceBiometricMetrics zoomFaceBiometricMetrics) {
        this.status = zoomSessionStatus;
        this.faceMetrics = zoomFaceBiometricMetrics;
    }

    public final ZoomSessionStatus getStatus() {
        return this.status;
    }

    public final ZoomFaceBiometricMetrics getFaceMetrics() {
        return this.faceMetrics;
    }

    public final Integer getCountOfZoomSessionsPerformed() {
        return Integer.valueOf(this.countOfZoomSessionsPerformed);
    }

    final void setCountOfZoomSessionsPerformed(Integer count) {
        this.countOfZoomSessionsPerformed = count.intValue();
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
