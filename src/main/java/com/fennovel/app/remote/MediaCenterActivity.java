/*
 * Shows the media centre for one device: onCreate copies the intent extras into fields, most of
 * them static so the photo and video fragments and later instances share them, then builds the
 * navigation bar and a two-page pager. initNavigationBar picks between the full remote/local media
 * centre and a plain photo/video title, depending on whether a createTime extra was passed.
 * Tapping live video checks status, IMEI and network state, then requests the playback file list
 * through mSProxy. The reply comes back over EventBus to onEventMainThread, which opens
 * VideoPlaybackActivity. Each navigation path first calls removeDeleteModel so neither fragment is
 * left in selection mode.
 */
package com.fennovel.app.remote;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.ListFragment;
import com.fennovel.app.modules.device.adapter.MediaCenterPagerAdapter;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.seekbar.SignSeekBar;
import com.fennovel.map.action.NetUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 远程媒体中心
 *
 */
@ContentView(R.layout.activity_media_center)
public class MediaCenterActivity extends BaseActivity {

    /**
     * Fields declared static are shared by every instance of this activity, and each new injection
     * replaces the views held here.
     */
    @ViewInject(R.id.ll_tab_layout)
    private LinearLayout ll_tab_layout;
    @ViewInject(R.id.tab_bar)
    private TabLayout mTabLayout;
    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;
    @ViewInject(R.id.remote_video_layout)
    public static ImageView remote_video_layout;
    @ViewInject(R.id.remote_photo_layout)
    public static ImageView remote_photo_layout;
    @ViewInject(R.id.real_time_video_layout)
    private ImageView real_time_video_layout;
    @ViewInject(R.id.real_time_video_tv)
    private TextView real_time_video_tv;
    @ViewInject(R.id.remote_video_tv)
    public static TextView remote_video_tv;
    @ViewInject(R.id.remote_photo_tv)
    public static TextView remote_photo_tv;
    /**
     * Starts empty and is overwritten from the "imei" extra, which may be null when the extra is
     * absent, so onClick checks both null and empty.
     */
    public static String mImei = "";
    public static String hasCamera;
    private AlertDialog mAlertDialog;
    private MediaCenterPagerAdapter mPagerAdapter;
    public final static int REQUESTCODE = 101;//页面跳转标识符
    public static String flag = "1";//文件列表标识符 0为本地，1为远程
    /**
     * mPaths holds the raw list from the last reply, and mFiles is the copy without blank entries
     * that is passed to playback.
     */
    private ArrayList<String> mFiles = new ArrayList<String>();
    private ArrayList<String> mPaths = new ArrayList<String>();
    /**
     * Read from the "status" extra; onClick treats "0" as offline and calls equals on it, so it
     * must be non-null by then.
     */
    public static String status;
    /**
     * A null value selects the full media centre layout in initNavigationBar, which then replaces
     * it with "".
     */
    public static String createTime;
    /**
     * Only the value "1" makes requestFileList ask for channel "2"; null or any other value sends
     * an empty channel.
     */
    public static String cameraSwitch;
    public static String mMcType;
    public static String mHasFJc400sFlag;
    private String mDeviceName;
    private String mTripFlag;
    @ViewInject(R.id.container)
    public static LinearLayout container;
    @ViewInject(R.id.dialog)
    public static ViewGroup mDialog;
    @ViewInject(R.id.external_camera)
    public static CheckBox external;
    @ViewInject(R.id.external_camera_text)
    public static TextView external_text;
    @ViewInject(R.id.external_camera_press)
    public static ImageView external_press;
    @ViewInject(R.id.internal_camera_text)
    public static TextView internal_text;
    @ViewInject(R.id.affirm)
    public static Button affirm;

    @ViewInject(R.id.cancel)
    public static Button cancel;
    @ViewInject(R.id.internal_camera_press)
    public static ImageView internal_press;
    @ViewInject(R.id.internal_camera)
    public static CheckBox mInteriorTv;
    @ViewInject(R.id.time_sb)
    public static SignSeekBar mTimeSb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // getExtras() is assumed non-null, while each individual extra may be missing and then
        // reads as null.
        status = getIntent().getExtras().getString("status");
        mImei = getIntent().getExtras().getString("imei");
        hasCamera = getIntent().getExtras().getString("hasCamera");//是否有摄像头
        mMcType = (String) getIntent().getExtras().get("mctype");

