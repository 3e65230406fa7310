/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): the camera state passed
 * to OnMapStatusChangeCallBack.
 */
package com.fennovel.map.inft;

public class MapChange {

    public float zoom;

    public MapChange(float zoom) {
        this.zoom = zoom;
    }
}
