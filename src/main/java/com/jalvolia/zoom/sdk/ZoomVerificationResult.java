package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * This class holds onto an instance of {@link ZoomFaceBiometricMetrics}.
 * It also has accessor methods to the status of the verification.
 */
public final class ZoomVerificationResult implements Parcelable {

    /**
     * Required by Parcelable; rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<ZoomVerificationResult> CREATOR = new Creator<ZoomVerificationResult>() {
        @Override
        public ZoomVerificationResult createFromParcel(Parcel p) {
            return new ZoomVerificationResult(p);
        }

        @Override
        public ZoomVerificationResult[] newArray(int size) {
            return new ZoomVerificationResult[size];
        }
    };

    private ZoomVerificationStatus status;

    private ZoomFaceBiometricMetrics faceMetrics;

    private int countOfZoomSessionsPerformed;

    private String sessionId;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. status must not be null, since
     * name() is called on it.
     */
    @Override
    public void writeToParcel(Parcel p, int flag) {
        // Written by name rather than ordinal, so reordering ZoomVerificationStatus constants does
        // not break reading.
        p.writeString(status.name());
        p.writeParcelable(faceMetrics, 0);
        p.writeInt(countOfZoomSessionsPerformed);
        p.writeString(sessionId);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; valueOf throws if the stored name
     * is no longer a constant.
     */
    private ZoomVerificationResult(Parcel p) {
        this.status = ZoomVerificationStatus.valueOf(p.readString());
        this.faceMetrics = p.readParcelable(ZoomFaceBiometricMetrics.class.getClassLoader());
        this.countOfZoomSessionsPerformed = p.readInt();
        this.sessionId = p.readString();
    }

    /**
     * The session count starts at 0 and the session id at null until their setters are called.
     */
    ZoomVerificationResult(ZoomVerificationStatus status, ZoomFaceBiometricMetrics faceMetrics) {
        this.status = status;
        this.faceMetrics = faceMetrics;
    }

    /**
     * The status of the verification.
     * @return {@link ZoomVerificationStatus}
     */
    public ZoomVerificationStatus getStatus() {
        return this.status;
    }

    /**
     * The face metrics collected during the verification.
     * @return {@link ZoomFaceBiometricMetrics}
     */
    @Nullable public ZoomFaceBiometricMetrics getFaceMetrics() {
        return this.faceMetrics;
    }

    /**
     * The count of Zoom sessions performed.
     * @return {@link Integer}
     */
    public Integer getCountOfZoomSessionsPerformed() {
        // Autoboxes the primitive field, so this never returns null.
        return this.countOfZoomSessionsPerformed;
    }

    /**
     * Unboxing a null value here throws NullPointerException.
     */
    void setCountOfZoomSessionsPerformed(Integer value) {
        this.countOfZoomSessionsPerformed = value;
    }

    /**
     * The session id of the verification.
     * @return {@link String}
     */
    public String getSessionId() {
        return this.sessionId;
    }

    void setSessionId(String value) {
        this.sessionId = value;
    }

}
