/*
 * Gathers a device profile for JSON upload. collect copies build properties, the Android ID,
 * screen density and resolution, and a serial number into a new instance, and Gson writes its
 * fields under their SerializedName keys. Lookup names, such as the settings key, the system
 * service and the permission, are rebuilt at run time by decodeString from encodedStrings.
 * getSerialNumber tries reflective property lookups first, then falls back to Build.SERIAL or
 * Build.getSerial, and the static permissionGranted flag decides which fallback is allowed.
 */
package com.caldefen.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.google.gson.annotations.SerializedName;
import com.caldefen.android.internal.vguard.util.Utility;

import java.lang.reflect.Method;

public final class PermissionState {

    @SerializedName("finger_print")
    public String fingerprint;

    @SerializedName("build_time")
    public String buildTime;

    @SerializedName("build_id")
    public String buildId;

    @SerializedName("api_level")
    public String apiLevel;

    @SerializedName("host")
    public String host;

    @SerializedName("user")
    public String user;

    @SerializedName("boot_loader")
    public String bootLoader;

    @SerializedName("screen_density")
    public String screenDensity;

    @SerializedName("screen_resolution")
    public String screenResolution;

    @SerializedName("android_id")
    public String androidId;

    @SerializedName("serial_no")
    public String serialNo;

    @SerializedName("hardware")
    public String hardware;

    @SerializedName("board")
    public String board;

    @SerializedName("model")
    public String model;

    @SerializedName("brand")
    public String brand;

    @SerializedName("manufacturer_of_device")
    public String manufacturerOfDevice;

    /**
     * Combined with 123 by bitwise AND to form a decoding key, so changing it changes the class
     * name that getSerialNumber loads.
     */
    public static int mask = 157;
    public static final byte[] encodedStrings = {89, -91, 68, 76, -59, -3, -65, 69, -14, 13, -9, -8, 11, 2, 1, 12, -6, -63, 69, -5, -61, 61, -2, 15, 13, -10, 14, -3, -6, -5, -54, 65, 4, -69, 37, 38, -6, 1, -15, 8, -29, 34, -3, 1, -11, 13, 2, -11, -4, 14, 12, -12, 6, -6, -69, 69, -14, 13, -9, -8, 11, 2, 7, -8, -11, 3, 13, -9, 3, -62, 69, -14, 13, -9, -8, 11, 2, 7, -8, -11, 3, 13, -14, 5, -10, 11, 8, 13, -10, 14, -3, -6, -5, -5, 10, -5, 13, -10, 14, -3, -6, -5, -54, 66, -11, 13, -5, -4, 10, 0, -10, 6, -1, -64, 36, -13, -4, 3, 27, -15, -8, 7, -1, -9, 26, -12, 1, -19, 19, -15};
    /**
     * Read by collect on every run and passed to getSerialNumber; while it is false, an empty
     * property lookup ends with Build.SERIAL instead of the permission path.
     */
    public static boolean permissionGranted;

    public static PermissionState collect(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        byte[] table = encodedStrings;
        // The decoded settings key is read through the app's ContentResolver, and the result is
        // stored as returned, including null.
        String androidId = Settings.Secure.getString(contentResolver, decodeString(-table[10], table[39], table[31]));
        PermissionState state = new PermissionState();
        state.model = Build.MODEL;
        state.board = Build.BOARD;
        state.bootLoader = Build.BOOTLOADER;
        state.brand = Build.BRAND;
        state.androidId = androidId;
        state.hardware = Build.HARDWARE;
        state.fingerprint = Build.FINGERPRINT;
        state.manufacturerOfDevice = Build.MANUFACTURER;
        state.host = Build.HOST;
        state.user = Build.USER;
        state.buildId = Build.ID;
        // Build.TIME is a millisecond timestamp, which Utility.formatTime turns into text.
        state.buildTime = Utility.formatTime(Build.TIME);
        // Stores the display scale factor from DisplayMetrics as the text of its float value.
        state.screenDensity = String.valueOf(context.getResources().getDisplayMetrics().density);

        Display display = ((WindowManager) context.getSystemService(decodeString(table[26], table[32], table[32] | 83))).getDefaultDisplay();
        Point point = new Point();
        // getRealSize exists from API 19 and includes the areas taken by system decorations; older
        // releases use getSize, which leaves them out.
        if (Build.VERSION.SDK_INT >= 19) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        int realWidth = point.y;
        int realHeight = point.x;
        // Taking the max and min makes the result independent of orientation and of which axis
        // went into which local. For example, a 2340 by 1080 point and a 1080 by 2340 point both
        // give height 1080 and width 2340, which are joined with decoded prefix, separator and
        // suffix text.
        int width = Math.max(realWidth, realHeight);
        int height = Math.min(realWidth, realHeight);
        state.screenResolution = decodeString(92, table[109], -table[4]) + height + decodeString(46, table[14], table[109]) + width + decodeString(table[3] - 1, table[109], table[109]);
        state.apiLevel = String.valueOf(Build.VERSION.SDK_INT);
        // The static boolean is boxed into the Boolean parameter when the call is made.
        state.serialNo = getSerialNumber(context, permissionGranted);
        return state;
    }

