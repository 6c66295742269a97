/*
 * Holds the fields of the start-ad response object, with missing keys falling back to empty
 * strings or false.
 */
package com.peldelix.sdk.bean;

import org.json.JSONObject;

public class ADBean {
    public boolean toShow;  //是否需要广告
    public boolean forceJump;
    public String url;  //图片跳转url
    public String imgUrl; //图片

    public ADBean(JSONObject object){
        if(object != null){
            imgUrl = object.optString("logo");
            // Only an integer 1 turns the ad on; a missing key reads as 0, so it stays off.
            toShow = 1 == object.optInt("isShow");
            url = object.optString("url");
            forceJump = 1 == object.optInt("buttonShow");  //关闭广告时是否也跳转
        }
    }
}
