package com.fennovel.map.listener;

/**
 * Stand-in for the maker's map library (com.fennovel.map, not served):
 * told once the map has been laid out and drawn.
 */
public interface OnMapLoadedCallback {
    void onMapLoaded();
}
