/*
 * Converts frames from YUV_420_888 to RGBA_8888 with RenderScript: a producer writes into the
 * Surface of an IO input allocation, and each arriving buffer triggers onBufferAvailable. That
 * method latches the buffer, runs the YUV-to-RGB intrinsic into the output allocation and hands a
 * new byte array plus the fixed frame size to the current listener. getSurface exposes the input
 * Surface, the listener can be set or cleared at any time, and release destroys every RenderScript
 * object this instance created.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.ImageFormat;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Size;
import android.view.Surface;

/**
 * Uses RenderScript to convert YUV frames to RGBA
 */
final class FrameConverter implements Allocation.OnBufferAvailableListener {
    private FrameCallback listener;

    interface FrameCallback {
        void onFrame(byte[] data, Size size);
    }

    /**
     * This instance itself receives the buffer-available events.
     */
    private final Allocation.OnBufferAvailableListener availableListener = this;
    private ScriptIntrinsicYuvToRGB yuvToRgb;
    private final Allocation inputAllocation;
    private final Allocation outputAllocation;
    private final Size size;
    private final RenderScript renderScript;

    FrameConverter(Context context, Size size) {
        renderScript = RenderScript.create(context);
        Type.Builder builder = new Type.Builder(renderScript, Element.YUV(renderScript));
        builder.setX(size.getWidth());
        builder.setY(size.getHeight());
        builder.setYuvFormat(ImageFormat.YUV_420_888);
        // USAGE_IO_INPUT lets the allocation take buffers from a Surface; USAGE_SCRIPT lets the
        // intrinsic read them.
        inputAllocation = Allocation.createTyped(renderScript, builder.create(), Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT);
        inputAllocation.setOnBufferAvailableListener(availableListener);

        this.size = size;

        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.createPixel(renderScript, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV));
        yuvToRgb.setInput(inputAllocation);

        Type outType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(size.getWidth()).setY(size.getHeight()).create();
        outputAllocation = Allocation.createTyped(renderScript, outType, Allocation.USAGE_SCRIPT);
    }

    /**
     * Get the {@link Surface} that feeds the YUV input allocation.
     *
     * @return surface
     */
    final Surface getSurface() { return inputAllocation.getSurface();}

    final void clearListener() {this.listener = null;}

    final void setListener(FrameCallback listener) {this.listener = listener;}

    /**
     * Frees the allocations, the intrinsic and the rendering context, once the camera is closed.
     */
    final void release() {
        // The allocations and the intrinsic are destroyed before the context that created them.
        inputAllocation.destroy();
        outputAllocation.destroy();
        yuvToRgb.destroy();
        renderScript.destroy();
    }

    @Override
    public final void onBufferAvailable(Allocation allocation) {
        // The buffer is latched before the listener check, so frames are consumed even when nobody
        // listens.
        inputAllocation.ioReceive();
        // Read once into a local so a concurrent clearListener cannot null it between the check
        // and the call.
        FrameCallback listener = this.listener;
        if (listener == null) {
            return;
        }

        yuvToRgb.forEach(outputAllocation);
        // A new array for every frame, sized from the output allocation: 640 by 480 RGBA gives
        // 1,228,800 bytes.
        byte[] bytes = new byte[outputAllocation.getBytesSize()];
        outputAllocation.copyTo(bytes);
        listener.onFrame(bytes, size);
    }
}
