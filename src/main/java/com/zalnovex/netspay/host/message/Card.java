/*
 * Holds one card record read from or written to JSON through Gson, with each field tied to its
 * JSON key by @SerializedName. No field carries @Expose, so these fields are mapped only by a Gson
 * instance that does not limit itself to exposed fields. Any key missing from the JSON leaves its
 * field at the default: null for strings and the token list, 0 for the two int fields. Getters and
 * setters read and write the public fields directly.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Card
{
	@SerializedName("bin")
	public String bin;

	@SerializedName("cardFaceIndex")
	public String cardFaceIndex;

	@SerializedName("cardID")
	public String cardID;

	@SerializedName("cardResult")
	public String cardResult;

	@SerializedName("cardState")
	public String cardState;

	@SerializedName("cvv2")
	public String cvv2;

	@SerializedName("encryptedTLV")
	public String encryptedTLV;

	@SerializedName("expiry")
	public String expiry;

	/**
	 * Kept as text rather than boolean, so whatever the JSON holds is passed on unchanged.
	 */
	@SerializedName("isOnlineACGeneration")
	public String isOnlineACGeneration;

	@SerializedName("issuerID")
	public String issuerID;

	/**
	 * The JSON keys spell PAN in capitals while the fields use Pan. The annotations alone link
	 * them, and without them Gson would look for keys named maskedPan and maskedRealPan and leave
	 * these fields null.
	 */
	@SerializedName("maskedPAN")
	public String maskedPan;

	@SerializedName("maskedRealPAN")
	public String maskedRealPan;

	/**
	 * This is a primitive int, so a response without this key leaves it at 0, and a missing value
	 * can't be told apart from an explicit zero. MAPAccountProvisionResponse uses Integer for the
	 * same key.
	 */
	@SerializedName("numTokensPerDownload")
	public int numTokensPerDownload;

	@SerializedName("pan")
	public String pan;

	@SerializedName("panSequence")
	public String panSequence;

	@SerializedName("tlvSign")
	public String tlvSign;

	/**
	 * Null when the key is absent; otherwise Gson builds a list of Token elements from the JSON
	 * array.
	 */
	@SerializedName("tokenData")
	public List<Token> tokenData;

	@SerializedName("tokenID")
	public String tokenID;

	@SerializedName("track2DiscretionaryData")
	public String track2DiscretionaryData;

	/**
	 * Like numTokensPerDownload, this is a primitive that reads as 0 when the key is missing.
	 */
	@SerializedName("ttl")
	public int ttl;
	
	/**
	 * Gson uses a no-argument constructor when one exists, and this one leaves every field at its
	 * default until the JSON fills it.
	 */
	public Card()
	{
		
	}
	
	/**
	 * Sets only the identifier; every other field stays null or 0 until set.
	 */
	public Card(String cardID)
	{
		this.cardID = cardID;
	}
	
	public String getBin()
	{
		return bin;
	}


	public String getCardFaceIndex()
	{
		return cardFaceIndex;
	}


	public String getCardID()
	{
		return cardID;
	}


	public String getCardResult()
	{
		return cardResult;
	}


	public String getCardState()
	{
		return cardState;
	}


	public String getCvv2()
	{
		return cvv2;
	}


	public String getEncryptedTLV()
	{
		return encryptedTLV;
	}


	public String getExpiry()
	{
		return expiry;
	}


	public String getIsOnlineACGeneration()
	{
		return isOnlineACGeneration;
	}


	public String getIssuerID()
	{
		return issuerID;
	}


	public String getMaskedPan()
	{
		return maskedPan;
	}


	public String getMaskedRealPan()
	{
		return maskedRealPan;
	}


	public int getNumTokensPerDownload()
	{
		return numTokensPerDownload;
	}


	public String getPan()
	{
		return pan;
	}


	public String getPanSequence()
	{
		return panSequence;
	}


	public String getTlvSign()
	{
		return tlvSign;
	}


	/**
	 * Returns the stored list itself rather than a copy, so changes made through it alter this
	 * card's data.
	 */
	public List<Token> getTokenData()
	{
		return tokenData;
	}


	public String getTokenID()
	{
		return tokenID;
	}


	public String getTrack2DiscretionaryData()
	{
		return track2DiscretionaryData;
	}


	public int getTtl()
	{
		return ttl;
	}


	public void setBin(String bin)
	{
		this.bin = bin;
	}


	public void setCardFaceIndex(String cardFaceIndex)
	{
		this.cardFaceIndex = cardFaceIndex;
	}


	public void setCardID(String cardID)
	{
		this.cardID = cardID;
	}


	public void setCardResult(String cardResult)
	{
		this.cardResult = cardResult;
	}


	public void setCardState(String cardState)
	{
		this.cardState = cardState;
	}


	public void setCvv2(String cvv2)
	{
		this.cvv2 = cvv2;
	}


	public void setEncryptedTLV(String encryptedTLV)
	{
		this.encryptedTLV = encryptedTLV;
	}


	public void setExpiry(String expiry)
	{
		this.expiry = expiry;
	}


	public void setIsOnlineACGeneration(String isOnlineACGeneration)
	{
		this.isOnlineACGeneration = isOnlineACGeneration;
	}


	public void setIssuerID(String issuerID)
	{
		this.issuerID = issuerID;
	}


	public void setMaskedPan(String maskedPan)
	{
		this.maskedPan = maskedPan;
	}


	public void setMaskedRealPan(String maskedRealPan)
	{
		this.maskedRealPan = maskedRealPan;
	}


	public void setNumTokensPerDownload(int numTokensPerDownload)
	{
		this.numTokensPerDownload = numTokensPerDownload;
	}


	public void setPan(String pan)
	{
		this.pan = pan;
	}


	public void setPanSequence(String panSequence)
	{
		this.panSequence = panSequence;
	}


	public void setTlvSign(String tlvSign)
	{
		this.tlvSign = tlvSign;
	}


	public void setTokenData(List<Token> tokenData)
	{
		this.tokenData = tokenData;
	}


	public void setTokenID(String tokenID)
	{
		this.tokenID = tokenID;
	}


	public void setTrack2DiscretionaryData(String track2DiscretionaryData)
	{
		this.track2DiscretionaryData = track2DiscretionaryData;
	}


	public void setTtl(int ttl)
	{
		this.ttl = ttl;
	}
	
	
	
	
}
