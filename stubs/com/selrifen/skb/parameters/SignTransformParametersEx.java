// Stand-in for the white-box crypto engine (SKB) that the selriFen JCA provider runs on; the
// native engine is not here. Plain JCE operations on keys held in memory; exported keys are
// AES-GCM blobs under a key derived from the device id the engine is bound to.
package com.selrifen.skb.parameters;

import com.selrifen.skb.SecureData;
import com.selrifen.skb.Transform.SignatureAlgorithm;

/** A signing transform: algorithm, private key and the algorithm's extra parameters. */
public class SignTransformParametersEx {
    public final SignatureAlgorithm algorithm;
    public final SecureData key;
    public SignExtendedParameters extension;

    public SignTransformParametersEx(SignatureAlgorithm algorithm, SecureData key, SignExtendedParameters extension) {
        this.algorithm = algorithm;
        this.key = key;
        this.extension = extension;
    }

    public void setExtension(SignExtendedParameters extension) {
        this.extension = extension;
    }
}
