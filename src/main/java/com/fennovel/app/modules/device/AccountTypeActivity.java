/*
 * Shows a single-choice list of account types built entirely in code, pre-checks the type passed
 * in, and returns the tapped type to the caller. Each button finishes the activity with the result
 * as soon as it is clicked, so there is no separate confirm step. Leaving with back returns
 * without setting a result.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.modules.BaseActivity;

/**
 * 新建下级账号时选账号类型（AddChildAccountActivity 进入）：extras "accounttype" 当前类型、
 * "parentAccountType" 上级类型；选中后以 RESULT_OK 返回 "accountype"（8 经销商，9 终端用户，12 企业用户）。
 * 企业用户只能建终端用户或企业用户。
 */
public class AccountTypeActivity extends BaseActivity {

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("account_type"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String current = getIntent().getStringExtra("accounttype");
        String parent = getIntent().getStringExtra("parentAccountType");
        // Example: a parent of "12" gives two buttons, 9 and 12. Any other parent value, including
        // null, gives three buttons: 8, 9 and 12.
        String[] types = "12".equals(parent) ? new String[]{"9", "12"} : new String[]{"8", "9", "12"};

        int pad = Functions.dip2px(this, 16);
        RadioGroup group = new RadioGroup(this);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackgroundColor(getResources().getColor(R.color.nav_text));
        for (final String type : types) {
            RadioButton button = new RadioButton(this);
            // RadioGroup tracks the checked button by view id, so each button needs its own id.
            button.setId(View.generateViewId());
            button.setText(typeName(type));
            button.setTextColor(getResources().getColor(R.color.text_dark));
            button.setPadding(pad, pad, pad, pad);
            group.addView(button, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT));
            // If current is null or not among the offered types, no button starts checked.
            if (type.equals(current)) {
                button.setChecked(true);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // The result key is spelled "accountype", unlike the incoming "accounttype";
                    // the caller must read this exact key.
                    data.putExtra("accountype", type);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
        LinearLayout root = new LinearLayout(this);
        root.setBackgroundColor(getResources().getColor(R.color.page_background));
        root.addView(group, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Any type other than 8 or 9, including 12, gets the enterprise-user label.
     */
    private String typeName(String type) {
        if ("8".equals(type)) {
            return mLanguageUtil.getString("distributor");
        } else if ("9".equals(type)) {
            return mLanguageUtil.getString("end_user");
        }
        return mLanguageUtil.getString("add_account_enterprise_user");
    }
}
