/*
 * Lazily creates one shared MapFactory. The method is synchronized, so concurrent first calls
 * still produce a single instance.
 */
package com.fennovel.app.common;

public class CommUtil {

    private static MapFactory mMapFactory;

    public static synchronized MapFactory getMapFactoryInstance() {
        if (mMapFactory == null) {
            mMapFactory = new MapFactory();
        }
        return mMapFactory;
    }
}
