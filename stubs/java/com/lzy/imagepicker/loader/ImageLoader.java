// Stand-in for lzy ImagePicker (the maker's localized fork is not served): the loader the picker's screens use to show an image.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    /** path is a local file path or an http(s) address */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
