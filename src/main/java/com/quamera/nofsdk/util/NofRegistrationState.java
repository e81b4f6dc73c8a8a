/*
 * Carries the two data-encryption keys of a card-on-file registration through three steps that
 * must run in order on the same instance. fillRegistrationRequest draws the keys, sends them
 * RSA-encrypted with their check values, and keeps their hex and KCVs. fillRegistrationPinRequest
 * resends those same keys and copies them into the stored fields. encryptCardTlvs reads dek4Key
 * and the stored hex to re-encrypt the card's TLVs and to save one token per TLV. buildS126Table02
 * separately lays device, location and instance data into fixed-width fields.
 */
package com.quamera.nofsdk.util;

import android.location.Location;

import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.nets.hcesdk.orm.database.TokenData;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.message.MAPNofRegistrationPinRequest;
import com.zalnovex.netspay.host.message.MAPNofRegistrationRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamera.nofsdk.model.S126Table02;
import com.quamera.nofsdk.request.NofService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKey;

public class NofRegistrationState {
    /**
     * Set by fillRegistrationRequest; encryptCardTlvs decrypts the incoming TLVs with dek4Key.
     */
    public SecretKey dek3Key, dek4Key ;
    public String kcv3, kcv4;
    public String dek3Hex, dek4Hex;
    public String reserved;
    public Gson gson;

    /**
     * These stay null until fillRegistrationPinRequest runs; encryptCardTlvs wraps storedDek3Hex
     * and storedDek4Hex for storage.
     */
    public String storedDek3Hex, storedDek4Hex;
    public String storedKcv3, storedKcv4;

    public NofRegistrationState(Gson gson) {
        this.gson = gson;
    }

    public final void fillRegistrationRequest(NetspayService ns, MAPNofRegistrationRequest regNofRequest) throws Exception {
        // Two separate getDek calls give two keys. Their hex is saved at the end so the PIN
        // request can send the same keys again.
        byte[] dek3 = ns.getSecureServiceProvider().getDek(), dek4 = ns.getSecureServiceProvider().getDek();

        dek3Key = ns.getSecureServiceProvider().getSKBProtectedDESede(dek3);
        dek4Key = ns.getSecureServiceProvider().getSKBProtectedDESede(dek4);

        // The host gets each key as hex RSA-encrypted under the public key id; the KCVs sent with
        // them let the keys be checked after decryption.
        regNofRequest.setEncryptedDEK3(KeyEncryptor.rsaEncrypt(ns.getMapPublicKey().getId(), SharedPrefs.toHexString(dek3)));
        regNofRequest.setEncryptedDEK4(KeyEncryptor.rsaEncrypt(ns.getMapPublicKey().getId(), SharedPrefs.toHexString(dek4)));
        kcv3 = ns.getSecureServiceProvider().getKcvOfDek(dek3Key);
        kcv4 = ns.getSecureServiceProvider().getKcvOfDek(dek4Key);
        regNofRequest.setKcv3(kcv3);
        regNofRequest.setKcv4(kcv4);
        dek3Hex = SharedPrefs.toHexString(dek3);
        dek4Hex = SharedPrefs.toHexString(dek4);
    }

    public final void fillRegistrationPinRequest(NetspayService ns, MAPNofRegistrationPinRequest regNofRequest) throws Exception {
        // Rebuilds the key bytes from the hex saved by fillRegistrationRequest, so that method
        // must have run first on this instance.
        byte[] dek3 = SharedPrefs.hexToBytesPadded(dek3Hex), dek4 = SharedPrefs.hexToBytesPadded(dek4Hex);
        regNofRequest.setEncryptedDEK3(KeyEncryptor.rsaEncrypt(ns.getMapPublicKey().getId(), SharedPrefs.toHexString(dek3)));
        regNofRequest.setEncryptedDEK4(KeyEncryptor.rsaEncrypt(ns.getMapPublicKey().getId(), SharedPrefs.toHexString(dek4)));
        // The assignment inside the argument both sends each KCV and records it for
        // encryptCardTlvs.
        regNofRequest.setKcv3(storedKcv3 = kcv3);
        regNofRequest.setKcv4(storedKcv4 = kcv4);
        storedDek3Hex = dek3Hex;
        storedDek4Hex = dek4Hex;
    }

