/*
 * Runs a fixed sequence of device checks and merges all their findings into one list. The
 * constructor builds every sub-checker once, passing the shared NativeThreatsChecker and Context
 * where needed. check() calls the checkers in order. Before the first one and after each one, it
 * writes a decoded stage string to the record AppConfig.recordKey through
 * AppConfig.databaseHandler. processChecks runs only below API level 22, and debugChecks runs only
 * when the leading digit of a system property is below 2.
 */
package com.caldefen.android;

import android.content.Context;
import android.os.Build;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;
import com.caldefen.android.internal.vguard.engine.checks.FuncPtrCheck;
import com.caldefen.android.internal.vguard.util.Utility;

import java.util.ArrayList;
import java.util.List;

public final class SystemCheckCollector implements ThreatChecker {
    public static final byte[] encodedData = {34, -103, 30, 13, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -38, -31, 7, 2, 1, -7, 44, -31, -15, 15, 8, 0, 38, -33, -7, 6, -3, 45, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11, 54, 28, -81, 1, 21, -15, 0, 17, 3, 70, -74, 9, -15, 19, -5, 78, -17, 21, -65, -3, 5, 4, -6, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -49, 0, 20, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -32, -40, -7, 18, 5, -11, -7, 45, -18, -16, 1, 17, -11, 41, -24, -18, 54, -49, 10, 6, -1, 8, -9, 51, -35, 5, 4, -6, 77, -66, -9, 3, 11, -23, -15, 19, -5, 78, -17, 21, -66, -15, 5, 19, -17, 13, -4, 3, 53, 29, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -36, -45, 9, 13, 21, -34, 4, 49, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -31, -45, 2, 35, -19, 1, -17, 55, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -46, -29, -1, 0, 3, 50, -35, 5, 4, -6, 77, -66, -9, 3, 11};
    public RootThreatChecker memoryChecks;
    public FuncPtrCheck funcPtrCheck;
    public PortThreatScanner processChecks;
    public DeviceAdminChecker propertyChecks;
    public DuplicateEntryChecker packageChecks;
    public DexIntegrityChecker debugChecks;

    @Override
    public final List check() {
        DatabaseHandler handler = AppConfig.databaseHandler;
        String key = AppConfig.recordKey;
        byte[] data = encodedData;
        // A stage marker is written before any checker runs. Each later update follows the checker
        // it comes after, so the sequence of writes tracks progress through check().
        handler.updateRecord(key, decodeString(data[28], data[9], -data[109]), true);
        ArrayList list = new ArrayList<>();
        list.addAll(this.memoryChecks.check());
        AppConfig.databaseHandler.updateRecord(AppConfig.recordKey, decodeString(data[28], data[27], -data[40]), true);
        list.addAll(this.funcPtrCheck.check());
        AppConfig.databaseHandler.updateRecord(AppConfig.recordKey, decodeString(data[28], data[3], 154), true);
        boolean majorAtLeastTwo = false;
        // This stage is limited to API levels 21 and lower. On newer devices its results and its
        // stage update are both skipped.
        if (Build.VERSION.SDK_INT < 22) {
            list.addAll(this.processChecks.check());
            AppConfig.databaseHandler.updateRecord(AppConfig.recordKey, decodeString(data[28], data[43], 214), true);
        }

        list.addAll(this.propertyChecks.check());
        // The offset argument is negated here, unlike the other calls. The decoder adds 4 to it
        // and uses the sum as the starting table index.
        AppConfig.databaseHandler.updateRecord(AppConfig.recordKey, decodeString(data[28], -data[141], data[28]), true);
        list.addAll(this.packageChecks.check());
        AppConfig.databaseHandler.updateRecord(AppConfig.recordKey, decodeString(data[28], data[157], 91), true);
        byte[] utilityData = Utility.encodedData;
        // Reads the leading digit of a system property value.
        if (Character.getNumericValue(System.getProperty(Utility.decodeString(utilityData[10], utilityData[813] - 1, utilityData[1306] + 1)).charAt(0)) >= 2) {
            // getNumericValue returns 1 for a leading '1' and -1 for a non-digit, and both keep
            // the flag false. An empty property value makes charAt throw, and so does a missing
            // one, which fails on the null string.
            majorAtLeastTwo = true;
        }

        if (!majorAtLeastTwo) {
            list.addAll(this.debugChecks.check());
            AppConfig.databaseHandler.updateRecord(AppConfig.recordKey, decodeString(data[28], data[3], 184), true);
        }

        byte lengthByte = data[21];
        byte startByte = data[28];
        decodeString(lengthByte, startByte, startByte | 0x89);
        return list;
    }

    /**
     * All six checkers are built eagerly. This includes processChecks and debugChecks, even when
     * check() will later skip them.
     */
    public SystemCheckCollector(Context context, NativeThreatsChecker checker) {
        this.memoryChecks = new RootThreatChecker(checker);
        this.funcPtrCheck = new FuncPtrCheck();
        this.processChecks = new PortThreatScanner(context, checker);
        this.propertyChecks = new DeviceAdminChecker(context);
        this.packageChecks = new DuplicateEntryChecker(context);
        this.debugChecks = new DexIntegrityChecker(context, checker);
    }

    // Rebuilds a string: each byte is the previous one minus the next table delta, plus two.
    public static String decodeString(int start, int lengthDelta, int offset) {
        int index = offset + 4;
        // The result has lengthDelta + 18 bytes; lengthDelta 0 gives 18. lengthDelta must be at
        // least -17 for bytes[0] to exist.
        int length = lengthDelta + 18;
        // The first byte is 115 - 39 * start, cut to 8 bits. For example, start 1 gives 76 and
        // start 0 gives 115.
        int value = 115 - start * 39;
        byte[] data = encodedData;
        byte[] bytes = new byte[length];
        int position = -1;
        int last = length - 1;

        while (true) {
            position++;
            bytes[position] = (byte) value;
            if (position == last) {
                return (new String(bytes, 0)).intern();
            }

            // Worked step: a current value of 76 with delta 5 becomes 76 - 5 + 2 = 73. Deltas are
            // read forward from data[offset + 4].
            value = value - data[index] + 2;
            index++;
        }
    }
}
