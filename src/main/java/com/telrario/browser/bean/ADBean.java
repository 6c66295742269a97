/*
 * Holds an ad's image URL, target URL and two flags read from JSON, each flag true only when its
 * field equals 1; a null object leaves every default.
 */
package com.telrario.browser.bean;

import org.json.JSONObject;

public class ADBean {

    public String imgUrl;
    public boolean toShow;
    public String url;
    public boolean forceJump;

    public ADBean(JSONObject info) {
        if (null == info) {
            return;
        }
        imgUrl = info.optString("logo");
        toShow = 1 == info.optInt("isShow");
        url = info.optString("url");
        forceJump = 1 == info.optInt("buttonShow");
    }

}
