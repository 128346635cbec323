package com.daldanex.utils;

public class ObjectUtils {
    /**
     * The digits of text as a number (so "2024-01-02 03:04:05" gives 20240102030405), or def.
     */
    public static long convertTolong(String text, long def) {
        if (text == null) {
            return def;
        }
        String digits = text.replaceAll("\\D", "");
        try {
            return digits.isEmpty() ? def : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
