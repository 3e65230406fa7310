/*
 * Binds single MediaBeans into grid cells of a fixed square size and loads each image. It reads
 * choose mode from the static flag on RemotePhotographFragment. Each bind first asks SDFileHelper
 * to save the picture under a cache name built from the bean's creation time and URL. It then
 * loads the image and sets the checkmark. The list adapter creates one instance per date group.
 */
package com.fennovel.app.remote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.SDFileHelper;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.map.AppUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RemotePhotographMediaAdapter2 extends
        BaseViewHolderAdapter<MediaBean, RemotePhotographMediaAdapter2.ViewHolder> {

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
            mImg.setLayoutParams(mImgLayoutParams);
            // This runs on every bind, including rebinds of a recycled cell.
            helper.savePicture(FileUtil.getCacheFileName(mValue.createAt,mValue.url,".jpg"),mValue.url);
            mImageLoader.loadImage(mValue.url, mImg);
            if(RemotePhotographFragment.isChooseModel){
              	mClooseIv.setVisibility(View.VISIBLE);
              	mClooseIv.setImageResource(mValue.isChoose ? R.drawable.selected : R.drawable.no_select);
            }else{
            	mClooseIv.setVisibility(View.GONE);
            	// Clearing isChoose here keeps the fragment's and group's choose state from
            	// carrying past choose mode for this bean.
            	mValue.isChoose = false;
            }
        }

    }

    SDFileHelper helper;
    public RelativeLayout.LayoutParams mImgLayoutParams;

    public RemotePhotographMediaAdapter2(Context context, ImageHelper helper) {
        super(context, helper);
        // Three columns with four 5dp gaps; e.g. a 1080px screen at density 3 gives 5dp = 15px, so
        // (1080 - 60) / 3 = 340px per side, with integer division.
        int mWidth = (Functions.getScreenWidth(context) - AppUtil.dip2px(context, 5) * 4) / 3;
        mImgLayoutParams = new RelativeLayout.LayoutParams(mWidth,
                mWidth);
        this.helper = new SDFileHelper(context);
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
