/*
 * Hashes the app's own signing certificate with a digest algorithm the caller names, and returns
 * the digest as hex. Below API level 28 it reads the older signatures array; from 28 up it reads
 * SigningInfo.
 */
package com.quamera.nofsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppSignatureHasher {

    static public String getSigningCertificateHash(Context context, String algorithm) throws PackageManager.NameNotFoundException {
        Signature signature = null;

        if (Build.VERSION.SDK_INT < 28) {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES );
            signature = packageInfo.signatures[0];
        }
        else {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signingInfo = packageInfo.signingInfo;
            // With several signers, the first current APK signer is hashed; otherwise the first
            // entry of the signing certificate history is hashed.
            if (signingInfo.hasMultipleSigners()) {
                signature = signingInfo.getApkContentsSigners()[0];
            } else {
                signature = signingInfo.getSigningCertificateHistory()[0];
            }
        }
        if (signature != null) {
            try {
                // An unknown algorithm name is swallowed here, so the caller gets null instead of
                // an exception.
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                digest.update(signature.toByteArray());
                byte[] d = digest.digest();
                return SharedPrefs.toHex(d);
            } catch (NoSuchAlgorithmException e) {
            }
        }
        // Reached only when the digest algorithm was not available.
        return null;
    }

}
