/*
 * Drives the "all" tab of the device list. getNetData asks the service proxy for the group list,
 * and onEventMainThread takes the reply, sorts the groups, fills the shared adapter and the four
 * tab counts, and loads only the first group's devices. Clicking a collapsed group whose devices
 * are not loaded stores its header in mHolders and requests them; the reply is matched back to it
 * by group id. A right-item click turns on selection mode, and the move button opens a user
 * picker. The picker's result leads to a confirmation dialog that sends an equipmentTransfer
 * request, and a successful transfer reloads the list.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.DevListOrganize;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListItemFragmentAll extends ListItemFragment {
	/**
	 * Sorted groups from the last successful reply. Click positions index into it, so it must stay
	 * in the same order as the adapter's group data.
	 */
	private List<DevListOrganize> mAllCarList = new ArrayList<DevListOrganize>();
	/**
	 * Header of the group clicked last; the child-request failure branch resets this one.
	 */
	public DeviceListAdapter.GroupHolder mHolder;
	/**
	 * Id of the group clicked last, used as the key when its header is stored in mHolders.
	 */
	private String mGroupId;
	/** The header of each group whose devices were requested, by group id. */
	private Map<String, DeviceListAdapter.GroupHolder> mHolders = new HashMap<String, DeviceListAdapter.GroupHolder>();
	/**
	 * Counts from the last reply: total, offline, online and inactive, written into tabs 0, 2, 1
	 * and 3.
	 */
	private int mAllSize = 0;
	private int mOffSize = 0;
	private int mOnSize = 0;
	private int mActiveSize = 0;

	// 设备转移
	public static final int REQUESTCODE = 66;
	/**
	 * The move button starts the user picker with REQUESTCODE, and the picker must return
	 * RESULTCODE for onActivityResult to show the transfer confirmation.
	 */
	public static final int RESULTCODE = 55;
	/**
	 * Static so it holds across the pause caused by starting the picker: the move button sets it
	 * false so onPause keeps the selection, and onResume sets it true again.
	 */
	public static boolean clearSelectionOnPause = true;
	/**
	 * Dispatches on flag and caller. List and device replies are handled only if the caller string
	 * names this class, so replies for the offline tab are ignored here; transfer and reset events
	 * are not filtered by caller.
	 */
	@Override
	public void onEventMainThread(EventBusModel eventData) {
		if (eventData.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList"))
				&& eventData.caller.equals("ListItemFragmentAll.getNetData")) {
			PackageModel pm = eventData.getData();
			// Code 0 is success. Any other code shows its message, the no-result view and zero in
			// all four tabs.
			if (pm.code == 0) {
				ListFragment.isAllflag = false;
				if (!pm.isNullRecord) {
					DevListData data = (DevListData) pm.getData();
					mAllCarList = data.orgList;
					mOnSize = data.onlineNum;
					mOffSize = data.offlineNum;
					mActiveSize = data.inActiveNum;
					// The total goes into ListFragment.mDevTotal, which the offline tab reads
					// before it writes tab counts.
					mAllSize = data.total;
					ListFragment.mDevTotal = mAllSize;
					ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
					ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
					ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
					ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));
					// An empty or null group list shows the no-result view and leaves the
					// adapter's old data in place.
					if (mAllCarList == null || mAllCarList.size() == 0) {
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.showNoResultData();
					} else {
						// Groups are sorted before the adapter sees them, so positions in
						// mAllCarList and on screen agree.
						mAllCarList=sortByStatusAndName(mAllCarList);
						mLoadingView.setVisibility(View.GONE);
						mAdapter.setGroupData(mAllCarList);
						// Only the first group's devices come with the list reply, and they seed
						// the adapter's child data; other groups are fetched on click. Example:
						// groups A, B, C give {A: A's devices}, so a later click on B finds no key
						// and sends a request.
						Map<String, List<Device>> map = new HashMap<String, List<Device>>();
						map.put(mAllCarList.get(0).id, mAllCarList.get(0).deviceInfoList);
						mAdapter.setChildData(map);
						// The map always holds one entry here, so the first group is always
						// expanded.
						if (map.size() > 0) {
							mRefreshView.getRefreshableView().expandGroup(0, true);
						}
						// A fresh list also ends selection mode: checkboxes hidden, selection
						// emptied, move bar hidden and the bottom radio group shown again.
						mAdapter.mIsShowCheckBox = false;
						mAdapter.mSelectimeis = "";
						mAdapter.setupAllChecked(false);
						move_device_layout.setVisibility(View.GONE);
						MainActivity.mRadioGroup.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.showNoResultData();
				}
			} else {
				// / 弹出错误消息
				ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), pm.code));
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNoResultData();
				ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
				ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
				ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
				ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
			}
			// Ends the pull-to-refresh spinner for every successful GetOrganizeForDevList reply,
			// whatever its code.
			mRefreshView.onRefreshComplete();
		} else if (eventData.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList"))
				&& eventData.caller.equals("ListItemFragmentAll.getNetData")) {
			// A transport failure shows the network error view rather than the no-result view.
			mLoadingView.setVisibility(View.VISIBLE);
			updateNetworkErrorText(eventData);
			mLoadingView.showNetworkError();
			mRefreshView.onRefreshComplete();
			ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
			ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
			ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
			ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
		}

		if (eventData.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList"))
				&& eventData.caller.equals("ListItemFragmentAll.getChildNetData")) {
			// The reply is for the group its request named, which need not be the group clicked
			// last: that one may still wait for its own reply.
			String groupId = (String) eventData.request.get("orgId");
			mHolders.get(groupId).progressBar.setVisibility(View.GONE);
			mHolders.get(groupId).mTotal.setVisibility(View.VISIBLE);
			PackageModel pm = eventData.getData();
			// A reply with a non-zero code or no record stores nothing, so the next expanding
			// click on that group requests it again.
			if (pm.code == 0) {
				if (!pm.isNullRecord) {
					Map<String, List<Device>> map = new HashMap<String, List<Device>>();
					List<Device> devices = (List<Device>) pm.getData();
					if(devices != null && devices.size()>=2){
						devices = sortByStatusAndName2(devices);
					}
					map.put(groupId, devices);
					// addChildData gets a one-entry map here, while a full list reply uses
					// setChildData.
					mAdapter.addChildData(map);
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(getActivity(), mLanguageUtil.getString("common_not_result"));
				}
			} else {
				ToastUtil.showToast(getActivity(), mLanguageUtil.getString("common_not_result"));
			}
		} else if (eventData.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList"))
				&& eventData.caller.equals("ListItemFragmentAll.getChildNetData")) {
			mHolder.progressBar.setVisibility(View.GONE);
			mHolder.mTotal.setVisibility(View.VISIBLE);
			ToastUtil.showToast(getActivity(), mLanguageUtil.getString("common_not_result"));
		}
		// On code 0 the fragment leaves selection mode and reloads the whole group list.
		if(eventData.flag.equals(C.message.getSuccessFlag("equipmentTransfer"))){//设备转移成功
			PackageModel pm = eventData.getData();
			if ((pm != null) && (pm.code == 0)) {
				mAdapter.mIsShowCheckBox = false;
				mAdapter.mSelectimeis = "";
				mAdapter.setupAllChecked(false);
				move_device_layout.setVisibility(View.GONE);
				MainActivity.mRadioGroup.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				getNetData();
			} else {
				// If the package is null, the event's own code picks the message.
				showToast(RetCode.getCodeMsg(MainApplication.getInstance(), pm == null ? eventData.getCode() : pm.code));
			}
		}else if(eventData.flag.equals(C.message.getFailureFlag("equipmentTransfer"))){//设备转移失败
			handlerFailureFlag(eventData);
		}
		
		// Reset event: the same exit from selection mode as after a transfer, without a reload.
		if(eventData.flag.equals("device_move_reset")) {
			move_device_layout.setVisibility(View.GONE);
			mAdapter.mIsShowCheckBox = false;
			mAdapter.mSelectimeis = "";
			mAdapter.setupAllChecked(false);
			mAdapter.notifyDataSetChanged();
			MainActivity.mRadioGroup.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void DockingHeaderUpdate(View gHeader, int adapterPosition, boolean expanded) {

	}

	/**
	 * Only a click on a collapsed group can load it; clicks that collapse a group do nothing here.
	 */
	@Override
	public void GroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		mHolder = ((DeviceListAdapter.GroupHolder) v.getTag());
		if (!parent.isGroupExpanded(groupPosition)) {
			mGroupId = mAllCarList.get(groupPosition).id;
			// A request goes out only when the adapter holds no devices for this group id, so each
			// group loads once until a new list reply replaces the child data. The header shows a
			// spinner until the reply comes back.
			if (mAdapter.getChildData().size() < 0 || !mAdapter.getChildData()
					.containsKey(mAllCarList.get(groupPosition).id)) {
				mHolder.progressBar.setVisibility(View.VISIBLE);
				mHolder.mTotal.setVisibility(View.GONE);
				mHolders.put(mGroupId, mHolder);
				getChildNetData(groupPosition);
			}
		}
	}

	/**
	 * Asks for the group list with "all", and the reply arrives through onEventMainThread. The
	 * proxy is fetched on first use; if getInstance throws, the exception is only printed.
	 */
	@Override
	public void getNetData() {
		if (mSProxy == null) {
			try {
				mSProxy = ServiceProcessProxy.getInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mSProxy.Method("GetOrganizeForDevList", "all", GlobalData.getUser().id, "");
		// Acts on the groups from before the request. Each group is expanded, then every one after
		// index 0 is collapsed, so only the first stays open. Example: with 3 groups, group 0
		// expands and stays open, while groups 1 and 2 expand and collapse.
		if (mAllCarList != null) {
			for (int i = 0; i < mAllCarList.size(); i++) {
				mRefreshView.getRefreshableView().expandGroup(i);
				if (i > 0) {
					mRefreshView.getRefreshableView().collapseGroup(i);
				}
			}
		}
	}

	@Override
	public void getChildNetData(int groupPosition) {
		// groupPosition must index the current sorted mAllCarList for the right group id to be
		// sent.
		mSProxy.Method("GetDeviceByOrgIdForDevList", "all", GlobalData.getUser().id,
				mAllCarList.get(groupPosition).id);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Loads only while the shared first-load flag is set and on API 14 or higher; clearing the
		// flag keeps onResume from loading a second time.
		if(GlobalData.isFirstLoad && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			getNetData();
			GlobalData.isFirstLoad = false;
		}
		
		device_remove_all_btn.setText(mLanguageUtil.getString("device_remove"));
		device_move_cancel_btn.setText(mLanguageUtil.getString("common_cancel_text"));
		
		mAdapter.setOnRightItemClickListener(new DeviceListAdapter.onRightItemClickListener() {
			
			@Override
			public void onRightItemClick(View v,int groupPosition) {
				// For users of type "3" the click does nothing; others enter selection mode and
				// the bottom radio group is hidden.
				if(GlobalData.getUser().type.equalsIgnoreCase("3")) {
				}else {					
					move_device_layout.setVisibility(View.VISIBLE);
					mAdapter.mIsShowCheckBox = true;
					mAdapter.mSelectimeis = "";
					mAdapter.setupAllChecked(false);
					mAdapter.notifyDataSetChanged();
					
					MainActivity.mRadioGroup.setVisibility(View.GONE);
				}
			}
		});
		
		device_remove_all_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection string means no device is checked, so the picker is not
				// opened.
				if(mAdapter.mSelectimeis.equals("")) {
					showToast(mLanguageUtil.getString("please_choose_device"));
				}else {
					// Set false before the picker starts, so the pause it causes keeps the
					// selection.
					clearSelectionOnPause = false;
					startActivity(SwitchUserActivity2.class, REQUESTCODE);
				}
			}
		});
		
		device_move_cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				move_device_layout.setVisibility(View.GONE);
				mAdapter.mIsShowCheckBox = false;
				mAdapter.mSelectimeis = "";
				mAdapter.setupAllChecked(false);
				mAdapter.notifyDataSetChanged();
				MainActivity.mRadioGroup.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaves selection mode on every pause except the one right after the move button started
		// the picker.
		if(clearSelectionOnPause) {
			move_device_layout.setVisibility(View.GONE);
			mAdapter.mIsShowCheckBox = false;
			mAdapter.mSelectimeis = "";
			mAdapter.setupAllChecked(false);
			mAdapter.notifyDataSetChanged();
			MainActivity.mRadioGroup.setVisibility(View.VISIBLE);
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reset on each resume, so only that one pause skips the clearing.
		clearSelectionOnPause = true;
		if(GlobalData.isFirstLoad && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			getNetData();
			GlobalData.isFirstLoad = false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a picker result with RESULTCODE asks for confirmation; any other result leaves the
		// selection as it is.
		if(requestCode == REQUESTCODE && resultCode == RESULTCODE) {
			final AlertDialog alertDialog = new AlertDialog(getActivity());
			alertDialog.createDialog();
			alertDialog.setMsg(mLanguageUtil.getString("confirm_move_device"));
			alertDialog.setWarnIconVisibity(true);
			alertDialog.setOkOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// The request carries the target user from the picker's "userid" extra, the
					// adapter's selected devices, cleanBindFlag "0" and an empty expiredType. The
					// reply comes back as an equipmentTransfer event.
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", data.getStringExtra("userid"));
					map.put("imeis", mAdapter.mSelectimeis);
					map.put("cleanBindFlag", "0");
					map.put("expiredType", "");
					mSProxy.connectMethod("equipmentTransfer", map);
				}
			});
			alertDialog.show();
		}
	}
	
}
