/*
 * Entry point for the host app: one lazily created ScreenLock instance exposes chained setters
 * that write options into static fields of Constant or into LogicSettingMgr, and return that same
 * instance so calls can be strung together. The application context and the callback listeners sit
 * in static fields shared by the whole process. initContext must run before anything that calls
 * getCtx, which includes showGiftAd, build and the first use of LogicNetMgr. build then starts
 * LockService, asks for the remote config, sets the alarm and registers ad requests for
 * auto-caching, so pubid and the other options should be set before build.
 */
package com.lorratec.lock.init;

import android.content.Context;
import android.content.Intent;

import com.lorratec.ad.AdSdk;
import com.lorratec.lock.activity.GiftAdActivity;
import com.lorratec.lock.logic.LogicAlarmMgr;
import com.lorratec.lock.logic.LogicNetMgr;
import com.lorratec.lock.logic.LogicSettingMgr;
import com.lorratec.lock.service.LockService;
import com.lorratec.lock.util.Constant;
import com.lorratec.lock.util.SystemLockUtils;
import com.lorratec.lock.util.Utils;
import com.lorratec.lock.view.LockView;

import java.net.DatagramSocket;

/**
 * 全局初始化
 */
public class ScreenLock {
    /**
     * Created on the first getInstance call; the constructor is private, so the chained setters
     * always return this same object.
     */
    private static ScreenLock instance;
    /**
     * Holds the application context, not an Activity, so keeping it in a static field does not
     * hold a screen in memory.
     */
    private static Context context;
    private static VideoRewardedListener videoRewardedListener;
    private static ReportListener reportListener;
    private static ExitNewsDetailListener exitNewsDetailListener;
    /**
     * Either set by setSocket or created on demand by getSocket.
     */
    private DatagramSocket datagramSocket;

    private ScreenLock() {
    }

