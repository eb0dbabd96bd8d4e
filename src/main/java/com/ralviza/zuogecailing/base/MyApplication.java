/*
 * Application start-up: stores the application context in a static field, pre-initialises Umeng,
 * sets up the ad SDK and creates the app folders. initUM completes the Umeng setup later.
 */
package com.ralviza.zuogecailing.base;

import android.app.Application;
import android.content.Context;

import com.ralviza.zuogecailing.util.FileUtil;
import com.umeng.commonsdk.UMConfigure;
import com.yuanli.ad.holder.TTAdManagerHolder;

public class MyApplication extends Application {
    private static final String UM_APPKEY = "YOUR_UMENG_APPKEY";
    private static final String UM_CHANNEL = "official";

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // 友盟预初始化，用户同意隐私政策后再正式初始化
        UMConfigure.preInit(this, UM_APPKEY, UM_CHANNEL);
        TTAdManagerHolder.init(this);
        FileUtil.createNewDir();
    }

    /**
     * 初始化友盟统计
     */
    public static void initUM() {
        // Reads the static context, so it works only after onCreate has run.
        UMConfigure.init(context, UM_APPKEY, UM_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
