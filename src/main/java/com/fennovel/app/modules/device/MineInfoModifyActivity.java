package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * 修改个人资料的一项（MineInfoActivity 进入，int extra "modify"：0 昵称，1 电话，2 邮箱），
 * 用 editUser 保存（其余两项照原值发送），成功后更新本地用户信息。
 */
public class MineInfoModifyActivity extends BaseActivity {

    private int mModify;
    private EditText mEdit;
    private String mName;
    private String mPhone;
    private String mEmail;

    @Override
    public void initNavigationBar() {
        mModify = getIntent().getIntExtra("modify", 0);
        String[] titles = {"common_nick", "common_tel", "common_email"};
        getNavigation().setNavTitle(mLanguageUtil.getString(titles[Math.max(0, Math.min(2, mModify))]));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        int pad = Functions.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(getResources().getColor(R.color.page_background));
        mEdit = new EditText(this);
        mEdit.setSingleLine(true);
        root.addView(mEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Functions.dip2px(this, 48)));
        Button save = new Button(this);
        save.setBackgroundResource(R.drawable.button_primary);
        save.setTextColor(getResources().getColor(R.color.nav_text));
        save.setText(mLanguageUtil.getString("common_save_text"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Functions.dip2px(this, 48));
        lp.topMargin = pad;
        root.addView(save, lp);
        setContentView(root);

        UserInfo user = GlobalData.getUser();
        mName = SharedPre.getInstance(this).getUserName();
        if (TextUtils.isEmpty(mName) && user != null) {
            mName = user.name;
        }
        mPhone = user == null ? "" : user.phone;
        mEmail = user == null ? "" : user.email;
        if (mModify == 1) {
            mEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            mEdit.setHint(mLanguageUtil.getString("common_input_cellphone"));
            mEdit.setText(mPhone);
        } else if (mModify == 2) {
            mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mEdit.setHint(mLanguageUtil.getString("common_input_email_no"));
            mEdit.setText(mEmail);
        } else {
            mEdit.setHint(mLanguageUtil.getString("mine_input_nick"));
            mEdit.setText(mName);
        }
        mEdit.setSelection(mEdit.getText().length());
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void save() {
        String value = mEdit.getText().toString().trim();
        if (mModify == 0 && TextUtils.isEmpty(value)) {
            showToast(mLanguageUtil.getString("mine_input_nick"));
            return;
        }
        if (mModify == 2 && !TextUtils.isEmpty(value) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            showToast(mLanguageUtil.getString("please_enter_right_mailbox_code"));
            return;
        }
        if (mModify == 0) {
            mName = value;
        } else if (mModify == 1) {
            mPhone = value;
        } else {
            mEmail = value;
        }
        editUser();
    }

    private void editUser() {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("editUser", myUserId(), mName, mPhone, mEmail);
    }

    /** 登录的账号（查看的可能是切换后的下级用户） */
    private String myUserId() {
        String id = SharedPre.getInstance(this).getUserID();
        return TextUtils.isEmpty(id) ? GlobalData.getUser().id : id;
    }

    public void onEventMainThread(EventBusModel model) {
        if (!"MineInfoModifyActivity.editUser".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("editUser"))) {
            closeProgressDialog();
            if (model.getCode() == 0) {
                UserInfo user = GlobalData.getUser();
                SharedPre sp = SharedPre.getInstance(this);
                sp.saveUserName(mName);
                if (user != null && myUserId().equals(user.id)) {
                    user.name = mName;
                    user.phone = mPhone;
                    user.email = mEmail;
                    sp.saveUserInfo(user);
                }
                showToast(mLanguageUtil.getString("common_modify_success"));
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("editUser"))) {
            handlerFailureFlag(model);
        }
    }
}
