/*
 * Provides AES as a JCE CipherSpi backed by an SKB engine cipher, for keys of type SkbSecretKey.
 * Mode and padding are set through engineSetMode and engineSetPadding before an engineInit
 * overload. The chosen engineInit records an IV from the parameters and then calls init. init
 * picks the SKB algorithm by mode and key bits, creates the engine cipher and supplies a random IV
 * when encrypting in CBC or CTR without one. The whole message must then go through one
 * engineDoFinal call, because engineUpdate always throws.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.Cipher;
import com.selrifen.skb.Cipher.CipherAlgorithm;
import com.selrifen.skb.Cipher.CipherDirection;
import com.selrifen.skb.Engine;
import com.selrifen.skb.parameters.CipherParameters;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public final class SkbHighSpeedAesSpi extends CipherSpi
{

  public static enum Algo
  {
    AES;
  }

  public static enum Mode
  {
    NONE, CBC, CTR, ECB;
  }

  public static enum Pad
  {
    NOPADDING,
    ISO10126PADDING,
    PKCS5PADDING;
  }

  /**
   * Sizes in bits: a 24-byte key gives 192 and passes, while a 20-byte key gives 160 and fails.
   */
  public static final List<Integer> AES_KEY_SIZES;

  /**
   * Maps mode, then key bits, to the SKB algorithm; only ECB, CBC and CTR have entries.
   */
  public static final Map<Mode, Map<Integer, CipherAlgorithm>> AES_SKB_ALGORITHM_MAP;

  /**
   * Modes that read an IV from the init parameters and get a random IV when encrypting without
   * one.
   */
  public static final Set<Mode> MODES_WITH_IV;

  static {
    AES_KEY_SIZES = Arrays.asList(128, 192, 256);
    AES_SKB_ALGORITHM_MAP =
        new HashMap<Mode, Map<Integer, CipherAlgorithm>>();
    final Map<Integer, CipherAlgorithm> ecbMap =
        new HashMap<Integer, CipherAlgorithm>();
    ecbMap.put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_ECB);
    ecbMap.put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_ECB);
    ecbMap.put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_ECB);
    final Map<Integer, CipherAlgorithm> cbcMap =
        new HashMap<Integer, CipherAlgorithm>();
    cbcMap.put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CBC);
    cbcMap.put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CBC);
    cbcMap.put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CBC);
    final Map<Integer, CipherAlgorithm> ctrMap =
        new HashMap<Integer, CipherAlgorithm>();
    ctrMap.put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CTR);
    ctrMap.put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CTR);
    ctrMap.put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CTR);
    SkbHighSpeedAesSpi.AES_SKB_ALGORITHM_MAP.put(Mode.ECB, ecbMap);
    SkbHighSpeedAesSpi.AES_SKB_ALGORITHM_MAP.put(Mode.CBC, cbcMap);
    SkbHighSpeedAesSpi.AES_SKB_ALGORITHM_MAP.put(Mode.CTR, ctrMap);
    MODES_WITH_IV = new HashSet<Mode>(Arrays.asList(Mode.CBC, Mode.CTR));
  }

  /**
   * Created by initCipher; doFinal needs a prior successful init.
   */
  public Cipher cipher;
  public CipherAlgorithm skbAlgorithm;
  /**
   * Set to null in the constructor and passed unchanged to Engine.createCipher.
   */
  public final CipherParameters skbParameters;
  public int opmode;
  /**
   * Reset at the start of every engineInit so an earlier IV never carries over; stays null in ECB.
   */
  public byte[] iv;
  public SkbSecretKey key;
  public AlgorithmParameters params;
  public Mode mode;
  public Pad padding;
  public final int blockSize;

  /**
   * The defaults are ECB without padding, the only padding that init accepts.
   */
  public SkbHighSpeedAesSpi() {
    SkbIntegrity.selfIntegrityChecking();
    this.skbAlgorithm = null;
    this.skbParameters = null;
    this.mode = Mode.ECB;
    this.padding = Pad.NOPADDING;
    this.blockSize = 16;
  }

  private String getTransformation() {
    return String.format("%s/%s/%s", Algo.AES, this.mode, this.padding);
  }

  private void init(final int opmode, final Key key)
      throws InvalidKeyException {
    // Keys from other providers are rejected before any field changes.
    if (!(key instanceof SkbSecretKey)) {
      throw new InvalidKeyException("Unsupported key class: "
          + key.getClass());
    }
    this.key = (SkbSecretKey) key;
    this.opmode = opmode;
    try {
      // The algorithm must be chosen first because initCipher passes it to Engine.createCipher.
      // Any checked or runtime failure in either step reaches the caller as an InvalidKeyException
      // that wraps the cause.
      this.setSkbAlgorithm();
      this.initCipher();
    } catch (Exception ex) {
      throw new InvalidKeyException(ex);
    }
    this.setRandomIv();
  }

  private void initCipher() throws Exception {
    // Wrap and unwrap modes are rejected, and the message shows the raw opmode number.
    if (this.opmode != javax.crypto.Cipher.ENCRYPT_MODE
        && this.opmode != javax.crypto.Cipher.DECRYPT_MODE) {
      throw new IllegalStateException("Invalid operation mode: "
          + this.opmode);
    }
    if (this.padding != Pad.NOPADDING) {
      throw new NoSuchAlgorithmException(
          "Unsupported cipher transformation: " + this.getTransformation());
    }
    CipherDirection direction =
        CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT;
    if (this.opmode == javax.crypto.Cipher.DECRYPT_MODE) {
      direction = CipherDirection.SKB_CIPHER_DIRECTION_DECRYPT;
    }
    // The key reaches the engine as the SecureData from getSecureData; no raw key bytes pass
    // through this class.
    this.cipher =
        Engine.createCipher(this.skbAlgorithm, direction, 1,
            this.skbParameters, this.key.getSecureData());
  }

  private void setRandomIv() throws InvalidKeyException {
    // Only CBC or CTR without a supplied IV get here. Decryption cannot proceed without the
    // sender's IV, so it fails. Encryption draws 16 random bytes that callers must read back
    // through engineGetIV in order to decrypt later. The SecureRandom passed to engineInit plays
    // no part.
    if (this.iv == null && SkbHighSpeedAesSpi.MODES_WITH_IV
        .contains(this.mode)) {
      if (this.opmode == javax.crypto.Cipher.DECRYPT_MODE) {
        throw new InvalidKeyException("No IV specified for decryption");
      }
      try {
        this.iv = Engine.getRandomBytes(this.blockSize);
      } catch (Exception ex) {
        // Thrown unchecked, so it escapes init as it is instead of becoming an
        // InvalidKeyException.
        throw new RuntimeException(
            "Failed to get Random Bytes from SKB library", ex);
      }
    }
  }

  private void setSkbAlgorithm() throws InvalidKeyException,
      NoSuchPaddingException {
    // Because this check runs first, any padding other than NOPADDING fails here and init reports
    // it as an InvalidKeyException.
    if (this.padding != Pad.NOPADDING) {
      throw new NoSuchPaddingException(
          "Unsupported padding for AES transformation: "
              + this.getTransformation());
    }
    final int keySize = this.key.getSize() * 8;
    if (!SkbHighSpeedAesSpi.AES_KEY_SIZES.contains(keySize)) {
      throw new InvalidKeyException("Invalid AES key size: " + keySize);
    }
    this.skbAlgorithm =
        SkbHighSpeedAesSpi.AES_SKB_ALGORITHM_MAP.get(this.mode).get(keySize);
  }

  @Override
  public int engineDoFinal(final byte[] input, final int inputOffset,
      final int inputLen, final byte[] output, final int outputOffset) {
    try {
      // The whole message goes to the SKB cipher in one call with the current IV. Any failure is
      // rethrown unchecked, not as one of the JCE checked exceptions.
      return this.cipher.processBuffer(input, inputOffset, inputLen,
          this.iv, output, outputOffset);
    } catch (final Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public byte[] engineDoFinal(final byte[] input,
      final int inputOffset, final int inputLen) {
    // The buffer is sized from engineGetOutputSize, which returns inputLen. A shorter result is
    // copied into an array of exact length; for example, 32 input bytes with 32 reported stays as
    // it is.
    final int size = this.engineGetOutputSize(inputLen);
    byte[] result = new byte[size];
    final int resultLen =
        this.engineDoFinal(input, inputOffset, inputLen, result, 0);
    if (resultLen < size) {
      final byte[] copy = new byte[resultLen];
      System.arraycopy(result, 0, copy, 0, resultLen);
      result = copy;
    }
    return result;
  }

  @Override
  public int engineGetBlockSize() {
    return this.blockSize;
  }

  @Override
  public byte[] engineGetIV() {
    // Returns the stored array itself; null in ECB or before init.
    return this.iv;
  }

  @Override
  public int engineGetKeySize(final Key key)
      throws InvalidKeyException {
    if (!(key instanceof SkbSecretKey)) {
      throw new InvalidKeyException("Unsupported key class: "
          + key.getClass());
    }
    return ((SkbSecretKey) key).getSize() * 8;
  }

  @Override
  public int engineGetOutputSize(final int inputLen) {
    // No padding is ever added, so the output length equals the input length.
    return inputLen;
  }

  @Override
  public AlgorithmParameters engineGetParameters() {
    return this.params;
  }

  @Override
  public void engineInit(final int opmode, final Key key,
      final AlgorithmParameters params, final SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    this.iv = null;
    this.params = params;
    // In ECB the params are stored but no IV is read; in CBC and CTR the params must yield an
    // IvParameterSpec.
    if (params != null && SkbHighSpeedAesSpi.MODES_WITH_IV
        .contains(this.mode)) {
      try {
        this.iv =
            params.getParameterSpec(IvParameterSpec.class).getIV();
      } catch (InvalidParameterSpecException ex) {
        throw new InvalidAlgorithmParameterException(
            "Failed to find IV parameters");
      }
    }
    this.init(opmode, key);
  }

  @Override
  public void engineInit(final int opmode, final Key key,
      final SecureRandom random) throws InvalidKeyException {
    this.iv = null;
    this.params = null;
    this.init(opmode, key);
  }

  @Override
  public void engineInit(final int opmode, final Key key,
      final AlgorithmParameterSpec params, final SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    this.iv = null;
    // Parameters from an earlier AlgorithmParameters init are cleared so they do not carry over.
    this.params = null;
    if (params != null
        && SkbHighSpeedAesSpi.MODES_WITH_IV.contains(this.mode)) {
      if (!(params instanceof IvParameterSpec)) {
        throw new InvalidAlgorithmParameterException(
            "Failed to find IV parameters");
      }
      this.iv = ((IvParameterSpec) params).getIV();
    }
    this.init(opmode, key);
  }

  @Override
  public void engineSetMode(final String mode)
      throws NoSuchAlgorithmException {
    try {
      // An unknown name or null throws inside toUpperCase or valueOf and becomes
      // NoSuchAlgorithmException; NONE is accepted here.
      this.mode = Mode.valueOf(mode.toUpperCase());
    } catch (Exception exc) {
      throw new NoSuchAlgorithmException("Unsupported cipher mode: "
          + mode);
    }
  }

  @Override
  public void engineSetPadding(final String padding)
      throws NoSuchPaddingException {
    try {
      // All three names are accepted here, but init later rejects everything except NOPADDING.
      this.padding = Pad.valueOf(padding.toUpperCase(Locale.ROOT));
    } catch (Exception exc) {
      throw new NoSuchPaddingException("Unsupported cipher padding: "
          + padding);
    }
  }

  @Override
  public int engineUpdate(final byte[] input, final int inputOffset,
      final int inputLen, final byte[] output, final int outputOffset)
      throws ShortBufferException {
    // Only single-call doFinal is supported, so Cipher.update on this provider fails.
    throw new UnsupportedOperationException(
        "Multi-part encryption/decryption not supported");
  }

  @Override
  public byte[] engineUpdate(final byte[] input,
      final int inputOffset, final int inputLen) {
    throw new UnsupportedOperationException(
        "Multi-part encryption/decryption not supported");
  }

}
