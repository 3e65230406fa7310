/*
 * Shows one device's position and status as a map marker plus a text block, and polls
 * "GetLocation" every 15 seconds. onCreate reads the launch extras, shows their values at once,
 * builds the map through the map factory and sends the first request. Each matching reply, success
 * or failure, schedules exactly one delayed request on a main-looper Handler, so polling is a
 * chain of single posts and not a fixed timer. Drawing needs both onMapReady and a known point,
 * and either may come first, so both paths call redraw. The buttons open the track, trace, fence,
 * command and navigation screens and pass on a subset of the extras.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.map.inft.Map;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 控制台：一台设备的位置和状态（地图 + 文字，每 15 秒 GetLocation 刷新），并从这里进入
 * 追踪、轨迹、围栏、指令（commandStatus 为 true 时）和导航。
 * extras: tripflag, imei, icon, devicename, Status, ActivationFlag, ExpireFlag, idling,
 * commandStatus (Boolean), latlng（地图坐标，可无）, userid, arraylist。
 */
@ContentView(R.layout.device_control_activity)
public class DeviceControlActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Delay from one reply to the next request: 15 * 1000 ms = 15 s.
     */
    private static final long REFRESH_MILLIS = 15 * 1000;

    @ViewInject(R.id.control_info)
    TextView mInfoText;
    @ViewInject(R.id.control_track)
    Button mTrackButton;
    @ViewInject(R.id.control_trace)
    Button mTraceButton;
    @ViewInject(R.id.control_fence)
    Button mFenceButton;
    @ViewInject(R.id.control_command)
    Button mCommandButton;
    @ViewInject(R.id.control_navigation)
    Button mNavigationButton;
    @ViewInject(R.id.control_refresh)
    Button mRefreshButton;

    /**
     * Bound to the main looper, so polling runs on the same thread as onEventMainThread and the
     * fields are only touched from that thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            getLocation();
        }
    };

    private Map mMap;
    /**
     * Set only by onMapReady; redraw returns early until then.
     */
    private boolean mMapReady;
    /**
     * Set in onDestroy, so late replies are dropped and scheduleRefresh posts nothing more.
     */
    private boolean mDestroyed;

    private Bundle mExtras;
    private String mImei;
    private String mDeviceName;
    private String mStatus;
    private String mIdling;
    private String mUserId;
    private boolean mExpired;
    private boolean mCommandEnabled;
    /** 设备位置（地图坐标） */
    private MyLatLng mPoint;
    /**
     * Null until the first successful reply; after that showInfo adds speed, idle time, time and
     * address, and redraw uses its direction.
     */
    private DeviceLocation mLocation;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_controller"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the screen starts without extras. An empty Bundle makes
        // every lookup below return null instead of throwing.
        mExtras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        mImei = mExtras.getString("imei");
        mDeviceName = mExtras.getString("devicename");
        mStatus = mExtras.getString("Status");
        mIdling = mExtras.getString("idling");
        Object userId = mExtras.getSerializable("userid");
        // Any Serializable id is turned into a string. A missing id becomes "", which is still
        // sent in every GetLocation request.
        mUserId = userId == null ? "" : userId.toString();
        mExpired = DeviceMapHelper.isExpired(mExtras.getString("ActivationFlag"), mExtras.getString("ExpireFlag"));
        // A missing or non-Boolean value counts as false and hides the command button.
        mCommandEnabled = Boolean.TRUE.equals(mExtras.getSerializable("commandStatus"));
        LatLng latLng = mExtras.getParcelable("latlng");
        if (latLng != null) {
            // The extra is already in map coordinates, so it is wrapped directly. Server points go
            // through DeviceMapHelper.toMap for conversion.
            mPoint = CommUtil.getMapFactoryInstance().buildMyLatLng(latLng.latitude, latLng.longitude);
        }
        if (mDeviceName != null && !mDeviceName.isEmpty()) {
            getNavigation().setNavTitle(mDeviceName);
        }

        mTrackButton.setText(mLanguageUtil.getString("main_list_track"));
        mTraceButton.setText(mLanguageUtil.getString("main_list_trace"));
        mFenceButton.setText(mLanguageUtil.getString("common_fence"));
        mCommandButton.setText(mLanguageUtil.getString("main_list_commond"));
        mCommandButton.setVisibility(mCommandEnabled ? View.VISIBLE : View.GONE);
        mNavigationButton.setText(mLanguageUtil.getString("common_navagation"));
        mRefreshButton.setText(mLanguageUtil.getString("control_refresh"));
        // The text is filled from the extras right away, before any reply arrives.
        showInfo();

        mMap = CommUtil.getMapFactoryInstance().buildMap();
        mMap.getMap(this, findViewById(R.id.control_map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);

        EventBus.getDefault().register(this);
        // Starts the polling chain; each reply schedules the next request.
        getLocation();
    }

    @Override
    public void onMapReady() {
        mMapReady = true;
        // A reply may already have set mPoint before the map loaded, so the marker is drawn here
        // too.
        redraw();
    }

    private void getLocation() {
        mSProxy.Method("GetLocation", mUserId, mImei, "", "");
    }

    public void onEventMainThread(EventBusModel model) {
        // Events whose caller differs are ignored and do not reschedule. This keeps replies meant
        // for other screens from driving this screen's polling.
        if (mDestroyed || !"DeviceControlActivity.getLocation".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            PackageModel data = model.getData();
            // A non-zero code shows the server message and keeps the old values. A null data
            // object changes nothing, but polling still continues.
            if (data != null && data.code != 0) {
                showToast(RetCode.getCodeMsg(this, data.code));
            } else if (data != null && !data.isNullRecord && data.getData() instanceof DeviceLocation) {
                mLocation = (DeviceLocation) data.getData();
                // Status is replaced only when non-empty and idling only when non-null, so a
                // sparse reply does not blank out values taken from the extras.
                if (mLocation.status != null && !mLocation.status.isEmpty()) {
                    mStatus = mLocation.status;
                }
                if (mLocation.idling != null) {
                    mIdling = mLocation.idling;
                }
                // A latitude or longitude of exactly 0 makes toMap return null. The last known
                // point is then kept instead of jumping to 0, 0.
                MyLatLng point = DeviceMapHelper.toMap(mLocation.latitudeAsDouble(), mLocation.longitudeAsDouble());
                if (point != null) {
                    mPoint = point;
                }
                showInfo();
                redraw();
            }
            scheduleRefresh();
        } else if (model.flag.equals(C.message.getFailureFlag("GetLocation"))) {
            log("GetLocation failed: " + model.isDataError);
            scheduleRefresh();
        }
    }

    private void scheduleRefresh() {
        // Removing first keeps at most one pending request. For example, a manual refresh reply
        // and a timer reply cannot queue two posts.
        mHandler.removeCallbacks(mRefresh);
        if (!mDestroyed) {
            mHandler.postDelayed(mRefresh, REFRESH_MILLIS);
        }
    }

    private void showInfo() {
        StringBuilder info = new StringBuilder();
        info.append(mLanguageUtil.getString("common_imei")).append(": ").append(mImei);
        info.append("\n").append(DeviceMapHelper.statusText(mStatus, mIdling));
        if (mExpired) {
            info.append("  ").append(mLanguageUtil.getString("device_expired"));
        }
        if (mLocation != null) {
            info.append("  ").append(mLocation.getSpeed());
            String idle = mLocation.getIdelTiem();
            if (!idle.isEmpty()) {
                info.append("  ").append(String.format(mLanguageUtil.getString("control_static_for"), idle));
            }
            if (mLocation.currentTime != null && !mLocation.currentTime.isEmpty()) {
                info.append("\n").append(mLocation.currentTime);
            }
            if (mLocation.locDesc != null && !mLocation.locDesc.trim().isEmpty()) {
                info.append("\n").append(mLocation.locDesc.trim());
            }
        }
        if (mPoint != null) {
            // Locale.US keeps a dot as decimal separator: a point at 22.5431, 114.0579 is shown as
            // "22.543100, 114.057900".
            info.append("\n").append(String.format(Locale.US, "%.6f, %.6f", mPoint.latitude, mPoint.longitude));
        }
        mInfoText.setText(info.toString());
    }

    private void redraw() {
        // Nothing is drawn until the map is ready and a point exists. onMapReady or a later reply
        // calls this again.
        if (!mMapReady || mMap.isNull() || mPoint == null) {
            return;
        }
        // Clearing first leaves a single device marker after each refresh.
        mMap.clear();
        // Before any reply the marker faces heading 0.
        int direction = mLocation == null ? 0 : mLocation.getDirection();
        DeviceMapHelper.addDevice(this, mMap, mPoint, mDeviceName, mStatus, mIdling, direction);
        mMap.location(mPoint);
    }

    @OnClick({R.id.control_track, R.id.control_trace, R.id.control_fence, R.id.control_command,
            R.id.control_navigation, R.id.control_refresh})
    public void onClick(View v) {
        int id = v.getId();
        Bundle bundle = new Bundle();
        if (id == R.id.control_track) {
            // Track and command are blocked for expired devices; trace, fence and navigation are
            // not.
            if (mExpired) {
                showToast(mLanguageUtil.getString("device_expired"));
                return;
            }
            bundle.putString("imei", mImei);
            bundle.putString("devicename", mDeviceName);
            bundle.putString("ActivationFlag", mExtras.getString("ActivationFlag"));
            bundle.putString("ExpireFlag", mExtras.getString("ExpireFlag"));
            Serializable list = mExtras.getSerializable("arraylist");
            if (list != null) {
                bundle.putSerializable("arraylist", list);
            }
            bundle.putSerializable("userid", mUserId);
            // A map option of 1 opens DeviceTrackActivity; any other value opens
            // DeviceTrackActivity2.
            startActivity(SharedPre.getInstance(this).getMapoption() == 1 ? DeviceTrackActivity.class
                    : DeviceTrackActivity2.class, bundle);
        } else if (id == R.id.control_trace) {
            bundle.putString("imei", mImei);
            bundle.putString("devicename", mDeviceName);
            bundle.putString("icon", mExtras.getString("icon"));
            bundle.putString("tripflag", mExtras.getString("tripflag"));
            startActivity(DevicePointActivity.class, bundle);
        } else if (id == R.id.control_fence) {
            bundle.putString("ActivationFlag", mExtras.getString("ActivationFlag"));
            bundle.putString("ExpireFlag", mExtras.getString("ExpireFlag"));
            bundle.putString("imei", mImei);
            // The fence screen gets the device's map coordinate only when the point carries one;
            // otherwise it starts without "latlng".
            if (mPoint != null && mPoint.mLatLng != null) {
                bundle.putParcelable("latlng", mPoint.mLatLng);
            }
            startActivity(FenceApplyActivity.class, bundle);
        } else if (id == R.id.control_command) {
            if (mExpired) {
                showToast(mLanguageUtil.getString("device_expired"));
                return;
            }
            bundle.putString("imei", mImei);
            bundle.putString("icon", mExtras.getString("icon"));
            startActivity(CommandActivity.class, bundle);
        } else if (id == R.id.control_navigation) {
            bundle.putString("imei", mImei);
            startActivity(NavigationActivity.class, bundle);
        } else if (id == R.id.control_refresh) {
            if (Functions.isFastClick()) {
                return;
            }
            // The queued timer post is dropped so the manual request does not overlap it. The
            // reply schedules the next one.
            mHandler.removeCallbacks(mRefresh);
            getLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        // A null token removes every pending callback and message, including mRefresh.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        mMap.onDestroy();
    }
}
