/*
 * Network helper for the lock screen. It fetches the remote config, applies it to
 * LogicConfigCacheMgr and LogicSettingMgr, and downloads files into a cache folder where each file
 * is named by the MD5 of its URL. The static context is read from ScreenLock.getCtx when the class
 * is first loaded, so ScreenLock.initContext must have run before any use of this class, or
 * loading it fails. getConfig only registers the request; results arrive later through the Config
 * callback, which passes them to dealWithConfig.
 */
package com.lorratec.lock.logic;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.lorratec.analytics.AnalyticsUtil;
import com.lorratec.lock.init.ScreenLock;
import com.lorratec.lock.util.Constant;
import com.lorratec.lock.util.MD5Utils;
import com.lorratec.lock.util.ScreenLockLog;
import com.lorratec.util.config.Config;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

public class LogicNetMgr {
    private static LogicNetMgr instance;
    private int newsIndex = 1;

    private static Gson gson = new Gson();

    /**
     * One client is shared by every download, so OkHttp can reuse its connection pool and threads;
     * reads may take up to 100 seconds.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient()
            .newBuilder()
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();

    private LogicNetMgr() {
    }

    public static LogicNetMgr getInstance() {
        if (instance == null) {
            instance = new LogicNetMgr();
        }
        if (gson == null) {
            gson = new Gson();
        }
        return instance;
    }


    /**
     * Static fields are set in the order they appear, and this one is set on first load of the
     * class, so an early load throws the RuntimeException from getCtx.
     */
    private static final Context context = ScreenLock.getCtx();

    public void getNews() {
    }

    /**
     * Stored config goes to the "lock_clean_config_sp" preferences, and the Config library's
     * analytics events are forwarded to AnalyticsUtil. Returns at once; the fetch happens after
     * cf.start.
     */
    public void getConfig() {

        ScreenLockLog.i(" 开始获取配置了 ");

        Config cf = new Config
                .Builder<com.lorratec.lock.bean.Config>(ScreenLock.getCtx(), com.lorratec.lock.bean.Config.class, "http://config.adservice.example/v1/config?"
                , Constant.pubid, Constant.moduleId, 40, "1.1")
                .setSp(ScreenLock.getCtx().getSharedPreferences("lock_clean_config_sp", Context.MODE_PRIVATE))
                .setAnalyticsPrefix("lock")
                .setWrapperClass(true)
                .setAnalyticsProvider(new Config.AnalyticsProvider() {
                    @Override
                    public void onEvent(String s, Map<String, Object> map) {
                        AnalyticsUtil.sendEventSimple(s, null, null, map);
                    }
                })
                .build();
        // The callback is added before start, so it is registered when the fetch begins. It may
        // fire with a null value, which is only logged.
        cf.addCallback(new Config.Callback() {
            @Override
            public void onUpdate() {
                ScreenLockLog.i(" 开始获取配置了  onUpdate  ");
                com.lorratec.lock.bean.Config config = (com.lorratec.lock.bean.Config) cf.get();
                if (config == null) {
                    ScreenLockLog.i(" 开始获取配置了  onUpdate   配置为null");
                } else {
                    dealWithConfig(config);
                }
            }
        });
        cf.start();
    }

