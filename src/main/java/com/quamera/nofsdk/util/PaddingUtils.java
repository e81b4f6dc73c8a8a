/*
 * Pads a string on the right to a multiple of blockLength.
 */
package com.quamera.nofsdk.util;

public class PaddingUtils {

	public static String padRight(String padHean, char padChar, int blockLength){
		// For example, length 5 with block 8 adds 3 characters, and length 8 adds none; a
		// blockLength of 0 throws ArithmeticException.
		for (;padHean.length()%blockLength!=0;){
			padHean +=padChar;
		}
		return padHean;
	}

}
