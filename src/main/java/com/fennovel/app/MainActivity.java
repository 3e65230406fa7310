/*
 * The app's main screen: a bottom radio bar switches one container between four root fragments,
 * and secondary fragments can be stacked on top with a back stack. onCreate either forwards a
 * notification tap to the splash screen when nobody is logged in, or runs setup: push tags,
 * storage permission, log configuration, per-user directories, the update check and analytics.
 * Requests go out through ServiceProcessProxy.Method, and their results come back later as
 * EventBus events into onEventMainThread, which dispatches on each event's flag and caller. The
 * back key goes first to the top stacked fragment, then to popping the stack, then to the
 * double-press exit in exitApp.
 */
package com.fennovel.app;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.gson.Gson;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.ConfigureLog4J;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PermissionsUtil;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.TimeUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.common.greendao.DaoUtilsStore;
import com.fennovel.app.common.greendao.PingBean;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.NotifyInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.HomeFragmentWeb;
import com.fennovel.app.modules.device.ListFragment;
import com.fennovel.app.modules.device.MineFragment;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.message.AlarmFragment;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.service.AssistProcessService;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.AlertDialog2;
import com.fennovel.app.views.RatePopWindow;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.views.dialog.JMPromptDialog;
import com.fennovel.version.update.UpdateManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 主界面
 */
@ContentView(R.layout.main_activity)
public class MainActivity extends FragmentActivity implements View.OnClickListener, TagAliasCallback, RatePopWindow.RateWindowClickListener {

    /**
     * Static reference to the most recently created instance, assigned in onCreate after the
     * not-logged-in redirect check.
     */
    public static MainActivity instance;

    /* 图片配置工具 */
    private ImageHelper mImageHelper;
    /**
     * Kept so that onCreate can tell a fresh start from a recreation; on recreation the fragment
     * manager restores fragments, so the home root is not pushed again.
     */
    private Bundle mSavedInstanceState;

    /**
     * The back key dismisses this helper first when its panel is showing, before any fragment
     * popping or exit handling.
     */
    public ShareHelper mShareHelper;

    /**
     * Static field filled by ViewUtils.inject; every new instance overwrites it, so it always
     * points at the bar of the last injected activity.
     */
    @ViewInject(R.id.radio_group)
    public static RadioGroup mRadioGroup;
    @ViewInject(R.id.main_rb_home)
    RadioButton mainHome;
    @ViewInject(R.id.main_rb_alarm)
    private RadioButton mAlerButton;
    @ViewInject(R.id.main_rb_list)
    RadioButton listPage;
    @ViewInject(R.id.main_rb_me)
    RadioButton settingsPage;

    /**
     * Boolean "flag" extra of the launching intent, defaulting to false; in this class it is only
     * stored.
     */
    public boolean mFlag;

    //更新升级
    private HashMap<String, String> upDateStringMap = new HashMap<>();

    // 等待对话框
    protected WaitProgressDialog mProgressDialog = null;

    /**
     * Icon with the unread marker that is put on the alarm tab when a push alarm event arrives;
     * alarmDrawable below is the plain icon restored on the close event. initView sets the bounds
     * of both.
     */
    private Drawable hasMessageDrawable;

    private Drawable alarmDrawable;

    /**
     * Every root fragment already added to the container; pushRootFragment checks it to choose
     * between show and add, so each fragment instance is added only once.
     */
    private List<BaseFragment> mRootFragments = new ArrayList<BaseFragment>();

    /**
     * Root fragment instances are created once per activity and reused on every tab switch;
     * mHomeFragment is instead built by initHomeFragment.
     */
    public ListFragment mListFragment = new ListFragment();
    BaseFragment mHomeFragment;
    AlarmFragment mAlarmFragment = new AlarmFragment();
    MineFragment mMineFragment = new MineFragment();

    /**
     * Device IMEI copied from a tapped notification's model and passed as the "imei" extra to
     * AlarmActivity.
     */
    private String mImei = "";
    private NotifiPushModel mModel;

    /**
     * Compared with getPackageName() so that the version check runs only in that package build and
     * only when MAP_TYPE is "google".
     */
    private final String PACKAGENAME_TRACKSOLID = "com.fennovel.tuqiang.tracksolid";

    /**
     * Private preferences file "web_map_shared" holding the "is_show_web_map" switch that onCreate
     * and onResume read.
     */
    private SharedPreferences mSharedPreferences;
    private boolean mIsShowWebMap;

