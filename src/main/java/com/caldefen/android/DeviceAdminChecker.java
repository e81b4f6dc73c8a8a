/*
 * Finds device administrators that are active on the device but are not among the broadcast
 * receivers the package manager resolves for an intent whose action comes from decodeString. check
 * records its run through AppConfig.databaseHandler and reads the active admins from
 * DevicePolicyManager. It gets the resolved receivers through getDeviceAdminReceivers and turns
 * each active admin missing from that list into a ThreatInfo. Every string the class uses is
 * rebuilt at run time by decodeString from the shared encodedStrings table, so the table's
 * contents and the index arguments taken from it must stay in step.
 */
package com.caldefen.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

    public final class DeviceAdminChecker implements ThreatChecker {
        /**
         * Source table for every decodeString call; each call walks a contiguous run of it, so
         * changing, inserting or removing an entry alters every string whose run covers that
         * position, plus any argument read from it.
         */
        public static final byte[] encodedStrings = {
                95, 6, -42, -64, 3, -10, -1, 84, -79, 9, 70, -73, -5, -5, -1, 19, -11, 0, 7, 1, 68,
                -68, -1, -17, 13, 6, -2, 69, -65, -3, -9, 4, -5, 78, -65, -15, 0, 4, 3, 6, 2, -19, 11, -6, 1, 52, -13, 10,
                -14, 3, 6, 5, 54, -51, -15, 0, 66, -51, -2, -17, 11, -6, 1, 64, -22, -1, -17, 13, 6, -2, -26, 30, -3, -9, 4,
                -5, -17, 26, -9, 13, -1, -10, 7, 1, -33, 5, 0, -1, -9, 42, -33, -17, 13, 6, -2, 36, -35, -9, 4, -5, 78, -84,
                12, -10, 13, 4, -19, 84, -70, -9, -6, 7, 10, 67, 16, 2, -13, 78, -76, 7, -17, 17, -7, 76, -19, -7, 26, -40,
                -33, 5, 0, -1, -9, 42, -33, -17, 13, 6, -2, 36, -35, -9, 4, -5, 43, -37, 3, 2, -8, -1, -17, 13, 6, -2, 6,
                -17, 1, 3, 3, 6, -22, -1, 5, 0, -1, -9, 78, -68, -1, -17, 13, 6, -2, 69, -65, -3, -9, 4, -5, 78, -65, -15,
                0, 4, 3, 6, 2, -19, 11, -6, 1, 52, 25, 19, -40, -33, 5, 0, -1, -9, 42, -33, -17, 13, 6, -2, 36, -35, -9, 4,
                -5, 78, -67, -5, 3, 2, -8, 75, -68, -17, 3, 17, -19, 11, -6, 1, 51, 27, 3, -10, -1, 84, -79, 9, 70, -65, -2,
                -17, 11, -13, 17, 69, -68, -1, -17, 13, 6, -2, 69, -65, -3, -9, 4, -5, 78, -65, -15, 0, 4, 3, 6, 2, -19, 11,
                -6, 1, 52, -33, 5, 0, -1, -9, 42, -33, -17, 13, 6, -2, 36, -35, -9, 4, -5, 43, -37, 3, 2, -8
        };

        public final Context context;

        public DeviceAdminChecker(Context context) {
            this.context = context;
        }

        /**
         * Returns a possibly empty list with one ThreatInfo per unmatched active admin; the shown
         * code never returns null.
         */
        @Override
        public final List check() {
            AppConfig.databaseHandler.addEntry(AppConfig.tableName, decodeString(encodedStrings[144], 23, 153), true);
            List threats = new ArrayList();
            // getActiveAdmins can return null when no admin is active, which is why the result is
            // tested before it is iterated.
            List activeAdmins = ((DevicePolicyManager) this.context.getSystemService(decodeString(encodedStrings[227] + 1, encodedStrings[17], encodedStrings[17] | 0x76))).getActiveAdmins();
            List adminReceivers = getDeviceAdminReceivers(this.context);
            decodeString(encodedStrings[17], encodedStrings[9], encodedStrings[17]);
            new StringBuilder().append(decodeString(encodedStrings[95], encodedStrings[227], 39)).append(activeAdmins);
            decodeString(encodedStrings[17], encodedStrings[9], encodedStrings[17]);
            new StringBuilder().append(decodeString(encodedStrings[95], encodedStrings[71], 263)).append(adminReceivers);
            List admins;
            // When activeAdmins is null the loop iterates threats, which is still empty at this
            // point, so no threat is reported.
            if (activeAdmins != null) {
                admins = activeAdmins;
            } else {
                admins = threats;
            }
            Iterator iterator = admins.iterator();
            while (iterator.hasNext()) {
                ComponentName componentName = (ComponentName) iterator.next();
                // contains relies on ComponentName.equals, which compares both package and class
                // name, so an admin matches only a receiver with both parts equal.
                if (!adminReceivers.contains(componentName)) {
                    decodeString(encodedStrings[17], encodedStrings[9], encodedStrings[17]);
                    new StringBuilder().append(decodeString(32, encodedStrings[15], 106)).append(componentName.getPackageName());
                    decodeString(encodedStrings[17], encodedStrings[9], encodedStrings[17]);
                    decodeString(encodedStrings[17], encodedStrings[17] | 0x12, (encodedStrings[17] | 0x12) | 0xa5);
                    threats.add(ThreatInfo.fromJson(decodeString(encodedStrings[17], encodedStrings[9], encodedStrings[17])));
                }
            }
            decodeString(encodedStrings[31], encodedStrings[192] - 1, encodedStrings[217]);
            return threats;
        }

        /**
         * Collects every receiver the package manager resolves for the decoded action as
         * package/class pairs; flags 0 adds no extra query options, and a device with no such
         * receiver yields an empty list.
         */
        public static ArrayList getDeviceAdminReceivers(Context context) {
            ArrayList receivers = new ArrayList();
            for (ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(new Intent(decodeString(encodedStrings[192], encodedStrings[77], 221), null), 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // activityInfo.name is the receiver's class name, so each ComponentName has the
                // same package/class form as the entries getActiveAdmins returns.
                receivers.add(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
            }
            return receivers;
        }

        // Decodes an obfuscated string from encodedStrings
        public static String decodeString(int start, int length, int termination) {
            // Builds length + 13 bytes: the first is start + 72, and each later byte is the
            // previous one minus the next table entry, reading upward from index 267 -
            // termination. For example, length 23 with termination 153 gives 36 bytes and reads
            // indexes 114 to 148. The length must exceed -13 and the run must stay inside the
            // table, or the call throws.
            byte[] store = new byte[length + 13];
            int i3 = start + 72;
            int i2 = 267 - termination;
            int i = 0;
            while (true) {
                int i4 = i + 1;
                store[i] = (byte) i3;
                if (i4 == store.length) {
                    // The String(byte[], int) constructor with high byte 0 maps each byte to one
                    // char from 0 to 255, and intern returns the pooled instance for equal text.
                    return new String(store, 0).intern();
                }
                i3 -= encodedStrings[i2];
                i2++;
                i = i4;
            }
        }
    }
