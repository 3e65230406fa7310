/*
 * Builds a full-screen popup in code: a dimmed backdrop with a white box holding a title, a
 * message, a five-star bar set to 5, and two equal-width buttons. Both buttons end in finish(),
 * which saves the time, dismisses the popup and reports a number to the listener. "Later" reports
 * 0; the submit button reports the whole star count. showWindow attaches the popup to the
 * activity's decor view, centred.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;

/**
 * 评分弹窗：选星级后提交（4 星以上打开应用商店页），或稍后再说。
 * 任一选择都记下本次时间（SharedPre.saveAppRateTime），30 天内不再弹出。
 */
public class RatePopWindow extends PopupWindow {

    public interface RateWindowClickListener {
        void onSelectedRate(int rate);
    }

    private final Activity mActivity;
    private final RatingBar mRatingBar;
    private RateWindowClickListener mListener;

    public RatePopWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        LanguageUtil lang = LanguageUtil.getInstance();
        // Converts 16 dp to pixels by truncation; the margins and paddings below are multiples or
        // halves of it.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Semi-transparent black covers the whole screen, because the popup is MATCH_PARENT in
        // both directions.
        root.setBackgroundColor(0x88000000);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(pad, pad, pad, pad / 2);
        LinearLayout.LayoutParams boxLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a 32 dp margin on each side of the box.
        boxLp.setMargins(pad * 2, 0, pad * 2, 0);
        root.addView(box, boxLp);

        TextView title = new TextView(activity);
        title.setText(lang.getString("rate_app_title"));
        title.setTextSize(17);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        box.addView(title);

        TextView msg = new TextView(activity);
        msg.setText(lang.getString("rate_app_msg"));
        msg.setTextColor(Color.DKGRAY);
        msg.setGravity(Gravity.CENTER);
        msg.setPadding(0, pad / 2, 0, pad / 2);
        box.addView(msg);

        mRatingBar = new RatingBar(activity);
        mRatingBar.setNumStars(5);
        // A step of 1 makes getRating return whole numbers, so the int cast below drops nothing.
        mRatingBar.setStepSize(1);
        mRatingBar.setRating(5);
        box.addView(mRatingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        box.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView later = button(lang.getString("rate_app_later"), pad);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(0);
            }
        });
        buttons.addView(later, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView rate = button(lang.getString("rate_app_now"), pad);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int stars = (int) mRatingBar.getRating();
                // Ratings below 4 skip the store but are still reported and still save the time.
                if (stars >= 4) {
                    openStore();
                }
                finish(stars);
            }
        });
        buttons.addView(rate, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes input focus from the activity while it is shown.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setRateWindowClickListener(RateWindowClickListener listener) {
        mListener = listener;
    }

    public void showWindow() {
        // Does nothing for a finishing activity; no time is saved, because finish() never runs.
        if (mActivity.isFinishing()) {
            return;
        }
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /** rate：0 稍后，1..5 星级 */
    private void finish(int rate) {
        // Saves the time before dismissing and before calling the listener, so the time is
        // recorded whatever the listener does.
        SharedPre.getInstance(mActivity).saveAppRateTime(System.currentTimeMillis());
        dismiss();
        if (mListener != null) {
            mListener.onSelectedRate(rate);
        }
    }

    /**
     * Tries the market: scheme first and falls back to the store's https page when no app handles
     * it. If neither resolves, nothing is opened and the popup still closes.
     */
    private void openStore() {
        String pkg = mActivity.getPackageName();
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Plain text with no background; the caller's weight sets the width.
     */
    private TextView button(String text, int pad) {
        TextView tv = new TextView(mActivity);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }
}
