/*
 * Sends a payment registration payload to the host on a background thread. doInBackground first
 * logs in through AppLoginHandler, with up to MAX_LOGIN_ATTEMPTS tries. sendSecureMessage then
 * wraps the payload in a JWE built from the session keys that NetspayService holds and POSTs it
 * synchronously to URL. The raw response body goes to callback.success in onPostExecute, while
 * failure codes are sent from the background thread. appLoginRequest builds and MACs its own
 * application login, then stores the returned session keys and HCEConfiguration values. The
 * needUpdate flags are set by updateRespCode96 and cleared by removeRespCode96. URL starts empty,
 * so setURL must be called before execute.
 */
package com.zalnovex.netspay.task;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.netspay.api.HCEConfiguration;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.HostAdaptor;
import com.zalnovex.netspay.host.HostService;
import com.zalnovex.netspay.host.OkhttpHelper;
import com.zalnovex.netspay.host.message.MAPApplicationLoginRequest;
import com.zalnovex.netspay.host.message.MAPApplicationLoginResponse;
import com.zalnovex.netspay.host.message.MAPSecureRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quamera.nofsdk.util.AppLoginHandler;
import com.quamera.nofsdk.util.ApplicationLoginTask;
import com.quamera.nofsdk.util.JweDecryptor;
import com.quamera.nofsdk.util.KeyEncryptor;
import com.quamera.nofsdk.util.PaddingUtils;
import com.quamera.nofsdk.util.CryptoHelper;
import com.quamera.nofsdk.util.CryptoUtil;
import com.quamera.nofsdk.util.SharedPrefs;
import com.quamera.nofsdk.util.Logger;

import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.SecretKey;

import okhttp3.Response;

public class NofRegistrationTask extends AsyncTask<Object, Void, String> {

    public static final String LOGTAG = "com.zalnovex.netspay.task.NofRegistrationTask";

    /**
     * failure is called from doInBackground and success from onPostExecute, and success only runs
     * when the result is non-null. The field is cleared after onPostExecute, so one task reports
     * to it at most once.
     */
    public StatusCallback<String, String> callback;

    public OkhttpHelper okhttpHelper;

    public Gson gson;

    /**
     * Target of the POST in sendSecureMessage. It stays empty unless setURL is called before the
     * task runs.
     */
    public String URL = "";

    /**
     * Caps both the login loop in doInBackground and the nested "03" retries in appLoginRequest.
     */
    public final int MAX_LOGIN_ATTEMPTS = 3;

    /**
     * Current nesting depth of appLoginRequest retries. It goes up before each recursive call and
     * down in the matching finally, so it returns to 0 once the outermost call ends.
     */
    private int tkRetryDepth = 0;

    public NofRegistrationTask(OkhttpHelper okhttpHelper, StatusCallback<String, String> callback) {
        this.callback = callback;
        this.okhttpHelper = okhttpHelper;
        // Compact Gson, used for the JWE content and for the outer MAPSecureRequest JSON. The
        // pretty-printing instance in sendSecureMessage is only used for the debug log.
        gson = new Gson();
    }

