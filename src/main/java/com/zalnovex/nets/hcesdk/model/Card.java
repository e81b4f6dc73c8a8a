package com.zalnovex.nets.hcesdk.model;

import com.zalnovex.nets.hcesdk.orm.database.CardData;
import com.quamera.nofsdk.util.EmvTag;
import com.quamera.nofsdk.util.Tlv;

import java.util.HashMap;

/**
 * 
 * This class defines a card object that is used by NetsHCESDK.
 *
 * 
 */
public class Card {

    public String cardFaceIndex;

    public String cardID;

    public String cardResult;

    public String cardState;

    public static final String ACTIVE = "active";

    public String cardholderName;

    public String issuerID;

    public String expiry;

    public String maskedRealPan;
    public String maskedPan;

    public static final String DELETED = "deleted";

    public HashMap<EmvTag, Tlv> tlvs;

    public String tokenID;

    public static final String SUSPENDED = "suspended";

    /**
     * Builds a card from a stored row; cardholderName, cardResult and tlvs are not read from the
     * row and stay null.
     */
    public Card(CardData data){
        this.cardFaceIndex = data.getCardFaceIdex();
        this.issuerID = data.getIssuerID();
        this.cardID = data.getCardID();
        this.tokenID =data.getTokenID();
        this.maskedRealPan = data.getMaskedRealPan();
        this.maskedPan = data.getMaskedPan();
        this.expiry = data.getExpiry();

        // A state other than active or suspended, ignoring case, leaves cardState null; a stored
        // "deleted" is not carried over, and a null state is skipped without error.
        if(data.getCardState()!=null){
            // The stored text is normalised to the constant, so "ACTIVE" becomes "active" and
            // later comparisons can use equals.
            if(data.getCardState().equalsIgnoreCase(ACTIVE))
                this.cardState = ACTIVE;
            else if(data.getCardState().equalsIgnoreCase(SUSPENDED))
                this.cardState = SUSPENDED;
        }
    }

    /**
     * Constructs a Card instance.
     *
     * @param issuerId id of the issuing bank
     * @param maskedRealPan masked real PAN
     * @param cardId id of the card
     * @param cardFaceIdx id of the card face
     */
    public Card(String issuerId, String maskedRealPan, String cardId, String cardFaceIdx) {
        this.issuerID = issuerId;
        this.maskedRealPan = maskedRealPan;
        this.cardID = cardId;
        this.cardFaceIndex = cardFaceIdx;
    }

    /**
     * Leaves every field null.
     */
    public Card() {}

    /**
     * @return card face index
     */
    public String getCardFaceIndex() {
        return cardFaceIndex;
    }

    /**
     * @return card ID
     */
    public String getCardID() {
        return cardID;
    }

    public String getCardResult() {
        return cardResult;
    }

    /**
     * @return card state, either active or suspended
     */
    public String getCardState() {
        return cardState;
    }

    /**
     * @return card holder's name
     */
    public String getCardholderName() {
        return cardholderName;
    }

    /**
     * @return card expiry
     */
    public String getExpiry() {
        return expiry;
    }

    /**
     * @return id of the issuing bank
     */
    public String getIssuerID() {
        return issuerID;
    }

    /**
     * @return masked PAN
     */
    public String getMaskedPan() {
        return maskedPan;
    }

    public String getMaskedRealPan() {
        return maskedRealPan;
    }

    /**
     * @return tlv data
     */
    public HashMap<EmvTag, Tlv> getTlvs() {
        return tlvs;
    }

    /**
     * @return token ID
     */
    public String getTokenID() {
        return tokenID;
    }

    public void setCardFaceIndex(String cardFaceIndex) {
        this.cardFaceIndex = cardFaceIndex;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public void setCardResult(String cardResult) {
        this.cardResult = cardResult;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setMaskedRealPan(String maskedRealPan) {
        this.maskedRealPan = maskedRealPan;
    }

    public void setTlvs(HashMap<EmvTag, Tlv> tlvs) {
        this.tlvs = tlvs;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }
}
