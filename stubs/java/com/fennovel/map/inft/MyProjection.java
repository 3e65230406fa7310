/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): the map SDK's projection
 * (mProjection for Google, mBProjection for Baidu), null while the map is not ready.
 */
package com.fennovel.map.inft;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

public class MyProjection {

    public Projection mProjection;
    /** 百度的投影：本构建没有百度地图，总是 null */
    public Object mBProjection;

    public MyProjection(Projection projection) {
        mProjection = projection;
    }

    public Point toScreenLocation(MyLatLng latLng) {
        return mProjection.toScreenLocation(new LatLng(latLng.latitude, latLng.longitude));
    }

    public MyLatLng fromScreenLocation(Point point) {
        LatLng latLng = mProjection.fromScreenLocation(point);
        return new MyLatLng(latLng.latitude, latLng.longitude);
    }
}
