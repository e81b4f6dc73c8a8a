/*
 * Turns an amount and the first stored card into a TLV string made of an S126 table 02 followed by
 * table 05, passed to the caller's StatusCallback success, or into a failure code. invoke checks
 * and pads the amount and hands a SecurityCheckTask to SdkInitializer. CardCheckRunnable then
 * calls checkCardAndToken and houseKeepingJob, and HousekeepingCallback starts performTransaction.
 * Without a PIN the cryptogram is derived at once. With a PIN, the received Table53 cryptogram may
 * be checked, a key request fetches the public key modulus, exponent and server random, and the
 * PIN screen runs; pinBlockSuccess or pinBlockFailure then finishes after a PIN block submission.
 * Fields set by earlier steps are read by later ones, and three shared preference keys carry an
 * encrypted card TLV saved when housekeeping moves to the next token.
 */
package com.quamera.nofsdk.request;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.exception.InvalidDataException;
import com.zalnovex.nets.hcesdk.exception.NoActiveCardException;
import com.zalnovex.nets.hcesdk.exception.SecureServiceProviderNotInitializedException;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.nets.hcesdk.orm.database.TokenData;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.exception.ForceUpdateException;
import com.zalnovex.netspay.host.OkhttpHelper;
import com.zalnovex.netspay.host.message.ApiGatewayPINBlockSubmissionRequest;
import com.zalnovex.netspay.host.message.ApiGatewayPINBlockSubmissionResponse;
import com.zalnovex.netspay.host.message.ApiGatewayPublicKeyRequest;
import com.zalnovex.netspay.host.message.ApiGatewayPublicKeyResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quamera.nofsdk.exception.ServiceNotInitializedException;
import com.quamera.nofsdk.model.S126Table02;
import com.quamera.nofsdk.model.S126Table05;
import com.quamera.nofsdk.model.Table53Data;
import com.quamera.nofsdk.util.CryptogramHelper;
import com.quamera.nofsdk.util.Tlv;
import com.quamera.nofsdk.util.SdkInitializer;
import com.quamera.nofsdk.util.EmvTag;
import com.quamera.nofsdk.util.PublicIpFetcher;
import com.quamera.nofsdk.util.LastLocationTask;
import com.quamera.nofsdk.util.NetworkChecker;
import com.quamera.nofsdk.util.Housekeeping;
import com.quamera.nofsdk.util.KeyReplenishTask;
import com.quamera.nofsdk.util.CryptoHelper;
import com.quamera.nofsdk.util.CryptoUtil;
import com.quamera.nofsdk.util.SharedPrefs;
import com.quamera.nofsdk.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Base class for CFA requests. It checks the card and token, runs the key
 * request and PIN block submission and builds the S126 tables that carry the
 * transaction cryptogram.
 */
public abstract class CFABase extends SyncBase implements RequestInterface, PinOverlayFragment.PinCallback, PinOverlayOtherIssuerIdFragment.PinBlockCallback {
    public static String TAG = "";
    /**
     * Null in the amount-only constructor. In the PIN flow, "55" marks a re-entry: the key request
     * goes out with condition code 80 and the screen asks to re-enter the PIN. "U9" makes
     * performPinRequiredFlow check txnCryptogram before the key request.
     */
    public final String responseCode;
    /**
     * Table53 data from the host, parsed by validateCryptogram. When it is null or empty, the PIN
     * flow reports "9994" and stops.
     */
    public final String txnCryptogram;
    /**
     * Taken from NofService at construction and refilled by checkCardAndToken when still empty.
     * Cryptogram code keeps only characters 3 to 9, so "ABC1234567XYZ" gives "1234567"; the value
     * must hold at least 10 characters.
     */
    public String mid = "";
    public final int REQUEST_CODE_LAUNCH_PIN_ACTIVITY = 7081;
    /**
     * Created only by the three-argument constructor. Only the key request and PIN block tasks of
     * the PIN flow use it.
     */
    public OkhttpHelper okhttpHelper;
    /**
     * Set by invoke. The PIN callbacks, the key and PIN block helpers and performTransaction
     * report failure codes or the final TLV string through it.
     */
    public StatusCallback statusCallback;
    /**
     * Fixed by the constructor that ran: false for the amount-only form, true for the form with
     * responseCode and txnCryptogram. performTransaction picks the flow from it.
     */
    public final boolean pinRequired;
    /**
     * After invoke, exactly 12 digits, left-padded with zeros. It is the amount field of both the
     * derived and the checked cryptogram data.
     */
    public String amount;
    /**
     * Filled by checkCardAndToken before either flow runs, then read by the cryptogram formatters
     * and generateS126Table02. It may be null when the location task fails or finds none.
     */
    public Location location;
    public String publicIp;
    /**
     * SDK transaction counter for the PIN-flow cryptogram. It is the saved CFA_LAST_COUNTER when a
     * saved TLV exists, else the card's counter. The PIN callbacks store it plus one unless
     * savedTlvUsed is set.
     */
    public int lastSdkCounter;
    public NetspayService netspayService = null;
    /**
     * Hex ATC sent in the key request. doKeyRequestProcess raises it by one when the card has no
     * tokens, and pinBlockSuccess overwrites it with the card TLV's ATC.
     */
    public String atcHex;
    /**
     * stan, retrievalRef, txnDate, txnTime and troubleshootingId are set once by
     * doKeyRequestProcess and sent again unchanged in the PIN block submission. That submission
     * therefore depends on the key request having run on this instance.
     */
    public String stan;
    public String retrievalRef;
    public String txnDate;
    public String txnTime;
    public String troubleshootingId;
    public String txnType;
    /**
     * True when performPinRequiredFlow took its data from the TLV saved in shared preferences. The
     * PIN callbacks then leave the card's counter untouched.
     */
    private boolean savedTlvUsed;

    private void notifyScanComplete() {
        sendBroadcastScanComplete();
    }

    /**
     * Base constructor which will set the amount
     *
     * @param argsAmount the amount of the transaction as a string
     */
    public CFABase(String argsAmount) {
        // May be empty here; checkCardAndToken fills it from the card later.
        mid = NofService.getMid();
        this.amount = argsAmount;
        this.responseCode = null;
        this.txnCryptogram = null;
        this.pinRequired = (false);
        // Registers this request with NofService. pinBlockFailure and a failed key request clear
        // it, and pinBlockSuccess sets it again.
        NofService.setCFAInstance(this);
        Logger.debug(TAG, "CFA-1");
    }

    /**
     * Form for a PIN transaction. It keeps the host response code and Table53 cryptogram and
     * builds the HTTP helper that the gateway tasks need.
     */
    public CFABase(String argsAmount, String responseCode, String txnCryptogram) {
        mid = NofService.getMid();
        this.amount = argsAmount;
        this.responseCode = responseCode;
        this.txnCryptogram = txnCryptogram;
        this.pinRequired = (true);
        Logger.debug(TAG, "CFA-2");

        NofService.setCFAInstance(this);

        OkHttpClient client = new NetworkChecker().createClient();
        okhttpHelper = new OkhttpHelper(client);
    }

