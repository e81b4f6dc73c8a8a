package com.caldefen.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class AssetCopyTask extends AsyncTask {

    public static final byte[] encodedBytes = {78, 5, -62, -39, -3, 10, 5, -5, 1, -66, 86, -3, -77, 69, 14, 3, 11, -87, 67, 20, 2, -12, 17, -82, 72, 5, 5, -5, -41, -24, 46, 3, 11, -54, 52, 2, -12, 17, -44, 37, 5, -5, -15, 29, -39, 37, 5, -5, 16, -45, 39, 11, -28, 15, 20, -6};
    public final Context context;
    public final ResponseListener callback;

    public AssetCopyTask(Context context, ResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Object[] fileNames) {
        return loadAssets((String[]) fileNames);
    }

    public static void copyStream(InputStream in, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1)
            out.write(buffer, 0, len);
    }

    private AssetCopyResult loadAssets(String... fileNames)  {
        final ArrayList assetFiles = new ArrayList();
        Exception exception = null;
        AssetManager assetManager = context.getAssets();

            for (String fileName : fileNames) {
                try {
                    InputStream inputStream = assetManager.open(fileName);
                    FileOutputStream output = new FileOutputStream(new File(context.getFilesDir(), fileName));
                    AssetCopyTask.copyStream(inputStream, output);
                    inputStream.close();
                    output.flush();
                    output.close();

                    FileInputStream input = new FileInputStream(new File(context.getFilesDir(), fileName));
                    byte[] assetBytes = new byte[input.available()];
                    input.read(assetBytes);
                    input.close();

                    assetFiles.add(new AssetFile(fileName, assetBytes));
                } catch (IOException e) {
                    exception = e;
                    int var = encodedBytes[8];
                    decodeString(var, var - 1, var - 1).intern();
                    StringBuilder message = new StringBuilder();
                    message.append(decodeString(var - 1, var, var - 1).intern()).append(fileName);
                } catch (Exception e) {
                    exception = e;
                }
            }
            AssetCopyResult assetCopyResult = new AssetCopyResult(exception, assetFiles);
            callback.handleResponse(assetCopyResult);

        return assetCopyResult;
    }

    public static String decodeString(int k, int startOffset, int length) {
        byte[] decodedBytes = new byte[27 + length * 4];

        int startIndex = 29 - startOffset * 26;
        int decodedBytesSize = -1;
        k = 102 - k * 35;
        int last = decodedBytes.length - 1;
        while (true) {
            startIndex++;
            decodedBytesSize += 1;
            decodedBytes[decodedBytesSize] = (byte) k;
            if (decodedBytesSize == last) {
                return new String(decodedBytes, 0);
            }
            k += encodedBytes[startIndex] - 2;
        }
    }
}
