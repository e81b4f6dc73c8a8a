/*
 * Starts the card and payment SDK's background operations from one entry point. Almost every
 * public method builds a task object from its arguments and callback, then calls execute(), so
 * results reach the caller only through that callback, never as a return value. Two methods decide
 * whether to start a task at all: nofReplenishKeys and doDH. issuerInitiatedLifecycleManagement
 * calls the card manager directly. Apart from the lazily created shared instance, the class keeps
 * no state between calls.
 */
package com.zalnovex.netspay.task;

import android.content.Context;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.model.CardAction;
import com.zalnovex.nets.hcesdk.model.CardState;
import com.zalnovex.nets.hcesdk.model.NofCard;
import com.zalnovex.nets.hcesdk.model.NotificationRequest;
import com.zalnovex.nets.hcesdk.model.NotificationResponse;
import com.zalnovex.netspay.api.ServiceCallback;
import com.zalnovex.netspay.model.MerchantInfo;
import com.zalnovex.netspay.model.NofProvisioningNotifyResponse;
import com.quamera.nofsdk.util.HceManager;
import com.quamera.nofsdk.util.ApplicationLoginTask;
import com.quamera.nofsdk.util.CardLifecycleTask;
import com.quamera.nofsdk.util.ReplenishKeysTask;
import com.quamera.nofsdk.util.RegisterTask;
import com.quamera.nofsdk.util.CryptoUtil;
import com.quamera.nofsdk.util.SharedPrefs;
import com.quamera.nofsdk.util.Logger;

import java.sql.SQLException;

public class TaskManager {

    public final static String LOGTAG = TaskManager.class.getName();

    public static TaskManager SINGLETON; // Refers to our 1 and only

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static TaskManager getInstance() {
        Logger.debug(LOGTAG, "TaskManager getInstance()");
        if (SINGLETON == null) {
            SINGLETON = new TaskManager();
        }

        return SINGLETON;
    }

    public TaskManager() {

        Logger.debug(LOGTAG, "init TaskManager");
    }

    /**
     * The two ids reach RegisterTask as clientId then RecipientId, the reverse of this method's
     * parameter order.
     */
    public void register(String RecipientId, String clientId, StatusCallback<String, String> serviceCallback) {
        RegisterTask registrationTask = new RegisterTask(clientId, RecipientId, serviceCallback);
        registrationTask.execute();
    }

    public void applicationLogin(StatusCallback<String, String> appCallback) {
        Logger.debug(LOGTAG, "going to do applicationLogin");

        ApplicationLoginTask appLoginTask = new ApplicationLoginTask(appCallback);
        appLoginTask.execute();

    }

    public void nofDeRegistration(MerchantInfo merchantInfo, String nofCardID, String clientTokenID,
            StatusCallback<String, String> deReGistrationCallBack) {

        NofDeRegistrationTask nofDeRegistrationTask = new NofDeRegistrationTask(merchantInfo, nofCardID, clientTokenID,
                deReGistrationCallBack);
        nofDeRegistrationTask.execute();
    }

    /**
     * nofMaxBatchSize is forwarded unchecked, unlike the count in nofReplenishKeys, so zero or
     * negative values still start a task.
     */
    public void nofAccountProvisioningNotify(NofCard nofCard, int nofMaxBatchSize, String clientTokenID,
            StatusCallback<NofProvisioningNotifyResponse, String> provnCallBack) {
        NofAccountProvisioningNotifyTask nofAccountProvisioningNotifyTask = new NofAccountProvisioningNotifyTask(nofCard,
                nofMaxBatchSize, clientTokenID, provnCallBack);
        nofAccountProvisioningNotifyTask.execute();
    }

    /**
     * The SDK's StatusCallback is adapted to ServiceCallback here. Success maps to
     * onServiceSuccess(null). Both a reported failure and a SQLException or
     * DBNotInitialisedException thrown by updateCardState map to the same
     * onServiceFailure("SDK_ERROR", ""), so the caller cannot tell the causes apart.
     */
    public void issuerInitiatedLifecycleManagement(String issuer, String issuerRef, String applicationID,
            String await, CardAction action, final ServiceCallback callback) {
        try {
            // Arguments are reordered for updateCardState as applicationID, issuerRef, await,
            // issuer, then action.
            HceManager.instance.cardManager
                    .updateCardState(applicationID, issuerRef, await, issuer, action, new StatusCallback() {
                        @Override
                        public void success(Object result) {
                            callback.onServiceSuccess(null);    
                        }

                        @Override
                        public void failure(Object exeption) {
                            callback.onServiceFailure("SDK_ERROR", "");
                        }
                    });
        } catch (SQLException | DBNotInitialisedException e) {
            callback.onServiceFailure("SDK_ERROR", "");
        }
    }

    public void consumerInitiatedLifecycleManagement(String clientTokenID, String cardNumber, String issuer,
            CardState cardState, ServiceCallback callBack) {

        Logger.debug(LOGTAG, "in consumerInitiatedLifecycleManagement");
        // cardState.toString() runs before the task is built, so a null cardState throws
        // NullPointerException here and callBack is never reached.
        Logger.debug(LOGTAG, "Going to do cardVerifyStatus ID " + clientTokenID + " state: " + cardState.toString());

        CardLifecycleTask cardLifeCycleTask = new CardLifecycleTask(clientTokenID, cardNumber, issuer, cardState,
                callBack);
        cardLifeCycleTask.execute();

    }

    public void nofReplenishKeys(String clientTokenID, String issuer, String applicationID, int numberOfTokenRequested,
            final StatusCallback callBack) {
        // Only a positive count starts a task. For 0 or, say, -2, the method just logs and returns
        // without calling callBack, so callers must not wait for a result in that case.
        if(numberOfTokenRequested > 0) {
        ReplenishKeysTask nofReplenishKeysTask = new ReplenishKeysTask(issuer, clientTokenID, applicationID,
                numberOfTokenRequested, callBack);
        nofReplenishKeysTask.execute();
        } else {
            Logger.debug(LOGTAG,"no need to replenish, required token is " + numberOfTokenRequested);
        }
    }

    public void doDH(Context context, StatusCallback<String, String> callBack) {

        // The flag's value is not inspected: any stored string counts as initialised, and a
        // missing key yields null.
        String wbkState = SharedPrefs.getPrefString(context, "CONFIG_SKB_SERVICE",
                "KEY_WBK_INITIALIZED", null);
        // Both the saved flag and the key store must agree to skip the exchange. For example, a
        // flag set while isWBKExists() returns false still runs a new DiffieHellmanTask.
        if (wbkState != null && CryptoUtil.wbkStore.isWBKExists()) {
            Logger.debug(LOGTAG, "WBK state " + wbkState);
            // This success call happens on the caller's thread before doDH returns, unlike the
            // task path.
            callBack.success("00");
        } else {

            Logger.debug(LOGTAG, "Do DH");
            DiffieHellmanTask dhTask = new DiffieHellmanTask(callBack);
            dhTask.execute();
        }
    }

    public void replenishTokenResult(NotificationRequest request, StatusCallback<NotificationResponse,String> callback) {
        ReplenishTokenResultTask replenishTokenResultTask = new ReplenishTokenResultTask(request, callback);
        replenishTokenResultTask.execute();
        
    }

}