    /**
     * Loads the first stored card and checks that it has a MID, after fetching the public IP and
     * location into fields for later steps. The MID and MUID are copied into NofService, and the
     * instance mid is filled if empty. The token lookups only log. A missing card or MID throws
     * ServiceNotInitializedException "Data missing", which CardCheckRunnable turns into "9995".
     */
    final NOFCardData checkCardAndToken() throws DBNotInitialisedException, SQLException, ServiceNotInitializedException {
        Logger.debug(TAG, "checkCardAndToken start");
        DB db = DB.getInstance();
        // Waits at most 3 seconds for the IP, while getLastKnownLocation below waits with no time
        // limit.
        getDeviceIp();
        location = getLastKnownLocation();
        NOFCardData card = db.getFirstNOFCard();
        if (card == null) {
            Logger.debug(TAG, "Card is null:");
            throw new ServiceNotInitializedException("Data missing");
        } else {
            if (card.getMid() == null || card.getMid().equalsIgnoreCase("")) {
                throw new ServiceNotInitializedException("Data missing");
            } else {
                Logger.debug(TAG, "Card:" + card.toDebugString() + "\n");

            }
        }
        NofService.setMid(card.getMid());
        NofService.setMuid(card.getMuid());
        // A mid given at construction is kept; only an empty one takes the card's MID.
        if (mid == null || mid.equalsIgnoreCase("")) {
            mid = NofService.getMid();
        }
        TokenData tokenData = db.getTokenData(card.getIssuerID(), card.getNofCardID());
        if (tokenData != null) {
            Logger.debug(TAG, "token is available");

        } else {
            Logger.debug(TAG, "token data is null");
        }

        List<TokenData> tokenDataList = db.getAllTokenData();
        for (TokenData td : tokenDataList) {
            Logger.debug(TAG, "TokenDataList:" + td.toString() + "\n");
        }

        Logger.debug(TAG, "checkCardAndToken end");
        return card;
    }

    /**
     * Computes a MAC over a hex payload with a hex key and returns null for an odd-length payload.
     * Padding adds 80 then 00 up to a multiple of 16 hex characters, or a full extra block
     * 8000000000000000 when the length is already a multiple. For example, 20 characters become 22
     * with 80, then 32 after five 00. Blocks are encrypted with the first 16 hex characters of the
     * key. The last cipher block XOR the last plain block goes to generateMac with the whole key.
     */
    private String computeAC(String payload, String key) {
        if (payload.length() % 2 == 0) {
            // pad
            if ((payload.length() % 16) == 0) { // Already multiple of 16?
                payload += "8000000000000000";
            } else {
                payload += "80";
                while ((payload.length() % 16) != 0) {
                    payload += "00";
                }
            }
            String prevEncrypted = "";
            String prevPlain = "";
            boolean firstTime = true;
            // Each pass removes 16 characters after encrypting; the first pass also removes the
            // block it encrypts, so it consumes 32. Later inputs are the previous cipher XOR the
            // block read after it.
            while (payload.length() != 0) {
                String plain = "";
                if (firstTime) {
                    plain = payload.substring(0, 16);
                    payload = payload.substring(16, payload.length());
                    firstTime = false;
                } else {
                    plain = SharedPrefs.xorHex(prevEncrypted, prevPlain); // plain xor with encrypted
                }
                String encrypted = CryptoUtil.encryptBlock(key.substring(0, 16), plain);
                prevPlain = payload.substring(0, 16);
                prevEncrypted = encrypted;
                payload = payload.substring(16, payload.length());
            }

            // xor the last encrypted and plain blocks, then MAC them with the full key
            prevEncrypted = SharedPrefs.xorHex(prevEncrypted, prevPlain); // plain xor with encrypted
            String cmac = CryptoUtil.generateMac(key, prevEncrypted);
            Logger.debug(TAG, "AC  : " + cmac);
            return cmac;
        } else {
            return null;
        }
    }

    /**
     * Runs KeyRequestTask on a one-thread executor and waits up to 30 seconds. Interruption, task
     * failure or timeout reports "9996". Any other exception whose message contains "not verified"
     * reports "9981", else "9996". In each failure case it returns null, so doKeyRequestProcess
     * then also reports its own failure.
     */
    private ApiGatewayPublicKeyResponse doKeyRequest(String sdkCounter, String stan, String retrievalRef, String transactionDate, String transactionTime, String uuid, boolean pinRequired) throws IOException, NoSuchAlgorithmException {
        ApiGatewayPublicKeyResponse responseObj = null;

        ExecutorService executor = Executors.newFixedThreadPool(1);

        KeyRequestTask task = new KeyRequestTask(sdkCounter, stan, retrievalRef, transactionDate, transactionTime, uuid, pinRequired);
        FutureTask<ApiGatewayPublicKeyResponse> futureTask = new FutureTask<>(task);
        executor.execute(futureTask);

        try {
            responseObj = futureTask.get(30000, TimeUnit.MILLISECONDS);
            executor.shutdown();

        } catch (InterruptedException | ExecutionException | TimeoutException error) {
            //Handle fail case
            executor.shutdown();
            statusCallback.failure("9996");

        } catch (Exception error) {
            if (error.getMessage() != null && error.getMessage().contains("not verified")) {
                statusCallback.failure("9981");
            } else {
                statusCallback.failure("9996");
            }
        }

        return responseObj;
    }

    /**
     * Prepares the message fields and sends the key request. On a "000" response with 576
     * characters of table data, it posts the PIN screen to the main thread and returns true,
     * before any PIN is entered. It returns false after reporting through callback when the
     * request fails or the table data has another length.
     */
    private boolean doKeyRequestProcess(NOFCardData card, String sdkCounter, StatusCallback callback) throws DBNotInitialisedException, SQLException {
        Logger.debug(TAG, "CFA atcHex: " + sdkCounter);
        atcHex = sdkCounter;

        // The STAN is the local time as HHmmss, and the retrieval reference is six zeros plus it.
        // For example, 14:05:09 gives 140509 and 000000140509.
        stan = getStan();
        retrievalRef = getRetrievalRef(stan);
        txnDate = getTxnDate();
        txnTime = getTxnTime();
        troubleshootingId = NofService.getTroubleshootingId();
        DB db = DB.getInstance();
        // With no tokens left for the card, the ATC is sent one higher, e.g. 00FF becomes 0100.
        // %04X keeps four uppercase hex digits.
        if (db.getTokenCount(card.getIssuerID(), card.getCardID()) == 0) {
            int atcHexInt = Integer.parseInt(sdkCounter, 16);
            atcHexInt += 1;
            atcHex = String.format("%04X", atcHexInt);

            Logger.debug(TAG, "CFA atcHex: " + atcHex);
        }

        boolean pinRequiredFlag = false;
        // The flag follows responseCode "55" only. It sets the key request's condition code and
        // the PIN screen's message.
        if (responseCode != null) {
            if (responseCode.equalsIgnoreCase("55")) {
                pinRequiredFlag = true;
            }
        }

        String tableData;
        String modulus;
        String serverRandom;
        String exponent;
        try {
            ApiGatewayPublicKeyResponse response = doKeyRequest(atcHex, stan, retrievalRef, txnDate, txnTime, troubleshootingId, pinRequiredFlag);

            // Success needs response code 000, compared ignoring case. On failure the request is
            // also unregistered from NofService.
            if (response == null || response.getResponse_code() == null || !response.getResponse_code().toUpperCase(Locale.US).equalsIgnoreCase("000")) {
                if (response != null) {
                    callback.failure("Key Request Failed with error code: " + response.getResponse_code());
                    NofService.setCFAInstance(null);
                } else {
                    callback.failure("Key Request Failed, No Response from Server!");
                    NofService.setCFAInstance(null);
                }
                return false;
            } else {
                tableData = response.getTable_data();
                // The table data is 576 hex characters: modulus at 0–511 (256 bytes), server
                // random at 512–527 and exponent at 530–535. Characters 528–529 and from 536 on
                // are not read.
                if (tableData.length() != 576) {
                    callback.failure("Invalid table data length: " + tableData.length());
                    return false;
                }
                // hex-encoded public key modulus
                modulus = tableData.substring(0, 512);
                // server random
                serverRandom = tableData.substring(512, 528);
                // public key exponent
                exponent = tableData.substring(530, 536);
                Logger.debug(TAG, "modulus: " + modulus);
                Logger.debug(TAG, "serverRandom: " + serverRandom);
                Logger.debug(TAG, "exponent: " + exponent);
            }
        } catch (IOException error) {
            callback.failure(error.getMessage());
            return false;
        } catch (NoSuchAlgorithmException error) {
            callback.failure(error.getMessage());
            return false;
        }
        boolean finalPinRequiredFlag = pinRequiredFlag;
        // Posted to the main looper, after which the result arrives through pinBlockSuccess or
        // pinBlockFailure. finalPinRequiredFlag gives the lambda an effectively final copy.
        new Handler(Looper.getMainLooper()).post(() -> startPinEntry(serverRandom, modulus, exponent, card, finalPinRequiredFlag));

        return true;
    }

