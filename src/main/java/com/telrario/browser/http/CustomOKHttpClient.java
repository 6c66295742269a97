/*
 * Sends a JSON body by HTTP POST with OkHttp and turns the reply envelope into listener calls. A
 * reply with HTTP success and code 1 gives onSuccess with the "msg" and "data" fields. Every other
 * outcome gives onFailure: network errors and non-2xx replies with -1, bad JSON with -1, and other
 * codes with the server's code and msg. Callbacks run on OkHttp's background thread, so listeners
 * must switch threads before touching views.
 */
package com.telrario.browser.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONObject;

public class CustomOKHttpClient {
    protected ProtocolBase.IProtocolListener mListener;

    /**
     * Hook for subclasses to add request headers; a null return is treated as no headers.
     */
    protected HashMap<String, String> getHeader() {
        return null;
    }

    public void post(final String url, final String entityJson, ProtocolBase.IProtocolListener
            protocolListener, boolean isGzip) {
        mListener = protocolListener;


        // The JSON string is written to the body as UTF-8 only when OkHttp sends the request, with
        // a JSON content type.
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json; charset=utf-8");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeUtf8(entityJson);
            }
        };

        HashMap<String, String> headerMap;
        if (getHeader() == null) {
            headerMap = new HashMap<>();
        } else {
            headerMap = getHeader();
        }

        Request request = new Request.Builder().url(url).headers(Headers.of(headerMap)).post(requestBody).build();

        OkHttpClient okClient;
        // A new client is built on every call. With gzip on, the interceptor is added so the
        // request body is compressed.
        if (isGzip) {
            okClient = new OkHttpClient.Builder().addInterceptor(new GzipRequestInterceptor()).build();
        } else {
            okClient = new OkHttpClient.Builder().build();
        }
        // enqueue returns at once; the result arrives later through one of the two callbacks
        // below.
        okClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errMsg = "请求失败";
                // An IOException message takes the place of the default text, and -1 marks a
                // transport failure rather than a server code.
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    errMsg = e.getMessage();
                }
                if (mListener != null) {
                    mListener.onFailure(-1, errMsg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    String data = "";
                    try {
                        // If reading the body fails, data stays empty, the JSON parse below
                        // throws, and the listener gets onFailure(-1) with the parse-error
                        // message.
                        data = response.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("TAG", "data = " + data + "   url + " + url);

                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        String msg = jsonObj.optString("msg");
                        // optString returns a nested object as its JSON text, so callers such as
                        // ADBean parse it a second time.
                        String presData = jsonObj.optString("data");
                        int status = jsonObj.optInt("code");
                        // Only code 1 counts as success; a missing code reads as 0. For example,
                        // {"code":0,"msg":"none"} gives onFailure(0, "none").
                        if (1 == status && mListener != null) {
                            mListener.onSuccess(status, msg, presData);
                        } else if (mListener != null) {
                            mListener.onFailure(status, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mListener != null) {
                            mListener.onFailure(-1, "数据解析出错");
                        }
                    }
                } else {
                    // The failure path closes the response here, since its body is never read.
                    if (response != null) {
                        response.close();
                    }
                    if (mListener != null) {
                        mListener.onFailure(-1, "请求失败");
                    }
                }
            }
        });
    }
}
