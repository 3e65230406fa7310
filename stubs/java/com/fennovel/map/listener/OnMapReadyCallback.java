/*
 * Stand-in for the maker's map library (com.fennovel.map, not served):
 * told once the map view can take markers and camera moves.
 */
package com.fennovel.map.listener;

public interface OnMapReadyCallback {
    void onMapReady();
}
