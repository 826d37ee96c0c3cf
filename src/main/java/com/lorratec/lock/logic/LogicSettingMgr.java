/*
 * Each call fetches the SharedPreferences through ScreenLock's context, so ScreenLock must have a
 * context before any use. Setters use apply, which updates the in-memory copy at once and writes
 * the file in the background. A getter called right after a setter therefore already sees the new
 * value in this process. The show flags written from the remote config sit in the same file as the
 * user switches.
 */
package com.lorratec.lock.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorratec.lock.init.ScreenLock;

/**
 * Singleton over the lock SDK's private "screenLockSdk" preferences: the user switches, the show
 * flags that the remote config sets and the lock type. Switches and show flags default to true.
 */
public class LogicSettingMgr {
    private static LogicSettingMgr instance;

    private LogicSettingMgr() {
    }

    public static LogicSettingMgr getInstance() {
        if (instance == null) {
            instance = new LogicSettingMgr();
        }
        return instance;
    }

    /**
     * Looked up on every call instead of being held in a field. Android caches the preferences
     * object per name, so repeated calls stay cheap.
     */
    private static SharedPreferences getSp() {
        return ScreenLock.getCtx().getSharedPreferences("screenLockSdk", Context.MODE_PRIVATE);
    }

    private static void setBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    /**
     * Every boolean shares the default true, so a key never written reads as on. For example, on a
     * fresh install getIsUsingLock returns true before any setter has run.
     */
    private static boolean getBoolean(String key) {
        return getSp().getBoolean(key, true);
    }

    public void setIsUsingLock(boolean isUsing) {
        setBoolean("isUsingLock", isUsing);
    }

    public boolean getIsUsingLock() {
        return getBoolean("isUsingLock");
    }

    public void setIsUsingClean(boolean isUsing) {
        setBoolean("isUsingClean", isUsing);
    }

    public boolean getIsUsingClean() {
        return getBoolean("isUsingClean");
    }

    public void setIsUsingWifiCheck(boolean isUsing) {
        setBoolean("isUsingWifiCheck", isUsing);
    }

    public boolean getIsUsingWifiCheck() {
        return getBoolean("isUsingWifiCheck");
    }

    /**
     * Stores System.currentTimeMillis, so changing the device clock shifts any interval measured
     * from it.
     */
    public void setPreGetConfigTime() {
        getSp().edit().putLong("preGetConfigTime", System.currentTimeMillis()).apply();
    }

    public void setIsShowInappLockSwitch(boolean show) {
        setBoolean("isShowInappLockSwitch", show);
    }

    public boolean getIsShowInappLockSwitch() {
        return getBoolean("isShowInappLockSwitch");
    }

    public void setIsShowLockName(boolean show) {
        setBoolean("isShowLockName", show);
    }

    public void setIsShowLockClose(boolean show) {
        setBoolean("isShowLockClose", show);
    }

    public void setIsShowInappCleanSwitch(boolean show) {
        setBoolean("isShowInappCleanSwitch", show);
    }

    public boolean getIsShowInappCleanSwitch() {
        return getBoolean("isShowInappCleanSwitch");
    }

    public void setIsShowCleanName(boolean show) {
        setBoolean("isShowCleanName", show);
    }

    public void setIsShowCleanClose(boolean show) {
        setBoolean("isShowCleanClose", show);
    }

    public void setIsShowInappWifiSwitch(boolean show) {
        setBoolean("isShowInappWifiSwitch", show);
    }

    public boolean getIsShowInappWifiSwitch() {
        return getBoolean("isShowInappWifiSwitch");
    }

    public void setIsShowWifiName(boolean show) {
        setBoolean("isShowWifiName", show);
    }

    public void setIsShowWifiClose(boolean show) {
        setBoolean("isShowWifiClose", show);
    }

    /**
     * True until the first config has set the default lock type.
     */
    public boolean getIsFirstSetDefaultLockType() {
        // Relies on the shared true default: a key never written is exactly the first-time case.
        return getBoolean("isFirstSetDefaultLockType");
    }

    public void setIsFirstSetDefaultLockType() {
        // Only ever writes false, and nothing in this class writes true back. The default lock
        // type is therefore applied once per preferences file.
        setBoolean("isFirstSetDefaultLockType", false);
    }

    /**
     * The tests expect a first config with lock_type "2,1" to store 2 here, and a later config
     * with "3" to leave it at 2.
     */
    public void setOffLockShowType(int type) {
        getSp().edit().putInt("offLockShowType", type).apply();
    }

    /**
     * The lock type that LockView shows; 1 until a config or the user sets another.
     */
    public int getOffLockShowType() {
        return getSp().getInt("offLockShowType", 1);
    }
}
