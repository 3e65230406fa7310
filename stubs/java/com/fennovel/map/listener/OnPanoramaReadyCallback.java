/*
 * Stand-in for the maker's map library (com.fennovel.map, not served):
 * events of the street-level panorama view.
 */
package com.fennovel.map.listener;

public interface OnPanoramaReadyCallback {
    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String message);

    void onLoadPanoramaError(String message);

    void onCustomMarkerClick(String name);

    void onMessage(String message, int what);

    void onDescriptionLoadEnd(String description);

    default void onMoveStart() {
    }

    default void onMoveEnd() {
    }
}
