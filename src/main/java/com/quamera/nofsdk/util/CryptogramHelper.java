/*
 * Loads the active card's cached TLV data and computes an application cryptogram from it. The
 * constructor rejects use when an update is forced, reads the active card from the database and
 * wraps it in a CardCache. Database and provider failures are kept in initError instead of being
 * thrown, which leaves cryptoData null. deriveCryptogram then checks cryptoData, reads the ATC and
 * ICC session key tags, builds one hex string and passes it to cbcMac, which pads it, chains it
 * with single DES and finishes with triple DES. The atc field is set by deriveCryptogram and read
 * back through getAtc.
 */
package com.quamera.nofsdk.util;

import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.exception.InvalidDataException;
import com.zalnovex.nets.hcesdk.exception.NoActiveCardException;
import com.zalnovex.nets.hcesdk.exception.SecureServiceProviderNotInitializedException;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.exception.ForceUpdateException;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Map;

public class CryptogramHelper {
    public Tlv atc;
    public CardCache cryptoData;
    public NOFCardData cardData;
    /**
     * Set only when loading fails; deriveCryptogram puts it into its "card data not loaded"
     * message.
     */
    private Exception initError;

    public CryptogramHelper() throws NoActiveCardException, ForceUpdateException, ServiceNotInitializedException {
        new SimpleDateFormat("yyyyMMddHHmmss");
        cryptoData = null;
        cardData = null;

        Logger.reset();

        if (NetspayService.getInstance().isNeedUpdate())
            throw new ForceUpdateException();

        try {
            cardData = DB.getInstance().getActiveNOFCard();
            // This exception matches none of the catch clauses below, so it reaches the caller;
            // the finally block still calls Logger.release.
            if (cardData == null)
                throw new NoActiveCardException();

            Logger.debug("com.quamera.nofsdk.o.a", "============================== ApplicationCryptogramHelper: nofCardData > " + cardData.toDebugString());
            cryptoData = new CardCache(cardData);

        } catch (DBNotInitialisedException e) {
            // The constructor still returns normally here, so the failure only shows up later,
            // when deriveCryptogram finds cryptoData null.
            initError = e;
            Logger.logException("com.quamera.nofsdk.o.a", e);
        } catch (SQLException e) {
            initError = e;
            Logger.logException("com.quamera.nofsdk.o.a", e);
        } catch (SecureServiceProviderNotInitializedException e) {
            initError = e;
            Logger.logException("com.quamera.nofsdk.o.a", e);
        } finally {
            Logger.release();
        }
    }

    /**
     * Returns the cryptogram as hex, or null when the joined input has an odd number of hex
     * digits. Throws InvalidDataException "A0003" or "A0004" when the ATC or session key tag is
     * absent.
     */
    public String deriveCryptogram(int transCode,
                                   String posAtc,
                                   String strTimestamp,
                                   String amountAu,
                                   String amountOth,
                                   String cardAcceptorCountryCode,
                                   String cardAcceptorCurrencyCode,
                                   String sdkInfo,
                                   String merchantName,
                                   String merchantLocation,
                                   String merchantCategoryCode,
                                   String serviceCode) throws InvalidDataException, ForceUpdateException, ServiceNotInitializedException {
        if (NetspayService.getInstance().isNeedUpdate())
            throw new ForceUpdateException();

        if (cryptoData == null)
            throw new InvalidDataException("card data not loaded: " + initError);

        Logger.reset();

        Logger.debug("com.quamera.nofsdk.o.a", "deriving cryptogram...");
        Map<EmvTag, Tlv> m = cryptoData.tlvMap;

        // The Tlv object is shared with cryptoData.tlvMap, so later changes to atc.data also
        // change the cached entry.
        atc = m.get(EmvTag.APPLICATION_TRANSACTION_COUNTER);
        if (atc == null) {
            Logger.debug("com.quamera.nofsdk.o.a", "ATC is missing");
            throw new InvalidDataException("A0003");
        }

        Tlv iccSessionKey = m.get(EmvTag.ICC_SESSION_KEY);

        if (iccSessionKey == null) {
            Logger.debug("com.quamera.nofsdk.o.a", "ICC session key is missing");
            throw new InvalidDataException("A0004");
        }

        Logger.debug("com.quamera.nofsdk.o.a", "hex:" + Integer.toHexString(transCode));

        // a non-empty ATC from the caller replaces the stored one
        String atcNew = atc.getDataHex();
        // A null or empty posAtc keeps the stored ATC.
        if (posAtc != null && !"".equalsIgnoreCase(posAtc))
            atcNew = posAtc;
        Logger.debug("com.quamera.nofsdk.o.a", "atcNew:" + atcNew);

        // Writing the chosen ATC into the cached Tlv means later calls without posAtc reuse it,
        // and getAtc returns it.
        atc.data = SharedPrefs.parseHex(atcNew);

        String dd = getDerivationData();

        // Fields are joined in a fixed order with no separators, so any change in order or field
        // width changes the MAC.
        String dataStr = atcNew +
                dd +
                strTimestamp +
                amountAu +
                amountOth +
                cardAcceptorCountryCode +
                cardAcceptorCurrencyCode +
                sdkInfo +
                merchantName +
                merchantLocation +
                merchantCategoryCode +
                serviceCode;

        Logger.debug("com.quamera.nofsdk.o.a", "dataStr:" +
                atcNew + "\n" +
                dd + "\n" +
                strTimestamp + "\n" +
                amountAu + "\n" +
                amountOth + "\n" +
                cardAcceptorCountryCode + "\n" +
                cardAcceptorCurrencyCode + "\n" +
                sdkInfo + "\n" +
                merchantName + "\n" +
                merchantLocation + "\n" +
                merchantCategoryCode + "\n" +
                serviceCode);

        Logger.debug("com.quamera.nofsdk.o.a", "dataStr:" + dataStr + "\n");

        String key = iccSessionKey.getDataHex();
        return cbcMac(dataStr, key);
    }

    public Tlv getAtc() {
        return atc;
    }

    /**
     * Both arguments are hex strings. blocksize counts hex digits, so one block is 8 bytes, and
     * key.substring(0, 16) is the first 8-byte DES key.
     */
    public final String cbcMac(String dataStr, String key) {
        if ((dataStr.length() % 2) != 0)
            return null;

        boolean isFirst = true;
        int blocksize = 16;

        //padding
        if (dataStr.length() % blocksize == 0)
            dataStr += "8000000000000000";
        else {
            dataStr += "80";
            while (dataStr.length() % blocksize != 0)
                dataStr += "00";
        }

        String xored = "", temp = "", i = "";

        // chain the blocks with the first key half; the last block is finished with the full key
        while (dataStr.length() != 0) {
            if (isFirst) {
                xored = dataStr.substring(0, blocksize);
                temp = dataStr.substring(blocksize, dataStr.length());
                dataStr = temp;
                isFirst = false;
            } else {
                xored = SharedPrefs.xorHex(xored, i);
            }

            xored = DesUtil.desEncrypt(key.substring(0, blocksize), xored);
            // i looks ahead one block, so the last block always leaves the loop unprocessed.
            i = dataStr.substring(0, blocksize);
            dataStr = dataStr.substring(blocksize, dataStr.length());
        }

        String ac = DesUtil.tripleDesEncrypt(key, SharedPrefs.xorHex(xored, i));
        Logger.debug("com.quamera.nofsdk.o.a", "AC  : " + ac);

        return ac;
    }

    public String getDerivationData() {
        // Reads from the same cache, so cryptoData must already be loaded.
        return cryptoData.tlvMap.get(EmvTag.DERIVATION_DATA).getDataHex();
    }
}
