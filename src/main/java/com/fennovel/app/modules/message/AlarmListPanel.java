/*
 * Drives one pageable alarm list for a host screen without doing any network work itself. The
 * panel asks its Host to load a page or delete ids, and the host hands the answer back through
 * onReply, onPageLoaded, onLoadFailed or onDeleted. mPageNo holds the last page shown, and a pull
 * from the end asks for the page after it. The size of each page decides whether pulling up stays
 * enabled, and the loading view covers the list only when the adapter ends up empty. Edit mode
 * lives in the adapter; the panel adds the select-all box, the delete bar and the confirmation
 * dialog on top of it.
 */
package com.fennovel.app.modules.message;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警列表页面部分（layout alarm_list_page），AlarmFragment 与 AlarmActivity 共用：
 * 下拉刷新、上拉加载下一页、编辑模式（勾选、全选、删除确认）、点一条看详情。
 * 请求由宿主发出（回复按宿主的 caller 区分），结果交回这里显示。
 */
class AlarmListPanel implements LoadingView.onNetworkRetryListener {

    /**
     * A reply with fewer rows than this is taken as the last page, which turns pulling from the
     * end off again.
     */
    static final int PAGE_SIZE = 20;

    /**
     * Implemented by the screen that owns the panel; each call starts a request whose result must
     * come back through onReply (or onPageLoaded/onLoadFailed) and, for deletion, through
     * onDeleted.
     */
    interface Host {
        void loadAlarms(int pageNo);

        void deleteAlarms(String alarmIds);
    }

    private final Activity mActivity;
    private final Host mHost;
    private final LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    final PullToRefreshListView mListView;
    final LoadingView mLoadingView;
    private final View mEditBar;
    private final CheckBox mSelectAll;
    final AlarmListAdapter mAdapter;
    /**
     * Last page passed to onPageLoaded; it starts at 1 and changes only on a successful reply, so
     * a failed next-page request is retried with the same number.
     */
    private int mPageNo = 1;

