/*
 * Checks the ZIP structure of the archive whose path comes from a reflected call on the Context
 * against fixed CRC32 values, and returns an int that encodes a pass or the reason for failure.
 * checkApk opens that file, reads the end-of-central-directory record, moves to the central
 * directory and walks its entries in order, checking each header and each entry's offset. Every
 * class and method name used by reflection is rebuilt at run time by decryptString from the shared
 * encryptedStrings table. Once the file is open, close is attempted before every return.
 */
package renverex.util;

import android.content.Context;

import java.io.RandomAccessFile;
import java.util.zip.CRC32;

/**
 * This class provides functionalities to check the integrity of the apk
 */
public class TamperDetector
{
    /**
     * Shared byte table read by decryptString and also indexed directly by checkApk to form
     * decryptString's arguments, so changing one entry can change several decoded names at once.
     */
    private static final byte[] encryptedStrings = new byte[] {
        53, -29, 3, -61, 4, -26, 16, 46, -64, -11, 60, -41, -20, -18, 5, -16, -3, 39, -39,
        -5, -7, -19, -5, 40, -40, -8, 2, -18, 5, -19, -2, 1, 0, 49, -58, -17, -4, -11, 10, -14, -11, 65, -26, -49,
        -4, -11, 10, -24, -1, 2, -14, 2, -18, 7, 9, -5, -11, 8, -1, -8, 25, -52, 4, -5, -18, 8, -1, -8, 12, -26,
        -12, -8, -7, 8, -1, -8, 22, -42, -11, 3, -3, -12, 41, -60, 0, 10, -19, -3, -20, 31, -22, -7, -13, 5, -11,
        -3, 29, -49, 6, -6, 16, -22, -24, 7
    };

    /**
     * Rebuilds a string of 24 - lengthKey characters: the first byte is firstChar + 97, and each
     * later byte k is the previous one minus encryptedStrings[offset + 4 + k] minus 5. For
     * example, lengthKey 22 gives two bytes; firstChar 0 gives 97 first, and a table entry of 1 at
     * offset + 5 would give 97 - 1 - 5 = 91 next. lengthKey must be under 24, and offset + 4 +
     * length - 1 must stay inside the table, or an array exception is thrown.
     */
    private static String decryptString (short lengthKey, int firstChar, byte offset) {
        int length = 24 - lengthKey;
        int index = offset + 4;
        byte[] data = encryptedStrings;
        byte[] chars = new byte[length];
        int last = length - 1;
        int current = firstChar + 97;
        int pos = 0;

        while(true) {
            // index advances before the first byte is written, so the first table entry read is at
            // offset + 5.
            ++index;
            chars[pos] = (byte)current;
            if(pos == last) {
                // The String(byte[], int) constructor with high byte 0 maps each stored byte b to
                // char (b & 0xff), so a computed 200, stored as -56, comes back as char 200;
                // intern returns the pooled instance.
                return (new String(chars, 0)).intern();
            }

            current = current - data[index] - 5;
            ++pos;
        }
    }

    /**
     * This check will check if all crc values match
     */
    public static int checkApk(Context context){
        // Delegates with checkByte 0, so the result is 0 on success and otherwise the bare failure
        // code: 1, 2, 3, 5, 6, 7 or 8.
        return checkApk(context, 0);
    }

