/*
 * Declares one callback, onWrongCertificate, with no arguments or result.
 */
package renverex.util;

public interface WrongSSLCertificateListener {
    void onWrongCertificate();
}
