/*
 * Wraps a view made by a subclass between a header and a footer whose heights follow a vertical
 * drag, so pulling past the top or bottom edge can start a refresh. The touch handling decides
 * when to take a gesture over from the wrapped view and turns finger travel into header or footer
 * height at half speed. On release, it either settles at the trigger height and calls the
 * listener, or it collapses. While mRefreshing is set, no drag starts until onRefreshComplete
 * clears it.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.common.LanguageUtil;

/**
 * 下拉刷新 / 上拉加载的容器：头部 + 可刷新视图 + 尾部（竖直排列）。
 * 拉动超过头部高度后松手即进入刷新状态并回调 OnRefreshListener，
 * isHeaderShown() 说明这次是从顶部拉的还是从底部拉的；onRefreshComplete() 收起。
 * setRefreshing() 只显示顶部刷新状态，不回调监听（调用方自己发请求）。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this value, so moving 150 px gives a header 75 px tall.
     */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final TextView mStartIndicator;
    private final TextView mEndIndicator;
    private final int mTouchSlop;
    /**
     * The pull needed to trigger a refresh, and the height kept while refreshing. It is 60 dp,
     * which is 120 px at density 2.0, reached after 240 px of finger travel past the slop.
     */
    private final int mTriggerHeight;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private boolean mRefreshing;
    /**
     * Starts as true, so isHeaderShown reports a top refresh before any refresh has happened.
     */
    private boolean mHeaderShown = true;
    private boolean mShowIndicator;
    private boolean mBeingDragged;
    private boolean mPullFromStart;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);

        mHeader = new LoadingLayout(context, true);
        // The header and footer start at zero height and become visible only by growing their
        // layout height.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        FrameLayout middle = new FrameLayout(context);
        // This is called from the base constructor, so it runs before the subclass's own field
        // initialisers and constructor body.
        mRefreshableView = createRefreshableView(context, attrs);
        middle.addView(mRefreshableView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mStartIndicator = indicator(context, "\u2193", Gravity.TOP | Gravity.END);
        middle.addView(mStartIndicator, mStartIndicator.getLayoutParams());
        mEndIndicator = indicator(context, "\u2191", Gravity.BOTTOM | Gravity.END);
        middle.addView(mEndIndicator, mEndIndicator.getLayoutParams());
        addView(middle, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mFooter = new LoadingLayout(context, false);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** 生成被包裹的可刷新视图 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新视图已滚到顶部 */
    protected abstract boolean isReadyForPullStart();

    /** 可刷新视图已滚到底部 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        // Null is treated as DISABLED, which turns off touch handling entirely.
        mMode = mode == null ? Mode.DISABLED : mode;
        updateIndicators();
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    /** 当前（或最近一次）刷新是从顶部拉出的 */
    public boolean isHeaderShown() {
        return mHeaderShown;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** 显示顶部刷新状态（不回调监听） */
    public void setRefreshing() {
        mRefreshing = true;
        mHeaderShown = true;
        // Collapses the footer so that only the header shows the refreshing state. mRefreshing
        // then blocks drags until onRefreshComplete runs.
        mFooter.setPull(0);
        mHeader.setRefreshing(mTriggerHeight);
        updateIndicators();
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setPull(0);
        mFooter.setPull(0);
        updateIndicators();
    }

    /** 在可拉动的一端显示小箭头提示 */
    public void setShowIndicator(boolean show) {
        mShowIndicator = show;
        updateIndicators();
    }

    /** 子类在滚动时调用，刷新箭头提示 */
    protected void updateIndicators() {
        // The null check also keeps isReadyForPullStart and isReadyForPullEnd from being called
        // before the wrapped view exists.
        if (mStartIndicator == null || mEndIndicator == null || mRefreshableView == null) {
            return; // 构造中
        }
        boolean show = mShowIndicator && !mRefreshing;
        mStartIndicator.setVisibility(show && mMode.permitsPullFromStart() && isReadyForPullStart() ? VISIBLE : GONE);
        mEndIndicator.setVisibility(show && mMode.permitsPullFromEnd() && isReadyForPullEnd() ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled or refreshing, nothing is intercepted, so the wrapped view keeps every
        // gesture, including scrolling during a refresh.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        // Once dragging starts, returning true takes the rest of the gesture away from the wrapped
        // view and sends it to onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子视图没接手时由这里接收后续事件
                mInitialY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkStartDrag(ev);
                }
                if (mBeingDragged) {
                    // Positive when the finger has moved down from mInitialY. A footer drag uses
                    // the negated value, so moving up 200 px gives a footer 100 px tall, and
                    // moving back past the start clamps to 0.
                    int pull = (int) ((ev.getY() - mInitialY) / FRICTION);
                    if (mPullFromStart) {
                        mHeader.setPull(Math.max(0, pull));
                    } else {
                        mFooter.setPull(Math.max(0, -pull));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    LoadingLayout layout = mPullFromStart ? mHeader : mFooter;
                    // At or beyond the trigger height, the header or footer snaps to exactly that
                    // height, mHeaderShown records which end fired, and the listener runs.
                    // Otherwise it collapses to zero.
                    if (layout.getPull() >= mTriggerHeight) {
                        mRefreshing = true;
                        mHeaderShown = mPullFromStart;
                        layout.setRefreshing(mTriggerHeight);
                        updateIndicators();
                        if (mListener != null) {
                            mListener.onRefresh(this);
                        }
                    } else {
                        layout.setPull(0);
                    }
                }
                return true;
        }
        return false;
    }

    /** 拉动超过 touchSlop 且所在一端允许拉动时开始拖动 */
    private void checkStartDrag(MotionEvent ev) {
        float dy = ev.getY() - mInitialY;
        // Movement within the touch slop does not count as a drag in either direction.
        if (Math.abs(dy) <= mTouchSlop) {
            return;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mBeingDragged = true;
            mPullFromStart = true;
            // Shifting the reference by the slop makes the pull start near zero. With a slop of
            // 16, a finger 20 px below the original down point gives a pull of (20 - 16) / 2 = 2
            // px.
            mInitialY += mTouchSlop;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mBeingDragged = true;
            mPullFromStart = false;
            mInitialY -= mTouchSlop;
        }
    }

    private TextView indicator(Context context, String arrow, int gravity) {
        TextView tv = new TextView(context);
        tv.setText(arrow);
        tv.setTextColor(0x99000000);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setVisibility(GONE);
        tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    /** 头部/尾部：进度圈 + 提示文字，高度随拉动距离变化 */
    private class LoadingLayout extends LinearLayout {
        private final boolean mIsHeader;
        private final ProgressBar mProgress;
        private final TextView mText;
        private int mPull;

        LoadingLayout(Context context, boolean isHeader) {
            super(context);
            mIsHeader = isHeader;
            setGravity(Gravity.CENTER);
            int size = (int) (24 * context.getResources().getDisplayMetrics().density);
            mProgress = new ProgressBar(context);
            mProgress.setVisibility(GONE);
            addView(mProgress, new LayoutParams(size, size));
            mText = new TextView(context);
            mText.setPadding(size / 2, 0, 0, 0);
            addView(mText);
        }

        int getPull() {
            return mPull;
        }

        /**
         * Used both while dragging and, with 0, to collapse. It always hides the progress ring,
         * and it shows the release text once the pull reaches the trigger height.
         */
        void setPull(int pull) {
            mPull = pull;
            mProgress.setVisibility(GONE);
            LanguageUtil lang = LanguageUtil.getInstance();
            if (pull >= mTriggerHeight) {
                mText.setText(lang.getString("pull_to_refresh_release"));
            } else {
                mText.setText(lang.getString(mIsHeader ? "pull_to_refresh_pull" : "pull_to_refresh_pull_up"));
            }
            setHeight(pull);
        }

        void setRefreshing(int height) {
            // mPull is set to the shown height, so getPull matches what is on screen while
            // refreshing.
            mPull = height;
            mProgress.setVisibility(VISIBLE);
            mText.setText(LanguageUtil.getInstance().getString("pull_to_refresh_refreshing"));
            setHeight(height);
        }

        private void setHeight(int height) {
            android.view.ViewGroup.LayoutParams lp = getLayoutParams();
            // Skipping an unchanged height avoids a new layout request on move events that map to
            // the same pixel height.
            if (lp != null && lp.height != height) {
                lp.height = height;
                setLayoutParams(lp);
            }
        }
    }
}
