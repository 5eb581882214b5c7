package com.welrarix.bomc.common.util;

/**
 * 字符串工具
 */
public class StrUtil {

    /**
     * Returns the string itself, or "" for null.
     */
    public static String getString(String str) {
        // Callers can concatenate or compare the result without a null check.
        return str == null ? "" : str;
    }
}
