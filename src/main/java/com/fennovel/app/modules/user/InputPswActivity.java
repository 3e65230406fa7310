package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 验证码通过后设置密码：注册（dofunction = 1）用 reg_setPassword，成功后进入注册成功页；
 * 找回密码用 reg_resetPassWord，成功后回到登录页。
 */
@ContentView(R.layout.user_input_psw_activity)
public class InputPswActivity extends BaseActivity {

    @ViewInject(R.id.input_psw_password)
    ContainsEmojiEditText mPwdEdit;
    @ViewInject(R.id.input_psw_confirm)
    ContainsEmojiEditText mPwdAgainEdit;
    @ViewInject(R.id.input_psw_commit)
    Button mCommit;

    private int mDoFunction;
    private String mPhone;
    private String mValidCode;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("user_set_psw"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDoFunction = getIntent().getIntExtra("dofunction", 1);
        mPhone = getIntent().getStringExtra("phone");
        mValidCode = getIntent().getStringExtra("validCode");
        mPwdEdit.setHint(mLanguageUtil.getString("common_input_pwd"));
        mPwdAgainEdit.setHint(mLanguageUtil.getString("common_input_psw_repeat"));
        mCommit.setText(mLanguageUtil.getString("common_commit_text"));
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.input_psw_commit)
    public void onClick(View v) {
        String pwd = mPwdEdit.getText().toString();
        if (Functions.isEmptys(pwd, mPwdAgainEdit.getText().toString())) {
            showToast(mLanguageUtil.getString("common_input_pwd"));
        } else if (!Functions.isEquals(pwd, mPwdAgainEdit.getText().toString())) {
            showToast(mLanguageUtil.getString("user_password_not_equ"));
        } else if (pwd.length() < 6) {
            showToast(mLanguageUtil.getString("common_password_length_hint"));
        } else {
            showProgressDialog(mLanguageUtil.getString("common_sending_request"));
            if (mDoFunction == 1) {
                mSProxy.Method("reg_setPassword", mPhone, pwd);
            } else {
                mSProxy.Method("reg_resetPassWord", mPhone, pwd, mValidCode);
            }
        }
    }

    public void onEventMainThread(EventBusModel model) {
        String method = mDoFunction == 1 ? "reg_setPassword" : "reg_resetPassWord";
        if (model.flag.equals(C.message.getSuccessFlag(method))) {
            closeProgressDialog();
            if (model.getCode() != 0) {
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            } else if (mDoFunction == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("account", mPhone);
                bundle.putString("pwd", mPwdEdit.getText().toString());
                startActivity(RegisterSuccessActivity.class, bundle);
            } else {
                showToast(mLanguageUtil.getString("modify_password_success"));
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (model.flag.equals(C.message.getFailureFlag(method))) {
            handlerFailureFlag(model);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
