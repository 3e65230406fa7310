/*
 * Shows one tracked device on a map with a sliding bottom panel of its status and a function grid,
 * and lets the user step through the device list passed in the launching intent. onCreate reads
 * the device and the list from the intent and builds the map. A handler-driven timer then asks
 * mSProxy for GetLocation roughly every nine to ten seconds. Each location reply redraws the
 * marker and triggers a GetCarDetail request, whose reply fills the panel and rebuilds the grid in
 * setBottomText. Replies arrive as EventBus events on the main thread and are dropped while
 * paused; mCurrentDevice and mAllDevices are static.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.HomeGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.remote.CarSettingActivity;
import com.fennovel.app.remote.MediaCenterActivity;
import com.fennovel.app.remote.RemotePhotograph;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.FlowLayout;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.AppUtil;
import com.fennovel.map.GMap;
import com.fennovel.map.inft.Map;
import com.fennovel.map.inft.MyBitmapDescriptor;
import com.fennovel.map.inft.MyCircleOverlay;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.inft.MyMarker;
import com.fennovel.map.inft.MyMarkerOptions;
import com.fennovel.map.inft.MyProjection;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own callback for map readiness, marker and address results, panel sliding,
 * grid clicks, retry, panorama loading and share events. Most handlers read and write
 * mCurrentDevice and mDeviceDetail, so they depend on the latest GetLocation and GetCarDetail
 * replies having been stored first.
 */
