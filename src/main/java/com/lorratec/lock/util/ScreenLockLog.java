/*
 * Wraps android Log with the lock module's single tag, so all its messages can be filtered
 * together.
 */
package com.lorratec.lock.util;

import android.util.Log;

public class ScreenLockLog {
    private static final String TAG = "ScreenLock";

    /**
     * Logs only while Constant.DEBUG is on.
     */
    public static void i(String msg) {
        if (Constant.DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
