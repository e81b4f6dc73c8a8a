package com.ixrerex.nv.utils;

import android.graphics.Bitmap;

import com.ixrerex.commons.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Debug dumps of scan images and data into a folder of the log directory.
 */
public final class NetverifyLogUtils {

    /**
     * Dumps are skipped while this is null.
     */
    public static File logDirectory;

    private NetverifyLogUtils() {
    }

    public static void dumpImageInSubfolder(Bitmap bitmap, String folder, Bitmap.CompressFormat format, int quality, String name) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole image is compressed in memory before anything is written.
        bitmap.compress(format, quality, out);
        dumpDataInSubfolder(out.toByteArray(), folder, name);
    }

    public static void dumpDataInSubfolder(byte[] data, String folder, String name) {
        if (logDirectory == null || data == null) {
            return;
        }
        File directory = new File(logDirectory, folder);
        // If the folder cannot be made, opening the file below fails and is logged.
        directory.mkdirs();
        // A file with the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(directory, name))) {
            out.write(data);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
