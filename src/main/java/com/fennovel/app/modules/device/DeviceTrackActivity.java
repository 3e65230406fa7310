package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.map.inft.Map;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 追踪：实时跟踪一台设备。先取当前位置（GetLocation），之后每 10 秒取打开以来的新轨迹点
 * （TrackByCurrentTime），在地图上画走过的点和设备，下方列出各点。设备列表（arraylist）
 * 多于一台时可切换跟踪的设备。
 * extras: imei, devicename, speedType, ActivationFlag, ExpireFlag, arraylist (List<Device>), userid。
 * 地图选项为 Google 时用本页，其他地图用 DeviceTrackActivity2。
 */
@ContentView(R.layout.device_track_activity)
public class DeviceTrackActivity extends BaseActivity implements OnMapReadyCallback {

    private static final long POLL_MILLIS = 10 * 1000;
    /** 列表和地图最多保留的点数 */
    private static final int MAX_POINTS = 500;
    /** caller 取声明请求方法的类名（子类 DeviceTrackActivity2 也是这个） */
    private static final String CALLER = "DeviceTrackActivity.";

    @ViewInject(R.id.track_device_spinner)
    Spinner mDeviceSpinner;
    @ViewInject(R.id.track_info)
    TextView mInfoText;
    @ViewInject(R.id.track_points)
    ListView mPointList;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            trackByCurrentTime();
        }
    };

    private Map mMap;
    private boolean mMapReady;
    private boolean mDestroyed;

    private String mUserId;
    private String mImei;
    private String mDeviceName;
    private String mSpeedType;
    private List<Device> mDevices;

    /** 已画的轨迹点，旧的在前 */
    private final List<Track> mTracks = new ArrayList<>();
    private DeviceLocation mLocation;
    /** 下次取轨迹的开始时间：上次最后一点的时间 */
    private String mStartTime;
    private ArrayAdapter<String> mPointAdapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        mImei = extras.getString("imei");
        mDeviceName = extras.getString("devicename");
        mSpeedType = extras.getString("speedType");
        Object userId = extras.getSerializable("userid");
        mUserId = userId == null ? "" : userId.toString();
        Object list = extras.getSerializable("arraylist");
        mDevices = list instanceof List ? (List<Device>) list : new ArrayList<Device>();
        if (DeviceMapHelper.isExpired(extras.getString("ActivationFlag"), extras.getString("ExpireFlag"))) {
            showToast(mLanguageUtil.getString("device_expired"));
            finish();
            return;
        }
        getNavigation().setNavTitle(title());
        mPointAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mPointList.setAdapter(mPointAdapter);
        mInfoText.setText(mLanguageUtil.getString("common_loading"));
        initDeviceSpinner();

        mMap = CommUtil.getMapFactoryInstance().buildMap();
        mMap.getMap(this, findViewById(R.id.track_map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);

        EventBus.getDefault().register(this);
        startTracking();
    }

    private String title() {
        String title = mLanguageUtil.getString("main_list_track");
        return mDeviceName == null || mDeviceName.isEmpty() ? title : title + " - " + mDeviceName;
    }

    private void initDeviceSpinner() {
        if (mDevices.size() < 2) {
            return;
        }
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < mDevices.size(); i++) {
            Device device = mDevices.get(i);
            names.add(device.deviceName == null || device.deviceName.isEmpty() ? device.imei : device.deviceName);
            if (device.imei != null && device.imei.equals(mImei)) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDeviceSpinner.setAdapter(adapter);
        mDeviceSpinner.setSelection(selected, false);
        mDeviceSpinner.setVisibility(View.VISIBLE);
        mDeviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Device device = mDevices.get(position);
                if (device.imei == null || device.imei.equals(mImei)) {
                    return;
                }
                if (DeviceMapHelper.isExpired(device.activationFlag, device.expireFlag)) {
                    showToast(mLanguageUtil.getString("device_expired"));
                    return;
                }
                mImei = device.imei;
                mDeviceName = device.deviceName;
                mSpeedType = device.speedType;
                getNavigation().setNavTitle(title());
                startTracking();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** 从头跟踪当前 mImei：清掉旧点，先取当前位置 */
    private void startTracking() {
        mHandler.removeCallbacks(mPoll);
        mTracks.clear();
        mLocation = null;
        mStartTime = DeviceMapHelper.now();
        mPointAdapter.clear();
        redraw();
        getLocation();
    }

    private void getLocation() {
        mSProxy.Method("GetLocation", mUserId, mImei, "", "");
    }

    private void trackByCurrentTime() {
        mSProxy.Method("TrackByCurrentTime", mImei, mStartTime, DeviceMapHelper.now());
    }

    private void scheduleNext() {
        mHandler.removeCallbacks(mPoll);
        if (!mDestroyed) {
            mHandler.postDelayed(mPoll, POLL_MILLIS);
        }
    }

    @Override
    public void onMapReady() {
        mMapReady = true;
        redraw();
    }

    public void onEventMainThread(EventBusModel model) {
        if (mDestroyed || model.caller == null || !model.caller.startsWith(CALLER)) {
            return;
        }
        String method = model.caller.substring(CALLER.length());
        String api = "getLocation".equals(method) ? "GetLocation" : "trackByCurrentTime".equals(method) ? "TrackByCurrentTime" : null;
        if (api == null) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag(api))) {
            PackageModel data = model.getData();
            if (data != null && data.code != 0) {
                mInfoText.setText(RetCode.getCodeMsg(this, data.code));
            } else if (data != null && !data.isNullRecord && data.getData() instanceof DeviceLocation) {
                onLocation((DeviceLocation) data.getData());
            } else if (mLocation == null && "GetLocation".equals(api)) {
                mInfoText.setText(mLanguageUtil.getString("track_no_position"));
            }
            scheduleNext();
        } else if (model.flag.equals(C.message.getFailureFlag(api))) {
            updateInfoError(model);
            scheduleNext();
        }
    }

    private void updateInfoError(EventBusModel model) {
        if (mLocation == null) {
            mInfoText.setText(mLanguageUtil.getString("protocol_data_load_fail"));
        }
        log("track request failed: " + model.isDataError);
    }

    private void onLocation(DeviceLocation location) {
        if (location.imei != null && mImei != null && !location.imei.equals(mImei)) {
            return;
        }
        mLocation = location;
        if (location.gpsPoint != null) {
            for (Track track : location.gpsPoint) {
                if (track == null || track.myLatLng() == null) {
                    continue;
                }
                // 开始时间含上次最后一点，重复的点跳过
                if (!mTracks.isEmpty() && track.gpsTime != null && track.gpsTime.compareTo(lastTime()) <= 0) {
                    continue;
                }
                if (mSpeedType != null && !mSpeedType.isEmpty()) {
                    track.speedType = mSpeedType;
                }
                mTracks.add(track);
            }
            while (mTracks.size() > MAX_POINTS) {
                mTracks.remove(0);
            }
            if (!mTracks.isEmpty() && !lastTime().isEmpty()) {
                mStartTime = lastTime();
            }
        }
        showInfo();
        showPointList();
        redraw();
    }

    private String lastTime() {
        String time = mTracks.get(mTracks.size() - 1).gpsTime;
        return time == null ? "" : time;
    }

    private void showInfo() {
        StringBuilder info = new StringBuilder();
        info.append(DeviceMapHelper.statusText(mLocation.status, mLocation.idling));
        if (mSpeedType != null && !mSpeedType.isEmpty()) {
            mLocation.speedType = mSpeedType;
        }
        info.append("  ").append(mLocation.getSpeed());
        if (mLocation.currentTime != null && !mLocation.currentTime.isEmpty()) {
            info.append("\n").append(mLocation.currentTime);
        }
        MyLatLng latLng = mLocation.getMyLatLng();
        if (latLng != null) {
            info.append("\n").append(String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude));
        }
        if (mLocation.locDesc != null && !mLocation.locDesc.trim().isEmpty()) {
            info.append("\n").append(mLocation.locDesc.trim());
        }
        mInfoText.setText(info.toString());
    }

    /** 新的点在上 */
    private void showPointList() {
        mPointAdapter.clear();
        for (int i = mTracks.size() - 1; i >= 0; i--) {
            Track track = mTracks.get(i);
            mPointAdapter.add(String.format(Locale.US, "%s  %s\n%.6f, %.6f", track.gpsTime, track.getSpeed(), track.lat, track.lng));
        }
        mPointAdapter.notifyDataSetChanged();
    }

    private void redraw() {
        if (!mMapReady || mMap == null || mMap.isNull()) {
            return;
        }
        mMap.clear();
        for (Track track : mTracks) {
            DeviceMapHelper.addDot(this, mMap, DeviceMapHelper.toMap(track.lat, track.lng), 0xFF2F80ED, null);
        }
        MyLatLng current = null;
        if (mLocation != null) {
            current = DeviceMapHelper.toMap(mLocation.latitudeAsDouble(), mLocation.longitudeAsDouble());
        }
        if (current == null && !mTracks.isEmpty()) {
            Track last = mTracks.get(mTracks.size() - 1);
            current = DeviceMapHelper.toMap(last.lat, last.lng);
        }
        if (current != null) {
            String status = mLocation == null ? "2" : mLocation.status;
            String idling = mLocation == null ? null : mLocation.idling;
            int direction = mLocation == null ? 0 : mLocation.getDirection();
            DeviceMapHelper.addDevice(this, mMap, current, mDeviceName, status, idling, direction);
            // 镜头跟着设备走
            mMap.location(current);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMap != null) {
            mMap.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMap != null) {
            mMap.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mMap != null) {
            mMap.onDestroy();
        }
    }
}
