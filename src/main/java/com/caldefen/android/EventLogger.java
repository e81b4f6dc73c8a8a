package com.caldefen.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.AppInBackgroundFinder;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGDialogActivity;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton that queues LocationEvent items and shows them one at a time through
 * VGDialogActivity. Showing waits until the required state flags are set.
 */
public class EventLogger {
    public QueueReceiver receiver;
    public LocationEvent current;
    public Handler handler;
    public AlertDialog.Builder dialogBuilder;
    public String buttonText;
    /**
     * The flags and the queue are static and shared by every instance; reset() clears the flags,
     * not the queue.
     */
    public static ConcurrentHashMap<String, Boolean> stateFlags = new ConcurrentHashMap();
    /**
     * Volatile so a dialog marked as showing on one thread blocks a second show from another
     * thread.
     */
    public static volatile boolean dialogShowing = false;
    public static CopyOnWriteArrayList<LocationEvent> pendingQueue = new CopyOnWriteArrayList();
    public boolean ready = false;

    /**
     * Listens for the dialog-dismiss broadcast. A true extra empties the queue; otherwise only the
     * head is removed. The next item is then shown and this receiver unregisters itself.
     */
    public final class QueueReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (decodeString(encodedData[11], encodedData[32], encodedData[32]).intern().equals(intent.getAction())) {
                try {
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.containsKey(decodeString(encodedData[32], encodedData[32], encodedData[11]).intern()) && extras.getBoolean(decodeString(encodedData[32], encodedData[32], encodedData[11]).intern()) && !EventLogger.getPending().isEmpty()) {
                        EventLogger.getPending().clear();
                    }
                    if (EventLogger.getPending() != null && EventLogger.getPending().size() > 0) {
                        // After sortQueue the head is the item that was just shown, so removing
                        // index 0 advances the queue.
                        EventLogger.getPending().remove(0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (EventLogger.getCurrent(owner) != null &&
                        EventLogger.getCurrent(owner).code > 1 && EventLogger.getPending().size() == 0) {

                    EventLogger.getPending().clear();
                }
                // An empty queue makes show() call reset(), which clears the showing flag and the
                // stored flags.
                EventLogger.showPending(owner, context, EventLogger.getPending());
                // showDialog registers a new receiver for each dialog, so the one held by the
                // owner is dropped here.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(EventLogger.getReceiver(owner));
            }
        }

        public static final byte[] encodedData = {
                113, 9, 57, -44, -17, 4, 8, 33, -33, 15, -8, 1, -14, 14, -3, 4, 18, -1, 5, -8, 3, 13, 4, 1, -5, 15, -20,
                18, 6, -2, 11, -8, 0, 11
        };

        // Builds a string from the encoded table, each byte derived from the previous one.
        public static String decodeString(int indexSeed, int charSeed, int lengthSeed) {
            int current = charSeed * 2 + 97;
            // Example: lengthSeed 0 gives 24 bytes and lengthSeed 1 gives 8. Anything larger is
            // negative and throws.
            int length = 24 - lengthSeed * 16;
            byte[] data = encodedData;
            int index = indexSeed * 7 + 4;
            byte[] out = new byte[length];
            int last = length - 1;
            int pos = 0;
            while (true) {
                out[pos] = (byte) current;
                if (pos == last) {
                    return new String(out, 0);
                }
                pos++;
                // Each step adds the negated table byte plus 3. The index starts at indexSeed * 7
                // + 4.
                int delta = -data[index];
                index++;
                current = current + delta + 3;
            }
        }

        public EventLogger owner;

        public QueueReceiver() {
            owner = EventLogger.this;
        }
    }

