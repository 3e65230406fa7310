/*
 * Shows a grid of actions for the device held in DeviceSingleActivity2.mCurrentDevice, hides
 * entries according to that device's string flags, and sends each tap to a screen along with the
 * device fields it needs. Unbinding and share-link requests go through mSProxy. Their results come
 * back as EventBusModel events handled in onEventMainThread, so the activity registers with
 * EventBus in onCreate and unregisters in onDestroy. The recharge entry builds a signed JSON
 * request on a worker thread, posts it in sendHttpPost, loads a stored cookie into the WebView
 * cookie store and opens the returned page with a VIEW intent. Share SDK callbacks are turned into
 * Handler messages so their toasts are shown on the main thread.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.Md5Encrypt;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AnTeBao;
import com.fennovel.app.entitys.AnTeBaoPackageModel;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.TradeData;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.remote.CarSettingActivity;
import com.fennovel.app.remote.MediaCenterActivity;
import com.fennovel.app.remote.RemotePhotograph;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.AlertDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The class is both share listeners for mShareHelper; initView registers it for share confirmation
 * and for per-platform results.
 */
@ContentView(R.layout.device_more_opration_activity2)
public class MoreOperationActivity2 extends BaseActivity implements ShareHelper.SharePlatformActionListener, ShareHelper.ShareConfirmListener {
    /**
     * This is the same object as DeviceSingleActivity2.mCurrentDevice, so anything written to it
     * here, such as latLng in onCreate, is also seen through that static field.
     */
    private Device mDevice;

    /**
     * Created and initialised in onCreate and stopped in onDestroy; it shows the share window and
     * reports back through onConfirmShare and the Platform callbacks.
     */
    private ShareHelper mShareHelper;

    @ViewInject(R.id.device_operation_controller_layout)
    FrameLayout mConsole;

    @ViewInject(R.id.device_operation_unbind_layout)
    FrameLayout mUnbund;

    @ViewInject(R.id.device_fence_track_layout)
    FrameLayout mFence;

    @ViewInject(R.id.device_operation_share_layout)
    FrameLayout mShare;

    @ViewInject(R.id.device_operation_record_layout)
    FrameLayout mRecord;

    private SharedPreferences mSharedPreferences;

    /**
     * Replaced by a new Bundle at the start of every click, so extras put for one destination
     * never carry over into the next.
     */
    private Bundle mBundle;

    /**
     * Read once in onCreate from the "web_map_shared" preferences and defaults to false; when
     * true, the track and trace entries open the web-map activities instead of the native ones.
     */
    private boolean mIsShowWebMap;

    @ViewInject(R.id.remote_picture_layout)
    FrameLayout remote_picture_layout;

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so its messages are handled there. The recharge worker thread posts to it to show
     * the failure toast, since a toast cannot be shown from a thread without a Looper.
     */
    Handler failureHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message contents are not read; any message shows the same localized failure
            // text.
            MoreOperationActivity2.this.showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();
        EventBus.getDefault().register(this);
        initView();
        // The record entry shows only when recordFlag is "1" and antebao is "0"; every other
        // combination hides it. This reads the static device directly, so
        // DeviceSingleActivity2.mCurrentDevice must already be set when this activity starts.
        if(DeviceSingleActivity2.mCurrentDevice.recordFlag.equalsIgnoreCase("1"))
        {
            if (DeviceSingleActivity2.mCurrentDevice.antebao.equalsIgnoreCase("0"))
            {
                mRecord.setVisibility(View.VISIBLE);
            }
            else {
                mRecord.setVisibility(View.GONE);
            }

        }
        else {

            mRecord.setVisibility(View.GONE);
        }
        mDevice = DeviceSingleActivity2.mCurrentDevice;
        // The command entry stays visible only when getIsBatchSendIns returns true.
        if(!mDevice.getIsBatchSendIns())
            device_operation_commond_layout.setVisibility(View.GONE);
        // A map LatLng is built and passed through gpsConversion only when a latitude exists and
        // none is cached. Because mDevice is shared, the converted value is reused the next time
        // this screen opens for the same device.
        if (mDevice.lat != null && mDevice.latLng == null) {
            mDevice.latLng = CommUtil.getMapFactoryInstance().buildMyLatLng(mDevice.latitudeAsDouble(), mDevice.longitudeAsDouble());
            mDevice.latLng = mDevice.latLng.gpsConversion(mDevice.latLng);
        }
        // When showSetting is "0", camera and settings are hidden. Otherwise the remote-picture
        // entry is hidden here, but its final visibility is set again by the checks below.
        if("0".equals(mDevice.showSetting)) {
            device_operation_camera_layout.setVisibility(View.GONE);
            device_operation_settings_layout.setVisibility(View.GONE);
        }else {
            remote_picture_layout.setVisibility(View.GONE);
        }
        if ("0".equals(mDevice.consoleFlag)) {
            mConsole.setVisibility(View.GONE);
        }