    /**
     * Uses the same executor, 30-second wait and failure codes as doKeyRequest, for
     * PinBlockSubmissionTask. It returns null after reporting "9996" or "9981".
     */
    private ApiGatewayPINBlockSubmissionResponse doPinBlockSubmission(String sdkCounter, String stan, String retrievalRef, String transactionDate, String transactionTime, String uuid, String tableData) throws IOException, NoSuchAlgorithmException {
        ApiGatewayPINBlockSubmissionResponse responseObj = null;

        ExecutorService executor = Executors.newFixedThreadPool(1);

        PinBlockSubmissionTask task = new PinBlockSubmissionTask(sdkCounter, stan, retrievalRef, transactionDate, transactionTime, uuid, tableData);
        FutureTask<ApiGatewayPINBlockSubmissionResponse> futureTask = new FutureTask<>(task);
        executor.execute(futureTask);

        try {
            responseObj = futureTask.get(30000, TimeUnit.MILLISECONDS);
            executor.shutdown();

        } catch (InterruptedException | ExecutionException error) {
            //Handle fail case
            executor.shutdown();
            statusCallback.failure("9996");

        } catch (TimeoutException error) {
            //Handle fail case
            executor.shutdown();
            statusCallback.failure("9996");

        } catch (Exception error) {
            if (error.getMessage() != null && error.getMessage().contains("not verified")) {
                statusCallback.failure("9981");
            } else {
                statusCallback.failure("9996");
            }
        }

        return responseObj;
    }

    private String formatIPAddressISO8583(String ipaddress) {
        String formatedIpAddress = "";
        if (ipaddress != null && !ipaddress.equalsIgnoreCase("")) {
            formatedIpAddress = SharedPrefs.padRight(ipaddress.replaceAll("\\.", "D"), 15, "B");
        } else {
            formatedIpAddress = "0.0.0.0";
            formatedIpAddress = SharedPrefs.padRight(formatedIpAddress.replaceAll("\\.", "D"), 15, "B");
        }
        return formatedIpAddress;
    }

    private void getDeviceIp() {
        ExecutorService executor = Executors.newFixedThreadPool(1);

        PublicIpFetcher publicIpFetcher = new PublicIpFetcher();
        FutureTask<String> futureTask = new FutureTask<>(publicIpFetcher);
        executor.execute(futureTask);

        try {
            publicIp = futureTask.get(3000, TimeUnit.MILLISECONDS);
            Logger.debug(TAG, "_publicIp: " + publicIp);
            executor.shutdown();

        } catch (InterruptedException | ExecutionException | TimeoutException error) {
            //Handle fail case
            publicIp = "0.0.0.0";
            executor.shutdown();
        }
    }

    /**
     * Runs LastLocationTask on its own thread and stores the result in location. The loop spins
     * until the task finishes, with no time limit, holding the caller's thread meanwhile. On
     * interruption or task failure, the previous location value is returned.
     */
    private Location getLastKnownLocation() {
        ExecutorService executor = Executors.newFixedThreadPool(1);

        LastLocationTask locationFetcher = new LastLocationTask(NofService.getAppContext());
        FutureTask<Location> futureTask = new FutureTask<>(locationFetcher);
        executor.execute(futureTask);

        try {
            while (!futureTask.isDone()) {
            }

            location = futureTask.get();
            Logger.debug(TAG, "Done: " + location);
            executor.shutdown();

        } catch (InterruptedException | ExecutionException error) {
            //Handle fail case
            executor.shutdown();
        }

        return location;
    }

    /**
     * Hashes the MUID bytes with SHA-256 and keeps the last 16 characters of the hex form. It
     * returns empty when SHA-256 is unavailable.
     */
    private String getMUIDHash() {
        String muid = "";

        try {
            byte[] hash = sha256(NofService.getMuid().getBytes());
            muid = SharedPrefs.toHexString(hash);
            muid = muid.substring(Math.max(muid.length() - 16, 0));
        } catch (NoSuchAlgorithmException e) {
        }

        return muid;
    }

