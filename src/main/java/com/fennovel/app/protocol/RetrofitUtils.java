/*
 * Holds one shared Retrofit, built on the first call with Constant.API_HOST as the base URL, the
 * OkHttp3Utils client and the RxJava call adapter. Every later call returns that same instance.
 */
package com.fennovel.app.protocol;

import com.fennovel.app.utils.Constant;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Retrofit：以 Constant.API_HOST 为基础地址，OkHttp3Utils 的客户端，返回 RxJava 的 Observable
 */
public class RetrofitUtils {

    private static Retrofit mRetrofit;

    /**
     * synchronized so that two threads making the first call at the same time cannot build two
     * instances.
     */
    protected static synchronized Retrofit getRetrofit() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(Constant.API_HOST)
                    .client(OkHttp3Utils.getOkHttpClient())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }
}
