/*
 * Settings screen that shows and edits the server node, distance units, map type, web-map toggle,
 * cache size, language, notifications and version, and links the privacy policy and terms.
 * onCreate fills a package list and the update-dialog texts, then initView labels each row from
 * stored preferences and folder sizes. Taps reach the annotated onClick, which either opens option
 * dialogs that write back to preferences or starts other screens. Sharing goes through the system
 * chooser or the ShareSDK dialog, whose callbacks post codes to a handler that shows toasts.
 * Version checks go through UpdateManager, which hides the progress dialog through closeDialog, or
 * through two AsyncTasks that compare versions and open the store listing.
 */
package com.fennovel.app.modules.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.C;
import com.fennovel.app.common.FileSizeUtil;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.PrivacyPolicyActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ShareDialog;
import com.fennovel.version.update.ICloseDialoger;
import com.fennovel.version.update.UpdateManager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Implements the ShareSDK action listener so share results come back to onCancel, onComplete and
 * onError, and the update dialog interface so UpdateManager can close the progress dialog through
 * closeDialog.
 */
public class SettingActivity extends BaseActivity implements PlatformActionListener, ICloseDialoger {
	/**
	 * Shows the summed size of the cache folders; initView sets it, and the clear action resets it
	 * to a fixed zero label.
	 */
	@ViewInject(R.id.clear_cache_tv)
	TextView mClearCache;
	@ViewInject(R.id.setting_multilingual)
	FrameLayout multilingual;
	@ViewInject(R.id.policy_privacy)
	TextView mPrivacyPolic;
	@ViewInject(R.id.setting_about_share_layout)
	FrameLayout mShareApp;
	@ViewInject(R.id.node_tv)
	TextView node_tv;
	@ViewInject(R.id.map_show_tv)
	TextView map_show_tv;
	@ViewInject(R.id.sever_unit_tv)
	TextView sever_unit_tv;
	@ViewInject(R.id.sever_node_tv)
	TextView sever_node_tv;
	@ViewInject(R.id.map_tv)
	TextView map_tv;
	@ViewInject(R.id.unit_tv)
	TextView unit_tv;
	@ViewInject(R.id.version_show_tv)
	TextView version_show_tv;
    /**
     * Despite its id, this view carries the language row label that initView sets.
     */
    @ViewInject(R.id.clear_cache1)
	TextView language_tv;
	/**
	 * Label for the web-map toggle; initView and the switch dialog both write it from the
	 * is_show_web_map preference.
	 */
	@ViewInject(R.id.current_map_type)
	TextView currentMapType;
	@ViewInject(R.id.show_web_map_layout)
	FrameLayout showWebMapLayout;

	@ViewInject(R.id.version_tv)
	TextView version_tv;
	@ViewInject(R.id.item_switch_map)
	TextView tvSwitchMap;
	@ViewInject(R.id.item_app_share)
	TextView tvAppShare;
	@ViewInject(R.id.item_about_us)
	TextView tvAboutUs;
	@ViewInject(R.id.clear_cache)
	TextView tvClearCache;
	@ViewInject(R.id.setting_notification_item)
	TextView tvNotificationItem;
	@ViewInject(R.id.setting_about_tv1)
	TextView tvNewVersion ;
	/**
	 * Row arrows; onCreate rotates all eight by 180 degrees for right-to-left languages.
	 */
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
	
	/**
	 * Image loader singleton; its disk cache directory is counted in the cache size and cleared by
	 * the clear-cache action.
	 */
	private ImageLoader mLoader;
	/**
	 * Folder under the external app files path that is counted and emptied together with the other
	 * cache folders.
	 */
	private File mRecordFile;
	/**
	 * This app's package id, compared with QQT_PACKAGENAME to choose the plain system share path.
	 */
	private String packageName;
	/**
	 * Package id that takes the system chooser share path whatever the map type is.
	 */
	private final String QQT_PACKAGENAME = "com.fennovel.tuqiang.qtt";
	/**
	 * Filled with ten package ids in onCreate.
	 */
	private List<String> packgeNameList = new ArrayList<String>();
	/**
	 * Localized texts for the update dialogs, keyed by the same names used to look them up; built
	 * once in initUpdateString and handed to UpdateManager.
	 */
	private HashMap<String,String> upDateStringMap = new HashMap<String,String>();
	private ShareDialog shareDialog;
	
