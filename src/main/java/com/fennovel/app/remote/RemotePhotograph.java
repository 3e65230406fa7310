package com.fennovel.app.remote;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.map.AppUtil;

/**
 * 远程拍照（设备页“照片”菜单）：单独打开的照片页，内容是 RemotePhotographFragment，底部是拍照按钮。
 * 参数 bundle：imei、hasCamera、mctype，可选 status、hasFJc400sFlag。
 * 片段从 MediaCenterActivity 的静态字段取参数和拍照按钮，所以这里先把它们填好。
 */
public class RemotePhotograph extends BaseActivity {

    /** 每行 4 张图的格子大小（RemotePhotographMediaAdapter 用） */
    public RelativeLayout.LayoutParams mImgLayoutParams;
    /** 是否处于选择模式，跟随 RemotePhotographFragment.isChooseModel */
    public boolean isChooseModel;

    private ImageView mPhotoIv;
    private TextView mPhotoTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        MediaCenterActivity.mImei = extras.getString("imei", "");
        MediaCenterActivity.hasCamera = extras.getString("hasCamera");
        MediaCenterActivity.mMcType = extras.getString("mctype", "");
        MediaCenterActivity.status = extras.getString("status");
        MediaCenterActivity.mHasFJc400sFlag = extras.getString("hasFJc400sFlag");
        MediaCenterActivity.flag = "1";
        MediaCenterActivity.createTime = "";
        super.onCreate(savedInstanceState);

        int imgSize = (Functions.getScreenWidth(this) - AppUtil.dip2px(this, 2.0F) * 5) / 4;
        mImgLayoutParams = new RelativeLayout.LayoutParams(imgSize, imgSize);

        LinearLayout root = RemoteUi.vertical(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.remote_photograph_container);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER);
        bar.setBackgroundColor(getResources().getColor(R.color.nav_background));
        int p = RemoteUi.dp(this, 8);
        bar.setPadding(p, p, p, p);
        mPhotoIv = new ImageView(this);
        mPhotoIv.setId(R.id.remote_photo_layout);
        mPhotoIv.setImageResource(android.R.drawable.ic_menu_camera);
        bar.addView(mPhotoIv, new LinearLayout.LayoutParams(RemoteUi.dp(this, 40), RemoteUi.dp(this, 40)));
        mPhotoTv = RemoteUi.text(this, mLanguageUtil.getString("device_detail_install_photograph"), 16);
        mPhotoTv.setId(R.id.remote_photo_tv);
        mPhotoTv.setTextColor(getResources().getColor(R.color.nav_text));
        mPhotoTv.setPadding(p, 0, 0, 0);
        bar.addView(mPhotoTv);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // 片段在 onCreate 里给这两个视图设点击
        MediaCenterActivity.remote_photo_layout = mPhotoIv;
        MediaCenterActivity.remote_photo_tv = mPhotoTv;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new RemotePhotographFragment())
                    .commit();
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("album_picture_title"));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        isChooseModel = RemotePhotographFragment.isChooseModel;
        return handled;
    }

    @Override
    protected void onDestroy() {
        if (MediaCenterActivity.remote_photo_layout == mPhotoIv) {
            MediaCenterActivity.remote_photo_layout = null;
        }
        if (MediaCenterActivity.remote_photo_tv == mPhotoTv) {
            MediaCenterActivity.remote_photo_tv = null;
        }
        RemotePhotographFragment.isChooseModel = false;
        super.onDestroy();
    }
}
