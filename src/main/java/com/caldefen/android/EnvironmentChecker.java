/*
 * Decides whether the app runs in an unexpected environment by folding several independent checks
 * into one boolean. The constructor decodes three prefixes and keeps the application context.
 * isEnvironmentSuspicious then tests the UID from Utility.getUID, the absolute path of the app's
 * files directory, whether this process's entry from getRunningProcessInfo carries the package
 * UID, and the data-directory pattern test in matchesDataDir. Every literal string comes from
 * decodeString over the shared encodedStrings table, with the static offset feeding several of its
 * arguments.
 */
package com.caldefen.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.caldefen.android.internal.vguard.util.Utility;

import java.io.File;
import java.util.List;

public class EnvironmentChecker {

  /**
   * Prefix the files-directory path must start with; decoded once in the constructor.
   */
  public final String pathPrefix;
  /**
   * Second prefix, tested only after pathPrefix matches, so the path passes only when it starts
   * with both.
   */
  public final String subPathPrefix;
  /**
   * Prefix the result of Utility.getUID must start with for the environment to count as expected.
   */
  public final String uidPrefix;
  /**
   * Holds the application context rather than the one passed in, so the checker does not keep an
   * Activity alive.
   */
  public Context appContext;
  public static final byte[] encodedStrings = new byte[] {72, -69, 114, -65, 11, -34, 18, 18, -16, 12, -6, 8, 1, -24, 30, -14, 3, 3, -42, 11, -28, 20, 10, 3, 2, -19, 12, -24, 30, -14, 3, 3, -42, -26, 86, -11, -4, -41, 69, 2, -4, 4, -16, 7, -1, -53, 55, 9, 9, -8, -10, 20, -14, 0, -52, 2, 0, 9, 73, -6, -4, -41, -25, 2, 18, -3, -2, 10, 0, -14, -68, 71, 4, 4, -6, -68, 81, -14, 20, -11, -71, 74, 11, -82, 11, -30, 21, -2, -17, 15, 13, -7, -20, 35, -2, -11, 3, 15, 1, -41, -4, -9, 46, 1, -2, 4, -81, 49, 18, 3, 9, -9, 7, -1, -68, 79, -12, 13, -7, -68, 79, 2, 6, -83, 71, 10, 7, -6, -9, -67, 54, -2, 20, -18, -50, -3, 6, 0, -3, 51, -45, 1, -3, 6, 0, -2, -26, 86, -11, -4, -41, -25, -11, -4, -67, 71, 13, -2, -1, -76, 49, 18, 3, 9, -9, 7, -1, -68, 46, 21, 14, -12, 7, -1, 14, -55, -11, -4, -35, 68, 6, -2, -1, 9, -5, 14, 3, 18, -10, 14, -12, 12, 6, 69, 2, -4, 4, -16, 7, -1, -53, 55, 9, 9, -8, -10, 20, -14, 0, -52, -14, 0, -1, 18, -13, -67, 88, -4, -8, 12, -14, -3, 2, 11, -6, -42, -25, -14, 0, -1, 18, -13, -67, 83, -12, -3, 4, -2, 2, 11, -6, -68, 11, -37, 21, 9, 6, -26, 30, -14, 3, 3, -20, 18, 20, -11, -45, 73, -6, -4, -41, -68, 48, 3, -2, -11, -40, -25, 16, 1, -3, -2, -5, -1, 20, -10, 7, 0, -29, 18, 20, -11, -45, 3, -2, -11, 3, 15, 1, -82, 71, 13, -2, -1, -76, 34, 35, 18, -10, 14, -12, 12, 6, -88, 46, 21, 14, -12, 7, -1, 14, -55, 16, 1, -3, -2, -5, -1, 20, -10, 7, 0, -24, -11, -4, -9, -11, -4, -67, 71, 13, -2, -1, -76, 34, 46, -9, 15, -2, -5, -4, -67, 48, 5, -50, 49, 35, -2, -11, 3, 15, 1, -56, -2, 20, -18, -64, 69, 6, 10, -81, 74, 11, -82, 11, -37, 21, 9, 6, -29, 18, 20, -11, -38, 48, 1, -3, -2, -5, -1, 20, -10, 7, 0, -36, -4, -9};
  /**
   * Base number mixed into several decodeString arguments; it is static and not final, so
   * reassigning it changes every string later decoded with it.
   */
  public static int offset = 74;

