package com.fennovel.app.modules.device;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.modules.BaseActivity;

/**
 * 常见问题（“我的”页进入）：问题列表，点问题展开/收起答案。问答文字来自语言包
 * usual_question_q1..、usual_question_a1..
 */
public class UsualQuestionActivity extends BaseActivity {

    private static final int QUESTION_COUNT = 6;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("mine_question_text"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = Functions.dip2px(this, 14);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(getResources().getColor(R.color.page_background));
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        for (int i = 1; i <= QUESTION_COUNT; i++) {
            TextView question = new TextView(this);
            question.setText(i + ". " + mLanguageUtil.getString("usual_question_q" + i));
            question.setTypeface(Typeface.DEFAULT_BOLD);
            question.setTextColor(getResources().getColor(R.color.text_dark));
            question.setBackgroundColor(getResources().getColor(R.color.nav_text));
            question.setPadding(pad, pad, pad, pad);
            final TextView answer = new TextView(this);
            answer.setText(mLanguageUtil.getString("usual_question_a" + i));
            answer.setTextColor(getResources().getColor(R.color.common_color_9b9b9b));
            answer.setPadding(pad, pad / 2, pad, pad);
            answer.setVisibility(View.GONE);
            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 1;
            list.addView(question, lp);
            list.addView(answer);
        }
        setContentView(scroll);
    }
}
