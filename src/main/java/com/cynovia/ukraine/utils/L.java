/*
 * Static wrappers over android.util.Log that write only when BuildConfig.DEBUG is true, so release
 * builds log nothing through them.
 */
package com.cynovia.ukraine.utils;

import android.util.Log;

import com.cynovia.ukraine.BuildConfig;

/**
 * Log helper, quiet unless BuildConfig.DEBUG.
 */
public class L {

    private static final String TAG = "Shell";

    public static void log(String tag, Object message) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logE(String tag, String message, Throwable throwable) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, message, throwable);
        }
    }

    public static void logE(Throwable throwable) {
        // String.valueOf turns a throwable without a message into the text "null", logged under
        // tag Shell.
        logE(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
