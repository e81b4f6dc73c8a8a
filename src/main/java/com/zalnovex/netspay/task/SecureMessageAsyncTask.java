/*
 * Sends JSON requests to the host inside an encrypted, session-bound envelope and re-runs
 * application login when the session is missing, expired, invalid or fails its MAC check.
 * sendSecureMessaging reads the session ID and the encoded encryption and MAC keys from
 * NetspayService, seals the request with JweDecryptor and sends it through HostAdaptor. When the
 * host rejects the session, appLoginRequest builds and MACs a fresh login request, decrypts the
 * new session values with the DEK-derived key and stores them, and the send loop then re-reads
 * them. Login also copies host limits and intervals into HCEConfiguration and sets or clears the
 * stored needUpdate flags from the response code.
 */
package com.zalnovex.netspay.task;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.netspay.api.HCEConfiguration;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.HostAdaptor;
import com.zalnovex.netspay.host.message.MAPApplicationLoginRequest;
import com.zalnovex.netspay.host.message.MAPApplicationLoginResponse;
import com.zalnovex.netspay.host.message.MAPSecureRequest;
import com.zalnovex.netspay.host.message.MAPSecureResponse;
import com.google.gson.Gson;
import com.quamera.nofsdk.util.ApplicationLoginTask;
import com.quamera.nofsdk.util.JweDecryptor;
import com.quamera.nofsdk.util.KeyEncryptor;
import com.quamera.nofsdk.util.PaddingUtils;
import com.quamera.nofsdk.util.CryptoHelper;
import com.quamera.nofsdk.util.CryptoUtil;
import com.quamera.nofsdk.util.SharedPrefs;
import com.quamera.nofsdk.util.Logger;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;

import javax.crypto.SecretKey;

public abstract class SecureMessageAsyncTask extends AsyncTask {
    public static final String LOGTAG = SecureMessageAsyncTask.class.getName();

    /**
     * Current nesting depth of appLoginRequest calling itself after a "03" response; it is raised
     * before each nested call and lowered in finally, so it returns to its earlier value and caps
     * the chain at three nested retries.
     */
    private int tkRetryDepth = 0;

