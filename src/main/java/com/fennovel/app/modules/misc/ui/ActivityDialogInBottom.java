package com.fennovel.app.modules.misc.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.modules.BaseActivity;

import java.util.ArrayList;

/**
 * 底部弹出的选择菜单：显示 extra "menulist"（ArrayList<String>）的各项，点一项以 RESULT_OK
 * 返回 int extra "dialogPosition"（该项下标）；取消或点空白处返回 RESULT_CANCELED。
 * 同 remote/ActivityDialogInBottom2，但菜单是 ArrayList（ShareHelper 这样传），界面在代码里建。
 */
public class ActivityDialogInBottom extends BaseActivity {

    private static final int ANIM_MILLIS = 200;

    private LinearLayout mPanel;
    private boolean mClosing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> menu = getIntent().getStringArrayListExtra("menulist");
        if (menu == null) {
            menu = new ArrayList<>();
        }

        FrameLayout backdrop = new FrameLayout(this);
        backdrop.setBackgroundColor(0x99000000);
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        mPanel = new LinearLayout(this);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackgroundColor(getResources().getColor(R.color.page_background));
        mPanel.setClickable(true);

        ListView list = new ListView(this);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menu) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(getResources().getColor(R.color.text_dark));
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("dialogPosition", position);
                setResult(Activity.RESULT_OK, intent);
                close();
            }
        });
        mPanel.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(this);
        cancel.setText(mLanguageUtil.getString("common_cancel_text"));
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(16);
        cancel.setTextColor(getResources().getColor(R.color.text_link));
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Functions.dip2px(this, 48));
        cancelParams.topMargin = Functions.dip2px(this, 8);
        mPanel.addView(cancel, cancelParams);

        backdrop.addView(mPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(backdrop);
        mPanel.startAnimation(slide(1f, 0f));
    }

    @Override
    public void initNavigationBar() {
        // 弹出菜单没有标题栏
        getNavigation().setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        close();
    }

    /** 面板滑出后结束；滑出中再点不重复处理 */
    private void close() {
        if (mClosing) {
            return;
        }
        mClosing = true;
        Animation out = slide(0f, 1f);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPanel.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mPanel.startAnimation(out);
    }

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_MILLIS);
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    public void finish() {
        super.finish();
        // 只用上面的滑出动画
        overridePendingTransition(0, 0);
    }
}
