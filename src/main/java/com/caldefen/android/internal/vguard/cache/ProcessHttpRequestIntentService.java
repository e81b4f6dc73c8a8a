/*
 * Drains a database queue of pending HTTP requests in a background JobIntentService, one request
 * at a time, sending each through a synchronous web-service call chosen by the request's type.
 * enqueueWork schedules the job only while the static isRunning flag is clear, and onHandleWork
 * sets that flag, loops while retryCount stays within maximumNetworkRetryTime, and clears it at
 * the end. A failed send raises retryCount and retries the same request, while a success resets
 * the count and fetches the next one. When retries run out, the current time is stored in
 * SecurePreferences, and later runs within 120000 ms of that time return without sending. Log text
 * and preference keys are built by decodeString from the encodedStrings table.
 */
package com.caldefen.android.internal.vguard.cache;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.caldefen.android.AppConfig;
import com.caldefen.android.ProcessResponseHandler;
import com.caldefen.android.VTrackRequestRelay;
import com.caldefen.android.VTrackResponseDispatcher;
import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.vguard.VGException;

import java.io.IOException;
import java.util.List;

public class ProcessHttpRequestIntentService extends JobIntentService {

    /**
     * Failed attempts on the current request, reset to 0 at the start of each run and after each
     * successful send.
     */
    public volatile int retryCount;
    /**
     * Read at the top of every loop pass, so setting it false stops the run before the next
     * request is fetched or retried; a send already in progress is not interrupted.
     */
    public static volatile boolean shouldContinue = true;
    /**
     * Largest retryCount the loop still runs with, so a value of 2 allows three attempts on one
     * request before the run gives up.
     */
    public static int maximumNetworkRetryTime = 2;
    public static int finishCode = 31;
    /**
     * Assigned in onHandleWork before getLastRunTime reads it; getLastRunTime treats a null value
     * as no stored time.
     */
    public SecurePreferences preferences;
    /**
     * Static and volatile so that enqueueWork, a static method, sees whether a run is in progress.
     */
    public static volatile boolean isRunning;

