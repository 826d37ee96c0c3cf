/*
 * Fetches the remote call-end configuration and applies it locally. getConfig builds a config
 * client that caches in its own preferences file and forwards its analytics events under the
 * "call" prefix, then registers an update callback and starts the client. Each update hands the
 * parsed bean to dealWithConfig. dealWithConfig publishes the bean in LogicConfigCacheMgr.config
 * for the alarm logic and copies three display flags into LogicSettingMgr.
 */
package com.lorratec.callend.logic;

import android.content.Context;

import com.lorratec.analytics.AnalyticsUtil;
import com.lorratec.callend.util.CallEndLog;
import com.lorratec.callend.util.Constants;
import com.lorratec.callend.util.GlobalContext;
import com.lorratec.util.config.Config;

import java.util.Map;

public class LogicNetMgr {
    private static LogicNetMgr instance;

    private LogicNetMgr() {
    }

    public static LogicNetMgr getInstance() {
        if (instance == null) {
            instance = new LogicNetMgr();
        }
        return instance;
    }

    public void getConfig() {
        CallEndLog.i(" 开始获取配置了 ");

        final Config cf = new Config.Builder<>(GlobalContext.getAppContext(),
                com.lorratec.callend.bean.Config.class,
                "http://config.example/v1/config?",
                Constants.pubid,
                "call_end",
                19,
                "1.0")
                .setSp(GlobalContext.getAppContext().getSharedPreferences("call_end_config_sp", Context.MODE_PRIVATE))
                .setAnalyticsPrefix("call")
                .setWrapperClass(true)
                .setAnalyticsProvider(new Config.AnalyticsProvider() {

                    @Override
                    public void onEvent(String tag, Map<String, Object> map) {

                        AnalyticsUtil.sendEventSimple(tag, null, null, map);
                    }
                })
                .build();
        cf.addCallback(new Config.Callback() {
            @Override
            public void onUpdate() {
                CallEndLog.i(" 开始获取配置了  onUpdate  ");
                // The client returns an untyped value, which is cast to the bean class that was
                // passed to the builder.
                com.lorratec.callend.bean.Config config = (com.lorratec.callend.bean.Config) cf.get();
                if (config != null) {
                    dealWithConfig(config);
                } else {
                    CallEndLog.i(" 开始获取配置了  onUpdate   配置为null");
                }
            }
        });
        cf.start();
    }

    public void dealWithConfig(com.lorratec.callend.bean.Config config) {
        // A response without data is ignored entirely: the cached config, the fetch time and the
        // flags all keep their previous values.
        if (config.data == null) {
            CallEndLog.i("dealWithConfig  config.data=null");
            return;
        }
        try {


            // The config is cached before the preference writes. If one of those writes throws,
            // the new config stays cached while the later flags keep their old values, and the
            // failure is only logged.
            LogicConfigCacheMgr.config = config;
            LogicSettingMgr.getInstance().setPreGetConfigTime();
            LogicSettingMgr.getInstance().setIsShowInappSwitch(config.data.is_show_inapp_switch);
            LogicSettingMgr.getInstance().setIsShowName(config.data.is_show_name);
            LogicSettingMgr.getInstance().setIsShowClose(config.data.is_show_close);
            CallEndLog.i(" 获取配置成功了 ");


        } catch (Throwable e) {
            CallEndLog.i(" 获取配置失败了 " + e.getMessage());

        }
    }
}
