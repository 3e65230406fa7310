/*
 * Lists one device's alarms by handing paging and deletion to an AlarmListPanel, which calls back
 * into loadAlarms and deleteAlarms through the Host interface. Those methods send requests through
 * mSProxy. The replies come back as EventBus events in onEventMainThread, which tells them apart
 * by caller and by success or failure flag and passes results back to the panel. The navigation
 * bar's right button toggles the panel's edit mode.
 */
package com.fennovel.app.modules.message;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;


import de.greenrobot.event.EventBus;

/**
 * 一台设备的报警（extra "imei"；从推送通知、首页和设备菜单进入）：GetAlarmInfo 以 IMEI 为关键字分页，
 * 可勾选删除（DeleteAlarms）。
 */
public class AlarmActivity extends BaseActivity implements AlarmListPanel.Host {

    private AlarmListPanel mPanel;
    private String mImei;
    /**
     * Page of the most recent GetAlarmInfo request, passed to the panel together with its reply.
     */
    private int mRequestPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.alarm_list_page);
        super.onCreate(savedInstanceState);
        mImei = getIntent().getStringExtra("imei");
        // A missing extra becomes an empty string, so the request always gets a non-null device
        // argument.
        if (mImei == null) {
            mImei = "";
        }
        mPanel = new AlarmListPanel(this, findViewById(android.R.id.content), this);
        // Registered before the first refresh, so the reply to that request can reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mPanel.mLoadingView.showLoadingView();
        mPanel.refresh();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("main_alarm"));
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(mLanguageUtil.getString("common_edit"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean edit = !mPanel.isEditMode();
                mPanel.setEditMode(edit);
                // The label shows what the next tap will do: Cancel while editing, Edit otherwise.
                getNavigation().getRightButton().setText(mLanguageUtil.getString(edit ? "common_cancel_text" : "common_edit"));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadAlarms(int pageNo) {
        // With no logged-in user or no proxy, nothing is sent, so no reply event follows.
        if (GlobalData.getUser() == null || mSProxy == null) {
            return;
        }
        mRequestPage = pageNo;
        mSProxy.Method("GetAlarmInfo", GlobalData.getUser().id, String.valueOf(pageNo),
                String.valueOf(AlarmListPanel.PAGE_SIZE), mImei);
    }

    @Override
    public void deleteAlarms(String alarmIds) {
        if (GlobalData.getUser() == null || mSProxy == null) {
            return;
        }
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("DeleteAlarms", alarmIds, GlobalData.getUser().id);
    }

    public void onEventMainThread(EventBusModel model) {
        if ("AlarmActivity.loadAlarms".equals(model.caller)) {
            if (model.flag.equals(C.message.getSuccessFlag("GetAlarmInfo"))) {
                mPanel.onReply(model.getData(), mRequestPage);
            } else if (model.flag.equals(C.message.getFailureFlag("GetAlarmInfo"))) {
                // A failed load still ends the pull-to-refresh. With an empty list, the error goes
                // into the loading view. A list that already has rows keeps them, and the event
                // goes to handlerFailureFlag.
                mPanel.mListView.onRefreshComplete();
                if (mPanel.mAdapter.getCount() == 0) {
                    mPanel.mLoadingView.setVisibility(View.VISIBLE);
                    updateNetworkErrorText(mPanel.mLoadingView, model);
                } else {
                    handlerFailureFlag(model);
                }
            }
        } else if ("AlarmActivity.deleteAlarms".equals(model.caller)) {
            if (model.flag.equals(C.message.getSuccessFlag("DeleteAlarms"))) {
                closeProgressDialog();
                // A success reply can still carry a nonzero code. That code's message is shown,
                // and the list is left unchanged.
                if (model.getCode() == 0) {
                    showToast(mLanguageUtil.getString("common_delete_success"));
                    mPanel.onDeleted();
                    getNavigation().getRightButton().setText(mLanguageUtil.getString("common_edit"));
                } else {
                    showToast(RetCode.getCodeMsg(this, model.getCode()));
                }
            } else if (model.flag.equals(C.message.getFailureFlag("DeleteAlarms"))) {
                handlerFailureFlag(model);
            }
        }
    }
}
