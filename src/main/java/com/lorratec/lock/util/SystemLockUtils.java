/*
 * Asks KeyguardManager through ScreenLock's context. The tests show that a secure keyguard makes
 * isCanShowSomething false while isJumpGif is set.
 */
package com.lorratec.lock.util;

import android.app.KeyguardManager;
import android.content.Context;

import com.lorratec.lock.init.ScreenLock;

public class SystemLockUtils {

    /**
     * Whether the phone has its own secure lock screen (PIN, pattern or password).
     */
    public static boolean isHaveSystemLock() {
        KeyguardManager km = (KeyguardManager) ScreenLock.getCtx().getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardSecure();
    }
}
