/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): the map that a screen
 * shows. The map SDKs behind it (Google, Baidu, HERE) are renderers that can't be had here; GMap
 * is a plain map that keeps what the app sets and draws it on a plain background.
 */
package com.fennovel.map.inft;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public abstract class Map {

    protected Context mContext;
    /** 手机位置标记的文字 */
    public String locationString;

    /** Prepares the map SDK once for the whole app. */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 逆地理编码：经纬度 -> 地址，结果在主线程交给 callback（找不到时为 ""）。
     * HERE（parseAddressOption 1）和 Google 的地址服务这里连不上，两者都用系统的 Geocoder，
     * googleKey 因此用不到。
     *
     * @param langFlag 界面语言，如 "zh_CN"、"en"
     */
    public static void getAddress(Context context, final MyLatLng latLng, final String langFlag,
                                  int parseAddressOption, String googleKey, final OnGetAddressCallback callback) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String address = lookUpAddress(app, latLng, langFlag);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetAddress(address);
                    }
                });
            }
        }, "map-address").start();
    }

    private static String lookUpAddress(Context context, MyLatLng latLng, String langFlag) {
        if (latLng == null || !Geocoder.isPresent()) {
            return "";
        }
        Locale locale = Locale.getDefault();
        if (langFlag != null && !langFlag.isEmpty()) {
            String[] parts = langFlag.split("[_-]");
            locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        try {
            List<Address> found = new Geocoder(context, locale).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (found == null || found.isEmpty()) {
                return "";
            }
            Address address = found.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(address.getAddressLine(i));
            }
            return text.toString();
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }

    /** 生成地图 View 并放进 container（ViewGroup），返回该 View */
    public abstract View getMap(Context host, View container, Bundle savedInstanceState);

    /** 地图可用时（在主线程）回调 */
    public abstract void setOnMapReadyCallback(OnMapReadyCallback callback);

    public abstract void setOnMapLoadedCallback(OnMapLoadedCallback callback);

    public abstract void setOnMapStatusChangeCallBack(OnMapStatusChangeCallBack callback);

    public abstract void setOnMarkerClickListener(OnMarkerClickListener listener);

    public abstract void setOnLocationListener(OnLocationListener listener);

    /** 查手机位置，结果给 OnLocationListener，并（setIsShowPhone 时）画在地图上 */
    public abstract void myLocation();

    public abstract void setIsShowPhone(boolean show);

    /** 地图还不能用（未就绪或已销毁）时为 true */
    public abstract boolean isNull();

    public abstract boolean isNaviInited();

    public abstract void hideZoomControls();

    /** 把镜头移到这个点；null 时不动 */
    public abstract void location(MyLatLng latLng);

    public abstract MyProjection getProjection();

    public abstract MyLatLngBounds getLatLngBounds();

    public abstract void animateCamera(MyCameraUpdate update);

    public abstract void animateCamera(MyCameraUpdate update, int zoom);

    public abstract float getZoom();

    public abstract float getMaxZoomLevel();

    public abstract float getMinZoomLevel();

    public abstract void zoomIn();

    public abstract void zoomOut();

    /** 地图还不能用时返回 null */
    public abstract MyMarker addMarker(MyMarkerOptions options);

    /** 以这个点为中心画定位精度圆 */
    public abstract MyCircleOverlay drawCircle(MyLatLng center);

    /** 以这个点为中心画半径 radiusMeters 米的圆（如围栏） */
    public abstract MyCircleOverlay drawCircle(MyLatLng center, double radiusMeters);

    /** 去掉所有标记和圆 */
    public abstract void clear();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void initPanorama(Context host, View panoramaView, Bundle savedInstanceState);

    public abstract void setOnPanoramaReadyCallback(OnPanoramaReadyCallback callback);

    public abstract boolean isHavePanorama(MyLatLng latLng);

    public abstract void showPanoramaView();

    public abstract void showPanorama(double longitude, double latitude);
}