    private ServiceProcessProxy mProxy;
    /**
     * Sequence number for JPushInterface.setTags, raised before each tag request so every call
     * carries a new value (1, 2, 3, ...).
     */
    public int jpushNum = 0;
    /**
     * Language flag stored under "FLAG"; an empty value makes onResume fall back to
     * Functions.language.
     */
    private String spvLanguage;
    /**
     * Main-thread handler; message 1 is posted with a 2 s delay by setAliasAndTags, so tag
     * registration runs after push has been resumed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Set<String> set = new HashSet<>();
                    String id;
                    // Prefers the in-memory user and falls back to the stored user id, so the tag
                    // set always holds exactly one id.
                    UserInfo userInfo = GlobalData.getUser();
                    if (userInfo != null) {
                        id = GlobalData.getUser().id;
                    } else {
                        id = SharedPre.getInstance(MainActivity.this).getUserID();
                    }
                    set.add(id);
                    jpushNum += 1;
                    // The one-element set replaces the device's tags with the current user id.
                    JPushInterface.setTags(MainApplication.getInstance(), jpushNum, set);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved before anything else so the check further down can still see whether this is a
        // recreation.
        mSavedInstanceState = savedInstanceState;
        // Runs before super.onCreate: it sets the @ContentView layout and fills the @ViewInject
        // fields, which initView needs.
        ViewUtils.inject(this);
        super.onCreate(savedInstanceState);

        // 分享相关
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();

        //读取当前的语言
        SPUtil spvSPUtil = new SPUtil(this);
        // Read once here; onResume sends it with every Notifiy request.
        spvLanguage = spvSPUtil.getString("FLAG", "");

        //map init
        if (SharedPre.getInstance(this).getMapoption() == 2) {
            // Map option 2 initializes the factory-built map with the application context at this
            // point, before initView creates the home fragment.
            CommUtil.getMapFactoryInstance().buildMap().init(MainApplication.context);
        }

        // Localized update-dialog texts must be ready before versionUpdate, which can run later in
        // this same method.
        initUpdateString();
        instance = this;
        mFlag = getIntent().getBooleanExtra("flag", false);
        // Non-null only when the activity was launched from a push notification carrying a model.
        mModel = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");
        // A notification tap while logged out is forwarded to SplashActivity with msg_click, the
        // model and the notification id; this activity finishes and returns, so none of the setup
        // below runs.
        if (mModel != null) {
            if (!GlobalData.isLogin()) {
                Intent intent = new Intent();
                intent.setClass(this, SplashActivity.class);
                intent.putExtra("msg_click", true);
                intent.putExtra("msg_model", mModel);
                intent.putExtra("nid", getIntent().getIntExtra("nid", 0));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return;
            }
        }
        // Requests the user's message configuration; the reply arrives as a GetConfigure success
        // or failure event. If getInstance throws, mProxy stays null, and later uses check for
        // that.
        try {
            mProxy = ServiceProcessProxy.getInstance();
            mProxy.Method("GetConfigure", SharedPre.mSharedPre.getUserID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        MainApplication.getInstance().addActivity(this);
        mImageHelper = new ImageHelper(this);
        // Registered before any request can reply; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The switch is written as false on every creation and then read back, so each new
        // activity starts with the native home fragment; onResume switches if the stored value
        // later becomes true.
        mSharedPreferences = getSharedPreferences("web_map_shared", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("is_show_web_map", false);
        editor.commit();
        mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
        // Sets tab texts and icons, builds mHomeFragment and installs the tab listener; this must
        // come before the home fragment is pushed.
        initView();

        // On a fresh start, shows the home root and checks the button for mState (home at first);
        // the listener this fires calls pushRootFragment again, which returns early because home
        // is already the last root.
        if (mSavedInstanceState == null) {
            pushRootFragment(mHomeFragment);
            RadioButton mainButton = (RadioButton) mRadioGroup.findViewById(mState);
            mainButton.setChecked(true);
        }

        // 设置登录状态
        SharedPre.getInstance(this).saveAppstatus(true);
        // Registers push tags and, for a tapped alarm notification, opens AlarmActivity.
        notifiClick();

        // General runtime permission request; storage is handled on its own below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsUtil.checkAndRequestPermissions(this);
        }
        //6.0以上需要动态申请存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without write access, the update check, log configuration and initDir are deferred
            // to handleGrantResults after the user grants it.
            int permissionCheckWriteExternalStorage = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
                //先判断有没有权限 ，没有就在这里进行权限的申请
                showPermissionsEffectDialog();
            } else {
                // 根据不同的渠道判断什么时候去检查版本
                if (Constant.MAP_TYPE.equalsIgnoreCase("google") && getPackageName().equals(PACKAGENAME_TRACKSOLID)) {
                    versionUpdate();
                }
                // Log4j is configured only after storage access exists, on every branch that
                // reaches initDir.
                new ConfigureLog4J();
                ConfigureLog4J.configure();
                //创建文件夹
                initDir();
            }
        } else {//这个说明系统版本在6.0之下，不需要动态获取权限。
            // 根据不同的渠道判断什么时候去检查版本
            if (Constant.MAP_TYPE.equalsIgnoreCase("google") && getPackageName().equals(PACKAGENAME_TRACKSOLID)) {
                // Below API 23 permissions are granted at install, so the same three steps run
                // directly.
                versionUpdate();
            }
            new ConfigureLog4J();
            ConfigureLog4J.configure();
            initDir();
        }

        //检查一下谷歌服务什么的
        if (checkPlayServices()) {
            // 开启 Firebase 收集
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            // Firebase messaging, analytics, Crashlytics through Fabric and performance collection
            // are enabled only when Google Play services report SUCCESS.
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
            Fabric.with(this, new Crashlytics());
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
        }

        //数据迁移检测
        if (mProxy != null && GlobalData.getUser() != null) {
            // Asks whether this user's data has migrated; a true result in the queryDataMigration
            // event shows the upgrade dialog.
            mProxy.Method("queryDataMigration", GlobalData.getUser().id);
        }

    }

    /**
     * Builds four per-user relative paths under one app folder, e.g. user id 42 gives
     * "/<folder>/42/image/", and stores them in static C fields for other code. It then creates
     * each path under FileUtil.getExternalAppFilesPath. Callers run it only once storage access is
     * known.
     */
    public void initDir() {
        SharedPre pre = SharedPre.getInstance(this);
        Log.d("jimilog", "jimilog MainActivity initDir pre.getUserInfo().id=" + pre.getUserInfo().id);
        // The same pattern is used for voice, video and ftp; only the last segment differs.
        C.CACHE_PATH = File.separator + "tracksolid" + File.separator + pre.getUserInfo().id + File.separator + "image" + File.separator;
        C.FILE_PATH = File.separator + "tracksolid" + File.separator + pre.getUserInfo().id + File.separator + "voice" + File.separator;
        C.VIDEO_DIR_PATH = File.separator + "tracksolid" + File.separator + pre.getUserInfo().id + File.separator + "video" + File.separator;
        C.FTP_DIR = File.separator + "tracksolid" + File.separator + pre.getUserInfo().id + File.separator + "ftp" + File.separator;
        // Directories are created after all four paths are set, so the C fields are complete
        // before any folder exists.
        FileUtil.initDir(FileUtil.getExternalAppFilesPath() + C.CACHE_PATH);
        FileUtil.initDir(FileUtil.getExternalAppFilesPath() + C.FILE_PATH);
        FileUtil.initDir(FileUtil.getExternalAppFilesPath() + C.VIDEO_DIR_PATH);
        FileUtil.initDir(FileUtil.getExternalAppFilesPath() + C.FTP_DIR);
    }

