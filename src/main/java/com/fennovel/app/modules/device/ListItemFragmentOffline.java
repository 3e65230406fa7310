/*
 * Drives the offline tab of the device list. It requests groups with "0", sorts them into the
 * shared adapter and loads each group's devices when its header is first expanded. Replies are
 * matched by a caller name with "ListItemFragmentOffline". Tab counts are rewritten only while the
 * total in ListFragment.mDevTotal is under 1000.
 */
package com.fennovel.app.modules.device;

import android.view.View;
import android.widget.ExpandableListView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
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

public class ListItemFragmentOffline extends ListItemFragment {
	/**
	 * Sorted groups from the last reply; click positions index into it.
	 */
	private List<DevListOrganize> mOfflineCarList = new ArrayList<DevListOrganize>();
	public DeviceListAdapter.GroupHolder mHolder;
	private String mGroupId;
	/** The header of each group whose devices were requested, by group id. */
	private Map<String, DeviceListAdapter.GroupHolder> mHolders = new HashMap<String, DeviceListAdapter.GroupHolder>();
	/**
	 * Counts from the reply. The total is the sum of the other three, not a separate field.
	 */
	private int mAllSize;
	private int mOffSize;
	private int mOnSize;
	private int mActiveSize;

	@Override
	public void onEventMainThread(EventBusModel eventData) {
		if (eventData.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList"))
				&& eventData.caller.equals("ListItemFragmentOffline.getNetData")) {
			PackageModel pm = eventData.getData();
			if (pm.code == 0) {
				if (!pm.isNullRecord) {
					mOfflineCarList = ((DevListData) pm.getData()).orgList;
					// An empty or null group list shows no-result and leaves the tab counts
					// untouched.
					if (mOfflineCarList == null || mOfflineCarList.size() == 0) {
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.showNoResultData();
					} else {
						mOnSize = ((DevListData) pm.getData()).onlineNum;
						mOffSize = ((DevListData) pm.getData()).offlineNum;
						mActiveSize = ((DevListData) pm.getData()).inActiveNum;
						// Example: 3 online, 5 offline and 2 inactive give 10 for the first tab.
						mAllSize = mOnSize + mOffSize + mActiveSize;
						// At 1000 or more in ListFragment.mDevTotal, all four tabs keep the text
						// they have.
						if(ListFragment.mDevTotal<1000){
							ListFragment.mTab.setTabText(0,
									String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
							ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"),
									mOnSize));
							ListFragment.mTab.setTabText(2,
									String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
							ListFragment.mTab.setTabText(3,
									String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));
						}
						mOfflineCarList=sortByStatusAndName(mOfflineCarList);
						mLoadingView.setVisibility(View.GONE);
						mAdapter.setGroupData(mOfflineCarList);
						// Seeds child data with the first group's devices only; the rest load when
						// they are expanded.
						Map<String, List<Device>> map = new HashMap<String, List<Device>>();
						map.put(mOfflineCarList.get(0).id, mOfflineCarList.get(0).deviceInfoList);
						mAdapter.setChildData(map);
						if (map.size() > 0) {
							mRefreshView.getRefreshableView().expandGroup(0, true);
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// A reply with no record zeroes only the offline tab.
					ListFragment.mTab.setTabText(2,
							String.format(mLanguageUtil.getString("main_list_title_off"), 0));
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.showNoResultData();
				}

			} else {
				// / 弹出错误消息
				ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), pm.code));
				// A non-zero code shows no-result but, unlike the "all" tab, leaves the tab counts
				// as they are.
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNoResultData();
			}
			mRefreshView.onRefreshComplete();
		} else if (eventData.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList"))
				&& eventData.caller.equals("ListItemFragmentOffline.getNetData")) {
			mLoadingView.setVisibility(View.VISIBLE);
			updateNetworkErrorText(eventData);
			mLoadingView.showNetworkError();
			mRefreshView.onRefreshComplete();
		}

		if (eventData.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList"))
				&& eventData.caller.equals("ListItemFragmentOffline.getChildNetData")) {
			// The reply is for the group its request named, as in the "all" tab.
			String groupId = (String) eventData.request.get("orgId");
			mHolders.get(groupId).progressBar.setVisibility(View.GONE);
			mHolders.get(groupId).mTotal.setVisibility(View.VISIBLE);
			PackageModel pm = eventData.getData();
			// A reply with a non-zero code or no record stores nothing, so expanding the group
			// again sends another request.
			if (pm.code == 0) {
				if (!pm.isNullRecord) {
					Map<String, List<Device>> map = new HashMap<String, List<Device>>();
					List<Device> devices = (List<Device>) pm.getData();
					if(devices != null && devices.size()>=2){
						devices = sortByStatusAndName2(devices);
					}
					map.put(groupId, devices);
					mAdapter.addChildData(map);
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(getActivity(), mLanguageUtil.getString("common_not_result"));
				}
			} else {
				ToastUtil.showToast(getActivity(), mLanguageUtil.getString("common_not_result"));
			}
		} else if (eventData.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList"))
				&& eventData.caller.equals("ListItemFragmentOffline.getChildNetData")) {
			mHolder.progressBar.setVisibility(View.GONE);
			mHolder.mTotal.setVisibility(View.VISIBLE);
			ToastUtil.showToast(getActivity(), mLanguageUtil.getString("common_not_result"));
		}
	}

	@Override
	public void DockingHeaderUpdate(View gHeader, int adapterPosition, boolean expanded) {

	}

	@Override
	public void GroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		mHolder = ((DeviceListAdapter.GroupHolder) v.getTag());
		// As in the "all" tab, only an expanding click requests devices, and only for a group id
		// missing from the adapter's child data.
		if (!parent.isGroupExpanded(groupPosition)) {
			mGroupId = mOfflineCarList.get(groupPosition).id;
			if (mAdapter.getChildData().size() < 0 || !mAdapter.getChildData().containsKey(
					mOfflineCarList.get(groupPosition).id)) {
				mHolder.progressBar.setVisibility(View.VISIBLE);
				mHolder.mTotal.setVisibility(View.GONE);
				mHolders.put(mGroupId, mHolder);
				getChildNetData(groupPosition);
			}
		}
	}

	@Override
	public void getNetData() {
		// Unlike the "all" tab, returns without a request when the proxy is not set.
		if (mSProxy == null) {
			return;
		}
		mSProxy.Method("GetOrganizeForDevList", "0", GlobalData.getUser().id, "");
		// Leaves only the first of the previous groups expanded while the new list loads.
		if (mOfflineCarList != null) {
			for (int i = 0; i < mOfflineCarList.size(); i++) {
				mRefreshView.getRefreshableView().expandGroup(i);
				if (i > 0) {
					mRefreshView.getRefreshableView().collapseGroup(i);
				}
			}
		}

	}

	@Override
	public void getChildNetData(int groupPosition) {
		// Passes "0" where the "all" tab passes "all"; groupPosition must index the sorted
		// mOfflineCarList.
		mSProxy.Method("GetDeviceByOrgIdForDevList", "0", GlobalData.getUser().id,
				mOfflineCarList.get(groupPosition).id);
	}
}
