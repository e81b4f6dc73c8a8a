package com.caldefen.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.overlay.OverlayService;
import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.vguard.AppInBackgroundFinder;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.MemoryConfiguration;
import com.caldefen.android.vguard.VGException;
import com.caldefen.android.vguard.VGExceptionHandler;
import com.caldefen.android.vguard.VGuard;
import com.caldefen.android.vguard.VGuardBroadcastReceiver;
import com.caldefen.android.vguard.VGuardFactory;
import com.caldefen.android.vguard.VGuardLifecycleHook;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import vkey.android.vos.VosWrapper;

/**
 * The security engine. getInstance(Context) starts it: the engine log, the threat scan, whose
 * results go to the host as an ACTION_SCAN_COMPLETE broadcast on the SDK's LocalBroadcastManager,
 * the display and overlay watches, and then the secure OS. Errors go to the VGExceptionHandler.
 */
public final class VGuardManager implements VGuard, ResultCallback, ResponseListener {

    /**
     * Told the outcome of a permission request made while the engine starts.
     */
    public interface PermissionCallback2 {
        void onPermissionResult(PermissionResponse response, String permission);
    }

    /**
     * Holds the secure OS once it has been reached.
     */
    public static final class Feedback {
        public VosWrapper vosWrapper;
    }

    /**
     * Loads a file kept in private storage by SecureFileStore into the engine's configuration.
     */
    public static final class WebClient {
        public final void load(String fileName, VGuardManager manager) {
            manager.loadConfigFile(fileName);
        }
    }

    private static VGuardManager instance;
    private static VGuardFactory.Builder factoryBuilder;
    private static SharedPreferences preferences;
    private static SharedConfig sharedConfig;
    private static final Semaphore configLock = new Semaphore(1);
    private static final AtomicInteger requestIds = new AtomicInteger();

    public final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AppInBackgroundFinder backgroundFinder = AppInBackgroundFinder.getInstance();
    private final ArrayList<BasicThreatInfo> threats = new ArrayList<>();
    private final WebClient webClient = new WebClient();
    private static VGExceptionHandler hostHandler;
    private VGExceptionHandler exceptionHandler;
    private Feedback feedback;
    private ThreatScanner scanner;
    private AccessWindowPolicy secureStore;
    private byte[] secret;
    private byte[] key = new byte[0];
    private byte[] keyBytes;
    private final int[] sessionCounters = new int[1];
    private final int[] lockCounters = new int[1];
    private Intent intent;
    private Runnable pendingTask;
    private boolean initialized;
    private boolean stopped;
    private boolean ready;
    private boolean vosStarted;
    private boolean arbitraryNetworking;
    private boolean vosRequested;
    private long lastVosResult;

