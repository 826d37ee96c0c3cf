/*
 * Turns pixels into dp by dividing by density and truncating. For example, 1080 px at density 3.0
 * gives 360.
 */
package com.lorratec.lock.util;

import android.util.DisplayMetrics;

import com.lorratec.lock.init.ScreenLock;

public class Utils {

    /**
     * The screen width in dp.
     */
    public static int getScreenWidthInDp() {
        DisplayMetrics dm = ScreenLock.getCtx().getResources().getDisplayMetrics();
        return (int) (dm.widthPixels / dm.density);
    }
}
