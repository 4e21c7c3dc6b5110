/*
 * String helpers for showing phone numbers. Null or too-short input is returned unchanged.
 */
package com.dalvoza.game980xsdk.utils;

import android.text.TextUtils;

/**
 * 手机号显示工具
 */
public class PhoneUtil {

    /**
     * 隐藏手机号中间位，如 13812345678 -> 138****5678
     */
    public static String maskPhone(String phone) {
        // Exactly 7 characters keeps all digits, because 3 plus 4 covers everything: "1234567"
        // becomes "123****4567".
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 11位手机号按3-4-4分组显示，如 13812345678 -> 138 1234 5678
     */
    public static String formatPhone(String phone) {
        // Only exact 11-character input is grouped; "1381234567" (10 characters) is returned
        // unchanged.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }
}