    public static ScreenLock getInstance() {
        if (instance == null) {
            instance = new ScreenLock();
        }
        return instance;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an Activity. GiftAdActivity reads the values under the keys "id",
     * "color" and "timeout".
     */
    public void showGiftAd(String adId, int color, long timeout) {
        Intent intent = new Intent(getCtx(), GiftAdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", adId);
        intent.putExtra("color", color);
        intent.putExtra("timeout", timeout);
        getCtx().startActivity(intent);
    }

    public void setSocket(DatagramSocket socket) {
        this.datagramSocket = socket;
    }

    /**
     * Creates a socket bound to any free local port on first use. If creation throws, the error is
     * swallowed and null is returned, and the next call tries again.
     */
    public DatagramSocket getSocket() {
        if (datagramSocket == null) {
            try {
                datagramSocket = new DatagramSocket();
            } catch (Exception e) {
            }
        }
        return datagramSocket;
    }

    /**
     * True when the device has no system lock. With a system lock, it is false while LockView
     * holds a lock, and otherwise true only when none of the eight jump flags is set.
     */
    public boolean isCanShowSomething() {
        if (SystemLockUtils.isHaveSystemLock()) {
            if (!LockView.getInstance().isHaveLock()) {
                LockView lockView = LockView.getInstance();
                return !(lockView.isJumpClean || lockView.isJumpGirls || lockView.isJumpNews || lockView.isJumpAD
                        || lockView.isJumpVideo || lockView.isJumpVideoAd || lockView.isJumpGif || lockView.isJumpH5);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void setIsUsingWifiCheck(boolean b) {
        LogicSettingMgr.getInstance().setIsUsingWifiCheck(b);
    }

    public boolean getIsUsingWifiCheck() {
        return LogicSettingMgr.getInstance().getIsUsingWifiCheck();
    }


    /**
     * 初始化全局context 必须调用
     */
    public ScreenLock initContext(Context c) {
        // Only the first call stores a context; later calls keep the first one.
        if (context == null) {
            context = c.getApplicationContext();
        }
        return instance;
    }

    /**
     * 日志开关
     */
    public ScreenLock log(boolean debug) {
        Constant.DEBUG = debug;
        return instance;
    }

    /**
     * A null listener is ignored and the previous one stays, so getReportListener still throws if
     * no listener was ever given.
     */
    public ScreenLock report(ReportListener reportListener) {
        if (reportListener != null) {
            ScreenLock.reportListener = reportListener;
        }
        return instance;
    }

    /**
     * 设置锁屏投放名
     */
    public ScreenLock lockName(String name) {
        Constant.lockName = name;
        return instance;
    }

    /**
     * 设置token
     */
    public ScreenLock token(String token) {
        Constant.token = token;
        return instance;
    }

    /**
     * 锁屏内设置 是否显示 （服务端控制）
     */
    public boolean isShowLockSwitch() {
        return LogicSettingMgr.getInstance().getIsShowInappLockSwitch();
    }

    /**
     * 加速内设置 是否显示 （服务端控制）
     */
    public boolean isShowCleanSwitch() {
        return LogicSettingMgr.getInstance().getIsShowInappCleanSwitch();
    }

    /**
     * wifi内设置 是否显示 （服务端控制）
     */
    public boolean isShowWifiSwitch() {
        return LogicSettingMgr.getInstance().getIsShowInappWifiSwitch();
    }


    /**
     * 是否需要锁屏
     */
    public ScreenLock setIsUsingLock(boolean need) {
        LogicSettingMgr.getInstance().setIsUsingLock(need);
        return instance;
    }

    /**
     * 得到是否需要锁屏
     */
    public boolean getIsUsingLock() {
        return LogicSettingMgr.getInstance().getIsUsingLock();
    }

    /**
     * 是否需要加速
     */
    public ScreenLock setIsUsingClean(boolean need) {
        LogicSettingMgr.getInstance().setIsUsingClean(need);
        return instance;
    }

    /**
     * 得到是否需要加速
     */
    public boolean getIsUsingClean() {
        return LogicSettingMgr.getInstance().getIsUsingClean();
    }

    /**
     * 是否有 自动延时槽位
     */
    public ScreenLock isHaveSlots(boolean isHaveSlot) {
        Constant.isHaveSlot = isHaveSlot;
        return instance;
    }

    /**
     * 请求网络接口时  传递的pubid
     */
    public ScreenLock pubid(String pubid) {
        Constant.pubid = pubid;
        return instance;
    }

    /**
     * 是否有 gif图片 锁屏
     */
    public ScreenLock isHaveLockGif(boolean isHaveLockGif) {
        Constant.isHaveLockGif = isHaveLockGif;
        return instance;
    }

    /**
     * Unlike report, a null argument here clears any listener already set.
     */
    public ScreenLock exitNewsDetail(ExitNewsDetailListener exitNewsDetailListener) {
        ScreenLock.exitNewsDetailListener = exitNewsDetailListener;
        return instance;
    }

    public void build() {
        Intent intent = new Intent(getCtx(), LockService.class);
        getCtx().startService(intent);

        // The config request reads Constant.pubid and Constant.moduleId at this point, so they
        // must be set before build.
        LogicNetMgr.getInstance().getConfig();
        LogicAlarmMgr.getInstance().setAlarm();
        initPreLoadSize();
    }

    /**
     * 初始化预加载广告大小
     */
    private void initPreLoadSize() {
        // Both branches register the same "news_lock1" request, 324 dp wide on screens at least
        // 324 dp wide and 320 dp otherwise, 250 dp high; a 360 dp screen gets 324x250 and a 320 dp
        // screen 320x250.
        if (LockView.CURRENT_LOCK_TYPE == 1) {
            AdSdk.AdRequest newsLockRequest = new AdSdk.AdRequest.Builder(getCtx()
                    , "news_lock1")
                    .setSize((Utils.getScreenWidthInDp() >= 324 ? 324 : 320), 250)
                    .build();
            AdSdk.shared(getCtx())
                    .setPlacementAutoCacheAdRequest(newsLockRequest);
        } else {
            AdSdk.AdRequest newsLockRequest = new AdSdk.AdRequest.Builder(getCtx()
                    , "news_lock1")
                    .setSize((Utils.getScreenWidthInDp() >= 324 ? 324 : 320), 250)
                    .build();
            AdSdk.shared(getCtx())
                    .setPlacementAutoCacheAdRequest(newsLockRequest);
        }

        // The wifi placement takes the full screen width, for example 360x250 on a 360 dp screen.
        AdSdk.AdRequest wifiRequest = new AdSdk.AdRequest.Builder(getCtx()
                , "wifi_optmize")
                .setSize(Utils.getScreenWidthInDp(), 250)
                .build();
        AdSdk.shared(getCtx())
                .setPlacementAutoCacheAdRequest(wifiRequest);

        AdSdk.AdRequest cleanRequest = new AdSdk.AdRequest.Builder(getCtx()
                , "clean1")
                .setSize((Utils.getScreenWidthInDp() >= 324 ? 324 : 320), 250)
                .build();
        AdSdk.shared(getCtx())
                .setPlacementAutoCacheAdRequest(cleanRequest);

        // The start page ad is 30 dp narrower than the screen, for example 330x250 on a 360 dp
        // screen.
        AdSdk.AdRequest startPageRequest = new AdSdk.AdRequest.Builder(getCtx()
                , "start_page")
                .setSize((Utils.getScreenWidthInDp() - 30), 250)
                .build();
        AdSdk.shared(getCtx())
                .setPlacementAutoCacheAdRequest(startPageRequest);
    }

    /**
     * 获取全局context
     */
    public static Context getCtx() {
        // Throws until initContext has run.
        if (context == null) {
            throw new RuntimeException(" 全局context为空  请先初始化");
        }
        return context;
    }

    public ScreenLock videoRewarded(VideoRewardedListener videoRewardedListener) {
        ScreenLock.videoRewardedListener = videoRewardedListener;
        return instance;
    }

    /**
     * Throws until videoRewarded has been given a listener; passing null there puts it back into
     * the throwing state.
     */
    public static VideoRewardedListener getVideoRewardedListener() {
        if (videoRewardedListener == null) {
            throw new RuntimeException(" videoRewardedListener 为空  请先初始化");
        }
        return videoRewardedListener;
    }

    /**
     * Throws until report has been given a non-null listener.
     */
    public static ReportListener getReportListener() {
        if (reportListener == null) {
            throw new RuntimeException(" reportListener 为空  请先初始化");
        }
        return reportListener;
    }


    public interface VideoRewardedListener {
        void videoRewarded();
    }


    public interface ReportListener {
        void sendEvent(String userAction, String userLabel, Long userValue);
    }


    public interface ExitNewsDetailListener {
    }
}
