package com.caldefen.android;

import android.content.Intent;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.MemoryConfiguration;
import com.caldefen.android.vguard.VGException;

import vkey.android.vos.VosWrapper;

/**
 * Runnable for VOS Starting
 */
public final class VosStarter implements Runnable {
  public static int seed = 146;
  public static final byte[] encodedStrings = {80, 126, 61, -49, 72, -59, -15, 19, -18, 13, 67, -68, -16, -8, 8, -5, 4, 78, -78,
      -3, 10, -2, 42, 25, -36, -16, -8, 8, -5, 4, -17, 17, -3, 10, -2, -27, 16, -2, -4, 4, 11, -12, 10, 5, -21,
      74, -52, -14, 9, -15, 2, 5, 4, 53, -73, 14, -15, 19, -18, 13, 53, -41, 6, -5, -13, 12, 12, 3, -4, -22, -48,
      -8, 8, -5, 4, -35, 12, 68, -87, 72, -67, -5, 82, -70, -14, -1, 55, 25, -87, 72, -67, -5, 82, -84, -2, 18,
      -18, -3, 83, -71, 4, -9, -4, -10, 2, 12, 68, -9, 6, -5, 82, -83, 12, -16, -2, 2, 3, 77, -68, -13, 10, -2,
      42, 25, -19, 1, -2, 4, 1, 7, -14, 43, -32, 3, -20, -2, 2, 12, 42, 25, -35, 12, 68, -87, 72, -67, -5, 82,
      -70, -14, -1, 55, 25, -77, 2, 5, -3, -10, -6, 13, 68, -78, 3, -11, -1, 9, -6, 6, 9, 1, -8, 12, -20, -2, 2,
      12, 68, -71, -4, -4, 6, 68, -76, 5, -21, 62, 25, -35, 12, 68, -87, 72, -67, -5, 56, 25, -84, -2, 18, -18,
      -3, 10, -6, 6, 70, -87, 72, -67, -5, 82, -88, 13, -12, 11, 71, -37, -2, -2, 4, -21, 8, -9, 51, -78, 7, -9,
      -3, -4, -8, 88, -68, -13, 0, 7, -4, 1, -15, 2, 16, -20, 10, -7, 0, 40, -35, -5, 50, -84, -2, 18, -18, -3,
      83, -71, 4, -9, -4, -10, 2, 12, -48, -8, 8, -5, 4, 78, -46, -35, 10, -2, 68, -30, 28, 14, -47, 19, -18, 13,
      54, -64, 2, 2, 0, 1, -23, 21, -10, 6, 1, -1, -4, -3, 1, -1, -4, -1, 1, -1, -4, 0, 1, -1, -4, 1, -35, 12, 68,
      -87, 72, -67, -5, 82, -70, -14, -1, 55, 25, -77, 2, 5, -3, -10, -6, 13, 68, -84, 9, 1, -8, 8, -14, 81, -68,
      -3, -14, -3, 83, -78, 3, -11, 5, 11, -20, 16, -6, 1, -1, -4, 2, -22, -5, 7, 68, -85, 18, -11, 5, -10, 77,
      -85, 4, 78, -84, -2, 18, -18, -3, 83, -55, 40, -35, -5, 23, 26, -38, 77, -78, 25, -34, 18, -18, -3, 29, -26,
      -5, 30, -21, -11, 12, 3, -4, 55, 11, -83, -4, 6, 69, -2, -35, 12, 68, -87, 72, -67, -5, 82, -70, -14, -1,
      55, 25, -77, 2, 5, -3, -10, -6, 13, 68, -81, 14, -3, -9, 9, -7, 1, 68, -79, 12, -13, 7, 68, -78, 3, -11, 5,
      11, -20, 16, -6, -25, -9, -3, -4, -8, 53, -45, 0, 7, -4, 1, -15, 2, 16, -20, 10, -7, 0, 77, -46, -35, 10,
      -2, 68, -30, 28, -35, 12, 68, -87, 72, -67, -5, 56, 25, -84, -2, 18, -18, -3, 10, -6, 6, 70, -87, 72, -67,
      -5, 82, -88, 13, -12, 11, 71, -41, -2, 1, -2, 39, -78, 7, -9, -3, -4, -8, 88, -68, -13, 0, 7, -4, 1, -15, 2,
      16, -20, 10, -7, 0, -19, 1, -2, 4, 1, 7, -14, 38, -27, -21, 62, 25, -35, 12, 68, -87, 72, -67, -5, 82, -70,
      -14, -1, 55, 25, -77, 2, 5, -3, -10, -6, 13, 68, -68, -13, -4, -1, -4, 4, -5, 14, 0, 40, -35, -5, 50, -39,
      -28, -9, -4, 6, 0, 67, -88, 13, -12, 11, 71, -53, -31, -4, 1, -2, 83, -52, -34, 4, -4, 16, -7, 1, 68, -38,
      -46, -1, 2, -4, 67, -19, 1, -2, 4, 1, 7, -14, 40, -28, 41, 25, 72, -59, -15, 19, -18, 13, 67, -68, -16, -8,
      8, -5, 4, 78, -78, -3, 10, -2, 42, 25, -36, -16, -8, 8, -5, 4, -17, 17, -3, 10, -2, -27, 14, -2, -2, 10, 5,
      -21, 74, -52, -14, 9, -15, 2, 5, 4, 53, -73, 14, -15, 19, -18, 13, 53, -25, -4, -10, 4, -11, 21, -18, 12,
      -27, 12, 12, -16, -2, 2, 3, -18, 27, -13, 10, -2};
  public VGuardManager owner;
  public byte[] data;

