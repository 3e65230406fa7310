/*
 * Shows the user's devices as markers on a map, refreshes them on a ten-second countdown, and
 * fills a slide-up bottom panel with the details of the device the user picks. onActivityCreated
 * builds the map through the map factory and starts the countdown; when it reaches zero, mHandler
 * message 0 sends a GetCarList request bounded by the visible map area, or by zero bounds on first
 * show. Results come back as EventBus events in onEventMainThread, which replaces mAllDevices and
 * queues message 1, and refreshMaker then redraws every marker from that list. Picking a device,
 * by marker tap or the previous/next buttons, runs showDeviceInfo, which sends GetCarDetail; its
 * response reaches setBottomText, which builds the function menu and status rows. The fields
 * shared across these steps are mAllDevices, mCurrentDevice, mShowDevice and the
 * isFirst/isFirstShow flags, and onAttach has to run before onCreateView because the layout choice
 * reads sharedPre.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.android.gms.maps.model.LatLng;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.MapFactory;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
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
import com.fennovel.map.inft.MapChange;
import com.fennovel.map.inft.MyBitmapDescriptor;
import com.fennovel.map.inft.MyCircleOverlay;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.inft.MyMarker;
import com.fennovel.map.inft.MyMarkerOptions;
import com.fennovel.map.inft.MyProjection;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment implements the map, panel, loading-view, checkbox and share listener interfaces
 * itself, so the map wrapper, SlideBottomPanel, LoadingView and ShareHelper all call back into
 * this one object, and all of them share its fields.
 */
public class HomeFragment extends BaseFragment implements OnMapReadyCallback, View.OnClickListener, AdapterView.OnItemClickListener, OnGetAddressCallback, SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, OnMapStatusChangeCallBack, OnLocationListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner, CompoundButton.OnCheckedChangeListener, ShareHelper.SharePlatformActionListener, ShareHelper.ShareConfirmListener {
    /**
     * Compared case-insensitively with the stored parent flag in initView; when it matches, the
     * top-right button opens SwitchUserActivity.
     */
    public static final String USER_CAN_CHANGE_ACCOUNT = "1"; // 用户可以切换账户
    /**
     * Compared with the stored user type; it takes precedence over USER_CAN_CHANGE_ACCOUNT, so
     * such a user gets the add-device button even if the parent flag also allows switching.
     */
    public static final String USER_CAN_ADD_DEVICE = "3"; // 用户可以添加设备
    /**
     * Request code used to start SwitchUserActivity. onActivityResult resets the map and selection
     * only when both this code and RESULTCODE come back.
     */
    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 55;
    public static final String TAG_EMPT = "EMPT";
    /**
     * Set in onAttach only when the host is a MainActivity. onActivityCreated reads its share
     * helper and isLocationEnabled reads its content resolver, so a different host would leave it
     * null.
     */
    MainActivity mMainActivity;
    /**
     * View returned by mMap.getMap and placed into the R.id.map container; onHiddenChanged toggles
     * it between VISIBLE and INVISIBLE so the map surface is not shown behind other fragments.
     */
    public View mMapView;
    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;
    @ViewInject(R.id.AutoFitGridLayout)
    private FlowLayout autoFitGridLayout;
    /**
     * 功能菜单
     */
    @ViewInject(R.id.main_home_foot_controller)
    GridView mFunctions;
    /**
     * 添加设备/切换账号按钮
     */
    @ViewInject(R.id.account_swich)
    private ImageButton mAccountSwich;
    /**
     * 车辆名字
     */
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceName;
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;
    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;
    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;
    @ViewInject(R.id.main_home_refresh_text)
    TextView mRefresh;
    @ViewInject(R.id.device_imei)
    TextView device_imei;

    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;
    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;
    @ViewInject(R.id.main_home_foot_locate_last_positioning)
    TextView main_home_foot_locate_last_positioning;
    @ViewInject(R.id.main_home_foot_locate_last_update)
    TextView main_home_foot_locate_last_update;

    @ViewInject(R.id.common_bg_shape_stroke_layout)
    RelativeLayout common_bg_shape_stroke_layout;

    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;
    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;
    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;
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
    @ViewInject(R.id.location_mark)
    ImageView location_mark;

    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;

