/*
 * Manages secret keys through the JCA provider registered under the name "selriFen", and runs an
 * EC key agreement that yields one stored key. initialize builds the single shared instance, and
 * getInstance throws until it has run. store saves each key as two preference strings under
 * CONFIG_SKB_SERVICE: the algorithm name and the hex of the provider's exported form. retrieve
 * reads those through a small cache whose loader, loadToCache, imports the key again. The
 * agreement needs getA before initializeWBK, which checks a key check value before it stores
 * ALIAS_WBK, and resetWBK removes that state again.
 */
package com.zalnovex.netspay.skb;

import android.content.Context;

import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.orm.SystemParam;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.quamera.nofsdk.util.CryptoHelper;
import com.quamera.nofsdk.util.CryptoUtil;
import com.quamera.nofsdk.util.KeyCache;
import com.quamera.nofsdk.util.Logger;
import com.quamera.nofsdk.util.SharedPrefs;
import com.selrifen.skb.Engine;
import com.selrifen.skb.provider.SkbEcParameterSpec;
import com.selrifen.skb.provider.SkbExportedKeySpec;
import com.selrifen.skb.provider.SkbHighSpeedAesProvider;
import com.selrifen.skb.provider.SkbProvider;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

/**
 * Crypto helper backed by the selriFen provider; keys are persisted as exported blobs in
 * preferences and reloaded through a short-lived cache.
 */
public class SKBService extends CryptoHelper {
	public static String LOGTAG = SKBService.class.getName();
	/**
	 * Set only by the first initialize call; later calls return this instance and ignore their
	 * arguments.
	 */
	public static SKBService INSTANCE = null;
	public Context context;
	/**
	 * Holds at most 10 aliases, and an entry is reloaded from preferences once 1000 ms have passed
	 * since it was written.
	 */
	public static final int MAX_CACHE_SIZE = 10;
	public static final long CACHE_EXPIRY_MILLISECONDS = 1000L;

	/**
	 * Created lazily by getA and required by initializeWBK; it lives only in memory, so a fresh
	 * instance needs getA again.
	 */
	public KeyPair myKeyPair;

	/**
	 * Not synchronized, so only a single-threaded first call is sure to create exactly one
	 * instance.
	 */
	public static SKBService initialize(Context context, String deviceId)
			throws SKBException {
		if (INSTANCE == null)
			INSTANCE = new SKBService(context, deviceId);
		return INSTANCE;
	}

	public static SKBService getInstance() throws ServiceNotInitializedException {
		if (INSTANCE == null)
			throw new ServiceNotInitializedException();
		return INSTANCE;
	}

	/**
	 * Any failure, including a null deviceId failing at getBytes, is logged and rethrown as
	 * SKBException carrying only the message.
	 */
	public SKBService(Context context, String deviceId) throws SKBException {
		super("selriFen");
		this.context = context;
		try {
			// Providers must be registered before any factory lookup by the name "selriFen"
			// below, or those lookups fail with NoSuchProviderException.
			Security.addProvider(new SkbProvider());
			Security.addProvider(new SkbHighSpeedAesProvider());

			Logger.debug(LOGTAG, "Binding device");
			Engine.setDeviceId(deviceId.getBytes("UTF-8"));

			// On a miss or an expired entry, LoadingCache.get calls loadToCache, and Guava wraps
			// its checked exceptions in ExecutionException.
			cache = CacheBuilder.newBuilder().maximumSize(MAX_CACHE_SIZE)
					.expireAfterWrite(CACHE_EXPIRY_MILLISECONDS,
							TimeUnit.MILLISECONDS)
					.build(new CacheLoader<String, Key>() {

						@Override
						public Key load(String alias) throws Exception {
							return loadToCache(alias);
						}
					});

		} catch (Exception e) {
			Logger.logException(LOGTAG, e);
			throw new SKBException(e.getMessage());

		}
	}

	/**
	 * Finds the KeyFactory without naming a provider, so the highest-priority provider for
	 * pubKeyAlgo does the translation; the result must be X.509 (SubjectPublicKeyInfo) or a
	 * RuntimeException is thrown.
	 */
	public static byte[] getPublicKey(String pubKeyAlgo, KeyPair kp)
			throws Exception {
		KeyFactory kfactory = KeyFactory.getInstance(pubKeyAlgo);
		Key k = kfactory.translateKey(kp.getPublic());
		if (!k.getFormat().equals("X.509"))
			throw new RuntimeException("Invalid format, X509 expected");
		return k.getEncoded();
	}

