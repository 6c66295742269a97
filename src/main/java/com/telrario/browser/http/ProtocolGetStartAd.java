/*
 * The start-ad request: no extra parameters, identified by the "browserAds" action.
 */
package com.telrario.browser.http;

import android.content.Context;

import java.util.Map;

public class ProtocolGetStartAd extends ProtocolBase {

    public ProtocolGetStartAd(Context context, IProtocolListener iProtocolListener) {
        super(context, iProtocolListener);
    }

    @Override
    protected Map<String, String> getParams(Map<String, String> param) {
        // Adds nothing and returns the map it was given unchanged.
        return param;
    }

    @Override
    public String getAction() {
        return "browserAds";
    }
}
