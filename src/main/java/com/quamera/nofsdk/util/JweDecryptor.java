/*
 * Wraps values in nested JOSE tokens. A claim set is signed with HMAC-SHA256 as a JWT, then
 * encrypted as a direct-key JWE with A128CBC-HS256. Reading reverses the steps: decrypt first,
 * then check the HMAC, then read the claim. Two formats exist. One puts a card number as the claim
 * name, with issuer and issue time. The other puts a message under a context label, which also
 * travels in the JWE header as aad, with the session id as kid. The hex and SecretKey overloads
 * only turn keys into bytes before they delegate.
 */
package com.quamera.nofsdk.util;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.security.Security;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class JweDecryptor {
	
    static {
    	// Runs once at class load and puts the SpongyCastle provider first for JCA lookups;
    	// insertProviderAt returns the position used, or -1 if a provider of that name was already
    	// installed.
    	int result = Security.insertProviderAt(new BouncyCastleProvider(), 1);
    	Logger.debug(JweDecryptor.class.getName(), "insert provider at result: " + result);
    }
    
    /**
     * Key sizes: signKey must be at least 32 bytes for the HS256 signer, and encKey exactly 32
     * bytes, the key size A128CBC-HS256 uses (16 bytes for its MAC, 16 for AES).
     */
    public static String buildEncryptedToken(byte[] encKey, byte[] signKey, String issuer, String cardNo, String decryptedCVV) throws Exception {
    	SecretKeySpec signingKey = new SecretKeySpec(signKey, 0, signKey.length, "AES");

        // Create HMAC signer
        MACSigner signer = new MACSigner(signingKey.getEncoded());
        // The card number itself becomes the claim name, so the reader must pass the same cardNo
        // to find the value.
        JWTClaimsSet claimsSet = new JWTClaimsSet.Builder()
                .issueTime(new Date())
                .issuer(issuer)
                .claim(cardNo, decryptedCVV)
                .build();

        SignedJWT signedJWT = new SignedJWT(
                new JWSHeader.Builder(JWSAlgorithm.HS256)
                        .type(JOSEObjectType.JWT)
                        .build(),
                claimsSet);

        // Apply the HMAC
        signedJWT.sign(signer);

        // The JWT content type marks the payload as a nested signed JWT, which the readers turn
        // back with toSignedJWT.
        JWEObject jweObject = new JWEObject(
        		new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
                .contentType("JWT") // required to indicate nested JWT
                .build(),
                new Payload(signedJWT));
        
        SecretKeySpec encryptionKey = new SecretKeySpec(encKey, 0, encKey.length, "AES");
        // Perform direct encryption with the shared key
        jweObject.encrypt(new DirectEncrypter(encryptionKey.getEncoded()));
        String encjwt = jweObject.serialize();
        return encjwt;
    }
    
    /**
     * Reverses buildEncryptedToken. Only the signature is checked, not the issuer or issue time.
     * Returns null when no claim is named cardNo.
     */
    public static String readEncryptedToken(byte[] encKey, byte[] signKey, String encjwt, String cardNo) throws Exception {
    	JWEObject jweObject = JWEObject.parse(encjwt);
    	
    	SecretKeySpec encryptionKey = new SecretKeySpec(encKey, 0, encKey.length, "AES");
		jweObject.decrypt(new DirectDecrypter(encryptionKey.getEncoded()));
		SignedJWT signedJWT = jweObject.getPayload().toSignedJWT();
		
		SecretKeySpec signingKey = new SecretKeySpec(signKey, 0, signKey.length, "AES");

        // Create HMAC verifier
        MACVerifier verifier = new MACVerifier(signingKey.getEncoded());
        // Decryption already authenticates the ciphertext under encKey; this check also binds the
        // inner token to signKey, and a mismatch throws.
        if (!signedJWT.verify(verifier)) {
        	throw new Exception("verify signature fail");
        }
        JWTClaimsSet jwtClaimsSet = signedJWT.getJWTClaimsSet();
        String decryptedCVV = (String) jwtClaimsSet.getClaim(cardNo);
        return decryptedCVV;
    }
    

    /**
     * The secure-message format of the MAP host: the JSON message signed (JWS, HS256 under the
     * session MAC key) and encrypted (JWE, dir with A128CBC-HS256 under the session encryption
     * key). Both headers carry the session id as kid; the JWE header carries the context label
     * ("msg") as "aad", which decrypt checks.
     */
    public static String encrypt(byte[] encKey, byte[] macKey, String sessionId, String aad, String message) throws Exception {
        // The message is stored under a claim named by the aad label itself, and decrypt reads it
        // back with the same label.
        SignedJWT signedJWT = new SignedJWT(
                new JWSHeader.Builder(JWSAlgorithm.HS256).keyID(sessionId).build(),
                new JWTClaimsSet.Builder().claim(aad, message).build());
        signedJWT.sign(new MACSigner(macKey));

        JWEObject jweObject = new JWEObject(
                new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
                        .contentType("JWT")
                        .keyID(sessionId)
                        .customParam("aad", aad)
                        .build(),
                new Payload(signedJWT));
        // The length of encKey decides whether the direct encrypter accepts A128CBC-HS256; it must
        // be 32 bytes.
        jweObject.encrypt(new DirectEncrypter(encKey));
        return jweObject.serialize();
    }

    /**
     * Hex-key overload: both keys are parsed by SharedPrefs.hexToBytes, then the byte version
     * runs.
     */
    public static String encrypt(String encKeyHex, String macKeyHex, String sessionId, String aad, String message) throws Exception {
        return encrypt(SharedPrefs.hexToBytes(encKeyHex), SharedPrefs.hexToBytes(macKeyHex), sessionId, aad, message);
    }

    /**
     * Only forwards to the hex encrypt, with the same arguments.
     */
    public static String createMessage(String encKeyHex, String macKeyHex, String sessionId, String aad, String message) throws Exception {
        return encrypt(encKeyHex, macKeyHex, sessionId, aad, message);
    }

    public static String decrypt(byte[] encKey, byte[] macKey, String jwe, String aad) throws Exception {
        JWEObject jweObject = JWEObject.parse(jwe);
        // The context label is checked before any decryption, so a token made for another context
        // fails without using the keys. A token with no aad header also fails, since equals on
        // null is false.
        if (!aad.equals(jweObject.getHeader().getCustomParam("aad"))) {
            throw new Exception("unexpected message context");
        }
        jweObject.decrypt(new DirectDecrypter(encKey));
        SignedJWT signedJWT = jweObject.getPayload().toSignedJWT();
        // A failed HMAC throws rather than returning the claim.
        if (!signedJWT.verify(new MACVerifier(macKey))) {
            throw new Exception("verify signature fail");
        }
        // Null when the claim set has no entry under the label.
        return (String) signedJWT.getJWTClaimsSet().getClaim(aad);
    }

    /**
     * SecretKey overload: only the encoded bytes of each key are used.
     */
    public static String decrypt(SecretKey encKey, SecretKey macKey, String jwe, String aad) throws Exception {
        return decrypt(encKey.getEncoded(), macKey.getEncoded(), jwe, aad);
    }

    /**
     * Hex-key overload of decrypt, parsed the same way as the hex encrypt.
     */
    public static String decrypt(String encKeyHex, String macKeyHex, String jwe, String aad) throws Exception {
        return decrypt(SharedPrefs.hexToBytes(encKeyHex), SharedPrefs.hexToBytes(macKeyHex), jwe, aad);
    }
}
