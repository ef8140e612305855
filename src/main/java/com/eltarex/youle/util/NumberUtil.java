package com.eltarex.youle.util;

/**
 * Arithmetic on the counts, which the API sends as strings.
 */
public class NumberUtil {

    private NumberUtil() {
    }

    /**
     * The count plus one ("4" gives "5"); null, "" or a non-number gives "1".
     */
    public static String plusOne(String count) {
        if (count == null) {
            return "1";
        }
        try {
            return String.valueOf(Long.parseLong(count.trim()) + 1);
        } catch (NumberFormatException e) {
            return "1";
        }
    }
}
