/*
 * Computes the lowercase, 64-character hex SHA-256 of a string's default-charset bytes and logs
 * the result at error level; bytesToHex is the hex encoder it uses.
 */
package com.dalvoza.game980xsdk.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Util {
    public static String sha256(String value) {
        // A null value throws NullPointerException here, before the try block.
        byte[] src = value.getBytes();
        String result = null;

        try {
            MessageDigest messageDigest = MessageDigest
                    .getInstance("SHA-256");
            messageDigest.update(src);
            byte[] mdBytes = messageDigest.digest();
            result = bytesToHex(mdBytes);
        } catch (NoSuchAlgorithmException e) {
            // If the algorithm is missing, this returns null without logging.
            return null;
        }
        if (result != null) {
            Log.e("Encrypt", result);
        } else {
            Log.e("Encrypt", "NULL");
        }
        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        String result = "";
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            hex = Integer.toHexString(bytes[i] & 0xFF);
            // toHexString drops the leading zero, so 0x05 gives "5", which is padded to "05".
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex;
        }
        return result;
    }
}