    /**
     * Re-encrypts the card's TLVs and data keys for storage; null when any of them could not be.
     */
    public final NOFCardData encryptCardTlvs(NOFCardData nofCardData) {
        List<String> reEncryptedTlvsByWbk = new ArrayList<>();
        ArrayList<String> encryptedTransmissionData;

        Logger.debug("com.quamera.nofsdk.o.g1", String.format("Orig KCV3:%s, KCV4:%s", storedKcv3, storedKcv4));
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        // The card's encryptedTLVs field is read as a JSON array of strings, each one encrypted
        // TLV.
        encryptedTransmissionData = gson.fromJson(nofCardData.getEncryptedTLVs(), listType);
        try {
            final NetspayService ns = NetspayService.getInstance();
            CryptoHelper cryptoUtil = ns.getSecureServiceProvider();
            new CachedKey().initialize(dek4Key, ns.getSecureServiceProvider());

            // Check for presence of DEK1 and DEK2
            if (KeyCache.getKey("DEK1") == null) {
                CryptoUtil.store("DEK1", KeyCache.lockName);
            }
            if (KeyCache.getKey("DEK2") == null) {
                CryptoUtil.store("DEK2", KeyCache.lockName);
            }

            int tokenId = 0;
            for (String encb64Tlv : encryptedTransmissionData) {
                //Decrypt TLV using DEK4
                String decryptedRawTlv = cryptoUtil.decrypt(encb64Tlv, "DESede/CBC/NoPadding", dek4Key, new byte[8]);

                String rawTlv = CryptoUtil.normalizeHex(CryptoUtil.removePadding(decryptedRawTlv));
                Logger.debug("com.quamera.nofsdk.o.g1", "Raw TLV (" + tokenId + ") decrypted.");
                if (rawTlv != null && rawTlv.toUpperCase(Locale.US).startsWith("9F36")) {
                    Logger.debug("com.quamera.nofsdk.o.g1", "TLV OK.");
                }

                //Encrypt token with DEK2
                String tlvEncryptedByDek2 = CryptoUtil.encryptWithKey("DEK2", decryptedRawTlv, false);
                //Encrypt token with DEK1
                String tlvEncryptedByWbk = CryptoUtil.encryptWithKey("DEK1",
                        decryptedRawTlv,
                        false);

                // For the first TLV only, the card's encryptedTLVs is replaced by its DEK1
                // ciphertext and token ID "0", overwriting the JSON list read above.
                if (tokenId == 0) {
                    nofCardData.setEncryptedTLVs(tlvEncryptedByWbk);
                    nofCardData.setTokenID("0");
                }

                Logger.debug("com.quamera.nofsdk.o.g1", "tlvEncryptedByWbk:\n" + tlvEncryptedByWbk);
                // DEK1 ciphertexts are collected for the card record, while each DEK2 ciphertext
                // goes to its own token row.
                reEncryptedTlvsByWbk.add(tlvEncryptedByWbk);

                TokenData tokenData = new TokenData();
                tokenData.setCardID(nofCardData.getNofCardID());
                tokenData.setCreateDT(new Date());
                tokenData.setEncryptedTLVs(tlvEncryptedByDek2);
                tokenData.setIssuerID(nofCardData.getIssuerID());
                // Token IDs are loop indices, so three TLVs give tokens "0", "1" and "2".
                tokenData.setTokenID(String.valueOf(tokenId));

                DB.getInstance().createToken(tokenData);

                tokenId++;
            }
            nofCardData.setWbkEncryptedTlv(reEncryptedTlvsByWbk);
            // Both setters get the same DEK1 list.
            nofCardData.setTokenDataEncryptedTlv(reEncryptedTlvsByWbk);

            String dek3Wbk = CryptoUtil.encryptWithWbk(storedDek3Hex);
            String dek4Wbk = CryptoUtil.encryptWithWbk(storedDek4Hex);
            nofCardData.setWbkEncryptedDek3(dek3Wbk);
            nofCardData.setWbkEncryptedDek4(dek4Wbk);

        } catch (Exception e) {
            // Any failure in decryption, key storage or the database returns null. Token rows
            // already written by earlier iterations are not removed here.
            Logger.logException("com.quamera.nofsdk.o.g1", e);
            return null;
        }

        return nofCardData;
    }

    public S126Table02 buildS126Table02(Location location, String instanceId) {
        String trnMobile = NofService.getTroubleshootingId() + SharedPrefs.deviceModel();
        String latitude, longitude;

        // Without a location, each coordinate becomes an 11-character field of spaces.
        if (location == null) {
            latitude = SharedPrefs.padRight(" ", 11, ' ');
            longitude = SharedPrefs.padRight(" ", 11, ' ');
        } else {
            // Coordinates are converted to text and fixed to 11 characters with space fill.
            latitude = SharedPrefs.fixLength(location.getLatitude() + "", 11, ' ');
            longitude = SharedPrefs.fixLength(location.getLongitude() + "", 11, ' ');
        }

        // An empty instance id is replaced by a 15-character space field.
        if (SharedPrefs.isEmpty(instanceId))
            instanceId = SharedPrefs.fixLength(" ", 15, ' ');

        // The last table field is passed as null.
        return new S126Table02("G", "S", trnMobile, latitude, longitude, instanceId, null);
    }
}
