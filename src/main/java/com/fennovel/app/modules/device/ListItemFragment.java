/*
 * Base for one device-list page: it builds a pull-to-refresh ExpandableListView, the loading view
 * and the move-bar views, and leaves requests and reply handling to subclasses through the
 * abstract methods. Loading is gated by mLoaded and mPendingLoad. loadIfNeeded defers until the
 * view exists, onActivityCreated runs the deferred load, and reload calls getNetData only when
 * both the view and a user exist. Scrolling reports the top group to DockingHeaderUpdate. Tapping
 * a device opens DeviceSingleActivity with its group's devices, and the sort helpers order devices
 * by status, then name.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.entitys.DevListOrganize;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 设备列表的一页（ListFragment 的一个 tab）：按组织分组的可下拉刷新列表、加载状态、设备转移底栏。
 * 子类发请求、处理回复；这里注册 EventBus，把分组点击交给 GroupClick，点设备进入单设备页。
 */
public abstract class ListItemFragment extends BaseFragment implements LoadingView.onNetworkRetryListener {

    /**
     * Public for subclasses; all of these are set in onCreateView and are null before it.
     */
    public DeviceListAdapter mAdapter;
    public PullToRefreshBase<ExpandableListView> mRefreshView;
    public LoadingView mLoadingView;
    public View move_device_layout;
    public Button device_remove_all_btn;
    public Button device_move_cancel_btn;

    /** 本页已请求过数据 */
    boolean mLoaded;
    /**
     * Set when loadIfNeeded ran before the view existed; onActivityCreated uses it once.
     */
    private boolean mPendingLoad;
    /**
     * Group last reported to DockingHeaderUpdate; starting at -1 makes the first scroll always
     * report.
     */
    private int mDockingGroup = -1;

    public abstract void onEventMainThread(EventBusModel model);

    /** 列表吸顶分组变化时调用 */
    public abstract void DockingHeaderUpdate(View header, int groupPosition, boolean expanded);

    /** 点击分组时调用（展开之前） */
    public abstract void GroupClick(ExpandableListView parent, View v, int groupPosition, long id);

    /** 请求分组列表 */
    public abstract void getNetData();

