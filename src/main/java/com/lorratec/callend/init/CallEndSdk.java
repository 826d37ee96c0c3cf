/*
 * Entry point of the call-end module. It is a singleton whose chained setters put the context,
 * pubid and report listener into statics that other classes read. build then starts the config
 * request and an hourly broadcast alarm. The order getInstance, initContext, then build is
 * required, because build reads the context set earlier. getReportListener throws until report has
 * stored a listener.
 */
package com.lorratec.callend.init;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorratec.callend.logic.LogicNetMgr;
import com.lorratec.callend.receiver.AlarmReceiver;
import com.lorratec.callend.util.Constants;
import com.lorratec.callend.util.GlobalContext;

/**
 * 全局初始化
 */
public class CallEndSdk {
    /**
     * Static, so getInstance always hands back the same object and the chained setters act on it.
     */
    private static CallEndSdk instance;
    private static ReportListener reportListener;

    private CallEndSdk() {
    }

    /**
     * Lazy creation. Call this before initContext and the other chained setters, since they return
     * the instance field rather than this.
     */
    public static CallEndSdk getInstance() {
        if (instance == null) {
            instance = new CallEndSdk();
        }
        return instance;
    }

    /**
     * 初始化全局context 必须调用
     */
    public CallEndSdk initContext(Context c) {
        GlobalContext.setAppContext(c);
        return instance;
    }

    /**
     * 请求网络接口时  传递的pubid
     */
    public CallEndSdk pubid(String pubid) {
        Constants.pubid = pubid;
        return instance;
    }

    public CallEndSdk report(ReportListener reportListener) {
        // Null is ignored, so an earlier listener stays in place.
        if (reportListener != null) {
            CallEndSdk.reportListener = reportListener;
        }
        return instance;
    }

    public static ReportListener getReportListener() {
        if (reportListener == null) {
            // Throws rather than returning null. Callers need no null check, but report must have
            // run first.
            throw new RuntimeException(" reportListener 为空  请先初始化");
        }
        return reportListener;
    }

    /**
     * Requires initContext first. It requests the remote config and schedules the hourly alarm
     * that AlarmReceiver handles.
     */
    public void build() {
        LogicNetMgr.getInstance().getConfig();

        Context context = GlobalContext.getAppContext();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. A second build
        // therefore replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so an hour that falls while it sleeps fires at the next
        // wake. The first run comes one hour after build and then roughly hourly; from API 19,
        // repeating alarms are inexact and may drift.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pendingIntent);
    }


    public interface ReportListener {
        /**
         * userValue is a boxed Long, so callers may pass null.
         */
        void sendEvent(String userAction, String userLabel, Long userValue);
    }
}
