/*
 * Hosts four device-list pages in a ViewPager driven by CustomTabLayout and decides when each page
 * loads. PagerAdapter creates the pages and records them in mPages as they are instantiated.
 * Selecting a page calls loadIfNeeded on it. When GlobalData.isChangeForListFragment is set,
 * refreshIfUserChanged clears every page's mLoaded and reloads it. mTab and the two counters are
 * static fields shared across instances.
 */
package com.fennovel.app.modules.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.views.CustomTabLayout;

/**
 * 首页“列表”tab：四个页（全部、在线、离线、未激活）放在 ViewPager 里，由 CustomTabLayout 切换。
 * 各页把设备数写到 mTab 的标题上。
 */
public class ListFragment extends BaseFragment {

    /** “全部”页还没加载成功（ListItemFragmentAll 加载后置为 false） */
    public static boolean isAllflag = true;
    /** “全部”页得到的设备总数 */
    public static int mDevTotal;
    /**
     * Static, so it points at the tab layout of the most recently created view.
     */
    public static CustomTabLayout mTab;

    private ViewPager mViewPager;
    /**
     * Filled by instantiateItem; a slot stays null until the pager creates that page, and loadPage
     * then does nothing.
     */
    private final ListItemFragment[] mPages = new ListItemFragment[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_list_page, container, false);
        mTab = (CustomTabLayout) view.findViewById(R.id.device_list_tab);
        mViewPager = (ViewPager) view.findViewById(R.id.device_list_pager);
        // A limit of 3 keeps all four pages attached, so the instances in mPages stay live across
        // swipes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new PagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes, then loads the page if it has not
                // loaded yet.
                mTab.selectTab(position);
                loadPage(position);
            }
        });
        mTab.setViewPager(mViewPager);
        mTab.selectTab(0);
        return view;
    }

    @Override
    public void initNavigationBar() {
        if (getNavigation() != null) {
            getNavigation().setNavTitle(mLanguageUtil.getString("main_list"));
            getNavigation().setShowBackButton(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfUserChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshIfUserChanged();
            // While the All page has not loaded successfully, it is retried each time this tab is
            // shown.
            if (isAllflag) {
                loadPage(0);
            }
        }
    }

    /** 切换了查看的用户后，所有页重新加载 */
    private void refreshIfUserChanged() {
        if (!GlobalData.isChangeForListFragment || mViewPager == null) {
            return;
        }
        // The flag is cleared first so the reload runs once per change.
        GlobalData.isChangeForListFragment = false;
        mTab.toFirstTab();
        mTab.selectTab(0);
        // Clearing mLoaded makes loadIfNeeded really reload; a page whose view is not built yet
        // defers through its pending flag.
        for (ListItemFragment page : mPages) {
            if (page != null) {
                page.mLoaded = false;
                page.loadIfNeeded();
            }
        }
    }

    private void loadPage(int position) {
        ListItemFragment page = mPages[position];
        if (page != null) {
            page.loadIfNeeded();
        }
    }

    /** 按比例缩放图片 */
    public static Bitmap getScaledBitmap(Bitmap bitmap, float sx, float sy) {
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        // Scales the whole bitmap through the matrix with filtering on, e.g. 200x100 with sx = sy
        // = 0.5 gives about 100x50.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter() {
            // The child fragment manager ties the pages to this fragment; only the visible page is
            // moved to resumed.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ListItemFragmentAll();
                case 1:
                    return new ListItemFragmentOnline();
                case 2:
                    return new ListItemFragmentOffline();
                default:
                    return new ListItemFragmentInactive();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds when there is one, such as
            // after recreation, so recording it here keeps mPages current even when getItem is not
            // called.
            Object fragment = super.instantiateItem(container, position);
            mPages[position] = (ListItemFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return mPages.length;
        }
    }
}
