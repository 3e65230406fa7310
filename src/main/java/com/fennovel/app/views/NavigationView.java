/*
 * Builds a fixed-height top bar in code, left to right: a back icon, a title that takes the
 * leftover width, an optional right icon, an optional right text button, and a container for views
 * the caller adds. Every part uses the nav_height dimension as its height, and the icons use a
 * quarter of it as padding. Callers configure the bar through the visibility setters and by
 * fetching the title, right icon or right button to style them or attach listeners. The back
 * button is the only part with its own click setter.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * 页面顶部的导航栏：返回键、标题、右侧图标或按钮、右侧自定义视图
 */
public class NavigationView extends LinearLayout {

    private final ImageView mBackButton;
    private final TextView mTitle;
    private final ImageView mRightIv;
    private final TextView mRightButton;
    private final LinearLayout mRightBar;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.nav_background);
        int height = getResources().getDimensionPixelSize(R.dimen.nav_height);
        // For example, a height of 48 px gives 12 px of padding on every side, leaving a 24 px
        // area for the icon.
        int padding = height / 4;

        mBackButton = new ImageView(context);
        mBackButton.setImageResource(R.drawable.nav_back);
        mBackButton.setPadding(padding, padding, padding, padding);
        addView(mBackButton, new LayoutParams(height, height));

        mTitle = new TextView(context);
        mTitle.setTextColor(getResources().getColor(R.color.nav_text));
        // Without a unit, setTextSize uses sp.
        mTitle.setTextSize(18);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        // Width 0 with weight 1 makes the title fill the gap between the back button and the
        // right-hand items. Its centred text is therefore centred in that gap, not across the
        // whole bar.
        addView(mTitle, new LayoutParams(0, height, 1));

        mRightIv = new ImageView(context);
        mRightIv.setPadding(padding, padding, padding, padding);
        mRightIv.setVisibility(GONE);
        addView(mRightIv, new LayoutParams(height, height));

        mRightButton = new TextView(context);
        mRightButton.setTextColor(getResources().getColor(R.color.nav_text));
        mRightButton.setGravity(Gravity.CENTER);
        mRightButton.setPadding(padding, 0, padding, 0);
        mRightButton.setVisibility(GONE);
        addView(mRightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, height));

        mRightBar = new LinearLayout(context);
        mRightBar.setGravity(Gravity.CENTER_VERTICAL);
        // Always present but wraps its content, so it takes no width while empty.
        addView(mRightBar, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
    }

    public void setNavTitle(String title) {
        mTitle.setText(title);
    }

    public TextView getNavTitle() {
        return mTitle;
    }

    /**
     * Returns the same view as getNavTitle.
     */
    public TextView getNavTitleView() {
        return mTitle;
    }

    public void setShowBackButton(boolean show) {
        // INVISIBLE keeps the back button's space, so the title does not shift. hiddenLeftView and
        // setHiddenSysLeftButton use GONE, which lets the title grow into that space.
        mBackButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void hiddenLeftView(boolean hidden) {
        mBackButton.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setHiddenSysLeftButton() {
        mBackButton.setVisibility(GONE);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        mBackButton.setOnClickListener(listener);
    }

    public void setShowRightImage(boolean show) {
        mRightIv.setVisibility(show ? VISIBLE : GONE);
    }

    public ImageView getRightIv() {
        return mRightIv;
    }

    public void setShowRightButton(boolean show) {
        mRightButton.setVisibility(show ? VISIBLE : GONE);
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    public void clearRightBar() {
        mRightBar.removeAllViews();
    }

    public void addRightBar(View view) {
        // Appends after any views already added, so call clearRightBar first to replace them.
        mRightBar.addView(view);
    }
}
