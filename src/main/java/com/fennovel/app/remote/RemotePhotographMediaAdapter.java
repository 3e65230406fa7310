/*
 * Binds single MediaBeans into grid cells: each bind loads the image and shows a choose checkmark.
 * It casts its Context to RemotePhotograph, so it must be built with that activity. It reads the
 * cell layout params and choose-mode flag from that activity each time a cell is bound.
 */
package com.fennovel.app.remote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RemotePhotographMediaAdapter extends
        BaseViewHolderAdapter<MediaBean, RemotePhotographMediaAdapter.ViewHolder> {

    class ViewHolder {

        @ViewInject(R.id.cloose_iv)
        public ImageView mClooseIv;

        @ViewInject(R.id.img)
        public ImageView mImg;
        
        @ViewInject(R.id.tv_time)
        public TextView tv_time;

        MediaBean mValue;

        public void update(MediaBean value) {
            mValue = value;
            refresh();
        }

        public void refresh() {
            // Every cell shares the one layout-params object held by the activity.
            mImg.setLayoutParams(mRemotePhoto.mImgLayoutParams);
            mImageLoader.loadImage(mValue.url, mImg);
            if(mRemotePhoto.isChooseModel){
              	mClooseIv.setVisibility(View.VISIBLE);
              	mClooseIv.setImageResource(mValue.isChoose ? R.drawable.selected : R.drawable.no_select);
            }else{
            	mClooseIv.setVisibility(View.GONE);
            	// Leaving choose mode clears the bean's choice, so cells start unchosen when
            	// choose mode is entered again.
            	mValue.isChoose = false;
            }
        }

    }

    RemotePhotograph mRemotePhoto;

    public RemotePhotographMediaAdapter(Context context, ImageHelper helper) {
        super(context, helper);
        // Throws ClassCastException if the context is not a RemotePhotograph.
        mRemotePhoto = (RemotePhotograph) context;
    }

    @Override
    public View createItemView(LayoutInflater factory, int position) {
        return factory.inflate(R.layout.remote_photograph_gridview_item, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View convertView, int position) {
        ViewHolder holder = new ViewHolder();
        ViewUtils.inject(holder, convertView);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, MediaBean item, int position) {
        holder.update(item);
    }
}
