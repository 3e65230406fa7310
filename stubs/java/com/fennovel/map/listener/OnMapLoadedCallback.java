/*
 * Stand-in for the maker's map library (com.fennovel.map, not served):
 * told once the map has been laid out and drawn.
 */
package com.fennovel.map.listener;

public interface OnMapLoadedCallback {
    void onMapLoaded();
}
