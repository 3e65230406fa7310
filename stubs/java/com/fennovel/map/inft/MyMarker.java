/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): a marker on the map. It
 * keeps what the app sets and asks its map to draw again when that changes.
 */
package com.fennovel.map.inft;

import android.os.Bundle;

public class MyMarker {

    private final MyLatLng mPosition;
    private final MyBitmapDescriptor mIcon;
    private final Runnable mOnChange;
    private Bundle mExtraInfo;
    private float mAlpha = 1f;
    private int mZIndex;

    /** @param onChange 外观变化时由地图重画 */
    public MyMarker(MyMarkerOptions options, Runnable onChange) {
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mOnChange = onChange;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
        mOnChange.run();
    }

    /** 置于其他标记之上 */
    public void setToTop() {
        mZIndex = 1;
        mOnChange.run();
    }

    /** 回到普通层 */
    public void removeToTop() {
        mZIndex = 0;
        mOnChange.run();
    }

    public MyLatLng getPosition() {
        return mPosition;
    }

    public MyBitmapDescriptor getIcon() {
        return mIcon;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public int getZIndex() {
        return mZIndex;
    }
}
