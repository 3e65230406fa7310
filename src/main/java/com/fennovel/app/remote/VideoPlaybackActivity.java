package com.fennovel.app.remote;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennovel.app.modules.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 实时视频 / 设备录像回放：上面是播放器（android.widget.VideoView + MediaController），下面是
 * getVideoplaybackFiles 给的文件列表，点哪个放哪个，打开时先放第一个。
 * 参数 bundle：ArrayList<String> "files"，String "imei"、"status"、"devicename"、"tripflag"、"hasFJc400sFlag"。
 * 放不了（没有文件、地址打不开、没有解码器）时在播放区显示原因，页面照常可用。
 */
public class VideoPlaybackActivity extends BaseActivity {

    private VideoView mVideoView;
    private TextView mState;
    private ArrayList<String> mFiles = new ArrayList<>();
    private String mDeviceName;
    private int mCurrent = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        ArrayList<String> files = extras.getStringArrayList("files");
        if (files != null) {
            mFiles = files;
        }
        mDeviceName = extras.getString("devicename");
        super.onCreate(savedInstanceState);

        LinearLayout root = RemoteUi.vertical(this);
        FrameLayout player = new FrameLayout(this);
        player.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        player.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mState = new TextView(this);
        mState.setTextColor(Color.WHITE);
        mState.setGravity(Gravity.CENTER);
        player.addView(mState, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        root.addView(player, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        ListView list = new ListView(this);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mState.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showState(mLanguageUtil.getString("remote_video_playend"));
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showState(mLanguageUtil.getString("remote_video_VideoView_error_text_unknown"));
                return true;
            }
        });

        if (mFiles.isEmpty()) {
            showState(mLanguageUtil.getString("remote_video_no_video"));
        } else {
            play(savedInstanceState != null ? savedInstanceState.getInt("current", 0) : 0);
        }
    }

    private ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        for (String f : mFiles) {
            int slash = f.lastIndexOf('/');
            names.add(slash >= 0 && slash < f.length() - 1 ? f.substring(slash + 1) : f);
        }
        return names;
    }

    private void play(int index) {
        if (index < 0 || index >= mFiles.size()) {
            return;
        }
        mCurrent = index;
        String path = mFiles.get(index);
        showState(mLanguageUtil.getString("common_loading"));
        try {
            Uri uri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
            mVideoView.setVideoURI(uri);
        } catch (RuntimeException e) {
            e.printStackTrace();
            showState(mLanguageUtil.getString("remote_video_VideoView_error_text_unknown"));
        }
    }

    private void showState(String text) {
        mState.setText(text);
        mState.setVisibility(View.VISIBLE);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(mDeviceName != null && mDeviceName.length() > 0 ? mDeviceName
                : mLanguageUtil.getString("common_live"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current", Math.max(mCurrent, 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
