// Stand-in for the document-vision native library's Java binding (SWIG wrappers of a native
// engine that is not in this build).
package com.ixrerex.jvision.jvcorejava.swig;

public class Size2i {
    private final int width;
    private final int height;

    public Size2i(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