	/**
	 * Returns the provider's exported byte form of the key, which importKeyBytes turns back into a
	 * key when given the same algo.
	 */
	@Override
	public byte[] export(String algo, SecretKey key) throws Exception {
		SecretKeyFactory skf = SecretKeyFactory.getInstance(algo,
				"selriFen");
		Logger.debug(LOGTAG, "SecretKeyFactory with " + algo + ", selriFen");
		return ((SkbExportedKeySpec) skf.getKeySpec(key,
				SkbExportedKeySpec.class)).getEncoded();
	}

	@Override
	public SecretKey importKeyBytes(String algo, byte[] exported)
			throws Exception {
		Logger.reset();
		Logger.debug(LOGTAG, algo);
		SecretKeyFactory skf = SecretKeyFactory.getInstance(algo,
				"selriFen");
		Logger.debug(LOGTAG, "SecretKeyFactor with " + algo + ", selriFen");
		return skf.generateSecret(new SkbExportedKeySpec(algo, exported));
	}

	/**
	 * Reverses wrap: the hex string is decoded and imported as an exported key spec, and for
	 * algorithms containing "DES" the check value is logged.
	 */
	@Override
	public SecretKey unwrap(String wrapped, String algo) throws Exception {
		SecretKeyFactory skf = SecretKeyFactory.getInstance(algo, provider);
		SecretKey unwrappedKey = skf.generateSecret(new SkbExportedKeySpec(algo,
				SharedPrefs.hexToBytesPadded(wrapped)));
		if (algo.contains("DES")) {
			Logger.debug(LOGTAG, "unwrap kcv :" + getKcvOfDek(unwrappedKey));
		}
		return unwrappedKey;
	}

	/**
	 * The key must be a SecretKey or the cast throws ClassCastException; the result is the hex
	 * form of the exported bytes.
	 */
	@Override
	public String wrap(Key key) throws Exception {
		String algo = key.getAlgorithm();
		SecretKeyFactory skf = SecretKeyFactory.getInstance(algo, provider);

		SecretKey ssk = (SecretKey) key;
		SkbExportedKeySpec spec = ((SkbExportedKeySpec) skf.getKeySpec(ssk,
				SkbExportedKeySpec.class));
		if (algo.contains("DES")) {
			Logger.debug(LOGTAG, "wrap kcv :" + getKcvOfDek(ssk));
		}
		return SharedPrefs.toHexString(spec.getEncoded());
	}

	public LoadingCache<String, Key> cache;

	/**
	 * For alias "ALIAS_WBK" this reads ALIAS_WBK_ALGO and ALIAS_WBK_EXPORTED, the same entries
	 * resetWBK removes; if either is missing, the SKBException reaches retrieve through the cache.
	 */
	public Key loadToCache(String alias) throws Exception {

		String algo = SharedPrefs.getPrefString(context,
				"CONFIG_SKB_SERVICE", alias + "_ALGO", null);
		if (algo == null)
			throw new SKBException("algo not found");

		String exported = SharedPrefs.getPrefString(context,
				"CONFIG_SKB_SERVICE", alias + "_EXPORTED", null);
		if (exported == null)
			throw new SKBException("exported value not found");

		return importKeyBytes(algo, SharedPrefs.hexToBytesPadded(exported));
	}

	/**
	 * The cached entry is dropped first so retrieve cannot return the old key. Clearing
	 * KEY_WBK_INITIALIZED lets initializeWBK run again, and any exception is only logged, so a
	 * reset can stop partway.
	 */
	public void resetWBK() {
		try {
			cache.asMap().remove("ALIAS_WBK");
			SharedPrefs.removePref(context,
					"CONFIG_SECURITY_MANAGER",
					"KEY_WRAPPED_KEK");
			SharedPrefs.removePref(context, "CONFIG_SKB_SERVICE",
					"ALIAS_WBK_ALGO");
			SharedPrefs.removePref(context, "CONFIG_SKB_SERVICE",
					"ALIAS_WBK_EXPORTED");
			SharedPrefs.removePref(context, "CONFIG_SKB_SERVICE",
					"KEY_WBK_INITIALIZED");
			// reset KeyCache
			KeyCache.keyCache.invalidate("KEK");
			KeyCache.keyCache.invalidate("DEK1");
			KeyCache.keyCache.invalidate("DEK1_BACKUP");
			KeyCache.keyCache.invalidate("DEK2");
			KeyCache.keyCache.invalidate("DEK2_BACKUP");
			// reset SystemParam
            SystemParam.removeParameter("SALT_FOR_KEK");
            SystemParam.removeParameter("DEK1_ENCRYPT_BY_KEK");
            SystemParam.removeParameter("DEK1_BACKUP_ENCRYPT_BY_KEK");
            SystemParam.removeParameter("DEK2_ENCRYPT_BY_KEK");
            SystemParam.removeParameter("DEK2_BACKUP_ENCRYPT_BY_KEK");
			// reset key locks
			CryptoUtil.clearLocks();
			// The same lock object is registered under all four DEK names after the old locks are
			// cleared.
			Object lock = new Object();
			CryptoUtil.putLock("DEK1", lock);
			CryptoUtil.putLock("DEK1_BACKUP", lock);
			CryptoUtil.putLock("DEK2", lock);
			CryptoUtil.putLock("DEK2_BACKUP", lock);
		} catch (Exception e) {
			Logger.logException("SKBS0001", e);
		}
	}

