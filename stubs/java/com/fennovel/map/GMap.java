/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): the Google map. The
 * Google Maps renderer can't be had here, so this map keeps the camera (centre, zoom), markers,
 * circles and the phone's position that the app sets, calls the app back as the SDK would, and
 * draws them in Web Mercator on a plain background (no tiles). Drag pans, double tap zooms in,
 * a tap on a marker reaches the OnMarkerClickListener.
 */
package com.fennovel.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.map.inft.Map;
import com.fennovel.map.inft.MapChange;
import com.fennovel.map.inft.MyCameraUpdate;
import com.fennovel.map.inft.MyCircleOverlay;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.inft.MyLatLngBounds;
import com.fennovel.map.inft.MyLocation;
import com.fennovel.map.inft.MyMarker;
import com.fennovel.map.inft.MyMarkerOptions;
import com.fennovel.map.inft.MyProjection;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GMap extends Map {

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;
    /** location() 至少放大到这一级 */
    private static final float LOCATION_ZOOM = 16f;
    /** 基站定位精度圆的半径（米） */
    private static final double LBS_RADIUS_METERS = 500d;
    private static final double EARTH_RADIUS_METERS = 6378137d;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<MyMarker> mMarkers = new ArrayList<>();
    private final List<MyCircleOverlay> mCircles = new ArrayList<>();
    private MapSurface mView;
    private boolean mReady;
    private double mLatitude;
    private double mLongitude;
    private float mZoom = MIN_ZOOM;
    private MyLatLng mPhone;
    private boolean mShowPhone;
    private View mPanoramaView;

    private OnMapStatusChangeCallBack mStatusCallback;
    private OnMarkerClickListener mMarkerClickListener;
    private OnLocationListener mLocationListener;
    private OnPanoramaReadyCallback mPanoramaCallback;

    @Override
    public View getMap(Context host, View container, Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = host.getApplicationContext();
        }
        // 镜头不随 savedInstanceState 恢复：重建后从默认镜头开始
        mView = new MapSurface(host);
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mView;
    }

    @Override
    public void setOnMapReadyCallback(final OnMapReadyCallback callback) {
        // 同 Google 的 getMapAsync：稍后在主线程回调
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                mReady = true;
                callback.onMapReady();
            }
        });
    }

    @Override
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (mView == null) {
            return;
        }
        // View 挂到窗口并布局后回调一次
        mView.post(new Runnable() {
            @Override
            public void run() {
                if (mReady) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    @Override
    public void setOnMapStatusChangeCallBack(OnMapStatusChangeCallBack callback) {
        mStatusCallback = callback;
    }

    @Override
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    @Override
    public void setOnLocationListener(OnLocationListener listener) {
        mLocationListener = listener;
    }

    @Override
    public void myLocation() {
        if (mContext == null) {
            return;
        }
        // 稍后查，这样之后才设的 OnLocationListener 也能收到
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new MyLocation(mContext, new OnLocationListener() {
                    @Override
                    public void onLocationResult(MyLatLng latLng, String address) {
                        mPhone = latLng;
                        redraw();
                        if (mLocationListener != null) {
                            mLocationListener.onLocationResult(latLng, address);
                        }
                    }
                }).onLocation(AppUtil.getLanguageCountry());
            }
        });
    }

    @Override
    public void setIsShowPhone(boolean show) {
        mShowPhone = show;
        redraw();
    }

    @Override
    public boolean isNull() {
        return !mReady;
    }

    /** 没有单独的导航引擎：地图就绪即可用 */
    @Override
    public boolean isNaviInited() {
        return mReady;
    }

    @Override
    public void hideZoomControls() {
        // 这个地图 View 本身不带缩放按钮，没有可隐藏的
    }

    @Override
    public void location(MyLatLng latLng) {
        if (latLng == null) {
            return;
        }
        moveCamera(latLng.latitude, latLng.longitude, Math.max(mZoom, LOCATION_ZOOM));
    }

    @Override
    public MyProjection getProjection() {
        return new MyProjection(mReady ? projection() : null);
    }

    @Override
    public MyLatLngBounds getLatLngBounds() {
        Projection projection = projection();
        LatLng southwest = projection.fromScreenLocation(new Point(0, viewHeight()));
        LatLng northeast = projection.fromScreenLocation(new Point(viewWidth(), 0));
        return new MyLatLngBounds(new LatLngBounds(southwest, northeast));
    }

    @Override
    public void animateCamera(MyCameraUpdate update) {
        applyCamera(update, mZoom);
    }

    @Override
    public void animateCamera(MyCameraUpdate update, int zoom) {
        applyCamera(update, zoom);
    }

    @Override
    public float getZoom() {
        return mZoom;
    }

    @Override
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    @Override
    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    @Override
    public void zoomIn() {
        moveCamera(mLatitude, mLongitude, mZoom + 1);
    }

    @Override
    public void zoomOut() {
        moveCamera(mLatitude, mLongitude, mZoom - 1);
    }

    @Override
    public MyMarker addMarker(MyMarkerOptions options) {
        if (!mReady || options.getPosition() == null || options.getIcon() == null) {
            return null;
        }
        MyMarker marker = new MyMarker(options, new Runnable() {
            @Override
            public void run() {
                redraw();
            }
        });
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    @Override
    public MyCircleOverlay drawCircle(MyLatLng center) {
        return drawCircle(center, LBS_RADIUS_METERS);
    }

    @Override
    public MyCircleOverlay drawCircle(MyLatLng center, double radiusMeters) {
        final MyCircleOverlay[] holder = new MyCircleOverlay[1];
        holder[0] = new MyCircleOverlay(center, radiusMeters, new Runnable() {
            @Override
            public void run() {
                mCircles.remove(holder[0]);
                redraw();
            }
        });
        mCircles.add(holder[0]);
        redraw();
        return holder[0];
    }

    @Override
    public void clear() {
        // 同 Google：手机位置不属于标记，不清
        mMarkers.clear();
        mCircles.clear();
        redraw();
    }

    @Override
    public void onResume() {
        // 不在后台画图或取数据，没有要恢复的
    }

    @Override
    public void onPause() {
        // 不在后台画图或取数据，没有要暂停的
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mReady = false;
        mMarkers.clear();
        mCircles.clear();
        mStatusCallback = null;
        mMarkerClickListener = null;
        mLocationListener = null;
        mPanoramaCallback = null;
        mView = null;
    }

    @Override
    public void initPanorama(Context host, View panoramaView, Bundle savedInstanceState) {
        mPanoramaView = panoramaView;
    }

    @Override
    public void setOnPanoramaReadyCallback(OnPanoramaReadyCallback callback) {
        mPanoramaCallback = callback;
    }

    /** 街景图像的服务这里连不上，哪里都没有街景 */
    @Override
    public boolean isHavePanorama(MyLatLng latLng) {
        return false;
    }

    @Override
    public void showPanoramaView() {
        if (mPanoramaView != null) {
            mPanoramaView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPanorama(double longitude, double latitude) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPanoramaCallback != null) {
                    mPanoramaCallback.onLoadPanoramaBegin();
                    mPanoramaCallback.onLoadPanoramaError("no street-level imagery here");
                }
            }
        });
    }

    private void applyCamera(MyCameraUpdate update, float zoom) {
        if (update.target != null) {
            moveCamera(update.target.latitude, update.target.longitude, zoom);
        } else if (update.points != null && !update.points.isEmpty()) {
            fitPoints(update.points, update.padding);
        }
    }

    /** 镜头取能装下所有点的最大缩放级别，中心为这些点的外接矩形中心 */
    private void fitPoints(List<MyLatLng> points, int padding) {
        double minX = 1, maxX = 0, minY = 1, maxY = 0;
        for (MyLatLng p : points) {
            double x = worldX(p.longitude);
            double y = worldY(p.latitude);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        double width = Math.max(1, viewWidth() - 2 * padding);
        double height = Math.max(1, viewHeight() - 2 * padding);
        double scale = Math.min(width / Math.max(maxX - minX, 1e-12), height / Math.max(maxY - minY, 1e-12));
        float zoom = (float) (Math.log(scale / tileSize()) / Math.log(2));
        double centerY = (minY + maxY) / 2;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - centerY) * 2 * Math.PI)) - Math.PI / 2);
        moveCamera(latitude, ((minX + maxX) / 2) * 360d - 180d, zoom);
    }

    private void moveCamera(double latitude, double longitude, float zoom) {
        mLatitude = latitude;
        mLongitude = longitude;
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (mStatusCallback != null) {
            MapChange change = new MapChange(mZoom);
            mStatusCallback.onMapStatusChangeStart(change);
            mStatusCallback.onMapStatusChange(change);
            mStatusCallback.onMapStatusChangeFinish(change);
        }
        redraw();
    }

    private Projection projection() {
        return new Projection(new LatLng(mLatitude, mLongitude), mZoom, viewWidth(), viewHeight(), tileSize());
    }

    /** 还没布局时按屏幕大小算 */
    private int viewWidth() {
        if (mView != null && mView.getWidth() > 0) {
            return mView.getWidth();
        }
        return mContext == null ? 0 : mContext.getResources().getDisplayMetrics().widthPixels;
    }

    private int viewHeight() {
        if (mView != null && mView.getHeight() > 0) {
            return mView.getHeight();
        }
        return mContext == null ? 0 : mContext.getResources().getDisplayMetrics().heightPixels;
    }

    /** 缩放级别 0 时世界的像素宽度：256dp，同 Google */
    private float tileSize() {
        return 256f * (mContext == null ? 1f : mContext.getResources().getDisplayMetrics().density);
    }

    private static double worldX(double longitude) {
        return longitude / 360d + 0.5;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private void redraw() {
        if (mView != null) {
            mView.invalidate();
        }
    }

    /** 地图 View：纯色底，画圆、标记和手机位置 */
    private class MapSurface extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector mGestures;
        private boolean mDragging;

        MapSurface(Context context) {
            super(context);
            setBackgroundColor(0xFFE9E5DC);
            mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    MyMarker marker = markerAt(e.getX(), e.getY());
                    if (marker != null && mMarkerClickListener != null) {
                        mMarkerClickListener.onMarkerClick(marker);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    zoomIn();
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    if (!mReady) {
                        return false;
                    }
                    LatLng center = projection().fromScreenLocation(
                            new Point(Math.round(getWidth() / 2f + dx), Math.round(getHeight() / 2f + dy)));
                    mLatitude = center.latitude;
                    mLongitude = center.longitude;
                    if (mStatusCallback != null) {
                        MapChange change = new MapChange(mZoom);
                        if (!mDragging) {
                            mStatusCallback.onMapStatusChangeStart(change);
                        }
                        mStatusCallback.onMapStatusChange(change);
                    }
                    mDragging = true;
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mGestures.onTouchEvent(event);
            int action = event.getActionMasked();
            if (mDragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                mDragging = false;
                if (mStatusCallback != null) {
                    mStatusCallback.onMapStatusChangeFinish(new MapChange(mZoom));
                }
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!mReady) {
                return;
            }
            Projection projection = projection();
            float density = getResources().getDisplayMetrics().density;
            double worldSize = tileSize() * Math.pow(2, mZoom);
            for (MyCircleOverlay circle : mCircles) {
                MyLatLng c = circle.getCenter();
                Point p = projection.toScreenLocation(new LatLng(c.latitude, c.longitude));
                double metersPerPixel = Math.cos(Math.toRadians(c.latitude)) * 2 * Math.PI * EARTH_RADIUS_METERS / worldSize;
                float radius = (float) (circle.getRadiusMeters() / metersPerPixel);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(0x332F80ED);
                canvas.drawCircle(p.x, p.y, radius, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(density);
                mPaint.setColor(0xFF2F80ED);
                canvas.drawCircle(p.x, p.y, radius, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            for (MyMarker marker : drawingOrder()) {
                Bitmap icon = marker.getIcon().getBitmap();
                Point p = projection.toScreenLocation(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
                // 锚点在图标底边中点，同 Google 默认
                mPaint.setAlpha(Math.round(marker.getAlpha() * 255));
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), mPaint);
            }
            mPaint.setAlpha(255);
            if (mShowPhone && mPhone != null) {
                Point p = projection.toScreenLocation(new LatLng(mPhone.latitude, mPhone.longitude));
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 8 * density, mPaint);
                mPaint.setColor(0xFF2F80ED);
                canvas.drawCircle(p.x, p.y, 6 * density, mPaint);
                if (locationString != null && !locationString.isEmpty()) {
                    mPaint.setColor(0xFF333333);
                    mPaint.setTextSize(12 * density);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(locationString, p.x, p.y - 12 * density, mPaint);
                }
            }
        }

        /** 置顶的标记画在后面（上面） */
        private List<MyMarker> drawingOrder() {
            List<MyMarker> ordered = new ArrayList<>(mMarkers);
            ordered.sort(Comparator.comparingInt(MyMarker::getZIndex));
            return ordered;
        }

        private MyMarker markerAt(float x, float y) {
            if (!mReady) {
                return null;
            }
            Projection projection = projection();
            List<MyMarker> ordered = drawingOrder();
            for (int i = ordered.size() - 1; i >= 0; i--) {
                MyMarker marker = ordered.get(i);
                Bitmap icon = marker.getIcon().getBitmap();
                Point p = projection.toScreenLocation(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
                if (x >= p.x - icon.getWidth() / 2f && x <= p.x + icon.getWidth() / 2f
                        && y >= p.y - icon.getHeight() && y <= p.y) {
                    return marker;
                }
            }
            return null;
        }
    }
}
