/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): a circle drawn on the
 * map around a point.
 */
package com.fennovel.map.inft;

public class MyCircleOverlay {

    private final MyLatLng mCenter;
    private final double mRadiusMeters;
    private final Runnable mOnRemove;

    /** @param onRemove 由地图把圆去掉并重画 */
    public MyCircleOverlay(MyLatLng center, double radiusMeters, Runnable onRemove) {
        mCenter = center;
        mRadiusMeters = radiusMeters;
        mOnRemove = onRemove;
    }

    public void remove() {
        mOnRemove.run();
    }

    public MyLatLng getCenter() {
        return mCenter;
    }

    public double getRadiusMeters() {
        return mRadiusMeters;
    }
}
