/*
 * Returns true for a null or zero-length string; a string of spaces counts as non-empty.
 */
package com.norrovia.plugin;

public class StringUtil {
    public static boolean IsNullOrEmpty(String target) {
        if (null == target) {
            return true;
        }
        if (target.length() == 0) {
            return true;
        }
        return false;
    }
}