    // Encoded string table read by decodeString
    public static final byte[] encodedStrings = {23, 16, -124, -121, -35, 2, 11, -3, -15, -1, 42, -45, -1, 3, 29, -20, -13, -5, 15,
            -15, -2, 42, -38, -7, 14, -10, -7, 32, -19, -14, -5, 12, 5, -3, 12, -13, -5, 15, -15, -2, 83, -78, 43, -52,
            -1, 14, -9, -4, -5, 48, -45, -7, 6, -7, 57, 25, -32, -5, -2, 83, -83, 12, -12, 0, -4, -3, 83, -66, -3, -18,
            10, -14, 20, -20, 10, -7, 0, 77, -53, -21, -11, 12, 3, -20, 83, -74, -6, 77, -67, 0, -3, -9, -8, 2, -7, 6,
            9, 67, -70, -14, -1, 2, -4, 55, 25, -31, -14, 77, -79, -2, -6, 83, -71, 0, -16, 16, -6, 71, -69, 2, -20, 18,
            64, -24, -16, -4, 7, -4, 6, 74, -86, 6, 12, -22, 20, -9, -4, 10, -2, -11, 6, 68, -80, -4, 81, -55, 40, -35,
            -5, 50, -73, 6, -19, 82, -84, -2, 4, -2, -1, 10, 0, 55, 11, -81, 0, -5, -2, 3, 0, 0, 8, 68, -81, -3, 2, 11,
            -3, -15, -1, 9, -6, 6, 70, -83, 12, -13, -5, 15, -15, -2, 0, 68, -1, -1, 13, -14, -5, 12, 5, -3, 68, -74,
            -11, 82, -83, -4, 6, -1, 4, -6, 6, 58, 11, -84, 7, 1, -8, 79, -74, -12, 69, -1, -1, 12, -13, -5, 15, -15,
            -2, 83, -42, 4, 9, -26, -6, -3, 17, -1, -3, -15, -1, 12, -16, 8, 75, -66, -20, -1, 14, -9, -4, -5, 0, 82,
            -83, 12, 3, -3, -6, 2, 0, 67, -78, 11, -24, 87, -66, -12, -1, -4, -9, 17, 0, 53, -1, -35, 2, 11, -3, -15,
            -1, 42, -45, -1, 3, 29, -20, -13, -5, 15, -15, -2, 42, -38, -7, 14, -10, -7, 32, -19, -14, -5, 12, 5, -3,
            -11, 0, 37, -26, -14, 9, -9, 6, 13, -25, -4, 6, 74, -81, 14, -18, -1, 12, -10, -7, 83, -71, 4, -9, -4, 6, 0,
            67, -88, 13, -12, 11, 71, -70, -20, 20, -3, -12, -5, 10, -7, 0, 51, 13, -14, -5, 12, 5, -3, 68, -74, -11,
            82, -79, -2, -6, 83, -83, -4, 6, -1, 4, -6, 6, 58, 11, -66, -4, -1, 67, -85, 4, 78, -82, -5, 15, -17, 15,
            54, -1, -1, 0, -16, 16, -6, 71, -79, 8, -19, 86, -75, -6, 12, 65, -42, 4, 9, 25, -3, -18, 10, -14, 20, -20,
            10, -7, 0, 12, -14, 9, -17, 11, -11, 12, 3, -20, 0, 51, -33, -22, -6, 8, 10, 39, -46, -10, 3, 0, -78, 43,
            -52, -1, 14, -9, -4, -5, 48, -45, -7, 6, -7, 57, -32, -5, -2, 83, -34, -48, -1, 3, 2, 5, 1, -20, 10, -7, 0,
            -7, 83, -74, -6, 77, -67, 0, -3, -9, -8, 2, -7, 6, 9, 67, -70, -14, -1, 2, -4, 55, 25, -24, -16, -4, 7, -4,
            6, 74, -66, -22, 20, -9, -4, 10, -2, -11, 6, 56, 11, -81, -3, 2, 11, -3, -15, -1, 9, -6, 6, 70, -83, 12,
            -13, -5, 15, -15, -2, 0, 68, -1, -1, -2, 18, -3, -9, -10, 1, 16, -3, -3, -20, -15, 13, -16, -1, 10, -6, 6,
            70, -71, 4, -9, -4, 6, 0, 67, -66, -20, -1, 14, -9, -4, -5, 0, 82, -68, -13, -7, 6, -7, 14, -14, 67, -1,
            -32, -5, -2, 83, -84, -2, 18, -3, -9, 61, -72, 1, 16, -3, -3, 68, -74, -6, 77, -67, 0, -3, -9, 3, -12, 2,
            -7, 6, 9, 67, -70, -14, -1, 2, -4, 55, 25, 13, -16, 38, -21, -24, 14, -5, -9, 7, 30, -24, -16, -4, 7, -4, 6,
            24, -20, -16, 1, -8, 36, -22, -5, 7, 68, -71, -10, -4, 81, -49, -35, 2, 11, -3, -15, -1, 42, -45, -1, 3, 29,
            -20, -13, -5, 15, -15, -2, 42, -38, -7, 14, -10, -7, 32, -19, -14, -5, 12, 5, -3, 42, 25, 12, -13, -5, 15,
            -15, -2, 83, -67, -14, 10, -22, 88, -74, -11, 82, -70, -9, -4, -5, -6, 76, 11, -69, -2, -8, 6, -16, 14, 0,
            67, -74, -12, 69, -38, -11, 17, -2, -11, 6, 0, 67, -85, 10, -5, 7, 68, -81, 10, -14, 8, -7, 10, 67, -73, 6,
            -19, 82, -70, -20, 7, 6, -10, 12, 0, 53, -1, 12, -13, -5, 15, -15, -2, 83, -37, 1, 33, -74, -11, 82, -70,
            -9, -4, -5, -6, 76, 11, -82, -5, 11, -12, 10, -6, 6, 56, -1, 13, 5, -21, 25, -6, -6, -11, 19, -20, 12, -13,
            17, -22, 10, -5, 7, -38, -11, 17, -2, -11, 6, 0, 67, -85, 10, -5, 7, 68, -81, 10, -14, 8, -7, 10, 67, -84,
            -2, 10, -4, -1, 75, -74, -6, 77, -81, -3, 2, 11, -3, -15, -1, 68, -1, 0, 37, -26, -14, 9, -9, 6, 27, -38,
            -7, 14, -10, -7, -16, -1, 3, 2, 5, 1, -20, 10, -7, 0, 46, -33, -22, -6, 8, 10, 39, -46, -10, 3, 0, 12, -13,
            -5, 15, -15, -2, 83, -78, 43, -52, -1, 14, -9, -4, -5, 48, -45, -7, 6, -7, 83, -83, 12, 3, -3, -6, 71, -78,
            11, -24, 87, 11, -20, -9, -3, -8, 12, -6, 6, 70, -83, 12, -13, -5, 15, -15, -2, 0, 82, -75, -6, 12, 65, -85,
            11, 6, -20, 83, -69, -12, 9, -15, 4, 70, -78, 83, -78, 11, -20, 16, -6, 59, 11, -80, -4, 81, -74, -11, 82,
            -70, -9, -4, -5, -6};