    private String getPostingDate() {
        DateFormat dateFormat = new SimpleDateFormat("MMdd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    private String getRetrievalRef(String stan) {
        String retrievalRef = "000000" + stan;
        return retrievalRef;
    }

    private String getStan() {
        DateFormat dateFormat = new SimpleDateFormat("HHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * MMdd of the current date. It serves as both posting and transaction date in the gateway
     * requests.
     */
    private String getTxnDate() {
        DateFormat dateFormat = new SimpleDateFormat("MMdd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * HHmmss read from the clock again, so it can differ from the STAN if a second passes between
     * the calls.
     */
    private String getTxnTime() {
        DateFormat dateFormat = new SimpleDateFormat("HHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Rolls the card to its next token when its transaction counter has reached the maximum, then
     * registers and runs KeyReplenishTask. On rollover the current encrypted TLV is saved with
     * counter max−1 and atcHexData, so max 10 saves 9, letting a later PIN flow validate a
     * cryptogram made with the old token. The card's token row is deleted. If tokens remain, the
     * counter resets to 0 and the next token entry becomes the card's encrypted TLV. Database
     * errors are only logged, and replenishment still starts.
     */
    final void houseKeepingJob(NOFCardData card, String atcHexData, com.zalnovex.nets.hcesdk.callback.StatusCallback callback) {
        Logger.debug(TAG, "houseKeepingJob start sdkCounter " + card.getSdkTxnCounter() + " maxCounter " + card.getSdkMaxCounter());
        int remainingToken = 0;
        if (card.getSdkTxnCounter() >= card.getSdkMaxCounter()) {
            int prevCounter = card.getSdkMaxCounter() - 1;
            storeEncryptedTLV(card.getEncryptedTLVs(), prevCounter, atcHexData);
            try {
                DB db = DB.getInstance();
                TokenData tokenData = db.getTokenData(card.getIssuerID(), card.getCardID());
                if (tokenData != null) {
                    Logger.debug(TAG, "Remove Token!");
                    db.deleteToken(tokenData);
                }
                remainingToken = db.getTokenCount(card.getIssuerID(), card.getCardID());
                Logger.debug(TAG, "housekeeping " + "remainingToken=" + remainingToken);
                if (remainingToken > 0) {
                    card.setSdkTxnCounter(0);
                    // Drops the used head of the list. The new head becomes the active encrypted
                    // TLV, and the shortened list is written to both list fields.
                    List<String> tokenIds = card.getWbkEncryptedTlv();
                    //Remove first TokenID
                    tokenIds.remove(0);
                    //Set next TokenID to card
                    Logger.debug(TAG, "Next TokenID: " + tokenIds.get(0));
                    card.setEncryptedTLVs(tokenIds.get(0));
                    card.setWbkEncryptedTlv(tokenIds);
                    card.setTokenDataEncryptedTlv(tokenIds);
                    db.updateNOFCardData(card);
                    Logger.debug(TAG, "Card:" + card.toDebugString() + "\n");
                }
            } catch (SQLException throwables) {
                Logger.debug(TAG, "housekeeping " + "sqlexception" + throwables.getMessage());
                throwables.printStackTrace();
            } catch (DBNotInitialisedException e) {
                Logger.debug(TAG, "housekeeping " + "db exception" + e.getMessage());
                e.printStackTrace();
            }
            Logger.debug(TAG, "Remaining Token: " + remainingToken);
        }
        final boolean[] completed = {false};
        com.zalnovex.nets.hcesdk.callback.StatusCallback flagOnlyCallback = new com.zalnovex.nets.hcesdk.callback.StatusCallback() {
            @Override
            public void failure(Object o) {
                completed[0] = true;
            }

            @Override
            public void success(Object o) {
                completed[0] = true;
            }
        };

        // With no callback, the task gets one that only sets a local flag. CardCheckRunnable
        // passes HousekeepingCallback, which starts performTransaction when replenishment reports.
        if (callback == null) {
            Logger.debug(TAG, "job with callback");
            Housekeeping.registerHousekeeper(KeyReplenishTask.class.getName(), new KeyReplenishTask(card, flagOnlyCallback));
        } else {
            Logger.debug(TAG, "job with callBackParam");
            Housekeeping.registerHousekeeper(KeyReplenishTask.class.getName(), new KeyReplenishTask(card, callback));
        }

        // The completion callback here only logs; the transaction is driven by the StatusCallback
        // given to KeyReplenishTask.
        Housekeeping.runHousekeeping(new Housekeeping.HousekeepingCallback() {
            @Override
            public void onHousekeepingDone() {
                Logger.debug(TAG, "CFA ReplenishTokenJob completed!");
            }
        });

        Logger.debug(TAG, "houseKeepingJob finish");
    }

    /**
     * Sends the PIN screen an intent on "<package>.action.cfapin", limited to this app's package.
     * The exponent is left-padded with zeros so it has the modulus's width.
     */
    private void launchCFAPinActivity(String serverRandom, String modulus, String exponent, String issuerId, String last4Digits, boolean pinRequiredFlag) {
        Context context = NofService.getAppContext();
        final String packageName = context.getPackageName();
        Intent intent = new Intent(packageName + ".action.cfapin");
        intent.setPackage(packageName);

        String paddediDSMOD = "";
        String paddedExponent = "";

        paddediDSMOD = modulus;

        // left-pad the exponent with zeros
        paddedExponent = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
        paddedExponent = paddedExponent + exponent;
        intent.putExtra("serverRandom", serverRandom);
        intent.putExtra("modulus", paddediDSMOD);
        intent.putExtra("exponent", paddedExponent);
        intent.putExtra("processType", "CFA");

        if (pinRequiredFlag) {
            intent.putExtra("message", "Invalid PIN. Please re-enter your card PIN");
        } else {
            intent.putExtra("message", "Please enter your card PIN");
        }

        intent.putExtra("issuerId", issuerId);
        intent.putExtra("last4digit", last4Digits);

        Logger.debug(TAG, "PIN exponent:" + paddedExponent);
        // FLAG_IMMUTABLE is added from Android 12, where a PendingIntent must state its
        // mutability. FLAG_CANCEL_CURRENT drops any earlier intent with the same request code.
        PendingIntent pIntent = PendingIntent.getActivity(context,
                REQUEST_CODE_LAUNCH_PIN_ACTIVITY, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            Logger.debug(TAG, "Send...");
            // A CanceledException is swallowed, and no failure is sent to statusCallback.
            pIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // ignored
        }
    }

    /**
     * Shows the progress screen for the PIN flow. FLAG_ACTIVITY_NEW_TASK is needed because it
     * starts from the application context, and performTransaction later broadcasts SCAN_COMPLETE.
     */
    private void launchRegistrationStartProgress() {
        Context context = NofService.getAppContext();
        Intent intent = new Intent(context, RegisterStartProgressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Decrypts the stored gateway key id and secret with the secure service provider in CTR mode
     * without padding, trims them and stores them in NofService. KeyRequestTask and
     * PinBlockSubmissionTask read them from there when constructed. Any exception ends the method
     * silently, leaving values not yet stored unchanged.
     */
    private void loadAPIGatewayParameters() throws com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException {
        CryptoHelper cryptoHelper = NetspayService.getInstance().getSecureServiceProvider();

        try {
            String encrypted = netspayService.get("AXWAY_API_ID");
            byte[] iv = new byte[16];
            String value = cryptoHelper.decryptStringWithWBKWithPadding(encrypted, iv, "CTR", "NoPadding").trim();
            NofService.setKeyId(value);

            encrypted = netspayService.get("AXWAY_SECRET");
            value = cryptoHelper.decryptStringWithWBKWithPadding(encrypted, new byte[16], "CTR", "NoPadding").trim();
            NofService.setSecretKey(value);

            Logger.debug(TAG, "getKeyId: '" + NofService.getKeyId() + "'");
            Logger.debug(TAG, "getSecretKey: '***'");
        } catch (Exception e) {
        }
    }

    /**
     * Parses back-to-back TLVs from hex until Tlv.parse returns null. A repeated tag keeps the
     * last value.
     */
    private void parseTLV(Map<EmvTag, Tlv> tlvMap, String hexData) {
        ByteArrayInputStream bais = new ByteArrayInputStream(SharedPrefs.hexToBytesPadded(hexData));
        Tlv tlv;
        while ((tlv = Tlv.parse(bais)) != null) {
            tlvMap.put(tlv.tag, tlv);
        }
    }

    /**
     * Derives the transaction cryptogram without host contact and returns Table02 plus Table05
     * through callback. It needs at least one token, else "9989". Inputs are the card's counter, a
     * fresh 8-byte random, the formatted location and IP, the MUID hash, MID, amount and txnType,
     * with twelve zeros as host timestamp. It then stores counter+1 and runs housekeeping. Library
     * exceptions become failures carrying their message, and the service-not-initialised one is
     * rethrown as the SDK's own type.
     */
    private void performPinNotRequiredflow(StatusCallback callback) throws com.quamera.nofsdk.exception.ServiceNotInitializedException {
        try {
            // Clears any saved TLV first, since this flow never validates against the previous
            // token.
            resetEncryptedTLV();

            netspayService = NetspayService.getInstance();
            DB db = DB.getInstance();
            NOFCardData nofCardData = db.getFirstNOFCard();

            String randomhex = SharedPrefs.toHex(netspayService.getRandomBytes(8));

            String _latitude = "";
            String _longitude = "";

            String[] latlong = gpsFormatISO8583(location);
            _latitude = latlong[0];
            _longitude = latlong[1];

            String _ipAddress = formatIPAddressISO8583(publicIp);
            String muid = getMUIDHash();
            Logger.debug(TAG, "NofService.getMid():" + mid);
            String mid = this.mid.substring(3, 10);
            Logger.debug(TAG, "MID:" + mid + "\n");
            final CryptogramHelper cryptogramHelper;
            Logger.debug(TAG, "ApplicationCryptogramHelper\n");
            cryptogramHelper = new CryptogramHelper();
            int countToken = db.getTokenCount(nofCardData.getIssuerID(), nofCardData.getNofCardID());
            Logger.debug(TAG, "Number of Token available: " + countToken);
            if (countToken == 0) {
                callback.failure("9989");
            } else {
                Logger.debug(TAG, "generateTransactionCryptogramNOF\n");
                // Get sdk TXN counter
                nofCardData = db.getFirstNOFCard();
                int sdkTxnCounter = nofCardData.getSdkTxnCounter();

                Logger.debug(TAG, "UUID(getTroubleshootingId):" + NofService.getTroubleshootingId() + "\n");
                String uuid = NofService.getTroubleshootingId();
                Logger.debug(TAG, "UUID:" + uuid + "\n");
                // Takes characters 16–31 of the troubleshooting id, so that id must hold at least
                // 32 characters.
                uuid = uuid.substring(16, 32);
                Logger.debug(TAG, "UUID 16:" + uuid + "\n");
                String transactionCryptogram = cryptogramHelper.deriveCryptogram(sdkTxnCounter, null, "000000000000", randomhex, _latitude, _longitude, _ipAddress, uuid, muid, mid, amount, txnType);
                Logger.debug(TAG, "transactionCryptogram:" + transactionCryptogram + "\n");
                // Table05 data is the ATC hex, derivation data, 28 zeros, the random and 0000.
                String tableData = cryptogramHelper.getAtc().getDataHex() + cryptogramHelper.getDerivationData() + "0000000000000000000000000000" + randomhex + "0000";
                Logger.debug(TAG, "txnCryptogramData:" + tableData + "\n");

                S126Table05 s126Table05 = new S126Table05(transactionCryptogram, tableData, SharedPrefs.repeatString(" ", 20));
                S126Table02 s126Table02 = generateS126Table02(location, publicIp);
                callback.success(s126Table02.toTlvString() + s126Table05.toTlvString());
                Logger.debug(TAG, "s126Table0205:" + s126Table02.toTlvString() + s126Table05.toTlvString() + "\n");

                nofCardData.setSdkTxnCounter(sdkTxnCounter + 1);
                db.updateNOFCardData(nofCardData);

                String sdkCounter_hex = cryptogramHelper.getAtc().getDataHex();
                // Housekeeping after the counter update lets a counter that now reaches the
                // maximum roll to the next token.
                houseKeepingJob(nofCardData, sdkCounter_hex, null);
            }

        } catch (com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException e) {
            throw new com.quamera.nofsdk.exception.ServiceNotInitializedException(e.getMessage());

        } catch (ForceUpdateException e) {
            callback.failure(e.getMessage());

        } catch (InvalidDataException e) {
            callback.failure("InvalidDataException: " + e.getMessage());

        } catch (NoActiveCardException e) {
            callback.failure("NoActiveCardException: " + e.getMessage());

        } catch (SQLException e) {
            callback.failure("SQLException: " + e.getMessage());

        } catch (DBNotInitialisedException e) {
            callback.failure("DBNotInitialisedException: " + e.getMessage());
        }
    }

    /**
     * Validates the host's Table53 cryptogram when required, then sends the key request and leaves
     * PIN entry pending. When houseKeepingJob saved a previous token's TLV, that TLV and
     * CFA_LAST_COUNTER are used for validation and for the later cryptogram, and savedTlvUsed
     * records this. Validation runs only for responseCode "U9"; other codes go straight to the key
     * request. Unless the key request succeeded, finally calls the pause hook onActivityPaused;
     * otherwise the PIN callbacks do.
     */
    private void performPinRequiredFlow(StatusCallback callback) throws com.quamera.nofsdk.exception.ServiceNotInitializedException {
        boolean keyRequestSent = false;
        try {
            netspayService = NetspayService.getInstance();
            // Must run before doKeyRequestProcess, because the request tasks read the key id and
            // secret from NofService when they are built. It reads the service assigned on the
            // line before.
            loadAPIGatewayParameters();
            DB db = DB.getInstance();
            NOFCardData nofCardData = db.getFirstNOFCard();

            // read the ATC from the card TLV
            Map<EmvTag, Tlv> cardTlvMap = new HashMap<>();
            parseTLV(cardTlvMap, CryptoUtil.getCardTlv(nofCardData));
            Tlv atcTlv = cardTlvMap.get(EmvTag.APPLICATION_TRANSACTION_COUNTER);

            Logger.debug(TAG, "Table53:");
            Logger.debug(TAG, "ResponseCode: " + responseCode);
            Logger.debug(TAG, "TxnCryptogram: " + txnCryptogram);

            // Check and do validate txnCryptogram
            if (txnCryptogram == null || txnCryptogram.equalsIgnoreCase("")) {
                callback.failure("9994");
            } else {
                // The ATC for the key request always comes from the current card TLV, even when
                // validation uses the saved one.
                String sdkCounter_hex = atcTlv.getDataHex();
                Logger.debug(TAG, "KeyRequest Current SDK Counter: " + sdkCounter_hex);
                // An empty string under CFA_ENCRYPTEDTLV means nothing was saved;
                // resetEncryptedTLV writes exactly that.
                if (!PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).getString("CFA_ENCRYPTEDTLV", "").equalsIgnoreCase("")) {
                    lastSdkCounter = PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).getInt("CFA_LAST_COUNTER", 0);
                    savedTlvUsed = true;
                    String lastATC = PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).getString("CFA_LAST_ATC", "");
                    Logger.debug(TAG, "LAST_SDK_COUNTER: " + lastSdkCounter);

                    String encryptedTLV = PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).getString("CFA_ENCRYPTEDTLV", "");
                    Logger.debug(TAG, "encryptedTLV: " + encryptedTLV);
                    String cardTlv = CryptoUtil.decryptTlv(encryptedTLV, "DEK1");
                    cardTlvMap = new HashMap<>();
                    parseTLV(cardTlvMap, cardTlv);
                } else {
                    lastSdkCounter = nofCardData.getSdkTxnCounter();
                    savedTlvUsed = false;
                    Logger.debug(TAG, "SDK_COUNTER_CARD: " + lastSdkCounter);
                }

                boolean validated = true;
                if (responseCode != null) {
                    if (responseCode.equalsIgnoreCase("U9")) {
                        validated = validateCryptogram(cardTlvMap.get(EmvTag.ICC_SESSION_KEY));
                    }
                }
                if (validated) {
                    // The saved TLV is cleared once validation has passed, while lastSdkCounter
                    // and savedTlvUsed keep what the PIN callbacks need.
                    resetEncryptedTLV();
                    if (!doKeyRequestProcess(nofCardData, sdkCounter_hex, callback)) {
                        return;
                    }
                    // PIN entry is pending; the PIN callbacks pause VGuard when it ends
                    keyRequestSent = true;
                } else {
                    callback.failure("Cryptogram verification failed!");
                }
            }

        } catch (com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException e) {
            throw new com.quamera.nofsdk.exception.ServiceNotInitializedException(e.getMessage());

        } catch (SQLException e) {
            callback.failure(e.getMessage());

        } catch (DBNotInitialisedException e) {
            callback.failure(e.getMessage());

        } catch (SecureServiceProviderNotInitializedException e) {
            callback.failure(e.getMessage());

        } finally {
            if (!keyRequestSent) {
                VGuardService.onActivityPaused();
            }
        }
    }

    /**
     * Called from HousekeepingCallback. The no-PIN flow calls the pause hook as soon as it
     * returns, while the PIN flow leaves that to its own finally or to the PIN callbacks. A
     * ServiceNotInitializedException from either flow is logged and reported as "9995".
     */
    final void performTransaction() {
        Logger.debug(TAG, "perform trans isPinRequired=" + pinRequired);
        try {
            if (pinRequired) {
                performPinRequiredFlow(statusCallback);
            } else {
                performPinNotRequiredflow(statusCallback);
                VGuardService.onActivityPaused();
            }
        } catch (com.quamera.nofsdk.exception.ServiceNotInitializedException e) {
            Logger.error(TAG, e.getMessage());
            statusCallback.failure("9995");
        } finally {
            if (pinRequired) {
                // Only the PIN flow showed the progress screen, so only it broadcasts
                // SCAN_COMPLETE. The broadcast goes out on the main thread, also after a failure.
                new Handler(Looper.getMainLooper()).post(() -> notifyScanComplete());
            }
            Logger.debug(TAG, "perform transaction finally{}:" + "invoke");
        }
    }

    /**
     * Writes the empty markers: no saved TLV, counter 0 and an empty ATC. Each key is applied in
     * its own edit.
     */
    private void resetEncryptedTLV() {
        PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).edit().putString("CFA_ENCRYPTEDTLV", "").apply();
        PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).edit().putInt("CFA_LAST_COUNTER", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).edit().putString("CFA_LAST_ATC", "").apply();
    }

    private void sendBroadcastScanComplete() {
        Context context = NofService.getAppContext();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Logger.debug(TAG, "Send Broadcast finish Scan");
        lbm.sendBroadcast(new Intent(RegisterStartProgressActivity.SCAN_COMPLETE));
    }

    private byte[] sha256(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(data);
        return digest;
    }

    /**
     * Saves the rolled-over token's encrypted TLV, its last counter and its ATC for the next PIN
     * flow. Only houseKeepingJob calls it.
     */
    private void storeEncryptedTLV(String encryptedTlvs, int lastSdkCounter, String lastAtc) {
        PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).edit().putString("CFA_ENCRYPTEDTLV", encryptedTlvs).apply();
        PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).edit().putInt("CFA_LAST_COUNTER", lastSdkCounter).apply();
        PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).edit().putString("CFA_LAST_ATC", lastAtc).apply();
    }

