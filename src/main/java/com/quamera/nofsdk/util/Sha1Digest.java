/*
 * Computes a SHA-1 digest over the first inputLen bytes of an array. digest places the padding
 * (the leftover bytes, a 0x80 byte and the bit length) into one or two trailing blocks. It runs
 * each 64-byte block through the 80-word schedule and 80 rounds and folds the result into hash0 to
 * hash4, whose values are written big-endian into 20 bytes. Because the chaining values and the
 * output buffer are fields, an instance gives a standard digest only on its first call, and it
 * returns its own buffer rather than a new array.
 */
package com.quamera.nofsdk.util;

import java.util.Arrays;

/**
 * SHA-1 message digest over the first inputLen bytes of the input.
 */
public final class Sha1Digest {

    public int temp;
    public int regA;
    public int regB;
    public int regC;
    public int regD;
    public int regE;

    public int[] schedule = new int[80];
    public int[] block = new int[16];

    public byte[] digestOutput = new byte[20];

    public int totalBlocks;
    public int fullBlocks;

    public int[] extraBlockWords;
    public int[] lengthWords = new int[16];

    /**
     * These are the standard SHA-1 initial chaining values written as signed ints. digest adds
     * each block's result into them and never resets them.
     */
    public int hash0 = 1732584193;
    public int hash1 = -271733879;
    public int hash2 = -1732584194;
    public int hash3 = 271733878;
    public int hash4 = -1009589776;


    public byte[] digest(byte[] input, int inputLen) {
        // Working on a copy leaves the caller's array untouched. An inputLen larger than
        // input.length makes the arraycopy below throw.
        byte[] messageBytes = Arrays.copyOf(input, input.length);
        byte[] residualBytes = new byte[64];
        int messageBits = inputLen * 8;

        this.fullBlocks = inputLen / 64;
        int residualIndex = this.fullBlocks * 64;
        // For example, inputLen 130 gives fullBlocks 2, residualIndex 128 and residualByteCount 2.
        int residualByteCount = inputLen - residualIndex;
            
        int residualBitCount = residualByteCount * 8;
        this.totalBlocks = this.fullBlocks + 1;

        int idx;
        
        for(idx = 0; idx < 64; ++idx) {
            residualBytes[idx] = 0;
        }

        System.arraycopy(messageBytes, residualIndex, residualBytes, 0, residualByteCount);
        // Appends the 0x80 marker right after the leftover bytes; residualByteCount is at most 63,
        // so this index always fits.
        residualBytes[residualByteCount] = -128;
            
        // More than 447 bits means 56 or more leftover bytes, which leaves no room for both the
        // marker and the length in one block. With 60 leftover bytes, the data and marker form an
        // extra block, the length goes alone into a further block, and totalBlocks becomes
        // fullBlocks + 2. With 55 leftover bytes, everything fits in one final block.
        if(residualBitCount > 447) {
            this.extraBlockWords = new int[16];
            this.readWords(this.extraBlockWords, residualBytes, 0);

            for(idx = 0; idx < 64; ++idx) {
                residualBytes[idx] = 0;
            }

            // The bit length fills only the last four bytes of the block; the four bytes before it
            // stay zero.
            this.writeInt(messageBits, residualBytes, 60);
            this.readWords(this.lengthWords, residualBytes, 0);
            ++this.totalBlocks;
        } else {
            this.writeInt(messageBits, residualBytes, 60);
            this.readWords(this.lengthWords, residualBytes, 0);
        }

        // Blocks are numbered from 1. The first fullBlocks come from the message and the last one
        // is the length block. A block in between exists only when the extra block was built.
        for(idx = 1; idx <= this.totalBlocks; ++idx) {
            if(idx <= this.fullBlocks) {
                this.readWords(this.block, messageBytes, idx - 1);
            } else if(idx == this.totalBlocks) {
                System.arraycopy(this.lengthWords, 0, this.block, 0, 16);
            } else {
                System.arraycopy(this.extraBlockWords, 0, this.block, 0, 16);
            }

            System.arraycopy(this.block, 0, this.schedule, 0, 16);

            // residualBitCount is reused as the loop counter, since its padding value is no longer
            // needed.
            for(residualBitCount = 16; residualBitCount < 80; ++residualBitCount) {
                this.schedule[residualBitCount] = this.rotateLeft(this.schedule[residualBitCount - 3] ^ this.schedule[residualBitCount - 8] ^ this.schedule[residualBitCount - 14] ^ this.schedule[residualBitCount - 16], 1);
            }

            this.regA = this.hash0;
            this.regB = this.hash1;
            this.regC = this.hash2;
            this.regD = this.hash3;
            this.regE = this.hash4;

            // The four 20-round stages use the choose, parity, majority and parity functions, each
            // with SHA-1's round constant written as a signed int.
            for(residualBitCount = 0; residualBitCount <= 79; ++residualBitCount) {
                if(residualBitCount >= 0 && residualBitCount <= 19) {
                    this.temp = this.rotateLeft(this.regA, 5) + (this.regB & this.regC | ~this.regB & this.regD) + this.regE + this.schedule[residualBitCount] + 1518500249;
                } else if(residualBitCount > 19 && residualBitCount <= 39) {
                    this.temp = this.rotateLeft(this.regA, 5) + (this.regB ^ this.regC ^ this.regD) + this.regE + this.schedule[residualBitCount] + 1859775393;
                } else if(residualBitCount > 39 && residualBitCount <= 59) {
                    this.temp = this.rotateLeft(this.regA, 5) + (this.regB & this.regC | this.regB & this.regD | this.regC & this.regD) + this.regE + this.schedule[residualBitCount] - 1894007588;
                } else {
                    this.temp = this.rotateLeft(this.regA, 5) + (this.regB ^ this.regC ^ this.regD) + this.regE + this.schedule[residualBitCount] - 899497514;
                }

                this.regE = this.regD;
                this.regD = this.regC;
                this.regC = this.rotateLeft(this.regB, 30);
                this.regB = this.regA;
                this.regA = this.temp;
            }

            this.hash0 += this.regA;
            this.hash1 += this.regB;
            this.hash2 += this.regC;
            this.hash3 += this.regD;
            this.hash4 += this.regE;
        }

        this.writeInt(this.hash0, this.digestOutput, 0);
        this.writeInt(this.hash1, this.digestOutput, 4);
        this.writeInt(this.hash2, this.digestOutput, 8);
        this.writeInt(this.hash3, this.digestOutput, 12);
        this.writeInt(this.hash4, this.digestOutput, 16);

        return this.digestOutput;
    }

    public final void readWords(int[] wordArray, byte[] byteArray, int blockNum) {
        blockNum *= 64;

        for (int i = 0; i < 16; ++i) {
            int index = i * 4 + blockNum;
            // Masking with 255 stops sign extension of negative bytes before the four bytes are
            // combined big-endian.
            wordArray[i] = (byteArray[index] & 255) << 24 | (byteArray[index + 1] & 255) << 16 | (byteArray[index + 2] & 255) << 8 | byteArray[index + 3] & 255;
        }

    }

    public final void writeInt(int word, byte[] byteArray, int offset) {
        byteArray[offset] = (byte)(word >>> 24);
        byteArray[offset + 1] = (byte)(word >>> 16);
        byteArray[offset + 2] = (byte)(word >>> 8);
        byteArray[offset + 3] = (byte)word;
    }

    public final int rotateLeft(int input, int n) {
        // The unsigned shift keeps the wrapped-around bits from being filled with copies of the
        // sign bit.
        return input << n | input >>> 32 - n;
    }
}