    /** 请求一个分组下的设备 */
    public abstract void getChildNetData(int groupPosition);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_list_item_page, container, false);
        mLoadingView = (LoadingView) view.findViewById(R.id.device_list_loadingview);
        move_device_layout = view.findViewById(R.id.move_device_layout);
        device_remove_all_btn = (Button) view.findViewById(R.id.device_remove_all_btn);
        device_move_cancel_btn = (Button) view.findViewById(R.id.device_move_cancel_btn);
        // The refresh view is built in code and added so that it fills the container.
        mRefreshView = new RefreshExpandableListView(getActivity());
        ((FrameLayout) view.findViewById(R.id.device_list_refresh_container)).addView(mRefreshView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mAdapter = new DeviceListAdapter(getActivity());
        final ExpandableListView listView = mRefreshView.getRefreshableView();
        // A null group indicator hides the default expand arrow.
        listView.setGroupIndicator(null);
        listView.setAdapter(mAdapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                GroupClick(parent, v, groupPosition, id);
                return false; // 展开/收起照常
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true consumes the tap; false, in move mode or for a row that is not a
                // Device, leaves it to the list.
                return openDevice(groupPosition, childPosition);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list has no first position to map.
                if (totalItemCount == 0) {
                    return;
                }
                // The first visible flat position is mapped to its group, so a child row reports
                // its parent group; a report goes out only when the group changes, e.g. scrolling
                // within group 2 sends nothing after the first report.
                long packed = listView.getExpandableListPosition(firstVisibleItem);
                int group = ExpandableListView.getPackedPositionGroup(packed);
                if (group >= 0 && group != mDockingGroup) {
                    mDockingGroup = group;
                    DockingHeaderUpdate(listView.getChildAt(0), group, listView.isGroupExpanded(group));
                }
            }
        });
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Pull-down and the loading view's retry both go through reload.
                reload();
            }
        });
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.showLoadingView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs a load that was asked for before the view existed.
        if (mPendingLoad) {
            mPendingLoad = false;
            loadIfNeeded();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered along with the view, so replies that arrive while the view is gone are not
        // delivered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNetworkRetryEvent() {
        reload();
    }

    /** 未加载过时加载（视图还没建好时，建好后再加载） */
    public void loadIfNeeded() {
        // Pages already requested are skipped; ListFragment clears mLoaded to force a new request.
        if (mLoaded) {
            return;
        }
        // Without a view, the load is remembered and run from onActivityCreated.
        if (getView() == null || mRefreshView == null) {
            mPendingLoad = true;
            return;
        }
        reload();
    }

    /** 重新请求本页数据 */
    public void reload() {
        // mLoaded stays false when nothing can be sent, so a later loadIfNeeded tries again.
        if (getView() == null || GlobalData.getUser() == null) {
            mLoaded = false;
            return;
        }
        mLoaded = true;
        getNetData();
    }

    /** 点击设备：进入单设备页，带上本组的设备列表；转移模式下不跳转 */
    private boolean openDevice(int groupPosition, int childPosition) {
        // In move mode (check boxes shown), taps are left to the list instead of opening a device.
        if (mAdapter.mIsShowCheckBox) {
            return false;
        }
        Object child = mAdapter.getChild(groupPosition, childPosition);
        if (!(child instanceof Device)) {
            return false;
        }
        // Collects only the Device children of the tapped group, in adapter order, for the
        // single-device page.
        ArrayList<Device> devices = new ArrayList<Device>();
        for (int i = 0; i < mAdapter.getChildrenCount(groupPosition); i++) {
            Object item = mAdapter.getChild(groupPosition, i);
            if (item instanceof Device) {
                devices.add((Device) item);
            }
        }
        // The tapped device is stored in GlobalData and also passed under "device", with its
        // group's list under "arraylist".
        GlobalData.setDevice((Device) child);
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", (Device) child);
        bundle.putSerializable("arraylist", devices);
        startActivity(DeviceSingleActivity.class, bundle);
        return true;
    }

    /** 分组排序：组的顺序不变（第一组的设备随分组一起返回），组内设备按状态和名称排序 */
    public List<DevListOrganize> sortByStatusAndName(List<DevListOrganize> list) {
        // Null in gives null out; groups are updated in place and the same list is returned.
        if (list == null) {
            return null;
        }
        for (DevListOrganize organize : list) {
            // Only lists of two or more are sorted, and each is replaced with a new ArrayList.
            if (organize.deviceInfoList != null && organize.deviceInfoList.size() >= 2) {
                organize.deviceInfoList = new ArrayList<Device>(sortByStatusAndName2(organize.deviceInfoList));
            }
        }
        return list;
    }

    /** 设备排序：运动、静止、离线、未激活，同类按名称（不分大小写） */
    public List<Device> sortByStatusAndName2(List<Device> list) {
        if (list == null) {
            return null;
        }
        // Sorts a copy, so the list passed in keeps its order.
        List<Device> sorted = new ArrayList<Device>(list);
        Collections.sort(sorted, new Comparator<Device>() {
            @Override
            public int compare(Device a, Device b) {
                // A lower rank sorts first, e.g. rank 0 against rank 2 gives -2. Equal ranks fall
                // back to case-insensitive name order, and a null name counts as empty, so it
                // sorts before any other name.
                int c = statusRank(a) - statusRank(b);
                if (c != 0) {
                    return c;
                }
                String na = a.deviceName == null ? "" : a.deviceName;
                String nb = b.deviceName == null ? "" : b.deviceName;
                return na.compareToIgnoreCase(nb);
            }
        });
        return sorted;
    }

    private static int statusRank(Device device) {
        // activationFlag "0" is checked first, so such a device ranks 3 whatever its status.
        if ("0".equals(device.activationFlag)) {
            return 3;
        }
        if ("2".equals(device.status)) {
            return 0;
        }
        // A null or empty status ranks the same as "0"; any other status that is not "2" ranks 1.
        if ("0".equals(device.status) || device.status == null || device.status.isEmpty()) {
            return 2;
        }
        return 1;
    }

    /** 包着 ExpandableListView 的下拉刷新视图 */
    static class RefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

        RefreshExpandableListView(Context context) {
            super(context);
            // Only pulling from the start is enabled; isReadyForPullEnd returns false to match.
            setMode(Mode.PULL_FROM_START);
        }

        @Override
        protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
            return new ExpandableListView(context);
        }

        @Override
        protected boolean isReadyForPullStart() {
            ExpandableListView list = getRefreshableView();
            if (list == null) {
                return false;
            }
            // An empty list can always be pulled.
            if (list.getCount() == 0 || list.getChildCount() == 0) {
                return true;
            }
            // A pull starts only when position 0 is the first visible row and its top has not
            // scrolled above the top padding.
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }

        @Override
        protected boolean isReadyForPullEnd() {
            return false;
        }
    }
}
