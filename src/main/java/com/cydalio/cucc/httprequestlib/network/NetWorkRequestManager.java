/*
 * Singleton that hands out the Retrofit service Request, built with Gson conversion and RxJava2
 * call adapters. Each getter call goes through ensureHost, which reads the host from the system
 * property erp.api.host and falls back to Request.HOST. It rebuilds the service only when that
 * string differs from the last one, so a changed property takes effect on the next call.
 * getJsonRequestBody serialises any object with the same Gson into a UTF-8 JSON body.
 */
package com.cydalio.cucc.httprequestlib.network;

import com.cydalio.cucc.httprequestlib.network.request.Request;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理:Retrofit(Gson + RxJava2)建在 Request.HOST 上,设置了系统属性 erp.api.host 时用它。
 */
public class NetWorkRequestManager {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final NetWorkRequestManager INSTANCE = new NetWorkRequestManager();

    private final Gson mGson = new Gson();
    private String mHost;
    private Request mRequest;

    private NetWorkRequestManager() {
    }

    public static NetWorkRequestManager getInstance() {
        return INSTANCE;
    }

    /** JSON接口 */
    public Request getJsonRequest() {
        ensureHost();
        return mRequest;
    }

    /** 流式接口(如图片验证码),同一个 Request */
    public Request getCommonRequest() {
        return getJsonRequest();
    }

    public RequestBody getJsonRequestBody(Object object) {
        return RequestBody.create(mGson.toJson(object), JSON);
    }

    // 主机地址变了(或第一次)才重建 Retrofit
    private synchronized void ensureHost() {
        // A host value that has a path must end in "/", or Retrofit.Builder.baseUrl rejects it.
        String host = System.getProperty("erp.api.host", Request.HOST);
        if (host.equals(mHost)) {
            return;
        }
        mRequest = new Retrofit.Builder()
                .baseUrl(host)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Request.class);
        mHost = host;
    }
}