    /**
     * Synchronized on the class, so two callers cannot both check isRunning at the same moment;
     * the flag itself is only changed inside onHandleWork.
     */
    public static synchronized void enqueueWork(Context context) {
        if(!isRunning) {
            final DatabaseHandler databaseHandler = AppConfig.databaseHandler;
            String text = decodeString(344, encodedStrings[63], -encodedStrings[4]);
            databaseHandler.log(null, text, false);
            // Job id 1000 is shared by every enqueue of this service, so the work is queued under
            // one id.
            enqueueWork(context, ProcessHttpRequestIntentService.class,
                    1000,
                    new Intent(context, ProcessHttpRequestIntentService.class));
        }else{
            // A run is already active, so the call only logs and schedules nothing.
            String text = decodeString(190,
                    encodedStrings[63], encodedStrings[63] | 0x2c);
            AppConfig.databaseHandler.log(null, text, false);
        }
    }

    public static void setMaximumNetworkRetryTime(int maxNetworkRetryCount) {
        // Negative input falls back to the default of 2; zero is accepted and gives exactly one
        // attempt per request, since the loop runs while retryCount <= 0.
        if (maxNetworkRetryCount < 0) {
            maximumNetworkRetryTime = 2;
        } else {
            maximumNetworkRetryTime = maxNetworkRetryCount;
        }

        // The log line is a decoded prefix followed by the limit now in force, not the value
        // passed in.
        StringBuilder sb = new StringBuilder();
        String text = decodeString(600, encodedStrings[63], encodedStrings[70]);
        sb.append(text);
        sb.append(maximumNetworkRetryTime);

        AppConfig.databaseHandler.log(AppConfig.logTag, sb.toString(), false);
    }

    public static void setShouldContinue(boolean shouldContinue) {
        ProcessHttpRequestIntentService.shouldContinue = shouldContinue;
    }

