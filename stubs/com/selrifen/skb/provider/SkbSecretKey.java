// Stand-in for the selriFen JCA provider classes of the white-box crypto SDK (SKB) that are not
// in the tree; they run on the engine stand-in (com.selrifen.skb) with plain JCE operations.
package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import javax.crypto.SecretKey;

public class SkbSecretKey extends SkbSecureKey implements SecretKey {
    public SkbSecretKey(String algorithm, SecureData secureData) {
        super(algorithm, secureData);
    }
}
