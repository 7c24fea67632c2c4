/*
 * Enum singleton that builds one shared OkHttpClient on first request, with a
 * ConnectionInterceptor added. resetOkHttp can later rebuild it with a 10-second connect timeout.
 */
package com.selnolix.tvmall.domain.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public enum OkHttpClientFactory {
    INSTANCE;

    private OkHttpClient okHttpClient;

    /**
     * Synchronized, so when several threads make the first call at once, only one client is built.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new ConnectionInterceptor())
                    .build();
        }

        return okHttpClient;
    }

    //重建客户端，设置连接超时时间
    public void resetOkHttp() {
        // Requires an earlier getOkHttpClient call, because the current client is dereferenced
        // here. newBuilder starts from that client's settings, so the interceptor carries over and
        // only the connect timeout changes.
        okHttpClient = okHttpClient.newBuilder().connectTimeout(10000, TimeUnit.MILLISECONDS).build();
    }
}