    /**
     * Runs on the JobIntentService worker thread, so the blocking network calls below do not run
     * on the main thread.
     */
    @Override
    public void onHandleWork(Intent intent) {
        String tag = decodeString(encodedStrings[63], -encodedStrings[4],
                encodedStrings[42]);
        String message = decodeString(812, encodedStrings[156],
                encodedStrings[156] | 0x38);
        // Without an application context, no preferences or network check are possible, so the job
        // ends before isRunning is set.
        final Context context = AppConfig.getContext();
        if (context == null) {
            return;
        }
        preferences = SecurePreferences.getInstance(context);

        // A stored time greater than 0 that is less than 120000 ms old means an earlier run gave
        // up recently, so this run returns without touching the queue.
        long reservedValue;
        if ((reservedValue = this.getLastRunTime()) > 0 &&
                !isTimestampExpired(reservedValue)) {
            tag = decodeString(encodedStrings[63], -encodedStrings[4],
                    encodedStrings[42]);
            message = decodeString(774, encodedStrings[49] - 1, -encodedStrings[4]);

            return;
        }

        retryCount = 0;
        // Holds the retryCount value of the last attempt; when it differs from retryCount, the
        // previous attempt failed and the same request is retried instead of fetching a new one.
        int lastCount = 0;
        isRunning = true;
        final DatabaseHandler databaseHandler = AppConfig.databaseHandler;
        if (databaseHandler == null) return;
        HttpRequest currentRequest = null;
        // Example with a limit of 2 and a request that always fails: retryCount goes 0, 1, 2, 3,
        // and the loop exits after three attempts on that request.
        while (retryCount <= maximumNetworkRetryTime) {
            // Checked before every attempt, so losing the network or clearing shouldContinue ends
            // the run without counting a retry.
            if (!shouldContinue || !Utility.isNetworkAvailable(context)) {
                message = decodeString(119, encodedStrings[307],
                        encodedStrings[5]);
                AppConfig.databaseHandler.log(null, message, false);
                break;
            }
            tag = decodeString(encodedStrings[63], -encodedStrings[4],
                    encodedStrings[42]);
            message = decodeString(480, encodedStrings[307], encodedStrings[742]);

            // Fetches a new request on the first pass, or when the last attempt did not raise
            // retryCount (a success, or an empty-URL request that was removed).
            if (lastCount == retryCount || retryCount == 0) {
                List pendingRequests = databaseHandler.getPendingRequests();
                // A non-null second element is logged and counted as one retry without sending
                // anything, so repeated occurrences also end the run once the limit is passed.
                if (pendingRequests.get(1) != null) {

                    message = decodeString(101, encodedStrings[49],
                            encodedStrings[103]);
                    AppConfig.databaseHandler.log(null, message + (String) pendingRequests.get(1), false);
                    lastCount = retryCount + 1;
                    retryCount = lastCount;
                    continue;
                }
                // An empty queue ends the loop normally, leaving retryCount within the limit, so
                // no give-up time is stored.
                if (pendingRequests.get(0) == null) {

                    message = decodeString(729, encodedStrings[215],
                            encodedStrings[42]);
                    AppConfig.databaseHandler.log(null, message, false);
                    break;
                }
                currentRequest = (HttpRequest) pendingRequests.get(0);

                tag = decodeString(encodedStrings[63], -encodedStrings[4],
                        encodedStrings[42]);
                message = decodeString(382,
                        encodedStrings[194], encodedStrings[500]) + currentRequest.id;
            }
            tag = decodeString(encodedStrings[63], -encodedStrings[4],
                    encodedStrings[42]);
            message = decodeString(encodedStrings[613], encodedStrings[215],
                    encodedStrings[347]) + retryCount;

            // Records the count for this attempt; if the catch block raises retryCount, the next
            // pass sees the mismatch and reuses currentRequest.
            lastCount = retryCount;

            tag = decodeString(encodedStrings[63], -encodedStrings[4],
                    encodedStrings[42]);
            message = currentRequest.type + decodeString(877,
                    encodedStrings[117], -encodedStrings[577]) + currentRequest.url;

            tag = decodeString(encodedStrings[63], -encodedStrings[4],
                    encodedStrings[42]);
            message = decodeString(219, encodedStrings[215],
                    encodedStrings[215] | 0x3e) + currentRequest.id;

            try {
                // A request without a URL is dropped from the database instead of being sent, and
                // does not count as a retry.
                if (TextUtils.isEmpty(currentRequest.url)) {
                    message = decodeString(663, encodedStrings[215],
                            encodedStrings[146]);

                    AppConfig.databaseHandler.log(null, message, false);

                    databaseHandler.removeRequest(currentRequest);
                    continue;
                }

                VTrackWebService VTrackWebService = new VTrackWebService();
                String type = currentRequest.type;
                // Each known type goes to its own post method; any of them may throw, which sends
                // control to the catch block below.
                if (type.equals(decodeString(399, encodedStrings[121], encodedStrings[42]))) {
                    this.postActivationThreatReport(VTrackWebService, currentRequest, databaseHandler);
                } else if (type.equals(decodeString(825, encodedStrings[121], -encodedStrings[43]))) {
                    this.postApplication(VTrackWebService, currentRequest, databaseHandler);
                } else if (type.equals(decodeString(520, encodedStrings[63], encodedStrings[122]))) {
                    this.postStacktrace(VTrackWebService, currentRequest, databaseHandler);
                } else {

                    tag = decodeString(encodedStrings[63], -encodedStrings[4],
                            encodedStrings[42]);
                    message = decodeString(878,
                            encodedStrings[742], -encodedStrings[79]);

                    // An unrecognised type is removed without a send, so it cannot block the
                    // queue.
                    databaseHandler.removeRequest(currentRequest);
                }

                // Any successful pass clears the retry count, so each request gets the full number
                // of attempts.
                if (retryCount > 0) {
                    retryCount = 0;

                    tag = decodeString(encodedStrings[63], -encodedStrings[4],
                            encodedStrings[42]);
                    message = decodeString(529, encodedStrings[742],
                            encodedStrings[428]);
                }
            } catch (Exception exception) {
                // Any exception, including those rethrown by the post methods, counts as one retry
                // of the same request.
                ++retryCount;

                tag = decodeString(encodedStrings[63], -encodedStrings[4],
                        encodedStrings[42]);
                message = decodeString(271, -encodedStrings[4],
                        encodedStrings[63]) + exception.getMessage()
                        + decodeString(429, encodedStrings[40],
                        encodedStrings[921]) + retryCount;

            }
        }

        // Only reached when the retries were used up, not when the loop stopped for an empty
        // queue, the network or shouldContinue.
        if (retryCount > maximumNetworkRetryTime) {
            tag = decodeString(encodedStrings[63], -encodedStrings[4],
                    encodedStrings[42]);
            message = decodeString(846, encodedStrings[215],
                    encodedStrings[10]) + maximumNetworkRetryTime;

            try {
                // Stores the give-up time in milliseconds under the same key that getLastRunTime
                // reads and isTimestampExpired removes; a failed write is ignored and only
                // disables the 120000 ms wait.
                preferences.put(decodeString(759,
                                encodedStrings[170], encodedStrings[211]),
                        String.valueOf(System.currentTimeMillis()));
                tag = decodeString(encodedStrings[63],
                        -encodedStrings[4], encodedStrings[42]);
                message = decodeString(229,
                        encodedStrings[613], finishCode);

            } catch (Exception ignored) {
            }
        }
        // Cleared after the loop so that a later enqueueWork call can schedule the job again.
        isRunning = false;
    }

