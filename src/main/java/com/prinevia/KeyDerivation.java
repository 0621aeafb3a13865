/*
 * Derives a 48-byte PBKDF2 block and splits it into a 16-byte AES key and a 32-byte HMAC key.
 * encrypt uses both keys of one SymmetricKeys for every message, so deriveKeys must have produced
 * them first, and the reading side must derive from the same secret and salt.
 */
package com.prinevia;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys and authenticated encryption for the work-profile listener's messages: AES/CBC/PKCS5Padding
 * with a random IV, then HmacSHA256 over the IV and the ciphertext, written "iv:mac:ciphertext",
 * each part base64 without wrap (AfwConfigListener.decrypt reads it back).
 */
public class KeyDerivation {
    /**
     * Changing any of these three constants changes every derived key, so the values used on both
     * sides must match.
     */
    private static final int ITERATIONS = 10000;
    private static final int CIPHER_KEY_BYTES = 16;
    private static final int MAC_KEY_BYTES = 32;

    public static class SymmetricKeys {
        public final SecretKey cipherKey;
        public final SecretKey macKey;

        public SymmetricKeys(SecretKey cipherKey, SecretKey macKey) {
            this.cipherKey = cipherKey;
            this.macKey = macKey;
        }
    }

    public static class ByteArrays {
        public static byte[] concat(byte[] first, byte[] second) {
            // copyOf pads first with zeros up to the combined length, then arraycopy fills the
            // tail with second; a 16-byte IV plus 32 bytes of ciphertext gives 48 bytes.
            byte[] both = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, both, first.length, second.length);
            return both;
        }
    }

    /**
     * Derives the cipher key and the MAC key from a secret and a salt with PBKDF2 (HmacSHA1).
     */
    public static SymmetricKeys deriveKeys(String secret, byte[] salt) throws GeneralSecurityException {
        // Requests (16 + 32) * 8 = 384 bits, which is 48 bytes, so one derivation yields both
        // keys.
        PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), salt, ITERATIONS, (CIPHER_KEY_BYTES + MAC_KEY_BYTES) * 8);
        byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        // Bytes 0..15 become the AES-128 key and bytes 16..47 the HMAC key, so the two keys never
        // share bytes.
        return new SymmetricKeys(new SecretKeySpec(keyBytes, 0, CIPHER_KEY_BYTES, "AES"),
                new SecretKeySpec(keyBytes, CIPHER_KEY_BYTES, MAC_KEY_BYTES, "HmacSHA256"));
    }

    public static String encrypt(String plaintext, SymmetricKeys keys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        // A fresh 16-byte IV on each call matches the AES block size, so the same plaintext
        // encrypts differently every time.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.cipherKey, new IvParameterSpec(iv));
        byte[] cipherBytes = cipher.doFinal(plaintext.getBytes("UTF-8"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(keys.macKey);
        // The MAC covers the IV followed by the ciphertext, so changing either part makes
        // verification fail.
        byte[] macBytes = mac.doFinal(ByteArrays.concat(iv, cipherBytes));
        // NO_WRAP keeps each part free of newlines, and base64 never contains ':', so splitting on
        // ':' recovers exactly three parts.
        return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(macBytes, Base64.NO_WRAP)
                + ":" + Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
    }
}
