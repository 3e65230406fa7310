/*
 * Holds one permission name as a compile-time string constant.
 */
package com.fennovel.app;

public final class Manifest {
    public static final class permission {
        /**
         * The string's prefix differs from this class's own package.
         */
        public static final java.lang.String JPUSH_MESSAGE="com.fennovel.tuqiang.tracksolid.permission.JPUSH_MESSAGE";
    }
}
