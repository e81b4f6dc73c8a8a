/*
 * Builds a fixed-width record from the encryptedNofData string and an rfu filler, plus a nested
 * holder for a separate set of fields. The outer class stores encryptedNofData as given and fits
 * it to 400 characters only in its getter; nothing in this class converts an EncryptedNofData into
 * that string. Nulls become empty strings except where a filler default is given, and toTlvString
 * prefixes the joined record.
 */
package com.quamera.nofsdk.model;

import static com.quamera.nofsdk.util.SharedPrefs.fixLength;
import static com.quamera.nofsdk.util.SharedPrefs.nullToEmpty;
import static com.quamera.nofsdk.util.SharedPrefs.repeatChar;

public class S126Table03 {
    /**
     * Begin - Encrypted NofData
     */
    public String encryptedNofData;

    /**
     * End - Encrypted NofData
     */

    public String rfu;

    public S126Table03(String encryptedNofData, String rfu) {
        this.encryptedNofData = nullToEmpty(encryptedNofData);
        this.rfu = (rfu == null) ? repeatChar(' ', 80) : rfu;
    }

    public String getEncryptedNofData() {
        return fixLength(encryptedNofData, 400, ' ');
    }

    public String getRfu() {
        return fixLength(rfu, 80, ' ');
    }

    /**
     * merchantTokenIndex, cfaAuthCode and rfu default to zeros, and their getters pad with '0';
     * every other field defaults to empty and pads with spaces. The getter widths
     * 48+4+2+64+15+4+6+12+6+39 add up to 200, but the class has no method that joins them.
     */
    public static class EncryptedNofData {

        public String merchantToken;

        public String merchantTokenExpiryDate;

        public String merchantTokenIndex;

        public String hashValueOfMerchantUserId;
        public String nofRegisteredMerchantId;

        public String currentTxnDate;
        public String currentTxnTime;
        public String currentTxnRrn;

        public String cfaAuthCode;
        public String rfu;

        public EncryptedNofData(String merchantToken, String merchantTokenExpiryDate, String merchantTokenIndex, String hashValueOfMerchantUserId, String nofRegisteredMerchantId, String currentTxnDate, String currentTxnTime, String currentTxnRrn, String cfaAuthCode, String rfu) {
            this.merchantToken = nullToEmpty(merchantToken);
            this.merchantTokenExpiryDate = nullToEmpty(merchantTokenExpiryDate);
            this.merchantTokenIndex = (merchantTokenIndex == null) ? repeatChar('0', 2) : merchantTokenIndex;
            this.hashValueOfMerchantUserId = nullToEmpty(hashValueOfMerchantUserId);
            this.nofRegisteredMerchantId = nullToEmpty(nofRegisteredMerchantId);
            this.currentTxnDate = nullToEmpty(currentTxnDate);
            this.currentTxnTime = nullToEmpty(currentTxnTime);
            this.currentTxnRrn = nullToEmpty(currentTxnRrn);
            this.cfaAuthCode = (cfaAuthCode == null) ? repeatChar('0', 6) : cfaAuthCode;
            this.rfu = (rfu == null) ? repeatChar('0', 39) : rfu;
        }

        public String getCfaAuthCode() {
            return fixLength(cfaAuthCode, 6, '0');
        }

        public String getCurrentTxnDate() {
            return fixLength(currentTxnDate, 4, ' ');
        }

        public String getCurrentTxnRrn() {
            return fixLength(currentTxnRrn, 12, ' ');
        }

        public String getCurrentTxnTime() {
            return fixLength(currentTxnTime, 6, ' ');
        }

        public String getHashValueOfMerchantUserId() {
            return fixLength(hashValueOfMerchantUserId, 64, ' ');
        }

        public String getMerchantToken() {
            return fixLength(merchantToken, 48, ' ');
        }

        public String getMerchantTokenExpiryDate() {
            return fixLength(merchantTokenExpiryDate, 4, ' ');
        }

        public String getMerchantTokenIndex() {
            return fixLength(merchantTokenIndex, 2, '0');
        }

        public String getNofRegisteredMerchantId() {
            return fixLength(nofRegisteredMerchantId, 15, ' ');
        }

        public String getRfu() {
            return fixLength(rfu, 39, '0');
        }
    }

    /**
     * Shows the stored, unfitted values, so an empty encryptedNofData appears as '' rather than in
     * its 400-wide form.
     */
    public String toDebugString() {
        return "S126Table03{" +
                "encryptedNofData='" + encryptedNofData + '\'' +
                ", rfu='" + rfu + '\'' +
                '}';
    }

    @Override
    public String toString() {
        // When both getters return their stated widths, the body is 400 + 80 = 480 characters, the
        // same figure that ends the 03480 prefix.
        return getEncryptedNofData() +
                getRfu();
    }

    public String toTlvString() {
        return "03480" + toString();
    }
}
