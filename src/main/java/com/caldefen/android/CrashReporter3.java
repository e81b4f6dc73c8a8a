package com.caldefen.android;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

/**
 * Uncaught-exception handler that saves the throwable's report through VTrackWebService.
 */
public final class CrashReporter3 implements Thread.UncaughtExceptionHandler {

  public VGuardManager owner;

  public CrashReporter3(VGuardManager owner) {
    this.owner = owner;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    byte[] data = encodedKey;
    byte first = data[51];
    decodeString(first, first | 0x30, data[13] - 1).intern();

    // mask is -456 - -675 = 219, so 63 & 219 = 27.
    int n = 63 & mask;
    int offset = data[13] - 1;
    decodeString(n, offset, offset).intern();
    byte second = data[51];
    decodeString(second, second | 0x30, data[13] - 1).intern();
    (new StringBuilder()).append(decodeString(data[13] - 1, -data[14], -data[54]).intern()).append(thread.getName());
    (new VTrackWebService()).saveStacktrace(ErrorReport.buildErrorReport(throwable).toString(), VGuardManager.getContext());
    byte third = data[51];
    decodeString(third, third | 0x30, data[13] - 1).intern();
    int last = 63 & mask;
    byte fifth = data[5];
    decodeString(last, fifth, fifth).intern();
  }

  /**
   * Length is lengthOffset + 8. The first byte is 86 - start; each later byte adds
   * encodedKey[position] + 5, with position starting at 57 - index.
   */
  public static String decodeString(int lengthOffset, int index, int start) {
    int length = lengthOffset + 8;
    int value = 86 - start;
    int position = 57 - index;
    byte[] bytes = new byte[length];
    int count = 0;
    while (true) {
      bytes[count] = (byte) value;
      if (count == -1 + length) {
        return new String(bytes, 0);
      }
      ++count;
      int step = encodedKey[position];
      ++position;
      value = value + step + 5;
    }
  }

  public static int mask = -456 - -675;
  public static final byte[] encodedKey = {84, -125, 59, -26, -20, 41, -25, 12, -19, -28, 15, 8, -18, 1, -7, 8, -5, -5, -5, -5,
      -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
      -5, -5, -5, 15, 5, -18, -9, -2, -47, -31, -20, -44, 77, -18, 6, -6, -2, -3, -76, -5, -5, -5, -5, -5, -5, -5,
      -5, 8, -31, 30, 25, 15, -7, -19, -74, 8, -5, -5, -5, -5, -5, -5, -5, -5};

}
