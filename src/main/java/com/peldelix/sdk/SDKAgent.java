/*
 * Asks the server once for a start-up ad and then, on the Activity's UI thread, shows it as an
 * image dialog or opens its URL directly. Failed requests are retried by calling init again. The
 * context must be a live Activity for anything to be shown.
 */
package com.peldelix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldelix.sdk.bean.ADBean;
import com.telrario.browser.http.ProtocolBase;
import com.telrario.browser.http.ProtocolGetStartAd;
import com.telrario.browser.utils.ClientUtil;
import com.peldelix.sdk.view.InsertDialog;

import org.json.JSONObject;

public class SDKAgent {
	/**
	 * Static and never reset, so the three retries are shared by every init call in the process,
	 * not given to each call.
	 */
	private static int retryTimes = 0;
	/** 请求启动广告，成功后显示插屏广告或直接打开URL */
	public static void init(final Context context) {
		new ProtocolGetStartAd(context, new ProtocolBase.IProtocolListener() {
			@Override
			public void onSuccess(int code, String msg, String data) {
				Log.e("TAG", "请求成功");
				// Callbacks can arrive after the screen has gone, so nothing is shown unless the
				// context is an Activity that is not finishing.
				if(context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()){
					return;
				}
				try {
					final ADBean adBean = new ADBean(new JSONObject(data));
					if (!adBean.toShow) {
						return;
					}
					// The literal text "null" counts as no URL, the same as an empty string, and
					// nothing is shown or opened.
					if (TextUtils.isEmpty(adBean.url) || "null".equals(adBean.url)) {
						return;
					}
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Example: logo "a.png" and url "u" show the dialog; an empty or
							// "null" logo skips the dialog and opens "u" at once.
							if (!TextUtils.isEmpty(adBean.imgUrl)  && !"null".equals(adBean.imgUrl)) {//1、如果拿到了图片就显示插屏广告
								new InsertDialog((Activity) context, adBean.url, adBean.imgUrl, adBean.forceJump).show();
							} else{   //1、如果没拿到图片直接打开URL
								ClientUtil.startUrl(context, adBean.url);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if(context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()){
					return;
				}
				// Any failure re-enters init with a brand-new request, including a server code
				// other than 1. After the third retry, later failures are silently dropped.
				if(retryTimes < 3){ //如果失败了重试三次
					retryTimes++;
					init(context);
					Log.e("TAG", "失败重试 = "+retryTimes);
				}
			}
		}).postRequest();

	}
}
