/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): what a new marker shows
 * and where.
 */
package com.fennovel.map.inft;

public class MyMarkerOptions {

    private MyLatLng mPosition;
    private MyBitmapDescriptor mIcon;

    public MyMarkerOptions position(MyLatLng position) {
        mPosition = position;
        return this;
    }

    public MyMarkerOptions icon(MyBitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MyLatLng getPosition() {
        return mPosition;
    }

    public MyBitmapDescriptor getIcon() {
        return mIcon;
    }
}
