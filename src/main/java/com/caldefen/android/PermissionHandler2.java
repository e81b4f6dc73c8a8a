package com.caldefen.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.vguard.VGuardFactory;

import java.util.concurrent.RejectedExecutionException;

/**
 * Handles a permission result by queuing a PermissionTask on a SerialWorker.
 */
public final class PermissionHandler2 implements VGuardManager.PermissionCallback2 {
  public static int seed = 22;
  public static final byte[] encodedStrings = {88, 118, 11, 106, -12, 16, -1, -8, -3, 15, -82, -14, 47, -19, 18, -13, -22, 21, 14,
      -12, 7, -1, 14, -14, -19, 19, 16, 2, -4, -42, 52, -18, -1, 19, 0, -4, 4, -81, 72, 9, 6, -83, 83, -12, 6, -4,
      -1, 18, -14, 0, -67};

  public final VGuardFactory.Builder builder;
  public final Context context;

  public PermissionHandler2(VGuardFactory.Builder builder, Context context) {
    this.builder = builder;
    this.context = context;
  }

  @Override
  public final void onPermissionResult(PermissionResponse response, String permission) {
    try {
      // Queuing happens while holding the VGuardManager class lock, so concurrent results queue
      // one at a time.
      synchronized (VGuardManager.class) {
        byte[] data = encodedStrings;
        decodeString(-data[4], seed >>> 2, -data[7]).intern();
        new StringBuilder().append(decodeString(data[25], data[34], -data[6]).intern()).append(this.builder.getRetriesTime());
        (new SerialWorker()).executeTask(new PermissionTask(this, response, permission));
      }
    } catch (RejectedExecutionException e) {
      byte[] data = encodedStrings;
      decodeString(-data[4], seed >>> 2, -data[7]).intern();
      new StringBuilder().append(decodeString(data[34], data[17], data[34]).intern()).append(e.getMessage());
      // Retries on the main looper after getRetriesWaitTime until nextRequestId exceeds
      // getRetriesTime. After that the rejection is reported.
      if (VGuardManager.nextRequestId() > this.builder.getRetriesTime()) {
        VGuardManager.reportException(this.context, e);
      } else {
        (new Handler(Looper.getMainLooper())).postDelayed(new RetryTask(this), this.builder.getRetriesWaitTime());
      }
    } catch (Exception e) {
      VGuardManager.reportException(this.context, e);
    } finally {
      // The config lock is released on every path, including before a scheduled retry runs.
      VGuardManager.getConfigLock().release();
    }

  }

  /**
   * Length is lengthOffset + 8. The first byte is 118 - start*4; each later byte adds
   * data[position] - 1, with position starting at 23 - offset.
   */
  public static String decodeString(int offset, int lengthOffset, int start) {
    int position = 22 - offset;
    byte[] data = encodedStrings;
    int value = 118 - start * 4;
    int length = lengthOffset + 8;
    byte[] bytes = new byte[length];
    int last = length - 1;
    int count = 0;
    while (true) {
      bytes[count] = (byte) value;
      int next = count + 1;
      position++;
      if (count == last) {
        return new String(bytes, 0);
      }
      value = value + data[position] - 1;
      count = next;
    }
  }

}
