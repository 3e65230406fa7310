/*
 * Creates the map abstraction objects that screens use. buildMap returns the GMap implementation.
 * The other builders wrap coordinates, location tracking, camera updates, marker images and marker
 * options in the map library's own types. Every call returns a new object, and
 * CommUtil.getMapFactoryInstance shares one factory.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.view.View;

import com.fennovel.map.GMap;
import com.fennovel.map.inft.Map;
import com.fennovel.map.inft.MyBitmapDescriptor;
import com.fennovel.map.inft.MyCameraUpdateFactory;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.inft.MyLocation;
import com.fennovel.map.inft.MyMarkerOptions;
import com.fennovel.map.listener.OnLocationListener;

/**
 * 地图对象工厂：按 Constant.MAP_TYPE 生成地图库的对象（目前为 google）
 */
public class MapFactory {

    public Map buildMap() {
        return new GMap();
    }

    /**
     * Arguments go in the order latitude, then longitude.
     */
    public MyLatLng buildMyLatLng(double lat, double lng) {
        return new MyLatLng(lat, lng);
    }

    public MyLocation buildMyLocation(Context context, OnLocationListener listener) {
        return new MyLocation(context, listener);
    }

    public MyCameraUpdateFactory buildMyCameraUpdate() {
        return new MyCameraUpdateFactory();
    }

    /** 把 view（如 MarkerView）现在的样子做成标记图标 */
    public MyBitmapDescriptor buildMyBitmapDescriptor(View view) {
        // The icon is made from the view as it looks when this is called, so the view must already
        // show its final content.
        return new MyBitmapDescriptor(view);
    }

    public MyMarkerOptions buildMyMarkerOptions() {
        return new MyMarkerOptions();
    }
}
