package com.caldefen.android;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Loads engine files already kept in private storage, when their asset is not newer.
 */
public final class FallbackTask extends AsyncTask {
    public Context context;
    public ResponseListener callback;

    public FallbackTask(Context context, ResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Object[] fileNames) {
        ArrayList files = new ArrayList();
        Exception error = null;
        // A failing file is skipped while the others are still read, so error holds only the last
        // failure.
        for (Object name : fileNames) {
            File file = new File(context.getFilesDir(), (String) name);
            try (FileInputStream input = new FileInputStream(file)) {
                byte[] bytes = new byte[(int) file.length()];
                int offset = 0;
                int read;
                // Stops at end of stream, so a file that shrank during the read leaves zeros in
                // the rest of the buffer.
                while (offset < bytes.length && (read = input.read(bytes, offset, bytes.length - offset)) > 0) {
                    offset += read;
                }
                files.add(new AssetFile((String) name, bytes));
            } catch (Exception e) {
                error = e;
            }
        }
        AssetCopyResult result = new AssetCopyResult(error, files);
        // Called on the background thread, before onPostExecute.
        callback.handleResponse(result);
        return result;
    }
}
