/*
 * Thin wrapper over the analytics SDK: init configures it for manual page collection, and the
 * enter/exit pair reports one fixed page name together with the activity's resume and pause.
 */
package com.telrario.browser;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class TongJiAgent {
    public static void init(Context context) {
        UMConfigure.init(context, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        Log.e("TAG", "执行初始化");
    }

    public static void activityEnter(Context context) {
        Log.e("TAG", "执行onResume");
        // Matched by onPageEnd with the same page name in activityExit, so the two calls form a
        // start/end pair.
        MobclickAgent.onPageStart("启动页");
        MobclickAgent.onResume(context);
    }

    public static void activityExit(Context context) {
        Log.e("TAG", "执行onPause");
        MobclickAgent.onPageEnd("启动页");
        MobclickAgent.onPause(context);
    }
}
