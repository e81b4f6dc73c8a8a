/*
 * Delivers intents within the process. Receivers register IntentFilters, and sendBroadcast looks
 * up candidates by action, then matches each filter in full against the intent's type, scheme,
 * data and categories. Matches are queued as PendingBroadcast entries and a handler message is
 * posted on the main looper; executePendingBroadcasts later drains the queue and calls onReceive.
 * The two maps, the queue and the per-record matched flags are all guarded by the
 * filtersByReceiver lock. Log text is built from a byte table by two decodeString variants, one
 * per class.
 */
package com.caldefen.android.vguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.caldefen.android.BroadcastHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class LocalBroadcastManager {
    public static LocalBroadcastManager instance;
    /**
     * Mixed into some of the decodeString arguments in sendBroadcast, so changing it changes which
     * strings are built.
     */
    public static int salt = 13;
    /**
     * Read by the outer decodeString, and several entries also serve as its arguments. Editing any
     * entry changes the strings built from it.
     */
    public static final byte[] encodedData = {53, 51, 57, -5, -22, -21, 15, -7, -3, -7, 5, 69, -67, -8, 4, -10, -7, -7, -3, 82,
            -72, -5, -5, -10, 13, -15, 80, -7, 7, 9, -4, -19, 9, -8, -1, -81, 7, 68, -75, -7, -8, 13, -11, -8, 82, -2,
            -40, -37, -5, -10, 13, -15, 73, -78, 81, -86, 17, -19, 9, 0, -17, 82, -67, -13, -8, 11, 2, -5, -23, 87, -67,
            -5, -2, -3, -1, -21, -16, 2, 1, -12, 11, -7, 5, 69, -86, -7, 7, 9, 67, -36, -19, 9, -8, -1, 76, -78, 1, -12,
            -3, 56, 24, 5, 1, -5, -3, -10, 7, 76, -84, 11, 2, -20, 2, -1, 1, -21, 17, -85, 14, -7, 1, -10, 6, 67, -2,
            -40, -37, -5, -10, 13, -15, 80, -70, -7, 3, 66, -80, -3, -7, 82, -79, 10, -21, 15, -7, 44, 24, -2, -40, -37,
            -5, -10, 13, -15, 80, -79, 10, -21, 15, -7, 1, -1, 65, -1, -2, -79, 10, -21, 15, -7, 41, 11, -74, -37, 10,
            0, -13, 40, -50, 1, 12, -5, -1, 0, -20, -3, 37, -22, -15, 11, -8, 0, -15, 0, -21, 13, -4, -10, -5, -9};
    /**
     * Guards only creation of the singleton; the instance state uses filtersByReceiver as its
     * lock.
     */
    public static final Object instanceLock = new Object();
    /**
     * Maps a receiver to every filter it registered, so unregisterReceiver can find the actions to
     * clean up. It is also the monitor for all shared state here.
     */
    public final HashMap filtersByReceiver = new HashMap();
    /**
     * Maps an action string to the ReceiverRecords whose filter lists that action; sendBroadcast
     * looks candidates up only here.
     */
    public final HashMap receiversByAction = new HashMap();
    /**
     * Broadcasts that matched but are not yet delivered. They are added under the lock and taken
     * out in batches by executePendingBroadcasts.
     */
    public final ArrayList pendingBroadcasts = new ArrayList();
    public final Context context;
    public final BroadcastHandler handler;

    public LocalBroadcastManager(Context context) {
        this.context = context;
        // Because the handler uses the main looper, the messages sendBroadcast posts are handled
        // on the main thread.
        this.handler = new BroadcastHandler(this, context.getMainLooper());
    }

    public static void dispatchPendingBroadcasts(LocalBroadcastManager manager) {
        manager.executePendingBroadcasts();
    }

    /**
     * Lazy singleton. It keeps the application context of the first caller, so an Activity passed
     * in is not held.
     */
    public static LocalBroadcastManager getInstance(Context context) {
        LocalBroadcastManager localBroadcastManager;
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new LocalBroadcastManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            localBroadcastManager = instance;
        }
        return localBroadcastManager;
    }

    public void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        synchronized (this.filtersByReceiver) {
            ArrayList arrayList;
            // One record per registration is shared by all of the filter's actions. Registering
            // the same receiver with two filters that both match an intent makes two records, so
            // onReceive runs twice.
            ReceiverRecord receiverRecord = new ReceiverRecord(intentFilter, broadcastReceiver);
            ArrayList arrayList2 = (ArrayList) this.filtersByReceiver.get(broadcastReceiver);
            if (arrayList2 == null) {
                arrayList = new ArrayList(1);
                this.filtersByReceiver.put(broadcastReceiver, arrayList);
            } else {
                arrayList = arrayList2;
            }
            // The filter is kept even if it has no actions. Such a filter is never matched,
            // because lookup is by action.
            arrayList.add(intentFilter);
            for (int i = 0; i < intentFilter.countActions(); i++) {
                String action = intentFilter.getAction(i);
                arrayList2 = (ArrayList) this.receiversByAction.get(action);
                if (arrayList2 == null) {
                    arrayList2 = new ArrayList(1);
                    this.receiversByAction.put(action, arrayList2);
                }
                arrayList2.add(receiverRecord);
            }
        }
    }

    /**
     * Returns true only if at least one record matched. Delivery is deferred to the handler, so
     * receivers have not run yet when this returns.
     */
    public boolean sendBroadcast(Intent intent) {
        synchronized (this.filtersByReceiver) {
            int debug;
            String action = intent.getAction();
            // For content URIs this asks the ContentResolver for the MIME type, so the type test
            // in IntentFilter.match can compare against it.
            String resolveTypeIfNeeded = intent.resolveTypeIfNeeded(this.context.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            // The flag only switches on the message building below.
            if ((intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0) {
                debug = 1;
            } else {
                debug = 0;
            }
            // Debug logging; the built messages are discarded.
            if (debug != 0) {
                decodeString(-encodedData[111], encodedData[56], encodedData[170]);
                new StringBuilder().append(decodeString(118, encodedData[65], 35)).append(resolveTypeIfNeeded)
                        .append(decodeString(encodedData[94], encodedData[14], -encodedData[117])).append(scheme)
                        .append(decodeString(158, encodedData[28], -encodedData[117])).append(intent);
            }
            // If no filter lists this action, nothing is queued and the method returns false.
            ArrayList candidates = (ArrayList) this.receiversByAction.get(intent.getAction());
            if (candidates != null) {
                if (debug != 0) {
                    decodeString(-encodedData[111], encodedData[56], encodedData[170]);
                    new StringBuilder().append(decodeString(104, encodedData[29], salt << 2)).append(candidates);
                }
                ArrayList matches = null;
                for (int i2 = 0; i2 < candidates.size(); i2++) {
                    ReceiverRecord receiverRecord = (ReceiverRecord) candidates.get(i2);
                    if (debug != 0) {
                        decodeString(-encodedData[111], encodedData[56], encodedData[170]);
                        new StringBuilder().append(decodeString(salt | 176, -encodedData[111], encodedData[177]))
                                .append(receiverRecord.filter);
                    }
                    // A record reached twice in one pass (its filter lists the same action twice)
                    // is skipped. This keeps it from being queued twice for one intent.
                    if (receiverRecord.matched) {
                        if (debug != 0) {
                            decodeString(-encodedData[111], encodedData[56], encodedData[170]);
                            decodeString(148, 27, -encodedData[117]);
                        }
                    } else {
                        // IntentFilter.match returns a non-negative match code on success and a
                        // negative failure code otherwise. The last argument is only a log tag.
                        int match = receiverRecord.filter.match(action, resolveTypeIfNeeded, scheme, data, categories,
                                decodeString(-encodedData[111], encodedData[56], encodedData[170]));
                        if (match >= 0) {
                            if (debug != 0) {
                                decodeString(-encodedData[111], encodedData[56], encodedData[170]);
                                new StringBuilder().append(decodeString(46, -encodedData[68], -encodedData[117]))
                                        .append(Integer.toHexString(match));
                            }
                            if (matches == null) {
                                matches = new ArrayList();
                            }
                            matches.add(receiverRecord);
                            receiverRecord.matched = true;
                        } else if (debug != 0) {
                            String mismatchReason;
                            // Picks a different table string for each IntentFilter failure code:
                            // -1 type, -2 data, -3 action, -4 category.
                            switch (match) {
                                case -4:
                                    mismatchReason = decodeString(encodedData[59], encodedData[14], salt + 5);
                                    break;
                                case -3:
                                    mismatchReason = decodeString(163, encodedData[66], -encodedData[111]);
                                    break;
                                case -2:
                                    mismatchReason = decodeString(-encodedData[140], encodedData[59], encodedData[56]);
                                    break;
                                case -1:
                                    mismatchReason = decodeString(166, encodedData[59], encodedData[78]);
                                    break;
                                default:
                                    mismatchReason = decodeString(92, encodedData[141], encodedData[59]);
                                    break;
                            }
                            decodeString(-encodedData[111], encodedData[56], encodedData[170]);
                            new StringBuilder().append(decodeString(encodedData[11], -encodedData[111], -encodedData[117]))
                                    .append(mismatchReason);
                        }
                    }
                }
                if (matches != null) {
                    // The flags are reset before returning so the same records can match the next
                    // broadcast.
                    for (int i2 = 0; i2 < matches.size(); i2++) {
                        ((ReceiverRecord) matches.get(i2)).matched = false;
                    }
                    // The matches list is handed over to the queue entry and not copied, so it
                    // must not be reused after this.
                    this.pendingBroadcasts.add(new PendingBroadcast(intent, matches));
                    // Only one message of what 1 is kept pending. Several sends before the handler
                    // runs are delivered by a single drain.
                    if (!this.handler.hasMessages(1)) {
                        this.handler.sendEmptyMessage(1);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    public void sendBroadcastSync(Intent intent) {
        // Delivers on the calling thread before returning, and only when something matched. The
        // whole queue is drained, so broadcasts queued earlier by other sends are delivered here
        // too.
        if (sendBroadcast(intent)) {
            executePendingBroadcasts();
        }
    }

    public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        synchronized (this.filtersByReceiver) {
            ArrayList filters = (ArrayList) this.filtersByReceiver.remove(broadcastReceiver);
            // A receiver that was never registered, or was already removed, is ignored.
            if (filters == null) {
                return;
            }
            for (int i = 0; i < filters.size(); i++) {
                IntentFilter intentFilter = (IntentFilter) filters.get(i);
                for (int i2 = 0; i2 < intentFilter.countActions(); i2++) {
                    String action = intentFilter.getAction(i2);
                    ArrayList receivers = (ArrayList) this.receiversByAction.get(action);
                    if (receivers != null) {
                        for (int i3 = 0; i3 < receivers.size(); i3++) {
                            if (((ReceiverRecord) receivers.get(i3)).receiver == broadcastReceiver) {
                                receivers.remove(i3);
                                // Steps the index back so the element that shifted into slot i3 is
                                // checked next.
                                i3--;
                            }
                        }
                        // Empty action lists are dropped so later sends find null and return false
                        // early.
                        if (receivers.size() <= 0) {
                            this.receiversByAction.remove(action);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each pass takes a snapshot of the queue under the lock and clears it, then calls receivers
     * with the lock released. Receivers may therefore register, unregister or send without
     * blocking. Broadcasts sent during delivery are picked up by the next pass, and the method
     * returns only when a pass finds the queue empty. Records already queued still get their
     * intent even if the receiver unregisters meanwhile.
     */
    private void executePendingBroadcasts() {
        while (true) {
            int size;
            PendingBroadcast[] broadcasts;
            synchronized (this.filtersByReceiver) {
                size = this.pendingBroadcasts.size();
                if (size <= 0) {
                    return;
                }
                broadcasts = new PendingBroadcast[size];
                this.pendingBroadcasts.toArray(broadcasts);
                this.pendingBroadcasts.clear();
            }
            for (int i = 0; i < size; i++) {
                PendingBroadcast pendingBroadcast = broadcasts[i];
                for (int i2 = 0; i2 < pendingBroadcast.receivers.size(); i2++) {
                    ((ReceiverRecord) pendingBroadcast.receivers.get(i2)).receiver.onReceive(this.context, pendingBroadcast.intent);
                }
            }
        }
    }

    // Decodes an obfuscated string from the byte table.
    public static String decodeString(int i, int i2, int i3) {
        // The output has i2 + 4 bytes. The first byte is 117 - i3, and each later byte subtracts
        // the next table entry plus 2, starting at index 193 - i.
        byte[] obj = new byte[i2 + 4];
        int i6 = 117 - i3;
        int i7 = 193 - i;
        int i5 = 0;
        while (true) {
            obj[i5] = (byte) i6;
            if (i5 == obj.length - 1) {
                break;
            }
            i6 = i6 - encodedData[i7] - 2;
            i7++;
            i5++;
        }
        // The hibyte constructor turns each byte into a char with a zero high byte. Interning
        // makes equal results share one instance.
        return new String(obj, 0).intern();
    }

    /**
     * Pairs an intent with the records that matched it at send time, so later registration changes
     * do not affect who receives it.
     */
    public static final class PendingBroadcast {
        public final Intent intent;
        public final ArrayList receivers;

        public PendingBroadcast(Intent intent, ArrayList arrayList) {
            this.intent = intent;
            this.receivers = arrayList;
        }
    }

    /**
     * One registration: a filter plus its receiver. unregisterReceiver matches records by receiver
     * identity.
     */
    public static final class ReceiverRecord {
        public static int salt = 29;
        public static final byte[] encodedData = {48, 15, 46, 124, 11, -10, -6, -4, 5, -25, 5, 1, 62, -5, -5, 0, -23, 5, -61};
        /**
         * Set only while one sendBroadcast pass runs, and cleared before that call returns.
         */
        public boolean matched;
        public final IntentFilter filter;
        public final BroadcastReceiver receiver;

        public ReceiverRecord(IntentFilter intentFilter, BroadcastReceiver broadcastReceiver) {
            this.filter = intentFilter;
            this.receiver = broadcastReceiver;
        }

        @Override
        public final String toString() {
            StringBuilder stringBuilder = new StringBuilder(128);
            // Places the receiver and then the filter between three strings built from this
            // class's own table.
            stringBuilder.append(decodeString(43, encodedData[11], encodedData[15]).intern()).append(this.receiver)
                    .append(decodeString(salt | 64, encodedData[15], encodedData[11]).intern()).append(this.filter);
            byte b = encodedData[15];
            return stringBuilder.append(decodeString(b, b, b | 8).intern()).toString();
        }

        // Decodes an obfuscated string from the byte table.
        public static String decodeString(int valueHex, int indexHex, int saltHex) {
            // The output has 9 - saltHex bytes and starts at 125 - valueHex. The index is advanced
            // before each step, so the first entry read is at 12 - 8 * indexHex, and each later
            // byte adds that entry plus 8.
            byte[] obj = new byte[9 - saltHex];
            int i = 0;
            int saltDec = 125 - valueHex;
            int idxDec = 11 - indexHex * 8;
            while (true) {
                idxDec++;
                obj[i] = (byte) saltDec;
                if (i == obj.length - 1) {
                    break;
                }
                saltDec = saltDec + encodedData[idxDec] + 8;
                i++;
            }
            return new String(obj, 0);
        }
    }
}
