/*
 * A dialog without a title bar, with a spinner-style DatePicker above a 24-hour TimePicker inside
 * a ScrollView and a row of cancel and OK buttons. Cancel always dismisses. OK passes year, month,
 * day, hour and minute as decimal strings to the listener given through setBirthdayListener and
 * leaves the dialog open; it dismisses only when no listener is set. Button labels come from
 * LanguageUtil.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennovel.app.common.LanguageUtil;

/**
 * 日期时间选择对话框（年月日 + 时分）。确定时回调所选值（月份从 1 起），由调用方关闭。
 */
public class DateSelectDialog2 extends Dialog {

    public interface OnBirthListener {
        void onClick(String year, String month, String day, String hour, String minute);
    }

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private OnBirthListener mListener;

    public DateSelectDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LanguageUtil lang = LanguageUtil.getInstance();
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.setGravity(Gravity.CENTER_HORIZONTAL);
        mDatePicker = new DatePicker(context);
        // Turns off the calendar part of the date picker.
        mDatePicker.setCalendarViewShown(false);
        pickers.addView(mDatePicker);
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(true);
        pickers.addView(mTimePicker);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(pickers);
        // Zero height with weight 1 makes the scroll area take the space above the buttons, so the
        // buttons stay visible when the pickers are taller than the dialog.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = button(context, lang.getString("common_cancel_text"), pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView ok = button(context, lang.getString("common_ok"), pad);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // DatePicker months count from 0, so one is added and March yields "3". Values
                    // are not zero-padded, so 9:05 yields "9" and "5", with the hour in 0..23
                    // because of the 24-hour view.
                    mListener.onClick(String.valueOf(mDatePicker.getYear()),
                            String.valueOf(mDatePicker.getMonth() + 1),
                            String.valueOf(mDatePicker.getDayOfMonth()),
                            String.valueOf(mTimePicker.getCurrentHour()),
                            String.valueOf(mTimePicker.getCurrentMinute()));
                } else {
                    // Without a listener, OK behaves like cancel.
                    dismiss();
                }
            }
        });
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        setContentView(root);
    }

    public void setBirthdayListener(OnBirthListener listener) {
        mListener = listener;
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
