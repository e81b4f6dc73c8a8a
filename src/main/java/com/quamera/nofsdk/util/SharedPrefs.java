package com.quamera.nofsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class SharedPrefs {

	public static SharedPreferences.Editor getPrefsEditor(Context ctx, String pPrefs) {
		SharedPreferences prefs = ctx.getSharedPreferences(pPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		return editor;
	}

	//put an string to shared prefs
	public static void putPrefString(Context ctx, String pPrefs, String pNodeName, String pData) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(pPrefs, Context.MODE_PRIVATE).edit();
		editor.putString(pNodeName, pData).commit();
	}

	//remove an shared prefs
	public static void removePref(Context ctx, String pPrefs, String pNodeName) {

		SharedPreferences sp = ctx.getSharedPreferences(pPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();

		edit.remove(pNodeName);
		edit.commit();
	}


	//get an string from shared preferences
	public static String getPrefString(Context ctx, String pPrefs, String pNodeName,  String pDefault)
	{
		String result = "";

		try {
			SharedPreferences prefs = ctx.getSharedPreferences(pPrefs, Context.MODE_PRIVATE);
			result = prefs.getString( pNodeName, pDefault );
			return result;
		} catch ( Exception e ) { }

		//on an error, an empty string is returned

		return result;
	}

	public static boolean isEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static String nullToEmpty(String str) {
		String result;
		if(str == null) {
			result = "";
		} else {
			result = str;
		}

		return result;
	}

	/**
	 * Truncates or space-pads to exactly length characters; null stays null.
	 */
	public static String fixLength(String inputStr, int length) {
		return fixLength(inputStr, length, ' ');
	}

	public static String fixLength(String str, int size, char padChar) {
		if (str == null) {
			return null;
		}
		if (str.length() > size) {
			return str.substring(0, size);
		}
		return SharedPrefs.padRight(str, size, padChar);
	}

	/**
	 * Expects an even-length string; an odd length fails reading the final pair. Non-hex
	 * characters give digit -1 and corrupt the byte instead of failing.
	 */
	public static byte[] hexToBytes(String str) {
		if (str == null) {
			return null;
		}
		int len = str.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character
					.digit(str.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Prepends "0" to odd lengths so "ABC" is read as "0ABC" giving {0x0A, 0xBC}. Each pair is
	 * 0..255, so byteValue wraps values above 127 to negative bytes.
	 */
	public static byte[] hexToBytesPadded(String str) {
		if((str.length() % 2) > 0){
			str = "0" + str;
		}
		int len = str.length() / 2;
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			int pos = (i*2);
			int returnVal = Integer.parseInt(str.substring(pos, pos+2), 16);
			if (returnVal < 0) {
				returnVal *= -1;
			}
			data[i]=Integer.valueOf(returnVal).byteValue();
		}
		return data;
	}

	public static String toHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		String digits = "0123456789ABCDEF";
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			hex.append(digits.charAt(b >>> 4));
			hex.append(digits.charAt(b & 0x0F));
		}
		return hex.toString();
	}

	/**
	 * Convert a byte array to an Hex String
	 * 
	 * @param b
	 * @return String
	 *
	 */
	public static String toHexString(byte[] b) {

		// Create a buffer.
		StringBuffer sb = new StringBuffer(32);
		// Adding 256 maps a signed byte back to 0..255, e.g. -1 becomes 255 giving "ff", before
		// the zero pad and upper-casing.
		for (int i = 0; i < b.length; i++) {
			int l = b[i];
			if (l < 0) {
				l += 256;
			}
			String h = Integer.toHexString(l);
			if (l < 0x10) {
				sb.append("0");
			}
			sb.append(h);
		}

		// Return the converted hex String to upper Case.
		return sb.toString().toUpperCase(Locale.US);

	}

	public static String toHexByte(byte pByte) {

		int l = pByte;
		StringBuffer sb = new StringBuffer(2);
		if (l < 0) {
			l += 256;
		}
		String h = Integer.toHexString(l);
		if (l < 0x10) {
			sb.append("0");
		}
		sb.append(h);

		return sb.toString().toUpperCase(Locale.US);
	}

	/**
	 * Makes every byte have an odd count of 1 bits by flipping its lowest bit when the count is
	 * even, e.g. 0x00 becomes 0x01 and 0x01 is unchanged. The input array is left untouched.
	 */
	public static byte[] setOddParity(byte[] pData) {

		//handle parity for key

		byte[] ret = new byte[pData.length];
		byte[] pKey = Arrays.copyOf(pData, pData.length);

		for (int keyByte = 0;keyByte < pKey.length  ; keyByte++){

			int count = 0;
			int val = pKey[keyByte];
			// Shifting a negative int would never reach zero, so the byte is first mapped to
			// 0..255.
			if (val < 0) val += 256;

			for (; val > 0; val >>>= 1) {
				count += val & 1;
			}

			if ((count % 2) == 0) {
				val = pKey[keyByte] ^ 0x0001;
				ret[keyByte] = (byte)val;

			}else{

				val = pKey[keyByte];
				ret[keyByte] = (byte)val;
			}

		}

		return ret;
	}

	/**
	 * Null arrays are skipped, so concat(a, null, b) equals concat(a, b); with no arguments the
	 * result is empty.
	 */
	public static byte[] concat(byte[]...bs) {
		int len = 0;
		for (byte[] b : bs) {
			if (b != null) {
				len += b.length;
			}
		}

		byte[] result = new byte[len];
		int from = 0;
		for (byte[] b : bs) {
			if (b != null) {
				System.arraycopy(b, 0, result, from, b.length);
				from += b.length;
			}
		}
		return result;
	}

	/**
	 * A negative count gives null rather than an empty string.
	 */
	public static String repeatChar(char ch, int repeat) {
		if (repeat < 0) {
			return null;
		}
		if (repeat == 0) {
			return "";
		}
		char[] buf = new char[repeat];
		Arrays.fill(buf, ch);
		return new String(buf);
	}

	/**
	 * Gives the formatted date as string
	 * @param date date obj
	 * @param separator date format pattern
	 * @returns date in string format following the pattern
	 */
	public static String formatDate(Date date, String separator) {
		SimpleDateFormat df = new SimpleDateFormat(separator);
		return df.format(date);
	}

	public static String padRight(String inputString, int length) {
		return padRight(inputString, length, ' ');
	}

	/**
	 * <p>Right pad a String with the given character.</p>
	 *
	 * <p>The String is padded to the size of <code>size<code>.</p>
	 *
	 * <pre>
	 * StringUtils.padRight(null, *)   = null
	 * StringUtils.padRight("", 3)     = "   "
	 * StringUtils.padRight("bat", 3)  = "bat"
	 * StringUtils.padRight("bat", 5)  = "bat  "
	 * StringUtils.padRight("bat", 1)  = "bat"
	 * StringUtils.padRight("bat", -1) = "bat"
	 * </pre>
	 *
	 * @param str  the String to pad out, may be null
	 * @param size  the size to pad to
	 * @return right padded String or original String if no padding is necessary
	 */
	public static String padRight(String str, int size, char padChar) {
		if (str == null) {
			return null;
		}
		int pads = size - str.length();
		if (pads <= 0) {
			return str; // returns original String when possible
		}
		// Above 8192 pads it switches to the String variant, which cycles a one-char pattern into
		// the buffer.
		if (pads > 8192) {
			return padRight(str, size, String.valueOf(padChar));
		}
		char[] padding = new char[pads];
		for (int i=0; i<pads; i++) {
			padding[i] = padChar;
		}
		return str.concat(new String(padding));
	}

	/**
	 * <p>Right pad a String with a specified String.</p>
	 *
	 * <p>The String is padded to the size of <code>size<code>.</p>
	 *
	 * <pre>
	 * StringUtils.padRight(null, *, *)     = null
	 * StringUtils.padRight("", 3, "z")     = "zzz"
	 * StringUtils.padRight("bat", 3, "yz") = "bat"
	 * StringUtils.padRight("bat", 5, "yz") = "batyz"
	 * StringUtils.padRight("bat", 8, "yz") = "batyzyzy"
	 * StringUtils.padRight("bat", 1, "yz") = "bat"
	 * StringUtils.padRight("bat", -1, "yz") = "bat"
	 * StringUtils.padRight("bat", 5, null) = "bat  "
	 * StringUtils.padRight("bat", 5, "") = "bat  "
	 * </pre>
	 *
	 * @param str  the String to pad out, may be null
	 * @param size  the size to pad to
	 * @param padStr  the String to pad with, null or empty treated as single space
	 * @return right padded String or original String if no padding is necessary
	 */
	public static String padRight(String str, int size, String padStr) {
		if (str == null) {
			return null;
		}

		if (isEmpty(padStr)) {
			padStr = " ";
		}

		int padLen = padStr.length();
		int strLen = str.length();
		int pads = size - strLen;


		if (pads <= 0) {
			return str; // returns original String when possible
		}
		// A single-character pattern is handed to the char variant only up to 8192 pads, which
		// keeps the two overloads from calling each other endlessly.
		if (padLen == 1 && pads <= 8192) {
			return padRight(str, size, padStr.charAt(0));
		}
		if (pads == padLen) {
			return str.concat(padStr);
		} else if (pads < padLen) {
			return str.concat(padStr.substring(0, pads));
		} else {

			char[] padding = new char[pads];
			char[] padChars = padStr.toCharArray();
			// Repeats the pattern and cuts it at pads, e.g. "bat" to size 8 with "yz" gives
			// "batyzyzy".
			for (int i=0;i<pads;i++) {
				padding[i] = padChars[i % padLen];
			}
			return str.concat(new String(padding));
		}
	}

	public static String deviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		String concat =  manufacturer + " " + model;

		// Always exactly 24 characters: longer names are cut, shorter ones space-padded.
		if (concat.length() > 24) {
			return concat.substring(0, 24);
		}
		else {
			return SharedPrefs.padRight(concat,24, ' ');
		}
	}

	/**
	 * Strips spaces and upper-cases first; an empty result gives null, not an empty array.
	 */
	public static byte[] parseHex(String hex) {
		if (hex == null){
			return null;
		}
		String noSpace = hex.replaceAll(" ","");
		String upperCase = noSpace.toUpperCase(Locale.US);
		int len = upperCase.length();
		if(len == 0) {
			return null;
		} else {
			return hexToBytesPadded(upperCase);
		}
	}

	/**
	 * This method encrypts two hexStrings using XOR and returns the outcome in
	 * hexString.
	 */
	public static String xorHex(String hexString1, String hexString2) {
		// Walks only the first string's length, so the second must be at least as long; non-hex
		// characters give index -1 and then fail on charAt.
		StringBuffer sb = new StringBuffer(hexString1.length());
		String upperCaseHexString1 = hexString1.toUpperCase(Locale.US);
		String upperCaseHexString2 = hexString2.toUpperCase(Locale.US);

		for (int i = 0; i < upperCaseHexString1.length(); i++) {
			int digitInt1 = "0123456789ABCDEF".indexOf(upperCaseHexString1
					.charAt(i));
			int digitInt2 = "0123456789ABCDEF".indexOf(upperCaseHexString2
					.charAt(i));
			sb.append("0123456789ABCDEF".charAt(digitInt1 ^ digitInt2));
		}
		return sb.toString();
	}


	/**
	 * Pads str on the right with padChar up to size characters.
	 */
	public static String padWithChar(String str, int size, char padChar) {
		return padRight(str, size, padChar);
	}

	public static String repeatString(String str, int repeat) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < repeat; i++) {
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * Device description sent with the registration requests, e.g. "Google Pixel 7 Android 14".
	 */
	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	/**
	 * An AES key from its hex form.
	 */
	public static javax.crypto.SecretKey toKey(String hexKey) {
		return new javax.crypto.spec.SecretKeySpec(hexToBytes(hexKey), "AES");
	}
}
