/*
 * Runs three checks on the running app. Each returns a caller-supplied int alteration with one bit
 * value XORed in on a positive finding: the app's ApplicationInfo debuggable flag, a
 * ReflectionHelper.scan result, and a match between a constructed reference object and values read
 * per entry from a reflective lookup. Class, method and field names for the reflection come from
 * decodeString over the shared stringData table, and several offset arguments are also read from
 * that table. The one-argument overloads pass 0. No static state is ever written, so the checks
 * can run in any order.
 */
package renverex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DebugDetector
{
    // Generated obfuscation
    private static int mask = 0xf1;
    /**
     * Every decodeString call reads this table, and many callers also take single entries from it
     * as offset arguments (for example stringData[372] - 1). Changing one byte can therefore
     * change both the decoded text and the offsets used to find other strings.
     */
    private static final byte[] stringData =
    {
        25, 56, 60, 88, 2, -9, 9, -13, 17, -19, 15, 34, -34, -13, -2, 11,
        3, -3, 6, 2, -19, 15, 9, -21, 21, 51, -69, 14, 2, -18,
        3, 9, -11, -5, 75, -53, -2, -13, -2, 70, -42, 35, 5, -9,
        -10, -34, -13, -2, 11, 3, -3, 6, 2, -19, 15, -13, 10,
        -14, 3, 6, 5, 54, -65, -4, 69, -22, -33, 3, -19, 14, -13,
        10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9, -6, 70,
        -66, 3, 63, -34, -17, -2, -8, 10, -6, 2, 28, -37, 8, -9,
        2, -15, 36, -17, -2, -8, 10, -6, 2, 28, -37, 8, -9, 2,
        -15, 33, -34, 19, -8, 5, 2, -17, 28, 35, 5, 0, -32, -34,
        9, -5, 11, -6, -7, 15, -11, 5, 45, -55, 5, 15, 36, -49,
        0, 17, -24, -10, 47, -33, 3, -19, 14, 0, 2, -13, 47, -44,
        1, 0, 9, 2, -17, 15, 1, -13, 10, -14, 3, 6, 5, 54,
        -53, -12, 1, -6, 15, -9, -6, 70, -66, 3, 63, -37, -22, 2,
        -7, 13, -19, -1, 3, 13, -11, 17, -4, -45, 10, -14, 3, 6,
        5, 68, -36, -33, 3, -19, 14, 59, -35, 18, -4, -45, 10, -14,
        3, 6, 5, 56, -23, 6, -24, 2, 2, -15, 36, -17, -2, -8,
        10, -6, 2, 23, -19, -12, 8, 10, 2, -7, 13, -19, -1, 3,
        13, -14, 2, -15, 43, -37, -5, -1, 19, -13, 11, -2, 2, -15,
        51, -47, 0, 4, 3, 6, 2, -19, 11, -6, 1, 37, -37, 8,
        -9, 2, -15, 36, -17, -2, -8, 10, -6, 2, 24, -20, -13, 13,
        -6, 2, -13, 9, -21, 21, -23, 74, -69, 14, 2, -18, 3, 9,
        -11, -5, 75, -51, -20, 1, 12, 58, -74, 67, 5, 0, 2, -42,
        35, 5, 0, -32, -34, 9, -5, 11, -6, -7, 15, -11, -13, 10,
        -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9, -6, 70, -21,
        -44, 1, -6, 15, -19, 4, 9, -21, 21, 51, -69, 14, 2, -18,
        3, 9, -11, -5, 75, -53, -2, -13, -2, 70, -21, -34, -13, -2,
        11, 3, -3, 6, 2, -19, 15, 31, -27, -2, -17, 5, -3, -7,
        -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9, -6,
        70, -66, 3, 63, -34, -17, -2, -8, 10, -6, 2, 24, -20, -13,
        13, -6, 2, -13, 42, -7, 5, -9
    };

    /**
     * Decodes a string from the encoded data. The first character is
     * valueOffset + 67; every following character is the previous one
     * minus the next byte of the data.
     */
    private static String decodeString(byte valueOffset, byte lengthOffset, short indexOffset)
    {
        // lengthOffset must be at most 37. At 38 the array is empty and the first store throws
        // ArrayIndexOutOfBoundsException. A larger value gives a negative size and
        // NegativeArraySizeException.
        final int    length = 38-lengthOffset;
        final byte[] string = new byte[length];

        int   value         = valueOffset + 67;

        // index is bumped before each subtraction, so the bytes read are stringData[411 -
        // indexOffset] through stringData[409 - indexOffset + length]. With indexOffset 400 and
        // length 3, that is entries 11 and 12. All of them must lie inside the array.
        int   index         = 410 - indexOffset;
        int   i             = 0;

        while (true)
        {
            // value is an int that keeps shrinking, and the cast keeps only its low 8 bits, so
            // each character is the running difference modulo 256.
            string[i] = (byte)value;

            index++;

            if (i == length - 1)
            {
                // The hibyte constructor maps each byte to a char in 0 to 255 with no charset
                // lookup. intern() makes repeated decodes of the same name share one instance.
                return new String(string, 0).intern();
            }

            i++;

            value -= stringData[index];
        }
    }

    /**
     * Returns whether the application has the <code>
     * android:debuggable</code> attribute set in the .apk manifest.
     * <br/>
     * This is a useful check to enable debug features only when the
     * package is debuggable.
     * @param context a context object for the current application.
     *                Its ApplicationInfo object is checked for being
     *                set to debuggable.
     * @return the alteration value, with bit 2 flipped if the
     *         application is debuggable.
     */
    public static int isDebuggable(Context context)
    throws Throwable
    {
        // Passing 0 means the result is exactly 2 when the debuggable flag is set and 0 otherwise.
        return isDebuggable(context, 0);
    }
    public static int isDebuggable(Context context, int alteration)
    throws Throwable
    {
        ApplicationInfo info;
        try
        {
            // Loads a class by its decoded name and invokes a no-argument method of it on context.
            // The result is cast to ApplicationInfo, so a different return type surfaces as a
            // ClassCastException from this line.
            info = (ApplicationInfo)Class.forName(decodeString((byte)(stringData[372] - 1), (byte)stringData[10], (short)90)).getMethod(decodeString((byte)stringData[101], (byte)(-stringData[278]), (short)(mask & 936)), (Class[])null).invoke(context, (Object[])null);
        }
        catch (Throwable e)
        {
            // Reflection wraps exceptions thrown by the invoked method in
            // InvocationTargetException. Rethrowing the cause hands the caller the original
            // exception instead.
            throw e.getCause();
        }

        // Only flag value 2 is kept before the XOR. With alteration 5, a debuggable app gives 2 ^
        // 5 = 7 and a non-debuggable app gives 0 ^ 5 = 5.
        return (info.flags & 2) ^ alteration;
    }


    /**
     * Checks whether a debugger is currently attached to the process.
     * <br/>
     * This is a useful check to disable security sensitive code when
     * a debugger is attached, or to enable debug features only when
     * a debugger is attached.
     *
     * @return the alteration value, with bit 1 flipped if the application
     *         believes it is being debugged, or bit 2 flipped if the
     *         check failed.
     */
    public static int isDebuggerConnected()
    {
        // With 0 the result is 1 on a finding, 2 on a failed check, and 0 otherwise. Both bits are
        // never set together.
        return isDebuggerConnected(0);
    }

    public static int isDebuggerConnected(int alteration)
    {
        try
        {
            ScanResults r = new ScanResults();

            // The scan gets a decoded name, a class loaded by decoded name, and an empty
            // ScanResults to fill. Either a true return or any entry left in r.findings counts as
            // a finding. A null Boolean fails on unboxing and lands in the catch below.
            if ((Boolean)ReflectionHelper.scan(
                decodeString(
                    (byte)(stringData[264] + 1),
                    (byte)(stringData[116]),
                    (short)267),
                    Class.forName(decodeString(
                        (byte)(stringData[372] - 1),
                        (byte)(-stringData[65]),
                        (short)356)), r) ||
                !r.findings.isEmpty()
            )
            {
                // XOR rather than OR, so a caller passing alteration 1 gets 0 back on a finding.
                alteration = alteration ^ 0x1;
            }
        }
        catch (Exception e)
        {
            // Only Exception is caught. An Error from the reflective load or the scan still
            // propagates to the caller.
            alteration = alteration ^ 0x2;
        }

        return alteration;
    }

    /**
     * Returns whether the application is signed with an android debug key.
     * <br/>
     * This is a useful check to ensure that applications running on a device are
     * signed with a release key.
     * @param context a context object for the current application.
     * @return the alteration value, with bit 1 flipped if the application is
     *         signed with an android debug key.
     */
    public static int isSignedWithDebugKey(Context context)
    {
        // Passing 0 makes the result 1 on a match and 0 otherwise, including on any failure.
        return isSignedWithDebugKey(context, 0);
    }

    public static int isSignedWithDebugKey(Context context, int alteration)
    {
        try
        {
            // This decoded text is the sole constructor argument at the next step. The resulting
            // object is the reference that each entry's value is compared against at the end of
            // the loop.
            String debugKeyName = decodeString((byte)(stringData[124]), (byte)(-stringData[131]), (short)222);

            Object debugKeyString;
            try
            {
                debugKeyString = Class.forName(decodeString((byte)0x27,
                                               (byte)stringData[124],
                                               (short)(stringData[124] | 0x7f)))
                                      .getDeclaredConstructor(String.class)
                                      .newInstance(debugKeyName);
            }
            catch (Throwable e) {
                throw e.getCause();
            }

            try
            {
                Class.forName(decodeString((byte)(stringData[372] - 1), (byte)stringData[10], (short)90))
                     .getMethod(decodeString((byte)stringData[101], (byte)stringData[24], (short)143), null)
                     .invoke(context, null);
            }
            catch (Throwable e)
            {
                throw e.getCause();
            }

            Object lookupTarget;
            try
            {
                // lookupTarget is the result of a no-argument method, found by decoded name,
                // invoked on context.
                lookupTarget = Class.forName(decodeString((byte)(stringData[372] - 1), (byte)stringData[10], (short)90))
                                    .getMethod(decodeString((byte)stringData[101], (byte)stringData[24], (short)143), null)
                                    .invoke(context, null);
            }
            catch (Throwable e)
            {
                throw e.getCause();
            }

            Object lookupKey;
            try
            {
                // lookupKey comes from a second no-argument method on context. It becomes the
                // String argument of the lookup below.
                lookupKey = Class.forName(decodeString((byte)(stringData[372] - 1), (byte)stringData[10], (short)90))
                                 .getMethod(decodeString((byte)stringData[101], (byte)stringData[277], (short)(mask & 960)), null)
                                 .invoke(context, null);
            }
            catch (Throwable e)
            {
                throw e.getCause();
            }

            Object lookupResult;
            try
            {
                // Invokes a (String, int) method on lookupTarget with lookupKey and the constant
                // 64. The returned object holds the array field read next.
                lookupResult = Class.forName(decodeString((byte)(stringData[372] - 1), (byte)stringData[42], (short)(-stringData[125])))
                                    .getMethod(decodeString((byte)stringData[101], (byte)stringData[277], (short)(stringData[277] | 288)),
                                        String.class, Integer.TYPE)
                                    .invoke(lookupTarget, lookupKey, 64);
            }
            catch (Throwable e)
            {
                throw e.getCause();
            }

            // Reads a public array field from lookupResult. An empty array skips the loop and
            // returns alteration unchanged. A null field throws at the loop and is absorbed by the
            // outer catch.
            Object[] entries = (Object[]) Class.forName(decodeString((byte)(stringData[372] - 1), (byte)stringData[97], (short)341))
                                               .getField(decodeString((byte)(mask & 60), (byte)stringData[95], (short)179))
                                               .get(lookupResult);

            for (Object entry : entries)
            {
                // The argument is decoded again on every pass. Its value does not depend on entry.
                String factoryArgument = decodeString((byte)stringData[24],
                                                      (byte)stringData[114],
                                                      (short)stringData[124]);

                Object streamReader;
                try
                {
                    // invoke with a null receiver, so the method found here must be static. It
                    // acts as a factory taking factoryArgument.
                    streamReader = Class.forName(decodeString((byte)0x27,
                                                             (byte)stringData[79],
                                                             (short)stringData[198]))
                                        .getMethod(decodeString((byte)stringData[101], (byte)(-stringData[373]), (short)170),
                                                  String.class)
                                        .invoke(null, factoryArgument);
                }
                catch (Throwable e)
                {
                    throw e.getCause();
                }

                byte[] entryBytes;
                try
                {
                    // Each entry supplies its own byte array through a no-argument method. Those
                    // bytes are wrapped in a stream so the reader from the factory can consume
                    // them.
                    entryBytes = (byte[]) Class.forName(decodeString((byte)(stringData[372] - 1), (byte)stringData[56], (short)(mask | 0x8)))
                                               .getMethod(decodeString((byte)(-stringData[140]), (byte)(-stringData[373]), (short)277),
                                                (Class<?>[]) null)
                                               .invoke(entry, (Object[]) null);
                }
                catch (Throwable e)
                {
                    throw e.getCause();
                }

                InputStream input = new ByteArrayInputStream(entryBytes);

                Object readResult;
                try
                {
                    readResult = Class.forName(decodeString((byte)0x27,
                                                  (byte)stringData[79],
                                                  (short)stringData[198]))
                                      .getMethod(decodeString((byte)stringData[101], (byte)stringData[116], (short)(stringData[116] | 0x184)),
                                                 InputStream.class)
                                      .invoke(streamReader, input);
                }
                catch (Throwable e)
                {
                    throw e.getCause();
                }

                Object comparedValue;
                try
                {
                    // A no-argument method on readResult yields the value compared with the
                    // reference object. equals is called on the reference, so a null comparedValue
                    // simply does not match.
                    comparedValue = Class.forName(decodeString((byte)0x27,
                                                  (byte)stringData[256],
                                                  (short)(stringData[256] | 0x181)))
                                         .getMethod(decodeString((byte)stringData[101], (byte)stringData[10], (short)299),
                                                 (Class<?>[]) null)
                                         .invoke(readResult, (Object[]) null);
                }
                catch (Throwable e)
                {
                    throw e.getCause();
                }

                if (debugKeyString.equals(comparedValue))
                {
                    alteration ^= 0x1;
                    // Stops at the first match, so the bit is flipped at most once however many
                    // entries match.
                    break;
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure leaves the value unchanged.
        }

        // Every rethrown cause from the inner blocks is absorbed by the outer catch, so this
        // method never throws.
        return alteration;
    }
}