    /**
     * Recomputes the Table53 cryptogram with the ICC session key from the card TLV and compares it
     * to the one received. Returns false when Table53 does not parse.
     */
    private boolean validateCryptogram(Tlv sessionKeyTlv) {
        boolean result = false;
        Table53Data table53Data = new Table53Data(txnCryptogram);
        try {
            table53Data.parse();
        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
            return result;
        }

        String muid = getMUIDHash();

        Logger.debug(TAG, "NofService.getMid():" + mid);
        String mid = this.mid.substring(3, 10);
        Logger.debug(TAG, "MID:" + mid + "\n");

        Logger.debug(TAG, "UUID(getTroubleshootingId):" + NofService.getTroubleshootingId() + "\n");
        String uuid = NofService.getTroubleshootingId();
        Logger.debug(TAG, "UUID:" + uuid + "\n");
        uuid = uuid.substring(16, 32);
        Logger.debug(TAG, "UUID 16:" + uuid + "\n");

        // default latitude, longitude and IP fields
        String data = table53Data.getSdkCounter() + table53Data.getMukTimestamp() + table53Data.getNetsHostTimestamp() + table53Data.getUnpredictedNumber().substring(16, table53Data.getUnpredictedNumber().length())
                + "0D000000BBB" + "0D000000BBB" + "0D0D0D0BBBBBBBB" + uuid + muid + mid + amount + txnType;
        String computedAc = computeAC(
                // data string (padded)
                data,
                // txnCryptogramKey
                sessionKeyTlv.getDataHex());
        Logger.debug(TAG, "Calculated txnCryptogram: " + computedAc);
        Logger.debug(TAG, "Table53    txnCryptogram: " + table53Data.getTxnCryptogram());
        // The received value is compared ignoring case. A null from computeAC, for odd-length
        // data, never matches.
        if (table53Data.getTxnCryptogram().toUpperCase(Locale.US).equalsIgnoreCase(computedAc)) {
            Logger.debug(TAG, "Table53 VERIFIED OK!");
            result = true;
        } else {
            Logger.debug(TAG, "Table53 VERIFIED FAILED!");
            result = false;
        }
        return result;
    }