    /**
     * Returns early without changing any state when config or config.data is null.
     */
    public void dealWithConfig(com.lorratec.lock.bean.Config config) {

        if (config == null) {
            ScreenLockLog.i(" dealWithConfig config=null");
            return;
        }
        if (config.data == null) {
            ScreenLockLog.i(" dealWithConfig config.data=null");
            return;
        }
        // A missing lockConfig, cleanConfig or wifiConfig throws inside this block and is only
        // logged, and any settings copied before that point stay applied.
        try {
            LogicConfigCacheMgr.config = config;
            // Both show-type cursors restart at 0 so that the new config is read from its first
            // entry.
            LogicConfigCacheMgr.screenShowTypeIndex = 0;
            LogicConfigCacheMgr.screenShowTypeIndex2 = 0;
            LogicSettingMgr.getInstance().setPreGetConfigTime();
            LogicSettingMgr.getInstance().setIsShowInappLockSwitch(config.data.lockConfig.is_show_inapp_switch);
            LogicSettingMgr.getInstance().setIsShowLockName(config.data.lockConfig.is_show_name);
            LogicSettingMgr.getInstance().setIsShowLockClose(config.data.lockConfig.is_show_close);
            LogicSettingMgr.getInstance().setIsShowInappCleanSwitch(config.data.cleanConfig.is_show_inapp_switch);
            LogicSettingMgr.getInstance().setIsShowCleanName(config.data.cleanConfig.is_show_name);
            LogicSettingMgr.getInstance().setIsShowCleanClose(config.data.cleanConfig.is_show_close);
            LogicSettingMgr.getInstance().setIsShowInappWifiSwitch(config.data.wifiConfig.is_show_inapp_switch);
            LogicSettingMgr.getInstance().setIsShowWifiName(config.data.wifiConfig.is_show_name);
            LogicSettingMgr.getInstance().setIsShowWifiClose(config.data.wifiConfig.is_show_close);

            // The default lock type is applied once. The flag is cleared before parsing, so if
            // parsing fails the default is not retried on a later config.
            if (LogicSettingMgr.getInstance().getIsFirstSetDefaultLockType()) {
                LogicSettingMgr.getInstance().setIsFirstSetDefaultLockType();
                // Only the first character of lock_type is used, as a single digit: "21" gives 2.
                // A non-digit character or an empty string throws, and the catch below handles it.
                int lockType = Integer.parseInt("" + config.data.lockConfig.lock_type.charAt(0));
                LogicSettingMgr.getInstance().setOffLockShowType(lockType);
                ScreenLockLog.i(" 第一次 拉到配置后  改锁屏的类型=" + lockType);
            }

            ScreenLockLog.i(" 获取配置成功了 ");
        } catch (Throwable e) {
            ScreenLockLog.i("获取配置失败了   " + e.getMessage());
        }
    }


    /**
     * Downloads urlStr into path off the main thread, then tells the listener of success, with the
     * path, or of failure, on OkHttp's thread. A failed download leaves no file behind.
     */
    public void downLoad2SD(final String urlStr, final String path, final DownloadListener downLoadCallBack) {
        Request request = new Request.Builder().url(urlStr).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ScreenLockLog.i(" 下载失败了 " + urlStr + " " + e.getMessage());
                downLoadCallBack.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(path);
                // try-with-resources closes the response body on both success and failure, which
                // frees the connection.
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is turned into an IOException so that it takes the same
                    // cleanup path as a write error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The sink is closed, and therefore flushed, before onSuccess runs, so the
                    // listener sees the complete file.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(body.source());
                    }
                } catch (IOException e) {
                    // The partial file is removed, then onFailure is called directly so the
                    // failure is logged and the listener is told.
                    file.delete();
                    onFailure(call, e);
                    return;
                }
                downLoadCallBack.onSuccess(path);
            }
        });
    }

    /**
     * Uses the same path formula as getPathByUrl, so the same url with a different ext maps to a
     * different file; the check also creates the cache folder if it is missing.
     */
    public boolean isExistCache(String url, String ext) {
        String path = getCachePath() + "/" + MD5Utils.MD5(url) + "." + ext;
        File picFile = new File(path);
        return picFile.exists();
    }


    public String getPathByUrl(String url, String ext) {
        return getCachePath() + "/" + MD5Utils.MD5(url) + "." + ext;
    }

    /**
     * 得到下载文件的路径
     */
    private String getCachePath() {
        // The app's own files folder is always created. When external storage is mounted, the path
        // returned is on external storage instead, and that folder is created as well.
        String path = context.getFilesDir() + "/lockGirls";
        File newsFileDir = new File(path);
        if (!newsFileDir.exists()) {
            newsFileDir.mkdirs();
        }
        // The returned folder changes when external storage is mounted or removed, so a file
        // cached under one state is not found under the other.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory() + "/lockGirls";
            newsFileDir = new File(path);
            if (!newsFileDir.exists()) {
                newsFileDir.mkdirs();
            }
        }
        return path;
    }

    public interface DownloadListener {
        void onSuccess(String path);

        void onFailure();
    }


}
