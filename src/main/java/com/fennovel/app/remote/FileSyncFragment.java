package com.fennovel.app.remote;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.common.C;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.entitys.FileBean;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.misc.download.DownLoadFTPImpl;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.misc.download.IDownloadListener;
import com.fennovel.app.modules.misc.sync.FTPManager;
import com.fennovel.app.views.NavigationView;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

/**
 * 记录仪 SD 卡上的文件（经热点 FTP）：参数 int "type"（1 照片，2 录像）、String[] "videoPath"（录像目录）、
 * "title"（有时显示带返回的标题栏）、"camera_type"。点一下下载（FTP，保存到 C.FTP_DIR，任务类型 1，
 * 文件名 yyyy_MM_dd_HH_mm_ss.扩展名），下载中再点暂停，暂停/失败再点继续，下完再点打开。
 */
public class FileSyncFragment extends BaseFragment {

    private static final String[] PHOTO_EXT = {".jpg", ".jpeg", ".png"};
    private static final String[] VIDEO_EXT = {".mp4", ".avi", ".mov", ".ts"};
    private static final String DEFAULT_PHOTO_DIRS = "/DVRMEDIA/CarRecorder/PHOTO,/DVRMEDIA/Remote/PHOTO,/CarRecorder/PHOTO,/Remote/PHOTO";

    private int mType = 1;
    private String[] mVideoPath;
    private String mTitle;
    private String mCameraType;

    private NavigationView mNavigation;
    private TextView mStatus;
    private FileAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mDestroyed;
    private int mNotifyFlags = 16;
    private final List<DownloadManager.DownloadListenerImpl> mWatched = new ArrayList<>();

