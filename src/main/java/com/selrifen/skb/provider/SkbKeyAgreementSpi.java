/*
 * Provides ECDH or DH key agreement as a JCE KeyAgreementSpi, delegating to an SKB KeyAgreement
 * that engineInit takes from an SkbEcdhPrivateKey or SkbDhPrivateKey. engineDoPhase must be called
 * once with lastPhase true. It converts the peer's public key into fixed-length big-endian bytes.
 * engineGenerateSecret(String) then computes the secret into SecureData, adjusts it through
 * SkbSlicing and returns an SkbSecretKey. Plain byte secrets are never returned.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.KeyAgreement;
import com.selrifen.skb.SecureData;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECPoint;
import java.util.Arrays;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;

public final class SkbKeyAgreementSpi extends KeyAgreementSpi
{

  public static enum Algo
  {
    ECDH, DH;
  }

  public final Algo algorithm;
  public KeyAgreement keyAgreement;
  public byte[] peerPublicKey;
  public int ecKeySize;

  public SkbKeyAgreementSpi(final String algorithm) {
    SkbIntegrity.selfIntegrityChecking();
    // The name is upper-cased first, so "ecdh" works; unknown names throw
    // IllegalArgumentException.
    this.algorithm = Algo.valueOf(algorithm.toUpperCase());
  }

  @Override
  public Key engineDoPhase(final Key key, final boolean lastPhase)
      throws InvalidKeyException {
    if (this.algorithm == Algo.ECDH && (key instanceof ECPublicKey)) {
      final ECPublicKey ecPublicKey = (ECPublicKey) key;
      final ECPoint point = ecPublicKey.getW();
      final byte[] x = point.getAffineX().toByteArray();
      final byte[] y = point.getAffineY().toByteArray();
      // The point is laid out as X then Y, each right-aligned in ecKeySize bytes with zeros on the
      // left. Copying only the last ecKeySize bytes drops a sign byte from toByteArray, so a
      // 33-byte coordinate on a 32-byte curve keeps its low 32 bytes.
      this.peerPublicKey = new byte[this.ecKeySize * 2];
      Arrays.fill(this.peerPublicKey, (byte) 0);
      int dstPos = this.ecKeySize * 1;
      int copyLen = Math.min(this.ecKeySize, x.length);
      System.arraycopy(x, x.length - copyLen, this.peerPublicKey, dstPos
          - copyLen, copyLen);
      dstPos = this.ecKeySize * 2;
      copyLen = Math.min(this.ecKeySize, y.length);
      System.arraycopy(y, y.length - copyLen, this.peerPublicKey, dstPos
          - copyLen, copyLen);
    } else {
      if (this.algorithm != Algo.DH || !(key instanceof DHPublicKey)) {
        throw new InvalidKeyException("Unsupported key class: "
            + key.getClass());
      }
      final DHPublicKey dhPublicKey = (DHPublicKey) key;
      this.peerPublicKey = dhPublicKey.getY().toByteArray();
      // Y is fitted to the byte length of p, rounded up. A 2048-bit p gives 256 bytes, so a
      // 257-byte value loses its sign byte. A 2047-bit p rounds up to 256.
      final int minSize =
          (dhPublicKey.getParams().getP().bitLength() + 7) / 8;
      final int actualSize = this.peerPublicKey.length;
      if (actualSize != minSize) {
        final byte[] paddedKey = new byte[minSize];
        final int copyLen = Math.min(minSize, actualSize);
        System.arraycopy(this.peerPublicKey, actualSize - copyLen,
            paddedKey, minSize - copyLen, copyLen);
        this.peerPublicKey = paddedKey;
        Arrays.fill(paddedKey, 0, minSize - copyLen, (byte) 0);
      }
    }
    // The peer key is stored before this check, so a call with lastPhase false replaces it and
    // then throws. No intermediate key is ever returned.
    if (!lastPhase) {
      throw new IllegalStateException(
          "Intermediate secrets are not supported!");
    }
    return null;
  }

  @Override
  public int engineGenerateSecret(final byte[] rawSecret,
      final int offset) {
    throw new UnsupportedOperationException(
        "Plain keys not supported");
  }

  @Override
  public SecretKey engineGenerateSecret(final String algorithm) {
    try {
      final SecureData secret =
          this.keyAgreement.computeSecret(this.peerPublicKey, 0);
      final SkbSlicing.Algo algo = SkbSlicing.Algo.valueOf(algorithm);
      final SecureData finalSecret =
          SkbSlicing.adjustSecureData(algo, secret);
      final String algoTypeStr = SkbSlicing.getAlgoTypeStr(algo);
      return new SkbSecretKey(algoTypeStr, finalSecret);
    } catch (Exception ex) {
      throw new RuntimeException("Failed to generate secret", ex);
    }
  }

  @Override
  public byte[] engineGenerateSecret() {
    throw new UnsupportedOperationException(
        "Plain keys not supported");
  }

  @Override
  public void engineInit(final Key key, final SecureRandom random)
      throws InvalidKeyException {
    if (this.algorithm == Algo.ECDH && key instanceof SkbEcdhPrivateKey) {
      final SkbEcdhPrivateKey ecdhKey = (SkbEcdhPrivateKey) key;
      this.keyAgreement = ecdhKey.getKeyAgreement();
      // Byte length of one coordinate, rounded up: a 521-bit curve gives 66, so doPhase builds a
      // 132-byte point.
      this.ecKeySize = (ecdhKey.getKeySize() + 7) / 8;
    } else {
      if (this.algorithm != Algo.DH
          || !(key instanceof SkbDhPrivateKey)) {
        throw new InvalidKeyException("Unsupported key class: "
            + key.getClass());
      }
      this.keyAgreement = ((SkbDhPrivateKey) key).getKeyAgreement();
    }
    // Clears the peer key from an earlier agreement, so doPhase must run again after each init.
    this.peerPublicKey = null;
  }

  @Override
  public void engineInit(final Key key,
      final AlgorithmParameterSpec params, final SecureRandom random) {
    throw new UnsupportedOperationException();
  }

}
