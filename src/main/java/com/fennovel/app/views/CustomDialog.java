/*
 * Builds a dialog without a title bar entirely in code. It holds a centered title, an EditText
 * with id R.id.message, an optional clear glyph beside it, and a row of positive and negative
 * buttons. Builder collects the texts and listeners. create() assembles the view tree, stores its
 * root in the public layout field, and wires each clickable view through click(). click() only
 * forwards to the listener and leaves dismissing to the caller. A button with null text is hidden
 * with GONE, and so is the clear glyph when it has no listener.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * 输入对话框：标题 + 输入框（R.id.message，右侧清空按钮）+ 两个按钮。
 * 按钮点击只回调，不自动关闭，由调用方决定 dismiss。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // The no-title feature is requested here, before create() calls setContentView on the new
        // dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Every setter returns this for chaining. Each create() call builds a new dialog and
     * overwrites layout.
     */
    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mCleanListener;
        /** create() 生成的内容视图 */
        public View layout;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /** 输入框的初始内容 */
        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /** 清空按钮的回调 */
        public Builder setContentClean(DialogInterface.OnClickListener listener) {
            mCleanListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(mContext);
            // This is 16 dp in pixels, 48 at density 3. It serves as the root padding, the input
            // row's top margin and the button padding.
            int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);

            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            // The bottom padding is zero, so the button row sits flush with the lower edge.
            root.setPadding(pad, pad, pad, 0);

            TextView title = new TextView(mContext);
            title.setText(mTitle);
            title.setTextSize(17);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout inputRow = new LinearLayout(mContext);
            inputRow.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLp.topMargin = pad;
            root.addView(inputRow, rowLp);

            EditText message = new EditText(mContext);
            // The id lets code holding the dialog or layout find this EditText and read what was
            // typed.
            message.setId(R.id.message);
            if (mMessage != null) {
                message.setText(mMessage);
                // Places the cursor after the initial text.
                message.setSelection(message.getText().length());
            }
            // Zero width with weight 1 gives the input all the row space left beside the clear
            // glyph.
            inputRow.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView clean = new TextView(mContext);
            clean.setText("\u2715");
            clean.setTextSize(18);
            clean.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
            // The glyph never clears the text itself. It only reports BUTTON_NEUTRAL to the
            // listener from setContentClean, which must do the clearing.
            clean.setVisibility(mCleanListener != null ? View.VISIBLE : View.GONE);
            clean.setOnClickListener(click(dialog, mCleanListener, DialogInterface.BUTTON_NEUTRAL));
            inputRow.addView(clean);

            LinearLayout buttons = new LinearLayout(mContext);
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView positive = button(mPositiveText, pad);
            // The id is looked up by name through id(), so that it matches the project's
            // R.id.positiveButton when that resource exists.
            positive.setId(id("positiveButton"));
            positive.setOnClickListener(click(dialog, mPositiveListener, DialogInterface.BUTTON_POSITIVE));
            buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView negative = button(mNegativeText, pad);
            negative.setId(id("negativeButton"));
            negative.setOnClickListener(click(dialog, mNegativeListener, DialogInterface.BUTTON_NEGATIVE));
            // Both buttons have weight 1, so the visible ones split the row evenly; a hidden one
            // gives its share to the other.
            buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            layout = root;
            dialog.setContentView(root);
            return dialog;
        }

        private TextView button(String text, int pad) {
            TextView tv = new TextView(mContext);
            tv.setText(text);
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pad, 0, pad);
            // Null text hides the button, so a dialog with one button needs only one of the two
            // setters.
            tv.setVisibility(text != null ? View.VISIBLE : View.GONE);
            return tv;
        }

        /** R.id.positiveButton / R.id.negativeButton 由项目资源定义（调用方按 R.id 查找），这里按名字取 */
        private int id(String name) {
            // getIdentifier returns 0 when no id resource has this name; a newly generated id is
            // then used, so the view still gets a distinct id.
            int id = mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
            return id != 0 ? id : View.generateViewId();
        }

        /**
         * Wraps a DialogInterface listener as a view click listener and passes which so one
         * listener can tell the buttons apart.
         */
        private static View.OnClickListener click(final DialogInterface dialog,
                                                  final DialogInterface.OnClickListener listener, final int which) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the click do nothing, and the dialog stays open.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            };
        }
    }
}