    public static String getSerialNumber(Context context, Boolean usePermission) {
        String fallback = "";
        Class cls;
        Method method;
        String serial;
        byte[] table;
        try {
            table = encodedStrings;
            // The class, its one-String-argument method and the first argument are all named by
            // decoded text, and the method is invoked with the Class object as receiver. Any
            // failure in this stage, such as a missing class or method, prints the trace and
            // returns an empty string.
            cls = Class.forName(decodeString(72, (mask & 123), table[31]));
            byte b = table[14];
            method = cls.getMethod(decodeString(74, b, b | 70), String.class);
            serial = (String) method.invoke(cls, new Object[]{decodeString(81, table[83], table[83] | 66)});
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
        int permission;
        try {
            // Up to three more decoded arguments are tried in order, each only while the result is
            // still empty. A null result makes equals throw, and the catch below then returns that
            // null.
            if (serial.equals("")) {
                serial = (String) method.invoke(cls, decodeString(-table[40], table[26], 82));
            }
            if (serial.equals("")) {
                serial = (String) method.invoke(cls, decodeString(-table[1], -table[10], 82));
            }
            if (serial.equals("")) {
                serial = (String) method.invoke(cls, decodeString(44, table[26], 83));
            }
            if (!serial.equals("")) {
                return serial;
            }
            // Below API 26, or when usePermission is false, Build.SERIAL is returned directly; a
            // null usePermission fails on unboxing, and the catch then returns the empty serial.
            if (Build.VERSION.SDK_INT < 26 || !usePermission) {
                return Build.SERIAL;
            }
            // The permission name is decoded and checked through ActivityCompat; serial is empty
            // at this point, because any non-empty value was already returned above.
            permission = ActivityCompat.checkSelfPermission(context, decodeString(table[109], table[109] | 33, table[31]));
        } catch (Exception e) {
            e.printStackTrace();
            return serial;
        }
        if (permission == PackageManager.PERMISSION_GRANTED) {
            fallback = serial;
        }
        try {
            // Build.getSerial throws SecurityException without the permission, and any such
            // failure returns fallback.
            return Build.getSerial();
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }

    // Decodes a string from the encoded table; each key selects the table offset, length and start value
    public static String decodeString(int startKey, int sizeKey, int valueKey) {
        // Output bytes are cumulative: the first is valueKey plus 32, and each later byte adds the
        // next table byte. The index is raised before each write, so the first table byte read is
        // at 96 minus startKey; with all keys zero the result has 2 bytes, the second being 32
        // plus entry 96. A sizeKey below -1 leaves no room and throws.
        int value = valueKey + 32;
        int size = sizeKey + 2;
        int index = 95 - startKey;
        byte[] encoded = encodedStrings;
        byte[] data = new byte[size];
        int last = size - 1;
        int position = 0;
        while (true) {
            index++;
            data[position] = (byte) value;
            if (position == last) {
                // Results are interned, so equal decoded strings come back as the same instance.
                return new String(data, 0).intern();
            }
            position++;
            value += encoded[index];
        }
    }
}