    /**
     * Collects localized texts under the same keys as the language resources; versionUpdate hands
     * this map to UpdateManager.mStringMap.
     */
    private void initUpdateString() {

        upDateStringMap.put("versionUpdateTitle", LanguageUtil.getInstance().getString("versionUpdateTitle"));
        upDateStringMap.put("versionGprsCondition", LanguageUtil.getInstance().getString("versionGprsCondition"));
        upDateStringMap.put("versionUpdateNow", LanguageUtil.getInstance().getString("versionUpdateNow"));
        upDateStringMap.put("versionNotNow", LanguageUtil.getInstance().getString("versionNotNow"));
        upDateStringMap.put("versionIgnore", LanguageUtil.getInstance().getString("versionIgnore"));
        upDateStringMap.put("common_cancel_text", LanguageUtil.getInstance().getString("common_cancel_text"));
        upDateStringMap.put("version_common_downloading", LanguageUtil.getInstance().getString("version_common_downloading"));
        upDateStringMap.put("version_common_wait", LanguageUtil.getInstance().getString("version_common_wait"));
        upDateStringMap.put("version_common_hide", LanguageUtil.getInstance().getString("version_common_hide"));
        upDateStringMap.put("download_finish", LanguageUtil.getInstance().getString("download_finish"));
        upDateStringMap.put("version_is_latest", LanguageUtil.getInstance().getString("version_is_latest"));
        upDateStringMap.put("version_operation_failed", LanguageUtil.getInstance().getString("version_operation_failed"));
        upDateStringMap.put("app_version", LanguageUtil.getInstance().getString("app_version"));
    }

