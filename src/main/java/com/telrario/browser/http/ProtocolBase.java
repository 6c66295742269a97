package com.telrario.browser.http;

import android.content.Context;

import com.telrario.browser.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the ad server: the action and its params are posted together as one JSON
 * object to the address held in the ad_server_url string resource.
 */
public abstract class ProtocolBase extends CustomOKHttpClient {

    public interface IProtocolListener {
        void onSuccess(int code, String msg, String data);

        void onFailure(int code, String msg);
    }

    private Context mContext;
    private IProtocolListener mProtocolListener;

    public ProtocolBase(Context context, IProtocolListener iProtocolListener) {
        mContext = context;
        mProtocolListener = iProtocolListener;
    }

    protected abstract Map<String, String> getParams(Map<String, String> param);

    public abstract String getAction();

    public void postRequest() {
        Map<String, String> params = getParams(new HashMap<String, String>());
        params.put("action", getAction());
        post(mContext.getString(R.string.ad_server_url), new JSONObject(params).toString(), mProtocolListener, false);
    }
}