    /**
     * Passes a VTrackResponseDispatcher built from this service, the database handler and the
     * request to the synchronous call; errors are logged with their message and rethrown, so
     * onHandleWork counts them as a retry.
     */
    private void postApplication(VTrackWebService VTrackWebService, HttpRequest currentRequest, DatabaseHandler databaseHandler) throws VGException, IOException{
        try {
            VTrackWebService.postApplicationSynchronous(currentRequest.url,
                    new VTrackResponseDispatcher(this, databaseHandler, currentRequest), AppConfig.getContext());
        } catch (VGException | IOException e) {
            AppConfig.databaseHandler.log(AppConfig.logTag, decodeString(443,
                    -encodedStrings[4], encodedStrings[625]) + e.getMessage(), false);
            throw e;
        }
    }

    /**
     * Same pattern as postApplication, but uses the stack-trace upload and a VTrackRequestRelay as
     * the handler.
     */
    private void postStacktrace(VTrackWebService VTrackWebService, HttpRequest currentRequest, DatabaseHandler databaseHandler)throws IOException, VGException {
        try {
            VTrackWebService.postStacktraceSynchronous(currentRequest.url,
                    new VTrackRequestRelay(this, databaseHandler, currentRequest),
                    AppConfig.getContext());
        } catch (VGException | IOException e) {
            AppConfig.databaseHandler.log(AppConfig.logTag, decodeString(563,
                    -encodedStrings[4], encodedStrings[625]) + e.getMessage(), false);
            throw e;
        }
    }