    /**
     * Returns true only when the host answered successfully. A later failure while storing the
     * session values is logged, and true is still returned. It returns false when the service is
     * not initialized, the response is null or the host reports an error, unless a nested "03"
     * retry returns true.
     */
    private boolean appLoginRequest() {
        Logger.debug(LOGTAG, "app session id expired... caling app login again");
        NetspayService netsPayService = null;
        try {
            netsPayService = NetspayService.getInstance();
        } catch (ServiceNotInitializedException e) {
            Logger.logException(LOGTAG, e);
            return false;
        }

        MAPApplicationLoginRequest appLoginRequest = new MAPApplicationLoginRequest();
        appLoginRequest.setApplicationID(netsPayService.get("KEY_APP_ID"));
        appLoginRequest.setInstanceId(netsPayService.get("KEY_INSTANCE_ID"));

        Date d = new Date();
        String formattedDate = SharedPrefs.formatDate(d, "yyyyMMddHHmmss");
        appLoginRequest.setDatetime(formattedDate);

        appLoginRequest.setMapPubKeyId(netsPayService.getMapPublicKey().getId());

        // 16 random bytes become 32 hex characters, appended after the payload built from the
        // signature hash and the same nonce.
        byte[] nonce = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(nonce);
        String nonceS = SharedPrefs.toHex(nonce);
        appLoginRequest.setAuthData(ApplicationLoginTask.buildLoginPayload(
                netsPayService.get("KEY_APP_SIGNATURE_HASH"), nonce) + nonceS);

        byte[] dek = null;
        Logger.debug(LOGTAG, "DEK null, generating");
        // The DEK travels twice: RSA-encrypted as hex for the host, and wrapped as ks, which later
        // decrypts the session ID and session keys in the response, so ks must come from this same
        // dek.
        dek = netsPayService.getSecureServiceProvider().getDek();

        SecretKey ks = null;
        try {
            ks = netsPayService.getSecureServiceProvider().getSKBProtectedDESede(dek);
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
        }

        // Encrypts the hex form of the DEK with the key identified by the MAP public key ID.
        appLoginRequest.setEncryptedDEK(KeyEncryptor.rsaEncrypt(netsPayService.getMapPublicKey().getId(),
                SharedPrefs.toHexString(dek)));
        

        try {
            appLoginRequest.setKcv(netsPayService.getSecureServiceProvider().getKcvOfDek(ks));
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
        }

        // The MAC covers these fields concatenated in exactly this order with no separators;
        // changing the order or adding a field changes the MAC value.
        StringBuilder sb = new StringBuilder();
        sb.append(appLoginRequest.getMessageType());
        sb.append(appLoginRequest.getVersion());
        sb.append(appLoginRequest.getApplicationID());
        sb.append(appLoginRequest.getInstanceId());
        sb.append(appLoginRequest.getDatetime());
        sb.append(appLoginRequest.getMapPubKeyId());
        sb.append(appLoginRequest.getEncryptedDEK());
        sb.append(appLoginRequest.getKcv());
        sb.append(appLoginRequest.getAuthData());
        Logger.debug(LOGTAG, "application login string before macing: " + sb.toString());

        try {
            String stringToHmac = sb.toString();
            // The hex app secret is parsed to bytes and wrapped as an AES key; only the hmacSha256
            // result from that key is placed in the request, and the two values logged after it
            // are debug output only.
            byte[] rawAppSecret = SharedPrefs.parseHex(netsPayService.getSecureServiceProvider().getAppSecret());
            SecretKey appKey = netsPayService.getSecureServiceProvider().getSKBProtectedAES(rawAppSecret);
            String skbHmac = netsPayService.getSecureServiceProvider().hmacSha256(appKey, stringToHmac.getBytes("UTF-8"));
            Logger.debug(LOGTAG, "skb hmac : " + skbHmac);
            byte[] zeros = new byte[64];
            Logger.debug(
                    LOGTAG,
                    "kcv app secret : "
                            + netsPayService
                                    .getSecureServiceProvider()
                                    .encrypt(SharedPrefs.toHexString(zeros), "AES/CBC/NoPadding", appKey,
                                            new byte[16]));
            Logger.debug(LOGTAG, "old hmac : " + KeyEncryptor.hmacSha256(stringToHmac, netsPayService
                    .getSecureServiceProvider().getAppSecret()));

            appLoginRequest.setMac(skbHmac);
        } catch (GeneralSecurityException e1) {
            Log.e(LOGTAG, e1.getMessage());
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
        }

        MAPApplicationLoginResponse appLoginResponse = null;
        try {
            appLoginResponse = HostAdaptor.getService().requestApplicationLogin(appLoginRequest);
        } catch (Exception e) {
            Logger.logException(LOGTAG, e.getMessage(), e);
        }

        if (appLoginResponse == null) {
            Log.e(LOGTAG, "ApplicationLoginTask response null");
            return false;
        } else if (appLoginResponse.isSuccessful()) {
            try {
                CryptoHelper cryptoHelper = NetspayService.getInstance().getSecureServiceProvider();
                // Each of the three values is decrypted with ks in DESede/CBC/NoPadding using an
                // 8-byte IV of zeros.
                String clrSessionId = cryptoHelper.decrypt(appLoginResponse.getSessionID(), "DESede/CBC/NoPadding", ks,
                        new byte[8]);
                String clrSessionKEnc = cryptoHelper.decrypt(appLoginResponse.getEncKey(), "DESede/CBC/NoPadding", ks,
                        new byte[8]);
                String clrSessionKMac = cryptoHelper.decrypt(appLoginResponse.getMacKey(), "DESede/CBC/NoPadding", ks,
                        new byte[8]);

                NetspayService.getInstance().store("APPLICATION_SESSION_ID", clrSessionId);
                // Session keys are stored through CryptoUtil.encodeKey; sendSecureMessaging
                // reverses this with CryptoUtil.decodeKey before using them.
                NetspayService.getInstance().store("SESSION_ENC_KEY",
                        CryptoUtil.encodeKey(clrSessionKEnc));
                NetspayService.getInstance().store("SESSION_MAC_KEY",
                        CryptoUtil.encodeKey(clrSessionKMac));
                
                // The credential is right-padded with spaces to 16 characters, e.g. a 10-character
                // value gains 6 spaces, and then encrypted with encryptStringWithWBK in CTR mode
                // without padding.
                NetspayService.getInstance().store(
                        "AXWAY_API_ID",
                        cryptoHelper.encryptStringWithWBK(PaddingUtils.padRight(appLoginResponse.getAxwayAPIID(), ' ' , 16), new byte[16], "CTR", "NoPadding"));
                NetspayService.getInstance().store(
                        "AXWAY_SECRET",
                        cryptoHelper.encryptStringWithWBK(PaddingUtils.padRight(appLoginResponse.getAxwaySecret(), ' ' , 16), new byte[16], "CTR", "NoPadding"));
                NetspayService.getInstance().store("QR_CVM_LIMIT",
                        appLoginResponse.getQrCVMLimit());
                Logger.debug(LOGTAG, "Re-encrypt db interval " + appLoginResponse.getDbReEncryptInterval());
                HCEConfiguration.putDBReencryptInterval(appLoginResponse.getDbReEncryptInterval());
                Logger.debug(LOGTAG, "CDCVM Screen Timeout " + appLoginResponse.getCdcvmScreenTimeout());
                HCEConfiguration.putCdcvmScreenTimeout(appLoginResponse.getCdcvmScreenTimeout());
                Logger.debug(LOGTAG, "CDCVM Valid Interval " + appLoginResponse.getCdcvmValidInterval());
                HCEConfiguration.putCdcvmValidInterval(appLoginResponse.getCdcvmValidInterval());
                Logger.debug(LOGTAG, "CDCVM Unlock Listener Interval " + appLoginResponse.getCdcvmUnlockEffectiveInterval());
                HCEConfiguration.putCdcvmUnlockEffectiveInterval(appLoginResponse.getCdcvmUnlockEffectiveInterval());
                Logger.debug(LOGTAG, "Housekeeping interval " + appLoginResponse.getHousekeepingInterval());
                // The new interval is written when none is stored yet (read as 0) or when it
                // differs from the stored one; the Integer is unboxed for the comparison. The
                // alarm is set up whenever the host sent an interval, changed or not.
                if (appLoginResponse.getHousekeepingInterval() != null) {
                    int current = HCEConfiguration.getHousekeepingInterval(0);
                    if (current == 0 || appLoginResponse.getHousekeepingInterval() != current) {
                        HCEConfiguration.putHousekeepingInterval(appLoginResponse.getHousekeepingInterval());
                    }
                    netsPayService.setupAlarm(100);
                }
                
                Logger.debug(LOGTAG, "Max transactions before invalidating keys : " + appLoginResponse.getMaxTransForKeys());
                HCEConfiguration.putMaxTransBeforeInvalidateKeys(appLoginResponse.getMaxTransForKeys());
                Logger.debug(LOGTAG, "Max time to live before invalidating keys : " + appLoginResponse.getMaxTTLForKeys());
                HCEConfiguration.putMaxTTLBeforeInvalidateKeys(appLoginResponse.getMaxTTLForKeys());
                Logger.debug(LOGTAG, "Cummulative amount before invalidating keys : " + appLoginResponse.getCummulativeAmtForKeys());
                HCEConfiguration.putCummulativeAmtBeforeInvalidateKeys(appLoginResponse.getCummulativeAmtForKeys());
                Logger.debug(LOGTAG, "Min tokens " + appLoginResponse.getMinTokens());
                HCEConfiguration.putMinTokens(appLoginResponse.getMinTokens());
                Logger.debug(LOGTAG, "Retry interval " + appLoginResponse.getRetryInterval());
                HCEConfiguration.putRetryInterval(appLoginResponse.getRetryInterval());
                Logger.debug(LOGTAG, "Retry duration " + appLoginResponse.getRetryDuration());
                HCEConfiguration.putRetryDuration(appLoginResponse.getRetryDuration());
                Logger.debug(LOGTAG, "Pin try limit " + appLoginResponse.getPinTryLimit());
                HCEConfiguration.putPinTryLimit(appLoginResponse.getPinTryLimit());

                // Clears the needUpdate flags only when every step above succeeded;
                // updateRespCode96 then runs after the try, so a success response that still
                // carries "96" sets the flags again.
                removeRespCode96();

            } catch (Exception e) {
                Logger.logException(LOGTAG, e.getMessage(), e);
            }
            updateRespCode96(appLoginResponse.getRespCode());
            return true;
        } else {
            Log.w(LOGTAG, "ApplicationLoginTask response error msg: " + appLoginResponse.getError() + " resp code: "
                    + appLoginResponse.getRespCode());
            String respCode = appLoginResponse.getRespCode();
            updateRespCode96(respCode);
            // if error, replace WBK and try again
            if (respCode != null && respCode.toUpperCase(Locale.US).equalsIgnoreCase("03")) {
                String newWrappedTK = appLoginResponse.getNewWrappedTK();
                if (newWrappedTK != null && tkRetryDepth < 3) {
                    tkRetryDepth++;
                    try {
                        NetspayService.getInstance().store("KEY_WRAPPED_TK", newWrappedTK);
                        return appLoginRequest();
                    } catch (Exception e) {
                    } finally {
                        tkRetryDepth--;
                    }
                }
            }
        }

        if (ks != null) {
            Logger.debug(LOGTAG, "Free up DEK");
        }

        return false;
    }

