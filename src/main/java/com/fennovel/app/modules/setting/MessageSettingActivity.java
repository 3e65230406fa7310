/*
 * An Android screen for alert and message settings. It loads the user's configuration with
 * "GetConfigure" and the per-alert list with "GetAppSet", both through mSProxy. Their replies, and
 * the replies to "SetConfigure", "SetAppSet" and "SetAppSetAll", all arrive in onEventMainThread
 * and are matched by success or failure flag. The do-not-disturb fields live in mArgs, which
 * travels to DisturbWindow and back through onActivityResult. Sound and vibration switches are
 * stored only locally in SharedPre. Row toggles and the master switch update the display at once
 * and are rolled back when the server rejects them.
 */
package com.fennovel.app.modules.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DisturbWindow;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 消息设置
 */
public class MessageSettingActivity extends BaseActivity implements
		View.OnClickListener, LoadingView.onNetworkRetryListener {

	@ViewInject(R.id.common_msg_alarm_cb)
	CheckBox mAlarmCB;
	@ViewInject(R.id.common_msg_disturb)
	TextView mDisturbTV;
	@ViewInject(R.id.common_msg_noise_cb)
	CheckBox mSoundCB;
	@ViewInject(R.id.common_msg_shake_cb)
	CheckBox mShakeCB;
	@ViewInject(R.id.common_msg_disturb_layout)
	View mDisturbLayout;

	@ViewInject(R.id.loadingview)
	LoadingView mLoadingView;

	@ViewInject(R.id.common_listview)
	ListView mRefreshListView;
	@ViewInject(R.id.alarm_receive_setting_item_cb)
	CheckBox mAlarmReceiveCB;
	@ViewInject(R.id.alarm_receive_setting_layout)
	View layoutView;
	@ViewInject(R.id.views_loading_layout_imgx)
	private ImageView mLoadingImg;

	/**
	 * Filled from the "GetConfigure" reply and replaced as a whole by the array DisturbWindow
	 * returns, so indexes must keep the order listed here.
	 */
	private String[] mArgs = new String[10];// userId message dayall startTime
											// endTime sound shock language
											// timeZones isltAuto
	@ViewInject(R.id.arrow)
	ImageView arrow;

	@ViewInject(R.id.common_loadingview)
	LoadingView common_loadingview;
	/**
	 * Static reference to the live screen, set in onCreate and cleared in onDestroy only if it
	 * still points to the same instance.
	 */
	public static Context context;
	private AlarmReceiveSettingAdapter mAdapter;
	RotateAnimation rotate;
	/**
	 * These three hold the last values confirmed by a successful "SetConfigure"; initCheckBox
	 * restores the switches from them after a failure.
	 */
	private String origAlarmCB = "0";// 报警短语音消息开关
	private String origSoundCB = "0";// 播放提示音
	private String origShakeCB = "0";// 振动
	
	@ViewInject(R.id.tv_no_disturb_hint)
	TextView tvNodisturbHint;  //免打扰
	@ViewInject(R.id.common_msg_disturb_tv)
	TextView tvNodisturb;
	@ViewInject(R.id.shake_settings_hint)
	TextView tvShakeHint;  //声音与振动设置
	@ViewInject(R.id.common_msg_shake_tv)
	TextView tvShake;
	@ViewInject(R.id.setting_notice3)
	TextView tvNoticeHint;  //提示音和振动
	@ViewInject(R.id.common_msg_noise_tv)
	TextView tvVoice;
	@ViewInject(R.id.common_msg_alarm_tv)
	TextView tvAlarmShow;
	@ViewInject(R.id.common_msg_notice_tv)
	TextView tvNotifiation;  //通知设置页面
	@ViewInject(R.id.tv_notify_settings)
	TextView tvNotifySettings;
	@ViewInject(R.id.tv_alert_notify)
	TextView tvAlertNotify;
	@ViewInject(R.id.alarm_receive_setting_item_tv)
	TextView tvSettingsItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the injected view fields are first used
		// only after it returns.
		setContentView(R.layout.setting_msg_setting_activity);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The reply fills mArgs and the do-not-disturb text in the "GetConfigure" branch of
		// onEventMainThread.
		mSProxy.Method("GetConfigure", SharedPre.mSharedPre.getUserID());
		initview();
		context = this;
		initAlarmReceiveView();
		mLoadingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.view_wait_progress_dialog);
		LinearInterpolator lin = new LinearInterpolator();
		mLoadingAnimation.setInterpolator(lin);
		// A full turn about the view's centre every 2000 ms, repeating forever, with a linear
		// rate.
		rotate = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		LinearInterpolator line = new LinearInterpolator();
		rotate.setInterpolator(line);
		rotate.setDuration(2000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setFillAfter(true);
		rotate.setStartOffset(10);
		// These two switches are read from local preferences, not from the server configuration.
		mSoundCB.setChecked(SharedPre.getInstance(MessageSettingActivity.this)
				.getNoise());// 提示音
		mShakeCB.setChecked(SharedPre
				.getInstance(MessageSettingActivity.this).getVibrate());// 震动
	}
	
	private void initAlarmReceiveView() {
		//显示语言
		tvAlertNotify.setText(mLanguageUtil.getString("setting_notice2"));
		tvSettingsItem.setText(mLanguageUtil.getString("common_msg_alarm_text"));
		// This listener replaces the one set on mAlarmReceiveCB in initview. A tap sends the switch's
		// new state as "1" or "0" for every entry. The list is then reloaded on success.
		mAlarmReceiveCB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String strFlag = "";
				if (mAlarmReceiveCB.isChecked()) {
					strFlag = "1";
				} else {
					strFlag = "0";
				}
				mLoadingImg.setVisibility(View.VISIBLE);
				mLoadingImg.setAnimation(rotate);
				mLoadingImg.startAnimation(mLoadingAnimation);
				mSProxy.Method("SetAppSetAll", strFlag);
			}
		});

		// Rows come from mList once "GetAppSet" succeeds; until then the adapter has no data.
		mAdapter = new AlarmReceiveSettingAdapter(MessageSettingActivity.this);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.setFocusable(false);

		common_loadingview.setNetworkRetryListener(this);
		getNetData();// 列表
		Drawable  drawable =  getResources().getDrawable(R.drawable.alert);  //左侧图标
		// setCompoundDrawablesRelative draws with the drawable's existing bounds, so a 20 dp
		// square is set first.
		drawable.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
		tvSettingsItem.setCompoundDrawablesRelative(drawable, null, null, null);
	}

	/**
	 * Last list from "GetAppSet"; null until that reply arrives, and the row handlers index into
	 * it.
	 */
	private ArrayList<AlarmReceiveEntity> mList;
	private String mConfigId;

	/**
	 * The reply is handled in the "GetAppSet" branches of onEventMainThread, which show either the
	 * list or an error.
	 */
	private void getNetData() {
		mSProxy.Method("GetAppSet");
	}

	/**
	 * Called by the loading view's retry action after a failed list load.
	 */
	@Override
	public void onNetworkRetryEvent() {
		getNetData();
	}

	/**
	 * The master switch is checked if any entry has appConfig "1", and unchecked only when the
	 * last entry is reached without one. For appConfig values "0","1","0" it is checked at index
	 * 1. An empty list leaves the switch as it was.
	 */
	private void changeMCB() {
		for (int i = 0; i < mList.size(); i++) {
			AlarmReceiveEntity entity = mList.get(i);
			if ("1".equals(entity.getAppConfig())) {
				mAlarmReceiveCB.setChecked(true);
				break;
			} else {
				if (i == mList.size() - 1) {
					mAlarmReceiveCB.setChecked(false);
				}
			}
		}

	}

	/**
	 * mEntity and currentPosition remember the row sent by the latest "SetAppSet", so its reply
	 * can update that row.
	 */
	private AlarmReceiveEntity mEntity;
	private int currentPosition = -1;
	Animation mLoadingAnimation;

	/**
	 * Shows the spinner and sends the row's new state as "1" or "0", written into both the flag
	 * and the configure id before the request.
	 */
	public void onAlarmClick(AlarmReceiveEntity entity, int position,
			CheckBox cb) {
		mLoadingImg.setVisibility(View.VISIBLE);
		mLoadingImg.setAnimation(rotate);
		mLoadingImg.startAnimation(mLoadingAnimation);
		currentPosition = position;
		if (currentPosition != position)
			mConfigId = null;
		if (cb.isChecked()) {
			entity.setFlag("1");
			entity.setConfigureId("1");
		} else {
			entity.setFlag("0");
			entity.setConfigureId("0");
		}
		mEntity = entity;
		setAppSet(entity);
	}

	/**
	 * Hands mList back to the adapter so the rows are redrawn from the list after a rejected row
	 * change.
	 */
	public void resetClick() {
		mAdapter.setData(mList);
	}

	/**
	 * The tap has already flipped the master switch, so flipping it again restores the state
	 * before the failed "SetAppSetAll".
	 */
	public void resetAll() {
		if (mAlarmReceiveCB.isChecked()) {
			mAlarmReceiveCB.setChecked(false);
		} else {
			mAlarmReceiveCB.setChecked(true);
		}

	}

	/**
	 * mConfigId is filled only while it is null; the request sends the row's id, parent id and
	 * configure id.
	 */
	private void setAppSet(AlarmReceiveEntity entity) {
		if (mConfigId == null) {
			mConfigId = entity.getConfigureId();
		}
		mSProxy.Method("SetAppSet", entity.getId(), entity.getParentId(),
				entity.getConfigureId());
	}

	private void initview() {
		setBaseLoadingView(common_loadingview);
		tvNodisturbHint.setText(mLanguageUtil.getString("setting_disturb"));  //免打扰
		tvNodisturb.setText(mLanguageUtil.getString("common_distub_text"));
		tvShakeHint.setText(mLanguageUtil.getString("common_msg_sound_vibration"));  //声音与振动设置
		tvShake.setText(mLanguageUtil.getString("common_msg_shake_text"));
		
		tvNoticeHint.setText(mLanguageUtil.getString("setting_notice3"));  //提示音和振动
		tvVoice.setText(mLanguageUtil.getString("common_msg_noise_text"));
		tvAlarmShow.setText(mLanguageUtil.getString("common_msg_alarm_text"));
		
		tvNotifiation.setText(mLanguageUtil.getString("common_msg_notice_text"));  //通知设置
		tvNotifySettings.setText(mLanguageUtil.getString("setting_notice1"));
		
		// mAlarmReceiveCB's listener here is overwritten in initAlarmReceiveView, which runs later
		// in onCreate.
		mAlarmReceiveCB.setOnClickListener(this);
		mAlarmCB.setOnClickListener(this);
		mSoundCB.setOnClickListener(this);
		mShakeCB.setOnClickListener(this);
		mDisturbTV.setOnClickListener(this);
		mDisturbLayout.setOnClickListener(this);
        
		
		//icon
        Drawable  drawable =  getResources().getDrawable(R.drawable.sound);
        drawable.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        tvVoice.setCompoundDrawablesRelative(drawable, null, null, null);
        
        Drawable  shake =  getResources().getDrawable(R.drawable.vibration);
        shake.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        tvShake.setCompoundDrawablesRelative(shake, null, null, null);
        
	}

	/**
	 * greenrobot EventBus delivers this handler on the main thread. Each request name is checked
	 * in a separate if chain against both its success and failure flags.
	 */
	public void onEventMainThread(EventBusModel event) {
		PackageModel model;
		if (event.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {
			// The alarm switch is checked unless message is "0". Each configuration field goes
			// into the mArgs slot given by its order.
			if(event.getData().code==0){
				Configure configure = (Configure) event.getData().getData();
				mArgs[0] = GlobalData.getUser().id;
				mArgs[1] = configure.message;
				mAlarmCB.setChecked(!"0".equals(configure.message));
				mArgs[2] = configure.dayall;
				mArgs[3] = configure.startTime;
				mArgs[4] = configure.endTime;
				mArgs[5] = configure.sound;
				mArgs[6] = configure.shock;
				mArgs[7] = configure.language;
				mArgs[8] = configure.timeZones;
				mArgs[9] = configure.isltAuto;
				setDisturbText();
			}
			
		} else if (event.flag.equals(C.message.getFailureFlag("GetConfigure"))) {
			handlerFailureFlag(event);
		}

		// On success the current mArgs values become the confirmed ones; on a non-zero code or
		// failure the switches revert to the previous confirmed values.
		if (event.flag.equals(C.message.getSuccessFlag("SetConfigure"))) {
			if (event.getCode() == 0) {
				initOrigCB();
			} else {
				showToast(RetCode.getCodeMsg(MessageSettingActivity.this, event.getCode()));
				initCheckBox();
			}

		} else if (event.flag.equals(C.message.getFailureFlag("SetConfigure"))) {
			handlerFailureFlag(event);
			initCheckBox();
		}
		// With code 0 the list is shown, sized to fit all rows, and the master switch is derived
		// from it; otherwise the no-data view replaces the list.
		if (event.flag.equals(C.message.getSuccessFlag("GetAppSet"))) {
			model = event.getData();
			if (model.code == 0) {
				mList = (ArrayList<AlarmReceiveEntity>) model.getData();
				mAdapter.setData(mList);
				// This runs after setData so the measured rows reflect the new list.
				setListViewHeightBasedOnChildren(mRefreshListView);
				changeMCB();
				common_loadingview.setVisibility(View.GONE);
				layoutView.setVisibility(View.VISIBLE);

			} else {
				common_loadingview.setVisibility(View.VISIBLE);
				common_loadingview.showNoResultData();
				layoutView.setVisibility(View.GONE);
			}
			// The spinner is stopped on both outcomes of a successful reply.
			closeProgressDialog();
			mLoadingImg.clearAnimation();
			mLoadingImg.setVisibility(View.GONE);
		} else if (event.flag.equals(C.message.getFailureFlag("GetAppSet"))) {
			updateNetworkErrorText(event);
			common_loadingview.setVisibility(View.VISIBLE);
			common_loadingview.showNetworkError();
			layoutView.setVisibility(View.GONE);

		}
		// With code 0 the stored entity replaces the row at currentPosition, and the adapter's
		// appConfig for that row is set to the opposite of the entity's value. For example "0"
		// becomes "1". The new configure id comes from the reply data.
		if (event.flag.equals(C.message.getSuccessFlag("SetAppSet"))) {
			model = event.getData();
			if (event.getCode() == 0) {
				mList.set(currentPosition, mEntity);
				if ("0".equals(mEntity.getAppConfig())) {
					mAdapter.setAppconfig(currentPosition, "1");
				} else {
					mAdapter.setAppconfig(currentPosition, "0");
				}
				mConfigId = model.getData().toString();
				AlarmReceiveEntity entity = (AlarmReceiveEntity) mAdapter
						.getItem(currentPosition);
				entity.setConfigureId(mConfigId);
				changeMCB();
			} else {
				showToast(RetCode.getCodeMsg(MessageSettingActivity.this, event.getCode()));
				resetClick();
			}
			closeProgressDialog();
			mLoadingImg.clearAnimation();
			mLoadingImg.setVisibility(View.GONE);
		} else if (event.flag.equals(C.message.getFailureFlag("SetAppSet"))) {
			resetClick();
			updateNetworkErrorText(event);
			closeProgressDialog();
			mLoadingImg.clearAnimation();
			mLoadingImg.setVisibility(View.GONE);
		}
		// With code 0 the whole list is reloaded so each row shows the server's state; otherwise
		// the master switch is flipped back.
		if (event.flag.equals(C.message.getSuccessFlag("SetAppSetAll"))) {
			if (event.getCode() == 0) {
				getNetData(); // 列表

			} else {
				showToast(RetCode.getCodeMsg(MessageSettingActivity.this, event.getCode()));
				resetAll();
			}
			closeProgressDialog();
			mLoadingImg.clearAnimation();
			mLoadingImg.setVisibility(View.GONE);
		} else if (event.flag.equals(C.message.getFailureFlag("SetAppSetAll"))) {
			closeProgressDialog();
			mLoadingImg.clearAnimation();
			mLoadingImg.setVisibility(View.GONE);
			resetAll();
			handlerFailureFlag(event);
		}
	}

	/**
	 * Only "1" saves sound or vibration as on; any other value saves off.
	 */
	private void initOrigCB() {
		origAlarmCB = mArgs[1];
		origSoundCB = mArgs[5];
		origShakeCB = mArgs[6];

		if (origSoundCB.equals("1")) {
			SharedPre.getInstance(MessageSettingActivity.this).saveNoise(true);
		} else {
			SharedPre.getInstance(MessageSettingActivity.this).saveNoise(false);
		}

		if (origShakeCB.equals("1")) {
			SharedPre.getInstance(MessageSettingActivity.this).saveVibrate(true);
		} else {
			SharedPre.getInstance(MessageSettingActivity.this)
					.saveVibrate(false);
		}
	}

	/**
	 * Any value other than "0" shows a switch as checked.
	 */
	private void initCheckBox() {
		mAlarmCB.setChecked(!origAlarmCB.equals("0"));
		mSoundCB.setChecked(!origSoundCB.equals("0"));
		mShakeCB.setChecked(!origShakeCB.equals("0"));
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(
				mLanguageUtil.getString("mine_alert_setting"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (context == this)
			context = null;
	}

	/**
	 * The alarm switch only updates mArgs[1] and sends no request. The sound and vibration
	 * switches save to preferences at once.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_msg_alarm_cb:
			mArgs[1] = mAlarmCB.isChecked() ? "1" : "0";
			break;
		case R.id.common_msg_alarm_layout:
			startActivity(AlarmReceiveSettingActivity.class);
			break;
		case R.id.common_msg_disturb_layout:
		case R.id.common_msg_disturb:
			// The whole mArgs array goes to DisturbWindow under the key "arg", with request code
			// 1.
			Bundle args = new Bundle();
			args.putStringArray("arg", mArgs);
			startActivity(DisturbWindow.class, args, 1);
			break;
		case R.id.common_msg_noise_cb:
			SharedPre.getInstance(MessageSettingActivity.this).saveNoise(
					mSoundCB.isChecked());
			break;
		case R.id.common_msg_shake_cb:
			SharedPre.getInstance(MessageSettingActivity.this).saveVibrate(
					mShakeCB.isChecked());
			break;
		}
	}

	/**
	 * Any request code with RESULT_OK replaces mArgs with the returned "arg" array and refreshes
	 * the do-not-disturb text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			mArgs = data.getStringArrayExtra("arg");
			setDisturbText();
		}

	}

	/**
	 * A dayall of "0" picks the "set_open" label plus an hour range; any other value shows only
	 * "set_close". For example, startTime "08:30" and endTime "22:00" give the label followed by "
	 * 8-22".
	 */
	private void setDisturbText() {
		String stateText = "";
		if (mArgs[2].equals("0")) {
			stateText = mLanguageUtil.getString("set_open");
		} else {
			stateText = mLanguageUtil.getString("set_close");
		}
		// Only the part before the first colon is used; a two-character hour loses a leading zero,
		// so "08" becomes "8" but "00" becomes "0".
		String startHour = mArgs[3].split(":")[0];
		if (startHour.startsWith("0") && startHour.length() == 2) {
			startHour = startHour.substring(1, 2);
		}
		String endHour = mArgs[4].split(":")[0];
		if (endHour.startsWith("0") && endHour.length() == 2) {
			endHour = endHour.substring(1, 2);
		}
		if (mArgs[2].equals("0")) {
			mDisturbTV.setText(stateText + " " + startHour + "-" + endHour);
		} else {
			mDisturbTV.setText(stateText);
		}
	}

	/**
	 * 方法功能:根据子项动态设置ListView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Measures every row so the list can be given a fixed height that shows all rows at once,
		// returning early when the list or its adapter is null.
		if (listView == null)
			return;

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);// 获取listview的每一个item
			// Passing 0 for both specs measures unconstrained, so each freshly built row reports
			// its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();// 获取item的高度并相加得到总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The gaps between rows are added to the summed item heights, with 20 px extra per gap.
		// For example, 3 items of 100 px with a 2 px divider give 300 + (2 + 20) * 2 = 344. With
		// one item or none, no gap is added.
		params.height = totalHeight + (listView.getDividerHeight() + 20)
				* Math.max(listAdapter.getCount() - 1, 0);
		listView.setLayoutParams(params);

	}

	
	
}
