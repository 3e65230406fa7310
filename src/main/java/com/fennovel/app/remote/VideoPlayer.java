/*
 * Full-screen activity that plays one media path through a VLC-based custom view and reacts to
 * that view's playback callbacks. The path comes from the "path" intent extra, or from saved state
 * after recreation, and is handed to the view on every resume. Audio focus is requested on resume
 * and when playback starts, and released on pause, on a pause event and at the end. Video
 * dimensions reported by VLC layout changes are stored and reapplied after orientation changes,
 * and landscape hides the navigation bar and goes full screen. A progress dialog spans the time
 * from opening until playing, while errors and the end of playback close the activity.
 */
package com.fennovel.app.remote;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fennovel.app.R;
import com.fennovel.app.common.AudioFocusManager;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.CustomVLCVideoView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.videolan.libvlc.IVLCVout;

/**
 * VLC播放器
 */

@ContentView(R.layout.videoview)
public class VideoPlayer extends BaseActivity implements CustomVLCVideoView.ONVLCPlayListener, IVLCVout.Callback {
    @ViewInject(R.id.videoView)
    VideoView videoView;
    @ViewInject(R.id.vlc)
    private CustomVLCVideoView mvlc;
    private String mPath;

    private int mVideoHeight;
    private int mVideoWidth;
    MediaController mediaController;
    AudioManager am;
    AudioFocusManager audioFocusManager;

    /**
     * Unlike mPosition in the player view, this counter is never written by the playback code.
     */
    int currentpos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pathintent = getIntent();
        mPath = pathintent.getStringExtra("path");

        // The seek bar is shown unless the caller passes false for isshowseekbar.
        mvlc.setIsShowSeekBar(pathintent.getBooleanExtra("isshowseekbar", true));
        mvlc.init(this, mPath, this, this);
        audioFocusManager = new AudioFocusManager(this);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        classLog("onRestoreInstanceState");
        // The platform runs this after onCreate and before onResume, so the saved file name and
        // position replace the intent values just before mvlc.onResume starts playback with them.
        mPath = savedInstanceState.getString("filename");
        mvlc.mPosition = savedInstanceState.getLong("position");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        classLog("onSaveInstanceState");
        outState.putString("filename", mPath);
        outState.putLong("position", mvlc.mPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("remote_video_video_play"));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Landscape removes the navigation bar and sets the full-screen flag, while portrait
        // reverses both, and then the stored video size is reapplied so the view fits the new
        // shape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getNavigation().setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getNavigation().setVisibility(View.VISIBLE);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mvlc.setSize(mVideoWidth, mVideoHeight);
    }


    @Override
    public void onPause() {

        super.onPause();
        mvlc.onPause();
        audioFocusManager.releaseAudioFocus();
    }

    @Override
    public void onResume() {

        super.onResume();
        mvlc.onResume(mPath);
        audioFocusManager.requestAudioFocus(new AudioFocusManager.AudioListener() {
            @Override
            public void play() {
            }

            @Override
            public void pause() {
            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        mvlc.onDestroy();
    }

    @Override
    public void stopListener() {

    }

    @Override
    public void openingListener() {
        // Matched by closeProgressDialog in playingListener, so the loading dialog stays up from
        // opening until frames start.
        showProgressDialog(mLanguageUtil.getString("loading_data"));
    }

    @Override
    public void playingListener() {
        audioFocusManager.requestAudioFocus(new AudioFocusManager.AudioListener() {
            @Override
            public void play() {
            }

            @Override
            public void pause() {
            }
        });
        // The dialog is closed only while the activity is not already finishing.
        if (!isFinishing()) {
            closeProgressDialog();
        }
    }

    @Override
    public void pauseListener() {
        audioFocusManager.releaseAudioFocus();
    }

    @Override
    public void endListener() {
        // Skipped when the activity is already finishing, so the end toast and finish happen at
        // most once.
        if (!isFinishing()) {
            audioFocusManager.releaseAudioFocus();
            showToast(mLanguageUtil.getString("remote_video_playend"));
            finish();
        }
    }

    @Override
    public void encounteredErrorListener() {
        showToast(mLanguageUtil.getString("remote_video_VideoView_error_text_unknown"));
        doFinish();
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // A zero in either dimension makes the product zero, for example 1920 by 0, so such a
        // layout is ignored and the last good size is kept.
        if (width * height == 0)
            return;

        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        mvlc.setSize(mVideoWidth, mVideoHeight);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back in landscape switches to portrait and consumes the key instead of leaving, so a
        // second press in portrait exits through the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
