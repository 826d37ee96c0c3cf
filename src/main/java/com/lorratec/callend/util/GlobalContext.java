/*
 * Holds the application context that the SDK reads its preferences and config through.
 */
package com.lorratec.callend.util;

import android.content.Context;

public class GlobalContext {


    /*application context*/
    private static Context sAppContext;


    /**
     * 暴露给外部的调用，设置application Context
     */
    public static final void setAppContext(Context context) {
        if (context != null) {
            // A null argument is ignored, so any earlier context is kept.
            sAppContext = context.getApplicationContext();
        }
    }

    /**
     * 暴露给外部调用，获取application的context
     */
    public static final Context getAppContext() {
        if (sAppContext == null) {
            // Any preference access made before initialisation fails here.
            throw new RuntimeException(" callEndSdk 的context 为空 请初始化");
        }
        return sAppContext;
    }


}
