/*
 * Global static settings for the lock module, set through ScreenLock and read by the logging and
 * feature code. All of them start at null or false except moduleId.
 */
package com.lorratec.lock.util;

public class Constant {
    /**
     * 日志开关
     */
    public static boolean DEBUG;
    public static String lockName;
    public static String token;
    public static String pubid;
    public static boolean isHaveSlot;
    public static boolean isHaveLockGif;
    /**
     * The config module; its preferences are lock_clean_config_sp.
     */
    public static String moduleId = "lock_clean";
}
