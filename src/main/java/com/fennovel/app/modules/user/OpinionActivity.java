/*
 * Builds the feedback form in code rather than from a layout: a radio group for the feedback type,
 * a content box capped at MAX_LENGTH characters, a contact field and a commit button. commit()
 * checks the content and sends AddSuggestion with the checked button's tag, the trimmed content
 * and contact, and the saved user name. The reply comes back through EventBus and is filtered by
 * caller. Code 0 shows a success toast and closes the page; any other code shows the RetCode
 * message.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * 意见反馈（“我的”页进入）：类型（建议 / 故障 / 其他）、内容、联系方式，AddSuggestion 提交。
 */
public class OpinionActivity extends BaseActivity {

    /**
     * This limit is applied by a LengthFilter on the content field, so longer text is cut off
     * while typing rather than rejected on commit.
     */
    private static final int MAX_LENGTH = 500;
    /**
     * TYPES and TYPE_KEYS are parallel arrays: index i gives the value sent and the label key for
     * the same radio button.
     */
    private static final String[] TYPES = {"1", "2", "3"};
    private static final String[] TYPE_KEYS = {"opinion_type_suggestion", "opinion_type_fault", "opinion_type_other"};

    private RadioGroup mTypeGroup;
    private EditText mContentEdit;
    private EditText mContactEdit;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("mine_feedback_text"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // 16dp converted to pixels, used both as the page padding and as the commit button's top
        // margin.
        int pad = Functions.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(getResources().getColor(R.color.page_background));

        mTypeGroup = new RadioGroup(this);
        mTypeGroup.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < TYPES.length; i++) {
            RadioButton button = new RadioButton(this);
            // Each button needs its own id so that RadioGroup can track which one is checked and
            // commit() can look it up.
            button.setId(View.generateViewId());
            // The tag carries the type value that commit() reads back, so the label text never has
            // to be parsed.
            button.setTag(TYPES[i]);
            button.setText(mLanguageUtil.getString(TYPE_KEYS[i]));
            mTypeGroup.addView(button);
            // The first type starts checked, so a fresh form always has a type selected.
            if (i == 0) {
                button.setChecked(true);
            }
        }
        root.addView(mTypeGroup);

        mContentEdit = new EditText(this);
        mContentEdit.setHint(mLanguageUtil.getString("opinion_content_hint"));
        mContentEdit.setGravity(Gravity.TOP | Gravity.START);
        mContentEdit.setMinLines(6);
        mContentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        root.addView(mContentEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mContactEdit = new EditText(this);
        mContactEdit.setSingleLine(true);
        mContactEdit.setHint(mLanguageUtil.getString("opinion_contact_hint"));
        // The contact field is prefilled with the logged-in user's phone, or with the email when
        // the phone is empty. It stays blank when no user is set.
        if (GlobalData.getUser() != null) {
            mContactEdit.setText(!TextUtils.isEmpty(GlobalData.getUser().phone)
                    ? GlobalData.getUser().phone : GlobalData.getUser().email);
        }
        root.addView(mContactEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button commit = new Button(this);
        commit.setBackgroundResource(R.drawable.button_primary);
        commit.setTextColor(getResources().getColor(R.color.nav_text));
        commit.setText(mLanguageUtil.getString("common_commit_text"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Functions.dip2px(this, 48));
        lp.topMargin = pad;
        root.addView(commit, lp);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        setContentView(root);
    }

    private void commit() {
        String content = mContentEdit.getText().toString().trim();
        // Whitespace-only content counts as empty, because it is checked after trimming.
        if (content.isEmpty()) {
            showToast(mLanguageUtil.getString("opinion_content_empty"));
            return;
        }
        View checked = mTypeGroup.findViewById(mTypeGroup.getCheckedRadioButtonId());
        // If no button is checked, the first type is sent.
        String type = checked == null ? TYPES[0] : (String) checked.getTag();
        String contact = mContactEdit.getText().toString().trim();
        // A null saved name is sent as an empty string, so all four arguments are always non-null.
        String name = SharedPre.getInstance(this).getUserName();
        addSuggestion(type, content, contact, name == null ? "" : name);
    }

    private void addSuggestion(String type, String content, String contact, String name) {
        // The dialog stays up until an AddSuggestion reply arrives for this caller.
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        // type, content, phone（也作 email 发送）, name
        mSProxy.Method("AddSuggestion", type, content, contact, name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate; without it, a destroyed page would keep
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusModel model) {
        // Only replies tagged with this screen's caller are handled; everything else on the bus is
        // ignored.
        if (!"OpinionActivity.addSuggestion".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("AddSuggestion"))) {
            closeProgressDialog();
            // Here the result code is read from the event model itself, not from a PackageModel as
            // the login reply does.
            if (model.getCode() == 0) {
                showToast(mLanguageUtil.getString("opinion_commit_success"));
                finish();
            } else {
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("AddSuggestion"))) {
            // A failure flag leaves the page open and goes to the inherited handlerFailureFlag.
            handlerFailureFlag(model);
        }
    }
}
