/*
 * Reads the splash-ad link, image URL and image MD5 from the startAds object nested inside a JSON
 * response.
 */
package com.telrario.browser.bean;

import org.json.JSONObject;

/**
 * {
 * "startAds": {
 * "ads_url": "...",
 * "vertical_img": "...",
 * "vertical_img_md5": "..."
 * }
 * }
 */

public class SplashAdBean {
    public String ads_url; //广告活动地址
    public String vertical_img; //启动期间广告页图
    public String vertical_img_md5;//启动期间广告页图md5

    public SplashAdBean(JSONObject object)
    {
        if (null == object) {
            return;
        }

        try {
            if (object.length() > 0)
            {
                JSONObject ads = object.optJSONObject("startAds");

                // The fields stay null unless both the outer object and startAds are non-empty;
                // inside startAds, optString gives an empty string for any missing key.
                if (null != ads && ads.length() > 0)
                {
                    ads_url = ads.optString("ads_url");
                    vertical_img = ads.optString("vertical_img");
                    vertical_img_md5 = ads.optString("vertical_img_md5");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
