package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.inft.Map;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.inft.MyProjection;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 围栏：列出用户的电子围栏和本设备在各围栏的报警设置（GetGeoSetInfo），可开关报警
 * （AddOrDeleteGeozoneAlarm）、选进/出围栏报警（SaveGeoAlarmSet）、删除围栏（DeleteGeozone），
 * 以设备位置（或地图中心）为圆心新建圆形围栏并对本设备开启报警（GeoSave）。
 * 围栏画在地图上。已过期的设备只能查看。
 * extras: ActivationFlag, ExpireFlag, imei, latlng（设备位置，地图坐标，可无）。
 */
@ContentView(R.layout.device_fence_activity)
public class FenceApplyActivity extends BaseActivity implements OnMapReadyCallback {

    private static final String DEFAULT_RADIUS = "500";
    private static final String FILTER_IN = "in";
    private static final String FILTER_OUT = "out";
    private static final String FILTER_BOTH = "in,out";

    @ViewInject(R.id.fence_form)
    View mForm;
    @ViewInject(R.id.fence_name)
    EditText mNameEdit;
    @ViewInject(R.id.fence_radius)
    EditText mRadiusEdit;
    @ViewInject(R.id.fence_save)
    Button mSaveButton;
    @ViewInject(R.id.fence_hint)
    TextView mHintText;
    @ViewInject(R.id.fence_list)
    ListView mListView;

    private Map mMap;
    private View mMapView;
    private boolean mMapReady;

    private String mImei;
    private String mUserId;
    private boolean mExpired;
    /** 设备位置（地图坐标），可为 null */
    private MyLatLng mDevicePoint;
    private final List<GEOBean> mFences = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_fence"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        mImei = extras.getString("imei");
        mUserId = GlobalData.getUser() == null || GlobalData.getUser().id == null ? "" : GlobalData.getUser().id;
        mExpired = DeviceMapHelper.isExpired(extras.getString("ActivationFlag"), extras.getString("ExpireFlag"));
        LatLng latLng = extras.getParcelable("latlng");
        if (latLng != null) {
            mDevicePoint = CommUtil.getMapFactoryInstance().buildMyLatLng(latLng.latitude, latLng.longitude);
        }