    AlarmListPanel(Activity activity, View root, Host host) {
        mActivity = activity;
        mHost = host;
        mListView = (PullToRefreshListView) root.findViewById(R.id.alarm_list_listview);
        mLoadingView = (LoadingView) root.findViewById(R.id.alarm_list_loadingview);
        mEditBar = root.findViewById(R.id.alarm_list_edit_bar);
        mSelectAll = (CheckBox) root.findViewById(R.id.alarm_list_select_all);
        Button delete = (Button) root.findViewById(R.id.alarm_list_delete);

        mAdapter = new AlarmListAdapter(activity);
        mListView.setAdapter(mAdapter);
        // Only pull-down is enabled until a full page has arrived.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A shown header means a pull from the top, which reloads page 1; otherwise the
                // footer was pulled and the page after mPageNo is requested.
                if (refreshView.isHeaderShown()) {
                    refresh();
                } else {
                    mHost.loadAlarms(mPageNo + 1);
                }
            }
        });
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlarmInfo info = mAdapter.getItem(position);
                // In edit mode a tap flips the row's selection instead of opening details; the
                // select-all box is not updated here.
                if (mAdapter.isEditMode()) {
                    info.isSelect = !info.isSelect;
                    mAdapter.notifyDataSetChanged();
                } else {
                    showDetail(info);
                }
            }
        });
        mLoadingView.setNetworkRetryListener(this);

        mSelectAll.setText(mLanguageUtil.getString("common_select_all"));
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's checked state after the click is handed to the adapter, so unchecking
                // it is passed on as well as checking.
                mAdapter.setAllSelected(mSelectAll.isChecked());
            }
        });
        delete.setText(mLanguageUtil.getString("common_delete"));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    /** 从第一页重新加载 */
    void refresh() {
        mHost.loadAlarms(1);
    }

    @Override
    public void onNetworkRetryEvent() {
        refresh();
    }

    void setEditMode(boolean editMode) {
        mAdapter.setEditMode(editMode);
        // Entering or leaving edit mode starts with the select-all box unchecked.
        mSelectAll.setChecked(false);
        mEditBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    boolean isEditMode() {
        return mAdapter.isEditMode();
    }

    /** 一页报警到了 */
    void onPageLoaded(int pageNo, List<AlarmInfo> list) {
        mListView.onRefreshComplete();
        mPageNo = pageNo;
        // Page 1 (or lower) replaces the rows; later pages are appended.
        if (pageNo <= 1) {
            mAdapter.setData(list);
        } else {
            mAdapter.addData(list);
        }
        int size = list == null ? 0 : list.size();
        // 不满一页说明没有下一页了
        mListView.setMode(size < PAGE_SIZE ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        // The no-result view appears only when nothing at all is listed, so an empty later page
        // leaves earlier rows visible.
        if (mAdapter.getCount() == 0) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNoResultData();
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /** GetAlarmInfo 的应答（第 pageNo 页） */
    @SuppressWarnings("unchecked")
    void onReply(PackageModel pm, int pageNo) {
        if (pm == null) {
            onLoadFailed(mLanguageUtil.getString("protocol_data_error"));
        } else if (pm.code == 0) {
            // A successful reply marked as an empty record, or carrying no data, becomes an empty
            // list, so page 1 clears the rows and shows the no-result view; otherwise the data is
            // cast to a list of AlarmInfo.
            onPageLoaded(pageNo, pm.isNullRecord || pm.getData() == null
                    ? new ArrayList<AlarmInfo>() : (List<AlarmInfo>) pm.getData());
        } else {
            // Any other code is turned into a message by RetCode.
            onLoadFailed(RetCode.getCodeMsg(mActivity, pm.code));
        }
    }

    /** 请求失败；列表为空时显示错误页（点击重试） */
    void onLoadFailed(String msg) {
        mListView.onRefreshComplete();
        // With rows already listed, a failure only closes the pull indicator and leaves the rows
        // in place.
        if (mAdapter.getCount() == 0) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError(msg);
        }
    }

    /** 删除成功：退出编辑模式并重新加载 */
    void onDeleted() {
        setEditMode(false);
        refresh();
    }

    private void confirmDelete() {
        // The ids are taken before the dialog opens, so selection changes made while it is shown
        // do not change what is deleted.
        final String ids = mAdapter.getSelectedIds();
        if (TextUtils.isEmpty(ids)) {
            com.fennovel.app.common.ToastUtil.showToast(mActivity, mLanguageUtil.getString("alarm_choose_to_delete"));
            return;
        }
        final AlertDialog dialog = new AlertDialog(mActivity);
        dialog.createDialog();
        dialog.setMsg(mLanguageUtil.getString("alarm_confirm_delete"));
        dialog.setWarnIconVisibity(true);
        dialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The panel does not remove rows itself; the list changes only when the host
                // reports back through onDeleted.
                mHost.deleteAlarms(ids);
            }
        });
        dialog.show();
    }

    private void showDetail(AlarmInfo info) {
        StringBuilder text = new StringBuilder();
        // The device falls back to the IMEI, and the time to createTime, when the preferred field
        // is empty.
        line(text, "alarm_detail_device", TextUtils.isEmpty(info.devName) ? info.imei : info.devName);
        line(text, "alarm_detail_imei", info.imei);
        line(text, "alarm_detail_time", TextUtils.isEmpty(info.alertTime) ? info.createTime : info.alertTime);
        line(text, "alarm_detail_status", info.statusName);
        line(text, "alarm_detail_address", info.addr);
        // The position line needs both coordinates.
        if (!TextUtils.isEmpty(info.lat) && !TextUtils.isEmpty(info.lng)) {
            line(text, "alarm_detail_position", info.lat + ", " + info.lng);
        }
        // A platform AlertDialog is used here, separate from the app's own AlertDialog class used
        // for the delete confirmation.
        new android.app.AlertDialog.Builder(mActivity)
                .setTitle(info.typeName)
                .setMessage(text.toString())
                .setPositiveButton(mLanguageUtil.getString("common_ok"), null)
                .show();
    }

    private void line(StringBuilder text, String key, String value) {
        // Empty values are skipped, so the dialog lists only the fields the alarm has, one "label:
        // value" per line.
        if (!TextUtils.isEmpty(value)) {
            text.append(mLanguageUtil.getString(key)).append(": ").append(value).append('\n');
        }
    }
}
