package com.caldefen.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.WindowManager;

/**
 * Runnable that shows the owner's dialog and then schedules the owner's dismiss task.
 */
public final class DialogTask implements Runnable {
  public static final byte[] encodedStrings = {117, -18, -101, -95, -5, 8, -73, -10, 3, -16, -8, 3, 52, -74, 6, -12, -13, 74, -6,
      -8, 7};
  public final LocationEvent owner;

  public DialogTask(LocationEvent owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Without a context no dialog can be built, so the whole run is skipped.
    if (LocationEvent.getContext(this.owner) != null) {
      AlertDialog.Builder builder = (new AlertDialog.Builder(LocationEvent.getContext(this.owner))).setPositiveButton(LocationEvent.getButtonText(this.owner), new DialogButtonListener(this));
      Dialog dialog = builder.setTitle(LocationEvent.getTitle(this.owner)).setMessage(LocationEvent.getMessage(this.owner)).create();
      // Not cancelable, so only the positive button closes the dialog.
      dialog.setCancelable(false);
      dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);

      // A failed show is caught so that the dismiss task below is still posted.
      try {
        dialog.show();
      } catch (Exception e) {
        LocationEvent.getTag();
        new StringBuilder().append(decodeString(0, 0, 0).intern()).append(e.getMessage());
      }

      // The delay is 3500 ms. The post is skipped once clearHandler has nulled the handler.
      if (LocationEvent.getHandler(this.owner) != null) {
        LocationEvent.getHandler(this.owner).postDelayed(LocationEvent.getDismissTask(this.owner), 3500L);
      }

    }
  }

  // The arguments are not used; the decoded string is always the same.
  public static String decodeString(int first, int second, int third) {
    byte[] data = encodedStrings;
    byte[] bytes = new byte[18];
    int value = 45;
    int position = 3;
    int count = 0;
    while (true) {
      position++;
      bytes[count] = (byte) value;
      int next = count + 1;
      if (count == 17) {
        return new String(bytes, 0);
      }
      value = value - data[position] - 5;
      count = next;
    }
  }

}