    /**
     * Returns checkByte unchanged when all checks pass, otherwise checkByte XOR a failure code.
     */
    public static int checkApk(Context context, int checkByte){
        String apkPath;
        try{
            // Both the class name and the method name are decoded at run time; any failure here,
            // including the reflected call throwing, gives code 8 before any file is opened.
            Class<?> contextClass = Class.forName(decryptString((byte) encryptedStrings[31], (byte) encryptedStrings[32],
                (byte) encryptedStrings[76]));
            apkPath = (String) contextClass.getMethod(decryptString(encryptedStrings[98], encryptedStrings[98], (byte) 82))
                .invoke(context);
        }
        catch(Throwable err){
            return checkByte ^ 8;
        }

        RandomAccessFile apkFile;
        try{
            // The mode string passed to RandomAccessFile is decoded too; a null path, an
            // unopenable file or an invalid mode ends the check with code 8.
            apkFile = new RandomAccessFile(apkPath, decryptString((byte) (encryptedStrings[76] + 1),
                (byte) -encryptedStrings[35], (byte) -encryptedStrings[61]));
        }
        catch(Throwable err){
            return checkByte ^ 8;
        }

        // Two labelled blocks route failures: break eocdMismatch leads to the code-1 exit and
        // break failed to the code-8 exit, and both try to close the file first.
        failed: {
            eocdMismatch: {
                CRC32 crcCheck;
                byte[] fileHeader;
                int value;
                int prevEntry;
                // Every step in this try goes through reflection on a class named by a decoded
                // string, so any lookup, invocation or unboxing failure breaks to failed and gives
                // code 8.
                try{
                    //The end of central directory record without a comment is 22 bytes long
                    long lastEntry = (Long) Class.forName(decryptString((byte) encryptedStrings[32], (byte) encryptedStrings[54],
                            (byte) encryptedStrings[48]))
                        .getMethod(decryptString((byte) -encryptedStrings[13], (byte) -encryptedStrings[9],
                            (byte) ((byte) -encryptedStrings[9] << 2)))
                        .invoke(apkFile) - 22L;
                    // This long-argument call is made with lastEntry here and again with value2
                    // later, each time before a group of reads.
                    Class.forName(decryptString((byte) encryptedStrings[32], (byte) encryptedStrings[54], (byte) encryptedStrings[48]))
                        .getMethod(decryptString((byte) -encryptedStrings[12], (byte) -encryptedStrings[13], (byte) encryptedStrings[33]),
                            long.class)
                        .invoke(apkFile, new Object[] {lastEntry});

                    crcCheck = new CRC32();
                    fileHeader = new byte[8];
                    Class.forName(decryptString((byte) encryptedStrings[32], (byte) encryptedStrings[54], (byte) encryptedStrings[48]))
                        .getMethod(decryptString((byte) (encryptedStrings[6] - 1), (byte) -encryptedStrings[35],
                            (byte) -encryptedStrings[61]), byte[].class)
                        .invoke(apkFile, new Object[] {fileHeader});
                    crcCheck.update(fileHeader);
                    // The first 8 bytes of the end record must hash to one fixed CRC32 value; any
                    // other value exits with code 1.
                    if (crcCheck.getValue() != 2844092735L) {
                        break eocdMismatch;
                    }

                    //Number of entries in the central directory, stored little endian
                    value = Short.reverseBytes((Short) Class.forName(decryptString((byte) encryptedStrings[32],
                            (byte) encryptedStrings[54], (byte) encryptedStrings[48]))
                        .getMethod(decryptString((byte) (encryptedStrings[6] - 1), (byte) -encryptedStrings[35],
                            (byte) encryptedStrings[10]))
                        .invoke(apkFile));
                    ((Integer) Class.forName(decryptString((byte) encryptedStrings[32], (byte) encryptedStrings[54],
                            (byte) encryptedStrings[48]))
                        .getMethod(decryptString((byte) (encryptedStrings[6] - 1), (byte) -encryptedStrings[13], (byte) 74),
                            int.class)
                        .invoke(apkFile, new Object[] {6})).intValue();

                    //Offset of the central directory, stored little endian
                    long value2 = Integer.reverseBytes((Integer) Class.forName(decryptString((byte) encryptedStrings[32],
                            (byte) encryptedStrings[54], (byte) encryptedStrings[48]))
                        .getMethod(decryptString((byte) -encryptedStrings[35], (byte) -encryptedStrings[35],
                            (byte) ((byte) -encryptedStrings[35] << 2)))
                        .invoke(apkFile));
                    // value2 is the central directory offset after Integer.reverseBytes turns the
                    // little-endian field around; the int-argument call with 6 just before has its
                    // result discarded, and 6 here and 20 and 12 below match the byte gaps between
                    // the fields read in the ZIP record layouts.
                    Class.forName(decryptString((byte) encryptedStrings[32], (byte) encryptedStrings[54], (byte) encryptedStrings[48]))
                        .getMethod(decryptString((byte) -encryptedStrings[12], (byte) -encryptedStrings[13], (byte) encryptedStrings[33]),
                            long.class)
                        .invoke(apkFile, new Object[] {value2});
                    // A negative prevEntry means no entry has been checked yet; after the first
                    // entry it holds that entry's offset and is never updated again.
                    prevEntry = -1;
                }
                catch(Throwable err){
                    break failed;
                }

                try{
                    // value counts the entries down; a count of zero skips the loop and returns
                    // checkByte unchanged.
                    while (value-- > 0){
                        int entryOffset;
                        long entryCrc;
                        entryMismatch: {
                            try{
                                Class.forName(decryptString((byte) encryptedStrings[32], (byte) encryptedStrings[54],
                                        (byte) encryptedStrings[48]))
                                    .getMethod(decryptString((byte) (encryptedStrings[6] - 1), (byte) -encryptedStrings[35],
                                        (byte) -encryptedStrings[61]), byte[].class)
                                    .invoke(apkFile, new Object[] {fileHeader});
                                crcCheck.reset();
                                crcCheck.update(fileHeader);
                                // The first 8 bytes of each central directory header must hash to
                                // one fixed CRC32 value; otherwise the entryMismatch path closes
                                // the file and returns code 2.
                                if (crcCheck.getValue() != 1388741895L){
                                    break entryMismatch;
                                }
                                ((Integer) Class.forName(decryptString((byte) encryptedStrings[32], (byte) encryptedStrings[54],
                                        (byte) encryptedStrings[48]))
                                    .getMethod(decryptString((byte) (encryptedStrings[6] - 1), (byte) -encryptedStrings[13],
                                        (byte) 74), int.class)
                                    .invoke(apkFile, new Object[] {20})).intValue();
                                short nameLen = (Short) Class.forName(decryptString((byte) encryptedStrings[32],
                                        (byte) encryptedStrings[54], (byte) encryptedStrings[48]))
                                    .getMethod(decryptString((byte) (encryptedStrings[6] - 1), (byte) -encryptedStrings[35],
                                        (byte) encryptedStrings[10]))
                                    .invoke(apkFile);
                                // A reversed length with its top bit set is negative, so the
                                // allocation throws and the check ends with code 8.
                                byte[] fileName = new byte[Short.reverseBytes(nameLen)];
                                ((Integer) Class.forName(decryptString((byte) encryptedStrings[32], (byte) encryptedStrings[54],
                                        (byte) encryptedStrings[48]))
                                    .getMethod(decryptString((byte) (encryptedStrings[6] - 1), (byte) -encryptedStrings[13],
                                        (byte) 74), int.class)
                                    .invoke(apkFile, new Object[] {12})).intValue();
                                // entryOffset is the little-endian 4-byte field read after
                                // skipping 12 bytes; only it and entryCrc are used in the
                                // comparisons below.
                                entryOffset = Integer.reverseBytes((Integer) Class.forName(decryptString(
                                        (byte) encryptedStrings[32], (byte) encryptedStrings[54], (byte) encryptedStrings[48]))
                                    .getMethod(decryptString((byte) -encryptedStrings[35], (byte) -encryptedStrings[35],
                                        (byte) ((byte) -encryptedStrings[35] << 2)))
                                    .invoke(apkFile));
                                Class.forName(decryptString((byte) encryptedStrings[32], (byte) encryptedStrings[54],
                                        (byte) encryptedStrings[48]))
                                    .getMethod(decryptString((byte) (encryptedStrings[6] - 1), (byte) -encryptedStrings[35],
                                        (byte) -encryptedStrings[61]), byte[].class)
                                    .invoke(apkFile, new Object[] {fileName});
                                //the crc covers the header bytes and the filename
                                crcCheck.update(fileName);
                                entryCrc = crcCheck.getValue();
                            }
                            catch(Throwable err){
                                break failed;
                            }
                            // The first entry is accepted only with one exact CRC, otherwise code
                            // 3, and its offset becomes the reference for every later entry.
                            if (prevEntry < 0){
                                //the first entry must be the expected one
                                if (entryCrc != 3286905046L){
                                    apkFile.close();
                                    return checkByte ^ 3;
                                }
                                prevEntry = entryOffset;
                            }
                            else if (entryCrc != 2305745111L && entryCrc != 4254087999L && entryCrc != 3845907709L){
                                if (entryOffset < 0){
                                    apkFile.close();
                                    return checkByte ^ 6;
                                }
                                if (entryOffset > prevEntry){
                                    apkFile.close();
                                    return checkByte ^ 7;
                                }
                            }
                            else if (entryOffset < prevEntry){
                                apkFile.close();
                                return checkByte ^ 5;
                            }
                            // continue skips the code-2 exit that follows the labelled block.
                            continue;
                        }
                        apkFile.close();
                        return checkByte ^ 2;
                    }
                    apkFile.close();
                    // Every counted entry passed, so checkByte comes back unchanged.
                    return checkByte;
                }
                catch(Throwable err){
                    // Reached when a close inside the loop throws, because the inner catch handles
                    // every other failure; the result is code 8.
                    return checkByte ^ 8;
                }
            }
            // Reached only by break eocdMismatch, so the result is code 1 unless closing throws.
            try{
                apkFile.close();
                return checkByte ^ 1;
            }
            catch(Throwable err){
                return checkByte ^ 8;
            }
        }
        try{
            apkFile.close();
        }
        catch(Throwable err){
            //the check has already failed
        }
        // Reached through break failed after a reflective or read failure; code 8 is returned
        // whether or not the close succeeded.
        return checkByte ^ 8;
    }
}
