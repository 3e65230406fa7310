/*
 * Declares the Retrofit endpoints that ConnectServiceImpl calls: a POST and a GET to a full
 * caller-built URL, a streamed GET for downloads, a form POST to the relative "api" path, and a
 * version query sent to a fixed host.
 */
package com.fennovel.app.protocol;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface IConnectServiceApi
{
    @POST
    Observable<ResponseBody> connect(@Url String url);

    @GET
    Observable<ResponseBody> connectGet(@Url String url);

    @GET
    @Streaming
    Observable<ResponseBody> download(@Url String url);

    @FormUrlEncoded
    @POST("api")
    Observable<ResponseBody> fiel(@FieldMap Map<String, String> params);

    @POST("http://version-host.example/getVersion")
    Observable<ResponseBody> newFunction(@Query("plat") String plat,
                                         @Query("versionCode") String versionCode,
                                         @Query("appName") String appName);
}
