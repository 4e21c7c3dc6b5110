/*
 * Checks an 18-character ID number for both its form and its check character.
 */
package app.base.sdk.util;

/**
 * 校验工具
 */
public class ValidatorUtils {

    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 18位身份证号：前17位数字，最后一位为按 GB 11643 计算的校验码（0-9 或 X）
     */
    public static boolean isIdCard(String idCard) {
        // Once the regex passes, the first 17 characters are digits, so charAt(i) - '0' below is
        // always between 0 and 9.
        if (idCard == null || !idCard.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // The weighted sum modulo 11 indexes the check table. For example, a sum of 100 gives 100
        // % 11 = 1, which requires '0'. A lower-case x is accepted because the last character is
        // upper-cased first.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES[sum % 11];
    }
}
