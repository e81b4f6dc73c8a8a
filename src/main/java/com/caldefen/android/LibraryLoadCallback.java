package com.caldefen.android;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.caldefen.android.vguard.VGuardFactory;

/**
 * Once the factory callback succeeds, loads a native library through ReLinker.
 */
public final class LibraryLoadCallback extends VGuardFactory.Callback {
  public static final byte[] encodedStrings = {29, 7, -101, 90, 3, -5, -4, 6, 6};
  public VGuardFactory factory;
  public Context context;
  public VGuardFactory.Callback callback;


  public LibraryLoadCallback(VGuardFactory factory, Context context, VGuardFactory.Builder builder, Context libraryContext, LoadCallback callback) {
    factory.super(context, builder);
    this.factory = factory;
    this.context = libraryContext;
    this.callback = callback;
  }

  @Override
  public final void success() {
    // force() makes ReLinker reload even if the library was seen before. The outcome goes to the
    // stored callback.
    ReLinker.log(VGuardFactory.getRelinkLogger(this.factory)).force().loadLibrary(this.context, decodeString(), this.callback);
  }

  /**
   * Produces 6 bytes. It starts at 99 and adds data[position] + 2 per step, with position starting
   * at 4.
   */
  private static String decodeString() {
    byte[] data = encodedStrings;
    byte[] bytes = new byte[6];
    int position = 4;
    int value = 99;
    int count = 0;
    while (true) {
      bytes[count] = (byte) value;
      if (++count == 6) {
        return new String(bytes, 0).intern();
      }
      value = value + data[position] + 2;
      position++;
    }
  }
}