  /**
   * Matches a regex against the package's data directory, falling back to the package name itself
   * when the lookup throws NameNotFoundException; String.matches needs the whole string to fit the
   * pattern. A true result makes isEnvironmentSuspicious report suspicious.
   */
  public static Boolean matchesDataDir(Context context) {
    String pkgName = context.getPackageName(), pkg = pkgName;
    try {
      String dataDir = context.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo.dataDir;
      pkg = dataDir;
      new StringBuilder().append(decodeString(encodedStrings[6], -encodedStrings[88], -encodedStrings[88] | 332)).append(dataDir);
      File filesDir = context.getFilesDir();
      new StringBuilder().append(decodeString(encodedStrings[11], encodedStrings[21], 59)).append(filesDir.toString());
    } catch (PackageManager.NameNotFoundException e) {
      decodeString(encodedStrings[12], encodedStrings[262], 98);
    }
    return pkg.matches(decodeString(encodedStrings[90], offset - 4, (offset - 4) | 56));
  }

  /**
   * Decodes the three prefixes once so every isEnvironmentSuspicious call reuses them.
   */
  public EnvironmentChecker(Context context) {
    this.pathPrefix = decodeString(encodedStrings[9], offset - 4, 189);
    this.subPathPrefix = decodeString(encodedStrings[22], offset - 4, encodedStrings[295]);
    this.uidPrefix = decodeString(27, encodedStrings[53], encodedStrings[53] | 257);
    appContext = context.getApplicationContext();
  }