    public static EventLogger instance;

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public static int seed = 230;
    public static final byte[] encodedData = {
            20, 92, -124, 75, -7, -5, 9, -16, 6, 69, -85, 2, -5, -4, 9, -7, 5, 69, -71, -15, -2, 54, 12, -25, -21, 2,
            57, -61, 56, -47, -23, 10, -12, 11, 2, -21, -1, 41, -53, -1, -2, 3, -1, 24, -19, -21, 2, 9, -9, -10, 31, 13,
            1, -39, 6, -13, -5, 6, 69, -85, 9, -9, -10, 49, -39, 6, -13, -5, 6, 25, -31, -12, -3, 82, -68, -1, -4, -10,
            2, -13, 1, -8, 5, 8, 40, 24, -80, -3, -7, 82, -85, 9, -9, -10, 85, -67, -13, 5, -15, -4, 82, -68, -5, 0, 0,
            -22, 0, 12, 67, -81, 7, 9, -9, -10, 31, 13, 1, -39, 6, -13, -5, 6, 69, -85, 9, -9, -10, 49, -39, 6, -13, -5,
            6, 25, -31, -12, -3, 82, -68, -1, -4, -10, 2, -13, 1, -8, 5, 8, 40, 24, -4, -19, -3, 18, -13, 29, -36, 9,
            -3, -15, -2, 1, -5, 80, -75, -7, 76, -69, -11, -5, -1, 3, -7, 5, 69, -70, -7, 6, -13, -5, 6, 69, -4, 9, -3,
            -4, -19, 9, -8, -1, 13, -6, 0, -13, -2, 8, -1, -4, -10, 10, -25, 13, 1, -7, 6, -13, -5, 6, -6, -2, 6, -1,
            -7, 6, -21, 13, 1, -21, 13, 4, -23, 9, -6, 6, 4, -23, 9, -6, 6, 4, -29, 9, -1, 7, 9, -13, 6, 5, 55, -46, -23,
            10, -12, 11, 2, -21, -1, 1, -21, 13, 4, -23, 9, -6, 6, 4, -8, -21, 6, 5, -11, 11, -1, 6, -16, -2, 16, -8, 0
    };

