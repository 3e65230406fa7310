/*
 * Shows one tracking device on a map with a sliding bottom panel of its status, position details
 * and a grid of feature shortcuts, and lets the user step to the previous or next device in the
 * list passed in the intent. A one-second Timer counts down mInterval and, through mHandler,
 * requests GetLocation for mCurrentDevice again and again. Each GetLocation result redraws the
 * marker, recentres the map and leads to a GetCarDetail request, and setBottomText fills the panel
 * from that detail. Requests go out through mSProxy and return as EventBusModel events to
 * onEventMainThread, which drops them while the activity is paused. mCurrentDevice, mAllDevices,
 * mDeviceLocation and mDeviceDetail are the state most methods share, and both the optional street
 * panorama and the bottom panel change the padding of the map control view.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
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
 * Implements the callback interfaces of the map, panorama, slide panel, loading view, checkbox and
 * share helper, so every one of those components reports back into this single object and its
 * shared fields.
 */
@ContentView(R.layout.device_single_page2)
public class DeviceSingleActivity2 extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, AdapterView.OnItemClickListener,
        OnGetAddressCallback, SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, OnLocationListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner,
        CompoundButton.OnCheckedChangeListener, OnPanoramaReadyCallback, ShareHelper.ShareConfirmListener, ShareHelper.SharePlatformActionListener {
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceNameTV;
    @ViewInject(R.id.main_home_foot_controller)
    GridView mFunctions;
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;
    @ViewInject(R.id.main_home_foot_arrow_down2)
    CheckBox mFootArrowDownUp2;
    @ViewInject(R.id.device_imei)
    TextView device_imei;
    /**
     * Status label for states other than moving; setBottomText hides it when status is 2 and shows
     * the speed instead.
     */
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;
    /**
     * Second status label, written only in the moving case of refreshDeviceStatus and hidden by
     * setBottomText for every other status.
     */
    @ViewInject(R.id.main_home_foot_drive_statusx)
    TextView main_home_foot_drive_statusx;
    @ViewInject(R.id.main_home_foot_locate_last_positioning)
    TextView main_home_foot_locate_last_positioning;
    @ViewInject(R.id.main_home_foot_locate_last_update)
    TextView main_home_foot_locate_last_update;

    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;
    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;
    /**
     * Holds the idle time for a stopped device, but for a moving device setBottomText reuses it as
     * the speed unit label.
     */
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;
    /**
     * Underlined link that starts an address lookup; mAddress below replaces it with the result or
     * a progress or failure text.
     */
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;
    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;
    @ViewInject(R.id.main_home_foot_menu)
    LinearLayout main_home_foot_menu;
    @ViewInject(R.id.main_home_bottom_framelayout)
    FrameLayout main_home_bottom_framelayout;
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.AutoFitGridLayout)
    private FlowLayout autoFitGridLayout;
    @ViewInject(R.id.views_loading_layout_imgxx)
    private ImageView mLoadingImg;
    //底部的loading布局 app通用
    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;
    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;
    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;
    @ViewInject(R.id.panorama_view)
    View mPanoramaView;
    @ViewInject(R.id.horizontalScrollView)
    LinearLayout horizontalScrollView;
    @ViewInject(R.id.arrows_to)
    ImageView arrows_to;
    @ViewInject(R.id.main_home_foot_acc_statusx)
    LinearLayout main_home_foot_acc_statusx;
    @ViewInject(R.id.position_type1)
    TextView position_type1;
    @ViewInject(R.id.position_type2)
    TextView position_type2;
    @ViewInject(R.id.position_type3)
    TextView position_type3;
    @ViewInject(R.id.position_type4)
    TextView position_type4;
    @ViewInject(R.id.position_type_layout)
    LinearLayout position_type_layout;
    @ViewInject(R.id.main_home_foot_locate_type_layout)
    private LinearLayout main_home_foot_locate_type_layout;
    @ViewInject(R.id.status_layout)
    LinearLayout status_layout;
    @ViewInject(R.id.rl_map)
    LinearLayout rl_map;
    @ViewInject(R.id.location_mark)
    ImageView location_mark;
    //底部面板的上下滑动提示动画
    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;
    @ViewInject(R.id.common_bg_shape_stroke_layout)
    RelativeLayout common_bg_shape_stroke_layout;
    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;
    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;
    @ViewInject(R.id.main_home_foot_voltage)
    private TextView main_home_foot_voltage;
    @ViewInject(R.id.main_home_foot_oil)
    private TextView main_home_foot_oil;
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;
    @ViewInject(R.id.speed_tv)
    TextView speed_tv;
    /**
     * Rotation loaded in onCreate with a linear interpolator; it runs on mLoadingImg while details
     * load and is cleared when GetCarDetail answers, fails or cannot be sent.
     */
    Animation mLoadingAnimation;
    //数据
    public static Device mCurrentDevice;
    /**
     * Static list taken from the intent's arraylist extra in onCreate; mShowDevice indexes into it
     * and getDeviceList hands it on to other screens.
     */
    private static List<Device> mAllDevices = new ArrayList<Device>();
    /**
     * Starts as the intent's device. Each step through the list sets it to the device shown before
     * the step, and showDeviceInfo compares it with mCurrentDevice to decide whether to blank
     * stale fields.
     */
    private Device mDevice;
    /**
     * Latest GetLocation payload, null until the first successful result; refreshMaker,
     * showDeviceInfo and the panorama paths check it or its lat and lng strings before use.
     */
    private DeviceLocation mDeviceLocation;
    /**
     * Grid items built by initDatas; onItemClick reads the label at the tapped position from here.
     */
    private List<HashMap<String, Object>> mDatas;

    private ShareHelper mShareHelper;
    private SharedPre mSp;

    /**
     * Last detail passed to setBottomText. onItemClick reads activation, expiry and other flags
     * from it, so before the first detail arrives those reads see a default-constructed
     * DeviceDetail.
     */
    private DeviceDetail mDeviceDetail = new DeviceDetail();
    /**
     * Cleared and refilled with the one converted device position on each marker refresh.
     */
    List<MyLatLng> mPoints = new ArrayList<MyLatLng>();
    /**
     * One Timer for the whole activity; countdown tasks are added to it by initTask and cancelled
     * by stopTimeTask or by the countdown itself.
     */
    private Timer mTimer = new Timer();
    /**
     * True from onPause until onResume and after onDestroy; onEventMainThread ignores every event
     * while it is set.
     */
    private boolean isPause = false;
    /**
     * When true, showDeviceInfo recentres the map on the device. It is set at start, on each
     * device step and on a marker tap, and setMarkerCenter clears it only once the map projection
     * is available.
     */
    private boolean isFirst = true;
    /**
     * Set when the user closes the panel title; showDeviceInfo then requests details again instead
     * of reopening the title. A tap on the device marker clears it.
     */
    private boolean isHidden = false;
    /**
     * One-shot flag from a marker tap that makes the next showDeviceInfo skip the loading overlay
     * and then resets itself.
     */
    private boolean isMarkerClick = false;
    private Map mMap;

    public View mMapView;

    /**
     * Index of mCurrentDevice in mAllDevices; handler message 3 and marker taps set it, and the
     * previous and next buttons move it by one.
     */
    private int mShowDevice = 0;
    /**
     * Seconds left in the refresh countdown; it goes back to 10 when a refresh fires and when the
     * task is stopped.
     */
    private int mInterval = 10;
    /**
     * Set to 1 when the share window opens and to the dialog choice in onActivityResult;
     * onConfirmShare sends the share helper's mValidhour, not this field.
     */
    private int mValidhour = 1;
    /**
     * Accuracy circle drawn around an LBS position; setBottomText removes the old one on every
     * detail refresh.
     */
    private MyCircleOverlay mCircleOverlay;
    /**
     * Device descriptor returned by GetDeviceinfoDes and appended to the share URL.
     */
    private String des = "";
    private MarkerView mMarkerView;
    /**
     * Localized labels in the index order of C.MenuIcon. initDatas pairs label and icon by index,
     * and setBottomText drops entries by fixed index: 0 common_camera, 3 common_fence, 5
     * common_setting_text, 6 main_list_commond, 8 common_redio, 9 common_controller, 12
     * album_picture_title, with 13 main_list_more as the More entry. onItemClick compares against
     * these same strings, so order and keys must stay in step.
     */
    private final String[] menuName = {mLanguageUtil.getString("common_camera"), mLanguageUtil.getString("main_list_track"),
            mLanguageUtil.getString("main_list_trace"), mLanguageUtil.getString("common_fence"),
            mLanguageUtil.getString("common_info"), mLanguageUtil.getString("common_setting_text"),
            mLanguageUtil.getString("main_list_commond"), mLanguageUtil.getString("main_alarm"),
            mLanguageUtil.getString("common_redio"), mLanguageUtil.getString("common_controller"),
            mLanguageUtil.getString("common_share"), mLanguageUtil.getString("common_navagation"), mLanguageUtil.getString("album_picture_title"), mLanguageUtil.getString("main_list_more")};
    /**
     * Current countdown task; each initTask call replaces it.
     */
    private TimerTask mTask;
    /**
     * Main-thread handler for the refresh cycle. Message 0 requests GetLocation when a device and
     * a user id exist, 1 does the same and then starts a new countdown task, 2 is the address
     * lookup timeout, and 3 finds mDevice's position in mAllDevices.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Without a user id getDeviceListInfo would have nothing to send, so the
                    // refresh is skipped without a message.
                    if (mCurrentDevice != null && GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                        getDeviceListInfo();
                    }
                    break;
                case 1:
                    // Runs the checks and request of case 0 first, then starts a fresh countdown;
                    // onResume and each expired countdown come through here.
                    mHandler.sendEmptyMessage(0);
                    initTask();
                    break;
                case 2:
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                case 3:
                    // Case-insensitive IMEI match with no break, so with duplicates the last
                    // matching index wins; with no match mShowDevice keeps its value.
                    for (int index = 0; index < mAllDevices.size(); index++) {
                        if (mDevice.imei.equalsIgnoreCase(mAllDevices.get(index).imei)) {
                            mShowDevice = index;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The tick body runs on the UI thread, so mInterval, mTask and the handler are only touched
     * there. Worked timing: from 10 the ticks count down to 0 and the 11th tick, about 10 s after
     * start, fires the refresh. That tick still decrements the reset value to 9 and the new task's
     * immediate first tick takes it to 8, so later refreshes come about every 9 s.
     */
    private void initTask() {
        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 倒计时结束后刷新位置并重新开始计时
                        if (mInterval <= 0) {
                            // Cancelling the running task before message 1 schedules its
                            // replacement keeps just one countdown task live on mTimer.
                            mTask.cancel();
                            mInterval = 10;
                            mHandler.sendEmptyMessage(1);
                            // Marks the coming location update as timer-driven;
                            // rePaddingMapControlView does nothing while this is set, until a
                            // panorama toggle clears it.
                            isRefreshing = true;

                        }
                        mInterval--;
                    }
                });
            }
        };
        // The first run is immediate, delay 0, with a period of 1000 ms. The Timer itself is
        // cancelled only in onDestroy; otherwise only the individual tasks are.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Called from onPause. Resetting mInterval means the next onResume starts a full countdown
     * instead of continuing the old one; mTimer itself stays usable.
     */
    private void stopTimeTask() {
        if (mTask != null) {
            mInterval = 10;
            mTask.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request can be sent, so no result event is missed; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();
        mSp = SharedPre.getInstance(this);
        mPanoramaView.setVisibility(View.GONE);
        // Writes the panorama preference as closed and then reads it back into
        // isFirstShowPanorama, which the first GetLocation result checks to decide whether to open
        // the panorama at once.
        mSp.setSingleShowpanorama(false);
        isFirstShowPanorama = mSp.getSingleShowpanorama();
        // getExtras must be non-null; the device list must be a Serializable List<Device> under
        // the key arraylist.
        mDevice = (Device) getIntent().getExtras().getSerializable(
                "device");
        mAllDevices = (List<Device>) getIntent().getExtras().getSerializable("arraylist");
        mCurrentDevice = mDevice;
        // Titles the screen with the device name only when one is present; otherwise setBottomText
        // sets the title once details arrive.
        if (null != mDevice && mCurrentDevice.deviceName != null) {
            getNavigation().setNavTitle(mDevice.deviceName);
        }
        // Queued rather than run inline, so mShowDevice is found after onCreate returns; until
        // then it is 0.
        mHandler.sendEmptyMessage(3);
        // The map comes from the shared map factory; onMapReady runs later and sends the first
        // location request.
        mMap = CommUtil.getMapFactoryInstance().buildMap();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);

        // The panorama view starts hidden and is shown only through showPanorama.
        mMap.initPanorama(this, mPanoramaView, savedInstanceState);
        mMap.setOnPanoramaReadyCallback(this);

        initView();
        // sp_params gets its height in setBottomText from the menu size; sp_params2 reuses the
        // menu layout's own params, so only its height changes.
        sp_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        sp_params2 = main_home_foot_menu.getLayoutParams();


        mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.view_wait_progress_dialog);
        LinearInterpolator lin = new LinearInterpolator();
        mLoadingAnimation.setInterpolator(lin);
    }

    private boolean isErroPanoramaOpen = false;

    /**
     * Opens the street panorama at the device position only if the map reports one there;
     * otherwise, or when closing, it hides the view and unchecks the control so button and view
     * agree. The stored coordinates go through gpsConversion first, the same conversion
     * refreshMaker uses for the marker, so both point at the same place. With isShow true,
     * mDeviceLocation must be non-null.
     */
    private void showPanorama(boolean isShow) {

        if (isShow) {
            MyLatLng ll = CommUtil.getMapFactoryInstance().buildMyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation
                    .longitudeAsDouble());
            ll = ll.gpsConversion(ll);
            boolean isHavePanorama = mMap.isHavePanorama(ll);
            if (isHavePanorama) {
                mMapControlView.getPanoramaControl().setChecked(true);
                mMap.showPanoramaView();
                mMap.showPanorama(ll.longitude, ll.latitude);
                mIsShowPanoramaing = true;
                // Padding is adjusted only after the panorama is visible, and
                // rePaddingMapControlView skips it when the refresh that led here was
                // timer-driven.
                rePaddingMapControlView(true);
            } else {
                mPanoramaView.setVisibility(View.GONE);
                mMapControlView.getPanoramaControl().setChecked(false);
                mIsShowPanoramaing = false;
                showToast(mLanguageUtil.getString("no_fullview"));
            }
        } else {
            mPanoramaView.setVisibility(View.GONE);
            mMapControlView.getPanoramaControl().setChecked(false);
            mIsShowPanoramaing = false;
        }

    }

    private void initView() {
        // For the ar, fa and iw language codes the grid lays out right to left and the listed
        // views are mirrored by a 180 degree Y rotation; the arrows and one position label use a
        // plain rotation instead.
        if (new SPUtil(this).getString("FLAG", "").equals("ar") || new SPUtil(this).getString("FLAG", "").equals("fa") || new SPUtil(this).getString("FLAG", "").equals("iw")) {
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
            position_type1.setRotation(180);
            status_layout.setRotationY(180);
            position_type_layout.setRotationY(180);
            arrows_to.setRotation(180);
        } else {
            autoFitGridLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        }
        // Each top drawable gets explicit 18 dp bounds because setCompoundDrawablesRelative draws
        // with the bounds already set on the drawable.
        Drawable drawable = getResources().getDrawable(R.drawable.oil);
        drawable.setBounds(0, 0, Functions.dip2px(this, 18), Functions.dip2px(this, 18));
        main_home_foot_oil.setCompoundDrawablesRelative(null, drawable, null, null);
        Drawable drawable1 = getResources().getDrawable(R.drawable.mileage);
        drawable1.setBounds(0, 0, Functions.dip2px(this, 18), Functions.dip2px(this, 18));
        mDeviceSpeed.setCompoundDrawablesRelative(null, drawable1, null, null);

        Drawable drawable2 = getResources().getDrawable(R.drawable.tracking_small);
        drawable2.setBounds(0, 0, Functions.dip2px(this, 18), Functions.dip2px(this, 18));
        tvTrack.setCompoundDrawablesRelative(null, drawable2, null, null);
        Drawable drawable3 = getResources().getDrawable(R.drawable.playback);
        drawable3.setBounds(0, 0, Functions.dip2px(this, 18), Functions.dip2px(this, 18));
        tvTrace.setCompoundDrawablesRelative(null, drawable3, null, null);

        Drawable drawable4 = getResources().getDrawable(R.drawable.voltage);
        drawable4.setBounds(0, 0, Functions.dip2px(this, 18), Functions.dip2px(this, 18));
        main_home_foot_voltage.setCompoundDrawablesRelative(null, drawable4, null, null);

        main_home_foot_locate_last_positioning.setText(mLanguageUtil.getString("home_info_last_position_time"));
        main_home_foot_locate_last_update.setText(mLanguageUtil.getString("home_info_last_update"));

        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);

        // The arrow checkbox's state decides which hint animation onCheckedChanged plays.
        mFootArrowDownUp.setOnCheckedChangeListener(this);

        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        mSearchAddr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSearchAddr.getPaint().setAntiAlias(true);// 抗锯齿
        mSearchAddr.getPaint().setColor(getResources().getColor(R.color.addr_color));
        mSearchAddr.setText(mLanguageUtil.getString("main_device_detail_search_addr"));

        mMarkerView = new MarkerView(this);
        tvTrace.setText(mLanguageUtil.getString("main_list_trace"));
        tvTrack.setText(mLanguageUtil.getString("main_list_track"));
        // The panorama control starts hidden; onEventMainThread enables it once a location exists.
        mMapControlView.getPanoramaControl().setVisibility(View.GONE);
        mMapControlView.panoramaParent.setVisibility(View.GONE);

        // The map's camera button passes the same device fields as the camera grid item, so both
        // open the media center in the same state.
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

        mMapControlView.setPanoramaCallback(new MapControlView.PanoramaCallback() {
            @Override
            public void openPanorama() {
                // Without a location there is no point to open, so the toggle is switched back
                // off.
                if (mDeviceLocation == null) {
                    mMapControlView.getPanoramaControl().setChecked(false);
                    return;
                }
                // Clears the timer-driven mark so the repadding inside showPanorama runs for this
                // user action.
                isRefreshing = false;
                mIsShowPanoramaing = true;
                // With no network it returns before showPanorama and before the preference is
                // saved.
                if (Functions.getNetworkState(DeviceSingleActivity2.this) == 0) {
                    showToast(mLanguageUtil.getString("protocol_network_none"));
                    return;
                }
                showPanorama(true);
                // Remembers the open state in the preference, which onCreate resets on the next
                // launch.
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
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                // Alternates on each tap: even counts, starting at 0, move to the phone's position
                // held in GlobalData; odd counts recentre on the device, or on the phone position
                // when getMyLatLng returns null.
                if (locationClickCount % 2 == 0) {
                    mMap.location(GlobalData.getLatLng());
                } else {
                    if (mCurrentDevice.getMyLatLng() != null) {
                        setMarkerCenter(mCurrentDevice.latLng);
                    } else {
                        setMarkerCenter(GlobalData.getLatLng());
                    }
                }
                locationClickCount++;
            }

        });
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mLoadingView.setNetworkRetryListener(this);
        // Gives the loading view's first child a white background so it covers the panel content
        // while loading.
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);

    }

    /**
     * Caps the title width at 180 dp, for example 540 px at density 3, keeps it to one line and
     * hides the left, right and back buttons.
     */
    @Override
    public void initNavigationBar() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getNavigation().getNavTitleView().setMaxWidth((int) (180 * dm.density));
        getNavigation().getNavTitleView().setMaxLines(1);
        getNavigation().setHiddenSysLeftButton();
        getNavigation().setShowRightButton(false);
        mNavigation.setShowBackButton(false);
    }

    /**
     * Runs once the map backend is ready: wires the control view only when the map object exists,
     * centres on the device's position or else the phone's last known one, turns on the phone
     * location and sends message 0 for the first GetLocation.
     */
    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mMap.setOnLocationListener(this);
        if (mCurrentDevice.getMyLatLng() != null) {
            mMap.location(mCurrentDevice.getMyLatLng());
        } else {
            mMap.location(GlobalData.getLatLng());
        }
        mMap.setIsShowPhone(true);

        mMap.locationString = mLanguageUtil.getString("map_mark_my_location");
        mMap.myLocation();
        mHandler.sendEmptyMessage(0);

        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(MyMarker marker) {
                // Markers carry a Bundle under the key marker, set in refreshMaker. A tag of 1 is
                // ignored, as is any tag other than the current device's IMEI, and taps while the
                // panel title already shows do nothing.
                String markTag = marker.getExtraInfo().getString("marker");
                if (markTag != null && !markTag.equals("1")) {
                    if (mCurrentDevice != null && markTag != null && markTag.equalsIgnoreCase(mCurrentDevice.imei)) {
                        if (!mBottomPanel.isPanelTitleShowing()) {
                            for (int index = 0; index < mAllDevices.size(); index++) {
                                Device device = mAllDevices.get(index);
                                if (markTag != null && device.imei.equals(markTag)) {
                                    mShowDevice = index;
                                    isHidden = false;
                                    isFirst = true;
                                    isMarkerClick = true;
                                    // The flags are set before showDeviceInfo so it recentres
                                    // through isFirst and skips the loading overlay through
                                    // isMarkerClick.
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
     * Enables the previous and next arrows from mShowDevice: index 0 greys previous and the last
     * index greys next, so a one-device list has both greyed. It has to run after every change of
     * mShowDevice or mAllDevices.
     */
    private void controlChangeButton() {
        if (mShowDevice == 0) {
            mFLbefor.setEnabled(false);
            mBeforeDevice.setImageResource(R.drawable.left_gray);
        } else {
            mFLbefor.setEnabled(true);
            mBeforeDevice.setImageResource(R.drawable.left);
        }

        if (mShowDevice == mAllDevices.size() - 1) {
            mFLnext.setEnabled(false);
            mNextDevice.setImageResource(R.drawable.device_list_left);
        } else {
            mFLnext.setEnabled(true);
            mNextDevice.setImageResource(R.drawable.right);
        }

    }

    FrameLayout.LayoutParams sp_params;
    ViewGroup.LayoutParams sp_params2;

    /**
     * Called after each location result and on marker taps. It shows the loading overlay unless a
     * marker tap asked to skip it, recentres on the first show of a device, and resets the address
     * row to the lookup link. It then opens the panel title when a location exists and the user
     * has not closed it, and otherwise requests GetCarDetail directly.
     */
    private void showDeviceInfo(Device device) {
        if (isMarkerClick) {
            isMarkerClick = false;
        } else {
            mLoadingImg.setVisibility(View.VISIBLE);
            mLoadingImg.startAnimation(mLoadingAnimation);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
            mFunctions.setEnabled(false);
        }
        controlChangeButton();
        if (isFirst) {
            // setMarkerCenter clears isFirst only when it could use the projection, so an unready
            // map is tried again on the next call.
            setMarkerCenter(mCurrentDevice.latLng);
        }
        if (mDevice.deviceName != null && !mDevice.deviceName.isEmpty()) {
            String deviceName = mDevice.deviceName;
        } else {
            String imei = mDevice.imei;
        }
        // Any address looked up earlier is hidden; the user taps the link again for the device now
        // shown.
        mSearchAddr.setVisibility(View.VISIBLE);
        mAddress.setVisibility(View.GONE);

        if (isHidden || mDeviceLocation == null || mDeviceLocation.lat == null || mDeviceLocation.lat.length() == 0 || mDeviceLocation.lng.length() == 0) {
            // Blanks the detail fields only when the shown device differs from mDevice, so values
            // of the previous device do not stay on screen while the new details load.
            if (!mCurrentDevice.imei.equalsIgnoreCase(mDevice.imei)) {
                mAccstatus.setText("");
                mDeviceSpeed.setText("");
                mGPSNumber.setText("");
                mLocateTime.setText("");
                mCommunicateTime.setText("");
                device_imei.setText("");
                main_home_foot_voltage.setText("");
            }
            // With no network it shows the retry view, whose button calls onNetworkRetryEvent, and
            // stops the spinner; the grid stays disabled until details load.
            if (Functions.getNetworkState(this) == 0) {
                mLoadingView.showNetworkError();
                mLoadingImg.clearAnimation();
                mLoadingImg.setVisibility(View.GONE);
                return;
            }
            // The result comes back as the GetCarDetail event in onEventMainThread, which passes
            // it to setBottomText.
            mSProxy.Method("GetCarDetail", device.imei);
        } else {
            // With a location present, onEventMainThread sends GetCarDetail itself once the title
            // shows.
            mBottomPanel.showPanelTitle();
        }
    }

    //Status是设备的实际状态 0:离线, 1:静止, 2:行驶中
    private void refreshDeviceStatus(String UActivationFlag, String ExpireFlag, String Status, String SpeedType, String idling) {
        String status = "";
        // Resets to the plain background first, so a previous state's colour does not carry over
        // when no case matches.
        common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape);
        if (UActivationFlag.equals("0")) {
            status = mLanguageUtil.getString("main_device_status_unactivated");
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else {
            if (ExpireFlag.equals("0")) {
                mBottomPanel.hidePanelTitle();
            } else {
                mStaticTime.setVisibility(View.VISIBLE);
                switch (Status) {
                    case "0":
                        common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_offline);
                        status = mLanguageUtil.getString("main_device_status_offline");
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        mStaticTime.setVisibility(View.VISIBLE);
                        break;
                    case "1":
                        common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_static);
                        status = mLanguageUtil.getString("main_device_status_static");
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        mStaticTime.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_move);
                        status = mLanguageUtil.getString("main_device_status_running");
                        setTextOrEmpty(main_home_foot_drive_statusx, status);
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                        mStaticTime.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                if (idling != null && Status.equals("1") && idling.equals("1")) {
                    common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_idling);
                    status = mLanguageUtil.getString("main_device_status_idling");
                    mDviceStatus.setTextColor(Color.parseColor("#f7a023"));
                    mStaticTime.setVisibility(View.VISIBLE);
                }
                if (!SpeedType.equalsIgnoreCase("0") && !Status.equalsIgnoreCase("0")) {
                    status = mLanguageUtil.getString("common_online");
                    mStaticTime.setVisibility(View.GONE);
                }
            }
        }
        // An empty status, as in the expired case, still makes the label visible, just with no
        // text.
        setTextOrEmpty(mDviceStatus, status);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Centres the map so the device sits above the middle, clear of the bottom panel. Before the
     * projection exists it can only animate straight to latLng at zoom 17. Once it exists, the
     * device's screen point is moved down by half the panel content height and the map centres
     * there; for example, content 400 px tall puts the centre 200 px below the device, so the
     * marker shows 200 px above screen centre. The GMap branch and the other branch differ only in
     * which projection field they test.
     */
    private void setMarkerCenter(MyLatLng latLng) {
        MyProjection projection = mMap.getProjection();
        int height;
        if (mMap instanceof GMap) {
            // This first move does not clear isFirst, so a later call can apply the panel offset.
            if (latLng != null && projection.mProjection == null) {
                mMap.animateCamera(CommUtil.getMapFactoryInstance().buildMyCameraUpdate().newLatLng(latLng), 17);// gmap
            }
            if (projection.mProjection != null && latLng != null) {
                Point point = projection.toScreenLocation(latLng);
                View contentView = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
                height = contentView.getHeight();
                // A panel not yet laid out reports 0, so it is measured with no constraints to get
                // its natural height.
                if (height == 0) {
                    contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    height = contentView.getMeasuredHeight();
                }
                point.y += height / 2;
                MyLatLng center = projection.fromScreenLocation(point);
                mMap.animateCamera(CommUtil.getMapFactoryInstance().buildMyCameraUpdate().newLatLng(center));
                isFirst = false;
            }
        } else {
            if (latLng != null && projection.mBProjection == null) {
                mMap.animateCamera(CommUtil.getMapFactoryInstance().buildMyCameraUpdate().newLatLng(latLng), 17);
            }

            if (projection.mBProjection != null && latLng != null) {
                Point point = projection.toScreenLocation(latLng);
                View contentView = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
                height = contentView.getHeight();
                if (height == 0) {
                    contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    height = contentView.getMeasuredHeight();
                }
                point.y += height / 2;
                MyLatLng center = projection.fromScreenLocation(point);
                mMap.animateCamera(CommUtil.getMapFactoryInstance().buildMyCameraUpdate().newLatLng(center));
                isFirst = false;
            }
        }
    }

    /**
     * Builds the grid items from C.MenuIcon and menuName by index, skipping the seven excluded
     * indices (-1 excludes nothing) and keeping at most eight items. Example with only fence 3 and
     * command 6 excluded: 0, 1, 2, 4, 5, 7 and 8 fill seven places, i = 9 becomes More, and i = 10
     * stops the loop. With fewer than eight usable entries no More is inserted, unless index 13
     * itself is reached.
     */
    private List<HashMap<String, Object>> initDatas(int controllerIndex,
                                                    int recordIndex, int fenceIndex, int albumIndex,
                                                    int settingIndex, int cameraIndex, int commandIndex) {
        mDatas = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < C.MenuIcon.length; i++) {

            if (i == controllerIndex || i == recordIndex || i == fenceIndex
                        || i == albumIndex
                        || i == settingIndex || i == cameraIndex || i == commandIndex) {
                continue;
            }

            // Checked before building, so the list never grows past eight.
            if (mDatas.size() >= 8) {
                break;
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", C.MenuIcon[i]);
            map.put("text", menuName[i]);
            // 第8个位置固定显示"更多"
            if (mDatas.size() == 7) {
                map.put("icon", C.MenuIcon[13]);
                map.put("text", menuName[13]);
            }
            mDatas.add(map);
        }
        return mDatas;

    }

    /**
     * Fills the whole panel from a GetCarDetail result. It picks which menu entries to drop, sizes
     * the panel to the grid, redraws the marker, and sets status, position type, ACC, mileage,
     * voltage, oil, speed, times and battery, then hides the loading overlay and re-enables the
     * grid. consoleFlag, recordFlag, status, posType, idelTiem, speed and, when accFlag is 0, acc
     * must be non-null.
     */
    private void setBottomText(final DeviceDetail device) {
        mDeviceDetail = device;
        int controllerIndex = -1;
        // Each index names a menuName position to drop; -1 keeps everything.
        if (device.consoleFlag.equalsIgnoreCase("0")) {
            controllerIndex = 9;
        }
        int recordIndex = -1;
        // Recording is also dropped when the current list device has antebao set to 1, whatever
        // recordFlag says.
        if (device.recordFlag.equalsIgnoreCase("0") || mCurrentDevice.antebao.equalsIgnoreCase("1")) {
            recordIndex = 8;
        }
        int fenceIndex = -1;
        if (!GlobalData.isNormalUser) {
            fenceIndex = 3;
        }
        int albumIndex = -1;
        // Album is dropped when hasCamera is 0 unless mcType is JM11; a showSetting of 0 below
        // drops it in every case.
        if (device.hasCamera != null && device.hasCamera.equalsIgnoreCase("0") && !device.mcType.equals("JM11")) {
            albumIndex = 12;
        }
        int settingIndex = -1;
        int cameraIndex = -1;
        // showSetting 0 drops the album, setting and camera entries and also hides the camera
        // button on the map controls.
        if (device.showSetting != null && device.showSetting.equalsIgnoreCase("0")) {
            albumIndex = 12;
            settingIndex = 5;
            cameraIndex = 0;
            mMapControlView.gethome_camera_parent().setVisibility(View.GONE);
        } else {
            mMapControlView.gethome_camera_parent().setVisibility(View.VISIBLE);
        }
        int commandIndex = -1;
        // The command entry is dropped when getIsBatchSendIns is false.
        if (!device.getIsBatchSendIns()) {
            commandIndex = 6;
        }
        initDatas(controllerIndex, recordIndex, fenceIndex, albumIndex, settingIndex, cameraIndex, commandIndex);

        // Rows are ceil(n / 4). With 8 items there are 2 rows, so the frame is 140 + 2 * 75 + 65 =
        // 355 dp and the menu below is 2 * 75 + 65 = 215 dp; 5 items also give 2 rows.
        // mPanelHeight is set too so the slide panel's own height matches the frame.
        sp_params.height = AppUtil.dip2px(this, 140) + (mDatas.size() % 4 == 0 ? (mDatas.size() / 4) : (mDatas.size() / 4 + 1)) * AppUtil.dip2px(this, 75) + AppUtil.dip2px(this, 65);
        mBottomPanel.mPanelHeight = sp_params.height;
        main_home_bottom_framelayout.setLayoutParams(sp_params);

        sp_params2.height = (mDatas.size() % 4 == 0 ? (mDatas.size() / 4) : (mDatas.size() / 4 + 1)) * AppUtil.dip2px(this, 75) + AppUtil.dip2px(this, 65);
        main_home_foot_menu.setLayoutParams(sp_params2);

        HomeGridAdapter homeAdapter = new HomeGridAdapter(mDatas, DeviceSingleActivity2.this, mFunctions);
        mFunctions.setAdapter(homeAdapter);
        mFunctions.setOnItemClickListener(this);
        // The previous accuracy circle is always removed. A new one is drawn only for an online
        // device with an LBS fix, after refreshMaker, which clears the map.
        if (mCircleOverlay != null) {
            mCircleOverlay.remove();
        }
        String title;
        if (device.deviceName == null) {
            title = device.imei;
        } else {
            title = device.deviceName;
        }
        mDeviceNameTV.setText(title);
        getNavigation().setNavTitle(title);
        // Uses the last stored location, not a position from the detail; only the name, idling
        // flag and marker tag come from the detail.
        refreshMaker(device);
        if (!device.status.equals("0") && device.posType.equalsIgnoreCase("LBS")) {
            mCircleOverlay = mMap.drawCircle(mCurrentDevice.latLng);
        }
        // The status arguments come from the detail, not from mCurrentDevice, so the label can
        // differ from the marker colour, which uses mDeviceLocation's status.
        device_imei.setText(device.imei);
        refreshDeviceStatus(device.activationFlag, device.expireFlag, device.status, device.speedType, device.idling);
        position_type_layout.setVisibility(View.VISIBLE);
        mLocateType.setVisibility(View.VISIBLE);
        mGPSNumber.setVisibility(View.VISIBLE);
        main_home_foot_locate_type_layout.setVisibility(View.VISIBLE);
        location_mark.setVisibility(View.VISIBLE);

        // posType sets the position badge and the order of the four type labels, with the active
        // type first. GPS keeps the satellite count; LBS hides it and picks a signal picture from
        // gPSSignal 1 to 4, any other value giving 0. WIFI and BEACON hide the type row, and an
        // unknown type hides the badge, count and mark. The mirrored mark images with suffix 2
        // follow the same right-to-left language check as initView.
        if (device.posType.equalsIgnoreCase("GPS")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_gps"));
            mLocateType.setBackgroundResource(R.drawable.satellite);
            mLocateType.setText("");
            if (new SPUtil(this).getString("FLAG", "").equals("ar") || new SPUtil(this).getString("FLAG", "").equals("fa") || new SPUtil(this).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.gps_mark2);
            } else {

                location_mark.setImageResource(R.drawable.gps_mark);
            }
            position_type1.setText("GPS");
            position_type2.setText("LBS");
            position_type3.setText("WIFI");
            position_type4.setText("IPT");

        } else if (device.posType.equalsIgnoreCase("WIFI")) {

            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));
            mLocateType.setText("");
            mLocateType.setVisibility(View.GONE);
            main_home_foot_locate_type_layout.setVisibility(View.GONE);
            if (new SPUtil(this).getString("FLAG", "").equals("ar") || new SPUtil(this).getString("FLAG", "").equals("fa") || new SPUtil(this).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.wifi_mark2);
            } else {

                location_mark.setImageResource(R.drawable.wifi_mark);
            }
            position_type1.setText("WIFI");
            position_type2.setText("GPS");
            position_type3.setText("LBS");
            position_type4.setText("IPT");
        } else if (device.posType.equalsIgnoreCase("LBS")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_lbs"));

            mLocateType.setText("");
            mGPSNumber.setVisibility(View.GONE);
            if (device.gPSSignal.equals("1")) {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_1);
            } else if (device.gPSSignal.equals("2")) {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_2);
            } else if (device.gPSSignal.equals("3")) {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_3);
            } else if (device.gPSSignal.equals("4")) {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_4);
            } else {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_0);

            }
            mLocateType.setText("");
            if (new SPUtil(this).getString("FLAG", "").equals("ar") || new SPUtil(this).getString("FLAG", "").equals("fa") || new SPUtil(this).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.lbs_mark2);
            } else {

                location_mark.setImageResource(R.drawable.lbs_mark);
            }
            position_type1.setText("LBS");
            position_type2.setText("WIFI");
            position_type3.setText("GPS");
            position_type4.setText("IPT");
        } else if (device.posType.equalsIgnoreCase("BEACON")) {

            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));
            position_type_layout.setVisibility(View.GONE);
            mLocateType.setText("");
            mLocateType.setVisibility(View.GONE);
            main_home_foot_locate_type_layout.setVisibility(View.GONE);
            if (new SPUtil(this).getString("FLAG", "").equals("ar") || new SPUtil(this).getString("FLAG", "").equals("fa") || new SPUtil(this).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.beacon_mark2);
            } else {

                location_mark.setImageResource(R.drawable.beacon_mark);
            }

        } else if ("IPT".equals(device.posType)) {
            mLocateType.setBackgroundResource(R.drawable.satellite);
            mLocateType.setText("");
            position_type1.setText("IPT");
            position_type2.setText("GPS");
            position_type3.setText("LBS");
            position_type4.setText("WIFI");
        } else {
            mLocateType.setVisibility(View.GONE);
            mGPSNumber.setVisibility(View.GONE);
            main_home_foot_locate_type_layout.setVisibility(View.GONE);
            location_mark.setVisibility(View.GONE);
        }
        // The ACC row shows only when accFlag is 0; acc 0 shows off, 1 shows on, and any other
        // value leaves the previous text.
        if (device.accFlag != null && device.accFlag.equalsIgnoreCase("0")) {
            mAccstatus.setVisibility(View.VISIBLE);
            main_home_foot_acc_statusx.setVisibility(View.VISIBLE);
            if (device.acc.equalsIgnoreCase("0")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_off"));
            } else if (device.acc.equalsIgnoreCase("1")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_on"));
            }
        } else {
            mAccstatus.setVisibility(View.GONE);
            main_home_foot_acc_statusx.setVisibility(View.GONE);

        }

        // Distance is in km and hidden when empty or not above zero; a non-empty value must parse
        // as a double. Example for 100: 62.10mi at 0.621, 54.00nmi at 0.54, or 100km as given.
        if (device.distance == null || device.distance.equals("") || Double.parseDouble(device.distance) <= 0) {
            mDeviceSpeed.setVisibility(View.GONE);
        } else {
            mDeviceSpeed.setVisibility(View.VISIBLE);
            if (SharedPre.getInstance(this).getMiUnit()) {
                //按照所选单位显示
                setTextOrEmpty(mDeviceSpeed, String.format("%.2f", Double.parseDouble(device.distance) * 0.621) + "mi");
            } else if (SharedPre.getInstance(this).getNmiUnit()) {
                setTextOrEmpty(mDeviceSpeed, String.format("%.2f", Double.parseDouble(device.distance) * 0.54) + "nmi");
            } else {
                setTextOrEmpty(mDeviceSpeed, device.distance + "km");
            }

        }

        // Voltage text is shown as given with a v suffix; an empty or null value hides the field.
        if (device.voltage == null || device.voltage.equals("")) {
            main_home_foot_voltage.setVisibility(View.GONE);
        } else {
            main_home_foot_voltage.setVisibility(View.VISIBLE);
            main_home_foot_voltage.setText(device.voltage + "v");
        }
        if (device.trackerOil == null || device.trackerOil.equals("")) {
            main_home_foot_oil.setVisibility(View.GONE);
        } else {
            main_home_foot_oil.setVisibility(View.VISIBLE);
            main_home_foot_oil.setText(device.trackerOil);
        }


        speed_tv.setText(device.speed);
        // Idle time must be non-null; an empty value, or one Functions.getIdelTiem turns into an
        // empty string, hides the label.
        if (device.idelTiem.isEmpty()) {
            setTextOrEmpty(mStaticTime, "");
            mStaticTime.setVisibility(View.GONE);
        } else {
            setTextOrEmpty(mStaticTime, Functions.getIdelTiem(device.idelTiem));
            if (Functions.getIdelTiem(device.idelTiem).equals("")) {
                mStaticTime.setVisibility(View.GONE);
            }
        }
        // For a moving device (status 2) the status label gives way to the speed and mStaticTime
        // becomes the unit label. Speed is taken as km/h; for example 80 becomes 49.68 and rounds
        // half-up to 50 mph, or 43.2 and rounds to 43 knots.
        if (device.status.equals("2")) {
            mDviceStatus.setVisibility(View.GONE);
            speed_tv.setVisibility(View.VISIBLE);
            mStaticTime.setVisibility(View.VISIBLE);
            if (SharedPre.getInstance(this).getMiUnit()) {
                speed_tv.setText(String.valueOf(new BigDecimal(Double.parseDouble(device.speed) * 0.621).setScale(0, BigDecimal.ROUND_HALF_UP)));
                mStaticTime.setText("mph");
            } else if (SharedPre.getInstance(this).getNmiUnit()) {
                mStaticTime.setText("knot");
                speed_tv.setText(String.valueOf(new BigDecimal(Double.parseDouble(device.speed) * 0.54).setScale(0, BigDecimal.ROUND_HALF_UP)));
            } else {
                mStaticTime.setText("km/h");
                speed_tv.setText(device.speed);
            }
        } else {
            // Other states hide the speed and the moving label; mStaticTime keeps the idle time
            // set above.
            speed_tv.setVisibility(View.GONE);
            main_home_foot_drive_statusx.setVisibility(View.GONE);
        }
        setTextOrEmpty(mGPSNumber, device.gpsNum);
        setTextOrEmpty(mLocateTime, device.gpsTime);
        setTextOrEmpty(mCommunicateTime, device.hbTime);
        //设置电量
        if (device.electQuantity != null && !"".equals(device.electQuantity)) {
            mBatteryLayout.setVisibility(View.VISIBLE);
            // electQuantity is a whole-number percentage; for example 75 gives a 0.75 fill and the
            // text 75%. Text that is not an integer fails to parse.
            int power = Integer.parseInt(device.electQuantity);
            mBatteryView.setPower(power / 100f);
            mBatteryText.setText(power + "%");
        } else {
            mBatteryLayout.setVisibility(View.GONE);
        }

        // The overlay is removed and the grid enabled only here, so after a failed detail load the
        // grid stays disabled until a later detail succeeds.
        mLoadingView.setVisibility(View.GONE);
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.GONE);
        mFunctions.setEnabled(true);

        // The scroll arrow shows when the type row is wider than the room left beside it. Example:
        // a 1080 px screen, a 40 px arrow and 20 dp = 60 px at density 3 leave 980 px, so a 1200
        // px row shows the arrow.
        if ((horizontalScrollView.getWidth() - (GlobalData.mScreenWidth - arrows_to.getWidth() - Functions.dip2px(this, 20))) > 0) {
            arrows_to.setVisibility(View.VISIBLE);
        } else {
            arrows_to.setVisibility(View.GONE);
        }


    }

    /**
     * Null becomes an empty string, so a missing field clears the view instead of leaving old
     * text.
     */
    public void setTextOrEmpty(TextView textView, String str) {
        textView.setText(str == null ? "" : str);
    }

    /**
     * Message 1 requests a location at once and starts the countdown; stopTimeTask in onPause
     * stops the countdown again.
     */
    @Override
    public void onResume() {
        mMap.onResume();
        mHandler.sendEmptyMessage(1);
        isPause = false;
        super.onResume();
    }


    @Override
    public void onPause() {
        mMap.onPause();
        stopTimeTask();
        isPause = true;
        super.onPause();
    }

    /**
     * 处理EventBus返回的接口结果
     *
     * @param msg
     */
    public void onEventMainThread(EventBusModel msg) {
        if (isPause)
            return;

        PackageModel data;

        if (msg.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            data = msg.getData();
            if (msg.getCode() == 0) {
                // 无位置记录时提示并清空地图
                if (data.isNullRecord) {
                    showToast(mLanguageUtil.getString("common_not_result"));
                    mMap.clear();
                    mBottomPanel.hidePanelTitle();
                } else {
                    mDeviceLocation = (DeviceLocation) data.getData();
                    // Enables the panorama control now that a location exists; this happens only
                    // while the control is not visible.
                    if (mMapControlView.getPanoramaControl().getVisibility() != View.VISIBLE) {
                        mMapControlView.getPanoramaControl().setEnabled(true);
                    }
                    // On the first result after start the panorama opens if the flag read in
                    // onCreate says so; later results only move an already open panorama to the
                    // new position.
                    if (isFirstShowPanorama) {
                        showPanorama(true);
                        isFirstShowPanorama = false;
                    } else {
                        if (mIsShowPanoramaing) {
                            MyLatLng ll = CommUtil.getMapFactoryInstance().buildMyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation
                                    .longitudeAsDouble());
                            ll = ll.gpsConversion(ll);
                            mMap.showPanorama(ll.longitude, ll.latitude);
                        }
                    }
                    // The marker is drawn first so showDeviceInfo and setMarkerCenter use the
                    // converted position refreshMaker has just written into mCurrentDevice.
                    refreshMaker();
                    showDeviceInfo(mCurrentDevice);
                    // With the title showing, every location result, timer-driven ones included,
                    // also refreshes the details.
                    if (mBottomPanel.isPanelTitleShowing()) {
                        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
                    }
                }
            } else {
                // A non-zero code clears the map and hides the title, as an empty record does.
                showToast(RetCode.getCodeMsg(this, msg.getCode()));
                mMap.clear();
                mBottomPanel.hidePanelTitle();
            }

        } else if (msg.flag.equals(C.message.getFailureFlag("GetLocation"))) {
            handlerFailureFlag(msg);
        }
        if (msg.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            data = msg.getData();
            if (msg.getCode() == 0) {
                // A detail result fills the panel; an empty record or an error code shows the
                // no-result view instead and stops the spinner.
                if (!data.isNullRecord) {
                    DeviceDetail deviceDetail = (DeviceDetail) data.getData();
                    setBottomText(deviceDetail);
                } else {

                    mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                    mLoadingImg.clearAnimation();
                    mLoadingImg.setVisibility(View.GONE);
                }
            } else {
                mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                mLoadingImg.clearAnimation();
                mLoadingImg.setVisibility(View.GONE);
            }
        } else if (msg.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            handlerFailureFlag(msg);
            // A failed detail load shows the retry view with the load-failed text; retry calls
            // onNetworkRetryEvent.
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));

            updateNetworkErrorText(mLoadingView, msg);
            mLoadingImg.clearAnimation();
            mLoadingImg.setVisibility(View.GONE);
        }

        if (msg.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            data = msg.getData();
            if (msg.getCode() == 0) {
                des = (String) data.getData();
                // Without a descriptor no link can be built, so nothing is passed to the share
                // helper.
                if (des == null || des.isEmpty()) {
                    return;
                }
                // The URL shape depends on the configured map type; for any other type shareUrl
                // keeps its previous value before it goes to the share helper.
                if (Constant.MAP_TYPE.equalsIgnoreCase("google")) {
                    shareUrl = Constant.API_HOST + "/api/share?ver=2&method=" + Constant.MEATHD_NAME + "&deviceinfo=" + des;
                } else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
                    shareUrl = Constant.API_HOST + "api/share?ver=2&method=trackDevice&deviceinfo=" + des;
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
        // isPause is set first so any event still delivered before unregistering is ignored.
        isPause = true;
        mTimer.cancel();
        // Drops every queued mHandler message, so no refresh or address timeout runs after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        mMap.onDestroy();
        mShareHelper.stopSDK();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Requests the current device's latest location with the user's id and two empty extra
     * arguments; callers have already checked that a user id exists. With no network it only shows
     * a toast, and the countdown keeps running, so the next tick tries again.
     */
    public void getDeviceListInfo() {
        if (Functions.getNetworkState(DeviceSingleActivity2.this) == 0) {
            showToast(mLanguageUtil.getString("network_error_hint_phone"));
            return;
        }
        mSProxy.Method("GetLocation", GlobalData.getUser().id, mCurrentDevice.imei, "", "");
    }


    /**
     * Tap counter for the locate button; only its parity is used.
     */
    private int locationClickCount = 0;
    /**
     * Clears the whole map and redraws one marker for mCurrentDevice from mDeviceLocation. The
     * stored coordinates are converted with gpsConversion and written back into mCurrentDevice
     * together with the location's icon and status, so later centring, address lookup and fence
     * screens use the converted point. Without coordinates it shows a no-address toast and hides
     * the panel title instead.
     */
    private void refreshMaker() {
        mMap.clear();
        mPoints.clear();
        if (mDeviceLocation == null || mDeviceLocation.lat == null || mDeviceLocation.lat.length() == 0 || mDeviceLocation.lng.length() == 0) {
            showToast(mLanguageUtil.getString("main_device_no_addr"));
            mBottomPanel.hidePanelTitle();
            return;
        }
        MyLatLng latLng = CommUtil.getMapFactoryInstance().buildMyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation
                .longitudeAsDouble());
        MyLatLng convertedLatLng = latLng.gpsConversion(latLng);
        mCurrentDevice.latLng = convertedLatLng;

        mCurrentDevice.icon = mDeviceLocation.icon;
        mCurrentDevice.status = mDeviceLocation.status;
        mPoints.add(convertedLatLng);
        String title;
        if (mCurrentDevice.deviceName == null) {
            title = mCurrentDevice.imei;
        } else {
            title = mCurrentDevice.deviceName;
        }
        String markStatus = "";
        MarkerView markerView = new MarkerView(this);
        // Status 0 gets the offline style, 1 the static style, and any other value the online
        // style; idling, status 1 with idling 1, then replaces the static style. markStatus picks
        // the remote icon file in getPngName.
        if (mCurrentDevice.status.equalsIgnoreCase("0")) {
            markerView.setIcon(MarkerView.mOffineDevice);
            markerView.setMarkerContent(title, R.drawable.device_home_mark_bg_offline, R.color.common_color_919191);
            markStatus = "offline";
        } else if (mCurrentDevice.status.equalsIgnoreCase("1")) {
            markerView.setIcon(MarkerView.mStaticDevice);
            markerView.setMarkerContent(title, R.drawable.device_home_mark_bg_static, R.color.common_color_ff4151);
            markStatus = "static";
        } else {
            if (mCurrentDevice.idling == null || !mCurrentDevice.idling.equals("1") || !mCurrentDevice.status.equalsIgnoreCase("1")) {
                //在线图标
                markerView.setIcon(MarkerView.mOnlineDevice);
                markerView.setMarkerContent(title, R.drawable.device_home_mark_bg_online, R.color.common_color_56c332);
                markStatus = "online";
            }
        }

        if (mCurrentDevice.idling != null && mCurrentDevice.idling.equals("1") && mCurrentDevice.status.equalsIgnoreCase("1")) {
            markerView.setIcon(MarkerView.mIdlingDevice);
            markerView.setMarkerContent(title, R.drawable.device_home_mark_bg_idling, R.color.device_idling);
            markStatus = "idling";
        }
        // The remote icon replaces the built-in one set above, and the location's direction
        // rotates the marker.
        markerView.setIcon(getPngName(mCurrentDevice, markStatus));
        markerView.setDegree(mDeviceLocation.getDirection());
        MyBitmapDescriptor bitmap = CommUtil.getMapFactoryInstance().buildMyBitmapDescriptor(markerView);
        MyMarkerOptions options = CommUtil.getMapFactoryInstance().buildMyMarkerOptions().position(convertedLatLng).icon(bitmap);
        MyMarker overlay = mMap.addMarker(options);
        if (overlay != null) {
            Bundle b = new Bundle();
            // onMarkerClick matches taps against this IMEI tag.
            b.putString("marker", mCurrentDevice.imei);
            overlay.setExtraInfo(b);
            mCurrentDevice.marker = overlay;
        }

    }

    /**
     * Draws the same way as refreshMaker() but is called from setBottomText: the title, idling
     * flag and marker tag come from the detail, while position, icon and status still come from
     * mDeviceLocation.
     */
    private void refreshMaker(DeviceDetail deviceDetail) {
        mMap.clear();
        mPoints.clear();
        if (mDeviceLocation == null || mDeviceLocation.lat == null || mDeviceLocation.lat.length() == 0 || mDeviceLocation.lng.length() == 0) {
            showToast(mLanguageUtil.getString("main_device_no_addr"));
            mBottomPanel.hidePanelTitle();
            return;
        }
        MyLatLng latLng = CommUtil.getMapFactoryInstance().buildMyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation
                .longitudeAsDouble());
        MyLatLng convertedLatLng = latLng.gpsConversion(latLng);
        mCurrentDevice.latLng = convertedLatLng;

        mCurrentDevice.icon = mDeviceLocation.icon;
        mCurrentDevice.status = mDeviceLocation.status;
        mPoints.add(convertedLatLng);
        String title;
        if (deviceDetail.deviceName == null) {
            title = deviceDetail.imei;
        } else {
            title = deviceDetail.deviceName;
        }
        String markStatus = "";
        MarkerView markerView = new MarkerView(this);
        if (mCurrentDevice.status.equalsIgnoreCase("0")) {
            markerView.setIcon(MarkerView.mOffineDevice);
            markerView.setMarkerContent(title, R.drawable.device_home_mark_bg_offline, R.color.common_color_919191);
            markStatus = "offline";
        } else if (mCurrentDevice.status.equalsIgnoreCase("1")) {
            markerView.setIcon(MarkerView.mStaticDevice);
            markerView.setMarkerContent(title, R.drawable.device_home_mark_bg_static, R.color.common_color_ff4151);
            markStatus = "static";
        } else {
            if (deviceDetail.idling == null || !deviceDetail.idling.equals("1") || !deviceDetail.status.equalsIgnoreCase("1")) {
                //在线图标
                markerView.setIcon(MarkerView.mOnlineDevice);
                markerView.setMarkerContent(title, R.drawable.device_home_mark_bg_online, R.color.common_color_56c332);
                markStatus = "online";
            }
        }

        if (deviceDetail.idling != null && deviceDetail.idling.equals("1") && deviceDetail.status.equalsIgnoreCase("1")) {
            markerView.setIcon(MarkerView.mIdlingDevice);
            markerView.setMarkerContent(title, R.drawable.device_home_mark_bg_idling, R.color.device_idling);
            markStatus = "idling";
        }
        markerView.setIcon(getPngName(mCurrentDevice, markStatus));
        markerView.setDegree(mDeviceLocation.getDirection());
        MyBitmapDescriptor bitmap = CommUtil.getMapFactoryInstance().buildMyBitmapDescriptor(markerView);
        MyMarkerOptions options = CommUtil.getMapFactoryInstance().buildMyMarkerOptions().position(convertedLatLng).icon(bitmap);
        MyMarker overlay = mMap.addMarker(options);
        if (overlay != null) {
            Bundle b = new Bundle();
            b.putString("marker", deviceDetail.imei);
            overlay.setExtraInfo(b);
            mCurrentDevice.marker = overlay;
        }

    }

    /**
     * Builds the marker icon URL from Constant.ICON_HOST. Example: icon car with status static on
     * a screen wider than 720 px gives the host followed by new_car_static_3.png; an empty icon
     * uses other, and screens 720 px wide or less get the _2 file. device.icon must be non-null.
     */
    private String getPngName(Device device, String status) {
        StringBuffer buffer = new StringBuffer(Constant.ICON_HOST);
        buffer.append("new_");
        buffer.append(device.icon.isEmpty() ? "other" : device.icon);
        buffer.append("_");
        buffer.append(status);
        if (GlobalData.mScreenWidth > 720) {
            buffer.append("_3.png");
        } else {
            buffer.append("_2.png");
        }
        return buffer.toString();
    }

    /**
     * One handler for the panel buttons bound through the OnClick annotation.
     */
    @Override
    @OnClick({R.id.main_home_foot_arrow_down, R.id.main_home_foot_close, R.id.main_home_foot_before_car, R.id.main_home_foot_see_addr, R.id.device_onclick_unused,
            R.id.main_home_foot_track, R.id.main_home_foot_orbit, R.id.main_home_foot_before_next, R.id.main_home_foot_arrow_down2})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_home_foot_arrow_down2:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.main_home_foot_close:
                mBottomPanel.hidePanelTitle();
                // isHidden makes later location results fetch details instead of reopening the
                // title.
                isHidden = true;
                break;
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.main_home_foot_orbit:
                Bundle bundle2 = new Bundle();
                bundle2.putString("imei", mCurrentDevice.imei);
                bundle2.putString("devicename", mCurrentDevice.deviceName);
                bundle2.putString("icon", mCurrentDevice.icon);
                bundle2.putString("tripflag", mCurrentDevice.tripFlag);
                startActivity(DevicePointActivity.class, bundle2);
                break;
            case R.id.main_home_foot_track:
                Bundle trackBundle = new Bundle();
                trackBundle.putString("imei", mCurrentDevice.imei);
                trackBundle.putString("devicename", mCurrentDevice.deviceName);
                trackBundle.putString("speedType", mCurrentDevice.speedType);
                trackBundle.putString("ActivationFlag", mCurrentDevice.activationFlag);
                trackBundle.putString("ExpireFlag", mCurrentDevice.expireFlag);
                trackBundle.putSerializable("arraylist", getDeviceList());
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    trackBundle.putSerializable("userid", GlobalData.getUser().id);
                }
                startActivity(DeviceTrackActivity2.class, trackBundle);
                break;
            case R.id.main_home_foot_before_car:
                // Hidden with INVISIBLE, which keeps its space, until the next detail decides
                // whether to show it.
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                // The bounds check keeps mShowDevice inside the list; at the first item the tap
                // only refreshes the arrows.
                if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()) {
                    mShowDevice--;
                    // The device shown before the step becomes mDevice, so showDeviceInfo can tell
                    // that a switch happened.
                    mDevice = mCurrentDevice;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    String deviceName = null != mCurrentDevice.deviceName
                            && !mCurrentDevice.deviceName.isEmpty() ? mCurrentDevice.deviceName : mCurrentDevice.imei;
                    getNavigation().setNavTitle(deviceName);
                    isFirst = true;
                    // Fetches the new device's location at once; the running countdown is not
                    // reset.
                    mHandler.sendEmptyMessage(0);
                }
                controlChangeButton();
                break;
            case R.id.main_home_foot_before_next:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size()) {
                    mShowDevice++;
                    mDevice = mCurrentDevice;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    String deviceName = null != mCurrentDevice.deviceName
                            && !mCurrentDevice.deviceName.isEmpty() ? mCurrentDevice.deviceName : mCurrentDevice.imei;
                    getNavigation().setNavTitle(deviceName);
                    isFirst = true;
                    mHandler.sendEmptyMessage(0);
                }
                controlChangeButton();
                break;
            case R.id.main_home_foot_see_addr:
                mSearchAddr.setVisibility(View.GONE);
                // Shows the cached locDesc when there is one; otherwise it starts a reverse
                // geocode and a 10 s timeout, message 2, that replaces the in-progress text if no
                // address comes back. onGetAddress cancels the timeout only for a non-empty
                // address.
                final int GETADDRESS_MAX_WAITTING_TIME = 10000;
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty()
                        || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                    break;
                }
                mAddress.setVisibility(View.VISIBLE);
                if (mCurrentDevice.locDesc.isEmpty()) {
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    mHandler.sendEmptyMessageDelayed(2, GETADDRESS_MAX_WAITTING_TIME);
                    if (mCurrentDevice != null && mCurrentDevice.latLng != null) {

                        // The lookup gets the converted position, the saved language code, the
                        // parse option and key from preferences, and this activity as callback.
                        Map.getAddress(this, mCurrentDevice.latLng, new SPUtil(this).getString("FLAG", ""), SharedPre.getInstance(this).getParseaddressoption(), SharedPre.getInstance(this).getGoogleKey(), this);

                    }
                } else {
                    mAddress.setText(mCurrentDevice.locDesc);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the label text of the tapped item, so mDatas must be the list the adapter
     * shows. Most screens get the current device's IMEI, and several also get activation and
     * expiry flags from mDeviceDetail.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        String clickText = (String) mDatas.get(position).get("text");
        if (clickText.equals(mLanguageUtil
                .getString("main_list_commond"))) {
            // Activation 1 with expiry 0 counts as expired and blocks commands with a toast.
            if (mDeviceDetail.activationFlag.equalsIgnoreCase("1") && mDeviceDetail.expireFlag.equalsIgnoreCase("0")) {
                showToast(mLanguageUtil.getString("device_expired"));
            } else {
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("icon", mCurrentDevice.icon);
                startActivity(CommandActivity.class, bundle);
            }
        } else if (clickText.equals(mLanguageUtil.getString("main_alarm"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);
        } else if (clickText.equals(mLanguageUtil.getString("common_fence"))) {
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            if (mCurrentDevice.latLng != null)
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            startActivity(FenceApplyActivity.class, bundle);
        } else if (clickText.equals(mLanguageUtil
                .getString("common_navagation"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(NavigationActivity.class, bundle);
        } else if (clickText.equals(mLanguageUtil
                .getString("common_info"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceDetailActivity.class, bundle);
        } else if (clickText.equals(mLanguageUtil.getString("common_redio"))) {
            bundle.putString("mctype", mDeviceDetail.mcType);
            bundle.putString("isSetTime", mDeviceDetail.isSetTime);
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceRecordActivity.class, bundle);
        } else if (clickText.equals(mLanguageUtil
                .getString("common_controller"))) {
            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.deviceName);
            bundle.putString("Status", mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("idling", mDeviceDetail.idling);
            bundle.putSerializable("commandStatus", mDeviceDetail.getIsBatchSendIns());

            if (mCurrentDevice.latLng != null) {
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                bundle.putSerializable("userid", GlobalData.getUser().id);
            }
            bundle.putSerializable("arraylist", getDeviceList());
            startActivity(DeviceControlActivity.class, bundle);
        } else if (clickText.equals(mLanguageUtil.getString("common_share"))) {
            mValidhour = 1;
            mShareHelper.showShareWindow(null, mBottomPanel);
        }  else if (clickText.equals(mLanguageUtil.getString("album_picture_title"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("hasCamera", mCurrentDevice.hasCamera);
            bundle.putString("mctype", mCurrentDevice.mcType);
            startActivity(RemotePhotograph.class, bundle);

        }else  if (clickText.equals(mLanguageUtil.getString("common_camera"))) {
            bundle.putString("status", mCurrentDevice.status);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("hasCamera", mCurrentDevice.hasCamera);
            bundle.putString("mctype", mCurrentDevice.mcType);
            bundle.putString("cameraSwitch", mCurrentDevice.cameraSwitch);
            bundle.putString("deviceName", mCurrentDevice.deviceName);
            bundle.putString("tripFlag", mCurrentDevice.tripFlag);
            bundle.putString("hasFJc400sFlag", mCurrentDevice.hasFJc400sFlag);
            startActivity(MediaCenterActivity.class, bundle);

        } else if (clickText.equals(mLanguageUtil.getString("main_list_track"))) {


            Bundle bundlex = new Bundle();
            bundlex.putString("imei", mCurrentDevice.imei);
            bundlex.putString("devicename", mCurrentDevice.deviceName);
            bundlex.putString("speedType", mCurrentDevice.speedType);
            bundlex.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundlex.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundlex.putSerializable("arraylist", getDeviceList());
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                bundlex.putSerializable("userid", GlobalData.getUser().id);
            }
            // Map option 1 opens DeviceTrackActivity and any other value DeviceTrackActivity2; the
            // panel's track button opens DeviceTrackActivity2 in every case.
            if (SharedPre.getInstance(this).getMapoption() == 1) {
                startActivity(DeviceTrackActivity.class, bundlex);

            } else {
                startActivity(DeviceTrackActivity2.class, bundlex);
            }
        } else if (clickText.equals(mLanguageUtil.getString("main_list_trace"))) {
            Bundle bundle2 = new Bundle();
            bundle2.putString("imei", mCurrentDevice.imei);
            bundle2.putString("devicename", mCurrentDevice.deviceName);
            bundle2.putString("icon", mCurrentDevice.icon);
            bundle2.putString("tripflag", mCurrentDevice.tripFlag);
            startActivity(DevicePointActivity.class, bundle2);
        } else if (clickText.equals(mLanguageUtil.getString("main_list_more"))) {
            // More is blocked for a device whose shutDownStatus is DISABLE, then for activation 1
            // with expiry 0; these flags come from the list device, not from mDeviceDetail.
            if (mCurrentDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                ToastUtil.showToast(this, LanguageUtil.getInstance()
                        .getString("device_stop_use_provider"));
            } else if (mCurrentDevice.activationFlag.equalsIgnoreCase("1")
                    && mCurrentDevice.expireFlag.equalsIgnoreCase("0")) {
                ToastUtil.showToast(this, LanguageUtil.getInstance()
                        .getString("user_cant_use_device"));
            } else {
                this.startActivity(new Intent(this,
                        MoreOperationActivity2.class));
            }
        } else if (clickText.equals(mLanguageUtil
                .getString("common_setting_text"))) {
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
     * Returns a new list holding the same Device objects as mAllDevices after setting each one's
     * latLng and marker to null. The objects are not copied, so the shown device also loses its
     * converted position and marker reference until the next refreshMaker. An empty list gives an
     * empty result.
     */
    public static Serializable getDeviceList() {
        List<Device> devices = new ArrayList<Device>();
        if (mAllDevices.size() > 0) {
            for (Device device : mAllDevices) {
                device.latLng = null;
                device.marker = null;
                devices.add(device);
            }
        }
        return (Serializable) devices;
    }

    @Override
    public void onGetAddress(String address) {
        // An empty address is ignored, so the timeout later shows the no-address text.
        if (!address.isEmpty()) {
            mHandler.removeMessages(2);
            mSearchAddr.setVisibility(View.GONE);
            mAddress.setText(address);
        }
    }

    @Override
    public void onSilideBottomPanel(boolean panelIsShow) {
        // Keeps the arrow checkbox in step with the panel; setChecked triggers onCheckedChanged
        // when the state changes, which swaps the hint animation.
        mFootArrowDownUp.setChecked(panelIsShow);
        if (panelIsShow) {
            mFootArrowDownUp.setBackgroundResource(R.drawable.down_small);
        } else {
            mFootArrowDownUp.setBackgroundResource(R.drawable.up_small);
        }
    }

    @Override
    public void onNetworkRetryEvent() {
        // Retry repeats only the detail request; the location is fetched again by the countdown.
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
    }

    @Override
    public void onLocationResult(MyLatLng myLatLng, String address) {
        // Stores the phone's location in GlobalData; the locate button and onMapReady fall back to
        // it.
        GlobalData.setLatLng(myLatLng);
        GlobalData.getLatLng().address = address;
    }


    @Override
    public void onMessage(String msg, int which) {

    }

    @Override
    public void onSlidBottomPanelTitleShow(int showHeight) {
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
        animationDrawable.start();
// 设置地图控制控件的Padding值
        int mapHeight = mMapControlView.getMeasuredHeight();
        int childHeight = mMapControlView.getChildViewTotalHeight();
        int bottom = mapHeight - childHeight;
        // With the panorama open, the padding set by rePaddingMapControlView is kept; only the
        // animation changes.
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mapHeight - showHeight < childHeight) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, bottom);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, showHeight + 20);
        }
    }


    @Override
    public void onSlidBottomPanelTitleHide() {
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mMapControlView.getMeasuredHeight() / 3 + 6, MapControlView.DEFAULTPADDING,
                    MapControlView.DEFAULTPADDINGBOTTOM);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            imageNotice.clearAnimation();
            imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
            animationDrawable.start();
        } else {
            imageNotice.clearAnimation();
            imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    public void onCustomMarkerClick(String name) {

    }

    /**
     * Message codes that the panorama load callbacks post to mPanoramaHandler.
     */
    private final static int PANORAMA_BEGIN = 10;
    private final static int PANORAMA_END = 11;
    private final static int PANORAMA_ERRO = 12;

    /**
     * The load callbacks only post messages; the state changes happen in mPanoramaHandler on the
     * main thread where it was created.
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

    /**
     * True while the panorama should follow the device; location results move it only when this is
     * set.
     */
    private boolean mIsShowPanoramaing = false;
    /**
     * Set by a countdown refresh and cleared by a panorama toggle; while set,
     * rePaddingMapControlView does nothing.
     */
    private boolean isRefreshing;

    /**
     * Read once in onCreate and cleared after the first location result uses it.
     */
    private boolean isFirstShowPanorama;
    /**
     * Load end clears the error flag; a load error unchecks the control, closes any progress
     * dialog, clears mIsShowPanoramaing and hides the panorama view.
     */
    Handler mPanoramaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PANORAMA_BEGIN:
                    break;
                case PANORAMA_END:
                    isErroPanoramaOpen = false;
                    break;
                case PANORAMA_ERRO:
                    mMapControlView.getPanoramaControl().setChecked(false);
                    isErroPanoramaOpen = true;
                    closeProgressDialog();
                    mIsShowPanoramaing = false;
                    mPanoramaView.setVisibility(View.GONE);
                    break;
            }
        }

    };

    /**
     * The open panorama takes the top third of the map, so the controls start below it and must
     * fit in the lower two thirds. Example: map 1800 px gives a 600 px panorama and 1200 px below.
     * With a 400 px panel and 600 px of controls, 1200 - 400 - 600 = 200 is not negative, so the
     * bottom padding is 400; with a 700 px panel it is negative, so the padding becomes 1200 - 600
     * = 600. Nothing happens while isRefreshing is set.
     */
    private void rePaddingMapControlView(boolean isShowPanorama) {
        if (isRefreshing) {
            return;
        }
        int childHeight = mMapControlView.getChildViewTotalHeight();
        int mapHeight = mMapControlView.getMeasuredHeight();
        int slideHeight = mBottomPanel.getPanelHeight();
        if (isShowPanorama) {//全景打开时
            if (mBottomPanel.isPanelTitleShowing()) {
                int panoramaHeight = (mapHeight / 3);
                int bottom = panoramaHeight * 2;
                if (bottom - slideHeight - childHeight >= 0) {
                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING, panoramaHeight + 6, MapControlView.DEFAULTPADDING,
                            slideHeight);
                } else {
                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING, panoramaHeight + 6,
                            MapControlView.DEFAULTPADDING, bottom - childHeight);
                }

            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mapHeight / 3 + 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
            }
        } else {
            if (mBottomPanel.isPanelTitleShowing()) {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, slideHeight);
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);

            }
        }

    }

    @Override
    public void onDescriptionLoadEnd(String description) {

    }

    @Override
    public void onConfirmShare() {
        // Asks for a device descriptor with the helper's chosen validity in hours; the result
        // builds the share URL in onEventMainThread.
        mSProxy.Method("GetDeviceinfoDes", mCurrentDevice.imei, mShareHelper.mValidhour + "");
    }

    private String shareUrl;
    /**
     * Maps share outcome codes to toasts: 2, 3 and 4 are success messages and 6 a failure; any
     * other code shows nothing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showToast(mLanguageUtil.getString("wechat_share_succ"));
                    break;
                case 3:
                    showToast(mLanguageUtil.getString("friend_share_succ"));
                    break;
                case 4:
                    showToast(mLanguageUtil.getString("qq_share_succ"));
                    break;
                case 6:
                    showToast(mLanguageUtil.getString("share_fail"));
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (platform.getName().equals(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(3);

        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(4);
        }

    }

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

        // Posts code 5 to handler after a cancelled share.
        handler.sendEmptyMessage(5);
    }

    @Override
    public void onSystemShare() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (data == null) {
                    return;
                }
                try {
                    int selectTime = data.getIntExtra("dialogPosition", 0);

                    mShareHelper.setSelectTiem(selectTime);
                    switch (selectTime) {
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
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (mShareHelper != null && mShareHelper.isShow()) {
                mShareHelper.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
