/*
 * Holds RSA public keys in a static map keyed by upper-cased key id. It offers hex-in, hex-out
 * helpers for RSA PKCS#1 encryption, HMAC-SHA256 and Triple-DES CBC. A key must be registered with
 * registerRsaKey before rsaEncrypt can use its id. Most failures are logged or swallowed and give
 * a null result; hmacSha256 throws instead.
 */
package com.quamera.nofsdk.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyEncryptor {
	/**
	 * Ids are stored upper-cased, so registration and lookup ignore case.
	 */
	public static Map<String, PublicKey> rsaKeys = new HashMap<String, PublicKey>();
    private static Map<String, String> hmacKeys = new HashMap<String, String>();
	
	public static void registerRsaKey(String jwkKID, String modulusHex, String publicExponentHex) {
		// The first registration wins: a later call with the same id, in any case, keeps the old
		// key even if the modulus differs.
		if (rsaKeys.containsKey(jwkKID.toUpperCase())) {
			return;
		}

		// Both parts are unsigned hex. A malformed string throws NumberFormatException here,
		// outside the try, so it reaches the caller.
		BigInteger modulus = new BigInteger (modulusHex, 16);
		BigInteger publicExponent = new BigInteger (publicExponentHex, 16);

		RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);

	    KeyFactory keyFactory;
		try {
			keyFactory = KeyFactory.getInstance("RSA");
			PublicKey rsaPublicKey = keyFactory.generatePublic(rsaPublicKeySpec);
			rsaKeys.put(jwkKID.toUpperCase(), rsaPublicKey);
		} catch (Exception e) {
			// An invalid spec is only logged; the id stays unregistered, and rsaEncrypt then
			// returns null for it.
			Log.e(KeyEncryptor.class.getName(), e.getMessage(), e);
		}
    }
	
	public static String hmacSha256(String data, String key) throws GeneralSecurityException {
	    Logger.debug(KeyEncryptor.class.getName(),"data: " +data);

	    try {
	        SecretKeySpec signingKey = new SecretKeySpec(SharedPrefs.hexToBytesPadded(key), "HmacSHA256");
	        Mac mac = Mac.getInstance("HmacSHA256");
	        mac.init(signingKey);
	        // The key is read as hex, but the data is MACed as UTF-8 text; the 32-byte tag comes
	        // back as 64 hex characters.
	        return SharedPrefs.toHexString(mac.doFinal(data.getBytes("UTF-8")));
	    } catch (UnsupportedEncodingException e) {
	        throw new GeneralSecurityException(e);
	    }
	}

	/**
	 * Returns null when the id is unknown or any cipher step fails. PKCS#1 v1.5 limits data to the
	 * modulus size minus 11 bytes, for example 245 bytes for a 2048-bit key; longer input ends as
	 * null through IllegalBlockSizeException.
	 */
	public static String rsaEncrypt(String jwkKID, String data) {
		String encrypted = null;
		try {
	        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	        PublicKey jwk = rsaKeys.get(jwkKID.toUpperCase());
	        if(jwk!=null) {
	                cipher.init(Cipher.ENCRYPT_MODE, jwk);
	                encrypted = SharedPrefs.toHexString((cipher.doFinal(SharedPrefs.hexToBytesPadded(data))));
	        }
	    } catch(NoSuchAlgorithmException exception) {
	    } catch(NoSuchPaddingException exception) {
	    } catch(InvalidKeyException exception) {
	    } catch (IllegalBlockSizeException exception) {
	    } catch (BadPaddingException exception) {
	    }
	    return encrypted;
	}

	public static String tripleDesEncrypt(String key, String data, boolean hexData) {

		// a double-length key is expanded to triple length (K1 K2 K1)
		if(key.length()==32) {
			// 32 hex characters are 16 bytes; appending the first 16 characters (K1) gives 48
			// characters, the 24 bytes DESedeKeySpec needs.
			key = key + key.substring(0,16);
		}

		String encrypted = null;

		try {
			DESedeKeySpec myKeySpec = new DESedeKeySpec(SharedPrefs.parseHex(key));
			SecretKeyFactory mySecretKeyFactory = SecretKeyFactory.getInstance("DESede");

			SecretKey desKey = mySecretKeyFactory.generateSecret(myKeySpec);

			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			// The IV is fixed at eight zero bytes, so the output depends only on the key and the
			// data.
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			cipher.init(Cipher.ENCRYPT_MODE, desKey,iv);
			byte[] dataBytes;
			// hexData chooses between decoding data as hex and encoding it as text with the
			// platform default charset.
			if (hexData)
				dataBytes = SharedPrefs.hexToBytesPadded(data);
			else
				dataBytes = data.getBytes();
			// PKCS5 padding always adds 1 to 8 bytes, so 8 input bytes give 16 output bytes, or 32
			// hex characters.
			byte[] encResult = cipher.doFinal(dataBytes);

			encrypted = SharedPrefs.toHexString(encResult);
		} catch (Exception ee) {
			// Any failure, such as a key shorter than 24 bytes after expansion, is logged and
			// gives null.
			Log.e(KeyEncryptor.class.getName(), ee.getMessage(), ee);
		}
		return encrypted;
	}

	/**
	 * One shared generator for randomBytes; a length of 0 gives an empty array, and a negative
	 * length throws NegativeArraySizeException.
	 */
	public static SecureRandom random = new SecureRandom();
	public static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}
}
