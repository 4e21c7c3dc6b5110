/*
 * Deterministic AES/CBC helper for EncryptedPreferences, built once per process from the package
 * name. Encrypting the same text always gives the same Base64 string, so callers can encrypt a key
 * and then look it up. The two directions fail differently: encrypt wraps any failure in
 * IllegalStateException, while decrypt logs it and returns null.
 */
package com.dalvoza.game980xsdk.utils;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * EncryptedPreferences 的加解密。AES，密钥和向量由包名的SHA-256得出，同一明文总是得到同一密文，
 * 所以按加密后的key查找可行。null 原样返回。
 */
public class CryptoHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static CryptoHelper instance;

    private SecretKeySpec key;
    private IvParameterSpec iv;

    private CryptoHelper(Context context) {
        try {
            // The 32-byte SHA-256 of the package name is split in two: bytes 0 to 15 become the
            // AES-128 key and bytes 16 to 31 become the IV.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes("UTF-8"));
            key = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
            iv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
        } catch (Exception e) {
            // A missing SHA-256 or UTF-8 makes the helper unusable, so the failure is surfaced at
            // construction instead of on each call.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the first caller's context is used; later calls get the same keys whatever context they
     * pass.
     */
    public static synchronized CryptoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CryptoHelper(context);
        }
        return instance;
    }

    public String encrypt(String clearText) {
        if (clearText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // NO_WRAP keeps the Base64 on one line, and decrypt must decode it with the same flag.
            return Base64.encodeToString(cipher.doFinal(clearText.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解密失败(不是本类加密的值)返回null
     */
    public String decrypt(String encText) {
        if (encText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // Bad Base64, bad padding or a value encrypted under another package name all land in
            // the catch and give null.
            return new String(cipher.doFinal(Base64.decode(encText, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            Logger.getInstance().error("decrypt_fail:" + e);
            return null;
        }
    }
}
