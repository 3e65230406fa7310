/*
 * Renders a vehicle marker as a vertical stack: an optional name label above an icon that is
 * rotated to the heading. The icon is either a colour-coded arrow drawn in code or a bitmap looked
 * up by URL. A URL is read only from a process-wide LRU cache; on a miss, a download runs on one
 * shared daemon thread while the current icon stays in place. The cache, the pending set and the
 * executor are static, so all markers share them. The constructor sets the online arrow, so every
 * new marker starts with an icon.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 地图车标：上面是名字标签，下面是车头朝向的图标。做成标记时取它当时的画面
 * （MapFactory.buildMyBitmapDescriptor），所以网络图标只能从缓存里同步取：还没缓存时先用内置图标，
 * 同时在后台下载，下一次刷新车标时就用上。
 */
public class MarkerView extends LinearLayout {

    /** 内置图标（代码画的箭头，按状态着色） */
    public static final int mOffineDevice = 1;
    public static final int mStaticDevice = 2;
    public static final int mIdlingDevice = 3;
    public static final int mOnlineDevice = 4;

    /**
     * The capacity of 64 counts entries, not bytes, because sizeOf is not overridden. So 64
     * bitmaps of any size are kept.
     */
    private static final LruCache<String, Bitmap> sIconCache = new LruCache<>(64);
    /**
     * Synchronized because the calling thread adds URLs while the loader thread removes them.
     */
    private static final Set<String> sLoading = Collections.synchronizedSet(new HashSet<String>());
    /**
     * One thread, so downloads run one at a time in the order they were queued. As a daemon thread
     * it does not keep the process alive.
     */
    private static final ExecutorService sLoader = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "marker-icon");
        thread.setDaemon(true);
        return thread;
    });

    private final TextView mLabel;
    private final ImageView mIcon;

    public MarkerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLabel.setSingleLine(true);
        mLabel.setPadding(dp(6), dp(2), dp(6), dp(2));
        mLabel.setVisibility(GONE);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mIcon = new ImageView(context);
        // CENTER draws the image at its own size without scaling, so setIconSide only changes the
        // box around it.
        mIcon.setScaleType(ImageView.ScaleType.CENTER);
        addView(mIcon, new LayoutParams(dp(32), dp(32)));
        setIcon(mOnlineDevice);
    }

    /** 内置图标：mOffineDevice / mStaticDevice / mIdlingDevice / mOnlineDevice */
    public void setIcon(int builtInIcon) {
        int color;
        switch (builtInIcon) {
            case mOffineDevice:
                color = 0xFF919191;
                break;
            case mStaticDevice:
                color = 0xFFFF4151;
                break;
            case mIdlingDevice:
                color = 0xFFF5A623;
                break;
            // Any value outside the four constants, including mOnlineDevice, gets the green arrow.
            default:
                color = 0xFF56C332;
                break;
        }
        // A 24 dp arrow inside a 32 dp box leaves room for the corners when the box is rotated.
        mIcon.setImageDrawable(new ArrowDrawable(color, dp(24)));
        setIconSide(dp(32));
    }

    /** 网络图标：已缓存时马上换上，否则保留当前图标并在后台下载 */
    public void setIcon(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // LruCache methods are synchronized, so this read can run alongside the loader thread's
        // put.
        Bitmap bitmap = sIconCache.get(url);
        if (bitmap != null) {
            mIcon.setImageBitmap(bitmap);
            // The box becomes a square of the bitmap's larger side, for example 48×64 px gives
            // 64×64.
            setIconSide(Math.max(bitmap.getWidth(), bitmap.getHeight()));
            return;
        }
        // Read here on the calling thread, because the lambda runs on the loader thread.
        final int densityDpi = getResources().getDisplayMetrics().densityDpi;
        // add returns false while the same URL is already pending, so repeated calls during a
        // download queue only one task.
        if (sLoading.add(url)) {
            sLoader.execute(() -> {
                try {
                    Bitmap loaded = download(url);
                    if (loaded != null) {
                        // 图标按屏幕宽度选过尺寸（_2/_3），按像素原样显示
                        loaded.setDensity(densityDpi);
                        sIconCache.put(url, loaded);
                    }
                } finally {
                    // Removed in finally, so a download that failed or threw can be retried by a
                    // later setIcon(String) call. The view picks up the bitmap only on such a
                    // later call.
                    sLoading.remove(url);
                }
            });
        }
    }

    /**
     * @param label      名字
     * @param bgDrawable 标签背景，0 为没有
     * @param colorRes   文字颜色
     */
    public void setMarkerContent(String label, int bgDrawable, int colorRes) {
        mLabel.setText(label == null ? "" : label);
        // colorRes is a colour resource id, not a colour value.
        mLabel.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        if (bgDrawable == 0) {
            mLabel.setBackground(null);
        } else {
            mLabel.setBackgroundResource(bgDrawable);
        }
        mLabel.setVisibility(VISIBLE);
    }

    /** 车头方向，0 为正北，顺时针 */
    public void setDegree(int degree) {
        // Rotates only the icon, around its centre; the label stays upright.
        mIcon.setRotation(degree);
    }

    /** 图标区域取正方形，旋转后不被裁掉太多 */
    private void setIconSide(int side) {
        LayoutParams params = (LayoutParams) mIcon.getLayoutParams();
        params.width = side;
        params.height = side;
        mIcon.setLayoutParams(params);
    }

    /**
     * Returns null on a non-200 status, on any exception, or when the data cannot be decoded, so
     * only real bitmaps reach the cache. Connect and read each time out after 10 seconds.
     */
    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // The disconnect runs on every path, including the early non-200 return.
                connection.disconnect();
            }
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 朝上的箭头，白边 */
    private static class ArrowDrawable extends Drawable {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mColor;
        private final int mSize;
        private int mAlpha = 255;

        ArrowDrawable(int color, int size) {
            mColor = color;
            mSize = size;
        }

        @Override
        public void draw(Canvas canvas) {
            // Traces a four-point outline: the tip at top centre, the right foot at 85% width on
            // the bottom edge, a notch on the centre line at 72% height, and the left foot at 15%.
            // With 24 px bounds this gives the tip at (12,0), the feet at (20.4,24) and (3.6,24),
            // and the notch at (12,17.28).
            float w = getBounds().width();
            float h = getBounds().height();
            Path path = new Path();
            path.moveTo(getBounds().left + w / 2, getBounds().top);
            path.lineTo(getBounds().left + w * 0.85f, getBounds().bottom);
            path.lineTo(getBounds().left + w / 2, getBounds().top + h * 0.72f);
            path.lineTo(getBounds().left + w * 0.15f, getBounds().bottom);
            path.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColor);
            mPaint.setAlpha(mAlpha);
            canvas.drawPath(path, mPaint);
            // The white outline is drawn after the fill, with a stroke of size/16 but at least 1,
            // for example 24/16 = 1.5 px. Alpha is set again because setColor replaces it.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Math.max(1, mSize / 16f));
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setAlpha(mAlpha);
            canvas.drawPath(path, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            // Takes effect on the next draw, since both passes apply mAlpha.
            mAlpha = alpha;
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because everything outside the arrow is left unpainted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
