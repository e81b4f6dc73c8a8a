/*
 * Stores a card row in the "nof_card" table, adding merchant identifiers, registration and
 * authorisation results, key-related strings and two counters to what CardData holds. Three
 * list-valued columns are kept as JSON text: each setter serialises the list with Gson, and each
 * getter parses the text into a new list on every call. getMerchantInfo bundles four identifiers
 * into one object. toDebugString appends these fields to the parent's debug text and masks the
 * key-related ones.
 */
package com.zalnovex.nets.hcesdk.orm.database;

import com.zalnovex.nets.hcesdk.model.AccountProvisioningCard;
import com.zalnovex.netspay.model.MerchantInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.List;

/**
 * DB Class for Storage of NOF Card data
 */

@DatabaseTable(tableName = "nof_card")
public class NOFCardData extends CardData {
    /**
     * These constants feed the column names in the annotations. They use snake_case, unlike the
     * camelCase names in NOFCacheCardData.
     */
    public static final String KCV_4 = "kcv_4";
    public static final String WBK_ENCRYPTED_DEK_4 = "wbk_encrypted_dek4";
    public static final String TOKEN_DATA_TLV_SIGN = "token_data_tlv_sign";
    public static final String TOKEN_DATA_ENCRYPTED_TLV = "token_data_encrypted_tlv";
    public static final String PROC_CODE = "proc_code";
    public static final String NOF_TID = "nof_tid";
    public static final String NOF_REG_TIME = "nof_reg_time";
    public static final String NOF_REG_DATE = "nof_reg_date";
    public static final String NETS_BIZ_DATE = "nets_biz_date";
    public static final String FPAN_LAST_4_DIGITS = "fpan_last_4_digits";
    public static final String RRN = "rrn";
    public static final String AUTH_CODE = "auth_code";
    public static final String NOF_CARD_ID = "nof_card_id";
    public static final String MID = "mid";
    public static final String AID = "aid";
    public static final String MUID = "muid";
    public static final String UUID = "uuid";
    public static final String KCV = "kcv";
    public static final String DEK = "dek";
    public static final String KCV_3 = "kcv_3";
    public static final String WBK_ENCRYPTED_DEK_3 = "wbk_encrypted_dek3";

    /**
     * Like the token TLV columns, this holds a JSON array of strings, not a single value.
     */
    public static final String WBK_ENCRYPTED_TLV = "wbk_encrypted_tlv";

    /**
     * Both counters are Java ints, so they start at 0, and neither constructor here assigns them.
     */
    public static final String SDK_TXN_COUNTER = "sdk_txn_counter";

    public static final String SDK_MAX_COUNTER = "sdk_max_counter";

    @DatabaseField(columnName = NOF_CARD_ID)
    public String nofCardID;

    @DatabaseField(columnName = MID)
    public String mid;

    @DatabaseField(columnName = AID)
    public String aid;

    @DatabaseField(columnName = MUID)
    public String muid;

    @DatabaseField(columnName = UUID)
    public String uuid;

    @DatabaseField(columnName = AUTH_CODE)
    public String authCode;

    @DatabaseField(columnName = RRN)
    public String rrn;

    @DatabaseField(columnName = FPAN_LAST_4_DIGITS)
    public String fpanLast4Digits;

    @DatabaseField(columnName = NETS_BIZ_DATE)
    public String netsBizDate;

    @DatabaseField(columnName = NOF_REG_DATE)
    public String nofRegDate;

    @DatabaseField(columnName = NOF_REG_TIME)
    public String nofRegTime;

    @DatabaseField(columnName = NOF_TID)
    public String nofTid;

    @DatabaseField(columnName = PROC_CODE)
    public String procCode;


    /**
     * JSON-serialized list of encrypted TLV strings
     */
    @DatabaseField(columnName = TOKEN_DATA_ENCRYPTED_TLV)
    public String tokenDataEncryptedTlv;


