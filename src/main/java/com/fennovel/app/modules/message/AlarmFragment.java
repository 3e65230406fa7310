/*
 * Shows the current user's alarms in the home screen tab, using the same AlarmListPanel and Host
 * callbacks as the single-device page. Requests go through mSProxy, and onEventMainThread handles
 * the replies by caller. The fragment also keeps the tab's new-alarm marker in step: it clears the
 * marker whenever the tab is opened or reloaded by a push. When the tab is reopened, it reloads if
 * the isPush flag is set or if a different user is logged in than the one last loaded.
 */
package com.fennovel.app.modules.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;


import de.greenrobot.event.EventBus;

/**
 * 首页“报警”tab：当前查看用户的全部报警（GetAlarmInfo 分页），可勾选删除（DeleteAlarms）。
 * 打开本页时去掉底栏的新报警标记。
 */
public class AlarmFragment extends BaseFragment implements AlarmListPanel.Host {

    /** MainActivity 用这个 flag/caller 的推送事件切换报警 tab 的图标 */
    private static final String PUSH_RECEIVER = "com.fennovel.app.modules.message.jpush.JPushReceiver";

    private AlarmListPanel mPanel;
    private int mRequestPage = 1;
    /**
     * Id of the user whose alarms were last requested. It starts null, so the first time the tab
     * is shown with a user logged in counts as a user change.
     */
    private String mLoadedUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_fragment_page, container, false);
        mPanel = new AlarmListPanel(getActivity(), view, this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded because greenrobot EventBus refuses to register the same subscriber twice.
        // onDestroyView unregisters, so a recreated view registers again here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mPanel.mLoadingView.showLoadingView();
        mPanel.refresh();
        clearNewAlarmMark();
    }

    @Override
    public void initNavigationBar() {
        if (getNavigation() == null) {
            return;
        }
        getNavigation().setNavTitle(mLanguageUtil.getString("main_alarm"));
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(mLanguageUtil.getString("common_edit"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean edit = !mPanel.isEditMode();
                mPanel.setEditMode(edit);
                getNavigation().getRightButton().setText(mLanguageUtil.getString(edit ? "common_cancel_text" : "common_edit"));
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mPanel != null) {
            // Example: alarms were loaded for user A, then user B logs in. The ids differ, so the
            // list reloads even without a push. With no user logged in, this stays false.
            boolean userChanged = GlobalData.getUser() != null && !GlobalData.getUser().id.equals(mLoadedUserId);
            if (GlobalData.isPush || userChanged) {
                mPanel.refresh();
            }
            // Cleared on every reopen, not only after a reload, since opening the tab means the
            // alarms have been seen.
            clearNewAlarmMark();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /** 报警已看过：通知 MainActivity 换回普通图标 */
    private void clearNewAlarmMark() {
        // Reset first, so a later onHiddenChanged doesn't reload again for the same push.
        GlobalData.isPush = false;
        EventBusModel model = new EventBusModel(EventBusModel.TYPE_WARRING_CLOSE);
        model.flag = PUSH_RECEIVER;
        model.caller = PUSH_RECEIVER;
        EventBus.getDefault().post(model);
    }

    @Override
    public void loadAlarms(int pageNo) {
        if (GlobalData.getUser() == null || mSProxy == null) {
            return;
        }
        mRequestPage = pageNo;
        mLoadedUserId = GlobalData.getUser().id;
        // Same request as the single-device page, but with an empty string in place of the IMEI.
        mSProxy.Method("GetAlarmInfo", mLoadedUserId, String.valueOf(pageNo),
                String.valueOf(AlarmListPanel.PAGE_SIZE), "");
    }

    @Override
    public void deleteAlarms(String alarmIds) {
        if (GlobalData.getUser() == null || mSProxy == null) {
            return;
        }
        mSProxy.Method("DeleteAlarms", alarmIds, GlobalData.getUser().id);
    }

    public void onEventMainThread(EventBusModel model) {
        // Handled only while the tab is visible. A hidden tab picks the push up later through the
        // isPush check in onHiddenChanged.
        if (model.type == EventBusModel.TYPE_WARRING && PUSH_RECEIVER.equals(model.caller) && isVisible()) {
            // 推送来的新报警，本页正开着：直接重新加载
            mPanel.refresh();
            clearNewAlarmMark();
        } else if ("AlarmFragment.loadAlarms".equals(model.caller)) {
            if (model.flag.equals(C.message.getSuccessFlag("GetAlarmInfo"))) {
                mPanel.onReply(model.getData(), mRequestPage);
            } else if (model.flag.equals(C.message.getFailureFlag("GetAlarmInfo"))) {
                // Ends the pull-to-refresh. With no rows, the error goes into the loading view.
                // Otherwise the rows stay and handlerFailureFlag reports the failure.
                mPanel.mListView.onRefreshComplete();
                if (mPanel.mAdapter.getCount() == 0) {
                    mPanel.mLoadingView.setVisibility(View.VISIBLE);
                    updateNetworkErrorText(mPanel.mLoadingView, model);
                } else {
                    handlerFailureFlag(model);
                }
            }
        } else if ("AlarmFragment.deleteAlarms".equals(model.caller)) {
            if (model.flag.equals(C.message.getSuccessFlag("DeleteAlarms"))) {
                // A reply with a nonzero code shows that code's message and leaves the list as it
                // is.
                if (model.getCode() == 0) {
                    showToast(mLanguageUtil.getString("common_delete_success"));
                    mPanel.onDeleted();
                    getNavigation().getRightButton().setText(mLanguageUtil.getString("common_edit"));
                } else {
                    showToast(RetCode.getCodeMsg(getActivity(), model.getCode()));
                }
            } else if (model.flag.equals(C.message.getFailureFlag("DeleteAlarms"))) {
                handlerFailureFlag(model);
            }
        }
    }
}