        if ("1".equals(mDevice.isBind)) {
            mUnbund.setVisibility(View.VISIBLE);
        } else {
            mUnbund.setVisibility(View.GONE);
        }

        if (!GlobalData.isNormalUser) {
            mFence.setVisibility(View.GONE);
        }

        if(mDevice.getMyLatLng()==null)
            mShare.setVisibility(View.GONE);
        // Traces of the remote-picture entry: hasCamera null gives visible; hasCamera "0" with
        // mcType "JM11" gives visible; hasCamera "0" with any other mcType gives gone; any other
        // hasCamera gives visible. The showSetting check after this block then hides it whenever
        // showSetting is "1".
        if(mDevice.hasCamera!=null ) {
            if(mDevice.hasCamera.equals("0")) {
                if(mDevice.mcType.equals("JM11")){
                    remote_picture_layout.setVisibility(View.VISIBLE);
                }else {
                    remote_picture_layout.setVisibility(View.GONE);
                }

            }else {
                remote_picture_layout.setVisibility(View.VISIBLE);
            }
        } else {
            remote_picture_layout.setVisibility(View.VISIBLE);
        }
        if("1".equals(mDevice.showSetting)) {
            remote_picture_layout.setVisibility(View.GONE);
        }


        // The recharge entry is visible for any antebao value other than "0".
        if(mDevice.antebao.equals("0")){
            device_operation_antebao_layout.setVisibility(View.GONE);
        }else {
            device_operation_antebao_layout.setVisibility(View.VISIBLE);
        }