    /**
     * A method to generate S126Table02 object
     *
     * @param location  the device current location information
     * @param ipAddress the device current ip address
     * @return the {@link S126Table02} object
     */
    public S126Table02 generateS126Table02(Location location, String ipAddress) {

        // Table02 uses interface "P" and capability "S". The device agent is the troubleshooting
        // id followed by the device model.
        String interfaceDevice = "P";
        String deviceCapability = "S";

        String latitude = "";
        String longitude = "";
        String ipInformation = "";

        String deviceAgent = NofService.getTroubleshootingId() + SharedPrefs.deviceModel();

        // Coordinates are plain decimal text fixed to 11 characters with spaces, unlike the D/F/B
        // form used in the cryptogram data.
        if (location != null) {
            latitude = SharedPrefs.fixLength(location.getLatitude() + "", 11, ' ');
            longitude = SharedPrefs.fixLength(location.getLongitude() + "", 11, ' ');
        } else {
            latitude = "0.000000" + SharedPrefs.padWithChar(" ", 3, ' ');
            longitude = "0.000000" + SharedPrefs.padWithChar(" ", 3, ' ');
        }

        if (SharedPrefs.isEmpty(ipAddress)) {
            ipInformation = SharedPrefs.fixLength(" ", 15, ' ');
        } else {
            int diff = 15 - ipAddress.length();
            ipInformation = ipAddress + SharedPrefs.fixLength(" ", diff, ' ');
        }

        return new S126Table02(interfaceDevice, deviceCapability, deviceAgent, latitude, longitude, ipInformation, null);
    }

    private void startPinEntry(String serverRandom, String modulus, String exponent, NOFCardData card, boolean pinRequiredFlag) {
        launchCFAPinActivity(serverRandom, modulus, exponent, card.getIssuerID(), card.getFpanLast4Digits(), pinRequiredFlag);
    }

    /**
     * Checks and pads the amount, then starts the security and card checks. The rest runs
     * asynchronously and reports through statusCallback. A non-digit or over-12-digit amount
     * reports "9983" and calls the pause hook, and an uninitialised NofService throws. For
     * example, "1500" becomes "000000001500".
     */
    @Override
    public void invoke(StatusCallback statusCallback) throws com.quamera.nofsdk.exception.ServiceNotInitializedException {

        this.statusCallback = statusCallback;

        // At least one digit is required, so an empty amount also fails.
        Pattern numeric = Pattern.compile("([0-9])+");
        if (!(numeric.matcher(amount).matches()) || amount.length() > 12) {
            statusCallback.failure("9983"); // Invalid Amount
            VGuardService.onActivityPaused();
        } else {
            if (amount.length() < 12) {
                amount = "000000000000".substring(0, 12 - amount.length()) + amount;
            }

            if (!NofService.isInitialized()) {
                throw new com.quamera.nofsdk.exception.ServiceNotInitializedException("The NOF Service has not been initialized while calling CFA.invoke");
            } else {
                if (pinRequired) {
                    launchRegistrationStartProgress();
                }
                SdkInitializer initializer = new SdkInitializer();
                // SdkInitializer receives the SecurityCheckTask whose execute starts the card
                // check.
                initializer.scanPreviousJobs(this, new SecurityCheckTask(this, statusCallback));
            }
        }
    }

