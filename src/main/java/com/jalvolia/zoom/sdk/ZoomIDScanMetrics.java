/*
 * Collects the results of an ID-document scan: front and back image holders, their JPEG-compressed
 * Base64 strings, raw ID-scan bytes and a session id. Setting the front or back holders through
 * the package-private setters also recomputes the matching Base64 list: the holders are converted
 * to Bitmaps and run through compressToBase64. The two therefore stay in step only when the
 * setters are used. Public getters turn null into empty results, and writeToParcel and the Parcel
 * constructor carry all six fields through ParcelableObjectStore in one shared order.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Metrics and data collected during the ID scan Session.
 */
public final class ZoomIDScanMetrics implements Parcelable {
    private ArrayList<SerializableBitmap> frontImages;
    /**
     * Starts as an empty list, so a newly built object returns an empty list rather than null
     * before setFrontImageHolders runs.
     */
    private ArrayList<String> frontImagesCompressedBase64 = new ArrayList<>();
    private ArrayList<SerializableBitmap> backImages;
    private ArrayList<String> backImagesCompressedBase64 = new ArrayList<>();
    private byte[] idScan;
    private String sessionId;

    public static final Parcelable.Creator<ZoomIDScanMetrics> CREATOR = new Parcelable.Creator<ZoomIDScanMetrics>() {
        @Override
        public ZoomIDScanMetrics createFromParcel(Parcel in) {
            return new ZoomIDScanMetrics(in);
        }
        @Override
        public ZoomIDScanMetrics[] newArray(int size) {
            return new ZoomIDScanMetrics[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The compressed strings are parcelled next to the holders, so the reader gets them
        // without compressing again; these six writes must stay in the same order as the reads in
        // the Parcel constructor.
        ParcelableObjectStore.writeToParcel(frontImages, parcel);
        ParcelableObjectStore.writeToParcel(frontImagesCompressedBase64, parcel);
        ParcelableObjectStore.writeToParcel(backImages, parcel);
        ParcelableObjectStore.writeToParcel(backImagesCompressedBase64, parcel);
        ParcelableObjectStore.writeToParcel(idScan, parcel);
        ParcelableObjectStore.writeToParcel(sessionId, parcel);
    }

    private ZoomIDScanMetrics(Parcel parcel) {
        // Reads follow the exact write order; a mismatch would make a cast fail or fill the wrong
        // field.
        frontImages = (ArrayList<SerializableBitmap>) ParcelableObjectStore.readFromParcel(parcel);
        frontImagesCompressedBase64 = (ArrayList<String>) ParcelableObjectStore.readFromParcel(parcel);
        backImages = (ArrayList<SerializableBitmap>) ParcelableObjectStore.readFromParcel(parcel);
        backImagesCompressedBase64 = (ArrayList<String>) ParcelableObjectStore.readFromParcel(parcel);
        idScan = (byte[]) ParcelableObjectStore.readFromParcel(parcel);
        sessionId = (String) ParcelableObjectStore.readFromParcel(parcel);
    }

    ZoomIDScanMetrics() { }

    /**
     * Returns the front images captured during the ID scan.
     */
    public final ArrayList<Bitmap> getFrontImages() {
        // Converts every holder into a new list of Bitmaps on each call; unset holders give an
        // empty list.
        ArrayList<Bitmap> retImages = new ArrayList<>();
        if (frontImages != null) {
            for (int i = 0; i < frontImages.size(); i++) {
                retImages.add(frontImages.get(i).toBitmap());
            }
        }
        return retImages;
    }

    /**
     * Returns the stored holder list itself, which may be null, for use inside the package.
     */
    final ArrayList<SerializableBitmap> getFrontImageHolders() {
        return frontImages;
    }

    final void setFrontImageHolders(ArrayList<SerializableBitmap> frontImages) {
        this.frontImages = frontImages;
        // Compression happens here, at set time, so later calls to getFrontImagesCompressedBase64
        // only return the list; a null holder list gives an empty string list.
        this.frontImagesCompressedBase64 = compressToBase64(getFrontImages());
    }

    /**
     * Returns back sides of the IDs.
     */
    public final ArrayList<Bitmap> getBackImages() {
        ArrayList<Bitmap> retImages = new ArrayList<>();
        if (backImages != null) {
            for (int i = 0; i < backImages.size(); i++) {
                retImages.add(backImages.get(i).toBitmap());
            }
        }
        return retImages;
    }

    public final ArrayList<String> getFrontImagesCompressedBase64() {
        // Returns the stored list itself, so a caller's changes show up in this object and in what
        // is later parcelled.
        return frontImagesCompressedBase64;
    }

    @Deprecated
    public final ArrayList<String> getFrontImagesBase64() {
        return getFrontImagesCompressedBase64();
    }

    public final ArrayList<String> getBackImagesCompressedBase64() {
        return backImagesCompressedBase64;
    }

    @Deprecated
    public final ArrayList<String> getBackImagesBase64() {
        return getBackImagesCompressedBase64();
    }

    /**
     * Each Bitmap is JPEG-encoded at quality 90 into its own buffer, then Base64-encoded without
     * line breaks; output order matches input order, e.g. two images give two strings at indexes 0
     * and 1.
     */
    private static ArrayList<String> compressToBase64(ArrayList<Bitmap> images) {
        ArrayList<String> retStrings = new ArrayList<>();
        if(images != null) {
            for (int i = 0; i < images.size(); i++) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                images.get(i).compress(
                        Bitmap.CompressFormat.JPEG,
                        90,
                        byteArrayOutputStream);
                retStrings.add(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP));
            }
        }
        return retStrings;
    }

    final ArrayList<SerializableBitmap> getBackImageHolders() {
        return backImages;
    }

    final void setBackImageHolders(ArrayList<SerializableBitmap> backImages) {
        this.backImages = backImages;
        // As in the front setter, the back Base64 list is rebuilt from the new holders.
        this.backImagesCompressedBase64 = compressToBase64(getBackImages());
    }

    /**
     * Returns byte representation of ID scan info.
     */
    public final byte[] getIDScan() {
        // Returns the stored array itself, or a new empty array when no scan data was set.
        return idScan != null ? idScan : new byte[0];
    }

    public final String getIDScanBase64() {
        // An unset scan encodes to an empty string.
        return Base64.encodeToString(idScan != null ? idScan : new byte[0], Base64.NO_WRAP);
    }

    final void setIDScan(byte[] idScan) {
        this.idScan = idScan;
    }

    public final String getSessionId() {
        // May be null: it has no default and is filled only by setSessionId or from a parcel.
        return sessionId;
    }

    final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
