/*
 * Passes false for showAdd, so hasAddItem is never true and the grid holds only the photos, capped
 * at maxImgCount.
 */
package com.fennovel.app.modules.device.adapter;

import android.app.Activity;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * 安装照片（只看）：同 ImagePickerAdapter，但没有“添加”格，点照片回调其下标。
 */
public class ImagePickerAdapter2 extends ImagePickerAdapter {

    public ImagePickerAdapter2(Activity activity, ArrayList<ImageItem> images, int maxImgCount) {
        super(activity, images, maxImgCount, false);
    }
}
