package com.fennovel.app.modules.device;

import android.view.View;
import android.widget.ExpandableListView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.DevListOrganize;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备列表第 4 页：未激活设备（activationFlag "0"）。同在线、离线页，按状态 "3"（未激活）请求，
 * 只列有未激活设备的分组和它们的数目。
 */
public class ListItemFragmentInactive extends ListItemFragment {
    private static final String INACTIVE = "3";
    private List<DevListOrganize> mCarList = new ArrayList<DevListOrganize>();
    public DeviceListAdapter.GroupHolder mHolder;
    private String mGroupId;
    /** 请求过设备的分组的表头，按分组 id */
    private Map<String, DeviceListAdapter.GroupHolder> mHolders = new HashMap<String, DeviceListAdapter.GroupHolder>();

    @Override
    public void onEventMainThread(EventBusModel eventData) {
        if (eventData.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList"))
                && eventData.caller.equals("ListItemFragmentInactive.getNetData")) {
            PackageModel pm = eventData.getData();
            if (pm != null && pm.code == 0 && !pm.isNullRecord && pm.getData() != null
                    && ((DevListData) pm.getData()).orgList != null && ((DevListData) pm.getData()).orgList.size() > 0) {
                DevListData data = (DevListData) pm.getData();
                ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), data.inActiveNum));
                mCarList = sortByStatusAndName(data.orgList);
                mAdapter.setGroupData(mCarList);
                Map<String, List<Device>> map = new HashMap<String, List<Device>>();
                map.put(mCarList.get(0).id, mCarList.get(0).deviceInfoList);
                mAdapter.setChildData(map);
                mRefreshView.getRefreshableView().expandGroup(0, true);
                mAdapter.notifyDataSetChanged();
                mLoadingView.setVisibility(View.GONE);
            } else {
                if (pm != null && pm.code != 0) {
                    showToast(RetCode.getCodeMsg(getActivity(), pm.code));
                }
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
            mRefreshView.onRefreshComplete();
        } else if (eventData.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList"))
                && eventData.caller.equals("ListItemFragmentInactive.getNetData")) {
            mLoadingView.setVisibility(View.VISIBLE);
            updateNetworkErrorText(mLoadingView, eventData);
            mRefreshView.onRefreshComplete();
        }

        if (eventData.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList"))
                && eventData.caller.equals("ListItemFragmentInactive.getChildNetData")) {
            // 回复属于其请求所指的分组，不一定是最后点的那个
            String groupId = (String) eventData.request.get("orgId");
            if (mHolders.get(groupId) != null) {
                mHolders.get(groupId).progressBar.setVisibility(View.GONE);
                mHolders.get(groupId).mTotal.setVisibility(View.VISIBLE);
            }
            PackageModel pm = eventData.getData();
            if (pm != null && pm.code == 0 && !pm.isNullRecord) {
                Map<String, List<Device>> map = new HashMap<String, List<Device>>();
                map.put(groupId, sortByStatusAndName2((List<Device>) pm.getData()));
                mAdapter.addChildData(map);
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(mLanguageUtil.getString("common_not_result"));
            }
        } else if (eventData.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList"))
                && eventData.caller.equals("ListItemFragmentInactive.getChildNetData")) {
            if (mHolder != null) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.mTotal.setVisibility(View.VISIBLE);
            }
            showToast(mLanguageUtil.getString("common_not_result"));
        }
    }

    @Override
    public void DockingHeaderUpdate(View header, int groupPosition, boolean expanded) {
    }

    @Override
    public void GroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        mHolder = (DeviceListAdapter.GroupHolder) v.getTag();
        if (!parent.isGroupExpanded(groupPosition)) {
            mGroupId = mCarList.get(groupPosition).id;
            if (!mAdapter.getChildData().containsKey(mGroupId)) {
                if (mHolder != null) {
                    mHolder.progressBar.setVisibility(View.VISIBLE);
                    mHolder.mTotal.setVisibility(View.GONE);
                }
                mHolders.put(mGroupId, mHolder);
                getChildNetData(groupPosition);
            }
        }
    }

    @Override
    public void getNetData() {
        if (mSProxy == null) {
            return;
        }
        mSProxy.Method("GetOrganizeForDevList", INACTIVE, GlobalData.getUser().id, "");
    }

    @Override
    public void getChildNetData(int groupPosition) {
        mSProxy.Method("GetDeviceByOrgIdForDevList", INACTIVE, GlobalData.getUser().id,
                mCarList.get(groupPosition).id);
    }
}
