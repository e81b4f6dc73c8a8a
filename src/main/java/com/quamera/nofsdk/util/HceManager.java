/*
 * Holds the process-wide SDK entry object and runs maintenance. initialize opens the database and
 * sets up CryptoUtil on every call, but builds the single HceManager only on the first call. That
 * constructor runs SessionContext and KeyInitializer setup, creates the card, device id, token and
 * intent managers, and sets NofSdk.instance. getInstance returns that object, or null before
 * initialize has run. performHousekeep registers tasks with Housekeeping, runs them and notifies
 * an optional listener, while purgeData wipes stored data and crypto state.
 */
package com.quamera.nofsdk.util;

import android.content.Context;

import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.model.NotificationRequest;
import com.zalnovex.nets.hcesdk.model.NotificationResponse;
import com.zalnovex.nets.hcesdk.model.ReplenishKeyRequest;
import com.zalnovex.nets.hcesdk.model.ReplenishKeyResponse;
import com.zalnovex.nets.hcesdk.model.SessionContext;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.netspay.api.HCEConfiguration;
import com.zalnovex.netspay.api.NetspayService;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Entry point class for all the SDK related operations.
 */
public class HceManager {

    /**
     * Static variable HceManager instance
     */
    public static HceManager instance;

    public RequestHandler<NotificationRequest, NotificationResponse, String> notificationCallback;

    /**
     * Reference of Context
     */
    public Context context;

    /**
     * Reference of DeviceIdManager
     */
    public DeviceIdManager keyManager;

    /**
     * Reference of TokenManager
     */
    public TokenManager tokenManager;

    public CardManager cardManager;

    public IntentService intentService;

    public TokenConfig tokenConfig;

    public static final String TAG = "com.quamera.nofsdk.o.f";

    /**
     * Constructor to initialize Managers
     *
     * @param context : Context
     */
    public HceManager(Context context,
                       ArrayList<String> services,
                       RequestHandler<ReplenishKeyRequest, ReplenishKeyResponse, String> replenishKeyCallback) {
        /**
         * initialize session context to get app context anywhere
         */
        SessionContext.initialize(context);
        /**
         * initialize key initializer
         */
        KeyInitializer.initialize(context);

        this.cardManager = CardManager.initialize(context);
        // DeviceIdManager.getInstance hands back an existing instance if one was already built,
        // and that instance keeps its earlier context.
        this.keyManager = DeviceIdManager.getInstance(context);
        this.tokenManager = TokenManager.getInstance(context);
        this.intentService = IntentService.getInstance(context);
        this.tokenConfig = new TokenConfig(context);
        // Replaces any existing NofSdk.instance with one bound to this manager's TokenConfig.
        NofSdk.instance = new NofSdk(tokenConfig);

        this.context = context;
    }

    /**
     * Initialize the HCE SDK by passing application context.
     *
     * @param context          : The context of application instance.
     * @return HceManager instance
     */
    public static HceManager initialize(Context context,
                                        ArrayList<String> services,
                                        RequestHandler<ReplenishKeyRequest, ReplenishKeyResponse, String> replenishKeyCallback) {

        // Runs before the singleton check, so the database is initialised on every call, even when
        // the existing instance is returned and the new context is otherwise not used.
        DB.initialise(context);

        if (instance == null) {
            instance = new HceManager(context, services, replenishKeyCallback);
        }

        /**
         * Initiate crypto util to use in hce flow
         */
        CryptoUtil.initialize(context);

        return instance;
    }

    /**
     * Get instance of HceManager.
     *
     * @return HceManager instance : Returns null if not initialized.
     */
    public static HceManager getInstance() {
        return instance;
    }

    public IntentService getIntentService() {
        return this.intentService;
    }

    /**
     * Performs housekeeping for HCE platform.
     */
    public void performHousekeep(HousekeepListener listener) {
        // If NetspayService cannot be obtained, the method returns before any housekeeping runs
        // and the listener is never called.
        NetspayService netspayService = null;
        try{
            netspayService = NetspayService.getInstance();
        } catch (Exception ex) {}

        if (netspayService == null) {
            return;
        }

        // Tasks are keyed by their class name. These three are registered on every call, whatever
        // the update check below decides.
        Housekeeping.registerHousekeeper(KeyReplenishTask.class.getName(), new KeyReplenishTask());
        Housekeeping.registerHousekeeper(TransactionHousekeeper.class.getName(), new TransactionHousekeeper());
        Housekeeping.registerHousekeeper(SecureServiceHousekeeper.class.getName(), new SecureServiceHousekeeper());

        boolean update = false;

        try {
            // An update is due only when the service says one is needed and the time since the
            // last app-login housekeeping is strictly greater than the configured interval. For
            // example, 10,000 elapsed against an interval of 5,000 is due, but 5,000 against 5,000
            // is not. Any exception counts as no update.
            if (NetspayService.getInstance().isNeedUpdate() &&
                    (System.currentTimeMillis() - HCEConfiguration.getLastApplicationLoginHouseKeeping() > HCEConfiguration.getApplicationLoginHouseKeepingInterval())) {
                update = true;
            } else {
                update = false;
            }
        } catch (Exception ex) {
            update = false;
        }

        if (update) {
            // The login housekeeper is added only when KEY_WBK_INITIALIZED holds some stored
            // value; what that value is does not matter.
            String isWbkInitialized = SharedPrefs.getPrefString(context,
                    "CONFIG_SKB_SERVICE", "KEY_WBK_INITIALIZED", null);

            if (isWbkInitialized != null) {
                Housekeeping.registerHousekeeper(AppLoginHousekeeper.class.getName(), new AppLoginHousekeeper());
            }
        }

        // The listener is called from the completion callback, so it fires only after Housekeeping
        // reports done, and a null listener is allowed.
        Housekeeping.runHousekeeping(new Housekeeping.HousekeepingCallback() {
            @Override
            public void onHousekeepingDone() {
                Logger.debug(TAG, "performHousekeep completed");
                if (listener != null) {
                    listener.onHousekeepComplete();
                }
            }
        });
    }

    public CardManager getCardManager() {
        return cardManager;
    }

    /**
     * Implemented by callers of performHousekeep; it is not invoked when the Netspay service is
     * unavailable.
     */
    public interface HousekeepListener {
        void onHousekeepComplete();
    }

    public static void purgeData(Context context) {
        try {
            // CryptoUtil.clear runs in the finally block, so it runs even if purging fails.
            DB.purgeAllData(context);
        } catch (DBNotInitialisedException ex) {
            // Database errors are logged and swallowed, so callers get no signal that purging
            // failed. Other exceptions still propagate once the finally block has run.
            Logger.error(TAG, "DB not initialised");
        } catch (SQLException ex) {
            Logger.error(TAG, "SQL Exception");
        } finally {
            CryptoUtil.clear();
        }
    }
}
