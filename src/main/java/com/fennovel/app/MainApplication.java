/*
 * Application entry point that sets up push, map, location, crash handling and analytics, and
 * tracks open activities so they can be finished together. onCreate always starts push and records
 * the static instance and context. It runs the rest only when the current process name equals the
 * package name, so other processes of the app skip map and location setup. The location callback
 * feeds both the static mLatLng and GlobalData. A system language change finishes the tracked
 * activities and ends the process through resartApp2.
 */
package com.fennovel.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;

import androidx.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.CrashHandler;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.map.AppUtil;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.listener.OnLocationListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainApplication extends MultiDexApplication {

	/**
	 * Set only by the location callback in initMainAppProcess, so it is null until the first fix
	 * arrives.
	 */
	public static MyLatLng mLatLng;
	public static Context context;
	public static MainApplication mInstance;
	public static NotificationManager mNotificationManager;
	private Activity mResumeActivity;
	/**
	 * Filled by addActivity and removeActivity and iterated by exit; exit finishes the entries but
	 * does not remove them.
	 */
	private ArrayList<Activity> mActivitys = new ArrayList<>();

	/**
	 * A separate group that finishListActivitys finishes and then clears, so it can be reused
	 * afterwards.
	 */
	private ArrayList<Activity> mListActivitys = new ArrayList<>();

	public Activity getmResumeActivity() {
		return mResumeActivity;
	}

	public void setmResumeActivity(Activity mResumeActivity) {
		this.mResumeActivity = mResumeActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initJPush();
		mInstance = this;
		context = this;
		// When no running process matches this pid the name is null, and neither branch runs the
		// main-process setup.
		String processName = getProcessName(this, android.os.Process.myPid());

		if (processName != null) {
			// 仅在主进程中初始化
			boolean defaultProcess = processName.equals(getPackageName());
			if (defaultProcess) {
				initMainAppProcess();
			}
		}

	}

	public void initMainAppProcess() {
		LogUtil.e("***********************************88888888888888******************************************");
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		CommUtil.getMapFactoryInstance().buildMap().init(this);

		//最开始时，判断是否有选择过语言，如果没有，则设置为系统语言对应的，如果有，则使用之前的选择语言
		SPUtil spUtil = new SPUtil(this);
		String language = "";
		// The saved "FLAG" choice wins; an empty value falls back to the system language/country,
		// and the result is passed to the location request.
		String savedLanguage = spUtil.getString("FLAG", "");
		if (savedLanguage.equals("")) {
			language = AppUtil.getLanguageCountry();
		} else {
			language = new SPUtil(this).getString("FLAG", "");
		}

		CommUtil.getMapFactoryInstance().buildMyLocation(this, new OnLocationListener() {

			@Override
			public void onLocationResult(MyLatLng latLng, String mAddress) {
				// The address is attached to the received object before caching it, so a null
				// latLng would throw here.
				mLatLng = latLng;
				mLatLng.address = mAddress;
				GlobalData.setLatLng(mLatLng);

			}

		}).onLocation(language);

		CrashHandler.getInstance().init(getApplicationContext());
		GlobalData.mScreenWidth = Functions.getScreenWidth(this);

		// Stores the startup language so onConfigurationChanged can detect a later change by
		// comparison.
		Locale locale = getResources().getConfiguration().locale;
		SharedPre.getInstance(this).setLanguage(locale.getLanguage());
		MobclickAgent.openActivityDurationTrack(false);

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			builder.detectFileUriExposure();
		}

	}

	/**
	 * 根据pid获取进程名，找不到时返回null
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses may return null; otherwise the first entry with a matching pid
		// supplies the name.
		List<ActivityManager.RunningAppProcessInfo> rap = mActivityManager.getRunningAppProcesses();
		if (rap == null)
			return null;

		for (ActivityManager.RunningAppProcessInfo process : rap) {
			if (process.pid == pid) {
				return process.processName;
			}
		}

		return null;
	}

	public void initJPush() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}

	public static MainApplication getInstance() {
		return mInstance;
	}

	public static NotificationManager getmNotificationManager() {
		return mNotificationManager;
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		mActivitys.add(activity);
	}

	/**
	 * 从容器中移除activity
	 */
	public void removeActivity(Activity ac) {
		mActivitys.remove(ac);
	}

	/**
	 * 获取最后的Activity
	 */
	public Activity getLastActivity() {
		// Throws IndexOutOfBoundsException when no activity has been added.
		return mActivitys.get(mActivitys.size() - 1);
	}

	public void addListActivitys(Activity ac) {
		mListActivitys.add(ac);
	}

	public void finishListActivitys() {
		for (Activity ac : mListActivitys) {
			ac.finish();
		}
		mListActivitys.clear();
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void exit() {
		for (Activity activity : mActivitys) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Example: stored "zh" and new locale "en" stores "en" and restarts; an unchanged language
		// does nothing, so other configuration changes never restart the app.
		if (!newConfig.locale.getLanguage().equals(SharedPre.getInstance(this).getLanguage())) {
			SharedPre.getInstance(this).setLanguage(newConfig.locale.getLanguage());
			resartApp2();
		}

	}

	/**
	 * 重启APP，重新进入启动页
	 */
	public void resartApp() {
		// Finishes tracked activities, brings the home screen forward, requests SplashActivity in
		// a new task, and only then kills its own process.
		exit();
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(homeIntent);

		Intent intent = new Intent(MainApplication.this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void resartApp2() {
		// Same sequence as resartApp but without relaunching the splash screen; the VM exits after
		// the home intent is sent.
		exit();

		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(homeIntent);

		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
