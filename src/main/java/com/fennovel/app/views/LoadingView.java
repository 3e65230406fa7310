package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 加载状态视图：显示加载失败等提示
 */
public class LoadingView extends FrameLayout {

    private final TextView mMessage;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        addView(mMessage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showNetworkError(String msg) {
        mMessage.setText(msg);
        setVisibility(VISIBLE);
    }
}
