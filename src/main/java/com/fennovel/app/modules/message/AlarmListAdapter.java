/*
 * Holds an in-memory list of alarms for a ListView and renders each row from a layout. In edit
 * mode each row shows a checkbox bound to its alarm's isSelect. setData replaces the list and
 * addData appends a page. Selection lives on the AlarmInfo objects themselves, so getSelectedIds
 * reads it straight from the list.
 */
package com.fennovel.app.modules.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警列表：类型、时间、设备、地址；编辑模式下每行有勾选框（AlarmInfo.isSelect）。
 */
public class AlarmListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AlarmInfo> mList = new ArrayList<AlarmInfo>();
    private boolean mEditMode;

    public AlarmListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<AlarmInfo> list) {
        mList.clear();
        // Clears, then appends, so a null list leaves the adapter empty.
        addData(list);
    }

    public void addData(List<AlarmInfo> list) {
        // A null page adds nothing but still refreshes the view.
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<AlarmInfo> getList() {
        // Returns the live list, not a copy, so a caller's changes affect the rows. Call
        // notifyDataSetChanged after changing it.
        return mList;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        if (!editMode) {
            // Leaving edit mode unticks every alarm, so the next edit session starts with nothing
            // selected.
            setAllSelected(false);
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setAllSelected(boolean selected) {
        for (AlarmInfo info : mList) {
            info.isSelect = selected;
        }
        notifyDataSetChanged();
    }

    /** 选中的报警 id，逗号分隔 */
    public String getSelectedIds() {
        StringBuilder ids = new StringBuilder();
        for (AlarmInfo info : mList) {
            // Example: ids 3 and 7 ticked and 5 not gives "3,7". Ticked alarms with a null id are
            // skipped, and with nothing ticked the result is an empty string.
            if (info.isSelect && info.id != null) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(info.id);
            }
        }
        return ids.toString();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AlarmInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.alarm_list_item, parent, false);
            holder = new ViewHolder();
            holder.cb = (CheckBox) convertView.findViewById(R.id.alarm_item_cb);
            holder.type = (TextView) convertView.findViewById(R.id.alarm_item_type);
            holder.time = (TextView) convertView.findViewById(R.id.alarm_item_time);
            holder.device = (TextView) convertView.findViewById(R.id.alarm_item_device);
            holder.addr = (TextView) convertView.findViewById(R.id.alarm_item_addr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlarmInfo info = mList.get(position);
        holder.cb.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        // Set on every bind, because a recycled row would otherwise keep another alarm's tick.
        holder.cb.setChecked(info.isSelect);
        holder.type.setText(info.typeName);
        // Falls back to the creation time when the alert time is empty.
        holder.time.setText(TextUtils.isEmpty(info.alertTime) ? info.createTime : info.alertTime);
        String name = TextUtils.isEmpty(info.devName) ? info.imei : info.devName;
        // Uses the IMEI when the device has no name, and appends the status after two spaces when
        // there is one. For example, the name "Car 1" with the status "offline" gives "Car 1
        // offline".
        holder.device.setText(TextUtils.isEmpty(info.statusName) ? name : name + "  " + info.statusName);
        holder.addr.setText(info.addr);
        // Hidden when empty, so a row without an address takes no space.
        holder.addr.setVisibility(TextUtils.isEmpty(info.addr) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        CheckBox cb;
        TextView type;
        TextView time;
        TextView device;
        TextView addr;
    }
}
