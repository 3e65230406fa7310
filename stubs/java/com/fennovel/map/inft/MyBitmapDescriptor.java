/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): a marker icon, the
 * picture of a view taken when it is built (later changes of the view are not seen).
 */
package com.fennovel.map.inft;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class MyBitmapDescriptor {

    private final Bitmap mBitmap;

    public MyBitmapDescriptor(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(mBitmap));
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