    /**
     * JSON-serialized list of TLV signatures
     */
    @DatabaseField(columnName = TOKEN_DATA_TLV_SIGN)
    public String tokenDataTlvSign;
    /**
     * The key-related values are stored as plain strings, and toDebugString masks each of them.
     */
    @DatabaseField(columnName = DEK)
    public String dek;
    @DatabaseField(columnName = KCV)
    public String kcv;
    @DatabaseField(columnName = KCV_3)
    public String kcv3;
    @DatabaseField(columnName = KCV_4)
    public String kcv4;
    @DatabaseField(columnName = WBK_ENCRYPTED_DEK_3)
    public String wbkEncryptedDek3;
    @DatabaseField(columnName = WBK_ENCRYPTED_DEK_4)
    public String wbkEncryptedDek4;

    @DatabaseField(columnName = WBK_ENCRYPTED_TLV)
    public String wbkEncryptedTlv;

    @DatabaseField(columnName = SDK_TXN_COUNTER)
    public int sdkTxnCounter;
    @DatabaseField(columnName = SDK_MAX_COUNTER)
    public int sdkMaxCounter;

    /**
     * Only the CardData constructor receives the card, so every NOF-specific field stays null or 0
     * until its setter runs.
     */
    public NOFCardData(AccountProvisioningCard card) {
        super(card);
    }

    /**
     * ORMLite needs a no-argument constructor to create objects when it reads rows back.
     */
    public NOFCardData() {
    }

