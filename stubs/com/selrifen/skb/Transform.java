// Stand-in for the white-box crypto engine (SKB) that the selriFen JCA provider runs on; the
// native engine is not here. Plain JCE operations on keys held in memory; exported keys are
// AES-GCM blobs under a key derived from the device id the engine is bound to.
package com.selrifen.skb;

import com.selrifen.skb.parameters.RsaPssParameters;
import com.selrifen.skb.parameters.SignTransformParametersEx;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

/** A signing transform: collects the data and signs it with the held private key. */
public class Transform {

    public enum TransformType {
        SKB_TRANSFORM_TYPE_SIGN
    }

    public enum SignatureAlgorithm {
        SKB_SIGNATURE_ALGORITHM_RSA, SKB_SIGNATURE_ALGORITHM_RSA_SHA1, SKB_SIGNATURE_ALGORITHM_RSA_SHA224,
        SKB_SIGNATURE_ALGORITHM_RSA_SHA256, SKB_SIGNATURE_ALGORITHM_RSA_SHA384, SKB_SIGNATURE_ALGORITHM_RSA_SHA512,
        SKB_SIGNATURE_ALGORITHM_RSA_MD5, SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA1, SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA224,
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA256, SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA384,
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA512, SKB_SIGNATURE_ALGORITHM_RSA_PSS_MD5, SKB_SIGNATURE_ALGORITHM_ECDSA,
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA1, SKB_SIGNATURE_ALGORITHM_ECDSA_SHA224, SKB_SIGNATURE_ALGORITHM_ECDSA_SHA256,
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA384, SKB_SIGNATURE_ALGORITHM_ECDSA_SHA512, SKB_SIGNATURE_ALGORITHM_ECDSA_MD5
    }

    public final SignTransformParametersEx parameters;
    public final ByteArrayOutputStream data = new ByteArrayOutputStream();
    public byte[] output;

    Transform(SignTransformParametersEx parameters) {
        this.parameters = parameters;
    }

    public void addBytes(byte[] bytes) {
        addBytes(bytes, 0, bytes.length);
    }

    public void addBytes(byte[] bytes, int offset, int length) {
        data.write(bytes, offset, length);
    }

    /** Writes the signature (for ECDSA: R then S, each the field size) and returns its length; null only asks the length. */
    public int getOutput(byte[] buffer) throws Exception {
        if (output == null) {
            output = sign();
        }
        if (buffer != null) {
            System.arraycopy(output, 0, buffer, 0, output.length);
        }
        return output.length;
    }

    byte[] sign() throws Exception {
        String name = parameters.algorithm.name().substring("SKB_SIGNATURE_ALGORITHM_".length());
        String digest = name.contains("_") ? name.substring(name.lastIndexOf('_') + 1) : "NONE";
        if (digest.startsWith("SHA")) {
            digest = "SHA" + digest.substring(3);
        }
        Signature s;
        if (name.startsWith("ECDSA")) {
            s = Signature.getInstance(digest + "withECDSA");
        } else if (name.startsWith("RSA_PSS")) {
            String md = digest.equals("MD5") ? "MD5" : "SHA-" + digest.substring(3);
            s = Signature.getInstance("RSASSA-PSS");
            int salt = parameters.extension instanceof RsaPssParameters ? ((RsaPssParameters) parameters.extension).saltLength : 20;
            s.setParameter(new PSSParameterSpec(md, "MGF1", new MGF1ParameterSpec(md), salt, 1));
        } else {
            s = Signature.getInstance(digest + "withRSA");
        }
        s.initSign(parameters.key.privateKey);
        s.update(data.toByteArray());
        byte[] sig = s.sign();
        if (!name.startsWith("ECDSA")) {
            return sig;
        }
        // DER SEQUENCE { INTEGER r, INTEGER s } to fixed-length R || S
        int size = (((ECPrivateKey) parameters.key.privateKey).getParams().getCurve().getField().getFieldSize() + 7) / 8;
        int pos = 2 + ((sig[1] & 0x80) != 0 ? (sig[1] & 0x7f) : 0);
        byte[] out = new byte[size * 2];
        for (int i = 0; i < 2; i++) {
            int len = sig[pos + 1] & 0xff;
            byte[] v = new BigInteger(1, java.util.Arrays.copyOfRange(sig, pos + 2, pos + 2 + len)).toByteArray();
            int skip = v.length > size ? v.length - size : 0;
            System.arraycopy(v, skip, out, size * (i + 1) - (v.length - skip), v.length - skip);
            pos += 2 + len;
        }
        return out;
    }
}
