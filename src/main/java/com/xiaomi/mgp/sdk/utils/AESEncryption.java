/*
 * Encrypts and decrypts with AES in CBC mode and PKCS5 padding. Encrypt writes a fresh random
 * 16-byte IV followed by the cipher text; Decrypt reads the IV back from the first 16 bytes, so
 * only Encrypt's output can be decrypted.
 */
package com.xiaomi.mgp.sdk.utils;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 with a random IV written before the cipher text (the token file).
 */
public class AESEncryption {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    public static byte[] Encrypt(byte[] data, byte[] key) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        // A new random IV per call, so the same data and key encrypt to different bytes each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        // Layout is IV then cipher text: 5 bytes of data pad to one 16-byte block, giving 32 bytes
        // out.
        byte[] out = new byte[IV_SIZE + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_SIZE);
        System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
        return out;
    }

    public static byte[] Decrypt(byte[] data, byte[] key) throws Exception {
        // Anything not longer than the IV cannot hold a cipher block, so it is refused before the
        // cipher is touched.
        if (data == null || data.length <= IV_SIZE) {
            throw new IllegalArgumentException("not an encrypted block");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_SIZE)));
        // Decrypts from offset 16 in place, without copying the cipher text; a wrong key or
        // damaged data normally fails here with a padding error.
        return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
    }
}
