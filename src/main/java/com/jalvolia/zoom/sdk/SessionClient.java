package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.jalvolia.zoom.sdk.libs.cc;
import com.jalvolia.zoom.sdk.libs.cd;
import com.jalvolia.zoom.sdk.libs.cf;
import com.jalvolia.zoom.sdk.libs.cg;
import com.jalvolia.zoom.sdk.libs.cm;
import com.jalvolia.zoom.sdk.libs.cp;
import com.jalvolia.zoom.sdk.libs.cq;
import com.jalvolia.zoom.sdk.libs.cw;
import com.jalvolia.zoom.sdk.libs.dk;
import com.jalvolia.zoom.sdk.libs.dp;
import com.jalvolia.zoom.sdk.libs.dq;
import com.jalvolia.zoom.sdk.libs.dw;
import com.jalvolia.zoom.sdk.libs.du;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class SessionClient implements ZoomEncryptStrings {
    private static SessionClient instance = null;
    private static String deviceKey = null;
    static String packageName = null;
    static String sessionKey = null;
    static String sessionToken = null;
    private final dp httpClient = createHttpClient();
    private static long xorKey;
    private static char[] encodedChars;
    static int opCounter = 1;
    static int opIndex;
    static int flag = 0;
    static {
        initTables();
        int i = opIndex + 105;
        opCounter = i % 128;
        if ((i % 2 != 0 ? 1 : 0) == 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    public static class InitResponse {
        ClientConfig config;
        ResponseStatus status;

        public static class ResponseStatus {
            String message;
            private Integer code;
            Boolean success;

            public final void write(com.jalvolia.zoom.sdk.libs.ai gson, cf out, cm typeAdapter) throws IOException {
                out.ι();
                if ((Object) this != this.success) {
                    typeAdapter.ɩ(out, 4);
                    out.ǃ(this.success);
                }
                if ((Object) this != this.code) {
                    typeAdapter.ɩ(out, 25);
                    cq.ι(gson, Integer.class, this.code).ı(out, this.code);
                }
                if ((Object) this != this.message) {
                    typeAdapter.ɩ(out, 9);
                    out.ǃ(this.message);
                }
                out.ɩ();
            }

            public final void read(com.jalvolia.zoom.sdk.libs.ai gson, cc reader, cp typeAdapter) throws IOException {
                reader.ǃ();
                while (reader.ı()) {
                    int field = typeAdapter.Ι(reader);
                    boolean notNull = reader.і() != cg.NULL;
                    switch (field) {
                        case 9:
                            if (notNull) {
                                this.code = (Integer) gson.ι(cd.ι(Integer.class)).ι(reader);
                                continue;
                            }
                            this.code = null;
                            break;
                        case 11:
                            if (notNull) {
                                this.message = reader.і() != cg.BOOLEAN ? reader.ɹ() : Boolean.toString(reader.Ӏ());
                                continue;
                            }
                            this.message = null;
                            break;
                        case 17:
                            if (notNull) {
                                this.success = (Boolean) gson.ι(cd.ι(Boolean.class)).ι(reader);
                                continue;
                            }
                            this.success = null;
                            break;
                        default:
                            reader.ɨ();
                            continue;
                    }
                    reader.Ɩ();
                }
                reader.ɩ();
            }
        }
    }

    public static class ClientConfig {
        Integer versionCode;
        String logLevel;
        String sdkName;
        Boolean enableLogging = Boolean.valueOf(false);
        Boolean enableAnalytics = Boolean.valueOf(false);
        Integer timeoutSeconds = Integer.valueOf(10);
        Integer retryDelay = Integer.valueOf(0);
        private Boolean enableCache = Boolean.valueOf(true);
        Boolean enableRetry = Boolean.valueOf(false);
        Boolean enableDebug = Boolean.valueOf(true);
        Double threshold = Double.valueOf(0.0d);
        Boolean enableCrashReport = Boolean.valueOf(false);
        private Double widthScore;
        private Double heightScore;
        Boolean enableTracking = Boolean.valueOf(false);
        Integer maxRetries;

        public final void write(com.jalvolia.zoom.sdk.libs.ai gson, cf out, cm typeAdapter) throws IOException {
            out.ι();
            if ((Object) this != this.sdkName) {
                typeAdapter.ɩ(out, 17);
                out.ǃ(this.sdkName);
            }
            if ((Object) this != this.enableLogging) {
                typeAdapter.ɩ(out, 22);
                out.ǃ(this.enableLogging);
            }
            if ((Object) this != this.enableAnalytics) {
                typeAdapter.ɩ(out, 11);
                out.ǃ(this.enableAnalytics);
            }
            if ((Object) this != this.timeoutSeconds) {
                typeAdapter.ɩ(out, 28);
                cq.ι(gson, Integer.class, this.timeoutSeconds).ı(out, this.timeoutSeconds);
            }
            if ((Object) this != this.retryDelay) {
                typeAdapter.ɩ(out, 13);
                cq.ι(gson, Integer.class, this.retryDelay).ı(out, this.retryDelay);
            }
            if ((Object) this != this.enableDebug) {
                typeAdapter.ɩ(out, 19);
                out.ǃ(this.enableDebug);
            }
            if ((Object) this != this.threshold) {
                typeAdapter.ɩ(out, 26);
                cq.ι(gson, Double.class, this.threshold).ı(out, this.threshold);
            }
            if ((Object) this != this.widthScore) {
                typeAdapter.ɩ(out, 3);
                cq.ι(gson, Double.class, this.widthScore).ı(out, this.widthScore);
            }
            if ((Object) this != this.heightScore) {
                typeAdapter.ɩ(out, 24);
                cq.ι(gson, Double.class, this.heightScore).ı(out, this.heightScore);
            }
            if ((Object) this != this.logLevel) {
                typeAdapter.ɩ(out, 2);
                out.ǃ(this.logLevel);
            }
            if ((Object) this != this.enableCrashReport) {
                typeAdapter.ɩ(out, 0);
                out.ǃ(this.enableCrashReport);
            }
            if ((Object) this != this.enableTracking) {
                typeAdapter.ɩ(out, 8);
                out.ǃ(this.enableTracking);
            }
            if ((Object) this != this.maxRetries) {
                typeAdapter.ɩ(out, 20);
                cq.ι(gson, Integer.class, this.maxRetries).ı(out, this.maxRetries);
            }
            if ((Object) this != this.versionCode) {
                typeAdapter.ɩ(out, 1);
                cq.ι(gson, Integer.class, this.versionCode).ı(out, this.versionCode);
            }
            if ((Object) this != this.enableCache) {
                typeAdapter.ɩ(out, 23);
                out.ǃ(this.enableCache);
            }
            if ((Object) this != this.enableRetry) {
                typeAdapter.ɩ(out, 14);
                out.ǃ(this.enableRetry);
            }
            out.ɩ();
        }

        public final void read(com.jalvolia.zoom.sdk.libs.ai gson, cc reader, cp typeAdapter) throws IOException {
            reader.ǃ();
            while (reader.ı()) {
                int field = typeAdapter.Ι(reader);
                boolean notNull = reader.і() != cg.NULL;
                switch (field) {
                    case 0:
                        if (notNull) {
                            this.heightScore = (Double) gson.ι(cd.ι(Double.class)).ι(reader);
                            continue;
                        }
                        this.heightScore = null;
                        break;
                    case 2:
                        if (notNull) {
                            this.enableLogging = (Boolean) gson.ι(cd.ι(Boolean.class)).ι(reader);
                            continue;
                        }
                        this.enableLogging = null;
                        break;
                    case 3:
                        if (notNull) {
                            this.logLevel = reader.і() != cg.BOOLEAN ? reader.ɹ() : Boolean.toString(reader.Ӏ());
                            continue;
                        }
                        this.logLevel = null;
                        break;
                    case 5:
                        if (notNull) {
                            this.maxRetries = (Integer) gson.ι(cd.ι(Integer.class)).ι(reader);
                            continue;
                        }
                        this.maxRetries = null;
                        break;
                    case 6:
                        if (notNull) {
                            this.versionCode = (Integer) gson.ι(cd.ι(Integer.class)).ι(reader);
                            continue;
                        }
                        this.versionCode = null;
                        break;
                    case 7:
                        if (notNull) {
                            this.sdkName = reader.і() != cg.BOOLEAN ? reader.ɹ() : Boolean.toString(reader.Ӏ());
                            continue;
                        }
                        this.sdkName = null;
                        break;
                    case 10:
                        if (notNull) {
                            this.threshold = (Double) gson.ι(cd.ι(Double.class)).ι(reader);
                            continue;
                        }
                        this.threshold = null;
                        break;
                    case 12:
                        if (notNull) {
                            this.enableCrashReport = (Boolean) gson.ι(cd.ι(Boolean.class)).ι(reader);
                            continue;
                        }
                        this.enableCrashReport = null;
                        break;
                    case 16:
                        if (notNull) {
                            this.widthScore = (Double) gson.ι(cd.ι(Double.class)).ι(reader);
                            continue;
                        }
                        this.widthScore = null;
                        break;
                    case 18:
                        if (notNull) {
                            this.enableTracking = (Boolean) gson.ι(cd.ι(Boolean.class)).ι(reader);
                            continue;
                        }
                        this.enableTracking = null;
                        break;
                    case 22:
                        if (notNull) {
                            this.enableCache = (Boolean) gson.ι(cd.ι(Boolean.class)).ι(reader);
                            continue;
                        }
                        this.enableCache = null;
                        break;
                    case 23:
                        if (notNull) {
                            this.enableDebug = (Boolean) gson.ι(cd.ι(Boolean.class)).ι(reader);
                            continue;
                        }
                        this.enableDebug = null;
                        break;
                    case 25:
                        if (notNull) {
                            this.timeoutSeconds = (Integer) gson.ι(cd.ι(Integer.class)).ι(reader);
                            continue;
                        }
                        this.timeoutSeconds = null;
                        break;
                    case 26:
                        if (notNull) {
                            this.retryDelay = (Integer) gson.ι(cd.ι(Integer.class)).ι(reader);
                            continue;
                        }
                        this.retryDelay = null;
                        break;
                    case 27:
                        if (notNull) {
                            this.enableAnalytics = (Boolean) gson.ι(cd.ι(Boolean.class)).ι(reader);
                            continue;
                        }
                        this.enableAnalytics = null;
                        break;
                    case 28:
                        if (notNull) {
                            this.enableRetry = (Boolean) gson.ι(cd.ι(Boolean.class)).ι(reader);
                            continue;
                        }
                        this.enableRetry = null;
                        break;
                    default:
                        reader.ɨ();
                        continue;
                }
                reader.Ɩ();
            }
            reader.ɩ();
        }
    }

    static abstract class CompletionListener {
        void onSuccess() {
        }

        void onFailure() {
        }
    }

    static abstract class ResultCallback {
        public abstract void onResult(InitResult initResult);
    }

    static final class InitResult {
        boolean changed;
        boolean success;

        InitResult(boolean success, boolean changed) {
            this.success = success;
            this.changed = changed;
        }
    }

    static synchronized SessionClient getInstance(Context context) {
        int i = opCounter + 83;
        opIndex = i % 128;
        if ((i % 2 != 0 ? 47 : 66) != 66) {
            SessionClient current = instance;
            int zeroDivision = 51 / 0;
            if (current != null) {
                return instance;
            }
        } else if (instance != null) {
            return instance;
        }
        instance = new SessionClient(context);
        i = opIndex + 5;
        opCounter = i % 128;
        i %= 2;
        return instance;
    }

    static synchronized void clearInstance() {
        int i = opIndex + 91;
        opCounter = i % 128;
        if ((i % 2 == 0 ? 55 : 94) != 55) {
            instance = null;
        } else {
            instance = null;
            Object[] objects = null;
            int length = objects.length;
        }
    }

    static dp getHttpClient(Context context) {
        int i = opIndex + 45;
        opCounter = i % 128;
        i %= 2;
        dp client = getInstance(context).httpClient;
        i = opIndex + 41;
        opCounter = i % 128;
        if ((i % 2 == 0 ? 15 : 25) != 25) {
            Object[] objects = null;
            int length = objects.length;
            return client;
        }
        return client;
    }

    private SessionClient(Context context) {
        context.getSystemService(decodeString(5, 0, '\u0000').intern());
        if (sessionKey == null) {
            sessionKey = computeSessionKey(context);
        }
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        if (deviceKey == null) {
            deviceKey = DimensionUtils.getDeviceKey(context);
        }
    }

    private static String computeSessionKey(Context context) {
        int i = opIndex + 85;
        opCounter = i % 128;
        i %= 2;
        String key;
        try {
            decodeString(20, 5, '\u0000').intern();
            key = KeyDerivation.derive(EncryptedConfigStore.getKeyMaterial(context), decodeString(20, 5, '\u0000').intern()).substring(0, 16);
        } catch (Exception e) {
            ErrorReporter.reportThrowable(e);
            return decodeString(7, 25, '\u0000').intern();
        }
        i = opCounter + 81;
        opIndex = i % 128;
        i %= 2;
        return key;
    }

    static synchronized String getSessionKey(Context context) {
        int counter = opCounter;
        int i = counter + 45;
        opIndex = i % 128;
        i %= 2;
        if ((sessionKey == null ? 1 : 0) != 0) {
            counter += 5;
            opIndex = counter % 128;
            if ((counter % 2 != 0 ? 1 : 0) != 1) {
                sessionKey = computeSessionKey(context);
            } else {
                sessionKey = computeSessionKey(context);
                int zeroDivision = 22 / 0;
            }
        }
        String str = sessionKey;
        i = opCounter + 49;
        opIndex = i % 128;
        i %= 2;
        return str;
    }

    private static synchronized dp createHttpClient() {
        dp client;
        try {
            X509TrustManager trustManager = TrustManagerProvider.getTrustManager();
            SSLContext sslContext = SSLContext.getInstance(decodeString(3, 32, '\u5630').intern());
            TrustManager[] trustManagerArr = new TrustManager[1];
            trustManagerArr[0] = trustManager;
            sslContext.init(null, trustManagerArr, null);
            ProtocolSocketFactory protocolSocketFactory = new ProtocolSocketFactory(sslContext.getSocketFactory());
            client = new dp.Code().ɩ(protocolSocketFactory, trustManager).ι();
            client.ӏ().ι();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        int i = opCounter + 117;
        opIndex = i % 128;
        if ((i % 2 == 0 ? 1 : 0) != 1) {
            Object[] objects = null;
            int length = objects.length;
            return client;
        }
        return client;
    }

    static String buildInfoString(String label) {
        String separator = decodeString(1, 59, '\u0000').intern();
        Locale locale = Locale.getDefault();
        String info = new StringBuilder().append(decodeString(24, 35, '\u0000').intern()).append(packageName).append(separator).append(label).append(separator).append(sessionKey).append(separator).append(Build.MODEL).append(separator).append(ZoomSDK.version()).append(separator).append(locale.toString()).append(separator).append(locale.getLanguage()).append(separator).append(FrameProcessor.identifier).toString();
        int i = opIndex + 121;
        opCounter = i % 128;
        if ((i % 2 == 0 ? 90 : 40) != 40) {
            Object obj = null;
            obj.hashCode();
            return info;
        }
        return info;
    }

    static boolean isOnWifi(Context context) {
        NetworkInfo networkInfo;
        int i = opCounter + 85;
        opIndex = i % 128;
        if ((i % 2 != 0 ? 69 : 12) != 69) {
            networkInfo = ((ConnectivityManager) context.getSystemService(decodeString(12, 60, '\u0000').intern())).getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
        } else {
            networkInfo = ((ConnectivityManager) context.getSystemService(decodeString(17, 94, '\u0000').intern())).getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
        }
        i = opCounter + 19;
        opIndex = i % 128;
        boolean matchesType = (i % 2 != 0 ? 79 : 13) != 79 ? networkInfo.getType() == 1
                : (networkInfo.getType() == 0 ? 0 : 1) != 1;
        if (networkInfo.isConnected() & matchesType) {
            i = opCounter + 25;
            opIndex = i % 128;
            i %= 2;
            return true;
        }
        return false;
    }

    final synchronized void fetchConfig(Context context, final ResultCallback callback) {
        final Context applicationContext = context.getApplicationContext();
        try {
            du request = ApiRequests.createGetRequest(context, decodeString(44, 72, '\u0000').intern(), Boolean.FALSE).ι(new dk.Code().ι()).Ι();
            this.httpClient.ı(request).ı(new cw() {
                @Override
                public void ı(dq response) throws IOException {
                    if (response.ɩ()) {
                        dw responseBody = response.Ӏ();
                        handleConfigResponse(applicationContext, responseBody != null ? responseBody.ı() : "", callback);
                        return;
                    }
                    if (response.Ι() == 401) {
                        notifyCallback(callback, new InitResult(false, false));
                        return;
                    }
                    notifyCallback(callback, null);
                }

                @Override
                public void ı() {
                    notifyCallback(callback, null);
                }
            });
        } catch (ApiRequests.RequestException e) {
            if (callback != null) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(null);
                    }
                });
            }
            return;
        }
        int i = opIndex + 21;
        opCounter = i % 128;
        if ((i % 2 == 0 ? 14 : 57) != 14) {
            return;
        }
        Object obj = null;
        obj.hashCode();
    }

    final void postEvent(Context context, SessionReport info, boolean isDebug, final CompletionListener callback) {
        com.jalvolia.zoom.sdk.libs.ai gson = new com.jalvolia.zoom.sdk.libs.ah().Ι().ι();
        com.jalvolia.zoom.sdk.libs.as payload = new com.jalvolia.zoom.sdk.libs.as();
        if ((info.sessionInfo == null ? 77 : 63) != 63) {
            int i = opCounter + 3;
            opIndex = i % 128;
            i %= 2;
            payload.ι(decodeString(14, 165, '\u0000').intern(), info.token);
            ArrayList<String> reasons = info.reasons;
            com.jalvolia.zoom.sdk.libs.aj reasonsElement;
            if ((reasons == null ? 1 : 0) != 1) {
                Class<?> reasonsClass = reasons.getClass();
                com.jalvolia.zoom.sdk.libs.bo treeWriter = new com.jalvolia.zoom.sdk.libs.bo();
                gson.ı(reasons, reasonsClass, treeWriter);
                reasonsElement = treeWriter.ǃ();
            } else {
                i = opIndex + 15;
                opCounter = i % 128;
                if ((i % 2 == 0 ? 1 : 0) != 1) {
                    reasonsElement = com.jalvolia.zoom.sdk.libs.al.Ι;
                } else {
                    reasonsElement = com.jalvolia.zoom.sdk.libs.al.Ι;
                    Object[] objects = null;
                    int length = objects.length;
                }
            }
            payload.ı(decodeString(2, 179, '\u0000').intern(), reasonsElement);
            if (isDebug) {
                com.jalvolia.zoom.sdk.libs.ak akVar = new com.jalvolia.zoom.sdk.libs.ak();
                akVar.ɩ(decodeString(13, 181, '\u0000').intern());
                payload.ı(decodeString(4, 194, '\u0000').intern(), akVar);
            }
            payload.ι(decodeString(19, 198, '\u0000').intern(), info.statusValue);
            payload.ι(decodeString(19, 217, '\u70c9').intern(), info.resultValue);
            payload.ι(decodeString(12, 236, '\u0000').intern(), info.detailValue);
            payload.ι(decodeString(8, 248, '\u71fa').intern(), sessionKey);
            payload.ι(decodeString(10, 256, '\u0000').intern(), Build.MANUFACTURER);
            payload.ι(decodeString(11, 266, '\u0000').intern(), Build.MODEL);
            payload.ι(decodeString(15, 277, '\u0000').intern(), Build.VERSION.RELEASE);
            payload.ι(decodeString(12, 292, '\u74b7').intern(), decodeString(7, 304, '\ub072').intern());
            payload.ι(decodeString(11, 311, '\ue8b6').intern(), Build.BRAND);
            payload.ι(decodeString(16, 322, '\u2a07').intern(), Build.BOOTLOADER);
            payload.ι(decodeString(17, 338, '\ub099').intern(), Build.FINGERPRINT);
            payload.ι(decodeString(16, 355, '\u0000').intern(), Integer.valueOf(Build.VERSION.SDK_INT));
            payload.ι(decodeString(13, 371, '\uedd0').intern(), packageName);
            payload.ι(decodeString(11, 384, '\ubbf3').intern(), ZoomSDK.version());
            payload.ι(decodeString(13, 395, '\u0000').intern(), Integer.valueOf(ScreenUtils.versionCode));
            payload.ι(decodeString(32, 408, '\u0000').intern(), CameraPreview.statusMessage);
            if (Build.VERSION.SDK_INT >= 21) {
                i = opCounter + 105;
                opIndex = i % 128;
                String str;
                String supportedAbis;
                if (i % 2 != 0) {
                    str = decodeString(65, 7008, '\uae07').intern();
                    supportedAbis = Arrays.toString(Build.SUPPORTED_ABIS);
                } else {
                    str = decodeString(19, 440, '\uae07').intern();
                    supportedAbis = Arrays.toString(Build.SUPPORTED_ABIS);
                }
                payload.ι(str, supportedAbis);
            }
        } else {
            payload.ı(decodeString(7, 459, '\u0000').intern(), info.sessionInfo);
            payload.ι(decodeString(4, 466, '\u4fe5').intern(), Integer.valueOf(1));
            payload.ι(decodeString(3, 470, '\u0e1b').intern(), Integer.valueOf(1));
            payload.ι(decodeString(4, 473, '\u0000').intern(), FrameProcessor.identifier);
            payload.ι(decodeString(5, 477, '\u0000').intern(), info.extraInfo);
            payload.ι(decodeString(2, 482, '\u8840').intern(), ScreenUtils.reportValue);
            payload.ι(decodeString(2, 484, '\uf38b').intern(), packageName);
            payload.ι(decodeString(2, 486, '\u9439').intern(), Build.MODEL);
            payload.ι(decodeString(2, 488, '\u0000').intern(), ZoomSDK.version());
            payload.ι(decodeString(4, 490, '\ua141').intern(), UUID.randomUUID().toString());
            payload.ι(decodeString(5, 494, '\u0000').intern(), "");
            payload.ι(decodeString(8, 499, '\u0000').intern(), "");
            payload.ι(decodeString(2, 507, '\u7138').intern(), sessionKey);
            com.jalvolia.zoom.sdk.libs.ak akVar2 = new com.jalvolia.zoom.sdk.libs.ak();
            akVar2.ɩ(NonceStringMixer.mixInChars(StringKeys.keyTwo));
            payload.ı(decodeString(2, 179, '\u0000').intern(), akVar2);
        }
        String label = info.label;
        String endpoint;
        if (label != null) {
            int i = opCounter + 35;
            opIndex = i % 128;
            i %= 2;
            if (!label.isEmpty()) {
                i = opIndex + 39;
                opCounter = i % 128;
                int length;
                int offset;
                if ((i % 2 == 0 ? 90 : 74) != 90) {
                    payload.ι(decodeString(15, 509, '\ucabb').intern(), label);
                    length = 53;
                    offset = 524;
                } else {
                    payload.ι(decodeString(90, 30146, '\ucabb').intern(), label);
                    length = 75;
                    offset = 25835;
                }
                endpoint = decodeString(length, offset, '\u2554').intern();
            } else {
                endpoint = decodeString(46, 577, '\u0000').intern();
            }
        } else {
            endpoint = decodeString(46, 577, '\u0000').intern();
        }
        try {
            du request = ApiRequests.createPostRequest(context, endpoint, payload);
            this.httpClient.ı(request).ı(new cw() {
                @Override
                public void ı(dq response) throws IOException {
                    if (response.ɩ()) {
                        flag++;
                        callback.onSuccess();
                        return;
                    }
                    callback.onFailure();
                }

                @Override
                public void ı() {
                    callback.onFailure();
                }
            });
        } catch (ApiRequests.RequestException e) {
            e.printStackTrace();
        }
    }

    static void handleConfigResponse(Context context, String body, final ResultCallback callback) {
        boolean success = true;
        boolean changed = false;
        int i;
        handled:
        {
            Throwable error;
            parseFailed:
            {
                InitResponse response;
                boolean succeeded;
                try {
                    Object parsed = new com.jalvolia.zoom.sdk.libs.ai().ι(body, InitResponse.class);
                    response = (InitResponse) com.jalvolia.zoom.sdk.libs.bi.ı(InitResponse.class).cast(parsed);
                    succeeded = response.status.success;
                } catch (Throwable t) {
                    error = t;
                    success = false;
                    break parseFailed;
                }
                if (!succeeded) {
                    success = false;
                    i = opIndex + 33;
                    opCounter = i % 128;
                    i %= 2;
                    break handled;
                }
                i = opIndex + 13;
                opCounter = i % 128;
                i %= 2;
                applyFailed:
                {
                    int maxRetries;
                    boolean hasRetries;
                    try {
                        EncryptedConfigStore.saveState(context, response.status.message.equals(decodeString(3, 116, '\uf692').intern()), response.config);
                        ScreenUtils.sdkName = response.config.sdkName;
                        sessionToken = response.config.logLevel;
                        changed = response.config.enableCrashReport;
                        ScreenUtils.versionCode = response.config.versionCode.intValue();
                        maxRetries = response.config.maxRetries.intValue();
                        hasRetries = maxRetries > 0;
                    } catch (Throwable t) {
                        error = t;
                        break applyFailed;
                    }
                    if (hasRetries) {
                        i = opCounter + 3;
                        opIndex = i % 128;
                        int parity = i % 2;
                        try {
                            if ((parity != 0 ? 27 : 46) != 27) {
                                WindowFlags.store(context, maxRetries);
                            } else {
                                WindowFlags.store(context, maxRetries);
                                int zeroDivision = 40 / 0;
                            }
                        } catch (Throwable t) {
                            error = t;
                            break applyFailed;
                        }
                        i = opIndex + 73;
                        opCounter = i % 128;
                        i %= 2;
                    }
                    i = opIndex + 33;
                    opCounter = i % 128;
                    i %= 2;
                    break handled;
                }
            }
            try {
                decodeString(7, 119, '\u5458').intern();
                decodeString(39, 126, '\u0000').intern();
                DimensionUtils.log(error.getMessage());
            } catch (Throwable t) {
                try {
                    t.printStackTrace();
                } finally {
                    final InitResult result = new InitResult(success, changed);
                    if (callback != null) {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    }
                }
                SessionResultCache.scheduleCacheRead(context);
                Analytics.refresh(context);
                return;
            }
        }
        final InitResult result = new InitResult(success, changed);
        if (callback != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
            i = opCounter + 9;
            opIndex = i % 128;
            i %= 2;
        }
        SessionResultCache.scheduleCacheRead(context);
        Analytics.refresh(context);
    }

    static void notifyCallback(final ResultCallback callback, final InitResult result) {
        int i = opCounter + 49;
        opIndex = i % 128;
        i %= 2;
        if (callback != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
            i = opIndex + 115;
            opCounter = i % 128;
            i %= 2;
        }
    }

    // Decodes a string from the encoded character table.
    static String decodeString(int length, int offset, char key) {
        char[] cArr = new char[length];
        int i = opIndex + 111;
        opCounter = i % 128;
        i %= 2;
        for (int index = 0; (index < length ? 1 : 0) == 1; index++) {
            int step = opCounter + 119;
            opIndex = step % 128;
            step %= 2;
            cArr[index] = (char) ((int) ((((long) index) * xorKey) ^ ((long) ((char) ((int) (((long) key) ^ ((long) encodedChars[offset + index])))))));
        }
        return new String(cArr);
    }

    static void initTables() {
        try {
            xorKey = -2308784434335687280L;
            char[] chars = new char[623];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 623);
            encodedChars = chars;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
