/*
 * Shows the signed-in user's account, nickname, phone and email, opens edit screens for them, and
 * offers logout. The layout comes from @ContentView. initView sets the translated labels and the
 * current values in onCreate, and onResume reads the values again. Nickname, phone and email each
 * open MineInfoModifyActivity with a "modify" number, while the password row opens
 * DeviceMineModifyPwd. All four edit rows are refused when Functions.isTasteAccount is true.
 * Logout works like the one in MineFragment.
 */
package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.device_mine_info)
public class MineInfoActivity extends BaseActivity {
    @ViewInject(R.id.mine_account_tv)
    TextView mAccount;
    @ViewInject(R.id.mine_nick_tv)
    TextView mNick;
    @ViewInject(R.id.mine_email_tv)
    TextView mEmail;
    @ViewInject(R.id.mine_tel_tv)
    TextView mTel;
    @ViewInject(R.id.arrow1)
    ImageView arrow1;

    @ViewInject(R.id.mine_exit_bt)
    Button tvExit;
    @ViewInject(R.id.mine_account_text)
    TextView tvAccount;
    @ViewInject(R.id.mine_command_text)
    TextView tvName;
    @ViewInject(R.id.mine_tel_text)
    TextView tvPhone;
    @ViewInject(R.id.mine_email_text)
    TextView tvEmail;
    @ViewInject(R.id.mine_pwd_tv)
    TextView tvMinePwd;
    @ViewInject(R.id.mine_account_tv)
    TextView tvAccountName;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // For the right-to-left flags ar, fa and iw, the row arrow turns 180 degrees to point
        // left.
        if (new SPUtil(this).getString("FLAG", "").equals("ar") || new SPUtil(this).getString("FLAG", "").equals("fa")
                || new SPUtil(this).getString("FLAG", "").equals("iw")) {
            arrow1.setRotation(180);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the same values as initView again, so changes saved while an edit screen was open
        // show on return. The account comes from SharedPre, and phone and email from
        // GlobalData.getUser().
        mAccount.setText(SharedPre.getInstance(MineInfoActivity.this)
                .getAccount());
        mNick.setText(SharedPre.getInstance(MineInfoActivity.this)
                .getUserName());
        mTel.setText(GlobalData.getUser().phone);
        mEmail.setText(GlobalData.getUser().email);
    }

    private void initView() {
        tvExit.setText(mLanguageUtil.getString("common_exit_text"));
        tvMinePwd.setText(mLanguageUtil.getString("common_modify_pwd"));
        tvEmail.setText(mLanguageUtil.getString("common_email"));
        tvPhone.setText(mLanguageUtil.getString("common_tel"));
        tvName.setText(mLanguageUtil.getString("common_nick"));
        // tvAccountName and mAccount are injected from the same view id. This label is set here,
        // and the stored account then overwrites it a few lines down and again in onResume.
        tvAccountName.setText(mLanguageUtil.getString("mine_server_text"));
        tvAccount.setText(mLanguageUtil.getString("common_account"));

        mAccount.setText(SharedPre.getInstance(MineInfoActivity.this)
                .getAccount());
        mNick.setText(SharedPre.getInstance(MineInfoActivity.this)
                .getUserName());
        mTel.setText(GlobalData.getUser().phone);
        mEmail.setText(GlobalData.getUser().email);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().setNavTitle(
                mLanguageUtil.getString("person_res"));
    }

    @OnClick({R.id.mine_exit_bt, R.id.mine_command_layout,
            R.id.mine_feedback_layout, R.id.mine_tel_layout,
            R.id.mine_email_layout, R.id.container})
    public void onClick(View view) {
        // A new bundle is made for each click; only the nickname, phone and email cases put
        // anything in it.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.mine_command_layout:
                // When Functions.isTasteAccount returns true, a no-permission toast is shown and
                // the method returns before anything opens. The same check guards all four edit
                // rows.
                if (Functions.isTasteAccount(MineInfoActivity.this)) {
                    showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    return;
                }
                // The "modify" value tells MineInfoModifyActivity which field to edit: 0 for this
                // row (labelled as the nickname), 1 for phone, 2 for email.
                bundle.putInt("modify", 0);
                startActivity(MineInfoModifyActivity.class, bundle);
                break;
            case R.id.mine_feedback_layout:
                if (Functions.isTasteAccount(MineInfoActivity.this)) {
                    showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    return;
                }
                // The row with id mine_feedback_layout carries the change-password label, so this
                // case opens the password screen.
                startActivity(DeviceMineModifyPwd.class);
                break;
            case R.id.mine_tel_layout:
                if (Functions.isTasteAccount(MineInfoActivity.this)) {
                    showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    return;
                }
                bundle.putInt("modify", 1);
                startActivity(MineInfoModifyActivity.class, bundle);
                break;
            case R.id.mine_email_layout:
                if (Functions.isTasteAccount(MineInfoActivity.this)) {
                    showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    return;
                }
                bundle.putInt("modify", 2);
                startActivity(MineInfoModifyActivity.class, bundle);
                break;
            case R.id.mine_exit_bt:
                // Uses the app's own dialog class, written out in full because the import for
                // AlertDialog points to Android's.
                final com.fennovel.app.views.AlertDialog alertDialog = new com.fennovel.app.views.AlertDialog(
                        MineInfoActivity.this);
                alertDialog.createDialog();
                alertDialog.setMsg(mLanguageUtil
                        .getString("is_exit_current_account"));
                alertDialog.setWarnIconVisibity(true);
                alertDialog
                        .setOkOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                // logout runs only after OK closes the dialog.
                                logout();
                            }
                        });
                alertDialog.show();

                break;
            default:
                break;
        }
    }

    private void logout() {
        SharedPre.getInstance(MineInfoActivity.this).saveUnit("km,km/h");

        SharedPre.getInstance(MineInfoActivity.this).saveUserPswd("");
        SharedPre.getInstance(MineInfoActivity.this).saveUserID("");
        SharedPre.getInstance(MineInfoActivity.this).saveUserCompany("");
        SharedPre.getInstance(MineInfoActivity.this).saveUserType("");
        SharedPre.getInstance(MineInfoActivity.this).saveUserParentFlag("");
        // The account is saved from the text mAccount shows, which initView and onResume filled
        // from SharedPre.
        SharedPre.getInstance(MineInfoActivity.this).saveAccount(
                mAccount.getText().toString());
        SharedPre.getInstance(MineInfoActivity.this).saveAutoLogin(false);
        SharedPre.getInstance(MineInfoActivity.this).setShowpanorama(true);
        SharedPre.getInstance(MineInfoActivity.this).saveUserInfo(null);

        // 清除所有设备地推通知
        NotificationManager manager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, then clears the HTTP session and stops
        // push.
        manager.cancelAll();
        OkHttp3Utils.clearSession();
        MainActivity.instance.destroyJPush();
        Intent intent = new Intent(MineInfoActivity.this, LoginActivity.class);
        // Clears the task so the login screen is the only activity left, and Back cannot reopen
        // this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        GlobalData.logout();
    }
}
