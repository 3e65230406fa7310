/*
 * Stand-in for the maker's map library (com.fennovel.map, not served).
 */
package com.fennovel.map.listener;

import com.fennovel.map.inft.MyLatLng;

public interface OnLocationListener {
    void onLocationResult(MyLatLng latLng, String address);
}