  public final boolean isEnvironmentSuspicious() {
    String uid = Utility.getUID();
    new StringBuilder().append(decodeString(encodedStrings[89], encodedStrings[21], encodedStrings[21] | 288)).append(uid);
    boolean hasUidPrefix = uid.startsWith(this.uidPrefix);
    new StringBuilder().append(decodeString(encodedStrings[122], encodedStrings[9], 360)).append(hasUidPrefix);

    // Prefers the external app-specific files directory; getExternalFilesDir returns null when
    // shared storage is unavailable, hence the internal fallback below.
    File dir = appContext.getExternalFilesDir(null);

    if (dir == null) {
      dir = appContext.getFilesDir();
      new StringBuilder().append(decodeString(encodedStrings[9], encodedStrings[24], encodedStrings[24] | 204)).append(Utility.describeStorage());
      String storageState = Environment.getExternalStorageState();
      boolean isSdCard = false;
      if (!Utility.decodeString(219, Utility.encodedStrings[152], Utility.encodedStrings[256]).equals(storageState)) {
        if (Utility.decodeString(1200, Utility.encodedStrings[152], -Utility.encodedStrings[805]).equals(storageState)) {
          isSdCard = true;
        }
      } else {
        isSdCard = true;
      }
      new StringBuilder().append(decodeString(encodedStrings[170], encodedStrings[24], encodedStrings[24] | 221)).append(isSdCard);
    }

    // With no directory at all the remaining checks are skipped and the method reports not
    // suspicious.
    if (dir == null) {
      return false;
    }

    String absolutePath = dir.getAbsolutePath();
    new StringBuilder().append(decodeString(encodedStrings[170], encodedStrings[21], 264)).append(absolutePath);
    boolean inExpectedPath = absolutePath.startsWith(this.pathPrefix);
    if (inExpectedPath) {
      inExpectedPath = absolutePath.startsWith(this.subPathPrefix);
    }
    new StringBuilder().append(decodeString(encodedStrings[170], encodedStrings[9], encodedStrings[9] | 226)).append(inExpectedPath);

    String processInfo = getRunningProcessInfo(appContext);
    new StringBuilder().append(decodeString(encodedStrings[53], encodedStrings[343], encodedStrings[343] | 274)).append(processInfo);

    // Android UIDs are never negative, so if the lookup fails this -1 can never equal myUid and
    // the UID check fails.
    int appUid = -1;
    try {
      ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), 0);
      appUid = appInfo.uid;
    } catch (PackageManager.NameNotFoundException e) {
      // uid stays -1
    }

    new StringBuilder().append(decodeString(encodedStrings[343], encodedStrings[53], encodedStrings[53] | 148)).append(appUid);
    int myUid = android.os.Process.myUid();
    new StringBuilder().append(decodeString(encodedStrings[24], encodedStrings[53], encodedStrings[53] | 322)).append(myUid);
    // Both conditions are needed: the package UID must equal the running process UID and must
    // appear in the text built for this process; an empty string from getRunningProcessInfo fails
    // the second test.
    boolean uidMatches = appUid == myUid && processInfo.contains(String.valueOf(appUid));
    new StringBuilder().append(decodeString(encodedStrings[4], encodedStrings[9], encodedStrings[76] - 1)).append(uidMatches);
    boolean dataDirMatches = matchesDataDir(appContext);
    new StringBuilder().append(decodeString(encodedStrings[170], encodedStrings[9], encodedStrings[53])).append(dataDirMatches);

    // Only an environment passing every check is considered clean.
    boolean suspicious = true;
    // Clean requires the UID prefix, both path prefixes, the UID match and a data directory that
    // does not fit the pattern; any single failure leaves suspicious true.
    if (hasUidPrefix && inExpectedPath && uidMatches && !dataDirMatches) {
      suspicious = false;
    }
    new StringBuilder().append(decodeString(encodedStrings[89], encodedStrings[9], encodedStrings[89])).append(suspicious);
    return suspicious;
  }

  /**
   * Returns this process's name, pid and uid joined by decoded separators, found in the
   * running-process list by matching pid against Process.myPid; if several entries match, the last
   * one wins.
   */
  public static String getRunningProcessInfo(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(decodeString(encodedStrings[86] + 1, encodedStrings[21], encodedStrings[21] | 162));
    String lastGoodResult = "";
    // Any exception, including a null service or a null process list, is caught and the method
    // returns whatever was found so far, usually the empty string.
    try {
      List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
      for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
        decodeString(-encodedStrings[25], 32, 172);
        new StringBuilder().append(decodeString(-encodedStrings[13], encodedStrings[343], 259)).append(processInfo.processName)
            .append(decodeString(23, encodedStrings[34] - 1, -encodedStrings[45])).append(processInfo.pid)
            .append(decodeString(23, 58, 142)).append(processInfo.uid)
            .append(decodeString(-encodedStrings[278], -encodedStrings[159], offset << 1));

        if (processInfo.pid == android.os.Process.myPid()) {
          lastGoodResult = processInfo.processName +
              decodeString(-encodedStrings[62], offset + 3, offset + 3 | 176) +
              processInfo.pid +
              decodeString(-encodedStrings[13], -encodedStrings[13] | 34, -encodedStrings[278]) +
              processInfo.uid +
              decodeString(-encodedStrings[278], -encodedStrings[159], offset << 1);
        }
      }
    } catch (Exception e) {
      e.getMessage();
    }
    return lastGoodResult;
  }


  // Rebuilds an obfuscated string from the byte table.
  public static String decodeString(int size, int key1, int key2) {
    // Output length is 30 - size, so size must be below 30. The first character is 117 - key1;
    // each later one adds the next table entry minus 1, starting at encodedStrings[key2 + 4]. For
    // example size 25 gives 5 characters and reads 4 entries.
    byte[] chars = new byte[30 - size];
    int i = 0, j = 117 - key1;
    key2 += 4;
    do {
      chars[i++] = (byte) j;
      if (i == chars.length) return new String(chars, 0).intern();
      j += encodedStrings[key2++] - 1;
    } while (true);
  }
}
