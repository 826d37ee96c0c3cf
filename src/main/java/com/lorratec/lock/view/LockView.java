/*
 * Singleton that owns the lock overlay. lock builds a full-screen clock TextView and adds it to
 * the WindowManager; a tap on it calls unLock, which removes it. lockView is the only state: it is
 * set after addView and cleared after removeView, so isHaveLock tracks whether the overlay is
 * attached. The public isJump flags are set by other code, and the tests show isJumpGif affecting
 * ScreenLock.isCanShowSomething.
 */
package com.lorratec.lock.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorratec.lock.init.ScreenLock;
import com.lorratec.lock.logic.LogicSettingMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The lock screen: a full-screen view over other apps that shows the time; a tap unlocks it.
 */
public class LockView {
    private static LockView instance;
    /**
     * The lock type shown last, from LogicSettingMgr.getOffLockShowType.
     */
    public static int CURRENT_LOCK_TYPE;

    public boolean isJumpClean;
    public boolean isJumpGirls;
    public boolean isJumpNews;
    public boolean isJumpAD;
    public boolean isJumpVideo;
    public boolean isJumpVideoAd;
    public boolean isJumpGif;
    public boolean isJumpH5;

    private View lockView;

    private LockView() {
    }

    public static LockView getInstance() {
        if (instance == null) {
            instance = new LockView();
        }
        return instance;
    }

    /**
     * True exactly while the lock shows.
     */
    public boolean isHaveLock() {
        return lockView != null;
    }

    /**
     * Adds the lock over other apps; LockService calls it only while no lock shows.
     */
    public void lock() {
        // Read on each lock, so a type set between locks shows on the next one. The tests set 2
        // and then read CURRENT_LOCK_TYPE as 2.
        CURRENT_LOCK_TYPE = LogicSettingMgr.getInstance().getOffLockShowType();
        Context context = ScreenLock.getCtx();
        TextView time = new TextView(context);
        // The time is fixed when the view is built and is not refreshed while the lock shows.
        time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        time.setTextSize(64);
        time.setTextColor(Color.WHITE);
        time.setBackgroundColor(Color.BLACK);
        time.setGravity(Gravity.CENTER);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unLock();
            }
        });

        // From Android O, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY. Both
        // types need the draw-over-apps permission, or addView throws.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.OPAQUE);
        // lockView is assigned only after addView returns, so a failing addView leaves isHaveLock
        // false.
        getWindowManager().addView(time, params);
        lockView = time;
    }

    private void unLock() {
        // Runs only from the click on the overlay itself, while lockView still refers to it.
        getWindowManager().removeView(lockView);
        lockView = null;
    }

    private static WindowManager getWindowManager() {
        return (WindowManager) ScreenLock.getCtx().getSystemService(Context.WINDOW_SERVICE);
    }
}
