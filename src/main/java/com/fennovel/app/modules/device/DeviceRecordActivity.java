package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MessageEntity;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 录音：让设备录一段音（SendRecordCommand，时长可选时 isSetTime 为 1，否则固定 10 秒），
 * 列出设备传上来的录音（GetDownloadWaypoint，分页），点一条播放/停止，长按删除
 * （DeleteRecord），可清空本设备全部录音（ClearRecord）。发出录音指令后，录完再过一会儿自动刷新。
 * extras: imei, mctype, isSetTime。
 */
@ContentView(R.layout.device_record_activity)
public class DeviceRecordActivity extends BaseActivity {

    private static final int PAGE_SIZE = 20;
    /**
     * Index 0 is also the fixed duration when the device cannot set one. The spinner lists the
     * values in this order.
     */
    private static final int[] SECONDS = {10, 30, 60, 120, 300};
    /** 录完后等上传的时间 */
    private static final long UPLOAD_WAIT_MILLIS = 15 * 1000;

    @ViewInject(R.id.record_seconds)
    Spinner mSecondsSpinner;
    @ViewInject(R.id.record_start)
    Button mStartButton;
    @ViewInject(R.id.record_hint)
    TextView mHintText;
    @ViewInject(R.id.record_list)
    ListView mListView;
    @ViewInject(R.id.record_more)
    Button mMoreButton;
    @ViewInject(R.id.record_clear)
    Button mClearButton;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    private String mImei;
    private String mUserId;
    private boolean mCanSetTime;
    /**
     * Pages are 1-based.
     */
    private int mPage = 1;
    /** 上次发出的录音时长（秒） */
    private int mSentSeconds;
    private final List<MessageEntity> mRecords = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private MediaPlayer mPlayer;
    private MessageEntity mPlaying;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("record_title"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        mImei = extras.getString("imei");
        mCanSetTime = "1".equals(extras.getString("isSetTime"));
        // An empty id is sent when no user is loaded.
        mUserId = GlobalData.getUser() == null || GlobalData.getUser().id == null ? "" : GlobalData.getUser().id;

        List<String> seconds = new ArrayList<>();
        for (int s : SECONDS) {
            seconds.add(String.format(mLanguageUtil.getString("record_seconds"), s));
        }
        ArrayAdapter<String> secondsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, seconds);
        secondsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSecondsSpinner.setAdapter(secondsAdapter);
        mSecondsSpinner.setEnabled(mCanSetTime);
        mStartButton.setText(mLanguageUtil.getString("record_start"));
        mMoreButton.setText(mLanguageUtil.getString("record_more"));
        mClearButton.setText(mLanguageUtil.getString("record_clear"));
        mHintText.setText(mLanguageUtil.getString("record_hint"));

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match mRecords because the adapter is rebuilt in the same order.
                togglePlay(mRecords.get(position));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(mRecords.get(position));
                return true;
            }
        });

        EventBus.getDefault().register(this);
        refresh();
    }

    // ---------------------------------------------------------------- requests

    private void refresh() {
        mPage = 1;
        getDownloadWaypoint();
    }

    private void getDownloadWaypoint() {
        mSProxy.Method("GetDownloadWaypoint", mUserId, mImei, String.valueOf(mPage), String.valueOf(PAGE_SIZE));
    }

    private void sendRecordCommand(int seconds) {
        mSentSeconds = seconds;
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("SendRecordCommand", mUserId, mImei, String.valueOf(seconds));
    }

    private void deleteRecord(MessageEntity record) {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("DeleteRecord", record.id);
    }

    private void clearRecord() {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("ClearRecord", mImei);
    }

    // ---------------------------------------------------------------- replies

    public void onEventMainThread(EventBusModel model) {
        if (model.caller == null || !model.caller.startsWith("DeviceRecordActivity.")) {
            return;
        }
        String method = model.caller.substring("DeviceRecordActivity.".length());
        // The API name is the caller's method name with its first letter raised, so
        // getDownloadWaypoint becomes GetDownloadWaypoint. Each request method must be named after
        // its API.
        String api = Character.toUpperCase(method.charAt(0)) + method.substring(1);
        if (model.flag.equals(C.message.getFailureFlag(api))) {
            handlerFailureFlag(model);
            return;
        }
        if (!model.flag.equals(C.message.getSuccessFlag(api))) {
            return;
        }
        // Closes the dialog on every successful reply, including list loads that never opened one.
        closeProgressDialog();
        PackageModel data = model.getData();
        if (data == null) {
            return;
        }
        if (data.code != 0) {
            showToast(RetCode.getCodeMsg(this, data.code));
            return;
        }
        switch (api) {
            case "GetDownloadWaypoint":
                showRecords(data.isNullRecord ? null : data.getData());
                break;
            case "SendRecordCommand": {
                // The duration is read from the field, not from the reply. After two quick
                // commands, both replies show the last duration sent.
                int seconds = mSentSeconds;
                mHintText.setText(String.format(mLanguageUtil.getString("record_sent"), seconds));
                mHandler.removeCallbacks(mRefresh);
                // An earlier pending refresh is cancelled, so only the latest command's timer
                // runs. A 30-second recording waits 45 seconds in all.
                mHandler.postDelayed(mRefresh, seconds * 1000L + UPLOAD_WAIT_MILLIS);
                break;
            }
            default:
                // DeleteRecord / ClearRecord
                showToast(mLanguageUtil.getString("record_deleted"));
                // The deleted record may be the one playing, so playback stops before the list
                // reloads from page 1.
                stopPlay();
                refresh();
                break;
        }
    }

    private void showRecords(Object value) {
        // Page 1 replaces the list, and later pages append to it.
        if (mPage == 1) {
            mRecords.clear();
        }
        int got = 0;
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof MessageEntity) {
                    mRecords.add((MessageEntity) item);
                    got++;
                }
            }
        }
        mAdapter.clear();
        for (MessageEntity record : mRecords) {
            mAdapter.add(recordText(record));
        }
        mAdapter.notifyDataSetChanged();
        // Only a full page offers More. If exactly twenty records exist, one more empty page is
        // fetched.
        mMoreButton.setVisibility(got >= PAGE_SIZE ? View.VISIBLE : View.GONE);
        if (mRecords.isEmpty()) {
            // When records exist, the current hint, such as the sent notice, is left as it is.
            mHintText.setText(mLanguageUtil.getString("record_none"));
        }
    }

    private String recordText(MessageEntity record) {
        String text = record.createTime;
        if (record.second != null && !record.second.isEmpty()) {
            text += "  " + String.format(mLanguageUtil.getString("record_seconds"), parseSeconds(record.second));
        }
        if (record == mPlaying) {
            text += "  " + mLanguageUtil.getString("record_playing");
        }
        return text;
    }

    private static int parseSeconds(String seconds) {
        try {
            // "12.7" gives 12, and non-numeric text gives 0.
            return (int) Double.parseDouble(seconds.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int selectedSeconds() {
        // getSelectedItemPosition returns -1 when nothing is selected, so the index is clamped to
        // the first entry.
        return mCanSetTime ? SECONDS[Math.max(0, mSecondsSpinner.getSelectedItemPosition())] : SECONDS[0];
    }

    // ---------------------------------------------------------------- actions

    @OnClick({R.id.record_start, R.id.record_more, R.id.record_clear})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.record_start) {
            sendRecordCommand(selectedSeconds());
        } else if (id == R.id.record_more) {
            mPage++;
            getDownloadWaypoint();
        } else if (id == R.id.record_clear) {
            new AlertDialog.Builder(this)
                    .setMessage(mLanguageUtil.getString("record_clear_confirm"))
                    .setNegativeButton(mLanguageUtil.getString("common_cancel_text"), null)
                    .setPositiveButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearRecord();
                        }
                    })
                    .show();
        }
    }

    private void confirmDelete(final MessageEntity record) {
        new AlertDialog.Builder(this)
                .setMessage(String.format(mLanguageUtil.getString("record_delete_confirm"), record.createTime))
                .setNegativeButton(mLanguageUtil.getString("common_cancel_text"), null)
                .setPositiveButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecord(record);
                    }
                })
                .show();
    }

    /** 点正在放的停下，点别的换着放 */
    private void togglePlay(MessageEntity record) {
        // Compared before stopPlay clears mPlaying, so a second tap on the playing record only
        // stops it.
        boolean same = record == mPlaying;
        stopPlay();
        if (same || record.url == null || record.url.isEmpty()) {
            return;
        }
        mPlaying = record;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showToast(mLanguageUtil.getString("record_play_fail"));
                stopPlay();
                // Returning true marks the error as handled, so the completion listener is not
                // also called.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(record.url);
            // Prepares without blocking the UI thread, and playback starts in onPrepared.
            mPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            showToast(mLanguageUtil.getString("record_play_fail"));
            stopPlay();
            return;
        }
        refreshListTexts();
    }

    private void stopPlay() {
        // The player is released and dropped so the next call creates a fresh one.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // The list texts are rebuilt only when a playing marker has to be removed.
        if (mPlaying != null) {
            mPlaying = null;
            refreshListTexts();
        }
    }

    private void refreshListTexts() {
        mAdapter.clear();
        for (MessageEntity record : mRecords) {
            mAdapter.add(recordText(record));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback does not continue once the screen is left.
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending refresh so it cannot fire after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        stopPlay();
    }
}
