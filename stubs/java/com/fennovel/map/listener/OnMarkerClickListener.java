/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): told when a marker is tapped.
 */
package com.fennovel.map.listener;

import com.fennovel.map.inft.MyMarker;

public interface OnMarkerClickListener {
    /** @return true when the tap is handled (the map then does nothing more) */
    boolean onMarkerClick(MyMarker marker);
}
