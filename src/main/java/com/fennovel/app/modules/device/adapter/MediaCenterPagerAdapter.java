/*
 * Pages a ViewPager through a list of Fragment instances supplied by the caller. getItem returns
 * each stored instance, and each tab title is looked up through LanguageUtil by position from
 * TITLE_KEYS.
 */
package com.fennovel.app.modules.device.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;

/**
 * 媒体中心（远程/同步）的分页：第 0 页照片，第 1 页视频。getItem 返回传入的同一个 Fragment，
 * 调用方会取出来设置监听。
 */
public class MediaCenterPagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by page position. Any page past the second gets an empty title instead of an
     * out-of-bounds error.
     */
    private static final String[] TITLE_KEYS = {"media_tab_photo", "media_tab_video"};

    private final ArrayList<Fragment> mFragments;

    public MediaCenterPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        // 同旧版分页：预加载的页也走到 onResume
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position < TITLE_KEYS.length) {
            return LanguageUtil.getInstance().getString(TITLE_KEYS[position]);
        }
        return "";
    }
}
