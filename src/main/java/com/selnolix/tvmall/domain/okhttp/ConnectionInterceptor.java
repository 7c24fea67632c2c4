package com.selnolix.tvmall.domain.okhttp;

import com.selnolix.tvmall.domain.NetWorkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails a request at once when there is no network, instead of waiting for its time-out.
 */
public class ConnectionInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!NetWorkUtils.isNetworkAvailable()) {
            throw new IOException("network unavailable");
        }
        return chain.proceed(chain.request());
    }
}
