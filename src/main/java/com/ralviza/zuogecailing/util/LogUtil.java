/*
 * Sends debug messages to Logcat only while the public isDebug flag is true.
 */
package com.ralviza.zuogecailing.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
