/*
 * Builds an overlay of map buttons in code. A right column holds the street-view check box, the
 * camera button, the locate button and zoom in/out; a left column holds the refresh button. Taps
 * are passed to callbacks that the page registers, and each tap is ignored while its callback is
 * null. The zoom buttons instead act on the Map directly and then run controlZoom, so their
 * enabled state follows the new level. They do nothing until setMap has received a usable map.
 * getChildViewTotalHeight lets a page size its bottom panel against the columns, even before
 * layout.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.map.inft.Map;

/**
 * 盖在地图上的控制按钮：右下一列是街景开关、摄像头、定位、放大、缩小，左下是刷新。
 * 整个 View 铺满地图，调它的 padding 就能把按钮挪到底部面板上面；空白处不接收触摸，地图照常可拖。
 */
public class MapControlView extends FrameLayout {

    /** 左右 padding 和默认底部 padding（px，第一次建 View 时按屏幕密度算） */
    public static int DEFAULTPADDING;
    public static int DEFAULTPADDINGBOTTOM;

    public interface CameraClickCallback {
        void CameraClick();
    }

    public interface LocationCallback {
        void location();
    }

    public interface RefreshCallback {
        void refresh();
    }

    public interface PanoramaCallback {
        void openPanorama();

        void closePanorama();
    }

    /** 街景开关所在的格子 */
    public View panoramaParent;
    /** 刷新按钮，默认隐藏 */
    public View mIv_loading;

    private final LinearLayout mRightColumn;
    private final LinearLayout mLeftColumn;
    private final CheckBox mPanoramaControl;
    private final View mCameraParent;
    private final TextView mZoomIn;
    private final TextView mZoomOut;

    private Map mMap;
    private CameraClickCallback mCameraClickCallback;
    private LocationCallback mLocationCallback;
    private RefreshCallback mRefreshCallback;
    private PanoramaCallback mPanoramaCallback;

    public MapControlView(Context context) {
        this(context, null);
    }

    public MapControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each new instance rewrites these statics. For example, at density 3.0, 10 dp gives 30 px
        // and 20 dp gives 60 px.
        DEFAULTPADDING = dp(10);
        DEFAULTPADDINGBOTTOM = dp(20);
        // The top padding of 6 is raw pixels, not dp.
        setPadding(DEFAULTPADDING, 6, DEFAULTPADDING, DEFAULTPADDINGBOTTOM);
        LanguageUtil language = LanguageUtil.getInstance();

        // Each column is anchored to a bottom corner inside the padding. Buttons stack top to
        // bottom in the order addButton is called, so zoom-out ends up lowest on the right.
        mRightColumn = column();
        addView(mRightColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        mLeftColumn = column();
        addView(mLeftColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));