        createTime = (String) getIntent().getExtras().get("createTime");
        cameraSwitch = (String) getIntent().getExtras().get("cameraSwitch");
        mDeviceName = (String)getIntent().getExtras().get("deviceName");
        mTripFlag = (String)getIntent().getExtras().get("tripFlag");
        mHasFJc400sFlag = (String)getIntent().getExtras().get("hasFJc400sFlag");
        Log.d("jimilog","jimilog onCreate mHasFJc400sFlag="+mHasFJc400sFlag);
        // Must run after the extras are read, because initNavigationBar branches on createTime.
        initNavigationBar();
        initView();
    }

    /**
     * 初始化view控件
     */
    private void initView() {
        real_time_video_tv.setText(mLanguageUtil.getString("common_live"));
        remote_video_tv.setText(mLanguageUtil.getString("common_rec"));
        remote_photo_tv.setText(mLanguageUtil.getString("common_photo"));

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        RemotePhotographFragment photographFragment = new RemotePhotographFragment();//远程拍摄Fragment
        RemoteVideoFragment videoFragment = new RemoteVideoFragment();//远程录像Fragment
        fragmentList.add(photographFragment);
        fragmentList.add(videoFragment);
        mViewPager.setOffscreenPageLimit(0);  //设置预加载的页面个数
        mPagerAdapter = new MediaCenterPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mPagerAdapter);
        // The casts assume getItem returns the pages in the order they were added above, photo
        // first and video second. Both listeners call removeDeleteModel, so a click in either
        // fragment takes both fragments out of selection mode.
        if (mPagerAdapter.getCount()>=2){
            mRemotePhotographFragment = (RemotePhotographFragment) mPagerAdapter.getItem(0);
            mRemotePhotographFragment.setOnPhotoClickListener(new RemotePhotographFragment.OnPhotoClickListener() {
                @Override
                public void onClick(boolean isChooseModel) {
                    removeDeleteModel();
                }
            });
            mRemoteVideoFragment = (RemoteVideoFragment) mPagerAdapter.getItem(1);
            mRemoteVideoFragment.setOnVideoClickListener(new RemoteVideoFragment.OnVideoClickListener() {
                @Override
                public void onClick(boolean isChooseModel) {
                    removeDeleteModel();
                }
            });
        }


    }
    RemotePhotographFragment mRemotePhotographFragment;
    RemoteVideoFragment mRemoteVideoFragment;

    /**
     * 顶部状态栏
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        // With no createTime this shows the tabs, an SD card icon that opens MediaSyncActivity,
        // and a title with a down arrow that opens the remote/local chooser.
        if (createTime == null) {
            createTime = "";
            ll_tab_layout.setVisibility(View.VISIBLE);
            getNavigation().setNavTitle(mLanguageUtil.getString("remote_media_center"));
            getNavigation().setShowRightImage(true);
            // The resource set here is immediately replaced by the bitmap that getScaledBitmap
            // returns for the same drawable.
            getNavigation().getRightIv().setImageResource(R.drawable.sd);
            getNavigation().getRightIv().setImageBitmap(ListFragment.getScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sd), 0.2f, 0.2f));
            getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDeleteModel();
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", mImei);
                    startActivity(MediaSyncActivity.class, bundle);

                }
            });
            Drawable drawable_two = getResources().getDrawable(R.drawable.below_down);
            // setCompoundDrawablesRelative draws using the drawable's own bounds, so it needs an
            // explicit 15dp square before it is attached.
            drawable_two.setBounds(0, 0, Functions.dip2px(this, 15), Functions.dip2px(this, 15));
            getNavigation().getNavTitle().setCompoundDrawablesRelative(null, null, drawable_two, null);
            getNavigation().getNavTitle().setCompoundDrawablePadding(10);
            getNavigation().getNavTitle().setGravity(Gravity.CENTER_VERTICAL);
            getNavigation().getNavTitle().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDeleteModel();
                    Bundle bundle = new Bundle();
                    // Passes the current flag, and the choice comes back to onActivityResult under
                    // REQUESTCODE.
                    bundle.putString("flag", flag);
                    startActivity(RemoteAndLocalChooseActivity.class, bundle, REQUESTCODE);
                }
            });
        } else {
            // With createTime present the screen shows a single title, hides the tabs and right
            // icon, and gives the title an empty click listener so it no longer opens the chooser.
            getNavigation().setNavTitle(mLanguageUtil.getString("alerts_photo_video"));
            getNavigation().getNavTitle().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            getNavigation().setShowRightImage(false);
            getNavigation().getNavTitle().setCompoundDrawablesRelative(null, null, null, null);
            getNavigation().getNavTitle().setCompoundDrawablePadding(10);
            getNavigation().getNavTitle().setGravity(Gravity.CENTER_VERTICAL);
            ll_tab_layout.setVisibility(View.GONE);
        }

    }

    /**
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, data is assumed to carry "flag". Both fragments' static mMListener must
        // already be set, or these calls throw. A flag of "1" gives the remote title and any other
        // value gives the local one.
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            flag = data.getStringExtra("flag");
            RemotePhotographFragment.mMListener.onClick(flag);
            RemoteVideoFragment.mMListener.onClick(flag);
            if (flag.equals("1")) {
                getNavigation().setNavTitle(mLanguageUtil.getString("remote_media_center"));

            } else {
                getNavigation().setNavTitle(mLanguageUtil.getString("local_media_center"));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // flag is static and outlives this instance, so it is reset here and the next media centre
        // starts in remote mode.
        flag = "1";

    }

    @OnClick({R.id.real_time_video_tv, R.id.real_time_video_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.real_time_video_tv:
            case R.id.real_time_video_layout:
                // The decision order is: status "0" shows an offline toast; a null or empty IMEI
                // shows unsupported; network state 2 shows a confirm dialog first; otherwise
                // selection mode is cleared and the list is requested at once.
                if (status.equals("0")) {
                    ToastUtil.showToast(this, LanguageUtil.getInstance().getString("remote_video_device_offline"));
                } else {
                    if (mImei != null) {
                        if (!mImei.isEmpty()) {
                            int networkState = NetUtil.getNetworkState(getApplicationContext());
                            if(networkState==2){
                                tipsDialog();
                            }else{
                                removeDeleteModel();
                                requestFileList();
                            }
                        } else {
                            ToastUtil.showToast(this, LanguageUtil.getInstance().getString("remote_video_online_unsupported"));
                        }
                    } else {
                        ToastUtil.showToast(this, LanguageUtil.getInstance().getString("remote_video_online_unsupported"));
                    }

                }
                break;
        }
    }

    /**
     * Only indices 0 and 1 are handled. Each fragment is toggled with switchChooseModel only while
     * its static isChooseModel is true, so calling this when neither is selecting does nothing.
     */
    private void removeDeleteModel(){
        for(int i=0;i<mPagerAdapter.getCount();i++){
            if(i==0){
                Log.d("Test", "this is test RemotePhotographFragment.isChooseModel=" + RemotePhotographFragment.isChooseModel);
                RemotePhotographFragment fragment = (RemotePhotographFragment) mPagerAdapter.getItem(0);
                if(RemotePhotographFragment.isChooseModel){
                    fragment.switchChooseModel();
                }
            }else if(i==1){
                Log.d("Test", "this is test RemoteVideoFragment.isChooseModel=" + RemoteVideoFragment.isChooseModel);
                RemoteVideoFragment fragment = (RemoteVideoFragment) mPagerAdapter.getItem(1);

                if(RemoteVideoFragment.isChooseModel){
                    fragment.switchChooseModel();
                }
            }
        }

    }
    private void tipsDialog() {
        // The dialog is built once and reused. Its continue button dismisses it and requests the
        // list, without calling removeDeleteModel.
        if(mAlertDialog==null){
            mAlertDialog = new AlertDialog(this).createDialog();
            mAlertDialog.setMsg(LanguageUtil.getInstance().getString("firmwarelist_net_dialog"));
            mAlertDialog.setOkButtonText(LanguageUtil.getInstance().getString("public_continue"));
            mAlertDialog.setOkOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                    requestFileList();
                }
            });
        }
        mAlertDialog.show();
    }

    /**
     * 获取设备视频列表
     */
    private void requestFileList() {
        // The progress dialog also acts as a gate: onEventMainThread only opens playback while it
        // is still shown.
        showProgressDialog(LanguageUtil.getInstance().getString("remote_video_connect_device"), true);
        if (cameraSwitch != null && cameraSwitch.equals("1")){
            // The channel argument is "2" when cameraSwitch is "1", and empty otherwise.
            mSProxy.Method("getVideoplaybackFiles", mImei, "2");//获取视频通道2录像列表

        }else {
            mSProxy.Method("getVideoplaybackFiles", mImei, "");
        }
    }

    public void onEventMainThread(EventBusModel event) {

        // Events are matched on both the success flag and a caller name containing this class, so
        // replies meant for other screens are ignored.
        if (event.flag.equals(C.message.getSuccessFlag("getVideoplaybackFiles")) && event.caller.contains("MediaCenterActivity")) {
            mFiles.clear();
            PackageModel model = event.getData();
            if (model.code == 0) {
                try {
                    // If the cast throws, mPaths keeps its previous contents, either the earlier
                    // reply or the initial empty list.
                    mPaths = (ArrayList<String>) model.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Blank entries are dropped, for example ["a","","b"] becomes ["a","b"].
                if (mPaths.size() > 0) {
                    for (String str : mPaths) {
                        if (!str.equals("")) {
                            mFiles.add(str);
                        }
                    }
                }
                //跳转至在线视频列表
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("files", mFiles);
                bundle.putString("imei", mImei);
                bundle.putString("status", status);
                bundle.putString("devicename", mDeviceName);
                bundle.putString("tripflag", mTripFlag);
                bundle.putString("hasFJc400sFlag", mHasFJc400sFlag);
                // If the progress dialog was dismissed before the reply arrived, the bundle is
                // built but no activity is started.
                if (mProgressDialog.isShow()) {
                    closeProgressDialog();
                    startActivity(VideoPlaybackActivity.class, bundle, -1);
                }
            } else {
                closeProgressDialog();
                String msg;
                // Code 4012 is shown with the message for code 228; every other code is looked up
                // directly.
                if (model.code == 4012) {//视频通道错误
                    msg = RetCode.getCodeMsg(getApplicationContext(), 228);
                } else {
                    msg = RetCode.getCodeMsg(getApplicationContext(), model.code);
                }
                ToastUtil.showToast(getApplicationContext(), msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("getVideoplaybackFiles")) && event.caller.contains("MediaCenterActivity")) {
            closeProgressDialog();
            handlerFailureFlag(event);
        }
    }

}
