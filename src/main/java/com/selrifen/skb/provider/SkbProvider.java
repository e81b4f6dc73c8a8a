package com.selrifen.skb.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/** The "selriFen" provider: ciphers, key agreement, signatures, key factories, key pairs, MACs and digests on the engine. */
public class SkbProvider extends Provider {

    /**
     * Builds one SPI instance from an algorithm name. Any exception it throws becomes
     * NoSuchAlgorithmException.
     */
    public interface Factory {
        Object create(String algorithm) throws Exception;
    }

    /** A service made by a factory that is given the algorithm name (the SPIs take it in their constructors). */
    public static final class SkbService extends Service {
        public final Factory factory;

        public SkbService(Provider provider, String type, String algorithm, Factory factory) {
            // The class name given to Service is never used to create instances, because
            // newInstance is overridden to call the factory.
            super(provider, type, algorithm, SkbService.class.getName(), null, null);
            this.factory = factory;
        }

        @Override
        public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
            try {
                // The constructor parameter is ignored; the service's own algorithm name is passed
                // instead.
                return factory.create(getAlgorithm());
            } catch (Exception e) {
                throw new NoSuchAlgorithmException(e);
            }
        }
    }

    public SkbProvider() {
        this("selriFen", "SKB white-box provider");
        for (String alg : new String[] {"AES", "DES", "DESede", "RSA", "ECCELGAMAL", "AESWRAP"}) {
            // One SPI class serves all six names, told apart by the name passed to its
            // constructor.
            add("Cipher", alg, SkbCipherSpi::new);
        }
        add("KeyAgreement", "ECDH", SkbKeyAgreementSpi::new);
        add("KeyAgreement", "DH", SkbKeyAgreementSpi::new);
        // Service names are the enum constant names, so renaming a constant renames the service.
        for (SkbSignatureSpi.Algo alg : SkbSignatureSpi.Algo.values()) {
            add("Signature", alg.name(), SkbSignatureSpi::new);
        }
        for (String alg : new String[] {"AES", "DES", "DESede"}) {
            add("SecretKeyFactory", alg, SkbSecretKeyFactorySpi::new);
        }
        // Both names create the same EC generator, which makes ECDH keys only.
        add("KeyPairGenerator", "ECDH", a -> new SkbKeyPairGeneratorSpi());
        add("KeyPairGenerator", "EC", a -> new SkbKeyPairGeneratorSpi());
        for (String alg : new String[] {"HmacSHA1", "HmacSHA256", "HmacSHA384", "HmacSHA512"}) {
            add("Mac", alg, SkbMacSpi::new);
        }
        for (String alg : new String[] {"SHA-1", "SHA-256", "SHA-384", "SHA-512", "MD5"}) {
            add("MessageDigest", alg, SkbMessageDigestSpi::new);
        }
    }

    protected SkbProvider(String name, String info) {
        super(name, "1.0", info);
    }

    protected void add(String type, String algorithm, Factory factory) {
        // putService replaces any earlier service with the same type and algorithm.
        putService(new SkbService(this, type, algorithm, factory));
    }
}