    /**
     * Returns null only when NetspayService is not initialized; the session ID is read from
     * storage at call time, so it reflects any login that has just completed.
     */
    private MAPSecureRequest constructSecureRequestMessage(String encryptedPayload) {
        MAPSecureRequest appLoginRequest = null;

        try {
            NetspayService netspayService = NetspayService.getInstance();
            appLoginRequest = new MAPSecureRequest();

            appLoginRequest.setApplicationID(netspayService.get("KEY_APP_ID"));
            appLoginRequest.setSessionID(netspayService.get("APPLICATION_SESSION_ID"));
            appLoginRequest.setInstanceId(netspayService.get("KEY_INSTANCE_ID"));
            appLoginRequest.setPayload(encryptedPayload);
        } catch (ServiceNotInitializedException e) {
            Logger.logException(LOGTAG, e);
            return null;
        }

        return appLoginRequest;
    }

    /**
     * Returns the decrypted response parsed into clazz, or null on any failure. When a session
     * value is missing, it starts application login through TaskManager and returns null without
     * sending, so the caller must try again later.
     */
    public Object sendSecureMessaging(Object requestObject, Class clazz) {
        String RequestInString = null;
        Gson gson = new Gson();

        RequestInString = gson.toJson(requestObject);

        Logger.debug(LOGTAG, "Request in JSON format: " + RequestInString);

        try {
            NetspayService netspayService = NetspayService.getInstance();
            // The counter is decremented at the top of each pass and the loop continues while it
            // is at least 0, so up to six sends are made: 4, 3, 2, 1, 0 continue and -1 stops. A
            // success sets it to -1 to leave at once.
            int retryCount = 5;

            String encKey = netspayService.get("SESSION_ENC_KEY");
            String macKey = netspayService.get("SESSION_MAC_KEY");
            String sessionID = netspayService.get("APPLICATION_SESSION_ID");

            if (encKey == null || macKey == null || sessionID == null) {
                Log.w(LOGTAG, "enckey, mackey or app session ID is null.. Calling application login");

                TaskManager.getInstance().applicationLogin(null);
                return null;
            }
            MAPSecureResponse mapSecureResponse;
            do {

                retryCount--;

                // Each pass re-encrypts the same JSON with whichever keys and session ID are
                // current, so a pass after re-login uses the new session.
                String encrypted = JweDecryptor.encrypt(CryptoUtil.decodeKey(encKey),
                        CryptoUtil.decodeKey(macKey), sessionID, "msg", RequestInString);

                MAPSecureRequest secureMessage = constructSecureRequestMessage(encrypted);
                if (secureMessage == null) {
                    Logger.logException(LOGTAG, new Exception("secureRequest is null"));
                    return null;
                }

                mapSecureResponse = HostAdaptor.getService()
                        .requestSecureMessage(secureMessage);

                if (mapSecureResponse == null) {
                    Logger.logException(LOGTAG, new Exception("secureResponse is null"));
                    return null;
                } else if (mapSecureResponse.isAppLoginExpired() || mapSecureResponse.isAppLoginInvalid()
                        || mapSecureResponse.isMACError()) {
                    // Its result is ignored; whatever the stores now hold is read back, and if
                    // login failed the same values are used again on the next pass.
                    appLoginRequest();

                    encKey = netspayService.get("SESSION_ENC_KEY");
                    macKey = netspayService.get("SESSION_MAC_KEY");
                    sessionID = netspayService.get("APPLICATION_SESSION_ID");
                } else {
                    // success, stop retrying
                    retryCount = -1;
                }
            } while (retryCount >= 0);

            // Only an expired or invalid session ends in null here. A response that still has only
            // the MAC error after the last pass goes on to payload decryption.
            if (mapSecureResponse.isAppLoginExpired() || mapSecureResponse.isAppLoginInvalid()) {
                return null;
            }
            gson = new Gson();
            if (mapSecureResponse.getPayload() != null) {
                Logger.debug(LOGTAG, " secure message: " + mapSecureResponse.toString());
                // The payload is decrypted with the keys last read in the loop, the same ones used
                // to encrypt the final request.
                String decrypted = JweDecryptor.decrypt(CryptoUtil.decodeKey(encKey),
                        CryptoUtil.decodeKey(macKey), mapSecureResponse.getPayload(), "msg");
                Logger.debug(LOGTAG, "decrypted JWE: " + decrypted);
                Object obj = gson.fromJson(decrypted, clazz);
                Logger.debug(LOGTAG, "Response Class: " + clazz.getName());
                return obj;
            } else {
                Log.e(LOGTAG, "No secure payload");
                return null;
            }
            
        } catch (Exception e) {
            Log.e(LOGTAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Accepts the code case-insensitively, although digits are unchanged by toUpperCase. For "96"
     * it stores needUpdate as "t" and records the app ID in effect at that moment. Other codes, or
     * null, leave the flags unchanged, and any exception is ignored.
     */
    public void updateRespCode96(String respCode) {
        try {
            if (respCode != null && respCode.toUpperCase(Locale.US).equals("96")) {
                NetspayService ns = NetspayService.getInstance();
                ns.store("needUpdate", "t");
                ns.store("needUpdate_AppID", ns.get("KEY_APP_ID"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes both flags from the NETSPAY_CONFIG preferences and writes them synchronously with
     * commit; any exception is ignored, so the flags may remain.
     */
    private void removeRespCode96() {
        try {
            SharedPreferences.Editor ed = SharedPrefs.getPrefsEditor(NetspayService.getInstance().getContext(),
                    "NETSPAY_CONFIG");
            ed.remove("needUpdate");
            ed.remove("needUpdate_AppID");
            ed.commit();
        } catch (Exception e) {
        }
    }
}
