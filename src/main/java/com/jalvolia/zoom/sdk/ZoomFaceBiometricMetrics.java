/*
 * Holds the face-scan output of a session: a face map as raw bytes, compressed audit-trail images
 * as byte arrays in two tiers, and audit-trail frames kept as SerializableBitmap holders.
 * Package-private setters fill the fields, and public getters hand them out, turning null into
 * empty results and encoding byte arrays as Base64 strings. The object is a Parcelable:
 * writeToParcel and the private Parcel constructor move the five fields through
 * ParcelableObjectStore in one fixed order.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.ArrayList;

public final class ZoomFaceBiometricMetrics implements Parcelable {
    /**
     * One byte array per compressed audit-trail image; only getAuditTrailCompressedBase64 and the
     * parcel code read it.
     */
    private byte[][] auditTrailCompressed;
    /**
     * Each inner list is one group of frames, turned into Bitmaps only when getAuditTrailHistory
     * is called.
     */
    private ArrayList<ArrayList<SerializableBitmap>> auditTrailHistory;

    private byte[][] lowQualityAuditTrailCompressed;
    private ArrayList<SerializableBitmap> auditTrail;
    private byte[] faceMap;

    public final byte[] getFaceMap() {
        // Returns the stored array itself, not a copy, so a caller's changes reach this object; a
        // missing face map yields a new empty array rather than null.
        return faceMap != null ? faceMap : new byte[0];
    }

    public final String getFaceMapBase64() {
        // NO_WRAP keeps the encoding on one line; an unset face map encodes to an empty string.
        return android.util.Base64.encodeToString(faceMap != null ? faceMap : new byte[0], android.util.Base64.NO_WRAP);
    }

    /**
     * Setters are package-private, so only code in this package can fill the object; each stores
     * the reference as given.
     */
    final void setAuditTrailCompressed(byte[][] compressed) {
        auditTrailCompressed = compressed;
    }

    final void setLowQualityAuditTrailCompressed(byte[][] compressed) {
        lowQualityAuditTrailCompressed = compressed;
    }

    final void setAuditTrail(ArrayList<SerializableBitmap> auditTrail) {
        this.auditTrail = auditTrail;
    }

    final void setAuditTrailHistory(ArrayList<ArrayList<SerializableBitmap>> auditTrailHistory) {
        this.auditTrailHistory = auditTrailHistory;
    }

    final void setFaceMap(byte[] faceMap) {
        this.faceMap = faceMap;
    }

    @Deprecated
    public final byte[] getZoomFacemap() {
        return getFaceMap();
    }

    @Deprecated
    public final ArrayList<ArrayList<Bitmap>> getAuditTrailHistory() {
        // Builds new Bitmap lists on every call, one inner list per history entry in the same
        // order; an unset history gives an empty outer list.
        ArrayList<ArrayList<Bitmap>> ret = new ArrayList<>();
        if (auditTrailHistory != null) {
            for (int i = 0; i < auditTrailHistory.size(); i++) {
                ArrayList<Bitmap> al = new ArrayList<>();
                for (int j = 0; j < auditTrailHistory.get(i).size(); j++) {
                    al.add(auditTrailHistory.get(i).get(j).toBitmap());
                }
                ret.add(al);
            }
        }
        return ret;
    }

    @Deprecated
    public final ArrayList<Bitmap> getAuditTrail() {
        ArrayList<Bitmap> ret = new ArrayList<>();
        if (auditTrail != null) {
            for (int i = 0; i < auditTrail.size(); i++) {
                ret.add(auditTrail.get(i).toBitmap());
            }
        }
        return ret;
    }

    public final String[] getAuditTrailCompressedBase64() {
        if (this.auditTrailCompressed != null) {
            // The output keeps the length and index order of the stored arrays, e.g. three stored
            // images give three strings, with string 0 encoding array 0.
            String[] auditTrailCompressedBase64 = new String[this.auditTrailCompressed.length];
            for (int i = 0; i < this.auditTrailCompressed.length; i++) {
                auditTrailCompressedBase64[i] = Base64.encodeToString(this.auditTrailCompressed[i], Base64.NO_WRAP);
            }
            return auditTrailCompressedBase64;
        }
        return new String[0];
    }

    public final String[] getLowQualityAuditTrailCompressedBase64() {
        if (this.lowQualityAuditTrailCompressed != null) {
            String[] lowQualityAuditTrailCompressedBase64 = new String[this.lowQualityAuditTrailCompressed.length];
            for (int i = 0; i < this.lowQualityAuditTrailCompressed.length; i++) {
                // Flag 0 is Base64.DEFAULT, so unlike the NO_WRAP encoders in this class these
                // strings contain a line break every 76 characters.
                lowQualityAuditTrailCompressedBase64[i] = Base64.encodeToString(this.lowQualityAuditTrailCompressed[i], 0);
            }
            return lowQualityAuditTrailCompressedBase64;
        }
        return new String[0];
    }

    @Override
    public final int describeContents() {
        return 0;
    }
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, field for
        // field; swapping two lines would put the wrong value into a cast on read.
        ParcelableObjectStore.writeToParcel(auditTrailCompressed, dest);
        ParcelableObjectStore.writeToParcel(lowQualityAuditTrailCompressed, dest);
        ParcelableObjectStore.writeToParcel(auditTrail, dest);
        ParcelableObjectStore.writeToParcel(auditTrailHistory, dest);
        ParcelableObjectStore.writeToParcel(faceMap, dest);
    }

    /**
     * Reached only through CREATOR; each cast assumes the type that writeToParcel wrote at that
     * position.
     */
    private ZoomFaceBiometricMetrics(Parcel in) {
        auditTrailCompressed = (byte[][]) ParcelableObjectStore.readFromParcel(in);
        lowQualityAuditTrailCompressed = (byte[][]) ParcelableObjectStore.readFromParcel(in);
        auditTrail = (ArrayList<SerializableBitmap>) ParcelableObjectStore.readFromParcel(in);
        auditTrailHistory = (ArrayList<ArrayList<SerializableBitmap>>) ParcelableObjectStore.readFromParcel(in);
        faceMap = (byte[]) ParcelableObjectStore.readFromParcel(in);
    }

    /**
     * Fields stay null until the setters run, and every getter handles that null.
     */
    ZoomFaceBiometricMetrics() { }

    public static final Parcelable.Creator<ZoomFaceBiometricMetrics> CREATOR = new Parcelable.Creator<ZoomFaceBiometricMetrics>() {
        @Override
        public ZoomFaceBiometricMetrics createFromParcel(Parcel in) {
            return new ZoomFaceBiometricMetrics(in);
        }
        @Override
        public ZoomFaceBiometricMetrics[] newArray(int size) {
            return new ZoomFaceBiometricMetrics[size];
        }
    };
}
