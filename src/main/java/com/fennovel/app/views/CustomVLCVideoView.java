/*
 * Wraps a libVLC MediaPlayer in a FrameLayout. A SurfaceView shows the picture and is resized to
 * keep the video's aspect ratio, with a bottom bar holding play/pause, elapsed time, a 0–1000 seek
 * bar and the total length. Calls go init, then onResume(path) to attach the surface and start
 * playing, onPause to save the position, stop and detach, and onDestroy to release everything.
 * Player events pass through handleEvent, which updates the bar, tracks mPosition and applies a
 * saved position once playback starts. Surface and layout callbacks from the newer vout interface
 * are forwarded to the caller's IVLCVout.Callback, with mOldVout passed as the vout argument.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * libVLC 播放视图：SurfaceView 画面（按视频比例居中）+ 可选的底部控制条（播放/暂停、进度）。
 * 用法：init() 建播放器，onResume(path) 打开并播放（从 mPosition 续播），onPause() 记下位置并停止，
 * onDestroy() 释放。播放器事件转给 ONVLCPlayListener；画面回调转给旧式 IVLCVout.Callback。
 */
public class CustomVLCVideoView extends FrameLayout {

    /**
     * Each method is called from handleEvent for the matching player event.
     * encounteredErrorListener is also called from init when the native libraries fail to load.
     */
    public interface ONVLCPlayListener {
        void stopListener();

        void openingListener();

        void playingListener();

        void pauseListener();

        void endListener();

        void encounteredErrorListener();
    }

    /** 当前播放位置（毫秒），暂停时保存，onResume 时从这里续播 */
    public long mPosition;

    private final SurfaceView mSurface;
    private final LinearLayout mControlBar;
    private final ImageView mPlayPause;
    private final TextView mTime;
    private final TextView mLength;
    private final SeekBar mSeekBar;
    /**
     * This object is what mCallback receives as its vout in every forwarded surface and layout
     * call.
     */
    private final IVLCVout mOldVout = new IVLCVout() {
    };

    private LibVLC mLibVLC;
    private MediaPlayer mPlayer;
    private ONVLCPlayListener mListener;
    private IVLCVout.Callback mCallback;
    /**
     * This is set when onResume starts with a saved position and cleared at the next Playing
     * event. While it is set, TimeChanged does not overwrite mPosition, so the saved value
     * survives until it is applied.
     */
    private boolean mSeekPending;
    /**
     * This is true while the user drags the seek bar, so TimeChanged leaves the thumb where the
     * finger put it.
     */
    private boolean mTracking;
    private int mVideoWidth, mVideoHeight;
    /**
     * Holds the sample aspect ratio from the last layout event whose terms were both positive,
     * starting at 1:1.
     */
    private int mSarNum = 1, mSarDen = 1;

    private final org.videolan.libvlc.interfaces.IVLCVout.Callback mVoutCallback =
            new org.videolan.libvlc.interfaces.IVLCVout.Callback() {
                @Override
                public void onSurfacesCreated(org.videolan.libvlc.interfaces.IVLCVout vout) {
                    if (mCallback != null) {
                        mCallback.onSurfacesCreated(mOldVout);
                    }
                }

                @Override
                public void onSurfacesDestroyed(org.videolan.libvlc.interfaces.IVLCVout vout) {
                    if (mCallback != null) {
                        mCallback.onSurfacesDestroyed(mOldVout);
                    }
                }
            };

    private final org.videolan.libvlc.interfaces.IVLCVout.OnNewVideoLayoutListener mLayoutListener =
            new org.videolan.libvlc.interfaces.IVLCVout.OnNewVideoLayoutListener() {
                @Override
                public void onNewVideoLayout(org.videolan.libvlc.interfaces.IVLCVout vout, int width, int height,
                                             int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
                    // Non-positive terms are ignored and the previous ratio is kept, so fitSurface
                    // never divides by a zero denominator.
                    if (sarNum > 0 && sarDen > 0) {
                        mSarNum = sarNum;
                        mSarDen = sarDen;
                    }
                    // With a callback set, sizing is left to it and setSize is not called here, so
                    // the surface keeps its size unless the caller calls setSize.
                    if (mCallback != null) {
                        mCallback.onNewLayout(mOldVout, width, height, visibleWidth, visibleHeight, sarNum, sarDen);
                    } else {
                        setSize(width, height);
                    }
                }
            };