        // 街景开关：只响应用户点击，代码里 setChecked 不会再回调
        mPanoramaControl = new CheckBox(context);
        mPanoramaControl.setText(language.getString("map_street_view"));
        mPanoramaControl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Uses a click listener rather than a checked-change listener. The check box has already
        // toggled when the click listener runs, so isChecked() gives the state the user just
        // picked.
        mPanoramaControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPanoramaCallback == null) {
                    return;
                }
                if (mPanoramaControl.isChecked()) {
                    mPanoramaCallback.openPanorama();
                } else {
                    mPanoramaCallback.closePanorama();
                }
            }
        });
        // The check box is wrapped in a frame so it gets the same rounded background as the text
        // buttons. Hiding panoramaParent removes both the toggle and its top margin.
        FrameLayout panoramaBox = new FrameLayout(context);
        panoramaBox.setBackground(buttonBackground());
        panoramaBox.addView(mPanoramaControl);
        panoramaParent = panoramaBox;
        addButton(mRightColumn, panoramaParent);

        // 选中设备后由页面决定是否显示
        mCameraParent = button(language.getString("common_camera"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraClickCallback != null) {
                    mCameraClickCallback.CameraClick();
                }
            }
        });
        // Hidden by default; the page gets the view through gethome_camera_parent to show it.
        mCameraParent.setVisibility(GONE);
        addButton(mRightColumn, mCameraParent);

        addButton(mRightColumn, button("\u25CE", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationCallback != null) {
                    mLocationCallback.location();
                }
            }
        }));
        mZoomIn = button("+", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Map whose isNull() returns true is treated the same as a null map, just as in
                // controlZoom.
                if (mMap != null && !mMap.isNull()) {
                    mMap.zoomIn();
                    controlZoom();
                }
            }
        });
        addButton(mRightColumn, mZoomIn);
        mZoomOut = button("\u2212", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null && !mMap.isNull()) {
                    mMap.zoomOut();
                    controlZoom();
                }
            }
        });
        addButton(mRightColumn, mZoomOut);

        mIv_loading = button("\u27F3", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshCallback != null) {
                    mRefreshCallback.refresh();
                }
            }
        });
        mIv_loading.setVisibility(GONE);
        addButton(mLeftColumn, mIv_loading);
    }

    /** 街景开关保持页面设好的显示状态 */
    public void setMap(Map map) {
        mMap = map;
        controlZoom();
    }

    /**
     * @param map          可为 null（地图还没建好）
     * @param showPanorama 是否提供街景开关
     */
    public void setMap(Map map, boolean showPanorama) {
        // Sets visibility before setMap, so the toggle is shown or hidden even when map is null
        // and controlZoom returns early.
        panoramaParent.setVisibility(showPanorama ? VISIBLE : GONE);
        setMap(map);
    }

    /** 按地图当前缩放级别启用/停用放大、缩小按钮 */
    public void controlZoom() {
        // Without a usable map, the buttons keep their current state, which starts out enabled.
        if (mMap == null || mMap.isNull()) {
            return;
        }
        float zoom = mMap.getZoom();
        // Example: at zoom 19 with a maximum of 19, zoom-in is disabled and dimmed to 40% alpha.
        // Zoom-out stays enabled as long as the minimum is below 19.
        setEnabledLook(mZoomIn, zoom < mMap.getMaxZoomLevel());
        setEnabledLook(mZoomOut, zoom > mMap.getMinZoomLevel());
    }

    public View gethome_camera_parent() {
        return mCameraParent;
    }

    public CompoundButton getPanoramaControl() {
        return mPanoramaControl;
    }

    /** 按钮列的高度（两列取高的） */
    public int getChildViewTotalHeight() {
        // The result includes each column's button top margins but not this view's own padding.
        return Math.max(columnHeight(mRightColumn), columnHeight(mLeftColumn));
    }

    public void setOnCmameraClickCallback(CameraClickCallback callback) {
        mCameraClickCallback = callback;
    }

    public void setLocationCallback(LocationCallback callback) {
        mLocationCallback = callback;
    }

    public void setRefreshCallback(RefreshCallback callback) {
        mRefreshCallback = callback;
    }

    public void setPanoramaCallback(PanoramaCallback callback) {
        mPanoramaCallback = callback;
    }

    private int columnHeight(LinearLayout column) {
        // A height of zero means the column has not been measured yet, so it is measured with
        // unconstrained specs to get its natural height. A left column whose only button is hidden
        // measures 0, and then the right column decides the result.
        if (column.getMeasuredHeight() == 0) {
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            column.measure(spec, spec);
        }
        return column.getMeasuredHeight();
    }

    private LinearLayout column() {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        return column;
    }

    /**
     * Text buttons are at least 40 dp in each direction, with 6 dp of side padding, and each gets
     * its own background drawable.
     */
    private TextView button(String text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setTextColor(0xFF333333);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(dp(40));
        button.setMinHeight(dp(40));
        button.setPadding(dp(6), 0, dp(6), 0);
        button.setBackground(buttonBackground());
        button.setOnClickListener(listener);
        return button;
    }

    private void addButton(LinearLayout column, View button) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds 8 dp above every button, including the first, so each column starts with a gap.
        params.topMargin = dp(8);
        column.addView(button, params);
    }

    private GradientDrawable buttonBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(dp(4));
        // The stroke width is one raw pixel, not dp.
        background.setStroke(1, 0xFFCCCCCC);
        return background;
    }

    private static void setEnabledLook(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel, for example 10 dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
