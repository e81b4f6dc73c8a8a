// Stand-in for the document-vision native library's Java binding (SWIG wrappers of a native
// engine that is not in this build): an ARGB image and the perspective warp, done in Java.
package com.ixrerex.jvision.jvcorejava.swig;

public class ImageSource {

    private final int width;
    private final int height;
    private final int[] pixels;

    public ImageSource(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int[] getPixels() {
        return pixels;
    }

    /**
     * Maps the quadrilateral with the given corners of src onto a dst-sized image: the quadrilateral
     * fills dst less the crop margins (left, right, top, bottom), and the margins show what lies
     * around it in src. Nearest-neighbour sampling; points outside src are 0.
     */
    public static ImageSource Warp(ImageSource src, float ulX, float ulY, float urX, float urY, float blX, float blY,
                                   float brX, float brY, float cropLeft, float cropRight, float cropTop, float cropBottom, Size2i dst) {
        // Projective map of the unit square onto the quadrilateral (0,0)->UL, (1,0)->UR, (1,1)->BR, (0,1)->BL.
        double sx = ulX - urX + brX - blX;
        double sy = ulY - urY + brY - blY;
        double a, b, c, d, e, f, g, h;
        if (sx == 0 && sy == 0) {
            a = urX - ulX; b = blX - ulX; c = ulX;
            d = urY - ulY; e = blY - ulY; f = ulY;
            g = 0; h = 0;
        } else {
            double dx1 = urX - brX, dx2 = blX - brX, dy1 = urY - brY, dy2 = blY - brY;
            double den = dx1 * dy2 - dx2 * dy1;
            g = (sx * dy2 - dx2 * sy) / den;
            h = (dx1 * sy - sx * dy1) / den;
            a = urX - ulX + g * urX; b = blX - ulX + h * blX; c = ulX;
            d = urY - ulY + g * urY; e = blY - ulY + h * blY; f = ulY;
        }

        int width = dst.getWidth();
        int height = dst.getHeight();
        double innerWidth = width - cropLeft - cropRight;
        double innerHeight = height - cropTop - cropBottom;
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            double v = (y + 0.5 - cropTop) / innerHeight;
            for (int x = 0; x < width; x++) {
                double u = (x + 0.5 - cropLeft) / innerWidth;
                double w = g * u + h * v + 1;
                int srcX = (int) Math.floor((a * u + b * v + c) / w);
                int srcY = (int) Math.floor((d * u + e * v + f) / w);
                if (srcX >= 0 && srcY >= 0 && srcX < src.width && srcY < src.height) {
                    out[y * width + x] = src.pixels[srcY * src.width + srcX];
                }
            }
        }
        return new ImageSource(width, height, out);
    }
}
