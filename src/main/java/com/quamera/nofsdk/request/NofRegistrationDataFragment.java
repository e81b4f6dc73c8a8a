/*
 * Runs a card registration as a retained fragment: it fetches the device's public IP on a worker,
 * then calls the registration send, and later decrypts the host's JWE replies passed to the public
 * onReceive methods. A registration reply either hands the view what it needs to collect a PIN,
 * after which loadOtpPage sends a PIN request, or goes straight to saving the card. On success a
 * card record is encrypted through the shared NofRegistrationState helper and written to DB, and
 * two S126 tables are joined into the string given to onRegistrationCompleted. The view is held
 * weakly, and each callback to it is skipped or logged when it is gone. registrationResponse must
 * be set by a registration reply before the PIN request can be built.
 */
package com.quamera.nofsdk.request;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.OkhttpHelper;
import com.zalnovex.netspay.host.message.MAPNofRegistrationPinRequest;
import com.zalnovex.netspay.host.message.MAPNofRegistrationPinResponse;
import com.zalnovex.netspay.host.message.MAPNofRegistrationRequest;
import com.zalnovex.netspay.host.message.MAPNofRegistrationResponse;
import com.zalnovex.netspay.host.message.MAPSecureResponse;
import com.zalnovex.netspay.task.NofRegistrationPinTask;
import com.zalnovex.netspay.task.NofRegistrationTask;
import com.google.gson.Gson;
import com.quamera.nofsdk.model.S126Table01;
import com.quamera.nofsdk.model.S126Table02;
import com.quamera.nofsdk.util.CryptoUtil;
import com.quamera.nofsdk.util.JweDecryptor;
import com.quamera.nofsdk.util.NetworkChecker;
import com.quamera.nofsdk.util.NofRegistrationState;
import com.quamera.nofsdk.util.PublicIpFetcher;
import com.quamera.nofsdk.util.Logger;
import com.quamera.nofsdk.util.SharedPrefs;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Kept across activity recreation by setRetainInstance, so its tasks and the stored registration
 * reply survive while the view is swapped through setView.
 */
public class NofRegistrationDataFragment extends Fragment {
    public static final String TAG = NofRegistrationDataFragment.class.getName();
    /**
     * Weak so the retained fragment does not keep a destroyed view alive; each use checks both the
     * reference and its target for null.
     */
    public WeakReference<RegistrationView> viewRef;
    public OkhttpHelper httpHelper;
    public Gson gson;
    /**
     * Shared state for building requests and cards: awaitDeviceIp writes the public IP into its
     * reserved field, which buildS126Table02 later reads, and both save paths take KCV values and
     * gson from it.
     */
    public NofRegistrationState helper;
    /**
     * Kept so that a second send while this task's status is RUNNING is dropped; a finished task
     * is replaced by a new one.
     */
    public NofRegistrationTask registrationTask;
    public NofRegistrationPinTask pinRegistrationTask;
    /**
     * Set only by onReceiveRegistrationResponseJwe; sendRegistrationPinRequest reads its customer
     * info id and key session id from it, so the PIN request depends on a registration reply
     * having arrived first.
     */
    public MAPNofRegistrationResponse registrationResponse;

    /**
     * Framework recreation uses this empty constructor, which leaves every field null; newInstance
     * and setView are what fill them in.
     */
    public NofRegistrationDataFragment() {

    }

