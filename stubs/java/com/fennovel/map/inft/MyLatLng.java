package com.fennovel.map.inft;

import java.io.Serializable;

/**
 * Stand-in for the maker's map library (com.fennovel.map, not served): a point on the map.
 */
public class MyLatLng implements Serializable {

    public double latitude;
    public double longitude;
    public String address;

    public MyLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
