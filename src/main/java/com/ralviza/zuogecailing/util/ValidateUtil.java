/*
 * Null and blank checks for strings, plus conversions of null into default strings.
 */
package com.ralviza.zuogecailing.util;

/**
 * 判空与取值
 */
public class ValidateUtil {

    public static boolean isEmptyString(String str) {
        // Whitespace-only strings count as empty, so "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmptyString(String str) {
        return !isEmptyString(str);
    }

    /**
     * 对象非空；字符串还须有内容
     */
    public static boolean isNotEmptyObjectOrString(Object obj) {
        // Strings need non-blank content, while any other non-null object passes, even an empty
        // collection.
        if (obj instanceof String) {
            return isNotEmptyString((String) obj);
        }
        return obj != null;
    }

    /**
     * null 取空串
     */
    public static String isCheck(String str) {
        return str == null ? "" : str;
    }

    /**
     * null 取 "0"
     */
    public static String isCheckInt(Integer value) {
        return value == null ? "0" : String.valueOf(value);
    }
}