    /**
     * Called when PIN entry fails. "9992" is passed on as is, and any other result is reported as
     * "9998". The card then records the used counter plus one unless savedTlvUsed is set, and
     * housekeeping runs. The saved TLV is cleared and the pause hook is called even when the
     * database calls fail.
     */
    @Override
    public void pinBlockFailure(String result) {
        NofService.setCFAInstance(null);
        Logger.debug(TAG, "CFA:pinBlockFailure : " + result);
        if (result.equalsIgnoreCase("9992")) {
            statusCallback.failure("9992");
        } else {
            statusCallback.failure("9998");
        }

        try {
            DB db = DB.getInstance();
            NOFCardData nofCardData = db.getFirstNOFCard();
            // Set sdk counter + 1, unless validation used a saved TLV
            if (!savedTlvUsed) {
                nofCardData.setSdkTxnCounter(lastSdkCounter + 1);
            }
            db.updateNOFCardData(nofCardData);
            houseKeepingJob(nofCardData, "", null);
        } catch (DBNotInitialisedException e) {
        } catch (SQLException e) {
        } finally {
            resetEncryptedTLV();
            VGuardService.onActivityPaused();
        }
    }

    /**
     * Called with the PIN block from the PIN screen. It sends the block with the stan, retrieval
     * reference, dates and troubleshooting id saved by doKeyRequestProcess. On a "000" response it
     * derives the cryptogram, reports Table02 plus Table05, stores the counter and runs
     * housekeeping. Listed exceptions are reported with their message, and finally always clears
     * the saved TLV and calls the pause hook.
     */
    @Override
    public void pinBlockSuccess(String pinBlock, int pinLength, String clientRandom) {
        try {
            NofService.setCFAInstance(this);
            Logger.debug(TAG, ">>>>>>>CFA:pinBlockSuccess : " + pinBlock);
            Logger.debug(TAG, ">>>>>>>CFA:pinLength : " + pinLength);
            Logger.debug(TAG, ">>>>>>>CFA:clientRandom : " + clientRandom);
            DB db = DB.getInstance();
            NOFCardData nofCardData = db.getFirstNOFCard();
            Map<EmvTag, Tlv> cardTlvMap = new HashMap<>();
            parseTLV(cardTlvMap, CryptoUtil.getCardTlv(nofCardData));
            Tlv atcTlv = cardTlvMap.get(EmvTag.APPLICATION_TRANSACTION_COUNTER);

            // Table data is the PIN block, client random, PIN length as two hex digits and 30
            // spaces; length 6 gives "06" and 12 gives "0C".
            String tableData = pinBlock + clientRandom + String.format("%02X", pinLength) + SharedPrefs.repeatChar(' ', 30);
            Logger.debug(TAG, "tableData: " + tableData);
            // atcHex is replaced by the current card TLV's ATC, not the value raised by
            // doKeyRequestProcess.
            atcHex = atcTlv.getDataHex();
            Logger.debug(TAG, "PINBLOCK Current SDK Counter: " + atcHex);
            ApiGatewayPINBlockSubmissionResponse response = doPinBlockSubmission(atcHex, stan, retrievalRef, txnDate, txnTime, troubleshootingId, tableData);

            if (response == null || response.getResponse_code() == null || !response.getResponse_code().toUpperCase(Locale.US).equalsIgnoreCase("000")) {
                if (response != null) {
                    statusCallback.failure("PinBlock Submission Failed with error code: " + response.getResponse_code());
                } else {
                    statusCallback.failure("PinBlock Submission Failed, No response from Server!");
                }

            } else {

                String hostTimestamp = response.getHost_timestamp();
                String _latitude = "";
                String _longitude = "";

                String[] latlong = gpsFormatISO8583(location);
                _latitude = latlong[0];
                _longitude = latlong[1];

                String _ipAddress = formatIPAddressISO8583(publicIp);
                String muid = getMUIDHash();
                Logger.debug(TAG, "NofService.getMid():" + mid);
                String mid = this.mid.substring(3, 10);
                Logger.debug(TAG, "MID:" + mid + "\n");
                final CryptogramHelper cryptogramHelper;
                Logger.debug(TAG, "ApplicationCryptogramHelper\n");
                cryptogramHelper = new CryptogramHelper();

                Logger.debug(TAG, "generateTransactionCryptogramNOF\n");

                String uuid = NofService.getTroubleshootingId();
                Logger.debug(TAG, "UUID:" + uuid + "\n");
                uuid = uuid.substring(16, 32);
                Logger.debug(TAG, "UUID 16:" + uuid + "\n");
                Logger.debug(TAG, "PINBLOCK SUCCESS SDK_COUNTER: " + lastSdkCounter);
                // The cryptogram uses lastSdkCounter, the host timestamp from the response and
                // clientRandom from character 16. Table05 below carries the whole clientRandom.
                String transactionCryptogram = cryptogramHelper.deriveCryptogram(lastSdkCounter, null, hostTimestamp,
                        clientRandom.substring(16, clientRandom.length()),
                        _latitude, _longitude, _ipAddress, uuid, muid, mid, amount, txnType);
                Logger.debug(TAG, "transactionCryptogram:" + transactionCryptogram + "\n");
                String tableData1 = cryptogramHelper.getAtc().getDataHex() + cryptogramHelper.getDerivationData() + hostTimestamp + clientRandom + "0000";
                Logger.debug(TAG, "txnCryptogramData:" + tableData1 + "\n");

                S126Table05 s126Table05 = new S126Table05(transactionCryptogram, tableData1, SharedPrefs.repeatString(" ", 20));
                S126Table02 s126Table02 = generateS126Table02(location, publicIp);
                statusCallback.success(s126Table02.toTlvString() + s126Table05.toTlvString());
                Logger.debug(TAG, "s126Table0205:" + s126Table02.toTlvString() + s126Table05.toTlvString() + "\n");
                // The counter only advances when validation did not use a saved TLV. Otherwise
                // housekeeping already moved to the next token.
                if (!savedTlvUsed) {
                    nofCardData.setSdkTxnCounter(lastSdkCounter + 1);
                }
                db.updateNOFCardData(nofCardData);
                Logger.debug(TAG, "s126Table05:" + s126Table05.toTlvString() + "\n");

                houseKeepingJob(nofCardData, cryptogramHelper.getAtc().getDataHex(), null);
            }

        } catch (InvalidDataException e) {
            statusCallback.failure(e.getMessage());

        } catch (ForceUpdateException e) {
            statusCallback.failure(e.getMessage());

        } catch (com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException e) {
            statusCallback.failure(e.getMessage());

        } catch (NoActiveCardException e) {
            statusCallback.failure(e.getMessage());

        } catch (NoSuchAlgorithmException e) {
            statusCallback.failure(e.getMessage());

        } catch (IOException e) {
            statusCallback.failure(e.getMessage());

        } catch (SQLException e) {
            statusCallback.failure(e.getMessage());

        } catch (DBNotInitialisedException e) {
            statusCallback.failure(e.getMessage());

        } catch (SecureServiceProviderNotInitializedException e) {
            statusCallback.failure(e.getMessage());

        } finally {
            resetEncryptedTLV();
            VGuardService.onActivityPaused();
        }
    }

