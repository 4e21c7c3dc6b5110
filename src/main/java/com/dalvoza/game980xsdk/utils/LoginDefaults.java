/*
 * Builds random one-key-register credentials with SecureRandom. Each character is drawn
 * independently and uniformly from a fixed alphabet.
 */
package com.dalvoza.game980xsdk.utils;

import java.security.SecureRandom;

/**
 * 一键注册的默认账号和密码
 */
public class LoginDefaults {
    /**
     * 24 letters, without l and o; the digits also leave out 0 and 1, so easily confused
     * characters never appear.
     */
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz";
    private static final String DIGITS = "23456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * 生成账号：2个字母加8位数字
     */
    public static String defaultUsername() {
        // The result is always 10 characters, for example "km27483925".
        return randomString(LETTERS, 2) + randomString(DIGITS, 8);
    }

    /**
     * 生成8位随机密码（字母和数字）
     */
    public static String defaultPassword() {
        // Each of the 8 characters is drawn from the 32 letters and digits combined.
        return randomString(LETTERS + DIGITS, 8);
    }

    private static String randomString(String chars, int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }
}
