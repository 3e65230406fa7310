/*
 * Launch screen that decides where the app goes first: the guide on first run, the main screen
 * when a saved user with non-empty account and id exists, otherwise login. onCreate registers on
 * EventBus, starts the assist-process service and keeps any push message from the launching
 * intent, which toMain forwards to MainActivity. The automatic login path sends encrypted
 * credentials through the service proxy and handles the reply in onEventMainThread. There a
 * successful user is stored in GlobalData and preferences before routing. The EventBus
 * registration made in onCreate is removed in onDestroy.
 */
package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class SplashActivity extends Activity {

	private final String PACKAGENAME_TRACKSOLID = "com.fennovel.tuqiang.tracksolid";
	
	private ServiceProcessProxy serviceProcessProxy;
	private SharedPre mSP;
	private UserInfo mUserInfo;
	private Des mDes;
	private NotifiPushModel mTOMainNotifyMesseg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The API host is overridden from the "node" preference, with a default, only for the
		// google map type in the package matching PACKAGENAME_TRACKSOLID.
		if(Constant.MAP_TYPE.equalsIgnoreCase("google") && getPackageName().equals(PACKAGENAME_TRACKSOLID)){
			Constant.API_HOST = new SPUtil(this).getString("node", "http://api.node.example/");
		}
		
		EventBus.getDefault().register(this);
		Intent intent = new Intent();
		intent.setAction("com.fennovel.app.service.assistprocess");
		// Restricting the action to this package keeps the service intent explicit, which Android
		// 5.0 and later require for startService.
		intent.setPackage(SplashActivity.this.getPackageName());
		SplashActivity.this.startService(intent);

		mTOMainNotifyMesseg = (NotifiPushModel) getIntent().getSerializableExtra(
				"msg_model");

		mSP = SharedPre.getInstance(this);

		// If the proxy cannot be obtained, toLogin finishes the activity inside onCreate, so
		// Android skips onStart and goes straight to onDestroy.
		try {
			serviceProcessProxy = ServiceProcessProxy.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
			toLogin();
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A failed language load only shows a toast; routing below continues either way.
		LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onFail() {
				ToastUtil.showToast(SplashActivity.this, "Network error!");
			}
		});

		try {
			// Blocks the calling thread for one second before choosing the next screen.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (mSP.getJustInstall()) {// 如果是第一次运行，则跳到引导页
			startActivity(new Intent(this, GuideActivity.class));
			finish();
		} else {
			UserInfo user_info = mSP.getUserInfo();

			// Both saved account and id must differ from the empty string to skip login.
			if (!"".equals(user_info.account) && !"".equals(user_info.id)) {
				GlobalData.setUser(user_info);
				GlobalData.googlekeylength=user_info.googleMapKey.length();
				toMain();
			} else {
				toLogin();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void loginTask() {
		// With auto-login disabled, no request is sent and the login screen opens directly.
		if (!mSP.getAutoLogin()) {
			toLogin();
		} else {
			try {
				// Account and password are encrypted before the reg_login call; any failure while
				// encrypting or sending falls back to the login screen.
				mDes = new Des("DES_KEY_PLACEHOLDER");
				// 向服务器发送登录协议
				serviceProcessProxy.Method("reg_login",
						mDes.encrypt(mSP.getAccount()),
						mDes.encrypt(mSP.getUserPswd()));

			} catch (Exception e) {
				e.printStackTrace();
				toLogin();
			}
		}
	}

	private void toLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	private void toMain() {
		Intent intent = new Intent(SplashActivity.this,
				MainActivity.class);

		// Push extras are added only when the splash screen was opened with a msg_model; "nid"
		// defaults to 0.
		if (mTOMainNotifyMesseg != null) {
			intent.putExtra("msg_click", true);
			intent.putExtra("msg_model", mTOMainNotifyMesseg);
			intent.putExtra("nid", getIntent().getIntExtra("nid", 0));
		}

		startActivity(intent);
		finish();
	}

	public void onEventMainThread(EventBusModel model) {
		// Only reg_login results tagged with the caller "SplashActivity.loginTask" are handled, so
		// replies meant for other screens are ignored.
		if (model.flag.equals(C.message.getSuccessFlag("reg_login"))
				&& "SplashActivity.loginTask".equals(model.caller)) {
			PackageModel packageModel = null;
			try {
				packageModel = model.getData();
				// Success needs a non-null package, non-null data and code 0; any other reply, or
				// an exception while saving, leads to login.
				if (packageModel != null && packageModel.getData() != null && packageModel.code == 0) {
					mUserInfo = (UserInfo) packageModel.getData();
					GlobalData.setUser(mUserInfo);
					GlobalData.isFirstLoad = true;
					mSP.saveAccount(mUserInfo.account);
					mSP.saveUserID(mUserInfo.id);
					GlobalData.googlekeylength=mUserInfo.googleMapKey.length();
					// Example: a 39-character key is saved, a 20-character key is not, though its
					// length is still recorded in GlobalData.
					if(GlobalData.googlekeylength>=39){
						SharedPre.getInstance(this).saveGoogleKey(mUserInfo.googleMapKey);
					}
					mSP.saveUserName(mUserInfo.name);
					mSP.saveUserCompany(mUserInfo.companyName);
					mSP.saveUserType(mUserInfo.type);
					mSP.saveUserParentFlag(mUserInfo.parentFlag);
					// A stored password equal to the literal "888888" is routed to login instead
					// of the main screen.
					if (!mSP.getUserPswd().equals("888888")) {
						toMain();
					} else {
						toLogin();
					}
				} else {
					toLogin();
				}
			} catch (Exception e) {
				e.printStackTrace();
				toLogin();
			}

		} else if (model.flag.equals(C.message.getFailureFlag("reg_login"))
				&& "SplashActivity.loginTask".equals(model.caller)) {
			// On failure a localized toast appears and no navigation happens.
			ToastUtil.showToast(SplashActivity.this, LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));	
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent records the session for this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
