package com.fennovel.app.modules.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmReceiveEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警接收设置列表（MessageSettingActivity）：每行报警名与开关，开关显示 appConfig（"1" 接收）。
 * 点开关交给 MessageSettingActivity.onAlarmClick，由它发 SetAppSet，成功后 setAppconfig 更新这一行。
 */
public class AlarmReceiveSettingAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AlarmReceiveEntity> mList = new ArrayList<AlarmReceiveEntity>();

    public AlarmReceiveSettingAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<AlarmReceiveEntity> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** 改一行的接收状态（"1" / "0"） */
    public void setAppconfig(int position, String appConfig) {
        if (position >= 0 && position < mList.size()) {
            mList.get(position).setAppConfig(appConfig);
            notifyDataSetChanged();
        }
    }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.alarm_receive_setting_item, parent, false);
        }
        final AlarmReceiveEntity entity = mList.get(position);
        ((TextView) convertView.findViewById(R.id.alarm_receive_item_name)).setText(entity.getName());
        final CheckBox cb = (CheckBox) convertView.findViewById(R.id.alarm_receive_item_cb);
        cb.setChecked("1".equals(entity.getAppConfig()));
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof MessageSettingActivity) {
                    ((MessageSettingActivity) mContext).onAlarmClick(entity, position, cb);
                }
            }
        });
        return convertView;
    }
}
