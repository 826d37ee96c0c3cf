/*
 * Holds the pubid as a static that stays null until CallEndSdk.pubid runs.
 */
package com.lorratec.callend.util;

public class Constants {
    /**
     * Sent with config requests; set by CallEndSdk.pubid.
     */
    public static String pubid;
}
