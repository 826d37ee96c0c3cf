/*
 * A single static holder, so every reader sees the same object and a new config replaces it whole.
 */
package com.lorratec.callend.logic;

import com.lorratec.callend.bean.Config;

/**
 * The config last applied by LogicNetMgr.dealWithConfig; null until one arrives.
 */
public class LogicConfigCacheMgr {
    public static Config config;
}
