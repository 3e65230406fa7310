/*
 * Shows one of three states in a single centred column: a spinner with a loading message, a plain
 * message when there is no data, or an error message with a retry hint. Every public show method
 * goes through show(), which sets the error flag, shows or hides the spinner and the retry hint,
 * sets whether the column takes clicks, and then makes the whole view visible. A click on the
 * column does something only while the error flag is set and a listener is registered. Register
 * the listener before calling showNetworkError if the hint should appear, because show() checks
 * the listener at that moment.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.common.LanguageUtil;

/**
 * 加载状态视图：加载中、无数据、加载失败（点击重试）。
 * 唯一的子视图是内容容器，调用方用 getChildAt(0) 设置它的背景。
 */
public class LoadingView extends FrameLayout {

    /**
     * Called when the user taps the error state; by the time it runs, the view has already
     * switched back to loading.
     */
    public interface onNetworkRetryListener {
        void onNetworkRetryEvent();
    }

    private final LinearLayout mContent;
    private final ProgressBar mProgress;
    private final TextView mMessage;
    private final TextView mRetry;
    private onNetworkRetryListener mRetryListener;
    /**
     * Only show() writes this flag: showNetworkError sets it true, and the loading and no-data
     * states set it false. The click handler reads it.
     */
    private boolean mIsError;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 16 dp to pixels by truncation, for example 16 × 2.75 = 44 px. The retry hint
        // gets half of this value as its top gap.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setGravity(Gravity.CENTER);
        mContent.setPadding(pad, pad, pad, pad);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mProgress = new ProgressBar(context);
        mContent.addView(mProgress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mContent.addView(mMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mRetry = new TextView(context);
        mRetry.setGravity(Gravity.CENTER);
        mRetry.setPadding(0, pad / 2, 0, 0);
        mRetry.setVisibility(GONE);
        mContent.addView(mRetry, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // 只有加载失败时点击才重试
        mContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed, because in the error state the column stays clickable
                // even when no listener has been set.
                if (mIsError && mRetryListener != null) {
                    // Switches to loading before calling the listener, so a listener that calls
                    // showNetworkError or showNoResultData right away is not overwritten
                    // afterwards.
                    showLoadingView();
                    mRetryListener.onNetworkRetryEvent();
                }
            }
        });
        // setOnClickListener makes a view clickable, so this line must come after it. Without it
        // the column would take taps before any error has been shown.
        mContent.setClickable(false);
    }

    public void setNetworkRetryListener(onNetworkRetryListener listener) {
        mRetryListener = listener;
    }

    public void showLoadingView() {
        show(false, true, LanguageUtil.getInstance().getString("common_loading"));
    }

    public void showNetworkError() {
        showNetworkError(LanguageUtil.getInstance().getString("protocol_data_load_fail"));
    }

    public void showNetworkError(String msg) {
        show(true, false, msg);
    }

    public void showNoResultData() {
        showNoResultData(LanguageUtil.getInstance().getString("common_not_result"));
    }

    public void showNoResultData(String msg) {
        show(false, false, msg);
    }

    private void show(boolean error, boolean loading, String msg) {
        mIsError = error;
        mProgress.setVisibility(loading ? VISIBLE : GONE);
        mMessage.setText(msg);
        mRetry.setText(LanguageUtil.getInstance().getString("common_click_retry"));
        // Shows the hint only when a tap would actually call a listener.
        mRetry.setVisibility(error && mRetryListener != null ? VISIBLE : GONE);
        // Clickable only in the error state, so in the loading and no-data states the column does
        // not consume taps.
        mContent.setClickable(error);
        // Each show call makes the whole view visible; nothing in this class hides it again.
        setVisibility(VISIBLE);
    }
}