    /**
     * Formats coordinates for the cryptogram data: each is cut to 11 characters, "." becomes D,
     * "-" becomes F, and B fills up to 11. For example, -6.2 gives "F6D2BBBBBBB" and 1.3521 gives
     * "1D3521BBBBB". A null location gives "0D000000BBB" for both.
     */
    private String[] gpsFormatISO8583(Location location) {

        String latitude = "";
        String longitude = "";
        String[] latlong = new String[]{"", ""};

        if (location == null) {
            latitude = "0D000000BBB";
            longitude = "0D000000BBB";
        } else {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());

            // Cutting happens before replacement, which keeps the length, since each swap is one
            // character for one.
            if (latitude.length() > 11) latitude = latitude.substring(0, 11);

            latitude = latitude.replace(".", "D");
            latitude = latitude.replace("-", "F");
            StringBuffer sb = new StringBuffer(latitude);
            while (sb.length() < 11) {
                sb.append('B');
            }

            latitude = sb.toString();

            if (longitude.length() > 11) longitude = longitude.substring(0, 11);

            longitude = longitude.replace(".", "D");
            longitude = longitude.replace("-", "F");
            StringBuffer sb1 = new StringBuffer(longitude);
            while (sb1.length() < 11) {
                sb1.append('B');
            }

            longitude = sb1.toString();
        }

        latlong[0] = latitude;
        latlong[1] = longitude;

        return latlong;
    }

    /**
     * Callable that sends the signed key request and returns the parsed public key response, or
     * null when there is no response body. URL, key id and secret are read from NofService when
     * the task is built, and the host MID is the outer mid field.
     */
    public class KeyRequestTask implements Callable {

        public String url = NofService.getAxwayURL() + "/keyrequest";
        public String keyId = NofService.getKeyId();
        public String secretKey = NofService.getSecretKey();
        public String sdkCounter = "";
        public String stan = "";
        public String retrievalRef = "";
        public String transactionDate = "";
        public String transactionTime = "";
        public String uuid = "";
        public boolean pinRequired = false;

        public KeyRequestTask(String sdkCounter, String stan, String retrievalRef, String transactionDate, String transactionTime, String uuid, boolean pinRequired) {
            this.sdkCounter = sdkCounter;
            this.stan = stan;
            this.retrievalRef = retrievalRef;
            this.transactionDate = transactionDate;
            this.transactionTime = transactionTime;
            this.uuid = uuid;
            this.pinRequired = pinRequired;
        }

        @Override
        public Object call() throws Exception {

            ApiGatewayPublicKeyResponse response = null;

            ApiGatewayPublicKeyRequest request = new ApiGatewayPublicKeyRequest();
            request.setStan(stan);

            // Condition 80 when responseCode was "55", else 79.
            if (pinRequired) {
                request.setCondition_code("80");
            } else {
                request.setCondition_code("79");
            }

            request.setHost_mid(mid);
            request.setMessage_type("0800");
            request.setPosting_date(transactionDate);
            request.setRetrieval_ref(retrievalRef);
            request.setSDK_counter(sdkCounter);
            request.setTransaction_date(transactionDate);
            request.setTransaction_time(transactionTime);
            request.setUuid(uuid);
            Logger.debug(TAG, "KeyRequest Values : " + request.toString());

            GsonBuilder gsonBuilder = new GsonBuilder();
            // Final, transient and static fields are left out of the JSON, both when writing the
            // request and when reading the response.
            gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            Gson gson = gsonBuilder.create();

            String payload = gson.toJson(request);

            Logger.debug(TAG, "payload Values : " + payload);

            // The Sign header is Base64 without line wraps of SHA-256 over the JSON payload
            // followed by the secret. The secret itself is not sent.
            String baseUrl = payload + secretKey;
            byte[] hashBytes = sha256(baseUrl.getBytes());
            String base64Sign = Base64.encodeToString(hashBytes, Base64.NO_WRAP);
            Logger.debug(TAG, "base64Sign:" + base64Sign);

            HashMap<String, String> mmap = new HashMap<>();
            mmap.put("KeyId", keyId);
            mmap.put("Sign", base64Sign);

            // Blocks on the HTTP call, and doKeyRequest bounds it with its 30-second wait.
            Response httpResponse = okhttpHelper.sendPostRequestSynchronous(url, null, mmap, payload);

            if (httpResponse != null && httpResponse.body() != null) {
                GsonBuilder gsonBuilder2 = new GsonBuilder();
                gsonBuilder2.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                Gson gson2 = gsonBuilder2.create();
                String result = httpResponse.body().string();
                response = gson2.fromJson(result, ApiGatewayPublicKeyResponse.class);
                Logger.debug(TAG, "ApiGatewayPublicKeyResponse Values : " + response.toString());
            } else {
                Exception error = new Exception("Key Request Failed!");
            }

            return response;
        }
    }

    /**
     * Signs and sends like KeyRequestTask, but with condition code 81 and the PIN table data,
     * posted to the pinblocksubmission path.
     */
    public class PinBlockSubmissionTask implements Callable {

        public String url = NofService.getAxwayURL() + "/pinblocksubmission";
        public String keyId = NofService.getKeyId();
        public String secretKey = NofService.getSecretKey();
        public String sdkCounter;
        public String stan;
        public String retrievalRef;
        public String transactionDate;
        public String transactionTime;
        public String uuid;
        public String tableData;

        public PinBlockSubmissionTask(String sdkCounter, String stan, String retrievalRef, String transactionDate, String transactionTime, String uuid, String tableData) {
            this.sdkCounter = sdkCounter;
            this.stan = stan;
            this.retrievalRef = retrievalRef;
            this.transactionDate = transactionDate;
            this.transactionTime = transactionTime;
            this.uuid = uuid;
            this.tableData = tableData;
        }

        @Override
        public Object call() throws Exception {

            ApiGatewayPINBlockSubmissionResponse response = null;

            ApiGatewayPINBlockSubmissionRequest request = new ApiGatewayPINBlockSubmissionRequest();
            request.setStan(stan);
            request.setCondition_code("81");
            request.setHost_mid(mid);
            request.setMessage_type("0800");
            request.setPosting_date(transactionDate);
            request.setRetrieval_ref(retrievalRef);
            request.setSDK_counter(sdkCounter);
            request.setTransaction_date(transactionDate);
            request.setTransaction_time(transactionTime);
            request.setUuid(uuid);
            request.setTable_data(tableData);
            Logger.debug(TAG, "PinBlockSubmission Values : " + request.toString());

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            Gson gson = gsonBuilder.create();

            String payload = gson.toJson(request);

            Logger.debug(TAG, "payload Values : " + payload);

            String baseUrl = payload + secretKey;
            byte[] hashBytes = sha256(baseUrl.getBytes());
            String base64Sign = Base64.encodeToString(hashBytes, Base64.NO_WRAP);
            Logger.debug(TAG, "base64Sign:" + base64Sign);

            HashMap<String, String> mmap = new HashMap<>();
            mmap.put("KeyId", keyId);
            mmap.put("Sign", base64Sign);

            Response httpResponse = okhttpHelper.sendPostRequestSynchronous(url, null, mmap, payload);

            if (httpResponse != null && httpResponse.body() != null) {
                GsonBuilder gsonBuilder2 = new GsonBuilder();
                gsonBuilder2.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                Gson gson2 = gsonBuilder2.create();
                String result = httpResponse.body().string();
                response = gson2.fromJson(result, ApiGatewayPINBlockSubmissionResponse.class);
                Logger.debug(TAG, "ApiGatewayPINBlockSubmissionResponse Values : " + response.toString());
            } else {
                Exception error = new Exception("PinBlock Submission Failed!");
            }

            return response;
        }
    }
}
