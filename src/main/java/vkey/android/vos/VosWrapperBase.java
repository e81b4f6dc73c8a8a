package vkey.android.vos;

import android.content.Context;

/**
 * Base of VosWrapper: the Context of the secure OS, and the natives of its JWS check and its
 * mutual-TLS client certificate. The native side belongs to the secure OS of the device.
 */
public class VosWrapperBase {
    /**
     * Static, so every instance and subclass shares one Context; nothing here sets it.
     */
    protected static Context ctx;

    /**
     * Calling a native before its library is loaded throws UnsatisfiedLinkError.
     */
    protected native int celJwsVerifyNative(String input);

    protected native String getCelPayloadNative();

    protected native String getCelJwsHashNative();

    protected native int cfoJwsVerifyNative(String input);

    protected native byte[] getMtlsCertificateNative();

    protected native String getMtlsPasswordNative();
}
