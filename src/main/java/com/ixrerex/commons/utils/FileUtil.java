package com.ixrerex.commons.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Files of a scan session, encrypted with the session key (AES-CBC, the IV in front).
 */
public final class FileUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private FileUtil() {
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static void saveToFile(byte[] data, File file, byte[] sessionKey) throws IOException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(iv);
            out.write(cipher.doFinal(data));
        }
    }

    public static byte[] readFile(String path, byte[] sessionKey) throws IOException, GeneralSecurityException {
        byte[] content;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            content = out.toByteArray();
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(content, 0, IV_LENGTH));
        return cipher.doFinal(content, IV_LENGTH, content.length - IV_LENGTH);
    }

    /**
     * Accepts the files whose names start with the prefix.
     */
    public static class IxrerexFilenameFilter implements FilenameFilter {

        private final String prefix;

        public IxrerexFilenameFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith(prefix);
        }
    }
}
