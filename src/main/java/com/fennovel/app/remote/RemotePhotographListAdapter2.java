/*
 * Adapts a list of MsgInfo rows, where each row's result list of MediaBeans is drawn as one group:
 * a date header from the first item, an item count, and a grid of thumbnails backed by a
 * RemotePhotographMediaAdapter2. Every bind goes through update and then refresh, which builds a
 * new grid adapter and new listeners for that group. In choose mode, read from the static flag on
 * RemotePhotographFragment, a group checkbox and taps on single thumbnails toggle isChoose. They
 * also keep the fragment's static mDeletMediaBeans list and delete-button label in step. Outside
 * choose mode, a tap opens PhotoBrowse2 with the grid's URLs.
 */
package com.fennovel.app.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fennovel.app.R;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.entitys.MsgInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.views.NoScrollGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemotePhotographListAdapter2 extends
        BaseViewHolderAdapter<MsgInfo<MediaBean>, RemotePhotographListAdapter2.ViewHolder> {

    /**
     * Holds the views of one list row, bound by id through xUtils injection, plus the group it
     * currently shows.
     */
    class ViewHolder {

        @ViewInject(R.id.choose_iv)
        public ImageView choose_iv;
        @ViewInject(R.id.choose_tv_account)
        public TextView choose_tv_account;
        @ViewInject(R.id.remote_video_date)
        public TextView mDate;

        @ViewInject(R.id.remote_video_media)
        public NoScrollGridView mImgsGV;

        MsgInfo<MediaBean> mMsgInfo;

        public void update(MsgInfo<MediaBean> value) {
            mMsgInfo = value;
            refresh();
        }

        /**
         * Needs mMsgInfo.result to hold at least one item, because the date, the group-check flag
         * and both listeners read index 0.
         */
        public void refresh() {
            final List<MediaBean> mediaBeans = mMsgInfo.result;
            mDate.setText(DateToStringUtils.dateStr2StrYMD(mediaBeans.get(0).createAt));
            choose_tv_account.setText("（" + mediaBeans.size() + "）");
            if (RemotePhotographFragment.isChooseModel) {
                choose_tv_account.setVisibility(View.GONE);
                choose_iv.setVisibility(View.VISIBLE);
                choose_iv.setImageResource(R.drawable.no_select);
                // The group checkbox shows selected only while every item so far is chosen
                for (MediaBean mediaBean : mediaBeans) {
                    if (mediaBean.isChoose) {
                        choose_iv.setImageResource(R.drawable.selected);
                        mediaBean.isCheck = true;
                    } else {
                        choose_iv.setImageResource(R.drawable.no_select);
                        mediaBeans.get(0).isCheck = false;
                        break;
                    }
                }
            } else {
                choose_tv_account.setVisibility(View.VISIBLE);
                choose_iv.setVisibility(View.GONE);
            }
            // A fresh grid adapter is made on each refresh, so the listeners below capture this
            // group's list and adapter rather than a recycled row's.
            final RemotePhotographMediaAdapter2 mediaAdapter = new RemotePhotographMediaAdapter2(
                    mCtx, mImageLoader);
            mImgsGV.setAdapter(mediaAdapter);

            // Flips the group state in the first bean, then applies it to every item in the group.
            choose_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaBeans.get(0).isCheck =
                            !mediaBeans.get(0).isCheck;
                    if (mediaBeans.get(0).isCheck) {
                        choose_iv.setImageResource(R.drawable.selected);
                        for (MediaBean mediaBean : mediaBeans) {
                            mediaBean.isChoose = true;
                        }
                        // Removing the group before adding it back keeps each bean at most once in
                        // the shared deletion list.
                        RemotePhotographFragment.mDeletMediaBeans.removeAll(mediaBeans);
                        RemotePhotographFragment.mDeletMediaBeans.addAll(mediaBeans);
                    } else {
                        choose_iv.setImageResource(R.drawable.no_select);
                        for (MediaBean mediaBean : mediaBeans) {
                            mediaBean.isChoose = false;
                        }
                        RemotePhotographFragment.mDeletMediaBeans.removeAll(mediaBeans);

                    }
                    // The label is left alone while it reads the OK text; otherwise it becomes
                    // "delete" when something is selected and "delete all" when nothing is.
                    if (!RemotePhotographFragment.mDeletBtn.getText().toString().equals(mLanguageUtil.getString("common_text_OK"))) {
                        RemotePhotographFragment.mDeletBtn.setText(RemotePhotographFragment.mDeletMediaBeans.size() > 0 ?
mLanguageUtil.getString("common_delete") : mLanguageUtil.getString("remote_video_delete_all"));
                    }
                    // Redraws the grid so each cell's checkmark matches the new isChoose values.
                    mediaAdapter.notifyDataSetChanged();
                }
            });
            mImgsGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped bean and the grid adapter come from the AdapterView itself, not
                    // from the captured list.
                    MediaBean mediaBean = (MediaBean) parent.getItemAtPosition(position);
                    RemotePhotographMediaAdapter2 adapter = (RemotePhotographMediaAdapter2) parent.getAdapter();
                    if (RemotePhotographFragment.isChooseModel) {
                        mediaBean.isChoose = !mediaBean.isChoose;
                        if (mediaBean.isChoose) {
                            RemotePhotographFragment.mDeletMediaBeans.add(mediaBean);
                        } else {
                            RemotePhotographFragment.mDeletMediaBeans.remove(mediaBean);
                        }
                        if (!RemotePhotographFragment.mDeletBtn.getText().toString().equals(mLanguageUtil.getString("common_text_OK"))) {
                            RemotePhotographFragment.mDeletBtn.setText(RemotePhotographFragment.mDeletMediaBeans.size() > 0 ?
mLanguageUtil.getString("common_delete") : mLanguageUtil.getString("remote_video_delete_all"));
                        }
                        // Recomputes the group checkbox after a single toggle, using the same
                        // first-unchosen-breaks rule as above; e.g. with three items, all chosen,
                        // the group shows selected.
                        for (MediaBean bean : mediaBeans) {
                            if (bean.isChoose) {
                                choose_iv.setImageResource(R.drawable.selected);
                                mediaBeans.get(0).isCheck = true;
                            } else {
                                choose_iv.setImageResource(R.drawable.no_select);
                                mediaBeans.get(0).isCheck = false;
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Items with status 1 or 2 do nothing when tapped outside choose mode.
                        if (mediaBean.status == 1 || mediaBean.status == 2) {
                            return;
                        }
                        // A bean with no URL cannot be browsed, so a localized message is shown
                        // instead.
                        if (mediaBean.url == null || mediaBean.url.length() == 0) {
                            ToastUtil.showToast(mCtx, mLanguageUtil.getString("ret_code_240"));
                            return;
                        }
                        toPhotoBrowse(position, adapter.getList());
                    }
                }
            });
            // Each bean gets a reference to the adapter that displays it before the data is handed
            // over.
            for (MediaBean item : mediaBeans) {
                item.adapter = mediaAdapter;
            }
            mediaAdapter.setData(mediaBeans);
        }

    }

    public RemotePhotographListAdapter2(Context context, ImageHelper loader) {
        super(context, loader);
    }

    Gson gson = new Gson();

    @Override
    public View createItemView(LayoutInflater factory, int position) {
        return factory.inflate(R.layout.remote_video_item, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View convertView, int position) {
        ViewHolder holder = new ViewHolder();
        ViewUtils.inject(holder, convertView);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, MsgInfo<MediaBean> item, int position) {
        holder.update(item);
    }

    /**
     * Builds a URL list in the same order as the grid, so position indexes straight into it; an
     * ArrayList is Serializable, which lets it go into the Bundle.
     */
    public void toPhotoBrowse(int position, List<MediaBean> mediaBeanList) {
        List<String> list = new ArrayList<String>();
        for (MediaBean mediaBean : mediaBeanList) {
            list.add(mediaBean.url);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("list", (Serializable) list);
        startActivity(PhotoBrowse2.class, bundle);
    }

    public void startActivity(Class<?> clazz, Bundle bundle) {
        startActivity(clazz, bundle, -1);
    }

    /**
     * Starts the activity only when flag is negative; the two-argument overload passes -1, so it
     * always starts.
     */
    public void startActivity(Class<?> clazz, Bundle bundle, int flag) {

        Intent intent = new Intent(mCtx, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (flag < 0) {
            mCtx.startActivity(intent);
        }

    }

}
