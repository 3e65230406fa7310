package com.fennovel.app.modules.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmTypeEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 报警类型接收设置：GetAlarmType 列出各报警类型与是否接收，点开关 SetAlarmType(id, "1"/"0")；
 * 失败时开关恢复原状。
 */
@ContentView(R.layout.alarm_receive_setting_activity)
public class AlarmReceiveSettingActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.alarm_receive_setting_activity_listview)
    ListView mListView;
    @ViewInject(R.id.alarm_receive_setting_activity_loadingview)
    LoadingView mLoadingView;

    private final List<AlarmTypeEntity> mList = new ArrayList<AlarmTypeEntity>();
    private TypeAdapter mAdapter;
    private AlarmTypeEntity mPending;
    private String mPendingConfig;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_msg_alarm_text"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mAdapter = new TypeAdapter();
        mListView.setAdapter(mAdapter);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.showLoadingView();
        getAlarmTypes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNetworkRetryEvent() {
        getAlarmTypes();
    }

    private void getAlarmTypes() {
        mSProxy.Method("GetAlarmType");
    }

    private void setAlarmType(AlarmTypeEntity entity, boolean receive) {
        mPending = entity;
        mPendingConfig = receive ? "1" : "0";
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("SetAlarmType", entity.id, mPendingConfig);
    }

    public void onEventMainThread(EventBusModel model) {
        if ("AlarmReceiveSettingActivity.getAlarmTypes".equals(model.caller)) {
            showListReply(model, "GetAlarmType", mList, mAdapter, mLoadingView);
        } else if ("AlarmReceiveSettingActivity.setAlarmType".equals(model.caller)) {
            if (model.flag.equals(C.message.getSuccessFlag("SetAlarmType"))) {
                closeProgressDialog();
                if (model.getCode() == 0 && mPending != null) {
                    mPending.alarmConfig = mPendingConfig;
                } else {
                    showToast(RetCode.getCodeMsg(this, model.getCode()));
                }
            } else if (model.flag.equals(C.message.getFailureFlag("SetAlarmType"))) {
                handlerFailureFlag(model);
            }
            mPending = null;
            mAdapter.notifyDataSetChanged(); // 开关按 alarmConfig 重画，失败即恢复
        }
    }

    private class TypeAdapter extends BaseAdapter {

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
            if (convertView == null) {
                convertView = LayoutInflater.from(AlarmReceiveSettingActivity.this)
                        .inflate(R.layout.alarm_receive_setting_item, parent, false);
            }
            final AlarmTypeEntity entity = mList.get(position);
            ((TextView) convertView.findViewById(R.id.alarm_receive_item_name)).setText(entity.typeName);
            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.alarm_receive_item_cb);
            cb.setChecked("1".equals(entity.alarmConfig));
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAlarmType(entity, cb.isChecked());
                }
            });
            return convertView;
        }
    }
}
