/*
 * Stand-in for Google Maps' Projection (Google Play services is not served from Maven Central):
 * turns points into screen pixels and back for one camera (centre, zoom) and view size, with the
 * Web Mercator projection that Google maps use.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Google's comes from GoogleMap.getProjection() and follows bearing and tilt; this one is built
 * directly for a north-up, untilted camera.
 */
public final class Projection {

    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    /**
     * @param tileSize 缩放级别 0 时整个世界的像素宽度（Google 为 256dp）
     */
    public Projection(LatLng target, float zoom, int width, int height, float tileSize) {
        mWorldSize = tileSize * Math.pow(2, zoom);
        mCenterX = worldX(target.longitude) * mWorldSize;
        mCenterY = worldY(target.latitude) * mWorldSize;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        double x = worldX(location.longitude) * mWorldSize - mCenterX + mWidth / 2d;
        double y = worldY(location.latitude) * mWorldSize - mCenterY + mHeight / 2d;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - mWidth / 2d + mCenterX) / mWorldSize;
        double y = (point.y - mHeight / 2d + mCenterY) / mWorldSize;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(lat, x * 360d - 180d);
    }

    /** 经度 -> [0,1) 世界坐标 */
    private static double worldX(double longitude) {
        return longitude / 360d + 0.5;
    }

    /** 纬度 -> [0,1] 世界坐标（墨卡托） */
    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
