package com.evdenor.manager;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.evdenor.manager.exception.PIOMCRichContentException;
import com.evdenor.manager.exception.ValidationException;
import com.evdenor.manager.iam.ui.PIOMessageInterstitialFragment;
import com.evdenor.manager.preferences.EvdeNorPreference;
import com.evdenor.manager.tasks.EvdeNorListener;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the messaging SDK: configuration against the message server, the message centre
 * and its rich content, user and device registration, declared preferences, push handling and in-app
 * messages.
 * The server's address is the setting "evdenor.server.url". Listeners are called on the SDK's
 * worker thread.
 */
public final class EvdeNorManager {
    /**
     * Read with System.getProperty on each request. While it is unset, every request fails with an
     * IOException.
     */
    static final String SERVER_URL_SETTING = "evdenor.server.url";
    /** Data key that marks a push message as sent by the message server. */
    static final String PUSH_MARKER = "evdenor_id";
    /**
     * The one channel for every push notification this class shows.
     */
    private static final String CHANNEL_ID = "evdenor_messages";

    /**
     * One per process, built on the application context so no Activity is held.
     */
    private static EvdeNorManager instance;

    private final Context context;
    private final SharedPreferences store;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<EvdeNorListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Off until the host turns it on. While it is off, every message-centre fetch reports a
     * failure.
     */
    private boolean messageCenterEnabled = false;
    /**
     * Volatile because the host writes it and each resumed screen reads it.
     */
    private volatile boolean inAppFetchEnabled = false;

    private EvdeNorManager(Context context) {
        this.context = context;
        this.store = context.getSharedPreferences("evdenor_manager", Context.MODE_PRIVATE);
        // The device id is made once and kept in the store from then on.
        if (!store.contains("deviceId")) {
            store.edit().putString("deviceId", UUID.randomUUID().toString()).apply();
        }
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Every resumed screen asks for a fetch; fetchInAppMessages decides whether one
                // happens.
                fetchInAppMessages(activity);
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * Synchronized so two first calls cannot make two managers, each registering its own lifecycle
     * callbacks.
     */
    public static synchronized EvdeNorManager getInstance(Context context) {
        if (instance == null) {
            instance = new EvdeNorManager(context.getApplicationContext());
        }
        return instance;
    }

    public static void setLoggingEnabled(boolean enabled) {
        PIOLogger.enabled = enabled;
    }

    public static void setLogLevel(int level) {
        PIOLogger.level = level;
    }

    public void setMessageCenterEnabled(boolean enabled) {
        messageCenterEnabled = enabled;
    }

    public void setInAppFetchEnabled(boolean enabled) {
        inAppFetchEnabled = enabled;
    }

    /**
     * Sends the account's configuration to the message server; the keys are kept only when the
     * server accepts them.
     */
    public void configure(String apiKey, String accountToken, String googleProjectId, String conversionUrl,
                          String riAppId, String appName, PIOConfigurationListener listener) {
        // On the single worker, so it finishes before any call queued after it runs.
        executor.execute(() -> {
            try {
                // Checked on the worker, so missing keys reach the listener as a
                // ValidationException instead of being thrown to the caller.
                if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(accountToken)) {
                    throw new ValidationException("apiKey and accountToken are required");
                }
                // A null optional value leaves its key out of the body.
                JSONObject body = new JSONObject()
                        .put("appName", appName).put("riAppId", riAppId)
                        .put("googleProjectId", googleProjectId).put("conversionUrl", conversionUrl);
                // The new keys are passed directly because the store still holds the old ones, or
                // none.
                Reply reply = request("POST", "/configure", body.toString(), apiKey, accountToken);
                if (reply.code != 200) {
                    throw new IOException("Configuration refused (" + reply.code + "): " + reply.body);
                }
                // Stored only after a 200. googleProjectId and conversionUrl are sent but not
                // kept.
                store.edit().putString("apiKey", apiKey).putString("accountToken", accountToken)
                        .putString("riAppId", riAppId).putString("appName", appName).apply();
                PIOLogger.d("configured " + appName);
                // If this call throws, the catch below calls the listener a second time with that
                // exception.
                listener.onSDKConfigured(null);
            } catch (Exception e) {
                listener.onSDKConfigured(e);
            }
        });
    }

