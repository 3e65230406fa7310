/*
 * Shows a paged log of sent instructions filtered by search text. Pulling down reloads from page
 * 1, and pulling up loads the next page. queryLog sends QueryInstructionLog and records the
 * requested page in mRequestPage. The reply in onEventMainThread commits that page to mPage,
 * replaces the list for page 1 or appends for later pages, and enables pull-up only when a full
 * page came back. Cancelling sends CancelInstruction and, on success, reloads from page 1. mList
 * is shared by the reply handler and LogAdapter, and the LoadingView covers the list whenever
 * mList is empty.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 指令日志（“我的”页进入）：按 IMEI/设备名搜索，分页列出下发过的指令、状态与设备回复；
 * 未执行的离线指令可取消（CancelInstruction）。
 */
@ContentView(R.layout.command_log_activity)
public class CommandLogActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

    /**
     * Sent as the page size with every request, and also the threshold below which a page counts
     * as the last one.
     */
    private static final int PAGE_SIZE = 20;

    @ViewInject(R.id.command_log_search_edit)
    EditText mSearchEdit;
    @ViewInject(R.id.command_log_search_btn)
    Button mSearchBtn;
    @ViewInject(R.id.command_log_listview)
    PullToRefreshListView mListView;
    @ViewInject(R.id.command_log_loadingview)
    LoadingView mLoadingView;

    private final List<QueryInstructionLogResult> mList = new ArrayList<QueryInstructionLogResult>();
    private LogAdapter mAdapter;
    /**
     * Changed only by search, so pull-to-refresh and retry reuse the last searched text.
     */
    private String mCondition = "";
    /**
     * mPage is the last page loaded successfully, while mRequestPage is the page of the latest
     * request. Keeping them apart means a failed load does not advance paging. Example: on page 2
     * a pull-up requests 3; if it fails, mPage stays 2 and the next pull-up asks for 3 again.
     */
    private int mPage = 1;
    private int mRequestPage = 1;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("mine_command_text"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mSearchEdit.setHint(mLanguageUtil.getString("command_log_search_hint"));
        mSearchBtn.setText(mLanguageUtil.getString("common_search"));
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        mAdapter = new LogAdapter();
        mListView.setAdapter(mAdapter);
        // Pull-up stays off until a reply shows a full page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the header reloads page 1; pulling from the footer asks for the
                // page after mPage.
                queryLog(refreshView.isHeaderShown() ? 1 : mPage + 1);
            }
        });
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.showLoadingView();
        queryLog(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNetworkRetryEvent() {
        // Retry reloads page 1 with the current search text.
        queryLog(1);
    }

    private void search() {
        // Trimmed, so input made only of spaces becomes an empty condition.
        mCondition = mSearchEdit.getText().toString().trim();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        queryLog(1);
    }

    private void queryLog(int page) {
        // Recorded so the reply can decide whether to replace the list or append to it.
        mRequestPage = page;
        // condition, isOffLine, isExecute（空为不限）, currentPage, pageSize
        mSProxy.Method("QueryInstructionLog", mCondition, "", "", String.valueOf(page), String.valueOf(PAGE_SIZE));
    }

    private void cancelInstruction(String logId) {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("CancelInstruction", logId);
    }

    private void confirmCancel(final QueryInstructionLogResult item) {
        // This is the app's own AlertDialog view class, not the platform one.
        final AlertDialog dialog = new AlertDialog(this);
        dialog.createDialog();
        dialog.setMsg(mLanguageUtil.getString("command_log_cancel_confirm"));
        dialog.setWarnIconVisibity(true);
        dialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // item is the row captured when the cancel button was bound.
                cancelInstruction(item.id);
            }
        });
        dialog.show();
    }

    public void onEventMainThread(EventBusModel model) {
        if ("CommandLogActivity.queryLog".equals(model.caller)) {
            if (model.flag.equals(C.message.getSuccessFlag("QueryInstructionLog"))) {
                // The refresh indicator is stopped for every reply, whatever its outcome.
                mListView.onRefreshComplete();
                PackageModel pm = model.getData();
                if (pm != null && pm.code == 0) {
                    // A null-record reply or a null payload becomes an empty page. Otherwise the
                    // payload is cast unchecked to the log list type.
                    List<QueryInstructionLogResult> page = pm.isNullRecord || pm.getData() == null
                            ? new ArrayList<QueryInstructionLogResult>() : (List<QueryInstructionLogResult>) pm.getData();
                    // The page is committed only when the code is 0.
                    mPage = mRequestPage;
                    if (mRequestPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(page);
                    mAdapter.notifyDataSetChanged();
                    // Example with PAGE_SIZE 20: a page of 20 rows enables both directions, while
                    // a page of 7 allows pull-down only, because a short page is taken as the last
                    // one. If the final page happens to be full, the next pull-up returns an empty
                    // page, which then turns pull-up off.
                    mListView.setMode(page.size() < PAGE_SIZE ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
                    if (mList.isEmpty()) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    // A non-zero code shows a toast but keeps the rows already shown. The no-data
                    // view appears only if nothing is listed.
                    if (pm != null) {
                        showToast(RetCode.getCodeMsg(this, pm.code));
                    }
                    if (mList.isEmpty()) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    }
                }
            } else if (model.flag.equals(C.message.getFailureFlag("QueryInstructionLog"))) {
                mListView.onRefreshComplete();
                // With nothing shown, the error goes into the loading view, which offers retry.
                // Otherwise a toast reports it and the existing rows stay visible.
                if (mList.isEmpty()) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    updateNetworkErrorText(mLoadingView, model);
                } else {
                    handlerFailureFlag(model);
                }
            }
        } else if ("CommandLogActivity.cancelInstruction".equals(model.caller)) {
            if (model.flag.equals(C.message.getSuccessFlag("CancelInstruction"))) {
                closeProgressDialog();
                // The result comes from model.getCode, and only 0 counts as success and triggers a
                // reload from page 1.
                if (model.getCode() == 0) {
                    showToast(mLanguageUtil.getString("command_log_cancel_success"));
                    queryLog(1);
                } else {
                    showToast(RetCode.getCodeMsg(this, model.getCode()));
                }
            } else if (model.flag.equals(C.message.getFailureFlag("CancelInstruction"))) {
                handlerFailureFlag(model);
            }
        }
    }

    /** 离线指令且未执行时可以取消 */
    private static boolean canCancel(QueryInstructionLogResult item) {
        // Example: isOffLine "1", isExecute "0" and id "15" give true, while isExecute "1" gives
        // false. The "1".equals checks treat null fields as not "1".
        return "1".equals(item.isOffLine) && !"1".equals(item.isExecute) && !TextUtils.isEmpty(item.id);
    }

    private class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call, including the cancel
            // button's visibility and listener, to avoid showing a previous row's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(CommandLogActivity.this).inflate(R.layout.command_log_item, parent, false);
            }
            final QueryInstructionLogResult item = mList.get(position);
            // An empty device name shows only the IMEI. Otherwise the row shows "name (imei)".
            String device = TextUtils.isEmpty(item.deviceName) ? item.imei : item.deviceName + " (" + item.imei + ")";
            ((TextView) convertView.findViewById(R.id.command_log_item_device)).setText(device);
            // Example: with name "Restart" and no content, the row shows "Restart". When both are
            // present it shows "Restart: <content>", and with no name it shows the content alone.
            String command = TextUtils.isEmpty(item.content) ? item.instructionName
                    : (TextUtils.isEmpty(item.instructionName) ? item.content : item.instructionName + ": " + item.content);
            ((TextView) convertView.findViewById(R.id.command_log_item_command)).setText(command);
            ((TextView) convertView.findViewById(R.id.command_log_item_time)).setText(
                    mLanguageUtil.getString("command_log_send_time") + ": " + item.sendTime);
            TextView reply = (TextView) convertView.findViewById(R.id.command_log_item_reply);
            // The reply line is hidden when there is no reply. When a response time exists, it is
            // appended after two spaces.
            if (TextUtils.isEmpty(item.responseContent)) {
                reply.setVisibility(View.GONE);
            } else {
                reply.setVisibility(View.VISIBLE);
                reply.setText(mLanguageUtil.getString("command_log_reply") + ": " + item.responseContent
                        + (TextUtils.isEmpty(item.responseTime) ? "" : "  " + item.responseTime));
            }
            String status;
            // Executed takes precedence over offline: isExecute "1" reads as executed even when
            // isOffLine is also "1".
            if ("1".equals(item.isExecute)) {
                status = mLanguageUtil.getString("command_log_executed");
            } else if ("1".equals(item.isOffLine)) {
                status = mLanguageUtil.getString("command_log_offline_waiting");
            } else {
                status = mLanguageUtil.getString("command_log_not_executed");
            }
            ((TextView) convertView.findViewById(R.id.command_log_item_status)).setText(status);
            Button cancel = (Button) convertView.findViewById(R.id.command_log_item_cancel);
            cancel.setText(mLanguageUtil.getString("common_cancel_text"));
            cancel.setVisibility(canCancel(item) ? View.VISIBLE : View.GONE);
            // The listener is replaced on every bind, so it always captures this position's item.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmCancel(item);
                }
            });
            return convertView;
        }
    }
}