        // The web-map flag is read only here, so a change to the preference takes effect the next
        // time this activity is created.
        mSharedPreferences = getSharedPreferences("web_map_shared", MODE_PRIVATE);
        mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
    }

    @ViewInject(R.id.device_operation_settings_layout)
    FrameLayout device_operation_settings_layout;

    @ViewInject(R.id.device_operation_camera_layout)
    FrameLayout device_operation_camera_layout;

    @ViewInject(R.id.device_operation_commond_layout)
    FrameLayout device_operation_commond_layout;

    @ViewInject(R.id.tv_find_car)
    TextView tvFindCar;
    @ViewInject(R.id.tv_track)
    TextView tvTrack;
    @ViewInject(R.id.tv_command)
    TextView tvCommand;
    @ViewInject(R.id.tv_details)
    TextView tvDetails;
    @ViewInject(R.id.tv_alerts)
    TextView tvAlerts;
    @ViewInject(R.id.tv_share)
    TextView tvShare;
    @ViewInject(R.id.tv_unbind)
    TextView tvUnbind;
    @ViewInject(R.id.tv_fence)
    TextView tvFence;
    @ViewInject(R.id.tv_playback)
    TextView tvPlayBack;
    @ViewInject(R.id.tv_record)
    TextView tvRecord;
    @ViewInject(R.id.tv_console)
    TextView tvConsole;
    @ViewInject(R.id.tv_settings)
    TextView tv_settings;
    @ViewInject(R.id.tv_camera)
    TextView tv_camera;
    @ViewInject(R.id.device_operation_antebao_layout)
    FrameLayout device_operation_antebao_layout;
    @ViewInject(R.id.tv_antebao)
    TextView tv_antebao;
    @ViewInject(R.id.tv_remote_picture)
    TextView tv_remote_picture;
    @ViewInject(R.id.arrow1)
    ImageView arrow1;
    @ViewInject(R.id.arrow2)
    ImageView arrow2;
    @ViewInject(R.id.arrow3)
    ImageView arrow3;
    @ViewInject(R.id.arrow4)
    ImageView arrow4;
    @ViewInject(R.id.arrow5)
    ImageView arrow5;
    @ViewInject(R.id.arrow6)
    ImageView arrow6;
    @ViewInject(R.id.arrow7)
    ImageView arrow7;
    @ViewInject(R.id.arrow8)
    ImageView arrow8;
    @ViewInject(R.id.arrow9)
    ImageView arrow9;
    @ViewInject(R.id.arrow10)
    ImageView arrow10;
    @ViewInject(R.id.arrow11)
    ImageView arrow11;


    /**
     * Sets every label from mLanguageUtil keys, registers this activity with the share helper, and
     * gives each label an icon above its text.
     */
    private void initView() {
        tv_camera.setText(mLanguageUtil.getString("common_camera"));
        tv_settings.setText(mLanguageUtil.getString("common_setting_text"));
        tvUnbind.setText(mLanguageUtil.getString("common_unbind"));
        tvConsole.setText(mLanguageUtil.getString("common_controller"));
        tvAlerts.setText(mLanguageUtil.getString("main_alarm"));
        tvDetails.setText(mLanguageUtil.getString("common_info"));
        tvFindCar.setText(mLanguageUtil.getString("common_navagation"));
        tvFence.setText(mLanguageUtil.getString("common_fence"));
        tvCommand.setText(mLanguageUtil.getString("main_list_commond"));
        tvRecord.setText(mLanguageUtil.getString("common_redio"));
        tvTrack.setText(mLanguageUtil.getString("main_list_track"));
        tvPlayBack.setText(mLanguageUtil.getString("main_list_trace"));
        tvShare.setText(mLanguageUtil.getString("common_share"));
        tv_remote_picture.setText(mLanguageUtil.getString("album_picture_title"));
        tv_antebao.setText(mLanguageUtil.getString("more_detail_recharge"));

        // These must be set before the share window can be opened from onClick; otherwise
        // onConfirmShare and the platform results would not reach this activity.
        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);

        switch (new SPUtil(this).getString("FLAG","")){
            case "ar":
                break;
            case "iw":
                break;
            case  "fa":
                break;
                default:break;
        }

        // setCompoundDrawables draws with the bounds already on the drawable, unlike the
        // intrinsic-bounds variant. Each icon is therefore given a 30dp square through dip2px
        // first; without setBounds it would have empty bounds and not appear.
        Drawable camera = getResources().getDrawable(R.drawable.camera);
        camera.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tv_camera.setCompoundDrawables(null, camera, null, null);

        Drawable setting = getResources().getDrawable(R.drawable.settings);
        setting.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tv_settings.setCompoundDrawables(null, setting, null, null);

        Drawable track = getResources().getDrawable(R.drawable.tracking);
        track.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tvTrack.setCompoundDrawables(null, track, null, null);

        Drawable playback = getResources().getDrawable(R.drawable.playback);
        playback.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tvPlayBack.setCompoundDrawables(null, playback, null, null);

        Drawable navigation = getResources().getDrawable(R.drawable.navigation);
        navigation.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tvFindCar.setCompoundDrawables(null, navigation, null, null);

        Drawable commond = getResources().getDrawable(R.drawable.command);
        commond.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tvCommand.setCompoundDrawables(null, commond, null, null);

        Drawable fence = getResources().getDrawable(R.drawable.fence);
        fence.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tvFence.setCompoundDrawables(null, fence, null, null);

        Drawable alert = getResources().getDrawable(R.drawable.alert);
        alert.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tvAlerts.setCompoundDrawables(null, alert, null, null);

        Drawable detail = getResources().getDrawable(R.drawable.detail);
        detail.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tvDetails.setCompoundDrawables(null, detail, null, null);

        Drawable share = getResources().getDrawable(R.drawable.share_more);
        share.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tvShare.setCompoundDrawables(null, share, null, null);

        Drawable unbund = getResources().getDrawable(R.drawable.untie);
        unbund.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tvUnbind.setCompoundDrawables(null, unbund, null, null);

        Drawable picture = getResources().getDrawable(R.drawable.picture);
        picture.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tv_remote_picture.setCompoundDrawables(null, picture, null, null);

        Drawable record = getResources().getDrawable(R.drawable.record);
        record.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tvRecord.setCompoundDrawables(null, record, null, null);

        Drawable console = getResources().getDrawable(R.drawable.console);
        console.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tvConsole.setCompoundDrawables(null, console, null, null);

        Drawable antebao = getResources().getDrawable(R.drawable.sim_card);
        antebao.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
        tv_antebao.setCompoundDrawables(null, antebao, null, null);
    }


    /**
     * Hides the back button and sets the localized title for this screen.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_more_operation_text"));
    }

    /**
     * 处理HttpClient response的重复Cookie问题
     */
    private String encodeCookie(List<String> list) {
        StringBuilder sb = new StringBuilder();
        Set<String> set = new HashSet<String>();
        for (String cookie : list) {
            String[] arr = cookie.split(";");
            for (String s : arr) {
                if (!set.contains(s)) {
                    set.add(s);
                }
            }
        }
        for (String cookie : set) {
            sb.append(cookie).append(";");
        }
        int last = sb.lastIndexOf(";");
        if (sb.length() - 1 == last) {
            sb.deleteCharAt(last);
        }
        return sb.toString();
    }

    /*调用post请求*/
    public String sendHttpPost(String url, String param) throws Exception {
        // Called only from the recharge worker thread, because it does blocking network I/O, which
        // Android does not allow on the main thread. Any exception thrown here reaches the
        // caller's catch, which posts to failureHandler.
        URL getUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
        connection.setRequestMethod("POST");// 提交模式
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");

        // 连接服务器
        connection.connect();

        // 能过post提交参数
        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
        // The JSON body is written on the HttpURLConnection with an application/json content type;
        // the response lines that follow are only logged.
        writer.write(param);// 向服务器发送post请求的数据
        writer.flush();

        // 读取服务器的响应内容并显示
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        // Reads the response to its end; getResponseCode is checked on each line only to decide
        // whether that line is logged.
        String line = null;
        while ((line = reader.readLine()) != null) {
            if (connection.getResponseCode() == 200) {
                Log.e("test",line+"***");
            }
            System.out.println(line);
        }

        connection.disconnect();
        reader.close();


        // The same body is posted a second time through HttpClient, which has its own cookie
        // store. The response from this request is the one the method parses and returns; its
        // cookies are only printed.
        BasicCookieStore cookieStore = new BasicCookieStore();//自动管理Cookie
        CloseableHttpClient httpClient = HttpClients.custom()
                .setDefaultCookieStore(cookieStore)
                .build();
        // 利用HttpClient组件发送post请求
        HttpPost httpPost= new HttpPost(url);
        httpPost.addHeader("Content-Type","application/json");
        StringEntity entity = new StringEntity(param);
        httpPost.setEntity(entity);
        CloseableHttpResponse response = httpClient.execute(httpPost);
        System.out.println(response.getStatusLine().getStatusCode() + "\n");
        String result = EntityUtils.toString(response.getEntity(), "UTF-8");
        System.out.println(result);
        // 预览cookie信息
        List<Cookie> cookies = cookieStore.getCookies();
        if (cookies.isEmpty()) {
            System.out.println("None");
        } else {
            for (int i = 0; i < cookies.size(); i++) {
                System.out.println("- " + cookies.get(i).toString());
            }
        }

        // On status 200 the body is parsed as AnTeBaoPackageModel. A body that fails to parse, or
        // that lacks data or tradeData, throws at the first use below and ends in the caller's
        // failure toast.
        if (response.getStatusLine().getStatusCode() == 200){
            LogUtil.e(result);
            Gson gson = new Gson();
                AnTeBaoPackageModel packageModel = gson.fromJson(result,new TypeToken<AnTeBaoPackageModel>(){}.getType());



            // The WebView cookie store is cleared, then given the string saved under
            // "cookieString" in the "Cookie" preferences for the h5url address; an unset
            // preference yields an empty string. The sync call flushes the change.
            SharedPreferences sharedPreferences = getSharedPreferences("Cookie",MODE_PRIVATE);
            String cookieString = sharedPreferences.getString("cookieString", "");
            CookieSyncManager.createInstance(MoreOperationActivity2.this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();//移除
            cookieManager.removeAllCookie();
            cookieManager.setCookie(packageModel.getData().tradeData.h5url, cookieString);
            CookieSyncManager.getInstance().sync();
            // The browser opens only while the loading dialog is still showing. The address is
            // built from the response; for example, h5url H with deviceId D, deviceType T,
            // partnerCode P and requestOrderId R gives
            // H?deviceId=D&deviceType=T&partnerCode=P&requestOrderId=R.
            if (mProgressDialog.isShow()) {
                closeProgressDialog();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(packageModel.getData().tradeData.h5url+"?deviceId="+packageModel.getData().tradeData.deviceId+"&deviceType="+packageModel.getData().tradeData.deviceType+"&partnerCode="+packageModel.getData().partnerCode+"&requestOrderId="+packageModel.getData().tradeData.requestOrderId);
                intent.setData(content_url);
                startActivity(intent);
            }
        }
        else{
            // For a non-200 status the dialog is closed and failureHandler shows the failure
            // toast; the body is still returned to the caller.
            closeProgressDialog();
            failureHandler.sendEmptyMessage(0);
        }
        // The response and client are closed only after the cookie and browser steps above have
        // run.
        response.close();
        httpClient.close();
        return result;
    }

    @OnClick({R.id.device_operation_camera_layout, R.id.device_operation_settings_layout, R.id.device_operation_record_layout,
            R.id.device_operation_track_layout, R.id.device_operation_trace_layout, R.id.device_operation_commond_layout,
            R.id.device_fence_track_layout, R.id.device_operation_search_layout, R.id.device_operation_info_layout,
            R.id.device_operation_alarm_layout, R.id.device_operation_controller_layout, R.id.device_operation_unbind_layout,
            R.id.device_operation_share_layout, R.id.remote_picture_layout, R.id.device_operation_antebao_layout})
    public void onClick(View v) {
        // Each case reads from mDevice, so every destination gets the values of the device shown
        // on this screen.
        mBundle = new Bundle();

        switch (v.getId()) {
            // Track passes identity, activation and expiry flags plus the whole device list. The
            // activity is chosen in this order: the web map when mIsShowWebMap is set, otherwise
            // DeviceTrackActivity when getMapoption is 1, and DeviceTrackActivity2 for any other
            // value.
            case R.id.device_operation_track_layout:
                mBundle.putString("imei", mDevice.imei);
                mBundle.putString("devicename", mDevice.deviceName);
                mBundle.putString("ActivationFlag", mDevice.activationFlag);
                mBundle.putString("ExpireFlag", mDevice.expireFlag);
                mBundle.putSerializable("arraylist", DeviceSingleActivity2.getDeviceList());
                // userid is added only when a user with a non-null id is present, so the receiving
                // screen must handle a missing key.
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
                    mBundle.putSerializable("userid", GlobalData.getUser().id);
                if (mIsShowWebMap) {
                    startActivity(DeviceTrackWebActivity.class, mBundle);
                } else {
                    // Only a map option of exactly 1 selects DeviceTrackActivity; for example, 0
                    // or 2 both lead to DeviceTrackActivity2.
                    if (SharedPre.getInstance(this).getMapoption() == 1)
                        startActivity(DeviceTrackActivity.class, mBundle);
                    else
                        startActivity(DeviceTrackActivity2.class, mBundle);
                }
                break;
            case R.id.device_operation_camera_layout:
                mBundle.putString("status", mDevice.status);
                mBundle.putString("imei", mDevice.imei);
                mBundle.putString("hasCamera",mDevice.hasCamera);
                mBundle.putString("mctype",mDevice.mcType);
                mBundle.putString("cameraSwitch",mDevice.cameraSwitch);
                mBundle.putString("deviceName",mDevice.deviceName);
                mBundle.putString("tripFlag",mDevice.tripFlag);
                mBundle.putString("hasFJc400sFlag",mDevice.hasFJc400sFlag);
                startActivity(MediaCenterActivity.class, mBundle);
                break;
            // Record builds its own Bundle bd, so mBundle stays empty for this case.
            case R.id.device_operation_record_layout:
                Bundle bd= new Bundle();
                bd.putString("imei",mDevice.imei);
                bd.putString("mctype",mDevice.mcType);
                bd.putString("isSetTime",mDevice.isSetTime);
                startActivity(DeviceRecordActivity.class,bd);
                break;
            case R.id.device_operation_alarm_layout:
                mBundle.putString("imei", mDevice.imei);
                startActivity(AlarmActivity.class, mBundle);
                break;
            // The loading dialog is shown on the main thread first. The request is then built and
            // sent on a new Thread, because sendHttpPost blocks on the network.
            case R.id.device_operation_antebao_layout:
                showProgressDialog(mLanguageUtil.getString("common_loading"));
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        AnTeBao data = null;
                            try {
                                data = new AnTeBao();
                                // connSeqNo is the literal prefix, then the day as yyyyMMdd, then
                                // the epoch milliseconds. tradeTime is formatted as yyyy-MM-dd
                                // HH:mm:ss in the device's default time zone.
                                data.connSeqNo = "PARTNER_CODE"+new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()))+System.currentTimeMillis();
                                data.tradeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                                TradeData tradeData = new TradeData();
                                // The request identifies the device by its iccid, not by its imei.
                                tradeData.deviceId= mDevice.iccid;
                                AnTeBaoPackageModel packageModel = new AnTeBaoPackageModel();
                                packageModel.data = data;
                                // tradeData is attached before signing, so the MD5 of data's JSON
                                // covers it. Any change to data after the sign line would leave
                                // sign computed over different content than the body sent.
                                packageModel.data.tradeData = tradeData;
                                packageModel.sign = Md5Encrypt.md5(new Gson().toJson(packageModel.data));
                                sendHttpPost("https://wx.linksfield.net/gateway/accessInterface", new Gson().toJson(packageModel));
                            } catch (Exception e) {
                                // Every failure in building, sending or parsing lands here, and
                                // the toast is posted through failureHandler because this code
                                // runs off the main thread.
                                e.printStackTrace();
                                failureHandler.sendEmptyMessage(0);
                            }
                    }
                }.start();                break;
            // Share resets the validity to 1 hour and opens the share window anchored on the share
            // entry. The server request waits until the user confirms, in onConfirmShare.
            case R.id.device_operation_share_layout:
                mValidhour = 1;
                mShareHelper.showShareWindow(null, mShare);
                break;
            case R.id.device_operation_commond_layout:
                mBundle.putString("imei", mDevice.imei);
                mBundle.putString("icon", mDevice.icon);
                startActivity(CommandActivity.class, mBundle);
                break;
            case R.id.device_operation_controller_layout:
                // latlng is added only when onCreate could build one, so the control screen must
                // allow it to be missing. commandStatus carries the same flag that decides whether
                // the command entry is visible.
                if (mDevice.latLng != null)
                    mBundle.putParcelable("latlng", mDevice.latLng.mLatLng);
                mBundle.putString("tripflag", mDevice.tripFlag);
                mBundle.putString("imei", mDevice.imei);
                mBundle.putString("icon", mDevice.icon);
                mBundle.putString("devicename", mDevice.deviceName);

                mBundle.putString("Status", mDevice.status);
                mBundle.putString("ActivationFlag", mDevice.activationFlag);
                mBundle.putString("ExpireFlag", mDevice.expireFlag);
                mBundle.putString("idling",mDevice.idling);
                mBundle.putSerializable("arraylist", DeviceSingleActivity2.getDeviceList());
                if(GlobalData.getUser() != null && GlobalData.getUser().id != null)
                    mBundle.putSerializable("userid",GlobalData.getUser().id);
                mBundle.putSerializable("commandStatus",mDevice.getIsBatchSendIns());

                startActivity(DeviceControlActivity.class, mBundle);
                break;
            // Fence also passes latlng only when it exists, together with activation and expiry
            // flags so the fence screen can check them.
            case R.id.device_fence_track_layout:
                if (mDevice.latLng != null)
                    mBundle.putParcelable("latlng", mDevice.latLng.mLatLng);
                mBundle.putString("imei", mDevice.imei);
                mBundle.putString("ActivationFlag", mDevice.activationFlag);
                mBundle.putString("ExpireFlag", mDevice.expireFlag);
                startActivity(FenceApplyActivity.class, mBundle);
                break;
            case R.id.device_operation_search_layout:
                mBundle.putString("imei", mDevice.imei);
                startActivity(NavigationActivity.class, mBundle);
                break;
            case R.id.device_operation_info_layout:
                mBundle.putString("imei", mDevice.imei);
                startActivity(DeviceDetailActivity.class, mBundle);
                break;

            // Trace picks the web-map point activity or the native one using the same flag as
            // track, but without the map-option check.
            case R.id.device_operation_trace_layout:
                mBundle.putString("imei", mDevice.imei);
                mBundle.putString("icon", mDevice.icon);
                mBundle.putString("devicename", mDevice.deviceName);
                mBundle.putString("tripflag", mDevice.tripFlag);

                if (mIsShowWebMap) {
                    startActivity(DevicePointWebActivity.class, mBundle);
                } else {
                    startActivity(DevicePointActivity.class, mBundle);
                }
                break;
            // Unbind asks for confirmation first; only the OK button sends the request. The
            // progress dialog it opens is closed in onEventMainThread when the result arrives.
            case R.id.device_operation_unbind_layout:
                final AlertDialog alertDialog = new AlertDialog(this);
                alertDialog.createDialog();
                alertDialog.setMsg(mLanguageUtil.getString("is_unbind_current_device"));
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        alertDialog.dismiss();
                        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                        unbindDevice(mDevice.imei);
                    }
                });
                alertDialog.show();
                break;
            // Settings passes its values as Intent extras rather than through startActivity with a
            // Bundle.
            case R.id.device_operation_settings_layout:
                Intent intent = new Intent();
                intent.setClass(this,CarSettingActivity.class);
                intent.putExtra("imei",mDevice.imei);
                intent.putExtra("isAdas",mDevice.isAdas);
                intent.putExtra("isShowDms",mDevice.dmsFlag);
                intent.putExtra("hasFJc400sFlag",mDevice.hasFJc400sFlag);
                startActivity(intent);
                break;
            // The remote-picture entry passes the camera and model fields the photograph screen
            // needs.
            case  R.id.remote_picture_layout:
                mBundle.putString("imei",mDevice.imei);
                mBundle.putString("hasCamera",mDevice.hasCamera);
                mBundle.putString("mctype",mDevice.mcType);
                startActivity(RemotePhotograph.class,mBundle);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the request and returns at once; the outcome arrives later as an EventBusModel flagged
     * with the UnbindDevice success or failure flag.
     */
    private void unbindDevice(String imei) {
        mSProxy.Method("UnbindDevice", imei);
    }



    /**
     * Share validity in hours: 1 by default, reset to 1 on each share tap, and changed by
     * onActivityResult from the chosen dialog position.
     */
    private int mValidhour = 1;
    /**
     * Holds the encoded device info returned by GetDeviceinfoDes, which is placed in the share URL
     * as the deviceinfo parameter.
     */
    private String des = "";

    @Override
    public void onSystemShare() {

    }

    /**
     * Built in onEventMainThread from des and handed to the share helper to choose how the link is
     * shared.
     */
    private String shareUrl;

    /**
     * EventBus calls methods named onEventMainThread on the main thread for each posted
     * EventBusModel while this activity is registered. The progress dialog is closed first for
     * every event; then only the UnbindDevice and GetDeviceinfoDes flags are acted on.
     */
    public void onEventMainThread(EventBusModel model) {
        closeProgressDialog();
        if (model.flag.equals(C.message.getSuccessFlag("UnbindDevice"))) {
            // Code 0 means the unbind succeeded and the screen finishes; any other code is turned
            // into a message by RetCode.
            if (model.getData().code == 0) {
                finish();
            } else {
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("UnbindDevice"))) {
            closeProgressDialog();
            handlerFailureFlag(model);
        }

        if (model.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            PackageModel packageModel = model.getData();
            // A null or empty des ends handling here, without sharing anything.
            if (model.getCode() == 0) {
                des = (String) packageModel.getData();
                if (des == null || des.isEmpty()) {
                    return;
                }
                // For the google map type the URL is API_HOST + "/api/share?ver=2&method=" +
                // MEATHD_NAME + "&deviceinfo=" + des. The baidu type uses the fixed method
                // trackDevice with the same deviceinfo parameter.
                if (Constant.MAP_TYPE.equalsIgnoreCase("google"))
                    shareUrl = Constant.API_HOST + "/api/share?ver=2&method=" + Constant.MEATHD_NAME + "&deviceinfo=" + des;
                else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu"))
                    shareUrl = Constant.API_HOST + "api/share?ver=2&method=trackDevice&deviceinfo="+des;
                mShareHelper.contorlShareStyle(shareUrl);
            } else {
                showToast(RetCode.getCodeMsg(this, packageModel.code));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }
    }

    /**
     * Stops the share SDK and unregisters from EventBus, so no more results are delivered to this
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShareHelper.stopSDK();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each platform becomes a message code: Sina Weibo 1, WeChat 2, WeChat Moments 3, QQ 4. The
     * handler, created on the main thread, turns these into toasts there.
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
     * Sends code 6 with the throwable's message as msg.obj; the handler shows a generic failure
     * text and does not read msg.obj.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    /**
     * A cancelled share is reported as code 5.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }

    /**
     * Runs on the main thread. It maps codes 2, 3 and 4 to per-platform success texts and code 6
     * to the failure text.
     */
    Handler handler = new Handler() {
        @Override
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
    };

    /**
     * Asks the server through mSProxy for the encoded device info, passing the imei and the
     * helper's chosen validity hours as a string. The reply arrives in onEventMainThread under the
     * GetDeviceinfoDes flags.
     */
    @Override
    public void onConfirmShare() {
        mSProxy.Method("GetDeviceinfoDes", mDevice.imei, "" + mShareHelper.mValidhour);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled; a null result Intent is ignored, so closing the dialog
        // without a result leaves the validity unchanged.
        if (requestCode == 2) {
            if (data == null) {
                return;
            }

            try {
                // A missing extra reads as 0, which selects 1 hour. The share helper is given the
                // same index, so its displayed selection matches.
                int dialogPosition = data.getIntExtra("dialogPosition", 0);
                mShareHelper.setSelectTiem(dialogPosition);
                // Positions 0 to 4 map to 1, 3, 6, 12 and 24 hours; for example, position 2 gives
                // 6. Any other position keeps the previous value.
                switch (dialogPosition) {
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
        }
    }

    /**
     * Back first closes an open share window and consumes the event. Only when no window is
     * showing does the default back handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mShareHelper != null && mShareHelper.isShow()) {
                mShareHelper.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
