/*
 * Maps one row of the token table through ORMLite annotations: each annotated field is a column
 * named by the matching constant, and the id is assigned by the database on insert. Rows are built
 * either empty, for the ORM to fill when loading, or from a Token, copying its issuer, card, token
 * and encrypted TLV values. Both constructors stamp the creation time with the current clock. Salt
 * and hash are only set through their setters, and toString shortens the TLV text with
 * maskTLVString.
 */
package com.zalnovex.nets.hcesdk.orm.database;

import com.zalnovex.nets.hcesdk.model.Token;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "token")
public class TokenData {

    public static final String RECORD_ID = "id";
    public static final String ISSUER_ID = "issuerID";
    public static final String CARD_ID = "cardOID";
    public static final String TOKEN_ID = "tokenID";
    public static final String ENCRYPTED_TLVS = "encryptedTLVS";
    public static final String CREATED_DT = "createDt";
    public static final String SALT = "salt";
    public static final String HASH = "hash";

    public static final int SALT_BYTE_LENGTH = 16;

    /**
     * generatedId means the database assigns this value when the row is created; an unsaved object
     * keeps 0.
     */
    @DatabaseField(columnName = RECORD_ID, generatedId = true)
    public long id;

    /**
     * ORMLite uses this no-argument constructor when reading rows, then sets the fields from the
     * stored row, so the creation time set here is replaced by the stored one on load.
     */
    public TokenData() {
        createDT = new Date();
    }

    @DatabaseField(columnName = ISSUER_ID)
    public String issuerID;

    @DatabaseField(columnName = CARD_ID)
    public String cardID;

    @DatabaseField(columnName = TOKEN_ID)
    public String tokenID;

    @DatabaseField(columnName = ENCRYPTED_TLVS)
    public String encryptedTLVs;

    @DatabaseField(columnName = SALT)
    public String salt;

    @DatabaseField(columnName = HASH)
    public String hash;

    /**
     * DATE_STRING stores the date as formatted text rather than as a numeric timestamp.
     */
    @DatabaseField(columnName = CREATED_DT, dataType = DataType.DATE_STRING)
    public Date createDT;

    /**
     * Copies only issuer, card, token and encrypted TLV values; salt and hash stay null and id
     * stays 0 until set separately. A null token throws NullPointerException on the first getter
     * call.
     */
    public TokenData(Token token) {
        setIssuerID(token.getIssuerID());
        setCardID(token.getCardID());
        setTokenID(token.getTokenID());
        setEncryptedTLVs(token.getEncryptedTLV());
        createDT = new Date();
    }


    public String getCardID() {
        return cardID;
    }

    public Date getCreateDT() {
        return createDT;
    }

    public String getEncryptedTLVs() {
        return encryptedTLVs;
    }

    /**
     * Returns the hash column exactly as stored; no hex conversion happens here.
     */
    public String getHashHex() {
        return hash;
    }

    public long getId() {
        return id;
    }

    public String getIssuerID() {
        return issuerID;
    }


    public String getSaltHex() {
        return salt;
    }

    public String getTokenID() {
        return tokenID;
    }

    /**
     * Returns null for null input and returns the input unchanged when it has at most 9
     * characters. Otherwise it returns the first 8 characters plus "...". For example, a
     * 12-character string becomes its first 8 characters followed by "...", while a 9-character
     * string comes back whole.
     */
    public String maskTLVString(String tlvStringHex){
        if (tlvStringHex == null) return tlvStringHex;

        if (tlvStringHex.length()>9){
            tlvStringHex = tlvStringHex.substring(0,8) + "...";
        }
        return tlvStringHex;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public void setCreateDT(Date createDT) {
        this.createDT = createDT;
    }

    public void setEncryptedTLVs(String encryptedTLVs) {
        this.encryptedTLVs = encryptedTLVs;
    }

    public void setHashHex(String hashHex) {
        this.hash = hashHex;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }


    public void setSaltHex(String saltHex) {
        this.salt = saltHex;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    @Override
    public String toString() {
        // Salt and hash are printed in full, but the encrypted TLVs go through maskTLVString
        // first.
        return "TokenData{" +
                "id=" + id +
                ", issuerID='" + issuerID + '\'' +
                ", cardID='" + cardID + '\'' +
                ", tokenID='" + tokenID + '\'' +
                ", encryptedTLVs='" + maskTLVString(encryptedTLVs) + '\'' +
                ", createDT=" + createDT +
                ", salt=" + salt +
                ", hash=" + hash +
                '}';
    }
}
