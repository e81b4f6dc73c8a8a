package com.ixrerex.nv.api.calls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ixrerex.commons.remote.exception.UnexpectedResponseException;
import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.nv.enums.NVErrorCase;
import com.ixrerex.nv.liveness.extraction.LivenessDataModel;
import com.ixrerex.nv.models.InitiateModel;
import com.ixrerex.nv.models.JallelorTokenModel;
import com.ixrerex.nv.models.JallelorValidateModel;
import com.ixrerex.nv.models.NVScanPartModel;
import com.ixrerex.nv.models.NVSettingsModel;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ixrerex.nv.core.AddPartCall;
import ixrerex.nv.core.FinalizeCall;
import ixrerex.nv.core.InitiateCall;
import ixrerex.nv.core.JallelorTokenCall;
import ixrerex.nv.core.JallelorValidateCall;
import ixrerex.nv.core.LivenessCall;
import ixrerex.nv.core.NVCall;

/**
 * Runs the Netverify backend calls one after another on a worker thread and hands each result or
 * error on the main thread to the subscriber given with the call and to the subscribers
 * registered for that call's class.
 */
public final class NVBackend {

    /**
     * Results are posted to the main looper, so subscribers are always called on the UI thread,
     * never on the worker.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the NVBackend class lock. Every access is in a static synchronized method or in a
     * block synchronized on NVBackend.class.
     */
    private static final Map<Class<?>, List<Subscriber>> subscribers = new HashMap<>();
    /**
     * A single thread runs the calls strictly in submission order, so add-part and liveness
     * uploads queued earlier finish before a later finalize call. The field is not final because
     * shutdown swaps in a fresh executor.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only failures set this; a later success does not clear it. forceRetry clears it before
     * running the call again.
     */
    private static NVCall<?> lastFailedCall;
    /**
     * Holds only the most recent add-part submission. An earlier add-part can no longer be
     * cancelled through cancelAddPartSync once another has been queued.
     */
    private static Future<?> addPartFuture;

    private NVBackend() {
    }