    /**
     * Wires the view, HTTP helper, gson and a fresh NofRegistrationState into one fragment, and
     * marks it retained so this state outlives configuration changes.
     */
    public static NofRegistrationDataFragment newInstance(RegistrationView argView, OkhttpHelper argHttpHelper, Gson argGson) {
        NofRegistrationDataFragment fragment = new NofRegistrationDataFragment();
        fragment.viewRef = new WeakReference<>(argView);
        fragment.httpHelper = argHttpHelper;
        fragment.gson = argGson;
        fragment.helper = new NofRegistrationState(argGson);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Routes a failure message to onRegistrationError, and only logs it when the view is gone.
     */
    private void onError(String _error) {
        if (viewRef != null && this.viewRef.get() != null) {
            Logger.debug(TAG, "onError called: " + _error);
            (this.viewRef.get()).onRegistrationError(_error);
        } else {
            Logger.debug(TAG, "View reference was null");
        }
    }

    /**
     * Starts the chain of IP fetch, wait and registration send; it returns at once, and the send
     * happens on a worker thread.
     */
    public void loadRegistrationPage() {
        Logger.debug(TAG, "Thread is running");
        getDeviceIp();
    }

    /**
     * Sends the PIN request and maps its callback onto the two PIN request view methods; both
     * results are dropped when the view is gone.
     */
    public void loadOtpPage(String argEncryptedPin, int argActualPinLength, String argRandomNum) {
        sendRegistrationPinRequest(argEncryptedPin, argActualPinLength, argRandomNum,
                new StatusCallback<String, String>() {
                    @Override
                    public void success(String o) {
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().onRegistrationPinRequestSuccess(o);
                        }
                    }

                    @Override
                    public void failure(String failure) {
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().onRegistrationPinRequestFailure(failure);
                        }
                    }
                });
    }
    /**
     * A one-thread pool runs the fetch while a separate plain thread blocks on its result, so the
     * caller never waits; awaitDeviceIp shuts the pool down once the wait ends.
     */
    private void getDeviceIp() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        // Creates an instance of Callable
        PublicIpFetcher ipFetcher = new PublicIpFetcher();
        FutureTask<String> futureTask = new FutureTask<>(ipFetcher);
        // This is the way you can pass the future object to executor
        executor.execute(futureTask);

        new Thread(() -> {
            // 3000 is the wait limit in milliseconds for the public IP.
            awaitDeviceIp(futureTask, 3000, executor);
        }).start();
    }

    private void awaitDeviceIp(FutureTask<String> futureTask, int timeout, ExecutorService executor) {
        try {
            String _publicIp = futureTask.get(timeout, TimeUnit.MILLISECONDS);
            Logger.debug(TAG, "_publicIp: " + _publicIp);
            helper.reserved = _publicIp;
            executor.shutdown(); // Manually shutting down
        } catch (InterruptedException | ExecutionException e) {
            if (helper == null) {
                viewRef.get().onRegistrationError("Failed get device IP");
            } else {
                helper.reserved = "0.0.0.0";
            }
            executor.shutdown(); // terminates further execution
        } catch (TimeoutException e) {
            if (helper == null) {
                viewRef.get().onRegistrationError("Failed get device IP");
            } else {
                helper.reserved = "0.0.0.0";
            }
            executor.shutdown(); // terminates further execution
        } finally {
            Logger.debug(TAG, "calling registration");
            // Runs on the waiting thread, not the caller's, after every outcome including both
            // error branches.
            doSendRegistrationRequest();
        }
    }

    /**
     * Builds the PIN request from the stored registration reply, the helper and NofService values,
     * then posts it to the registration URL plus /nofRegPin. It returns without calling back when
     * a PIN task is running, so a repeated request gets no callback at all.
     */
    private void sendRegistrationPinRequest(String argEncryptedPin, int argActualPinLength, String argRandomNum, StatusCallback<String, String> argCallback) {
        if (pinRegistrationTask != null && pinRegistrationTask.getStatus() == AsyncTask.Status.RUNNING) {
            // still processing
            return;
        }
        if (!NetworkChecker.isNetworkAvailable(NofService.getAppContext())) {
            // "9979" is reported when there is no network, and the request is not attempted.
            argCallback.failure("9979");
            return;
        }
        MAPNofRegistrationResponse response = this.registrationResponse;
        MAPNofRegistrationPinRequest registrationPinRequest = new MAPNofRegistrationPinRequest();
        try {
            NetspayService netspayService = NetspayService.getInstance();
            // If getMapPublicKey returns null, the resulting NullPointerException is caught below
            // and the request is sent as null.
            registrationPinRequest.setMapPubKeyId(netspayService.getMapPublicKey().getId());
            // A null registrationResponse throws here, before the remaining fields are set, so the
            // catch sends null.
            registrationPinRequest.setCustomerInfoId(response.getCustomerInfoId());
            helper.fillRegistrationPinRequest(netspayService, registrationPinRequest);
            registrationPinRequest.setMid(NofService.getMid());
            registrationPinRequest.setAid(NofService.getPackageName());
            registrationPinRequest.setMuid(NofService.getMuid());
            registrationPinRequest.setUuid(NofService.getTroubleshootingId());
            registrationPinRequest.setDeviceInfo(SharedPrefs.getDeviceInfo());
            registrationPinRequest.setPinBlockData(argEncryptedPin);
            registrationPinRequest.setClientRandom(argRandomNum);
            // The length is sent as a decimal string, so 6 becomes "6".
            registrationPinRequest.setActualPinLength("" + argActualPinLength);
            registrationPinRequest.setKeySessionId(response.getKeySessionId());
        } catch (Exception ex) {
            // a request that could not be built is sent as null
            registrationPinRequest = null;
        }
        // Gson writes a null request as the text null in this log line.
        Logger.debug(TAG, "registrationPinRequest:\n" + gson.toJson(registrationPinRequest));
        // A new task is made each time because an AsyncTask can only be executed once.
        pinRegistrationTask = new NofRegistrationPinTask(httpHelper, argCallback);
        pinRegistrationTask.setURL(NofService.getNofWebRegistrationUrl() + "/nofRegPin");
        Logger.debug(TAG, "NOF Web Registration URL: " + NofService.getNofWebRegistrationUrl() + "/nofRegPin");
        pinRegistrationTask.execute(registrationPinRequest);
    }

    /**
     * Maps the registration callback onto the two registration request view methods.
     */
    private void doSendRegistrationRequest() {
        this.sendRegistrationRequest(new StatusCallback<String, String>() {
            @Override
            public void success(String reqId) {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onRegistrationRequestSuccess(reqId);
                }
            }

            @Override
            public void failure(String error) {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onRegistrationRequestFailure(error);
                }
            }
        });
    }

    /**
     * This follows the same pattern as the PIN request: skip the call if a task is running, report
     * "9979" and return, and send null if building the request fails.
     */
    private void sendRegistrationRequest(StatusCallback<String, String> callback) {
        Logger.debug(TAG, "sendRegistrationRequest");

        if (registrationTask != null && registrationTask.getStatus() == AsyncTask.Status.RUNNING) {
            // still processing
            return;
        }

        if (!NetworkChecker.isNetworkAvailable(NofService.getAppContext())) {
            callback.failure("9979");
            return;
        }

        // Unlike the PIN request this carries no customer or session ids, so it needs no earlier
        // reply.
        MAPNofRegistrationRequest registrationRequest = new MAPNofRegistrationRequest();
        try {
            NetspayService netspayService = NetspayService.getInstance();
            registrationRequest.setMapPubKeyId(netspayService.getMapPublicKey().getId());
            // helper supplies the remaining fields; an exception from it or from the service nulls
            // the whole request.
            helper.fillRegistrationRequest(netspayService, registrationRequest);
            registrationRequest.setMid(NofService.getMid());
            registrationRequest.setAid(NofService.getPackageName());
            registrationRequest.setMuid(NofService.getMuid());
            registrationRequest.setUuid(NofService.getTroubleshootingId());
            registrationRequest.setDeviceInfo(SharedPrefs.getDeviceInfo());
        } catch (Exception ex) {
            // a request that could not be built is sent as null
            registrationRequest = null;
        }

        // Replaced on each send, which is what lets the RUNNING check at the top see this task.
        registrationTask = new NofRegistrationTask(httpHelper, callback);
        registrationTask.setURL(NofService.getNofWebRegistrationUrl() + "/nofReg");

        Logger.debug(TAG, "NOF Web Registration URL: " + NofService.getNofWebRegistrationUrl() + "/nofReg");

        registrationTask.execute(registrationRequest);
    }

    /**
     * Passes the provisioning key, a fixed PIN block string and the server random to the view's
     * doPinFlow; nothing is sent from here. A code other than 00 goes to onError with the reply's
     * debug text.
     */
    private void doPinRequiredFlow(MAPNofRegistrationResponse registrationResponse) {
        Logger.debug(TAG, "Doing Pin Required Flow");
        if (!"00".equalsIgnoreCase(registrationResponse.getRespCode())) {
            onError(registrationResponse.toDebugString());
            return;
        }

        Logger.debug(TAG, "doPinRequiredFlow MAPNofRegistrationResponse: " + registrationResponse.toDebugString());

        String netsPubKeyProvisioning = registrationResponse.getNetsPubKeyProvisioning();
        String serverRandomNum = registrationResponse.getServerRandomNum();
        // A constant literal, not taken from the reply.
        String encryptedPin = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000010001";

        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().doPinFlow(netsPubKeyProvisioning, encryptedPin, serverRandomNum);
        }
    }

    /**
     * Finishes the PIN path: on a 00 code it builds, encrypts and stores the card, then hands the
     * two tables' TLV text to the view.
     */
    private void handleRegistrationPinResponse(MAPNofRegistrationPinResponse registrationPinResponse) {
        Logger.debug(TAG, "Registration Pin Response: " + registrationPinResponse.toDebugString());
        Logger.debug(TAG, "Response Code: " + registrationPinResponse.getRespCode());
        if (!"00".equalsIgnoreCase(registrationPinResponse.getRespCode())) {
            Logger.debug(TAG, "Error occurred. Resp code not 00");
            onError(registrationPinResponse.toDebugString());
            return;
        }

        // Read before saving so the table 02 build can use it; it is null when there is no
        // context, no permission or no fix.
        Location lastKnownLocation = getLastKnownLocation();
        Logger.debug("com.quamera.nofsdk.o.g1", "Handling registration pin response");
        boolean responseOk = "00".equalsIgnoreCase(registrationPinResponse.getRespCode());
        // Stays null unless the save below succeeds; a null here turns into the store failure
        // message at the end.
        String returnData = null;
        // Each break leaves this block with returnData still null.
        saveCard:
        {
            if (!responseOk) {
                Logger.debug("com.quamera.nofsdk.o.g1", "Response code was not OK");
            } else {
                NOFCardData cardData = new NOFCardData();
                // Example: 123456 becomes 3456 through substring(2, 6); an eight-digit value is
                // kept whole, and a null date becomes the text null, four characters, also kept
                // whole.
                String regDate = "" + registrationPinResponse.getNofRegDate();
                // a six-digit registration date is cut to its last four digits
                String tableRegDate = regDate.length() == 6 ? regDate.substring(2, 6) : regDate;
                S126Table01 table01 = new S126Table01("310000", registrationPinResponse.getNofTid(), registrationPinResponse.getRrn(), tableRegDate,
                        registrationPinResponse.getNofRegTime(), registrationPinResponse.getAmt(), registrationPinResponse.getAuthCode(), null);
                S126Table02 table02 = helper.buildS126Table02(lastKnownLocation, helper.reserved);
                cardData.setAid(NofService.getAppId());
                cardData.setMid(NofService.getMid());
                cardData.setMuid(NofService.getMuid());
                cardData.setUuid(NofService.getTroubleshootingId());
                cardData.setTtlMins(registrationPinResponse.getTtl());
                cardData.setNumberOfTokenPerDownload(registrationPinResponse.getNumTokensPerDownload());
                cardData.setNofCardID(registrationPinResponse.getNofCardID());
                cardData.setAuthCode(registrationPinResponse.getAuthCode());
                cardData.setRrn(registrationPinResponse.getRrn());
                cardData.setFpanLast4Digits(registrationPinResponse.getFpanLast4Digits());
                cardData.setNetsBizDate(registrationPinResponse.getNetsBizDate());
                cardData.setNofRegDate(registrationPinResponse.getNofRegDate());
                cardData.setNofRegTime(registrationPinResponse.getNofRegTime());
                cardData.setNofTid(registrationPinResponse.getNofTid());
                cardData.setIssuerID(registrationPinResponse.getIssuerId());
                cardData.setFpanLast4Digits(registrationPinResponse.getFpanLast4Digits());
                cardData.setProcCode(registrationPinResponse.getProcCode());
                cardData.setTokenDataEncryptedTlv(registrationPinResponse.getEncryptedTlv());
                cardData.setTokenDataTlvSign(registrationPinResponse.getTlvSign());
                cardData.setEncryptedTLVs(helper.gson.toJson(registrationPinResponse.getEncryptedTlv()));
                cardData.setTokenDataTlvSign(registrationPinResponse.getTlvSign());
                // This path takes the helper's stored KCV fields, while the no-PIN path reads kcv3
                // and kcv4.
                cardData.setKcv3(helper.storedKcv3);
                cardData.setKcv4(helper.storedKcv4);
                cardData.setSdkTxnCounter(0);
                // Returns the card to save, or null, which skips the insert and leaves returnData
                // null.
                NOFCardData preparedCardData = helper.encryptCardTlvs(cardData);
                if (preparedCardData == null) break saveCard;
                try {
                    // Set after encryption and just before the insert, with the transaction
                    // counter already 0.
                    preparedCardData.setSdkMaxCounter(1);
                    // A missing DB or an SQL error is logged and skips the return data; other
                    // runtime exceptions propagate to the caller's catch, which reports not found.
                    DB.getInstance().createNOFCard(preparedCardData);
                } catch (SQLException ex) {
                    Logger.logException("com.quamera.nofsdk.o.g1", ex);
                    break saveCard;
                } catch (DBNotInitialisedException ex) {
                    Logger.logException("com.quamera.nofsdk.o.g1", ex);
                    break saveCard;
                }
                Logger.debug("com.quamera.nofsdk.o.g1", "Saved Card Data:\n" + preparedCardData.toDebugString());
                Logger.debug("com.quamera.nofsdk.o.g1", "S126 Table 01 data: " + table01.toDebugString());
                Logger.debug("com.quamera.nofsdk.o.g1", "S126 Table 02 data: " + table02.toDebugString());
                // Table 01 TLV text followed directly by table 02, with no separator.
                returnData = table01.toTlvString() + table02.toTlvString();
                Logger.debug("com.quamera.nofsdk.o.g1", "Return data:\n" + returnData);
            }
        }
        // Checked after saving, so the card is stored even when no view is left to hear about it.
        if (viewRef == null || viewRef.get() == null) {
            Logger.debug(TAG, "View Reference is null!");
            return;
        }
        // SharedPrefs.isEmpty decides success, so any non-empty TLV text counts as completed.
        if (!SharedPrefs.isEmpty(returnData)) {
            Logger.debug(TAG, "Registration Finished\nReturn Data: " + returnData);
            this.viewRef.get().onRegistrationCompleted(returnData);
        } else this.viewRef.get().onRegistrationError("Failed to store card data!");
    }

    /**
     * Sorts a decrypted registration reply: fills in a fixed server random when it is null or
     * blank, rejects codes other than 00, then branches on isPinRequired.
     */
    private void handleRegistrationResponse(MAPNofRegistrationResponse registrationResponse) {
        String isPinRequired = registrationResponse.getIsPinRequired();
        if (registrationResponse.getServerRandomNum() == null || registrationResponse.getServerRandomNum().trim().equalsIgnoreCase("")) {
            // Done before the code check on the same object held in registrationResponse, so the
            // stored reply carries this value too.
            registrationResponse.setServerRandomNum("1234567890123456");
        }

        if (!"00".equals(registrationResponse.getRespCode())) {
            onError(registrationResponse.toDebugString());
            return;
        }

        // Example: "y" or "Y" goes to the PIN flow, "n" or "N" to the direct save, and null or any
        // other value to onRegistrationError without going through onError's logging.
        if ("Y".equalsIgnoreCase(isPinRequired)) {
            doPinRequiredFlow(registrationResponse);
        } else if ("N".equalsIgnoreCase(isPinRequired))
            doPinNotRequiredFlow(registrationResponse);
        else if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onRegistrationError("Is Pin Required is undefined value");
        }
    }

    /**
     * Same save as the PIN path but filled from the registration reply itself, without a
     * tokens-per-download count, and using the helper's kcv3 and kcv4.
     */
    private void doPinNotRequiredFlow(MAPNofRegistrationResponse registrationResponse) {
        Logger.debug(TAG, "Doing Pin Not Required Flow");
        Logger.debug(TAG, "Registration Response: " + registrationResponse.toDebugString());
        Logger.debug(TAG, "Response Code: " + registrationResponse.getRespCode());
        if (!"00".equalsIgnoreCase(registrationResponse.getRespCode())) {
            Logger.debug(TAG, "Error occurred. Resp code not 00");
            onError(registrationResponse.toDebugString());
            return;
        }

        Location lastKnownLocation = getLastKnownLocation();
        Logger.debug("com.quamera.nofsdk.o.g1", "Handling registration No Pin Required response");
        boolean responseOk = "00".equalsIgnoreCase(registrationResponse.getRespCode());
        String returnData = null;
        saveCard:
        {
            if (!responseOk) {
                Logger.debug("com.quamera.nofsdk.o.g1", "Response code was not OK");
            } else {
                NOFCardData cardData = new NOFCardData();
                String regDate = "" + registrationResponse.getNofRegDate();
                // a six-digit registration date is cut to its last four digits
                String tableRegDate = regDate.length() == 6 ? regDate.substring(2, 6) : regDate;
                S126Table01 table01 = new S126Table01("310000", registrationResponse.getNofTid(), registrationResponse.getRrn(), tableRegDate,
                        registrationResponse.getNofRegTime(), registrationResponse.getAmt(), registrationResponse.getAuthCode(), null);
                S126Table02 table02 = helper.buildS126Table02(lastKnownLocation, helper.reserved);
                cardData.setAid(NofService.getAppId());
                cardData.setMid(NofService.getMid());
                cardData.setMuid(NofService.getMuid());
                cardData.setUuid(NofService.getTroubleshootingId());
                cardData.setTtlMins(registrationResponse.getTtl());
                cardData.setNofCardID(registrationResponse.getNofCardID());
                cardData.setAuthCode(registrationResponse.getAuthCode());
                cardData.setRrn(registrationResponse.getRrn());
                cardData.setFpanLast4Digits(registrationResponse.getFpanLast4Digits());
                cardData.setNetsBizDate(registrationResponse.getNetsBizDate());
                cardData.setNofRegDate(registrationResponse.getNofRegDate());
                cardData.setNofRegTime(registrationResponse.getNofRegTime());
                cardData.setNofTid(registrationResponse.getNofTid());
                cardData.setIssuerID(registrationResponse.getIssuerId());
                cardData.setFpanLast4Digits(registrationResponse.getFpanLast4Digits());
                cardData.setProcCode(registrationResponse.getProcCode());
                cardData.setTokenDataEncryptedTlv(registrationResponse.getEncryptedTlv());
                cardData.setTokenDataTlvSign(registrationResponse.getTlvSign());
                cardData.setEncryptedTLVs(helper.gson.toJson(registrationResponse.getEncryptedTlv()));
                cardData.setTokenDataTlvSign(registrationResponse.getTlvSign());
                cardData.setKcv3(helper.kcv3);
                cardData.setKcv4(helper.kcv4);
                cardData.setSdkTxnCounter(0);
                NOFCardData preparedCardData = helper.encryptCardTlvs(cardData);
                // A null from encryption skips the insert and ends with the store failure message.
                if (preparedCardData == null) break saveCard;
                try {
                    preparedCardData.setSdkMaxCounter(1);
                    DB.getInstance().createNOFCard(preparedCardData);
                } catch (SQLException ex) {
                    Logger.logException("com.quamera.nofsdk.o.g1", ex);
                    break saveCard;
                } catch (DBNotInitialisedException ex) {
                    Logger.logException("com.quamera.nofsdk.o.g1", ex);
                    break saveCard;
                }
                Logger.debug("com.quamera.nofsdk.o.g1", "Saved Card Data:\n" + preparedCardData.toDebugString());
                Logger.debug("com.quamera.nofsdk.o.g1", "S126 Table 01 data: " + table01.toDebugString());
                Logger.debug("com.quamera.nofsdk.o.g1", "S126 Table 02 data: " + table02.toDebugString());
                returnData = table01.toTlvString() + table02.toTlvString();
                Logger.debug("com.quamera.nofsdk.o.g1", "Return data:\n" + returnData);
            }
        }
        if (viewRef == null || viewRef.get() == null) {
            Logger.debug(TAG, "View Reference is null!");
            return;
        }
        if (!SharedPrefs.isEmpty(returnData)) {
            Logger.debug(TAG, "Registration Finished\nReturn Data: " + returnData);
            this.viewRef.get().onRegistrationCompleted(returnData);
        } else this.viewRef.get().onRegistrationError("Failed to store card data!");
    }

    /**
     * Entry for the host's registration reply: an empty string goes to
     * onRegistrationResponseNotFound; otherwise the outer JSON is parsed, its payload decrypted
     * with the session enc and MAC keys read from NetspayService, and the result parsed and
     * handled.
     */
    public void onReceiveRegistrationResponseJwe(String argResponseJwe) {
        if (SharedPrefs.isEmpty(argResponseJwe)) {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onRegistrationResponseNotFound();
            }
            Logger.debug(TAG, "JWE was empty!");
            return;
        }
        // Parsed outside the try, so malformed outer JSON throws to the caller instead of reaching
        // the not found report.
        MAPSecureResponse secureResponse = this.gson.fromJson(argResponseJwe, MAPSecureResponse.class);
        Logger.debug(TAG, "Secure Response: " + secureResponse);
        try {
            NetspayService netspayService = NetspayService.getInstance();
            String sessionEncKey = netspayService.get("SESSION_ENC_KEY");
            String sessionMacKey = netspayService.get("SESSION_MAC_KEY");
            String decData = JweDecryptor.decrypt(SharedPrefs.toKey(CryptoUtil.decode(sessionEncKey)),
                    SharedPrefs.toKey(CryptoUtil.decode(sessionMacKey)), secureResponse.getPayload(), "msg");
            Logger.debug(TAG, "Decoded Registration Response: " + decData);
            MAPNofRegistrationResponse mapNofRegistrationResponse = this.gson.fromJson(decData, MAPNofRegistrationResponse.class);
            Logger.debug(TAG, "MAPNofRegistrationResponse: " + mapNofRegistrationResponse.toDebugString());
            // Stored before handling, so a later PIN request can read it even if handling reports
            // an error.
            this.registrationResponse = mapNofRegistrationResponse;
            // Exceptions thrown while handling, including from the direct save path, also end in
            // the catch below.
            this.handleRegistrationResponse(this.registrationResponse);
        } catch (Exception ex) {
            // A failure to decrypt or parse is logged and reported as not found to the view.
            Logger.error(NofRegistrationDataFragment.TAG, ex.getMessage());
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onRegistrationResponseNotFound();
            }
        }

    }

    /**
     * Entry for the PIN reply, with the same decrypt steps as the registration entry; the
     * decrypted reply is not stored on the fragment.
     */
    public void onReceiveRegistrationPinResponseJwe(String s) {
        Logger.debug(TAG, "Registration Pin Response JWE: " + s);
        if (SharedPrefs.isEmpty(s)) {
            Logger.debug(TAG, "Registration Pin response jwe is null or empty");
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onRegistrationResponseNotFound();
            } else {
                Logger.debug(TAG, "View Reference is null!");
            }
            return;
        }
        // This is also outside the try. Here, as in the registration path, decrypt and parse
        // failures do report not found to the view.
        MAPSecureResponse secureResponse = this.gson.fromJson(s, MAPSecureResponse.class);
        try {
            NetspayService netspayService = NetspayService.getInstance();
            String sessionEncKey = netspayService.get("SESSION_ENC_KEY");
            String sessionMacKey = netspayService.get("SESSION_MAC_KEY");
            String decodedData = JweDecryptor.decrypt(SharedPrefs.toKey(CryptoUtil.decode(sessionEncKey)),
                    SharedPrefs.toKey(CryptoUtil.decode(sessionMacKey)), secureResponse.getPayload(), "msg");
            Logger.debug(TAG, "Decrypted JWE:\n" + decodedData);
            MAPNofRegistrationPinResponse registrationPinResponse = this.gson.fromJson(decodedData, MAPNofRegistrationPinResponse.class);
            // A runtime exception during the save path also lands in the catch and is reported as
            // not found.
            this.handleRegistrationPinResponse(registrationPinResponse);
        } catch (Exception ex) {
            Logger.logException(NofRegistrationDataFragment.TAG, ex);
            if (this.viewRef != null && this.viewRef.get() != null) {
                viewRef.get().onRegistrationResponseNotFound();
            }
        }
    }

    /**
     * Returns the first non-null last known fix from enabled providers, in the order getProviders
     * gives them, not the most accurate one; null without fine location permission or when the
     * fragment has no context.
     */
    private Location getLastKnownLocation() {
        Context appContext = this.getContext();
        // getContext is null when the fragment is detached; the lookups below use NofService's app
        // context instead.
        if (appContext == null) {
            return null;
        }

        if (ContextCompat.checkSelfPermission(NofService.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager mLocationManager = (LocationManager) NofService.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null)
            return null;
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l != null) {
                bestLocation = l;
                Logger.debug(TAG, "getLastKnownLocation(" + provider + ") -  getLatitude:" + l.getLatitude() + ";getLongitude:" + l.getLongitude());
                break;
            }
        }

        return bestLocation;
    }

    /**
     * Passes a process error code straight to onProcessError, or only logs it when the view is
     * gone.
     */
    public void onReceiveProcessError(String error) {
        Logger.debug(TAG, "onReceiveProcessError ");
        Logger.debug(TAG, "Error Code: " + error);

        if (viewRef == null || viewRef.get() == null) {
            Logger.debug(TAG, "View Reference is null!");
            return;
        }

        Logger.debug(TAG, "Registration Error\nReturn Data: " + error);
        this.viewRef.get().onProcessError(error);
    }

    /**
     * Reattaches a view, such as after the retained fragment's activity is recreated, replacing
     * the old weak reference.
     */
    public void setView(RegistrationView view) {
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * Callbacks the fragment makes on whichever view is attached; awaitDeviceIp's error call runs
     * on its worker thread, not the caller's.
     */
    public interface RegistrationView {
        void onRegistrationError(String err);

        void onRegistrationCompleted(String data);

        void onRegistrationResponseNotFound();

        void onProcessError(String error);

        void onRegistrationRequestSuccess(String reqId);

        void onRegistrationRequestFailure(String failure);

        void onRegistrationPinRequestSuccess(String serverTimeStamp);

        void onRegistrationPinRequestFailure(String reason);

        /**
         * Receives what the view needs to collect the PIN; the fragment sends nothing further
         * until loadOtpPage is called.
         */
        void doPinFlow(String netsPubKeyProvisioning, String encryptedPin, String serverRandomNum);
    }
}