    // Builds an interned string from the encoded table, each byte derived from the previous one.
    public static String decodeString(int lengthSeed, int charSeed, int indexSeed) {
        // The index is advanced before each read, so the first byte read is data[263 - indexSeed].
        // Example: lengthSeed 60 gives 5 bytes.
        int index = 262 - indexSeed;
        int length = 65 - lengthSeed;
        byte[] data = encodedData;
        int current = charSeed + 78;

        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            out[pos] = (byte) current;
            index++;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            pos++;
            current = current - data[index] - 2;
        }
    }

    private void reset() {
        // A dismiss task still posted for the current alert is removed, so it cannot fire after
        // the state is dropped.
        if (current != null && current.handler != null) {
            current.handler.removeCallbacks(current.dismissTask);
        }
        if (stateFlags != null) {
            // Cleared flags mean every required key must be reported again before the next show.
            stateFlags.clear();
        }
        dialogShowing = false;
        current = null;
    }

    /**
     * One key triggers an immediate show. Any other key is stored as true, whatever flag is
     * passed. With sequenceNumber 1 the queue shows once four keys and ready are set. With
     * sequenceNumber 0, or when Utility.isEnabled is false, two keys suffice. Synchronized so two
     * reports cannot both start a dialog.
     */
    public final synchronized void updateState(Context context, String key, boolean flag) {
        if (stateFlags != null) {
            if (key != null && key.equals(decodeString(encodedData[28], 27, encodedData[238]))) {
                if (!dialogShowing) {
                    show(context, pendingQueue);
                }
            } else {
                // A null key reaches this put, and ConcurrentHashMap throws NullPointerException
                // on null keys.
                stateFlags.put(key, true);
                if (stateFlags != null && stateFlags.size() > 0) {
                    ConcurrentMap<String, Boolean> concurrentMap = stateFlags;
                    // The queue is shown once the required flags are set for the current mode.
                    if ((concurrentMap.get(decodeString(-encodedData[38], encodedData[50] - 1, 237)) != null && concurrentMap.get(decodeString(-encodedData[38], encodedData[50] - 1, 237)).booleanValue()
                            && concurrentMap.get(decodeString(encodedData[238], encodedData[50] - 1, encodedData[69])) != null
                            && concurrentMap.get(decodeString(encodedData[238], encodedData[50] - 1, encodedData[69])).booleanValue()
                            && concurrentMap.get(decodeString(encodedData[63] - 1, -encodedData[105], encodedData[266])) != null
                            && concurrentMap.get(decodeString(encodedData[63] - 1, -encodedData[105], encodedData[266])).booleanValue()
                            && concurrentMap.get(decodeString(-encodedData[239], -encodedData[105], -encodedData[29])) != null
                            && concurrentMap.get(decodeString(-encodedData[239], -encodedData[105], -encodedData[29])).booleanValue()
                            && ready && AppConfig.sequenceNumber == 1) ||
                            (concurrentMap.get(decodeString(-encodedData[38], encodedData[50] - 1, 237)) != null && concurrentMap.get(decodeString(-encodedData[38], encodedData[50] - 1, 237)).booleanValue()
                                    && concurrentMap.get(decodeString(encodedData[238], encodedData[50] - 1, encodedData[69])) != null
                                    && concurrentMap.get(decodeString(encodedData[238], encodedData[50] - 1, encodedData[69])).booleanValue()
                                    && (AppConfig.sequenceNumber == 0 || !Utility.isEnabled(AppConfig.getContext())))
                            && !dialogShowing) {
                        show(context, pendingQueue);
                    }
                }
            }
        }
    }

    public static void enqueue(LocationEvent alertInfo) {
        // Null items and items equal to one already queued are ignored.
        if (alertInfo != null && pendingQueue != null && !pendingQueue.contains(alertInfo)) {
            pendingQueue.add(alertInfo);
        }
    }

    public static CopyOnWriteArrayList getPending() {
        return pendingQueue;
    }

    /**
     * Sorts by LocationEvent's natural order and writes back index by index. Non-comparable elements
     * throw, and the exception is only caught.
     */
    private synchronized void sortQueue(CopyOnWriteArrayList<LocationEvent> queue) {
        try {
            Object[] sorted = queue.toArray();
            Arrays.sort(sorted);
            int i = 0;
            while (true) {
                if (i < sorted.length) {
                    if (sorted[i] != null) {
                        queue.set(i, (LocationEvent) sorted[i]);
                    }
                    i++;
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            new StringBuilder().append(decodeString(45, -encodedData[105], 259)).append(e.getMessage());
        }
    }

    private void show(Context context, CopyOnWriteArrayList<LocationEvent> queue) {
        if (queue != null && queue.size() > 0) {
            boolean wasInBackground = AppInBackgroundFinder.getInstance().wasInBackground();
            new StringBuilder().append(decodeString(encodedData[69], 37, 152)).append(wasInBackground);
            // Nothing is shown while the app is in the background, and dialogShowing stays false
            // so a later updateState can retry.
            if (wasInBackground) {
                decodeString(encodedData[103], encodedData[103] | 0x25, 216);
                return;
            }
            sortQueue(queue);
            // Set before the clone. A failed clone returns with this still true, which blocks
            // updateState until reset() runs.
            dialogShowing = true;
            handler = new Handler(context.getMainLooper());
            dialogBuilder = new AlertDialog.Builder(context);
            try {
                // A clone, so forcing code to 1 below leaves the queued entry unchanged.
                current = (LocationEvent) queue.get(0).clone();
            } catch (Exception exception) {
                current = null;
                new StringBuilder().append(decodeString(encodedData[37], -encodedData[30], 104)).append(exception.getMessage());
            }
            if (current == null) {
                return;
            }
            String alertTitle = current.title;
            String alertMessage = current.message;
            buttonText = current.buttonText;
            // With more than one queued item, the button text becomes the prefix or a fixed label,
            // and the code on the copy is forced to 1.
            if (queue.size() > 1) {
                if (AppConfig.fileNamePrefix != null) {
                    buttonText = AppConfig.fileNamePrefix;
                } else {
                    buttonText = decodeString(-encodedData[27], encodedData[103], encodedData[103] | 0xf0);
                }
                current.code = 1;
            }
            // Dialog work is posted to the context's main looper because this may run on a
            // background thread.
            handler.post(new ShowDialogRunnable(this, alertMessage, context, alertTitle));
        } else {
            // A null or empty queue ends the cycle and clears all showing state.
            reset();
        }
    }

    public static QueueReceiver getReceiver(EventLogger logger) {
        return logger.receiver;
    }

    public static LocationEvent getCurrent(EventLogger logger) {
        return logger.current;
    }

    public static void showPending(EventLogger logger, Context context, CopyOnWriteArrayList<LocationEvent> queue) {
        logger.show(context, queue);
    }

    /**
     * Expects current to be non-null, because its code and originalCode are read below.
     */
    public static void showDialog(EventLogger logger, Context context, String title, String message) {

        final EventLogger.QueueReceiver receiver = logger.new QueueReceiver();
        logger.receiver = receiver;
        // The receiver is registered before the activity starts, so the dismiss broadcast always
        // finds a listener.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(decodeString(encodedData[37], -encodedData[44], 78)));
        Intent intent = new Intent(context, VGDialogActivity.class);
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString(decodeString(60, seed & 0x3f, encodedData[155]), title);
        bundle.putString(decodeString(encodedData[26] + 1, encodedData[50], encodedData[103]), message);
        bundle.putString(decodeString(encodedData[21], encodedData[50], seed - 4), logger.buttonText);
        // code may be the forced 1, while originalCode keeps the value from the queued item.
        bundle.putInt(decodeString(-encodedData[27], encodedData[50], -encodedData[109]), logger.current.code);
        bundle.putInt(decodeString(encodedData[238], -encodedData[44], 113), logger.current.originalCode);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
