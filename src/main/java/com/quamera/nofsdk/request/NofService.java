package com.quamera.nofsdk.request;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zalnovex.netspay.api.AlarmReceiver;
import com.zalnovex.netspay.api.MAPService;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.exception.InitializeException;
import com.quamera.nofsdk.R;
import com.quamera.nofsdk.exception.ServiceAlreadyInitializedException;
import com.quamera.nofsdk.model.PublicKeyComponent;
import com.quamera.nofsdk.model.PublicKeySet;
import com.quamera.nofsdk.receiver.NofAlarmReceiver;
import com.quamera.nofsdk.util.Action;
import com.quamera.nofsdk.util.SdkInitializer;
import com.quamera.nofsdk.util.Logger;
import com.caldefen.android.secure.keyboard.VKeySecureKeypad;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide state for the NOF SDK. Every field is static, so all NofService instances and
 * callers share one configuration and one initialization status.
 */
public class NofService {
    /**
     * Set by doDummyInitialization and by the success callback, cleared by the failure callback.
     * doInitialization itself leaves it false until that callback arrives.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static AtomicBoolean vkeyInitialized = new AtomicBoolean(false);
    /**
     * Incremented once per secure-environment scan callback in initialize. It is never reset here.
     */
    public static int vkeyInitAttempt = 0;
    public static Context appContext = null;
    public static final int TIMEOUT_CONNECT = 30 * 1000; // 30 sec
    public static final int TIMEOUT_WRITE = 30 * 1000; // 30 sec
    public static final int TIMEOUT_READ = 30 * 1000; // 30 sec
    /**
     * The fields default to empty strings rather than null. Getters return them unchanged, so
     * callers get "" before initialization.
     */
    public static String mid = "", muid = "", appId = "", packageName = "", uuid = "";
    public static String netspayKey = "";
    public static PublicKeySet publicKeySet = null;
    /**
     * initNofService reads only the first element of this list. Any non-empty first entry blocks
     * initialization and is passed to the failure callback as the error code.
     */
    public static List errorDetected = new ArrayList();
    public static String troubleshootingId = "";
    public static String[] threatClassNameInfo = null;
    public static String threatClass = "";
    public static String threatName = "";
    public static String threatInfo = "";
    public static Registration registrationInstance = null;
    public static CFABase cfaInstance = null;
    public static CheckFundAvailability checkFundAvailabilityInstance = null;
    public static Debit debitInstance = null;
    public static StatusCallback<String, String> statusCallback = null;
    /**
     * Guards initNofService against re-entry. A second call while this is true reports "9000"
     * instead of starting another initialization.
     */
    public static AtomicBoolean initializingNofService = new AtomicBoolean(false);
    public static AtomicBoolean netspayInitializing = new AtomicBoolean(false);
    public static int caResource = 0;
    public static String mapTxnUrl = "", axwayUrl = "", keyId = "", secretKey = "";
    public static String nofWebRegistrationUrl = "";

    public static Boolean logging = false;
    public static int navigationIcon = 0;
    public static Drawable navigationBgColor = null;

    // Secure keypad layouts and attributes taken from this SDK's resources
    static {
        // Runs once when the class loads, before any keypad is shown, so the keypad always uses
        // this SDK's layouts and styleable indices.
        VKeySecureKeypad.VKSecureKeyboardLayout = R.xml.vk_input1;
        VKeySecureKeypad.VKSecureEditTextAttrs = R.styleable.VKSecureEditText;
        VKeySecureKeypad.VKSecureEditTextInDialogIdx = R.styleable.VKSecureEditText_inDialog;
        VKeySecureKeypad.VKSecureEditTextRandomizedIdx = R.styleable.VKSecureEditText_randomized;
        VKeySecureKeypad.VKSecureEditTextAdjustModeIdx = R.styleable.VKSecureEditText_adjustMode;
        VKeySecureKeypad.qwertyLayout = R.xml.vk_keyboard_qwerty;
        VKeySecureKeypad.qwertyCapsLayout = R.xml.vk_keyboard_qwerty_caps;
        VKeySecureKeypad.numbersSymbolsLayout = R.xml.vk_keyboard_numbers_symbols;
        VKeySecureKeypad.numbersSymbolsLayout2 = R.xml.vk_keyboard_numbers_symbols2;
        VKeySecureKeypad.numbersLayout = R.xml.vk_keyboard_numbers;
        VKeySecureKeypad.numbersLayoutHorizontal = R.xml.vk_keyboard_numbers_symbol_horizontal;
    }