    /**
     * calls application login again, saves info to preferences in case of success
     *
     */
    private boolean appLoginRequest() {
        Logger.debug(LOGTAG, "app session id expired... caling app login again");
        MAPApplicationLoginResponse map_response = null;
        NetspayService mService = null;

        try {
            // If the service is not initialized, this returns false before building or sending any
            // request.
            mService = NetspayService.getInstance();
        }
        catch (ServiceNotInitializedException e) {
            Logger.logException(LOGTAG, e);
            return false;
        }

        MAPApplicationLoginRequest request = new MAPApplicationLoginRequest();
        request.setApplicationID(mService.get("KEY_APP_ID"));
        request.setInstanceId(mService.get("KEY_INSTANCE_ID"));

        // Fourteen-digit local timestamp from year down to seconds. The same string becomes part
        // of the MAC input below.
        String datetime = SharedPrefs.formatDate(new Date(), "yyyyMMddHHmmss");
        request.setDatetime(datetime);

        request.setMapPubKeyId(mService.getMapPublicKey().getId());

        // Sixteen random bytes serve as the device nonce. Both the buildLoginPayload input and, in
        // hex form (32 characters), the suffix of authData come from these same bytes.
        byte[] deviceNonceArray = new byte[16];
        SecureRandom deviceNonceRandom = new SecureRandom();
        deviceNonceRandom.nextBytes(deviceNonceArray);
        String deviceNonce = SharedPrefs.toHex(deviceNonceArray);

        String authData = ApplicationLoginTask
                .buildLoginPayload(mService.get("KEY_APP_SIGNATURE_HASH"), deviceNonceArray);

        authData += deviceNonce;
        request.setAuthData(authData);

        Logger.debug(LOGTAG, "DEK null, generating");
        // The DEK is used in two forms. It is wrapped as a DESede key to decrypt the response
        // fields, and its hex form is RSA-encrypted under the MAP public key id for the host. If
        // wrapping throws, skbProtectedDekKey stays null; the kcv step then fails in its own try,
        // and so do the later decrypts.
        byte[] dekArray = mService.getSecureServiceProvider().getDek();
        SecretKey skbProtectedDekKey = null;
        try {
            skbProtectedDekKey = mService.getSecureServiceProvider().getSKBProtectedDESede(dekArray);
        }
        catch (Exception e) {
            Logger.logException(LOGTAG, e);
        }
        String encryptedDEK = KeyEncryptor
                .rsaEncrypt(mService.getMapPublicKey().getId(), SharedPrefs.toHexString(dekArray));

        request.setEncryptedDEK(encryptedDEK);

        // Computing kcvDEK
        try {
            request.setKcv(mService.getSecureServiceProvider().getKcvOfDek(skbProtectedDekKey));
        }
        catch (Exception e) {
            Logger.logException(LOGTAG, e);
        }

        // Computing Mac
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(request.getMessageType());
        stringBuilder.append(request.getVersion());
        stringBuilder.append(request.getApplicationID());
        stringBuilder.append(request.getInstanceId());
        stringBuilder.append(request.getDatetime());
        stringBuilder.append(request.getMapPubKeyId());
        stringBuilder.append(request.getEncryptedDEK());
        stringBuilder.append(request.getKcv());
        stringBuilder.append(request.getAuthData());

        Logger.debug(LOGTAG, "application login string before macing: " + stringBuilder.toString());
        String hex_mac = null;

        try {
            String originalstring = stringBuilder.toString();
            byte[] bAppSecret = SharedPrefs.parseHex(mService.getSecureServiceProvider().getAppSecret());
            SecretKey skbProtectedAesKey = mService.getSecureServiceProvider().getSKBProtectedAES(bAppSecret);
            // HMAC-SHA256 over the UTF-8 bytes of the concatenated string, keyed with the app
            // secret after it is parsed from hex and wrapped as an AES key.
            hex_mac = mService.getSecureServiceProvider().hmacSha256(skbProtectedAesKey, originalstring.getBytes("UTF-8"));
            Logger.debug(LOGTAG, "skb hmac : " + hex_mac);
            String kcv = mService.getSecureServiceProvider().encrypt(SharedPrefs.toHexString(new byte[64]), "AES/CBC/NoPadding",
                    skbProtectedAesKey, new byte[16]);
            Logger.debug(LOGTAG, "kcv app secret : " + kcv);

            String oldmac = KeyEncryptor
                    .hmacSha256(originalstring, mService.getSecureServiceProvider().getAppSecret());
            Logger.debug(LOGTAG, "old hmac : "+oldmac);
            // Reached only if every step above succeeds. Otherwise the request is still sent
            // without a mac.
            request.setMac(hex_mac);

        }
        catch (GeneralSecurityException e) {
            Log.e(LOGTAG, e.getMessage());
        } catch (Exception e) {
            Logger.logException(LOGTAG, e);
        }

        // send application login request

        try {
            // Any exception leaves map_response null, which makes the method return false just
            // below.
            HostService re2LService = HostAdaptor.getService();
            map_response = re2LService.requestApplicationLogin(request);

        }
        catch (Exception exc) {
            Logger.logException(LOGTAG, exc.getMessage(), exc);
        }

        if (map_response == null) {
            Log.e(LOGTAG, "ApplicationLoginTask response null");
            return false;
        }

        Logger.debug(LOGTAG, map_response.toDebugString());

        if (map_response.isSuccessful()) // successful login

        {
            try {
                CryptoHelper provider = NetspayService.getInstance().getSecureServiceProvider();
                // The session ID and both session keys are decrypted with the DEK key using
                // DESede/CBC/NoPadding. The keys are stored through toHexBytes, and
                // sendSecureMessage reads them back with hexToBytes.
                String sessionID = provider.decrypt(map_response.getSessionID(), "DESede/CBC/NoPadding",
                        skbProtectedDekKey, new byte[8]);
                String encKey =provider.decrypt(map_response.getEncKey(),"DESede/CBC/NoPadding",
                        skbProtectedDekKey,new byte[8]);
                String sessionMacKey = provider.decrypt(map_response.getMacKey(), "DESede/CBC/NoPadding",
                        skbProtectedDekKey, new byte[8]);

                NetspayService.getInstance().store("APPLICATION_SESSION_ID", sessionID);
                NetspayService.getInstance().store("SESSION_ENC_KEY", CryptoUtil.toHexBytes(encKey));
                NetspayService.getInstance().store("SESSION_MAC_KEY", CryptoUtil.toHexBytes(sessionMacKey));

                // Both credentials are padded on the right with spaces through padRight with
                // length 16, then encrypted with encryptStringWithWBK in CTR mode before being
                // stored.
                NetspayService.getInstance().store("AXWAY_API_ID",
                        provider.encryptStringWithWBK(PaddingUtils.padRight(map_response.getAxwayAPIID(), ' ', 16), new byte[16], "CTR", "NoPadding"));
                NetspayService.getInstance().store("AXWAY_SECRET",
                        provider.encryptStringWithWBK(
                                PaddingUtils.padRight(map_response.getAxwaySecret(), ' ', 16), new byte[16], "CTR", "NoPadding"));

                NetspayService.getInstance().store("QR_CVM_LIMIT", map_response.getQrCVMLimit());
                Logger.debug(LOGTAG, "Re-encrypt db interval " + map_response.getDbReEncryptInterval());

                HCEConfiguration.putDBReencryptInterval(map_response.getDbReEncryptInterval());
                // Store CDCVM Screen Timeout
                Logger.debug(LOGTAG, "CDCVM Screen Timeout " + map_response.getCdcvmScreenTimeout());
                HCEConfiguration.putCdcvmScreenTimeout(map_response.getCdcvmScreenTimeout());
                // Store CDCVM Valid Interval
                Logger.debug(LOGTAG, "CDCVM Valid Interval " + map_response.getCdcvmValidInterval());
                HCEConfiguration.putCdcvmValidInterval(map_response.getCdcvmValidInterval());
                // Store CDCVM Unlock Listener Interval
                Logger.debug(LOGTAG, "CDCVM Unlock Listener Interval "
                        + map_response.getCdcvmUnlockEffectiveInterval());
                HCEConfiguration.putCdcvmUnlockEffectiveInterval(map_response.getCdcvmUnlockEffectiveInterval());
                // Store Housekeeping interval
                Logger.debug(LOGTAG, "Housekeeping interval " + map_response.getHousekeepingInterval());
                // This block runs only when the response carries an interval. The value is stored
                // when the cached one is 0 (the default passed) or differs from it.
                // setupAlarm(100) runs either way; for example, cached 30 and response 30 means no
                // store, but the alarm is still set up.
                if (map_response.getHousekeepingInterval() != null) {
                    int cacheInterval = HCEConfiguration.getHousekeepingInterval(0);
                    if ((cacheInterval == 0)
                            || (map_response.getHousekeepingInterval().intValue() != cacheInterval)) {
                        HCEConfiguration.putHousekeepingInterval(map_response.getHousekeepingInterval());
                    }
                    mService.setupAlarm(100);
                }
                Logger.debug(LOGTAG, "Max transactions before invalidating keys : "
                        + map_response.getMaxTransForKeys());
                HCEConfiguration.putMaxTransBeforeInvalidateKeys(map_response.getMaxTransForKeys());
                Logger.debug(LOGTAG, "Max time to live before invalidating keys : "
                        + map_response.getMaxTTLForKeys());
                HCEConfiguration.putMaxTTLBeforeInvalidateKeys(map_response.getMaxTTLForKeys());
                Logger.debug(LOGTAG, "Cummulative amount before invalidating keys : "
                        + map_response.getCummulativeAmtForKeys());
                HCEConfiguration.putCummulativeAmtBeforeInvalidateKeys(map_response.getCummulativeAmtForKeys());

                Logger.debug(LOGTAG, "Min tokens " + map_response.getMinTokens());
                HCEConfiguration.putMinTokens(map_response.getMinTokens());

                // Store Retry Interval
                Logger.debug(LOGTAG, "Retry interval " + map_response.getRetryInterval());
                HCEConfiguration.putRetryInterval(map_response.getRetryInterval());
                // Store Retry Duration
                Logger.debug(LOGTAG, "Retry duration " + map_response.getRetryDuration());
                HCEConfiguration.putRetryDuration(map_response.getRetryDuration());

                // Store Pin Try Limit
                Logger.debug(LOGTAG, "Pin try limit " + map_response.getPinTryLimit());
                HCEConfiguration.putPinTryLimit(map_response.getPinTryLimit());
                // Clears the needUpdate flags. If any earlier store throws, the catch skips this
                // step.
                removeRespCode96();

            }
            catch (Exception e) {
                Logger.logException(LOGTAG, e.getMessage(), e);
            }

            // Runs even if storing failed above, so a successful response coded "96" sets the
            // flags again right after removeRespCode96 cleared them.
            updateRespCode96(map_response.getRespCode());
            return true;
        }
        else {
            Log.w(LOGTAG, "ApplicationLoginTask response error msg: " + map_response.getError()
                    + " resp code: " + map_response.getRespCode());
            String respCode = map_response.getRespCode();
            updateRespCode96(respCode);
            String newTK;
            // On "03" (any case) with a new wrapped TK, the TK is stored and the login is retried
            // recursively, returning the nested result. Depths 0, 1 and 2 recurse, so three
            // consecutive "03" replies give four requests, and the fourth reply returns false. If
            // the store throws, control falls through to return false.
            if ((respCode != null) && (respCode.equalsIgnoreCase("03"))) {
                if ((newTK = map_response.getNewWrappedTK()) != null && tkRetryDepth < MAX_LOGIN_ATTEMPTS) {
                    tkRetryDepth++;
                    try {
                        NetspayService.getInstance().store(
                                "KEY_WRAPPED_TK", newTK);
                        return appLoginRequest();
                    }
                    catch (Exception e) {

                    }
                    finally {
                        tkRetryDepth--;
                    }
                }
            }
        }

        if (skbProtectedDekKey != null) {
            Logger.debug(LOGTAG, "Free up DEK");
        }

        return false;
    }

