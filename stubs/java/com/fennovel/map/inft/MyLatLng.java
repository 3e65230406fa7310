/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): a point on the map, with
 * the same point as the map SDK's own type (mLatLng for Google; mBLatLng for Baidu, whose SDK is
 * not in this build, so it stays null unless the app sets it).
 */
package com.fennovel.map.inft;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class MyLatLng implements Serializable {

    public double latitude;
    public double longitude;
    public String address;
    /** Google 的点（不可序列化，反序列化后按经纬度重建） */
    public transient LatLng mLatLng;
    /** 百度的点：本构建没有百度地图，这里用同样的经纬度类型 */
    public transient LatLng mBLatLng;

    public MyLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        mLatLng = new LatLng(latitude, longitude);
    }

    /**
     * GPS 坐标转成地图坐标，返回新的点。地图 SDK 的底图用偏移过的坐标系时才需要偏移；这里的地图
     * 没有底图，直接按 GPS 坐标画，所以是原样复制。
     */
    public MyLatLng gpsConversion(MyLatLng gps) {
        return copy(gps);
    }

    /** 地图坐标转回 GPS 坐标（gpsConversion 的逆），返回新的点 */
    public MyLatLng convertBaiduToGPS(MyLatLng mapPoint) {
        return copy(mapPoint);
    }

    private static MyLatLng copy(MyLatLng p) {
        MyLatLng result = new MyLatLng(p.latitude, p.longitude);
        result.address = p.address;
        return result;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mLatLng = new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