    /**
     * Non-cancelable dialog: OK requests WRITE_EXTERNAL_STORAGE again with code 11, and Exit
     * clears the user, marks the app stopped, cancels all notifications and finishes. A denial
     * comes back here through handleGrantResults, so the user either grants access or leaves.
     */
    public void showPermissionsEffectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(LanguageUtil.getInstance().getString("permissions_request_external_storage"))
                .setPositiveButton(LanguageUtil.getInstance().getString("common_text_OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //重新申请权限
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // requestPermissions needs API 23 and up; this dialog is only shown from
                        // the API 23 and up branch and after a denial of a code 11 request.
                        MainActivity.this.requestPermissions(permissions, 11);
                    }
                }).setNegativeButton(LanguageUtil.getInstance().getString("common_text_exit"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // 退出APP
                GlobalData.setUser(null);
                SharedPre.getInstance(MainActivity.this).saveAppstatus(false);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();
                finish();
            }
        });
        // Back and outside touches cannot dismiss it, so only the two buttons close it.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 11, the storage request from the dialog, is handled; results for other codes
        // are ignored here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //处理权限请求结果
        switch (requestCode) {
            case 11:
                handleGrantResults(requestCode, grantResults);
                break;
            default:
                break;
        }
    }

    /**
     * On grant it runs the same steps as the granted branch of onCreate plus one test log line; on
     * denial it shows the dialog again. An empty result array does nothing, so initDir is not run.
     */
    private void handleGrantResults(int requestCode, int[] grantResults) {
        if (requestCode == 11) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 根据不同的渠道判断什么时候去检查版本
                    if (Constant.MAP_TYPE.equalsIgnoreCase("google") && getPackageName().equals(PACKAGENAME_TRACKSOLID)) {
                        versionUpdate();
                    }
                    new ConfigureLog4J();
                    ConfigureLog4J.configure();
                    // The logger is fetched only after ConfigureLog4J.configure, so the line goes
                    // to the configured appenders.
                    Logger logger = Logger.getLogger(String.valueOf(getClass()));
                    logger.info("不知道呀就是测试一下啊");

                    //创建文件夹
                    initDir();
                } else {
                    showPermissionsEffectDialog();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a notification tapped while this activity already exists; unlike onCreate there
        // is no login check here.
        mModel = (NotifiPushModel) intent.getSerializableExtra("msg_model");
        if (mModel != null) {
            boolean isClick = intent.getBooleanExtra("msg_click", false);
            if (isClick) {
                mImei = mModel.imei;
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Cancels the tapped notification by its id, 0 when the extra is missing, before
                // opening AlarmActivity for that IMEI.
                mNotificationManager.cancel(intent.getIntExtra("nid", 0));
                Intent localIntent = new Intent(this, AlarmActivity.class);
                localIntent.putExtra("imei", mImei);
                Log.e("trace", "onNewIntent: " + mImei);
                startActivity(localIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with onPause.
        MobclickAgent.onResume(this);

        // Another screen may have changed the web map switch; the home fragment is rebuilt only
        // when the stored value differs from the last one seen.
        boolean isShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
        if (mIsShowWebMap != isShowWebMap) {
            // This only creates a new fragment instance; it is added to the container the next
            // time the home root is pushed, because it is not in mRootFragments.
            initHomeFragment(isShowWebMap);
            mIsShowWebMap = isShowWebMap;
        }

        if(null != mProxy) {
            // Fetches the current notice in the saved language, or in the system language when
            // none is saved; a success event may show it once.
            mProxy.Method("Notifiy", spvLanguage.equals("") ? Functions.language(this) : spvLanguage);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        settingsPage.setText(LanguageUtil.getInstance().getString("main_me"));
        mAlerButton.setText(LanguageUtil.getInstance().getString("main_alarm"));
        mainHome.setText(LanguageUtil.getInstance().getString("main_home"));
        listPage.setText(LanguageUtil.getInstance().getString("main_list"));
        // mHomeFragment must exist before onCreate pushes it, or pushRootFragment would get null
        // and return without showing anything.
        initHomeFragment(mIsShowWebMap);
        // Installs the tab listener before onCreate checks the home button.
        initialMenu();

        hasMessageDrawable = getResources().getDrawable(R.drawable.hasmessage);
        // dip2px turns the 20dp edge into pixels for this screen density, so icons keep one
        // physical size.
        hasMessageDrawable.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));//必须设置图片大小，否则不显示
        Drawable homeDrawable = getResources().getDrawable(R.drawable.app_menu_home);
        homeDrawable.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));//必须设置图片大小，否则不显示
        mainHome.setCompoundDrawables(null, homeDrawable, null, null);
        Drawable listDrawable = getResources().getDrawable(R.drawable.app_menu_list);
        listDrawable.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));//必须设置图片大小，否则不显示
        listPage.setCompoundDrawables(null, listDrawable, null, null);
        // Kept as a field so the close event can put the plain alarm icon back after the unread
        // marker was shown.
        alarmDrawable = getResources().getDrawable(R.drawable.app_menu_alarm);
        alarmDrawable.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));//必须设置图片大小，否则不显示
        mAlerButton.setCompoundDrawables(null, alarmDrawable, null, null);
        Drawable mineDrawable = getResources().getDrawable(R.drawable.app_menu_mine);
        mineDrawable.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));//必须设置图片大小，否则不显示
        settingsPage.setCompoundDrawables(null, mineDrawable, null, null);
    }

    /**
     * Picks the web-based or native home fragment; the caller decides when it is shown.
     */
    private void initHomeFragment(boolean isShowWebMap) {
        if (isShowWebMap) {
            mHomeFragment = new HomeFragmentWeb();
        } else {
            mHomeFragment = new HomeFragment();
        }
    }

    /** 版本更新*/
    private void versionUpdate() {
        String packageName = "";
        try {
            PackageInfo packageInfo = MainApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Update endpoint built from API_HOST with fixed appName and plat query parameters.
        String checkUrl = Constant.API_HOST + "maintain/checkAppVersion?appName=" + "solid" + "&plat=android";
        UpdateManager updateManager = new UpdateManager(this);
        // Localized dialog texts prepared by initUpdateString.
        updateManager.mStringMap = upDateStringMap;
        // The update dialog's callback uses exitApp, so the same rule as the back key applies: a
        // second call within 1 s dismisses the dialog and finishes.
        updateManager.setCallBack(new UpdateManager.ICallBack() {
            @Override
            public void callBack(Dialog dialog) {
                exitApp(dialog);
            }
        });
        updateManager.checkUpdate(checkUrl, 0);
    }

    /**
     * Id of the tab currently treated as checked; starts at home, and onEvent resets it to home.
     */
    private int mState = R.id.main_rb_home;

    /**
     * On each change the listener unchecks the button stored in mState, stores the new id, checks
     * the new button and switches to that tab's root fragment. Ids other than the four tabs only
     * update the buttons.
     */
    private void initialMenu() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton) mRadioGroup.findViewById(mState);
                button.setChecked(false);
                mState = checkedId;
                button = (RadioButton) mRadioGroup.findViewById(checkedId);
                button.setChecked(true);
                switch (checkedId) {
                    case R.id.main_rb_home:
                        pushRootFragment(mHomeFragment);
                        break;
                    case R.id.main_rb_list:
                        pushRootFragment(mListFragment);
                        break;
                    case R.id.main_rb_alarm:
                        pushRootFragment(mAlarmFragment);
                        break;

                    case R.id.main_rb_me:
                        pushRootFragment(mMineFragment);
                        break;
                }
            }
        });
    }

    /**
     * 消息点击处理
     */
    private void notifiClick() {
        //极光推送
        setAliasAndTags();
        // Same notification-tap handling as onNewIntent, here for a cold start while already
        // logged in (the logged-out case returned earlier).
        if (mModel != null) {
            boolean isClick = getIntent().getBooleanExtra("msg_click", false);
            if (isClick) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The notification id, 0 by default, is cancelled so the tapped alert leaves the
                // tray.
                mNotificationManager.cancel(getIntent().getIntExtra("nid", 0));
                mImei = mModel.imei;
                Log.e("trace", "notifiClick: " + mImei);
                Intent localIntent = new Intent(this, AlarmActivity.class);
                localIntent.putExtra("imei", mImei);
                startActivity(localIntent);
            }
        }
    }

    /**
     * 切换Root Fragment
     */
    public synchronized void pushRootFragment(BaseFragment fragment) {
        // A null fragment or the root already shown is a no-op, which stops repeated tab checks
        // from rebuilding the container.
        if (null == fragment || mLastRootFragment == fragment) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Secondary fragments are popped first so none stays above the new root;
        // popBackStackImmediate runs right away, so the count drops each pass and the loop ends.
        while (manager.getBackStackEntryCount() != 0) {
            manager.popBackStackImmediate();
        }

        // The previous root is hidden, not removed, so its views and state stay alive for the next
        // switch back.
        if (mLastRootFragment != null) {
            transaction.hide(mLastRootFragment);
        }

        // Known fragments are shown again; new ones are added with their class name as tag and
        // recorded in mRootFragments.
        if (mRootFragments.contains(fragment)) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.app_main_fragment_container, fragment, fragment.getClass().getName());
            mRootFragments.add(fragment);
        }

        mLastRootFragment = fragment;

        // commitAllowingStateLoss does not throw when the switch happens after state was saved,
        // but such a switch may be missing after a restore.
        transaction.commitAllowingStateLoss();
    }

    private BaseFragment mLastRootFragment;

    //切换后面的Fragment
    public synchronized void pushFragment(BaseFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Enter, exit, pop-enter and pop-exit animations for the stacked fragment.
        transaction.setCustomAnimations(R.anim.app_main_fragment_slide_left_enter, R.anim.app_main_fragment_slide_left_exit,
                R.anim.app_main_fragment_slide_right_enter, R.anim.app_main_fragment_slide_right_exit);

        // If the top back stack entry has the same class name, the push is ignored; the same class
        // can still appear lower in the stack.
        int count = manager.getBackStackEntryCount();
        if (count != 0) {
            String name = manager.getBackStackEntryAt(count - 1).getName();
            if (name.equals(fragment.getClass().getName())) {
                return;
            }
        }

        // The class name is both tag and back stack name; onKeyDownIntercept uses this to find the
        // top fragment by tag. The root underneath is not hidden.
        transaction.add(R.id.app_main_fragment_container, fragment, fragment.getClass().getName());
        transaction.addToBackStack(fragment.getClass().getName());

        // Plain commit, unlike the root switch, throws if called after state was saved.
        transaction.commit();
    }

    /**
     * Queues one pop without waiting and reports true if there was an entry to pop, so the back
     * key stops there.
     */
    public synchronized boolean popFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }

    public boolean isNetworkDisable() {
        // A network state of 0 from Functions.getNetworkState counts as no network.
        return Functions.getNetworkState(this) == 0;
    }

    public ImageHelper getImageLoader() {
        return mImageHelper;
    }

    /**
     * Gives the top stacked fragment the first chance at each key; with an empty stack it returns
     * false, so root fragments never get keys here.
     */
    private boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count == 0) {
            return false;
        }

        String name = manager.getBackStackEntryAt(count - 1).getName();
        // Found by the tag that pushFragment set to the same name as the back stack entry.
        BaseFragment fragment = (BaseFragment) manager.findFragmentByTag(name);
        if (null != fragment && fragment.onKeyDown(keyCode, event)) {
            return true;
        }

        return false;
    }

    /**
     * Time of the back press that showed the exit toast; exitApp measures the next press against
     * it.
     */
    private long mPressBackTime;
    private RatePopWindow mRatePopWindow;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling order: top stacked fragment, then the share panel, then the back stack,
        // then the exit logic, then the platform default.
        if (onKeyDownIntercept(keyCode, event)) {
            return true;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (null != mShareHelper && mShareHelper.isShow()) {
                        mShareHelper.dismiss();
                        return true;
                    }

                    // Any stacked fragment is popped before exit handling is reached.
                    if (popFragment()) {
                        return true;
                    }

                    // exitApp returns true when it took the press (toast or rate window) and false
                    // after it finished the activity, which then falls to super.
                    if (exitApp(null)) {
                        return true;
                    }

                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two presses within 1000 ms exit: a press at 10000 ms stores the time and shows a toast; one
     * at 10600 ms (600 < 1000) exits, while one at 11200 ms (1200) shows the toast again. While
     * rating is eligible the time is not stored, and the rate window is created and shown only
     * once per activity.
     */
    private boolean exitApp(Dialog dialog) {
        if (System.currentTimeMillis() - mPressBackTime < 1000) {
            if (null != dialog) {
                dialog.dismiss();
            }


            // Same cleanup as the Exit button of the permission dialog: clear the user, mark the
            // app stopped, cancel every notification, finish.
            GlobalData.setUser(null);
            SharedPre.getInstance(MainActivity.this).saveAppstatus(false);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            finish();

            // Returning false lets onKeyDown pass the key to the platform after finishing.
            return false;
        }
        if (isVilableRate()) {
            if (mRatePopWindow == null) {
                mRatePopWindow = new RatePopWindow(this);
                mRatePopWindow.setRateWindowClickListener(this);
                mRatePopWindow.showWindow();
            }
        } else {
            mPressBackTime = System.currentTimeMillis();
            ToastUtil.showToast(this, LanguageUtil.getInstance().getString("common_tip_exit_app"));
        }

        return true;
    }

    private boolean isVilableRate() {
        long fristTime = SharedPre.getInstance(this).getAppRateTime();
        long currentTime = System.currentTimeMillis();
        // Eligible when no rate time is stored (0) or a full 30 days have passed: 30*24*60*60*1000
        // = 2 592 000 000 ms, so the integer division is 0 below that and at least 1 from then on.
        // The L suffix keeps the product in long; in int it would pass 2^31-1. Functions.isRateApp
        // must also agree.
        if (fristTime == 0 || (currentTime - fristTime) / (30 * 24 * 60 * 60 * 1000L) > 0) {
            if (Functions.isRateApp(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 展示对话框
     *
     * @param msg     展示消息
     * @param canBack 是否可以取消
     */
    public void showProgressDialog(String msg, boolean canBack) {
        // Any dialog already open is closed first, so at most one wait dialog is shown.
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(this, msg, canBack);
    }

    /**
     * 关闭对话框
     */
    public void closeProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 极光推送
     */
    public void setAliasAndTags() {
        Log.d("jimilog", "jimilog isPushStopped=" + JPushInterface.isPushStopped(getApplicationContext()));
        // Push must be running again before the delayed tag request, or the tag call would have no
        // effect.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        // Message 1 runs the tag registration in mHandler after 2000 ms.
        mHandler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * 解除极光推送
     */
    public void destroyJPush() {
        // The empty set clears all tags and the empty alias clears the alias; results for both
        // arrive in gotResult because this activity is the callback.
        Set<String> set = new HashSet<>();
        // 退出清除设备所有通知
        JPushInterface.clearAllNotifications(getApplicationContext());
        // 退出清除别名
        JPushInterface.setAlias(getApplicationContext(), "", this);
        // 退出清除标签
        JPushInterface.setTags(getApplicationContext(), set, this);
        // 停止推送
        JPushInterface.stopPush(getApplicationContext());
    }

    @Override
    public void gotResult(int responseCode, String alias, Set<String> tags) {
        // Only logs the alias and tag results of the calls that pass this activity as callback.
        LogUtil.e("devlog", "arg0=" + alias + "    arg1=" + tags);
    }

    public void startActivity(Class<?> pClz, Bundle pBundle) {
        // -1 marks a plain start with no result expected.
        startActivity(pClz, pBundle, -1);
    }

    public void startActivity(Class<?> pClz, Bundle pBundle, int requestCode) {
        Intent localIntent = new Intent(MainActivity.this, pClz);
        if (pBundle != null) {
            localIntent.putExtras(pBundle);
        }
        // Zero or above starts for result with that code; negative codes use startActivity.
        if (requestCode >= 0) {
            startActivityForResult(localIntent, requestCode);
        } else {
            startActivity(localIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus calls this on the main thread because of its name. All incoming replies pass
     * through here and are matched by flag, and where needed by caller; flag must be non-null
     * because equals is called on it.
     */
    public void onEventMainThread(EventBusModel model) {

        // An alarm push from the JPush receiver puts the unread marker on the alarm tab and sets
        // GlobalData.isPush.
        if (model.type == EventBusModel.TYPE_WARRING && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")
                && model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            mAlerButton.setCompoundDrawables(null, hasMessageDrawable, null, null);
            GlobalData.isPush = true;
        }

        // The matching close event from the same receiver restores the plain alarm icon.
        if (model.type == EventBusModel.TYPE_WARRING_CLOSE && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")
                && model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            mAlerButton.setCompoundDrawables(null, alarmDrawable, null, null);
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {
            PackageModel data = model.getData();
            int code = model.getCode();
            // Only a code 0 reply with a non-null record is read; the failure branch only logs.
            if (code == 0 && !data.isNullRecord) {
                LogUtil.e("devlog", "==================用户消息全局配置================");
                ((Configure) data.getData()).sound.equals("0");
                ((Configure) data.getData()).shock.equals("0");
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetConfigure"))) {
            Log.d("jimilog", "jimilog MainActivity getFailureFlag(ServiceApi.getConfigure) ");

        }

        // An "autoLogin" event starts a new login with the stored account.
        if (model.flag.equals("autoLogin")) {
            autoLogin();
        }
        //自动登录结果
        if (model.flag.equals(C.message.getSuccessFlag("reg_login")) && "MainActivity.autoLogin".equals(model.caller)) {
            int code = model.getCode();
            if (code == 0) {
                //重新登陆标志位置空
                AssistProcessService.isAutoLogining = false;
                GlobalData.setUser(((UserInfo) model.getData().getData()));
                GlobalData.isFirstLoad = true;

                // 重新执行登录前缓存的请求
                List<Map<String, Object>> allmethodList = AssistProcessService.mAllmethodList;
                try {
                    for (int i = 0; i < allmethodList.size(); i++) {
                        String methodname = (String) allmethodList.get(i).get("methodname");
                        String caller = (String) allmethodList.get(i).get("caller");
                        Map<String, Object> parameter = (Map<String, Object>) allmethodList.get(i).get("parameter");
                        ServiceProcessProxy.getInstance().connectMethod(methodname, caller, parameter);
                        Log.d("jimilog", "jimilog MainActivity getSuccessFlag(ServiceApi.login) methodName=" + methodname);
                    }
                    allmethodList.clear();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //登录失败则跳回登陆界面
                toLogin();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("reg_login")) && "MainActivity.autoLogin".equals(model.caller)) {
            toLogin();
        }

        if (model.flag.equals(C.message.getSuccessFlag("queryDataMigration"))) {
            Log.d("jimilog", "jimilog QueryDataMigration code=" + model.getCode());
            if (model.getCode() == 0) {
                PackageModel data = model.getData();
                Log.d("jimilog", "jimilog QueryDataMigration data=" + data.getData());
                // The payload of a code 0 migration reply is a boolean; true shows the upgrade
                // dialog.
                boolean upgrade = (boolean) data.getData();
                if (upgrade) {//跳转界面，显示隐式Intent跳转GoogleMarket
                    showUpgradeDialog();
                }
            }
        }
        if (model.flag.equals("handlerPingData")) {
            // Each "handlerPingData" event tries to upload cached ping records.
            reqAddSuggestion();
        }
        //添加建议反馈
        if (model.flag.equals(C.message.getSuccessFlag("AddSuggestion"))
                && "MainActivity.reqAddSuggestion".equals(model.caller)) {
            // On success, only the records in pingBeanlist (those just sent) are deleted;
            // DaoUtilsStore is set to type 2 for the deletes and back to 0 after either outcome.
            if (model.getCode() == 0) {
                //当建议反馈成功后，将上传缓存数据清空
                DaoUtilsStore.getInstance().setType(2);
                for (PingBean bean : pingBeanlist) {
                    DaoUtilsStore.getInstance().getPingBeanUtils().delete(bean);
                }
                Log.e("MainActivity", "删除了");
            }
            DaoUtilsStore.getInstance().setType(0);
        } else if (model.flag.equals(C.message.getFailureFlag("AddSuggestion"))
                && "MainActivity.reqAddSuggestion".equals(model.caller)) {
            DaoUtilsStore.getInstance().setType(0);
        }

        // The notice is shown only with a code 0 reply; a null payload or any other code ends the
        // handler.
        if (model.flag.equals(C.message.getSuccessFlag("Notifiy"))) {
            PackageModel data = model.getData();
            if (null == data) {
                return;
            }
            if (data.code != 0) {
                return;
            }
            NotifyInfo notifyInfo = (NotifyInfo) data.getData();
            // The notice's version string is both key and value in SPUtil; an empty value means
            // this version has not been confirmed yet.
            String notifyStr = new SPUtil(this).getString(notifyInfo.getVersionStr(),"");
            if (TextUtils.isEmpty(notifyStr)) {
                long startTime = TimeUtil.utcToLongLocal(notifyInfo.startDate);
                long endTime = TimeUtil.utcToLongLocal(notifyInfo.endDate);
                long nowTime = System.currentTimeMillis();
                // The window is inclusive: with start 1000, end 5000 and now 5000 the notice still
                // shows, and at 5001 it does not. Empty content shows nothing.
                if (nowTime >= startTime && nowTime <= endTime) {
                    if (!TextUtils.isEmpty(notifyInfo.content)) {
                        showNotificationMsg(notifyInfo.content, notifyInfo.title ,notifyInfo.getVersionStr());
                    }
                }
            }
        }
    }

    /**
     * Renders the notice content as HTML in a cancelable prompt; only the OK button marks this
     * version as seen, so closing it another way lets it appear again on the next resume.
     */
    private void showNotificationMsg(String content, String title, String version) {
        JMPromptDialog promptDialog = new JMPromptDialog(MainActivity.this)
                .setHintSpanned(Html.fromHtml(content))
                .setHintSpanned(true)
                .setTitleStr(title)
                .setSetCancelable(true)
                .setConfirmStr(LanguageUtil.getInstance().getString("common_ok"))
                .setCancelColor(getResources().getColor(R.color.new_common_horizontal_divider))
                .setShowType(2);

        promptDialog.setPositiveButton((v)->{
            // Storing the version under its own key makes later Notifiy replies skip it.
            new SPUtil(MainActivity.this).putString(version, version);
            promptDialog.dismiss();
        });
        try {
            // Any exception from show is caught and ignored, so a failed show leaves the version
            // unmarked.
            promptDialog.show();
        }catch(Exception e){
        }
    }

    /**
     * Records sent by the last upload; the AddSuggestion success handler deletes exactly these.
     */
    private List<PingBean> pingBeanlist;

    /**
     * Uploads only when at least two ping records are cached, and then only the first two as one
     * JSON suggestion; with 5 cached, entries 0 and 1 go and the rest wait for later events. With
     * fewer than two nothing is sent.
     */
    private void reqAddSuggestion() {
        //处理数据库
        List<PingBean> list = DaoUtilsStore.getInstance().getPingBeanUtils().queryAll();
        Log.e("MainActivity", "缓存的：" + new Gson().toJson(list));
        //只取两个
        if (list.size() >= 2) {
            // subList is a view backed by the queried list; it is kept until the reply arrives.
            pingBeanlist = list.subList(0, 2);
            mProxy.Method("AddSuggestion", "API", new Gson().toJson(pingBeanlist)
                    , "user@example.com", "");
        }
    }

    private void toLogin() {
        Intent starter = new Intent(this, LoginActivity.class);
        // NEW_TASK lets the login screen start as its own task.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(starter);
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        Des des = null;
        try {
            // Account and password are each DES-encrypted with this key before being sent as
            // "reg_login"; the reply comes back as a login event.
            des = new Des("DES_KEY_PLACEHOLDER");
            SharedPre pref = SharedPre.getInstance(this);
            ServiceProcessProxy proxy = null;
            try {
                proxy = ServiceProcessProxy.getInstance();
                // A failure in getInstance or the call is only printed, so no login event follows
                // and toLogin is not called.
                proxy.Method("reg_login", des.encrypt(pref.getAccount()), des.encrypt(pref.getUserPswd()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Any String event resets mState to home, installs the tab listener again and checks the home
     * button.
     */
    public void onEvent(String event) {
        Log.e("trace", "onEvent: " + event);
        mState = R.id.main_rb_home;
        initialMenu();
        RadioButton button = (RadioButton) mRadioGroup.findViewById(mState);
        button.setChecked(true);
    }

    @Override
    public void onSelectedRate(int rate) {
    }

    @Override
    @OnClick({})
    public void onClick(View v) {
    }

    /**
     * 检测 Google Play Service 是否可用
     */
    private boolean checkPlayServices() {
        // Only SUCCESS counts as available; any other status turns off the Firebase and
        // Crashlytics setup in onCreate.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    @Deprecated
    private void migratePhotoAndVideo() {
        final File internalStorageDirectory = Environment.getExternalStorageDirectory();
        final File voiceOldPath = new File(internalStorageDirectory + File.separator + "tracksolid" + File.separator + "voice");
        final File imageOldPath = new File(internalStorageDirectory + File.separator + "tracksolid" + File.separator + "image");
        final File videoOldPath = new File(internalStorageDirectory + File.separator + "tracksolid" + File.separator + "video");
        final File ftpOldPath = new File(internalStorageDirectory + File.separator + "tracksolid" + File.separator + "ftp");

        // Returns at once if none of the four old folders exists.
        if (!ftpOldPath.exists() && !imageOldPath.exists() && !videoOldPath.exists() && !voiceOldPath.exists()) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                // getIntance is called for its side effect so that DownloadManager.db is set
                // before use.
                DownloadManager.getIntance();
                DbUtils db = DownloadManager.db;
                try {
                    List<DownloadManager.DownloadListenerImpl> data = db.findAll(Selector.from(DownloadManager.DownloadListenerImpl.class));
                    if (null != data) {
                        for (int i = 0; i < data.size(); i++) {
                            Log.d("jimilog", "jimilog data[" + i + "]=" + data.get(i).mFileSavePath);
                            DownloadManager.DownloadListenerImpl newFile = data.get(i);
                            String mFileSavePath = data.get(i).mFileSavePath;
                            String filePath = "";
                            if (null != mFileSavePath && mFileSavePath.contains("tracksolid" + File.separator + "voice")) {
                                // Example: "/x/<folder>/voice/a.amr" for user 7 becomes
                                // "/x/<folder>/7/voice/a.amr"; only the first match is replaced.
                                // The same rule applies to image, video and ftp below.
                                filePath = mFileSavePath.replaceFirst("tracksolid" + File.separator + "voice", "tracksolid" + File.separator + data.get(i).mUserId + File.separator + "voice");
                            } else if (null != mFileSavePath && mFileSavePath.contains("tracksolid" + File.separator + "image")) {
                                filePath = mFileSavePath.replaceFirst("tracksolid" + File.separator + "image", "tracksolid" + File.separator + data.get(i).mUserId + File.separator + "image");
                            } else if (null != mFileSavePath && mFileSavePath.contains("tracksolid" + File.separator + "video")) {
                                filePath = mFileSavePath.replaceFirst("tracksolid" + File.separator + "video", "tracksolid" + File.separator + data.get(i).mUserId + File.separator + "video");
                            } else if (null != mFileSavePath && mFileSavePath.contains("tracksolid" + File.separator + "ftp")) {
                                filePath = mFileSavePath.replaceFirst("tracksolid" + File.separator + "ftp", "tracksolid" + File.separator + data.get(i).mUserId + File.separator + "ftp");
                            }
                            // A path matching no known kind stays empty, and that record is left
                            // as it is.
                            if (null != filePath && !"".equals(filePath.trim())) {
                                Log.d("jimilog", "jimilog filePath[" + i + "]=" + filePath);
                                File fromFile = new File(data.get(i).mFileSavePath);
                                // Existing files are copied, the old copy deleted and the record
                                // saved with the new path; records whose file is gone are deleted.
                                if (fromFile.exists()) {
                                    FileUtil.copyFile(fromFile, new File(filePath));
                                    FileUtil.deleteFile(new File(data.get(i).mFileSavePath));
                                    newFile.mFileSavePath = filePath;
                                    db.saveOrUpdate(newFile);
                                } else {
                                    db.delete(newFile);
                                }
                            }
                        }
                    }
                    // The old folders are removed only after every record has been handled.
                    FileUtil.deleteFile(voiceOldPath);
                    FileUtil.deleteFile(imageOldPath);
                    FileUtil.deleteFile(videoOldPath);
                    FileUtil.deleteFile(ftpOldPath);
                } catch (DbException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Shows the migration notice; OK opens the other app's Play Store listing with an ACTION_VIEW
     * intent.
     */
    private void showUpgradeDialog() {
        AlertDialog2 alertDialog = new AlertDialog2(MainActivity.this);
        alertDialog.createDialog();
        alertDialog.setMsg(LanguageUtil.getInstance().getString("dear_user")+",\n\n" +
                LanguageUtil.getInstance().getString("upgrade_tracksolidpro_tips"));
        alertDialog.setOkButtonText(LanguageUtil.getInstance().getString("upgrade_sure"));
        alertDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fennovel.tuqiang.tracksolidpro"));
                startActivity(intent);
            }
        });
        alertDialog.show();
    }

}
