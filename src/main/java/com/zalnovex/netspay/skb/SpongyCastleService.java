/*
 * Implements the same key helper contract through the provider name "SC", using a platform
 * KeyStore file in app-private storage instead of exported key blobs. export does not serialize
 * the key: it computes the key's full check value, stores the key in the keystore under that value
 * as alias, and returns the value's bytes as a handle, which importKeyBytes turns back into the
 * alias for retrieve. The keystore password and file name are random hex strings that the first
 * store creates and saves in preferences. retrieve tries KeyCache2 first, and initializeWBK
 * repeats the EC agreement of the other service but takes its AES key from the raw shared secret.
 */
package com.zalnovex.netspay.skb;

import android.content.Context;

import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.quamera.nofsdk.util.CryptoHelper;
import com.quamera.nofsdk.util.KeyCache2;
import com.quamera.nofsdk.util.SharedPrefs;
import com.quamera.nofsdk.util.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Locale;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SpongyCastleService extends CryptoHelper {
	public static String LOGTAG = SpongyCastleService.class.getName();
	public static SpongyCastleService INSTANCE = null;
	public Context context;

	public KeyPair myKeyPair;

	/**
	 * Depends on the platform, so the file format follows the runtime's default keystore type.
	 */
	public static final String KEYSTORE_TYPE = KeyStore.getDefaultType();
	/**
	 * Key lengths in bytes: 16 gives AES-128 and 32 gives AES-256.
	 */
	public static final int AES_128 = 16;
	public static final int AES_256 = 32;
	
	/**
	 * Created lazily and shared by store and retrieve; once it is in memory, retrieve does not
	 * read the file again.
	 */
	public KeyStore keyStore;
	
	/**
	 * The SpongyCastle provider is inserted at position 1, the highest priority, only on the first
	 * call; constructing the class directly registers no provider.
	 */
	public static SpongyCastleService initialize(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new SpongyCastleService(context);
			java.security.Security.insertProviderAt(
					new org.spongycastle.jce.provider.BouncyCastleProvider(), 1);
		}
		return INSTANCE;
	}

	public static SpongyCastleService getInstance() throws ServiceNotInitializedException {
		if (INSTANCE == null)
			throw new ServiceNotInitializedException();
		return INSTANCE;
	}

	public SpongyCastleService(Context context){
		 super("SC");
		this.context = context;
	}

	/**
	 * Equal keys give equal handles, so storing the same key again overwrites its entry. For a
	 * 16-byte AES key the handle is the 16-byte ciphertext of two zero blocks.
	 */
	@Override
	public byte[] export(String algo, SecretKey key) throws Exception {
		Logger.debug(LOGTAG, "export algo is " + algo);
		
		String kcv = getFullKcv(algo, key);
				
		// store key under the key name as kcv
		store(kcv, key);
		
		// convert to bytes
		byte[] output = SharedPrefs.hexToBytesPadded(kcv);
		
		return output;
	}

	@Override
	public SecretKey importKeyBytes(String algo, byte[] exported) throws Exception {
		// algo is not used; the hex of the handle is the keystore alias.
		return (SecretKey) retrieve(SharedPrefs.toHexString(exported));
	}
	
	@Override
	public byte[] getA() throws Exception {
		if (myKeyPair == null) {
			KeyPairGenerator kpg;
			try {
				kpg = KeyPairGenerator.getInstance(KEY_AGREEMENT, provider);
				// prime256v1 is the NIST P-256 curve.
				kpg.initialize(new ECGenParameterSpec("prime256v1"));
				myKeyPair = kpg.generateKeyPair();
			} catch (NoSuchAlgorithmException e) {
				Logger.logException(LOGTAG, e);
			} catch (NoSuchProviderException e) {
				Logger.logException(LOGTAG, e);
			} catch (Exception e) {
				Logger.logException(LOGTAG, e);
			}

		}
		// Unlike the selriFen service, this returns the provider's own encoding without an
		// X.509 format check.
		return myKeyPair.getPublic().getEncoded();
	}

	@Override
	public void initializeWBK(byte[] bKpuB, String kcv) throws Exception {
		// Uses the same preference flag as the selriFen service, so initializing either one blocks
		// initializeWBK in both.
		if (SharedPrefs.getPrefString(context, "CONFIG_SKB_SERVICE", "KEY_WBK_INITIALIZED", null) != null)
			throw new WBKAlreadyInitializedException("Already initialized");
		if (myKeyPair == null)
			throw new SKBException("Invalid State.");
		PublicKey puB = getPublicKeyFromBytes("EC", bKpuB);

		KeyAgreement agree = KeyAgreement.getInstance(KEY_AGREEMENT, provider);
		agree.init(myKeyPair.getPrivate());
		agree.doPhase(puB, true);
		
		// For P-256 the raw shared secret is 32 bytes, of which only the first 16 become the
		// AES-128 key.
		byte[] keyBytes = agree.generateSecret();
		SecretKey skbWbkSecretKey = getPeerAesSecret(keyBytes, AES_128);
		
		// pt validation
		byte[] pt = new byte[64];
		byte[] iv = new byte[16];
		String ptHex = SharedPrefs.toHexString(pt);
		String ciphertext = this.encrypt(ptHex, "AES/CBC/NoPadding", skbWbkSecretKey, iv);

		String ciphertextKcv = ciphertext.substring(0, 6);

		if (!kcv.toUpperCase(Locale.US).equalsIgnoreCase(ciphertextKcv)) {
			Logger.debug(LOGTAG, "KCV ERROR");
			throw new Exception("Key check value fails");
		}

		Logger.debug(LOGTAG, "KCV OK");
		store("ALIAS_WBK", skbWbkSecretKey);
		
		SharedPrefs.putPrefString(context, "CONFIG_SKB_SERVICE",
				"KEY_WBK_INITIALIZED", "TRUE");
	}

	/**
	 * Copies the first keySize bytes, for example bytes 0 to 15 of a 32-byte secret; a shorter
	 * input makes arraycopy throw IndexOutOfBoundsException.
	 */
	private SecretKey getPeerAesSecret(byte[] keyBytes, int keySize) {
		
		byte[] pt = new byte[keySize];
		System.arraycopy(keyBytes, 0, pt, 0, pt.length);
		SecretKey skbWbkSecretKey = new SecretKeySpec(pt, "AES");
		
		return skbWbkSecretKey;
	}
	
	/**
	 * Synchronized because each call loads, changes and rewrites the whole keystore file.
	 */
	@Override
	public synchronized void store(String alias, SecretKey key) throws Exception {
		
		if(this.keyStore == null){
			this.keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
		}
		
		// retrieve password
		String passwordString = SharedPrefs.getPrefString(context, "CONFIG_SKB_SERVICE", "KEY_KS_PWD", null);
		if (passwordString == null) {
			//generating new password
			byte[] b = new byte[16];
			// The password is 16 random bytes, stored as 32 hex characters and created only once.
			secureRandom.nextBytes(b);
			passwordString = SharedPrefs.toHexString(b);
			//store password
			SharedPrefs.putPrefString(context, "CONFIG_SKB_SERVICE", "KEY_KS_PWD", passwordString);
		}
		char[] password = passwordString.toCharArray();

		// retrieve ks filename
		String ksFileName = SharedPrefs.getPrefString(context, "CONFIG_SKB_SERVICE", "KEY_KS_FILE", null);
		// With no file name yet, an empty keystore is created; otherwise the file is reloaded, so
		// the new entry joins every entry already saved.
		if (ksFileName == null) {
			//generating new filename
			byte[] b = new byte[16];
			secureRandom.nextBytes(b);
			ksFileName = SharedPrefs.toHexString(b);
			//store filename
			SharedPrefs.putPrefString(context, "CONFIG_SKB_SERVICE", "KEY_KS_FILE", ksFileName);
			//Create new file (load with no input stream)
			this.keyStore.load(null, null);
			Logger.debug(LOGTAG, "create new KS");
		} else {
			//use existing file
			FileInputStream fis = context.openFileInput(ksFileName);
			this.keyStore.load(fis, password);
			Logger.debug(LOGTAG, "existing ks");
			fis.close();
		}
		
		//store key
		this.keyStore.setKeyEntry(alias, key, password, null);
		FileOutputStream fos = null;
		try {
			// The whole keystore is rewritten on each store; write errors are passed to the
			// caller.
			fos = context.openFileOutput(ksFileName, Context.MODE_PRIVATE);
			this.keyStore.store(fos, password);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		Logger.debug(LOGTAG, "stored -> " + alias);
	}
	
	@Override
	public Key retrieve(String alias) throws Exception {
		// On a cache miss the keystore is loaded from file only if it is not already in memory,
		// and the result is put into KeyCache2 before it is returned.
		Key key = KeyCache2.getKey(alias);
		if (key == null) {
			//retrieve password
			String passwordString = SharedPrefs.getPrefString(context, "CONFIG_SKB_SERVICE", "KEY_KS_PWD", null);
			if (passwordString == null) {
				throw new SKBException("ks pwd null");
			}
			char[] password = passwordString.toCharArray();
			
			// key not found in cache;
			// refers to keystore, load existing keystore
			
			if(this.keyStore==null){
				Logger.debug(LOGTAG, "Keystore is null, going to load");
				//resume key store
				this.keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
				//resume ks filename
				String ksFileName = SharedPrefs.getPrefString(context,	"CONFIG_SKB_SERVICE", "KEY_KS_FILE", null);
				if (ksFileName == null) {
					throw new SKBException("ksf null");
				} else {
					//use existing file
					FileInputStream fis = context.openFileInput(ksFileName);
					this.keyStore.load(fis, password);
					fis.close();
				}
			} else {
				Logger.debug(LOGTAG, "Keystore is not null, okay, going to get key");
			}
			
			if (keyStore == null) {
				throw new SKBException("Keystore is null!");
			}
			// KeyStore.getKey returns null when no entry has this alias.
			key = keyStore.getKey(alias, password);
			KeyCache2.keyCache.put(alias, key);
		} else {
			Logger.debug(LOGTAG, "cached key found.");
		}
		return key;
	}

	/**
	 * create kcv of the SecretKey
	 */
	private String getFullKcv(String algo, SecretKey key) throws Exception {
		Logger.debug(LOGTAG, "get kcv for key with algo " + algo);
		
		byte[] pt = new byte[16];
		
		byte[] iv;
		if (algo.indexOf("DES")>=0){
			iv = new byte[8];
		} else {
			iv = new byte[16];
		}
		
		String ptHex = SharedPrefs.toHexString(pt);
		return this.encrypt(ptHex, algo + "/CBC/NoPadding", key, iv);
	}
	
	@Override
	public SecretKey getSKBProtectedAES(byte[] kcv) throws Exception {
		// The bytes are used directly as the AES key, so their length must be a valid AES key
		// length.
		SecretKey aesKey = new SecretKeySpec(kcv, "AES");
		return aesKey;
	}

}
