/*
 * Builds request URLs for the backend calls, hands them to the shared Retrofit IConnectServiceApi
 * proxy, and subscribes the caller's Observer through setSubscribe. Most methods join
 * Constant.API_HOST, a fixed path and a query string made by getApi from the params map. A few
 * methods use a fixed host or a URL given by the caller instead. API_HOST is read on every call,
 * so a host switch applies to the next request.
 */
package com.fennovel.app.protocol;

import com.fennovel.app.common.LogUtil;
import com.fennovel.app.utils.Constant;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConnectServiceImpl extends RetrofitUtils
{
    public ConnectServiceImpl()
    {

    }

    public final static String TAG = "Api";

    /**
     * One proxy is shared by every method. It is created from RetrofitUtils' Retrofit instance
     * when this class is first loaded.
     */
    protected final static IConnectServiceApi service = getRetrofit().create(IConnectServiceApi.class);

    public static void connect(Map<String, String> params, Observer observer)
    {
        // The URL is API_HOST followed by "api" and the query string. For example, params {a=1}
        // give a URL ending in "api?a=1".
        String url = "";
        if (Constant.API_HOST != "http://staging.example:8099/")
        {
            url = Constant.API_HOST + "api".replace("/", "") + getApi(params);
        } else
        {
            url = Constant.API_HOST + "api" + getApi(params);
        }
        // connect sends a POST to the full URL. The parameters travel only in the query string,
        // and there is no body.
        Observable<ResponseBody> observable = service.connect(url);
        setSubscribe(observable, observer);
    }

    public static void reg(Map<String, String> params, Observer observer)
    {
        String url = Constant.API_HOST + "api/reg" + getApi(params);
        Observable<ResponseBody> observable = service.connect(url);
        setSubscribe(observable, observer);
    }

    public static void equipmentTransfer(Map<String, String> params, Observer observer)
    {
        String url = Constant.API_HOST + "customer/fastSale" + getApi(params);
        Observable<ResponseBody> observable = service.connect(url);
        setSubscribe(observable, observer);
    }

    public static void addChildAccount(Map<String, String> params, Observer observer)
    {
        String url = Constant.API_HOST + "customer/saveUser" + getApi(params);
        Observable<ResponseBody> observable = service.connect(url);
        setSubscribe(observable, observer);
    }

    public static void getQiLiuMultipleToken(Map<String, String> params, Observer observer)
    {
        String url = Constant.API_HOST + "common/getQiLiuMultipleToken" + getApi(params);
        Observable<ResponseBody> observable = service.connect(url);
        setSubscribe(observable, observer);
    }

    public static void getAnTeBao(Map<String, String> params, Observer observer)
    {
        // This call uses a fixed external host, so switching API_HOST does not affect it.
        String url = "https://wx.linksfield.net/gateway/accessInterface" + getApi(params);
        Observable<ResponseBody> observable = service.connect(url);
        setSubscribe(observable, observer);
    }

    public static void Notifiy(Map<String, String> map, Observer observer)
    {
        // Only "language" is taken from the caller's map, and "env" is always "hk"; every other
        // key is dropped. This is the one method here that uses connectGet.
        Map<String, String> params = new HashMap<>();
        params.put("language", map.get("language"));
        params.put("env", "hk");

        String url = "http://notice-host.example:7777/notifiy/getNotifiy" + getApi(params);
        Observable<ResponseBody> observable = service.connectGet(url);
        setSubscribe(observable, observer);
    }

    public static void gather(Map<String, String> params, Observer observer)
    {
        String url = "http://collector-host.example:8080/gather" + getApi(params);
        Observable<ResponseBody> observable = service.connect(url);
        setSubscribe(observable, observer);
    }

    public static void DynamicUrl(Map<String, String> params, Observer observer)
    {
        // The caller supplies the complete URL under "url", and every other key in the map is
        // ignored.
        Observable<ResponseBody> observable = service.connect(params.get("url"));
        setSubscribe(observable, observer);
    }

    public static void fiel(Map<String, String> params, Observer observer)
    {
        // The URL built here is only logged. The request itself posts params as form fields to the
        // relative "api" path on Retrofit's base URL.
        LogUtil.e(TAG, Constant.API_HOST + "/api/reg" + getApi(params));
        Observable<ResponseBody> observable = service.fiel(params);
        setSubscribe(observable, observer);
    }

    public static void downloadFile(String url, Observer observer)
    {
        Observable<ResponseBody> observable = service.download(url);
        setSubscribe(observable, observer);
    }

    /**
     * 获取新功能
     *
     * @param plat
     * @param versionCode
     * @param appName
     * @param observer
     */
    public static void getNewFunction(String plat,
                                      String versionCode,
                                      String appName,
                                      Observer observer)
    {
        Observable<ResponseBody> observable = service.newFunction(plat, versionCode, appName);
        setSubscribe(observable, observer);
    }

    public static String getApi(Map<String, String> params)
    {
        // The result always starts with "?", so an empty map gives just "?". Keys and values are
        // appended without URL encoding, in the map's iteration order, with "&" between pairs but
        // not after the last one. Example: {a=1, b=2} gives "?a=1&b=2".
        StringBuilder appendParam = new StringBuilder();
        appendParam.append("?");

        int index = 0;
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            appendParam.append(entry.getKey());
            appendParam.append("=");
            appendParam.append(entry.getValue());

            if (index < params.size() - 1)
            {
                appendParam.append("&");
            }
            index++;
        }
        return appendParam.toString();
    }

    //统一线程处理
    public static <T> void setSubscribe(Observable<T> observable, Observer<T> observer)
    {
        // When subscribeOn is called twice, the first one (io) decides where upstream work runs.
        // observeOn then delivers results on the Android main thread, so observers can update
        // views.
        observable.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
