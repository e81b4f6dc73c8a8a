/*
 * Takes one snapshot of the device's model, CPU, RAM, internal and secondary storage, screen and
 * launchable non-system apps, storing the results in Gson-annotated public fields. The Context
 * constructor does all the measuring, and getInstance caches the first such object in a static
 * field, so later calls return it whatever context they pass. Byte counts are turned into text by
 * formatBytes, and a single decoded fallback value fills in whatever cannot be measured. System
 * service names and format patterns come from decode over dataTable.
 */
package com.caldefen.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public final class DeviceInfo2
{
    @SerializedName("deviceModel")
    public String deviceModel;
    
    @SerializedName("deviceType")
    public String deviceType;
    
    @SerializedName("deviceArchitecture")
    public String deviceArchitecture;
    
    @SerializedName("deviceProcessor")
    public String deviceProcessor;
    
    @SerializedName("deviceRAM")
    public String deviceRAM;
    
    @SerializedName("deviceInternalStorageTotalSpace")
    public String deviceInternalStorageTotalSpace;
    
    @SerializedName("deviceInternalStorageUsedSpace")
    public String deviceInternalStorageUsedSpace;
    
    @SerializedName("deviceInternalStorageAvailableSpace")
    public String deviceInternalStorageAvailableSpace;
    
    @SerializedName("deviceExternalStorageTotalSpace")
    public String deviceExternalStorageTotalSpace;
    
    @SerializedName("deviceExternalStorageAvailableSpace")
    public String deviceExternalStorageAvailableSpace;
    
    @SerializedName("deviceExternalStorageUsedSpace")
    public String deviceExternalStorageUsedSpace;
    
    @SerializedName("deviceScreenSize")
    public String deviceScreenSize;
    
    /**
     * Two entries, shorter side first, each followed by a decoded suffix. Both stay null when no
     * WindowManager is available.
     */
    @SerializedName("deviceScreenResolution")
    public String[] deviceScreenResolution;
    
    /**
     * Counts launcher activities from non-system apps rather than distinct packages, so an app
     * with two launcher activities counts twice.
     */
    @SerializedName("numberOfInstalledApps")
    public int numberOfInstalledApps;
    
    /**
     * The constructor assigns the same decoded value that stands in for unmeasured fields.
     */
    @SerializedName("frequencyOfAppUsage")
    public String frequencyOfAppUsage;

    // The payload sent with the device id (device_info): filled by the caller, not read from the
    // device here.
    @SerializedName("os_ver")
    public String osVer;

    @SerializedName("os")
    public String os;

    @SerializedName("model")
    public String model;

    @SerializedName("type")
    public String type;

    @SerializedName("architecture")
    public String architecture;

    @SerializedName("device_location")
    public String deviceLocation;

    @SerializedName("device_id")
    public String deviceId;

    /**
     * Leaves every field at its default. Only the Context constructor reads the device.
     */
    public DeviceInfo2() {
    }
    
    public static DeviceInfo2 instance;
    /**
     * Set to 96 in the static block and used only in decode arguments, for example 96 >>> 2 = 24
     * in the ActivityManager lookup.
     */
    public static int defaultDpi;
    public static final byte[] dataTable;
    
    public DeviceInfo2(final Context context) {
        this.deviceModel = Build.MODEL;
        this.deviceType = decode(22, 43, 25);
        this.deviceArchitecture = Build.CPU_ABI;
        this.deviceProcessor = decode(41, 52, 29);
        // If the service is null, memoryInfo keeps totalMem at 0, and formatBytes then returns the
        // fallback value.
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(decode(22, 50, DeviceInfo2.defaultDpi >>> 2));
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        this.deviceRAM = formatBytes(memoryInfo.totalMem);
        final File dataDirectory = Environment.getDataDirectory();
        final StatFs statFs = new StatFs(dataDirectory.getPath());
        // Total is block count times block size. Example: 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000 bytes, about 3.81 after dividing by 1024 three times.
        this.deviceInternalStorageTotalSpace = formatBytes(statFs.getBlockCountLong() * statFs.getBlockSizeLong());
        final File dataDirectory2 = Environment.getDataDirectory();
        // Each figure opens its own StatFs, so the three readings come from slightly different
        // moments and need not add up exactly.
        final StatFs statFs2 = new StatFs(dataDirectory2.getPath());
        final long blockSizeLong = statFs2.getBlockSizeLong();
        final long availableBlocksLong = statFs2.getAvailableBlocksLong();
        // Used space is every block not available to apps, so it includes blocks reserved for the
        // system.
        this.deviceInternalStorageUsedSpace = formatBytes((statFs2.getBlockCountLong() - availableBlocksLong) * blockSizeLong);
        final File dataDirectory3 = Environment.getDataDirectory();
        final StatFs statFs3 = new StatFs(dataDirectory3.getPath());
        this.deviceInternalStorageAvailableSpace = formatBytes(statFs3.getAvailableBlocksLong() * statFs3.getBlockSizeLong());
        final String[] externalStorageSizes = getExternalStorageSizes(context);
        // The helper's array is ordered total, available, used, while the fields are assigned in a
        // different order.
        if (externalStorageSizes.length == 3) {
            this.deviceExternalStorageTotalSpace = externalStorageSizes[0];
            this.deviceExternalStorageAvailableSpace = externalStorageSizes[1];
            this.deviceExternalStorageUsedSpace = externalStorageSizes[2];
        }
        else {
            this.deviceExternalStorageTotalSpace = decode(41, 52, 29);
            this.deviceExternalStorageUsedSpace = decode(41, 52, 29);
            this.deviceExternalStorageAvailableSpace = decode(41, 52, 29);
        }
        this.deviceScreenSize = getScreenSizeInches(context);
        final String[] deviceScreenResolution = new String[2];
        final WindowManager windowManager = (WindowManager)context.getSystemService(decode(0, 0, 26));
        if (windowManager != null) {
            final Display defaultDisplay = windowManager.getDefaultDisplay();
            final Point point = new Point();
            // From API 19, getRealSize includes system decoration areas. Below that, getSize
            // excludes them.
            if (Build.VERSION.SDK_INT >= 19) {
                defaultDisplay.getRealSize(point);
            }
            else {
                defaultDisplay.getSize(point);
            }
            int y = point.y;
            int x = point.x;
            // Shorter side first, longer side second
            if (y > x) {
                final int swap = x;
                x = y;
                y = swap;
            }
            deviceScreenResolution[0] = y + decode(87, 90, 29);
            deviceScreenResolution[1] = x + decode(87, 90, 29);
        }
        this.deviceScreenResolution = deviceScreenResolution;
        this.numberOfInstalledApps = this.getNonSystemApps(context).size();
        this.frequencyOfAppUsage = decode(41, 52, 29);
    }
    
    /**
     * The first caller's context builds the cached object. A later caller's context is ignored.
     */
    public static DeviceInfo2 getInstance(final Context context) {
        if (DeviceInfo2.instance == null) {
            DeviceInfo2.instance = new DeviceInfo2(context);
        }
        return DeviceInfo2.instance;
    }
    
    /**
     * Diagonal in inches is sqrt((w/xdpi)^2 + (h/ydpi)^2). Example: 1080 x 2340 pixels at 400 dpi
     * gives 2.7 and 5.85, so sqrt(41.5125), about 6.44.
     */
    public static String getScreenSizeInches(final Context context) {
        final WindowManager windowManager = (WindowManager)context.getSystemService(decode(0, 0, 26));
        if (windowManager != null) {
            final Display defaultDisplay = windowManager.getDefaultDisplay();
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            try {
                // Real size is looked up reflectively; falls back to the metrics above
                final Point point = new Point();
                // If the reflective call fails, the stack trace is printed and the metric sizes
                // read above are kept.
                Display.class.getMethod(decode(16, DeviceInfo2.defaultDpi + 4, 21), Point.class).invoke(defaultDisplay, point);
                widthPixels = point.x;
                heightPixels = point.y;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            final DisplayMetrics displayMetrics2 = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics2);
            final double widthPow = Math.pow(widthPixels / displayMetrics2.xdpi, 2.0);
            final double heightPow = Math.pow(heightPixels / displayMetrics2.ydpi, 2.0);
            return String.format(decode(82, 88, 28), Math.sqrt(widthPow + heightPow));
        }
        // Without a WindowManager the fallback value is returned instead of a size.
        return decode(41, 52, 29);
    }
    
    /**
     * Returns one package name per matching activity, with no de-duplication.
     */
    private ArrayList getNonSystemApps(final Context context) {
        final ArrayList<String> list = new ArrayList<String>();
        final Intent intent = new Intent(decode(22, 29, 6), null);
        intent.addCategory(decode(22, 83, 0));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        for (final ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;
            // Entries from system apps are skipped.
            if (!((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0x0)) {
                list.add(activityInfo.applicationInfo.packageName);
            }
        }
        return list;
    }
    
    /**
     * Measures only when getExternalFilesDirs returns exactly two entries, using the second one. A
     * null second entry throws inside the try, so the method returns the three fallback values.
     */
    private String[] getExternalStorageSizes(final Context context) {
        final String[] array = { decode(41, 52, 29), decode(41, 52, 29), decode(41, 52, 29) };
        try {
            final File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
            if (externalFilesDirs.length == 2) {
                final File file = externalFilesDirs[1];
                if (file.exists()) {
                    final StatFs statFs = new StatFs(file.getPath());
                    final long blockSizeLong = statFs.getBlockSizeLong();
                    final long blockCountLong = statFs.getBlockCountLong();
                    final long availableBlocksLong = statFs.getAvailableBlocksLong();
                    return new String[] { formatBytes(blockCountLong * blockSizeLong), formatBytes(availableBlocksLong * blockSizeLong), formatBytes((blockCountLong - availableBlocksLong) * blockSizeLong) };
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return array;
    }
    
    /**
     * Zero returns the fallback value. Each unit is chosen only when the quotient is strictly
     * above 1.0, so exactly 1024 bytes fall to the bytes branch, while 1536 bytes give 1.5 in the
     * kilobyte branch. A negative size also ends in the bytes branch.
     */
    public static String formatBytes(final long size) {
        String s = decode(41, 52, 29);
        if (size != 0L) {
            final double bytes = size;
            final double kilobytes = bytes / 1024.0;
            final double megabytes = kilobytes / 1024.0;
            final double gigabytes = megabytes / 1024.0;
            final double terabytes = gigabytes / 1024.0;
            final DecimalFormat decimalFormat = new DecimalFormat(decode(71, 32, 28));
            if (terabytes > 1.0) {
                s = decimalFormat.format(terabytes).concat(decode(87, DeviceInfo2.defaultDpi | 6, 29));
            }
            else if (gigabytes > 1.0) {
                s = decimalFormat.format(gigabytes).concat(decode(87, 2, 29));
            }
            else if (megabytes > 1.0) {
                s = decimalFormat.format(megabytes).concat(decode(87, 85, 29));
            }
            else if (kilobytes > 1.0) {
                s = decimalFormat.format(kilobytes).concat(decode(87, 4, 29));
            }
            else {
                s = decimalFormat.format(bytes).concat(decode(87, 37, 26));
            }
        }
        return s;
    }
    
    // Rebuilds an obfuscated string from the lookup table
    public static String decode(int value, int index, final int lengthSeed) {
        // The output has 32 - lengthSeed bytes. The first byte is 119 - value, and each later byte
        // subtracts dataTable[index] and adds 2, starting at index 106 - index. Example:
        // decode(41, 52, 29) gives 3 bytes and starts reading at entry 54.
        final byte[] bytes = new byte[32 - lengthSeed];
        index = 106 - index;
        value = 119 - value;
        int position = 0;
        while (true) {
            bytes[position] = (byte)value;
            if (position == bytes.length - 1) {
                break;
            }
            value = value - DeviceInfo2.dataTable[index] + 2;
            ++position;
            ++index;
        }
        return new String(bytes, 0).intern();
    }
    
    static {
        DeviceInfo2.instance = null;
        DeviceInfo2.defaultDpi = 96;
        dataTable = new byte[] { 3, -61, -76, 36, -50, 20, 4, -13, 36, -17, 6, -9, 27, -20, -15, 23, -78, -6, -7, -1, -51, -43, 13, -11, 12, -12, 5, 8, 7, 56, -57, -3, -4, 17, -7, -4, 72, -51, 4, -17, 17, 0, -6, -1, -5, 77, -28, 13, -18, 9, 13, -3, 5, -11, 33, -16, 0, -15, 13, -11, 15, -9, -3, -11, 12, -12, 5, 8, 7, -32, -53, 7, 17, -12, 4, 0, 2, -11, 12, -12, 5, 8, 7, 56, -57, -3, -4, 17, -7, -4, 72, -49, 0, -15, 13, -4, 3, 66, -29, 14, -6, -3, -41, 11, -37, 7, 16, -3, 12, -9, -6 };
    }
}