    @ViewInject(R.id.main_home_foot_arrow_down2)
    CheckBox mFootArrowDownUp2;
    @ViewInject(R.id.speed_tv)
    TextView speed_tv;
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.main_home_foot_acc_statusx)
    LinearLayout main_home_foot_acc_statusx;
    @ViewInject(R.id.main_home_foot_drive_statusx)
    TextView main_home_foot_drive_statusx;
    @ViewInject(R.id.main_home_foot_oil)
    private TextView main_home_foot_oil;
    @ViewInject(R.id.main_home_foot_voltage)
    private TextView main_home_foot_voltage;
    @ViewInject(R.id.main_home_foot_menu)
    LinearLayout main_home_foot_menu;
    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.device_home_foot_loadingviewx)
    LoadingView mLoadingViewx;
    /**
     * Map wrapper created by the factory in onActivityCreated. The wrapper's isNull() reports
     * whether the underlying map exists yet, and most map calls in this class are guarded by that
     * check rather than by a null test on mMap.
     */
    private Map mMap;
    @ViewInject(R.id.horizontalScrollView)
    LinearLayout horizontalScrollView;
    @ViewInject(R.id.arrows_to)
    ImageView arrows_to;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.views_loading_layout_imgxx)
    private ImageView mLoadingImg;
    /**
     * Label for each function-menu position, in the same order as C.MenuIcon. initDatas pairs the
     * two arrays by index, position 13 is the "more" entry, and the hide indices in setBottomText
     * (0, 3, 5, 6, 8, 9, 12) refer to these positions. The initializer relies on mLanguageUtil
     * from BaseFragment being ready before subclass fields are set.
     */
    private final String[] mMenuName = new String[]{
            mLanguageUtil.getString("common_camera"),//摄像头
            mLanguageUtil.getString("main_list_track"),//追踪
            mLanguageUtil.getString("main_list_trace"),//轨迹
            mLanguageUtil.getString("common_fence"),//围栏
            mLanguageUtil.getString("common_info"),//信息
            mLanguageUtil.getString("common_setting_text"),//设置
            mLanguageUtil.getString("main_list_commond"),//命令
            mLanguageUtil.getString("main_alarm"),//报警
            mLanguageUtil.getString("common_redio"),//录音
            mLanguageUtil.getString("common_controller"),//控制
            mLanguageUtil.getString("common_share"),//分享
            mLanguageUtil.getString("common_navagation"),//导航
            mLanguageUtil.getString("album_picture_title") ,// 拍照
            mLanguageUtil.getString("main_list_more"),//更多
    };
    @ViewInject(R.id.main_home_bottom_framelayout)
    FrameLayout main_home_bottom_framelayout;
    @ViewInject(R.id.status_layout)
    LinearLayout status_layout;
    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;
    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;

    @ViewInject(R.id.main_home_foot_locate_type_layout)
    private LinearLayout main_home_foot_locate_type_layout;
    /**
     * Map factory from CommUtil, used to build the map, coordinates, camera updates, marker
     * options and bitmap descriptors, so each of those matches the map type in use.
     */
    MapFactory factory;

    /**
     * The single countdown task. initTask cancels any previous one before scheduling a new one, so
     * only one task decrements mInterval at a time.
     */
    private TimerTask mTask;
    private MarkerView mMarkerView;
    /**
     * Device whose details the bottom panel shows. refreshMaker swaps it for the freshly loaded
     * object with the same imei so its marker reference stays current; an account switch sets it
     * to null.
     */
    private Device mCurrentDevice;
    /**
     * Accuracy circle drawn around a cell-tower (LBS) position; setBottomText removes the previous
     * circle before it may draw a new one.
     */
    private MyCircleOverlay mCircleOverlay;
    Thread mThread;

    /**
     * Menu entries built by initDatas, each holding "icon" and "text". onItemClick reads the entry
     * at the clicked position and dispatches on its label text.
     */
    private List<HashMap<String, Object>> mDatas;


    /**
     * 没有车辆显示
     */
    private View mEmptView;
    /**
     * 当前地图缩放级别
     */
    private float zoomcurrent;
    /**
     * True when the server reports more than 50 devices. In that mode the list is re-requested for
     * the visible area after each map move, a backup list of all devices is kept, and the
     * previous/next buttons stay disabled. It starts true until the first response decides.
     */
    private boolean mIsNeedChangeMapListen = true;
    /**
     * 设备坐标点
     */
    List<MyLatLng> mPoints = new ArrayList<MyLatLng>();
    /**
     * Positions built from mCopyAllDevices by getCopyDevicePoints. The location button uses them
     * in viewport mode to redraw and frame every device, not just those in view.
     */
    List<MyLatLng> mCopyPoints = new ArrayList<MyLatLng>();
    /**
     * 所有设备
     */
    private List<Device> mAllDevices = new ArrayList<Device>();
    /**
     * Backup of the full device list used in viewport mode. It is copied whole from the first
     * response and afterwards only merged by imei in mRunnable.
     */
    private List<Device> mCopyAllDevices = new ArrayList<Device>();
    /**
     * One Timer per fragment instance. The countdown tasks run on its background thread, and
     * onDestroy cancels it for good.
     */
    private Timer mTimer = new Timer();
    /**
     * Reused holders for the corners of the visible map area; getDeviceListInfo writes the
     * platform-specific LatLng into them before building plain coordinates.
     */
    private MyLatLng mNortheast = CommUtil.getMapFactoryInstance().buildMyLatLng(0, 0);
    private MyLatLng mSouthwest = CommUtil.getMapFactoryInstance().buildMyLatLng(0, 0);
    /**
     * Detail of the device last shown. It starts as an empty DeviceDetail and is replaced in
     * setBottomText; the menu click handlers read its activation, expiry and trip flags.
     */
    private DeviceDetail mDeviceDetail = new DeviceDetail();
    private SharedPre sharedPre;
    /**
     * 是否为指定包名的应用
     */
    private boolean isAppointedPackageName = false;
    /**
     * 是否已选中车辆
     */
    private boolean isAlpha = false;
    /**
     * Fragment是否隐藏
     */
    private boolean isHidden = true;
    /**
     * 实现首页进来的默认逻辑
     */
    private boolean isFirst = true;
    /**
     * Makes the next message 0 request the list with all-zero bounds instead of the visible area.
     * It is set in onActivityCreated, after an account switch and by the "isAlpha" event.
     */
    private boolean isFirstShow = false;
    /**
     * 判断地图是否加载完成
     */
    private boolean isMapLoaded = false;
    /**
     * When true, the next viewport-mode response replaces mCopyAllDevices completely; afterwards
     * responses are merged into it.
     */
    private boolean isCopyAllDevice = true;
    /**
     * Set by every GetCarList request and checked inside mRunnable's inner loop, so a request sent
     * before a queued merge runs cuts that merge short.
     */
    private boolean isInterruptThread = false;
    /**
     * 判断当前需要显示设备哪一台的车辆
     */
    private int mShowDevice = 0;
    /**
     * Seconds left before the next list request. The countdown task counts it down from 10 and
     * stopTimeTask resets it.
     */
    private int mInterval = 10;
    private float MARKER_ALPHA = 0.6f;
    /**
     * Time of the last location-button press, for the 500 ms double-tap guard.
     */
    private long mLastClickTime = 0;
    /**
     * Share validity in hours, reset to 1 when the share window opens. onActivityResult maps
     * dialog positions 0 to 4 to 1, 3, 6, 12 and 24 hours.
     */
    private int mValidhour = 1;
    /**
     * Encoded device-info string returned by GetDeviceinfoDes and appended to the share URL.
     */
    private String des = "";
    /**
     * Main-thread handler for this fragment's work: 0 requests the device list, 1 redraws markers
     * and hides the loaders, 2 reports that no address came back in time, and 3 restarts the
     * countdown.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Without a logged-in user id no request can be built. The countdown still
                    // restarts, because message 3 is sent separately.
                    if (GlobalData.getUser() == null || GlobalData.getUser().id == null)
                        return;
                    // First show: zero bounds for all four corners, and isCopyAllDevice set so the
                    // reply becomes the whole backup list.
                    if (isFirstShow) {
                        isCopyAllDevice = true;
                        // 地图加载完成请求车辆列表
                        getCarList("0", "0", "0", "0");
                        isFirstShow = false;
                    } else {
                        // Later rounds ask for the visible area; false routes the request through
                        // getCarList, whose failures are reported at most every 30 s.
                        getDeviceListInfo(false);
                    }
                    break;
                case 1:
                    // Auto-select on first load when exactly one device came back. For example,
                    // one device with lat "22.5" is centered and shown, while a device with empty
                    // lat leaves the handler early without redrawing.
                    if (mAllDevices != null && mAllDevices.size() == 1 && isFirst) {
                        if (mAllDevices.get(0) == null) {
                            return;
                        }
                        if (mAllDevices.get(0).lat == null || mAllDevices.get(0).lat.isEmpty()) {
                            return;
                        }
                        if (mMap != null && mMap.isNaviInited()) {
                            mMap.location(mAllDevices.get(0).latLng);
                        }
                        showDeviceInfo(mAllDevices.get(0));
                        mShowDevice = 0;
                    }
                    // Rebuilds every marker from mAllDevices and refills mPoints. Both GetCarList
                    // success and failure send this message, so the loaders are cleared either
                    // way.
                    refreshMaker(mPoints, mAllDevices);
                    // The camera is framed around all devices only on the first load, so later
                    // refreshes do not move the map away from where the user panned.
                    if (isFirst)
                        if(!mMap.isNull()){
                            setAllinVisibleRange(mPoints);
                        }
                    mLoadingView.setVisibility(View.GONE);
                    mLoadingViewx.setVisibility(View.GONE);

                    mLoadingImg.clearAnimation();
                    mLoadingImg.setVisibility(View.GONE);
                    break;
                case 2:
                    // Fires 10 s after an address lookup starts unless onGetAddress removes it
                    // first.
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                case 3:
                    // Message 3 goes out right after message 0, so the list request is handled
                    // before the new countdown task starts.
                    initTask();
                    break;

            }
        }

        ;
    };

    /**
     * Replaces the countdown task with a new one that fires at once and then every 1000 ms. Each
     * tick runs on the UI thread, so mInterval and the views are touched only there. Trace: ticks
     * show 10s down to 1s; on the eleventh tick mInterval is 0, so the task cancels itself and
     * sends messages 0 and 3. stopTimeTask inside the next initTask resets the count to 10, so a
     * request goes out about every 10 s.
     */
    private void initTask() {
        if (mTask != null) {
            stopTimeTask();
            mTask = null;
        }
        mTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick that arrives after the fragment is detached does nothing.
                        if (isDetached()) return;
                        if (mInterval <= 0) {
                            // The task stops itself here; the next countdown exists only because
                            // message 3 calls initTask again.
                            mTask.cancel();
                            mInterval = 10;
                            // The seconds label is updated only while the fragment is added and
                            // the label is not in company-name mode.
                            if (isAdded() && !isAppointedPackageName)
                                mRefresh.setText(mInterval + "s");
                            log("TimerTask" + mInterval);
                            mHandler.sendEmptyMessage(0);
                            mHandler.sendEmptyMessageDelayed(3, 0);
                        } else {
                            if (isAdded() && !isAppointedPackageName)
                                mRefresh.setText(mInterval + "s");
                        }
                        --mInterval;
                    }
                });
            }
        };
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Cancels the running task and resets the countdown to 10 but keeps the mTask reference, so
     * initTask's null check still finds it.
     */
    private void stopTimeTask() {
        if (mTask != null) {
            mInterval = 10;
            mTask.cancel();
        }
    }

    /**
     * Fragment首先需要初始化的方法，获取MainActivity的对象，一般在此进行初始化操作
     */
    @Override
    public void onAttach(Activity activity) {
        // Both onAttach overloads do the same work, so whichever the platform calls leaves the
        // same state, and running both repeats identical assignments.
        super.onAttach(activity);
        if (activity instanceof MainActivity)
            mMainActivity = (MainActivity) activity;
        // sharedPre has to be set here because onCreateView reads the map option from it before
        // any other setup.
        sharedPre = SharedPre.getInstance(activity);
        if ("com.fennovel.tuqiang.ecar".equals(activity.getPackageName())) {
            isAppointedPackageName = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity)
            mMainActivity = (MainActivity) context;
        sharedPre = SharedPre.getInstance(context);
        if ("com.fennovel.tuqiang.ecar".equals(context.getPackageName())) {
            isAppointedPackageName = true;
        }
    }


    /**
     * 绑定Fragment的布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Map option 1 selects the device_home_page layout and any other value selects
        // device_home_page2; the same option later picks DeviceTrackActivity or
        // DeviceTrackActivity2.
        Log.e("test","onCreateView"+sharedPre.getMapoption());

        if (sharedPre.getMapoption() == 1) {
            return inflater.inflate(R.layout.device_home_page, null);
        } else {
            return inflater.inflate(R.layout.device_home_page2, null);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for EventBus events handled by onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The share helper has to be taken before initView, which registers this fragment as its
        // confirm and platform listener.
        mShareHelper = mMainActivity.mShareHelper;
        // Ensures the first list request after the map loads uses zero bounds.
        isFirstShow = true;
        initView();

        // In company-name mode the refresh label is forced visible, then hidden again when no
        // company is stored or given the company name.
        if (isAppointedPackageName) {
            mRefresh.setVisibility(View.VISIBLE);
        }

        if (isAppointedPackageName) {
            String companyValue = sharedPre.getUserCompany();
            if ("".equals(companyValue)) {
                mRefresh.setVisibility(View.GONE);
            } else {
                mRefresh.setText(companyValue);
            }
        }

        // 地图View
        factory = CommUtil.getMapFactoryInstance();
        mNortheast = factory.buildMyLatLng(0, 0);
        mMap = factory.buildMap();
        // The map is built into the R.id.map container and receives the saved state; the wrapper
        // calls onMapReady once it can be used.
        mMapView = mMap.getMap(mMainActivity, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mFootArrowDownUp.setOnCheckedChangeListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        // The countdown starts before the map is ready. A request made before then is skipped by
        // the isNull and projection checks in getCarList and getDeviceListInfo.
        initTask();

        // sp_params is a fresh layout for the bottom frame, and sp_params2 is the menu's own
        // layout object; setBottomText recomputes both heights from the menu size.
        sp_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        sp_params2 = main_home_foot_menu.getLayoutParams();

        // Spinner animation for mLoadingImg; the linear interpolator keeps the rotation speed
        // constant.
        mLoadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.view_wait_progress_dialog);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        mLoadingAnimation.setInterpolator(linearInterpolator);
        // Shows the scroll hint arrow when the status row is wider than the screen minus the arrow
        // and a 20 dp margin. Example: screen 1080 px, arrow 40 px, 20 dp = 60 px leaves 980 px,
        // so a 1000 px row shows the arrow. Views not laid out yet report width 0, and
        // setBottomText repeats the check later.
        if (horizontalScrollView.getWidth() - (GlobalData.mScreenWidth - arrows_to.getWidth() - Functions.dip2px(getContext(), 20)) > 0) {
            arrows_to.setVisibility(View.VISIBLE);
        } else {
            arrows_to.setVisibility(View.GONE);
        }

    }


    /**
     * 设置设备为中心点
     *
     * @param lng 设备坐标
     */
    private void setMarkerCenter(MyLatLng lng) {
        // Each map type keeps its projection in a different field, mProjection for GMap and
        // mBProjection otherwise; a null projection means the map cannot convert points yet.
        MyProjection myProjection = mMap.getProjection();
        if ((mMap instanceof GMap ? myProjection.mProjection : myProjection.mBProjection) == null || lng == null) {
            return;
        }
        // Moves the camera target down by half the panel content height so the device shows above
        // the bottom panel. Example: device at screen (540, 800) with 600 px content gives target
        // (540, 1100), and centering there leaves the device 300 px above the screen center.
        Point point = myProjection.toScreenLocation(lng);
        View contentView = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
        int contentViewHeight = contentView.getHeight();
        // Before layout the content height reads 0, so it is measured unconstrained to get its
        // natural height.
        if (contentViewHeight == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            contentView.measure(w, h);
            contentViewHeight = contentView.getMeasuredHeight();
        }
        point.offset(0, contentViewHeight / 2);
        MyLatLng latlng = myProjection.fromScreenLocation(point);
        mMap.animateCamera(factory.buildMyCameraUpdate().newLatLng(latlng));
        mMap.location(lng);
    }

    @Override
    public void onMapReady() {

        // The control view is given the map again here, because initView runs before mMap is
        // built.
        mMapControlView.setMap(mMap, false);
        mMap.setOnMapStatusChangeCallBack(this);
        mMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                log("onMapLoaded" + mInterval);
                // Once tiles load, the list is requested at once instead of waiting up to 10 s for
                // the countdown.
                mHandler.sendEmptyMessage(0);
                isMapLoaded = true;
            }
        });
        // Runs the visible branch of onHiddenChanged, which restarts the countdown and sends
        // message 0 now that the map exists.
        onHiddenChanged(false);
        mMap.locationString = LanguageUtil.getInstance().getString("map_mark_my_location");
        mMap.myLocation();
        mMap.setOnLocationListener(this);
        mMap.setIsShowPhone(true);
        // Each marker carries its device imei under "marker", set in refreshMaker; a marker whose
        // value is "1" is ignored here.
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker marker) {
                String imei = marker.getExtraInfo().getString("marker");
                if (imei != null && !imei.equals("1")) {
                    // Tapping the marker of the device already in the panel changes nothing.
                    if (mCurrentDevice != null && mBottomPanel.isPanelTitleShowing())
                        if (imei.equalsIgnoreCase(mCurrentDevice.imei)) {
                            return false;
                        }
                    // Selects the device with the matching imei and records its index for the
                    // previous/next buttons; every other marker is sent back below the others.
                    for (int i = 0; i < mAllDevices.size(); i++) {
                        Device device = mAllDevices.get(i);
                        if (imei != null && device.imei.equals(imei)) {
                            mShowDevice = i;
                            controlChangeButton();
                            showDeviceInfo(device);
                        } else {
                            if (device.marker != null)
                                device.marker.removeToTop();
                        }
                    }
                    isAlpha = true;
                }


                return false;
            }
        });


        // The map's built-in zoom buttons are hidden; MapControlView supplies the controls on this
        // screen.
        if (!mMap.isNull()) mMap.hideZoomControls();

    }


    /**
     * 恢复所有车标的透明度
     */
    private void resetMarkerAlpha() {
        // Called when the panel is closed, so no marker stays dimmed after deselection.
        for (Device device : mAllDevices) {
            if (device != null) {
                if (device.marker != null)
                    device.marker.setAlpha(1);
            }
        }
    }

    /**
     * 根据点击的车当前设备详情显示相应的按钮状态
     */
    private void controlChangeButton() {
        // In viewport mode both buttons are disabled and shown grey, whatever the index.
        // Otherwise, for example with 3 devices, index 0 disables previous, index 2 disables next,
        // and a single device disables both.
        if (mIsNeedChangeMapListen) {
            mFLbefor.setEnabled(false);
            mBeforeDevice.setImageResource(R.drawable.left_gray);
            mFLnext.setEnabled(false);
            mNextDevice.setImageResource(R.drawable.device_list_left);
            return;
        }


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

    /**
     * 检查刷新数据后，按钮显示的类型
     */
    private void controlChangeButtonInRefresh() {
        // After a refresh, finds the shown device's new index by imei (the last match wins if
        // imeis repeat). If it is no longer in the list, the panel title is hidden instead of
        // showing a device that has gone.
        if (mAllDevices != null && mCurrentDevice != null && mBottomPanel.isPanelTitleShowing() ) {
            boolean isContained = false;
            for (int i = 0; i < mAllDevices.size(); i++) {
                if (mCurrentDevice.imei.equalsIgnoreCase(mAllDevices.get(i).imei)) {
                    isContained = true;
                    mShowDevice = i;
                }

            }
            if (isContained) {
                controlChangeButton();
            } else {
                mBottomPanel.hidePanelTitle();
            }
        }
    }


    Animation mLoadingAnimation;
    private FrameLayout.LayoutParams sp_params;
    private ViewGroup.LayoutParams sp_params2;


    /**
     * 显示车辆基本信息
     */
    private void showDeviceInfo(Device device) {
        // Starts the loaders and disables the menu until the detail arrives; setBottomText
        // re-enables it. The previous values are cleared first so stale figures from another
        // device are not shown while loading.
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.startAnimation(mLoadingAnimation);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mLoadingViewx.setVisibility(View.VISIBLE);
        mLoadingViewx.showLoadingView();

        mFunctions.setEnabled(false);
        if (mBottomPanel.isPanelShowing()) {
            mBottomPanel.hidePanel();
        }
        setMarkerCenter(device.latLng);
        // Runs before mCurrentDevice is reassigned, so inside changeMarkerAlpha mCurrentDevice
        // still names the previously shown device.
        changeMarkerAlpha(device);
        mCurrentDevice = device;
        // GlobalData's device is read by the camera button and the photo and camera menu entries,
        // and the detail response later writes camera flags into it.
        GlobalData.setDevice(device);
        // A device without a name is shown by its imei.
        String name = device.deviceName == null ? device.imei : device.deviceName;
        mDeviceName.setText(name);
        speed_tv.setVisibility(View.GONE);
        main_home_foot_drive_statusx.setVisibility(View.GONE);


        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);


        mSearchAddr.setVisibility(View.VISIBLE);
        mAddress.setVisibility(View.GONE);
        mBottomPanel.showPanelTitle();
        speed_tv.setText("");
        mStaticTime.setText("");
        mAccstatus.setText("");
        mDeviceSpeed.setText("");
        mStaticTime.setText("");
        mGPSNumber.setText("");
        mLocateTime.setText("");
        mCommunicateTime.setText("");
        device_imei.setText("");
        main_home_foot_voltage.setText("");

        // When getNetworkState returns 0 no request is sent, and both loaders show the network
        // error, with the text adjusted when isDataError is set.
        if (Functions.getNetworkState(getMainActivity()) == 0) {
            mLoadingView.showNetworkError();
            mLoadingViewx.showNetworkError();
            if (isDataError != 0) {
                updateNetworkErrorText(mLoadingView, isDataError);
                updateNetworkErrorText(mLoadingViewx, isDataError);
            }
            mLoadingImg.clearAnimation();
            mLoadingImg.setVisibility(View.GONE);
            return;
        }
        // The answer arrives in onEventMainThread as a GetCarDetail event and is passed to
        // setBottomText.
        mSProxy.Method("GetCarDetail", device.imei);
    }

    /**
     * 根据车辆不同的类型填入相应的字段
     */
    private void refreshDeviceStatus(String activationFlag, String expireFlag, String status, String speedType, String idling) {
        // Sets the status label and card background from the flags, which are compared as strings.
        // activationFlag "0" shows "unactivated"; otherwise expireFlag "0" hides the panel title
        // and leaves the label empty; otherwise status "0", "1" and "2" mean offline, static and
        // moving. activationFlag, expireFlag, status and speedType must not be null; idling may
        // be.
        common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape);
        String str = "";
        if (activationFlag.equals("0")) {
            str = mLanguageUtil.getString("main_device_status_unactivated");
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else if (expireFlag.equals("0")) {
            mBottomPanel.hidePanelTitle();
        } else {
            mStaticTime.setVisibility(View.VISIBLE);
            switch (status) {
                case "0":
                    common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_offline);
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                    mStaticTime.setVisibility(View.VISIBLE);
                    str = mLanguageUtil.getString("main_device_status_offline");//离线
                    break;
                case "1":
                    common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_static);
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                    mStaticTime.setVisibility(View.VISIBLE);
                    str = mLanguageUtil.getString("main_device_status_static");//静止
                    break;
                case "2":
                    common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_move);
                    mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                    mStaticTime.setVisibility(View.VISIBLE);
                    str = mLanguageUtil.getString("main_device_status_running");//行驶

                    setTextOrEmpty(main_home_foot_drive_statusx, str);
                    break;
                default:
                    break;
            }

            if (idling != null) {
                // Idling overrides the static state: status "1" with idling "1" gets the idling
                // background, amber text and label.
                if (status.equals("1") && (idling.equals("1"))) {
                    common_bg_shape_stroke_layout.setBackgroundResource(R.drawable.common_bg_shape_idling);
                    mDviceStatus.setTextColor(Color.parseColor("#f7a023"));
                    mStaticTime.setVisibility(View.VISIBLE);
                    str = mLanguageUtil.getString("main_device_status_idling");//怠速
                }
            }
            // A device whose speedType is not "0" and which is not offline is labelled online and
            // its idle time is hidden. Example: status "2" with speedType "1" shows online instead
            // of moving.
            if (!speedType.equalsIgnoreCase("0") && !status.equalsIgnoreCase("0")) {

                str = mLanguageUtil.getString("common_online");//在线
                mStaticTime.setVisibility(View.GONE);
            }
        }
        setTextOrEmpty(mDviceStatus, str);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * 根据点击的车辆更换车标的透明度
     */
    private void changeMarkerAlpha(Device device) {
        for (Device other : mAllDevices) {
            if (other.marker != null) {
                other.imei.equals(device.imei);
            }
        }

        // The previously shown device's marker is sent back down before the newly picked one is
        // made opaque and raised.
        if (mCurrentDevice != null && mCurrentDevice.marker != null) {
            mCurrentDevice.marker.removeToTop();
        }
        // A device can have no marker when refreshMaker skipped it for missing coordinates or
        // removed it as disabled or expired.
        if (device.marker != null) { //有的车标由于位置不对，并没有添加
            device.marker.setAlpha(1);
            device.marker.setToTop();
        }
        isAlpha = true;
    }

    /**
     * 初始化更多选项，参数为需要隐藏的菜单项下标
     */
    private List<HashMap<String, Object>> initDatas(int controlIndex, int recordIndex, int fenceIndex, int cameraIndex, int cameraCloseIndex, int settingIndex, int commandIndex) {
        // Walks the icon positions in order, skipping the hidden ones, and stops at 8 entries,
        // with the eighth slot turned into "more". An index of -1 never matches, so it hides
        // nothing. Example: hiding 0 and 3 keeps 1, 2, 4, 5, 6, 7, 8, and position 9 then becomes
        // "more", giving 8 entries.
        mDatas = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < C.MenuIcon.length; i++) {
            if (i != controlIndex && i != recordIndex && i != fenceIndex
                    && i != cameraIndex && i != cameraCloseIndex && i != settingIndex && i != commandIndex) {
                if (mDatas.size() >= 8) {
                    break;
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("icon", C.MenuIcon[i]);
                map.put("text", mMenuName[i]);

                // The seventh entry has already been added, so this one shows position 13's icon
                // and label instead of its own.
                if (mDatas.size() == 7) { // 第8项显示为更多
                    map.put("icon", C.MenuIcon[13]);
                    map.put("text", mMenuName[13]);
                }
                mDatas.add(map);
            }
        }
        return mDatas;
    }

    private ShareHelper mShareHelper;

    /**
     * 车辆基本信息--底部文字显示
     *
     * @param deviceDetail
     * @return void
     */
    private void setBottomText(DeviceDetail deviceDetail) {
        // Stores the detail, copies its trip flag onto the current device for the trace button,
        // and then decides which of the 14 menu positions to hide.
        mDeviceDetail = deviceDetail;
        mCurrentDevice.tripFlag = deviceDetail.tripFlag;
        // 需要隐藏的菜单项下标，-1表示不隐藏
        int controlIndex = -1, fenceIndex = -1, cameraCloseIndex = -1, cameraIndex = -1, recordIndex = -1, settingIndex = -1, commandIndex = -1;

        if (deviceDetail.consoleFlag.equalsIgnoreCase("0")) {
            controlIndex = 9; // 控制
        }
        // && binds tighter than ||, so recording is hidden when recordFlag is "0" or,
        // independently, when the device's antebao is "1".
        if (deviceDetail.recordFlag != null && deviceDetail.recordFlag.equalsIgnoreCase("0")
                || mCurrentDevice.antebao.equalsIgnoreCase("1")) {
            recordIndex = 8; // 录音
        }
        // Users that GlobalData does not mark as normal lose the fence entry.
        if (!GlobalData.isNormalUser) {
            fenceIndex = 3; // 围栏
        }
        // Photo is hidden when the device reports no camera, unless its model type is "JM11".
        if (deviceDetail.hasCamera != null && deviceDetail.hasCamera.equalsIgnoreCase("0") && !deviceDetail.mcType.equals("JM11")) {
            cameraIndex = 12; // 拍照
        }

        // showSetting "0" hides photo, camera and setting from the menu and also the camera
        // shortcut on the map controls; any other value shows the shortcut.
        if (deviceDetail.showSetting != null && deviceDetail.showSetting.equalsIgnoreCase("0")) {//是否显示设置功能
            cameraIndex = 12; // 拍照
            cameraCloseIndex = 0; // 摄像头
            settingIndex = 5; // 设置
            mMapControlView.gethome_camera_parent().setVisibility(View.GONE);
        } else {
            mMapControlView.gethome_camera_parent().setVisibility(View.VISIBLE);


        }

        // Without batch-instruction support the command entry is hidden.
        if (!deviceDetail.getIsBatchSendIns()) {
            commandIndex = 6; // 命令
        }

        // 初始化菜单项
        initDatas(controlIndex, recordIndex, fenceIndex, cameraIndex, cameraCloseIndex, settingIndex, commandIndex);
        // Panel height is 140 dp plus 75 dp per menu row of four plus 65 dp. Example: 8 entries
        // make 2 rows, so 140 + 150 + 65 = 355 dp; 5 entries also give 2 rows. The slide panel
        // keeps this value as its full height.
        sp_params.height = AppUtil.dip2px(mMainActivity, 140) + (mDatas.size() % 4 == 0 ? mDatas.size() / 4 : mDatas.size() / 4 + 1) * (AppUtil.dip2px(mMainActivity, 75))
                + AppUtil.dip2px(mMainActivity, 65);

        mBottomPanel.mPanelHeight = sp_params.height;
        main_home_bottom_framelayout.setLayoutParams(sp_params);
        // The menu gets the same row height without the 140 dp header part; 2 rows give 215 dp.
        sp_params2.height = (mDatas.size() % 4 == 0 ? mDatas.size() / 4 : mDatas.size() / 4 + 1) * (AppUtil.dip2px(mMainActivity, 75))
                + AppUtil.dip2px(mMainActivity, 65);
        main_home_foot_menu.setLayoutParams(sp_params2);


        HomeGridAdapter adapter = new HomeGridAdapter(mDatas, getMainActivity(), mFunctions);
        mFunctions.setAdapter(adapter);
        mFunctions.setOnItemClickListener(this);

        // 画范围
        if (mCircleOverlay != null) {
            mCircleOverlay.remove();
        }
        if (!deviceDetail.status.equals("0")) {
            if (deviceDetail.posType.equalsIgnoreCase("LBS")) { // LBS:基站定位
                if (mCurrentDevice.latLng != null) {
                    if (mCurrentDevice.latLng.mLatLng != null) {
                        mCircleOverlay = mMap.drawCircle(mCurrentDevice.latLng);
                    }
                }
            }
        }
        // 显示车辆属性
        String name = deviceDetail.deviceName == null ? deviceDetail.imei : deviceDetail.deviceName;
        mDeviceName.setText(name);
        device_imei.setText(deviceDetail.imei);
        // Sets the status label and card colour before the position rows, because the moving case
        // below hides the label and reuses mStaticTime.
        refreshDeviceStatus(deviceDetail.activationFlag, deviceDetail.expireFlag, deviceDetail.status, deviceDetail.speedType, deviceDetail.idling);
        // All position rows are made visible again first, because the branches below hide
        // different subsets depending on the position type.
        position_type_layout.setVisibility(View.VISIBLE);
        mLocateType.setVisibility(View.VISIBLE);
        mGPSNumber.setVisibility(View.VISIBLE);
        main_home_foot_locate_type_layout.setVisibility(View.VISIBLE);
        location_mark.setVisibility(View.VISIBLE);
        // For each position type the first of the four labels shows the active source and the rest
        // list the others. The FLAG values "ar", "fa" and "iw" select the mirrored mark drawables
        // used for right-to-left languages.
        if (deviceDetail.posType.equalsIgnoreCase("GPS")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_gps"));
            mLocateType.setBackgroundResource(R.drawable.satellite);
            mLocateType.setText("");
            if (new SPUtil(getActivity()).getString("FLAG", "").equals("ar") || new SPUtil(getActivity()).getString("FLAG", "").equals("fa") || new SPUtil(getActivity()).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.gps_mark2);
            } else {
                location_mark.setImageResource(R.drawable.gps_mark);
            }
            position_type1.setText("GPS");
            position_type2.setText("LBS");
            position_type3.setText("WIFI");
            position_type4.setText("IPT");
        } else if (deviceDetail.posType.equalsIgnoreCase("WIFI")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));
            mLocateType.setText("");
            mLocateType.setVisibility(View.GONE);
            main_home_foot_locate_type_layout.setVisibility(View.GONE);
            if (new SPUtil(getActivity()).getString("FLAG", "").equals("ar") || new SPUtil(getActivity()).getString("FLAG", "").equals("fa") || new SPUtil(getActivity()).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.wifi_mark2);
            } else {
                location_mark.setImageResource(R.drawable.wifi_mark);
            }
            position_type1.setText("WIFI");
            position_type2.setText("GPS");
            position_type3.setText("LBS");
            position_type4.setText("IPT");
        } else if (deviceDetail.posType.equalsIgnoreCase("LBS")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_lbs"));
            // LBS signal strengths "1" to "4" choose a bar image, and any other value shows the
            // empty signal image; gPSSignal must not be null.
            if (deviceDetail.gPSSignal.equals("1")) {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_1);
            } else if (deviceDetail.gPSSignal.equals("2")) {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_2);
            } else if (deviceDetail.gPSSignal.equals("3")) {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_3);
            } else if (deviceDetail.gPSSignal.equals("4")) {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_4);
            } else {
                mLocateType.setBackgroundResource(R.drawable.signal_strength_0);
            }
            mLocateType.setText("");
            mGPSNumber.setVisibility(View.GONE);
            if (new SPUtil(getActivity()).getString("FLAG", "").equals("ar") || new SPUtil(getActivity()).getString("FLAG", "").equals("fa") || new SPUtil(getActivity()).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.lbs_mark2);
            } else {
                location_mark.setImageResource(R.drawable.lbs_mark);
            }

            position_type1.setText("LBS");
            position_type2.setText("WIFI");
            position_type3.setText("GPS");
            position_type4.setText("IPT");
        } else if (deviceDetail.posType.equalsIgnoreCase("BEACON")) {//蓝牙
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));
            position_type_layout.setVisibility(View.GONE);
            mLocateType.setText("");
            mLocateType.setVisibility(View.GONE);
            main_home_foot_locate_type_layout.setVisibility(View.GONE);
            if (new SPUtil(getActivity()).getString("FLAG", "").equals("ar") || new SPUtil(getActivity()).getString("FLAG", "").equals("fa") || new SPUtil(getActivity()).getString("FLAG", "").equals("iw")) {
                location_mark.setImageResource(R.drawable.beacon_mark2);
            } else {
                location_mark.setImageResource(R.drawable.beacon_mark);
            }
        } else if ("IPT".equals(deviceDetail.posType)) {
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
        }
        // The ACC row shows only when accFlag is "0"; acc "0" or "1" picks off or on, and other
        // values leave the text cleared by showDeviceInfo.
        if (deviceDetail.accFlag != null && deviceDetail.accFlag.equalsIgnoreCase("0")) {
            mAccstatus.setVisibility(View.VISIBLE);
            main_home_foot_acc_statusx.setVisibility(View.VISIBLE);

            if (deviceDetail.acc.equalsIgnoreCase("0")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_off"));
            } else if (deviceDetail.acc.equalsIgnoreCase("1")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_on"));
            }
        } else {
            mAccstatus.setVisibility(View.GONE);
            main_home_foot_acc_statusx.setVisibility(View.GONE);
            location_mark.setVisibility(View.GONE);
        }
        // The distance is parsed as a double and hidden when empty or not above 0. Example: "100"
        // shows "62.10mi" with miles (×0.621), "54.00nmi" with nautical miles (×0.54), otherwise
        // "100km". String.format uses the default locale, so the decimal mark can be a comma.
        if (deviceDetail.distance == null || deviceDetail.distance.equals("") || Double.parseDouble(deviceDetail.distance) <= 0) {
            mDeviceSpeed.setVisibility(View.GONE);
        } else {
            mDeviceSpeed.setVisibility(View.VISIBLE);
            if (SharedPre.getInstance(getActivity()).getMiUnit()) {
                setTextOrEmpty(mDeviceSpeed, String.format("%.2f", Double.parseDouble(deviceDetail.distance) * 0.621) + "mi");//公里转换英里
            } else if (SharedPre.getInstance(getActivity()).getNmiUnit()) {
                setTextOrEmpty(mDeviceSpeed, String.format("%.2f", Double.parseDouble(deviceDetail.distance) * 0.54) + "nmi");
            } else {
                setTextOrEmpty(mDeviceSpeed, deviceDetail.distance + "km");//公里
            }
        }
        {

            // Voltage gets a "v" suffix and oil is shown as received; each is hidden when empty.
            if (deviceDetail.voltage == null || deviceDetail.voltage.equals("")) {
                main_home_foot_voltage.setVisibility(View.GONE);
            } else {
                main_home_foot_voltage.setVisibility(View.VISIBLE);
                setTextOrEmpty(main_home_foot_voltage, deviceDetail.voltage + "v");
            }
            if (deviceDetail.trackerOil == null || deviceDetail.trackerOil.equals("")) {
                main_home_foot_oil.setVisibility(View.GONE);
            } else {
                main_home_foot_oil.setVisibility(View.VISIBLE);
                setTextOrEmpty(main_home_foot_oil, deviceDetail.trackerOil);
            }
        }


        // idelTiem must not be null. The formatted idle time is hidden when either the raw or the
        // formatted string is empty.
        if (deviceDetail.idelTiem.isEmpty()) {
            setTextOrEmpty(mStaticTime, "");
            mStaticTime.setVisibility(View.GONE);
        } else {
            setTextOrEmpty(mStaticTime, Functions.getIdelTiem(deviceDetail.idelTiem));
            if (Functions.getIdelTiem(deviceDetail.idelTiem).equals("")) {

                mStaticTime.setVisibility(View.GONE);
            }
        }

        // For a moving device the speed replaces the status label and mStaticTime becomes the unit
        // label. Example: speed "60" shows 37 mph (60×0.621 = 37.26 rounded half up), 32 knot
        // (32.4), or "60" km/h unchanged.
        if (deviceDetail.status.equals("2")) {
            mDviceStatus.setVisibility(View.GONE);
            speed_tv.setVisibility(View.VISIBLE);
            mStaticTime.setVisibility(View.VISIBLE);
            // The per, cow and plane icon types show "online" in place of a speed, and the unit is
            // hidden.
            if ("per".equals(mCurrentDevice.icon) || "cow".equals(mCurrentDevice.icon) || "plane".equals(mCurrentDevice.icon)) {
                speed_tv.setText(mLanguageUtil.getString("common_online"));
                mStaticTime.setVisibility(View.GONE);
            } else {
                if (SharedPre.getInstance(getActivity()).getMiUnit()) {
                    BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(deviceDetail.speed) * 0.621);
                    speed_tv.setText(String.valueOf(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)));
                    mStaticTime.setText("mph");
                } else if (SharedPre.getInstance(getActivity()).getNmiUnit()) {
                    mStaticTime.setText("knot");
                    BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(deviceDetail.speed) * 0.54);
                    speed_tv.setText(String.valueOf(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)));
                } else {
                    mStaticTime.setText("km/h");
                    speed_tv.setText(deviceDetail.speed);
                }
            }
        } else {
            speed_tv.setVisibility(View.GONE);
            main_home_foot_drive_statusx.setVisibility(View.GONE);
        }

        setTextOrEmpty(mGPSNumber, deviceDetail.gpsNum);
        setTextOrEmpty(mLocateTime, deviceDetail.gpsTime);
        setTextOrEmpty(mCommunicateTime, deviceDetail.hbTime);
        // The battery percentage must parse as an int; "85" shows 85% and gives the battery view a
        // level of 0.85.
        if (deviceDetail.electQuantity != null && !"".equals(deviceDetail.electQuantity)) {
            mBatteryLayout.setVisibility(View.VISIBLE);
            int value = Integer.parseInt(deviceDetail.electQuantity);
            float power = value / 100.0f;
            mBatteryView.setPower(power);
            mBatteryText.setText(value + "%");
        } else {
            mBatteryLayout.setVisibility(View.GONE);
        }
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mLoadingViewx.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
        // The status row now holds real content, so the hint-arrow width check is repeated with
        // the laid-out widths.
        if (horizontalScrollView.getWidth() - (GlobalData.mScreenWidth - arrows_to.getWidth() - Functions.dip2px(getContext(), 20)) > 0) {
            arrows_to.setVisibility(View.VISIBLE);
        } else {
            arrows_to.setVisibility(View.GONE);
        }
    }


    /**
     * 设置文字，为null时显示空串
     *
     * @param textView
     * @param value
     */
    public void setTextOrEmpty(TextView textView, String value) {
        // Null values are shown as an empty string, so a missing field clears any text left from
        // the previous device.
        textView.setText(value == null ? "" : value);
    }

    private void initView() { // 初始化界面控件
        // For the FLAG values "ar", "fa" and "iw" the grid is laid out right to left, and several
        // rows are flipped with rotationY or rotation so their content and arrows face the other
        // way.
        if (new SPUtil(getActivity()).getString("FLAG", "").equals("ar") || new SPUtil(getActivity()).getString("FLAG", "").equals("fa") || new SPUtil(getActivity()).getString("FLAG", "").equals("iw")) {
            autoFitGridLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            autoFitGridLayout.setRotationY(180f);
            main_home_foot_acc_statusx.setRotationY(180f);
            mBatteryLayout.setRotationY(180f);
            main_home_foot_voltage.setRotationY(180f);
            main_home_foot_locate_type_layout.setRotationY(180f);
            main_home_foot_oil.setRotationY(180f);
            mDeviceSpeed.setRotationY(180f);
            mBeforeDevice.setRotation(180f);
            mNextDevice.setRotation(180f);
            status_layout.setRotationY(180f);
            position_type_layout.setRotationY(180f);
            arrows_to.setRotation(180f);
        } else {
            autoFitGridLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // setCompoundDrawablesRelative draws a drawable only with the bounds it already has, so
        // each icon is given an 18 dp square first.
        Drawable drawableOil = getResources().getDrawable(R.drawable.oil);
        drawableOil.setBounds(0, 0, Functions.dip2px(getActivity(), 18), Functions.dip2px(getActivity(), 18));
        main_home_foot_oil.setCompoundDrawablesRelative(null, drawableOil, null, null);

        Drawable drawableMileage = getResources().getDrawable(R.drawable.mileage);
        drawableMileage.setBounds(0, 0, Functions.dip2px(getActivity(), 18), Functions.dip2px(getActivity(), 18));
        mDeviceSpeed.setCompoundDrawablesRelative(null, drawableMileage, null, null);

        Drawable drawableTrack = getResources().getDrawable(R.drawable.tracking_small);
        drawableTrack.setBounds(0, 0, Functions.dip2px(getActivity(), 18), Functions.dip2px(getActivity(), 18));
        tvTrack.setCompoundDrawablesRelative(null, drawableTrack, null, null);

        Drawable drawablePlayBack = getResources().getDrawable(R.drawable.playback);
        drawablePlayBack.setBounds(0, 0, Functions.dip2px(getActivity(), 18), Functions.dip2px(getActivity(), 18));
        tvTrace.setCompoundDrawablesRelative(null, drawablePlayBack, null, null);

        Drawable drawableVoltage = getResources().getDrawable(R.drawable.voltage);
        drawableVoltage.setBounds(0, 0, Functions.dip2px(getActivity(), 18), Functions.dip2px(getActivity(), 18));
        main_home_foot_voltage.setCompoundDrawablesRelative(null, drawableVoltage, null, null);

        main_home_foot_locate_last_positioning.setText(mLanguageUtil.getString("home_info_last_position_time"));
        main_home_foot_locate_last_update.setText(mLanguageUtil.getString("home_info_last_update"));
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        mSearchAddr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mSearchAddr.getPaint().setAntiAlias(true);//抗锯齿
        mSearchAddr.getPaint().setColor(getResources().getColor(R.color.addr_color));
        mSearchAddr.setText(mLanguageUtil.getString("main_device_detail_search_addr"));
        tvTrace.setText(mLanguageUtil.getString("main_list_trace"));
        tvTrack.setText(mLanguageUtil.getString("main_list_track"));
        mMarkerView = new MarkerView(getActivity());
        // mMap is not built yet at this point; onMapReady passes the real map to the control view.
        mMapControlView.setMap(mMap, false);
        // The camera shortcut sends the fields of GlobalData's device, set by showDeviceInfo and
        // the detail response, to MediaCenterActivity.
        mMapControlView.setOnCmameraClickCallback(new MapControlView.CameraClickCallback() {
            @Override
            public void CameraClick() {
                Bundle bundle = new Bundle();
                bundle.putString("status", GlobalData.getDevice().status);
                bundle.putString("imei", GlobalData.getDevice().imei);
                bundle.putString("hasCamera", GlobalData.getDevice().hasCamera);
                bundle.putString("mctype", GlobalData.getDevice().mcType);
                bundle.putString("cameraSwitch", GlobalData.getDevice().cameraSwitch);
                bundle.putString("deviceName", GlobalData.getDevice().deviceName);
                bundle.putString("tripFlag", GlobalData.getDevice().tripFlag);
                bundle.putString("hasFJc400sFlag", GlobalData.getDevice().hasFJc400sFlag);

                startActivity(MediaCenterActivity.class, bundle);

            }
        });
        // Presses closer than 500 ms to the previous one are ignored, and every press restarts
        // that window. switchFlag toggles between the user's own location and framing the devices:
        // setAllinVisibleRange sets it, so the next press goes to the user's position. In viewport
        // mode the backup list is redrawn and framed if it has points, and otherwise the button
        // falls back to the user's position. Before moving to the user's position, the system
        // location setting is checked.
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                // 防止双击闪烁现象
                long thisClickTime = System.currentTimeMillis();
                if (thisClickTime - mLastClickTime > 500) {
                    if (switchFlag) {
                        if (!isLocationEnabled()) {
                            return;
                        }
                        mMap.location(GlobalData.getLatLng());
                        switchFlag = false;
                    } else {
                        if (mIsNeedChangeMapListen) {
                            if (mCopyPoints.size() > 0) {
                                refreshMaker(mCopyPoints, mCopyAllDevices);
                                setAllinVisibleRange(mCopyPoints);
                            } else {
                                if (!isLocationEnabled()) {
                                    return;
                                }
                                mMap.location(GlobalData.getLatLng());
                                switchFlag = true;
                            }
                        } else {
                            setAllinVisibleRange(mPoints);
                        }
                    }
                }
                mLastClickTime = thisClickTime;
            }
        });
        mMapControlView.mIv_loading.setVisibility(View.VISIBLE);
        // Manual refresh shows the loaders and sends the visible-area request through
        // refreshCarList, whose failures are always reported. The camera is framed around the
        // current mPoints at once, not around the reply.
        mMapControlView.setRefreshCallback(new MapControlView.RefreshCallback() {
            @Override
            public void refresh() {
                mLoadingImg.setVisibility(View.VISIBLE);
                mLoadingImg.startAnimation(mLoadingAnimation);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoadingView();
                mLoadingViewx.setVisibility(View.VISIBLE);
                mLoadingViewx.showLoadingView();
                if (Functions.getNetworkState(getMainActivity()) == 0) {
                    mLoadingView.showNetworkError();
                    mLoadingViewx.showNetworkError();
                    mLoadingImg.clearAnimation();
                    mLoadingImg.setVisibility(View.GONE);
                    return;
                }
                getDeviceListInfo(true);
                setAllinVisibleRange(mPoints);
            }
        });

        // The share helper reports the confirm step and the platform results to this fragment.
        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);
        mBottomPanel.setOnSilideBottomPanelListener(this);

        // A retry on either loader calls onNetworkRetryEvent, which requests the detail of the
        // current device again.
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);

        mLoadingViewx.setNetworkRetryListener(this);
        mLoadingViewx.getChildAt(0).setBackgroundResource(R.color.common_white);
        // User type "3" gets the add-device button; otherwise parent flag "1" gets the
        // switch-account button; any other user gets an invisible button that still takes its
        // space. The click handler repeats the same checks.
        if (SharedPre.getInstance(getMainActivity()).getUserType().equalsIgnoreCase(USER_CAN_ADD_DEVICE)) {
            mAccountSwich.setBackgroundResource(R.drawable.main_adddevice3);
        } else if (SharedPre.getInstance(getMainActivity()).getUserParentFlag().equalsIgnoreCase(USER_CAN_CHANGE_ACCOUNT)) {
            mAccountSwich.setBackgroundResource(R.drawable.account_switch2);
        } else {
            mAccountSwich.setVisibility(View.INVISIBLE);
        }
        mAccountSwich.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SharedPre.getInstance(getMainActivity()).getUserType().equalsIgnoreCase(USER_CAN_ADD_DEVICE)) { // 添加车辆
                    startActivity(DeviceAddActivity.class);
                } else if (SharedPre.getInstance(getMainActivity()).getUserParentFlag().equalsIgnoreCase(USER_CAN_CHANGE_ACCOUNT)) {
                    // Started with REQUESTCODE so that onActivityResult can reset the screen after
                    // an account change.
                    startActivity(SwitchUserActivity.class, REQUESTCODE);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown, the countdown restarts and the list is requested at once, unless the map
        // does not exist yet. When hidden, the map view is made invisible and the countdown stops,
        // so no requests run in the background.
        isHidden = hidden;
        if (!hidden) {
            if (mMapView != null) {
                mMapView.setVisibility(View.VISIBLE);
            }
            if (mMap.isNull()) return;
            initNavigationBar();
            initTask();
            log("onHiddenChanged" + mInterval);
            mHandler.sendEmptyMessage(0);
        } else {
            if (mMapView != null) {
                mMapView.setVisibility(View.INVISIBLE);
            }
            stopTimeTask();
        }
    }


    /**
     * Set by onPause and onDestroy. It blocks event handling in onEventMainThread and tells
     * onResume that the countdown needs restarting.
     */
    private boolean isPause = false;

    @Override
    public void onResume() {
        mMap.onResume();
        // On the first resume isPause is false, so the countdown already started in
        // onActivityCreated is not started a second time.
        if (isPause && !isHidden) {
            initTask();
            log("onResume" + mInterval);
            mHandler.sendEmptyMessage(0);
        }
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
    private String shareUrl;

    public void onEventMainThread(EventBusModel event) {
        // The "isAlpha" event resets the selection even while the fragment is hidden or paused,
        // because it is handled before the early return below.
        if (event.flag.equalsIgnoreCase("isAlpha")) {
            isAlpha = false;
            isFirst = true;
            isFirstShow = true;
            mBottomPanel.hidePanelTitle();
        }

        if (isHidden() == true || isPause) return;
        if (event.flag.equals(C.message.getSuccessFlag("GetCarList"))) {
            // Message 1 is only queued here, and it runs after this method has replaced
            // mAllDevices, so the redraw uses the new list.
            mHandler.sendEmptyMessage(1);
            PackageModel data = event.getData();
            if (event.getCode() == 0) {
                // The total row count decides the mode: "51" turns viewport mode on, while "50" or
                // an empty string turns it off. A non-numeric value would throw.
                if (!"".equals(data.dataTotalRows) && (Integer.parseInt(data.dataTotalRows) > 50)) {
                    mIsNeedChangeMapListen = true;
                } else {
                    mIsNeedChangeMapListen = false;
                }

                // An empty reply clears the list but keeps the shown device, so its panel and
                // marker survive.
                if (data.isNullRecord) {
                    mAllDevices = new ArrayList<Device>();
                    // 当前车辆信息正在显示时，保留当前车辆

                    if (mBottomPanel.isPanelTitleShowing()) {
                        mAllDevices.add(mCurrentDevice);
                    }
                } else {
                    mAllDevices = (List<Device>) data.getData();
                    // Iterator.remove drops devices without lat or lng during the walk without a
                    // ConcurrentModificationException.
                    Iterator<Device> iterator = mAllDevices.iterator();
                    while (iterator.hasNext()) {
                        Device device = iterator.next();
                        if (device.lat == null || device.lat.isEmpty()
                                || device.lng == null || device.lng.isEmpty()) {
                            iterator.remove();
                        }
                    }
                    // 当前车辆信息正在显示时，保证列表中包含当前车辆
                    if (mBottomPanel.isPanelTitleShowing()) {
                        // The shown device is added back if the visible-area reply left it out;
                        // with no current device nothing is added.
                        boolean isContain = false;
                        for (Device device : mAllDevices) {
                            if (mCurrentDevice != null) {
                                if (mCurrentDevice.imei.equalsIgnoreCase(device.imei))
                                    isContain = true;
                            } else {
                                isContain = true;
                            }
                        }
                        if (!isContain) {
                            mAllDevices.add(mCurrentDevice);
                        }
                    }
                    if (mIsNeedChangeMapListen) {
                        // The first full-list response in viewport mode is copied whole into the
                        // backup list. Later responses only merge updated devices into the backup,
                        // by imei, after this response is handled.
                        if (isCopyAllDevice) {
                            mCopyAllDevices.clear();
                            mCopyAllDevices.addAll(mAllDevices);
                            isCopyAllDevice = false;
                            getCopyDevicePoints();
                        } else {
                            updateSomeDeviceInfo();
                        }

                    }

                    // With the panel open, each list refresh also re-requests the detail, and the
                    // address shrinks back to its "see address" link.
                    if (mBottomPanel.isPanelTitleShowing()) {
                        mSearchAddr.setVisibility(View.VISIBLE);
                        mAddress.setVisibility(View.GONE);
                        if (mCurrentDevice != null && mCurrentDevice.imei != null) {
                            mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
                        }
                    }

                }

            } else {
                showToast(RetCode.getCodeMsg(getActivity(), event.getCode()));
            }


        } else if (event.flag.equals(C.message.getFailureFlag("GetCarList")) && ("HomeFragment.refreshCarList").equals(event.caller)) {
            handlerFailureFlag(event);
            mHandler.sendEmptyMessage(1);
        } else if (event.flag.equals(C.message.getFailureFlag("GetCarList")) && ("HomeFragment.getCarList").equals(event.caller)) {
            mHandler.sendEmptyMessage(1);
            if (System.currentTimeMillis() - errorGetCarListTime >= 30 * 1000) {
                errorGetCarListTime = System.currentTimeMillis();
                handlerFailureFlag(event);
            }
        }

        // Only detail replies whose caller contains HomeFragment are handled, so requests made by
        // other screens are left alone. The camera flags are copied into GlobalData's device for
        // the camera and photo entries.
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetail")) && event.caller.contains("HomeFragment")) {
            PackageModel data = event.getData();
            if (event.getCode() == 0) {
                if (!data.isNullRecord) {
                    DeviceDetail deviceDetail = (DeviceDetail) data.getData();
                    setBottomText(deviceDetail);
                    GlobalData.getDevice().hasCamera = deviceDetail.hasCamera;
                    GlobalData.getDevice().imei = deviceDetail.imei;
                    GlobalData.getDevice().hasFJc400sFlag = deviceDetail.hasFJc400sFlag;
                } else {
                    mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                    mLoadingViewx.showNoResultData(mLanguageUtil.getString("common_not_result"));
                    mLoadingImg.clearAnimation();
                    mLoadingImg.setVisibility(View.GONE);
                }
            } else {
                mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                mLoadingViewx.showNoResultData(mLanguageUtil.getString("common_not_result"));
                mLoadingImg.clearAnimation();
                mLoadingImg.setVisibility(View.GONE);
            }

        } else if (event.flag.equals(C.message.getFailureFlag("GetCarDetail")) && event.caller.contains("HomeFragment")) {
            handlerFailureFlag(event);
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
            mLoadingViewx.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
            updateNetworkErrorText(mLoadingView, event);
            updateNetworkErrorText(mLoadingViewx, event);

            mLoadingImg.clearAnimation();
            mLoadingImg.setVisibility(View.GONE);
        }

        // The share URL is built from the API host and the encoded device info; the google and
        // baidu map types use a different path and method parameter. The helper then opens the
        // share style for that URL.
        if (event.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            PackageModel data = event.getData();
            if (event.getCode() == 0) {
                des = (String) data.getData();
                if (des == null || des.isEmpty()) return;
                if (Constant.MAP_TYPE.equalsIgnoreCase("google")) {
                    shareUrl = Constant.API_HOST + "/api/share?ver=2" + "&method=" + Constant.MEATHD_NAME +
                            "&deviceinfo=" + des;
                } else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
                    shareUrl = Constant.API_HOST + "api/share?ver=2" + "&method=trackDevice" + "&deviceinfo=" + des;
                }
                mShareHelper.contorlShareStyle(shareUrl);
            } else {
                showToast(RetCode.getCodeMsg(getMainActivity(), data.code));
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
            showToast(RetCode.getCodeMsg(getMainActivity(), event.getCode()));
        }
    }

    /**
     * Starts at 0, so the first list-request failure is reported at once and later ones only 30 s
     * apart.
     */
    private long errorGetCarListTime;
    /**
     * This merge is posted to the UI thread, which alone replaces or clears mCopyAllDevices and
     * mAllDevices, so the lists do not change while it walks them. Sizes are read once at the start.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            // Builds a new backup in which each backup device is replaced by the latest device
            // with the same imei; backup-only devices stay, and devices only in the latest list
            // are not added. Example: backup [A1, B1, C1] and latest [B2, D2] give [A1, B2, C1].
            // An interrupt leaves the remaining backup entries unreplaced.
            int len1 = mCopyAllDevices.size();
            int len2 = mAllDevices.size();
            List<Device> tempDevice = new ArrayList<>();
            for (int i = 0; i < len1; i++) {
                Device device1 = mCopyAllDevices.get(i);
                tempDevice.add(device1);
                for (int j = 0; j < len2; j++) {
                    Device device2 = mAllDevices.get(j);
                    if (isInterruptThread) {
                        break;
                    }
                    if (device1.imei.equals(device2.imei)) {
                        // device1 is the last entry added, so removing it and appending device2
                        // keeps the backup order.
                        tempDevice.remove(device1);
                        tempDevice.add(device2);
                    }
                }
            }
            mCopyAllDevices.clear();
            mCopyAllDevices.addAll(tempDevice);
            getCopyDevicePoints();
        }
    };


    /**
     * 更新所有车的车辆信息
     */
    private void updateSomeDeviceInfo() {
        // The flag is cleared after queuing. The runnable runs after this line, so only a request
        // sent before it runs interrupts it.
        mHandler.post(mRunnable);
        isInterruptThread = false;
    }

    /**
     * 计算备份设备列表的坐标点
     */
    private void getCopyDevicePoints() {
        // Uses the same filter as refreshMaker: a device needs coordinates, must not be DISABLE
        // and must not be activated-but-expired. Each device's latLng is replaced by the converted
        // point.
        mCopyPoints.clear();
        for (Device device : mCopyAllDevices) {
            if (device.lat != null && !device.shutDownStatus.equalsIgnoreCase("DISABLE") && !(device.activationFlag.equalsIgnoreCase("1") && device.expireFlag.equalsIgnoreCase("0")) && device.lat.length() != 0 && device.lng.length() != 0) {
                MyLatLng latLng = factory.buildMyLatLng(device.latitudeAsDouble(), device.longitudeAsDouble());
                device.latLng = latLng.gpsConversion(latLng);
                mCopyPoints.add(device.latLng);
            }
        }

    }


    @Override
    public void onDestroy() {
        // isPause stops any event still delivered, and stopTimeTask cancels the task before the
        // whole timer is cancelled below.
        isPause = true;
        stopTimeTask();
        // After Timer.cancel no further task can be scheduled on this timer. Any later initTask on
        // this fragment instance would throw, so the queued messages (3 calls it) are dropped too.
        mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        if (mMap != null)
            mMap.onDestroy();
        // The share helper is owned by MainActivity, but this fragment stops its SDK when it is
        // destroyed.
        mShareHelper.stopSDK();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * GetCarList接口从服务器中加载车辆列表
     */
    public void getDeviceListInfo(boolean isUser) {
        // With no network, a toast is shown when isDataError is 0; otherwise the data error is
        // reported at most every 30 s, and no request is sent.
        if (Functions.getNetworkState(getMainActivity()) == 0) {
            if (isDataError == 0) {
                showToast(mLanguageUtil.getString("network_error_hint_phone"));
            } else {
                if (System.currentTimeMillis() - errorGetCarListTime >= 30 * 1000) {
                    errorGetCarListTime = System.currentTimeMillis();
                    handlerFailureFlag(isDataError, null);
                }
            }
            return;
        }
        MyLatLng northeast = null;
        MyLatLng southwest = null;
        // The corners are read from the map type's own bounds field, and the request is skipped
        // while the projection is not ready, so the first request waits for the map.
        if (mMap instanceof GMap) {
            if (!mMap.isNull() && mMap.getProjection().mProjection != null) {
                mNortheast.mLatLng = mMap.getLatLngBounds().mLatLngBounds.northeast;
                mSouthwest.mLatLng = mMap.getLatLngBounds().mLatLngBounds.southwest;
                northeast = factory.buildMyLatLng(mNortheast.mLatLng.latitude, mNortheast.mLatLng.longitude);
                southwest = factory.buildMyLatLng(mSouthwest.mLatLng.latitude, mSouthwest.mLatLng.longitude);
                Log.e("test", mMap.getLatLngBounds().mLatLngBounds.northeast + "**" + mMap.getLatLngBounds().mLatLngBounds.southwest);
            }

        } else {
            if (!mMap.isNull() && mMap.getProjection().mBProjection != null) {
                mNortheast.mBLatLng = mMap.getLatLngBounds().mBLatLngBounds.northeast;
                mSouthwest.mBLatLng = mMap.getLatLngBounds().mBLatLngBounds.southwest;
                northeast = factory.buildMyLatLng(mNortheast.mBLatLng.latitude, mNortheast.mBLatLng.longitude);
                southwest = factory.buildMyLatLng(mSouthwest.mBLatLng.latitude, mSouthwest.mBLatLng.longitude);
                Log.e("test", mMap.getLatLngBounds().mBLatLngBounds.northeast + "##" + mMap.getLatLngBounds().mBLatLngBounds.southwest);
            }

        }

        if (northeast == null || southwest == null) {
            return;
        }
        // The corners are converted with convertBaiduToGPS before being sent as decimal strings.
        northeast = northeast.convertBaiduToGPS(northeast);
        southwest = southwest.convertBaiduToGPS(southwest);

        // Both paths send the same GetCarList request and differ only in the caller, which
        // onEventMainThread uses to decide how failures are reported.
        if (isUser) {
            refreshCarList(northeast.latitude + "", northeast
                    .longitude + "", southwest.latitude + "", southwest.longitude + "");
        } else {
            getCarList(northeast.latitude + "", northeast
                    .longitude + "", southwest.latitude + "", southwest.longitude + "");
        }
    }

    /**
     * 刷新车辆列表
     *
     * @param northeastLat 东北角纬度
     * @param northeastLng 东北角经度
     * @param southwestLat 西南角纬度
     * @param southwestLng 西南角经度
     */
    private void refreshCarList(String northeastLat, String northeastLng,
                                String southwestLat, String southwestLng) {
        // Interrupts a merge that is still queued, since a newer list is coming. The zoom is cast
        // to int, so 15.7 is sent as "15".
        isInterruptThread = true;
        if (!mMap.isNull()) {
            mSProxy.Method("GetCarList", GlobalData.getUser().id + "", northeastLat,
                    northeastLng, southwestLat, southwestLng, ((int) mMap.getZoom()) + "");
        }
    }

    /**
     * 获取车辆列表
     *
     * @param northeastLat 东北角纬度
     * @param northeastLng 东北角经度
     * @param southwestLat 西南角纬度
     * @param southwestLng 西南角经度
     */
    private void getCarList(String northeastLat, String northeastLng,
                            String southwestLat, String southwestLng) {
        isInterruptThread = true;
        if (!mMap.isNull()) {
            mSProxy.Method("GetCarList", GlobalData.getUser().id + "", northeastLat, northeastLng, southwestLat, southwestLng, ((int) mMap.getZoom()) + "");
        }
    }
//*******************************************************添加车标开始********************************************************************//

    private void refreshMaker(List<MyLatLng> points, List<Device> devices) {
        // Clears every overlay on the map and the given point list, then builds one marker per
        // drawable device. It is called with either the current or the backup lists, and disabled
        // or expired devices are removed from both lists after the loop so the list is not changed
        // while for-each walks it.
        mMap.clear();
        points.clear();
        List<Device> devicesToRemove = new ArrayList<Device>();
        if (devices != null && devices.size() > 0) {

            for (Device device : devices) {
                if (device.lat == null)
                    continue;
                if (device.shutDownStatus.equalsIgnoreCase("DISABLE") || (device.activationFlag.equalsIgnoreCase("1") && device.expireFlag.equalsIgnoreCase("0"))) {
                    devicesToRemove.add(device);
                    continue;
                }
                if (device.lat.length() == 0 || device.lng.length() == 0) continue;
                MyLatLng latLng = factory.buildMyLatLng(device.latitudeAsDouble(), device.longitudeAsDouble());
                latLng = latLng.gpsConversion(latLng);
                device.latLng = latLng;
                points.add(device.latLng);
                String name = device.deviceName == null ? device.imei : device.deviceName;

                MarkerView markerView = new MarkerView(getMainActivity());
                String statue = "";

                // Status "0" is offline (grey) and "1" is static (red); any other status is online
                // (green). At zoom 18 or more the name label is drawn without its background.
                if (device.status.equalsIgnoreCase("0")) {
                    markerView.setIcon(MarkerView.mOffineDevice);
                    if (mMap.getZoom() >= 18.0f) {
                        markerView.setMarkerContent(name, 0, R.color.common_color_919191);
                    } else {
                        markerView.setMarkerContent(name, R.drawable.device_home_mark_bg_offline, R.color.common_color_919191);
                    }
                    statue = "offline";
                } else if (device.status.equalsIgnoreCase("1")) {
                    markerView.setIcon(MarkerView.mStaticDevice);
                    if (mMap.getZoom() >= 18.0f) {
                        markerView.setMarkerContent(name, 0, R.color.common_color_ff4151);
                    } else {
                        markerView.setMarkerContent(name, R.drawable.device_home_mark_bg_static, R.color.common_color_ff4151);
                    }
                    statue = "static";
                } else {
                    if (device.idling != null) {
                        if (device.idling.equals("1") && device.status.equalsIgnoreCase("1")) {
                            markerView.setIcon(MarkerView.mIdlingDevice);
                            if (mMap.getZoom() >= 18.0f) {
                                markerView.setMarkerContent(name, 0, R.color.device_idling);
                            } else {
                                markerView.setMarkerContent(name, R.drawable.device_home_mark_bg_idling, R.color.device_idling);
                            }
                            statue = "idling";
                        } else {
                            markerView.setIcon(MarkerView.mOnlineDevice);
                            if (mMap.getZoom() >= 18.0f) {
                                markerView.setMarkerContent(name, 0, R.color.common_color_56c332);
                            } else {
                                markerView.setMarkerContent(name, R.drawable.device_home_mark_bg_online, R.color.common_color_56c332);
                            }
                            statue = "online";
                        }
                    } else {
                        markerView.setIcon(MarkerView.mOnlineDevice);
                        if (mMap.getZoom() >= 18.0f) {
                            markerView.setMarkerContent(name, 0, R.color.common_color_56c332);
                        } else {
                            markerView.setMarkerContent(name, R.drawable.device_home_mark_bg_online, R.color.common_color_56c332);
                        }
                        statue = "online";
                    }
                }
                // In the branch above, idling with status "1" can never match, because status "1"
                // is handled earlier; this block applies idling to static devices.
                if (device.idling != null) {
                    if (device.idling.equals("1") && device.status.equalsIgnoreCase("1")) {
                        markerView.setIcon(MarkerView.mIdlingDevice);
                        if (mMap.getZoom() >= 18.0f) {
                            markerView.setMarkerContent(name, 0, R.color.device_idling);
                        } else {
                            markerView.setMarkerContent(name, R.drawable.device_home_mark_bg_idling, R.color.device_idling);
                        }
                        statue = "idling";
                    }
                }

                // The plain icon set above is replaced by a remote image chosen by device icon and
                // state, and it is rotated to the device's heading.
                markerView.setIcon(getPngName(device, statue));
                markerView.setDegree(device.getDirection());
                MyBitmapDescriptor bitmapDes = factory.buildMyBitmapDescriptor(markerView);

                MyMarkerOptions option = factory.buildMyMarkerOptions()
                        .position(latLng)
                        .icon(bitmapDes);

                MyMarker marker = mMap.addMarker(option);
                if (marker != null) {
                    if (isAlpha) {
                        device.imei.equalsIgnoreCase(mCurrentDevice.imei);
                    }


                    // The imei stored here is what the marker click listener uses to find the
                    // device.
                    Bundle extraInfo = new Bundle();
                    extraInfo.putString("marker", device.imei);
                    marker.setExtraInfo(extraInfo);
                    device.marker = marker;
                }
                // The shown device is pointed at this fresh object, so its marker is the one just
                // created, and it is kept on top.
                if (mCurrentDevice != null && device.imei.equalsIgnoreCase(mCurrentDevice.imei)) {
                    mCurrentDevice = device;
                    if (mCurrentDevice != null && mCurrentDevice.marker != null) {
                        mCurrentDevice.marker.setToTop();
                    }
                }
            }
            mCopyAllDevices.removeAll(devicesToRemove);
            mAllDevices.removeAll(devicesToRemove);
        }
        // Updates mShowDevice and the previous/next buttons for the redrawn list, or hides the
        // panel if the device is gone.
        controlChangeButtonInRefresh();
    }

    private String getPngName(Device device, String status) {
        // Builds the image address: host + "new_" + icon (or "other" when empty) + "_" + state +
        // suffix. Example: icon "car", state "online" on a 1080 px screen gives
        // new_car_online_3.png; a 720 px screen uses _2.png.
        StringBuffer buffer = new StringBuffer(Constant.ICON_HOST);
        buffer.append("new_");
        buffer.append(device.icon.isEmpty() ? "other" : device.icon);
        buffer.append("_");
        buffer.append(status);
        //根据屏幕的像素 区分区域图标的大小
        if (GlobalData.mScreenWidth > 720) {
            buffer.append("_3.png");
        } else {
            buffer.append("_2.png");
        }
        return buffer.toString();
    }

    private boolean switchFlag = false;

    /**
     * 添加完设备图标后设置地图可视区域
     *
     * @param points
     */
    private void setAllinVisibleRange(List<MyLatLng> points) {
        // With no points the camera stays where it is, but the flags are still updated, so
        // first-load framing is not tried again.
        if (points.size() > 0)
            MapUtil.setLatLngBounds(points, mMap, true);
        switchFlag = true;
        isFirst = false;
    }

    //*******************************************************添加车标结束********************************************************************//
    @Override
    @OnClick({R.id.main_home_foot_arrow_down, R.id.main_home_foot_close, R.id.main_home_foot_before_car,
            R.id.main_home_foot_see_addr, R.id.device_onclick_unused, R.id.main_home_foot_track, R.id.main_home_foot_orbit,
            R.id.main_home_foot_before_next, R.id.main_home_foot_arrow_down2})
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens tracking with the device list. getDeviceList clears latLng and marker on the
            // listed Device objects themselves, so they stay empty until refreshMaker sets them
            // again.
            case R.id.main_home_foot_track://追踪
                Bundle bundle = new Bundle();
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.deviceName);
                bundle.putString("speedType", mCurrentDevice.speedType);
                bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
                bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
                bundle.putSerializable("arraylist", getDeviceList());
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    bundle.putSerializable("userid", GlobalData.getUser().id);
                }
                if (SharedPre.getInstance(getContext()).getMapoption() == 1) {
                    startActivity(DeviceTrackActivity.class, bundle);
                } else {
                    startActivity(DeviceTrackActivity2.class, bundle);
                }
                break;
            // Both arrow buttons toggle the expanded panel.
            case R.id.main_home_foot_arrow_down2:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.main_home_foot_close:
                // Closing the panel also clears the selection state and restores every marker's
                // opacity.
                mBottomPanel.hidePanelTitle();
                isAlpha = false;
                resetMarkerAlpha();
                break;
            case R.id.main_home_foot_orbit://轨迹
                Bundle bundle1 = new Bundle();
                bundle1.putString("imei", mCurrentDevice.imei);
                bundle1.putString("devicename", mCurrentDevice.deviceName);
                bundle1.putString("icon", mCurrentDevice.icon);
                bundle1.putString("tripflag", mCurrentDevice.tripFlag);
                startActivity(DevicePointActivity.class, bundle1);
                break;
            // The battery row is hidden until the new device's detail arrives. The index moves
            // only when the new value stays in range, and the buttons are re-evaluated either way.
            case R.id.main_home_foot_before_car:
                if (mBatteryLayout.getVisibility() == View.VISIBLE)
                    mBatteryLayout.setVisibility(View.GONE);
                if (mShowDevice - 1 >= 0 && (mShowDevice - 1) < mAllDevices.size()) {
                    --mShowDevice;
                    showDeviceInfo(mAllDevices.get(mShowDevice));
                }
                controlChangeButton();
                break;
            case R.id.main_home_foot_before_next:
                if (mBatteryLayout.getVisibility() == View.VISIBLE)
                    mBatteryLayout.setVisibility(View.GONE);
                if (mShowDevice + 1 >= 0 && (mShowDevice + 1) < mAllDevices.size()) {
                    ++mShowDevice;
                    showDeviceInfo(mAllDevices.get(mShowDevice));
                }
                controlChangeButton();
                break;
            case R.id.main_home_foot_see_addr:
                // Without coordinates the address line says there is no address. Otherwise a
                // stored location description is shown, or a lookup starts with the language flag,
                // parse option and key from preferences; message 2 shows the failure text if no
                // address comes back within 10 s.
                mSearchAddr.setVisibility(View.GONE);
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty()
                        || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                    return;
                }
                // A device that has never been drawn has no converted position yet, so it is built
                // and converted here before the lookup.
                if (mCurrentDevice.latLng == null) {
                    mCurrentDevice.latLng = factory.buildMyLatLng(mCurrentDevice.latitudeAsDouble(), mCurrentDevice.longitudeAsDouble());
                    mCurrentDevice.latLng = mCurrentDevice.latLng.gpsConversion(mCurrentDevice.latLng);
                }
                mAddress.setVisibility(View.VISIBLE);
                if (mCurrentDevice.locDesc.isEmpty()) {
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    mHandler.sendEmptyMessageDelayed(2, 10 * 1000);

                    Map.getAddress(getActivity(), mCurrentDevice.latLng, new SPUtil(getActivity()).getString("FLAG", ""),
                            SharedPre.getInstance(getActivity()).getParseaddressoption(), SharedPre.getInstance(getActivity()).getGoogleKey(), this);

                } else {
                    mAddress.setText(mCurrentDevice.locDesc.trim());
                }
                break;
        }
    }

    private Serializable getDeviceList() {
        // The list holds the same Device objects as mAllDevices, with their map-specific latLng
        // and marker fields set to null before they are put in a Bundle or Intent.
        List<Device> currentDeviceList = new ArrayList<>();
        if (mAllDevices.size() > 0) {
            for (Device device : mAllDevices) {
                device.latLng = null;
                device.marker = null;
                currentDeviceList.add(device);
            }
        }
        return (Serializable) currentDeviceList;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Entries are matched by their localized label, not by position, because the positions
        // shift depending on which items setBottomText hid.
        String text = (String) mDatas.get(position).get("text");
        if (text.equals(mLanguageUtil.getString("main_list_commond"))) {
            // A device that is activated but expired (activationFlag "1", expireFlag "0") cannot
            // open the command screen and gets a toast instead.
            if (mDeviceDetail.activationFlag.equalsIgnoreCase("1") && mDeviceDetail.expireFlag.equalsIgnoreCase("0")) {
                showToast(mLanguageUtil.getString("device_expired"));
            } else {
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("icon", mCurrentDevice.icon);
                startActivity(CommandActivity.class, bundle);
            }
        } else if (text.equals(mLanguageUtil.getString("main_alarm"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_fence"))) {
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            if (mCurrentDevice.latLng != null)
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            startActivity(FenceApplyActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_navagation"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(NavigationActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_info"))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceDetailActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_redio"))) {
            bundle.putString("mctype", mDeviceDetail.mcType);
            bundle.putString("isSetTime", mDeviceDetail.isSetTime);
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceRecordActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_controller"))) {
            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.deviceName);
            bundle.putString("Status", mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("idling", mDeviceDetail.idling);
            bundle.putSerializable("commandStatus", mDeviceDetail.getIsBatchSendIns());
            if (mCurrentDevice.latLng != null)
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                bundle.putSerializable("userid", GlobalData.getUser().id);
            }
            bundle.putSerializable("arraylist", getDeviceList());
            startActivity(DeviceControlActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_share"))) {
            // The validity resets to 1 hour each time the share window opens; the dialog result in
            // onActivityResult can change it.
            mValidhour = 1;
            mShareHelper.showShareWindow(HomeFragment.this, mBottomPanel);
        } else if ((text.equals(mLanguageUtil.getString("album_picture_title")))) {
            bundle.putString("imei", GlobalData.getDevice().imei);
            bundle.putString("hasCamera", GlobalData.getDevice().hasCamera);
            bundle.putString("mctype", GlobalData.getDevice().mcType);
            startActivity(RemotePhotograph.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_camera"))) {
            bundle.putString("status", GlobalData.getDevice().status);
            bundle.putString("imei", GlobalData.getDevice().imei);
            bundle.putString("hasCamera", GlobalData.getDevice().hasCamera);
            bundle.putString("mctype", GlobalData.getDevice().mcType);
            bundle.putString("cameraSwitch", GlobalData.getDevice().cameraSwitch);
            bundle.putString("deviceName", GlobalData.getDevice().deviceName);
            bundle.putString("tripFlag", GlobalData.getDevice().tripFlag);
            bundle.putString("hasFJc400sFlag", GlobalData.getDevice().hasFJc400sFlag);
            startActivity(MediaCenterActivity.class, bundle);

        } else if (text.equals(mLanguageUtil.getString("main_list_track"))) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("imei", mCurrentDevice.imei);
            bundle1.putString("devicename", mCurrentDevice.deviceName);
            bundle1.putString("speedType", mCurrentDevice.speedType);
            bundle1.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle1.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle1.putSerializable("arraylist", getDeviceList());
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                bundle1.putSerializable("userid", GlobalData.getUser().id);
            }
            if (SharedPre.getInstance(getActivity()).getMapoption() == 1) {
                startActivity(DeviceTrackActivity.class, bundle1);
            } else {
                startActivity(DeviceTrackActivity2.class, bundle1);
            }
        } else if (text.equals(mLanguageUtil.getString("main_list_trace"))) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("imei", mCurrentDevice.imei);
            bundle1.putString("devicename", mCurrentDevice.deviceName);
            bundle1.putString("icon", mCurrentDevice.icon);
            bundle1.putString("tripflag", mCurrentDevice.tripFlag);
            startActivity(DevicePointActivity.class, bundle1);
        } else if (text.equals(mLanguageUtil.getString("main_list_more"))) {
            // "More" is refused with a toast for a disabled device or one that is activated but
            // expired.
            if (mCurrentDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                ToastUtil.showToast(getContext(), LanguageUtil.getInstance().getString("device_stop_use_provider"));
                return;
            }
            if (mCurrentDevice.activationFlag.equalsIgnoreCase("1") && mCurrentDevice.expireFlag.equalsIgnoreCase("0")) {
                ToastUtil.showToast(getContext(), LanguageUtil.getInstance().getString("user_cant_use_device"));
                return;
            }
            Intent intent = new Intent(getContext(), MoreOperationActivity.class);
            intent.putExtra("device", mCurrentDevice);
            intent.putExtra("arraylist", getDeviceList());
            startActivity(intent);
        } else if (text.equals(mLanguageUtil.getString("common_setting_text"))) {
            Intent intent = new Intent();
            intent.setClass(getContext(), CarSettingActivity.class);
            intent.putExtra("imei", mCurrentDevice.imei);
            intent.putExtra("isAdas", mCurrentDevice.isAdas);
            intent.putExtra("isShowDms", mCurrentDevice.dmsFlag);
            intent.putExtra("hasFJc400sFlag", mCurrentDevice.hasFJc400sFlag);
            startActivity(intent);
        }
    }

    @Override
    public void onGetAddress(String addr) {
        // An empty result is ignored, so the pending message 2 still fires and shows the failure
        // text after 10 s.
        if (addr == null || addr.isEmpty()) return;
        mHandler.removeMessages(2);
        mSearchAddr.setVisibility(View.GONE);
        mAddress.setVisibility(View.VISIBLE);
        mAddress.setText(addr.trim());
    }

    @Override
    public void onSilideBottomPanel(boolean isShow) {
        // Keeps the arrow checkbox and its icon in step with the panel; the checkbox change then
        // swaps the hint animation in onCheckedChanged.
        mFootArrowDownUp.setChecked(isShow);
        if (isShow)
            mFootArrowDownUp.setBackgroundResource(R.drawable.down_small);
        else
            mFootArrowDownUp.setBackgroundResource(R.drawable.up_small);
    }

    @Override
    public void onNetworkRetryEvent() {
        getDeviceDetail();
    }

    /**
     * 获取车辆详细信息
     */
    public void getDeviceDetail() {
        // Needs mCurrentDevice to be set, which showDeviceInfo does before any loader can show a
        // retry.
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an account switch the selection, markers and list are cleared and both first-load
        // flags set, so the next list request uses zero bounds and frames the map again; the
        // returned nickname becomes the title.
        if (requestCode == REQUESTCODE && resultCode == RESULTCODE) {
            isFirst = true;
            isFirstShow = true;
            mCurrentDevice = null;
            if (mMap != null && !mMap.isNull()) {
                mMap.clear();
                mPoints.clear();
                mAllDevices.clear();
            }
            String nickName = data.getStringExtra("nickname");
            if (nickName != null) {
                getNavigation().setNavTitle(nickName);
            }
            mBottomPanel.hidePanelTitle();
            isAlpha = false;
        }
        // Request code 2 returns the share validity dialog. Positions 0 to 4 map to 1, 3, 6, 12
        // and 24 hours, any other position leaves the value as it was, and the choice is passed to
        // the share helper.
        if (requestCode == 2) {
            if (data == null) return;
            try {
                int position = data.getIntExtra("dialogPosition", 0);
                mShareHelper.setSelectTiem(position);
                switch (position) {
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
        }
    }

    @Override
    public void initNavigationBar() {
    }

    @Override
    public void onMapStatusChangeStart(MapChange mapChange) {

    }

    @Override
    public void onMapStatusChange(MapChange mapChange) {
        mMapControlView.controlZoom();
    }

    @Override
    public void onMapStatusChangeFinish(MapChange mapChange) {
        // A zoom change queues a marker redraw 500 ms later, so labels switch style at zoom 18;
        // the first callback only records the zoom. In viewport mode each move restarts a 2 s
        // delay before the list is requested, so a series of pans makes one request.
        if (zoomcurrent != mapChange.zoom && isMapLoadedFinsih) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        zoomcurrent = mapChange.zoom;
        isMapLoadedFinsih = true;
        if (!mMap.isNull() && mIsNeedChangeMapListen == true) {
            log("onMapStatusChangeFinish" + mInterval);
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * False until the first map-status finish, so the zoom recorded then does not trigger a
     * redraw.
     */
    private boolean isMapLoadedFinsih = false;

    @Override
    public void onLocationResult(MyLatLng location, String addr) {
        // The user's position and address are kept in GlobalData, where the location button reads
        // them.
        GlobalData.setLatLng(location);
        GlobalData.getLatLng().address = addr;
    }

    @Override
    public void onSlidBottomPanelTitleShow(int percent) {
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
        // Keeps the map controls above the panel without squeezing them. Example: parent 1500 px
        // and controls 900 px; a 500 px panel gives bottom padding 520, while a 700 px panel would
        // leave 800 px, so the padding is capped at 600 to keep the full 900 px.
        int mapParentLayoutHeight = mMapControlView.getMeasuredHeight();
        int controlViewHeight = mMapControlView.getChildViewTotalHeight();
        int paddingBottom = mapParentLayoutHeight - controlViewHeight;

        if (mapParentLayoutHeight - percent < controlViewHeight) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, paddingBottom);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, percent + 20);
        }

    }

    @Override
    public void onSlidBottomPanelTitleHide() {
        // When the panel title hides, the controls return to their default padding.
        mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        // Checked means the panel is expanded, so the hint switches to the down animation;
        // unchecked switches it back to up.
        if (isCheck) {
            imageNotice.clearAnimation();
            imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
        } else {
            imageNotice.clearAnimation();
            imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Share results are posted to the share handler by platform: Weibo and WeChat send 1,
        // Moments 3, QQ 4; cancel sends 5 and an error 6. Codes 1 and 5 have no case in that
        // handler, so they show no toast.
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
        Message mes = new Message();
        mes.what = 6;
        mes.obj = throwable.getMessage();
        handler.sendMessage(mes);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }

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

            }
        }

        ;
    };

    @Override
    public void onConfirmShare() {
        // Asks the server for the encoded device info with the helper's validity hours; the reply
        // builds shareUrl in onEventMainThread.
        mSProxy.Method("GetDeviceinfoDes", mCurrentDevice.imei, mShareHelper.mValidhour + "");
    }

    @Override
    public void onSystemShare() {
        // The system share sheet gets the localized text followed by shareUrl as plain text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
        intent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + shareUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, mLanguageUtil.getString("my_share")));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share window and consumes the key; otherwise the base class
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (null != mShareHelper) {
                if (mShareHelper.isShow()) {
                    mShareHelper.dismiss();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private String getAddress(LatLng latLng) throws IOException {

        // Looks up one address with the Geocoder in Chinese locale and joins its address lines,
        // then the country, locality, country code, admin areas, thoroughfare and sub-locality,
        // separated by "-". On an IOException a toast is shown and the text built so far, possibly
        // empty, is returned.
        Geocoder geocoder = new Geocoder(getActivity(), Locale.CHINA);
        Log.e("geo", "the falg is " + android.location.Geocoder.isPresent());
        StringBuilder sb = new StringBuilder();
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses.size() > 0) {
                Address addr = addresses.get(0);
                for (int i = 0; i < addr.getMaxAddressLineIndex(); i++) {

                    sb.append(addr.getAddressLine(i));
                    sb.append("\n");
                }

                sb.append(addr.getCountryName());
                sb.append("-");
                sb.append(addr.getLocality());
                sb.append("-");
                sb.append(addr.getCountryCode());
                sb.append("-");
                sb.append(addr.getAdminArea());
                sb.append("-");
                sb.append(addr.getSubAdminArea());
                sb.append("-");
                sb.append(addr.getThoroughfare());
                sb.append("-");
                sb.append(addr.getSubLocality());
                sb.append("-");
                Log.e("test", addr.getCountryName() + "***");


                System.out.println(sb.toString());
                return sb.toString();
            }
        } catch (IOException e) {
            Toast.makeText(getActivity(), "报错", Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * From API 19 the location mode setting is read, and mode off or a missing setting means
     * disabled. Older versions treat any non-empty list of allowed providers as enabled.
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;
        boolean locationEnable = false;
        if (Build.VERSION.SDK_INT >= 19) {//Android 4.4及以上读取位置模式
            try {
                locationMode = Settings.Secure.getInt(mMainActivity.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            Log.e("test", locationMode + "***0");
            locationEnable = (locationMode == Settings.Secure.LOCATION_MODE_OFF) ? false : true;
        } else {//Android 4.4以下读取可用的定位提供者

            String locationProviders = Settings.Secure.getString(mMainActivity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationEnable = (!TextUtils.isEmpty(locationProviders));
        }
        return locationEnable;
    }

}
