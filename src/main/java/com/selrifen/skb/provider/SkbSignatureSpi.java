/*
 * Implements a JCA SignatureSpi that signs through the SKB engine and accepts only SkbPrivateKey
 * keys; verification and string parameters throw UnsupportedOperationException. The constructor
 * turns the requested algorithm name into an Algo, and the static tables map that Algo to an
 * engine signature algorithm, a digest and the digest's byte length. engineInitSign builds a sign
 * transform, adding RSA-PSS or curve parameters where the algorithm needs them, and stores it in
 * transform. engineUpdate feeds bytes to that transform and engineSign reads the result, so
 * engineInitSign must run before any update or sign call. For ECDSA, DerEncoder re-encodes the raw
 * engine output as a DER SEQUENCE.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;
import com.selrifen.skb.Transform;
import com.selrifen.skb.Transform.SignatureAlgorithm;
import com.selrifen.skb.Transform.TransformType;
import com.selrifen.skb.parameters.EccParameters;
import com.selrifen.skb.parameters.RsaPssParameters;
import com.selrifen.skb.parameters.SignExtendedParameters;
import com.selrifen.skb.parameters.SignTransformParametersEx;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class SkbSignatureSpi extends SignatureSpi {
   
    /**
     * Constant names are the upper-cased algorithm names the constructor accepts; the ANDMGF1
     * variants map to the engine's RSA-PSS algorithms.
     */
    public enum Algo {
        NONEWITHRSA, SHA1WITHRSA, SHA224WITHRSA, SHA256WITHRSA, SHA384WITHRSA, SHA512WITHRSA, MD5WITHRSA,
        SHA1WITHRSAANDMGF1, SHA224WITHRSAANDMGF1, SHA256WITHRSAANDMGF1, SHA384WITHRSAANDMGF1, SHA512WITHRSAANDMGF1, MD5WITHRSAANDMGF1,
        ECDSA,
        NONEWITHECDSA, SHA1WITHECDSA, SHA224WITHECDSA, SHA256WITHECDSA, SHA384WITHECDSA, SHA512WITHECDSA, MD5WITHECDSA,
    }
    
    public enum DigestAlgo {
        NONE, SHA1, SHA224, SHA256, SHA384, SHA512, MD5,
    }
    
    /**
     * Algorithms that get an RsaPssParameters extension in engineInitSign.
     */
    public static final Set<Algo> RSA_PSS_ALGS = new HashSet<Algo>();
    
    static {
        RSA_PSS_ALGS.add(Algo.SHA1WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA224WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA256WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA384WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA512WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.MD5WITHRSAANDMGF1);
    }
    
    /**
     * Algorithms that get curve parameters in engineInitSign, may receive an SkbEcParameterSpec
     * through engineSetParameter, and have their output DER-encoded in engineSign.
     */
    public static final Set<Algo> EC_ALGS = new HashSet<Algo>();
    
    static {
        EC_ALGS.add(Algo.ECDSA);
        EC_ALGS.add(Algo.NONEWITHECDSA);
        EC_ALGS.add(Algo.SHA1WITHECDSA);
        EC_ALGS.add(Algo.SHA224WITHECDSA);
        EC_ALGS.add(Algo.SHA256WITHECDSA);
        EC_ALGS.add(Algo.SHA384WITHECDSA);
        EC_ALGS.add(Algo.SHA512WITHECDSA);
        EC_ALGS.add(Algo.MD5WITHECDSA);
    }

    /**
     * Each of the 21 Algo constants has an entry here; plain ECDSA maps to the same engine
     * algorithm as SHA1WITHECDSA.
     */
    public static final Map<Algo, SignatureAlgorithm> SKB_ALGORITHM_MAP = new HashMap<Algo, SignatureAlgorithm>();
    
    static {
        SKB_ALGORITHM_MAP.put(Algo.SHA1WITHRSAANDMGF1,   SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.SHA224WITHRSAANDMGF1, SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA224);
        SKB_ALGORITHM_MAP.put(Algo.SHA256WITHRSAANDMGF1, SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA256);
        SKB_ALGORITHM_MAP.put(Algo.SHA384WITHRSAANDMGF1, SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA384);
        SKB_ALGORITHM_MAP.put(Algo.SHA512WITHRSAANDMGF1, SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA512);
        SKB_ALGORITHM_MAP.put(Algo.MD5WITHRSAANDMGF1,    SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_MD5);
        
        SKB_ALGORITHM_MAP.put(Algo.NONEWITHRSA,      SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA);
        SKB_ALGORITHM_MAP.put(Algo.SHA1WITHRSA,      SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.SHA224WITHRSA,    SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA224);
        SKB_ALGORITHM_MAP.put(Algo.SHA256WITHRSA,    SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA256);
        SKB_ALGORITHM_MAP.put(Algo.SHA384WITHRSA,    SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA384);
        SKB_ALGORITHM_MAP.put(Algo.SHA512WITHRSA,    SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA512);
        SKB_ALGORITHM_MAP.put(Algo.MD5WITHRSA,       SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_MD5);
        
        SKB_ALGORITHM_MAP.put(Algo.ECDSA,          SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.NONEWITHECDSA,  SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA);
        SKB_ALGORITHM_MAP.put(Algo.SHA1WITHECDSA,  SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.SHA224WITHECDSA,SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA224);
        SKB_ALGORITHM_MAP.put(Algo.SHA256WITHECDSA,SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA256);
        SKB_ALGORITHM_MAP.put(Algo.SHA384WITHECDSA,SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA384);
        SKB_ALGORITHM_MAP.put(Algo.SHA512WITHECDSA,SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA512);
        SKB_ALGORITHM_MAP.put(Algo.MD5WITHECDSA,   SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_MD5);
    }
    
    /**
     * Every Algo constant has a digest here; NONE is used for NONEWITHRSA and NONEWITHECDSA, and
     * plain ECDSA again means SHA1.
     */
    public static final Map<Algo, DigestAlgo> DIGEST_ALGORITHM_MAP = new HashMap<Algo, DigestAlgo>();
    
    static {
        DIGEST_ALGORITHM_MAP.put(Algo.NONEWITHRSA,      DigestAlgo.NONE);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA1WITHRSA,      DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA224WITHRSA,    DigestAlgo.SHA224);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA256WITHRSA,    DigestAlgo.SHA256);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA384WITHRSA,    DigestAlgo.SHA384);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA512WITHRSA,    DigestAlgo.SHA512);
        DIGEST_ALGORITHM_MAP.put(Algo.MD5WITHRSA,       DigestAlgo.MD5);

        DIGEST_ALGORITHM_MAP.put(Algo.SHA1WITHRSAANDMGF1,   DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA224WITHRSAANDMGF1, DigestAlgo.SHA224);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA256WITHRSAANDMGF1, DigestAlgo.SHA256);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA384WITHRSAANDMGF1, DigestAlgo.SHA384);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA512WITHRSAANDMGF1, DigestAlgo.SHA512);
        DIGEST_ALGORITHM_MAP.put(Algo.MD5WITHRSAANDMGF1,    DigestAlgo.MD5);

        DIGEST_ALGORITHM_MAP.put(Algo.ECDSA,          DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.NONEWITHECDSA,  DigestAlgo.NONE);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA1WITHECDSA,  DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA224WITHECDSA,DigestAlgo.SHA224);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA256WITHECDSA,DigestAlgo.SHA256);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA384WITHECDSA,DigestAlgo.SHA384);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA512WITHECDSA,DigestAlgo.SHA512);
        DIGEST_ALGORITHM_MAP.put(Algo.MD5WITHECDSA,   DigestAlgo.MD5);
    }
    
    /**
     * Digest output sizes in bytes, with 0 for NONE; engineInitSign passes the entry for
     * digestAlgorithm to RsaPssParameters, for example 32 for SHA256WITHRSAANDMGF1.
     */
    public static final Map<DigestAlgo, Integer> DIGEST_LENGTH_MAP = new HashMap<DigestAlgo, Integer>();
    
    static {
        DIGEST_LENGTH_MAP.put(DigestAlgo.NONE,   0);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA1,  20);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA224,28);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA256,32);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA384,48);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA512,64);
        DIGEST_LENGTH_MAP.put(DigestAlgo.MD5,   16);
    }

    public final Algo algorithm;
    
    public final DigestAlgo digestAlgorithm;

    /**
     * Remains set across later engineInitSign calls once it is supplied. When it is not
     * supplied, the curve is derived from each key's size.
     */
    public EccParameters ecParams;

    /**
     * Created by engineInitSign and replaced on every later call; it stays null until then, so
     * updates and signing need a prior init.
     */
    public Transform transform;
    
    /**
     * The integrity check runs first. Upper-casing with Locale.ROOT lets mixed-case names such as
     * SHA256withECDSA resolve to an enum constant under any default locale, and an unknown name
     * makes Algo.valueOf throw IllegalArgumentException.
     */
    public SkbSignatureSpi(String algorithm) {
        SkbIntegrity.selfIntegrityChecking();
        this.algorithm = Algo.valueOf(algorithm.toUpperCase(Locale.ROOT));
        digestAlgorithm = DIGEST_ALGORITHM_MAP.get(this.algorithm);
    }

    @Override
    public Object engineGetParameter(String param) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineInitSign(PrivateKey key) throws InvalidKeyException {
        if (!(key instanceof SkbPrivateKey)) {
            throw new InvalidKeyException("Unsupported private key class: " + key.getClass());
        }
            
        // The params object is built with a null extension. The branches below attach one only for
        // RSA-PSS and EC algorithms, so the plain RSA algorithms pass none.
        SkbSecureKey skbKey = (SkbPrivateKey)key;
        SignExtendedParameters transformParams = null;
        SignTransformParametersEx params = new SignTransformParametersEx(SKB_ALGORITHM_MAP.get(algorithm), skbKey
                .getSecureData(), transformParams);
        
        if (RSA_PSS_ALGS.contains(algorithm)) {
            transformParams = new RsaPssParameters(DIGEST_LENGTH_MAP.get(digestAlgorithm), null);
            params.setExtension(transformParams);
        } else if (EC_ALGS.contains(algorithm)) {
            transformParams = ecParams;
            if (ecParams == null) {
                // getSize is multiplied by 8 to give bits, so a 32-byte key gives 256 and selects
                // that curve size; a size of 0 leaves no way to choose a curve.
                int keySize = skbKey.getSize() * 8;
                if (keySize == 0) {
                    throw new InvalidKeyException("Failed to init signature: EC parameters not set");
                }
                // a 66-byte key is P-521
                if (keySize == 528) {
                    keySize = 521;
                }
                transformParams = new SkbEcParameterSpec(keySize).getEccParameters();
            }
            params.setExtension(transformParams);
        }
        
        try {
            // Any engine failure is rethrown unchecked, unlike the InvalidKeyException used for a
            // wrong key class or a missing curve.
            transform = Engine.createTransform(TransformType.SKB_TRANSFORM_TYPE_SIGN, params);
        } catch (Exception e) {
            throw new RuntimeException("Failed to init signature", e);
        }
    }

    @Override
    public void engineInitVerify(PublicKey publicKey) {
        throw new UnsupportedOperationException("Verification not supported");
    }

    @Override
    public void engineSetParameter(String param, Object value) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Only EC algorithms accept parameters, and only as SkbEcParameterSpec. The value is kept in
     * ecParams and applied by the next engineInitSign, so it must be set before init to take
     * effect.
     */
    @Override
    public void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (EC_ALGS.contains(algorithm) && (params instanceof SkbEcParameterSpec)) {
            ecParams = ((SkbEcParameterSpec)params).getEccParameters();
        } else {
            throw new InvalidAlgorithmParameterException("Parameters not supported for algorithm: " + algorithm);
        }
    }

    @Override
    public byte[] engineSign() throws SignatureException {
        try {
            // The first call, with null, returns the needed output length; the second call fills
            // an array of exactly that size.
            int len = transform.getOutput(null);
            byte[] result = new byte[len];
            
            transform.getOutput(result);
            
            if (EC_ALGS.contains(algorithm)) {
                // encodeSignature reads the engine output as r followed by s in equal halves and
                // rewrites it as a DER SEQUENCE of two INTEGERs.
                result = DerEncoder.encodeSignature(result);
            }
            
            return result;
        } catch (Exception e) {
            throw new SignatureException("Failed to sign data", e);
        }
    }

    @Override
    public void engineUpdate(byte b) throws SignatureException {
        try {
            // A single byte is wrapped in a one-element array; any failure, including a call
            // before engineInitSign, becomes a SignatureException.
            transform.addBytes(new byte[] {b});
        } catch (Exception e) {
            throw new SignatureException(e);
        }
    }

    @Override
    public void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        try {
            transform.addBytes(b, off, len);
        } catch (Exception e) {
            throw new SignatureException(e);
        }   
    }

    @Override
    public boolean engineVerify(byte[] sigBytes) {
        throw new UnsupportedOperationException("Verification not supported");
    }

    /**
     * Builds the DER encoding of an ECDSA signature from raw r and s halves, using only length
     * arithmetic and byte copies.
     */
    public static final class DerEncoder {
        
        /** Copy the length value to the buffer in DER form (long form above 127),
         starting at the defined offset from the beginning of the buffer.
         Return an offset after all the data copied.
         */
        public static int copyLenToDER(byte[] buffer, int off, int len){
            // Short form: one byte that holds the length itself.
            if (len <= 127){
                buffer[off] = (byte)len;
                return off+1;
            }
            
            // Counts how many base-256 digits the length needs; for example, 300 needs 2, since
            // 300 = 1*256 + 44.
            int pos = len;
            int lenonsize = 0;
            while (pos > 0){
                lenonsize++;
                pos /= 256;
                
            }
            pos = off + lenonsize + 1;
            // Writes 0x80 plus the digit count, then the digits big-endian, filling from the last
            // position backwards; for 300 at off this gives 0x82 0x01 0x2C and returns off+3.
            buffer[off] = (byte)(lenonsize+128);
            while (pos > off+1){
                buffer[pos-1] = (byte)len;
                len /= 256;
                pos--;
            }
            return pos+lenonsize;
        }
        
        /* return the content length plus the size of its DER length field */
        public static int getLenDER(int length){
            // Counts the length field but not the tag byte; for example, 32 gives 33, and 200
            // gives 202 (0x81 0xC8 plus 200 bytes).
            int temp = length;
            int size = 1;
            if (length <= 127)
                return  size+length;
            while (temp>0){
                temp/=256;
                size++;
            }
            return length+size;
        }
        
        public static byte[] encodeSignature(byte[] input) {
            // Each half holds one value big-endian. The same array is reused for s because
            // BigInteger keeps its own magnitude.
            byte[] half = new byte[input.length/2];
            System.arraycopy(input, 0, half, 0, half.length);
            BigInteger r = new BigInteger(1, half);
            System.arraycopy(input, half.length, half, 0, half.length);
            BigInteger s = new BigInteger(1, half);
            // toByteArray yields the minimal two's-complement form, as DER INTEGER needs: a value
            // with its top bit set gains a leading 0x00, and leading zero bytes are dropped.
            byte[] rBytes = r.toByteArray();
            byte[] sBytes = s.toByteArray();
            // The body length is both INTEGERs with their length fields, plus one tag byte each.
            // For a 64-byte input whose r and s both need 33 bytes, this is 34 + 2 + 34 = 70, so
            // der is getLenDER(70) + 1 = 72 bytes and starts 0x30 0x46.
            int fullLen = getLenDER(rBytes.length) + 2 + getLenDER(sBytes.length);
            byte[] der = new byte[getLenDER(fullLen) + 1];
            der[0] = 0x30;
            int off = copyLenToDER(der, 1, fullLen);
            // copy r
            der[off] = 0x02;
            off = copyLenToDER(der, off + 1, rBytes.length);
            System.arraycopy(rBytes, 0, der, off, rBytes.length);
            off += rBytes.length;
            // copy s
            der[off] = 0x02;
            off = copyLenToDER(der, off + 1, sBytes.length);
            System.arraycopy(sBytes, 0, der, off, sBytes.length);
            return der;
        }
        
    } // DerEncoder
}
