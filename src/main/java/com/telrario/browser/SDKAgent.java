/*
 * Initialises the analytics SDK, then posts a start-ad request whose JSON response drives two
 * separate outcomes. The first is an interstitial ad, shown as a dialog when an image URL is
 * present and otherwise opened as a URL. The second is a cached splash image, which is stored or
 * cleared depending on whether its fields are complete. Both outcomes require the context to be an
 * Activity that is not finishing. A failed request re-runs the whole of init, counting attempts in
 * a static field shared across calls.
 */
package com.telrario.browser;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telrario.browser.bean.ADBean;
import com.telrario.browser.bean.SplashAdBean;
import com.telrario.browser.http.ProtocolBase;
import com.telrario.browser.http.ProtocolGetStartAd;
import com.telrario.browser.utils.ClientUtil;
import com.telrario.browser.utils.SharePreferenceUtil;
import com.telrario.browser.utils.SplashFileUtils;
import com.telrario.browser.view.InsertDialog;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;

public class SDKAgent {
    /**
     * Preference key under which the raw response JSON is stored, written only when the splash
     * data is complete.
     */
    public static final String SPLASH_AD_DATA = "start_ad";

    public static void init(final Context context) {
        try {
            // Exceptions from SDK setup are only printed, so the ad request below still goes out.
            UMConfigure.init(context, "YOUR_UMENG_APPKEY", "test", UMConfigure.DEVICE_TYPE_PHONE, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProtocolGetStartAd protocol = new ProtocolGetStartAd(context, new ProtocolBase.IProtocolListener() {
            @Override
            public void onSuccess(int errcode, String errmsg, final String data) {
                Log.e("TAG", "请求成功");
                // A plain application Context or a finishing Activity drops the response entirely,
                // so splash caching is skipped as well as the ad.
                if (context == null || !(context instanceof Activity) || ((Activity)context).isFinishing()) {
                    return;
                }
                try {
                    // The response is parsed once per bean in separate try blocks, so a failure
                    // building the ad bean does not stop the splash handling below.
                    final ADBean adBean = new ADBean(new JSONObject(data));
                    // The literal string "null" counts as absent, alongside null and empty, here
                    // and for the image URL.
                    if (adBean.toShow && !TextUtils.isEmpty(adBean.url) && !"null".equals(adBean.url)) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted with runOnUiThread because the dialog and the URL launch
                                // both touch the UI and the callback thread is not assumed to be
                                // the main thread.
                                if (!TextUtils.isEmpty(adBean.imgUrl) && !"null".equals(adBean.imgUrl)) {
                                    //存在广告图片地址则直接弹出弹窗。
                                    new InsertDialog((Activity)context, adBean.url, adBean.imgUrl, adBean.forceJump).show();
                                } else {
                                    ClientUtil.startUrl(context, adBean.url);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    SplashAdBean splashAdBean = new SplashAdBean(new JSONObject(data));
                    //开屏图数据完整则缓存数据并设置开屏图，否则删除已有开屏图。
                    if (TextUtils.isEmpty(splashAdBean.ads_url) || TextUtils.isEmpty(splashAdBean.vertical_img) || TextUtils.isEmpty(splashAdBean.vertical_img_md5)) {
                        // Missing any one of the URL, the image or its MD5 removes an existing
                        // splash rather than keeping stale data.
                        SplashFileUtils.deleteSplash();
                    } else {
                        SharePreferenceUtil.writeData(context, SPLASH_AD_DATA, data);
                        SplashFileUtils.setSplashFileBean(splashAdBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errcode, String errmsg) {
                if (context == null || !(context instanceof Activity) || ((Activity)context).isFinishing()) {
                    return;
                }
                // retryTimes is static and never reset in this class, so at most three retries
                // happen across all calls: after a fourth failure nothing more is sent. Each retry
                // runs init again, including the SDK setup.
                if (retryTimes < 3) {
                    retryTimes++;
                    init(context);
                    Log.e("TAG", "失败重试 = " + retryTimes);
                }
            }
        });
        protocol.postRequest();
    }


    /**
     * Retry counter shared by every init call and its callbacks.
     */
    private static int retryTimes = 0;
}