        mNameEdit.setHint(mLanguageUtil.getString("fence_name_hint"));
        mRadiusEdit.setHint(mLanguageUtil.getString("fence_radius_hint"));
        mRadiusEdit.setText(DEFAULT_RADIUS);
        mSaveButton.setText(mLanguageUtil.getString("fence_add"));
        if (mExpired) {
            mForm.setVisibility(View.GONE);
            mHintText.setText(mLanguageUtil.getString("device_expired"));
        } else {
            mHintText.setText(mLanguageUtil.getString(mDevicePoint != null ? "fence_center_device" : "fence_center_map"));
        }
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFenceMenu(mFences.get(position));
            }
        });

        mMap = CommUtil.getMapFactoryInstance().buildMap();
        mMapView = mMap.getMap(this, findViewById(R.id.fence_map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);

        EventBus.getDefault().register(this);
        getGeoSetInfo();
    }

    @Override
    public void onMapReady() {
        mMapReady = true;
        if (mDevicePoint != null) {
            mMap.location(mDevicePoint);
        }
        redraw();
    }

    // ---------------------------------------------------------------- requests

    private void getGeoSetInfo() {
        showProgressDialog(mLanguageUtil.getString("common_loading"));
        mSProxy.Method("GetGeoSetInfo", mUserId, mImei);
    }

    private void geoSave(String name, String geom, String radius, String scale) {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("GeoSave", mUserId, mImei, name, Constant.MAP_TYPE, geom, radius, "1", scale, "", FILTER_BOTH);
    }

    private void addOrDeleteGeozoneAlarm(GEOBean fence, String status) {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("AddOrDeleteGeozoneAlarm", mImei, fence.geoId, status);
    }

    private void saveGeoAlarmSet(GEOBean fence, String filter) {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("SaveGeoAlarmSet", mImei, fence.geoId, filter, "1");
    }

    private void deleteGeozone(GEOBean fence) {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("DeleteGeozone", fence.geoId);
    }

    // ---------------------------------------------------------------- replies

    public void onEventMainThread(EventBusModel model) {
        if (model.caller == null || !model.caller.startsWith("FenceApplyActivity.")) {
            return;
        }
        String method = model.caller.substring("FenceApplyActivity.".length());
        // 请求方法名首字母大写即 ServiceApi 的名字
        String api = method.isEmpty() ? "" : Character.toUpperCase(method.charAt(0)) + method.substring(1);
        if (model.flag.equals(C.message.getFailureFlag(api))) {
            handlerFailureFlag(model);
            return;
        }
        if (!model.flag.equals(C.message.getSuccessFlag(api))) {
            return;
        }
        closeProgressDialog();
        PackageModel data = model.getData();
        if (data == null) {
            return;
        }
        if (data.code != 0) {
            showToast(RetCode.getCodeMsg(this, data.code));
            return;
        }
        if ("GetGeoSetInfo".equals(api)) {
            showFences(data.isNullRecord ? null : data.getData());
        } else {
            // 新建、开关、删除成功后重新取列表
            showToast(mLanguageUtil.getString("fence_saved"));
            if ("GeoSave".equals(api)) {
                mNameEdit.setText("");
            }
            getGeoSetInfo();
        }
    }

    private void showFences(Object value) {
        mFences.clear();
        mAdapter.clear();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof GEOBean) {
                    GEOBean fence = (GEOBean) item;
                    mFences.add(fence);
                    mAdapter.add(fenceText(fence));
                }
            }
        }
        if (mFences.isEmpty()) {
            mHintText.setText(mLanguageUtil.getString("fence_none"));
        } else if (!mExpired) {
            mHintText.setText(mLanguageUtil.getString(mDevicePoint != null ? "fence_center_device" : "fence_center_map"));
        }
        mAdapter.notifyDataSetChanged();
        redraw();
    }

    private String fenceText(GEOBean fence) {
        String alarm = "1".equals(fence.status)
                ? mLanguageUtil.getString("fence_alarm_on") + " (" + filterText(fence.filterParameters) + ")"
                : mLanguageUtil.getString("fence_alarm_off");
        return fence.geoname + "  " + (fence.radius == null ? "" : fence.radius + "m") + "\n" + alarm;
    }

    private String filterText(String filter) {
        if (filter == null || filter.isEmpty() || (filter.contains(FILTER_IN) && filter.contains(FILTER_OUT))) {
            return mLanguageUtil.getString("fence_alarm_in_out");
        } else if (filter.contains(FILTER_OUT)) {
            return mLanguageUtil.getString("fence_alarm_out");
        }
        return mLanguageUtil.getString("fence_alarm_in");
    }

    // ---------------------------------------------------------------- actions

    @OnClick(R.id.fence_save)
    public void onClick(View v) {
        String name = mNameEdit.getText().toString().trim();
        String radius = mRadiusEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(mLanguageUtil.getString("fence_name_hint"));
            return;
        }
        int meters;
        try {
            meters = Integer.parseInt(radius);
        } catch (NumberFormatException e) {
            meters = 0;
        }
        if (meters <= 0) {
            showToast(mLanguageUtil.getString("fence_radius_hint"));
            return;
        }
        MyLatLng center = mDevicePoint != null ? mDevicePoint : mapCenter();
        if (center == null) {
            showToast(mLanguageUtil.getString("fence_no_center"));
            return;
        }
        // 服务器存 GPS 坐标
        MyLatLng gps = center.convertBaiduToGPS(center);
        String geom = String.format(Locale.US, "%.6f,%.6f", gps.latitude, gps.longitude);
        String scale = mMapReady ? String.valueOf(Math.round(mMap.getZoom())) : "";
        geoSave(name, geom, String.valueOf(meters), scale);
    }

    private MyLatLng mapCenter() {
        if (!mMapReady || mMap.isNull() || mMapView == null || mMapView.getWidth() == 0) {
            return null;
        }
        MyProjection projection = mMap.getProjection();
        return projection.fromScreenLocation(new Point(mMapView.getWidth() / 2, mMapView.getHeight() / 2));
    }

    private void showFenceMenu(final GEOBean fence) {
        final boolean on = "1".equals(fence.status);
        List<String> items = new ArrayList<>();
        items.add(mLanguageUtil.getString("fence_show_on_map"));
        if (!mExpired) {
            items.add(mLanguageUtil.getString(on ? "fence_alarm_turn_off" : "fence_alarm_turn_on"));
            items.add(mLanguageUtil.getString("fence_alarm_in"));
            items.add(mLanguageUtil.getString("fence_alarm_out"));
            items.add(mLanguageUtil.getString("fence_alarm_in_out"));
            items.add(mLanguageUtil.getString("fence_delete"));
        }
        new AlertDialog.Builder(this)
                .setTitle(fence.geoname)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                showOnMap(fence);
                                break;
                            case 1:
                                addOrDeleteGeozoneAlarm(fence, on ? "0" : "1");
                                break;
                            case 2:
                                saveGeoAlarmSet(fence, FILTER_IN);
                                break;
                            case 3:
                                saveGeoAlarmSet(fence, FILTER_OUT);
                                break;
                            case 4:
                                saveGeoAlarmSet(fence, FILTER_BOTH);
                                break;
                            case 5:
                                confirmDelete(fence);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    private void confirmDelete(final GEOBean fence) {
        new AlertDialog.Builder(this)
                .setTitle(fence.geoname)
                .setMessage(mLanguageUtil.getString("fence_delete_confirm"))
                .setNegativeButton(mLanguageUtil.getString("common_cancel_text"), null)
                .setPositiveButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGeozone(fence);
                    }
                })
                .show();
    }

    private void showOnMap(GEOBean fence) {
        MyLatLng center = DeviceMapHelper.toMap(fence.latitude(), fence.longitude());
        if (center == null || !mMapReady || mMap.isNull()) {
            return;
        }
        mMap.location(center);
    }

    /** 围栏：圆 + 名字；设备位置 */
    private void redraw() {
        if (!mMapReady || mMap.isNull()) {
            return;
        }
        mMap.clear();
        List<MyLatLng> all = new ArrayList<>();
        for (GEOBean fence : mFences) {
            MyLatLng center = DeviceMapHelper.toMap(fence.latitude(), fence.longitude());
            if (center == null) {
                continue;
            }
            all.add(center);
            mMap.drawCircle(center, Double.parseDouble(fence.radius));
            DeviceMapHelper.addDot(this, mMap, center, "1".equals(fence.status) ? 0xFFFF4151 : 0xFF919191, fence.geoname);
        }
        if (mDevicePoint != null) {
            all.add(mDevicePoint);
            DeviceMapHelper.addDot(this, mMap, mDevicePoint, 0xFF2F80ED, mImei);
        }
        if (!all.isEmpty()) {
            MapUtil.setLatLngBounds(all, mMap, true);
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
        EventBus.getDefault().unregister(this);
        mMap.onDestroy();
    }
}
