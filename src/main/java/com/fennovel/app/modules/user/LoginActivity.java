/*
 * Login screen: login() checks that both fields are filled, then sends the account and password
 * DES-encrypted through mSProxy. The reply arrives later through EventBus in onEventMainThread. A
 * good reply stores the user in GlobalData and SharedPre, then opens either the password change
 * page or MainActivity and finishes. The EventBus registration made in onCreate is removed in
 * onDestroy.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceMineModifyPwd;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 登录：账号、密码（DES 加密后发送 reg_login）；成功后保存用户并进入首页，
 * 初始密码时先去修改密码。另有注册、忘记密码入口。
 */
@ContentView(R.layout.user_login_activity)
public class LoginActivity extends BaseActivity {

    /** SplashActivity 同样以此判断初始密码 */
    static final String INITIAL_PASSWORD = "888888";

    /**
     * The views are injected through the xUtils ViewInject annotations from the layout named in
     * ContentView; onCreate reads them only after super.onCreate.
     */
    @ViewInject(R.id.login_account_edit)
    EditText mAccountEdit;
    @ViewInject(R.id.login_pwd_edit)
    EditText mPwdEdit;
    @ViewInject(R.id.login_btn)
    Button mLoginBtn;
    @ViewInject(R.id.login_register)
    TextView mRegister;
    @ViewInject(R.id.login_forget_pwd)
    TextView mForgetPwd;

    private SharedPre mSp;
    /**
     * The typed account and password are kept here between login() and the reply, because the
     * success handler saves these plain values rather than the encrypted ones.
     */
    private String mAccount;
    private String mPwd;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("user_login"));
        getNavigation().setShowBackButton(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSp = SharedPre.getInstance(this);
        mAccountEdit.setHint(mLanguageUtil.getString("user_input_account"));
        mPwdEdit.setHint(mLanguageUtil.getString("common_input_pwd"));
        mLoginBtn.setText(mLanguageUtil.getString("user_login"));
        mRegister.setText(mLanguageUtil.getString("user_register"));
        mForgetPwd.setText(mLanguageUtil.getString("user_forget_passwords"));
        // Prefills the last saved account, so a returning user only has to type the password.
        mAccountEdit.setText(mSp.getAccount());
        // Without this registration onEventMainThread never receives the reg_login reply.
        EventBus.getDefault().register(this);
    }

    @OnClick({R.id.login_btn, R.id.login_register, R.id.login_forget_pwd})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_btn) {
            login();
        } else {
            Bundle bundle = new Bundle();
            // Both links open RegisterActivity: dofunction 1 means the register link was tapped
            // and 2 the forgot-password link.
            bundle.putInt("dofunction", id == R.id.login_register ? 1 : 2);
            startActivity(RegisterActivity.class, bundle);
        }
    }

    private void login() {
        // The account is trimmed, but the password is taken exactly as typed, so any spaces in it
        // are sent and saved.
        mAccount = mAccountEdit.getText().toString().trim();
        mPwd = mPwdEdit.getText().toString();
        if (TextUtils.isEmpty(mAccount)) {
            showToast(mLanguageUtil.getString("user_input_account"));
            return;
        }
        if (TextUtils.isEmpty(mPwd)) {
            showToast(mLanguageUtil.getString("user_pswd__not_null"));
            return;
        }
        // The dialog shows before the call. It is closed here only if encryption or the call
        // throws; otherwise the reply handler closes it.
        try {
            Des des = new Des("DES_KEY_PLACEHOLDER");
            showProgressDialog(mLanguageUtil.getString("user_wait_in_logining"));
            mSProxy.Method("reg_login", des.encrypt(mAccount), des.encrypt(mPwd));
        } catch (Exception e) {
            e.printStackTrace();
            closeProgressDialog();
        }
    }

    public void onEventMainThread(EventBusModel model) {
        // Other screens' EventBus messages also land here, so only replies tagged with this caller
        // are handled.
        if (!"LoginActivity.login".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("reg_login"))) {
            closeProgressDialog();
            PackageModel packageModel = model.getData();
            // A success flag with no package returns with the dialog already closed and no message
            // shown.
            if (packageModel == null) {
                return;
            }
            // Only code 0 with user data counts as a login; anything else shows the message
            // RetCode maps from the code.
            if (packageModel.code != 0 || packageModel.getData() == null) {
                showToast(RetCode.getCodeMsg(this, packageModel.code));
                return;
            }
            UserInfo user = (UserInfo) packageModel.getData();
            GlobalData.setUser(user);
            GlobalData.isNormalUser = true;
            GlobalData.isFirstLoad = true;
            // The key length goes into GlobalData either way, but only keys of at least 39
            // characters are saved.
            GlobalData.googlekeylength = user.googleMapKey.length();
            if (GlobalData.googlekeylength >= 39) {
                mSp.saveGoogleKey(user.googleMapKey);
            }
            mSp.saveAccount(mAccount);
            mSp.saveUserPswd(mPwd);
            mSp.saveUserID(user.id);
            mSp.saveUserName(user.name);
            mSp.saveUserCompany(user.companyName);
            mSp.saveUserType(user.type);
            mSp.saveUserParentFlag(user.parentFlag);
            // Auto login is switched on together with the saved account and password.
            mSp.saveAutoLogin(true);
            mSp.saveUserInfo(user);
            Intent intent;
            // The check uses the plain typed password. Logging in with INITIAL_PASSWORD opens the
            // password change page with keyword initial_password instead of the home screen.
            if (INITIAL_PASSWORD.equals(mPwd)) {
                intent = new Intent(this, DeviceMineModifyPwd.class);
                intent.putExtra("keyword", "initial_password");
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            // Finishing takes the login screen off the back stack, so Back does not return to it.
            finish();
        } else if (model.flag.equals(C.message.getFailureFlag("reg_login"))) {
            // Failure flags go to the inherited handlerFailureFlag.
            handlerFailureFlag(model);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
