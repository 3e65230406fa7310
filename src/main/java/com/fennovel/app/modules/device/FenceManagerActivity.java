/*
 * Shows the current user's geofences in a list and lets one be deleted. onCreate registers with
 * EventBus and then getFences sends GetGeoSetInfo. The reply reaches onEventMainThread, where
 * showListReply is given mList, mAdapter and mLoadingView. A delete goes from the row button
 * through a confirm dialog to DeleteGeozone, and a success reply with code 0 calls getFences again
 * so the list reloads. Replies are told apart by their caller string.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 围栏管理（“我的”页进入）：列出当前用户的全部围栏（GetGeoSetInfo，不限设备），可删除（DeleteGeozone）。
 */
@ContentView(R.layout.fence_manager_activity)
public class FenceManagerActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.fence_manager_activity_listview)
    ListView mListView;
    @ViewInject(R.id.fence_manager_activity_loadingview)
    LoadingView mLoadingView;

    /**
     * Backing list for FenceAdapter, which reads rows straight from it by position; the same list
     * is handed to showListReply.
     */
    private final List<GEOBean> mList = new ArrayList<GEOBean>();
    private FenceAdapter mAdapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("mine_fence_text"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first request so the reply event can reach onEventMainThread; it
        // is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mAdapter = new FenceAdapter();
        mListView.setAdapter(mAdapter);
        mLoadingView.setNetworkRetryListener(this);
        // The loading view's retry calls onNetworkRetryEvent, which repeats getFences.
        mLoadingView.showLoadingView();
        getFences();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNetworkRetryEvent() {
        getFences();
    }

    private void getFences() {
        // With no logged-in user no request is sent and the list is left as it is.
        if (GlobalData.getUser() == null) {
            return;
        }
        mSProxy.Method("GetGeoSetInfo", GlobalData.getUser().id, "");
    }

    private void deleteFence(String geoId) {
        // The progress dialog opened here is closed in onEventMainThread when the DeleteGeozone
        // success flag arrives.
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("DeleteGeozone", geoId);
    }

    /**
     * Nothing is sent until OK is tapped; bean is captured, so the id deleted is the one from the
     * row that was tapped.
     */
    private void confirmDelete(final GEOBean bean) {
        final AlertDialog dialog = new AlertDialog(this);
        dialog.createDialog();
        dialog.setMsg(mLanguageUtil.getString("fence_delete_confirm"));
        dialog.setWarnIconVisibity(true);
        dialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteFence(bean.geoId);
            }
        });
        dialog.show();
    }

    /**
     * Runs on the main thread for every EventBusModel posted; only this screen's two caller
     * strings are acted on, and all other events are ignored.
     */
    public void onEventMainThread(EventBusModel model) {
        if ("FenceManagerActivity.getFences".equals(model.caller)) {
            showListReply(model, "GetGeoSetInfo", mList, mAdapter, mLoadingView);
        } else if ("FenceManagerActivity.deleteFence".equals(model.caller)) {
            // A success flag still carries a result code, which is checked below before the delete
            // is treated as done.
            if (model.flag.equals(C.message.getSuccessFlag("DeleteGeozone"))) {
                closeProgressDialog();
                // Code 0 shows a toast and reloads the list so the deleted fence disappears; any
                // other code is shown as the message RetCode gives for it.
                if (model.getCode() == 0) {
                    showToast(mLanguageUtil.getString("common_delete_success"));
                    getFences();
                } else {
                    showToast(RetCode.getCodeMsg(this, model.getCode()));
                }
            } else if (model.flag.equals(C.message.getFailureFlag("DeleteGeozone"))) {
                handlerFailureFlag(model);
            }
        }
    }

    /**
     * Row adapter over mList; the item id is just the position.
     */
    private class FenceAdapter extends BaseAdapter {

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
            // Reuses a recycled row when one is given; every text and the click listener are set
            // again below, so nothing from the old row stays.
            if (convertView == null) {
                convertView = LayoutInflater.from(FenceManagerActivity.this).inflate(R.layout.fence_manager_item, parent, false);
            }
            final GEOBean bean = mList.get(position);
            ((TextView) convertView.findViewById(R.id.fence_item_name)).setText(bean.geoname);
            // An empty radius means a polygon; otherwise the circle label is followed by the
            // radius, e.g. radius "500" gives the label, two spaces and "500 m".
            String detail = TextUtils.isEmpty(bean.radius)
                    ? mLanguageUtil.getString("fence_type_polygon")
                    : mLanguageUtil.getString("fence_type_circle") + "  " + bean.radius + " m";
            ((TextView) convertView.findViewById(R.id.fence_item_detail)).setText(detail);
            Button delete = (Button) convertView.findViewById(R.id.fence_item_delete);
            delete.setText(mLanguageUtil.getString("common_delete"));
            // The listener is replaced on each bind, so a recycled button always deletes the bean
            // at its current position.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(bean);
                }
            });
            return convertView;
        }
    }
}
