package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 用户协议（termsorpolicy = 1）或隐私政策（termsorpolicy = 2）的文字
 */
@ContentView(R.layout.privacy_policy_activity)
public class PrivacyPolicyActivity extends BaseActivity {

    @ViewInject(R.id.privacy_policy_text)
    TextView mText;

    private boolean isPolicy() {
        return getIntent().getIntExtra("termsorpolicy", 1) == 2;
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString(isPolicy()
                ? "login_register_agree_privacy_polic" : "login_register_agree_user_agreement"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mText.setText(mLanguageUtil.getString(isPolicy() ? "privacy_policy_text" : "user_agreement_text"));
    }
}