	@Override
	public Key retrieve(String alias) throws Exception {
		Logger.reset();
		return cache.get(alias);
	}

	/**
	 * Synchronized so that the ALGO and EXPORTED writes of concurrent calls do not interleave.
	 * This does not touch the cache, so a key loaded earlier for the alias can be returned until
	 * it expires.
	 */
	@Override
	public synchronized void store(String alias, SecretKey key)
			throws Exception {
		String algo = key.getAlgorithm();
		Logger.debug(LOGTAG, "Key algo " + algo);
        // AES variants are exported as plain AES
		if (algo.contains("AES"))
			algo = "AES";
		Logger.debug(LOGTAG, "wbk algo " + algo);
		SharedPrefs.putPrefString(context, "CONFIG_SKB_SERVICE", alias
				+ "_ALGO", algo);
		String exported = SharedPrefs.toHexString(export(algo, key));
		Logger.debug(LOGTAG, "wbk exported");
		SharedPrefs.putPrefString(context, "CONFIG_SKB_SERVICE", alias
				+ "_EXPORTED", exported);
		Logger.debug(LOGTAG, algo);
		Logger.debug(LOGTAG, "WBK Exported");
	}

	@Override
	public byte[] getA() throws Exception {
		// If generation fails the exception is only logged, myKeyPair stays null, and getPublicKey
		// then fails on kp.getPublic().
		if (myKeyPair == null) {
			KeyPairGenerator kpg;
			try {
				kpg = KeyPairGenerator.getInstance(KEY_AGREEMENT, provider);
				kpg.initialize(new SkbEcParameterSpec(256));
				myKeyPair = kpg.generateKeyPair();
			} catch (NoSuchAlgorithmException e) {
				Logger.logException(LOGTAG, e);
			} catch (NoSuchProviderException e) {
				Logger.logException(LOGTAG, e);
			} catch (Exception e) {
				Logger.logException(LOGTAG, e);
			}

		}
		return getPublicKey("EC", myKeyPair);
	}

	/**
	 * Requires that KEY_WBK_INITIALIZED is absent and that getA has already made myKeyPair; bKpuB
	 * is the peer's encoded EC public key.
	 */
	@Override
	public void initializeWBK(byte[] bKpuB, String kcv) throws Exception {
		if (SharedPrefs.getPrefString(context, "CONFIG_SKB_SERVICE",
				"KEY_WBK_INITIALIZED", null) != null)
			throw new WBKAlreadyInitializedException("Already initialized");
		if (myKeyPair == null)
			throw new SKBException("Invalid State.");
		PublicKey puB = getPublicKeyFromBytes("EC", bKpuB);
		  KeyAgreement agree = KeyAgreement.getInstance(KEY_AGREEMENT,
				provider);
		agree.init(myKeyPair.getPrivate());
		agree.doPhase(puB, true);
		SecretKey skbWbkSecretKey = agree.generateSecret("AES128");
		// pt validation
		byte[] pt = new byte[64];
		byte[] iv = new byte[16];
		String ptHex = SharedPrefs.toHexString(pt);
		String ciphertext = encrypt(ptHex, "AES/CBC/NoPadding",
				skbWbkSecretKey, iv);

		String ciphertextKcv = ciphertext.substring(0, 6);

		if (!kcv.toUpperCase(Locale.US).equalsIgnoreCase(ciphertextKcv)) {
			Logger.debug(LOGTAG, "KCV ERROR");
			throw new Exception("Key check value fails");
		}

		Logger.debug(LOGTAG, "KCV OK");
		// The flag is written only after store succeeds, so a failed store leaves the exchange
		// open to retry.
		store("ALIAS_WBK", skbWbkSecretKey);
		SharedPrefs.putPrefString(context, "CONFIG_SKB_SERVICE",
				"KEY_WBK_INITIALIZED", "TRUE");
	}
}
