/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): a camera move, either to
 * a point or so that a set of points fits in the view.
 */
package com.fennovel.map.inft;

import java.util.List;

public class MyCameraUpdate {

    /** 移到这个点（不为 null 时） */
    public final MyLatLng target;
    /** 让这些点都在视野里（target 为 null 时） */
    public final List<MyLatLng> points;
    /** 点到视图边缘至少留的像素 */
    public final int padding;

    MyCameraUpdate(MyLatLng target, List<MyLatLng> points, int padding) {
        this.target = target;
        this.points = points;
        this.padding = padding;
    }
}