    /**
     * Wraps the JWE with the app ID, session ID and instance ID from NetspayService. It returns
     * null only when the service is not initialized, which sendSecureMessage reports as "9977".
     */
    private MAPSecureRequest constructSecureRequestMessage(String payload) {
        MAPSecureRequest secureRequest = null;

        try {
            NetspayService mService = NetspayService.getInstance();
            secureRequest = new MAPSecureRequest();
            secureRequest.setApplicationID(mService.get("KEY_APP_ID"));
            secureRequest.setSessionID(mService.get("APPLICATION_SESSION_ID"));
            secureRequest.setInstanceId(mService.get("KEY_INSTANCE_ID"));
            secureRequest.setPayload(payload);

            return secureRequest;
        }
        catch (ServiceNotInitializedException snie) {
            Logger.logException(LOGTAG, snie);
            return null;
        }
    }

    /**
     * Edits NETSPAY_CONFIG directly and commits synchronously, undoing what updateRespCode96
     * stores. Any exception is ignored.
     */
    private void removeRespCode96() {

        try {
            SharedPreferences.Editor prefsEditor = SharedPrefs.getPrefsEditor(NetspayService
                    .getInstance().getContext(), "NETSPAY_CONFIG");

            prefsEditor.remove("needUpdate");

            prefsEditor.remove("needUpdate_AppID");

            prefsEditor.commit();

        }
        catch (Exception e) {

        }

    }

