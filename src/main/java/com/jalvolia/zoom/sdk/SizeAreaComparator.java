/*
 * Orders sizes by pixel area, smallest first; Integer.compare cannot overflow the way subtracting
 * areas can.
 */
package com.jalvolia.zoom.sdk;

import android.util.Size;

import java.util.Comparator;

final class SizeAreaComparator implements Comparator<Size> {
  public final int compare(Size first, Size second) {
    return Integer.compare(first.getHeight() * first.getWidth(), second.getHeight() * second.getWidth());
  }
}
