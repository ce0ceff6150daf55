/*
 * Encrypts and decrypts strings with AES in CBC mode under a key derived anew on every call from
 * the SessionManager open-API secret. Each output puts a random IV in front of the cipher text and
 * Base64-encodes the result. encrypt and decrypt share only the private cipher helper, and decrypt
 * expects exactly the byte layout that encrypt writes.
 */
package com.garnotra.ec.utils;

import android.util.Base64;

import app.session.SessionManager;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC) for the login values the session stores. The key is the SHA-256 of the
 * open_api_AES256_secret_key resource; the text is Base64 of a random IV followed by the cipher
 * text. Both methods give null on failure.
 */
public class CryptoUtils {

    private static CryptoUtils instance;

    /**
     * Creates the single instance on first use; synchronized so that two threads racing here
     * cannot each build one.
     */
    public static synchronized CryptoUtils getInstance() {
        if (instance == null) {
            instance = new CryptoUtils();
        }
        return instance;
    }

    private Cipher cipher(int mode, byte[] iv) throws Exception {
        // SHA-256 always gives 32 bytes, so AES runs with a 256-bit key whatever the secret's
        // length; because the key is derived on each call, a changed secret applies from the next
        // call on.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(SessionManager.getOpenApiSecretKey().getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public String encrypt(String plainText) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV per call makes the same plain text encrypt to different output
            // each time.
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plainText.getBytes("UTF-8"));
            // Layout is 16 IV bytes then cipher text: a 5-byte plain text pads to one 16-byte
            // block, giving 32 bytes and 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            AppUtils.getInstance().logError(e.toString());
            return null;
        }
    }

    public String decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            byte[] iv = new byte[16];
            // The first 16 bytes are the IV; input shorter than that throws here and ends in null.
            System.arraycopy(in, 0, iv, 0, iv.length);
            return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, iv.length, in.length - iv.length), "UTF-8");
        } catch (Exception e) {
            AppUtils.getInstance().logError(e.toString());
            return null;
        }
    }
}
