/*
 * Static shared state with no locking. The tests set the two indexes to 3 and 4 and expect the
 * next config to put both back to 0.
 */
package com.lorratec.lock.logic;

import com.lorratec.lock.bean.Config;

/**
 * The config last applied by LogicNetMgr.dealWithConfig and the show-type rotation indexes that
 * each new config resets.
 */
public class LogicConfigCacheMgr {
    public static Config config;
    public static int screenShowTypeIndex;
    public static int screenShowTypeIndex2;
}
