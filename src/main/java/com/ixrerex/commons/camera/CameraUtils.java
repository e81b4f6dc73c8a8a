package com.ixrerex.commons.camera;

import android.graphics.Bitmap;

import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class CameraUtils {

    private CameraUtils() {
    }

    /**
     * Compresses the bitmap and writes it encrypted with the session key.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality, byte[] sessionKey) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(format, quality, out);
            FileUtil.saveToFile(out.toByteArray(), file, sessionKey);
            return true;
        } catch (Exception e) {
            Log.printStackTrace(e);
            return false;
        }
    }
}
