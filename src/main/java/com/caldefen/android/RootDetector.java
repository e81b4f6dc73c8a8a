/*
 * Reports a single threat when the device shows signs of root: any of a set of filesystem paths
 * exists or any of a set of package names is installed. The constructor builds both lists by
 * merging entries from ThreatConfig with built-in defaults decoded at class load. check logs to
 * the shared DatabaseHandler, runs both tests and returns a list that is either empty or holds one
 * ThreatInfo.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class RootDetector implements ThreatChecker {

  /**
   * Static initializers run in textual order, so this table and offset must stay above
   * fallbackPaths and suspiciousPaths; moved below, decodeString would meet a null table or an
   * offset of 0.
   */
  public static final byte[] encodedStrings = new byte[] {89, 120, -45, 77, -71, -9, 3, -4, 12, -11, 59, -53, -18, -3, 62, -39, -37, 2, 8, -16, -6, -1, 11, -16, 65, -54, -18, 2, -4, 52, -71, 0, 10, -23, 69, -54, -16, 7, -17, 0, 3, 2, 51, -77, 5, -2, -7, 11, -2, 51, -62, -8, -8, -4, 16, -14, -3, 4, -16, -15, -1, 60, -57, -4, -20, 18, -6, -21, 18, -16, 8, -5, 52, -71, 0, -3, -8, 14, -12, -6, 11, -13, 24, 14, -54, -37, 2, 8, -16, 26, -33, 11, -16, 79, -70, -8, 0, -1, -11, 72, -71, -20, 0, 14, -22, 8, -9, -2, 48, 24, 13, -1, -16, 75, -79, 4, -20, 14, -10, 73, -20, -12, 23, -54, -37, 2, 8, -16, 26, -33, 11, -16, 44, -40, 0, -1, -11, -15, -1, 60, -57, -4, -20, 18, -6, -21, 18, -16, 8, -5, 52, -71, 0, -3, -8, 14, -12, -6, 11, -13, -8, 1, -12, -1, -15, -1, 60, -79, 22, -5, -8, -14, 0, -2, -2, 4, 54, -73, 12, -11, -6, -5, 0, -3, -8, -1, 10, -11, -5, -10, 14, -8, 5, -15, -1, 60, -59, -12, -6, 2, -15, 14, -8, 60, -61, -4, 2, -4, -16, 0, -3, -8, -15, -1, 60, -72, 15, -23, 0, 6, -5, 58, -72, -5, 16, -20, -4, -1, 14, -22, 12, -15, -1, 60, -54, -15, -6, 5, -10, -6, 14, -21, 66, -61, -4, 2, -4, -11, -15, 4, 0, -3, -8, -37, 2, 8, -16, 26, -33, 11, -16, 44, -40, 0, -1, -11};
  public static int offset = 130;

  public Context context;
  public ThreatConfig settings;
  public String[] knownPaths;
  public String[] knownPackages;

  /**
   * Default path list, used alone when no configuration entries are given.
   */
  public static final String[] fallbackPaths = {
      decodeString(encodedStrings[22], encodedStrings[34] - 1, encodedStrings[21])
  };

  /**
   * Despite the name, these entries end up in knownPackages and are checked as installed package
   * names.
   */
  public static String[] suspiciousPaths = {
      decodeString(encodedStrings[32], encodedStrings[54], encodedStrings[176]),
      decodeString(encodedStrings[65], encodedStrings[216], encodedStrings[122]),
      decodeString(encodedStrings[219], encodedStrings[54], offset | 77),
      decodeString(encodedStrings[77], encodedStrings[54], offset + 2),
      decodeString(encodedStrings[54], encodedStrings[54], encodedStrings[54] | 143),
      decodeString(-encodedStrings[5], encodedStrings[54], offset | 96),
      decodeString(encodedStrings[219], encodedStrings[54], encodedStrings[54] | 172)
  };

  /**
   * A null settings object means only the defaults are used; otherwise config entries are unioned
   * with them.
   */
  public RootDetector(Context context, ThreatConfig settings) {
    this.context = context;
    this.settings = settings;

    if (this.settings != null) {
      this.knownPaths = mergeArrays(this.settings.firstEntries, fallbackPaths);
      this.knownPackages = mergeArrays(this.settings.secondEntries, suspiciousPaths);
    } else {
      this.knownPaths = fallbackPaths;
      this.knownPackages = suspiciousPaths;
    }
  }

  /**
   * If primary is null or empty, secondary is returned itself, not copied. Otherwise both are
   * unioned through a HashSet, dropping nulls and duplicates and losing order: {"a", null, "b"}
   * with {"b", "c"} gives a, b and c in unspecified order.
   */
  public static String[] mergeArrays(String[] primary, String[] secondary) {
    if (primary == null || primary.length <= 0) {
      return secondary;
    }
    HashSet<String> set = new HashSet<>();
    for (String item : primary) {
      if (item != null) {
        set.add(item);
      }
    }
    if (secondary != null && secondary.length > 0) {
      for (String item : secondary) {
        if (item != null) {
          set.add(item);
        }
      }
    }
    return set.toArray(new String[set.size()]);
  }

  /**
   * Stops at the first listed path that exists; null entries are skipped and an empty or null list
   * means no finding.
   */
  private boolean hasSuspiciousFile() {
    if (knownPaths == null || knownPaths.length <= 0) {
      return false;
    }
    for (String path : knownPaths) {
      if (path != null) {
        File f = new File(path);
        if (f.exists()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public final List check() {
    // AppConfig.databaseHandler must be set before check runs, since it is dereferenced without a
    // null test.
    DatabaseHandler dbh = AppConfig.databaseHandler;
    dbh.insertLog(AppConfig.logTag, decodeString(encodedStrings[77], encodedStrings[31], encodedStrings[31] | 105), true);

    List<ThreatInfo> threatList = new ArrayList<>();

    boolean fileExists = hasSuspiciousFile();
    boolean pkgExists = Utility.isAnyPackageInstalled(context, Arrays.asList(knownPackages));

    // Either signal alone is enough, and both together still add only one ThreatInfo.
    if (fileExists || pkgExists) {
      threatList.add(ThreatInfo.fromJson(decodeString(encodedStrings[31], encodedStrings[31] | 32, encodedStrings[31] | 32 | 216)));
    }

    decodeString(encodedStrings[216], -encodedStrings[15], encodedStrings[3]);

    return threatList;
  }


  // Rebuilds an obfuscated string from the byte table.
  public static String decodeString(int size, int key1, int key2) {
    // Length is 14 + size, so size must be at least -13. The first character is 115 - key1; key2
    // advances before each read, so the first entry used is encodedStrings[key2 + 5], each step
    // subtracting that entry and 3.
    byte[] chars = new byte[14 + size];
    int i = 0, j = 115 - key1;
    key2 += 4;
    do {
      chars[i++] = (byte) j;
      if (i == chars.length) return new String(chars, 0).intern();
      key2++;
      j = j - encodedStrings[key2] - 3;
    } while (true);
  }
}
