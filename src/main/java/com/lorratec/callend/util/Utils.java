/*
 * Small helpers for the call-end module. They give today's date string, which the tests compare
 * with the stored day, and this app's install time from the package manager.
 */
package com.lorratec.callend.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getDate() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII whatever the device locale, so stored days compare equal as strings.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * This app's first install time in ms, or 0 when the package manager does not know it.
     */
    public static long getInstallTime() {
        // Needs initContext first, because the context comes from GlobalContext.
        Context context = GlobalContext.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
