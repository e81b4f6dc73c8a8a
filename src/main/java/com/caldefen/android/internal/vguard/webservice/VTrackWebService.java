package com.caldefen.android.internal.vguard.webservice;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.AppConfig;
import com.caldefen.android.ApplicationTask;
import com.caldefen.android.ResponseCallback;
import com.caldefen.android.ServerPostTask;
import com.caldefen.android.SignatureTask;
import com.caldefen.android.StacktraceUploadTask;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.vguard.OTAUpdateCheck;
import com.caldefen.android.vguard.VGException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The VTrack web service at AppConfig.serverUrl. The signature request runs on a background
 * thread and answers its handler. Reports (stack traces) are kept in the offline queue of the
 * DatabaseHandler and sent by ProcessHttpRequestIntentService, which posts each one through the
 * synchronous methods: a queued request carries its payload in its url field, as the service
 * hands it on. A synchronous post throws when the server did not take the report, so the service
 * counts a retry and keeps the request.
 */
public class VTrackWebService {

    /** Retries of a GET after its first try. */
    public static int maxRetriesTime = 2;

    /**
     * One thread, so signature requests run one at a time, in the order asked.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // The kind of a queued crash report, as ProcessHttpRequestIntentService tells them apart.
    private static final byte[] kinds = ProcessHttpRequestIntentService.encodedStrings;
    /**
     * Type under which saveStacktrace queues a crash report. It must match the kind
     * ProcessHttpRequestIntentService checks, or the report is not sent as a stack trace.
     */
    static final String TYPE_STACKTRACE = ProcessHttpRequestIntentService.decodeString(520, kinds[63], kinds[122]);

    /**
     * False for null and for the empty string.
     */
    public static boolean isValid(String response) {
        return !TextUtils.isEmpty(response);
    }

    public static boolean isValidResponse(String response) {
        return isValid(response);
    }

    /**
     * The answer of an OTA check, or null when none came: handed to the handler as OTA data.
     */
    public static void handleOtaResponse(VTrackWebService webService, OTAUpdateCheck checkType,
                                         VTrackResponseHandler handler, String response) {
        // The log records only whether an answer came. The handler is told either way, with a null
        // answer too.
        AppConfig.databaseHandler.insertLog(AppConfig.tag, checkType + " " + isValidResponse(response), true);
        handler.onFirmwareResponse(response);
    }

    public void getSignature(List params, Context context, VTrackResponseHandler handler) {
        executor.execute(new SignatureTask(this, params, context, handler));
    }

    /**
     * Keeps a crash report in the offline queue and starts the queue.
     */
    public void saveStacktrace(String json, Context context) {
        // Queued first, then the queue is started. If the server refuses the report, the service
        // keeps it for a retry.
        AppConfig.databaseHandler.addRequest(TYPE_STACKTRACE, json, null);
        ProcessHttpRequestIntentService.enqueueWork(context);
    }

    public void postStacktraceSynchronous(String stacktrace, VTrackResponseHandler handler, Context context)
            throws VGException, IOException {
        Answer answer = new Answer();
        // run() is called on this thread, so the task's answer is recorded before deliver reads
        // it.
        new StacktraceUploadTask(this, stacktrace, context, answer).run();
        answer.deliver(Answer.STACKTRACE, handler);
    }

    public void postApplicationSynchronous(String deviceId, VTrackResponseHandler handler, Context context)
            throws VGException, IOException {
        Answer answer = new Answer();
        new ApplicationTask(this, deviceId, context, answer).run();
        answer.deliver(Answer.APPLICATION, handler);
    }

    public void postActivationThreatReportSynchronous(String report, VTrackResponseHandler handler, Context context)
            throws VGException, IOException {
        Answer answer = new Answer();
        new ServerPostTask(this, report, context, answer).run();
        answer.deliver(Answer.THREAT_REPORT, handler);
    }

    /**
     * Records which answer a task gave, for the synchronous posts.
     */
    private static final class Answer implements VTrackResponseHandler, ResponseCallback {
        /**
         * Which callback the task called. NONE means it called none, so deliver throws.
         */
        static final int NONE = 0, PROFILE = 1, STACKTRACE = 2, FIRMWARE = 3, THREAT_REPORT = 4,
                APPLICATION = 5, SIGNATURE = 6, ERROR = 7;
        /**
         * If a task calls more than one callback, the last one decides.
         */
        int kind = NONE;
        String response;

        private void set(int kind, String response) {
            this.kind = kind;
            this.response = response;
        }

        /**
         * Passes the answer on only when the task gave the expected kind. An error, another kind
         * or no answer throws a VGException with the recorded text ("null" when none), which the
         * service counts as a retry.
         */
        void deliver(int expected, VTrackResponseHandler handler) throws VGException {
            if (kind != expected) {
                throw new VGException(String.valueOf(response));
            }
            if (expected == STACKTRACE) {
                handler.onStacktraceResponse(response);
            } else if (expected == APPLICATION) {
                handler.onApplicationResponse(response);
            } else {
                handler.onThreatReportResponse(response);
            }
        }

        @Override public void onProfileResponse(String r) { set(PROFILE, r); }
        @Override public void onStacktraceResponse(String r) { set(STACKTRACE, r); }
        @Override public void onFirmwareResponse(String r) { set(FIRMWARE, r); }
        @Override public void onThreatReportResponse(String r) { set(THREAT_REPORT, r); }
        @Override public void onApplicationResponse(String r) { set(APPLICATION, r); }
        @Override public void onSignatureResponse(String r) { set(SIGNATURE, r); }
        @Override public void onError(String error) { set(ERROR, error); }
        /**
         * The generic ResponseCallback answers all count as threat-report answers. So only
         * postActivationThreatReportSynchronous accepts them; a stack trace or application post
         * that gets one throws.
         */
        @Override public void onPostResponse(String r) { set(THREAT_REPORT, r); }
        @Override public void onRequestResponse(String r) { set(THREAT_REPORT, r); }
        @Override public void onSuccess(String r) { set(THREAT_REPORT, r); }
    }
}
