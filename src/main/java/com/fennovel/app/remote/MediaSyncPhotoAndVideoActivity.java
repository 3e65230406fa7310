/*
 * Shows the SD card sync screen: a two-tab pager holding a FileSyncFragment, given a "type"
 * argument of 1, and a VideoCategoryFragment. The navigation bar's right icon opens DownloadList.
 * Both pushFragment overloads add a fragment into R.id.main_fragment on the back stack and skip
 * the push when the top entry already has the same name.
 */
package com.fennovel.app.remote;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.ListFragment;
import com.fennovel.app.modules.device.adapter.MediaCenterPagerAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

@ContentView(R.layout.activity_media_sync_photo_and_video)
public class MediaSyncPhotoAndVideoActivity extends BaseActivity {

    private MediaCenterPagerAdapter mPagerAdapter;
    @ViewInject(R.id.tab_bar)
    private TabLayout mTabLayout;
    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        FileSyncFragment mFilesPhotoLocalFragment = new FileSyncFragment();
        Bundle data = new Bundle();
        data.putInt("type",1);
        mFilesPhotoLocalFragment.setArguments(data);
        VideoCategoryFragment video = new VideoCategoryFragment();
        fragmentList.add(mFilesPhotoLocalFragment);//同步文件列表
        fragmentList.add(video);//同步文件列表
        // With only two pages, a limit of 100 keeps both fragments alive once they have been
        // created.
        mViewPager.setOffscreenPageLimit(100);  //设置预加载的页面个数
        mPagerAdapter = new MediaCenterPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mPagerAdapter);
    }


    /**
     * 顶部状态栏
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("sd_card"));
        getNavigation().setShowRightImage(true);
        getNavigation().getRightIv().setImageBitmap(ListFragment.getScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.syn_download_list), 1.0f, 1.0f));
        getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(MediaSyncPhotoAndVideoActivity.this, DownloadList.class);
                startActivity(mIntent);
            }
        });

    }

    /**
     * The class name serves as both tag and back-stack name. Pushing a fragment whose class
     * matches the top entry is ignored, while the same class pushed after a different one is added
     * again. add leaves the fragments below in place rather than replacing them.
     */
    public synchronized void pushFragment(BaseFragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int count = fragmentManager.getBackStackEntryCount();
        if (count != 0) {
            if (fragmentManager.getBackStackEntryAt(count - 1).getName().equals(fragment.getClass().getName())) {
                return;
            }
        }
        fragmentTransaction.add(R.id.main_fragment, fragment, (fragment.getClass()).getName());
        fragmentTransaction.addToBackStack((fragment.getClass()).getName());
        fragmentTransaction.commit();

    }
    /**
     * Same as the one-argument version, but the caller's name is used for the tag, the back-stack
     * entry and the duplicate check. Two instances of one class can therefore stack if their names
     * differ.
     */
    public synchronized void pushFragment(BaseFragment fragment, String name) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int count = fragmentManager.getBackStackEntryCount();
        if (count != 0) {
            if (fragmentManager.getBackStackEntryAt(count - 1).getName().equals(name)) {
                return;
            }
        }
        fragmentTransaction.add(R.id.main_fragment, fragment, name);
        fragmentTransaction.addToBackStack(name);
        fragmentTransaction.commit();

    }
}
