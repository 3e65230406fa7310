/*
 * Connects the phone to a dash-cam device's own Wi-Fi access point, named after the device IMEI,
 * and then checks that the device's FTP server accepts a login before letting the user browse or
 * sync media. An attempt starts in onHiddenChanged or a button press, which sends a remote
 * "WIFI,ON" command. The reply comes back through EventBus, and its success posts
 * CONNECTWIFI_AGIN, which keeps calling connectWifi while the attempt is under 60 seconds old.
 * connectWifi joins the access point and starts AutoSyncFile, which reports the device's address
 * and ports through notify; these go into FTPManager's static fields before isConnect probes the
 * FTP login on a background thread. The shared flag isConnectSuc is set by that probe and gates
 * the buttons, the timeout and the error messages handled in mHandler.
 */
package com.fennovel.app.remote;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.misc.sync.AutoSyncFile;
import com.fennovel.app.modules.misc.sync.FTPManager;
import com.fennovel.app.modules.misc.sync.WifiApClient;
import com.fennovel.app.modules.misc.sync.WifiUtils;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import it.sauronsoftware.ftp4j.FTPClient;

import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * AutoSyncFile reports discovery results and errors back through notify, because onCreate
 * registers this activity as its callback.
 */
public class MediaSyncActivity extends BaseActivity implements View.OnClickListener, AutoSyncFile.IAutoSyncFileCallback{
	
	@ViewInject(R.id.btn_image)
	Button mBtImage;
	
	@ViewInject(R.id.btn_music)
	Button mBtMusic;
	@ViewInject(R.id.btn_updata)
	Button mUpdata;
	
	@ViewInject(R.id.btn_vedio)
	Button mBtVedio;
	
	@ViewInject(R.id.wifi_name)
	TextView wifi_name;
	
	@ViewInject(R.id.pwdtitle)
	TextView mPwdTitle;
	
	@ViewInject(R.id.ssid)
	TextView mSsid;
	
	@ViewInject(R.id.wifi_pwd)
	TextView wifi_pwd;
	
	@ViewInject(R.id.pwd)
	TextView pwd;
	
	@ViewInject(R.id.password)
	TextView mPassword;
	
	
	@ViewInject(R.id.name)
	TextView name;
	
	@ViewInject(R.id.des)
	TextView des;
	
	@ViewInject(R.id.connect_bt)
	Button connect_bt;
	
	@ViewInject(R.id.connect_state_tv)
	TextView mConnectStateTv;
	
	@ViewInject(R.id.connect_state_iv)
	ImageView mConnectStateIv;
	/**
	 * Set to true only when the remote "WIFI,ON" command is answered with code 0; connectWifi
	 * reads it to decide whether the command still has to be sent.
	 */
	private boolean isOpenWifi = false;
	
