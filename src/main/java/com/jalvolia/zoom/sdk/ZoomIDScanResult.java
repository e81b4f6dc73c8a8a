/*
 * Bundles the outcome of an ID scan (a status, an ID type and the scan metrics) into one
 * Parcelable value that the package-private constructor builds and that is then only read. Status
 * and ID type travel as Serializable values and the metrics as a nested Parcelable, in the same
 * order on write and read.
 */
package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ZoomIDScanResult implements Parcelable {
    private ZoomIDScanStatus status;
    private ZoomIDType idType;
    private ZoomIDScanMetrics metrics;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(status);
        parcel.writeSerializable(idType);
		parcel.writeParcelable(metrics, 0);
	}

	private ZoomIDScanResult(Parcel parcel) {
		status = (ZoomIDScanStatus) parcel.readSerializable();
		idType = (ZoomIDType) parcel.readSerializable();
		// The class loader of ZoomIDScanMetrics is passed so the nested Parcelable can be found
		// while reading; the three reads follow the write order exactly.
		metrics = parcel.readParcelable(ZoomIDScanMetrics.class.getClassLoader());
	}

	public static final Parcelable.Creator<ZoomIDScanResult> CREATOR = new Parcelable.Creator<ZoomIDScanResult>() {
		@Override
		public ZoomIDScanResult createFromParcel(Parcel in) {
			return new ZoomIDScanResult(in);
		}

		@Override
		public ZoomIDScanResult[] newArray(int size) {
			return new ZoomIDScanResult[size];
		}
	};

    /**
     * No argument is checked, so any of the three getters can return null.
     */
    ZoomIDScanResult(ZoomIDScanStatus status, ZoomIDType idType, ZoomIDScanMetrics metrics) {
        this.status = status;
        this.idType = idType;
        this.metrics = metrics;
    }

    public ZoomIDScanStatus getZoomIDScanStatus() {
        return status;
    }

    public ZoomIDType getZoomIDType() {
        return idType;
    }

    public ZoomIDScanMetrics getIDScanMetrics() {
        return metrics;
    }
}
