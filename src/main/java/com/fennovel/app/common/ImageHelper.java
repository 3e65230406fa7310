package com.fennovel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 图片加载（Universal Image Loader）：内存和磁盘缓存，磁盘缓存在应用缓存目录 images 下
 * （设置页统计和清除的就是这个目录）
 */
public class ImageHelper {

    private final Context mContext;
    private final DisplayImageOptions mOptions;

    public ImageHelper(Context context) {
        // The application context keeps the long-lived loader from holding an activity.
        mContext = context.getApplicationContext();
        ColorDrawable placeholder = new ColorDrawable(Color.parseColor("#EEEEEE"));
        // The same placeholder covers loading, empty URI and failure. RGB_565 uses 2 bytes per
        // pixel instead of 4 and drops transparency.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        initImageLoader();
    }

    /** 图片加载器还没初始化时初始化 */
    public void initImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        // Later instances skip this setup, so the first caller's cache directory and pool size
        // stay in effect.
        if (loader.isInited()) {
            return;
        }
        // The external cache directory is null when shared storage is unavailable.
        File base = mContext.getExternalCacheDir();
        if (base == null) {
            base = mContext.getCacheDir();
        }
        File dir = new File(base, "images");
        dir.mkdirs();
        // UnlimitedDiskCache never evicts entries, so the folder keeps growing until it is
        // cleared.
        loader.init(new ImageLoaderConfiguration.Builder(mContext)
                .diskCache(new UnlimitedDiskCache(dir))
                .defaultDisplayImageOptions(mOptions)
                .threadPoolSize(3)
                .build());
    }

    /** url 可以是网址，也可以是本地文件路径 */
    public void loadImage(String url, ImageView imageView) {
        String uri = url;
        if (url != null && url.startsWith("/")) {
            uri = "file://" + url;
        }
        ImageLoader.getInstance().displayImage(uri, imageView, mOptions);
    }
}
