/*
 * Pairs a SeekBar with a TextView label that slides sideways to sit over the thumb. Call
 * initSeekBar once, after the layout's children exist. It takes the first SeekBar and the first
 * TextView found by a depth-first search, creates whichever is missing, resets the range and
 * installs a wrapper listener. The wrapper passes every event to the listener from
 * setOnSeekBarChangeListener, which may be set before or after initSeekBar. It also repositions
 * the label on each progress change and once after the first layout.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 带跟随文字的拖动条（分享有效时长 1..24 小时，进度 0..23）。
 * 用布局里放在本视图中的 SeekBar 和 TextView；没有时自己建。文字始终移到滑块正上方。
 */
public class SeekBarRelativeLayout extends RelativeLayout {

    /**
     * The highest progress value; with setProgress(0) in initSeekBar, the bar always starts at the
     * lowest value.
     */
    public static final int MAX = 23;

    private SeekBar mSeekBar;
    private TextView mTextView;
    private SeekBar.OnSeekBarChangeListener mListener;

    public SeekBarRelativeLayout(Context context) {
        this(context, null);
    }

    public SeekBarRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initSeekBar() {
        mSeekBar = find(this, SeekBar.class);
        mTextView = find(this, TextView.class);
        if (mTextView == null) {
            mTextView = new TextView(getContext());
            // Given an id so a newly created SeekBar can be placed below it.
            mTextView.setId(View.generateViewId());
            addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (mSeekBar == null) {
            mSeekBar = new SeekBar(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(BELOW, mTextView.getId());
            addView(mSeekBar, lp);
        }
        mSeekBar.setMax(MAX);
        // Reset before the wrapper listener is attached, so this reset is never passed on to the
        // caller.
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(seekBar, progress, fromUser);
                }
                // Repositions after the caller's listener, so the listener may change the label
                // text before the reposition is queued.
                moveText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(seekBar);
                }
            }
        });
        // Posted because widths are still 0 before the first layout, and moveText returns early
        // while the bar width is 0.
        post(new Runnable() {
            @Override
            public void run() {
                moveText();
            }
        });
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    /** 文字中心对准滑块 */
    private void moveText() {
        if (mSeekBar == null || mTextView == null || mSeekBar.getWidth() == 0) {
            return;
        }
        // The maths runs in a posted runnable, so it uses the sizes as they are when the queue
        // reaches it, not the sizes at the moment progress changed.
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                // Thumb centre = bar left + left padding + track × progress / max. Example: bar at
                // left 0, width 500, padding 20 on each side, progress 23 of 23: track is 460 and
                // thumbX is 480. A 60 px label at left 0 gives x = 450.
                int track = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
                float thumbX = mSeekBar.getLeft() + mSeekBar.getPaddingLeft()
                        + track * (float) mSeekBar.getProgress() / mSeekBar.getMax();
                float x = thumbX - mTextView.getWidth() / 2f - mTextView.getLeft();
                // The bounds are translations that keep the label inside this layout; in a 500 px
                // layout with that 60 px label, max is 440, so x = 450 is clamped to 440.
                float min = -mTextView.getLeft();
                float max = getWidth() - mTextView.getLeft() - mTextView.getWidth();
                mTextView.setTranslationX(Math.max(min, Math.min(max, x)));
            }
        });
    }

    /**
     * Checks each child before descending into it and returns the first match in that order, or
     * null when there is none.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
