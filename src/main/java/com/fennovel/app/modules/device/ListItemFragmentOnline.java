/*
 * Shows the user's device groups in an expandable list. The group list is loaded once, and each
 * group's devices are loaded only when the group is opened. getNetData sends a
 * GetOrganizeForDevList request through the service proxy, and the reply comes back as an event in
 * onEventMainThread. That handler fills the tab counts, sorts the groups, and puts in the first
 * group's devices. GroupClick shows a spinner in a group's header, stores the header in mHolders
 * under the group id and calls getChildNetData. The GetDeviceByOrgIdForDevList reply is then
 * matched to that header through the orgId in its request.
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
import com.fennovel.app.service.ServiceProcessProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListItemFragmentOnline extends ListItemFragment {
    private int mActiveSize;
    /**
     * Groups in the order the adapter shows them after a load. GroupClick and getChildNetData look
     * groups up here by position, so this list must stay the same list that was passed to
     * setGroupData.
     */
    private List<DevListOrganize> mOnlineCarList;
    private int mOnSize;
    private int mOffSize;
    private int mAllSize;
    /**
     * Id of the last group that was clicked while it was collapsed.
     */
    private String mGroupId;
    /** The header of each group whose devices were requested, by group id. */
    private Map<String, DeviceListAdapter.GroupHolder> mHolders = new HashMap<String, DeviceListAdapter.GroupHolder>();
    /**
     * Header of the last clicked group. The child-failure branch resets this header, not an entry
     * in mHolders.
     */
    public DeviceListAdapter.GroupHolder mHolder;

    public ListItemFragmentOnline() {
        // Starts empty rather than null, so the expand loop in getNetData runs zero times before
        // the first reply arrives.
        mOnlineCarList = new ArrayList<DevListOrganize>();
    }

    @Override
    public void onEventMainThread(EventBusModel eventBusModel) {
        // An event must match both the flag and the caller string. Replies from the same method
        // sent by other callers fall through.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList"))
                && eventBusModel.caller.equals("ListItemFragmentOnline.getNetData")) {
            PackageModel packageModel = eventBusModel
                    .getData();
            // Code 0 means success. Any other code becomes a toast text through RetCode, and the
            // no-result view is shown.
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    // The field is replaced before the emptiness check, so an empty reply also
                    // clears the positions that GroupClick uses.
                    mOnlineCarList = ((DevListData) packageModel.getData())
                            .orgList;
                    if (mOnlineCarList == null || mOnlineCarList.size() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mOnSize = ((DevListData) packageModel.getData()).onlineNum;
                        mOffSize = ((DevListData) packageModel.getData()).offlineNum;
                        mActiveSize = ((DevListData) packageModel.getData()).inActiveNum;
                        // The all tab is the sum of the three counts. For example, 5 online, 3
                        // offline and 2 inactive give 10.
                        mAllSize = mOnSize + mOffSize + mActiveSize;
                        // Tab labels are rewritten only while ListFragment.mDevTotal is below
                        // 1000. At 1000 or more, the labels keep their current text.
                        if (ListFragment.mDevTotal < 1000) {
                            ListFragment.mTab.setTabText(0,
                                    String.format(
                                            mLanguageUtil
                                                    .getString("main_list_title_all"),
                                            mAllSize));
                            ListFragment.mTab.setTabText(1,
                                    String.format(
                                            mLanguageUtil
                                                    .getString("main_list_title_on"),
                                            mOnSize));
                            ListFragment.mTab.setTabText(2,
                                    String.format(
                                            mLanguageUtil
                                                    .getString("main_list_title_off"),
                                            mOffSize));
                            ListFragment.mTab.setTabText(3,
                                    String.format(
                                            mLanguageUtil
                                                    .getString("main_list_title_active"),
                                            mActiveSize));
                        }
                        // Sorting happens before setGroupData, so the group positions in
                        // GroupClick match what the adapter draws.
                        mOnlineCarList = sortByStatusAndName(mOnlineCarList);
                        mAdapter.setGroupData(mOnlineCarList);
                        Map<String, List<Device>> childMap = new HashMap<String, List<Device>>();
                        // Only the first group's devices come with the group list, and
                        // setChildData is given just that one entry. Other groups are fetched when
                        // clicked and merged in with addChildData.
                        childMap.put(mOnlineCarList.get(0).id,
                                mOnlineCarList.get(0).deviceInfoList);
                        mAdapter.setChildData(childMap);
                        if(childMap.size() > 0)
                            mRefreshView.getRefreshableView().expandGroup(
                                    0, true);
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    // A reply with a null record sets only the online tab to 0. The other three
                    // tabs keep their labels.
                    ListFragment.mTab.setTabText(1,
                            String.format(
                                    mLanguageUtil
                                            .getString("main_list_title_on"),
                                    0));
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                ToastUtil.showToast(getActivity(),
                        RetCode.getCodeMsg(getActivity(), packageModel.code));
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
            // Ends the pull-to-refresh state for every successful group-list reply, whatever
            // branch ran above.
            mRefreshView.onRefreshComplete();
        } else if (eventBusModel.flag.equals(C.message
                .getFailureFlag("GetOrganizeForDevList"))
                && eventBusModel.caller
                .equals("ListItemFragmentOnline.getNetData")) {
            mLoadingView.setVisibility(View.VISIBLE);
            updateNetworkErrorText(eventBusModel);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
        }
        // The reply is for the group its request named, which need not be the group last clicked
        // in GroupClick.
        if (eventBusModel.flag.equals(C.message
                .getSuccessFlag("GetDeviceByOrgIdForDevList"))
                && eventBusModel.caller.equals("ListItemFragmentOnline.getChildNetData")) {
            // Uses the group id taken from the request rather than mGroupId. Another group may
            // have been clicked after this request went out.
            String groupId = (String) eventBusModel.request.get("orgId");
            // The header's spinner is hidden before the code is checked, so every reply restores
            // the header.
            mHolders.get(groupId).progressBar.setVisibility(View.GONE);
            mHolders.get(groupId).mTotal.setVisibility(View.VISIBLE);
            PackageModel packageModel = eventBusModel
                    .getData();
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    Map<String, List<Device>> childMap = new HashMap<String, List<Device>>();
                    List<Device> deviceInfoList = (List<Device>) packageModel.getData();
                    List<Device> sortedList = null;
                    // Lists with 0 or 1 devices, or a null list, skip sorting and are stored as
                    // they are.
                    if(deviceInfoList != null && deviceInfoList.size() >= 2) {
                        sortedList = sortByStatusAndName2(deviceInfoList);
                    } else {
                        sortedList = deviceInfoList;
                    }
                    childMap.put(groupId, sortedList);
                    // Adds this group's list to the adapter's child data, keyed by groupId. That
                    // key is what GroupClick checks before fetching again.
                    mAdapter.addChildData(childMap);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(),
                            mLanguageUtil.getString("common_not_result"));
                }
            } else {
                ToastUtil.showToast(getActivity(),
                        mLanguageUtil.getString("common_not_result"));
            }
        } else if (eventBusModel.flag.equals(C.message
                .getFailureFlag("GetDeviceByOrgIdForDevList")) && eventBusModel.caller
                .equals("ListItemFragmentOnline.getChildNetData")) {
            mHolder.progressBar.setVisibility(View.GONE);
            mHolder.mTotal.setVisibility(View.VISIBLE);
            ToastUtil.showToast(getActivity(),
                    mLanguageUtil.getString("common_not_result"));
        }
    }

    @Override
    public void DockingHeaderUpdate(View view, int groupPosition,
                                    boolean showHeadView) {
    }

    /**
     * 子类重写，点击分组调用
     */
    @Override
    public void GroupClick(ExpandableListView parent, View v,
                           int groupPosition, long id) {
        // The adapter keeps each group's header holder in the row view's tag.
        mHolder = (DeviceListAdapter.GroupHolder) v.getTag();
        // Only a click on a collapsed group, one that is about to open, can start a load. Closing
        // a group sends nothing.
        if (!parent.isGroupExpanded(groupPosition)) {
            mGroupId = mOnlineCarList.get(groupPosition).id;
            // A request is sent only when the adapter has no child list for this group id yet. The
            // first group and any group loaded before open without a new request.
            if (mAdapter.getChildData().size() < 0 || !mAdapter.getChildData().containsKey(mOnlineCarList.get(groupPosition).id)) {
                mHolder.progressBar.setVisibility(View.VISIBLE);
                mHolder.mTotal.setVisibility(View.GONE);
                // The header is stored before the request goes out so the reply handler can find
                // it by group id.
                mHolders.put(mGroupId, mHolder);
                getChildNetData(groupPosition);
            }
        }
    }

    /**
     * 子类重写获取列表网络数据
     */
    @Override
    public void getNetData() {
        // The proxy is fetched on first use. If getInstance throws, the stack trace is printed and
        // mSProxy stays null.
        if (mSProxy == null) {
            try {
                mSProxy = ServiceProcessProxy.getInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty last argument asks for the group list rather than one group's devices.
        mSProxy.Method("GetOrganizeForDevList", "1,2,4",
                GlobalData.getUser().id, "");

        if (mOnlineCarList != null) {
            // Expands every group and then collapses each one after the first, leaving only group
            // 0 open. With 3 groups: expand 0; expand and collapse 1; expand and collapse 2. This
            // uses the list from before the reply.
            for (int i = 0; i < mOnlineCarList.size(); i++) {
                mRefreshView.getRefreshableView()
                        .expandGroup(i);
                if (i > 0)
                    mRefreshView.getRefreshableView()
                            .collapseGroup(i);
            }
        }
    }

    /**
     * 子类重写获取列表网络数据
     */
    @Override
    public void getChildNetData(int groupPosition) {
        // Same call as the group request, but the last argument is this group's id. The reply
        // handler reads it back as orgId.
        mSProxy.Method("GetDeviceByOrgIdForDevList", "1,2,4",
                GlobalData.getUser().id, mOnlineCarList.get(groupPosition).id);
    }
}