	/**
	 * Cached copy of the is_show_web_map flag; reread before the switch dialog is built so it
	 * reflects the last choice.
	 */
	private boolean mIsShowWebMap;
	/**
	 * Private preference file web_map_shared, holding the flag read by initView and written by the
	 * map switch dialog.
	 */
	private SharedPreferences mSharedPreWebMap;
	/**
	 * Items of the map switch dialog, replaced each time that dialog is opened.
	 */
	private TextView mGoogleItem;
	private TextView mH5Item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_page);
		super.onCreate(savedInstanceState);
	
		// Share platforms are initialized here, before openShareWindow can ask ShareSDK for any
		// platform.
		ShareSDK.initSDK(this);
		packageName = getPackageName();
	    packgeNameList.add("com.fennovel.ontrackbasico");
	    packgeNameList.add("com.fennovel.tuqiang.wukong");
	    packgeNameList.add("com.fennovel.tuqiang.beijixing");
		packgeNameList.add("com.fennovel.tracksolid.greenlink");
		packgeNameList.add("com.fennovel.tuqiang.tianyan");
		packgeNameList.add("com.fennovel.tracksolid.eztrack");
		packgeNameList.add("com.fennovel.tuqiang.zhaochebang");
		packgeNameList.add("com.fennovel.tuqiang.cheliuzaixian");
		packgeNameList.add("com.fennovel.tuqiang.qiulong");
		packgeNameList.add("com.fennovel.tracksolid.pamusaconnect");
		// initView fills labels from stored preferences; initUpdateString prepares the texts that
		// versionUpdate later hands to UpdateManager.
		initView();
		initUpdateString();
		// ar, fa and iw are codes of right-to-left languages, so the row arrows are flipped to
		// point the other way; any other stored FLAG, including the default, keeps them as laid
		// out.
		if(new SPUtil(this).getString("FLAG","").equals("ar") ||new SPUtil(this).getString("FLAG","").equals("fa")
				||new SPUtil(this).getString("FLAG","").equals("iw")){
			arrow1.setRotation(180);
			arrow2.setRotation(180);
			arrow3.setRotation(180);
			arrow4.setRotation(180);
			arrow5.setRotation(180);
			arrow6.setRotation(180);
			arrow7.setRotation(180);
			arrow8.setRotation(180);
		}
	}

	/**
	 * Labels every row from persisted state and totals the cache size; it runs once from onCreate,
	 * so rows change later only through the click handlers.
	 */
	private void initView() {
		// Map option 1 picks the first label and 2 the second; any other value, such as 0 or 3,
		// falls back to the third.
		if (SharedPre.getInstance(this).getMapoption()==1) {
			map_show_tv.setText(map_type[0]);
		} else if(SharedPre.getInstance(this).getMapoption()==2){
			map_show_tv.setText(map_type[1]);
		}else {
			map_show_tv.setText(map_type[2]);
		}
		
		// The stored node URL decides the label; an unset or unknown value, and the HK URL the
		// node dialog writes for position 0, all show HK.
		if (new SPUtil(this).getString("node", "").equals("https://mideast.node.example/")) {
			node_tv.setText("ME(Middle East)");
		} else if(new SPUtil(this).getString("node", "").equals("https://eu.node.example/")){
			node_tv.setText("EU");
		}
		else {
			node_tv.setText("HK");
		}
		// The mi flag is checked first, so if both flags were set the label would be mi,mph; with
		// neither set the metric label is shown.
		if (SharedPre.getInstance(this).getMiUnit()) {
			unit_tv.setText("mi,mph");
		} else if (SharedPre.getInstance(this).getNmiUnit()) {
			unit_tv.setText("nmi,knot");
		}
		else {
			unit_tv.setText("km,km/h");
		}
		map_tv.setText(mLanguageUtil.getString("setting_map"));
		sever_unit_tv.setText(mLanguageUtil.getString("setting_unit"));
		sever_node_tv.setText(mLanguageUtil.getString("common_server_node_text"));
		currentMapType.setText(mLanguageUtil.getString("current_map_type_google"));
		tvSwitchMap.setText(mLanguageUtil.getString("switch_map"));
		tvAppShare.setText(mLanguageUtil.getString("common_app_share"));
		tvAboutUs.setText(mLanguageUtil.getString("common_about_text"));
		tvClearCache.setText(mLanguageUtil.getString("common_clear_text"));
		tvNotificationItem.setText(mLanguageUtil.getString("common_msg_setting_text"));
		// The label loses a trailing version marker in any of three spellings, so for example
		// Current version: V becomes Current version, and the number itself goes into
		// version_show_tv.
		version_tv.setText(mLanguageUtil.getString("current_version").replace(": V", "").replace("V :","").replace(": v",""));
		tvNewVersion.setText(mLanguageUtil.getString("version_update"));
		 

		// 当前客户端版本号
		String versionName = null;
		// If the lookup fails, versionName stays null and the version row is left blank, since
		// TextView shows null as empty text.
		try {
			String packageName = getPackageManager()
					.getPackageInfo(getPackageName(), 0).packageName;
			versionName = 
					getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version_show_tv.setText(versionName);
		String s = new SPUtil(MainApplication.context).getString("FLAG","");
		// When the language text lookup yields nothing, the English word Language is shown
		// instead.
		if(mLanguageUtil.getString("common_language_text").equals("")){
			language_tv.setText("Language");
		}else{
			language_tv.setText(mLanguageUtil.getString("common_language_text"));
		}
		
		packgeNameList.contains(packageName);
		// value is assigned only after all five sizes are read, so an exception from any folder
		// leaves the displayed total at zero.
		long value = 0;
		mLoader = ImageLoader.getInstance();
		File diskcachedir = mLoader.getDiskCache().getDirectory();
		mRecordFile = new File(FileUtil.getExternalAppFilesPath() + C.FILE_PATH);
		try {
			long cache = FileSizeUtil.getFolderSize(new File(
					FileUtil.getExternalAppFilesPath() + C.CACHE_PATH));
			long video = FileSizeUtil.getFolderSize(new File(
					FileUtil.getExternalAppFilesPath() + C.VIDEO_DIR_PATH));
			long ftp = FileSizeUtil.getFolderSize(new File(
					FileUtil.getExternalAppFilesPath() + C.FTP_DIR));
			long image = FileSizeUtil.getFolderSize(diskcachedir);
			long record = FileSizeUtil.getFolderSize(mRecordFile);
			// Example: 3 MB of images, 1 MB of records and 2 MB across the other three folders add
			// up to 6 MB before FileSizeUtil formats it.
			value = image + record + cache + video + ftp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		mClearCache.setText(FileSizeUtil.getFormatSize(value));

		// Read here for the label and again when the switch dialog opens; the two item handlers of
		// that dialog write it.
		mSharedPreWebMap = getSharedPreferences("web_map_shared", MODE_PRIVATE);

		mIsShowWebMap = mSharedPreWebMap.getBoolean("is_show_web_map", false);
		// This overrides the Google label set earlier so the row reflects the stored choice; a
		// missing key counts as Google.
		if (mIsShowWebMap) {
			currentMapType.setText(mLanguageUtil.getString("current_map_type_h5"));
		} else {
			currentMapType.setText(mLanguageUtil.getString("current_map_type_google"));
		}
		setPrivacyPolic();
	}
	/**
	 * Turns the first occurrence of the privacy phrase and of the terms phrase inside the combined
	 * sentence into links; a phrase that does not occur stays plain text.
	 */
	private void setPrivacyPolic(){
		String strPrivacyPolicHtml = mLanguageUtil.getString("mine_setting_terms_and_privacy");
        String privacyPolicStr = mLanguageUtil.getString("login_register_agree_privacy_polic");
        String termsStr = mLanguageUtil.getString("login_register_agree_user_agreement");
		SpannableString spanPrivacyStr = new SpannableString(strPrivacyPolicHtml);
		// Example: in Read the Terms and the Privacy Policy, the privacy phrase starts at index
		// 23, so the span covers 23 to 37 with the end exclusive.
		if(strPrivacyPolicHtml != null && strPrivacyPolicHtml.length() > 0 && strPrivacyPolicHtml.indexOf(privacyPolicStr) >=0) {
			spanPrivacyStr.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.blue_new));
					ds.setUnderlineText(true);
				}
				public void onClick(View widget) {
                    Intent it = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
                    // termsorpolicy 2 asks PrivacyPolicyActivity for the privacy page; the terms
                    // link below passes 1.
                    it.putExtra("termsorpolicy",2);
                    startActivity(it);
				}
			}, strPrivacyPolicHtml.indexOf(privacyPolicStr), strPrivacyPolicHtml.indexOf(privacyPolicStr) + privacyPolicStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(strPrivacyPolicHtml != null && strPrivacyPolicHtml.length() > 0 && strPrivacyPolicHtml.indexOf(termsStr) >=0){
			spanPrivacyStr.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.blue_new));
					ds.setUnderlineText(true);
				}
				public void onClick(View widget) {
					Intent it = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
					it.putExtra("termsorpolicy",1);
					startActivity(it);
				}
			}, strPrivacyPolicHtml.indexOf(termsStr), strPrivacyPolicHtml.indexOf(termsStr) + termsStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// A transparent highlight keeps a tapped link from painting a background, and
		// LinkMovementMethod is needed for the ClickableSpans to receive taps at all.
		mPrivacyPolic.setHighlightColor(Color.TRANSPARENT);
		mPrivacyPolic.setText(spanPrivacyStr);
		mPrivacyPolic.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Settings is shown without a back button and with a localized title.
	 */
	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("common_setting_text"));
	}

	/**
	 * Every listed id routes here; each has its own case in the switch below.
	 */
	@OnClick({ R.id.setting_multilingual,
		    R.id.setting_unit_node,
			R.id.setting_about_about_layout,
			R.id.setting_about_clear_layout, R.id.setting_about_msg_layout,R.id.setting_about_share_layout,R.id.setting_about_layout,
			R.id.setting_sever_node,R.id.setting_map_layout,R.id.show_web_map_layout})
	public void onClick(View view) {
		switch (view.getId()) {
		    case R.id.setting_sever_node://服务节点
                // Items come from the node array, whose order 0 HK, 1 ME, 2 EU matches the URL
                // written in each case.
                final androidx.appcompat.app.AlertDialog.Builder nodeBuilder = new androidx.appcompat.app.AlertDialog.Builder(SettingActivity.this);
                nodeBuilder.setItems(node, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        node_tv.setText(node[which]);
                        switch (which) {
                            case 0:
                                new SPUtil(SettingActivity.this).putString("node", "https://app.node.example/");
                                break;
                            case 1:
                                new SPUtil(SettingActivity.this).putString("node", "https://mideast.node.example/");
                                break;
                            case 2:
                                new SPUtil(SettingActivity.this).putString("node", "https://eu.node.example/");
                                break;
                        }
                        // API_HOST is reloaded from the preference just written, so later requests
                        // and the version check URL use the new node; the login screen is opened
                        // afterwards.
                        Constant.API_HOST = new SPUtil(SettingActivity.this).getString("node", Constant.API_HOST);
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });
                nodeBuilder.show();
                break;
            case R.id.setting_unit_node://单位
                final androidx.appcompat.app.AlertDialog.Builder unitBuilder = new androidx.appcompat.app.AlertDialog.Builder(SettingActivity.this);
                unitBuilder.setItems(unit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen label string itself is persisted; initView later rebuilds the
                        // label from the mi and nmi flags of SharedPre instead.
                        unit_tv.setText(unit[which]);
                        SharedPre.getInstance(SettingActivity.this).saveUnit(unit[which]);

                    }
                });
                unitBuilder.show();
                break;
			case R.id.setting_multilingual:
				startActivity(MultilingualAvtivity.class);
				break;
			case R.id.setting_about_msg_layout:// 消息提醒
				startActivity(MessageSettingActivity.class);
				break;
			case R.id.setting_about_about_layout://关于我们
				startActivity(AboutActivity.class);
				break;

		case R.id.setting_about_clear_layout:// 清除缓存
			// show comes before setContentView because an AlertDialog installs its own window
			// content when shown, which would replace a layout set earlier.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.setting_clean_dialog);
			TextView confirm = (TextView) dialog.getWindow()
					.findViewById(R.id.tv_clean_confirm);
			TextView text = (TextView) dialog.getWindow().findViewById(R.id.notify_title);
			text.setText(mLanguageUtil.getString("setting_clear_cache_tips"));
			confirm.setText(mLanguageUtil.getString("common_text_OK"));
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Clears the image disk cache and empties the four folders counted in
					// initView; the folders remain, and the size label is set to zero without
					// recounting.
					mLoader.clearDiskCache();
					deleteFile(mRecordFile);
				    deleteFile(new File(FileUtil.getExternalAppFilesPath() + C.CACHE_PATH));
				    deleteFile(new File(FileUtil.getExternalAppFilesPath()	+ C.VIDEO_DIR_PATH));
					deleteFile(new File(FileUtil.getExternalAppFilesPath()	+ C.FTP_DIR));
					mClearCache.setText("0.00KB");
				}
			});
			TextView cancle = (TextView) dialog.getWindow().findViewById(
					R.id.tv_clean_cancle);
			cancle.setText(mLanguageUtil.getString("common_cancel_text"));
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.setting_about_layout://版本更新
			// A network state of 0 is treated as offline; otherwise the progress dialog stays up
			// until UpdateManager calls closeDialog.
			if (Functions.getNetworkState(this) == 0) {
				showToast(mLanguageUtil.getString("network_error_hint_phone"));
			} else {
				showProgressDialog(mLanguageUtil.getString("version_update"));
				versionUpdate();
			}
			break;
		case R.id.setting_map_layout://地图类型
			startActivity(ChooseMapActivity.class,1);
			break;
			case R.id.show_web_map_layout: {
				final com.fennovel.app.views.AlertDialog vDialog = new com.fennovel.app.views.AlertDialog(
						this);
				vDialog.setContentView(R.layout.switch_map_dialog);
				TextView title = (TextView) vDialog.findViewById(R.id.msg_title);
				title.setText(mLanguageUtil.getString("Switch_map_to"));
				mGoogleItem = (TextView) vDialog
						.findViewById(R.id.google_map_item);
				mGoogleItem.setText(mLanguageUtil.getString("current_map_type_google"));
				mH5Item = (TextView) vDialog.findViewById(R.id.h5_map_item);
				mH5Item.setText(mLanguageUtil.getString("current_map_type_h5"));
				// The flag is reread so the dialog reflects a choice made in an earlier dialog;
				// when H5 is stored, the selected and normal icons are swapped to mark it.
				mIsShowWebMap = mSharedPreWebMap.getBoolean("is_show_web_map",false);
				if (mIsShowWebMap) {
					Drawable drawableh5 = getResources().getDrawable(
							R.drawable.switch_map_selected);
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size first.
					drawableh5.setBounds(0, 0, drawableh5.getMinimumWidth(),
							drawableh5.getMinimumHeight());
					mH5Item.setCompoundDrawables(drawableh5, null, null, null);
					Drawable drawableGoogle = getResources().getDrawable(
							R.drawable.switch_map_normal);
					drawableGoogle.setBounds(0, 0, drawableGoogle.getMinimumWidth(),
							drawableGoogle.getMinimumHeight());
					mGoogleItem.setCompoundDrawables(drawableGoogle, null, null, null);
				}
				mGoogleItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vDialog.dismiss();
						// commit writes synchronously, so the next dialog and the next initView
						// read the new value.
						SharedPreferences.Editor editor = mSharedPreWebMap.edit();
						editor.putBoolean("is_show_web_map", false);
						editor.commit();
						currentMapType.setText(mLanguageUtil.getString("current_map_type_google"));
					}
				});
				mH5Item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vDialog.dismiss();
						SharedPreferences.Editor editor = mSharedPreWebMap.edit();
						editor.putBoolean("is_show_web_map", true);
						editor.commit();
						currentMapType.setText(mLanguageUtil.getString("current_map_type_h5"));
					}
				});
				vDialog.show();
			}
				break;
		case R.id.setting_about_share_layout: {


				// Google map builds and the package named by QQT_PACKAGENAME use the system
				// chooser with the share URL as plain text; baidu builds use the ShareSDK dialog;
				// any other map type shares nothing.
				if (Constant.MAP_TYPE.equalsIgnoreCase("google")
						|| QQT_PACKAGENAME.equals(packageName)) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,mLanguageUtil.getString("my_share"));
				intent.putExtra(Intent.EXTRA_TEXT, Constant.SHARE_URL);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, mLanguageUtil.getString("my_share")));
			}else if(Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
				openShareWindow();
			}
			
		}
		break;
		}
	}
	
	/**
	 * The check URL is built from the current API_HOST, so it follows the node dialog's choice;
	 * the localized texts and the close callback are set before checkUpdate starts, and 1 selects
	 * the dialog type.
	 */
	private void versionUpdate() {
		try {
			String packageName = MainApplication.getInstance().getPackageManager()
					.getPackageInfo(getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String checkUrl = Constant.API_HOST + "maintain/checkAppVersion?appName=solid&plat=android"  ;
		UpdateManager updateManager = new UpdateManager(this,this);
		//设置提示的文字
		updateManager.mStringMap = upDateStringMap;
		updateManager.setStopDialog(this);
		//对话框类型
		updateManager.checkUpdate(checkUrl, 1);
	}
	/**
	 * Each key is both the lookup name in LanguageUtil and the key UpdateManager receives in its
	 * string map.
	 */
	private void initUpdateString(){
		LanguageUtil languageUtil = LanguageUtil.getInstance();
		upDateStringMap.put("versionUpdateTitle",languageUtil.getString("versionUpdateTitle"));
		upDateStringMap.put("versionGprsCondition",languageUtil.getString("versionGprsCondition"));
		upDateStringMap.put("versionUpdateNow",languageUtil.getString("versionUpdateNow"));
		upDateStringMap.put("versionNotNow",languageUtil.getString("versionNotNow"));
		upDateStringMap.put("versionIgnore",languageUtil.getString("versionIgnore"));
		upDateStringMap.put("common_cancel_text",languageUtil.getString("common_cancel_text"));
		upDateStringMap.put("version_common_downloading",languageUtil.getString("version_common_downloading"));
		upDateStringMap.put("version_common_wait",languageUtil.getString("version_common_wait"));
		upDateStringMap.put("version_common_hide",languageUtil.getString("version_common_hide"));
		upDateStringMap.put("download_finish",languageUtil.getString("download_finish"));
		upDateStringMap.put("version_is_latest",languageUtil.getString("version_is_latest"));
		upDateStringMap.put("version_operation_failed",languageUtil.getString("version_operation_failed"));
		upDateStringMap.put("app_version",languageUtil.getString("app_version"));
	}

	// Deletes files recursively; directories themselves are kept
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				// listFiles can return null for a directory that cannot be read, and then nothing
				// inside it is removed.
				if(files!=null){
					for (int i = 0; i < files.length; i++) {
						this.deleteFile(files[i]);
					}
				}
			}
		}
	}

	/**
	 * Sums the sizes of all files under f by recursing into subfolders; f must be a listable
	 * directory, because its listing is indexed directly.
	 */
	private static long getFileSizes(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * Size is taken from the stream's available byte count; a missing file is created empty and
	 * counts as 0.
	 */
	private static long getFileSize(File f) throws Exception {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			size = fis.available();
		} else {
			f.createNewFile();
		}
		return size;
	}
	/**
	 * Index order matters: the node dialog maps positions 0 to 2 to URLs, and initView maps map
	 * options 1 and 2 to the first two map labels and anything else to the third.
	 */
	String[] node = { "HK", "ME (Middle East)", "EU" };
	String[] unit = { "km,km/h", "mi,mph", "nmi,knot" };
	String[] map_type = { mLanguageUtil.getString("navagation_google_map"),
			mLanguageUtil.getString("navagation_baidu_map"),
			"Here Map" };

	
	
	
    /**
     * Builds the ShareSDK dialog; each item carries an ItemText label, matched against localized
     * names to pick a platform, or to copy the share URL when it is the copy label.
     */
    private void openShareWindow(){

		shareDialog = new ShareDialog(this);
		shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {
				HashMap<String, Object> shareMap = (HashMap<String, Object>) parent.getItemAtPosition(pos);
				// Every platform shares the same web-page parameters, except that Weibo then has
				// its text replaced by the bare share URL.
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(mLanguageUtil.getString("my_share_app"));
				sp.setText(mLanguageUtil.getString("my_app_download"));
				sp.setUrl(Constant.SHARE_URL);
				sp.setTitleUrl(Constant.SHARE_URL);
				sp.setImagePath(Functions.getIconPath(SettingActivity.this,	"shareIcon.png"));
				sp.setShareType(Platform.SHARE_WEBPAGE);
				if (shareMap.get("ItemText").equals(mLanguageUtil.getString("copy"))) {
					String msg = Constant.SHARE_URL;
					ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(ClipData.newPlainText("text", msg));
					showToast(mLanguageUtil.getString("copy_succ"));
				} else {
					Platform plat = null;
					if (shareMap.get("ItemText").equals(mLanguageUtil.getString("wechat"))) {
						plat = ShareSDK.getPlatform(Wechat.NAME);

					} else if (shareMap.get("ItemText").equals(mLanguageUtil.getString("friend"))) {
						plat = ShareSDK.getPlatform(WechatMoments.NAME);

					} else if (shareMap.get("ItemText").equals("QQ")) {
						plat = ShareSDK.getPlatform(QQ.NAME);

					} else if (shareMap.get("ItemText").equals(mLanguageUtil.getString("qzone"))) {
						plat = ShareSDK.getPlatform(QZone.NAME);

					} else if (shareMap.get("ItemText").equals(mLanguageUtil.getString("weibo"))) {
						plat = ShareSDK.getPlatform(SinaWeibo.NAME);
						sp.setText(Constant.SHARE_URL);
					}
					// Registering this activity routes the share result to onCancel, onComplete or
					// onError.
					plat.setPlatformActionListener(SettingActivity.this);
					plat.share(sp);
				}
				// The dialog closes after any item, whether it copied or shared.
				shareDialog.dismiss();
			}
		});
	}
	
	/**
	 * Share callbacks post result codes here; the handler is created with the activity, so toasts
	 * run on the main thread's looper. Codes: 5 cancelled, 2 to 4 per-platform success, 6 failure,
	 * and 1 shows nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				showToast(mLanguageUtil.getString("cancle_share"));
				break;
			case 1:
				break;
			case 2:
				showToast(mLanguageUtil.getString("wechat_share_succ"));
				break;
			case 4:
				showToast(mLanguageUtil.getString("qq_share_succ"));
				break;
			case 3:
				showToast(mLanguageUtil.getString("friend_share_succ"));
				break;
			case 6:
				showToast(mLanguageUtil.getString("share_fail"));
				break;

			}
		}
	};

	@Override
	public void onCancel(Platform plat, int action) {
		// Cancelling a Weibo share shows no toast; the platform is matched by identity against the
		// ShareSDK instance.
		if (plat == ShareSDK.getPlatform(SinaWeibo.NAME)) {
		} else {
			handler.sendEmptyMessage(5);
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> result) {
		// Weibo and Wechat completions post code 1, which the handler ignores; Moments posts 3 and
		// QQ posts 4; other platforms post nothing.
		if (plat.getName().equals(SinaWeibo.NAME)) {
			handler.sendEmptyMessage(1);
		} else if (plat.getName().equals(Wechat.NAME)) {
			handler.sendEmptyMessage(1);
		} else if (plat.getName().equals(WechatMoments.NAME)) {
			handler.sendEmptyMessage(3);
		} else if (plat.getName().equals(QQ.NAME)) {
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable error) {
		error.printStackTrace();
		// The error text rides along as msg.obj, while the handler shows a fixed failure message
		// for code 6.
		Message msg = new Message();
		msg.what = 6;
		msg.obj = error.getMessage();
		handler.sendMessage(msg);
	}

	@Override
	public void closeDialog() {
		closeProgressDialog();
	}

    /**
     * Reads the installed versionName and hands it to ForceUpdateAsync; the package lookup must
     * succeed, as packageInfo is used right after the try.
     */
    public void forceUpdate(){
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersion = packageInfo.versionName;
        new ForceUpdateAsync(currentVersion,this).execute();
    }

	/**
	 * Builds the public store page address for this package and checks it against the installed
	 * versionName in the background.
	 */
	private void checkUpdateApp() {
		try {
			String id = getPackageName();
			String urlString = "https://play.google.com/store/apps/details?id=" + id;
			PackageInfo packageInfo = getPackageManager().getPackageInfo(id, 0);

			new CheckVersionAsyncTask(this, packageInfo.versionName).execute(urlString);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A market scheme URI opens this app's listing in a store app.
	 */
	private void updateApp() {
		String id = getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + id));
		startActivity(intent);
	}


    /**
     * Its background step returns an empty JSON object; onPostExecute opens the store listing only
     * when latestVersion is set and differs from currentVersion ignoring case, and the context is
     * an activity that is neither SplashActivity nor finishing.
     */
    public class ForceUpdateAsync extends AsyncTask<String, String, JSONObject> {

		private String latestVersion;
		private String currentVersion;
		private Context context;

		public ForceUpdateAsync(String currentVersion, Context context){
			this.currentVersion = currentVersion;
			this.context = context;
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			return new JSONObject();
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			if(latestVersion!=null){
				if(!currentVersion.equalsIgnoreCase(latestVersion)){
					// The context is cast to Activity here, so it must be one when this branch is
					// reached.
					if(!(context instanceof SplashActivity)) {
						if (!((Activity) context).isFinishing()) {
							showForceUpdateDialog();
						}
					}
				}
			}
			super.onPostExecute(jsonObject);
		}

		public void showForceUpdateDialog(){
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		}
	}

	/**
	 * Fetches the store page, takes the last softwareVersion value on it, and reports whether that
	 * version sorts after oldVersion.
	 */
	public class CheckVersionAsyncTask extends AsyncTask<String, Void, Boolean> {
		String currentVersion;
		String oldVersion;
		Context context;

		/**
		 * oldVersion is the installed versionName; currentVersion starts null and is filled from
		 * the page.
		 */
		public CheckVersionAsyncTask(Context context , String oldVersion){
			this.context = context;
			this.oldVersion = oldVersion;
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			boolean needUpdate = false;
			String url = urls[0];
			// The page is requested with a POST through AndroidHttpClient, which needs an explicit
			// close, done in the finally block.
			HttpPost request = new HttpPost(url);
			AndroidHttpClient mCient = AndroidHttpClient.newInstance("android");

			BufferedReader reader = null;
			try {

				HttpResponse response = mCient.execute(request);

				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = "";
				String content = "";
				// Matches softwareVersion in quotes, skips non-word characters such as quote,
				// colon and space, then captures digits and dots, so a line holding
				// "softwareVersion": "3.2.1" yields 3.2.1; a later match replaces an earlier one.
				String regex = "\"softwareVersion\"\\W*([\\d\\.]+)";
				Pattern pattern = Pattern.compile(regex);
				while ((line = reader.readLine()) != null) {
					Matcher matcher = pattern.matcher(line);
					if (matcher.find()) {
						Log.v("ids","ver.:"+matcher.group(1));
						currentVersion = matcher.group(1);
					}
					content += line;
				}

				// String compareTo goes character by character: 2.1 against 2.0 first differs at
				// the last digit and gives a positive result, so needUpdate becomes true; equal
				// strings give 0 and no update.
				if(currentVersion.compareTo(oldVersion)>0) {
					needUpdate = true;
				}
				Log.v("ids", content);
				return needUpdate;


			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Log.v("ids","close reader");
				try {
					if (reader != null){
						reader.close();
					}
					if(mCient != null) {
						mCient.close();
					}
				}catch (IOException e){
					e.printStackTrace();
				}
			}
			return needUpdate;
		}



		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// A true result opens the store listing through updateApp and then shows a toast.
			if(aBoolean){
				updateApp();
				showToast("***********");
			}
		}
	}
}
