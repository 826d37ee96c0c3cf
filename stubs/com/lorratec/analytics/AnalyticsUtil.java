/*
 * Stand-in for the maker's analytics library, which no registry serves: it only logs each event.
 */
package com.lorratec.analytics;

import android.util.Log;

import java.util.Map;

public class AnalyticsUtil {

    public static void sendEventSimple(String action, String label, Long value, Map<String, Object> params) {
        Log.i("AnalyticsUtil", action + " " + label + " " + value + " " + params);
    }
}
