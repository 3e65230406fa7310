/*
 * Stand-in for the maker's map library (com.fennovel.map, not served):
 * told when the camera starts moving, moves and stops.
 */
package com.fennovel.map.listener;

import com.fennovel.map.inft.MapChange;

public interface OnMapStatusChangeCallBack {
    void onMapStatusChangeStart(MapChange mapChange);

    void onMapStatusChange(MapChange mapChange);

    void onMapStatusChangeFinish(MapChange mapChange);
}
