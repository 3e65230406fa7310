/*
 * Lets the user edit a device's VIN, vehicle brand and vehicle model and send them to the server.
 * getIntentDatas reads the IMEI and an EditBean from the launching intent. initViews labels the
 * screen and pre-fills the three fields from that bean. The save button sends UpdateDeviceInfo
 * through mSProxy with the edited fields plus the bean's other values as they came in. The reply
 * arrives as an EventBusModel in onEventMainThread, which either returns
 * DeviceDetailActivity.RESULTCODE and finishes or shows an error; the activity stays registered
 * with EventBus from onCreate until onDestroy.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EditBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * 编辑车辆信息
 */
@ContentView(R.layout.activity_device_edit_vehicle)
public class DeviceEditVehicleActivity extends BaseActivity {
    /**
     * Device IMEI taken from the intent extra "imei"; it is sent as the first argument of
     * UpdateDeviceInfo.
     */
    private String mImei = "";
    /**
     * Current device values from the intent; apart from the three edited fields, the request
     * passes its device, driver, SIM, icon and install values exactly as received.
     */
    public EditBean mEditBean;
    @ViewInject(R.id.tv_vin)
    TextView tv_vin;      // vin码
    @ViewInject(R.id.tv_car_vb)
    TextView tv_car_vb;   //车辆品牌
    @ViewInject(R.id.tv_vm_name)
    TextView tv_vm_name;  //车辆型号
    @ViewInject(R.id.device_edit_layout_save)
    Button mButtonSave;   //保存车辆信息按钮
    @ViewInject(R.id.device_edit_layout_vin)
    TextView device_edit_layout_vin;     // vin 输入框
    @ViewInject(R.id.device_edit_layout_car_vb)
    EditText device_edit_layout_car_vb;  //车辆品牌输入框
    @ViewInject(R.id.device_edit_layout_vm)
    EditText device_edit_layout_vm;      //车辆型号输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the save button can send anything, so the UpdateDeviceInfo reply
        // reaches onEventMainThread; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        getIntentDatas();
        initViews();
    }

    //获取传递过来的数据
    private void getIntentDatas() {
        // Expects the extras bundle to exist and hold both keys, because initViews reads mEditBean
        // fields with no null check.
        Bundle bundle = getIntent().getExtras();
        mImei = bundle.getString("imei");
        mEditBean = (EditBean) bundle.getSerializable("editbean");
    }

    private void initViews() {
        tv_vin.setText(mLanguageUtil.getString("device_detail_vin"));
        tv_car_vb.setText(mLanguageUtil.getString("device_detail_vehicle_brand"));
        tv_vm_name.setText(mLanguageUtil.getString("device_detail_vehicle_model"));
        mButtonSave.setText(mLanguageUtil.getString("common_save_text"));
        //显示接收到的数据
        device_edit_layout_vin.setText(mEditBean.vin);
        device_edit_layout_car_vb.setText(mEditBean.vehicleBrand);
        device_edit_layout_vm.setText(mEditBean.vehicleModel);

        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用 更新接口更新车辆信息

                showProgressDialog(mLanguageUtil.getString("common_sending_request"));

                // Arguments are positional: the IMEI, six device fields, the trimmed VIN, brand
                // and model, then six install fields, so reordering them changes which parameter
                // each value fills.
                mSProxy.Method("UpdateDeviceInfo",        //修改当前车辆的信息
                        mImei,
                        mEditBean.getDeviceName(),
                        mEditBean.getVehicleNumber(),
                        mEditBean.getDriverName(),
                        mEditBean.getDriverPhone(),
                        mEditBean.getIcon(),
                        mEditBean.getSim(),

                        device_edit_layout_vin.getText().toString().trim(),  //车VIN输入框里的内容
                        device_edit_layout_car_vb.getText().toString().trim(),  //车辆品牌输入框里的内容
                        device_edit_layout_vm.getText().toString().trim(),        //车辆型号输入框里的内容
                        mEditBean.installTime,
                        mEditBean.installAddress,
                        mEditBean.installCompany,
                        mEditBean.installPosition,
                        mEditBean.installPersonnel,
                        mEditBean.installImage);

            }
        });
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_device_edit_text"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    //获取更新接口返回的消息
    public void onEventMainThread(EventBusModel event) {
        // Only the UpdateDeviceInfo success and failure flags are handled, and events with other
        // flags are ignored. On success a code of 0 hands RESULTCODE back to the caller, and any
        // other code becomes a message through RetCode.
        if (event.flag.equals(C.message.getSuccessFlag("UpdateDeviceInfo"))) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                setResult(DeviceDetailActivity.RESULTCODE);
                finish();
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), event.getCode()));
            }
        } else if (event.flag.equals(C.message.getFailureFlag("UpdateDeviceInfo"))) {
            closeProgressDialog();
            handlerFailureFlag(event);
        }

    }
}
