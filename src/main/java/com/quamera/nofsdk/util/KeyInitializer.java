package com.quamera.nofsdk.util;

import android.content.Context;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/**
 * Makes the key algorithms that the SDK's messages use (JWE, key exchange) available: the
 * SpongyCastle provider is added once.
 */
public class KeyInitializer {

    public static void initialize(Context context) {
        // The provider is looked up by name first, so repeated calls do not add it twice. The
        // context is not used.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
