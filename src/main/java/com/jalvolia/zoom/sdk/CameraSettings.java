/*
 * Holds a width and height pair and also offers static helpers that read a whole file and decrypt
 * it. A file is read either from a File or from the app's private storage through
 * Context.openFileInput. The decrypt methods read first, then pass all of the bytes to one
 * IvCipher built from the given key. Each reader closes its stream in a finally block, even when
 * reading throws.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class CameraSettings {
    public int height;
    public int width;

    CameraSettings() {
    }

    private static byte[] readFile(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            byte[] data = readStream(fileInputStream);
            return data;
        } finally {
            fileInputStream.close();
        }
    }

    static byte[] readInternalFile(Context context, String fileName) throws Exception {
        FileInputStream inputStream = context.openFileInput(fileName);
        try {
            byte[] data = readStream(inputStream);
            return data;
        } finally {
            inputStream.close();
        }
    }

    private static byte[] readStream(FileInputStream fileInputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The buffer is sized to the full file length taken from the channel, so one read normally
        // copies everything; the loop keeps reading while the stream reports bytes left.
        byte[] buffer = new byte[((int) fileInputStream.getChannel().size())];
        while (fileInputStream.available() > 0) {
            byteArrayOutputStream.write(buffer, 0, fileInputStream.read(buffer));
        }
        return byteArrayOutputStream.toByteArray();
    }

    static byte[] decryptFile(File file, byte[] key) throws Exception {
        byte[] encrypted = readFile(file);
        return new IvCipher(key).decrypt(encrypted);
    }

    static byte[] decryptInternalFile(Context context, String fileName, byte[] key) throws Exception {
        byte[] encrypted = readInternalFile(context, fileName);
        return new IvCipher(key).decrypt(encrypted);
    }

    CameraSettings(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
