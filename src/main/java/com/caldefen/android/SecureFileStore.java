/*
 * Decides whether an app-private file should be replaced by the copy bundled in the assets, and
 * starts an AssetCopyTask or a FallbackTask for it. syncFile routes by file name: one name is
 * copied outright when Utility.isAssetResetRequired is true, and a missing stored file is copied.
 * For two names the whole files are parsed into ResponsePackets and their headers and payloads
 * compared; for another name only a 12-byte header read through decodeVersion is compared, and
 * compareVersions picks the newer version string. runBlocking runs syncFile on a SerialWorker and
 * blocks on its readyLatch. Every literal name, separator and log text is built at run time by
 * decodeText from dataTable, and failures are logged through AppConfig.databaseHandler.
 */
package com.caldefen.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public final class SecureFileStore {

    /**
     * Supplies private storage (getFilesDir, openFileInput) and the AssetManager; every instance
     * method and syncFile read through it.
     */
    public Context context;
    /**
     * OR-ed into decodeText offsets and lengths. Since 16 has only bit 4 set, keySalt | n is n +
     * 16 when bit 4 of n is clear and n otherwise, e.g. 168 | 16 = 184 and 174 | 16 = 190. It is a
     * mutable static, so changing it changes every string built with it.
     */
    public static int keySalt = 16;
    /**
     * Difference table walked by decodeText; entries are also passed as start bytes, offsets and
     * lengths, so editing one entry can change several decoded strings at once.
     */
    public static final byte[] dataTable = {80, -122, -125, 123, 9, 1, -8, 12, -20, -2, 2, 12, 54, -73, 10, -15, -41, 10, -4, 0,
            67, -71, -4, -10, 4, -11, 21, -18, 12, 68, -87, 16, -14, -2, 9, -7, 0, 51, 25, -71, -4, -4, 6, 54, 13, -38,
            -52, 20, -3, -12, -5, 10, -7, 0, 51, 25, 18, -12, 0, 60, -73, 6, -5, -4, 13, -4, 67, -71, -4, -10, 4, -11,
            21, -18, 12, 68, -70, -14, -1, 2, -4, 81, -68, 1, -21, 1, 13, 0, 67, -9, -4, 13, -4, 67, -84, 9, 1, -8, 12,
            -20, -2, 2, 12, 68, -70, -14, -1, 2, -4, 81, -55, 14, 1, -52, 20, -3, -12, -5, 10, -7, 0, 77, -9, 18, -12,
            0, 11, -2, 0, -2, -2, -1, -52, 20, -3, -12, -5, 10, -7, 0, 77, -85, 11, -11, 2, -9, 8, 77, -88, 14, -2, -4,
            6, 68, -85, 1, -8, 15, -6, 6, 70, -85, 4, 78, -68, -10, 6, 3, -14, 77, -55, 40, -35, -5, 36, 13, -38, -52,
            20, -3, -12, -5, 10, -7, 0, 51, 25, 25, -3, 2, 8, -4, -4, 6, -23, 1, -8, 8, -14, 45, -30, -20, 18, -19, -2,
            4, -4, 12, -69, -12, 9, -15, 82, -79, -2, -6, 83, -70, -20, 14, -11, -2, 71, 11, -84, 17, -22, 12, -6, 6,
            70, -70, -9, 10, -4, 0, 67, -85, 4, 78, -69, -2, -18, 12, 5, -3, 9, 1, -8, 12, -20, -2, 2, 12, -34, -18, 12,
            5, -3, 68, -71, -4, -10, 4, -11, 21, -18, 12, 68, -87, 16, -14, -2, 9, -7, 0, 51, 25, 6, -5, 19, 43, -7,
            -46, 2, -54, 20, -9, -4, 10, -2, -11, 6, 68, -42, -38, -7, 14, -14, 3, 12, -12, 75, -46, -25, -9, -3, -4,
            -8, 88, -52, -23, -18, 20, 42, 25, 45, -41, 10, -4, 0, 67, -84, 9, 1, -8, 12, -20, -2, 2, 12, 68, -87, 16,
            -14, -2, 9, -7, 0, 51, 25, -4, 13, -4, 67, -84, 9, 1, -8, 12, -20, -2, 2, 12, 68, -70, -14, -1, 2, -4, 81,
            -70, -20, 20, -3, -12, -5, 10, -7, 0, 77, -9, 14, 0, -36, -4, 6, -15, 37, -21, -14, 12, -7, 1, -14, -52, 20,
            -3, -12, -5, 10, -7, 0, 77, -85, 11, -11, 2, -9, 8, 77, -88, 14, -2, -4, 6, 68, -85, 1, -8, 15, -6, 6, 70,
            -85, 4, 78, -68, -10, 6, 3, -14, -8, 4, 79, -4, -10, 4, -11, 21, -18, 12, -34, -18, 12, 5, -3, 68, -84, 9,
            1, -8, 12, -20, -2, 2, 12, 68, -87, 16, -14, -2, 9, -7, 0, 51, 25, -43, 82, -66, -16, -1, 79, -86, 4, 8,
            -12, 16, -4, -2, 68, -80, -4, 81, -71, -13, 12, -15, 10, 71, -74, -6, -6, -2, 18, -12, -1, 63, 11, -77, 6,
            -16, 76, -77, 82, -83, 12, -12, 3, 10, -3, -3, 68, -81, -3, 2, 8, -4, -4, 6, 68, -88, 13, -12, 11, 71, -70,
            -9, 10, -4, 0, 67, -87, 16, -14, -2, 9, -7, 0, -34, -8, 6, -16, 14, 0, 67, -22, -20, 14, -14, 81, -84, 9, 1,
            -8, 12, -20, -2, 2, 12, 68, -87, 16, -14, -2, 9, -7, 0, 51, 25, 11, 1, -4, 1, -2, 69, -73, 6, -5, -10, -2,
            -5, 2, 12, 34, -9, -39, -34, 78, -84, 2, 14, -3, -3, 68, -77, 6, -2, -15, 83, -80, 0, 77, -69, -2, -18, 12,
            5, -3, 59, 1, -4, 1, -2, 69, -62, 5, -21};
    /**
     * Filled by syncFile from loadStoredFile and loadAssetFile and kept after the call; a later
     * syncFile on the same instance overwrites them.
     */
    public ResponsePacket currentFile;
    public ResponsePacket assetFile;

    public SecureFileStore(Context context) {
        this.context = context;
    }

    /**
     * In the non-throwing paths at most one task is started per branch, and FallbackTask runs
     * whenever the stored file exists but no copy was started, including after a logged comparison
     * failure. A low-space failure is rethrown as VGException and starts no further task. Names
     * that exist in storage but match none of the checked names go straight to FallbackTask.
     */
    public static void syncFile(SecureFileStore secureFileStore, String fileName, ResponseListener responseListener) throws VGException {
        // This first check may start a copy and then returns, so the checks below do not start a
        // second task for the same name.
        if (decodeText(dataTable[0], (keySalt | 168), dataTable[42]).equals(fileName) && Utility.isAssetResetRequired(secureFileStore.context)) {
            new AssetCopyTask(secureFileStore.context, responseListener).execute(new String[]{fileName});
            return;
        }
        // The path is built from getFilesDir, the same directory openFileInput reads, so this test
        // matches what loadStoredFile and readFileVersion will open.
        if (new File(secureFileStore.context.getFilesDir() + File.separator + fileName).exists()) {
            boolean isFileUpdated = false;
            // For these two names the version is ResponsePacket.header of the fully parsed file,
            // and the payloads are compared as well.
            if (decodeText(dataTable[216], (keySalt | 226), dataTable[146]).equals(fileName)
                    || decodeText(dataTable[216], dataTable[19], dataTable[7]).equals(fileName)) {
                try {
                    // Load file contents from private storage.
                    secureFileStore.currentFile = secureFileStore.loadStoredFile(fileName);
                    // Load file contents from asset folder.
                    secureFileStore.assetFile = secureFileStore.loadAssetFile(fileName);

                    String currentFileVersion = secureFileStore.currentFile.header;
                    String assetFileVersion = secureFileStore.assetFile.header;

                    String newerFileHeader = compareVersions(currentFileVersion, assetFileVersion);

                    // Numeric comparison via compareVersions. The asset must be at least the newer version,
                    // and its payload must really differ, so an identical re-copy is skipped.
                    if (assetFileVersion.equals(newerFileHeader) && !Arrays.equals(secureFileStore.currentFile.payload, secureFileStore.assetFile.payload)) {
                        isFileUpdated = true;
                        new AssetCopyTask(secureFileStore.context, responseListener).execute(new String[]{fileName});
                    }

                } catch (VGException e) {

                    // IO failures from either load arrive here wrapped by loadStoredFile or
                    // loadAssetFile; they are only logged, so isFileUpdated stays false and
                    // FallbackTask runs below.
                    DatabaseHandler databaseHandler = AppConfig.databaseHandler;
                    StringBuilder sb = new StringBuilder();
                    sb.append(decodeText(dataTable[492], -dataTable[463], (dataTable[574] - 1)));
                    sb.append(e.getMessage());
                    sb.append(decodeText(dataTable[4], (keySalt | 174), dataTable[19]));
                    databaseHandler.addLogEntry(null, sb.toString(), false);

                } catch (Exception e) {

                    // hasEnoughSpace is called only when the message is null, so the free-space
                    // log entry is written only in that case; with enough space or a message
                    // present the failure is just logged.
                    if (e.getMessage() == null && !hasEnoughSpace()) {
                        throw new VGException(e);
                    }

                    DatabaseHandler databaseHandler = AppConfig.databaseHandler;
                    StringBuilder sb = new StringBuilder();
                    sb.append(decodeText(dataTable[492], (keySalt | 321), (keySalt | 15)));
                    sb.append(e.getMessage());
                    sb.append(decodeText(dataTable[4], (keySalt | 174), dataTable[19]));
                    databaseHandler.addLogEntry(null, sb.toString(), false);

                }

            }
            // This name keeps its version in the first 12 bytes, read by readFileVersion and
            // readAssetVersion through decodeVersion; the payloads are not compared.
            if (decodeText(dataTable[160], 421, -dataTable[35]).equals(fileName)) {
                try {
                    String currentFileVersion = secureFileStore.readFileVersion(decodeText(dataTable[160], 421, -dataTable[35]));

                    String assetFileVersion = secureFileStore.readAssetVersion(decodeText(dataTable[160], 421, -dataTable[35]));

                    // An empty version from a failed read makes Integer.parseInt inside
                    // compareVersions throw, which the generic handler below logs before
                    // FallbackTask runs.
                    String newerFileHeader = compareVersions(currentFileVersion, assetFileVersion);

                    if (assetFileVersion.equals(newerFileHeader)) {
                        isFileUpdated = true;
                        new AssetCopyTask(secureFileStore.context, responseListener).execute(new String[]{fileName});
                    }

                } catch (Exception e2) {
                    if (e2.getMessage() == null && !hasEnoughSpace()) {
                        throw new VGException(e2);
                    }

                    DatabaseHandler databaseHandler = AppConfig.databaseHandler;
                    StringBuilder sb = new StringBuilder();
                    sb.append(decodeText(dataTable[492], dataTable[599], dataTable[599] & 95));
                    sb.append(e2.getMessage());
                    sb.append(decodeText(dataTable[4], (keySalt | 174), dataTable[19]));
                    databaseHandler.addLogEntry(null, sb.toString(), false);

                }
            }
            // Reached when no branch started a copy, either because the asset was not chosen or
            // because the comparison failed and was logged.
            if (!isFileUpdated) {
                new FallbackTask(secureFileStore.context, responseListener).execute(new String[]{fileName});
            }
        } else {
            new AssetCopyTask(secureFileStore.context, responseListener).execute(new String[]{fileName});
        }

    }

    /**
     * Returns the version from at most the first 12 bytes of the stored file, or an empty string
     * when the file cannot be opened or read.
     */
    private String readFileVersion(String fileName) {
        FileInputStream fextIn = null;
        try {
            fextIn = this.context.openFileInput(fileName);

            byte[] headerBuf = new byte[12];
            // A single read may fill fewer than 12 bytes; the remaining slots stay zero and are
            // still passed to decodeVersion.
            fextIn.read(headerBuf);

            return decodeVersion(headerBuf);
        } catch (FileNotFoundException fnfe) {
            // An empty version is returned.
        } catch (IOException ioe) {
            // An empty version is returned.
        } finally {
            try {
                fextIn.close();
            } catch (IOException ioe2) {
                // Closing failures are ignored.
            }
        }
        return "";
    }

    private String readAssetVersion(String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = this.context.getAssets().open(fileName);
            byte[] headerBuf = new byte[12];
            inputStream.read(headerBuf);
            return decodeVersion(headerBuf);
        } catch (FileNotFoundException fnfe) {
            // An empty version is returned.
        } catch (IOException ioe) {
            // An empty version is returned.
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe2) {
                    // Closing failures are ignored.
                }
            }
        }
        return "";
    }

    /**
     * Reads the whole stored file and parses it into a ResponsePacket; an IOException is wrapped
     * in VGException, which syncFile logs.
     */
    private ResponsePacket loadStoredFile(String fileName) throws VGException {
        try {
            FileInputStream storeInputStream = this.context.openFileInput(fileName);
            byte[] bytes = readAllBytes(storeInputStream);

            ResponsePacket responsePacket = new ResponsePacket(bytes);
            storeInputStream.close();
            return responsePacket;
        } catch (IOException e) {
            throw new VGException(e);
        }
    }

    /**
     * Same as loadStoredFile but reads the bundled asset through the AssetManager.
     */
    private ResponsePacket loadAssetFile(String fileName) throws VGException {
        AssetManager assetManager = this.context.getAssets();
        try {
            InputStream inputStream = assetManager.open(fileName);
            byte[] bytes = readAllBytes(inputStream);

            ResponsePacket responsePacket = new ResponsePacket(bytes);
            inputStream.close();
            return responsePacket;
        } catch (IOException e) {
            throw new VGException(e);
        }
    }

    /**
     * vGuardManager is handed to LatchedFileTask as the ResponseListener for the tasks syncFile
     * starts; the errors array is shared with that task.
     */
    public final void runBlocking(final String fileName, final VGuardManager vGuardManager) throws VGException {
        final VGException[] errors = {null};
        SerialWorker serialWorker = new SerialWorker();
        serialWorker.executeTask(new LatchedFileTask(this, fileName, vGuardManager, serialWorker, errors));
        CountDownLatch readyLatch = serialWorker.readyLatch;
        if (readyLatch != null) {
            try {
                // An interrupt only prints its trace; the method still goes on to check errors.
                readyLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Rethrows the VGException that LatchedFileTask stored in slot 0, so worker failures
        // surface on the calling thread.
        if (errors[0] != null) {
            throw errors[0];
        }
    }

    /**
     * Passes the header through CryptoBuilder.decodeBase64 and needs at least four bytes from it;
     * each of the first four bytes is read unsigned, so -1 becomes 255. Decoded bytes 2, 0, -1, 7
     * produce "2", separator, "0", separator, "255", separator, "7". Byte order has no effect on
     * these single-byte reads.
     */
    public static String decodeVersion(byte[] encodedHeader) {
        ByteBuffer wrap = ByteBuffer.wrap(CryptoBuilder.decodeBase64(encodedHeader));
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        short s = (short) (wrap.get() & 255);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(s);

        byte by = dataTable[111];
        String str = decodeText(by, (by | 176), dataTable[19]);
        stringBuilder.append(str);

        short majIdx1 = (short) (wrap.get() & 255);
        stringBuilder.append(majIdx1);

        byte by0 = dataTable[111];
        String str0 = decodeText(by0, (by0 | 176), dataTable[19]);
        stringBuilder.append(str0);

        short majIdx2 = (short) (wrap.get() & 255);
        stringBuilder.append(majIdx2);

        byte by1 = dataTable[111];
        String str1 = decodeText(by1, (by1 | 176), dataTable[19]);
        stringBuilder.append(str1);

        short majIdx3 = (short) (wrap.get() & 255);
        stringBuilder.append(majIdx3);

        return stringBuilder.toString();
    }

    /**
     * Returns the rendering of whichever node array is greater, compared node by node as integers.
     * The shorter array is compared against the longer one, so either argument may win regardless
     * of order. Returns null if the shorter split has no elements, and a non-numeric node makes
     * Integer.parseInt throw.
     */
    public static String compareVersions(String currentFileVersion, String assetFileVersion) {
        String[] fileVersionNodes = currentFileVersion.split(decodeText(dataTable[59], (keySalt | 296), dataTable[5]));
        String[] assetVersionNodes = assetFileVersion.split(decodeText(dataTable[59], (keySalt | 296), dataTable[5]));
        String str = null;
        // Make `fileVersionNodes` the shorter of the 2 arrays.
        if (fileVersionNodes.length > assetVersionNodes.length) {
            String[] toShift = fileVersionNodes;
            fileVersionNodes = assetVersionNodes;
            assetVersionNodes = toShift;
        }

        int i = 0;
        while (i < fileVersionNodes.length) {
            int fileVersionNode = Integer.parseInt(fileVersionNodes[i]);
            int assetVersionNode = Integer.parseInt(assetVersionNodes[i]);
            if (fileVersionNode > assetVersionNode) {
                // The shorter array is greater at this node. The chosen array is rendered with
                // Arrays.toString, then passed through a replace and a replaceAll whose arguments
                // come from decodeText.
                str = Arrays.toString(fileVersionNodes).replace(decodeText(dataTable[7], (dataTable[7] | 544), dataTable[5]), decodeText(dataTable[111], (dataTable[111] | 176), dataTable[19])).replaceAll(decodeText(dataTable[599], dataTable[3], dataTable[244]), "");
                break;
            }
            if (fileVersionNode == assetVersionNode) {
                // A tie through the last node of the shorter array makes the longer one win. For
                // example, [1,2] against [1,2,0] returns the rendering of [1,2,0], even though the
                // extra node is zero; with equal lengths the shorter-side array is returned.
                if (i == fileVersionNodes.length - 1 && assetVersionNodes.length != fileVersionNodes.length) {
                    str = Arrays.toString(assetVersionNodes).replace(decodeText(dataTable[7], (dataTable[7] | 544), dataTable[5]), decodeText(dataTable[111], (dataTable[111] | 176), dataTable[19])).replaceAll(decodeText(dataTable[599], dataTable[3], dataTable[244]), "");
                } else {
                    str = Arrays.toString(fileVersionNodes).replace(decodeText(dataTable[7], (dataTable[7] | 544), dataTable[5]), decodeText(dataTable[111], (dataTable[111] | 176), dataTable[19])).replaceAll(decodeText(dataTable[599], dataTable[3], dataTable[244]), "");
                }
                i++;
                continue;
            }
            // The longer-side node is greater, e.g. [1,2] against [1,3,9] stops here at index 1.
            str = Arrays.toString(assetVersionNodes).replace(decodeText(dataTable[7], (dataTable[7] | 544), dataTable[5]), decodeText(dataTable[111], (dataTable[111] | 176), dataTable[19])).replaceAll(decodeText(dataTable[599], dataTable[3], dataTable[244]), "");
            break;
        }
        return str;
    }

    /**
     * Deletes every private file whose name equals one of several decoded names, ignoring case, or
     * starts with a decoded prefix, and skips the rest. The result is the outcome of the last
     * matched file only: its delete result, or false after a SecurityException. It stays true when
     * nothing matches.
     */
    public final boolean clearOldFiles() {
        boolean result = true;
        String privateStoragePath = this.context.getFilesDir().getAbsolutePath();
        for (File file : new File(privateStoragePath + File.separator).listFiles()) {
            String fileName = file.getName();
            if (!(fileName.equalsIgnoreCase(decodeText(-dataTable[94], 557, dataTable[146])) || fileName.equalsIgnoreCase(decodeText(-dataTable[94], (-dataTable[94] | 512), dataTable[146])) || fileName.startsWith(decodeText(-dataTable[94], (-dataTable[94] | 35), dataTable[24])))
                    && !fileName.equalsIgnoreCase(decodeText(-dataTable[94], -dataTable[46], -dataTable[35]))
                    && !fileName.equalsIgnoreCase(decodeText(-dataTable[463], (keySalt | 258), -dataTable[35]))
                    && !fileName.equalsIgnoreCase(decodeText(dataTable[37], (keySalt | 174), dataTable[111]))) {
                // Names matching none of the six checks are kept.
                continue;
            }

            try {
                if (file.exists()) {
                    result = file.delete();
                }
            } catch (SecurityException e) {
                DatabaseHandler databaseHandler = AppConfig.databaseHandler;
                StringBuilder sb = new StringBuilder();
                sb.append(decodeText(dataTable[378], 128, -dataTable[110]));
                sb.append(e.toString());
                databaseHandler.addLogEntry(null, sb.toString(), false);
                result = false;
            }
        }
        return result;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; an empty stream gives an empty
     * array. The stream is left open, and both load methods close it themselves.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (true) {
            int result = inputStream.read(buf, 0, buf.length);
            if (result == -1) {
                break;
            } else {
                baos.write(buf, 0, result);
            }
        }
        baos.flush();
        byte[] arr = baos.toByteArray();
        return arr;
    }

    /**
     * Measures free bytes on the data partition as block size times available blocks, logs that
     * figure on every call, and returns false below 10 MiB.
     */
    public static boolean hasEnoughSpace() {

        long availableBlocks;
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        // API 18 and later provide long-valued getters; older releases only have the int versions.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            //noinspection deprecation
            blockSize = stat.getBlockSize();
            //noinspection deprecation
            availableBlocks = stat.getAvailableBlocks();
        }
        // For example, 4096-byte blocks × 2000 available = 8,192,000 bytes, which is under the
        // threshold, so the method returns false.
        long totalSpace = blockSize * availableBlocks;

        DatabaseHandler databaseHandler = AppConfig.databaseHandler;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(decodeText(dataTable[574] - 1, (keySalt | 265), (keySalt | 15)));
        sb2.append(totalSpace);
        databaseHandler.addLogEntry(null, sb2.toString(), false);

        // Available space is less than 10 MB (10,485,760 bytes).
        if (totalSpace < 10485760L) {
            databaseHandler = AppConfig.databaseHandler;
            databaseHandler.addLogEntry(null, decodeText(dataTable[378], (dataTable[378] | 528), (keySalt | 15)), false);
            return false;
        }
        return true;
    }

    /**
     * Returns false when the file is missing or a SecurityException occurs; otherwise it returns
     * File.delete's result, and each attempt is logged with that result.
     */
    public final boolean deleteFile(String fileName) {
        boolean result = false;
        final File file = new File(context.getFilesDir() + File.separator + fileName);
        try {
            if (file.exists()) {
                result = file.delete();
                DatabaseHandler databaseHandler = AppConfig.databaseHandler;
                StringBuilder sb0 = new StringBuilder();
                sb0.append(decodeText(dataTable[174], 525, -dataTable[35]));
                sb0.append(fileName);
                sb0.append(decodeText(keySalt | 10, keySalt | 167, dataTable[5]));
                sb0.append(result);
                databaseHandler.addLogEntry(null, sb0.toString(), false);
            }
        } catch (SecurityException e) {
            DatabaseHandler databaseHandler3 = AppConfig.databaseHandler;
            StringBuilder sb2 = new StringBuilder();
            sb2.append(decodeText(dataTable[378], (dataTable[378] | 344), dataTable[171]));
            sb2.append(fileName);
            sb2.append(decodeText(dataTable[19], -dataTable[172], dataTable[225]));
            sb2.append(e.toString());
            databaseHandler3.addLogEntry(null, sb2.toString(), false);
        }

        return result;
    }

    /**
     * Builds a string of dataSize + 1 characters. The first byte is aByte + 32, and each later
     * byte is the previous one minus the next table entry minus 1. Table reading starts at offset
     * + 4, so entries offset + 4 through offset + 3 + dataSize must exist in dataTable. With
     * dataSize 0 no entry is read, e.g. aByte 33 gives the single char 'A'.
     */
    public static String decodeText(int aByte, int offset, int dataSize) {
        int startingTableIndex = offset;
        byte[] chars = new byte[(dataSize + 1)];
        int charsCounter = 0;
        aByte += 32;
        startingTableIndex += 4;
        // Each following character is derived from the previous one and the next table entry.
        while (true) {
            int charsCounter2 = charsCounter + 1;
            // The cast keeps only the low 8 bits, so running values wrap into -128..127.
            chars[charsCounter] = (byte) aByte;
            if (charsCounter2 == chars.length) {
                // The hibyte-0 String constructor maps each byte to the char 0..255 with the same
                // unsigned value. Interning makes identical decoded results share one String
                // instance.
                return new String(chars, 0).intern();
            }
            aByte = (aByte - dataTable[startingTableIndex]) - 1;
            startingTableIndex++;
            charsCounter = charsCounter2;
        }
    }

}
