/*
 * Singleton that schedules a repeating alarm which starts LockService directly through a service
 * PendingIntent. It takes its context from ScreenLock, so ScreenLock must have a context before
 * setAlarm runs.
 */
package com.lorratec.lock.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorratec.lock.init.ScreenLock;
import com.lorratec.lock.service.LockService;

public class LogicAlarmMgr {
    private static LogicAlarmMgr instance;

    private LogicAlarmMgr() {
    }

    public static LogicAlarmMgr getInstance() {
        if (instance == null) {
            instance = new LogicAlarmMgr();
        }
        return instance;
    }

    /**
     * Starts LockService again every 15 minutes, so that the lock keeps running after the system
     * stops the service.
     */
    public void setAlarm() {
        Context context = ScreenLock.getCtx();
        // Request code 0 with FLAG_UPDATE_CURRENT means a second setAlarm call replaces the alarm
        // rather than adding one. The first start comes 15 minutes after the call.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, LockService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }
}