	MyReceiver mReceiver;
	private ConnectivityManager.NetworkCallback mNetworkCallback;
	/**
	 * MyReceiver reacts only to broadcasts with this action.
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private AutoSyncFile mAutoSyncFile;
	/**
	 * Taken from the launching intent; it is used both as the access point SSID and, through its
	 * last 8 characters, as the passphrase. For example, "123456789012345" gives substring(7, 15),
	 * which is "89012345".
	 */
	public static String mImei;
	AlertDialog.Builder dialog;
	private FTPManager mFtpManager = FTPManager.getInstance();
	/**
	 * The five constants below are the message codes that mHandler dispatches on.
	 */
	private final int TIME_OUT =  1;
	private final int CONNECT_REQULST =  2;
	private final int CONNECTWIFI_AGIN = 3;
	private final int CONNECTWIFI = 4;
	private final int ERROR_NETWORK_ABNORMAL = 5;
	/**
	 * mBeforeTimes marks when the current attempt began; CONNECTWIFI_AGIN measures the elapsed
	 * time against it.
	 */
	private long mBeforeTimes, mNowTimes;
	private Thread mThread;
	/**
	 * Written on the background thread in isConnect and read on the main thread by the handler,
	 * the click handlers and the receiver.
	 */
	private boolean isConnectSuc;
	/**
	 * The position of each label matters: the index the user picks chooses the replacement for
	 * VIDEO_PATHS in the video dialog.
	 */
	String[] category = new String[]{mLanguageUtil.getString("remote_video_internal_camera"), mLanguageUtil.getString("remote_video_external_camera"), "Event", "Other"};
	String[] VIDEO_PATHS = new String[] {"/DVRMEDIA/CarRecorder/GENERAL", "/DVRMEDIA/Remote/GENERAL", "/HDIT/Remote/VIDEO", "/Remote/VIDEO", "/CarRecorder/GENERAL", "/DVRMEDIA/Remote/VIDEO", "/DVRMEDIA/CarRecorder/EVENT", "/DVRMEDIA/CarRecorder/USB", "/DVRMEDIA/Remote/USB", "/CarRecorder/USB"};
	/**
	 * Created while the activity is being constructed, so its messages are handled on the main
	 * thread, where touching views is allowed.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONNECT_REQULST:
				closeProgressDialog();
				// arg1 is 1 after a successful FTP login and 0 after a failure, as set in
				// isConnect.
				int code = msg.arg1;
				if(code > 0){
					Logger.getLogger(String.valueOf(getClass())).error("ftp连接结果 success");
					mConnectStateIv.setImageResource(R.drawable.wifi_connected);
					mConnectStateTv.setText(mLanguageUtil.getString("remote_sync_is_connected"));
					mConnectStateTv.setTextColor(Color.parseColor("#00abff"));
					connect_bt.setText(mLanguageUtil.getString("common_go_to_sd_card"));
					if (msg.arg2 == 0) {	// not on a re-probe while connected
						startActivity(MediaSyncPhotoAndVideoActivity.class);
					}
				}else{
					Logger.getLogger(String.valueOf(getClass())).error("ftp连接结果 fail");
					mConnectStateIv.setImageResource(R.drawable.wifi_not_connected);
					mConnectStateTv.setText(mLanguageUtil.getString("error_unconnected"));
					mConnectStateTv.setTextColor(getResources().getColor(R.color.color_text_normal));
					connect_bt.setText(mLanguageUtil.getString("common_connect"));
				}
				break;
			case TIME_OUT:
				// A TIME_OUT posted 60 seconds after connectAp does nothing if a login has
				// succeeded in the meantime; otherwise the sync attempt is cancelled.
				if(isConnectSuc){
					return;
				}
				closeProgressDialog();
				cancelAutoSyncFile();
				showToast(mLanguageUtil.getString("remote_sync_ftp_conn_timeout_tips"));
				break;
			case CONNECTWIFI:
				WifiUtils.getInstance(MediaSyncActivity.this).startScan();
				// Only when startSyncForAp returns true does this branch connect and arm the
				// 60-second timeout.
				if(mAutoSyncFile.startSyncForAp(mImei)){
					showProgressDialog(mLanguageUtil.getString("connecting"));
					
					mAutoSyncFile.connectAp(mImei);
					Message message = new Message();
					message.what=TIME_OUT;
					mHandler.sendMessageDelayed(message,60000);
				}
				
				break;
			case CONNECTWIFI_AGIN:
				Calendar mCalendar = Calendar.getInstance();
				mNowTimes = mCalendar.getTimeInMillis();
				long betweenTimes = mNowTimes - mBeforeTimes;
				// This is a retry window. If mBeforeTimes is t, a message handled at t+45000 ms
				// retries connectWifi, while one handled at t+61000 ms gives up with an error
				// toast.
				if(betweenTimes <= 60000){
					connectWifi();
				}else{
					closeProgressDialog();
					showToast(mLanguageUtil.getString("remote_sync_dialog_open_wifi_erro"));
				}
				break;
			case ERROR_NETWORK_ABNORMAL:
				// Posted from onUnavailable on API 29 and above; a connection already confirmed is
				// not torn down.
				if(isConnectSuc){
					return;
				}
				closeProgressDialog();
				cancelAutoSyncFile();
				showToast(mLanguageUtil.getString("error_network_abnormal"));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.remote_media_sync);
		// The @ViewInject fields are used immediately after this call, so they must already be
		// bound when it returns.
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		dialog = new AlertDialog.Builder(this);
		// The launching intent must carry extras with an "imei" string; if getExtras() returns
		// null, this line throws.
		mImei = getIntent().getExtras().getString("imei");
		
		mBtImage.setText(mLanguageUtil.getString("album_picture_title"));
		mBtVedio.setText(mLanguageUtil.getString("remote_sync_sync_vedio"));
		mUpdata.setText(mLanguageUtil.getString("system_update"));
		des.setText(mLanguageUtil.getString("medium_syn_connect_tips"));
		wifi_name.setText(mLanguageUtil.getString("medium_syn_wifi_name")+"："+mImei);
		wifi_pwd.setText(mLanguageUtil.getString("medium_syn_wifi_password"));
		// This needs mImei to be at least 8 characters long, because substring starts at length -
		// 8.
		pwd.setText("："+mImei.substring(mImei.length() - 8,mImei.length()));
		mPwdTitle.setText(mLanguageUtil.getString("user_text_psw"));
		if(mImei!=null&&mImei.length()>8) {
			mSsid.setText(mImei);
			mPassword.setText(mImei.substring(mImei.length() - 8,mImei.length()));
		}
		// AutoSyncFile is shared through getInstance, so setCallback below points its reports at
		// this activity.
		mAutoSyncFile = AutoSyncFile.getInstance(this);
		initView();
		mAutoSyncFile.setCallback(this);
		mConnectStateIv.setImageResource(R.drawable.wifi_not_connected);
		mConnectStateTv.setText(mLanguageUtil.getString("error_unconnected"));
		
		// Turns on logging for the third-party WifiUtils library used in connectWithWpa, which is
		// a different class from the app's own WifiUtils.
		com.thanosfisherman.wifiutils.WifiUtils.enableLog(true);
		connect_bt.setText("Connect");
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void onHiddenChanged(boolean hidden) {
		// Becoming visible starts a new attempt: it records the start time and asks the device to
		// turn on its Wi-Fi, or, if already connected, only probes the FTP login again.
		if (!hidden){
			if(!isConnectSuc){
				Calendar mCalendar = Calendar.getInstance();
				mBeforeTimes = mCalendar.getTimeInMillis();
				WifiApClient.connect = true;
				showProgressDialog(mLanguageUtil.getString("dialog_open_wifi"));
				OpenWiFiON();
			}else{
				isConnect();
			}
		}else{
			// Hiding tears everything down: it cancels the sync, drops the connectivity receiver,
			// clears both flags, shows the broken state and removes any pending timeout.
			if(mAutoSyncFile.checkWifiApEnable()){
				cancelAutoSyncFile();
			}
			if(mReceiver != null){
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			isConnectSuc = false;
			isOpenWifi = false;
			mConnectStateIv.setImageResource(R.drawable.connect_broken);
			mConnectStateTv.setText(mLanguageUtil.getString("error_unconnected"));
			mConnectStateTv.setBackgroundResource(R.drawable.input_bg_p);
			WifiUtils.getInstance(MediaSyncActivity.this).startScan();
			mHandler.removeMessages(TIME_OUT);
		}
	}
	
	
	/**
	 * Has three outcomes. If phone Wi-Fi is off, it only switches it on. If no access point is
	 * found yet and the device Wi-Fi is not reported on, it either sends "WIFI,ON" (google builds)
	 * or tells the user to open it. Otherwise it joins the access point and starts the sync.
	 */
	private void connectWifi(){
		
		if(!WifiUtils.getInstance(MediaSyncActivity.this).isOpenWifi()) {
			WifiUtils.getInstance(MediaSyncActivity.this).openWifi();
		}else {
			WifiUtils.getInstance(MediaSyncActivity.this).startScan();
			Logger.getLogger(String.valueOf(getClass())).error("开始程序connectWifi------------------");
			// The code continues to joining when startSyncForAp succeeds or when the device has
			// already confirmed that its Wi-Fi is on.
			if( !mAutoSyncFile.startSyncForAp(mImei) && !isOpenWifi){
				if(Constant.MAP_TYPE.equals("google")) {
					if(!isOpenWifi){
						showProgressDialog(mLanguageUtil.getString("dialog_open_wifi"));
						OpenWiFiON();
					}else{
						connectWifiAgin();
					}
				}else {
					closeProgressDialog();
					showToast(mLanguageUtil.getString("remote_sync_open_wifi"));
				}
			}else{
				showProgressDialog(mLanguageUtil.getString("connecting"));
				// Only join the device AP when not already on it
				if(WifiUtils.getInstance(MediaSyncActivity.this).getSSID() == null
						|| !WifiUtils.getInstance(MediaSyncActivity.this).getSSID().replace("\"", "").startsWith(mImei)) {
					connectWithWpa(mImei, mImei.substring(mImei.length()-8,mImei.length()));
				}
				// On API 29 and above, the join goes through a network request and failures arrive
				// through onUnavailable, so no TIME_OUT is armed on that branch.
				if(Build.VERSION.SDK_INT >= 29) {
					changeToWifiQ(MediaSyncActivity.this, WifiApClient.AUTO_AP_HEAD, WifiApClient.AUTO_AP_PSWD);
				}
				else{
					mAutoSyncFile.connectAp(mImei);
					mHandler.removeMessages(TIME_OUT);
					sendMessageDelayed(mHandler,TIME_OUT, 60000);
				}
			}
		}
		
	}
	
