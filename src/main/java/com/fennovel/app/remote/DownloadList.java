package com.fennovel.app.remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.entitys.DownloadItem;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 传输列表：当前用户的全部下载任务，新的在前。点一下：进行中的暂停、暂停/失败的继续、完成的打开；
 * 长按显示该条的删除按钮（删除任务和已下载的文件）。
 */
public class DownloadList extends BaseActivity {

    private DownloadListAdapter mAdapter;
    private TextView mEmpty;
    private DownloadManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = DownloadManager.getIntance();
        FrameLayout root = new FrameLayout(this);
        ListView listView = new ListView(this);
        listView.setDividerHeight(RemoteUi.dp(this, 1));
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmpty = RemoteUi.text(this, mLanguageUtil.getString("download_list_empty"), 15);
        mEmpty.setGravity(android.view.Gravity.CENTER);
        root.addView(mEmpty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(getResources().getColor(com.fennovel.app.R.color.page_background));
        setContentView(root);

        mAdapter = new DownloadListAdapter(this, null);
        listView.setAdapter(mAdapter);
        mAdapter.setOnDeleteListener(new DownloadListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(DownloadItem item) {
                try {
                    mManager.delTask(item.mDownloadListenerImpl);
                } catch (DbException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
                load();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTap(mAdapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadItem item = mAdapter.getItem(position);
                item.isShowDele = !item.isShowDele;
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        load();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("remote_sync_transmit_list"));
    }

    private void load() {
        mAdapter.detachAll();
        mManager.getDownloadData();
        String userId = GlobalData.getUser() != null ? GlobalData.getUser().id : null;
        List<DownloadItem> items = new ArrayList<>();
        for (DownloadManager.DownloadListenerImpl task : mManager.getDownloadInfoList()) {
            if (userId != null && task.mUserId != null && !userId.equals(task.mUserId)) {
                continue;
            }
            DownloadItem item = new DownloadItem();
            item.mDownloadListenerImpl = task;
            items.add(0, item);
        }
        mAdapter.setData(items);
        mEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onTap(DownloadItem item) {
        DownloadManager.DownloadListenerImpl task = item.mDownloadListenerImpl;
        try {
            switch (task.mState) {
                case DownloadManager.STATE_WAITING:
                case DownloadManager.STATE_STARTED:
                case DownloadManager.STATE_LOADING:
                    mManager.pause(task);
                    break;
                case DownloadManager.STATE_PAUSED:
                case DownloadManager.STATE_FAILED:
                    mManager.play(task);
                    break;
                default:
                    open(task);
                    break;
            }
        } catch (DbException e) {
            e.printStackTrace();
            showToast(e.getMessage());
        }
        mAdapter.notifyDataSetChanged();
    }

    /** 打开下载好的文件：图片进 PhotoBrowse2，其余进 VideoPlayer */
    private void open(DownloadManager.DownloadListenerImpl task) {
        if (!FileUtil.isExist(task.mFileSavePath)) {
            showToast(mLanguageUtil.getString("ret_code_240"));
            return;
        }
        String name = task.mFileName == null ? "" : task.mFileName.toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg")) {
            ArrayList<String> list = new ArrayList<>();
            list.add(task.mFileSavePath);
            Bundle bundle = new Bundle();
            bundle.putInt("position", 0);
            bundle.putSerializable("list", (Serializable) list);
            startActivity(PhotoBrowse2.class, bundle);
        } else {
            Intent intent = new Intent(this, VideoPlayer.class);
            intent.putExtra("path", task.mFileSavePath);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.mNotifyFlags = 16;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.mNotifyFlags = 0;
    }

    @Override
    protected void onDestroy() {
        mAdapter.detachAll();
        super.onDestroy();
    }
}
