/*
 * Stand-in for Google Maps' LatLngBounds (Google Play services is not served from Maven
 * Central): the south-west and north-east corners of an area.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Google's throws if southwest is north of northeast; this one takes any corners.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
