/*
 * Shows the per-device action tiles for the Device passed in the launching Intent and hides tiles
 * according to that device's string flags. Each tile click sends the user to another screen with a
 * Bundle of device fields. Unbinding and share-link requests go out through mSProxy.Method, and
 * their results come back as EventBusModel events to onEventMainThread, so the activity registers
 * with EventBus in onCreate and unregisters in onDestroy. The recharge tile builds a signed
 * AnTeBaoPackageModel on a worker thread, posts it with sendHttpPost and opens the returned h5url
 * with a stored cookie. Share results from ShareHelper come back through the listener callbacks
 * and become toasts through a Handler keyed on message codes.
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The layout and the view fields below are filled by the xUtils annotations. initView reads these
 * fields right after super.onCreate, so they must already be injected at that point.
 */
@ContentView(R.layout.device_more_opration_activity2)
public class MoreOperationActivity extends BaseActivity implements
		ShareHelper.SharePlatformActionListener, ShareHelper.ShareConfirmListener {
	/**
	 * Fence tile. It is hidden when GlobalData.isNormalUser is false.
	 */
	@ViewInject(R.id.device_fence_track_layout)
	FrameLayout mFence;
	/**
	 * Recharge tile. It is hidden when the device's antebao is "0" and shown for any other value.
	 */
	@ViewInject(R.id.device_operation_antebao_layout)
	FrameLayout device_operation_antebao_layout;
	/**
	 * Unbind tile. It is visible only when isBind is exactly "1".
	 */
	@ViewInject(R.id.device_operation_unbind_layout)
	FrameLayout mUnbund;

	/**
	 * Console tile. It is hidden only when consoleFlag is "0".
	 */
	@ViewInject(R.id.device_operation_controller_layout)
	FrameLayout mConsole;

	/**
	 * Record tile. It is visible only when recordFlag is "1" and antebao is "0", compared without
	 * regard to case.
	 */
	@ViewInject(R.id.device_operation_record_layout)
	FrameLayout mRecord;
	/**
	 * Share tile. It is hidden when the device has no getMyLatLng value, and it also anchors the
	 * share window opened on click.
	 */
	@ViewInject(R.id.device_operation_share_layout)
	FrameLayout mShare;

	/**
	 * Remote-picture tile. Its visibility is set three times in onCreate, and the last applicable
	 * rule wins.
	 */
	@ViewInject(R.id.remote_picture_layout)
	FrameLayout remote_picture_layout;

	/**
	 * The camera and remote-settings tiles are both hidden when showSetting is "0".
	 */
	@ViewInject(R.id.device_operation_camera_layout)
	FrameLayout device_operation_camera_layout;
	@ViewInject(R.id.device_operation_settings_layout)
	FrameLayout device_operation_settings_layout;
	/**
	 * Command tile. It is hidden when getIsBatchSendIns returns false.
	 */
	@ViewInject(R.id.device_operation_commond_layout)
	FrameLayout device_operation_commond_layout;

	/**
	 * Each label TextView gets its text from an mLanguageUtil key and a top icon in initView.
	 */
	@ViewInject(R.id.tv_camera)
	TextView tv_camera;
	@ViewInject(R.id.tv_settings)
	TextView tv_settings;

	@ViewInject(R.id.tv_share)
	TextView tvShare;
	@ViewInject(R.id.tv_unbind)
	TextView tvUnbind;

	@ViewInject(R.id.tv_console)
	TextView tvConsole;
	@ViewInject(R.id.tv_record)
	TextView tvRecord;

	@ViewInject(R.id.tv_details)
	TextView tvDetails;
	@ViewInject(R.id.tv_find_car)
	TextView tvFindCar;
	@ViewInject(R.id.tv_fence)
	TextView tvFence;
	@ViewInject(R.id.tv_alerts)
	TextView tvAlerts;
	@ViewInject(R.id.tv_command)
	TextView tvCommand;
	@ViewInject(R.id.tv_track)
	TextView tvTrack;
	@ViewInject(R.id.tv_playback)
	TextView tvPlayBack;

	@ViewInject(R.id.tv_remote_picture)
	TextView tv_remote_picture;
	@ViewInject(R.id.tv_antebao)
	TextView tv_antebao;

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
	 * Read once in onCreate from the "device" extra and used by every click handler. recordFlag
	 * and antebao are dereferenced without null checks, so the sender must set them.
	 */
	private Device mDevice;
	/**
	 * A new Bundle is made on every click, so extras from one tile never reach another tile's
	 * screen.
	 */
	private Bundle mBundle;
	/**
	 * Read only in onCreate from the "web_map_shared" preferences, defaulting to false. When true,
	 * the trace and track tiles open the Web activity variants; a change to the preference takes
	 * effect only when the activity is created again.
	 */
	private boolean mIsShowWebMap;
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mShareHelper must exist before initView, because initView registers this activity as its
		// confirm and platform listener.
		mShareHelper = new ShareHelper(this);
		mShareHelper.init();
		// Paired with unregister in onDestroy. Unbind and share-link results reach
		// onEventMainThread only while the activity is registered.
		EventBus.getDefault().register(this);
		initView();

		// getExtras() is dereferenced directly, so launching without extras throws here.
		mDevice = (Device) getIntent().getExtras().getSerializable("device");
		// antebao is checked only when recordFlag is "1", because && short-circuits the second
		// test.
		if (mDevice.recordFlag.equalsIgnoreCase("1") && mDevice.antebao.equalsIgnoreCase("0")) {
			mRecord.setVisibility(View.VISIBLE);
		} else {
			mRecord.setVisibility(View.GONE);
		}
		/**
		 * 是否显示命令管理。
		 */
		if (!mDevice.getIsBatchSendIns()) {
			device_operation_commond_layout.setVisibility(View.GONE);
		}

		// A LatLng is built only when a latitude exists and none was set yet. It is then replaced
		// by its own gpsConversion result, and the fence and console clicks later pass its mLatLng
		// along.
		if (mDevice.lat != null && mDevice.latLng == null) {
			mDevice.latLng = CommUtil.getMapFactoryInstance().buildMyLatLng(mDevice.latitudeAsDouble(),
					mDevice.longitudeAsDouble());
			mDevice.latLng = mDevice.latLng.gpsConversion(mDevice.latLng);
		}
		/**
		 * showSetting 为 0 时隐藏摄像头和远程设置，否则隐藏远程拍照
		 */
		if ("0".equals(mDevice.showSetting)) {
			device_operation_camera_layout.setVisibility(View.GONE);
			device_operation_settings_layout.setVisibility(View.GONE);
		} else {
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
		// Non-normal users never see the fence tile, whatever the device flags are.
		if (!GlobalData.isNormalUser) {
			mFence.setVisibility(View.GONE);
		}
		if (mDevice.getMyLatLng() == null) {
			mShare.setVisibility(View.GONE);
		}
		// This overrides the earlier showSetting decision. Example: showSetting "2" and hasCamera
		// "1" means the tile is hidden at the else branch above, made visible again here and left
		// alone by the "1" check below, so it ends up visible. mcType is read only when hasCamera
		// is "0".
		if (mDevice.hasCamera != null && mDevice.hasCamera.equals("0") && !mDevice.mcType.equals("JM11")) {
			remote_picture_layout.setVisibility(View.GONE);
		} else {
			remote_picture_layout.setVisibility(View.VISIBLE);
		}
		// showSetting "1" hides the tile in all cases, even after the camera rule made it visible.
		if ("1".equals(mDevice.showSetting)) {
			remote_picture_layout.setVisibility(View.GONE);
		}
		if (mDevice.antebao.equals("0")) {
			device_operation_antebao_layout.setVisibility(View.GONE);
		} else {
			device_operation_antebao_layout.setVisibility(View.VISIBLE);
		}
		// Only the boolean is kept; the preferences object is not read again.
		mSharedPreferences = getSharedPreferences("web_map_shared", MODE_PRIVATE);
		mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("common_more_operation_text"));
	}

	/**
	 * Sets the localized labels and gives each tile's text a 30dp-square top icon.
	 * setCompoundDrawables draws a drawable using only the bounds set on it, so each setBounds
	 * call is needed before assignment.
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

		// These registrations route the share window's confirm action to onConfirmShare and the
		// platform results to onComplete, onError and onCancel.
		mShareHelper.setShareConfirmListener(this);
		mShareHelper.setSharePlatformActionListener(this);

		if (new SPUtil(this).getString("FLAG", "").equals("ar")
				|| new SPUtil(this).getString("FLAG", "").equals("fa")) {
		} else if (new SPUtil(this).getString("FLAG", "").equals("iw")) {

		} else {
		}

		/**
		 * 相机
		 */
		Drawable drawableCamera = getResources().getDrawable(R.drawable.camera);
		// Every icon below repeats this pattern: the same 30dp width and height converted with
		// Functions.dip2px, placed in the top compound slot.
		drawableCamera.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tv_camera.setCompoundDrawables(null, drawableCamera, null, null);

		/**
		 * 设置
		 */
		Drawable drawableSetting = getResources().getDrawable(R.drawable.settings);
		drawableSetting.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tv_settings.setCompoundDrawables(null, drawableSetting, null, null);

		/**
		 * 轨迹
		 */
		Drawable drawableTrack = getResources().getDrawable(R.drawable.tracking);
		drawableTrack.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tvTrack.setCompoundDrawables(null, drawableTrack, null, null);

		/**
		 * 轨迹回放
		 */
		Drawable drawablePlayBack = getResources().getDrawable(R.drawable.playback);
		drawablePlayBack.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tvPlayBack.setCompoundDrawables(null, drawablePlayBack, null, null);

		/**
		 * 查找
		 */
		Drawable drawableFindCar = getResources().getDrawable(R.drawable.navigation);
		drawableFindCar.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tvFindCar.setCompoundDrawables(null, drawableFindCar, null, null);

		/**
		 * 命令
		 */
		Drawable drawableCommand = getResources().getDrawable(R.drawable.command);
		drawableCommand.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tvCommand.setCompoundDrawables(null, drawableCommand, null, null);

		/**
		 * 防区
		 */
		Drawable drawableFence = getResources().getDrawable(R.drawable.fence);
		drawableFence.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tvFence.setCompoundDrawables(null, drawableFence, null, null);

		/**
		 * 报警
		 */
		Drawable drawableAlert = getResources().getDrawable(R.drawable.alert);
		drawableAlert.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tvAlerts.setCompoundDrawables(null, drawableAlert, null, null);

		/**
		 * 详情
		 */
		Drawable drawableDetails = getResources().getDrawable(R.drawable.detail);
		drawableDetails.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tvDetails.setCompoundDrawables(null, drawableDetails, null, null);

		/**
		 * 分享
		 */
		Drawable drawableShare = getResources().getDrawable(R.drawable.share_more);
		drawableShare.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tvShare.setCompoundDrawables(null, drawableShare, null, null);

		/**
		 * 解绑
		 */
		Drawable drawableUnbind = getResources().getDrawable(R.drawable.untie);
		drawableUnbind.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tvUnbind.setCompoundDrawables(null, drawableUnbind, null, null);

		/**
		 * 摄影
		 */
		Drawable drawableRemotePicture = getResources().getDrawable(R.drawable.picture);
		drawableRemotePicture.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tv_remote_picture.setCompoundDrawables(null, drawableRemotePicture, null, null);

		/**
		 * 录音
		 */
		Drawable drawableRecord = getResources().getDrawable(R.drawable.record);
		drawableRecord.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tvRecord.setCompoundDrawables(null, drawableRecord, null, null);

		/**
		 * 控制
		 */
		Drawable drawableConsole = getResources().getDrawable(R.drawable.console);
		drawableConsole.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tvConsole.setCompoundDrawables(null, drawableConsole, null, null);

		/**
		 * 充值
		 */
		Drawable drawableRecharge = getResources().getDrawable(R.drawable.sim_card);
		drawableRecharge.setBounds(0, 0, Functions.dip2px(this, 30), Functions.dip2px(this, 30));
		tv_antebao.setCompoundDrawables(null, drawableRecharge, null, null);
	}

	/**
	 * Splits every cookie string on ";" and collects the pieces in a HashSet, which removes
	 * repeats and loses their order. The pieces are then joined with ";". Example: ["a=1;path=/",
	 * "b=2;path=/"] gives a=1, path=/ and b=2 joined in hash order. Pieces are not trimmed, so "
	 * path=/" and "path=/" count as different.
	 */
	private String encodeCookie(List<String> cookies) {
		StringBuilder sb = new StringBuilder();
		Set<String> set = new HashSet<String>();
		for (String cookie : cookies) {
			String[] arr = cookie.split(";");
			for (String s : arr) {
				if (!set.contains(s)) {
					set.add(s);
				}
			}
		}
		Iterator<String> ite = set.iterator();
		while (ite.hasNext()) {
			String cookie = ite.next();
			sb.append(cookie).append(";");
		}
		// The loop adds ";" after every piece, so the final separator is removed here.
		int last = sb.lastIndexOf(";");
		if (sb.length() - 1 == last) {
			sb.deleteCharAt(last);
		}
		return sb.toString();
	}

	/**
	 * Created when the activity is constructed on the main thread. Worker threads can therefore
	 * send an empty message here to show the failure toast on the UI thread.
	 */
	Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}
	};

	/**
	 * Called from the recharge worker thread. The JSON body is first written through an
	 * HttpURLConnection, and its response lines are logged. The same body is then posted again
	 * through an HttpClient with a fresh cookie store, and that second response is parsed and
	 * returned. Any I/O or parse error is thrown back to the caller, which shows the failure
	 * toast.
	 */
	public String sendHttpPost(final String httpUrl, final String paramsJson) throws Exception {
		URL url = new URL(httpUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		connection.connect();
		OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
		osw.write(paramsJson);
		osw.flush();
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			// The status code is checked only to decide whether each line also goes to Log.e;
			// every line is printed either way.
			if (connection.getResponseCode() == 200) {
				Log.e("test", line + "***");
			}
			System.out.println(line);
		}
		connection.disconnect();
		reader.close();

		// A BasicCookieStore is set as the default, so the cookies from this response can be
		// listed below.
		BasicCookieStore cookieStore = new BasicCookieStore();
		CloseableHttpClient httpclient = HttpClients.custom().setDefaultCookieStore(cookieStore).build();
		HttpPost httppost = new HttpPost(httpUrl);
		httppost.addHeader("Content-Type", "application/json");

		StringEntity se = new StringEntity(paramsJson);
		httppost.setEntity(se);
		CloseableHttpResponse httpresponse = httpclient.execute(httppost);
		System.out.println(httpresponse.getStatusLine().getStatusCode() + "\n");
		String result = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
		System.out.println(result);
		List<Cookie> cookies = cookieStore.getCookies();
		if (cookies.isEmpty()) {
			System.out.println("None");
		} else {
			for (int i = 0; i < cookies.size(); i++) {
				System.out.println("- " + cookies.get(i).toString());
			}
		}
		// Only a 200 status is parsed. Any other status closes the dialog, shows the failure toast
		// and still returns the raw body.
		if (httpresponse.getStatusLine().getStatusCode() == 200) {
			LogUtil.e(result);
			Gson gson = new Gson();
			AnTeBaoPackageModel pack = gson.fromJson(result, new TypeToken<AnTeBaoPackageModel>() {
			}.getType());
			// The cookie comes from the "Cookie" preferences under "cookieString", defaulting to
			// "", rather than from cookieStore.
			String cookiestr = getSharedPreferences("Cookie", MODE_PRIVATE).getString("cookieString", "");
			// createInstance must run before CookieSyncManager.getInstance() below. All existing
			// cookies are cleared first, so only cookiestr is set for the h5url host.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			cookieManager.setCookie(pack.getData().tradeData.h5url, cookiestr);
			CookieSyncManager.getInstance().sync();

			// The progress dialog is closed and the page opened only if it still reports as shown.
			if (mProgressDialog.isShow()) {
				closeProgressDialog();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Builds the URL as h5url plus
				// "?deviceId=D&deviceType=T&partnerCode=P&requestOrderId=R", taking each value
				// from the parsed response as-is. Example: h5url H, deviceId D, deviceType T,
				// partnerCode P and requestOrderId R give
				// H?deviceId=D&deviceType=T&partnerCode=P&requestOrderId=R.
				intent.setData(Uri.parse(pack.getData().tradeData.h5url + "?deviceId="
						+ pack.getData().tradeData.deviceId + "&deviceType=" + pack.getData().tradeData.deviceType
						+ "&partnerCode=" + pack.getData().partnerCode + "&requestOrderId="
						+ pack.getData().tradeData.requestOrderId));
				startActivity(intent);
			}
		} else {
			closeProgressDialog();
			failureHandler.sendEmptyMessage(0);
		}
		// Both the response and the client are closed on either status branch, but only when no
		// exception occurred before this point.
		httpresponse.close();
		httpclient.close();
		return result;
	}

	/**
	 * One handler for every tile, dispatched by view id. Key names differ in case between targets
	 * ("tripflag" vs "tripFlag", "Status" vs "status"), and each one must match what the target
	 * screen reads.
	 */
	@OnClick({ R.id.device_operation_camera_layout, R.id.device_operation_settings_layout,
			R.id.device_operation_antebao_layout,R.id.device_fence_track_layout,
			R.id.device_operation_trace_layout, R.id.device_operation_track_layout, R.id.device_operation_info_layout,
			R.id.device_operation_unbind_layout, R.id.device_operation_share_layout,
			R.id.device_operation_controller_layout, R.id.device_operation_commond_layout,
			R.id.device_operation_record_layout, R.id.device_operation_search_layout, R.id.remote_picture_layout,
			R.id.device_operation_alarm_layout, })
	public void onClick(View v) {
		mBundle = new Bundle();
		switch (v.getId()) {

		case R.id.remote_picture_layout:
			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("hasCamera", mDevice.hasCamera);
			mBundle.putString("mctype", mDevice.mcType);
			startActivity(RemotePhotograph.class, mBundle);
			break;

		// "latlng" is added only if onCreate managed to build latLng; otherwise the fence screen
		// gets no position.
		case R.id.device_fence_track_layout:
			if (mDevice.latLng != null) {
				mBundle.putParcelable("latlng", mDevice.latLng.mLatLng);
			}
			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("ActivationFlag", mDevice.activationFlag);
			mBundle.putString("ExpireFlag", mDevice.expireFlag);
			startActivity(FenceApplyActivity.class, mBundle);
			break;
		case R.id.device_operation_trace_layout:
			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("icon", mDevice.icon);
			mBundle.putString("devicename", mDevice.deviceName);
			mBundle.putString("tripflag", mDevice.tripFlag);
			// mIsShowWebMap chooses between the web and native trace screens.
			if (mIsShowWebMap) {
				startActivity(DevicePointWebActivity.class, mBundle);
			} else {
				startActivity(DevicePointActivity.class, mBundle);
			}
			break;
		case R.id.device_operation_track_layout:
			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("devicename", mDevice.deviceName);
			mBundle.putString("ActivationFlag", mDevice.activationFlag);
			mBundle.putString("ExpireFlag", mDevice.expireFlag);
			// The "arraylist" extra of the launching Intent is passed on unchanged. "userid" is
			// added only when a user with a non-null id is present.
			mBundle.putSerializable("arraylist", getIntent().getExtras().getSerializable("arraylist"));

			if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
				mBundle.putSerializable("userid", GlobalData.getUser().id);
			}
			if (mIsShowWebMap) {
				startActivity(DeviceTrackWebActivity.class, mBundle);
			} else {
				// Without the web map, a map option of 1 picks DeviceTrackActivity and any other
				// value picks DeviceTrackActivity2.
				if (SharedPre.getInstance(this).getMapoption() == 1) {
					startActivity(DeviceTrackActivity.class, mBundle);
				} else {
					startActivity(DeviceTrackActivity2.class, mBundle);
				}
			}
			break;
		case R.id.device_operation_info_layout:
			mBundle.putString("imei", mDevice.imei);
			startActivity(DeviceDetailActivity.class, mBundle);
			break;
		case R.id.device_operation_camera_layout:
			mBundle.putString("status", mDevice.status);
			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("hasCamera", mDevice.hasCamera);
			mBundle.putString("mctype", mDevice.mcType);
			mBundle.putString("cameraSwitch", mDevice.cameraSwitch);
			mBundle.putString("deviceName", mDevice.deviceName);
			mBundle.putString("tripFlag", mDevice.tripFlag);
			mBundle.putString("hasFJc400sFlag", mDevice.hasFJc400sFlag);
			Log.d("jimilog", "jimilog MoreOperation device_operation_camera_layout");
			startActivity(MediaCenterActivity.class, mBundle);
			break;
		// Uses an explicit Intent instead of the Bundle helper. dmsFlag is sent under the key
		// "isShowDms".
		case R.id.device_operation_settings_layout: // 远程设置功能
		{
			Intent intent = new Intent();
			intent.setClass(this, CarSettingActivity.class);
			intent.putExtra("imei", mDevice.imei);
			intent.putExtra("isAdas", mDevice.isAdas);
			intent.putExtra("isShowDms", mDevice.dmsFlag);
			intent.putExtra("hasFJc400sFlag", mDevice.hasFJc400sFlag);
			startActivity(intent);
		}
			break;
		case R.id.device_operation_unbind_layout:
			// Nothing is sent until the user confirms. OK dismisses the dialog, shows a progress
			// dialog and calls unbindDevice, and onEventMainThread closes the progress dialog when
			// the result arrives.
			final AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.createDialog();
			alertDialog.setMsg(mLanguageUtil.getString("is_unbind_current_device"));
			alertDialog.setWarnIconVisibity(true);
			alertDialog.setOkOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					showProgressDialog(mLanguageUtil.getString("common_sending_request"));
					unbindDevice(mDevice.imei);
				}
			});
			alertDialog.show();
			break;
		// Resets mValidhour to 1 and opens the share window. The share link is requested only
		// later, in onConfirmShare.
		case R.id.device_operation_share_layout:
			mValidhour = 1;
			mShareHelper.showShareWindow(null, mShare);
			break;
		case R.id.device_operation_search_layout:
			mBundle.putString("imei", mDevice.imei);
			startActivity(NavigationActivity.class, mBundle);
			break;
		case R.id.device_operation_controller_layout:
			if (mDevice.latLng != null)
				mBundle.putParcelable("latlng", mDevice.latLng.mLatLng);
			mBundle.putString("tripflag", mDevice.tripFlag);
			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("icon", mDevice.icon);
			mBundle.putString("devicename", mDevice.deviceName);
			mBundle.putString("Status", mDevice.status);
			mBundle.putString("ActivationFlag", mDevice.activationFlag);
			mBundle.putString("ExpireFlag", mDevice.expireFlag);
			mBundle.putString("idling", mDevice.idling);
			mBundle.putSerializable("arraylist", getIntent().getExtras().getSerializable("arraylist"));
			if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
				mBundle.putSerializable("userid", GlobalData.getUser().id);
			// The batch-command boolean is boxed and passed as a Serializable under
			// "commandStatus".
			mBundle.putSerializable("commandStatus", mDevice.getIsBatchSendIns());
			startActivity(DeviceControlActivity.class, mBundle);

			break;
		case R.id.device_operation_commond_layout:
			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("icon", mDevice.icon);
			startActivity(CommandActivity.class, mBundle);
			break;
		case R.id.device_operation_alarm_layout:
			mBundle.putString("imei", mDevice.imei);
			startActivity(AlarmActivity.class, mBundle);
			break;
		// This case fills its own Bundle, so mBundle stays empty.
		case R.id.device_operation_record_layout: // redio
			Bundle bundle = new Bundle();
			bundle.putString("imei", mDevice.imei);
			bundle.putString("mctype", mDevice.mcType);
			bundle.putString("isSetTime", mDevice.isSetTime);
			startActivity(DeviceRecordActivity.class, bundle);
			break;

		// The progress dialog is shown here on the UI thread. The network work runs on a new
		// Thread, because sendHttpPost blocks.
		case R.id.device_operation_antebao_layout:
			showProgressDialog(mLanguageUtil.getString("common_loading"));

			// 请求充值页面信息，成功后跳转到网页
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						AnTeBao anTeBao = new AnTeBao();
						// Sequence number: the prefix, an 8-digit yyyyMMdd day, then the epoch
						// milliseconds. The two currentTimeMillis calls are separate, so they can
						// differ.
						anTeBao.connSeqNo = "YOUR_PARTNER_CODE"
								+ new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()))
								+ System.currentTimeMillis();
						anTeBao.tradeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date(System.currentTimeMillis()));
						TradeData tradeData = new TradeData();
						// The trade's deviceId is the device's iccid, not its imei.
						tradeData.deviceId = mDevice.iccid;
						AnTeBaoPackageModel anTeBaoPackageModel = new AnTeBaoPackageModel();
						anTeBaoPackageModel.data = anTeBao;
						anTeBaoPackageModel.data.tradeData = tradeData;
						// The sign is the MD5 of the Gson JSON of data. It must be computed after
						// tradeData is attached on the line above so that the signature covers it.
						anTeBaoPackageModel.sign = Md5Encrypt.md5(new Gson().toJson(anTeBaoPackageModel.data));
						sendHttpPost("https://wx.linksfield.net/gateway/accessInterface",
								new Gson().toJson(anTeBaoPackageModel));
					} catch (Exception e) {
						e.printStackTrace();
						failureHandler.sendEmptyMessage(0);
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * The call name "UnbindDevice" also keys the success and failure flags that onEventMainThread
	 * matches.
	 */
	private void unbindDevice(String imei) {
		mSProxy.Method("UnbindDevice", imei);
	}

	/**
	 * greenrobot EventBus calls onEventMainThread methods on the UI thread. Every event first
	 * closes the progress dialog. Unbind success with data code 0 finishes the activity; any other
	 * code shows the RetCode message.
	 */
	public void onEventMainThread(EventBusModel eventModel) {
		closeProgressDialog();
		// 解绑
		if (eventModel.flag.equals(C.message.getSuccessFlag("UnbindDevice"))) {
			if (eventModel.getData().code == 0) {
				finish();
			} else {
				showToast(RetCode.getCodeMsg(this, eventModel.getCode()));
			}
		} else if (eventModel.flag.equals(C.message.getFailureFlag("UnbindDevice"))) {
			closeProgressDialog();
			handlerFailureFlag(eventModel);
		}

		// 分享
		if (eventModel.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
			PackageModel pm = eventModel.getData();
			if (eventModel.getCode() == 0) {
				des = (String) pm.getData();
				if (des == null || des.isEmpty())
					return;
				if (Constant.MAP_TYPE.equalsIgnoreCase("google")) {
					shareUrl = Constant.API_HOST + "/api/share?ver=2&method=" + Constant.MEATHD_NAME + "&deviceinfo="
							+ des;
				} else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
					shareUrl = Constant.API_HOST + "api/share?ver=2&method=trackDevice&deviceinfo=" + des;
				}
				mShareHelper.contorlShareStyle(shareUrl);
			} else {
				showToast(RetCode.getCodeMsg(this, pm.code));
			}
		} else if (eventModel.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
			showToast(RetCode.getCodeMsg(this, eventModel.getCode()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mShareHelper.stopSDK();
		EventBus.getDefault().unregister(this);
	}

	// 分享事件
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
	 * Created on the main thread, so share callbacks from any thread show their toasts on the UI
	 * thread. Codes 2, 3 and 4 show success toasts and 6 shows share_fail. Codes 1 and 5, and any
	 * other code, show nothing.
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
			case 5:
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

	@Override
	public void onSystemShare() {
	}

	/**
	 * Created in onCreate and stopped in onDestroy. onKeyDown also checks it for null before use.
	 */
	private ShareHelper mShareHelper;
	/**
	 * Share validity in hours, set from the dialog position in onActivityResult and reset to 1 on
	 * each share click.
	 */
	private int mValidhour = 1;
	private String shareUrl;
	private String des = "";

	@Override
	public void onConfirmShare() {
		// Requests the share description for the device. The hours are read from
		// mShareHelper.mValidhour and sent as a string. The result comes back to onEventMainThread
		// as GetDeviceinfoDes.
		mSProxy.Method("GetDeviceinfoDes", mDevice.imei, "" + mShareHelper.mValidhour);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case 2:
			if (data == null) {
				return;
			}
			try {

				int dialogPosition = data.getIntExtra("dialogPosition", 0);
				mShareHelper.setSelectTiem(dialogPosition);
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
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mShareHelper != null) {
				if (mShareHelper.isShow()) {
					mShareHelper.dismiss();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
