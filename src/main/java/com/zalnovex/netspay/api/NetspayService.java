/*
 * Sets up the payment SDK as one process-wide instance and keeps its configuration. initialize
 * checks the callback, URL scheme, CA certificate and credentials, then builds the instance, runs
 * TaskManager's doDH, and initializes HCEConfiguration and MAPService. The constructor opens the
 * DB and wires the device, HCE and secure-crypto services. It also writes the signature hash, host
 * URL, app id and secret, public key set and a salted APK digest into the "NETSPAY_CONFIG"
 * preferences. Later calls read these back through get, convert hex, move keys through the
 * "selriFen" provider, schedule housekeeping alarms and pass card-face events to registered
 * callbacks.
 */
package com.zalnovex.netspay.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.model.PublicKeyComponent;
import com.zalnovex.nets.hcesdk.model.PublicKeySet;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.dbUpdate.UpdateDB;
import com.zalnovex.netspay.exception.InitializeException;
import com.zalnovex.netspay.host.HostAdaptor;
import com.zalnovex.netspay.skb.SKBException;
import com.zalnovex.netspay.skb.SKBService;
import com.zalnovex.netspay.task.TaskManager;
import com.google.gson.Gson;
import com.quamera.nofsdk.util.AccountProvisionResultProcessor;
import com.quamera.nofsdk.util.CardManager;
import com.quamera.nofsdk.util.TokenConfig;
import com.quamera.nofsdk.util.LifecycleUpdateProcessor;
import com.quamera.nofsdk.util.DeviceIdManager;
import com.quamera.nofsdk.util.ReplenishKeyProcessor;
import com.quamera.nofsdk.util.HceManager;
import com.quamera.nofsdk.util.NotificationReplenishProcessor;
import com.quamera.nofsdk.util.TransUploadTask;
import com.quamera.nofsdk.util.AppSignatureHasher;
import com.quamera.nofsdk.util.KeyEncryptor;
import com.quamera.nofsdk.util.PaddingUtils;
import com.quamera.nofsdk.util.CryptoHelper;
import com.quamera.nofsdk.util.CryptoUtil;
import com.quamera.nofsdk.util.SharedPrefs;
import com.quamera.nofsdk.util.Logger;
import com.selrifen.skb.provider.SkbExportedKeySpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

public class NetspayService
{
    /**
     * Assigned by initialize. getInstance throws while it is null, and initialize drops an
     * existing instance whose stored application session id is null or empty, so a new one is
     * built.
     */
    public static NetspayService SINGLETON = null;

    public static final String LOGTAG = NetspayService.class.getCanonicalName();
    public static final String SDK_BUILD = "SDK_BUILD:v1.0.6_RELEASE";

    public static final String KEY_NETSPAY_CONFIG = "NETSPAY_CONFIG";

    public static final String KEY_APK_HASH = "KEY_APK_HASH";
    public static final String KEY_PUB_KEY_SET = "KEY_PUB_KEY_SET";

    /**
     * Raw resource id of the CA certificate that initialize checks for https hosts; it is assigned
     * only after the constructor has succeeded.
     */
    public static int caResource = 0;

    public static final int MAX_SDK_COUNTER = 1;

    /**
     * Input params
     */
    public Context context;


    public String packageCodePath;

    public HceManager hceApiService;
    public DeviceIdManager deviceService;

    public CardManager cardService;
    public CryptoHelper secureServiceProvider;

    /**
     * Becomes true on the first setupAlarm call with a positive count; after that, setupAlarm
     * reschedules only when the interval changes.
     */
    public boolean alarmSetUp = false;

    public AlarmReceiver alarmReceiver = null;

    /**
     * Filled by addCardFaceDownloadedCallback, which skips duplicates, and read by the two trigger
     * methods.
     */
    public List<CardFaceDownloadedCallback> cardFaceDownloadedCallbackList;

    public PublicKeySet publicKeySet;

