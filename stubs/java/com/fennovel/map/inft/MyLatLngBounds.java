/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): the area the map shows,
 * as the map SDK's type (mLatLngBounds for Google; mBLatLngBounds for Baidu, whose SDK is not in
 * this build, so it stays null).
 */
package com.fennovel.map.inft;

import com.google.android.gms.maps.model.LatLngBounds;

public class MyLatLngBounds {

    public LatLngBounds mLatLngBounds;
    public LatLngBounds mBLatLngBounds;

    public MyLatLngBounds(LatLngBounds latLngBounds) {
        mLatLngBounds = latLngBounds;
    }
}
