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

import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class JweDecryptor {
	
    static {
    	int result = Security.insertProviderAt(new BouncyCastleProvider(), 1);
    	Logger.debug(JweDecryptor.class.getName(), "insert provider at result: " + result);
    }
    
    public static String buildEncryptedToken(byte[] encKey, byte[] signKey, String issuer, String cardNo, String decryptedCVV) throws Exception {
    	SecretKeySpec signingKey = new SecretKeySpec(signKey, 0, signKey.length, "AES");

        // Create HMAC signer
        MACSigner signer = new MACSigner(signingKey.getEncoded());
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
    
    public static String readEncryptedToken(byte[] encKey, byte[] signKey, String encjwt, String cardNo) throws Exception {
    	JWEObject jweObject = JWEObject.parse(encjwt);
    	
    	SecretKeySpec encryptionKey = new SecretKeySpec(encKey, 0, encKey.length, "AES");
		jweObject.decrypt(new DirectDecrypter(encryptionKey.getEncoded()));
		SignedJWT signedJWT = jweObject.getPayload().toSignedJWT();
		
		SecretKeySpec signingKey = new SecretKeySpec(signKey, 0, signKey.length, "AES");

        // Create HMAC verifier
        MACVerifier verifier = new MACVerifier(signingKey.getEncoded());
        if (!signedJWT.verify(verifier)) {
        	throw new Exception("verify signature fail");
        }
        JWTClaimsSet jwtClaimsSet = signedJWT.getJWTClaimsSet();
        String decryptedCVV = (String) jwtClaimsSet.getClaim(cardNo);
        return decryptedCVV;
    }
    
}
