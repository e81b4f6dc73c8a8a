/*
 * Runs the application login exchange with the host and applies its result. requestAppLogin builds
 * a request with the app and instance IDs, a timestamp, an RSA-wrapped DEK with its KCV and an
 * auth blob, signs the joined fields with HMAC-SHA256 under the app secret, and sends it.
 * handleLoginResponse checks the reply's HMAC, decrypts session values with the same DEK, and
 * stores session keys and configuration. Because dek and dekKey carry the key from request to
 * reply, a reply must be handled by the instance that sent the request. loginAndHandleResponse
 * chains the two and is re-entered on a key-refresh retry.
 */
package com.quamera.nofsdk.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.netspay.api.HCEConfiguration;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.HostAdaptor;
import com.zalnovex.netspay.host.message.MAPApplicationLoginRequest;
import com.zalnovex.netspay.host.message.MAPApplicationLoginResponse;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

public class AppLoginHandler {
    /**
     * Triple-DES key object built from dek; it decrypts the session ID and session keys in the
     * reply, so it must stay unchanged between sending a request and handling its reply.
     */
    public SecretKey dekKey = null;
    /**
     * Raw DEK bytes, created on the first login and reused by later logins until a failed reply
     * clears them.
     */
    public byte[] dek = null;
    /**
     * Pattern for the request's datetime field: year, month, day, hour, minute and second run
     * together as 14 digits.
     */
    public String dateFormat = "yyyyMMddHHmmss";
    /* prefix for debug output: */
    public String logPrefix = "";
    /**
     * Guards requestAppLogin so only one request is built and sent at a time; it is released in a
     * finally block before the reply is handled, which lets the retry in handleLoginResponse start
     * a new login.
     */
    public AtomicBoolean loginInProgress = new AtomicBoolean(false);
    /**
     * Number of nested key-refresh retries now on the stack; handleLoginResponse stops retrying
     * once it reaches 3 and decrements it on the way out.
     */
    public int tkRetryDepth = 0;

