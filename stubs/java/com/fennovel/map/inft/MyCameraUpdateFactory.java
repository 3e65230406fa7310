/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): makes camera moves.
 */
package com.fennovel.map.inft;

import java.util.ArrayList;
import java.util.List;

public class MyCameraUpdateFactory {

    public MyCameraUpdate newLatLng(MyLatLng latLng) {
        return new MyCameraUpdate(latLng, null, 0);
    }

    public MyCameraUpdate newLatLngBounds(List<MyLatLng> points, int padding) {
        return new MyCameraUpdate(null, new ArrayList<>(points), padding);
    }
}
