/*
 * Shows a bottom-anchored action menu built from the caller's string array and reports the user's
 * choice back through the activity result. The panel slides in when the screen opens. A row tap
 * returns RESULT_OK with the row index under "dialogPosition". The cancel button, a tap on the
 * full-screen backdrop or a touch outside the list returns RESULT_CANCELED. Every exit goes
 * through closeWindown, which plays the slide-out animation and finishes the activity only when
 * that animation ends.
 */
package com.fennovel.app.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.Arrays;

/** 动作菜单 **/
public class ActivityDialogInBottom2 extends BaseActivity {

    /** 菜单 **/
    private ListView mMenuListview;
    /**
     * mPanelRl holds the animated panel (R.id.rl_atdialog), while mMainRl (R.id.mrl) is the
     * full-screen backdrop.
     */
    private RelativeLayout mPanelRl;

    /** 取消 **/
    private TextView mCancleButton;

    private String[] mMenuList;

    /** 菜单适配器 **/
    private DialogMenuAdapter mAdapter;
    private RelativeLayout mMainRl;
    private String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.misc_dialogbottom);
        // The caller must supply "menulist": a missing extra yields null, and Arrays.asList below
        // needs a non-null array.
        mMenuList = getIntent().getStringArrayExtra("menulist");
        imei = getIntent().getStringExtra("imei");
        mMainRl = (RelativeLayout) findViewById(R.id.mrl);
        mPanelRl = (RelativeLayout) findViewById(R.id.rl_atdialog);
        mCancleButton = (TextView) findViewById(R.id.bt_dialogbotoom_cancle);
        mMenuListview = (ListView) findViewById(R.id.lv_dialogbotoom_menu);
        mCancleButton.setText(mLanguageUtil.getString("common_cancel_text"));
        mCancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting the result after starting the close still takes effect, because finish
                // only runs once the slide-out animation has ended.
                closeWindown();
                setResult(Activity.RESULT_CANCELED);
            }
        });
        mMainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(Activity.RESULT_CANCELED);
                closeWindown();
            }
        });
        mAdapter = new DialogMenuAdapter(this, null);
        mAdapter.setData(Arrays.asList(mMenuList));
        mMenuListview.setAdapter(mAdapter);
        Animation topBottomIn = AnimationUtils.loadAnimation(this, R.anim.in);
        // setAnimation attaches the slide-in so it plays when the panel is next drawn, instead of
        // starting it immediately.
        mPanelRl.setAnimation(topBottomIn);
        mMenuListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes mMenuList directly; with menulist {"Edit", "Delete"}, a tap on
                // "Delete" returns dialogPosition 1.
                intent.putExtra("dialogPosition", position);
                setResult(Activity.RESULT_OK, intent);
                closeWindown();
            }
        });
    }

    @Override
    public void initNavigationBar() {

    }

    /**
     * Plays the slide-out on the panel and defers hiding the backdrop and finishing to
     * onAnimationEnd, so the panel is seen leaving before the activity closes.
     */
    private void closeWindown() {
        final Animation topBottomOut = AnimationUtils.loadAnimation(this, R.anim.out);
        mPanelRl.startAnimation(topBottomOut);
        // The listener is attached after startAnimation but still receives the end callback, since
        // the animation runs on later frames.
        topBottomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMainRl.setVisibility(View.GONE);
                finish();
            }
        });
    }

    /**
     * Overriding finish applies the same pending-transition call to every close path, including
     * the one from onAnimationEnd.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only touches that no child view consumed reach this method; a press judged outside the
        // list closes the menu and consumes the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
            setResult(Activity.RESULT_CANCELED);
            closeWindown();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Compares the touch coordinates with the list's width and height; with a 480x800 list, a
        // press at (500, 300) counts as outside while (100, 300) does not.
        return (x > mMenuListview.getWidth() || y > mMenuListview.getHeight());
    }

    /** 适配器 **/
    public class DialogMenuAdapter extends BaseViewHolderAdapter<String, ViewHoder> {

        public DialogMenuAdapter(Context context, ImageHelper imageHelper) {
            super(context, imageHelper);
        }

        @Override
        public View createItemView(android.view.LayoutInflater inflater, int itemViewType) {
            // The passed inflater is not used; the row view comes from the activity's getLayout
            // helper.
            return ActivityDialogInBottom2.this.getLayout(R.layout.misc_dialogbottom_item);
        }

        @Override
        public ViewHoder createAndBindViewHolder(View view, int position) {
            ViewHoder holder = new ViewHoder();
            // The holder caches only the row's text view, which bindDataToView fills with the item
            // string for each position.
            holder.vTV = (TextView) view.findViewById(R.id.bt_dialogbotoom_item_menuitem);
            return holder;
        }

        @Override
        public void bindDataToView(ViewHoder holder, String item, int position) {
            holder.vTV.setText(item);
        }

    }

    private class ViewHoder {
        TextView vTV;
    }
}
