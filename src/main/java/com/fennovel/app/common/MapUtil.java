/*
 * Moves a map camera so that a list of points is in view. A single point centres the camera at
 * zoom 16. Two or more points fit a bounding box inset by 50 dp, converted to pixels.
 */
package com.fennovel.app.common;

import android.content.res.Resources;

import com.fennovel.map.inft.Map;
import com.fennovel.map.inft.MyLatLng;

import java.util.List;

/**
 * 地图工具
 */
public class MapUtil {

    /** 只有一个点时用的缩放级别 */
    private static final int SINGLE_POINT_ZOOM = 16;
    /** 点离地图边缘至少留的 dp */
    private static final int BOUNDS_PADDING_DP = 50;

    /**
     * 移动镜头，让所有点都在地图可见范围内。
     *
     * @param animate 地图库的镜头移动本来就是一步到位，两种都一样
     */
    public static void setLatLngBounds(List<MyLatLng> points, Map map, boolean animate) {
        // Returns without moving the camera when there is no usable map or no points.
        if (map == null || map.isNull() || points == null || points.isEmpty()) {
            return;
        }
        MapFactory factory = CommUtil.getMapFactoryInstance();
        if (points.size() == 1) {
            map.animateCamera(factory.buildMyCameraUpdate().newLatLng(points.get(0)), SINGLE_POINT_ZOOM);
            return;
        }
        // Converts 50 dp to whole pixels with rounding, using the system display density. At
        // density 2.75, 50 × 2.75 + 0.5 = 138, so the inset is 138 px.
        int padding = (int) (BOUNDS_PADDING_DP * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        map.animateCamera(factory.buildMyCameraUpdate().newLatLngBounds(points, padding));
    }
}
