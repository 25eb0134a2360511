/*
 * Wraps a named SharedPreferences file. The constructor derives one AES key from the secret, and
 * that key serves two roles: it encrypts values, and when encryptKeys is set it is the HMAC key
 * that turns each preference name into a stored name. put, getString, containsKey and removeValue
 * all map the name through toKey, so they must agree on the same secret and the same encryptKeys
 * setting. Entries written under a different setting are not found.
 */
package com.renvilia.spotlime.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are AES encrypted with a key derived from a secret (the device ID
 * unless one is given). With encryptKeys the keys are stored as keyed hashes.
 */
public class SecurePreferences {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;

    public static class SecurePreferencesException extends RuntimeException {
        public SecurePreferencesException(Throwable cause) {
            super(cause);
        }
    }

    private final SharedPreferences preferences;
    private final boolean encryptKeys;
    private final SecretKeySpec key;

    public SecurePreferences(Context context, String preferenceName, boolean encryptKeys) throws UnworkingSecurePreferencesException {
        this(context, preferenceName, getDeviceID(context), encryptKeys);
    }

    /**
     * Throws UnworkingSecurePreferencesException when there is no secret, and
     * SecurePreferencesException when a value cannot be encrypted and read back.
     */
    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) throws UnworkingSecurePreferencesException {
        // Settings.Secure.getString yields null when the device ID is missing, so the device-ID
        // constructor also ends up here.
        if (secureKey == null || secureKey.isEmpty()) {
            throw new UnworkingSecurePreferencesException("No secret key");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(UTF8));
            // The 32-byte SHA-256 digest is cut to its first 16 bytes, giving an AES-128 key. The
            // same secret therefore always gives the same key.
            this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new UnworkingSecurePreferencesException(e);
        }
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        // A round trip with a fresh random IV runs at construction, so a broken cipher setup fails
        // here instead of at the first read. This needs key to be set above.
        if (!"test".equals(decrypt(encrypt("test")))) {
            throw new UnworkingSecurePreferencesException("Encryption does not round trip");
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void put(String key, String value) {
        if (value == null) {
            // A null value deletes the entry rather than storing an encrypted null.
            removeValue(key);
        } else {
            // commit writes synchronously and its boolean result is not checked.
            preferences.edit().putString(toKey(key), encrypt(value)).commit();
        }
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        return stored != null ? decrypt(stored) : null;
    }

    public boolean containsKey(String key) {
        return preferences.contains(toKey(key));
    }

    public void removeValue(String key) {
        preferences.edit().remove(toKey(key)).commit();
    }

    /**
     * With encryptKeys the name is HMAC-SHA256'd under the AES key. The result is deterministic,
     * so the same name always maps to the same stored name. 32 MAC bytes become 44 URL-safe Base64
     * characters with padding.
     */
    private String toKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(this.key);
            return Base64.encodeToString(mac.doFinal(key.getBytes(UTF8)), Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV per call makes equal values encrypt to different strings, so
            // stored values cannot be compared to find equal entries.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));
            // The stored layout is the 16 IV bytes followed by the ciphertext. For "test", 4 bytes
            // pad to one 16-byte block, giving 32 bytes and 44 Base64 characters.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is read back from the first 16 bytes. Data shorter than that, bad Base64, or
            // a padding failure under a different key all become SecurePreferencesException, never
            // null.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SecurePreferencesException(e);
        }
    }
}
