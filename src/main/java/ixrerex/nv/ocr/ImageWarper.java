/*
 * Produces perspective-corrected images of a card region by mapping the card's four corner points,
 * read from an ImageFrame, onto a rectangle with ImageSource.Warp. warpToAspect keeps the card's
 * width-to-height ratio at the width of the card rectangle. warpScaled enlarges the output by the
 * given fractions, adds an equal margin around the card, and writes the resulting size back into
 * the caller's Size. Both delegate to warpImage, which unpacks the corners, times and logs the
 * warp, and returns null if the warp throws.
 */
package ixrerex.nv.ocr;

import com.ixrerex.commons.camera.Size;
import com.ixrerex.commons.log.Log;
import com.ixrerex.jvision.jvcorejava.swig.ImageSource;
import com.ixrerex.jvision.jvcorejava.swig.Size2i;

public class ImageWarper {
    public static ImageSource warpToAspect(ImageSource src, ImageFrame card) {
        float[] cardBorders = card.getCardBorders();
        float originalAspect = (float) card.getCardWidth() / card.getCardHeight();
        int originalWidth = card.getCardRect().width();
        // Height comes from width and aspect, e.g. a 856x540 card (aspect about 1.585) with rect
        // width 400 gives (int)(400/1.585) = 252, truncated toward zero.
        int originalHeight = (int) (originalWidth / originalAspect);
        return warpImage(src, cardBorders, 0, 0, originalWidth, originalHeight);
    }

    /**
     * scaledSize is an out-parameter: its width and height are overwritten with the output size
     * that was used.
     */
    public static ImageSource warpScaled(ImageSource src, float scaleX, float scaleY, Size scaledSize, ImageFrame card) {
        float[] mCardBorders = card.getCardBorders();
        // Aspect of the enlarged area, so that the width and the height can grow by different
        // fractions.
        float newAspect = (float) card.getCardWidth() * (1 + scaleX) / ((float) card.getCardHeight() * (1 + scaleY));
        // Half the extra width goes to each side, e.g. rect width 400 with scaleX 0.2 gives a
        // 40-pixel margin and an output width of (int)(400*1.2) = 480.
        float cropAroundX = card.getCardRect().width() * scaleX / 2.f;
        float cropAroundY = card.getCardRect().height() * scaleY / 2.f;
        scaledSize.width = (int) (card.getCardRect().width() * (1 + scaleX));
        scaledSize.height = (int) (scaledSize.width / newAspect);
        return warpImage(src, mCardBorders, cropAroundX, cropAroundY, scaledSize.width, scaledSize.height);
    }

    /**
     * borders must hold at least eight floats, as x,y pairs in the order upper-left, upper-right,
     * bottom-left, bottom-right; a shorter array throws at the reads below, outside the try, so
     * the exception reaches the caller.
     */
    public static ImageSource warpImage(ImageSource src, float[] borders, float cropX, float cropY, int dstWidth, int dstHeight) {
        long start = System.currentTimeMillis();
        float ul_x = borders[0];
        float ul_y = borders[1];
        float ur_x = borders[2];
        float ur_y = borders[3];
        float bl_x = borders[4];
        float bl_y = borders[5];
        float br_x = borders[6];
        float br_y = borders[7];

        ImageSource result = null;
        try {
            // Each crop value is passed twice, so both parameters of each pair get the same
            // margin.
            result = ImageSource.Warp(src, ul_x, ul_y,
                    ur_x, ur_y,
                    bl_x, bl_y,
                    br_x, br_y,
                    cropX, cropX,
                    cropY, cropY, new Size2i(dstWidth, dstHeight));

            Log.d("TemplateMatcher","Image warping took " + (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
            // A failed warp is only logged, and the method then returns null, so callers must
            // check for null.
            Log.printStackTrace(e);
        }
        return result;
    }
}
