// Stand-in for the white-box crypto engine (SKB) that the selriFen JCA provider runs on; the
// native engine is not here. Plain JCE operations on keys held in memory; exported keys are
// AES-GCM blobs under a key derived from the device id the engine is bound to.
package com.selrifen.skb;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHPublicKeySpec;

/** Key agreement of the engine on a private key it holds; the secret stays in the engine. */
public class KeyAgreement {

    public final SecureData privateKey;

    public KeyAgreement(SecureData privateKey) {
        this.privateKey = privateKey;
    }

    /** peer: X then Y of an EC point (each the field size), or the DH public value. */
    public SecureData computeSecret(byte[] peer, int flags) throws Exception {
        PublicKey peerKey;
        String alg;
        if (privateKey.privateKey instanceof ECPrivateKey) {
            ECPrivateKey ec = (ECPrivateKey) privateKey.privateKey;
            int half = peer.length / 2;
            ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(peer, 0, half)),
                    new BigInteger(1, Arrays.copyOfRange(peer, half, peer.length)));
            peerKey = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, ec.getParams()));
            alg = "ECDH";
        } else {
            DHPrivateKey dh = (DHPrivateKey) privateKey.privateKey;
            peerKey = KeyFactory.getInstance("DH").generatePublic(
                    new DHPublicKeySpec(new BigInteger(1, peer), dh.getParams().getP(), dh.getParams().getG()));
            alg = "DH";
        }
        javax.crypto.KeyAgreement agreement = javax.crypto.KeyAgreement.getInstance(alg);
        agreement.init(privateKey.privateKey);
        agreement.doPhase(peerKey, true);
        return Engine.createDataFromBytes(agreement.generateSecret());
    }
}
