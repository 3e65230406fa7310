/*
 * Settings screen where the user picks a map provider (Google, Baidu or HERE) and an
 * address-parsing provider (HERE or Google), and enters a Google key. initView reads the stored
 * options from SharedPre and shows the matching check icons. Row clicks in onClick change only the
 * icons and the pending choice in witch. The navigation bar's save button turns witch into
 * saveMapoption/saveParseaddressoption values and restarts the app. The activity is registered on
 * the default EventBus from onCreate to onDestroy so that onEventMainThread can receive
 * getGoogleKey results.
 */
package com.fennovel.app.modules.setting;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CheckForm;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.CustomDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_choose_map)
public class ChooseMapActivity extends BaseActivity {
	@ViewInject(R.id.Reverse_Geocoding_tv)
	TextView Reverse_Geocoding_tv;
	@ViewInject(R.id.choose_google_map_icon)
	ImageView choose_google_map_icon;
	@ViewInject(R.id.choose_baidu_map_icon)
	ImageView choose_baidu_map_icon;
	@ViewInject(R.id.choose_here_map_icon)
	ImageView choose_here_map_icon;
	@ViewInject(R.id.pasrse_adress_here_map_icon)
	ImageView pasrse_adress_here_map_icon;
	@ViewInject(R.id.pasrse_adress_google_map_icon)
	ImageView pasrse_adress_google_map_icon;
	@ViewInject(R.id.edit_key)
	TextView edit_key;
	@ViewInject(R.id.pasrse_adress_google_map_tv)
	TextView pasrse_adress_google_map_tv;
	@ViewInject(R.id.pasrse_adress_here_map_tv)
	TextView pasrse_adress_here_map_tv;
	@ViewInject(R.id.baidu_map_tv)
	TextView baidu_map_tv;
	@ViewInject(R.id.google_map_tv)
	TextView google_map_tv;
	@ViewInject(R.id.here_map_tv)
	TextView here_map_tv;
	@ViewInject(R.id.remark_tv)
	TextView remark_tv;
	@ViewInject(R.id.pasrse_adress_google_map_layout)
	RelativeLayout pasrse_adress_google_map_layout;
	@ViewInject(R.id.pasrse_adress_here_map_layout)
	RelativeLayout pasrse_adress_here_map_layout;
	/**
	 * Set each time setEdit_key builds its dialog; the dialog's OK listener reads it later to get
	 * the typed key.
	 */
	EditText vEdit;
	/**
	 * Pending choice from the last row click: 0 Google map, 1 Baidu map, 2 HERE parsing, 3 Google
	 * parsing, 4 HERE map. At -1 no row was clicked, so save writes nothing and only restarts the
	 * app.
	 */
	int witch=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration must be matched by the unregister in onDestroy, or the bus keeps delivering
		// to a destroyed activity.
		EventBus.getDefault().register(this);
		initView();
	}
	
	/**
	 * 标题
	 */
	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(mLanguageUtil.getString("setting_map"));
		getNavigation().setShowRightButton(true);
		getNavigation().getRightButton().setText(mLanguageUtil.getString("common_save_text"));
		getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Map options are 1 Google, 2 Baidu, 3 HERE; parse options are 1 HERE, 2 Google.
				// For example, Baidu clicked (witch 1) saves map 2 and parse 1.
				if(witch==0){

						SharedPre.getInstance(ChooseMapActivity.this).saveMapoption(1);
						SharedPre.getInstance(ChooseMapActivity.this).saveParseaddressoption(1);
					
				}else if(witch==1){

						SharedPre.getInstance(ChooseMapActivity.this).saveMapoption(2);
						SharedPre.getInstance(ChooseMapActivity.this).saveParseaddressoption(1);

				}
				else if(witch==2){
					
							// Parsing choices keep the map choice shown on screen: a visible
							// Google icon saves map 1; any other state saves 2. For example, witch
							// 3 with the Google icon visible saves map 1 and parse 2.
							if(choose_google_map_icon.getVisibility()==View.VISIBLE){
								SharedPre.getInstance(ChooseMapActivity.this).saveMapoption(1);
							}else{
								SharedPre.getInstance(ChooseMapActivity.this).saveMapoption(2);
							}
						SharedPre.getInstance(ChooseMapActivity.this).saveParseaddressoption(1);
					
				}
				else if(witch==3){

							if(choose_google_map_icon.getVisibility()==View.VISIBLE){
								SharedPre.getInstance(ChooseMapActivity.this).saveMapoption(1);
							}else{
								SharedPre.getInstance(ChooseMapActivity.this).saveMapoption(2);
							}
						SharedPre.getInstance(ChooseMapActivity.this).saveParseaddressoption(2);

				}
                else if(witch==4){

                    SharedPre.getInstance(ChooseMapActivity.this).saveMapoption(3);
                    SharedPre.getInstance(ChooseMapActivity.this).saveParseaddressoption(1);

                }
                // Runs on every save press, including when witch is still -1, so the stored
                // options take effect after the restart.
                MainApplication.getInstance().resartApp();
			}
		});
	}

	private void initView() {
		Drawable drawable= getResources().getDrawable(R.drawable.edit_key);
		drawable.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
		edit_key.setCompoundDrawablesRelative(null, null, drawable, null);
		google_map_tv.setText(mLanguageUtil.getString("navagation_google_map"));
		baidu_map_tv.setText(mLanguageUtil.getString("navagation_baidu_map"));
		pasrse_adress_here_map_tv.setText(mLanguageUtil.getString("setting_map_parse_here"));
		pasrse_adress_google_map_tv.setText(mLanguageUtil.getString("setting_map_parse_google"));
		remark_tv.setText(mLanguageUtil.getString("setting_map_parse_tips"));

		if(SharedPre.getInstance(this).getGoogleKey().equals("")){
			edit_key.setText("");
		}else{
			// Masks the stored key as "(" + first five chars + "***" + last five chars + ")". This
			// needs a key of at least five characters; keys saved through the dialog have at least
			// 39.
			edit_key.setText("("+SharedPre.getInstance(this).getGoogleKey().substring(0,5)
					+ "***" +SharedPre.getInstance(this).getGoogleKey().substring(SharedPre.getInstance(this).getGoogleKey().length()-5,SharedPre.getInstance(this).getGoogleKey().length())+")");
		}
		// When the global key length is 39 or more, the key entry row is hidden and the key cannot
		// be edited from this screen.
		if(GlobalData.googlekeylength >=39){
			edit_key.setVisibility(View.GONE);
		}
		Reverse_Geocoding_tv.setText(mLanguageUtil.getString("setting_map_reverse_geocoding"));

		/*
		 * mapoption：1-Google，2-百度，其他-HERE
		 * parseaddressoption：1-HERE，其他-Google
		 */
		if (SharedPre.getInstance(this).getMapoption() == 1) {
			// Only the Google map shows the Google parsing row and its remark; for Baidu and other
			// values that row is GONE, which also blocks the HERE parsing row in onClick.
			pasrse_adress_google_map_layout.setVisibility(View.VISIBLE);
			remark_tv.setVisibility(View.VISIBLE);
            choose_google_map_icon.setVisibility(View.VISIBLE);
            choose_baidu_map_icon.setVisibility(View.INVISIBLE);

		} else if (SharedPre.getInstance(this).getMapoption() == 2) {
			pasrse_adress_google_map_layout.setVisibility(View.GONE);
			remark_tv.setVisibility(View.GONE);
            choose_google_map_icon.setVisibility(View.INVISIBLE);
            choose_baidu_map_icon.setVisibility(View.VISIBLE);

		} else {
			pasrse_adress_google_map_layout.setVisibility(View.GONE);
			remark_tv.setVisibility(View.GONE);
                choose_google_map_icon.setVisibility(View.INVISIBLE);
			choose_baidu_map_icon.setVisibility(View.INVISIBLE);
            choose_here_map_icon.setVisibility(View.VISIBLE);
		}


		// Any parse option other than 1, including unset values, shows the Google parsing tick.
		if (SharedPre.getInstance(this).getParseaddressoption() ==1) {
			pasrse_adress_here_map_icon.setVisibility(View.VISIBLE);
			pasrse_adress_google_map_icon.setVisibility(View.INVISIBLE);

		} else{
			pasrse_adress_here_map_icon.setVisibility(View.INVISIBLE);
			pasrse_adress_google_map_icon.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Success with code 0 switches parsing to Google, stores the key from the event payload and
	 * restarts the app. A nonzero code shows the RetCode message. The failure flag shows a generic
	 * error. Both the success and failure flags close the progress dialog.
	 */
	public void onEventMainThread(EventBusModel event) {
		if (event.flag.equals(C.message.getSuccessFlag("getGoogleKey"))) {
			closeProgressDialog();
			if (event.getCode() == 0) {
				pasrse_adress_here_map_icon.setVisibility(View.INVISIBLE);
				pasrse_adress_google_map_icon.setVisibility(View.VISIBLE);
				SharedPre.getInstance(this).saveParseaddressoption(2);
				SharedPre.getInstance(this).saveGoogleKey(event.getData().getData().toString());
                MainApplication.getInstance().resartApp();
			} else {
				showToast(RetCode.getCodeMsg(getApplicationContext(), event.getCode()));
			}
		} else if (event.flag.equals(C.message.getFailureFlag("getGoogleKey"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
			closeProgressDialog();
		}
	};
	/**
	 * These clicks only update icons and witch; nothing is persisted until the save button is
	 * pressed.
	 */
	@OnClick({ R.id.google_map_layout, R.id.baidu_map_layout,  R.id.pasrse_adress_google_map_layout,R.id.here_map_layout,
			R.id.pasrse_adress_here_map_layout, R.id.edit_key })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.google_map_layout:
			witch = 0;
			choose_google_map_icon.setVisibility(View.VISIBLE);
			choose_baidu_map_icon.setVisibility(View.INVISIBLE);
            choose_here_map_icon.setVisibility(View.INVISIBLE);
			// Choosing the Google map shows the Google parsing row again and resets the parsing
			// tick to HERE, matching witch 0, which saves parse option 1.
			pasrse_adress_google_map_layout.setVisibility(View.VISIBLE);
			remark_tv.setVisibility(View.VISIBLE);
			pasrse_adress_here_map_icon.setVisibility(View.VISIBLE);
			pasrse_adress_google_map_icon.setVisibility(View.INVISIBLE);
			break;
		case R.id.baidu_map_layout:
			witch = 1;
			choose_google_map_icon.setVisibility(View.INVISIBLE);
            choose_baidu_map_icon.setVisibility(View.VISIBLE);
            choose_here_map_icon.setVisibility(View.INVISIBLE);
            // Hiding the Google parsing row makes later clicks on the HERE parsing row return
            // early.
            pasrse_adress_google_map_layout.setVisibility(View.GONE);
			remark_tv.setVisibility(View.GONE);
			pasrse_adress_here_map_icon.setVisibility(View.VISIBLE);
			pasrse_adress_google_map_icon.setVisibility(View.INVISIBLE);

			break;
	     case R.id.here_map_layout:
				witch =4;
				choose_google_map_icon.setVisibility(View.INVISIBLE);
				choose_baidu_map_icon.setVisibility(View.INVISIBLE);
	            choose_here_map_icon.setVisibility(View.VISIBLE);
	            pasrse_adress_google_map_layout.setVisibility(View.GONE);
				remark_tv.setVisibility(View.GONE);
				pasrse_adress_here_map_icon.setVisibility(View.VISIBLE);
				pasrse_adress_google_map_icon.setVisibility(View.INVISIBLE);
				break;
		case R.id.edit_key:
			setEdit_key();
			break;
		case R.id.pasrse_adress_google_map_layout:
			// Google parsing can be chosen only after a key has been stored; otherwise the click
			// is ignored and witch is unchanged.
			if(SharedPre.getInstance(this).getGoogleKey().equals("")){
				return;
			}
			witch = 3;
			pasrse_adress_here_map_icon.setVisibility(View.INVISIBLE);
			pasrse_adress_google_map_icon.setVisibility(View.VISIBLE);

			break;
		case R.id.pasrse_adress_here_map_layout:
			// HERE parsing is selectable only while the Google parsing row is visible, that is,
			// while the Google map is the shown choice.
			if(pasrse_adress_google_map_layout.getVisibility()==View.GONE){
				return;
			}
			witch = 2;
			pasrse_adress_here_map_icon.setVisibility(View.VISIBLE);
			pasrse_adress_google_map_icon.setVisibility(View.INVISIBLE);
			break;

		}
	}

	/**
	 * google 输入
	 */
	private void setEdit_key() {
		// The dialog is prefilled with the stored key. Its OK button saves the input, Cancel
		// dismisses, and the clean action empties the input field.
		final CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(mLanguageUtil.getString("setting_map_input_google"))
		.setMessage(SharedPre.getInstance(this).getGoogleKey())
		.setNegativeButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Input shorter than 39 characters is ignored: the dialog stays open and the
				// stored key and masked label are unchanged.
				if(!CheckForm.getInstance().isEmpty(vEdit) && vEdit.getText().toString().length()>=39){
					SharedPre.getInstance(ChooseMapActivity.this).saveGoogleKey(vEdit.getText().toString());
					edit_key.setText("("+SharedPre.getInstance(ChooseMapActivity.this).getGoogleKey().substring(0,5)
							+ "***" +SharedPre.getInstance(ChooseMapActivity.this).getGoogleKey().substring(SharedPre.getInstance(ChooseMapActivity.this).getGoogleKey().length()-5,SharedPre.getInstance(ChooseMapActivity.this).getGoogleKey().length())+")");
					dialog.dismiss();
				}
			}
		}).setPositiveButton(mLanguageUtil.getString("common_cancel_text"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setContentClean(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText message = (EditText) customBuilder.layout.findViewById(R.id.message);
				message.setText("");
			}
		});
		CustomDialog dialog = customBuilder.create();

		// Looked up after create() and kept in the field so the OK listener, which runs later,
		// reads the same view the user types in.
		vEdit = (EditText) customBuilder.layout.findViewById(R.id.message);
        setEditTextInhibitInputSpace(vEdit);
		final TextView tv = (TextView) customBuilder.layout.findViewById(R.id.negativeButton);
		// The gray or blue OK text only hints whether the 39-character minimum is met; the real
		// check is in the OK listener. afterTextChanged keeps the colour in step with typing.
		if(SharedPre.getInstance(this).getGoogleKey().equals("")|| SharedPre.getInstance(this).getGoogleKey().length()<39){
			tv.setTextColor(getResources().getColor(R.color.common_gray));
		}else{
			tv.setTextColor(getResources().getColor(R.color.gray_blue_selector));
		}
		vEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()<39){
					tv.setTextColor(getResources().getColor(R.color.common_gray));
				}else {
					tv.setTextColor(getResources().getColor(R.color.gray_blue_selector));
				}
			}
		});
		dialog.show();


	}


	/**
	 * 退出当前页面后 取消注册事件
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

    /**
     * Blocks typed spaces in the given field; it is used on the key input.
     */
    public static void setEditTextInhibitInputSpace(EditText editText){

        InputFilter filter=new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // An insertion equal to a single space is replaced by empty text and dropped.
                // Returning null accepts any other insertion unchanged, so a longer pasted string
                // that contains spaces is not equal to " " and passes.
                if (source.equals(" ")){
                    return "";
                }

                return null;
            }
        };

        // setFilters replaces the whole filter array, so any filters the field already had, such
        // as a max length from XML, no longer apply.
        editText.setFilters(new InputFilter[]{filter});
    }

}
