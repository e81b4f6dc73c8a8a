/*
 * Saves and loads text files in a subfolder of the app's data directory. The work runs on the
 * given executor, so callers get results through MAFFileManagerCallback instead of a return value.
 * Both methods build the same path, dataDir plus "/" plus the folder name, so loading with the
 * same name and subfolder finds a saved file. Saving creates the folder if it is missing. Loading
 * passes null to onSuccess when the folder or file is missing.
 */
package com.fennofen.dt.mafcommoninbox

import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.Executor

public class MAFFileManager {

    companion object {


        private val __DEV__ = false;
        private val TAG = MAFFileManager::class.simpleName;

        fun saveFile(
            fileName: String,
            content: String,
            subFolder: SubFolder = SubFolder.cachedRichHTML,
            promise: MAFFileManagerCallback,
            context: Context,
            executor: Executor,
        ) {
            // The callback is invoked on whatever thread the executor uses, not on the caller's
            // thread.
            executor.execute({
                //Create path
                val path = File(context.applicationInfo.dataDir +"/"+subFolder.folderName);
                //Create folder if missing
                if (!path.exists()) {
                   if(!path.mkdir()) {
                       if (__DEV__) {
                           Log.w(TAG, "Cannot create folder:" + path.absolutePath);
                       }
                       // Failure uses code "0500". return@execute leaves the lambda, so nothing is
                       // written and onSuccess is not called.
                       promise.onFailure("0500", "Cannot create folder:" + path.absolutePath)
                       return@execute
                       }
                }
                val file = File(path, fileName);
                // writeText replaces any existing file with the same name.
                file.writeText(content)

                if (__DEV__) {
                    Log.w(TAG, "Saved file successfully." + file.absolutePath);
                }

                // Success reports true, not the file path.
                promise.onSuccess(true)
            });

        }


        fun loadFile(
            fileName: String,
            subFolder: SubFolder = SubFolder.cachedRichHTML,
            promise: MAFFileManagerCallback,
            context: Context,
            executor: Executor,
        ) {
            executor.execute({
                //Create path
                val path = File(context.applicationInfo.dataDir +"/"+subFolder.folderName);
                // A missing folder means nothing has been saved yet, so this resolves with null
                // instead of failing.
                if (!path.exists()) {
                    promise.onSuccess(null)
                    return@execute
                }
                val file = File(path, fileName);

                if (!file.exists()) {
                    promise.onSuccess(null)
                } else {
                    // The whole file is read into one String.
                    promise.onSuccess(file.readText())
                }
            })

        }
    }

}
