package com.fennofen.mobile.maf_security_module.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Utils {

    /**
     * HMAC-SHA256 of the message under the key, Base64 without line breaks (the "cipher-text"
     * header).
     */
    fun createHmacSha256Signature(message: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        // The key's UTF-8 bytes are used as they are; an empty key makes SecretKeySpec throw.
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        return Base64.encodeToString(mac.doFinal(message.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * SHA-256 digest of the text as lower-case hex (the "cipher-nonce" header).
     */
    fun sha256(text: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
        // Two hex digits per byte, e.g. 0x0a gives "0a", so the result is always 64 characters.
        return digest.joinToString("") { "%02x".format(it) }
    }

    fun base64(text: String): String {
        // Encodes the UTF-8 bytes without line breaks.
        return Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