    /**
     * Order matters here: the DB is initialised first because UpdateDB runs at the end, and the
     * device id must exist before SKBService is initialised. secureServiceProvider must be set
     * before CryptoUtil gets it and before the APK digest. A null publicKeySet throws at
     * getIssuers, which is why initialize rejects it earlier.
     */
    public NetspayService(Context context, String hostUrl, String appId, String appSercet, PublicKeySet publicKeySet, AlarmReceiver alarmReceiver) throws Exception
    {
        super();

        Logger.debug(LOGTAG, SDK_BUILD);
        DB.initialise(context);

        this.context = context;
        String appSignature = null;
        try
        {
             // If the package lookup fails, appSignature stays null and null is stored as the
             // signature hash.
             appSignature = AppSignatureHasher.getSigningCertificateHash(context, "SHA-256");
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        store("KEY_APP_SIGNATURE_HASH", appSignature);

        deviceService = DeviceIdManager.getInstance(context);

        // HceManager receives a copy of the issuer ids from the key set.
        hceApiService = HceManager.initialize(context, new ArrayList<String>(publicKeySet.getIssuers()), new ReplenishKeyProcessor());
        secureServiceProvider = SKBService.initialize(context, deviceService.getDeviceId());

        // Path of the installed package file, which is digested further down.
        this.packageCodePath = context.getPackageCodePath();
        CryptoUtil.setSecureServiceProvider(secureServiceProvider);
        store("KEY_HOST_URL", hostUrl);
        store("KEY_APP_ID", appId);
        store("KEY_APP_SECRET", appSercet);
        this.publicKeySet = publicKeySet;
        this.alarmReceiver = alarmReceiver;

        // Serialised to JSON so the key set can be read back later from the preferences under
        // KEY_PUB_KEY_SET.
        String send = new Gson().toJson(publicKeySet);
        Logger.debug(LOGTAG, "Storing pub key set as json " + send);
        store(KEY_PUB_KEY_SET, send);

        // Registers the map RSA key's id, modulus and exponent with KeyEncryptor before CryptoUtil
        // gets the full set.
        KeyEncryptor.registerRsaKey(publicKeySet.getMapPubKey().getId(), publicKeySet.getMapPubKey().getModulus(), publicKeySet.getMapPubKey().getExponent());
        CryptoUtil.setPublicKeySet(publicKeySet);
        this.cardService = hceApiService.getCardManager();
        HostAdaptor.setHostURL(hostUrl);
        Logger.debug(LOGTAG, "Initialising url : " + HostAdaptor.getHostURL());
        this.cardFaceDownloadedCallbackList = new ArrayList<CardFaceDownloadedCallback>();

        // --- begin generates and saves the APK hash
        try
        {
            // SHA-256 of the package file, then salted with 16 fresh random bytes, so the stored
            // value differs on each construction.
            String apkHash = secureServiceProvider.messageDigestFileInputStream("SHA-256", new FileInputStream(new File(packageCodePath)));
            apkHash = secureServiceProvider.saltDigest("SHA-256", apkHash, secureServiceProvider.getRandom(16));
            store(KEY_APK_HASH, apkHash);
        }
        catch (Exception e)
        {
            // A failure is only logged, so KEY_APK_HASH keeps whatever value it held before.
            Logger.logException(LOGTAG, "Error preparing APK HASH", e);
        }
        // -- end generates and saves the APK hash

        UpdateDB.updateDB(this);
    }

    /**
     * Both preference values must be present: the result is true only when "needUpdate" is exactly
     * "t" and "needUpdate_AppID" equals the stored KEY_APP_ID.
     */
    public boolean isNeedUpdate()
    {
        String needUpdate = get("needUpdate");
        String needUpdateAppID = get("needUpdate_AppID");
        return (needUpdate != null && needUpdate.equals("t") && needUpdateAppID != null && needUpdateAppID.equals(get("KEY_APP_ID")));
    }

    /**
     * Spaces are removed and letters uppercased before conversion, e.g. "0a 1B" becomes "0A1B" and
     * then {0x0A, 0x1B}. Null input, or input that is empty after stripping, gives null.
     */
    public static byte[] getBytesFromHexStr(String hexStr)
    {
        if (hexStr == null)
        {
            return null;
        }
        hexStr = hexStr.replaceAll(" ","");
        hexStr = hexStr.toUpperCase(Locale.US);
        if (0 == hexStr.length())
        {
            return null;
        }
        return hexStrToByte(hexStr);
    }

    public static int getCAResource()
    {
        return caResource;
    }

    /**
     * An odd length gets a leading zero, e.g. "ABC" becomes "0ABC" and then {0x0A, 0xBC}. Each
     * pair is parsed as base 16 and narrowed by byteValue, so "FF" parses to 255 and is stored as
     * -1. A non-hex pair throws NumberFormatException.
     */
    public static byte[] hexStrToByte(String hexStr)
    {
        if (hexStr.length() % 2 > 0)
        {
            hexStr = "0" + hexStr;
        }
        byte[] bytes = new byte[hexStr.length()/2];
        for (int i = 0; i < bytes.length; i++)
        {
            int i1 = Integer.parseInt(hexStr.substring(i*2, i*2+2), 16);
            if (i1 < 0)
            {
                i1 *= -1;
            }
            bytes[i] = Integer.valueOf(i1).byteValue();
        }

        return bytes;
    }

    /**
     * Negative bytes are shifted by 256 to their unsigned value, and values below 16 get a leading
     * zero, e.g. {-1, 5} gives "FF05". The output is uppercase, and 32 is only the buffer's
     * starting capacity.
     */
    public static String byteToHexStr(byte[] b)
    {
        StringBuffer sb = new StringBuffer(32);
        for (int i = 0; i < b.length; i++)
        {
            int tmp = b[i];
            if (tmp < 0)
            {
                tmp += 256;
            }
            String s = Integer.toHexString(tmp);
            if (tmp < 16)
            {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * Returns the provider's exported encoding of key, taken from an SkbExportedKeySpec.
     */
    public static byte[] export(String alg, SecretKey key) throws Exception
    {
        // The "selriFen" provider must be registered, otherwise getInstance throws.
        SecretKeyFactory skf = SecretKeyFactory.getInstance(alg, "selriFen");
        Logger.debug(LOGTAG, "SecretKeyFactor with " + alg + ", selriFen");
        SkbExportedKeySpec ks = (SkbExportedKeySpec) skf.getKeySpec(key, SkbExportedKeySpec.class);

        return ks.getEncoded();
    }

    // import whitebox key bytes
    public static SecretKey importKeyBytes(String alg, byte[] keyBytes) throws Exception
    {
        Logger.debug(LOGTAG, alg);
        SecretKeyFactory skf = SecretKeyFactory.getInstance(alg, "selriFen");
        Logger.debug(LOGTAG, "SecretKeyFactor with " + alg + ", selriFen");
        SkbExportedKeySpec ks = new SkbExportedKeySpec(alg, keyBytes);
        SecretKey importedKey = skf.generateSecret(ks);

        return importedKey;
    }

    /**
     * Static and dereferences HceManager.instance, so that field must be non-null when this runs.
     * MAPService's issuer id, modulus and exponent are pushed to CryptoUtil before anything else.
     */
    public static void initialiseHCE()
    {
        CryptoUtil.setIssuerKeys(MAPService.getIssuerID(), MAPService.getIssuerModulus(), MAPService.getIssuerExponent());
        // only the notification callback is kept; the other processors are just constructed
        new AccountProvisionResultProcessor();
        HceManager.instance.notificationCallback = new LifecycleUpdateProcessor();
        new ReplenishKeyProcessor();
        new NotificationReplenishProcessor();
        new TransUploadTask();
        // The housekeeping listener is empty, so completion is not acted upon here.
        HceManager.instance.performHousekeep(new HceManager.HousekeepListener()
        {
            @Override
            public void onHousekeepComplete()
            {

            }
        });
        // ENCRYPT_INTERVAL is written as 60 into the "HCESDK_CONFIG" preferences only when a token
        // config exists; otherwise the case is only logged.
        TokenConfig tokenConfig = HceManager.instance.tokenConfig;
        if (tokenConfig != null)
        {
            SharedPrefs.getPrefsEditor(tokenConfig.context, "HCESDK_CONFIG").putInt("ENCRYPT_INTERVAL", 60).commit();
        }
        else
        {
            Log.e(LOGTAG, "null config service");
        }
    }

    public static NetspayService getInstance() throws ServiceNotInitializedException
    {
        if (NetspayService.SINGLETON == null)
        {
            throw new ServiceNotInitializedException();
        }

        return NetspayService.SINGLETON;
    }

    /**
     * Synchronized so two callers cannot build instances at the same time. hostUrl must be
     * non-null, because startsWith is called on it before the other checks. An "https" URL needs a
     * CA certificate that parses from the caResource raw resource, and any error there becomes an
     * InitializeException. An "http" URL skips the certificate check.
     */
    public static synchronized NetspayService initialize(Context context, String hostUrl, String appID, String appSecret, PublicKeySet mapKey, AlarmReceiver alarmReceiver, StatusCallback<String, String> callback, int caResource) throws InitializeException
    {
        Logger.debug(LOGTAG, "initializing NetspayService");

        // start: generate n init NetspayService and return
        if (callback == null)
        {
            throw new InitializeException("callback is mandatory");
        }

        if (NetspayService.SINGLETON != null)
        {
            Logger.debug(LOGTAG, "SINGLETON....");

            String applicationSessionId = NetspayService.SINGLETON.getApplicationSessionId();
            if (applicationSessionId == null || applicationSessionId.isEmpty())
            {
                Logger.debug(LOGTAG, "set SINGLETON null");
                NetspayService.SINGLETON = null;
            }
            else
            {
                // An existing instance with a session id is reused, and the callback is told
                // success without running the network step again.
                callback.success("00"); // note: only confirms the netspay service is initialized.
                return NetspayService.SINGLETON;
            }
        }

        if (hostUrl.startsWith("https"))
        {
            try
            {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream caInput = context.getResources().openRawResource(caResource);
                Certificate ca = cf.generateCertificate(caInput);
                caInput.close();
                if (ca == null)
                {
                    throw new InitializeException("unable to get cert");
                }
            }
            catch (Exception e)
            {
                throw new InitializeException(e.getMessage());
            }
        }
        else if (!hostUrl.startsWith("http"))
        {
            throw new InitializeException("prefix must be http or https");
        }

        if (hostUrl.isEmpty())
        {
            throw new InitializeException("hostUrl invalid");
        }
        else if (appID == null ||
                appID.isEmpty() ||
                appSecret == null ||
                appSecret.isEmpty())
        {
            throw new InitializeException("App Id or App Secret invalid");
        }
        else if (mapKey == null)
        {
            throw new InitializeException("PublicKeySet required");
        }
        else
        {
            try
            {
                // SINGLETON is assigned before the later steps, so an exception from
                // networkInitialization, HCEConfiguration or MAPService leaves the new instance
                // set.
                NetspayService.SINGLETON = new NetspayService(context, hostUrl, appID, appSecret, mapKey, alarmReceiver);

                NetspayService.caResource = caResource;

                NetspayService.SINGLETON.networkInitialization(context, callback);

                HCEConfiguration.init(context);

                MAPService.initialize(NetspayService.SINGLETON);

                return NetspayService.SINGLETON;
            }
            catch (SKBException ne)
            {
                // On SKBException the return value is null if the constructor threw, because
                // SINGLETON was null on entry to this block. Otherwise it is the constructed
                // instance.
                callback.failure("SDK_ERROR");
                return NetspayService.SINGLETON;
            }
            catch (Exception e)
            {
                throw new InitializeException(e.getMessage());
            }
        }
        // end: generate n init NetspayService and return
    }

    public CryptoHelper getSecureServiceProvider()
    {
        return secureServiceProvider;
    }

    /**
     * Returns a new list on each call, so changes to it do not affect the list the key set
     * returns.
     */
    public ArrayList<String> getListOfIssuerIDs()
    {
        return new ArrayList<String>(publicKeySet.getIssuers());
    }

    public HceManager getHceApiService()
    {
        return hceApiService;
    }

    public CardManager getCardService()
    {
        return this.cardService;
    }

    public void setHceApiService(HceManager hceApiService)
    {
        this.hceApiService = hceApiService;
    }

    public void setCardService(CardManager cardService)
    {
        this.cardService = cardService;
    }

    public Context getContext()
    {
        return context;
    }

    public String getPackageCodePath()
    {
        return packageCodePath;
    }


    public PublicKeyComponent getMapPublicKey()
    {
        return publicKeySet.getMapPubKey();
    }

    /**
     * @param duration interval in minutes
     */
    public void setAppLoginCheckInterval(long duration)
    {
        // Converts minutes to milliseconds, e.g. 5 becomes 300000.
        HCEConfiguration.setApplicationLoginHouseKeepingInterval(duration * 60 * 1000);
    }


    /**
     * Every key lives in the "NETSPAY_CONFIG" preference file that get reads, and commit writes
     * before returning.
     */
    public void store(String key, String value)
    {
        SharedPrefs.getPrefsEditor(context, KEY_NETSPAY_CONFIG).putString(key, value).commit();
    }

    public String get(String key)
    {
        // The null default means an absent key yields null.
        String strValue = SharedPrefs.getPrefString(context, KEY_NETSPAY_CONFIG, key, null);
        return (strValue);
    }

    public void setAlarmReceiver(AlarmReceiver alarmReceiver)
    {
        this.alarmReceiver = alarmReceiver;
    }

    public byte[] getRandomBytes(int size)
    {
        return secureServiceProvider.getRandom(size);
    }

    /**
     * A txnCount of zero or less does nothing. With a positive count, a missing receiver throws a
     * RuntimeException. The first call always schedules; later calls reschedule only when
     * HCEConfiguration gives an interval different from the receiver's current one.
     */
    public synchronized void setupAlarm(int txnCount)
    {
        if (txnCount > 0)
        {
            if (this.alarmReceiver == null)
            {
                Logger.error(LOGTAG, "alarm receiver not set");
                throw new RuntimeException("Alarm receiver not set!!!");
            }
            if (!alarmSetUp)
            {
                this.alarmReceiver.setupAlarm(this.context, HCEConfiguration.getHousekeepingInterval(txnCount));
                alarmSetUp = true;
            }
            else if (this.alarmReceiver.getCurrentInterval() != HCEConfiguration.getHousekeepingInterval(txnCount))
            {
                this.alarmReceiver.setupAlarm(this.context, HCEConfiguration.getHousekeepingInterval(txnCount));
            }
        }
    }

    public String getApplicationSessionId()
    {
        return get("APPLICATION_SESSION_ID");
    }

    public String getUid()
    {
        return get("KEY_UID");
    }

    public String getQRCVMLimit()
    {
        String limit = get("QR_CVM_LIMIT");
        if (limit != null && !limit.isEmpty())
        {
            return (limit);
        }

        // Fallback used when no QR_CVM_LIMIT is stored or the stored value is empty.
        return ("10000");
    }

    /**
     * The stored ciphertext is right-padded with spaces to 16 characters and decrypted with the
     * white-box key in CTR mode with a zero 16-byte IV and no padding. The result is trimmed, and
     * any exception yields null.
     */
    public String getAxwayAPIID()
    {
        try
        {
            String encryptedApiID = get("AXWAY_API_ID");
            encryptedApiID = PaddingUtils.padRight(encryptedApiID, ' ', 16);

            return (secureServiceProvider.decryptStringWithWBKWithPadding(encryptedApiID, new byte[16], "CTR", "NoPadding").trim());
        }
        catch (Exception e)
        {
            return (null);
        }
    }

    /**
     * Same steps as getAxwayAPIID, applied to the AXWAY_SECRET value.
     */
    public String getAxwayAPISecret()
    {
        try
        {
            String encryptedSecret = get("AXWAY_SECRET");
            encryptedSecret = PaddingUtils.padRight(encryptedSecret, ' ', 16);

            return (secureServiceProvider.decryptStringWithWBKWithPadding(encryptedSecret, new byte[16], "CTR", "NoPadding").trim());
        }
        catch (Exception e)
        {
            return (null);
        }
    }



    /**
     * The outcome reaches the caller only through callback, which is handed to TaskManager's doDH.
     */
    public void networkInitialization(Context context, StatusCallback<String, String> callback)
    {
        Logger.debug(LOGTAG, "Going to get task manager");
        TaskManager.getInstance().doDH(context, callback);
    }

    public void addCardFaceDownloadedCallback(CardFaceDownloadedCallback statusCallback)
    {
        // contains compares with equals, so an equal callback is registered only once.
        if (!this.cardFaceDownloadedCallbackList.contains(statusCallback))
        {
            this.cardFaceDownloadedCallbackList.add(statusCallback);
        }
    }

    /**
     * Calls refreshDisplay on each registered callback in the order they were added; with none
     * registered, nothing happens.
     */
    public void triggerCardFaceDownloadedCallback(String paymentApplicationId)
    {
        if ((this.cardFaceDownloadedCallbackList != null) && (!this.cardFaceDownloadedCallbackList.isEmpty()))
        {
            for (CardFaceDownloadedCallback cardFaceDownloadedCallback : this.cardFaceDownloadedCallbackList)
            {
                cardFaceDownloadedCallback.refreshDisplay(paymentApplicationId);
            }
        }
    }

    /**
     * Same fan-out as the success path, passing the error code to cardfaceError.
     */
    public void triggerCardFaceDownloadedCallbackError(String paymentApplicationId, String errorCode)
    {
        if ((this.cardFaceDownloadedCallbackList != null) && (!this.cardFaceDownloadedCallbackList.isEmpty()))
        {
            for (CardFaceDownloadedCallback cardFaceDownloadedCallback : this.cardFaceDownloadedCallbackList)
            {
                cardFaceDownloadedCallback.cardfaceError(paymentApplicationId, errorCode);
            }
        }
    }


    /**
     * Deletes only when exception is non-empty. DB-not-initialised and SQL errors are swallowed,
     * so the caller gets no signal that nothing was deleted.
     */
    public void deleteAllTransactionData(String transID, String exception)
    {
        if ((exception != null) && (!exception.isEmpty()))
        {
            DB db = null;
            try
            {
                db = DB.getInstance();
                db.deleteAllTransactions(transID, exception);
            }
            catch (DBNotInitialisedException ne)
            {
            }
            catch (SQLException e)
            {
            }
        }
    }

}
