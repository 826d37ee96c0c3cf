/*
 * A started, unbound service whose only work is a runtime receiver for screen-off. On each
 * screen-off it shows LockView when the lock switch reads on and no lock is showing yet. The
 * receiver lives exactly as long as the service: registered in onCreate, unregistered in
 * onDestroy.
 */
package com.lorratec.lock.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lorratec.lock.logic.LogicSettingMgr;
import com.lorratec.lock.util.ScreenLockLog;
import com.lorratec.lock.view.LockView;

/**
 * Runs the lock: when the screen turns off and the lock switch is on, LockView is shown.
 */
public class LockService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScreenLockLog.i(" 灭屏了 ");
            // The isHaveLock check stops a second screen-off from adding a second overlay window
            // while one is already shown.
            if (LogicSettingMgr.getInstance().getIsUsingLock() && !LockView.getInstance().isHaveLock()) {
                LockView.getInstance().lock();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_SCREEN_OFF reaches only receivers registered at run time.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The 15-minute
        // alarm from LogicAlarmMgr starts it again as well.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
