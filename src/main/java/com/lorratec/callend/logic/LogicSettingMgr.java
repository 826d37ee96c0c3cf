/*
 * Typed accessors over keys in the SDK's shared preferences, one get/set pair per setting, all
 * going through PreferenceHelper. The defaults chosen here decide first-run behaviour: the feature
 * and every show flag read as on, close and show times read as 0, and the forced-reopen time reads
 * as -1 until first set.
 */
package com.lorratec.callend.logic;

import com.lorratec.callend.util.PreferenceHelper;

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

    public void setIsUsingCallEnd(boolean isUsing) {

        // Turning the feature off also stamps the close time, which AlarmReceiver.canForceOpenCall
        // measures against; turning it on leaves the old stamp in place.
        if (!isUsing) {//关闭时记录关闭的时间
            setPreCloseTime();
        }
        PreferenceHelper.setBoolean("isUsingCallEnd", isUsing);
    }

    public boolean getIsUsingCallEnd() {
        return PreferenceHelper.getBoolean("isUsingCallEnd", true);
    }

    public void setPreCloseTime() {
        PreferenceHelper.setLong("preCloseTime", System.currentTimeMillis());
    }

    public long getPreCloseTime() {
        // With the default of 0, elapsed time counts from the epoch, so a feature that was never
        // closed passes any close-interval check.
        return PreferenceHelper.getLong("preCloseTime", 0);
    }

    public void setPreGetConfigTime() {
        PreferenceHelper.setLong("preGetConfigTime", System.currentTimeMillis());
    }

    public void setIsShowInappSwitch(boolean show) {

        PreferenceHelper.setBoolean("isShowInappSwitch", show);
    }

    public boolean getIsShowInappSwitch() {
        return PreferenceHelper.getBoolean("isShowInappSwitch", true);
    }

    public void setIsShowName(boolean show) {

        PreferenceHelper.setBoolean("isShowName", show);
    }

    public boolean getIsShowName() {
        return PreferenceHelper.getBoolean("isShowName", true);
    }

    public void setIsShowClose(boolean close) {

        PreferenceHelper.setBoolean("isShowClose", close);
    }

    public boolean getIsShowClose() {
        return PreferenceHelper.getBoolean("isShowClose", true);
    }


    public void setPreForceOpenCleanTime() {
        PreferenceHelper.setLong("preForceOpenCleanTime", System.currentTimeMillis());
    }

    public long getPreForceOpenCleanTime() {
        // -1 marks that no forced reopen has happened yet. AlarmReceiver treats any value at or
        // below 0 as never, and any positive value as the start of the automatic reopen interval.
        return PreferenceHelper.getLong("preForceOpenCleanTime", -1);
    }

    public void setDay(String day) {
        PreferenceHelper.setString("currentDay", day);
    }

    public String getDay() {
        return PreferenceHelper.getString("currentDay", "");
    }

    public void setShowTimes(int times) {
        PreferenceHelper.setInt("showTimes", times);
    }

    public int getShowTimes() {
        return PreferenceHelper.getInt("showTimes", 0);
    }

    public void setPreShowTime() {
        PreferenceHelper.setLong("preShowTime", System.currentTimeMillis());
    }

    public long getPreShowTime() {
        return PreferenceHelper.getLong("preShowTime", 0);
    }


}