    /**
     * Returns the response body, or null. Failure codes are "9977" for no request object, "9978"
     * for no body, "9976" for a SocketException and "9979" for anything else. Missing session
     * values return null without a callback.
     */
    public String sendSecureMessage(Object payload) {

        String secureRequestJson = null;

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        String secureRequest = gson.toJson(payload);

        Logger.debug(LOGTAG, "Nof Registration Request in JSON: " + secureRequest);
        try {
            NetspayService mService = NetspayService.getInstance();
            String SESSION_ENC_KEY = mService.get("SESSION_ENC_KEY");
            String SESSION_MAC_KEY = mService.get("SESSION_MAC_KEY");
            String mSessionID = mService.get("APPLICATION_SESSION_ID");

            if (SESSION_ENC_KEY == null || SESSION_MAC_KEY == null || mSessionID == null) {
                Log.w(LOGTAG, "enckey, mackey or app session ID is null after login. Returning with failure");
                return null;
            }
        // The stored hex keys go through hexToBytes and back through toHexString before
        // createMessage. The JWE also carries the session ID and the "msg" label.
        String jweString = JweDecryptor.createMessage(
                SharedPrefs.toHexString(CryptoUtil.hexToBytes(SESSION_ENC_KEY)),
                SharedPrefs.toHexString(CryptoUtil.hexToBytes(SESSION_MAC_KEY)),
                mSessionID, "msg", this.gson.toJson(payload));
            MAPSecureRequest secureRequestObj = constructSecureRequestMessage(jweString);
            if (secureRequestObj == null) {
                Logger.logException(LOGTAG, new Exception("secureRequest is null"));
                callback.failure("9977");
                return null;
            }
            else {
                secureRequestJson = this.gson.toJson(secureRequestObj);

                // Runs synchronously on the AsyncTask thread with null headers and params. The
                // body is read once by string().
                Response response = okhttpHelper.sendPostRequestSynchronous(URL,null,null, secureRequestJson);
                if (response != null && response.body() != null) {
                    String secureResponse = response.body().string();
                    Logger.debug(LOGTAG,secureResponse);
                return secureResponse;
                } else {
                    Logger.logException(LOGTAG, new Exception("secureResponse is null"));
                    callback.failure("9978");
                    return null;
                }
            }

        }
        catch (SocketException se) {
            // Caught before the generic Exception, so a socket failure reports "9976" and not
            // "9979".
            callback.failure("9976");
        }
        catch (Exception e) {
            callback.failure("9979");
            Log.e(LOGTAG, e.getMessage(), e);
        }

        return null;

    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    /**
     * Matches "96" exactly, case-sensitively, unlike the case-insensitive "03" check. It stores
     * "t" plus the current app ID. Exceptions are swallowed, so callers never see a store failure.
     */
    public void updateRespCode96(String respCode) {
        try {

            // If the response is "96", update "needUpdate" to "t"
            if (respCode != null && respCode.equals("96")) {
                NetspayService mService = NetspayService.getInstance();
                mService.store("needUpdate", "t");
                mService.store("needUpdate_AppID", mService
                        .get("KEY_APP_ID"));
            }

        }
        catch (Exception e) {

        }
    }

    @Override
    public String doInBackground(Object... payload) {

        // A null or empty argument list fails with "9977" before any login is tried.
        if (payload == null || payload.length == 0) {
            Logger.debug(LOGTAG, "The payload Request Message was not present!");
            callback.failure("9977");
            return null;
        }
        AppLoginHandler appLoginHandler = new AppLoginHandler();
        appLoginHandler.logPrefix = LOGTAG;
        int numOfTries = 0;
        boolean status = false;
        // Stops on the first "00" or after three tries. For example, fail, fail, then "00" ends
        // with status true and numOfTries 3; three failures also leave numOfTries at 3.
        for (; !status && numOfTries < MAX_LOGIN_ATTEMPTS; numOfTries++ ) {
            status = "00".equals(appLoginHandler.loginAndHandleResponse());
        }
        if (status) {
            // Only the first argument is sent; any others are ignored.
            return sendSecureMessage(payload[0]);
        }
        else {
            callback.failure("9979");
            Logger.debug(LOGTAG, "Could not do registration, Login failed after ["+numOfTries+"] attempts");
            return null;
        }
    }

    @Override
    public void onPostExecute(String result) {
        // If the asynctask here is canceled, then we don't want the callback to complete any callbacks
        if (isCancelled()) {
            callback = null;
            return;
        }
        // A null result gets no success call. Where a failure applied, it was already sent from
        // doInBackground.
        if (result != null) {
            callback.success(result);
        }

        // Dropping the reference means the task holds no callback once it completes.
        callback = null;
    }

}
