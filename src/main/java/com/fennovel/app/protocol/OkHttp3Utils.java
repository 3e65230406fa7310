/*
 * Provides one lazily built OkHttpClient with a persistent cookie jar, a 10 MB disk cache,
 * 30-second timeouts and an interceptor. When the device is offline, the interceptor makes
 * requests read from the cache only. It logs how long each call takes and sets Cache-Control on
 * each response it returns, based on connectivity. clearSession empties the stored cookies.
 * isNetworkReachable is used by the interceptor and is also public.
 */
package com.fennovel.app.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp3Utils
{
    // 设缓存
    private static File cacheDirectory = new File(FileUtil.getExternalAppFilesPath(), "MyCache");
    /**
     * 10 * 1024 * 1024 is 10,485,760 bytes of response cache, kept in the MyCache folder under the
     * app's external files path.
     */
    private static Cache cache = new Cache(cacheDirectory, 10 * 1024 * 1024);
    public final static String TAG = "Api";
    private static OkHttpClient mOkHttpClient;

    /**
     * Cookies are kept in the application's SharedPreferences, so a session lasts across restarts
     * until clearSession is called.
     */
    private static ClearableCookieJar cookieJar =
            new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MainApplication.getInstance()));


    public static OkHttpClient getOkHttpClient()
    {
        // The client is built on first use and reused afterwards, so every caller shares the same
        // cache, cookie jar and interceptor.
        if (mOkHttpClient == null)
        {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .addInterceptor(new MyIntercepter())
                    .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                    .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .cache(cache);
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }

    /**
     * 清除session,退出登录时才做此操作
     */
    public static void clearSession()
    {
        // Gets the jar back from the client. The instanceof check passes for the
        // PersistentCookieJar that the builder sets.
        CookieJar cookieJar = getOkHttpClient().cookieJar();
        if (cookieJar instanceof PersistentCookieJar)
        {
            ((PersistentCookieJar) cookieJar).clear();
        }
    }

    /**
     * 检测当的网络（WLAN、3G/2G）状态
     *
     * @param context
     * @return true 表示网络可用
     */
    public static Boolean isNetworkReachable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo current = cm.getActiveNetworkInfo();
        // No active network counts as unreachable; otherwise isAvailable gives the answer.
        if (current == null)
        {
            return false;
        }
        return current.isAvailable();
    }

    /**
     * Saves each cookie of a response into PersistentCookieStore, keyed by its URL, and returns
     * that store's cookies for the next request to the same URL.
     */
    private static class CookiesManager implements CookieJar
    {
        private final PersistentCookieStore cookieStore = new PersistentCookieStore(
                MainApplication.getInstance()
                        .getApplicationContext());

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies)
        {
            if (cookies != null && cookies.size() > 0)
            {
                for (Cookie item : cookies)
                {
                    cookieStore.add(url, item);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url)
        {
            return cookieStore.get(url);
        }
    }


    private static class MyIntercepter implements Interceptor
    {

        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request request = chain.request();
            //判断网络状况
            boolean network = isNetworkReachable(MainApplication.getInstance().getApplicationContext());
            if (!network)
            {
                // FORCE_CACHE makes OkHttp answer from the disk cache only. If nothing is cached,
                // the call gets a 504 instead of trying the network.
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            // The timing covers the rest of the chain. Dividing (t2 - t1) by 1e6 turns nanoseconds
            // into milliseconds; for example, 12,300,000 ns is logged as 12.3ms.
            long t1 = System.nanoTime();//请求发起的时间
            Response response = chain.proceed(request);
            long t2 = System.nanoTime();//收到响应的时间
            //打印再次请求所耗的时间
            LogUtil.e(TAG, String.format("响应请求 %s %.1fms", response.request()
                    .url(), (t2 - t1) / 1e6d));

            // Connectivity is checked again after the response arrives, so the header chosen
            // reflects the network state at that moment.
            if (isNetworkReachable(MainApplication.getInstance().getApplicationContext()))
            {
                int maxAge = 60 * 60;// 有網時 60*60 做一個小時緩存
                // 当然如果你想在有网络的情况下都直接走网络，那么只需要
                // 将其超时时间maxAge设为0即可
                response = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else
            {
                // 60*60*24*28 is 2,419,200 seconds, or 28 days, written as max-stale together with
                // only-if-cached.
                int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale 無網時
                // max-stale 在此设置缓存有效期，单位是s
                response = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
            return response;
        }
    }


}
