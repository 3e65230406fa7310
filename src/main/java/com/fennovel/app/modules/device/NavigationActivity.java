package com.fennovel.app.modules.device;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.map.inft.Map;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 导航到设备：取设备当前位置（GetLocation），显示后交给手机上的地图应用（ACTION_VIEW geo:）。
 * extras: imei。
 */
@ContentView(R.layout.device_navigation_activity)
public class NavigationActivity extends BaseActivity implements OnGetAddressCallback {

    @ViewInject(R.id.navigation_device)
    TextView mDeviceText;
    @ViewInject(R.id.navigation_position)
    TextView mPositionText;
    @ViewInject(R.id.navigation_address)
    TextView mAddressText;
    @ViewInject(R.id.navigation_start)
    Button mStartButton;

    private String mImei;
    private DeviceLocation mLocation;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("navigation_title"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImei = getIntent().getStringExtra("imei");
        mDeviceText.setText(mLanguageUtil.getString("common_imei") + ": " + mImei);
        mPositionText.setText(mLanguageUtil.getString("common_loading"));
        mStartButton.setText(mLanguageUtil.getString("navigation_start"));
        EventBus.getDefault().register(this);
        getLocation();
    }

    private void getLocation() {
        String userId = GlobalData.getUser() == null || GlobalData.getUser().id == null ? "" : GlobalData.getUser().id;
        mSProxy.Method("GetLocation", userId, mImei, "", "");
    }

    public void onEventMainThread(EventBusModel model) {
        if (!"NavigationActivity.getLocation".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            PackageModel data = model.getData();
            if (data == null) {
                return;
            }
            if (data.code != 0) {
                mPositionText.setText(RetCode.getCodeMsg(this, data.code));
                return;
            }
            if (data.isNullRecord || !(data.getData() instanceof DeviceLocation)) {
                mPositionText.setText(mLanguageUtil.getString("navigation_no_position"));
                return;
            }
            showLocation((DeviceLocation) data.getData());
        } else if (model.flag.equals(C.message.getFailureFlag("GetLocation"))) {
            handlerFailureFlag(model);
            mPositionText.setText(mLanguageUtil.getString("protocol_data_load_fail"));
        }
    }

    private void showLocation(DeviceLocation location) {
        MyLatLng latLng = location.getMyLatLng();
        if (latLng == null) {
            mPositionText.setText(mLanguageUtil.getString("navigation_no_position"));
            return;
        }
        mLocation = location;
        mPositionText.setText(String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude)
                + (location.currentTime == null || location.currentTime.isEmpty() ? "" : "\n" + location.currentTime));
        mStartButton.setEnabled(true);
        if (location.locDesc != null && !location.locDesc.trim().isEmpty()) {
            mAddressText.setText(location.locDesc.trim());
        } else {
            mAddressText.setText(mLanguageUtil.getString("navigation_address_loading"));
            Map.getAddress(this, latLng, new SPUtil(this).getString("FLAG", ""),
                    SharedPre.getInstance(this).getParseaddressoption(), SharedPre.getInstance(this).getGoogleKey(), this);
        }
    }

    @Override
    public void onGetAddress(String address) {
        if (isFinishing()) {
            return;
        }
        mAddressText.setText(address == null || address.isEmpty() ? mLanguageUtil.getString("navigation_no_address") : address);
    }

    @OnClick(R.id.navigation_start)
    public void onClick(View v) {
        if (mLocation == null) {
            return;
        }
        // geo: 用 WGS84 坐标，地图应用自己换算
        double lat = mLocation.latitudeAsDouble();
        double lng = mLocation.longitudeAsDouble();
        String label = Uri.encode(mImei == null ? "" : mImei);
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%.6f,%.6f?q=%.6f,%.6f(%s)", lat, lng, lat, lng, label));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            showToast(mLanguageUtil.getString("navigation_no_map_app"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
