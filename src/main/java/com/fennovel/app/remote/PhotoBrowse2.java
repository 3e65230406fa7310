package com.fennovel.app.remote;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.modules.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 看图：左右翻页。传入 int "position"（起始页）和 Serializable "list"（图片网址或本地路径）。
 */
public class PhotoBrowse2 extends BaseActivity {

    private List<String> mList = new ArrayList<>();
    private TextView mIndex;
    private ImageHelper mImageHelper;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object list = getIntent().getSerializableExtra("list");
        if (list instanceof List) {
            mList = (List<String>) list;
        }
        int position = getIntent().getIntExtra("position", 0);
        mImageHelper = new ImageHelper(this);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndex = new TextView(this);
        mIndex.setTextColor(Color.WHITE);
        int p = RemoteUi.dp(this, 12);
        mIndex.setPadding(p, p, p, p);
        root.addView(mIndex, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int pos) {
                ImageView iv = new ImageView(PhotoBrowse2.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mImageHelper.loadImage(mList.get(pos), iv);
                container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int pos, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                showIndex(pos);
            }
        });
        if (position >= 0 && position < mList.size()) {
            pager.setCurrentItem(position, false);
        }
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int pos) {
        mIndex.setText(mList.isEmpty() ? mLanguageUtil.getString("remote_picture_no_picture") : (pos + 1) + "/" + mList.size());
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("album_picture_title"));
    }
}
