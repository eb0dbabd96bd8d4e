/*
 * Stores and reads strings in the private preferences file named config; writes go through apply,
 * and a key that was never set reads back as null.
 */
package com.ralviza.zuogecailing.util;

import android.content.Context;

/**
 * 简单键值保存（SharedPreferences）
 */
public class DataHelper {
    private static final String SP_NAME = "config";

    public static void setStringSF(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getStringSF(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