	/**
	 * Asks the system for a local-only Wi-Fi network whose SSID starts with ssidPrefix, using a
	 * WPA2 passphrase. NET_CAPABILITY_INTERNET is removed so that an access point without internet
	 * access can still satisfy the request.
	 */
	public void changeToWifiQ(final Context context, final String ssidPrefix, final String password){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
					.setSsidPattern(new PatternMatcher(ssidPrefix, PatternMatcher.PATTERN_PREFIX))
					.setWpa2Passphrase(password)
					.build();
			NetworkRequest networkRequest = new NetworkRequest.Builder()
					.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
					.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
					.setNetworkSpecifier(wifiNetworkSpecifier)
					.build();
			
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// One request at a time: a new connect attempt replaces the previous one.
			if (mNetworkCallback != null) {
				connectivityManager.unregisterNetworkCallback(mNetworkCallback);
			}
			// The callback is kept in mNetworkCallback so that the next attempt and onDestroy can
			// unregister it.
			connectivityManager.requestNetwork(networkRequest, mNetworkCallback = new ConnectivityManager.NetworkCallback() {
				@Override
				public void onAvailable(Network network) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Binding the whole process to this network before connectAp sends the
							// sync and FTP traffic over the device access point instead of the
							// default network.
							connectivityManager.bindProcessToNetwork(network);
							mAutoSyncFile.connectAp(mImei);
						}
					});
				}
				@Override
				public void onUnavailable() {
					// onUnavailable runs off the main thread, so the failure is passed through
					// mHandler instead of touching views here.
					mHandler.sendEmptyMessage(ERROR_NETWORK_ABNORMAL);
				}
			});
		}
	}
	
	public void OpenWiFiON(){
		// The reply is delivered later to onEventMainThread and is told apart by the caller string
		// "MediaSyncActivity.OpenWiFiON".
		mSProxy.Method("sendCarPass",mImei,"WIFI,ON");
	}
	
	public void CloseWiFiON(){
		mSProxy.Method("sendCarPass",mImei,"WIFI,OFF");
	}
	

	@SuppressWarnings("unchecked")
	public void onEventMainThread(EventBusModel model) {

		if (model.flag.equals(C.message.getSuccessFlag("sendCarPass"))) {
			PackageModel<String> obj = (PackageModel<String>) model.getData();
			if (model.caller.equals("MediaSyncActivity.OpenWiFiON")) {
				if(obj.code == 0){
					isOpenWifi = true;
					closeProgressDialog();
					showToast(mLanguageUtil.getString("remote_sync_opening_wifi_success"));
					Message message = new Message();
					message.what = CONNECTWIFI_AGIN;
					// Success immediately starts the CONNECTWIFI_AGIN retry loop, which runs until
					// connectWifi succeeds or 60 seconds pass since mBeforeTimes.
					mHandler.sendMessage(message);
					
				}else{
					isOpenWifi = false;
					closeProgressDialog();
					// On a non-zero code, obj.data is expected to be a numeric error code; a
					// non-numeric value makes parseInt throw.
					obj.msg = RetCode.getCodeMsg(this, Integer.parseInt(obj.data));
					showToast(obj.msg);
				}
			} else if (model.caller.equals("MediaSyncActivity.CloseWiFiON")) {
				closeProgressDialog();
				obj.msg = RetCode.getCodeMsg(this, Integer.parseInt(obj.data));
				showToast(obj.msg);
			}
		} else if (model.flag.equals(C.message.getFailureFlag("sendCarPass"))) {
			if (model.caller.equals("MediaSyncActivity.OpenWiFiON")) {
				isOpenWifi = false;
				closeProgressDialog();
				showToast(mLanguageUtil.getString("remote_sync_dialog_open_wifi_erro"));
			} else if (model.caller.equals("MediaSyncActivity.CloseWiFiON")) {
				closeProgressDialog();
				showToast(mLanguageUtil.getString("remote_sync_dialog_open_wifi_erro"));
			}
		}
	}
	
	/**
	 * Retries after a 3-second delay, still bounded by the 60-second window checked in the
	 * handler.
	 */
	private void connectWifiAgin(){
		Message message = new Message();
		message.what = CONNECTWIFI_AGIN;
		mHandler.sendMessageDelayed(message, 3000);
	}
	
	/**
	 * Applies the same outcome rules as the OpenWiFiON branch of onEventMainThread, but to an HTTP
	 * response object.
	 */
	ObjectHttpResponseHandler<PackageModel<String>> mOpenWifiHandler = new ObjectHttpResponseHandler<PackageModel<String>>() {
		@Override
		public void onSuccess(PackageModel<String> obj) {
			if(obj.code == 0){
				isOpenWifi = true;
				closeProgressDialog();
				showToast(mLanguageUtil.getString("remote_sync_opening_wifi_success"));
				Message message = new Message();
				message.what = CONNECTWIFI_AGIN;
				mHandler.sendMessage(message);
			}else{
				isOpenWifi = false;
				closeProgressDialog();
				obj.msg = RetCode.getCodeMsg(MediaSyncActivity.this, Integer.parseInt(obj.data));
				showToast(obj.msg);
			}
		}
		
		@Override
		public void onFailure(int statusCode, String error_msg, Throwable t) {
			isOpenWifi = false;
			closeProgressDialog();
			showToast(mLanguageUtil.getString("remote_sync_dialog_open_wifi_erro"));
		}
	};
	
	ObjectHttpResponseHandler<PackageModel<String>> mCloseWifiHandler = new ObjectHttpResponseHandler<PackageModel<String>>() {
		@Override
		public void onSuccess(PackageModel<String> obj) {
			// Both branches close the dialog and show the message mapped from obj.data, so the
			// code only affects which path is taken.
			if(obj.code == 0){
				closeProgressDialog();
				obj.msg = RetCode.getCodeMsg(MediaSyncActivity.this, Integer.parseInt(obj.data));
				showToast(obj.msg);
			}else{
				closeProgressDialog();
				obj.msg = RetCode.getCodeMsg(MediaSyncActivity.this, Integer.parseInt(obj.data));
				showToast(obj.msg);
			}
		}
		
		@Override
		public void onFailure(int statusCode, String error_msg, Throwable t) {
			closeProgressDialog();
			showToast(mLanguageUtil.getString("remote_sync_dialog_open_wifi_erro"));
		}
	};
	
	private void cancelAutoSyncFile(){
		if(mAutoSyncFile != null){
			mAutoSyncFile.cancel();
		}
	}
	
	@Override
	public void onDestroy() {
		// The receiver and the network request are released first so that neither can call back
		// into a destroyed activity.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (mNetworkCallback != null) {
			((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
			mNetworkCallback = null;
		}
		super.onDestroy();
		// Pending retries and timeouts are removed so the handler does not touch views after
		// destruction.
		mHandler.removeMessages(CONNECTWIFI_AGIN);
		WifiApClient.connect = false;
		// Sends "WIFI,OFF" to the device when the screen closes.
		CloseWiFiON();
		EventBus.getDefault().unregister(this);
		mHandler.removeMessages(TIME_OUT);
	}
	
	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("common_connect"));
	}
	
	private void initView(){
		// Starts the first connection attempt as soon as the views are set up.
		onHiddenChanged(false);
		// Google builds hide the system update button.
		if(Constant.MAP_TYPE.equalsIgnoreCase("google")){
			mUpdata.setVisibility(View.GONE);
		}
	}
	
	@Override
	@OnClick({R.id.btn_music,R.id.connect_state_iv,R.id.btn_image, R.id.btn_vedio, R.id.connect_bt, R.id.btn_updata})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_image:
			if(!isConnectSuc){
				showToast(mLanguageUtil.getString("error_unconnected"));
				return;
			}
			// The image list is opened with type 1; the video list uses type 2 together with a
			// path list.
			FileSyncFragment fileSyncFragment = new FileSyncFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			fileSyncFragment.setArguments(bundle);
			pushFragment(fileSyncFragment);
			break;
		case R.id.btn_vedio:
			if(!isConnectSuc){
				showToast(mLanguageUtil.getString("error_unconnected"));
				return;
			}
			// The dialog maps the chosen category to its directory list. For example, which = 2
			// ("Event") leaves only "/DVRMEDIA/CarRecorder/EVENT", and the file list then replaces
			// the current root fragment.
			dialog.setItems(category, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//which为选中的item
					
					switch(which){
					case 0:
						VIDEO_PATHS = new String[] {"/CarRecorder/USB", "/DVRMEDIA/Remote/USB", "/DVRMEDIA/CarRecorder/USB", "/DVRMEDIA/CarRecorder/Inward"};
						break;
					case 1:
						VIDEO_PATHS = new String[] {"/CarRecorder/GENERAL", "/DVRMEDIA/Remote/GENERAL", "/DVRMEDIA/CarRecorder/GENERAL", "/DVRMEDIA/CarRecorder/Forward"};
						break;
					case 2:
						VIDEO_PATHS = new String[] {"/DVRMEDIA/CarRecorder/EVENT"};
						break;
					case 3:
						VIDEO_PATHS = new String[] {"/Remote/VIDEO", "/DVRMEDIA/Remote/VIDEO"};
						break;
					}
					FileSyncFragment fileSyncFragment = new FileSyncFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					bundle.putStringArray("videoPath", VIDEO_PATHS);
					fileSyncFragment.setArguments(bundle);
					pushRootFragment(fileSyncFragment);
				}
			});
			VideoCategoryFragment vc = new VideoCategoryFragment();
			pushFragment(vc);
			break;
		case R.id.connect_bt:
			// When not connected, this cancels any pending timeout or retry and restarts the
			// 60-second window before connecting; when connected, it opens the media browser.
			if(!isConnectSuc){
				mHandler.removeMessages(TIME_OUT);
				mHandler.removeMessages(CONNECTWIFI_AGIN);
				Calendar mCalendar = Calendar.getInstance();
				mBeforeTimes = mCalendar.getTimeInMillis();
				connectWifi();
			}else{
				startActivity(MediaSyncPhotoAndVideoActivity.class);
			}
			break;
		case R.id.connect_state_iv:
			// The status icon retries the same way as the connect button, but does nothing once a
			// connection is up.
			if(!isConnectSuc){
				mHandler.removeMessages(TIME_OUT);
				mHandler.removeMessages(CONNECTWIFI_AGIN);
				mBeforeTimes = Calendar.getInstance().getTimeInMillis();
				connectWifi();
			}
			break;
		case R.id.btn_updata:
			if(!isConnectSuc){
				showToast(mLanguageUtil.getString("error_unconnected"));
				return;
			}
			// The update button only checks whether the device supports the firmware port; past
			// these checks it takes no further action.
			if (!GlobalData.has_support_fir_port) {
				showToast(mLanguageUtil.getString("medium_syn_system_unsupport_upgrade"));
				return;
			}
			break;
		}
	}

	@Override
	public void notify(Message msg) {
		switch (msg.what) {
		case AutoSyncFile.MSG_ERROR:
			String tips = (String) msg.obj;
			if(tips != null){
				showToast("Error:"+msg.obj);
				log("tips ="+tips);
			}
			break;
		case AutoSyncFile.MSG_FOUND:
			Bundle bundle = (Bundle) msg.obj;
			FTPManager.SERVER = bundle.getString("ip");
			FTPManager.PORT = Integer.parseInt(bundle.getString("port"));
			FTPManager.RTSP_PORT = Integer.parseInt(bundle.getString("rtsp_port"));
			FTPManager.FIRPORT = Integer.parseInt(bundle.getString("fir_port"));
			FTPManager.PHOTO_DIRS = bundle.getString("photo_dirs");
			FTPManager.VIDEO_DIRS = bundle.getString("video_dirs");
			log("UDP success");
			Logger.getLogger(String.valueOf(getClass())).error("UDP success");
			isConnect();
			// After discovery, connectivity changes start a new FTP probe through MyReceiver.
			registReceiver();
			break;
		}
	}
	
	private void registReceiver(){
		// Any earlier receiver is unregistered first, so repeated MSG_FOUND reports never leave
		// two receivers registered.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		IntentFilter it = new IntentFilter();
		it.addAction(CONNECTIVITY_CHANGE_ACTION);
        it.setPriority(1000);
        mReceiver = new MyReceiver();
        registerReceiver(mReceiver, it);
	}
	
	/**
	 * Re-probes only while a connection is believed to be up. A failed login then sets
	 * isConnectSuc to false, and the handler shows the unconnected state.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			log("PfDataTransReceiver receive action" + action);
			if (TextUtils.equals(action, CONNECTIVITY_CHANGE_ACTION)
					&& isConnectSuc) {
				log("网络变化了");
				isConnect();
			}
		}
	}
	
	private void isConnect(){
		 // The FTP connect and login run off the main thread, and the result is handed back as a
		 // CONNECT_REQULST message.
		 new Thread(new Runnable() {
			public void run() {
				FTPClient mFTPClient = mFtpManager.getFtpClient();
				Message message = new Message();
				message.what = CONNECT_REQULST;
				
				if (loginFTP(mFTPClient)) {
					message.arg1 = 1;
					// arg2 records whether a connection already existed before this probe. On a
					// first success arg2 is 0 and the handler opens
					// MediaSyncPhotoAndVideoActivity; a later re-probe sends 1 and only refreshes
					// the status.
					message.arg2 = isConnectSuc ? 1 : 0;
					// isConnectSuc is set before the message is posted, so any later TIME_OUT or
					// ERROR_NETWORK_ABNORMAL is ignored.
					isConnectSuc = true;
					logOutFTP(mFTPClient);
				}else {
					message.arg1 = 0;
					isConnectSuc = false;
				}
				mHandler.sendMessage(message);
				return;
			}
		}).start();
	}
	/**
	 * Either failure logs the client out before returning false, so a half-open session is not
	 * left behind.
	 */
	private boolean loginFTP(FTPClient mFTPClient){
		boolean connect = FTPManager.connectFtp(mFTPClient);
		if(!connect){
			logOutFTP(mFTPClient);
			return false;
		}
		
		boolean login = mFtpManager.loginFtp(mFTPClient);
		
		if(!login){
			logOutFTP(mFTPClient);
			return false;
		}
		return true;
	}
	private void logOutFTP(FTPClient mFTPClient){
		// Logout errors are printed and swallowed, so they never change the probe result.
		try {
			mFtpManager.logout(mFTPClient);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces whatever fragment is in main_fragment without adding a back stack entry; a null
	 * fragment is ignored.
	 */
	public synchronized void pushRootFragment(BaseFragment fragment) {
		if (fragment == null) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.app_main_fragment_slide_left_enter,
				R.anim.app_main_fragment_slide_left_exit, R.anim.app_main_fragment_slide_right_enter,
				R.anim.app_main_fragment_slide_right_exit);
		ft.replace(R.id.main_fragment, fragment, fragment.getClass().getName());
		ft.commit();
	}

	/**
	 * The fragment's class name serves as both the tag and the back stack name, which is what the
	 * duplicate check compares.
	 */
	public synchronized void pushFragment(BaseFragment fragment) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		int count = fragmentManager.getBackStackEntryCount();
		if (count != 0) {
			String name = fragmentManager.getBackStackEntryAt(count - 1).getName();
			// 防止重复push
			if (name.equals(fragment.getClass().getName())) {
				return;
			}
		}
		ft.add(R.id.main_fragment, fragment, fragment.getClass().getName());
		ft.addToBackStack(fragment.getClass().getName());
		ft.commit();
	}

	/**
	 * Works like pushFragment above, but uses a caller-supplied tag for both the duplicate check
	 * and the back stack name.
	 */
	public synchronized void pushFragment(BaseFragment fragment, String tag) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		int count = fragmentManager.getBackStackEntryCount();
		
		if (count != 0) {
			String name = fragmentManager.getBackStackEntryAt(count - 1).getName();
			// 防止重复push
			if (name.equals(tag)) {
				return;
			}
		}
		ft.add(R.id.main_fragment, fragment, tag);
		ft.addToBackStack(tag);
		ft.commit();
	}

	private void checkResult(boolean isSuccess) {
	}

	/**
	 * Joins the access point with the third-party library and gives up after 60000 ms (1000 * 60).
	 * The result is passed to checkResult, and exceptions are printed and swallowed.
	 */
	private void connectWithWpa(String ssid, String password){
		try {
			com.thanosfisherman.wifiutils.WifiUtils.withContext(this)
					.connectWith(ssid, password)
					.setTimeout(1000 * 60)
					.onConnectionResult(this::checkResult)
					.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
