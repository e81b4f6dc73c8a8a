/*
 * Prepares and drives a native face-and-voice session engine from Java. Initialization copies a
 * bundled asset tree into the app cache, loads the native library, then passes the cache path to
 * native code and marks the session ready; the work can start in the background through LoadTask
 * or run directly through initialize. Both extractAssets and loadLibrary record their success in
 * static fields, so repeat calls skip finished work and a failed step is tried again. Query
 * methods turn native integer ordinals and object arrays into Java enums, byte arrays and bitmap
 * lists. encodeRequest hands collected images and item strings to native code for encoding.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

final class SessionState implements ZoomEncryptStrings {
    /**
     * Used only by decodeString: each character index is multiplied by this value before the XOR.
     */
    private static long seed;
    private static char[] table;
    private static int rotationIndex = 1;
    /**
     * Directory under the app cache holding the extracted assets; it stays null until a copy has
     * fully succeeded.
     */
    private static String cachePath;
    /**
     * Set only after System.loadLibrary returns, so no native method is called before the library
     * is present.
     */
    private static boolean libLoaded;
    public static String logTag;
    /**
     * True once native setup in initialize has finished; reset clears it so the next initialize
     * runs that setup again.
     */
    private static boolean initialized;
    private static int counter;

    /**
     * Native methods are bound by the JVM when the library loads; calling one before loadLibrary
     * succeeds throws UnsatisfiedLinkError.
     */
    public static native void A(int value);

    public static native void B(double value);

    private static native void C();

    public static native void D(boolean enabled);

    private static native int E();

    private static native Object[] F();

    private static native int G();

    private static native int H();

    private static native int I();

    private static native byte[] J(SerializableBitmap[] faceImages, String[] faceItemData, SerializableBitmap[] voiceImages, String[] voiceItemData, String sessionToken, String developerKey);

    private static native Object[][] K();

    private static native Object[] N();

    public static native void a(boolean enabled);

    public static native boolean b();

    public static native boolean c(String value);

    public static native void d();

    public static native void e(boolean enabled);

    public static native void f();

    public static native void g(byte[] data, boolean firstFlag, int firstValue, int secondValue, int thirdValue, boolean secondFlag);

    public static native boolean h();

    public static native void i();

    public static native void j();

    public static native String k(int index);

    static native byte[] l();

    public static native void m(boolean enabled);

    public static native void n(boolean enabled);

    public static native void o(int value);

    public static native void p(String key, String value);

    public static native void q();

    public static native void r(String key, int value);

    public static native void s(String value);

    public static native void t(String value);

    public static native void u(String value);

    public static native void v(String value);

    public static native void w(String value);

    public static native void x(String value);

    public static native void y(String value);

    private static native void z(String key, String value) throws Throwable;

    static {
        initTables();
        cachePath = null;
        libLoaded = false;
        logTag = decodeString(7, 336, '\0').intern();
        initialized = false;
        counter = (rotationIndex + 87) % 128;
    }

    /**
     * Returns at once; the task extracts and loads on a pool thread, then calls initialize with
     * fromLoadTask set to true.
     */
    static synchronized void startLoad(Context context) {
        new LoadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        counter = (rotationIndex + 77) % 128;
    }

    /**
     * Synchronized together with the other static locks, so a direct call and LoadTask cannot
     * extract or initialize at the same time.
     */
    static synchronized void initialize(Context appContext, boolean fromLoadTask) throws Throwable {
        try {
            extractAssets(appContext);
            loadLibrary();
            // Extraction and loading above are cheap repeats once done; an initialized session
            // only needs client details sent again.
            if (initialized) {
                counter = (rotationIndex + 3) % 128;
                if (ScreenUtils.appToken != null) {
                    Context finalAppContext = appContext.getApplicationContext();
                    new RunnableTaskA(new ClientInfoTask(finalAppContext)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                }
                return;
            }
            // A direct call logs a message but does not return; it carries on to the native setup
            // below.
            if (!fromLoadTask) {
                Log.i(decodeString(7, 38, '\0').intern(), decodeString(72, 45, '\u172b').intern());
                counter = (rotationIndex + 43) % 128;
            }
        } catch (SdkException e) {
            // SdkException passes through unchanged so callers see the first failure rather than a
            // double wrap.
            if (e.isCausedByIllegalAccess()) {
                Log.i(decodeString(7, 38, '\0').intern(), decodeString(61, 117, '\0').intern());
            }
            throw e;
        } catch (Throwable e2) {
            ErrorReporter.reportThrowable(e2);
            Log.i(decodeString(7, 38, '\0').intern(), decodeString(37, 178, '\u44fa').intern());
            throw new SdkException(e2);
        }
        counter = (rotationIndex + 15) % 128;
        // Gives native code the extracted state directory; this must follow extractAssets, because
        // cachePath is only set after a full copy.
        z(decodeString(38, 0, '\u80c6').intern(), cachePath);
        initialized = true;
        SerializableBitmap.clear();
        // ClientInfoTask runs on the serial executor, so its key/value calls never overlap with
        // those from another initialize call.
        if (ScreenUtils.appToken != null) {
            Context finalAppContext = appContext.getApplicationContext();
            new RunnableTaskA(new ClientInfoTask(finalAppContext)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }
    }

    static synchronized void reset() {
        rotationIndex = (counter + 125) % 128;
        // Native teardown is skipped when the library never loaded, since calling C would throw
        // UnsatisfiedLinkError.
        if (libLoaded) {
            counter = (rotationIndex + 91) % 128;
            C();
        }
        initialized = false;
    }

    static synchronized void loadLibrary() throws SdkException {
        counter = (rotationIndex + 93) % 128;
        if (libLoaded) {
            counter = (rotationIndex + 71) % 128;
            return;
        }
        try {
            System.loadLibrary("PhoenixAndroid");
            libLoaded = true;
        } catch (Throwable e) {
            // Logs the loader's message, then wraps it; libLoaded stays false so a later call
            // tries again.
            Log.i(decodeString(7, 38, '\0').intern(), decodeString(31, 215, '\0').intern() + e.getMessage());
            throw new SdkException(e);
        }
    }

    private static synchronized void extractAssets(Context context) throws SdkException {
        counter = (rotationIndex + 97) % 128;
        try {
            // The system may clear the cache directory, so a remembered path that no longer exists
            // forces a fresh extraction.
            if (cachePath != null && !new File(cachePath).exists()) {
                rotationIndex = (counter + 59) % 128;
                cachePath = null;
            }
            if (cachePath == null) {
                // The state directory is the cache dir plus one decoded segment; the copy target
                // is a second segment beneath it, named like the asset root it copies.
                String newStateDirectoryName = context.getCacheDir().getPath() + decodeString(1, 246, '\u8034').intern() + decodeString(16, 247, '\0').intern();
                String cacheDirectoryName = newStateDirectoryName + decodeString(1, 246, '\u8034').intern() + decodeString(26, 263, '\0').intern();
                new File(newStateDirectoryName).mkdirs();
                File targetDir = new File(cacheDirectoryName);
                // Deleting the old target first keeps files from an earlier, possibly partial copy
                // from mixing with the new one.
                deleteRecursive(targetDir);
                copyAssets(context.getAssets(), decodeString(26, 263, '\0').intern(), targetDir.getAbsolutePath());
                // Set only after copyAssets returns, so an exception leaves cachePath null and the
                // next call extracts again.
                cachePath = newStateDirectoryName;
            }
        } catch (Throwable e) {
            throw new SdkException(decodeString(47, 289, '\u582f').intern(), e);
        }
        counter = (rotationIndex + 25) % 128;
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; the results
     * of delete are ignored.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        rotationIndex = (counter + 31) % 128;
        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            File[] fileList = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error, and that case is skipped rather than thrown.
            if (fileList != null) {
                for (File child : fileList) {
                    rotationIndex = (counter + 49) % 128;
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Recursive copy: a path that opens as a stream is copied as a file, and any other path is
     * listed and copied entry by entry.
     */
    private static synchronized void copyAssets(AssetManager assetManager, String fromAssetPath, String toPath) throws Exception {
        rotationIndex = (counter + 53) % 128;
        OutputStream out = null;
        InputStream in = null;
        try {
            in = assetManager.open(fromAssetPath, 2);
        } catch (FileNotFoundException e) {
            // an asset that cannot be opened as a file is copied as a directory below
        }
        if (in != null) {
            try {
                out = new BufferedOutputStream(new FileOutputStream(toPath));
                // 2097152 bytes is a 2 MiB buffer, so most assets copy in a few reads.
                byte[] buffer = new byte[2097152];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    rotationIndex = (counter + 9) % 128;
                    out.write(buffer, 0, read);
                }
            } catch (Throwable e) {
                if (out != null) {
                    out.close();
                }
                in.close();
                throw e;
            }
            out.close();
            in.close();
            return;
        }
        // An entry with no children produces an empty directory at toPath.
        String[] children = assetManager.list(fromAssetPath);
        new File(toPath).mkdirs();
        for (String child : children) {
            copyAssets(assetManager, fromAssetPath + decodeString(1, 246, '\u8034').intern() + child,
                    toPath + decodeString(1, 246, '\u8034').intern() + child);
        }
    }

    static PhoenixStatus getMessageType() {
        rotationIndex = (counter + 91) % 128;
        // E must return a valid ExpressionStatus ordinal, or values() indexing throws
        // ArrayIndexOutOfBoundsException; statuses not listed map to the processing status.
        switch (ExpressionStatus.values()[E()]) {
            case SMILING:
                return PhoenixStatus.SHOULD_SHOW_STOP_SMILING_MESSAGE;
            case NEUTRAL:
                rotationIndex = (counter + 51) % 128;
                return PhoenixStatus.SHOULD_NOT_SHOW_MESSAGE_NEUTRAL_EXPRESSION_DETECTED;
            case NO_FACE_DETECTED:
                return PhoenixStatus.SHOULD_SHOW_FACE_NOT_DETECTED_MESSAGE;
            default:
                return PhoenixStatus.SHOULD_NOT_SHOW_MESSAGE_PHOENIX_IS_PROCESSING;
        }
    }

    static FaceResult getStatus() {
        rotationIndex = (counter + 19) % 128;
        FaceResult faceResult = FaceResult.values()[I()];
        rotationIndex = (counter + 123) % 128;
        return faceResult;
    }

    static FaceStatus getMode() {
        counter = (rotationIndex + 37) % 128;
        FaceStatus res = FaceStatus.values()[H()];
        counter = (rotationIndex + 93) % 128;
        return res;
    }

    static Level getLevel() {
        rotationIndex = (counter + 99) % 128;
        return Level.values()[G()];
    }

    static byte[][] getKeyBlobs() {
        counter = (rotationIndex + 119) % 128;
        // Each element returned by F must be a byte[], or the cast below throws
        // ClassCastException; order is preserved.
        Object[] blobs = F();
        byte[][] result = new byte[blobs.length][];
        for (int i = 0; i < blobs.length; i++) {
            rotationIndex = (counter + 117) % 128;
            result[i] = (byte[]) blobs[i];
        }
        return result;
    }

    /**
     * Same conversion as getKeyBlobs, using the native array from N.
     */
    static byte[][] getSecondaryBlobs() {
        rotationIndex = (counter + 101) % 128;
        Object[] blobs = N();
        byte[][] result = new byte[blobs.length][];
        for (int i = 0; i < blobs.length; i++) {
            rotationIndex = (counter + 111) % 128;
            result[i] = (byte[]) blobs[i];
        }
        return result;
    }

    /**
     * K returns one inner array per group; each group's byte arrays are decoded into one bitmap
     * list, and group order is kept in the result.
     */
    static ArrayList<ArrayList<SerializableBitmap>> buildGroups() {
        Object[][] groups = K();
        ArrayList<ArrayList<SerializableBitmap>> result = new ArrayList<>();
        for (Object[] noAvatars : groups) {
            byte[][] serializedAvatars = new byte[noAvatars.length][];
            for (int j = 0; j < noAvatars.length; j++) {
                rotationIndex = (counter + 27) % 128;
                serializedAvatars[j] = (byte[]) noAvatars[j];
                counter = (rotationIndex + 73) % 128;
            }
            result.add(BitmapListDecoder.decode(serializedAvatars));
        }
        return result;
    }

    /**
     * JNI takes plain arrays, so each list is copied in order into an array of its own size; image
     * counts and string counts are not checked against each other.
     */
    static byte[] encodeRequest(ArrayList<SerializableBitmap> faceImages, ArrayList<String> faceItemDataStrings, ArrayList<SerializableBitmap> voiceImages, ArrayList<String> voiceItemDataStrings, String finalSessionToken, String developerKey) {
        SerializableBitmap[] serializableBitmaps = new SerializableBitmap[faceImages.size()];
        SerializableBitmap[] voiceSerializableBitmaps = new SerializableBitmap[voiceImages.size()];
        String[] faceItemDataStringsAr = new String[faceItemDataStrings.size()];
        String[] voiceItemDataStringsAr = new String[voiceItemDataStrings.size()];
        for (int i = 0; i < faceImages.size(); i++) {
            serializableBitmaps[i] = faceImages.get(i);
        }
        for (int i2 = 0; i2 < voiceImages.size(); i2++) {
            voiceSerializableBitmaps[i2] = voiceImages.get(i2);
            rotationIndex = (counter + 55) % 128;
        }
        // toArray fills the given array when it has the exact size, so the string arrays built
        // above are the ones passed on.
        byte[] encoded = J(serializableBitmaps, faceItemDataStrings.toArray(faceItemDataStringsAr), voiceSerializableBitmaps, voiceItemDataStrings.toArray(voiceItemDataStringsAr), finalSessionToken, developerKey);
        counter = (rotationIndex + 87) % 128;
        return encoded;
    }

    // Decodes a string stored in the encrypted character table.
    private static String decodeString(int length, int offset, char key) {
        rotationIndex = (counter + 97) % 128;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            counter = (rotationIndex + 49) % 128;
            chars[i] = (char) (int) (table[offset + i] ^ i * seed ^ key);
        }
        return new String(chars);
    }

    static void initTables() {
        seed = 1166289501854528094L;
        table = new char[]{};
    }

    /**
     * Runs extraction and library loading off the calling thread, then finishes initialization
     * through initialize.
     */
    static final class LoadTask extends ContextAsyncTask {
        LoadTask(Context context) {
            super(context);
        }

        @Override
        final void runInBackground() {
            try {
                SessionState.extractAssets(context);
                SessionState.loadLibrary();
            } catch (Throwable e) {
                // Failures only cancel the task; initialize repeats both steps and reports the
                // error itself.
                cancel(false);
            }
        }

        @Override
        protected final void onCompleted() {
            try {
                // Errors here are dropped, so a background start never throws into the caller; a
                // later direct initialize will surface them.
                SessionState.initialize(context, true);
            } catch (Throwable e) {
                // failures are ignored here
            }
        }
    }

    // Passes SDK and device details to the native library.
    static final class ClientInfoTask implements Runnable {
        private Context context;

        ClientInfoTask(Context context) {
            this.context = context;
        }

        @Override
        public final void run() {
            // Each pair goes to native code through p: the SDK version, the host package name, the
            // app token, and Build.MODEL for the device.
            SessionState.p("fnkey_ZOOMSDK_VERSION", ZoomSDK.version());
            SessionState.p("fnkey_ZOOMSDK_CLIENT_PACKAGE", context.getPackageName());
            SessionState.p("fnkey_ZOOMSDK_CLIENT_APPTOKEN", ScreenUtils.appToken);
            SessionState.p("fnkey_ZOOMSDK_DEVICEMODEL", Build.MODEL);
        }
    }
}
