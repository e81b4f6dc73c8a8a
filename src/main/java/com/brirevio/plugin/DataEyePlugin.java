/*
 * Exposes DataEyeAPI to Cordova JavaScript by mapping action names to ActionExecutor objects that
 * read arguments from a JSONArray, call the shared apiInstance and answer on the CallbackContext.
 * The map is built lazily by init on the first execute call. Two actions keep their context open
 * to stream results: setDataEyeCallback forwards SDK callback events through DataEyeCallbackImpl,
 * and setReceiverCallback forwards the five broadcast actions through DataEyeBroadcastReceiver.
 * The matching clear actions and onDestroy finish those contexts with an empty JSON object and
 * drop the listeners. Purchases reply asynchronously through a CompletionCallback.
 */
package com.brirevio.plugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brirevio.dataeyesdk.DataEyeAPI;
import com.brirevio.dataeyesdk.NotificationMessage;
import com.brirevio.vpn.BootCompletedReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataEyePlugin extends CordovaPlugin {

    /**
     * Static, so every plugin instance shares it, and each constructor call assigns it again.
     */
    private static DataEyeAPI apiInstance = null;
    /**
     * Stays null until the first execute; init uses that null check as its run-once guard.
     */
    private HashMap<String, ActionExecutor> actionExecutorMap;
    private DataEyeBroadcastReceiver receiver;
    /**
     * Volatile because execute and unsubscribeReceiver write it while onReceive reads it when a
     * broadcast arrives.
     */
    private volatile CallbackContext receiverCallbackContext;
    private DataEyeCallbackImpl dataEyeCallback;
    /**
     * The open JavaScript context that DataEyeCallbackImpl streams events to; non-null only
     * between setDataEyeCallback and the next unsubscribe.
     */
    private CallbackContext dataEyeCallbackCtx;
    /**
     * Created in init together with the executors. The receiver is only registered from an
     * executor, so mapper is set before onReceive can use it.
     */
    private Mapper mapper;

    public DataEyePlugin() {
        super();
        // Application.onCreate passes the context to getInstance, but this call passes null for
        // all three arguments.
        apiInstance = DataEyeAPI.getInstance(null, null, null);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Runs on every call, but it only builds the map the first time.
        init();
        ActionExecutor executor = actionExecutorMap.get(action);
        // An unknown action returns false, and Cordova then reports the action as not found.
        // Otherwise the executor's own return value is passed back.
        return executor != null && executor.execute(action, args, callbackContext);
    }

    @Override
    public void onDestroy() {
        // Each unsubscribe sends a final success on its pending context, so JavaScript listeners
        // are closed before the plugin goes away.
        unsubscribeDataEyeCallback();
        unsubscribeReceiver();
        super.onDestroy();
    }

    /* utilities */

    private interface ActionExecutor {
        /**
         * Each implementation must answer callbackContext itself, either at once or later as
         * PurchaseExecutor does, and returns true when it handled the action.
         */
        boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException;
    }

    /**
     * Wraps a primitive in an OK PluginResult so JavaScript receives the raw value rather than an
     * object.
     */
    private static void success(CallbackContext callbackContext, boolean message) {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    private static void success(CallbackContext callbackContext, int message) {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }
    /* end utilities */

    private void init() {

        if (actionExecutorMap != null) {
            return;
        }
        // Every executor is a closure over this plugin and uses apiInstance, mapper and the
        // subscription fields directly.
        actionExecutorMap = new HashMap<>();

        mapper = new Mapper();

        /* add executors here */
        actionExecutorMap.put("startService", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                apiInstance.startService();
                callbackContext.success();
                return true;
            }
        });

        actionExecutorMap.put("stopService", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                apiInstance.stopService();
                callbackContext.success();
                return true;
            }

        });
        actionExecutorMap.put("isServiceRunning", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                // Boolean results go through the private success helper. The same pattern is used
                // for the blocking checks, usage-access checks and upsell status below.
                success(callbackContext, apiInstance.isServiceRunning());
                return true;
            }
        });
        actionExecutorMap.put("getPurchaseList", new GetPurchasesExecutor());
        actionExecutorMap.put("getPurchase", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                // args.getString(0) throws JSONException when no purchase id was passed, and that
                // exception leaves execute uncaught.
                String purchaseId = args.getString(0);
                DataEyeAPI.PurchaseInfo info = apiInstance.getPurchase(purchaseId);
                callbackContext.success(mapper.toJsonObject(info));
                return true;
            }

        });
        actionExecutorMap.put("getPurchaseUsageInfo", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                String purchaseId = args.getString(0);
                DataEyeAPI.PurchaseUsageInfo info = apiInstance.getPurchaseUsageInfo(purchaseId);
                callbackContext.success(mapper.toJsonObject(info));
                return true;
            }
        });
        actionExecutorMap.put("getOfferList", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                Collection<DataEyeAPI.OfferInfo> list;
                // With no arguments this lists all offers; otherwise the offers are filtered by
                // the package name in args[0].
                if (args.length() == 0) {
                    list = apiInstance.getOfferList();
                } else {
                    String purchaseId = args.getString(0);
                    list = apiInstance.getOfferList(purchaseId);
                }
                callbackContext.success(mapper.toJsonArray(list));
                return true;
            }

        });
        actionExecutorMap.put("getOffer", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                String offerId = args.getString(0);
                DataEyeAPI.OfferInfo info = apiInstance.getOffer(offerId);
                callbackContext.success(mapper.toJsonObject(info));
                return true;
            }

        });
        actionExecutorMap.put("refreshOffers", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                apiInstance.refreshOffers();
                callbackContext.success();
                return true;
            }

        });
        /* purchaseOffer is implemented separately below */
        actionExecutorMap.put("purchaseOffer", new PurchaseExecutor());
        actionExecutorMap.put("getUsageInfo", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                String purchaseId = args.getString(0);
                DataEyeAPI.UsageInfo info;
                // The ranged form needs both start and end. With exactly two arguments,
                // args.getInt(2) throws JSONException.
                if (args.length() > 1) {
                    int start = args.getInt(1);
                    int end = args.getInt(2);
                    info = apiInstance.getUsageInfo(purchaseId, start, end);
                } else {
                    info = apiInstance.getUsageInfo(purchaseId);
                }
                callbackContext.success(mapper.toJsonObject(info));
                return true;
            }

        });
        actionExecutorMap.put("blockApp", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                String pkg = args.getString(0);
                success(callbackContext, apiInstance.blockApp(pkg));
                return true;
            }
        });
        actionExecutorMap.put("unblockApp", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                String pkg = args.getString(0);
                success(callbackContext, apiInstance.unblockApp(pkg));
                return true;
            }
        });
        actionExecutorMap.put("isAppBlocked", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                String pkg = args.getString(0);
                success(callbackContext, apiInstance.isAppBlocked(pkg));
                return true;
            }

        });
        actionExecutorMap.put("getAppList", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                int listType = args.getInt(0);
                // listType is passed through unchanged as an int from JavaScript; its meaning is
                // defined by DataEyeAPI.
                Collection<DataEyeAPI.AppStatus> list = apiInstance.getAppList(listType);
                callbackContext.success(mapper.toJsonArray(list));
                return true;
            }
        });
        actionExecutorMap.put("getAllApps", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                Collection<DataEyeAPI.AppInfo> list = apiInstance.getAllApps();
                callbackContext.success(mapper.toJsonArray(list));
                return true;
            }

        });
        actionExecutorMap.put("getUnreadMessageCount", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                // An int count is sent through the int overload of success.
                success(callbackContext, apiInstance.getNotificationManager().getUnreadMessageCount());
                return true;
            }
        });
        actionExecutorMap.put("getMessages", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                ArrayList<NotificationMessage> messages = apiInstance.getNotificationManager().getMessages();
                JSONArray result = new JSONArray();

                // Each message is copied field by field into its own JSONObject. This differs from
                // getMessage, which uses mapper.toJsonObject.
                for (int i = 0; i < messages.size(); i++) {
                    JSONObject object = new JSONObject();
                    NotificationMessage message = messages.get(i);

                    object.put("id", message.getId());
                    object.put("data", message.getData());
                    object.put("time", message.getTime());
                    object.put("status", message.getStatus());
                    object.put("feedbackStatus", message.getFeedbackStatus());
                    object.put("topic", message.getTopic());
                    object.put("title", message.getTitle());
                    object.put("summary", message.getSummary());
                    object.put("display", message.getDisplay());
                    result.put(object);
                }

                callbackContext.success(result);

                return true;
            }
        });
        actionExecutorMap.put("deleteMessage", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                String id = args.getString(0);
                apiInstance.getNotificationManager().deleteMessage(id);
                callbackContext.success();
                return true;
            }
        });
        actionExecutorMap.put("getMessage", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                String id = args.getString(0);
                NotificationMessage message = apiInstance.getNotificationManager().getMessage(id);
                callbackContext.success(mapper.toJsonObject(message));
                return true;
            }

        });
        actionExecutorMap.put("setDataLimitThreshold", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                long value = args.getLong(0);
                apiInstance.setDataLimitThreshold(value);
                callbackContext.success();
                return true;
            }
        });
        actionExecutorMap.put("setTimeLimitThreshold", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                long seconds = args.getLong(0);
                // The argument is multiplied by 1000 before it reaches the SDK, so 90 from
                // JavaScript becomes 90000.
                apiInstance.setTimeLimitThreshold(seconds * 1000);
                callbackContext.success();
                return true;
            }
        });
        actionExecutorMap.put("setDataEyeCallback", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                // Any earlier subscriber is finished first, so only one JavaScript context
                // receives events at a time.
                unsubscribeDataEyeCallback();
                dataEyeCallbackCtx = callbackContext;
                dataEyeCallback = new DataEyeCallbackImpl();
                apiInstance.setDataEyeCallback(dataEyeCallback);

                PluginResult result = new PluginResult(PluginResult.Status.OK, new JSONObject());
                // Keeping the callback lets DataEyeCallbackImpl send more results on this same
                // context later; the first empty object only confirms the subscription.
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                return true;
            }

        });
        actionExecutorMap.put("clearDataEyeCallback", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                unsubscribeDataEyeCallback();
                callbackContext.success();
                return true;
            }
        });
        actionExecutorMap.put("setReceiverCallback", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                // Unregisters any earlier receiver and closes its context before the new context
                // is stored.
                unsubscribeReceiver();
                receiverCallbackContext = callbackContext;
                if (receiver == null) {
                    receiver = new DataEyeBroadcastReceiver();
                    // RECEIVER_NOT_EXPORTED stops other apps from delivering these actions to the
                    // receiver.
                    cordova.getActivity().registerReceiver(receiver, getDataEyeIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                }
                PluginResult result = new PluginResult(PluginResult.Status.OK, new JSONObject());
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                return true;
            }
        });
        actionExecutorMap.put("clearReceiverCallback", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                unsubscribeReceiver();
                callbackContext.success();
                return true;
            }

        });
        actionExecutorMap.put("setAutoStartEnabled", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                boolean autostart = args.getBoolean(0);
                // Turns BootCompletedReceiver on or off as a manifest component, not as a runtime
                // registration.
                setReceiverEnabledState(BootCompletedReceiver.class, autostart);
                callbackContext.success();
                return true;
            }
        });
        actionExecutorMap.put("isValid", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
                success(callbackContext, apiInstance.isValid());
                return true;
            }
        });
        actionExecutorMap.put("setExternalAuth", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                String auth = args.getString(0);
                apiInstance.setExternalAuth(auth);
                callbackContext.success();
                return true;
            }

        });
        actionExecutorMap.put("logout", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                apiInstance.logout();
                callbackContext.success();
                return true;
            }

        });
        actionExecutorMap.put("setUpsellNotification", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                boolean enabled = args.getBoolean(0);
                // Both arguments are required; enabled is read from index 0 and notifyTime from
                // index 1.
                long notifyTime = args.getLong(1);
                apiInstance.setUpsellNotification(enabled, notifyTime);
                callbackContext.success();
                return true;
            }

        });
        actionExecutorMap.put("getUpsellNotificationStatus", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                success(callbackContext, apiInstance.getUpsellNotificationStatus());
                return true;
            }
        });
        actionExecutorMap.put("getUpsellNotificationInterval", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                long value = apiInstance.getUpsellNotificationInterval();
                // The long is converted by mapper into a JSON object, not sent as a bare number.
                callbackContext.success(mapper.toJsonObject(value));
                return true;
            }

        });
        actionExecutorMap.put("setTimeExtendedThreshold", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                long value = args.getLong(0);
                apiInstance.setTimeExtendedThreshold(value);
                callbackContext.success();
                return true;
            }
        });
        actionExecutorMap.put("isUsageAccessEnabled", new ActionExecutor() {

            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                success(callbackContext, apiInstance.isUsageAccessEnabled());
                return true;
            }

        });
        actionExecutorMap.put("requestUsageAccessPermission", new ActionExecutor() {
            @Override
            public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
                apiInstance.requestUsageAccessPermission();
                callbackContext.success();
                return true;
            }
        });
        /* end add executors */
    }

    private void unsubscribeDataEyeCallback() {
        // Detaches the listener from the SDK before the JavaScript context is closed, so no
        // further events target it.
        apiInstance.setDataEyeCallback(null);
        dataEyeCallback = null;

        if (dataEyeCallbackCtx != null) {
            // success without keepCallback ends this context on the JavaScript side.
            dataEyeCallbackCtx.success(new JSONObject());
            dataEyeCallbackCtx = null;
        }
    }

    private void unsubscribeReceiver() {
        if (receiver == null) {
            return;
        }

        // unregisterReceiver throws if the receiver is no longer registered. The exception is
        // logged, and the cleanup below still runs.
        try {
            cordova.getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.w("DataEyePlugin", e);
        }

        // Clearing the field lets the next setReceiverCallback register a fresh receiver.
        receiver = null;

        if (receiverCallbackContext != null) {
            receiverCallbackContext.success(new JSONObject());
            receiverCallbackContext = null;
        }
    }

    /**
     * Turns each SDK callback into a JSON object whose "event" key names the method, plus any
     * extra fields, and streams it on dataEyeCallbackCtx.
     */
    private class DataEyeCallbackImpl implements DataEyeAPI.DataEyeCallback {
        /**
         * Events that arrive after unsubscribing find dataEyeCallbackCtx null and are dropped.
         */
        private void doCallback(PluginResult result) {
            result.setKeepCallback(true);
            if (dataEyeCallbackCtx != null) {
                dataEyeCallbackCtx.sendPluginResult(result);
            }
        }

        /**
         * Returns null if the put fails. The callers that chain more puts on the result then
         * throw, and their catch blocks only print the stack trace.
         */
        private JSONObject getResultJson(String event) {
            try {
                return new JSONObject().put("event", event);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        public void OnServiceStarted() {
            doCallback(new PluginResult(PluginResult.Status.OK, getResultJson("OnServiceStarted")));
        }

        @Override
        public void OnServiceCanceled() {
            doCallback(new PluginResult(PluginResult.Status.OK, getResultJson("OnServiceCanceled")));
        }

        @Override
        public void OnServiceStopped() {
            doCallback(new PluginResult(PluginResult.Status.OK, getResultJson("OnServiceStopped")));
        }

        @Override
        public void OnError(Exception error) {
            // Produces, for example, {"event":"OnError","exception":"IOException","message":...}.
            // An exception with no message gives a null message value.
            try {
                doCallback(new PluginResult(PluginResult.Status.OK, getResultJson("OnError")
                        .put("exception", error.getClass().getSimpleName())
                        .put("message", error.getMessage())));
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void OnEvent(int eventType) {
            try {
                doCallback(new PluginResult(PluginResult.Status.OK, getResultJson("OnEvent")
                        .put("eventType", eventType)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void OnDataListUpdated(int listID, int listType) {
            try {
                // The listID argument is sent under the "listType" key and the listType argument
                // under "status".
                doCallback(new PluginResult(PluginResult.Status.OK, getResultJson("OnDataListUpdated")
                        .put("listType", listID)
                        .put("status", listType)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class DataEyeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the volatile field once into a local, so the null check and the send below use
            // the same context.
            CallbackContext callbackContext = receiverCallbackContext;
            if (callbackContext == null)
                return;

            try {
                // The whole received Intent goes through mapper, and the result is streamed with
                // keepCallback, so each broadcast becomes one more result on the subscription.
                PluginResult result = new PluginResult(PluginResult.Status.OK, mapper.toJsonObject(intent));
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private IntentFilter getDataEyeIntentFilter() {
        // Matches five action strings: VPN revocation and reaching, or nearly reaching, the data
        // or time limit.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.brirevio.dataeyesdk.action.VPN_REVOKED");
        localIntentFilter.addAction("com.brirevio.dataeyesdk.action.REACH_DATALIMIT");
        localIntentFilter.addAction("com.brirevio.dataeyesdk.action.REACH_TIMELIMIT");
        localIntentFilter.addAction("com.brirevio.dataeyesdk.action.REACH_NEARDATALIMIT");
        localIntentFilter.addAction("com.brirevio.dataeyesdk.action.REACH_NEARTIMELIMIT");
        return localIntentFilter;
    }

    private void setReceiverEnabledState(Class<?> receiver, boolean enabled) {
        ComponentName component = new ComponentName(cordova.getActivity(), receiver);
        // DONT_KILL_APP changes the component's enabled state without stopping the app's running
        // process.
        cordova.getActivity().getPackageManager().setComponentEnabledSetting(
                component,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private class GetPurchasesExecutor implements ActionExecutor {

        @Override
        public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
            Collection<DataEyeAPI.PurchaseInfo> list;
            // A null or empty args array returns the full purchase list; otherwise the first
            // element is passed as a filter.
            if (args == null || args.length() <= 0) {
                list = apiInstance.getPurchaseList();
            } else {
                String param = args.getString(0);
                list = apiInstance.getPurchaseList(param);
            }

            callbackContext.success(mapper.toJsonArray(list));
            return true;
        }
    }

    /**
     * Starts a purchase and answers JavaScript only when the SDK reports completion, not when
     * execute returns.
     */
    private class PurchaseExecutor implements ActionExecutor {

        @Override
        public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
            String offerId = args.getString(0);
            // Captures the final callbackContext so onComplete can reply later with {"resultCode":
            // result, "data": data}.
            DataEyeAPI.CompletionCallback callback = new DataEyeAPI.CompletionCallback() {
                @Override
                public void onComplete(int result, String data) {
                    try {
                        JSONObject object = new JSONObject()
                                .put("resultCode", result)
                                .put("data", data);
                        callbackContext.success(object);

                    } catch (Exception e) {
                        // If building the JSON fails, the exception message is sent as an error
                        // instead.
                        callbackContext.error(e.getMessage());
                    }
                }
            };
            // A second argument selects the purchaseOffer overload that also takes msisdn.
            if (args.length() > 1) {
                String msisdn = args.getString(1);
                apiInstance.purchaseOffer(offerId, msisdn, callback);
            } else {
                apiInstance.purchaseOffer(offerId, callback);
            }
            // Returning true only means the action was accepted; the result arrives later through
            // onComplete.
            return true;
        }
    }
}