    public void setLogPrefix(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    /**
     * Builds, MACs and sends one login request and returns the host reply, or null when another
     * login is running, the service is not initialized, or sending fails. Failures while setting
     * the KCV or MAC are only logged, so the request may still go out without those fields.
     */
    public MAPApplicationLoginResponse requestAppLogin() {

        // compareAndSet checks and claims the flag in one atomic step; a second caller gets null
        // at once rather than waiting.
        if (!loginInProgress.compareAndSet(false, true)) {
            Logger.debug(logPrefix + "h0", "Already sending login request. Wait for request to finish before trying again");
            return null;
        }

        Logger.debug(logPrefix + "h0", "app session id expired... caling app login again");
        NetspayService netspayService;

        try {
            netspayService = NetspayService.getInstance();
        } catch (ServiceNotInitializedException exc) {
            Logger.logException(logPrefix + "h0", exc);
            // The flag must be cleared here because this early return lies outside the try whose
            // finally clears it.
            loginInProgress.set(false);
            return null;
        }

        try {
        MAPApplicationLoginRequest ar = new MAPApplicationLoginRequest();
        ar.setApplicationID(netspayService.get("KEY_APP_ID"));
        ar.setInstanceId(netspayService.get("KEY_INSTANCE_ID"));

        Date currentDate = new Date();
        ar.setDatetime(SharedPrefs.formatDate(currentDate, dateFormat));
        ar.setMapPubKeyId(netspayService.getMapPublicKey().getId());

        // Generate 16 bytes random number
        byte[] random = new byte[16];
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(random);

        //Then convert to HexString
        String nonce = SharedPrefs.toHex(random);

        String appCertHash = netspayService.get("KEY_APP_SIGNATURE_HASH");
        Logger.debug(logPrefix + "h0", "appCertHash: " + appCertHash);
        // Auth data is the hex of the certificate hash bytes followed by the 16 random bytes, then
        // the same random bytes in hex again; for example a 32-byte hash gives 64 + 32 + 32 = 128
        // hex characters.
        byte[] appCertHashAndNonce = SharedPrefs.concat(new byte[][]{SharedPrefs.hexToBytes(appCertHash), random});
        String appCertHashAndNonceHex = SharedPrefs.toHex(appCertHashAndNonce);

        appCertHashAndNonceHex += nonce;

        ar.setAuthData(appCertHashAndNonceHex);
        Logger.debug(logPrefix + "h0", "getAuthData():" + ar.getAuthData());

        // Only the first login, or the first after a failed reply cleared the key, makes a new
        // DEK; otherwise the existing one is sent again. If building dekKey throws, dek stays set
        // while dekKey stays null.
        if (dek == null) {
            Logger.debug(logPrefix + "h0", "DEK null, generating");
            dek = netspayService.getSecureServiceProvider().getDek();
            try {
                dekKey = netspayService.getSecureServiceProvider().getSKBProtectedDESede(dek);
            } catch (Exception ex) {
                Logger.logException(logPrefix + "h0", ex);
            }
        }
        // The DEK travels wrapped under the host public key, named by the same key ID placed in
        // the request.
        ar.setEncryptedDEK(KeyEncryptor.rsaEncrypt(netspayService.getMapPublicKey().getId(), SharedPrefs.toHexString(dek)));

        try {
            // The KCV of the DEK lets the receiver confirm it recovered the same key.
            ar.setKcv(netspayService.getSecureServiceProvider().getKcvOfDek(dekKey));
        } catch (Exception ex) {
            Logger.logException(logPrefix + "h0", ex);
        }

        // The MAC input is these fields joined as strings in this exact order with no separators;
        // the host must rebuild the same string, so reordering or adding a field breaks
        // verification.
        StringBuilder sb = new StringBuilder();
        sb.append(ar.getMessageType());
        sb.append(ar.getVersion());
        sb.append(ar.getApplicationID());
        sb.append(ar.getInstanceId());
        sb.append(ar.getDatetime());

        sb.append(ar.getMapPubKeyId());
        sb.append(ar.getEncryptedDEK());
        sb.append(ar.getKcv());

        sb.append(ar.getAuthData());
        Logger.debug(logPrefix + "h0", "application login string before macing: " + sb.toString());

        try {
            String msg = sb.toString();
            SecretKey appSecretKey = null;
            String appSecretHex = netspayService.getSecureServiceProvider().getAppSecret();
            byte[] appSecret = SharedPrefs.parseHex(appSecretHex);
            // The app secret is kept as hex, parsed to bytes and wrapped as an AES key before
            // HMAC-SHA256 runs over the UTF-8 bytes of the string.
            appSecretKey = netspayService.getSecureServiceProvider().getSKBProtectedAES(appSecret);
            String skbHMac = netspayService.getSecureServiceProvider().hmacSha256(appSecretKey, msg.getBytes("UTF-8"));
            Logger.debug(logPrefix + "h0", "skb hmac : " + skbHMac);
            Logger.debug(logPrefix + "h0", "kcv app secret : " + netspayService.getSecureServiceProvider().encrypt(SharedPrefs.toHexString(new byte[64]), "AES/CBC/NoPadding", appSecretKey, new byte[16]));
            Logger.debug(logPrefix + "h0", "old hmac : " + KeyEncryptor.hmacSha256(msg, netspayService.getSecureServiceProvider().getAppSecret()));
            ar.setMac(skbHMac);
        } catch (GeneralSecurityException e) {
            // A security failure leaves the MAC unset, and the request is still sent below.
            Log.e(logPrefix + "h0", e.getMessage());

        } catch (Exception ex) {
            Logger.logException(logPrefix + "h0", ex);
        }

        // A send failure is logged and null is returned, which handleLoginResponse maps to
        // SDK_ERROR.
        MAPApplicationLoginResponse response = null;
        try {
            // Connect and communicate with the Hce host
            response = HostAdaptor.getService().requestApplicationLogin(ar);

        } catch (Exception e) {
            Logger.logException(logPrefix + "h0", e.getMessage(), e);
        }
        return response;
        } finally {
            // Runs on every exit from the inner block, including returns and exceptions, so the
            // guard is always clear once this method returns.
            loginInProgress.set(false);
        }
    }


    /**
     * Maps a login reply to a result code: SDK_ERROR for a null reply, a processing failure or an
     * unrecovered error; 03 for a missing or mismatching MAC; otherwise the host's own code. On
     * success it decrypts and stores session data and settings; on failure it may store a new
     * wrapped key and retry, else it discards the DEK.
     */
    public String handleLoginResponse(MAPApplicationLoginResponse response, NetspayService netspayService) {
        if (response == null) {
            Logger.warn(logPrefix + "h0", "App Login Response was null");
            return "SDK_ERROR";
        }

        Logger.debug(logPrefix + "h0", "response.getRespCode():" + response.getRespCode());
        Logger.debug(logPrefix + "h0", "response.getSessionID():" + response.getSessionID());

        // A missing MAC is treated like a bad MAC, before any decryption is tried.
        if (response.getMac() == null) {
            Logger.warn(logPrefix + "h0", "App Login Response MAC was null");
            return "03";
        }

        // for successful cases
        if (response.isSuccessful()) {
            try {
                CryptoHelper cryptoUtil = NetspayService.getInstance().getSecureServiceProvider();
                // Session ID and both session keys come encrypted under dekKey with 3DES CBC, a
                // zero IV and no padding, so the DEK sent in the request is needed to read them.
                String sessionId = cryptoUtil.decrypt(response.getSessionID(), "DESede/CBC/NoPadding", dekKey, new byte[8]);
                String encKey = cryptoUtil.decrypt(response.getEncKey(), "DESede/CBC/NoPadding", dekKey, new byte[8]);
                String macKey = cryptoUtil.decrypt(response.getMacKey(), "DESede/CBC/NoPadding", dekKey, new byte[8]);

                // The expected MAC covers the still-encrypted session ID and keys plus every
                // setting in this fixed order; a null field is appended as the text null by string
                // concatenation.
                String concatStr = response.getMessageType()
                        + response.getVersion()
                        + response.getApplicationID()
                        + response.getEncKey()
                        + response.getMacKey()
                        + response.getAxwayAPIID()
                        + response.getAxwaySecret()
                        + response.getDbReEncryptInterval()
                        + response.getCdcvmScreenTimeout()
                        + response.getCdcvmValidInterval()
                        + response.getCdcvmUnlockEffectiveInterval()
                        + response.getHousekeepingInterval()
                        + response.getMaxTransForKeys()
                        + response.getMaxTTLForKeys()
                        + response.getCummulativeAmtForKeys()
                        + response.getMinTokens()
                        + response.getRetryInterval()
                        + response.getRetryDuration()
                        + response.getPinTryLimit()
                        + response.getQrCVMLimit()
                        + response.getSessionID()
                        + response.getSdkPrimaryPublicIp()
                        + response.getSdkSecondaryPublicIp();

                // Uses the same app-secret AES key as the request MAC.
                String expectedMAC = netspayService.getSecureServiceProvider()
                        .hmacSha256(
                                netspayService
                                        .getSecureServiceProvider()
                                        .getSKBProtectedAES(SharedPrefs.parseHex(netspayService.getSecureServiceProvider().getAppSecret()))
                                , concatStr.getBytes("UTF-8"));

                Logger.error(logPrefix + "h0", "Response HMAC field:" + response.getMac());
                Logger.error(logPrefix + "h0", "Calculated HMAC:" + expectedMAC);

                // The comparison ignores case, so a lowercase hex MAC from the host still matches.
                if (expectedMAC == null || !(response.getMac().toUpperCase(Locale.US).equalsIgnoreCase(expectedMAC))) {
                    Logger.debug(logPrefix + "h0", "Received Mac did not match calculated mac!");
                    return "03";
                }

                // Nothing is stored before the MAC check passes, so a reply that fails it leaves
                // the stored session unchanged.
                NetspayService.getInstance().store("APPLICATION_SESSION_ID", sessionId);
                // Session keys are stored only after re-encryption with the WBK.
                NetspayService.getInstance().store("SESSION_ENC_KEY", CryptoUtil.encryptWithWbk(encKey));
                NetspayService.getInstance().store("SESSION_MAC_KEY", CryptoUtil.encryptWithWbk(macKey));

                // API ID and secret are padded on the right with spaces to 16 characters, then
                // encrypted in CTR mode with a zero IV.
                NetspayService.getInstance().store("AXWAY_API_ID",
                        cryptoUtil.encryptStringWithWBK(PaddingUtils.padRight(response.getAxwayAPIID(), ' ', 16), new byte[16], "CTR", "NoPadding"));

                NetspayService.getInstance().store("AXWAY_SECRET",
                        cryptoUtil.encryptStringWithWBK(PaddingUtils.padRight(response.getAxwaySecret(), ' ', 16), new byte[16], "CTR", "NoPadding"));

                NetspayService.getInstance().store("QR_CVM_LIMIT", response.getQrCVMLimit());

                NetspayService.getInstance().store("KEY_SDK_PRIMARY_PUBLIC_IP", response.getSdkPrimaryPublicIp());
                Logger.debug(logPrefix + "h0", "KEY_SDK_PRIMARY_PUBLIC_IP " + response.getSdkPrimaryPublicIp());

                NetspayService.getInstance().store("KEY_SDK_SECONDARY_PUBLIC_IP", response.getSdkSecondaryPublicIp());
                Logger.debug(logPrefix + "h0", "KEY_SDK_SECONDARY_PUBLIC_IP " + response.getSdkSecondaryPublicIp());

                Logger.debug(logPrefix + "h0", "Re-encrypt db interval " + response.getDbReEncryptInterval());
                HCEConfiguration.putDBReencryptInterval(response.getDbReEncryptInterval());

                Logger.debug(logPrefix + "h0", "CDCVM Screen Timeout " + response.getCdcvmScreenTimeout());
                HCEConfiguration.putCdcvmScreenTimeout(response.getCdcvmScreenTimeout());

                Logger.debug(logPrefix + "h0", "CDCVM Valid Interval " + response.getCdcvmValidInterval());
                HCEConfiguration.putCdcvmValidInterval(response.getCdcvmValidInterval());

                Logger.debug(logPrefix + "h0", "CDCVM Unlock Listener Interval " + response.getCdcvmUnlockEffectiveInterval());
                HCEConfiguration.putCdcvmUnlockEffectiveInterval(response.getCdcvmUnlockEffectiveInterval());

                // Update the housekeeping interval only when it is unset or changed
                Logger.debug(logPrefix + "h0", "Housekeeping interval " + response.getHousekeepingInterval());
                // A null interval leaves both the stored interval and the alarm untouched.
                // Otherwise the value is stored when none was set (read as 0) or it differs, e.g.
                // stored 0 and reply 60 stores 60, and setupAlarm(100) runs in either case.
                if (response.getHousekeepingInterval() != null) {
                    int currentInterval = HCEConfiguration.getHousekeepingInterval(0);
                    if (currentInterval == 0 || response.getHousekeepingInterval() != currentInterval) {
                        HCEConfiguration.putHousekeepingInterval(response.getHousekeepingInterval());
                    }
                    netspayService.setupAlarm(100);
                }

                Logger.debug(logPrefix + "h0", "Max transactions before invalidating keys : " + response.getMaxTransForKeys());
                HCEConfiguration.putMaxTransBeforeInvalidateKeys(response.getMaxTransForKeys());

                Logger.debug(logPrefix + "h0", "Max time to live before invalidating keys : " + response.getMaxTTLForKeys());
                HCEConfiguration.putMaxTTLBeforeInvalidateKeys(response.getMaxTTLForKeys());

                Logger.debug(logPrefix + "h0", "Cummulative amount before invalidating keys : " + response.getCummulativeAmtForKeys());
                HCEConfiguration.putCummulativeAmtBeforeInvalidateKeys(response.getCummulativeAmtForKeys());

                Logger.debug(logPrefix + "h0", "Min tokens " + response.getMinTokens());
                HCEConfiguration.putMinTokens(response.getMinTokens());

                Logger.debug(logPrefix + "h0", "Retry interval " + response.getRetryInterval());
                HCEConfiguration.putRetryInterval(response.getRetryInterval());

                Logger.debug(logPrefix + "h0", "Retry duration " + response.getRetryDuration());
                HCEConfiguration.putRetryDuration(response.getRetryDuration());


                Logger.debug(logPrefix + "h0", "Pin try limit " + response.getPinTryLimit());
                HCEConfiguration.putPinTryLimit(response.getPinTryLimit());

            } catch (Exception ex) {
                Logger.logException(logPrefix + "h0", ex.getMessage(), ex);
                // Any failure while decrypting or storing yields SDK_ERROR, even though some
                // values may already have been stored.
                return "SDK_ERROR";
            }

            // Make sure its removed
            try {
                // Clears any earlier update flag before flagNeedUpdate, which may set it again for
                // code 96; errors are ignored so a successful login is not turned into a failure.
                SharedPreferences.Editor editor = SharedPrefs.getPrefsEditor(NetspayService.getInstance().getContext(), "NETSPAY_CONFIG");
                editor.remove("needUpdate");
                editor.remove("needUpdate_AppID");
                editor.commit();
            } catch (Exception ex) {
            }

            // A successful reply may still carry a code other than 00, which is returned as it is.
            flagNeedUpdate(response.getRespCode());

            if ("00".equals(response.getRespCode()))
                Logger.debug(logPrefix + "h0", "Login Success!");
            return response.getRespCode();

        } else { // for failed cases
            Log.w(logPrefix + "h0", "ApplicationLoginTask response error msg: " + response.getError() + " resp code: " + response.getRespCode());
            String respCode = response.getRespCode();
            flagNeedUpdate(respCode);
            // Code 03 with a new wrapped key stores that key and runs a whole new login, whose
            // result is returned directly; at most 3 such retries nest.
            if (respCode != null && respCode.equalsIgnoreCase("03")) {
                String newWrappedKey = response.getNewWrappedTK();
                if (newWrappedKey != null && tkRetryDepth < 3) {
                    tkRetryDepth++;
                    try {
                        NetspayService.getInstance().store("KEY_WRAPPED_TK", newWrappedKey);

                        return loginAndHandleResponse();
                    } catch (Exception e) {
                    } finally {
                        tkRetryDepth--;
                    }
                }
            }
            // Dropping the DEK makes the next requestAppLogin generate a new one.
            if (dekKey != null) {
                Logger.debug(logPrefix + "h0", "Free up DEK");
                dekKey = null;
                dek = null;
            }
            return "SDK_ERROR";
        }
    }

    /**
     * Marks that an update is required when the code is 96, recording the app ID in force at that
     * time; any service error is swallowed.
     */
    public final void flagNeedUpdate(String respCode) {
        try {
            if (respCode != null && respCode.equals("96")) {
                NetspayService ns = NetspayService.getInstance();
                ns.store("needUpdate", "t");
                ns.store("needUpdate_AppID", ns.get("KEY_APP_ID"));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sends a login and interprets the reply in one call; a null from requestAppLogin becomes
     * SDK_ERROR in handleLoginResponse.
     */
    public String loginAndHandleResponse() {
        try {
            NetspayService ns = NetspayService.getInstance();
            return handleLoginResponse(requestAppLogin(), ns);
        } catch (ServiceNotInitializedException e) {
            Logger.debug(logPrefix + "h0", e.getMessage());
            return "SDK_ERROR";
        }
    }
}
