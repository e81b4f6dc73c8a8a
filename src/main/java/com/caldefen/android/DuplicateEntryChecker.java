package com.caldefen.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

    public final class DuplicateEntryChecker implements ThreatChecker {
        public static int seed = 236;

        public static final byte[] encodedStrings = {
                37, -66, 11, -84, 42, 9, -16, -3, 13, 9, -43, 20, 18, 1, -15, 13, -39, 26, 20, -52,
                51, -8, -4, 3, -6, 11, -49, 37, -3, -2, 8, -16, -2, 13, -78, 76, -7, 17, -17, 7, -76, 19, 7, -26, 34, 42, 9,
                -16, -3, 13, 9, -43, 20, 18, 1, -15, 13, -39, 26, 20, -52, 51, -8, -4, 3, -6, 11, -49, 37, -3, -2, 8, -25,
                -19, 34, 42, 9, -16, -3, 13, 9, -43, 20, 18, 1, -15, 13, -39, 26, 20, -52, 51, -8, -4, 3, -6, 11, -84, 67,
                5, -3, -2, 8, -75, 68, 17, -3, -17, 19, -11, 6, -1, -51, -27, -11, 4, -8, -69, 83, -3, -11, 9, 6, -84, 73,
                11, -15, 13, -17, 19, -11, 5, -7, -71, 90, -17, 7, -80, 69, 9, 6, -2, -9, -4, 14, -56, -27, 5, -3, -2, 8,
                -2, 5, -7, -71, 70, 9, 3, -82, 34, 42, 9, -16, -3, 13, 9, -88, 45, 20, 18, 1, -15, 13, -82, 43, 26, 20, -89,
                37, 51, -8, -4, 3, -6, 11, 42, 9, -16, -3, 13, 9, -88, 45, 20, 18, 1, -15, 13, -82, 75, -6, 20, -89, 69, 19,
                -8, -4, 3, -6, 11, -84, 70, 9, 6, -7, -10, -68, 73, 5, -78, 65, 15, 0, -54, -26
        };

        public final Context context;

        public DuplicateEntryChecker(Context context) {
            this.context = context;
        }

        @Override
        public final List check() {
            AppConfig.databaseHandler.addEntry(AppConfig.tableName, decodeString(encodedStrings[13], 154, encodedStrings[4] - 1), true);
            boolean hasDuplicate;
            decodeString(encodedStrings[20] - 1, 181, -encodedStrings[113]);
            decodeString(encodedStrings[37], encodedStrings[0] + 1, encodedStrings[0] + 1);
            List arrayList = new ArrayList();
            String packageResourcePath = this.context.getPackageResourcePath();
            ZipInputStream zipInputStream = null;
            try {
                zipInputStream = new ZipInputStream(new FileInputStream(packageResourcePath));
                HashSet hashSet = new HashSet();
                while (true) {
                    ZipEntry nextEntry = zipInputStream.getNextEntry();
                    if (nextEntry == null) {
                        hasDuplicate = false;
                        break;
                    } else if (!hashSet.add(nextEntry.getName())) {
                        hasDuplicate = true;
                        break;
                    }
                }
                decodeString(encodedStrings[222], -encodedStrings[133], encodedStrings[44] - 1);
                if (hasDuplicate) {
                    decodeString(encodedStrings[20] - 1, 181, -encodedStrings[113]);
                    new StringBuilder().append(decodeString(encodedStrings[20] - 1, encodedStrings[222], encodedStrings[222] | 0x28)).append(packageResourcePath);
                    File file = new File(packageResourcePath);
                    ThreatInfo info = ThreatInfo.fromJson(decodeString(encodedStrings[20] - 1, 181, -encodedStrings[113]));
                    info.hash += decodeString(encodedStrings[155], -encodedStrings[133], encodedStrings[222]) + file.getName();
                    arrayList.add(info);
                }
            } catch (Exception e2) {
                decodeString(encodedStrings[20] - 1, 181, -encodedStrings[113]);
                decodeString(encodedStrings[20] - 1, 181, -encodedStrings[113]);
            } finally {
                if (zipInputStream != null) {
                    try {
                        zipInputStream.close();
                    } catch (IOException e3) {
                        decodeString(encodedStrings[20] - 1, 181, -encodedStrings[113]);
                        decodeString(encodedStrings[20] - 1, 181, -encodedStrings[113]);
                    }
                }
            }
            decodeString(seed & 0x3a, 113, encodedStrings[4]);
            return arrayList;
        }

        // Decodes an obfuscated string from encodedStrings
        public static String decodeString(int start, int length, int newStart) {
            byte[] store = new byte[newStart + 1];
            int i3 = 116 - start;
            int i2 = 185 - length;
            int i = 0;
            while (true) {
                store[i] = (byte) i3;
                if (i == store.length - 1) {
                    return new String(store, 0).intern();
                }
                i++;
                i3 = i3 + encodedStrings[i2];
                i2++;
            }
        }
    }
