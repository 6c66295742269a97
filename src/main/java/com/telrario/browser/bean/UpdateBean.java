/*
 * Parses an update descriptor from JSON into version code, name, download URL, change notes and
 * APK size, while speed and currentPos are left for the download request to fill in.
 */
package com.telrario.browser.bean;

import org.json.JSONObject;

public class UpdateBean {

    public String downloadurl;//apk下载路径
    public String version_characteristics;//版本更新信息
    public String versionName; //版本名
    public int versionCode; //版本ID
    public long apk_size; //apk大小

    public long speed;
    public long currentPos;

    public UpdateBean(JSONObject info)
    {
        if (null == info) {
            return;
        }

        try {
            // A null or empty object leaves every field at its default, so versionCode and
            // apk_size stay 0.
            if (info.length() != 0)
            {
                versionCode = info.optInt("version");
                versionName = info.optString("version_name");
                downloadurl = info.optString("downloadurl");
                version_characteristics = info.optString("version_characteristics");
                apk_size = info.optLong("apk_size");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
