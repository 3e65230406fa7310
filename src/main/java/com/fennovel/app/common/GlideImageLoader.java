/*
 * Adapts Glide to the image picker's loader interface. A path starting with "/" is loaded as a
 * File and any other value is passed to Glide as it is; a positive width and height fix the
 * decoded size.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * 图片选择器用的加载器（Glide）
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Glide refuses to start a load for a destroyed activity, so the request is skipped once
        // the activity is going away.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Object model = path != null && path.startsWith("/") ? new File(path) : path;
        RequestBuilder<?> request = Glide.with(activity).load(model);
        // With a zero or negative size, Glide sizes the image to the ImageView instead.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(imageView);
    }
}