  /**
   * data is the startup payload handed to the native startVOS call.
   */
  public VosStarter(VGuardManager owner, byte[] data) {
    this.owner = owner;
    this.data = data;
  }

  @Override
  public final void run() {
    try {
      byte[] table = encodedStrings;
      int start = -table[132];
      AppConfig.databaseHandler.addRecord(VGuardManager.getAppId(), decodeString(start, start, 269), false);

      // Single-slot array so the native start call can return key bytes in keyHolder[0].
      byte[][] keyHolder = {VGuardManager.getSecret(this.owner)};

      AppConfig.databaseHandler.addRecord(VGuardManager.getAppId(), decodeString(-table[24], table[385], 203) + VGuardManager.getMemoryConfiguration(this.owner).toString(), false);

      long result;
      int startResult;
      // HIGH memory passes explicit sizes: 16777216 = 16*1024*1024 and 1048576 = 1024*1024. Other
      // configurations use the native defaults.
      if (VGuardManager.getMemoryConfiguration(this.owner) == MemoryConfiguration.HIGH) {
        AppConfig.databaseHandler.addRecord(VGuardManager.getAppId(), decodeString(table[498], table[67], 177), false);
        startResult = VGuardManager.getFeedback(this.owner).vosWrapper.startVOS(16777216, 1048576, this.data, VGuardManager.getKey(this.owner), VGuardManager.getSessionCounters(this.owner), VGuardManager.getLockCounters(this.owner), keyHolder);
      } else {
        AppConfig.databaseHandler.addRecord(VGuardManager.getAppId(), decodeString(table[498], table[232], table[232] | 0x1c8), false);
        startResult = VGuardManager.getFeedback(this.owner).vosWrapper.startVOS(this.data, VGuardManager.getKey(this.owner), VGuardManager.getSessionCounters(this.owner), VGuardManager.getLockCounters(this.owner), keyHolder);
      }

      // A negative result means startup failed; the branches below rely on that sign.
      result = (long) startResult;
      decodeString(table[131], -table[578], 294);
      decodeString(-table[446], table[606], 370);
      new StringBuilder().append(decodeString(table[117], table[243], 535)).append(result);

      int cryptoMode = VosWrapper.getInstance(VGuardManager.getContext()).getCryptoMode();
      AppConfig.databaseHandler.addRecord(VGuardManager.getAppId(), decodeString(table[373], table[131], table[131] | 0x154) + cryptoMode, false);
      decodeString(table[373], table[222], 573);
      new StringBuilder().append(decodeString(table[373], table[131], table[131] | 0x154)).append(cryptoMode);

      // Crypto mode 1 keeps the whole returned key. Any other mode keeps only its first 16 bytes,
      // so keyHolder[0] must hold at least 16 bytes or arraycopy throws.
      if (cryptoMode == 1) {
        VGuardManager.setKeyBytes(this.owner, keyHolder[0]);
        decodeString(-table[446], table[606], 370);
        decodeString(table[117], table[285], -table[75]);
      } else {
        byte[] b = keyHolder[0];
        VGuardManager.setKeyBytes(this.owner, new byte[16]);
        System.arraycopy(b, 0, VGuardManager.getKeyBytes(this.owner), 0, 16);
        decodeString(-table[446], table[606], 370);
        decodeString(table[117], table[95], table[95] | 0x26d);
      }
      decodeString(-table[446], table[606], 370);
      new StringBuilder().append(decodeString(table[45], -table[215], seed | 0x149)).append(new String(Utility.encode(VGuardManager.getKeyBytes(this.owner))));
      // Known negative codes (-8, -1005, -1006, -1007, -1008) each get their own error message and
      // record. Any other negative code is reported with the number itself as the message.
      if (result < 0L) {
        decodeString(-table[446], table[606], 370);
        decodeString(-table[446], table[498], 400);
        AppConfig.databaseHandler.addRecord(VGuardManager.getAppId(),
                decodeString(table[498], table[372], 568) + result + decodeString(table[232], table[194], 601), false);
        decodeString(-table[446], table[606], 370);
        int keyStart = table[131] + 1;
        new StringBuilder().append(decodeString(58, keyStart, keyStart | 0x50)).append(new String(Utility.encode(VGuardManager.getKey(this.owner))));
        decodeString(-table[446], table[606], 370);
        new StringBuilder().append(decodeString(58, -table[446], -table[266])).append(VGuardManager.getSessionCounters(this.owner)[0]);
        decodeString(-table[446], table[606], 370);
        new StringBuilder().append(decodeString(58, table[243], 519)).append(VGuardManager.getLockCounters(this.owner)[0]);
        if (result == -8L) {
          VGuardManager.notifyError(this.owner, new VGException(decodeString(table[48], -table[46], 355)));
          AppConfig.databaseHandler.addRecord(VGuardManager.getAppId(), decodeString(-table[446], -table[134], table[82]), false);
        } else if (result == -1005L) {
          VGuardManager.notifyError(this.owner, new VGException(decodeString(table[48], -table[46], 347)));
          AppConfig.databaseHandler.addRecord(VGuardManager.getAppId(), decodeString(table[498], -table[6], 339), false);
        } else if (result == -1006L) {
          VGuardManager.notifyError(this.owner, new VGException(decodeString(table[48], -table[46], 351)));
          AppConfig.databaseHandler.addRecord(VGuardManager.getAppId(), decodeString(table[498], table[55], 245), false);
        } else if (result == -1007L) {
          VGuardManager.notifyError(this.owner, new VGException(decodeString(table[48], -table[46], 298)));
          AppConfig.databaseHandler.addRecord(VGuardManager.getAppId(), decodeString(table[498], table[272], seed | 0x165), false);
        } else if (result == -1008L) {
          VGuardManager.notifyError(this.owner, new VGException(decodeString(table[48], -table[46], 343)));
          AppConfig.databaseHandler.addRecord(VGuardManager.getAppId(), decodeString(table[498], table[373], 112), false);
        } else {
          VGuardManager.notifyError(this.owner, new VGException("" + result));
        }
      } else if (VGuardManager.getFactoryBuilder() != null) {
        this.owner.allowsArbitraryNetworking(VGuardManager.getFactoryBuilder().isAllowsArbitraryNetworking());
      }

      // The intent carrying the result is sent on success and failure alike.
      VGuardManager.setIntent(this.owner, new Intent(decodeString(table[117], table[272], 601)));
      VGuardManager.getIntent(this.owner).putExtra(decodeString(table[117], table[31], table[232]), result);
      VGuardManager.startIntentFor(this.owner, VGuardManager.getIntent(this.owner));

      // The periodic check also receives the raw result, negative or not.
      this.owner.runPeriodicCheck(result);
    } catch (Exception e) {
      VGuardManager.notifyError(this.owner, new VGException(e));
    }

  }

  /**
   * Length is 57 - lengthOffset. The first byte is start + 41; each later byte subtracts
   * table[position] + 1, with position starting at 643 - index.
   */
  public static String decodeString(int start, int lengthOffset, int index) {
    int length = 57 - lengthOffset;
    int position = 642 - index;
    int value = start + 41;
    byte[] table = encodedStrings;
    byte[] bytes = new byte[length];
    int count = 0;
    while (true) {
      position++;
      int next = count + 1;
      bytes[count] = (byte) value;
      if (next == length) {
        return new String(bytes, 0).intern();
      }
      value = value - table[position] - 1;
      count = next;
    }
  }
}