    private VGuardManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (context instanceof VGExceptionHandler) {
            exceptionHandler = (VGExceptionHandler) context;
        } else if (hostHandler != null) {
            exceptionHandler = hostHandler;
        } else if (factoryBuilder != null) {
            exceptionHandler = factoryBuilder.getVgExceptionHandler();
        }
        VGuardFactory.debug = factoryBuilder != null && VGuardFactory.Builder.isDebugable(factoryBuilder);
        AppConfig.setContext(this.context);
        if (AppConfig.databaseHandler == null) {
            AppConfig.databaseHandler = new DatabaseHandler(this.context, AppConfig.class.getName());
        }
        if (AppConfig.configJson == null) {
            AppConfig.configJson = new JSONObject();
        }
        // The host screen that started the engine: the overlay watch covers it, an exit closes it.
        if (context instanceof Activity) {
            AppConfig.activityRef = new WeakReference(context);
        }
        // Crashes are kept as reports for the VTrack server; the replaced handler still runs.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(new VTrackWebService(), this.context));
    }

    public static synchronized VGuardManager getInstance() {
        return instance;
    }

    /**
     * Starts the engine on first use: the threat scan, and after its first report the secure OS.
     */
    public static synchronized VGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new VGuardManager(context);
            instance.requestScan();
            instance.startWatches();
        }
        return instance;
    }

    /**
     * The watches beside the scans: external displays, and overlays over the host's screens where
     * the app may draw them.
     */
    private void startWatches() {
        DisplayMonitor.getInstance().startListening(context);
        if (Settings.canDrawOverlays(context)) {
            context.startService(new Intent(context, OverlayService.class));
        }
    }

    public static void setFactoryBuilder(VGuardFactory.Builder builder) {
        factoryBuilder = builder;
    }

    public static VGuardFactory.Builder getFactoryBuilder() {
        return factoryBuilder;
    }

    /**
     * The host's handler of engine errors, for the engine started next and the running one.
     */
    public static synchronized void setExceptionHandler(VGExceptionHandler handler) {
        hostHandler = handler;
        if (instance != null) {
            instance.exceptionHandler = handler;
        }
    }

    public static Context getContext() {
        return instance != null ? instance.context : AppConfig.getContext();
    }

    public static String getAppId() {
        return AppConfig.appId;
    }

    public static int nextRequestId() {
        return requestIds.incrementAndGet();
    }

    public static Semaphore getConfigLock() {
        return configLock;
    }

    public static void reportException(Context context, Exception e) {
        if (instance != null) {
            notifyError(instance, e instanceof VGException ? (VGException) e : new VGException(e));
        } else if (context instanceof VGExceptionHandler) {
            ((VGExceptionHandler) context).handleException(e);
        }
    }

    public static void setPreferences(SharedPreferences sharedPreferences) {
        preferences = sharedPreferences;
    }

    public static void setSharedConfig(SharedConfig config) {
        sharedConfig = config;
    }

    public static VGuardManager getConfig() {
        return instance;
    }

    public boolean isEnabled() {
        return initialized && !stopped;
    }

    public static byte[] getSecret(VGuardManager m) {
        return m.secret;
    }

    public static byte[] getKey(VGuardManager m) {
        return m.key;
    }

    public static int[] getSessionCounters(VGuardManager m) {
        return m.sessionCounters;
    }

    public static int[] getLockCounters(VGuardManager m) {
        return m.lockCounters;
    }

    public static MemoryConfiguration getMemoryConfiguration(VGuardManager m) {
        return factoryBuilder != null ? factoryBuilder.getMemoryConfiguration() : MemoryConfiguration.DEFAULT;
    }

    /**
     * The secure OS of this device. Reaching it loads its native side, so on a device without it
     * this throws UnsatisfiedLinkError.
     */
    public static synchronized Feedback getFeedback(VGuardManager m) {
        if (m.feedback == null) {
            Feedback f = new Feedback();
            f.vosWrapper = VosWrapper.getInstance(m.context);
            m.feedback = f;
        }
        return m.feedback;
    }

    public static byte[] getKeyBytes(VGuardManager m) {
        return m.keyBytes;
    }

    /**
     * The key that the secure OS hands back when it starts; it encrypts SecurePreferences.
     */
    public static void setKeyBytes(VGuardManager m, byte[] bytes) {
        m.keyBytes = bytes;
        AppConfig.encryptionKey = bytes;
    }

    public static Intent getIntent(VGuardManager m) {
        return m.intent;
    }

    public static void setIntent(VGuardManager m, Intent intent) {
        m.intent = intent;
    }

    public static void startIntentFor(VGuardManager m, Intent intent) {
        if (intent != null) {
            LocalBroadcastManager.getInstance(m.context).sendBroadcast(intent);
        }
    }

    public static void notifyError(VGuardManager m, VGException e) {
        AppConfig.databaseHandler.addLog(AppConfig.logTag, String.valueOf(e.getMessage()), true);
        if (m.exceptionHandler != null) {
            m.exceptionHandler.handleException(e);
        }
    }

    public static synchronized AccessWindowPolicy getSecureStore(VGuardManager m) {
        if (m.secureStore == null && AppConfig.responseJson != null) {
            try {
                m.secureStore = new AccessWindowPolicy(m.context, RemoteConfig.parseConfig(AppConfig.responseJson.toString()));
            } catch (Exception e) {
                notifyError(m, new VGException(e));
            }
        }
        return m.secureStore;
    }

    public static WebClient getWebClient(VGuardManager m) {
        return m.webClient;
    }

    public static void markInitialized(VGuardManager m, boolean value) {
        m.initialized = value;
    }

    public static void markStopped(VGuardManager m, boolean value) {
        m.stopped = value;
    }

    public static void clearPendingTask(VGuardManager m, Runnable task) {
        m.pendingTask = task;
    }

    public static boolean isReady(VGuardManager m) {
        return m.ready;
    }

    public static void setReady(VGuardManager m, boolean value) {
        m.ready = value;
    }

    public static UserSession getAppInfo(VGuardManager m) {
        return new UserSession();
    }

    public static DeviceInfo2 getDeviceInfo(VGuardManager m) {
        return DeviceInfo2.getInstance(m.context);
    }

    public static String resolveText(VGuardManager m, DeviceInfo2 info) {
        return DeviceHasher.toJson(info);
    }

    public static String resolveTextWithKey(VGuardManager m, String text, DeviceInfo2 info) {
        return TemplateResolver.getInstance().resolveTemplate(text, new ArrayList());
    }

    public static void reportMessage(VGuardManager m, boolean success, String message) {
        AppConfig.databaseHandler.addLog(AppConfig.logTag, message, success);
    }

    public static void reportStatus(VGuardManager m, String host, String token, int flags, List pending, List failed) {
        AppConfig.databaseHandler.addLog(AppConfig.logTag, host + " " + flags + " " + pending + " " + failed, true);
    }

    public static void notifyCallback(VGuardManager m, boolean success, UserSession session) {
        AppConfig.databaseHandler.addLog(AppConfig.logTag, String.valueOf(session), success);
    }

    public void allowsArbitraryNetworking(boolean allow) {
        this.arbitraryNetworking = allow;
    }

    /**
     * The result of the secure OS start: non-negative once it runs.
     */
    public void runPeriodicCheck(long result) {
        this.lastVosResult = result;
        this.vosStarted = result >= 0;
    }

    /**
     * The troubleshooting id of the secure OS, or null while it has not started.
     */
    public String getTroubleshootingId() {
        return vosStarted ? new String(Utility.toHex(getFeedback(this).vosWrapper.getTroubleshootingId())) : null;
    }

    @Override
    public boolean getIsVosStarted() {
        return vosStarted;
    }

    /**
     * Runs a scan over the current configuration; the results arrive in onResultsReady. A scan
     * whose task has ended without clearing its started flag (a check of the device's native side
     * failed) no longer blocks the next one.
     */
    @Override
    public synchronized void requestScan() {
        if (scanner == null) {
            scanner = new ThreatScanner(context, this);
        }
        if (ThreatScanner.isStarted(scanner) && scanner.scanFuture != null && scanner.scanFuture.isDone()) {
            ThreatScanner.resetStarted(scanner, false);
        }
        if (!ThreatScanner.isStarted(scanner)) {
            synchronized (threats) {
                threats.clear();
            }
            scanner.pendingJson = AppConfig.configJson;
            scanner.start();
        }
    }

    @Override
    public void getSignatureFromWebService() {
        new VTrackWebService().getSignature(null, context, new TrackResponseLogger(this));
    }

    @Override
    public void onPause(VGuardLifecycleHook hook) {
        if (hook != null) {
            hook.onPause(backgroundFinder);
        }
    }

    @Override
    public void onResume(VGuardLifecycleHook hook) {
        if (hook != null) {
            hook.onResume(backgroundFinder);
        }
    }

    /**
     * Each collector of a scan reports here. A threat found without a loaded definition arrives as
     * null and is reported under the collector's tag. Every report goes to the host with all
     * threats found so far in this scan.
     */
    @Override
    public void onResultsReady(ArrayList results, String callerType) {
        ArrayList<BasicThreatInfo> all;
        synchronized (threats) {
            for (Object result : results) {
                threats.add(result instanceof ThreatInfo
                        ? ((ThreatInfo) result).toBasicThreatInfo()
                        : new BasicThreatInfo(String.valueOf(callerType), "", ""));
            }
            all = new ArrayList<>(threats);
        }
        Intent scanComplete = new Intent(VGuardBroadcastReceiver.ACTION_SCAN_COMPLETE);
        scanComplete.putParcelableArrayListExtra(VGuardBroadcastReceiver.SCAN_COMPLETE_RESULT, all);
        LocalBroadcastManager.getInstance(context).sendBroadcast(scanComplete);
        synchronized (this) {
            if (!vosRequested) {
                vosRequested = true;
                startVos();
            }
        }
    }

    /**
     * A configuration file copied or refreshed by SecureFileStore.
     */
    @Override
    public void handleResponse(AssetCopyResult result) {
        if (result.error != null) {
            notifyError(this, new VGException(result.error));
        }
    }

    final void loadConfigFile(String fileName) {
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), fileName))) {
            byte[] data = new byte[in.available()];
            int read = in.read(data);
            JSONObject json = new JSONObject(new String(data, 0, Math.max(read, 0), "UTF-8"));
            AppConfig.responseJson = json;
            AppConfig.configJson = json;
            // The policy is built again from the configuration just loaded.
            secureStore = null;
            // With a policy in the config, its location permission and geofence check start.
            if (getSecureStore(this) != null) {
                new Handler(Looper.getMainLooper()).post(new PermissionRequestTask(this));
            }
        } catch (Exception e) {
            notifyError(this, new VGException(e));
        }
    }

    /**
     * Starts the secure OS with its licence pack. Where the device has no secure OS, the engine
     * reports that through the exception handler and goes on without it.
     */
    private void startVos() {
        executor.execute(() -> {
            try {
                getFeedback(this);
                VosWrapper.copyAssets();
                File pack = new File(context.getFilesDir(), "vkeylicensepack");
                byte[] data = new byte[(int) pack.length()];
                try (InputStream in = new FileInputStream(pack)) {
                    int offset = 0;
                    int n;
                    while (offset < data.length && (n = in.read(data, offset, data.length - offset)) > 0) {
                        offset += n;
                    }
                }
                new VosStarter(this, data).run();
            } catch (Throwable t) {
                notifyError(this, new VGException(t));
            }
        });
    }
}
