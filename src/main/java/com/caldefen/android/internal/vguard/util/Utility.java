package com.caldefen.android.internal.vguard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Base64;

import com.caldefen.android.vguard.VGException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers of the engine: network and package state, hex and Base64, file hashes and device
 * descriptions.
 */
public final class Utility {
    /**
     * Lowercase digits, so hashes and ids come out as lowercase hex.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The engine's hidden string table. Its content is not in the tree, so it is empty and a read
     * of any entry throws.
     */
    public static final byte[] encodedData = {};

    /**
     * The table of hidden-string positions that EnvironmentChecker reads. Its content is not in the
     * tree either, so it is empty and a read of any entry throws.
     */
    public static final byte[] encodedStrings = {};

    /**
     * Rebuilds a hidden string from encodedData. Without the table there is nothing to rebuild:
     * it decodes nothing.
     */
    public static String decodeString(int start, int length, int offset) {
        throw new IllegalStateException("the hidden string table is not in the tree");
    }

    private Utility() {
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, and that counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Whether the engine can reach its server, so that the server steps are waited for.
     */
    public static boolean isEnabled(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True once after each install or update of the app, so that bundled assets are copied again.
     */
    public static boolean isAssetResetRequired(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            SharedPreferences preferences = context.getSharedPreferences(Utility.class.getName(), Context.MODE_PRIVATE);
            // A default of 0 differs from any real update time, so the first call after install
            // returns true.
            long stored = preferences.getLong("assetsCopiedAt", 0L);
            if (stored == info.lastUpdateTime) {
                return false;
            }
            // Stored before the caller copies anything, so a copy that fails is not retried on the
            // next call.
            preferences.edit().putLong("assetsCopiedAt", info.lastUpdateTime).apply();
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, no copy is asked for.
            return false;
        }
    }

    public static boolean isAnyPackageInstalled(Context context, List<String> packages) {
        PackageManager manager = context.getPackageManager();
        // An empty list returns false. From API 30, a package hidden by package-visibility rules
        // also counts as not installed.
        for (String name : packages) {
            try {
                manager.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    public static char[] toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign extension of a negative byte: 0xAB gives 'a' then 'b', never
            // a negative index.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return out;
    }

    public static char[] toHexChars(byte[] bytes) {
        return toHex(bytes);
    }

    public static char[] encodeHex(byte[] bytes) {
        return toHex(bytes);
    }

    public static byte[] encode(byte[] bytes) {
        // NO_WRAP leaves out line breaks, so the output is one unbroken line.
        return Base64.encode(bytes, Base64.NO_WRAP);
    }

    public static String getUID() {
        return String.valueOf(Process.myUid());
    }

    /**
     * SHA-256 of the file's content, in hex.
     */
    public static String getFileHash(File file) throws VGException {
        // The stream is closed on every path, including a failed read.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return new String(toHex(digest.digest()));
        } catch (Exception e) {
            // A missing file, a read error and a missing algorithm all arrive as VGException.
            throw new VGException(e);
        }
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + "), API " + Build.VERSION.SDK_INT;
    }

    public static String formatTime(long time) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. It uses the
        // device's time zone; Locale.US keeps the digits ASCII. In UTC, 0 gives "1970-01-01
        // 00:00:00".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static String describeStorage() {
        return Environment.getExternalStorageState();
    }
}
