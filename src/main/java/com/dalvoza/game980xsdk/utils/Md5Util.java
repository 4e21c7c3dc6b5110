/*
 * Two ways to get the uppercase, 32-character hex MD5 of a string's bytes in the platform default
 * charset. md5 formats the digest through a BigInteger, while md5Hex pads each byte itself.
 */
package com.dalvoza.game980xsdk.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            // Signum 1 keeps the number non-negative, and %032x restores leading zeros that the
            // BigInteger drops, such as those of a digest starting with 0x0A.
            BigInteger bigInt = new BigInteger(1, md5.digest());
            return String.format("%032x", bigInt).toUpperCase();
        } catch (Exception e) {
            // Any exception, including NullPointerException for a null str, gives "".
            return "";
        }
    }


    public static String md5Hex(String message) {
        try {
            // Null or empty input throws IllegalArgumentException, which the catch below does not
            // cover, so unlike md5 the error reaches the caller.
            if (message == null || message.length() == 0)
                throw new IllegalArgumentException("String to encript cannot be null or zero length");
            StringBuffer sb = new StringBuffer();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(message.getBytes());
            byte byteData[] = md5.digest();
            for (int i = 0; i < byteData.length; i++)
                if ((byteData[i] & 0xff) < 0x10)
                    sb.append("0" + Integer.toHexString(byteData[i] & 0xff));
                else
                    sb.append(Integer.toHexString(byteData[i] & 0xff));

            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


}