    public CustomVLCVideoView(Context context) {
        this(context, null);
    }

    public CustomVLCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        float d = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * d);

        mSurface = new SurfaceView(context);
        addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mControlBar = new LinearLayout(context);
        mControlBar.setGravity(Gravity.CENTER_VERTICAL);
        mControlBar.setBackgroundColor(0x88000000);
        mControlBar.setPadding(pad, pad / 2, pad, pad / 2);
        addView(mControlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mPlayPause = new ImageView(context);
        mPlayPause.setImageResource(android.R.drawable.ic_media_pause);
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.play();
                }
            }
        });
        mControlBar.addView(mPlayPause);

        mTime = timeText(context);
        mControlBar.addView(mTime);
        mSeekBar = new SeekBar(context);
        // The seek bar works in thousandths of the media length.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                if (mPlayer != null && mPlayer.getLength() > 0) {
                    // Maps progress back to milliseconds: a length of 600000 ms with progress 250
                    // seeks to 150000 ms. Multiplying before dividing keeps the precision in long
                    // arithmetic.
                    mPlayer.setTime(mPlayer.getLength() * seekBar.getProgress() / 1000);
                }
            }
        });
        mControlBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mLength = timeText(context);
        mControlBar.addView(mLength);
    }

    public void setIsShowSeekBar(boolean show) {
        mControlBar.setVisibility(show ? VISIBLE : GONE);
    }

    /** 建 LibVLC 和播放器；播放在 onResume(path) 里开始 */
    public void init(Context context, String path, ONVLCPlayListener listener, IVLCVout.Callback callback) {
        mListener = listener;
        mCallback = callback;
        // The listener and callback are replaced on every call, but the player is built only once,
        // and later calls return here.
        if (mLibVLC != null) {
            return;
        }
        if (!nativePlayerLoads()) {
            // 没有 libVLC 的本地库（本机不能运行它的播放器）：走播放出错的路径
            post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.encounteredErrorListener();
                }
            });
            return;
        }
        ArrayList<String> options = new ArrayList<>();
        // Uses a 1500 ms network cache for streamed media.
        options.add("--network-caching=1500");
        mLibVLC = new LibVLC(context.getApplicationContext(), options);
        mPlayer = new MediaPlayer(mLibVLC);
        mPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                handleEvent(event);
            }
        });
    }

    /** LibVLC ends the whole process when its native libraries are missing, so they are tried here first */
    private static boolean nativePlayerLoads() {
        try {
            // The first library that fails to load ends the attempt, and false is returned.
            System.loadLibrary("c++_shared");
            System.loadLibrary("vlc");
            System.loadLibrary("vlcjni");
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            return false;
        }
    }

    public void onResume(String path) {
        // Does nothing until init has built a player, or when no path is given.
        if (mPlayer == null || path == null) {
            return;
        }
        org.videolan.libvlc.interfaces.IVLCVout vout = mPlayer.getVLCVout();
        // The surface and callbacks are attached only if the views are not already attached;
        // onPause detaches them, so the next onResume attaches them again.
        if (!vout.areViewsAttached()) {
            vout.setVideoView(mSurface);
            vout.addCallback(mVoutCallback);
            vout.attachViews(mLayoutListener);
        }
        // Before the first layout the size is 0, so the window size is left for onSizeChanged to
        // set.
        if (getWidth() > 0 && getHeight() > 0) {
            vout.setWindowSize(getWidth(), getHeight());
        }
        // A path containing "://" is parsed as a URI; anything else is opened as a file path.
        Media media = path.contains("://") ? new Media(mLibVLC, Uri.parse(path)) : new Media(mLibVLC, path);
        mPlayer.setMedia(media);
        // The player keeps the media after setMedia, so this local reference is released here.
        media.release();
        // The saved position is not applied here; handleEvent sets it at the first Playing event.
        mSeekPending = mPosition > 0;
        mPlayer.play();
    }

    public void onPause() {
        if (mPlayer == null) {
            return;
        }
        long time = mPlayer.getTime();
        // A time of 0 or less keeps the position saved earlier, so a player that never started
        // does not erase it.
        if (time > 0) {
            mPosition = time;
        }
        mPlayer.stop();
        detach();
    }

    public void onDestroy() {
        if (mPlayer != null) {
            // The event listener is removed first, so the stop and release below send no more
            // events into this view.
            mPlayer.setEventListener(null);
            mPlayer.stop();
            detach();
            mPlayer.release();
            mPlayer = null;
        }
        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
    }

    /** 视频尺寸变化：按比例放到本视图中间 */
    public void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // With either video side at 0, fitSurface changes nothing.
        fitSurface();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Tells libVLC the new window size. fitSurface is posted so that its setLayoutParams runs
        // after the current layout pass.
        if (mPlayer != null && w > 0 && h > 0) {
            mPlayer.getVLCVout().setWindowSize(w, h);
        }
        post(new Runnable() {
            @Override
            public void run() {
                fitSurface();
            }
        });
    }

    private void fitSurface() {
        int w = getWidth();
        int h = getHeight();
        // Returns early while the video or this view has a side of zero.
        if (mVideoWidth * mVideoHeight == 0 || w * h == 0) {
            return;
        }
        // The display aspect is width × SAR / height. For example, 720×576 at SAR 16:15 gives
        // 768/576 ≈ 1.333.
        double videoAr = (double) mVideoWidth * mSarNum / mSarDen / mVideoHeight;
        double screenAr = (double) w / h;
        int sw = w, sh = h;
        // When the video is wider than the view, the surface fills the width and its height
        // shrinks: a 1080×1920 view with a ratio of 1.778 gives 1080×607. Otherwise it fills the
        // height and its width shrinks.
        if (screenAr < videoAr) {
            sh = (int) (w / videoAr);
        } else {
            sw = (int) (h * videoAr);
        }
        LayoutParams lp = (LayoutParams) mSurface.getLayoutParams();
        // Layout params are set only when the size actually changes, so an unchanged size requests
        // no new layout.
        if (lp.width != sw || lp.height != sh) {
            lp.width = sw;
            lp.height = sh;
            mSurface.setLayoutParams(lp);
        }
    }

    private void detach() {
        // Needs mPlayer to be non-null; both callers check that first.
        org.videolan.libvlc.interfaces.IVLCVout vout = mPlayer.getVLCVout();
        vout.removeCallback(mVoutCallback);
        if (vout.areViewsAttached()) {
            vout.detachViews();
        }
    }

    private void handleEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                if (mListener != null) mListener.openingListener();
                break;
            case MediaPlayer.Event.Playing:
                mPlayPause.setImageResource(android.R.drawable.ic_media_pause);
                // Applies the saved position once, at the first Playing event after onResume.
                if (mSeekPending && mPlayer != null) {
                    mSeekPending = false;
                    mPlayer.setTime(mPosition);
                }
                if (mListener != null) mListener.playingListener();
                break;
            case MediaPlayer.Event.Paused:
                mPlayPause.setImageResource(android.R.drawable.ic_media_play);
                if (mListener != null) mListener.pauseListener();
                break;
            case MediaPlayer.Event.Stopped:
                mPlayPause.setImageResource(android.R.drawable.ic_media_play);
                if (mListener != null) mListener.stopListener();
                break;
            case MediaPlayer.Event.EndReached:
                // Reaching the end resets the position, so the next onResume starts from the
                // beginning.
                mPosition = 0;
                if (mListener != null) mListener.endListener();
                break;
            case MediaPlayer.Event.EncounteredError:
                if (mListener != null) mListener.encounteredErrorListener();
                break;
            case MediaPlayer.Event.LengthChanged:
                mLength.setText(format(event.getLengthChanged()));
                break;
            case MediaPlayer.Event.TimeChanged: {
                long time = event.getTimeChanged();
                // While a seek is pending, early time updates would otherwise overwrite the saved
                // position before it is applied.
                if (!mSeekPending) {
                    mPosition = time;
                }
                mTime.setText(format(time));
                long length = mPlayer != null ? mPlayer.getLength() : 0;
                if (!mTracking && length > 0) {
                    // Skipped while dragging. For example, 150000 of 600000 ms puts the thumb at
                    // 250.
                    mSeekBar.setProgress((int) (time * 1000 / length));
                }
                break;
            }
            default:
                break;
        }
    }

    private static TextView timeText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(12);
        tv.setText(format(0));
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }

    private static String format(long ms) {
        // Minutes are not folded into hours, so 3725000 ms prints as 62:05; negative input shows
        // 00:00.
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
    }
}
