package com.brirevio.dataeyesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirevio.vpn.util.NativeAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The offers server's client and the local copy of its offers and purchases. The server is the one
 * the setting "dataeye.server.url" names; every call carries the app's id and key (from the native
 * library) and the user's external authorisation, if set.
 */
class DataEyeStore {

    /**
     * A Java system property, which must be set before any server call.
     */
    static final String SERVER_URL_SETTING = "dataeye.server.url";

    private final SharedPreferences prefs;
    /**
     * One thread, so the server calls run one at a time, in the order they were queued.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * LinkedHashMap keeps the server's order for the copies handed out.
     */
    private final Map<String, OfferData> offers = new LinkedHashMap<>();
    private final Map<String, PurchaseData> purchases = new LinkedHashMap<>();
    private final List<PurchaseData> history = new ArrayList<>();

    DataEyeStore(Context context) {
        prefs = context.getSharedPreferences("dataeye_store", Context.MODE_PRIVATE);
    }

    private JSONObject call(String method, String path, JSONObject body) throws IOException, JSONException {
        String server = System.getProperty(SERVER_URL_SETTING);
        // No server set makes every call fail with IOException.
        if (server == null) {
            throw new IOException("no offers server set (" + SERVER_URL_SETTING + ")");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("X-App-Id", NativeAPI.getAppId());
        conn.setRequestProperty("X-App-Key", NativeAPI.getAppKey());
        String auth = prefs.getString("auth", null);
        if (auth != null) {
            conn.setRequestProperty("Authorization", "Bearer " + auth);
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the answer.
        int status = conn.getResponseCode();
        // The server's Date header; HttpURLConnection gives 0 when it is missing.
        SdkState.setServerTime(conn.getDate());
        // Error answers are read from the error stream, which may be null; then the body is empty.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
        // An empty body counts as an empty object; a body that is not JSON throws JSONException.
        JSONObject answer = new JSONObject(text.size() == 0 ? "{}" : text.toString("UTF-8"));
        // An error status whose body has a resultCode is returned, so the caller can report that
        // code; any other error status throws.
        if (status >= 400 && !answer.has("resultCode")) {
            throw new IOException("offers server: " + status + " " + answer.optString("message"));
        }
        return answer;
    }

    String getDetectedMsisdn() {
        return prefs.getString("msisdn", null);
    }

    /**
     * 32 lowercase hex digits. Every Java platform must provide MD5, so the exception is not
     * expected.
     */
    String getMd5(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The getters return copies, so callers can iterate while the worker replaces the contents.
     */
    synchronized Map<String, OfferData> getOfferMap() {
        return new LinkedHashMap<>(offers);
    }

    synchronized OfferData getOffer(String offerId) {
        return offers.get(offerId);
    }

    synchronized Map<String, PurchaseData> getPurchaseMap() {
        return new LinkedHashMap<>(purchases);
    }

    synchronized List<PurchaseData> getPurchaseHistory() {
        return new ArrayList<>(history);
    }

    synchronized PurchaseData getPurchase(String purchaseId) {
        return purchases.get(purchaseId);
    }

    /**
     * Replaces both lists entirely; a missing array leaves that list empty. The msisdn is kept
     * only when the answer has one.
     */
    private synchronized void keepPurchases(JSONObject answer) {
        purchases.clear();
        history.clear();
        JSONArray current = answer.optJSONArray("purchases");
        for (int i = 0; current != null && i < current.length(); i++) {
            PurchaseData purchase = new PurchaseData(current.optJSONObject(i));
            purchases.put(purchase.getId(), purchase);
        }
        JSONArray old = answer.optJSONArray("history");
        for (int i = 0; old != null && i < old.length(); i++) {
            history.add(new PurchaseData(old.optJSONObject(i)));
        }
        if (answer.has("msisdn")) {
            prefs.edit().putString("msisdn", answer.optString("msisdn")).apply();
        }
    }

    /**
     * Fetches the offers and the purchases; the callback hears the start and the outcome.
     */
    void refreshOffers() {
        final int lists = DataEyeAPI.LIST_TYPE_MASK_OFFER | DataEyeAPI.LIST_TYPE_MASK_PURCHASE;
        // START goes out on the caller's thread; OK or FAILED follows later from the worker
        // thread.
        CallbackHub.onDataListUpdated(lists, DataEyeAPI.LIST_UPDATE_STATUS_START);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both requests must succeed before the local copy changes; a failure leaves
                    // the old offers and purchases.
                    JSONArray list = call("GET", "/offers", null).getJSONArray("offers");
                    JSONObject mine = call("GET", "/purchases", null);
                    // The lock is held across the swap, so readers see either the old set or the
                    // new one.
                    synchronized (DataEyeStore.this) {
                        offers.clear();
                        for (int i = 0; i < list.length(); i++) {
                            OfferData offer = new OfferData(list.getJSONObject(i));
                            offers.put(offer.getId(), offer);
                        }
                        keepPurchases(mine);
                    }
                    // Valid only after a successful fetch.
                    SdkState.setValid(true);
                    CallbackHub.onDataListUpdated(lists, DataEyeAPI.LIST_UPDATE_STATUS_OK);
                } catch (Exception e) {
                    CallbackHub.onDataListUpdated(lists, DataEyeAPI.LIST_UPDATE_STATUS_FAILED);
                    CallbackHub.onError(e);
                }
            }
        });
    }

    /**
     * Asks the server to buy the offer; the callback gets the server's result code and message.
     */
    void purchase(final String offerId, final String msisdn, final DataEyeAPI.CompletionCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int result;
                String message;
                try {
                    JSONObject answer = call("POST", "/purchase",
                            new JSONObject().put("offerId", offerId).put("msisdn", msisdn));
                    // An answer without resultCode counts as a failure.
                    result = answer.optInt("resultCode", DataEyeAPI.COMPLETION_FAILED);
                    message = answer.optString("message", null);
                    if (result == DataEyeAPI.COMPLETION_OK) {
                        // If this reload throws, the callback gets COMPLETION_FAILED and the
                        // exception's message.
                        keepPurchases(call("GET", "/purchases", null));
                        CallbackHub.onDataListUpdated(DataEyeAPI.LIST_TYPE_MASK_PURCHASE, DataEyeAPI.LIST_UPDATE_STATUS_OK);
                    }
                } catch (Exception e) {
                    result = DataEyeAPI.COMPLETION_FAILED;
                    message = e.getMessage();
                }
                // Runs on the worker thread, exactly once per purchase call.
                callback.onComplete(result, message);
            }
        });
    }

    String syncPurchase(String offerId, String extra) {
        // Runs on the calling thread, so it must not be called on the main thread. Null on any
        // failure or when the answer has no message.
        try {
            return call("POST", "/sync", new JSONObject().put("offerId", offerId).put("extra", extra))
                    .optString("message", null);
        } catch (Exception e) {
            CallbackHub.onError(e);
            return null;
        }
    }

    /**
     * Has the server confirm the msisdn with the code it sent; answers the server's result code.
     */
    int setMsisdn(String msisdn, String code) {
        try {
            // Runs on the calling thread. The msisdn is stored only when the server answers
            // COMPLETION_OK.
            int result = call("POST", "/msisdn", new JSONObject().put("msisdn", msisdn).put("code", code))
                    .optInt("resultCode", DataEyeAPI.COMPLETION_FAILED);
            if (result == DataEyeAPI.COMPLETION_OK) {
                prefs.edit().putString("msisdn", msisdn).apply();
                CallbackHub.onEvent(DataEyeAPI.EVENT_TYPE_MSISDN_UPDATED);
            }
            return result;
        } catch (Exception e) {
            CallbackHub.onError(e);
            return DataEyeAPI.COMPLETION_FAILED;
        }
    }

    /**
     * Reports the end of a scan of the package to the server; answers the server's result code.
     */
    int endScan(String packageName) {
        try {
            // Runs on the calling thread.
            return call("POST", "/scan", new JSONObject().put("packageName", packageName))
                    .optInt("resultCode", DataEyeAPI.COMPLETION_FAILED);
        } catch (Exception e) {
            CallbackHub.onError(e);
            return DataEyeAPI.COMPLETION_FAILED;
        }
    }

    void setExternalAuth(String value) {
        // A null value removes the stored authorisation.
        prefs.edit().putString("auth", value).commit();
    }

    /**
     * Forgets the user's authorisation and data at once, then tells the server.
     */
    void logout() {
        // The local data goes and listeners hear of it at once on the caller's thread; the server
        // call waits behind any queued work.
        synchronized (this) {
            offers.clear();
            purchases.clear();
            history.clear();
        }
        SdkState.setValid(false);
        CallbackHub.onDataListUpdated(DataEyeAPI.LIST_TYPE_MASK_OFFER | DataEyeAPI.LIST_TYPE_MASK_PURCHASE,
                DataEyeAPI.LIST_UPDATE_STATUS_OK);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call("POST", "/logout", new JSONObject());
                } catch (Exception e) {
                    CallbackHub.onError(e);
                }
                // The authorisation goes only after the logout request, so that request still
                // carries it, and it goes even when the request failed.
                prefs.edit().remove("auth").remove("msisdn").commit();
            }
        });
    }
}
