/*
 * Runs the owner's scan on a worker thread as a loop that continues while ThreatScanner reports
 * the owner started. Each pass lazily builds and runs a ThreatCheckCollector and hands its results
 * to the owner's result callback. It then lazily builds and runs a SystemCheckCollector and hands
 * those results over too, logging state through EventLogger in between. All owner state is reached
 * through static ThreatScanner accessors, and an interrupt seen after either collector ends the
 * run before that batch is delivered.
 */
package com.caldefen.android;

import java.util.ArrayList;
import java.util.List;

    public final class ScanTask implements Runnable {
        /**
         * Read once as seed & 0x3f8, which is 136 for the value 142, so that decodeString call
         * starts reading the table at 164 - 136 = 28.
         */
        public static int seed = 142;

        public static final byte[] encodedStrings = {
                39, 22, -13, 68, -13, 1, 16, -49, -23, 79, -4, 20, -14, 10, -73, 20, -14, 76, 8, 9,
                -12, 16, 3, 6, -2, 7, -12, 2, -56, 62, -55, 48, 24, -9, 13, -10, -1, 22, 2, -13, 1, 16, -75, 76, 8, 9, -12,
                16, 3, 6, -2, 7, -12, 2, -65, 68, 8, 17, -12, 16, -79, 47, 28, 20, -14, 10, -73, 20, -13, 1, 16, -49, -23,
                79, -4, 20, -14, 10, -73, 22, -16, 76, 8, 9, -12, 16, 3, 6, -2, 7, -12, 2, -13, 1, 16, -75, 76, 8, 9, -12,
                16, 3, 6, -2, 7, -12, 2, -65, 68, 8, 17, -12, 16, -79, 47, 28, 20, -14, 10, -73, 22, -54, 47, 24, -9, 13,
                -10, -1, 22, 2, -12, 49, -17, 20, -11, -28, 44, -4, 5, 8, -6, -9, 13, -10, -1, 22, -31, 22, 17, 0, 2, 2, 8,
                -11, -30, 40, -5, 14, 6, -5, -24, -24, 30, -23, -9, 13, -10, -1, 22, -31, 22, 17, 0, 2, 2, 8, -11, -30, 40,
                -5, 14, 6, -5, -24, -22
        };

        /**
         * Holds every flag, collector and callback this task reads or sets; it is reached only
         * through ThreatScanner's static accessors.
         */
        public ThreatScanner owner;

        public ScanTask(ThreatScanner owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            try {
                while (true) {
                    if (!(ThreatScanner.isStarted(this.owner))) {
                        return;
                    }
                    List threatResults = new ArrayList();
                    List systemResults = new ArrayList();
                    // The collector is built only while none is stored and is reused afterwards.
                    // The finished flag is set true right after creation, and the pending JSON is
                    // handed over only at that moment.
                    if ((ThreatScanner.getThreatCheckCollector(this.owner)) == null) {
                        ThreatScanner.getResultCallback(this.owner);
                        ThreatScanner.setThreatCheckCollector(this.owner, new ThreatCheckCollector(ThreatScanner.getContext(this.owner), ThreatScanner.getNativeChecker(this.owner), ThreatScanner.getPendingJson(this.owner)));
                        ThreatScanner.setFinished(this.owner, true);
                    }
                    threatResults.addAll((ThreatScanner.getThreatCheckCollector(this.owner)).check());
                    // Clears the pending JSON after the threat checks, so a collector built on a
                    // later pass would not receive it again.
                    ThreatScanner.clearPendingJson(this.owner, null);
                    // An interrupt during the threat checks drops their results, records the stop
                    // in the database and clears both the started and finished flags before
                    // returning.
                    if (Thread.currentThread().isInterrupted()) {
                        decodeString(encodedStrings[57] + 1, 34, encodedStrings[162]);
                        decodeString(encodedStrings[149], encodedStrings[149] | 0x7d, encodedStrings[5]);
                        AppConfig.databaseHandler.addEntry(AppConfig.tableName, decodeString(encodedStrings[138], 160, encodedStrings[5]), true);
                        ThreatScanner.resetStarted(this.owner, false);
                        ThreatScanner.setFinished(this.owner, false);
                        return;
                    }
                    // Threat results reach the callback before the system checks start, so each
                    // pass makes two separate onResultsReady calls, told apart by the decoded
                    // second argument.
                    ThreatScanner.getResultCallback(this.owner).onResultsReady((ArrayList) threatResults, decodeString(encodedStrings[23], -encodedStrings[8], encodedStrings[149]));
                    ThreatScanner.setFinished(this.owner, false);
                    EventLogger.getInstance().updateState(ThreatScanner.getContext(this.owner), decodeString(encodedStrings[57] + 1, seed & 0x3f8, encodedStrings[18]), true);
                    if ((ThreatScanner.getSystemCheckCollector(this.owner)) == null) {
                        ThreatScanner.setSystemCheckCollector(this.owner, new SystemCheckCollector(ThreatScanner.getContext(this.owner), ThreatScanner.getNativeChecker(this.owner)));
                    }
                    systemResults.addAll((ThreatScanner.getSystemCheckCollector(this.owner)).check());
                    // Unlike the first interrupt exit, this one leaves the finished flag alone,
                    // because it was already set false after the threat results were delivered.
                    if (Thread.currentThread().isInterrupted()) {
                        decodeString(encodedStrings[57] + 1, 34, encodedStrings[162]);
                        decodeString(encodedStrings[149], encodedStrings[149] | 0x48, encodedStrings[5]);
                        AppConfig.databaseHandler.addEntry(AppConfig.tableName, decodeString(encodedStrings[138], 96, encodedStrings[5]), true);
                        ThreatScanner.resetStarted(this.owner, false);
                        return;
                    }
                    // The started flag is cleared before the system results are delivered, so the
                    // loop's next isStarted test ends the run unless the flag is set again in the
                    // meantime.
                    ThreatScanner.resetStarted(this.owner, false);
                    ThreatScanner.getResultCallback(this.owner).onResultsReady((ArrayList) systemResults, decodeString(encodedStrings[18], encodedStrings[149], encodedStrings[149]));
                    EventLogger.getInstance().updateState(ThreatScanner.getContext(this.owner), decodeString(encodedStrings[11], encodedStrings[136] - 1, encodedStrings[18]), true);
                }
            } catch (Exception e) {
                // Any exception leaves the loop without changing the started or finished flags and
                // without delivering results for the current pass.
                decodeString(encodedStrings[57] + 1, 34, encodedStrings[162]);
                decodeString(encodedStrings[57] + 1, 34, encodedStrings[162]);
            }
        }

        // Decodes an obfuscated string from encodedStrings
        public static String decodeString(int length, int number, int newNumber) {
            // Produces 30 - length bytes. The first byte is 116 - newNumber, and each next one
            // adds the table entry at the current index minus 3, reading upward from 164 - number;
            // number 136, for example, starts reading at index 28. The length must be at most 29,
            // or the array is empty or negative in size and the call throws.
            byte[] store = new byte[(30 - length)];
            int i2 = 116 - newNumber;
            int i3 = 164 - number;
            int i = 0;
            while (true) {
                store[i] = (byte) i2;
                if (i == store.length - 1) {
                    return new String(store, 0).intern();
                }
                i++;
                i2 = (i2 + encodedStrings[i3]) - 3;
                i3++;
            }
        }
    }
