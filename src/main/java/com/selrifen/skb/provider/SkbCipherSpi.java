/*
 * Adapts a JCE CipherSpi onto the native Engine and Cipher classes. The constructor fixes the
 * algorithm and its default mode and padding, and engineSetMode and engineSetPadding may replace
 * them before init. Each engineInit variant captures an IV, then the shared init maps the
 * transformation and key size to one CipherAlgorithm, checks it against the operation mode, builds
 * a native cipher for encrypt or decrypt, and generates an IV if one is still needed.
 * engineDoFinal runs the whole input through that cipher in a single call. engineWrap and
 * engineUnwrap call the native wrap and unwrap routines directly, using the algorithm and key
 * stored by init.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.Cipher;
import com.selrifen.skb.Cipher.CbcPadding;
import com.selrifen.skb.Cipher.CipherAlgorithm;
import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;
import com.selrifen.skb.SecureData.DataFormat;
import com.selrifen.skb.SecureData.DataType;
import com.selrifen.skb.parameters.AesUnwrapParameters;
import com.selrifen.skb.parameters.AesWrapParameters;
import com.selrifen.skb.parameters.CipherParameters;
import com.selrifen.skb.parameters.WrappingParameters;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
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

public final class SkbCipherSpi extends CipherSpi {
    /**
     * Only these algorithms take an IV from init parameters or get a generated one; RSA,
     * ECCELGAMAL and AESWRAP never do.
     */
    public static final Set<Algo> BLOCK_CIPHERS = new HashSet<>(Arrays.asList(Algo.AES, Algo.DES, Algo.DESEDE));
    /**
     * Modes that need an IV; ECB, NONE and CMLA run without one.
     */
    public static final Set<Mode> MODES_WITH_IV = new HashSet<>(Arrays.asList(Mode.CBC, Mode.CTR));

    /**
     * Mode used when the requested transformation names none; the constructor reads it and
     * engineSetMode may replace it.
     */
    public static final Map<Algo, Mode> DEFAULT_MODE_MAP = new HashMap<>();
    static {
        DEFAULT_MODE_MAP.put(Algo.AES, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.DES, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.DESEDE, Mode.ECB);
        DEFAULT_MODE_MAP.put(Algo.ECCELGAMAL, Mode.NONE);
        DEFAULT_MODE_MAP.put(Algo.RSA, Mode.NONE);
        DEFAULT_MODE_MAP.put(Algo.AESWRAP, Mode.NONE);
    }

    /**
     * Padding used when none is named; RSA is the one algorithm whose default is not NOPADDING.
     */
    public static final Map<Algo, Pad> DEFAULT_PADDING_MAP = new HashMap<>();
    static {
        DEFAULT_PADDING_MAP.put(Algo.AES, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.DES, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.DESEDE, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.ECCELGAMAL, Pad.NOPADDING);
        DEFAULT_PADDING_MAP.put(Algo.RSA, Pad.PKCS1PADDING);
        DEFAULT_PADDING_MAP.put(Algo.AESWRAP, Pad.NOPADDING);
    }

    /**
     * Key sizes in bits; setSkbAlgorithm multiplies the key's byte size by 8 before checking, so a
     * 24-byte key gives 192.
     */
    public static final List<Integer> AES_KEY_SIZES = Arrays.asList(128, 192, 256);

    /**
     * Two-level lookup, first by mode and then by key bits; for example CBC and 256 yield
     * AES_256_CBC. Only ECB, CBC and CTR have entries, so AES in CMLA mode is handled by a
     * separate branch.
     */
    public static final Map<Mode, Map<Integer, CipherAlgorithm>> AES_SKB_ALGORITHM_MAP = new HashMap<>();
    static {
        Map<Integer, CipherAlgorithm> ecbMap = new HashMap<>();
        ecbMap.put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_ECB);
        ecbMap.put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_ECB);
        ecbMap.put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_ECB);

        Map<Integer, CipherAlgorithm> cbcMap = new HashMap<>();
        cbcMap.put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CBC);
        cbcMap.put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CBC);
        cbcMap.put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CBC);

        Map<Integer, CipherAlgorithm> ctrMap = new HashMap<>();
        ctrMap.put(128, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_128_CTR);
        ctrMap.put(192, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_192_CTR);
        ctrMap.put(256, CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_256_CTR);

        AES_SKB_ALGORITHM_MAP.put(Mode.ECB, ecbMap);
        AES_SKB_ALGORITHM_MAP.put(Mode.CBC, cbcMap);
        AES_SKB_ALGORITHM_MAP.put(Mode.CTR, ctrMap);
    }

    /**
     * Fixed at construction; unlike mode and padding it cannot change between inits.
     */
    public final Algo algorithm;

    /**
     * Read only during init, so changing mode or padding has effect only on the next engineInit.
     */
    public Mode mode;
    public Pad padding;
    /**
     * Set by setSkbAlgorithm to 16 for AES and 8 for DES and DESEDE, and left unchanged for the
     * other algorithms; it is also the length of a generated IV.
     */
    public int blockSize;
    /**
     * Cleared at the start of every engineInit, then filled from the parameters or by setRandomIv.
     * It is passed to processBuffer on every doFinal.
     */
    public byte[] iv;
    public SkbSecureKey key;
    /**
     * Only the AlgorithmParameters overload of engineInit sets a non-null value here.
     */
    public AlgorithmParameters params;
    /**
     * Created only when init runs in ENCRYPT_MODE or DECRYPT_MODE; engineDoFinal depends on it.
     */
    public Cipher cipher;
    /**
     * Chosen by setSkbAlgorithm and shared by cipher creation, engineWrap and engineUnwrap.
     */
    public CipherAlgorithm skbAlgorithm = null;
    /**
     * Set only by the AlgorithmParameterSpec overload when given an SkbEcParameterSpec, and not
     * cleared by the other overloads, so it keeps its value across later inits. It goes to
     * createCipher and, for ECCELGAMAL, to unwrapping.
     */
    public CipherParameters skbParameters = null;
    public int opmode;

    /**
     * The provider's algorithm name is upper-cased and matched to Algo, so an unknown name throws
     * IllegalArgumentException from valueOf.
     */
    public SkbCipherSpi(String algorithm) {
        // Runs before any field of this instance is set.
        SkbIntegrity.selfIntegrityChecking();
        this.algorithm = Algo.valueOf(algorithm.toUpperCase());
        this.mode = DEFAULT_MODE_MAP.get(this.algorithm);
        this.padding = DEFAULT_PADDING_MAP.get(this.algorithm);
    }

    /**
     * Builds strings such as "AES/CBC/NOPADDING" for error messages.
     */
    private String getTransformation() {
        return String.format("%s/%s/%s", this.algorithm, this.mode, this.padding);
    }

    /**
     * The order matters here. The key is stored first because setSkbAlgorithm reads its size. The
     * transformation is then checked against the opmode, and the native cipher is built last. Any
     * failure in these three steps is rethrown as InvalidKeyException carrying the cause. IV
     * generation runs outside the try, so callers must set or clear this.iv before calling.
     */
    private void init(int opmode, Key key) throws InvalidKeyException {
        if (!(key instanceof SkbSecureKey)) {
            throw new InvalidKeyException("Unsupported key class: " + key.getClass());
        }

        this.key = (SkbSecureKey) key;
        this.opmode = opmode;

        try {
            this.setSkbAlgorithm();
            this.verifyAlgorithmAndOpmode();
            this.initCipher();
        }
        catch (Exception e) {
            throw new InvalidKeyException(e);
        }

        this.setRandomIv();
    }

    /**
     * Rejects key classes by direction: a PrivateKey cannot encrypt or wrap, and a PublicKey
     * cannot decrypt or unwrap. Keys that are neither pass every case. Only encrypt and decrypt
     * build a native cipher, from skbParameters (which may be null) and the key's secure data.
     */
    private void initCipher() throws Exception {
        switch (opmode) {
            case javax.crypto.Cipher.WRAP_MODE:
                if (key instanceof  PrivateKey) {
                    throw new InvalidKeyException("Unsupported wrapping key class: " + key.getClass());
                }
                break;

            case javax.crypto.Cipher.ENCRYPT_MODE:
                if (key instanceof PrivateKey) {
                    throw new InvalidKeyException("Unsupported encryption key class: " + key.getClass());
                }

                this.cipher = Engine.createCipher(this.skbAlgorithm, Cipher.CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT, 0, skbParameters,
                        this.key.getSecureData());
                break;

            case javax.crypto.Cipher.DECRYPT_MODE:
                if (key instanceof PublicKey) {
                    throw new InvalidKeyException("Unsupported decryption key class: " + key.getClass());
                }

                this.cipher = Engine.createCipher(this.skbAlgorithm, Cipher.CipherDirection.SKB_CIPHER_DIRECTION_DECRYPT, 0, skbParameters,
                        this.key.getSecureData());
                break;

            case javax.crypto.Cipher.UNWRAP_MODE:
                if (key instanceof PublicKey) {
                    throw new InvalidKeyException("Unsupported unwrapping key class: " + key.getClass());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Acts only when no IV was supplied and the mode is CBC or CTR. Decryption then fails, because
     * the IV cannot be invented, as does any non-block algorithm in these modes. Otherwise it
     * draws blockSize random bytes from the Engine: 16 for AES, 8 for DES. This also applies in
     * WRAP_MODE, whose IV engineWrap then uses.
     */
    private void setRandomIv() throws InvalidKeyException {
        if ((this.iv == null) && MODES_WITH_IV.contains(this.mode)) {
            if ((this.opmode == javax.crypto.Cipher.DECRYPT_MODE) || !BLOCK_CIPHERS.contains(this.algorithm)) {
                throw new InvalidKeyException("No IV specified for decryption");
            }

            try {
                this.iv = Engine.getRandomBytes(this.blockSize);
            } catch (Exception e) {
                // A native failure here becomes an unchecked exception, not InvalidKeyException.
                throw new RuntimeException("Failed to get Random Bytes from SKB library", e);
            }
        }
    }

    /**
     * Maps algorithm, mode and padding to exactly one CipherAlgorithm, and sets blockSize for
     * block ciphers. Any combination without a matching branch leaves the result null and ends in
     * NoSuchAlgorithmException.
     */
    private void setSkbAlgorithm() throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
        // Reset so that a value from an earlier init cannot pass the null check below.
        this.skbAlgorithm = null;

        switch (this.algorithm) {
            case AES:
                this.blockSize = 16;

                if (AES_SKB_ALGORITHM_MAP.containsKey(this.mode)) {
                    // NOPADDING is allowed in ECB, CBC and CTR, and ISO10126PADDING only with CBC.
                    // AES/ECB/ISO10126PADDING therefore throws NoSuchPaddingException, while
                    // AES/CBC/ISO10126PADDING maps to the plain CBC algorithm; that padding is
                    // applied only as a wrap or unwrap parameter.
                    if ((this.padding != Pad.NOPADDING) && ((this.mode != Mode.CBC) || (this.padding != Pad.ISO10126PADDING))) {
                        throw new NoSuchPaddingException("Unsupported padding for AES transformation: " + getTransformation());
                    }

                    // Byte size to bits, so a 16-byte key gives 128; a size outside the list is
                    // rejected before the lookup could return null.
                    int size = this.key.getSize() * 8;
                    if (!AES_KEY_SIZES.contains(size)) {
                        throw new InvalidKeyException("Invalid AES key size: " + size);
                    }

                    this.skbAlgorithm = AES_SKB_ALGORITHM_MAP.get(this.mode).get(size);
                }
                else if (this.mode == Mode.CMLA) {
                    if (this.padding == Pad.NOPADDING) {
                        this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_AES_CMLA;
                    }
                }
                break;

            case DES:
                this.blockSize = 8;

                // DES and DESEDE support only unpadded ECB or CBC, so a CTR mode request reaches
                // the null check and fails.
                if ((this.mode == Mode.ECB) && (this.padding == Pad.NOPADDING)) {
                    this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_DES_ECB;
                }
                else if ((this.mode == Mode.CBC) && (this.padding == Pad.NOPADDING)) {
                    this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_DES_CBC;
                }
                break;

            case DESEDE:
                this.blockSize = 8;

                if ((this.mode == Mode.ECB) && (this.padding == Pad.NOPADDING)) {
                    this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_TRIPLE_DES_ECB;
                }
                else if ((this.mode == Mode.CBC) && (this.padding == Pad.NOPADDING)) {
                    this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_TRIPLE_DES_CBC;
                }
                break;

            case ECCELGAMAL:
                // ECC ElGamal accepts only NONE mode with NOPADDING.
                if ((this.mode == Mode.NONE) && (this.padding == Pad.NOPADDING)){
                    this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_ECC_ELGAMAL;
                }
                break;

            case RSA:
                // RSA accepts unpadded CMLA, or NONE or ECB with no padding, PKCS#1 v1.5 or one of
                // the OAEP digests. PKCS5PADDING and ISO10126PADDING match no branch.
                if ((this.mode == Mode.CMLA) && (this.padding == Pad.NOPADDING)) {
                    this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_CMLA;
                }
                else if (((this.mode == Mode.NONE) || (this.mode == Mode.ECB))) {
                    if (this.padding == Pad.NOPADDING) {
                        this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA;
                    }
                    else if (this.padding == Pad.PKCS1PADDING) {
                        this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_1_5;
                    }
                    else if (this.padding == Pad.OAEPWITHMD5ANDMGF1PADDING) {
                        this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_MD5;
                    }
                    else if (this.padding == Pad.OAEPWITHSHA1ANDMGF1PADDING) {
                        this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP;
                    }
                    else if (this.padding == Pad.OAEPWITHSHA224ANDMGF1PADDING) {
                        this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA224;
                    }
                    else if (this.padding == Pad.OAEPWITHSHA256ANDMGF1PADDING) {
                        this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA256;
                    }
                    else if (this.padding == Pad.OAEPWITHSHA384ANDMGF1PADDING) {
                        this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA384;
                    }
                    else if (this.padding == Pad.OAEPWITHSHA512ANDMGF1PADDING) {
                        this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA512;
                    }
                }
                break;

            case AESWRAP:
                // AESWRAP accepts only NONE mode with NOPADDING.
                if ((this.mode == Mode.NONE) && (this.padding == Pad.NOPADDING)) {
                    this.skbAlgorithm = CipherAlgorithm.SKB_CIPHER_ALGORITHM_NIST_AES;
                }
                break;
        }

        if (this.skbAlgorithm == null) {
            throw new NoSuchAlgorithmException("Unsupported cipher transformation: " + getTransformation());
        }

        return;
    }

    /**
     * A second filter per opmode on top of setSkbAlgorithm. WRAP_MODE needs AES with ISO10126
     * padding, which setSkbAlgorithm allows only in CBC. ENCRYPT_MODE allows DES, DESEDE or
     * unpadded AES. DECRYPT_MODE adds RSA outside CMLA, ECCELGAMAL and AESWRAP, but excludes AES
     * in CMLA. UNWRAP_MODE excludes DES and DESEDE. Any other opmode throws IllegalStateException,
     * which init rethrows as InvalidKeyException.
     */
    private void verifyAlgorithmAndOpmode() throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
        boolean supported = false;

        switch (this.opmode) {
            case javax.crypto.Cipher.WRAP_MODE:
                if ((this.algorithm == Algo.AES) && (this.padding == Pad.ISO10126PADDING)) {
                    supported = true;
                }

                if (!supported) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for WRAP_MODE: " + getTransformation());
                }
                break;

            case javax.crypto.Cipher.ENCRYPT_MODE:
                if ((this.algorithm == Algo.DES) || (this.algorithm == Algo.DESEDE) ||
                        ((this.algorithm == Algo.AES) && (this.padding == Pad.NOPADDING))) {
                    supported = true;
                }

                if (!supported) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for ENCRYPT_MODE: " + getTransformation());
                }
                break;

            case javax.crypto.Cipher.DECRYPT_MODE:
                if ((this.algorithm == Algo.DES) || (this.algorithm == Algo.DESEDE) ||
                        ((this.algorithm == Algo.AES) && (this.mode != Mode.CMLA) && (this.padding == Pad.NOPADDING)) ||
                        ((this.algorithm == Algo.RSA) && (this.mode != Mode.CMLA)) ||
                        (this.algorithm == Algo.ECCELGAMAL) || (this.algorithm == Algo.AESWRAP)) {
                    supported = true;
                }

                if (!supported) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for DECRYPT_MODE: " + getTransformation());
                }
                break;

            case javax.crypto.Cipher.UNWRAP_MODE:
                if ((this.algorithm == Algo.AES) || (this.algorithm == Algo.RSA) ||
                        ((this.algorithm == Algo.RSA) && (this.skbAlgorithm == CipherAlgorithm.SKB_CIPHER_ALGORITHM_RSA_CMLA)) ||
                        (this.algorithm == Algo.ECCELGAMAL) || (this.algorithm == Algo.AESWRAP)) {
                    supported = true;
                }

                if (!supported) {
                    throw new NoSuchAlgorithmException("Unsupported cipher transformation for UNWRAP_MODE: " + getTransformation());
                }
                break;

            default:
                throw new IllegalStateException("Invalid operation mode: " + this.opmode);
        }
    }

    /**
     * Compares the key type the caller asked for with the type the wrapped algorithm produces.
     */
    private void verifyCipherType(int keyType, int expectedType) throws InvalidKeyException {
        if (keyType != expectedType) {
            throw new InvalidKeyException("Invalid unwrap key type: " + expectedType);
        }
    }

    @Override
    public int engineDoFinal(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) {
        try {
            return this.cipher.processBuffer(input, inputOffset, inputLength, this.iv, output, outputOffset);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLength) {
        // Allocates the estimate from engineGetOutputSize and trims it afterwards. For a 2048-bit
        // RSA key the estimate is 257 bytes, and a decryption writing fewer bytes is copied into
        // an array of exactly that length.
        int size = engineGetOutputSize(inputLength);
        byte[] output = new byte[size];
        int result = engineDoFinal(input, inputOffset, inputLength, output, 0);
        if (result < output.length) {
            byte[] finalOutput = new byte[result];
            System.arraycopy(output, 0, finalOutput, 0, result);
            output = finalOutput;
        }
        return output;
    }

    @Override
    public int engineGetBlockSize() {
        return this.blockSize;
    }

    @Override
    public byte[] engineGetIV() {
        // Returns the stored array itself, so a caller changing it also changes the IV used by
        // later doFinal calls.
        return this.iv;
    }

    @Override
    public int engineGetKeySize(Key key) throws InvalidKeyException {
        if (key instanceof RSAPublicKey) {
            RSAPublicKey rsaPublicKey = (RSAPublicKey) key;
            return rsaPublicKey.getModulus().bitLength();
        }
        else if (key instanceof ECPublicKey) {
            ECPublicKey ecPublicKey = (ECPublicKey)key;
            ECParameterSpec ecParameterSpec = ecPublicKey.getParams();
            if (ecParameterSpec == null) {
                throw new RuntimeException("No implicitly CA ECC parameters specified in SkbProvider");
            }
            return ecParameterSpec.getCurve().getField().getFieldSize();
        }
        else if (key instanceof SkbSecureKey) {
            SkbSecureKey skbSecureKey = (SkbSecureKey) key;
            int keyByteSize = skbSecureKey.getSize();
            if (keyByteSize > 0) {
                return keyByteSize * 8;
            }
        }

        throw new InvalidKeyException("Unsupported key class: " + key.getClass());
    }

    @Override
    public int engineGetOutputSize(int inputLength) {
        try {
            switch (this.algorithm) {
                case AES:
                case DES:
                case DESEDE:
                case AESWRAP:
                    if ((this.padding == Pad.NOPADDING) || (this.opmode == javax.crypto.Cipher.DECRYPT_MODE)) {
                        return inputLength;
                    }

                    // Rounds up to the next whole block and always adds at least one byte: with
                    // blockSize 16, an input of 20 gives 32, and an input of 16 also gives 32.
                    return inputLength + this.blockSize - (inputLength % this.blockSize);

                case ECCELGAMAL:
                    return key.getSize();

                case RSA:
                    // Rounds bits up to bytes and adds one; a 2048-bit key gives (2048 + 7) / 8 +
                    // 1 = 257.
                    return ((engineGetKeySize(key) + 7) / 8) + 1;

                default:
                    throw new IllegalStateException("Invalid call to engineGetOutputSize(). Please report the issue. Opmode: " +
                            this.opmode + ", transformation: " + getTransformation());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public AlgorithmParameters engineGetParameters() {
        return this.params;
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws
            InvalidKeyException, InvalidAlgorithmParameterException {
        // Cleared so an IV from a previous init is never reused, and setRandomIv can tell that
        // none was given.
        this.iv = null;
        this.params = params;

        if ((this.params != null) && BLOCK_CIPHERS.contains(this.algorithm) && MODES_WITH_IV.contains(this.mode)) {
            try {
                this.iv = this.params.getParameterSpec(IvParameterSpec.class).getIV();
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
            }
        }

        this.init(opmode, key);
    }

    @Override
    public void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        this.iv = null;
        this.params = null;
        this.init(opmode, key);
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws
            InvalidKeyException, InvalidAlgorithmParameterException {
        this.iv = null;
        this.params = null;
        // Checked before the IV rule, so an SkbEcParameterSpec given to an AES/CBC cipher is
        // stored and then rejected for lacking an IV.
        if (params instanceof SkbEcParameterSpec) {
            this.skbParameters = ((SkbEcParameterSpec)params).getEccParameters();
        }

        // The spec is taken as the IV in CBC or CTR block modes. It must then be an
        // IvParameterSpec.
        if ((params != null) && BLOCK_CIPHERS.contains(this.algorithm) && MODES_WITH_IV.contains(this.mode)) {
            if (!(params instanceof IvParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Failed to find IV parameters");
            }

            this.iv = ((IvParameterSpec) params).getIV();
        }

        this.init(opmode, key);
    }

    @Override
    public void engineSetMode(String mode) throws NoSuchAlgorithmException {
        try {
            this.mode = Mode.valueOf(mode.toUpperCase());
        }
        catch (Exception e) {
            throw new NoSuchAlgorithmException("Unsupported cipher mode: " + mode);
        }
    }

    @Override
    public void engineSetPadding(String padding) throws NoSuchPaddingException{
        try {
            this.padding = Pad.valueOf(padding.toUpperCase(Locale.ROOT));
        }
        catch (Exception e) {
            throw new NoSuchPaddingException("Unsupported cipher padding: " + padding);
        }
    }

    @Override
    public Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
        Key resultKey;

        SkbSlicing.Algo skbAlgorithm = SkbSlicing.Algo.valueOf(wrappedKeyAlgorithm);

        DataType resultType;
        DataFormat resultFormat;

        // Branches on ordinal, so the mapping follows the declaration order of SkbSlicing.Algo;
        // inserting or reordering constants there moves names into different branches.
        switch (skbAlgorithm.ordinal()) {
            // secret keys
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // For example, asking for PRIVATE_KEY with a secret-key algorithm throws
                // InvalidKeyException before any native call.
                verifyCipherType(wrappedKeyType, javax.crypto.Cipher.SECRET_KEY);
                resultType = DataType.SKB_DATA_TYPE_BYTES;
                resultFormat = DataFormat.SKB_DATA_FORMAT_RAW;
                break;

            // EC private keys
            case 5:
            case 6:
            case 7:
                verifyCipherType(wrappedKeyType, javax.crypto.Cipher.PRIVATE_KEY);
                resultType = DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY;
                resultFormat = DataFormat.SKB_DATA_FORMAT_ECC_BINARY;
                break;

            // RSA private key
            case 8:
                verifyCipherType(wrappedKeyType, javax.crypto.Cipher.PRIVATE_KEY);
                resultType = DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY;
                resultFormat = DataFormat.SKB_DATA_FORMAT_PKCS8;
                break;

            default:
                throw new NoSuchAlgorithmException("Unsupported wrapped key algorithm: " + wrappedKeyAlgorithm);
        }

        // Stays null for RSA targets and for wrapping transformations other than AES/CBC and
        // ECCELGAMAL. For AES/CBC, ISO10126 padding selects the XMLENC padding type and NOPADDING
        // selects none. ECCELGAMAL reuses the spec from init, so a CipherParameters that is not
        // WrappingParameters throws ClassCastException.
        WrappingParameters parameters = null;
        if (skbAlgorithm != SkbSlicing.Algo.RSA) {
            if (this.algorithm == Algo.AES && this.mode == Mode.CBC) {
                if (this.padding == Pad.ISO10126PADDING) {
                    parameters = new AesUnwrapParameters(CbcPadding.SKB_CBC_PADDING_TYPE_XMLENC);
                } else if (this.padding == Pad.NOPADDING) {
                    parameters = new AesUnwrapParameters(CbcPadding.SKB_CBC_PADDING_TYPE_NONE);
                }
            }
            else if (this.algorithm == Algo.ECCELGAMAL) {
                parameters = (WrappingParameters) this.skbParameters;
            }
        }

        SecureData secureData;
        try {
            secureData = Engine.createDataFromWrapped(wrappedKey, resultType, resultFormat,
                    this.skbAlgorithm, parameters, this.key.getSecureData());
            // The adjustment runs only for unpadded transformations other than AESWRAP. Failures
            // here, as in the unwrap, are rethrown unchecked.
            if (this.algorithm != Algo.AESWRAP && this.padding == Pad.NOPADDING) {
                secureData = SkbSlicing.adjustSecureData(skbAlgorithm, secureData);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // RSA and EC targets become SkbPrivateKey; every other target becomes SkbSecretKey,
        // labelled with the type string SkbSlicing gives.
        if ((skbAlgorithm != SkbSlicing.Algo.RSA) && !SkbSlicing.isEC(skbAlgorithm)) {
            resultKey = new SkbSecretKey(SkbSlicing.getAlgoTypeStr(skbAlgorithm), secureData);
        } else {
            resultKey = new SkbPrivateKey(SkbSlicing.getAlgoTypeStr(skbAlgorithm), secureData);
        }

        return resultKey;
    }

    @Override
    public int engineUpdate(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws ShortBufferException {
        throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
    }

    @Override
    public byte[] engineUpdate(byte[] input, int inputOffset, int inputLength) {
        throw new UnsupportedOperationException("Multi-part encryption/decryption not supported");
    }

    @Override
    public byte[] engineWrap(Key key) throws InvalidKeyException {
        SkbSecureKey skbSecureKey = this.key;

        if (!(key instanceof SkbSecureKey)) {
            throw new InvalidKeyException("Unsupported wrapping key class: " + key.getClass());
        }

        SkbSecureKey skbKeyToWrap = (SkbSecureKey) key;

        Algo wrappingKeyAlgorithm = Algo.valueOf(skbSecureKey.getAlgorithm().toUpperCase());
        if (Algo.AES != wrappingKeyAlgorithm) {
            throw new InvalidKeyException("Unsupported wrapping key algorithm: " + skbSecureKey.getAlgorithm());
        }

        // Passes the IV only when one exists and the mode is not CTR. In CBC without an explicit
        // IV, this is the random IV generated during init.
        AesWrapParameters parameters = (this.iv == null || this.mode == Mode.CTR) ? null : new AesWrapParameters(this.iv);

        try {
            // The key being wrapped performs the wrap through its own secure data, using the
            // CipherAlgorithm chosen at init; a 16-byte AES/CBC wrapping key, for example, gives
            // AES_128_CBC.
            return skbKeyToWrap.getSecureData().wrap(skbAlgorithm, parameters, skbSecureKey.getSecureData());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Constant names are matched against the upper-cased provider algorithm and the wrapping key's
     * algorithm.
     */
    public enum Algo {
        AES, DES, DESEDE, RSA, ECCELGAMAL, AESWRAP
    }

    /**
     * Parsed from upper-cased mode names by engineSetMode.
     */
    public enum Mode {
        NONE, CBC, CTR, ECB, CMLA
    }

    /**
     * Parsed by engineSetPadding. PKCS5PADDING parses, but no mapping accepts it: AES then fails
     * with NoSuchPaddingException, and other algorithms with NoSuchAlgorithmException.
     */
    public enum Pad {
        NOPADDING, ISO10126PADDING, PKCS1PADDING, PKCS5PADDING, OAEPWITHMD5ANDMGF1PADDING,
        OAEPWITHSHA1ANDMGF1PADDING, OAEPWITHSHA224ANDMGF1PADDING, OAEPWITHSHA256ANDMGF1PADDING,
        OAEPWITHSHA384ANDMGF1PADDING, OAEPWITHSHA512ANDMGF1PADDING
    }
}