    /**
     * Same pattern as postApplication, but uses the activation threat report upload and a
     * ProcessResponseHandler as the handler.
     */
    private void postActivationThreatReport(VTrackWebService VTrackWebService, HttpRequest currentRequest, DatabaseHandler databaseHandler) throws IOException, VGException {
        try {
            VTrackWebService.postActivationThreatReportSynchronous(currentRequest.url, new ProcessResponseHandler(this, databaseHandler, currentRequest), AppConfig.getContext());
        } catch (VGException | IOException e) {
            AppConfig.databaseHandler.log(AppConfig.logTag, decodeString(-encodedStrings[43], -encodedStrings[4], encodedStrings[620]) + e.getMessage(), false);
            throw e;
        }
    }

    /**
     * Returns 0 when preferences is null, the key is absent or empty, or the stored text is not a
     * valid long, because parse errors are caught and ignored.
     */
    private long getLastRunTime() {
        long lastRunTime = 0;
        try{
            String get = preferences != null ? preferences.get(decodeString(759, encodedStrings[170], encodedStrings[211])) : null;
            if(get != null && get.length() > 0) {
                lastRunTime = Long.valueOf(get);
            }
        } catch (Exception ignored) {}

        return lastRunTime;
    }

    /**
     * Example: stored at 1000 and now 121000 gives 120000 elapsed, which reaches the limit, so the
     * key is removed and true is returned; at 120999 the result is false.
     */
    private boolean isTimestampExpired(long lastRunTime) {
        if(lastRunTime > 0) {
            final long duration = 120000;
            if(System.currentTimeMillis() - lastRunTime >= duration) {

                String tag = decodeString(encodedStrings[63], -encodedStrings[4], encodedStrings[42]);
                String message = decodeString(696, encodedStrings[49] - 1, encodedStrings[146]);

                try {
                    // Removing the stored time means the next run reads 0 and does not check the
                    // wait again until retries are used up once more.
                    preferences.remove(decodeString(759, encodedStrings[170], encodedStrings[211]));
                } catch (Exception ignored) {}
                return true;
            } else {
                return false;
            }
        }

        // A time of 0 or less counts as expired, so a missing record never blocks a run.
        return true;
    }

    /**
     * Builds a string of (74 - lengthOffset) bytes: the first byte is 115 - start, and each
     * following byte is the previous one minus (table entry + 1), reading the table from offset +
     * 4 onward; for example, a lengthOffset of 70 gives 4 bytes and reads 3 table entries.
     */
    public static String decodeString(int offset, int start, int lengthOffset) {
        int index = offset + 4;
        int value = 115 - start;
        int length = 74 - lengthOffset;
        byte[] table = encodedStrings;
        byte[] chars = new byte[length];
        int last = length - 1;
        int position = 0;
        while (true) {
            chars[position] = (byte) value;
            if (position == last) {
                // The String(byte[], int) constructor makes each char from the byte's low eight
                // bits with a high byte of 0, and intern returns the shared canonical instance, so
                // equal results are the same object.
                return new String(chars, 0).intern();
            }
            byte step = table[index];
            position++;
            // The subtraction is done in int and then cast to byte when stored, so results outside
            // -128 to 127 wrap around; for example, 100 with a step of 3 gives 96.
            value = value - step - 1;
            index++;
        }
    }
}
