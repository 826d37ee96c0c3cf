/*
 * On each alarm broadcast, re-enables the call-end feature when the cached remote config allows
 * forcing it and an elapsed-time rule is met, then does a once-a-day reset. The three checks read
 * the same LogicConfigCacheMgr.config and compare whole elapsed hours against configured
 * thresholds. The first-install check and the periodic check hand over to each other through the
 * stored forced-reopen time.
 */
package com.lorratec.callend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorratec.callend.init.CallEndSdk;
import com.lorratec.callend.logic.LogicConfigCacheMgr;
import com.lorratec.callend.logic.LogicSettingMgr;
import com.lorratec.callend.util.CallEndLog;
import com.lorratec.callend.util.Utils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CallEndLog.i(" alarm的广播来了");
        //可以强制开启
        if (canEnforceOpen()) {
            //距离关闭多久了，超过多久了，就开启。再去看下安装后是不是要强制开启
            //获取 关闭时间间隔
            canForceOpenCall();

            //获取 首次安装后 多久了，超过多久就强制开启
            canForceFirstOpenCall();

            //获取 后续的定时clean后 多久了，超过多久就强制开启，
            canForceAutoOpenCall();

        }


        // When the stored day differs from today, the day is saved and the show counter is reset
        // to 0. The current status is then reported as 0 for on and 1 for off.
        if (!Utils.getDate().equals(LogicSettingMgr.getInstance().getDay())) {//第二天了

            LogicSettingMgr.getInstance().setDay(Utils.getDate());
            LogicSettingMgr.getInstance().setShowTimes(0);
            boolean isUsingCallEnd = LogicSettingMgr.getInstance().getIsUsingCallEnd();
            CallEndSdk.getInstance().getReportListener().sendEvent("call_end_button", "status", isUsingCallEnd ? 0L : 1L);
        }
    }


    /**
     * 能否进行强制开启
     */
    public boolean canEnforceOpen() {
      return LogicConfigCacheMgr.config != null && LogicConfigCacheMgr.config.data != null && LogicConfigCacheMgr.config.data.enforce_open;
    }

    /**
     * 距离上次关闭超过间隔后强制开启
     */
    public void canForceOpenCall() {
        // Elapsed milliseconds are cut to whole hours by integer division and must strictly exceed
        // the interval. With an interval of 24, a close 24 h 59 min ago gives 24 and does not
        // reopen, while 25 h does.
        boolean closedLongEnough = LogicConfigCacheMgr.config != null && LogicConfigCacheMgr.config.data != null && (
                ((System.currentTimeMillis() - LogicSettingMgr.getInstance().getPreCloseTime()) / 1000 / 60 / 60 > LogicConfigCacheMgr.config.data.pre_close_time_interval));
        if (closedLongEnough) {//满足了条件，
            LogicSettingMgr.getInstance().setIsUsingCallEnd(true);
        }
    }

    /**
     * 获取首次重开是否能开启
     */
    public void canForceFirstOpenCall() {
        if (LogicConfigCacheMgr.config == null || LogicConfigCacheMgr.config.data == null) {
            return;
        }
        // Passes once, when the install is older than first_auto_enforce_time hours and no forced
        // reopen has stamped its time yet; later reopens follow canForceAutoOpenCall.
        if (LogicSettingMgr.getInstance().getPreForceOpenCleanTime() <= 0 &&
                (System.currentTimeMillis() - Utils.getInstallTime()) / 1000 / 60 / 60 > LogicConfigCacheMgr.config.data.first_auto_enforce_time) {
            CallEndLog.i(" 安装后第一次重开 call ");
            // Stamping the time hands over to canForceAutoOpenCall. In the same broadcast its
            // elapsed hours are then 0, so it does not fire again unless auto_enforce_time is
            // negative.
            LogicSettingMgr.getInstance().setIsUsingCallEnd(true);
            LogicSettingMgr.getInstance().setPreForceOpenCleanTime();
        }
    }

    /**
     * 获取后续定时重开是否能开启
     */
    public void canForceAutoOpenCall() {
        if (LogicConfigCacheMgr.config == null || LogicConfigCacheMgr.config.data == null) {
            return;
        }
        if (LogicSettingMgr.getInstance().getPreForceOpenCleanTime() > 0 &&
                (System.currentTimeMillis() - LogicSettingMgr.getInstance().getPreForceOpenCleanTime()) / 1000 / 60 / 60 > LogicConfigCacheMgr.config.data.auto_enforce_time) {
            CallEndLog.i(" 后续的重开 clean ");
            LogicSettingMgr.getInstance().setIsUsingCallEnd(true);
            LogicSettingMgr.getInstance().setPreForceOpenCleanTime();

        }
    }
}
