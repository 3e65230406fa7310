/*
 * Builds a white prompt dialog in code: a title that is hidden until set, a scrolling hint text,
 * and a row with one or two equal-width buttons. The setters return this, so calls can be chained
 * before show(). Cancel always just dismisses. The confirm button also dismisses until
 * setPositiveButton gives it another handler.
 */
package com.fennovel.app.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennovel.app.common.LanguageUtil;

/**
 * 提示对话框：标题 + 提示内容（可为 Html 文本）+ 按钮。
 * setShowType：1 只有确定，2 取消 + 确定。确定默认关闭，setPositiveButton 后由监听处理。
 */
public class JMPromptDialog extends Dialog {

    public static final int TYPE_CONFIRM = 1;
    public static final int TYPE_CANCEL_CONFIRM = 2;

    private final TextView mTitle;
    private final TextView mHint;
    private final TextView mCancel;
    private final TextView mConfirm;

    public JMPromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LanguageUtil lang = LanguageUtil.getInstance();
        // 16 dp in pixels, used for the outer padding and the button padding. The hint gets half
        // of it above and below.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, 0);

        mTitle = new TextView(context);
        mTitle.setTextSize(17);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        mHint = new TextView(context);
        mHint.setTextSize(15);
        mHint.setTextColor(Color.DKGRAY);
        mHint.setPadding(0, pad / 2, 0, pad / 2);
        scroll.addView(mHint);
        // A height of zero with weight 1 lets the hint area take the space left by the title and
        // buttons, and it scrolls when the text is longer than that.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mCancel = button(context, lang.getString("common_cancel_text"), pad);
        mCancel.setVisibility(View.GONE);
        // Both buttons share weight 1 from zero width. With cancel GONE, confirm spans the whole
        // row, and with both visible, each takes half.
        buttons.addView(mCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mConfirm = button(context, lang.getString("common_ok"), pad);
        buttons.addView(mConfirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // One listener is shared by both buttons. setPositiveButton later replaces it on confirm
        // only, so cancel keeps dismissing.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mCancel.setOnClickListener(close);
        mConfirm.setOnClickListener(close);
        setContentView(root);
    }

    public JMPromptDialog setTitleStr(String title) {
        mTitle.setText(title);
        // A null or empty title hides the row, so no blank space is left above the hint.
        mTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public JMPromptDialog setHintSpanned(Spanned hint) {
        mHint.setText(hint);
        return this;
    }

    /** true：提示内容中的链接可点击 */
    public JMPromptDialog setHintSpanned(boolean linksClickable) {
        // LinkMovementMethod makes link spans in the hint respond to taps. Passing false removes
        // it.
        mHint.setMovementMethod(linksClickable ? LinkMovementMethod.getInstance() : null);
        return this;
    }

    public JMPromptDialog setSetCancelable(boolean cancelable) {
        // Ties both ways of cancelling together: the back key and outside touches are either both
        // allowed or both blocked.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public JMPromptDialog setConfirmStr(String text) {
        mConfirm.setText(text);
        return this;
    }

    public JMPromptDialog setCancelColor(int color) {
        mCancel.setTextColor(color);
        return this;
    }

    public JMPromptDialog setShowType(int type) {
        // Any value other than TYPE_CANCEL_CONFIRM, including TYPE_CONFIRM, leaves only the
        // confirm button.
        mCancel.setVisibility(type == TYPE_CANCEL_CONFIRM ? View.VISIBLE : View.GONE);
        return this;
    }

    public JMPromptDialog setPositiveButton(View.OnClickListener listener) {
        // Replaces the default dismissing listener, so after a confirm tap the dialog stays open
        // unless the given listener dismisses it.
        mConfirm.setOnClickListener(listener);
        return this;
    }

    private static TextView button(Context context, String text, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }
}
