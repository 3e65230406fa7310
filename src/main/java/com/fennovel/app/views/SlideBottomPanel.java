/*
 * Lays every child against the bottom edge and slides it down with translationY, leaving none of
 * it visible, its top mTitleHeight pixels, or its top mPanelHeight pixels (the whole child when
 * mPanelHeight is 0). The public show and hide methods change a three-valued state, start a 250 ms
 * slide and notify two optional listeners. A vertical fling moves between the title state and the
 * full panel. Every layout pass reapplies the current state without animation.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 底部滑出面板。子视图贴底排列，有三种状态：
 * 隐藏；只露出标题（顶部 mTitleHeight 高）；整个面板展开（mPanelHeight 高，0 时为子视图高度）。
 * 标题露出时上下滑动可展开/收起面板。
 */
public class SlideBottomPanel extends FrameLayout {

    public interface OnSilideBottomPanelListener {
        void onSilideBottomPanel(boolean isShow);
    }

    public interface OnSlideBottomPanelTitleListiner {
        void onSlidBottomPanelTitleShow(int height);

        void onSlidBottomPanelTitleHide();
    }

    private static final int STATE_HIDDEN = 0;
    private static final int STATE_TITLE = 1;
    private static final int STATE_PANEL = 2;
    private static final int DURATION = 250;

    /** 展开时面板的高度（像素），0 时取子视图高度 */
    public int mPanelHeight;
    /** 只露出标题时的高度（像素） */
    public int mTitleHeight;

    private int mState = STATE_HIDDEN;
    private OnSilideBottomPanelListener mPanelListener;
    private OnSlideBottomPanelTitleListiner mTitleListener;
    private final GestureDetector mGestureDetector;

    public SlideBottomPanel(Context context) {
        this(context, null);
    }

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default title height is 140 dp, which is 280 px at density 2.0. Callers may
        // overwrite this public field, and the new value takes effect on the next state change or
        // layout.
        mTitleHeight = (int) (140 * getResources().getDisplayMetrics().density);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are ignored while hidden, or when horizontal speed exceeds vertical
                // speed. A negative velocityY means an upward fling.
                if (mState == STATE_HIDDEN || Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                }
                // An upward fling from the title state opens the full panel. A downward fling from
                // the full panel drops back to the title state, not to hidden.
                if (velocityY < 0 && mState == STATE_TITLE) {
                    displayPanel();
                    return true;
                } else if (velocityY > 0 && mState == STATE_PANEL) {
                    hidePanel();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnSilideBottomPanelListener(OnSilideBottomPanelListener listener) {
        mPanelListener = listener;
    }

    public void setOnSlideBottomPanelTitleListiner(OnSlideBottomPanelTitleListiner listener) {
        mTitleListener = listener;
    }

    /**
     * Returns the explicit height when one is set, otherwise the tallest child's laid-out height,
     * which is 0 before the first layout.
     */
    public int getPanelHeight() {
        if (mPanelHeight > 0) {
            return mPanelHeight;
        }
        return getContentHeight();
    }

    public boolean isPanelTitleShowing() {
        return mState != STATE_HIDDEN;
    }

    public boolean isPanelShowing() {
        return mState == STATE_PANEL;
    }

    public void showPanelTitle() {
        // There is no early return here, so calling this while already in the title state still
        // slides again and reports the title height again.
        boolean wasPanel = mState == STATE_PANEL;
        setState(STATE_TITLE);
        if (wasPanel && mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(false);
        }
        if (mTitleListener != null) {
            // Reports getTitleHeight(), which is capped at the tallest child's height once the
            // children are laid out.
            mTitleListener.onSlidBottomPanelTitleShow(getTitleHeight());
        }
    }

    public void hidePanelTitle() {
        if (mState == STATE_HIDDEN) {
            return;
        }
        boolean wasPanel = mState == STATE_PANEL;
        // From the full panel, this skips the title state and slides straight to hidden, sending
        // the panel-closed callback before the title-hidden one.
        setState(STATE_HIDDEN);
        if (wasPanel && mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(false);
        }
        if (mTitleListener != null) {
            mTitleListener.onSlidBottomPanelTitleHide();
        }
    }

    public void displayPanel() {
        if (mState == STATE_PANEL) {
            return;
        }
        boolean wasHidden = mState == STATE_HIDDEN;
        setState(STATE_PANEL);
        // When coming from hidden, the title-shown callback fires before the panel-open callback.
        if (wasHidden && mTitleListener != null) {
            mTitleListener.onSlidBottomPanelTitleShow(getTitleHeight());
        }
        if (mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(true);
        }
    }

    public void hidePanel() {
        if (mState != STATE_PANEL) {
            return;
        }
        setState(STATE_TITLE);
        if (mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(false);
        }
    }

    private void setState(int state) {
        mState = state;
        applyState(true);
    }

    private int getContentHeight() {
        int h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            h = Math.max(h, getChildAt(i).getHeight());
        }
        return h;
    }

    private int getTitleHeight() {
        int content = getContentHeight();
        // With children 200 px tall and mTitleHeight 280, this returns 200. Before layout, content
        // is 0 and mTitleHeight is returned as is.
        return content > 0 ? Math.min(mTitleHeight, content) : mTitleHeight;
    }

    /** 按状态把子视图往下移，露出底部需要的高度 */
    private void applyState(boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int h = child.getHeight();
            float target;
            if (mState == STATE_HIDDEN) {
                target = h;
            } else if (mState == STATE_TITLE) {
                // With an 800 px child and mTitleHeight 280, the target is 520, which leaves the
                // top 280 px visible. A child shorter than mTitleHeight is not moved.
                target = Math.max(0, h - mTitleHeight);
            } else {
                // With mPanelHeight 600 and an 800 px child, the target is 200, which leaves the
                // top 600 px visible. A value of 0 shows the whole child.
                target = mPanelHeight > 0 ? Math.max(0, h - mPanelHeight) : 0;
            }
            child.animate().cancel();
            // Children with no height yet are placed directly, because there is no distance to
            // animate.
            if (animate && h > 0) {
                child.animate().translationY(target).setDuration(DURATION).start();
            } else {
                child.setTranslationY(target);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 子视图贴底
        int parentBottom = bottom - top - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int l = getPaddingLeft() + lp.leftMargin;
            // Each visible child's bottom sits at the padded bottom minus its bottom margin. Top
            // margins and layout gravity are not consulted.
            int b = parentBottom - lp.bottomMargin;
            child.layout(l, b - child.getMeasuredHeight(), l + child.getMeasuredWidth(), b);
        }
        // Reapplying without animation after every layout keeps translations matched to the new
        // child heights. It also ends any slide in progress by jumping straight to its target.
        applyState(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children handle it, and its result is ignored,
        // so fling detection never stops taps or scrolls from reaching the children.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
