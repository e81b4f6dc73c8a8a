/*
 * Builds the JSON body that reports a provisioning result through Gson. The constructor fills the
 * fixed message type and version, and setCard copies the card identifiers and result from a card
 * model object in another package. The remaining uid and keySessionID come from their own setters.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class MAPAccountProvisionResultRequest
{
	/**
	 * Class.toString yields "class " followed by the fully qualified class name.
	 */
	public final String LOGTAG = MAPAccountProvisionResultRequest.class.toString();

	@SerializedName("messageType")
	public String messageType;

	@SerializedName("version")
	public String version;

	@SerializedName("uid")
	public String uid;

	@SerializedName("cardID")
	public String cardID;

	@SerializedName("tokenID")
	public String tokenID;

	@SerializedName("cardResult")
	public String cardResult;

	/**
	 * The JSON key ends in Id while the field ends in ID; the annotation keeps the wire name.
	 */
	@SerializedName("keySessionId")
	public String keySessionID;

	/**
	 * Presets the two fixed header values, so a fresh instance needs only the card data, uid and
	 * keySessionID before it is sent.
	 */
	public MAPAccountProvisionResultRequest()
	{
		this.messageType = "acctProvisionResultRequest";
		this.version = "2.0";
	}

	/**
	 * Copies three values from the given card, overwriting any set earlier. A null card is ignored
	 * and leaves all fields as they were.
	 */
	public void setCard(com.zalnovex.nets.hcesdk.model.Card registeredCard)
	{
		if (registeredCard != null)
		{
			cardID = registeredCard.getCardID();
			tokenID = registeredCard.getTokenID();
			cardResult = registeredCard.getCardResult();
		}
	}

	public String getCardID()
	{
		return cardID;
	}

	public String getCardResult()
	{
		return cardResult;
	}

	public String getKeySessionID()
	{
		return keySessionID;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public String getTokenID()
	{
		return tokenID;
	}

	public String getUID()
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

	public void setCardResult(String cardResult)
	{
		this.cardResult = cardResult;
	}

	public void setKeySessionID(String keySessionID)
	{
		this.keySessionID = keySessionID;
	}

	public void setMessageType(String messageType)
	{
		this.messageType = messageType;
	}

	public void setTokenID(String tokenID)
	{
		this.tokenID = tokenID;
	}

	public void setUID(String uid)
	{
		this.uid = uid;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}


}