    /**
     * Default constructor for NofService
     *
     * @param context
     */
    public NofService(Context context) {
        // Writes the shared static context. Constructing an instance therefore replaces the
        // context for every user of this class.
        this.appContext = context;
    }

    /**
     * Method for clearing data
     *
     * @param context
     */
    public static void clearData(Context context) {
        // Removes the local database and clears three preference files. commit() writes
        // synchronously, so the data is gone when this method returns.
        context.deleteDatabase("hce.db");
        context.getSharedPreferences(
                "CONFIG_SKB_SERVICE", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(
                "NETSPAY_CONFIG", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(
                "PREF_DEVICE_DATA", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Dummy Initialization of NetsPay Service
     *
     * @param appContext
     * @param url
     * @param appId
     * @param statusCallback
     * @throws ServiceAlreadyInitializedException
     */
    public static void doDummyInitialization(
            Context appContext,
            String url,
            String appId,
            String apiSecret,
            PublicKeySet publicKeySet,
            StatusCallback<String, String> statusCallback)
            throws ServiceAlreadyInitializedException {
        // Rejects a second call once initialization has succeeded. The flag is set before any
        // other work, so a later failure still leaves it true.
        if (initialized.get()) {
            throw new ServiceAlreadyInitializedException();
        }

        initialized.set(true);

        NofService.appId = appId;
        // Each call generates a fresh random id, so any earlier uuid is replaced.
        NofService.uuid = retrieveUuid();
        NofService.appContext = appContext;
        NofService.packageName = appContext.getPackageName();

        initializingNofService.set(false);
        statusCallback.success("Ita worka mario!");
    }

    /**
     * Initialization of NetsPay Service
     *
     * @param appContext
     * @param url
     * @param appId
     * @param statusCallback
     * @throws ServiceAlreadyInitializedException
     */
    public static void doInitialization(
            Context appContext,
            String url,
            String appId,
            String apiSecret,
            PublicKeySet publicKeySet,
            StatusCallback<String, String> statusCallback)
            throws ServiceAlreadyInitializedException {
        // Only a completed initialization blocks this call. One that is still in progress does
        // not, because initialized becomes true only in the success callback.
        if (initialized.get()) {
            throw new ServiceAlreadyInitializedException();
        }
        try {
            // Creating the instance is done only for its side effect of storing the static
            // appContext.
            new NofService(appContext);
            NofService.appId = appId;
            NofService.uuid = retrieveUuid();
            NofService.packageName = appContext.getPackageName();

            PublicKeyComponent mapKey = publicKeySet.getMapPubKey();
            Set<String> issuers = publicKeySet.getIssuers();

            // Converts the SDK key model into the HCE SDK key model. The MAP key goes first, then
            // one HPP key is added per issuer in the set.
            com.zalnovex.nets.hcesdk.model.PublicKeyComponent hceMapPublicKey =
                    new com.zalnovex.nets.hcesdk.model.PublicKeyComponent(mapKey.getId(), mapKey.getExponent(), mapKey.getModulus());
            com.zalnovex.nets.hcesdk.model.PublicKeySet hcePublicKeySet = new com.zalnovex.nets.hcesdk.model.PublicKeySet(hceMapPublicKey);

            for (String issuer : issuers) {
                // Assumes every issuer returned by getIssuers has an HPP key. A missing key causes
                // a NullPointerException here.
                PublicKeyComponent component = publicKeySet.getHppPublicKeyForIssuer(issuer);
                com.zalnovex.nets.hcesdk.model.PublicKeyComponent hceKey =
                        new com.zalnovex.nets.hcesdk.model.PublicKeyComponent(component.getId(), component.getExponent(), component.getModulus());
                hcePublicKeySet.addHppPublicKey(issuer, hceKey);
            }
            NetspayService netspayService =
                    NetspayService.initialize(
                            appContext,
                            url,
                            appId,
                            apiSecret,
                            hcePublicKeySet,
                            getAlarmReceiver(),
                            getHceStatusCallback(statusCallback),
                            getCaResource());

            // A null service only resets the progress flags and logs; NetspayService has already
            // reported the failure to the callback.
            if (netspayService == null) {
                initializingNofService.set(false);
                netspayInitializing.set(false);
                Logger.debug(NofService.class.getName(), "Failed to initialize: netspayService null");
                return;
            }
            MAPService.initialize(netspayService);
        } catch (InitializeException e) {
            Logger.debug(NofService.class.getName(), "Failed to initialize: " + e.getMessage());
            statusCallback.failure(e.getMessage());
        }
    }

    /**
     * Returns the Nofalarm receiver
     *
     * @return
     */
    public static AlarmReceiver getAlarmReceiver() {
        // Returns a new receiver on every call, so no instance is shared.
        return new NofAlarmReceiver();
    }

    /**
     * Returns the app context
     *
     * @return
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Method to get appID
     *
     * @return
     */
    public static String getAppId() {
        return appId;
    }

    /**
     * Method to get the axway url
     *
     * @return
     */
    public static String getAxwayURL() {
        return axwayUrl;
    }

    /**
     * Method to get the CFA Instance
     *
     * @return
     */
    public static CFABase getCFAInstance() {
        return cfaInstance;
    }

    /**
     * Method to get the CA resource id
     *
     * @return
     */
    public static int getCaResource() {
        // Defaults to 0 until initialize or setCaResource provides a resource id.
        Logger.debug(NofService.class.getName(), "getCaResource: " + caResource);
        return caResource;
    }

    /**
     * Method to get Check Fund Instance
     *
     * @return
     */
    public static CheckFundAvailability getCheckFundAvailabilityInstance() {
        return checkFundAvailabilityInstance;
    }

    /**
     * Method to get Debit Instance
     *
     * @return
     */
    public static Debit getDebitInstance() {
        return debitInstance;
    }

    /**
     * Method to get error detected list
     *
     * @return
     */
    public static List getErrorDetected() {
        return errorDetected;
    }

    /**
     * Method to get first item in the error detected list to string
     *
     * @return
     */
    public static String getErrorDetectedString() {
        // An empty or null list yields "". Callers treat "" as meaning no error.
        if (errorDetected != null && errorDetected.size() > 0) {
            return errorDetected.get(0).toString();
        } else {
            return "";
        }
    }

    /**
     * Returns the failure and success callback called from NOF SDK
     *
     * @param statusCallback
     * @return
     */
    public static com.zalnovex.nets.hcesdk.callback.StatusCallback<String, String> getHceStatusCallback(
            final StatusCallback<String, String> statusCallback) {
        // Wraps the caller's callback so the NofService flags are updated before the caller is
        // notified. Success sets initialized; failure clears it, allowing a retry.
        com.zalnovex.nets.hcesdk.callback.StatusCallback<String, String> callback =
                new com.zalnovex.nets.hcesdk.callback.StatusCallback<String, String>() {
                    @Override
                    public void failure(String s) {
                        initialized.set(false);
                        initializingNofService.set(false);
                        Logger.debug(NofService.class.getName(), "StatusCallback isInitialized: " + initialized.get());
                        statusCallback.failure(s);
                    }

                    @Override
                    public void success(String s) {
                        initialized.set(true);
                        initializingNofService.set(false);
                        Logger.debug(NofService.class.getName(), "StatusCallback isInitialized: " + initialized.get());
                        statusCallback.success(s);
                    }
                };
        return callback;
    }

    /**
     * Method to get key id
     *
     * @return
     */
    public static String getKeyId() {
        return keyId;
    }

    /**
     * Method to get MID
     *
     * @return
     */
    public static String getMid() {
        return mid;
    }

    /**
     * Method to get MUID
     *
     * @return
     */
    public static String getMuid() {
        return muid;
    }

    /**
     * Method to get the name of the current process
     *
     * @param context
     * @return
     */
    public static String getMyProcessName(Context context) {
        // Returns "" when the process is not listed or the lookup throws. isMainProcess then
        // returns false.
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return "";
    }

    /**
     * @return drawable
     */
    public static Drawable getNavigationBgColor() {
        return navigationBgColor;
    }

    /**
     * @return int
     */
    public static int getNavigationIcon() {
        return navigationIcon;
    }

    /**
     * Method to get MAP server web link
     *
     * @return
     */
    public static String getNofWebRegistrationUrl() {
        return nofWebRegistrationUrl;
    }

    /**
     * Method to get Package Name
     *
     * @return
     */
    public static String getPackageName() {
        return packageName;
    }

    /**
     * Method to get registration instance
     *
     * @return
     */
    public static Registration getRegistrationInstace() {
        return registrationInstance;
    }

    /**
     * Method to get secret key
     *
     * @return
     */
    public static String getSecretKey() {
        return secretKey;
    }

    /**
     * Method to get threat class
     *
     * @return
     */
    public static String getThreatClass() {
        return threatClass;
    }

    /**
     * getThreatclass info
     *
     * @return
     */
    public static String[] getThreatClassNameInfo() {
        return threatClassNameInfo;
    }

    /**
     * Method to get threat info
     *
     * @return
     */
    public static String getThreatInfo() {
        return threatInfo;
    }

    /**
     * Method to get threat name
     *
     * @return
     */
    public static String getThreatName() {
        return threatName;
    }

    /**
     * Method to get troubleshooting id
     *
     * @return
     */
    public static String getTroubleshootingId() {
        // Creates the id lazily when it is null or blank. For example, a 32-hex-character uuid
        // becomes that uuid plus "12345678", 40 characters in all.
        if (troubleshootingId == null
                || "".equalsIgnoreCase(troubleshootingId.trim())) {
            troubleshootingId = getUuid() + "12345678";
        }

        // The stored value keeps its original case. Only the returned copy is uppercased.
        return troubleshootingId.toUpperCase();
    }

    /**
     * Method to get uuid
     *
     * @return
     */
    public static String getUuid() {
        return uuid;
    }

    /**
     * Method to get initialisation attempt of vkey
     *
     * @return
     */
    public static int getVkeyInitAttempt() {
        return vkeyInitAttempt;
    }

    /**
     * Method to report a NofService initialization failure
     *
     * @param errmsg
     */
    public static void initFailure(String errmsg) {
        // Throws a NullPointerException if initialize has not yet stored a callback.
        statusCallback.failure(errmsg);
    }

    /**
     * Method to initialize NOf service
     *
     * @throws ServiceAlreadyInitializedException
     */
    public static void initNofService() throws ServiceAlreadyInitializedException {
        // Reports a busy state instead of starting a second concurrent initialization.
        if (initializingNofService.get()) {
            statusCallback.failure("9000");
            return;
        }

        // Any recorded security error blocks initialization and is passed to the callback as the
        // error code.
        if (getErrorDetectedString() != null &&
                !"".equalsIgnoreCase(getErrorDetectedString())) {
            statusCallback.failure(getErrorDetectedString());
            return;
        }

        // The progress flag is cleared right after doInitialization returns, which can be before
        // the asynchronous status callback fires.
        initializingNofService.set(true);
        doInitialization(appContext, mapTxnUrl, appId, netspayKey, publicKeySet, statusCallback);
        initializingNofService.set(false);
    }

    /**
     * Method to initialize SDK
     * @param context
     * @param mapUrl
     * @param axwayUrl
     * @param appId
     * @param callback
     * @throws ServiceAlreadyInitializedException
     */
    public static void initialize(
            final Context context,
            final String mapUrl,
            final String axwayUrl,
            final String appId,
            final String netspayKey,
            PublicKeySet publicKeySet,
            int caResource,
            final StatusCallback<String, String> callback)
            throws ServiceAlreadyInitializedException {
        NofService.mapTxnUrl = mapUrl + "/mapserver/txn";
        NofService.axwayUrl = axwayUrl + "/paymentservices/nof/v1";
        NofService.nofWebRegistrationUrl = mapUrl;
        NofService.nofWebRegistrationUrl = NofService.nofWebRegistrationUrl + "/nof";
        Logger.debug(NofService.class.getName(), "MAP txn URL: " +  NofService.mapTxnUrl);
        Logger.debug(NofService.class.getName(), "MAP Web Registration base URL: " +  NofService.nofWebRegistrationUrl);
        Logger.debug(NofService.class.getName(), "API Gateway URL: " +  NofService.axwayUrl);
        NofService.appId = appId;
        NofService.appContext = context;
        NofService.netspayKey = netspayKey;
        NofService.publicKeySet = publicKeySet;
        NofService.caResource = caResource;
        // The callback must be stored before initNofService runs, because that method reports
        // through this field and not through the parameter.
        statusCallback = callback;
        // When the secure environment is not yet ready, initialization is deferred until the scan
        // completes. Otherwise it starts at once on the calling thread.
        if (!isVkeyInitialized()) {
            Logger.debug(NofService.class.getName(), "VGuardService.initialize()");
            SdkInitializer sdkInit = new SdkInitializer();
            sdkInit.initialize(context, new Action() {
                @Override
                public void execute() {
                    vkeyInitAttempt++;
                    Logger.debug(NofService.class.getName(), "vguard initialize success scan_completed");
                    try {
                        // Initialization proceeds only if the secure environment reports ready and
                        // no error was recorded. Otherwise the first recorded error, which may be
                        // "", goes to the callback.
                        if (isVkeyInitialized() &&
                                getErrorDetectedString().isEmpty()) {
                            Logger.debug(NofService.class.getName(), "=== START INIT NOFSERVICE (1.8.9) === ");
                            initNofService();
                        } else {
                            String errString = getErrorDetectedString();
                            Logger.debug(NofService.class.getName(), "nofservice initialize error code = " + errString);
                            callback.failure(getErrorDetectedString());
                        }
                    } catch (ServiceAlreadyInitializedException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Logger.debug(NofService.class.getName(), "initNofService()");
            initNofService();
        }
    }

    /**
     * Method to get isInitiailization status
     *
     * @return
     */
    public static boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Method check if initialization in progress
     *
     * @return
     */
    public static boolean isInitializingNofService() {
        return initializingNofService.get();
    }

    /**
     * Method to check for static logs
     *
     * @return
     */
    public static Boolean isLogging() {
        return logging;
    }

    /**
     * Method to check if main process
     *
     * @param context
     * @return
     */
    public static boolean isMainProcess(Context context) {
        String pkg = context.getPackageName();
        String proc = getMyProcessName(context);
        // Compares against the package name, which Android uses as the default process name. A
        // process with a ":suffix" name returns false.
        return pkg.equals(proc);
    }

    /**
     * method to get vkey initialization status
     *
     * @return
     */
    public static boolean isVkeyInitialized() {
        return vkeyInitialized.get();
    }

    /**
     * Method to generate uuid
     *
     * @return
     */
    public static String retrieveUuid() {
        // Produces 32 lowercase hex characters because the hyphens are stripped from the standard
        // UUID text.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * method to set cfa instance
     *
     * @param CFAInstance
     */
    public static void setCFAInstance(CFABase CFAInstance) {
        NofService.cfaInstance = CFAInstance;
    }

    /**
     * Method to set resource id
     *
     * @param resourceID
     */
    public static void setCaResource(int resourceID) {
        NofService.caResource = resourceID;
    }

    /**
     * Method to set check fund availability instance
     *
     * @param checkFundAvailabilityInstance
     */
    public static void setCheckFundAvailabilityInstance(CheckFundAvailability checkFundAvailabilityInstance) {
        NofService.checkFundAvailabilityInstance = checkFundAvailabilityInstance;
    }

    /**
     * Method to set debit instance
     *
     * @param debitInstance
     */
    public static void setDebitInstance(Debit debitInstance) {
        NofService.debitInstance = debitInstance;
    }

    /**
     * Method to set error detected List
     *
     * @param errorDetected
     */
    public static void setErrorDetected(List errorDetected) {
        // Replaces the list reference rather than copying it. Passing null is tolerated by
        // getErrorDetectedString.
        NofService.errorDetected = errorDetected;
    }

    /**
     * Method to set key Id
     *
     * @param keyId
     */
    public static void setKeyId(String keyId) {
        NofService.keyId = keyId;
    }

    /**
     * Method to set MID
     *
     * @param mid
     */
    public static void setMid(String mid) {
        NofService.mid = mid;
    }

    /**
     * Method to set MUID
     *
     * @param muid
     */
    public static void setMuid(String muid) {
        NofService.muid = muid;
    }

    /**
     * Method to SetNavigation UI
     *
     * @param uiIconID
     * @param bgColor
     */
    public static void setNavigationUI(int uiIconID, Drawable bgColor) {
        navigationBgColor = bgColor;
        navigationIcon = uiIconID;
    }

    /**
     * Method to set registration instance
     *
     * @param registrationInstance
     */
    public static void setRegistrationInstance(Registration registrationInstance) {
        NofService.registrationInstance = registrationInstance;
    }

    /**
     * Method for SDK debug logging
     *
     * @param sdkDebug
     */
    public static void setSdkDebuggable(boolean sdkDebug) {
        // Enables both Logger output and the logging flag returned by isLogging.
        Logger.enabled = sdkDebug;
        logging = sdkDebug;
    }

    /**
     * Method to set secret key
     *
     * @param secretKey
     */
    public static void setSecretKey(String secretKey) {
        NofService.secretKey = secretKey;
    }

    /**
     * Method to set treat class
     *
     * @param threatclass
     */
    public static void setThreatClass(String threatclass) {
        NofService.threatClass = threatclass;
    }

    /**
     * Method to set threat class info
     *
     * @param threatClassNameInfo
     */
    public static void setThreatClassNameInfo(String[] threatClassNameInfo) {
        NofService.threatClassNameInfo = threatClassNameInfo;
    }

    /**
     * Method to set threat info
     *
     * @param threatInfo
     */
    public static void setThreatInfo(String threatInfo) {
        NofService.threatInfo = threatInfo;
    }

    /**
     * Method to set threatname
     *
     * @param threatname
     */
    public static void setThreatName(String threatname) {
        NofService.threatName = threatname;
    }

    /**
     * Method to set troubleshooting id
     *
     * @param tId
     */
    public static void setTroubleshootingId(String tId) {
        NofService.troubleshootingId = tId;
    }

    /**
     * Method to set vkey initialization status
     *
     * @param vkeyInitialized
     */
    public static void setVkeyInitialized(boolean vkeyInitialized) {
        NofService.vkeyInitialized.set(vkeyInitialized);
    }

    /**
     * Method to get base Url and port
     *
     * @param url
     * @return
     */
    public static String[] getBaseUrlAndPort(String url) {
        // Returns {scheme-and-host, ":port"}, and each slot stays "" when it has no match. Only
        // the first two regex matches are used, the second only when it is a port; later ones
        // are counted but ignored.
        String[] urlSplit = {"", ""};
        String pattern = "(http[s]?://([0-9]*[a-z]*[-]?[\\.]?)+|([0-9]+[\\.]?)+)|(:[0-9]*)";

        Matcher m = Pattern.compile(pattern).matcher(url);

        int count = 0;
        while (m.find()) {
            if (count == 0 || (count == 1 && m.group(4) != null)) {
                urlSplit[count] = m.group();
                Logger.debug(NofService.class.getName(), "Item: " + m.group());
            }
            count++;
        }

        return urlSplit;
    }
}