    public void fetchMessagesForMessageCenter(String messageCenterName, PIOMCMessageListener listener) {
        executor.execute(() -> {
            // Checked on the worker, so the failure reaches the listener, not the caller.
            if (!messageCenterEnabled) {
                listener.onFailure(messageCenterName, new PIOMCMessageError("Message Center is not enabled"));
                return;
            }
            try {
                // The centre name is URL-encoded; for example, "Inbox 1" is sent as "Inbox+1".
                Reply reply = request("GET", "/messages?center=" + URLEncoder.encode(messageCenterName, "UTF-8"), null,
                        getAPIKey(), getAccountToken());
                if (reply.code != 200) {
                    listener.onFailure(messageCenterName, new PIOMCMessageError("Server answered " + reply.code));
                    return;
                }
                // The body must be a JSON array. Any parse error becomes onFailure with its
                // message.
                JSONArray array = new JSONArray(reply.body);
                List<PIOMCMessage> messages = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    messages.add(new PIOMCMessage(array.getJSONObject(i), messageCenterName));
                }
                listener.onSuccess(messageCenterName, messages);
            } catch (Exception e) {
                listener.onFailure(messageCenterName, new PIOMCMessageError(e.getMessage()));
            }
        });
    }

    public void fetchRichContentForMessage(String messageId, PIOMCRichContentListener listener) {
        // Unlike the other calls, these checks throw on the caller's thread before anything is
        // queued.
        if (TextUtils.isEmpty(messageId)) {
            throw new PIOMCRichContentException("A message id is required");
        }
        // Only the API key is checked; the account token may still be null.
        if (TextUtils.isEmpty(getAPIKey())) {
            throw new PIOMCRichContentException("The SDK is not configured");
        }
        executor.execute(() -> {
            try {
                Reply reply = request("GET", "/messages/" + URLEncoder.encode(messageId, "UTF-8") + "/rich", null,
                        getAPIKey(), getAccountToken());
                if (reply.code == 200) {
                    // The rich content is the raw response body, unparsed.
                    listener.onSuccess(messageId, reply.body);
                } else {
                    listener.onFailure(messageId, new PIOMCMessageError("Server answered " + reply.code));
                }
            } catch (Exception e) {
                listener.onFailure(messageId, new PIOMCMessageError(e.getMessage()));
            }
        });
    }

    public String getRegisteredUserId() {
        // Null until registerUserId is called.
        return store.getString("userId", null);
    }

    public void registerUserId(String userId) {
        // Only stored. It goes out as X-User-Id on later requests and is part of the next
        // registerApp comparison.
        store.edit().putString("userId", userId).apply();
    }

    public String getAPIKey() {
        return store.getString("apiKey", null);
    }

    public String getRIAppId() {
        return store.getString("riAppId", null);
    }

    public String getAccountToken() {
        return store.getString("accountToken", null);
    }

    public String getDeviceId() {
        return store.getString("deviceId", null);
    }

    public void declarePreference(String key, String label, EvdeNorPreference.Type type) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(label) || type == null) {
            throw new ValidationException("A preference needs a key, a label and a type");
        }
        // Kept as "label|TYPE" under "declared." + key. Declaring the same key again replaces the
        // first declaration.
        store.edit().putString("declared." + key, label + "|" + type.name()).apply();
    }

    /**
     * Stores the value of a declared preference; an undeclared key is refused with false.
     */
    public boolean setPreference(String key, Object value) {
        if (!store.contains("declared." + key)) {
            return false;
        }
        // Values are kept in String form; for example, 42 is stored as "42". A null value removes
        // the stored one.
        store.edit().putString("value." + key, value == null ? null : String.valueOf(value)).apply();
        return true;
    }

    /**
     * The declared preference with its value, or null when the key was never declared.
     */
    public EvdeNorPreference getPreference(String key) {
        String declaration = store.getString("declared." + key, null);
        if (declaration == null) {
            return null;
        }
        // parts[0] is the label and parts[1] the type name that declarePreference wrote.
        String[] parts = declaration.split("\\|");
        // Type.valueOf throws if the stored name no longer matches a constant of the enum.
        return new EvdeNorPreference(key, parts[0], EvdeNorPreference.Type.valueOf(parts[1]),
                store.getString("value." + key, null));
    }

    public void registerEvdeNorListener(EvdeNorListener listener) {
        // Duplicates, judged by equals, are ignored. Nothing in this class removes a listener.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setDeviceToken(String deviceToken) {
        // Storing a token does not register it; registerApp sends it.
        store.edit().putString("deviceToken", deviceToken).apply();
    }

    /**
     * Registers this device (push token and user id) with the message server. Listeners hear of
     * it only when the registration is new: the same token and user are not sent twice.
     */
    public void registerApp(boolean useLocation) {
        executor.execute(() -> {
            String deviceToken = store.getString("deviceToken", null);
            // Without a token, every listener hears an error and nothing is sent.
            if (TextUtils.isEmpty(deviceToken)) {
                for (EvdeNorListener listener : listeners) listener.onEvdeNorError("No device token");
                return;
            }
            // Key of the last accepted registration; for example, "tok123|null" before any user id
            // is set.
            String registration = deviceToken + "|" + getRegisteredUserId();
            // Same token and user as last accepted: nothing is sent and no listener is called.
            if (registration.equals(store.getString("registration", null))) {
                return;
            }
            try {
                JSONObject body = new JSONObject().put("deviceId", getDeviceId()).put("deviceToken", deviceToken)
                        .put("userId", getRegisteredUserId()).put("useLocation", useLocation);
                Reply reply = request("POST", "/register", body.toString(), getAPIKey(), getAccountToken());
                if (reply.code != 200) {
                    throw new IOException("Registration refused (" + reply.code + ")");
                }
                // Saved only after a 200, so a refused registration is tried again on the next
                // call.
                store.edit().putString("registration", registration).apply();
                for (EvdeNorListener listener : listeners) listener.onEvdeNorSuccess();
            } catch (Exception e) {
                for (EvdeNorListener listener : listeners) listener.onEvdeNorError(e.getMessage());
            }
        });
    }

    /**
     * While in-app fetch is on, each screen that comes to the front fetches the user's in-app
     * messages from the message server and shows each one not shown before over that screen.
     */
    private void fetchInAppMessages(Activity activity) {
        // Only a FragmentActivity can host the interstitial fragment.
        if (!inAppFetchEnabled || !(activity instanceof FragmentActivity)) {
            return;
        }
        executor.execute(() -> {
            try {
                Reply reply = request("GET", "/inapp", null, getAPIKey(), getAccountToken());
                if (reply.code != 200) {
                    throw new IOException("Server answered " + reply.code);
                }
                JSONArray array = new JSONArray(reply.body);
                for (int i = 0; i < array.length(); i++) {
                    String shown = "inapp." + array.getJSONObject(i).getString("id");
                    String content = array.getJSONObject(i).getString("content");
                    // Checks run one at a time on the UI thread, so a message listed twice is
                    // shown once.
                    activity.runOnUiThread(() -> {
                        // A screen already finishing is skipped, and the message stays unshown for
                        // a later screen.
                        if (!activity.isFinishing() && !store.getBoolean(shown, false)) {
                            // Marked before showing, so a later fetch does not show it again.
                            store.edit().putBoolean(shown, true).apply();
                            PIOMessageInterstitialFragment.show((FragmentActivity) activity, content);
                        }
                    });
                }
            } catch (Exception e) {
                // Failures are only logged; the next resumed screen tries again.
                PIOLogger.d("in-app fetch failed: " + e.getMessage());
            }
        });
    }

    public boolean isResponsysPush(RemoteMessage remoteMessage) {
        // Only the presence of the marker key counts, not its value.
        return remoteMessage != null && remoteMessage.getData().containsKey(PUSH_MARKER);
    }

    /**
     * Shows a push of the message server as a notification whose tap opens the app with the
     * message's deeplink; other pushes are left to the app.
     */
    public boolean handleMessage(RemoteMessage remoteMessage) {
        if (!isResponsysPush(remoteMessage)) {
            return false;
        }
        Map<String, String> data = remoteMessage.getData();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on. Creating an existing channel again does not reset the
        // user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Falls back to an intent for the package alone when the app has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent().setPackage(context.getPackageName());
        }
        intent.putExtra("deeplink", data.get("deeplink"));
        // The marker's hashCode serves as both request code and notification id. A repeat of the
        // same message therefore replaces its notification, and FLAG_UPDATE_CURRENT swaps in the
        // new deeplink.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, data.get(PUSH_MARKER).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("alert"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(data.get(PUSH_MARKER).hashCode(), builder.build());
        PIOLogger.d("push shown " + data.get(PUSH_MARKER));
        return true;
    }

    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private Reply request(String method, String path, String body, String apiKey, String accountToken)
            throws IOException {
        // Read on each request, so the setting may change between calls.
        String server = System.getProperty(SERVER_URL_SETTING);
        if (server == null) {
            throw new IOException("No message server set (" + SERVER_URL_SETTING + ")");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod(method);
        // Missing keys are sent as empty headers rather than left out.
        connection.setRequestProperty("X-Api-Key", apiKey == null ? "" : apiKey);
        connection.setRequestProperty("X-Account-Token", accountToken == null ? "" : accountToken);
        connection.setRequestProperty("X-Device-Id", getDeviceId());
        String userId = getRegisteredUserId();
        if (userId != null) {
            connection.setRequestProperty("X-User-Id", userId);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes from 400 up carry their body on the error stream; getInputStream throws for them.
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // getErrorStream may return null when there is no body; the reply body is then empty.
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = stream.read(buffer)) > 0) bytes.write(buffer, 0, n);
            }
        }
        connection.disconnect();
        // Decoded as UTF-8, whatever charset the server names.
        return new Reply(code, bytes.toString("UTF-8"));
    }
}
