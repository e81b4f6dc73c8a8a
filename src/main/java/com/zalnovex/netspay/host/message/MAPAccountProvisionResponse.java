/*
 * Receives a reply through Gson, filling each field from the JSON key in its annotation and
 * leaving it null when that key is absent. Many keys match those of Card, such as cardState,
 * tokenData and maskedPAN. Here, though, the field names follow the keys' capitals exactly, and
 * the two numeric fields are Integer objects instead of ints. No constructor is declared, so every
 * field, version included, comes only from the JSON or a setter.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MAPAccountProvisionResponse
{
	@SerializedName("messageType")
	public String messageType;

	@SerializedName("version")
	public String version;

	@SerializedName("cardState")
	public String cardState;

	@SerializedName("cardFaceIndex")
	public String cardFaceIndex;

	/**
	 * Integer rather than int, so a missing key reads as null, not 0. Assigning the getter's
	 * result to an int unboxes it and throws NullPointerException when the key was absent.
	 */
	@SerializedName("numTokensPerDownload")
	public Integer numTokensPerDownload;

	@SerializedName("cardResult")
	public String cardResult;

	/**
	 * respCode and error are separate keys, and the class never derives one from the other, so
	 * callers must read each on its own.
	 */
	@SerializedName("respCode")
	public String respCode;

	@SerializedName("tlvSign")
	public String tlvSign;

	@SerializedName("issuerID")
	public String issuerID;

	@SerializedName("encryptedTLV")
	public String encryptedTLV;

	/**
	 * Gson builds Token elements from the JSON array. The list is null when the key is missing and
	 * empty when the array is empty.
	 */
	@SerializedName("tokenData")
	public List<Token> tokenData;

	@SerializedName("maskedRealPAN")
	public String maskedRealPAN;

	@SerializedName("expiry")
	public String expiry;

	@SerializedName("maskedPAN")
	public String maskedPAN;

	@SerializedName("tokenID")
	public String tokenID;

	/**
	 * Same nullable rule as numTokensPerDownload: null, not 0, when the key is absent.
	 */
	@SerializedName("ttl")
	public Integer ttl;

	@SerializedName("error")
	public String error;


	public String getCardFaceIndex()
	{
		return cardFaceIndex;
	}

	public String getCardResult()
	{
		return cardResult;
	}

	public String getCardState()
	{
		return cardState;
	}

	public String getEncryptedTLV()
	{
		return encryptedTLV;
	}

	public String getError()
	{
		return error;
	}

	public String getExpiry()
	{
		return expiry;
	}

	public String getIssuerID()
	{
		return issuerID;
	}

	public String getMaskedPAN()
	{
		return maskedPAN;
	}

	public String getMaskedRealPAN()
	{
		return maskedRealPAN;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public Integer getNumTokensPerDownload()
	{
		return numTokensPerDownload;
	}

	public String getRespCode()
	{
		return respCode;
	}

	public String getTlvSign()
	{
		return tlvSign;
	}

	/**
	 * Hands back the stored list itself, so callers that modify it change this response.
	 */
	public List<Token> getTokenData()
	{
		return tokenData;
	}

	public String getTokenID()
	{
		return tokenID;
	}

	public Integer getTtl()
	{
		return ttl;
	}

	public String getVersion()
	{
		return version;
	}

	public void setCardFaceIndex(String cardFaceIndex)
	{
		this.cardFaceIndex = cardFaceIndex;
	}

	public void setCardResult(String cardResult)
	{
		this.cardResult = cardResult;
	}

	public void setCardState(String cardState)
	{
		this.cardState = cardState;
	}

	public void setEncryptedTLV(String encryptedTLV)
	{
		this.encryptedTLV = encryptedTLV;
	}

	public void setError(String error)
	{
		this.error = error;
	}

	public void setExpiry(String expiry)
	{
		this.expiry = expiry;
	}

	public void setIssuerID(String issuerID)
	{
		this.issuerID = issuerID;
	}

	public void setMaskedPAN(String maskedPAN)
	{
		this.maskedPAN = maskedPAN;
	}

	public void setMaskedRealPAN(String maskedRealPAN)
	{
		this.maskedRealPAN = maskedRealPAN;
	}

	public void setMessageType(String messageType)
	{
		this.messageType = messageType;
	}

	public void setNumTokensPerDownload(Integer numTokensPerDownload)
	{
		this.numTokensPerDownload = numTokensPerDownload;
	}

	public void setRespCode(String respCode)
	{
		this.respCode = respCode;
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

	public void setTtl(Integer ttl)
	{
		this.ttl = ttl;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * Numbers and the token list are quoted too. The list prints through its own toString, e.g.
	 * tokenData='[...]', and a missing list prints as tokenData='null'.
	 */
	@Override
	public String toString()
	{
		return "MAPAccountProvisionResponse{" +
				"messageType='" + messageType + '\'' +
				"version='" + version + '\'' +
				"respCode='" + respCode + '\'' +
				", error='" + error + '\'' +
				", issuerID='" + issuerID + '\'' +
				", cardResult='" + cardResult + '\'' +
				", cardState='" + cardState + '\'' +
				", tokenID='" + tokenID + '\'' +
				", maskedPAN='" + maskedPAN + '\'' +
				", maskedRealPAN='" + maskedRealPAN + '\'' +
				", expiry='" + expiry + '\'' +
				", encryptedTLV='" + encryptedTLV + '\'' +
				", tlvSign='" + tlvSign + '\'' +
				", numTokensPerDownload='" + numTokensPerDownload + '\'' +
				", tokenData='" + tokenData + '\'' +
				", cardFaceIndex='" + cardFaceIndex + '\'' +
				", ttl='" + ttl + '\'' +
				'}';
	}
}
