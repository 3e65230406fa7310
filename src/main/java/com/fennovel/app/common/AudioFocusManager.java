/*
 * Handles audio focus for media playback. requestAudioFocus stores the listener and asks for
 * permanent focus: on API 26+ it uses a cached AudioFocusRequest, and on older systems the
 * stream-based call. The system then calls onAudioFocusChange, which turns a gain into play and
 * any kind of loss into pause. releaseAudioFocus gives focus back and drops the listener, and
 * focus changes after that are ignored. Request and release must go through the same instance,
 * because the system matches the abandon call by that request object or by that listener.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * 音频焦点：播放前申请，失去焦点时让播放暂停，重新得到时继续
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Callback that the player implements; it is only called while a listener is registered.
     */
    public interface AudioListener {
        void play();

        void pause();
    }

    private final AudioManager mAudioManager;
    private AudioFocusRequest mFocusRequest;
    private AudioListener mListener;

    public AudioFocusManager(Context context) {
        // The application context is used so that the manager does not keep an activity alive.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** 申请长期的播放焦点，得到时返回 true */
    public boolean requestAudioFocus(AudioListener listener) {
        mListener = listener;
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The request is built once and reused, so abandonAudioFocusRequest later gets the
            // same object that was granted.
            if (mFocusRequest == null) {
                mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                .build())
                        .setOnAudioFocusChangeListener(this)
                        .build();
            }
            result = mAudioManager.requestAudioFocus(mFocusRequest);
        } else {
            result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Any result other than granted, failure included, gives false, and the caller should not
        // start playback then.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void releaseAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mFocusRequest != null) {
                mAudioManager.abandonAudioFocusRequest(mFocusRequest);
            }
        } else {
            mAudioManager.abandonAudioFocus(this);
        }
        // With the listener cleared, late focus callbacks do nothing.
        mListener = null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mListener == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mListener.play();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Ducking is handled like a full loss: playback pauses instead of lowering the volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mListener.pause();
                break;
            // Other values, such as AUDIOFOCUS_GAIN_TRANSIENT, cause no action.
            default:
                break;
        }
    }
}
