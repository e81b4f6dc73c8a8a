/*
 * Builds a fixed-width record of cardholder presence, authentication method, device details,
 * coordinates and IP address, in the same pattern as the other S126 tables. The constructor maps
 * null fields to empty strings and a null rfu to 47 filler characters. Getters fit each field to
 * its width, toString joins them in a set order, and toTlvString prepends a prefix. The
 * single-letter constants are the values meant for the presence and authentication-method fields,
 * each of which is one character wide.
 */
package com.quamera.nofsdk.model;

import static com.quamera.nofsdk.util.SharedPrefs.fixLength;
import static com.quamera.nofsdk.util.SharedPrefs.nullToEmpty;
import static com.quamera.nofsdk.util.SharedPrefs.repeatChar;

public class S126Table02 {
    public static final String CH_PRESENCE_NOT_PRESENT = "N";
    public static final String CH_PRESENCE_PRESENT = "P";
    public static final String CH_PRESENCE_GMT = "G";
    public static final String CH_PRESENCE_AUTH_WITH_CFA = "A";
    public static final String CH_AUTH_METHOD_SDK = "S";
    public static final String CH_AUTH_METHOD_NA = "N";

    /**
     * Begin - Cardholder Information
     */
    public String cardholderPresence;
    public String cardholderAuthenticationMethod;
    public String merchantAppUuidAndCardholderDeviceInfo;
    public String cardholderDeviceGpsCoordsLatitude;
    public String cardholderDeviceGpsCoordsLongitude;
    public String cardholderDeviceIpAddress;
    public String rfu;

    /**
     * End - Cardholder Information
     */

    public S126Table02(String cardholderPresence, String cardholderAuthenticationMethod, String merchantAppUuidAndCardholderDeviceInfo, String cardholderDeviceGpsCoordsLatitude, String cardholderDeviceGpsCoordsLongitude, String cardholderDeviceIpAddress, String rfu) {
        this.cardholderPresence = nullToEmpty(cardholderPresence);
        this.cardholderAuthenticationMethod = nullToEmpty(cardholderAuthenticationMethod);
        this.merchantAppUuidAndCardholderDeviceInfo = nullToEmpty(merchantAppUuidAndCardholderDeviceInfo);
        this.cardholderDeviceGpsCoordsLatitude = nullToEmpty(cardholderDeviceGpsCoordsLatitude);
        this.cardholderDeviceGpsCoordsLongitude = nullToEmpty(cardholderDeviceGpsCoordsLongitude);
        this.cardholderDeviceIpAddress = nullToEmpty(cardholderDeviceIpAddress);
        // Only rfu defaults to a full-width filler; the other null fields stay empty until their
        // getters widen them.
        this.rfu = (rfu == null) ? repeatChar(' ', 47) : rfu;
        // Only the IP address is fitted to 15 characters at construction, using the two-argument
        // fixLength, so toDebugString shows it in that form while the other fields appear as
        // passed in. getCardholderDeviceIpAddress fits it to 15 again with a space fill.
        this.cardholderDeviceIpAddress = fixLength(this.cardholderDeviceIpAddress, 15);
    }

    public String getCardholderAuthenticationMethod() {
        return fixLength(cardholderAuthenticationMethod, 1, ' ');
    }

    public String getCardholderDeviceGpsCoordsLatitude() {
        return fixLength(cardholderDeviceGpsCoordsLatitude, 11, ' ');
    }

    public String getCardholderDeviceGpsCoordsLongitude() {
        return fixLength(cardholderDeviceGpsCoordsLongitude, 11, ' ');
    }

    public String getCardholderDeviceIpAddress() {
        return fixLength(cardholderDeviceIpAddress, 15, ' ');
    }

    public String getCardholderPresence() {
        return fixLength(cardholderPresence, 1, ' ');
    }

    public String getMerchantAppUuidAndCardholderDeviceInfo() {
        return fixLength(merchantAppUuidAndCardholderDeviceInfo, 64, ' ');
    }

    public String getRfu() {
        return fixLength(rfu, 47, ' ');
    }

    public String toDebugString() {
        final StringBuilder sb = new StringBuilder("S126Table02{\n");
        sb.append("cardholderPresence='").append(cardholderPresence).append('\'');
        sb.append("\ncardholderAuthenticationMethod='").append(cardholderAuthenticationMethod).append('\'');
        sb.append("\nmerchantAppUuidAndCardholderDeviceInfo='").append(merchantAppUuidAndCardholderDeviceInfo).append('\'');
        sb.append("\ncardholderDeviceGpsCoordsLatitude='").append(cardholderDeviceGpsCoordsLatitude).append('\'');
        sb.append("\ncardholderDeviceGpsCoordsLongitude='").append(cardholderDeviceGpsCoordsLongitude).append('\'');
        sb.append("\ncardholderDeviceIpAddress='").append(cardholderDeviceIpAddress).append('\'');
        sb.append("\nrfu='").append(rfu).append('\'');
        sb.append("\n}");
        return sb.toString();
    }

    @Override
    public String toString() {
        // The widths 1+1+64+11+11+15+47 add up to 150 characters. Latitude and longitude are plain
        // strings here, fitted like any other text field with no numeric formatting.
        return getCardholderPresence() +
                getCardholderAuthenticationMethod() +
                getMerchantAppUuidAndCardholderDeviceInfo() +
                getCardholderDeviceGpsCoordsLatitude() +
                getCardholderDeviceGpsCoordsLongitude() +
                getCardholderDeviceIpAddress() +
                getRfu();
    }

    /**
     * The prefix ends in 150, matching the total width of the body from toString.
     */
    public String toTlvString() {
        return "02150" + toString();
    }
}