    /**
     * A null subscriber is ignored.
     */
    public static synchronized void registerForUpdates(Context context, Class<? extends NVCall> callClass, Subscriber subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Subscriber> list = subscribers.get(callClass);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(callClass, list);
        }
        // The same subscriber is kept once per call class, so it hears each result once.
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public static synchronized void unregisterFromUpdates(Class<? extends NVCall> callClass, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(callClass);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public static void initiate(Context context, CredentialsModel credentialsModel, NVSettingsModel settingsModel, Subscriber<String> subscriber) {
        execute(context, new InitiateCall(context, credentialsModel, settingsModel), subscriber);
    }

    public static void addPartSync(Context context, CredentialsModel credentialsModel, ScanSide side, Subscriber<String> subscriber, byte[] data) {
        // The scan reference comes from the stored InitiateModel, so this expects initiate to have
        // stored one first; the same holds for the liveness, token, validate and finalize calls.
        InitiateModel initiateModel = DataAccess.load(context, InitiateModel.class);
        addPartFuture = execute(context, new AddPartCall(context, credentialsModel, initiateModel.getScanReference(), side, data), subscriber);
    }

    public static void addPartSync(Context context, CredentialsModel credentialsModel, NVScanPartModel scanPartModel, Subscriber<String> subscriber, byte[] data) {
        // Only the part's side is passed on; the part's own image is not read here.
        addPartSync(context, credentialsModel, scanPartModel.getSideToScan(), subscriber, data);
    }

    public static void uploadLiveness(Context context, CredentialsModel credentialsModel, LivenessDataModel livenessDataModel, Subscriber<String> subscriber) {
        InitiateModel initiateModel = DataAccess.load(context, InitiateModel.class);
        execute(context, new LivenessCall(context, credentialsModel, initiateModel.getScanReference(), livenessDataModel), subscriber);
    }

    public static void requestJallelorTokenSync(Context context, CredentialsModel credentialsModel, Subscriber<JallelorTokenModel> subscriber) {
        InitiateModel initiateModel = DataAccess.load(context, InitiateModel.class);
        execute(context, new JallelorTokenCall(context, credentialsModel, initiateModel.getScanReference()), subscriber);
    }

    public static void validateJallelorToken(Context context, CredentialsModel credentialsModel, Subscriber<JallelorValidateModel> subscriber) {
        InitiateModel initiateModel = DataAccess.load(context, InitiateModel.class);
        execute(context, new JallelorValidateCall(context, credentialsModel, initiateModel.getScanReference()), subscriber);
    }

    /**
     * cancel(true) interrupts a running upload and stops a queued one from starting. The
     * interrupted worker then reports nothing and does not record the call for retry.
     */
    public static void cancelAddPartSync() {
        if (addPartFuture != null) {
            addPartFuture.cancel(true);
            addPartFuture = null;
        }
    }

    public static void finalizeCall(Context context, CredentialsModel credentialsModel, Subscriber<String> subscriber) {
        InitiateModel initiateModel = DataAccess.load(context, InitiateModel.class);
        execute(context, new FinalizeCall(context, credentialsModel, initiateModel.getScanReference()), subscriber);
    }

    /**
     * Runs the last call that failed once more; its subscribers hear the outcome.
     */
    public static void forceRetry() {
        // Copied and cleared before the call is queued again, so a failure of the retry is
        // recorded afresh.
        NVCall<?> call = lastFailedCall;
        if (call != null) {
            lastFailedCall = null;
            // A null subscriber means only the subscribers registered for the call's class hear
            // the retry; the original caller's subscriber is not kept.
            execute(call.context, call, null);
        }
    }

    /**
     * Drops all subscribers and pending calls, for the end of a scan.
     */
    public static synchronized void shutdown() {
        // shutdownNow interrupts the running call and drops the queued ones. The new executor lets
        // later calls still run after a shutdown.
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
        subscribers.clear();
        lastFailedCall = null;
        addPartFuture = null;
    }

    /**
     * Synchronized so a submit cannot race with shutdown replacing the executor.
     */
    private static synchronized Future<?> execute(final Context context, final NVCall<?> call, final Subscriber subscriber) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = call.execute();
                    deliver(call.getClass(), subscriber, result, null);
                } catch (Throwable t) {
                    // A call stopped by cancelAddPartSync or shutdown is silent: it neither
                    // notifies anyone nor becomes the call that forceRetry reruns.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    lastFailedCall = call;
                    deliver(call.getClass(), subscriber, null, t);
                }
            }
        });
    }

    private static void deliver(final Class<?> callClass, final Subscriber subscriber, final Object result, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Subscriber> targets;
                synchronized (NVBackend.class) {
                    List<Subscriber> list = subscribers.get(callClass);
                    // The list is copied under the lock. Subscribers then run outside it and may
                    // register or unregister from their callbacks without disturbing the loop.
                    targets = list == null ? new ArrayList<Subscriber>() : new ArrayList<>(list);
                }
                // The call's own subscriber is added only if it is not already registered, so it
                // is never told twice.
                if (subscriber != null && !targets.contains(subscriber)) {
                    targets.add(subscriber);
                }
                for (Subscriber subscriber : targets) {
                    if (error == null) {
                        subscriber.onResult(result);
                    } else {
                        subscriber.onError(error);
                    }
                }
            }
        });
    }

    /**
     * Maps what a call failed with to the error that the scan ends with.
     */
    public static IxrerexError errorFromThrowable(Context context, Throwable t, Class<?> caller) {
        // Errors already mapped pass through unchanged, including their call number and status
        // code.
        if (t instanceof IxrerexError) {
            return (IxrerexError) t;
        }

        // The call number is 1 to 6 for the listed call classes and 0 for any other class.
        int callName = 0;
        if (caller == InitiateCall.class) {
            callName = 1;
        } else if (caller == AddPartCall.class) {
            callName = 2;
        } else if (caller == FinalizeCall.class) {
            callName = 3;
        } else if (caller == LivenessCall.class) {
            callName = 4;
        } else if (caller == JallelorTokenCall.class) {
            callName = 5;
        } else if (caller == JallelorValidateCall.class) {
            callName = 6;
        }

        NetworkInfo activeNetworkInfo = null;
        // With a null context no connectivity check is made, so a failure without an HTTP response
        // stays GENERAL_NETWORK_ERROR.
        if (context != null) {
            activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        }

        NVErrorCase errorCase = NVErrorCase.GENERAL_NETWORK_ERROR;
        int statusCode = 0;
        // An HTTP response decides alone, whatever the network state. 401 and 403 give
        // AUTH_FAILED, 400, 404 and 409 give SCAN_INVALID, and any other status, such as 500,
        // stays GENERAL_NETWORK_ERROR with that status kept.
        if (t instanceof UnexpectedResponseException) {
            statusCode = ((UnexpectedResponseException) t).getStatusCode();
            if (statusCode == 401 || statusCode == 403) {
                errorCase = NVErrorCase.AUTH_FAILED;
            } else if (statusCode == 400 || statusCode == 404 || statusCode == 409) {
                errorCase = NVErrorCase.SCAN_INVALID;
            }
        } else if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            errorCase = NVErrorCase.DEVICE_IS_OFFLINE;
        }
        // statusCode stays 0 when the failure carried no HTTP response.
        return new IxrerexError(errorCase, callName, statusCode);
    }
}
