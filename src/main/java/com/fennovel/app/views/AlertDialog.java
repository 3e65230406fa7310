package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.common.LanguageUtil;

/**
 * 确认对话框：警告图标（默认隐藏）+ 消息 + 取消/确定。
 * 先调 createDialog() 再调各 setter；也可不调 createDialog() 直接 setContentView 自定义内容。
 */
public class AlertDialog extends Dialog {

    private final Context mContext;
    private ImageView mWarnIcon;
    private TextView mMsg;
    private Button mCancel, mOk;

    public AlertDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public AlertDialog createDialog() {
        LanguageUtil lang = LanguageUtil.getInstance();
        int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);

        mWarnIcon = new ImageView(mContext);
        mWarnIcon.setImageResource(android.R.drawable.ic_dialog_alert);
        mWarnIcon.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLp.gravity = Gravity.CENTER_HORIZONTAL;
        iconLp.bottomMargin = pad / 2;
        root.addView(mWarnIcon, iconLp);

        mMsg = new TextView(mContext);
        mMsg.setTextSize(16);
        mMsg.setTextColor(Color.DKGRAY);
        mMsg.setGravity(Gravity.CENTER);
        root.addView(mMsg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        barLp.topMargin = pad;
        root.addView(buttons, barLp);

        mCancel = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
        mCancel.setText(lang.getString("common_cancel_text"));
        buttons.addView(mCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mOk = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
        mOk.setText(lang.getString("common_ok"));
        buttons.addView(mOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // 取消默认关闭；确定没有默认动作
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        return this;
    }

    public void setMsg(String text) {
        mMsg.setText(text);
    }

    public void setWarnIconVisibity(boolean visible) {
        mWarnIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOkOnClickListener(View.OnClickListener listener) {
        mOk.setOnClickListener(listener);
    }

    public void setOkButtonText(String text) {
        mOk.setText(text);
    }
}
