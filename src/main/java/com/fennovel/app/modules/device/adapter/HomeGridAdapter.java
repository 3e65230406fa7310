/*
 * Turns a list of maps into the cells of a bottom menu grid. The constructor fixes the GridView's
 * column count, and getView builds each cell in code as a vertical icon-over-label LinearLayout.
 * It caches the two child views in a ViewHolder on the view's tag, so a recycled cell is only
 * rebound. Each map is read by the keys "icon" (a drawable resource id) and "text".
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;

import java.util.HashMap;
import java.util.List;

/**
 * 首页/单设备页底部的功能菜单：每格上为图标（"icon"，drawable id），下为文字（"text"）。
 * 每行 4 格、每格 75dp 高，同调用方计算面板高度的方式。
 */
public class HomeGridAdapter extends BaseAdapter {

    private static final int COLUMNS = 4;
    private static final int ITEM_HEIGHT_DP = 75;

    /**
     * Kept by reference, not copied, so the caller's changes to the list show after
     * notifyDataSetChanged. It may be null, and getCount then reports zero rows.
     */
    private final List<HashMap<String, Object>> mData;
    private final Context mContext;

    public HomeGridAdapter(List<HashMap<String, Object>> data, Context context, GridView gridView) {
        mData = data;
        mContext = context;
        // Set here, so the GridView takes its column count from COLUMNS rather than from its
        // layout.
        gridView.setNumColumns(COLUMNS);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout item = new LinearLayout(mContext);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            // A GridView child needs AbsListView.LayoutParams. The fixed height keeps every row
            // the same height whatever the label length.
            item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Functions.dip2px(mContext, ITEM_HEIGHT_DP)));
            holder = new ViewHolder();
            holder.icon = new ImageView(mContext);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int side = Functions.dip2px(mContext, 32);
            item.addView(holder.icon, new LinearLayout.LayoutParams(side, side));
            holder.text = new TextView(mContext);
            holder.text.setGravity(Gravity.CENTER);
            holder.text.setTextSize(12);
            holder.text.setSingleLine(true);
            holder.text.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.topMargin = Functions.dip2px(mContext, 6);
            item.addView(holder.text, textParams);
            item.setTag(holder);
            convertView = item;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> map = mData.get(position);
        Object icon = map.get("icon");
        // A missing value, a non-Integer or a zero id clears the image. Clearing matters because a
        // recycled cell would otherwise still show the icon of the row it held before.
        if (icon instanceof Integer && (Integer) icon != 0) {
            holder.icon.setImageResource((Integer) icon);
        } else {
            holder.icon.setImageDrawable(null);
        }
        Object text = map.get("text");
        // A missing text becomes an empty string. Other values go through toString, so a number
        // stored under "text" shows as its digits.
        holder.text.setText(text == null ? "" : text.toString());
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
