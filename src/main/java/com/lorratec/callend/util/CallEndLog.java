/*
 * Logs each message at info level under one fixed tag, with no debug switch.
 */
package com.lorratec.callend.util;

import android.util.Log;

public class CallEndLog {
    private static final String TAG = "CallEndSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
