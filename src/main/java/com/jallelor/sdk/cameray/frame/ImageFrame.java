/*
 * Copies the three YUV planes of an Android camera Image into owned byte arrays when constructed,
 * then turns them into downsampled grayscale or RGB Bitmaps, or into raw buffers laid out for a
 * MediaCodec color format. Every output method reads only those arrays and the fixed width and
 * height, so the methods can be called repeatedly and in any order.
 */
package com.jallelor.sdk.cameray.frame;

import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar;
import static com.jallelor.sdk.utils.MathUtils.clamp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;

import com.jallelor.sdk.cameray.FrameConverter;

import java.nio.ByteBuffer;

public class ImageFrame implements FrameConverter {
    private final int width;
    private final int height;
    private final long timestamp;

    private final byte[] yData;
    private final byte[] uData;
    private final byte[] vData;

    ImageFrame(Image image) {
        width = image.getWidth();
        height = image.getHeight();

        // Planes are assumed to be ordered Y, U, V, and the Y plane is copied whole from its
        // buffer's current position.
        final Image.Plane[] planes = image.getPlanes();
        Image.Plane Y = planes[0], U = planes[1], V = planes[2];
        final ByteBuffer yBuffer = Y.getBuffer();
        final int yBufferRemaining = yBuffer.remaining();
        yData = new byte[yBufferRemaining];
        yBuffer.get(yData);

        final ByteBuffer uBuffer = U.getBuffer();
        final ByteBuffer vBuffer = V.getBuffer();
        final int rowStride = U.getPixelStride();
        // Each chroma array gets a quarter of the Y byte count, as in 4:2:0 subsampling. Absolute
        // get(offset) stepping by U's pixel stride de-interleaves semi-planar buffers without
        // moving their positions. V is read with U's stride.
        final int rowLength = yBufferRemaining / 4;
        uData = new byte[rowLength];
        vData = new byte[rowLength];
        for (int i = 0, offset = 0; i < rowLength; i++, offset += rowStride) {
            uData[i] = uBuffer.get(offset);
            vData[i] = vBuffer.get(offset);
        }
        // Wall-clock milliseconds at copy time, not the Image's own timestamp.
        timestamp = System.currentTimeMillis();
    }

    /*Grayscale bitmap built from the Y plane only, sampling every scale-th pixel*/
    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    public Bitmap toGrayBitmap(final int scale) {
        int yIndex = 0;
        int pixelIndex = 0;
        // For 640x480 at scale 2, this is 307200 / 4 = 76800 entries, which matches the 320x240
        // bitmap.
        int[] pixels = new int[(yData.length / (scale * scale))];
        for (int j = 0; j <= height - scale; j += scale) {
            int iYIndex = yIndex;
            for (int i = 0; i <= width - scale; i += scale) {
                // Removes the video-range luma offset of 16, so that raw values 0..16 become
                // black.
                final int gray = clamp((((int) yData[iYIndex]) & 0xff) - 16, 0, 255);
                pixels[pixelIndex] = Color.rgb(gray, gray, gray);
                iYIndex += scale; pixelIndex++;
            }
            // Skips scale full rows of Y, since yData is walked as rows of exactly width bytes.
            yIndex += (width * scale);
        }
        return Bitmap.createBitmap(pixels, width / scale, height / scale, Bitmap.Config.ARGB_8888);
    }
    /**
     * Convert image data from YUV color space to RGB, in integer arithmetic with the 128 offsets
     * of U and V folded into the constants. Y is the luma minus 16, clamped to 0..255.
     * <p>
     * R ~ Y + 1.402 * (V-128)
     * G ~ Y - 0.355 * (U-128) - 0.714 * (V-128)
     * B ~ Y + 1.771 * (U-128)
     */
    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    public Bitmap toRgbBitmap(final int scale) {
        final float halfScale = width / 2.0f;
        int yIndex = 0;
        int pixelIndex = 0;
        int[] pixels = new int[(yData.length / (scale * scale))];
        for (int j = 0; j <= height - scale; j += scale) {
            int iY = yIndex;
            for (int i = 0; i <= width - scale; i += scale) {
                // Maps the pixel to its 2x2 chroma block. For width 640, j=3 and i=5, this gives
                // (int)1.5=1, then 1*320 + 2.5 = 322.5, which truncates to 322.
                final int uvIndex = (int) ((int) (j / 2.0f) * halfScale + (i / 2.0f));
                final int y = clamp((((int) yData[iY]) & 0xff) - 16, 0, 255);
                final int v = ((int) vData[uvIndex]) & 0xff;
                final int u = ((int) uData[uvIndex]) & 0xff;
                // With raw Y 116 and U=V=128, r = 100+179-179 = 100, g = 100-45+44-91+91 = 99, and
                // b = 100+226-227 = 99. Neutral chroma therefore stays close to gray.
                int r = y + ((v * 1436) / 1024) - 179;
                int g = y - ((u * 46549) / 131072) + 44 - ((v * 93604) / 131072) + 91;
                int b = y + ((u * 1814) / 1024) - 227;
                pixels[pixelIndex] = Color.rgb(clamp(r, 0, 255),
                                               clamp(g, 0, 255),
                                               clamp(b, 0, 255));
                iY += scale; pixelIndex++;
            }
            yIndex += (width * scale);
        }
        return Bitmap.createBitmap(pixels, width / scale, height / scale, Bitmap.Config.ARGB_8888);
    }

    @Override
    public byte[] getData(final int codecType) {
        switch (codecType) {
            case COLOR_FormatYUV420Planar:
                return toI420Bytes();
            case COLOR_FormatYUV420SemiPlanar:
            case COLOR_TI_FormatYUV420PackedSemiPlanar:
                return toNv12Bytes();
            default:
                // Only the planar and the two semi-planar YUV420 constants are accepted.
                throw new IllegalArgumentException("Unsupported codec format " + codecType);
        }
    }

    private byte[] toNv12Bytes() {
        int offset = 0;
        // For 640x480, 307200 Y bytes are followed by 76800 interleaved U,V pairs, for 460800
        // bytes in total. Chroma starts at width*height whatever yData's actual length is.
        byte[] nv12 = new byte[(int) ((width * height) * 1.5f)];
        System.arraycopy(yData, 0, nv12, offset, yData.length);
        offset = width * height;
        for (int i = 0; i < uData.length; i++) {
            nv12[offset++] = uData[i];
            nv12[offset++] = vData[i];
        }
        return nv12;
    }

    private byte[] toI420Bytes() {
        int offset = 0;
        byte[] i420 = new byte[(int) ((width * height) * 1.5f)];
        System.arraycopy(yData, 0, i420, offset, yData.length);
        offset = width * height;
        // I420 stores all U bytes, then all V bytes, after the luma, with no interleaving.
        System.arraycopy(uData, 0, i420, offset, uData.length);
        offset += uData.length;
        System.arraycopy(vData, 0, i420, offset, vData.length);
        return i420;
    }

    @Override
    public long getTimestamp() {
        // This is the time the constructor copied the planes.
        return timestamp;
    }
}