    private final IDownloadListener mListener = new IDownloadListener() {
        @Override
        public void onStateChange(int state) {
            refresh();
        }

        @Override
        public void onProgress(long value) {
            refresh();
        }

        @Override
        public void onFinish() {
            refresh();
        }

        @Override
        public void onError(int errorCode) {
            refresh();
        }

        @Override
        public int getNotifyFlags() {
            return mNotifyFlags;
        }

        private void refresh() {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mType = args.getInt("type", 1);
            mVideoPath = args.getStringArray("videoPath");
            mTitle = args.getString("title");
            mCameraType = args.getString("camera_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = RemoteUi.vertical(getContext());
        root.setClickable(true);    // 压在别的页面上时不让点击穿透
        if (mTitle != null) {
            mNavigation = new NavigationView(getContext());
            root.addView(mNavigation, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mStatus = RemoteUi.text(getContext(), mLanguageUtil.getString("common_loading"), 14);
        mStatus.setGravity(Gravity.CENTER);
        int p = RemoteUi.dp(getContext(), 10);
        mStatus.setPadding(p, p, p, p);
        root.addView(mStatus, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(getContext());
        listView.setDividerHeight(RemoteUi.dp(getContext(), 1));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mAdapter = new FileAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTap(mAdapter.getItem(position));
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFiles();
    }

    @Override
    public void initNavigationBar() {
        if (mNavigation == null) {
            return;
        }
        mNavigation.setShowBackButton(true);
        mNavigation.setNavTitle(mTitle);
        mNavigation.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    getParentFragmentManager().popBackStack();
                }
            }
        });
        mNavigation.setShowRightButton(true);
        mNavigation.getRightButton().setText(mLanguageUtil.getString("remote_sync_transmit_list"));
        mNavigation.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), DownloadList.class));
            }
        });
    }

    /** 目录列表：照片用设备报的 PHOTO_DIRS（没有时用常见目录），录像用传入的 videoPath */
    private List<String> dirs() {
        List<String> dirs = new ArrayList<>();
        if (mType == 2) {
            if (mVideoPath != null) {
                Collections.addAll(dirs, mVideoPath);
            } else if (FTPManager.VIDEO_DIRS != null) {
                Collections.addAll(dirs, FTPManager.VIDEO_DIRS.split(","));
            }
        } else {
            String photo = FTPManager.PHOTO_DIRS != null && FTPManager.PHOTO_DIRS.length() > 0 ? FTPManager.PHOTO_DIRS : DEFAULT_PHOTO_DIRS;
            Collections.addAll(dirs, photo.split(","));
        }
        return dirs;
    }

    private void loadFiles() {
        mStatus.setVisibility(View.VISIBLE);
        mStatus.setText(mLanguageUtil.getString("common_loading"));
        final List<String> dirs = dirs();
        new Thread("FileSyncList") {
            @Override
            public void run() {
                final List<FileBean> files = new ArrayList<>();
                FTPManager manager = FTPManager.getInstance();
                FTPClient client = manager.getFtpClient();
                boolean ok = FTPManager.connectFtp(client) && manager.loginFtp(client);
                if (ok) {
                    Set<String> seen = new HashSet<>();
                    for (String dir : dirs) {
                        if (mDestroyed) {
                            break;
                        }
                        listDir(client, dir.trim(), 0, files, seen);
                    }
                }
                manager.logout(client);
                Collections.sort(files, new Comparator<FileBean>() {
                    @Override
                    public int compare(FileBean a, FileBean b) {
                        return Long.compare(time(b), time(a));
                    }
                });
                final boolean connected = ok;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed) {
                            return;
                        }
                        showFiles(connected, files);
                    }
                });
            }
        }.start();
    }

    /** 列出目录里要的文件，子目录再往下看两层；进不去的目录跳过 */
    private void listDir(FTPClient client, String dir, int depth, List<FileBean> out, Set<String> seen) {
        if (dir.length() == 0 || !seen.add(dir)) {
            return;
        }
        FTPFile[] list;
        try {
            client.changeDirectory(dir);
            list = client.list();
        } catch (Exception e) {
            return;
        }
        for (FTPFile f : list) {
            String path = (dir.endsWith("/") ? dir : dir + "/") + f.getName();
            if (f.getType() == FTPFile.TYPE_DIRECTORY) {
                if (depth < 2) {
                    listDir(client, path, depth + 1, out, seen);
                }
            } else if (wanted(f.getName())) {
                FileBean bean = new FileBean();
                bean.fileInfo = f;
                bean.absPath = path;
                out.add(bean);
            }
        }
    }

    private boolean wanted(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String ext : mType == 2 ? VIDEO_EXT : PHOTO_EXT) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static long time(FileBean bean) {
        Date date = bean.fileInfo.getModifiedDate();
        return date == null ? 0 : date.getTime();
    }

    private void showFiles(boolean connected, List<FileBean> files) {
        mAdapter.setData(files);
        if (!connected) {
            mStatus.setText(mLanguageUtil.getString("error_unconnected"));
        } else if (files.isEmpty()) {
            mStatus.setText(mLanguageUtil.getString(mType == 2 ? "remote_video_no_video" : "remote_picture_no_picture"));
        } else {
            mStatus.setVisibility(View.GONE);
        }
    }

    /** 本地文件名：修改时间 yyyy_MM_dd_HH_mm_ss + "_" + 原文件名（同一秒的两个文件不会重名） */
    static String localName(FileBean bean) {
        Date date = bean.fileInfo.getModifiedDate();
        String name = bean.fileInfo.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot).toLowerCase(Locale.US) : "";
        String base = dot >= 0 ? name.substring(0, dot) : name;
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(date == null ? new Date() : date) + "_" + base + ext;
    }

    private void onTap(FileBean bean) {
        DownloadManager dm = DownloadManager.getIntance();
        DownloadManager.DownloadListenerImpl task = dm.getDownloadInfo(bean.absPath);
        try {
            if (task == null || task.mState == DownloadManager.STATE_FINISHED && !FileUtil.isExist(task.mFileSavePath)) {
                // 新任务，或下完后文件被删了：（重新）下载
                dm.setSaveFolder(FileUtil.getExternalAppFilesPath() + C.FTP_DIR);
                dm.setDownloader(DownLoadFTPImpl.class);
                if (dm.addTask(localName(bean), bean.absPath, bean.fileInfo.getSize(), 1)) {
                    watch(dm.getDownloadInfo(bean.absPath));
                }
            } else if (task.mState == DownloadManager.STATE_FINISHED) {
                open(task);
            } else if (task.mState == DownloadManager.STATE_PAUSED || task.mState == DownloadManager.STATE_FAILED) {
                watch(task);
                dm.play(task);
            } else {
                dm.pause(task);
            }
        } catch (DbException e) {
            e.printStackTrace();
            showToast(e.getMessage());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void watch(DownloadManager.DownloadListenerImpl task) {
        if (task != null && !mWatched.contains(task)) {
            mWatched.add(task);
            DownloadManager.getIntance().registerNotify(task, mListener);
        }
    }

    private void open(DownloadManager.DownloadListenerImpl task) {
        if (mType == 1) {
            ArrayList<String> list = new ArrayList<>();
            list.add(task.mFileSavePath);
            Bundle bundle = new Bundle();
            bundle.putInt("position", 0);
            bundle.putSerializable("list", (Serializable) list);
            startActivity(PhotoBrowse2.class, bundle);
        } else {
            Intent intent = new Intent(getContext(), VideoPlayer.class);
            intent.putExtra("path", task.mFileSavePath);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mNotifyFlags = 16;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mNotifyFlags = 0;
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        for (DownloadManager.DownloadListenerImpl task : mWatched) {
            DownloadManager.getIntance().unRegisterNotify(task, mListener);
        }
        mWatched.clear();
        super.onDestroy();
    }

    static class Holder {
        TextView name;
        TextView info;
        TextView state;
    }

    private class FileAdapter extends BaseViewHolderAdapter<FileBean, Holder> {

        FileAdapter() {
            super(FileSyncFragment.this.getContext(), null);
        }

        @Override
        public View createItemView(LayoutInflater inflater, int position) {
            LinearLayout row = new LinearLayout(mCtx);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            int p = RemoteUi.dp(mCtx, 12);
            row.setPadding(p, p, p, p);
            LinearLayout texts = new LinearLayout(mCtx);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(RemoteUi.text(mCtx, "", 15));
            texts.addView(RemoteUi.text(mCtx, "", 12));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(RemoteUi.text(mCtx, "", 13));
            return row;
        }

        @Override
        public Holder createAndBindViewHolder(View view, int position) {
            Holder h = new Holder();
            LinearLayout texts = (LinearLayout) ((LinearLayout) view).getChildAt(0);
            h.name = (TextView) texts.getChildAt(0);
            h.info = (TextView) texts.getChildAt(1);
            h.state = (TextView) ((LinearLayout) view).getChildAt(1);
            return h;
        }

        @Override
        public void bindDataToView(Holder h, FileBean bean, int position) {
            h.name.setText(bean.fileInfo.getName());
            Date date = bean.fileInfo.getModifiedDate();
            String when = date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
            h.info.setText(when + "  " + (bean.fileInfo.getSize() / 1024) + " KB");
            DownloadManager.DownloadListenerImpl task = DownloadManager.getIntance().getDownloadInfo(bean.absPath);
            if (task == null) {
                h.state.setText(mLanguageUtil.getString("public_download"));
            } else if (task.mState == DownloadManager.STATE_STARTED || task.mState == DownloadManager.STATE_LOADING) {
                watch(task);
                h.state.setText(task.mFileLength > 0 ? (task.mProgress * 100 / task.mFileLength) + "%" : "…");
            } else if (task.mState == DownloadManager.STATE_WAITING) {
                watch(task);
                h.state.setText(mLanguageUtil.getString("download_state_waiting"));
            } else if (task.mState == DownloadManager.STATE_PAUSED) {
                h.state.setText(mLanguageUtil.getString("download_state_paused"));
            } else if (task.mState == DownloadManager.STATE_FAILED) {
                h.state.setText(mLanguageUtil.getString("download_state_failed"));
            } else {
                h.state.setText(mLanguageUtil.getString("download_finish"));
            }
        }
    }
}
