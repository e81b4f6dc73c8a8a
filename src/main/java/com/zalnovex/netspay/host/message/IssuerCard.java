/*
 * Groups a list of Card entries with issuer-level strings from one JSON object through Gson. Each
 * nested card is read with Card's own annotations. No field here carries @Expose, so a Gson
 * instance that maps all annotated-or-not fields is needed for any of them to be filled.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IssuerCard
{
	/**
	 * Declared as ArrayList rather than List, so Gson fills it with an ArrayList and setCards
	 * accepts only that type. It is null when the JSON has no cards key.
	 */
	@SerializedName("cards")
	public ArrayList<Card> cards;
	
	@SerializedName("encryptedDEK3")
	public String encryptedDEK3;
	
	@SerializedName("encryptedDEK4")
	public String encryptedDEK4;
	
	@SerializedName("encryptedIDEK")
	public String encryptedIDEK;
	
	@SerializedName("hppPubKeyId")
	public String hppPubKeyId;
	
	@SerializedName("issuerID")
	public String issuerID;
	
	@SerializedName("issuerPubKeyId")
	public String issuerPubKeyId;
	
	/**
	 * kcv, kcv3 and kcv4 are three separate keys, each stored as given with no link drawn between
	 * them here.
	 */
	@SerializedName("kcv")
	public String kcv;
	
	@SerializedName("kcv3")
	public String kcv3;
	
	@SerializedName("kcv4")
	public String kcv4;
	
	
	
	/**
	 * Returns the stored list itself, so adding or removing cards through it changes this object.
	 */
	public ArrayList<Card> getCards()
	{
		return cards;
	}
	
	
	public String getEncryptedDEK3()
	{
		return encryptedDEK3;
	}
	
	
	public String getEncryptedDEK4()
	{
		return encryptedDEK4;
	}
	
	
	public String getEncryptedIDEK()
	{
		return encryptedIDEK;
	}
	
	
	public String getHppPubKeyId()
	{
		return hppPubKeyId;
	}
	
	
	public String getIssuerID()
	{
		return issuerID;
	}
	
	
	public String getIssuerPubKeyId()
	{
		return issuerPubKeyId;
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
	
	
	public void setCards(ArrayList<Card> cards)
	{
		this.cards = cards;
	}
	
	
	public void setEncryptedDEK3(String encryptedDEK3)
	{
		this.encryptedDEK3 = encryptedDEK3;
	}
	
	
	public void setEncryptedDEK4(String encryptedDEK4)
	{
		this.encryptedDEK4 = encryptedDEK4;
	}
	
	
	public void setEncryptedIDEK(String encryptedIDEK)
	{
		this.encryptedIDEK = encryptedIDEK;
	}
	
	
	public void setHppPubKeyId(String hppPubKeyId)
	{
		this.hppPubKeyId = hppPubKeyId;
	}
	
	
	public void setIssuerID(String issuerID)
	{
		this.issuerID = issuerID;
	}
	
	
	public void setIssuerPubKeyId(String issuerPubKeyId)
	{
		this.issuerPubKeyId = issuerPubKeyId;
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


}