@ContentView(R.layout.device_single_page)
public class DeviceSingleActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
        AdapterView.OnItemClickListener, OnGetAddressCallback, SlideBottomPanel.OnSilideBottomPanelListener,
        LoadingView.onNetworkRetryListener, OnLocationListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner,
        CompoundButton.OnCheckedChangeListener, OnPanoramaReadyCallback, ShareHelper.ShareConfirmListener,
        ShareHelper.SharePlatformActionListener {
    /**
     * Holds the last detail from GetCarDetail, replaced in setBottomText. The grid's click
     * handlers read activation, expiry and capability flags from it, so before the first detail
     * arrives they see the empty default object.
     */
    private DeviceDetail mDeviceDetail = new DeviceDetail();
    /**
     * 下方面板
     */
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;

    /** 设备名 */
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceNameTV;
    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;
    /** 设备状态 */
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;
    @ViewInject(R.id.main_home_foot_drive_statusx)
    TextView main_home_foot_drive_statusx;
    /** 数据更新时间 */
    @ViewInject(R.id.main_home_foot_locate_last_update)
    TextView main_home_foot_locate_last_update;
    /** 定位类型中的最后定位时间 */
    @ViewInject(R.id.main_home_foot_locate_last_positioning)
    TextView main_home_foot_locate_last_positioning;
    /** 静止时间 */
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;

    /** ACC状态 */
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;
    @ViewInject(R.id.main_home_foot_acc_statusx)
    LinearLayout main_home_foot_acc_statusx;
    /** 定位类型 */
    @ViewInject(R.id.main_home_foot_locate_type_layout)
    private LinearLayout main_home_foot_locate_type_layout;
    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;
    /** GPS有效状态 */
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;
    /** 当前位置 */
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;
    /** 设备地址 */
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;
    /** 定位时间 */
    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;
    /** 电压 */
    @ViewInject(R.id.main_home_foot_voltage)
    private TextView main_home_foot_voltage;
    /** 上报时间 */
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;
    /** 里程 */
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;
    /** 展开箭头 */
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;
    @ViewInject(R.id.main_home_foot_arrow_down2)
    CheckBox mFootArrowDownUp2;
    /** 功能菜单 */
    @ViewInject(R.id.main_home_foot_controller)
    GridView mFunctions;
    @ViewInject(R.id.status_layout)
    LinearLayout status_layout;

    @ViewInject(R.id.main_home_foot_menu)
    LinearLayout main_home_foot_menu;
    /** 追踪 */
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;
    /** 轨迹回放 */
    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;

    /** 地图控件 */
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;

    /** 上一设备 */
    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;
    /** 下一设备 */
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;

    /** 上一设备/下一设备图标 */
    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;
    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;
    /** 电池 */
    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;

    /** 地图 */
    private Map mMap;
    public View mMapView;
    // 需要的设备参数
    private DeviceLocation mDeviceLocation;
    /**
     * Starts as the device from the intent. On each previous/next step it takes the device that
     * was shown before the switch, which is how showDeviceInfo tells that the device changed and
     * clears the old panel values.
     */
    private Device mDevice;
    // 存放固定选项列表
    private List<HashMap<String, Object>> mDatas;
    // 覆盖物
    private MyCircleOverlay mCircleOverlay;
    // 路线
    List<MyLatLng> mPoints = new ArrayList<MyLatLng>();
    // 电池栏
    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;
    // 定时器
    private Timer mTimer = new Timer();
    /**
     * The task ticking once a second for the refresh countdown. Each cycle cancels it and initTask
     * builds a new one, so the field always points at the newest task, which stopTimeTask cancels.
     */
    private TimerTask mTask;
    // 存放所有车列表
    private static List<Device> mAllDevices = new ArrayList<Device>();
    // Shared Preference
    private SharedPre mSp;
    // 次数
    private int mInterval = 10;
    /**
     * Set in onPause and onDestroy and cleared in onResume. onEventMainThread returns at once
     * while it is true, so replies that arrive in the background never touch the views.
     */
    private boolean isPause = false;
    // 是否是第一次切换改变center查询地址
    private boolean isFirst = true;
    /**
     * Static and shared: it is the device whose location and detail are being shown. It is one of
     * the objects held in mAllDevices, so refreshMaker writing its latLng, icon, status and marker
     * changes that list entry too.
     */
    public static Device mCurrentDevice;
    /**
     * Index of mCurrentDevice in mAllDevices. Handler message 3 and marker clicks set it, the
     * previous/next buttons move it, and controlChangeButton compares it with 0 and size - 1 to
     * enable the arrows.
     */
    private int mShowDevice = 0;
    // 分享有效小时数
    private int mValidhour = 1;
    /**
     * Share description from the last GetDeviceinfoDes reply. It is appended to the share URL, and
     * an empty or null value stops the share flow before any URL is built.
     */
    private String des = "";
    /**
     * Request code for starting the more-operations screen. onActivityResult finishes this
     * activity only when that request returns MOREOPERATION_RESULT_CODE.
     */
    private static final int MOREOPERATION_REQUEST_CODE = 10;
    private static final int MOREOPERATION_RESULT_CODE = 11;
    @ViewInject(R.id.speed_tv)
    TextView speed_tv;
    // 油量
    @ViewInject(R.id.main_home_foot_oil)
    private TextView main_home_foot_oil;
    @ViewInject(R.id.arrows_to)
    ImageView arrows_to;

    // 菜单名
    private final String[] mMenuName = { mLanguageUtil.getString("common_camera"),
            mLanguageUtil.getString("main_list_track"), mLanguageUtil.getString("main_list_trace"),
            mLanguageUtil.getString("common_fence"), mLanguageUtil.getString("common_info"),
            mLanguageUtil.getString("common_setting_text"), mLanguageUtil.getString("main_list_commond"),
            mLanguageUtil.getString("main_alarm"), mLanguageUtil.getString("common_redio"),
            mLanguageUtil.getString("common_controller"), mLanguageUtil.getString("common_share"),
            mLanguageUtil.getString("common_navagation"),mLanguageUtil.getString("album_picture_title"),mLanguageUtil.getString("main_list_more")};

    /**
     * Drives refresh and list lookup on the main thread. What 0 fetches the location, 1 fetches
     * and restarts the countdown, 2 is the address-lookup timeout, and 3 finds the intent device's
     * index in the list.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Fetches only when there is a current device and a logged-in user with an id. Without
            // a user this message does nothing, so the countdown keeps restarting without a
            // request.
            case 0:
                if (mCurrentDevice != null) {
                    if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                        // 获取设备定位信息
                        getDeviceListInfo();
                    }
                }
                break;
            // 启动计时
            case 1:
                // Fetches at once and then starts a fresh countdown. onResume and each expired
                // countdown post this message, which keeps the refresh loop running for as long as
                // the activity is resumed.
                sendEmptyMessage(0);
                initTask();
                break;
            // Posted with a ten-second delay by the address lookup. onGetAddress removes it when
            // an address arrives, so the "no address" text only appears if the lookup stays silent
            // for ten seconds.
            case 2:
                mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                break;
            case 3:

                // The imei match ignores case and does not stop at the first hit, so if the list
                // holds the same imei twice the last index wins. If nothing matches, mShowDevice
                // keeps its value of 0.
                for (int i = 0; i < mAllDevices.size(); i++) {
                    Device device = mAllDevices.get(i);
                    if (mDevice.imei.equalsIgnoreCase(device.imei)) {
                        mShowDevice = i;
                    }
                }

                break;
            default:
                break;
            }
        };
    };
    /** 是否刷新 */
    private boolean isRefreshing;

    /**
     * Schedules a one-second tick that counts mInterval down on the UI thread. Trace of the first
     * cycle: ticks at 0 to 9 s lower it from 10 to 0. The tick at 10 s sees 0, cancels the task,
     * sets 10, posts message 1 and then still decrements to 9. The next cycle therefore starts at
     * 9 and fires after nine seconds.
     */
    private void initTask() {
        // 2.创建一个Timertask,定时timetask会执行schedule内的任务
        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The countdown check runs inside runOnUiThread, so mInterval, mTask and
                        // isRefreshing change only on the main thread, the same thread the handler
                        // and click code use.
                        if (mInterval <= 0) {
                            mTask.cancel();
                            mInterval = 10;
                            mHandler.sendEmptyMessage(1);
                            // Marks the coming layout change as an automatic refresh.
                            // rePaddingMapControlView returns early while this is true, and only
                            // the panorama open and close callbacks set it back to false.
                            isRefreshing = true;
                        }
                        mInterval--;
                    }
                });
            }
        };
        // 3.开启定时timetask,可使用schedule定时
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Called from onPause. It resets the countdown to 10 so the next onResume starts a full cycle.
     * When no task was ever scheduled it does nothing, and the Timer itself stays alive until
     * onDestroy.
     */
    private void stopTimeTask() {
        if (mTask != null) {
            mInterval = 10;
            mTask.cancel();
        }
    }

    /**
     * Registers for EventBus first so that no reply is lost. It requires intent extras "device"
     * and "arraylist", and the map is built before initView, because the view setup uses the map
     * control view and the panorama view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be balanced by the unregister in onDestroy. Without it onEventMainThread never
        // receives the GetLocation, GetCarDetail or GetDeviceinfoDes replies.
        EventBus.getDefault().register(this);
        // 分享
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();
        mSp = SharedPre.getInstance(this);
        mPanoramaView.setVisibility(View.GONE);
        // 初始化地图参数
        mSp.setSingleShowpanorama(false);
        isFirstShowPanorama = mSp.getSingleShowpanorama();
        // Both extras are read without checks. The list replaces the static mAllDevices, so any
        // screen still reading the old static list now sees this one.
        mDevice = (Device) getIntent().getExtras().getSerializable("device");
        mAllDevices = (List<Device>) getIntent().getExtras().getSerializable("arraylist");
        mCurrentDevice = mDevice;
        if ((mCurrentDevice != null) && (mDevice.deviceName != null)) {
            // 设置设备名
            getNavigation().setNavTitle(mDevice.deviceName);
        }
        // Posting the lookup defers it until onCreate has returned. It still runs before the map
        // is ready, so mShowDevice is correct by the time the arrows and marker clicks use it.
        mHandler.sendEmptyMessage(3);
        // 地图初始化工作
        mMap = CommUtil.getMapFactoryInstance().buildMap();
        // The map view is attached to the R.id.map container. onMapReady runs later through the
        // callback set next, and it centres the camera and issues the first location fetch.
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mMap.initPanorama(this, mPanoramaView, savedInstanceState);
        mMap.setOnPanoramaReadyCallback(this);
        initView();
        // The panel's layout params are kept here because setBottomText changes their height
        // whenever the grid item count changes.
        sp_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        sp_params2 = main_home_foot_menu.getLayoutParams();
        mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.view_wait_progress_dialog); // Use AnimationUtils to load your animation XML
        LinearInterpolator lin = new LinearInterpolator();
        mLoadingAnimation.setInterpolator(lin);
    }

    /**
     * Opening needs a current mDeviceLocation. The coordinates go through gpsConversion first, and
     * the panorama is shown only if the map reports one at that point. Otherwise the control is
     * unchecked and a toast says there is no panorama. Closing only hides the view and unchecks
     * the control.
     */
    private void showPanorama(boolean isShow) {
        if (isShow) {
            // 转换成国内坐标
            MyLatLng gpsLatLng = CommUtil.getMapFactoryInstance().buildMyLatLng(mDeviceLocation.latitudeAsDouble(),
                    mDeviceLocation.longitudeAsDouble());
            gpsLatLng = gpsLatLng.gpsConversion(gpsLatLng);
            // The same conversion is applied in refreshMaker, so the panorama and the marker use
            // the same converted position.
            boolean havePanorama = mMap.isHavePanorama(gpsLatLng);
            if (havePanorama) {
                mMapControlView.getPanoramaControl().setChecked(true);
                mMap.showPanoramaView();
                mMap.showPanorama(gpsLatLng.longitude, gpsLatLng.latitude);
                mIsShowPanoramaing = true;
                rePaddingMapControlView(true);
            } else {
                mPanoramaView.setVisibility(View.GONE);
                mMapControlView.getPanoramaControl().setChecked(false);
                mIsShowPanoramaing = false;
                // 无车景
                showToast(mLanguageUtil.getString("no_fullview"));
            }
        } else {
            mPanoramaView.setVisibility(View.GONE);
            mMapControlView.getPanoramaControl().setChecked(false);
            mIsShowPanoramaing = false;
        }
    }

    /**
     * 控件初始化
     * */
    private void initView() {
        // Flags "ar", "fa" and "iw" are right-to-left languages. The grid is given RTL direction,
        // and several status rows and icons are flipped by 180 degrees so their content reads
        // mirrored. Other flags only set LTR and leave the rotations at 0.
        if (new SPUtil(this).getString("FLAG", "").equals("ar") || new SPUtil(this).getString("FLAG", "").equals("fa")
                || new SPUtil(this).getString("FLAG", "").equals("iw")) {
            autoFitGridLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            autoFitGridLayout.setRotationY(180);
            main_home_foot_acc_statusx.setRotationY(180);
            mBatteryLayout.setRotationY(180);
            main_home_foot_voltage.setRotationY(180);
            main_home_foot_locate_type_layout.setRotationY(180);
            main_home_foot_oil.setRotationY(180);
            mDeviceSpeed.setRotationY(180);
            mBeforeDevice.setRotation(180);
            mNextDevice.setRotation(180);

            status_layout.setRotationY(180);
            position_type_layout.setRotationY(180);
            arrows_to.setRotation(180);
        } else {
            autoFitGridLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Each compound drawable is bounded to an 18 dp square converted to pixels, for example 54
        // px at density 3, and placed above the text through the relative call, so it stays on top
        // in both directions.
        Drawable drawable2 = getResources().getDrawable(R.drawable.oil);
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        drawable2.setBounds(0, 0, Functions.dip2px(this, 18), Functions.dip2px(this, 18));
        main_home_foot_oil.setCompoundDrawablesRelative(null, drawable2, null, null);

        Drawable drawable3 = getResources().getDrawable(R.drawable.mileage);
        drawable3.setBounds(0, 0, Functions.dip2px(this, 18), Functions.dip2px(this, 18));
        mDeviceSpeed.setCompoundDrawablesRelative(null, drawable3, null, null);

        // 追踪
        Drawable drawableTrack = getResources().getDrawable(R.drawable.tracking_small);
        drawableTrack.setBounds(0, 0, Functions.dip2px(this, 18), Functions.dip2px(this, 18));
        tvTrack.setCompoundDrawablesRelative(null, drawableTrack, null, null);

        // 轨迹回放
        Drawable drawableTrace = getResources().getDrawable(R.drawable.playback);
        drawableTrace.setBounds(0, 0, Functions.dip2px(this, 18), Functions.dip2px(this, 18));
        tvTrace.setCompoundDrawablesRelative(null, drawableTrace, null, null);

        // 电压
        Drawable drawable4 = getResources().getDrawable(R.drawable.voltage);
        drawable4.setBounds(0, 0, Functions.dip2px(this, 18), Functions.dip2px(this, 18));
        main_home_foot_voltage.setCompoundDrawablesRelative(null, drawable4, null, null);
        // Fixed labels come from mLanguageUtil rather than layout resources, so they follow the
        // app's own language setting.
        main_home_foot_locate_last_positioning.setText(mLanguageUtil.getString("home_info_last_position_time"));
        main_home_foot_locate_last_update.setText(mLanguageUtil.getString("home_info_last_update"));
        // 分享回调
        mShareHelper.setShareConfirmListener(this);

        mShareHelper.setSharePlatformActionListener(this);
        // 选中箭头
        mFootArrowDownUp.setOnCheckedChangeListener(this);
        // 下方历史位置点击显示框点击
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        // 查看位置地址
        mSearchAddr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSearchAddr.getPaint().setAntiAlias(true);
        mSearchAddr.getPaint().setColor(getResources().getColor(R.color.addr_color));// 描灰
        mSearchAddr.setText(mLanguageUtil.getString("main_device_detail_search_addr"));

        // 初始化中心点标记类
        mMarkerView = new MarkerView(this);
        tvTrace.setText(mLanguageUtil.getString("main_list_trace"));
        tvTrack.setText(mLanguageUtil.getString("main_list_track"));
        // 隐藏全景控件
        mMapControlView.getPanoramaControl().setVisibility(View.GONE);
        mMapControlView.panoramaParent.setVisibility(View.GONE);
        // The map's camera button opens the media centre with the same bundle keys the grid's
        // camera entry uses, taken from mCurrentDevice.
        mMapControlView.setOnCmameraClickCallback(new MapControlView.CameraClickCallback() {
            @Override
            public void CameraClick() {
                Bundle bundle = new Bundle();
                bundle.putString("status", mCurrentDevice.status);
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("hasCamera", mCurrentDevice.hasCamera);
                bundle.putString("mctype", mCurrentDevice.mcType);
                bundle.putString("cameraSwitch", mCurrentDevice.cameraSwitch);
                bundle.putString("deviceName", mCurrentDevice.deviceName);
                bundle.putString("tripFlag", mCurrentDevice.tripFlag);
                bundle.putString("hasFJc400sFlag", mCurrentDevice.hasFJc400sFlag);
                startActivity(MediaCenterActivity.class, bundle);
            }
        });

        // Both panorama callbacks clear isRefreshing so that rePaddingMapControlView, called from
        // showPanorama, really changes the control padding.
        mMapControlView.setPanoramaCallback(new MapControlView.PanoramaCallback() {

            @Override
            public void openPanorama() {
                // Before any location reply there is no position to look up, so the toggle is
                // reset and nothing opens.
                if (mDeviceLocation == null) {
                    mMapControlView.getPanoramaControl().setChecked(false);
                    return;
                }
                isRefreshing = false;
                mIsShowPanoramaing = true;
                // With no network, a toast is shown when isDataError is 0. Otherwise
                // handlerFailureFlag runs at most once per 30 seconds, using the
                // errorGetCarListTime stamp that getDeviceListInfo also updates.
                if (Functions.getNetworkState(DeviceSingleActivity.this) == 0) {
                    if (isDataError == 0) {
                        showToast(mLanguageUtil.getString("network_error_hint_phone"));
                    } else {
                        // 距上次处理超过30秒再处理错误
                        if ((System.currentTimeMillis() - errorGetCarListTime) >= 30000) {
                            // The stamp is renewed only when the error is handled, so repeated
                            // taps within 30 seconds are ignored.
                            errorGetCarListTime = System.currentTimeMillis();
                            handlerFailureFlag(isDataError, null);
                        }
                    }
                    return;
                }
                showPanorama(true);
                mSp.setSingleShowpanorama(true);
            }

            @Override
            public void closePanorama() {
                isRefreshing = false;
                mIsShowPanoramaing = false;
                showPanorama(false);
                rePaddingMapControlView(false);
                mSp.setSingleShowpanorama(false);
            }

        });
        // Each press of the location button alternates the target.
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {

            @Override
            public void location() {
                // 定位
                if (locationClickCount % 2 == 0) {
                    // An even count centres on the phone's last position. An odd count centres on
                    // the device if it has a position, and falls back to the phone otherwise.
                    // Example: the first press (count 0) goes to the phone and the second press
                    // (count 1) goes to the device.
                    mMap.location(GlobalData.getLatLng());
                } else if (mCurrentDevice.getMyLatLng() != null) {
                    setMarkerCenter(mCurrentDevice.latLng);

                } else {
                    setMarkerCenter(GlobalData.getLatLng());
                }
                locationClickCount++;
            }
        });

        // 设置底部版回调
        mBottomPanel.setOnSilideBottomPanelListener(this);
        // loadingview
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
    }

    /**
     * Counts location-button presses. Only its parity is used, and after about two billion presses
     * the int wraps to negative, where % 2 gives -1 and still selects the device branch.
     */
    private int locationClickCount = 0;

    /**
     * The title is capped at 180 dp, for example 540 px at density 3, and to one line, so long
     * device names do not push the navigation bar items aside.
     */
    @Override
    public void initNavigationBar() {
        DisplayMetrics outMetrics = this.getResources().getDisplayMetrics();
        getNavigation().getNavTitleView().setMaxWidth((int) (outMetrics.density * 180));
        getNavigation().getNavTitleView().setMaxLines(1);
        // 不显示左边系统按钮
        getNavigation().setHiddenSysLeftButton();
        // 右边图标不显示
        getNavigation().setShowRightButton(false);
        mNavigation.setShowBackButton(false);

    }

    /**
     * onMap控件初始化结束，设置地图的默认配置
     */
    @Override
    public void onMapReady() {
        // 判断是否为空

        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        // 定位
        mMap.setOnLocationListener(this);
        // The first camera target is the device's position if it already has one, otherwise the
        // phone's. The message 0 posted next starts the first location fetch.
        if (mCurrentDevice.getMyLatLng() != null) {
            mMap.location(mCurrentDevice.getMyLatLng());
        } else {
            mMap.location(GlobalData.getLatLng());
        }
        mMap.setIsShowPhone(true);
        mMap.locationString = mLanguageUtil.getString("map_mark_my_location");
        mMap.myLocation();
        mHandler.sendEmptyMessage(0);
        // Only the marker tagged with the current device's imei reacts to a click. It re-shows the
        // panel without the loading overlay, and only while the panel title is hidden. Returning
        // false lets the map also apply its default marker handling.
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(MyMarker marker) {
                String title = marker.getExtraInfo().getString("marker");
                // The bundle key "marker" holds the imei set in refreshMaker. A marker with value
                // "1" or without the key is ignored.
                if ((title != null) && !title.equals("1")) {
                    if ((mCurrentDevice != null) && (title != null)
                            && (title.equalsIgnoreCase(mCurrentDevice.imei))) {
                        if (!mBottomPanel.isPanelTitleShowing()) {

                            for (int i = 0; i < mAllDevices.size(); i++) {
                                Device device = mAllDevices.get(i);
                                if ((title != null) && (device.imei.equals(title))) {
                                    mShowDevice = i;
                                    // isHidden is cleared so showDeviceInfo may re-open the panel
                                    // title, and isMarkerClick makes that call skip the loading
                                    // spinner once.
                                    isHidden = false;
                                    isFirst = true;
                                    isMarkerClick = true;
                                    controlChangeButton();
                                    showDeviceInfo(mCurrentDevice);
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 控制前一个后一个按钮
     */
    private void controlChangeButton() {
        // 前一个控件初始化
        if (mShowDevice == 0) {
            // The previous arrow is disabled at index 0 and the next arrow at the last index. With
            // a single device both are disabled.
            mFLbefor.setEnabled(false);
            mBeforeDevice.setImageResource(R.drawable.left_gray);
        } else {
            mFLbefor.setEnabled(true);
            mBeforeDevice.setImageResource(R.drawable.left);
        }
        // 后一个控件初始化
        if (mShowDevice == (mAllDevices.size() - 1)) {
            mFLnext.setEnabled(false);
            mNextDevice.setImageResource(R.drawable.device_list_left);
        } else {
            mFLnext.setEnabled(true);
            mNextDevice.setImageResource(R.drawable.right);
        }
    }

    /**
     * Set when the user closes the panel title. While true, showDeviceInfo does not re-open the
     * title and instead requests the detail directly. A marker click clears it.
     */
    private boolean isHidden = false;
    /**
     * A one-shot flag consumed by showDeviceInfo. It suppresses the loading overlay for the
     * refresh that follows a marker click.
     */
    private boolean isMarkerClick = false;

    /**
     * 显示设备信息
     */
    private void showDeviceInfo(Device device) {

        // Except after a marker click, the loading overlay is shown and the grid is disabled.
        // setBottomText, or an error or empty reply, removes it again.
        if (isMarkerClick) {

            isMarkerClick = false;
        } else {
            mLoadingImg.setVisibility(View.VISIBLE);
            mLoadingImg.startAnimation(mLoadingAnimation);
            // loading
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
            mFunctions.setEnabled(false);
        }

        // 控制按钮
        controlChangeButton();
        // isFirst is true on start and after each device switch, and setMarkerCenter clears it
        // once the map projection is ready. So the camera only follows the device until the first
        // successful centring.
        if (isFirst) {
            setMarkerCenter(mCurrentDevice.latLng);
        }
        // deviceName
        String title;
        // 获取name
        if ((mDevice.deviceName != null) && (!mDevice.deviceName.isEmpty())) {
            title = mDevice.deviceName;
        } else {
            title = mDevice.imei;
        }
        // 将当前位置隐藏掉，初始化时
        mSearchAddr.setVisibility(View.VISIBLE);
        // The address text is hidden on each refresh and the "see address" link is shown, so an
        // address from an earlier lookup is never left beside new coordinates.
        mAddress.setVisibility(View.GONE);
        // If the title is allowed and the location has coordinates, the method only shows the
        // title and returns. The GetLocation handler that called it then requests the detail
        // itself because the title is now showing.
        if (!isHidden && (mDeviceLocation != null) && (mDeviceLocation.lat != null)
                && (mDeviceLocation.lat.length() != 0) && (mDeviceLocation.lng.length() != 0)) {
            // 显示框
            mBottomPanel.showPanelTitle();
            return;
        }
        // mDevice holds the previously shown device after a switch. When the imeis differ, the old
        // values are blanked so they do not show while the new detail loads.
        if (!(mCurrentDevice.imei.equalsIgnoreCase(mDevice.imei))) {
            mAccstatus.setText("");
            mDeviceSpeed.setText("");
            mGPSNumber.setText("");
            mLocateTime.setText("");
            mCommunicateTime.setText("");
            device_imei.setText("");
            main_home_foot_voltage.setText("");
        }
        // 网络是否可以使用 0:none 1:wifi 2:mobile
        if (Functions.getNetworkState(this) == 0) {
            // 网络未连接
            mLoadingView.showNetworkError();
            // With no network the overlay switches to its network-error state and the spinner
            // stops. No detail request is sent, so the grid stays disabled until a retry succeeds.
            mLoadingImg.clearAnimation();
            mLoadingImg.setVisibility(View.GONE);
            return;
        }
        // 根据设备IMEI获取设备详情
        mSProxy.Method("GetCarDetail", device.imei);

    }

    /**
     * 设备状态背景
     */
    @ViewInject(R.id.common_bg_shape_stroke_layout)
    RelativeLayout common_bg_shape_stroke_layout;

    /**
     * 设置设备状态
     *
     * @param activation
     *            激活状态0-未激活 1-已经激活
     * @param expire
     *            过期状态 0-过期 1-未过期
     * @param status
     *            设备状态 0-离线，1-静止 2-移动
     * @param speedType
     *            速度类型
     * @param idling
     *            怠速状态
     */
    private void refreshDeviceStatus(String activation, String expire, String status, String speedType, String idling) {
        // 在线默认背景
        common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape);
        // The status label is chosen by precedence. Not activated wins. Then, if expired, the
        // title is hidden and the text stays empty. Otherwise the status code picks offline,
        // static or moving, a static device with idling "1" becomes idling, and any non-"0" speed
        // type on a non-offline device overrides the label with "online" and hides the idle time.
        String statusText = "";
        if (activation.equals("0")) {
            statusText = mLanguageUtil.getString("main_device_status_unactivated");
            // 未激活
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else {
            // 已激活
            if (expire.equals("0")) {
                // 已过期
                mBottomPanel.hidePanelTitle();
            } else {
                // The idle time row is shown for each live status. The speed-type rule below and
                // setBottomText's idle-time check may hide it again.
                mStaticTime.setVisibility(View.VISIBLE);
                switch (status) {
                case "0":
                    // 离线
                    common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_offline);
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                    mStaticTime.setVisibility(View.VISIBLE);
                    statusText = mLanguageUtil.getString("main_device_status_offline");
                    break;
                case "1":
                    common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_static);
                    // 静止
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                    mStaticTime.setVisibility(View.VISIBLE);
                    statusText = mLanguageUtil.getString("main_device_status_static");
                    break;
                case "2":
                    // 移动
                    common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_move);
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                    mStaticTime.setVisibility(View.VISIBLE);
                    statusText = mLanguageUtil.getString("main_device_status_running");
                    setTextOrEmpty(main_home_foot_drive_statusx, statusText);
                    break;
                default:
                    break;
                }
                // 怠速
                if (idling != null) {

                    // Example: status "1" and idling "1" give the idling background, an orange
                    // text colour and the idling label, replacing "static".
                    if (status.equals("1") && idling.equals("1")) {
                        common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_idling);
                        mDviceStatus.setTextColor(Color.parseColor("#f7a023"));
                        mStaticTime.setVisibility(View.VISIBLE);
                        statusText = mLanguageUtil.getString("main_device_status_idling");
                    }
                }
                // 显示速度
                if (!speedType.equalsIgnoreCase("0") && !status.equalsIgnoreCase("0")) {
                    // Example: status "2" with speedType "1" ends with the "online" label, not
                    // "running". setBottomText later hides the status view for moving devices in
                    // any case.
                    statusText = mLanguageUtil.getString("common_online");
                    mStaticTime.setVisibility(View.GONE);

                }
            }
        }
        // The text is written once after all the overrides, so only the last rule that matched is
        // visible.
        setTextOrEmpty(mDviceStatus, statusText);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * 变动标记
     *
     * @param pos
     */
    private void setMarkerCenter(MyLatLng pos) {
        // Centres the map so the device sits above the bottom panel. GMap exposes its projection
        // as mProjection and the other map implementation as mBProjection, so both branches repeat
        // the same steps on different fields.
        MyProjection projection = mMap.getProjection();
        if (mMap instanceof GMap) {
            // Until the map has a projection the camera just moves to the point at zoom level 17,
            // and isFirst stays true, so the next refresh tries to centre again.
            if ((pos != null) && (projection.mProjection == null)) {
                mMap.animateCamera(CommUtil.getMapFactoryInstance().buildMyCameraUpdate().newLatLng(pos), 17);
            }
            if ((projection.mProjection != null) && (pos != null)) {
                // 移动
                android.graphics.Point point = projection.toScreenLocation(pos);
                View view = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
                int height = view.getHeight();
                // The panel content reports a height of 0 while it is still hidden, so it is
                // measured unconstrained to get its natural height.
                if (height == 0) { // 显示底层窗口时获取为0的情况
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算控件的宽，高
                    height = view.getMeasuredHeight();
                }
                // The screen point is moved down by half the panel height and used as the new
                // centre, so the device appears that far above the centre. Example: a 600 px panel
                // moves the target 300 px down, and the marker ends 300 px above the screen
                // centre.
                point.y += height / 2;
                // 获取中心点
                pos = projection.fromScreenLocation(point);
                // 中心点查询
                mMap.animateCamera(CommUtil.getMapFactoryInstance().buildMyCameraUpdate().newLatLng(pos));
                isFirst = false;
            }
        } else {
            if ((pos != null) && (projection.mBProjection == null)) {
                mMap.animateCamera(CommUtil.getMapFactoryInstance().buildMyCameraUpdate().newLatLng(pos), 17);
            }
            if ((projection.mBProjection != null) && (pos != null)) {
                // 移动
                android.graphics.Point point = projection.toScreenLocation(pos);
                View view = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
                int height = view.getHeight();
                if (height == 0) { // 显示底层窗口时获取为0的情况
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算控件的宽，高
                    height = view.getMeasuredHeight();
                }
                point.y += height / 2;
                // 获取中心点
                pos = projection.fromScreenLocation(point);
                // 中心点查询
                mMap.animateCamera(CommUtil.getMapFactoryInstance().buildMyCameraUpdate().newLatLng(pos));
                isFirst = false;
            }
        }
    }

    /**
     * 设置列表数据
     *
     * @return
     */
    private List<HashMap<String, Object>> initDatas(int controllerIndex, int recordIndex, int fenceIndex, int albumIndex, int cameraIndex, int settingIndex, int commandIndex) {
        // Builds the grid entries in C.MenuIcon index order, with mMenuName giving each label at
        // the same index: 0 camera, 3 fence, 5 settings, 6 command, 8 recording, 9 controller, 12
        // album, 13 more. Any index passed in is skipped, and -1 skips nothing.
        mDatas = new ArrayList<HashMap<String, Object>>();
        // 适配器数据
        HashMap<String, Object> map;
        for (int i = 0; i < C.MenuIcon.length; i++) {
            if ((i != controllerIndex) && (i != recordIndex) && (i != fenceIndex) && (i != albumIndex) && (i != cameraIndex) && (i != settingIndex)
                    && (i != commandIndex)) {
                // The grid holds at most eight entries. When seven are already in, the eighth
                // visible entry is replaced by index 13, the "more" entry. Example: hiding 0, 3, 5
                // and 6 keeps 1, 2, 4, 7, 8, 9 and 10, then 11 becomes "more" and the loop stops
                // at 12.
                if (mDatas.size() >= 8) {
                    break;
                }
                map = new HashMap<String, Object>();
                map.put("icon", C.MenuIcon[i]);
                map.put("text", mMenuName[i]);
                // If fewer than eight entries are visible, this replacement never runs and no
                // "more" entry is added.
                if(mDatas.size()==7){
                    map.put("icon", C.MenuIcon[13]);
                    map.put("text", mMenuName[13]);
                }
                mDatas.add(map);
            }

        }

        return mDatas;
    }

    /**
     * sp_params is the full panel size and sp_params2 the grid area size. Both are created in
     * onCreate and their heights are recalculated for each detail.
     */
    FrameLayout.LayoutParams sp_params;
    ViewGroup.LayoutParams sp_params2;
    @ViewInject(R.id.main_home_bottom_framelayout)
    FrameLayout main_home_bottom_framelayout;

    /**
     * 设置下方文本
     *
     * @param deviceDetail
     */
    private void setBottomText(DeviceDetail deviceDetail) {

        // Each index is a menu position to hide: 9 controller, 8 recording, 3 fence, 12 album, 0 camera,
        // 5 settings, 6 command.
        int controllerIndex = -1;
        // Each flag from the detail, the user type and the device turns one grid index hidden
        // before initDatas runs. The detail is stored first because the grid click handlers read
        // mDeviceDetail.
        int recordIndex = -1;
        int fenceIndex = -1;
        int albumIndex = -1;
        int cameraIndex = -1;
        int settingIndex = -1;
        int commandIndex = -1;
        mDeviceDetail = deviceDetail;
        if (mDeviceDetail.consoleFlag.equalsIgnoreCase("0")) {
            controllerIndex = 9;
        }
        // 录音菜单 0 不显示 1 显示
        if (mDeviceDetail.recordFlag.equalsIgnoreCase("0") || mCurrentDevice.antebao.equalsIgnoreCase("1")) {
            // Recording is hidden when the detail's recordFlag is "0" or when the current device's
            // antebao flag is "1". Either one is enough.
            recordIndex = 8;
        }
        // 非普通用户不显示围栏菜单
        if (!GlobalData.isNormalUser) {
            fenceIndex = 3;
        }

        // An album hidden for a device without a camera stays visible for mcType "JM11". The
        // showSetting rule below may hide it regardless.
        if (mDeviceDetail.hasCamera != null) {

            if (mDeviceDetail.hasCamera.equalsIgnoreCase("0")) {
                if (!mDeviceDetail.mcType.equals("JM11")) {
                    albumIndex = 12;
                }
            }
        }

        // 显示参数设置按钮
        if (mDeviceDetail.showSetting != null && mDeviceDetail.showSetting.equalsIgnoreCase("0")) {
            // When settings are hidden, album and camera go too, along with the map's camera
            // button. This overwrites any earlier albumIndex.
            albumIndex = 12;
            cameraIndex = 0;
            settingIndex = 5;
            mMapControlView.gethome_camera_parent().setVisibility(View.GONE);
        } else {
            mMapControlView.gethome_camera_parent().setVisibility(View.VISIBLE);
        }

        // The command entry stays only when the detail allows batch sending of instructions.
        if (!mDeviceDetail.getIsBatchSendIns()) {
            commandIndex = 6;
        }

        // 初始化数据
        initDatas(controllerIndex, recordIndex, fenceIndex, albumIndex, cameraIndex, settingIndex, commandIndex);

        // The row count is the ceiling of the entry count divided by 4. The panel is 140 dp plus
        // 75 dp per row plus 65 dp. Example: eight entries make two rows, so 140 + 150 + 65 = 355
        // dp. The panel keeps this height in mPanelHeight for its sliding.
        sp_params.height = AppUtil.dip2px(this, 140) + (mDatas.size() % 4 == 0 ? mDatas.size() / 4 : mDatas.size() / 4 + 1) * AppUtil.dip2px(this, 75) + AppUtil.dip2px(this, 65);

         mBottomPanel.mPanelHeight = sp_params.height;
        main_home_bottom_framelayout.setLayoutParams(sp_params);

        // The grid area uses the same rows times 75 dp plus 65 dp, without the 140 dp header.
        // Example: five entries make two rows, so 215 dp.
        sp_params2.height = (mDatas.size() % 4 == 0 ? mDatas.size() / 4 : mDatas.size() / 4 + 1) * AppUtil.dip2px(this, 75) + AppUtil.dip2px(this, 65);

        main_home_foot_menu.setLayoutParams(sp_params2);
        // 设置适配器
        HomeGridAdapter adapter = new HomeGridAdapter(mDatas, this, mFunctions);
        mFunctions.setAdapter(adapter);
        // 点击监听
        mFunctions.setOnItemClickListener(this);

        // 移除定位范围
        if (mCircleOverlay != null) {
            mCircleOverlay.remove();
        }

        String title;
        if (mDeviceDetail.deviceName == null) {
            title = mDeviceDetail.imei;
        } else {
            title = mDeviceDetail.deviceName;
        }

        // 设置设备名
        mDeviceNameTV.setText(title);
        getNavigation().setNavTitle(title);

        refreshMaker(mDeviceDetail);
        // The accuracy circle is drawn only for LBS fixes on devices that are not offline, after
        // refreshMaker, which clears the map. Any earlier circle is removed first.
        if (!(mDeviceDetail.status.equals("0")) && (mDeviceDetail.posType.equalsIgnoreCase("LBS"))) {
            mCircleOverlay = mMap.drawCircle(mCurrentDevice.latLng);
        }
        // 设置设备IMEI
        device_imei.setText(mDeviceDetail.imei);
        // 设置设备状态
        refreshDeviceStatus(mDeviceDetail.activationFlag, mDeviceDetail.expireFlag, mDeviceDetail.status, mDeviceDetail.speedType, mDeviceDetail.idling);

        // Every location-type view is first made visible, and each branch below hides what it does
        // not use. Without this, a view hidden for one device would stay hidden after switching to
        // another.
        position_type_layout.setVisibility(View.VISIBLE);
        mLocateType.setVisibility(View.VISIBLE);
        mGPSNumber.setVisibility(View.VISIBLE);
        main_home_foot_locate_type_layout.setVisibility(View.VISIBLE);
        location_mark.setVisibility(View.VISIBLE);

        // 最后定位类型
        if (mDeviceDetail.posType.equalsIgnoreCase("GPS")) {
            // The label text is set and then cleared, so the view shows only its background icon.
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_gps"));
            // 可见卫星
            mLocateType.setBackgroundResource(R.drawable.satellite);
            mLocateType.setText("");
            if (new SPUtil(this).getString("FLAG", "").equals("ar") || new SPUtil(this).getString("FLAG", "").equals("fa")
                    || new SPUtil(this).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.gps_mark2);
            } else {
                location_mark.setImageResource(R.drawable.gps_mark);
            }
            // The four labels are ordered with the current fix type first. WIFI, LBS and IPT fixes
            // reorder the same four labels below.
            position_type1.setText("GPS");
            position_type2.setText("LBS");
            position_type3.setText("WIFI");
            position_type4.setText("IPT");
        } else if (mDeviceDetail.posType.equalsIgnoreCase("WIFI")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));
            mLocateType.setText("");
            mLocateType.setVisibility(View.GONE);
            main_home_foot_locate_type_layout.setVisibility(View.GONE);
            if (new SPUtil(this).getString("FLAG", "").equals("ar") || new SPUtil(this).getString("FLAG", "").equals("fa")
                    || new SPUtil(this).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.wifi_mark2);
            } else {
                location_mark.setImageResource(R.drawable.wifi_mark);
            }
            position_type1.setText("WIFI");
            position_type2.setText("GPS");
            position_type3.setText("LBS");
            position_type4.setText("IPT");
        } else if (mDeviceDetail.posType.equalsIgnoreCase("LBS")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_lbs"));
            mLocateType.setText("");
            mGPSNumber.setVisibility(View.GONE);
            // 信号强度
            if (mDeviceDetail.gPSSignal.equals("1")) {
                // For LBS fixes the signal value "1" to "4" picks a strength icon, and any other
                // value, including an empty one, shows strength 0.
                mLocateType.setBackgroundResource(R.drawable.signal_strength_1);
            } else if (mDeviceDetail.gPSSignal.equals("2")) {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_2);
            } else if (mDeviceDetail.gPSSignal.equals("3")) {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_3);
            } else if (mDeviceDetail.gPSSignal.equals("4")) {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_4);
            } else {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_0);
            }
            mLocateType.setText("");
            if (new SPUtil(this).getString("FLAG", "").equals("ar") || new SPUtil(this).getString("FLAG", "").equals("fa")
                    || new SPUtil(this).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.lbs_mark2);
            } else {
                location_mark.setImageResource(R.drawable.lbs_mark);
            }
            position_type1.setText("LBS");
            position_type2.setText("WIFI");
            position_type3.setText("GPS");
            position_type4.setText("IPT");

        } else if (mDeviceDetail.posType.equalsIgnoreCase("BEACON")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));
            // Beacon fixes hide the type labels and the type icon and show only the beacon mark.
            position_type_layout.setVisibility(View.GONE);
            mLocateType.setText("");
            mLocateType.setVisibility(View.GONE);
            main_home_foot_locate_type_layout.setVisibility(View.GONE);
            if (new SPUtil(this).getString("FLAG", "").equals("ar") || new SPUtil(this).getString("FLAG", "").equals("fa")
                    || new SPUtil(this).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.beacon_mark2);
            } else {
                location_mark.setImageResource(R.drawable.beacon_mark);
            }
        } else if ("IPT".equals(mDeviceDetail.posType)) {
            // IPT fixes reuse the satellite icon and keep the location mark from the previous
            // detail.
            mLocateType.setBackgroundResource(R.drawable.satellite);
            mLocateType.setText("");

            position_type1.setText("IPT");
            position_type2.setText("GPS");
            position_type3.setText("LBS");
            position_type4.setText("WIFI");
        } else {
            // An unknown or empty fix type hides every location-type view, including the mark.
            position_type_layout.setVisibility(View.GONE);
            mLocateType.setVisibility(View.GONE);
            mGPSNumber.setVisibility(View.GONE);
            main_home_foot_locate_type_layout.setVisibility(View.GONE);
            location_mark.setVisibility(View.GONE);

        }
        // Acc状态判断
        if ((mDeviceDetail.accFlag != null) && mDeviceDetail.accFlag.equalsIgnoreCase("0")) {
            // 显示ACC栏
            mAccstatus.setVisibility(View.VISIBLE);
            // The ACC row is shown only when accFlag is "0". An acc value other than "0" or "1"
            // leaves the text from the previous detail.
            main_home_foot_acc_statusx.setVisibility(View.VISIBLE);
            // 判断ACC状态
            if (mDeviceDetail.acc.equalsIgnoreCase("0")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_off"));
            } else if (mDeviceDetail.acc.equalsIgnoreCase("1")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_on"));
            }

        } else {
            // 否则隐藏
            mAccstatus.setVisibility(View.GONE);
            main_home_foot_acc_statusx.setVisibility(View.GONE);
        }

        // 里程统计
        if ((mDeviceDetail.distance != null) && !mDeviceDetail.distance.equals("")
                && !(Double.parseDouble(mDeviceDetail.distance) <= 0)) {
            mDeviceSpeed.setVisibility(View.VISIBLE);
            if (SharedPre.getInstance(this).getMiUnit()) {
                // Distance arrives in kilometres and is converted when miles or nautical miles are
                // chosen. Example: "100" gives 62.10mi or 54.00nmi. A distance that is empty or
                // not above 0 hides the row.
                double dis = Double.parseDouble(mDeviceDetail.distance) * 0.621;
                setTextOrEmpty(mDeviceSpeed, String.format("%.2f", dis) + "mi");
            } else if (SharedPre.getInstance(this).getNmiUnit()) {

                double dis = Double.parseDouble(mDeviceDetail.distance) * 0.54;
                setTextOrEmpty(mDeviceSpeed, String.format("%.2f", dis) + "nmi");

            } else {
                // Kilometres are shown as received, with no reformatting.
                setTextOrEmpty(mDeviceSpeed, mDeviceDetail.distance + "km");
            }
        } else {
            // 否则隐藏
            mDeviceSpeed.setVisibility(View.GONE);
        }
        // 显示电压
        if (mDeviceDetail.voltage != null && !mDeviceDetail.voltage.equals("")) {
            // Voltage is shown as received with a "v" suffix, for example "12.3v". An empty value
            // hides it.
            main_home_foot_voltage.setVisibility(View.VISIBLE);
            setTextOrEmpty(main_home_foot_voltage, mDeviceDetail.voltage + "v");
        } else {
            main_home_foot_voltage.setVisibility(View.GONE);
        }
        // 显示油量
        if (mDeviceDetail.trackerOil != null && !mDeviceDetail.trackerOil.equals("")) {
            main_home_foot_oil.setVisibility(View.VISIBLE);
            setTextOrEmpty(main_home_foot_oil, mDeviceDetail.trackerOil);
        } else {
            main_home_foot_oil.setVisibility(View.GONE);
        }


        // The raw speed is set first. The moving-state branch below replaces it with a converted
        // value or a label.
        String speed = mDeviceDetail.speed;

        speed_tv.setText(speed);

        // 静止时间判断
        if (mDeviceDetail.idelTiem.isEmpty()) {
            // idelTiem must not be null here because isEmpty is called on it directly.
            setTextOrEmpty(mStaticTime, "");
            mStaticTime.setVisibility(View.GONE);
        } else {
            setTextOrEmpty(mStaticTime, Functions.getIdelTiem(mDeviceDetail.idelTiem));
            // 怠速时间判断
            if (Functions.getIdelTiem(mDeviceDetail.idelTiem).equals("")) {
                mStaticTime.setVisibility(View.GONE);
            }
        }
        // For a moving device the status text gives way to the speed, and mStaticTime is reused as
        // the unit label.
        if (mDeviceDetail.status.equals("2")) {
            mDviceStatus.setVisibility(View.GONE);
            // 设置车速
            speed_tv.setVisibility(View.VISIBLE);
            mStaticTime.setVisibility(View.VISIBLE);
            // For device icons "per", "cow" and "plane" the speed is replaced by the "online"
            // label and the unit is hidden.
            if("per".equals(mCurrentDevice.icon)||"cow".equals(mCurrentDevice.icon) || "plane".equals(mCurrentDevice.icon)){

                speed_tv.setText(mLanguageUtil.getString("common_online"));
                mStaticTime.setVisibility(View.GONE);

            }else{
                if (SharedPre.getInstance(this).getMiUnit()) {
                    // The speed is converted and rounded half up to a whole number. Example: "50"
                    // km/h gives 31.05, shown as 31 mph, or 27 knot.
                    speed_tv.setText(String.valueOf(new BigDecimal(Double.parseDouble(mDeviceDetail.speed) * 0.621).setScale(0,
                            BigDecimal.ROUND_HALF_UP)));
                    mStaticTime.setText("mph");
                } else if (SharedPre.getInstance(this).getNmiUnit()) {
                    mStaticTime.setText("knot");
                    speed_tv.setText(String.valueOf(new BigDecimal(Double.parseDouble(mDeviceDetail.speed) * 0.54).setScale(0,
                            BigDecimal.ROUND_HALF_UP)));

                } else {
                    mStaticTime.setText("km/h");
                    speed_tv.setText(mDeviceDetail.speed);
                }
            }


        } else {
            speed_tv.setVisibility(View.GONE);
            main_home_foot_drive_statusx.setVisibility(View.GONE);
        }
        // 设置GPS　可用星数
        setTextOrEmpty(mGPSNumber, mDeviceDetail.gpsNum);
        // 设置定位时间
        setTextOrEmpty(mLocateTime, mDeviceDetail.gpsTime);
        // 设置最后一次上报时间
        setTextOrEmpty(mCommunicateTime, mDeviceDetail.hbTime);
        // 判断是否有电量
        if ((mDeviceDetail.electQuantity != null) && !"".equals(mDeviceDetail.electQuantity)) {
            // 显示电池
            mBatteryLayout.setVisibility(View.VISIBLE);
            // The charge is parsed as an int percentage and the battery view gets a fraction.
            // Example: "75" draws 0.75 and shows "75%".
            int power = Integer.parseInt(mDeviceDetail.electQuantity);
            mBatteryView.setPower(power / 100f);
            mBatteryText.setText(power + "%");

        } else {
            // 否则隐藏掉
            mBatteryLayout.setVisibility(View.GONE);
        }

        // 隐藏掉loading状态
        mLoadingView.setVisibility(View.GONE);

        // Every request shows the spinner, so each path that ends loading clears its animation and
        // hides it. The grid is enabled again here.
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
        // show arrow right
        int h = horizontalScrollView.getWidth() - ((GlobalData.mScreenWidth - arrows_to.getWidth()) - Functions.dip2px(this, 20));
        // h compares the scroll row width with the room left after the arrow and a 20 dp margin.
        // When h is positive the row is wider than that room, so the arrow shows there is more
        // content.
        if (h > 0) {
            arrows_to.setVisibility(View.VISIBLE);
        } else {
            arrows_to.setVisibility(View.GONE);
        }

    }

    /**
     * A null value becomes "" so a missing field blanks the view instead of showing the text
     * "null".
     */
    public void setTextOrEmpty(TextView textView, String content) {
        textView.setText(content == null ? "" : content);
    }

    /**
     * Posting message 1 fetches at once and starts a new countdown. This pairs with onPause, which
     * stops it, so refreshing only happens while the activity is resumed.
     */
    @Override
    public void onResume() {
        mMap.onResume();
        mHandler.sendEmptyMessage(1);
        isPause = false;
        super.onResume();
    }

    /**
     * The countdown stops before the paused flag is set. A request already sent may still reply
     * later, and onEventMainThread drops that reply.
     */
    @Override
    public void onPause() {
        mMap.onPause();
        stopTimeTask();
        isPause = true;
        super.onPause();
    }

    /**
     * Every reply arrives here on the main thread, matched by success and failure flags for each
     * method name. One event can match only one method, and each method's block does its own work.
     */
    public void onEventMainThread(EventBusModel msg) {

        // Replies are dropped while paused, because the views or adapters may no longer be usable.
        if (isPause) { // 页面卸载时取消之前所有的请求同一时候中可能出现adapter null异常
            return;
        }
        // 设备定位
        if (msg.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            // A code of 0 with a record stores the location. An empty record or a non-zero code
            // clears the map and hides the panel title.
            PackageModel data = msg.getData();
            if (msg.getCode() == 0) {
                if (data.isNullRecord) {
                    // 结果为空，清空地图覆盖物
                    showToast(mLanguageUtil.getString("common_not_result"));
                    mMap.clear();
                    mBottomPanel.hidePanelTitle();
                } else {
                    // 获取设备经纬度，更新设备坐标
                    mDeviceLocation = (DeviceLocation) data.getData();
                    // The panorama control is enabled once a location exists, because openPanorama
                    // needs one.
                    if (mMapControlView.getPanoramaControl().getVisibility() != View.VISIBLE) {
                        mMapControlView.getPanoramaControl().setEnabled(true);
                    }

                    // isFirstShowPanorama opens the panorama once, on the first location. After
                    // that an open panorama is only moved to the new converted position.
                    if (isFirstShowPanorama) {
                        showPanorama(true);
                        isFirstShowPanorama = false;
                    } else if (mIsShowPanoramaing) {
                        MyLatLng gpsLatLng = CommUtil.getMapFactoryInstance().buildMyLatLng(mDeviceLocation.latitudeAsDouble(),
                                mDeviceLocation.longitudeAsDouble());
                        gpsLatLng = gpsLatLng.gpsConversion(gpsLatLng);
                        mMap.showPanorama(gpsLatLng.longitude, gpsLatLng.latitude);
                    }

                    // The marker is redrawn before showDeviceInfo, because showDeviceInfo centres
                    // on mCurrentDevice.latLng, which refreshMaker has just updated.
                    refreshMaker();

                    // 刷新底部窗口
                    showDeviceInfo(mCurrentDevice);
                    // 是否显示底部参数
                    if (mBottomPanel.isPanelTitleShowing()) {
                        // 根据设备IMEI获取设备详情
                        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
                    }
                }
            } else {
                showToast(RetCode.getCodeMsg(this, msg.getCode()));
                mMap.clear();
                mBottomPanel.hidePanelTitle();
            }
        } else if (msg.flag.equals(C.message.getFailureFlag("GetLocation"))) {
            handlerFailureFlag(msg);
        }

        // 设备详情
        if (msg.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            // A detail with data rebuilds the whole panel. An empty record or error code only
            // swaps the overlay to its "no result" state and stops the spinner.
            PackageModel data = msg.getData();
            if (msg.getCode() == 0) {
                if (!data.isNullRecord) {
                    DeviceDetail deviceDetail = (DeviceDetail) data.getData();
                    setBottomText(deviceDetail);

                } else {
                    // 刷新loadingView
                    mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                    mLoadingImg.clearAnimation();
                    mLoadingImg.setVisibility(View.GONE);
                }
            } else {
                // 刷新loadingView
                mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                mLoadingImg.clearAnimation();
                mLoadingImg.setVisibility(View.GONE);
            }
        } else if (msg.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            handlerFailureFlag(msg);
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
            updateNetworkErrorText(mLoadingView, msg);

            mLoadingImg.clearAnimation();
            mLoadingImg.setVisibility(View.GONE);
        }

        // 分享
        if (msg.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            PackageModel data = msg.getData();
            if (msg.getCode() == 0) {
                des = (String) data.getData();
                // Without a description there is nothing to share, and the share window is left as
                // it is.
                if ((des == null) || des.isEmpty()) {
                    return;
                }
                // 组装参数
                // 根据地图类型选择url
                if (Constant.MAP_TYPE.equalsIgnoreCase("google")) {
                    // The URL form depends on the configured map type. For a type that matches
                    // neither branch, shareUrl keeps its previous value, which is null before the
                    // first share.
                    shareUrl = Constant.API_HOST + "/api/share" + "?ver=2&method=" + Constant.MEATHD_NAME
                            + "&deviceinfo=" + des;
                } else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
                    shareUrl = Constant.API_HOST + "api/share?ver=2&method=trackDevice&deviceinfo="
                            + des;
                }
                mShareHelper.contorlShareStyle(shareUrl);
            } else {
                showToast(RetCode.getCodeMsg(this, data.code));
            }
        } else if (msg.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {

            showToast(RetCode.getCodeMsg(this, msg.getCode()));
        }

    }

    @Override
    public void onDestroy() {
        // Marking paused first means events still queued are dropped. Then the timer and every
        // pending handler message are cancelled so no fetch runs against a destroyed map, and the
        // EventBus registration is removed last.
        isPause = true;
        mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        mMap.onDestroy();
        mShareHelper.stopSDK();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Time of the last handled offline error, shared by getDeviceListInfo and the panorama toggle.
     * It starts at 0, so the first error is always handled.
     */
    private long errorGetCarListTime;

    /**
     * 获取设备定位信息
     */
    public void getDeviceListInfo() {
        // 网络不可用
        if (Functions.getNetworkState(this) == 0) {
            // With no network nothing is requested. When isDataError is 0 a toast is shown.
            // Otherwise the loading view's error text is updated at most once per 30 seconds.
            if (isDataError == 0) {
                showToast(mLanguageUtil.getString("network_error_hint_phone"));
            } else {
                // 距上次处理超过30秒再处理错误
                if ((System.currentTimeMillis() - errorGetCarListTime) >= 30000) {
                    errorGetCarListTime = System.currentTimeMillis();
                    if (isDataError != 0) {
                        updateNetworkErrorText(mLoadingView, isDataError);
                    }
                }
            }
            return;
        }
        // Asks for the location of the current device only, passing the user id, the imei and two
        // empty strings. The reply comes back as a GetLocation event.
        mSProxy.Method("GetLocation", GlobalData.getUser().id, mCurrentDevice.imei, "", "");
    }

    /**
     * 刷新标记
     */
    private void refreshMaker() {
        // Clears every overlay and redraws only the current device's marker, so the accuracy
        // circle and any other marker are removed. Without coordinates it shows "no address" and
        // hides the panel title.
        mMap.clear();
        mPoints.clear();
        if ((mDeviceLocation != null) && (mDeviceLocation.lat != null) && (mDeviceLocation.lat.length() != 0)
                && (mDeviceLocation.lng.length() != 0)) {
            // 经纬度
            MyLatLng gpsLatLng = CommUtil.getMapFactoryInstance().buildMyLatLng(mDeviceLocation.latitudeAsDouble(),
                    mDeviceLocation.longitudeAsDouble());
            gpsLatLng = gpsLatLng.gpsConversion(gpsLatLng);
            // The converted position, icon and status are written into mCurrentDevice. Centring,
            // the fence and control bundles, and the icon URL read them later.
            mCurrentDevice.latLng = gpsLatLng;
            mCurrentDevice.icon = mDeviceLocation.icon;
            mCurrentDevice.status = mDeviceLocation.status;
            mPoints.add(gpsLatLng);
            String title;
            if (mCurrentDevice.deviceName == null) {
                title = mCurrentDevice.imei;
            } else {
                title = mCurrentDevice.deviceName;
            }

            MarkerView item = new MarkerView(DeviceSingleActivity.this);

            String status = "online";
            // Status "0" draws offline, "1" static, and any other value online.
            if (mCurrentDevice.status.equalsIgnoreCase("0")) {
                item.setIcon(MarkerView.mOffineDevice);
                item.setMarkerContent(title, R.drawable.device_home_mark_bg_offline,
                        R.color.common_color_919191);
                status = "offline";
            } else if (mCurrentDevice.status.equalsIgnoreCase("1")) {
                item.setIcon(MarkerView.mStaticDevice);
                item.setMarkerContent(title, R.drawable.device_home_mark_bg_static,
                        R.color.common_color_ff4151);
                status = "static";
            } else {
                if ((mCurrentDevice.idling != null) && (mCurrentDevice.idling.equals("1"))
                        && (mCurrentDevice.status.equalsIgnoreCase("1"))) {
                    item.setIcon(MarkerView.mIdlingDevice);
                    item.setMarkerContent(title, R.drawable.device_home_mark_bg_idling,
                            R.color.device_idling);
                    status = "idling";
                } else {
                    item.setIcon(MarkerView.mOnlineDevice);
                    item.setMarkerContent(title, R.drawable.device_home_mark_bg_online,
                            R.color.common_color_56c332);
                    status = "online";
                }
            }
            // 怠速
            if ((mCurrentDevice.idling != null) && (mCurrentDevice.idling.equals("1")) && (mCurrentDevice.status.equalsIgnoreCase("1"))) {
                // A static device with idling "1" gets the idling marker here, replacing the
                // static style chosen above.
                item.setIcon(MarkerView.mIdlingDevice);
                item.setMarkerContent(title, R.drawable.device_home_mark_bg_idling, R.color.device_idling);
                status = "idling";
            }
            // 获取车辆图标url
            String iconUrl = getPngName(mCurrentDevice, status);

            // 网络图片
            item.setIcon(iconUrl);
            // 车头朝向
            int d = mDeviceLocation.getDirection();
            item.setDegree(d);
            MyBitmapDescriptor bd = CommUtil.getMapFactoryInstance()
                    .buildMyBitmapDescriptor(item);
            MyMarkerOptions options = CommUtil.getMapFactoryInstance().buildMyMarkerOptions().position(gpsLatLng)
                    .icon(bd);
            // 添加标记
            MyMarker marker = mMap.addMarker(options);
            // The imei is stored on the marker so the marker click listener can recognise the
            // current device. If the map returns no marker, mCurrentDevice.marker keeps its old
            // value.
            if (marker != null) {
                // 储存imei
                Bundle bundle = new Bundle();
                bundle.putString("marker", mCurrentDevice.imei);
                marker.setExtraInfo(bundle);
                mCurrentDevice.marker = marker;
            }
        } else {
            showToast(mLanguageUtil.getString("main_device_no_addr"));
            mBottomPanel.hidePanelTitle();
        }
    }

    /**
     * 更新详情标记
     *
     * @param deviceDetail
     */
    private void refreshMaker(DeviceDetail deviceDetail) {
        // 清除标记
        mMap.clear();
        // Same drawing as refreshMaker, but the title, the idling value and the marker's imei come
        // from the detail. The status still comes from the last location.
        mPoints.clear();
        // 如果有数据则显示标记
        if ((mDeviceLocation != null) && (mDeviceLocation.lat != null) && (mDeviceLocation.lat.length() != 0)
                && (mDeviceLocation.lng.length() != 0)) {
            // 经纬度
            MyLatLng gpsLatLng = CommUtil.getMapFactoryInstance().buildMyLatLng(mDeviceLocation.latitudeAsDouble(),
                    mDeviceLocation.longitudeAsDouble());
            gpsLatLng = gpsLatLng.gpsConversion(gpsLatLng);
            // Each detail reply rewrites the device from mDeviceLocation, so the icon and status
            // follow the last location, not the detail.
            mCurrentDevice.latLng = gpsLatLng;
            mCurrentDevice.icon = mDeviceLocation.icon;
            mCurrentDevice.status = mDeviceLocation.status;
            mPoints.add(gpsLatLng);

            String title;
            if (deviceDetail.deviceName == null) {
                title = deviceDetail.imei;
            } else {
                title = deviceDetail.deviceName;
            }

            MarkerView item = new MarkerView(DeviceSingleActivity.this);

            // offline 0, static 1, move 2
            String status = "online";
            if (mCurrentDevice.status.equalsIgnoreCase("0")) {
                item.setIcon(MarkerView.mOffineDevice);
                item.setMarkerContent(title, R.drawable.device_home_mark_bg_offline,
                        R.color.common_color_919191);
                status = "offline";
            } else if (mCurrentDevice.status.equalsIgnoreCase("1")) {
                item.setIcon(MarkerView.mStaticDevice);
                item.setMarkerContent(title, R.drawable.device_home_mark_bg_static,
                        R.color.common_color_ff4151);
                status = "static";
            } else {
                if ((deviceDetail.idling != null) && (deviceDetail.idling.equals("1"))
                        && (deviceDetail.status.equalsIgnoreCase("1"))) {
                    item.setIcon(MarkerView.mIdlingDevice);
                    item.setMarkerContent(title, R.drawable.device_home_mark_bg_idling,
                            R.color.device_idling);
                    status = "idling";
                } else {
                    item.setIcon(MarkerView.mOnlineDevice);
                    item.setMarkerContent(title, R.drawable.device_home_mark_bg_online,
                            R.color.common_color_56c332);
                    status = "online";
                }
            }
            // 怠速
            if ((deviceDetail.idling != null) && (deviceDetail.idling.equals("1")) && (deviceDetail.status.equalsIgnoreCase("1"))) {
                item.setIcon(MarkerView.mIdlingDevice);
                item.setMarkerContent(title, R.drawable.device_home_mark_bg_idling, R.color.device_idling);
                status = "idling";
            }
            // 获取车辆图标url
            item.setIcon(getPngName(mCurrentDevice, status));
            // 车头朝向
            int d = mDeviceLocation.getDirection();
            item.setDegree(d);
            MyBitmapDescriptor bd = CommUtil.getMapFactoryInstance()
                    .buildMyBitmapDescriptor(item);
            MyMarkerOptions options = CommUtil.getMapFactoryInstance().buildMyMarkerOptions().position(gpsLatLng)
                    .icon(bd);
            // 添加标记
            MyMarker marker = mMap.addMarker(options);
            if (marker != null) {
                // 储存imei
                Bundle bundle = new Bundle();
                bundle.putString("marker", deviceDetail.imei);
                marker.setExtraInfo(bundle);
                mCurrentDevice.marker = marker;
            }
        } else {
            showToast(mLanguageUtil.getString("main_device_no_addr"));
            mBottomPanel.hidePanelTitle();
        }
    }
    /**
     * 获取车辆图标完整路径
     *
     * @param
     * @return
     */
    private String getPngName(Device device, String status) {
        // Builds an icon URL from ICON_HOST, the device icon name or "other" when it is empty, the
        // status word, and a size suffix. Example: icon "car", status "online" and width 1080 give
        // ICON_HOST + "new_car_online_3.png". A width of 720 or less uses "_2".
        StringBuffer url = new StringBuffer(Constant.ICON_HOST);
        url.append("new_");
        url.append(device.icon.isEmpty() ? "other" : device.icon);
        // 状态
        url.append("_").append(status);
        // 根据屏幕宽度选择图片尺寸
        if (GlobalData.mScreenWidth > 720) {
            url.append("_3.png");
        } else {
            url.append("_2.png");
        }
        return url.toString();
    }

    @Override
    @OnClick({ R.id.main_home_foot_arrow_down, R.id.main_home_foot_arrow_down2, R.id.main_home_foot_close,
            R.id.main_home_foot_before_car, R.id.main_home_foot_before_next, R.id.main_home_foot_orbit,
            R.id.main_home_foot_see_addr, R.id.main_home_foot_track})
    public void onClick(View view) {
        switch (view.getId()) {
        // Both arrow buttons toggle the panel the same way, and onSilideBottomPanel then syncs the
        // checkbox.
        case R.id.main_home_foot_arrow_down2:
            // 滑动显示底层
            if (mBottomPanel.isPanelShowing()) {
                mBottomPanel.hidePanel();

            } else {
                mBottomPanel.displayPanel();

            }
            break;
        case R.id.main_home_foot_arrow_down:
            // 滑动显示底层
            if (mBottomPanel.isPanelShowing()) {
                mBottomPanel.hidePanel();

            } else {
                mBottomPanel.displayPanel();

            }
            break;
        case R.id.main_home_foot_before_car:
            // 关闭浮动电池图标
            if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                // The battery row is hidden during a switch. The next detail makes it visible or
                // gone again.
                mBatteryLayout.setVisibility(View.INVISIBLE);
            }
            // 切换到前一台车
            if (((mShowDevice - 1) >= 0) && ((mShowDevice - 1) < mAllDevices.size())) {
                // The bounds check keeps the index inside the list. The old device goes into
                // mDevice so showDeviceInfo can clear its values.
                mShowDevice--;
                mDevice = mCurrentDevice;
                mCurrentDevice = mAllDevices.get(mShowDevice);
                // 设置导航标题
                String title;
                // 获取name
                if ((mCurrentDevice.deviceName != null) && (!mCurrentDevice.deviceName.isEmpty())) {
                    title = mCurrentDevice.deviceName;
                } else {
                    title = mCurrentDevice.imei;
                }
                getNavigation().setNavTitle(title);
                // isFirst makes the next detail refresh re-centre on the new device. Message 0
                // fetches its location at once instead of waiting for the countdown.
                isFirst = true;

                // 刷新数据
                mHandler.sendEmptyMessage(0);

            }
            // The arrows are updated even when no step was taken, for example when tapping at
            // either end of the list.
            controlChangeButton();
            break;
        case R.id.main_home_foot_before_next:
            if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                mBatteryLayout.setVisibility(View.INVISIBLE);
            }
            // 切换到后一台车
            if (((mShowDevice + 1) >= 0) && ((mShowDevice + 1) < mAllDevices.size())) {
                mShowDevice++;
                mDevice = mCurrentDevice;
                mCurrentDevice = mAllDevices.get(mShowDevice);
                // 设置导航标题
                String title;
                // 获取name
                if ((mCurrentDevice.deviceName != null) && (!mCurrentDevice.deviceName.isEmpty())) {
                    title = mCurrentDevice.deviceName;
                } else {
                    title = mCurrentDevice.imei;
                }
                getNavigation().setNavTitle(title);
                isFirst = true;

                // 刷新数据
                mHandler.sendEmptyMessage(0);
            }
            controlChangeButton();
            break;
        case R.id.main_home_foot_track:
            // 追踪
            Bundle bundle = new Bundle();
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("devicename", mCurrentDevice.deviceName);
            bundle.putString("speedType", mCurrentDevice.speedType);
            bundle.putString("ActivationFlag", mCurrentDevice.activationFlag);
            bundle.putString("ExpireFlag", mCurrentDevice.expireFlag);
            // 传递设备列表
            bundle.putSerializable("arraylist", getDeviceList());
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                bundle.putSerializable("userid", GlobalData.getUser().id);
            }
            // Map option 1 opens the first tracking screen. Any other value opens the second, with
            // the same bundle.
            if (SharedPre.getInstance(this).getMapoption() == 1) {
                startActivity(DeviceTrackActivity.class, bundle);
            } else {
                startActivity(DeviceTrackActivity2.class, bundle);
            }
            break;
        // 关闭下方参数显示框
        case R.id.main_home_foot_close:
            // 隐藏底层窗口
            mBottomPanel.hidePanelTitle();
            // Keeps the title closed across refreshes until a marker click clears this flag.
            isHidden = true;
            break;
        // 轨迹回放
        case R.id.main_home_foot_orbit:
            Bundle bundle3 = new Bundle();
            bundle3.putString("imei", mCurrentDevice.imei);
            bundle3.putString("devicename", mCurrentDevice.deviceName);
            bundle3.putString("icon", mCurrentDevice.icon);
            bundle3.putString("tripflag", mCurrentDevice.tripFlag);
            startActivity(DevicePointActivity.class, bundle3);
            break;
        // 根据经纬度获取地址
        case R.id.main_home_foot_see_addr:
            // 隐藏搜索地址
            mSearchAddr.setVisibility(View.GONE);
            // 如果都为空则显示不可用，查看地址网络访问
            if ((mCurrentDevice.lat != null) && (!mCurrentDevice.lat.isEmpty()) && (!mCurrentDevice.lng.isEmpty())) {
                // A locally known address text is shown directly. Otherwise a reverse-geocode runs
                // from latLng with the language flag, the parse option and the key, and message 2
                // is posted to give up after ten seconds.
                mAddress.setVisibility(View.VISIBLE);
                if (mCurrentDevice.locDesc.isEmpty()) {
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    // 10秒没有显示拿不到
                    mHandler.sendEmptyMessageDelayed(2, 10000);
                    // 根据经纬度获取地址

                    if ((mCurrentDevice != null) && (mCurrentDevice.latLng != null)) {
                        // Without a latLng no lookup runs, and the "getting address" text is
                        // replaced only by the ten-second timeout message.
                        Map.getAddress(this, mCurrentDevice.latLng,
                                new SPUtil(this).getString("FLAG", ""),
                                SharedPre.getInstance(this).getParseaddressoption(),
                                SharedPre.getInstance(this).getGoogleKey(), this);
                    }
                } else {
                    // 本地显示
                    mAddress.setText(mCurrentDevice.locDesc.trim());
                }
            } else {
                // 无数据返回没有地址
                mAddress.setVisibility(View.VISIBLE);
                mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
            }
            break;
        default:
            break;
        }

    }

    /**
     * 列表点击监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle;
        // Grid entries are told apart by their localized label text, so each label must match the
        // one initDatas stored from mMenuName.
        String content = (String) mDatas.get(position).get("text");

        // Commands open unless the detail shows activation "1" together with expiry "0". That
        // combination shows the expired toast instead.
        if (content.equals(mLanguageUtil.getString("main_list_commond"))) {
            // 指令控制采用过期时间
            if (!mDeviceDetail.activationFlag.equalsIgnoreCase("1") || !mDeviceDetail.expireFlag.equalsIgnoreCase("0")) {
                // 发送指令
                bundle = new Bundle();
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("icon", mCurrentDevice.icon);
                startActivity(CommandActivity.class, bundle);
            } else {
                // 设备服务已过期
                showToast(mLanguageUtil.getString("device_expired"));
            }
        } else if (content.equals(mLanguageUtil.getString("main_alarm"))) {
            // 历史报警
            bundle = new Bundle();
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);

        } else if (content.equals(mLanguageUtil.getString("common_fence"))) {
            // 围栏设置
            bundle = new Bundle();
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            if (mCurrentDevice.latLng != null) {
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            startActivity(FenceApplyActivity.class, bundle);
        } else if (content.equals(mLanguageUtil.getString("common_navagation"))) {
            // 导航
            bundle = new Bundle();
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(NavigationActivity.class, bundle);
        } else if (content.equals(mLanguageUtil.getString("common_info"))) {
            // 设备信息
            bundle = new Bundle();
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceDetailActivity.class, bundle);
        } else if (content.equals(mLanguageUtil.getString("common_redio"))) {
            // 录音
            bundle = new Bundle();
            bundle.putString("mctype", mDeviceDetail.mcType);
            bundle.putString("isSetTime", mDeviceDetail.isSetTime);
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceRecordActivity.class, bundle);
        } else if (content.equals(mLanguageUtil.getString("common_controller"))) {
            // 设备控制
            bundle = new Bundle();
            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.deviceName);
            bundle.putString("Status", mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("idling", mDeviceDetail.idling);
            // 批量指令
            bundle.putSerializable("commandStatus",mDeviceDetail.getIsBatchSendIns());
            if (mCurrentDevice.latLng != null) {
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                bundle.putSerializable("userid", GlobalData.getUser().id);
            }
            // 传递设备列表
            bundle.putSerializable("arraylist", getDeviceList());

            startActivity(DeviceControlActivity.class, bundle);
        } else if (content.equals(mLanguageUtil.getString("common_share"))) {
            // 分享;
            mValidhour = 1;
            // The validity is reset to one hour before the share window opens. onConfirmShare
            // sends the share helper's own mValidhour, not this field.
            mShareHelper.showShareWindow(null,mBottomPanel);
        } else if (content.equals(mLanguageUtil.getString("album_picture_title"))){
            // 照相
            bundle = new Bundle();
            bundle.putString("status", mCurrentDevice.status);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("hasCamera", mCurrentDevice.hasCamera);
            bundle.putString("mctype", mCurrentDevice.mcType);
            startActivity(RemotePhotograph.class, bundle);
        } else if(content.equals(mLanguageUtil.getString("common_camera"))){
            // 视频
            bundle = new Bundle();
            bundle.putString("status", mCurrentDevice.status);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("hasCamera", mCurrentDevice.hasCamera);
            bundle.putString("mctype", mCurrentDevice.mcType);
            bundle.putString("cameraSwitch", mCurrentDevice.cameraSwitch);
            bundle.putString("deviceName", mCurrentDevice.deviceName);
            bundle.putString("tripFlag", mCurrentDevice.tripFlag);
            bundle.putString("hasFJc400sFlag", mCurrentDevice.hasFJc400sFlag);
            startActivity(MediaCenterActivity.class, bundle);
        } else if (content.equals(mLanguageUtil.getString("main_list_track"))) {
            // 追踪
            Bundle bundle2 = new Bundle();
            bundle2.putString("imei", mCurrentDevice.imei);
            bundle2.putString("devicename", mCurrentDevice.deviceName);
            bundle2.putString("speedType", mCurrentDevice.speedType);
            bundle2.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle2.putString("ExpireFlag", mDeviceDetail.expireFlag);
            // 传递设备列表
            bundle2.putSerializable("arraylist", getDeviceList());
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                bundle2.putSerializable("userid", GlobalData.getUser().id);
            }
            if (SharedPre.getInstance(this).getMapoption() == 1) {
                startActivity(DeviceTrackActivity.class, bundle2);
            } else {
                startActivity(DeviceTrackActivity2.class, bundle2);
            }
        } else if (content.equals(mLanguageUtil.getString("main_list_trace"))) {
            // 轨迹回放
            Bundle bundle3 = new Bundle();
            bundle3.putString("imei", mCurrentDevice.imei);
            bundle3.putString("devicename", mCurrentDevice.deviceName);
            bundle3.putString("icon", mCurrentDevice.icon);
            bundle3.putString("tripflag", mCurrentDevice.tripFlag);
            startActivity(DevicePointActivity.class, bundle3);
        } else if(content.equals(mLanguageUtil.getString("main_list_more"))){
            // A device with shutDownStatus "DISABLE" cannot open more operations. An activated
            // device with expiry "0" is also refused. The screen is started for a result so a
            // matching result code can close this activity.
            if (mCurrentDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("device_stop_use_provider"));
            } else {
                if (mCurrentDevice.activationFlag.equalsIgnoreCase("1") && mCurrentDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(this, LanguageUtil.getInstance().getString("user_cant_use_device"));
                    return;
                }
                Intent intent = new Intent(this, MoreOperationActivity3.class);
                startActivityForResult(intent, MOREOPERATION_REQUEST_CODE);
            }
        }else if(content.equals(mLanguageUtil.getString("common_setting_text"))){
            Intent intent = new Intent();
            intent.setClass(this, CarSettingActivity.class);
            intent.putExtra("imei", mCurrentDevice.imei);
            intent.putExtra("isAdas", mCurrentDevice.isAdas);
            intent.putExtra("isShowDms", mCurrentDevice.dmsFlag);
            intent.putExtra("hasFJc400sFlag", mCurrentDevice.hasFJc400sFlag);
            startActivity(intent);
        }
    }

    /**
     * Returns a new list holding the same Device objects as the static list, each with latLng and
     * marker set to null first. This also clears the position and marker of mCurrentDevice until
     * the next refreshMaker.
     */
    public static Serializable getDeviceList() {
        List<Device> list = new ArrayList<Device>();
        if (mAllDevices.size() > 0) {
            for (Device device : mAllDevices) {
                device.latLng = null;
                device.marker = null;
                list.add(device);
            }
        }
        return (Serializable) list;
    }

    @Override
    public void onGetAddress(String address) {
        // 不显示
        if ((address == null) || (address.isEmpty())) {
            return;
        }
        // A non-empty address cancels the pending timeout and replaces the "getting address" text.
        // An empty or null address leaves the timeout to show "no address".
        mHandler.removeMessages(2);
        mSearchAddr.setVisibility(View.GONE);
        mAddress.setText(address.trim());
    }

    /**
     * Keeps the arrow checkbox in step with the panel, including slides done by gesture, and swaps
     * its icon to point the way the panel will move next.
     */
    @Override
    public void onSilideBottomPanel(boolean isDisplay) {
        mFootArrowDownUp.setChecked(isDisplay);
        if (isDisplay) {
            mFootArrowDownUp.setBackgroundResource(R.drawable.down_small);
        } else {
            mFootArrowDownUp.setBackgroundResource(R.drawable.up_small);
        }
    }

    /**
     * Retry only asks for the detail again. The location keeps coming from the timer.
     */
    @Override
    public void onNetworkRetryEvent() {
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
    }

    /**
     * The phone's position and address are stored globally. The location button and onMapReady
     * fall back to this when the device has no position.
     */
    @Override
    public void onLocationResult(MyLatLng point, String detail) {
        GlobalData.setLatLng(point);
        // 设置地址
        GlobalData.getLatLng().address = detail;
    }

    @Override
    public void onSlidBottomPanelTitleShow(int height) {
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        AnimationDrawable ad = (AnimationDrawable) imageNotice.getDrawable();
        ad.start();
        // The map controls are padded above the panel title. Example: map 1600 px, controls 500
        // px, title 1200 px: 400 is less than 500, so the bottom padding is 1100 px and the
        // controls sit at the top. With a 300 px title the padding is 320 px.
        int mapHeight = mMapControlView.getMeasuredHeight();
        int viewHeight = mMapControlView.getChildViewTotalHeight();
        int viewToBottom = mapHeight - viewHeight;
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            // 全景地图
            return;
        } else {
            if ((mapHeight - height) < viewHeight) {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING,
                        viewToBottom);
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING,
                        height + 20);
            }
        }

    }

    /**
     * With the panorama open, the top third is reserved for it, so the controls start one third
     * down, plus 6 px.
     */
    @Override
    public void onSlidBottomPanelTitleHide() {
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mMapControlView.getMeasuredHeight() / 3 + 6,
                    MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING,
                    MapControlView.DEFAULTPADDINGBOTTOM);
        }
    }

    /**
     * Plays the down or up hint animation to match the arrow state. The old animation is cleared
     * first so the drawables do not overlap.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isDown) {
        if (isDown) {
            imageNotice.clearAnimation();
            imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
            AnimationDrawable ad = (AnimationDrawable) imageNotice.getDrawable();
            ad.start();

        } else {
            imageNotice.clearAnimation();
            imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
            AnimationDrawable ad = (AnimationDrawable) imageNotice.getDrawable();
            ad.start();
        }
    }

    /** 全景图加载是否出错 */
    private boolean isErroPanoramaOpen = false;

    /**
     * Panorama callbacks may arrive off the main thread, so they are passed as messages to
     * mPanoramaHandler, which touches the views.
     */
    @Override
    public void onLoadPanoramaBegin() {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
    }

    @Override
    public void onLoadPanoramaEnd(String message) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_END);

    }

    @Override
    public void onLoadPanoramaError(String message) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);

    }

    private final static int PANORAMA_BEGIN = 10;
    private final static int PANORAMA_END = 11;
    private final static int PANORAMA_ERRO = 12;
    /**
     * On load failure the toggle is unchecked, the progress dialog closes and the panorama view
     * hides, so the map and its controls are back in their normal state.
     */
    Handler mPanoramaHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case PANORAMA_BEGIN:
                break;
            case PANORAMA_END:
                isErroPanoramaOpen = false;
                break;
            case PANORAMA_ERRO:
                // 出错
                mMapControlView.getPanoramaControl().setChecked(false);
                isErroPanoramaOpen = true;
                closeProgressDialog();
                mIsShowPanoramaing = false;
                mPanoramaView.setVisibility(View.GONE);
                if (!isPause) {
                }
                break;
            default:
                break;
            }
        };
    };


    private ShareHelper mShareHelper;
    private String shareUrl;

    /**
     * Share results are turned into messages so the toasts run on the main thread. Codes 2, 3 and
     * 4 are success toasts and 6 is the failure toast; other codes show nothing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                // 分享微信好友成功
                showToast(mLanguageUtil.getString("wechat_share_succ"));
                break;
            case 3:
                // 分享朋友圈成功
                showToast(mLanguageUtil.getString("friend_share_succ"));
                break;
            case 4:
                showToast(mLanguageUtil.getString("qq_share_succ"));
                break;
            case 6:
                showToast(mLanguageUtil.getString("share_fail"));
            }
        }
    };

    /**
     * The share window's hour choice is sent with the imei. The GetDeviceinfoDes reply then builds
     * the URL and hands it to the share helper.
     */
    @Override
    public void onConfirmShare() {

        mSProxy.Method("GetDeviceinfoDes", mCurrentDevice.imei, mShareHelper.mValidhour + "");
    }

    @Override
    public void onSystemShare() {

    }

    /**
     * Each share platform is mapped to its own message code by comparing platform names.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (platform.getName().equals(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(3);
        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * The error text is attached to the message, but the handler shows only the generic failure
     * toast.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message message = new Message();
        message.what = 6;
        message.obj = throwable.getMessage();
        handler.sendMessage(message);

    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }

    /** 图片中心点标记 */
    private MarkerView mMarkerView;

    /**
     * Sets the control padding for panorama and panel states, and does nothing while an automatic
     * refresh is in progress. Example with the panorama open and the title showing: map 1500 px
     * gives a 500 px third and h = 1000. With a 300 px panel and 600 px of controls, 1000 - 300 -
     * 600 = 100 ≥ 0, so the bottom padding is 300 px. Otherwise it is h - viewHeight.
     */
    private void rePaddingMapControlView(boolean isShowPanorama) {
        if (isRefreshing) {
            return;
        }
        int viewHeight = mMapControlView.getChildViewTotalHeight();
        int mapHeight = mMapControlView.getMeasuredHeight();
        int padding = mBottomPanel.getPanelHeight();

        if (isShowPanorama) {
            // 地图高度 减去控制高度
            if (mBottomPanel.isPanelTitleShowing()) {

                int avHeight = mapHeight / 3;
                int h = avHeight * 2;
                if ((h - padding - viewHeight) >= 0) {

                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING, avHeight + 6, MapControlView.DEFAULTPADDING,
                            padding);
                } else {

                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING, avHeight + 6, MapControlView.DEFAULTPADDING,
                            h - viewHeight);
                }
            } else {
                int avHeight = mapHeight / 3;
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, avHeight + 6, MapControlView.DEFAULTPADDING,
                        MapControlView.DEFAULTPADDINGBOTTOM);
            }
        } else {
            // Without the panorama, the controls only need to sit above the panel title when it
            // shows, or at the default bottom padding.
            if (mBottomPanel.isPanelTitleShowing()) {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, padding);
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING,
                        MapControlView.DEFAULTPADDINGBOTTOM);
            }
        }

    }

    // 是否正在显示全景图
    private boolean mIsShowPanoramaing = false;
    @ViewInject(R.id.rl_map)
    LinearLayout rl_map;
    @ViewInject(R.id.horizontalScrollView)
    LinearLayout horizontalScrollView;
    @ViewInject(R.id.panorama_view)
    View mPanoramaView;
    /**
     * onCreate writes false to the panorama preference and then reads it back into this flag. The
     * first location reply uses the flag to decide whether to open the panorama once.
     */
    private boolean isFirstShowPanorama = false;
    @ViewInject(R.id.AutoFitGridLayout)
    private FlowLayout autoFitGridLayout;

    @ViewInject(R.id.device_imei)
    TextView device_imei;
    @ViewInject(R.id.location_mark)
    ImageView location_mark;

    @ViewInject(R.id.position_type_layout)
    LinearLayout position_type_layout;
    @ViewInject(R.id.position_type1)
    TextView position_type1;
    @ViewInject(R.id.position_type2)
    TextView position_type2;
    @ViewInject(R.id.position_type3)
    TextView position_type3;
    @ViewInject(R.id.position_type4)
    TextView position_type4;

    /**
     * Request code 2 carries the share validity choice. Positions 0 to 4 map to 1, 3, 6, 12 and 24
     * hours, and any other position leaves mValidhour unchanged. The chosen position is also
     * passed to the share helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (data == null) {
                return;
            }
            try {
                int dialogPostion = data.getIntExtra("dialogPosition", 0);
                mShareHelper.setSelectTiem(dialogPostion);
                switch (dialogPostion) {
                case 0:
                    mValidhour = 1;
                    break;
                case 1:
                    mValidhour = 3;
                    break;
                case 2:
                    mValidhour = 6;
                    break;
                case 3:
                    mValidhour = 12;
                    break;
                case 4:
                    mValidhour = 24;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == MOREOPERATION_REQUEST_CODE && resultCode == MOREOPERATION_RESULT_CODE) {
            // The more-operations screen closes this activity by returning
            // MOREOPERATION_RESULT_CODE.
            finish();
        }
    }

    /**
     * Back first dismisses an open share window and consumes the key. Only when no window is open
     * does it reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((mShareHelper != null) && mShareHelper.isShow()) {
                mShareHelper.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The rotating spinner animation is loaded in onCreate with a linear interpolator, so it turns
     * at a steady speed. It is started in showDeviceInfo and cleared on every path that ends
     * loading.
     */
    Animation mLoadingAnimation;
    @ViewInject(R.id.views_loading_layout_imgxx)
    private ImageView mLoadingImg;
    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;

    @Override
    public void onCustomMarkerClick(String name) {

    }

    @Override
    public void onMessage(String message, int what) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onDescriptionLoadEnd(String description) {

    }

}
