/*
 * Shows the detail screen for one device, identified by the "imei" extra in the launching intent.
 * onCreate sets localized labels, the install-image grid and the edit buttons, then posts a
 * GetDeviceInfo request through mSProxy. The reply arrives as an EventBus event on the main
 * thread. A matching success fills the on-screen fields (setDeviceDetails) and an EditBean copy
 * (setEditBean), which the three edit buttons hand to their edit screens. When an edit screen
 * returns RESULTCODE for REQUESTCODE, the request is sent again; a missing location description is
 * filled in later through reverse geocoding in onGetAddress.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.GlideImageLoader;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.DeviceInfoDetail;
import com.fennovel.app.entitys.EditBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.IconBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.ImagePickerAdapter2;
import com.fennovel.map.inft.Map;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.device_detail_activity)
public class DeviceDetailActivity extends BaseActivity implements OnGetAddressCallback, ImagePickerAdapter2.OnRecyclerViewItemClickListener {

    /**
     * Request code used for all three edit screens; onActivityResult reloads details only when a
     * result carries this code together with RESULTCODE.
     */
    public static final int REQUESTCODE = 0x59;
    /**
     * Result code that an edit screen must return for this screen to fetch the device details
     * again.
     */
    public static final int RESULTCODE = 0x58;
    /**
     * Request code for the image preview screen. onActivityResult does not check for it, so any
     * result from the preview is ignored here.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;

    @ViewInject(R.id.device_detail_device_tv)
    TextView mDeviceNameTv;

    @ViewInject(R.id.device_detail_imei_tv)
    TextView mDeviceImeiTv;

    @ViewInject(R.id.device_detail_sim_tv)
    TextView mDeviceSimTv;

    @ViewInject(R.id.device_detail_setting_tv)
    TextView mDeviceAddrTv;

    @ViewInject(R.id.device_detail_location_tv)
    TextView mDeviceLocateTv;

    @ViewInject(R.id.device_detail_communication_tv)
    TextView mDeviceCommuTv;

    @ViewInject(R.id.device_detail_v_tv)
    TextView mDeviceSpeedTv;

    @ViewInject(R.id.device_detail_lat_tv)
    TextView mDeviceLatTv;

    @ViewInject(R.id.device_detail_lng_tv)
    TextView mDeviceLngTv;

    @ViewInject(R.id.device_detail_end_tv)
    TextView mDeviceExpTv;

    @ViewInject(R.id.device_detail_state_tv)
    TextView mDeviceStausTv;

    @ViewInject(R.id.device_detail_acc_tv)
    TextView mDeviceAccTv;


    @ViewInject(R.id.device_detail_num_tv)
    TextView mDevicePlateTv;

    @ViewInject(R.id.device_detail_drivers_tv)
    TextView mDriverNameTv;

    @ViewInject(R.id.device_detail_communications_tv)
    TextView mPhoneNoTv;

    @ViewInject(R.id.device_detail_sim_layout)
    View mSimLayout;

    @ViewInject(R.id.tv_Name)
    TextView tvDeviceName;
    @ViewInject(R.id.tv_imei)
    TextView tvImei;
    @ViewInject(R.id.tv_sim)
    TextView tvSim;
    @ViewInject(R.id.tv_battery)
    TextView tvBattery;
    @ViewInject(R.id.tv_status)
    TextView tvStatus;
    @ViewInject(R.id.tv_acc)
    TextView tvAcc;
    @ViewInject(R.id.tv_position_time)
    TextView tvPositionTime;
    @ViewInject(R.id.tv_update_time)
    TextView tvUpdateTime;
    @ViewInject(R.id.tv_speed)
    TextView tvSpeed;
    @ViewInject(R.id.tv_lat)
    TextView tvLat;
    @ViewInject(R.id.tv_lng)
    TextView tvLng;
    @ViewInject(R.id.tv_address)
    TextView tvAddress;
    @ViewInject(R.id.tv_expiration)
    TextView tvExpiration;
    @ViewInject(R.id.tv_car_tim)
    TextView tvCarTim;
    @ViewInject(R.id.tv_diver_name)
    TextView tvDiverName;
    @ViewInject(R.id.tv_phone_num)
    TextView tvPhone;
    @ViewInject(R.id.tv_device_type)
    TextView tvDeviceType;

    @ViewInject(R.id.device_detail_battery_layout)
    View mBatteryFL;

    @ViewInject(R.id.device_detail_acc_layout)
    View mAccFL;


    @ViewInject(R.id.device_type_info)
    TextView tvTypeInfo;
    @ViewInject(R.id.device_detail_sim_line)
    View mSimLine;
    @ViewInject(R.id.device_detail_batteryView_can_use)
    TextView mCanuseTv;

    @ViewInject(R.id.v_line)
    View mViewLine;

    @ViewInject(R.id.tv_car_vb)
    TextView tv_car_vb;
    @ViewInject(R.id.tv_vm_name)
    TextView tv_vm_name;
    @ViewInject(R.id.tv_vin)
    TextView tv_vin;
    @ViewInject(R.id.tv_id)
    TextView tv_id;
    @ViewInject(R.id.tv_car_ia)
    TextView tv_car_ia;
    @ViewInject(R.id.tv_ic_name)
    TextView tv_ic_name;
    @ViewInject(R.id.tv_ip_name)
    TextView tv_ip_name;
    @ViewInject(R.id.tv_iperson_name)
    TextView tv_iperson_name;
    @ViewInject(R.id.tv_img_name)
    TextView tv_img_name;

    /**
     * Starts empty so that getDeviceDetails sends no request unless onCreate has stored an IMEI
     * from the extras.
     */
    private String mImei = "";
    /**
     * Snapshot of the editable device fields handed to the edit screens. It is recreated on every
     * getDeviceDetails call and filled only when a successful reply is handled.
     */
    private EditBean mEditBean;
    /**
     * Last successfully parsed detail record, or null when the server reported an empty record.
     */
    private DeviceInfoDetail mDetail;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.noScrollgridview)
    GridView noScrollgridview;
    @ViewInject(R.id.device_detail_id_tv)
    TextView device_detail_id_tv;
    @ViewInject(R.id.device_detail_vin_tv)
    TextView device_detail_vin_tv;
    @ViewInject(R.id.device_detail_ia_tv)
    TextView device_detail_ia_tv;
    @ViewInject(R.id.device_detail_vb_tv)
    TextView device_detail_vb_tv;
    @ViewInject(R.id.device_detail_ic_tv)
    TextView device_detail_ic_tv;
    @ViewInject(R.id.device_detail_vm_tv)
    TextView device_detail_vm_tv;
    @ViewInject(R.id.device_detail_ip_tv)
    TextView device_detail_ip_tv;
    @ViewInject(R.id.device_detail_iperson_tv)
    TextView device_detail_iperson_tv;
    @ViewInject(R.id.device_detail_img_tv)
    TextView device_detail_img_tv;
    @ViewInject(R.id.edit_installation)
    ImageView edit_installation;
    @ViewInject(R.id.edit_vehicle)
    ImageView edit_vehicle;


    private ArrayList<ImageItem> selImageList;    //当前显示的所有图片
    private int maxImgCount = 9;  //图片最大数

    private ImagePickerAdapter2 adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the request is sent so that the GetDeviceInfo reply cannot arrive
        // while nothing is listening; onDestroy unregisters.
        EventBus.getDefault().register(this);

        Bundle bundle = getIntent().getExtras();
        mImei = bundle.getString("imei");
        // Views and the image adapter must exist before getDeviceDetails, because the reply
        // handler writes into them.
        initViews();
        getDeviceDetails();
    }

    private void initViews() {
        // Every label text comes from mLanguageUtil by key, so the screen follows the app's chosen
        // language; only the SIM label is fixed text.
        tvDeviceName.setText(mLanguageUtil.getString("common_device_text"));
        tvImei.setText(mLanguageUtil.getString("common_imei"));
        tvSim.setText("SIM");
        tvBattery.setText(mLanguageUtil.getString("device_battery"));
        tvStatus.setText(mLanguageUtil.getString("common_state_text"));
        tvAcc.setText(mLanguageUtil.getString("common_acc_text"));
        tvPositionTime.setText(mLanguageUtil.getString("device_detail_location_time_text"));
        tvUpdateTime.setText(mLanguageUtil.getString("device_detail_communicate_time_text"));
        tvSpeed.setText(mLanguageUtil.getString("common_speed"));
        tvLat.setText(mLanguageUtil.getString("common_lat"));
        tvLng.setText(mLanguageUtil.getString("common_lng"));
        tvAddress.setText(mLanguageUtil.getString("device_detail_address_text"));
        tvExpiration.setText(mLanguageUtil.getString("common_end_time_text"));
        tvCarTim.setText(mLanguageUtil.getString("common_edit_car_text"));
        tvDiverName.setText(mLanguageUtil.getString("common_edit_drivers_text"));
        tvPhone.setText(mLanguageUtil.getString("common_communication_text"));
        tvDeviceType.setText(mLanguageUtil.getString("common_device_type"));

        if (!new SPUtil(this).getString("FLAG", "").equals("ar") && !new SPUtil(this).getString("FLAG", "").equals("fa")) {
            new SPUtil(this).getString("FLAG", "").equals("iw");
        }
        tv_vin.setText( mLanguageUtil.getString("device_detail_vin"));
        tv_car_vb.setText( mLanguageUtil.getString("device_detail_vehicle_brand"));
        tv_vm_name.setText( mLanguageUtil.getString("device_detail_vehicle_model"));
        tv_id.setText( mLanguageUtil.getString("device_detail_install_date"));
        tv_car_ia.setText( mLanguageUtil.getString("device_detail_install_address"));
        tv_ic_name.setText( mLanguageUtil.getString("device_detail_install_company"));
        tv_ip_name.setText( mLanguageUtil.getString("device_detail_install_position"));
        tv_iperson_name.setText( mLanguageUtil.getString("device_detail_install_person"));
        tv_img_name.setText( mLanguageUtil.getString("device_detail_install_upload"));

        Drawable drawable= getResources().getDrawable(R.drawable.vin);
        // Bounds must be set by hand because setCompoundDrawablesRelative draws the drawable at
        // its current bounds; each icon here is a 20dp square converted to pixels.
        drawable.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        // The relative variant places the icon at the start edge, which becomes the right side in
        // right-to-left layouts.
        tv_vin.setCompoundDrawablesRelative(drawable,null,null,null);

        Drawable drawable2= getResources().getDrawable(R.drawable.brand);
        drawable2.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        tv_car_vb.setCompoundDrawablesRelative(drawable2,null,null,null);

        Drawable drawable3= getResources().getDrawable(R.drawable.model);
        drawable3.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        tv_vm_name.setCompoundDrawablesRelative(drawable3,null,null,null);

        Drawable drawable4= getResources().getDrawable(R.drawable.installation_time);
        drawable4.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        tv_id.setCompoundDrawablesRelative(drawable4,null,null,null);

        Drawable drawable5= getResources().getDrawable(R.drawable.installation_address);
        drawable5.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        tv_car_ia.setCompoundDrawablesRelative(drawable5,null,null,null);

        Drawable drawable6= getResources().getDrawable(R.drawable.installation_company);
        drawable6.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        tv_ic_name.setCompoundDrawablesRelative(drawable6, null, null, null);

        Drawable drawable7= getResources().getDrawable(R.drawable.installation_position);
        drawable7.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        tv_ip_name.setCompoundDrawablesRelative(drawable7,null,null,null);

        Drawable drawable8= getResources().getDrawable(R.drawable.installation_person);
        drawable8.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        tv_iperson_name.setCompoundDrawablesRelative(drawable8,null,null,null);

        Drawable drawable9= getResources().getDrawable(R.drawable.installation_image);
        drawable9.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        tv_img_name.setCompoundDrawablesRelative(drawable9,null,null,null);
        //修改安装信息
        edit_installation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("imei", mImei);
                bundle.putSerializable("editbean", mEditBean);
                startActivity(DeviceEditInstallationActivity.class, bundle, REQUESTCODE);
            }
        });
        edit_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("imei", mImei);
                bundle.putSerializable("editbean", mEditBean);
                startActivity(DeviceEditVehicleActivity.class, bundle, REQUESTCODE);
            }
        });


        //图片显示
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        //显示安装图片
        selImageList = new ArrayList<>();
        // The adapter begins with an empty list and a cap of maxImgCount images; setEditBean later
        // swaps in the real list through setImages.
        adapter = new ImagePickerAdapter2(DeviceDetailActivity.this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(DeviceDetailActivity.this);
        // Install images are laid out in a grid of four columns.
        recyclerView.setLayoutManager(new GridLayoutManager(DeviceDetailActivity.this,4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Shows a progress dialog and asks mSProxy for GetDeviceInfo; the result is delivered
     * asynchronously to onEventMainThread, not returned here.
     */
    private void getDeviceDetails() {
        if (!mImei.isEmpty()) {
            showProgressDialog(mLanguageUtil.getString("main_device_detail_get_ing"));
            mSProxy.Method("GetDeviceInfo", mImei);
        }
        // A fresh, empty EditBean is made even when no request is sent. Its icon stays null until
        // a reply is processed, which keeps the navigation-bar edit button inactive during a
        // reload.
        mEditBean = new EditBean();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_detail_text"));
        getNavigation().setShowRightImage(true);
        getNavigation().getRightIv().setImageResource(R.drawable.device_detail_edter);
        getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is null only before setEditBean has run, because setEditBean always
                // stores a non-null icon ("other" as fallback). Tapping before the details arrive
                // therefore does nothing.
                if (null == mEditBean.getIcon())
                    return;
                Bundle bundle = new Bundle();
                bundle.putString("imei", mImei);
                bundle.putSerializable("editbean", mEditBean);
                startActivity(DeviceEditActivity.class, bundle, REQUESTCODE);
            }
        });

    }

    /**
     * 显示设备详情
     *
     * @param detail
     */
    private void setDeviceDetails(DeviceInfoDetail detail) {
        //转换经纬
        MyLatLng cpLatLng = CommUtil.getMapFactoryInstance()
                .buildMyLatLng(detail.latitudeAsDouble(), detail.longitudeAsDouble());
        // With no address text from the server, the coordinates are converted and
        // reverse-geocoded; the result comes back through onGetAddress, so the address view fills
        // in later. If the coordinates could not be built, the address view is left as it was.
        if (detail.locDesc.isEmpty()) {
            if (cpLatLng != null) {
                CommUtil.getMapFactoryInstance().buildMap();
                // Passes the saved language flag, the address-parse option and the stored Google
                // key from preferences, with this activity as the callback.
                Map.getAddress(this, cpLatLng.gpsConversion(cpLatLng), new SPUtil(this).getString("FLAG", ""), SharedPre.getInstance(this).getParseaddressoption(), SharedPre.getInstance(this).getGoogleKey(), this);
            }

        } else {
            mDeviceAddrTv.setText(detail.locDesc);
        }
        mDeviceNameTv.setText(detail.deviceName);
        mDeviceImeiTv.setText(detail.imei);
        String sim = "";
        // Adds a bracketed, localized SIM state to the number. For example, sim "123" with
        // simStatus "-1" shows "123(" plus the unactivated text plus ")"; an unknown status adds
        // nothing.
        switch (detail.simStatus) {
            case "1":
                sim = "(" + LanguageUtil.getInstance().getString("common_normal") + ")";
                break;
            case "0":
                sim = "(" + LanguageUtil.getInstance().getString("stop_use") + ")";
                break;
            case "-1":
                sim = "(" + LanguageUtil.getInstance().getString("unactivated_available") + ")";
                break;
            default:
                sim = "";
        }
        mDeviceSimTv.setText(detail.sim + sim);
        mDeviceLocateTv.setText(detail.locationTime);
        mDeviceCommuTv.setText(detail.hbTime);
        mDeviceSpeedTv.setText(detail.getSpeed());
        mDeviceLatTv.setText(detail.lat);
        mDeviceLngTv.setText(detail.lng);
        mDeviceExpTv.setText(detail.expiration);
        mDevicePlateTv.setText(detail.vehicleNumber);
        mDriverNameTv.setText(detail.driverName);
        mPhoneNoTv.setText(detail.driverPhone);
        tvTypeInfo.setText(detail.mcType);
        device_detail_vin_tv.setText(detail.vin);
        device_detail_vb_tv.setText(detail.vehicleBrand);
        device_detail_vm_tv.setText(detail.vehicleModel);
        device_detail_id_tv.setText(detail.installTime);
        device_detail_ia_tv.setText(detail.installAddress);
        device_detail_ic_tv.setText(detail.installCompany);
        device_detail_ip_tv.setText(detail.installPosition);
        device_detail_iperson_tv.setText(detail.installPersonnel);

        // Later checks override earlier ones, so their order decides the final label. The base
        // text comes from status 0/1/2; an unknown status starts as an empty string.
        String status = "";
        switch (detail.status) {
            case 0:
                status = mLanguageUtil.getString("main_device_status_offline");
                break;
            case 1:
                status = mLanguageUtil.getString("main_device_status_static");
                break;
            case 2:
                status = mLanguageUtil.getString("main_device_status_running");
                break;
        }
        // Idling replaces "static" only when the status is 1 and idling is "1"; a null idling
        // leaves the base text.
        if (null != detail.idling) {
            if (detail.status == 1 &&
                    detail.idling.equals("1")) {
                status = mLanguageUtil.getString("main_device_status_idling");
            }
        }
        // Any speedType other than "0" on a device that is not offline turns the label into
        // "online". For example, status 2 with speedType "1" shows online instead of running.
        if (!detail.speedType.equalsIgnoreCase("0") && detail.status != 0) {
            status = mLanguageUtil.getString("common_online");
        }
        // Checked last, so an unactivated device (activationFlag "0") shows that state whatever
        // the other fields say.
        if (detail.activationFlag.equalsIgnoreCase("0")) {
            status = mLanguageUtil.getString("main_device_status_unactivated");
        }
        mDeviceStausTv.setText(status);

        //ACC 字段为 0 时显示
        if (detail.accFlag != null && detail.accFlag.equalsIgnoreCase("0")) {
            mAccFL.setVisibility(View.VISIBLE);
        } else {
            mAccFL.setVisibility(View.GONE);
        }
        String accStatus = "";
        // Only "1" and "0" map to on and off text; any other ACC value leaves the field empty.
        switch (detail.accStatus) {
            case "1":
                accStatus = mLanguageUtil.getString("main_device_detail_acc_on");
                break;
            case "0":
                accStatus = mLanguageUtil.getString("main_device_detail_acc_off");
                break;
        }
        mDeviceAccTv.setText(accStatus);

        Log.e("yzy1", "DeviceDetails: " + detail.electQuantity);

        // The battery row and its divider are hidden when no battery level is sent. Otherwise the
        // value is parsed as an integer and shown with a percent sign, e.g. "85" becomes "85%";
        // Integer.parseInt throws on a non-numeric string.
        if (detail.electQuantity == null || "".equals(detail.electQuantity)) {
            mBatteryFL.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        } else {
            mBatteryFL.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.VISIBLE);
            int percent = Integer.parseInt(detail.electQuantity);
            mCanuseTv.setText(percent+"%");
        }
    }

    /**
     * description：结果回调接受
     *
     * @param eventBusModel
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        // Both the success flag and the caller tag must match, so GetDeviceInfo replies meant for
        // other screens are ignored.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceInfo")) &&
                eventBusModel.caller.equals("DeviceDetailActivity.getDeviceDetails")) {
            closeProgressDialog();
            PackageModel resultModel = eventBusModel.getData();
            // Code 0 means success; any other code is turned into a toast message through RetCode.
            if (eventBusModel.getCode() == 0) {
                // A reply flagged as an empty record becomes null. In that case the SIM row is
                // still shown, but no fields, icons or images are filled.
                mDetail = resultModel.isNullRecord ? null : (DeviceInfoDetail) resultModel.getData();
                mSimLayout.setVisibility(View.VISIBLE);
                mSimLine.setVisibility(View.VISIBLE);
                if (null != mDetail) {
                    setEditBean(mDetail);
                    setDeviceDetails(mDetail);
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), eventBusModel.getCode()));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceInfo")) &&
                eventBusModel.caller.equals("DeviceDetailActivity.getDeviceDetails")) {
            closeProgressDialog();
            // Transport-level failures are handed to the shared handler after the dialog closes,
            // so the spinner never stays up.
            handlerFailureFlag(eventBusModel);
        }
    }

    /**
     * Copies the editable fields from the reply into mEditBean and rebuilds the install-image
     * list; it also builds the icon choices that the edit screen shows.
     */
    private void setEditBean(DeviceInfoDetail detail) {
        mEditBean.setDeviceName(detail.deviceName);
        mEditBean.setDriverName(detail.driverName);
        mEditBean.setSim(detail.sim);
        mEditBean.setDriverPhone(detail.driverPhone);
        mEditBean.setVehicleNumber(detail.vehicleNumber);
        // An empty icon name is stored as "other"; this must run before the icon list below,
        // because getIconBean compares each entry with this value.
        mEditBean.setIcon(detail.icon.isEmpty() ? "other" : detail.icon);
        mEditBean.vin = detail.vin;
        mEditBean.vehicleBrand = detail.vehicleBrand;
        mEditBean.vehicleModel = detail.vehicleModel;
        mEditBean.installTime = detail.installTime;
        mEditBean.installAddress = detail.installAddress;
        mEditBean.installCompany = detail.installCompany;
        mEditBean.installPosition = detail.installPosition;
        mEditBean.installPersonnel = detail.installPersonnel;
        mEditBean.installImage = detail.installImage;
        // Each comma-separated name becomes one IconBean, for example "car,truck" gives two
        // entries. An empty allIcon still gives one entry with an empty name, since splitting ""
        // yields a single empty string.
        String[] result = detail.allIcon.split(",");
        ArrayList<IconBean> iconBeans = new ArrayList<>();
        for (int i = 0; i < result.length; i++) {
            iconBeans.add(getIconBean(result[i]));
        }
        mEditBean.setAllIcon(iconBeans);
        // Image names arrive as one comma-separated string. Each name is appended to a fixed base
        // URL so the adapter can load it remotely, and the placeholder text is hidden.
        if (detail.installImage != null && !detail.installImage.equals("")){
            device_detail_img_tv.setVisibility(View.GONE);
            String[] imageNames = detail.installImage.split(",");
            selImageList = new ArrayList<>();
            for (int i = 0; i < imageNames.length; i++) {
                ImageItem item = new ImageItem();
                item.path = "http://static2.images.example/"+imageNames[i];
                selImageList.add(item);
            }
            // Replacing the field alone would not reach the adapter, which still holds the list it
            // was built with, so the new list is passed in explicitly.
            adapter.setImages(selImageList);


        }
        else {
            // With no images, a localized "no picture" message is shown instead. The adapter's
            // existing images are not cleared here.
            device_detail_img_tv.setVisibility(View.VISIBLE);
            device_detail_img_tv.setText(mLanguageUtil.getString("remote_picture_no_picture"));
        }


    }

    private IconBean getIconBean(String iconSrc) {
        IconBean bean = new IconBean();
        bean.setIconSrc(iconSrc);
        // Marks the entry selected when it matches the current icon, ignoring case; for example,
        // with icon "Car", the entry "car" is selected.
        bean.setSelect(iconSrc.equalsIgnoreCase(mEditBean.getIcon()));
        return bean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so a cancel or any other result from an edit screen, as well as
        // the preview result, triggers no reload.
        if (requestCode == REQUESTCODE &&
                RESULTCODE == resultCode) {
            // Reloading also resets mEditBean, so the edit buttons carry fresh data once the new
            // reply is handled.
            getDeviceDetails();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events are no longer delivered to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGetAddress(String address) {
        // Callback from the reverse-geocoding lookup started in setDeviceDetails; it runs only
        // when the server sent no location description.
        mDeviceAddrTv.setText(address);
    }

    @Override
    public void onItemClick(View view, int position) {
            // Opens the preview at the tapped position with the adapter's current image list. The
            // extras tell the preview screen that the items come from the caller and set its
            // no-delete flag to false.
            Intent intent = new Intent(this, ImagePreviewDelActivity.class);
            intent.putExtra("extra_image_items", (ArrayList<ImageItem>) adapter.getImages());
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_from_items", true);
            intent.putExtra("extra_from_nodel", false);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);
            return;
        }
}
