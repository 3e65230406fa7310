// Stand-in for lzy ImagePicker (the maker's localized fork is not served): only the crop-frame shape setting; this stand-in does not crop.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
