/*
 * Stand-in for the libVLC 2.x IVLCVout (libvlc-all 3.6.0 on the classpath moved it to
 * org.videolan.libvlc.interfaces.IVLCVout and took onNewLayout out of its Callback): only the old
 * Callback shape that remote.VideoPlayer implements. CustomVLCVideoView feeds it from the 3.x vout.
 */
package org.videolan.libvlc;

public interface IVLCVout {

    interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                         int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }
}