    public String getAid() {
        return aid;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getDek() {
        return dek;
    }

    public String getFpanLast4Digits() {
        return fpanLast4Digits;
    }

    public String getKcv() {
        return kcv;
    }

    public String getKcv3() {
        return kcv3;
    }

    public String getKcv4() {
        return kcv4;
    }

    /**
     * Each call builds a new MerchantInfo from mid, aid, muid and uuid in that order, passing any
     * null field through unchanged.
     */
    public MerchantInfo getMerchantInfo() {
        return new MerchantInfo(mid, aid, muid, uuid);
    }

    public String getMid() {
        return mid;
    }

    public String getMuid() {
        return muid;
    }

    public String getNetsBizDate() {
        return netsBizDate;
    }

    public String getNofCardID() {
        return nofCardID;
    }

    public String getNofRegDate() {
        return nofRegDate;
    }

    public String getNofRegTime() {
        return nofRegTime;
    }

    public String getNofTid() {
        return nofTid;
    }

    public String getProcCode() {
        return procCode;
    }

    public String getRrn() {
        return rrn;
    }

    public int getSdkMaxCounter() {
        return sdkMaxCounter;
    }

    public int getSdkTxnCounter() {
        return sdkTxnCounter;
    }

    /**
     * The column text is parsed into a fresh list on every call, so changing the returned list
     * does not change the stored value. Call the setter to store changes.
     */
    public List<String> getTokenDataEncryptedTlv() {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // Gson returns null when the text is null or the JSON literal null, and it throws
        // JsonSyntaxException if the text is not valid JSON.
        return new Gson().fromJson(tokenDataEncryptedTlv, type);
    }

    public List<String> getTokenDataTlvSign() {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return new Gson().fromJson(tokenDataTlvSign, type);
    }

    public String getUuid() {
        return uuid;
    }

    public String getWbkEncryptedDek3() {
        return wbkEncryptedDek3;
    }

    public String getWbkEncryptedDek4() {
        return wbkEncryptedDek4;
    }

    /**
     * This works like the token TLV getters: the stored JSON array is parsed on every call.
     */
    public List<String> getWbkEncryptedTlv() {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return new Gson().fromJson(wbkEncryptedTlv, type);
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setDek(String dek) {
        this.dek = dek;
    }

    public void setFpanLast4Digits(String fpanLast4Digits) {
        this.fpanLast4Digits = fpanLast4Digits;
    }

    public void setKcv(String kcv) {
        this.kcv = kcv;
    }

    public void setKcv3(String kcv3) {
        this.kcv3 = kcv3;
    }

    public void setKcv4(String kcv4) {
        this.kcv4 = kcv4;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void setNetsBizDate(String netsBizDate) {
        this.netsBizDate = netsBizDate;
    }


    public void setNofCardID(String nofCardID) {
        this.nofCardID = nofCardID;
    }


    public void setNofRegDate(String nofRegDate) {
        this.nofRegDate = nofRegDate;
    }

    public void setNofRegTime(String nofRegTime) {
        this.nofRegTime = nofRegTime;
    }

    public void setNofTid(String nofTid) {
        this.nofTid = nofTid;
    }

    public void setProcCode(String procCode) {
        this.procCode = procCode;
    }


    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public void setSdkMaxCounter(int sdkMaxCounter) {
        this.sdkMaxCounter = sdkMaxCounter;
    }

    public void setSdkTxnCounter(int sdkTxnCounter) {
        this.sdkTxnCounter = sdkTxnCounter;
    }

    public void setTokenDataEncryptedTlv(List<String> tokenDataEncryptedTlv) {
        // For example, a list holding "ab" and "cd" is stored as the text ["ab","cd"]. A null list
        // becomes the text null, which the getter reads back as null.
        this.tokenDataEncryptedTlv = new Gson().toJson(tokenDataEncryptedTlv);
    }

    public void setTokenDataTlvSign(List<String> tokenDataTlvSign) {
        // This is serialised the same way as the encrypted TLV list, so null is stored as the JSON
        // text null.
        this.tokenDataTlvSign = new Gson().toJson(tokenDataTlvSign);
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWbkEncryptedDek3(String wbkEncryptedDek3) {
        this.wbkEncryptedDek3 = wbkEncryptedDek3;
    }

    public void setWbkEncryptedDek4(String wbkEncryptedDek4) {
        this.wbkEncryptedDek4 = wbkEncryptedDek4;
    }

    public void setWbkEncryptedTlv(List<String> wbkEncryptedTlv) {
        // This replaces the whole stored JSON text, so adding one element means reading the list,
        // changing it and setting it again.
        this.wbkEncryptedTlv = new Gson().toJson(wbkEncryptedTlv);
    }

    /**
     * Hides a key-related value for debug output, showing only whether it is set.
     */
    private static String maskKeyField(String value) {
        // An empty string also yields "****", so the debug output cannot tell an empty value from
        // a filled one.
        return value == null ? "null" : "****";
    }

    @Override
    public String toDebugString() {
        // The output starts with the parent's debug text. The two TLV lines call the JSON-parsing
        // getters, so a column holding invalid JSON makes this method throw.
        return "NOFCardData{" +
                "" + super.toDebugString() +
                "\nnofCardID='" + nofCardID + '\'' +
                "\nmid='" + mid + '\'' +
                "\naid='" + aid + '\'' +
                "\nmuid='" + muid + '\'' +
                "\nuuid='" + uuid + '\'' +
                "\nauthCode='" + authCode + '\'' +
                "\nrrn='" + rrn + '\'' +
                "\nfpanLast4Digits='" + fpanLast4Digits + '\'' +
                "\nnetsBizDate='" + netsBizDate + '\'' +
                "\nnofRegDate='" + nofRegDate + '\'' +
                "\nnofRegTime='" + nofRegTime + '\'' +
                "\nnofTid='" + nofTid + '\'' +
                "\nprocCode='" + procCode + '\'' +
                "\ntokenDataEncryptedTlv='" + maskListTLVString(getTokenDataEncryptedTlv()) + '\'' +
                "\ntokenDataTlvSign='" + tokenDataTlvSign + '\'' +
                "\ndek='" + maskKeyField(dek) + '\'' +
                "\nkcv='" + maskKeyField(kcv) + '\'' +
                "\nwbkEncryptedDek3='" + maskKeyField(wbkEncryptedDek3) + '\'' +
                "\nwbkEncryptedDek4='" + maskKeyField(wbkEncryptedDek4) + '\'' +
                "\nkcv3='" + maskKeyField(kcv3) + '\'' +
                "\nkcv4='" + maskKeyField(kcv4) + '\'' +
                "\nwbkEncryptedTlv='" + maskListTLVString(getWbkEncryptedTlv()) + '\'' +
                "\nsdkTxnCounter='" + sdkTxnCounter + '\'' +
                "\nsdkMaxCounter='" + sdkMaxCounter + '\'' +
                "\n}";
    }
}
