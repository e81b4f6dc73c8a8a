/*
 * Holds the single code string of a response. Gson annotations map it from the JSON field code,
 * and it is passed between Android components as a Parcelable.
 */
package com.caldefen.android.secure.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.caldefen.android.ThreatInfoRespondModelCreator;

public class SendThreatInfoRespondModel implements Parcelable {
	
	public static final Parcelable.Creator CREATOR = new ThreatInfoRespondModelCreator();
	
	
	@Expose
	@SerializedName(value = "code")
	public String code;
	
	
	public SendThreatInfoRespondModel(){
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(code);
	}
		
	
	/**
	 * Reads exactly the one string that writeToParcel writes, so the two must change together.
	 */
	public SendThreatInfoRespondModel(Parcel pt)
	{
		this.code = pt.readString();
	}
	
	

}
