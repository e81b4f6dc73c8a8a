package ixrerex.nv.ocr;

import android.graphics.Rect;

/**
 * A document card found in a camera frame: its four corners in the frame (x,y pairs: upper-left,
 * upper-right, bottom-left, bottom-right) and the card's own size, whose ratio the card has.
 */
public class ImageFrame {

    private final float[] cardBorders;
    private final int cardWidth;
    private final int cardHeight;

    public ImageFrame(float[] cardBorders, int cardWidth, int cardHeight) {
        this.cardBorders = cardBorders;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
    }

    public float[] getCardBorders() {
        return cardBorders;
    }

    public int getCardWidth() {
        return cardWidth;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    /**
     * The smallest rectangle of the frame that holds the card's corners.
     */
    public Rect getCardRect() {
        // Starts outside every real coordinate so that the first corner sets all four edges. It
        // uses -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        // Reads exactly the first four x,y pairs, so cardBorders needs at least 8 values; any more
        // are ignored.
        for (int i = 0; i < 8; i += 2) {
            left = Math.min(left, cardBorders[i]);
            right = Math.max(right, cardBorders[i]);
            top = Math.min(top, cardBorders[i + 1]);
            bottom = Math.max(bottom, cardBorders[i + 1]);
        }
        // Each edge is rounded on its own; for example, left 10.4 and right 99.6 give 10 and 100.
        return new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }
}
