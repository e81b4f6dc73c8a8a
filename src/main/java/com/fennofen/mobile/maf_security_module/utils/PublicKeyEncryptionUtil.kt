package com.fennofen.mobile.maf_security_module.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * RSA encryption under a Base64 X.509 (SubjectPublicKeyInfo) public key; results are Base64
 * without line breaks.
 */
class PublicKeyEncryptionUtil {

    /**
     * The UTF-8 text may be at most the key size in bytes minus 11, e.g. 245 bytes for a 2048-bit
     * key; longer input makes doFinal throw.
     */
    fun rsaEncryptPKCS1Padding(plainText: String, base64PublicKey: String): String {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey(base64PublicKey))
        return Base64.encodeToString(cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun rsaEncryptOAEPWithSHA256AndMGF1Padding(plainText: String, base64PublicKey: String): String {
        // For a 2048-bit key the text may be at most 256 - 2*32 - 2 = 190 bytes.
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        // The spec fixes both the digest and MGF1 to SHA-256, so the receiver must decrypt with
        // the same settings.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey(base64PublicKey),
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
        return Base64.encodeToString(cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    private fun publicKey(base64PublicKey: String): PublicKey {
        // Base64.DEFAULT also accepts the key split over lines; the bytes must be X.509
        // SubjectPublicKeyInfo or generatePublic throws.
        val keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT)
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
    }
}
