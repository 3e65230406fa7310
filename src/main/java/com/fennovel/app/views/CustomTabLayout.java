/*
 * Four check boxes act as a tab bar for a ViewPager: all, online, offline and activation, mapped
 * to pages 0 to 3, with captions from LanguageUtil. Each constructor inflates
 * common_custom_tablayout into this view, and xUtils ViewUtils.inject binds the four fields and
 * routes their clicks to onClick. A click checks only the tapped box and moves the pager to its
 * page. selectTab changes only the check states. setViewPager must be called before any click or
 * toFirstTab, because both read mViewPager.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CustomTabLayout extends LinearLayout implements View.OnClickListener {

	@ViewInject(R.id.cb_tb_all) 
	private CheckBox mAll;

	@ViewInject(R.id.cb_tb_online) 
	private CheckBox mOnline;

	@ViewInject(R.id.cb_tb_offline) 
	private CheckBox mOffline;
	@ViewInject(R.id.cb_tb_activation)
	private CheckBox mActivation;
	/**
	 * This is null until setViewPager is called.
	 */
	private ViewPager mViewPager;
	private Context mContext;
	
	public CustomTabLayout(Context context) {
		super(context);
		this.mContext = context;
		initViews(context);
	}
	
	public CustomTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initViews(context);
	}
	
	public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.common_custom_tablayout, this);
		// Injection has to follow the inflate, because the annotated ids are looked up among the
		// children just added to this view.
		ViewUtils.inject(this);
		mAll.setText(LanguageUtil.getInstance().getString("main_list_title_all"));
		mOnline.setText(LanguageUtil.getInstance().getString("main_list_title_on"));
		mOffline.setText(LanguageUtil.getInstance().getString("main_list_title_off"));
		mActivation.setText(LanguageUtil.getInstance().getString("main_list_title_active"));
	}

	
	public void setViewPager(ViewPager viewPager) {
		this.mViewPager = viewPager;
	}
	
	/**
	 * Indexes outside 0 to 3 are ignored.
	 */
	public void setTabText(int index, String text) {
		switch (index) {
		case 0:
			mAll.setText(text);
			break;
		case 1:
			mOnline.setText(text);
			break;
		case 2:
			mOffline.setText(text);
			break;
		case 3:
			mActivation.setText(text);
			break;
		}
	}

	
	/**
	 * Only the check states change here; the pager is not touched, and indexes outside 0 to 3 do
	 * nothing.
	 */
	public void selectTab(int index) {
		switch (index) {
		case 0:
			mAll.setChecked(true);
			mOnline.setChecked(false);
			mOffline.setChecked(false);
			mActivation.setChecked(false);
			break;
		case 1:
			mOnline.setChecked(true);
			mAll.setChecked(false);
			mOffline.setChecked(false);
			mActivation.setChecked(false);
			break;
		case 2:
			mOffline.setChecked(true);
			mAll.setChecked(false);
			mOnline.setChecked(false);
			mActivation.setChecked(false);
			break;
			case 3:
				mActivation.setChecked(true);
				mAll.setChecked(false);
				mOnline.setChecked(false);
				mOffline.setChecked(false);
				break;
		}
	}



	@OnClick({R.id.cb_tb_all, R.id.cb_tb_online, R.id.cb_tb_offline,R.id.cb_tb_activation})
	@Override
	public void onClick(View v) {
		// A check box toggles itself when tapped. Each case therefore sets the tapped box to
		// checked again and clears the other three, so tapping the current tab a second time
		// leaves it checked.
		switch (v.getId()) {
		case R.id.cb_tb_all:
			mAll.setChecked(true);
			mOnline.setChecked(false);
			mOffline.setChecked(false);
			mActivation.setChecked(false);
			// Moving only when the page differs avoids a redundant setCurrentItem on a repeated
			// tap.
			if (mViewPager.getCurrentItem() != 0) {
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.cb_tb_online:
			mOnline.setChecked(true);
			mAll.setChecked(false);
			mOffline.setChecked(false);
			mActivation.setChecked(false);
			if (mViewPager.getCurrentItem() != 1) {
				mViewPager.setCurrentItem(1);
			}
			break;
		case R.id.cb_tb_offline:
			mOffline.setChecked(true);
			mAll.setChecked(false);
			mOnline.setChecked(false);
			mActivation.setChecked(false);
			if (mViewPager.getCurrentItem() != 2) {
				mViewPager.setCurrentItem(2);
			}
			break;
		case R.id.cb_tb_activation:
			mActivation.setChecked(true);
			mAll.setChecked(false);
			mOnline.setChecked(false);
			mOffline.setChecked(false);
			if (mViewPager.getCurrentItem() != 3) {
				mViewPager.setCurrentItem(3);
			}
			break;
		}
	}
	/**
	 * tab歸位
	 */
	public void toFirstTab(){
		// Only the pager moves here; the check boxes keep their current state unless selectTab(0)
		// is also called.
		if (mViewPager.getCurrentItem() != 0) {
			mViewPager.setCurrentItem(0);
		}
	}
}
