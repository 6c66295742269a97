/*
 * Wraps the analytics SDK: one setup call at start, then a paired page-start/resume and
 * page-end/pause on each foreground change.
 */
package com.peldelix.sdk;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class TongJiAgent {

    /** 初始化统计模块 */
    public static void init(Context context) {
        UMConfigure.init(context, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
        // In manual page mode pages are not tracked automatically, so every screen must call
        // activityEnter and activityExit itself.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        Log.e("TAG", "执行初始化");
    }

    /** 执行Actvity页面OnResume方法   */
    public static void activityEnter(Context context) {
        Log.e("TAG", "执行onResume");
        MobclickAgent.onPageStart("启动页"); //埋点只需要埋一处就可以了
        MobclickAgent.onResume(context);
    }

    /** 执行Actvity页面OnPause方法   */
    public static void activityExit(Context context) {
        Log.e("TAG", "执行onPause");
        // The page name must match the one in activityEnter, or the page visit is not closed.
        MobclickAgent.onPageEnd("启动页"); // 保证和onPageStart在一个页面调用,放其它活动也要重写这个
        MobclickAgent.onPause(context);
    }
}
