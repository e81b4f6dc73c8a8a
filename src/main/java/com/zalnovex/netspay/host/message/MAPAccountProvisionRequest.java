/*
 * Holds the fields of a request sent as JSON through Gson, each a string under the key in its
 * @SerializedName annotation. Unlike MAPAccountProvisionResultRequest, it declares no constructor,
 * so messageType and version start null and the caller must set them. With Gson's default
 * settings, null fields are left out of the output, so any field never set is simply absent from
 * the JSON rather than written as null.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPAccountProvisionRequest
{
	/**
	 * There is no default for this key; set it before serializing or the request goes out without
	 * it.
	 */
	@SerializedName("messageType")
	public String messageType;
	
	@SerializedName("version")
	public String version;
	
	@SerializedName("uid")
	public String uid;
	
	@SerializedName("hppPubKeyId")
	public String hppPubKeyId;
	
	/**
	 * Stored and sent as opaque text; nothing in this class encodes, decodes or checks it.
	 */
	@SerializedName("encryptedDEK")
	public String encryptedDEK;
	
	@SerializedName("mapPubKeyId")
	public String mapPubKeyId;
	
	@SerializedName("encryptedDEK3")
	public String encryptedDEK3;
	
	@SerializedName("kcv3")
	public String kcv3;
	
	@SerializedName("encryptedDEK4")
	public String encryptedDEK4;
	
	@SerializedName("kcv4")
	public String kcv4;
	
	@SerializedName("issuerID")
	public String issuerID;
	
	@SerializedName("kcv")
	public String kcv;
	
	@SerializedName("cardID")
	public String cardID;
	
	/**
	 * pan, panSequence and panExpiry are plain strings with no format checks, so their layout must
	 * already be correct when they are set.
	 */
	@SerializedName("pan")
	public String pan;
	
	@SerializedName("panSequence")
	public String panSequence;
	
	@SerializedName("panExpiry")
	public String panExpiry;


	/**
	 * Each getter returns the field as stored, including null for anything never set.
	 */
	public String getCardID()
	{
		return cardID;
	}

	public String getEncryptedDEK()
	{
		return encryptedDEK;
	}

	public String getEncryptedDEK3()
	{
		return encryptedDEK3;
	}

	public String getEncryptedDEK4()
	{
		return encryptedDEK4;
	}

	public String getHppPubKeyId()
	{
		return hppPubKeyId;
	}

	public String getIssuerID()
	{
		return issuerID;
	}

	public String getKcv()
	{
		return kcv;
	}

	public String getKcv3()
	{
		return kcv3;
	}

	public String getKcv4()
	{
		return kcv4;
	}

	public String getMapPubKeyId()
	{
		return mapPubKeyId;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public String getPan()
	{
		return pan;
	}

	public String getPanExpiry()
	{
		return panExpiry;
	}

	public String getPanSequence()
	{
		return panSequence;
	}

	public String getUid()
	{
		return uid;
	}

	public String getVersion()
	{
		return version;
	}

	public void setCardID(String cardID)
	{
		this.cardID = cardID;
	}

	public void setEncryptedDEK(String encryptedDEK)
	{
		this.encryptedDEK = encryptedDEK;
	}

	public void setEncryptedDEK3(String encryptedDEK3)
	{
		this.encryptedDEK3 = encryptedDEK3;
	}

	public void setEncryptedDEK4(String encryptedDEK4)
	{
		this.encryptedDEK4 = encryptedDEK4;
	}

	public void setHppPubKeyId(String hppPubKeyId)
	{
		this.hppPubKeyId = hppPubKeyId;
	}

	public void setIssuerID(String issuerID)
	{
		this.issuerID = issuerID;
	}

	public void setKcv(String kcv)
	{
		this.kcv = kcv;
	}

	public void setKcv3(String kcv3)
	{
		this.kcv3 = kcv3;
	}

	public void setKcv4(String kcv4)
	{
		this.kcv4 = kcv4;
	}

	public void setMapPubKeyId(String mapPubKeyId)
	{
		this.mapPubKeyId = mapPubKeyId;
	}

	public void setMessageType(String messageType)
	{
		this.messageType = messageType;
	}

	public void setPan(String pan)
	{
		this.pan = pan;
	}

	public void setPanExpiry(String panExpiry)
	{
		this.panExpiry = panExpiry;
	}

	public void setPanSequence(String panSequence)
	{
		this.panSequence = panSequence;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	/**
	 * Overwrites whatever version was set before; there is no preset to fall back on.
	 */
	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * Builds the text from the current field values on each call; a field that was never set
	 * appears as 'null'.
	 */
	@Override
	public String toString()
	{
		return "MAPAccountProvisionRequest{" +
				"messageType='" + messageType + '\'' +
				"version='" + version + '\'' +
				"uid='" + uid + '\'' +
				", hppPubKeyId='" + hppPubKeyId + '\'' +

				", encryptedDEK='" + encryptedDEK + '\'' +
				", mapPubKeyId='" + mapPubKeyId + '\'' +
				", encryptedDEK3='" + encryptedDEK3 + '\'' +
				", kcv3='" + kcv3 + '\'' +
				", encryptedDEK4='" + encryptedDEK4 + '\'' +
				", issuerID='" + issuerID + '\'' +
				", cardID='" + cardID + '\'' +
				", pan='" + pan + '\'' +
				", panSequence='" + panSequence + '\'' +
				", panExpiry='" + panExpiry + '\'' +
				'}';
	}
}
