/*
 * Holds a bitmap's raw pixel bytes with its width and height so they can be serialized, and
 * rebuilds an ARGB_8888 bitmap from them.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Private class.
 *
 * Serializable wrapper class for bitmaps.
 */
final class SerializableBitmap implements Serializable {

    private final int width;
    private final int height;
    private byte[] pixels;

    private SerializableBitmap(byte[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    static SerializableBitmap fromBitmap(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // The buffer holds rowBytes times height bytes, so a 100x50 ARGB_8888 bitmap with 400 row
        // bytes gives 20000.
        final ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] pixels = buffer.array();

        return new SerializableBitmap(pixels, width, height);
    }

    final Bitmap toBitmap() {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Throws if the stored bytes are fewer than an ARGB_8888 bitmap of this size needs.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));

        return bitmap;
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return height;
    }

    /**
     * Returns the stored array itself, so a caller's changes alter this object.
     */
    final byte[] getBytes(){
        return pixels;
    }

    static native void c();
    static {
        c();
    }
}
