/*
 * Changes the logged-in user's password and also serves as the forced change of an initial
 * password. When the intent extra "keyword" equals "initial_password", the title changes, back
 * navigation and swipe-back are turned off, and the saved user info is cleared until the change
 * succeeds. confirm validates the three fields locally and only then sends EditPassword with the
 * user's phone, old password and new password through mSProxy. The result comes back as an
 * EventBusModel in onEventMainThread, which in the forced flow saves the new password and user and
 * starts MainActivity.
 */
package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

/**
 * 我的---修改密码
 */
@ContentView(R.layout.device_mine_info_code)
public class DeviceMineModifyPwd extends BaseActivity {

    @ViewInject(R.id.bt_confirm)
    Button mButtonConfirm;
    @ViewInject(R.id.mine_oldpwd_tv)
    ContainsEmojiEditText mOldpwd;
    @ViewInject(R.id.mine_newpwd_tv)
    ContainsEmojiEditText mNewpwd;
    @ViewInject(R.id.mine_confirmpwd_tv)
    ContainsEmojiEditText mConfirmpwd;

    private SharedPre mSp;
    private String initialPassword;
    /**
     * Value of the "keyword" extra that selects the initial-password flow.
     */
    private final String KEYWORD = "initial_password"; //需要修改初始密码的标记
    /**
     * Used with find, so a single digit anywhere in the password is enough.
     */
    private final String NUMBERREGEX = "\\d";  //正则匹配，是否存在数字
    private final String CHARACTERRREGEX = "[A-Za-z]";  //正则匹配，是否存在字母

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOldpwd.setFilteringChinese(true);
        mNewpwd.setFilteringChinese(true);
        mConfirmpwd.setFilteringChinese(true);
        mSp = SharedPre.getInstance(this);
        EventBus.getDefault().register(this);
        initViews();
        // initialPassword is set only by getIntentDate inside initNavigationBar, so this check is
        // true only if that ran before this point. Clearing the user info leaves nothing saved
        // until onEventMainThread stores it again after a successful change.
        if (isinitialPassword()) { // 需要修改初始密码
            // 清除保存的用户数据
            mSp.saveUserInfo(null);
        }
    }

    //赋值
    private void initViews() {
        mOldpwd.setHint(mLanguageUtil.getString("common_input_opwd"));
        mNewpwd.setHint(mLanguageUtil.getString("common_input_npwd"));
        mConfirmpwd.setHint(mLanguageUtil.getString("common_input_apwd"));
        mButtonConfirm.setText(mLanguageUtil.getString("common_commit_text"));
    }

    /**
     * 获取意图携带的信息
     */
    private void getIntentDate() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing bundle or key leaves initialPassword null, which isinitialPassword treats
            // as the normal change flow.
            initialPassword = bundle.getString("keyword");
        }
    }

    /**
     * 设置标题
     */
    @Override
    public void initNavigationBar() {
        getIntentDate();
        if (isinitialPassword()) {
            getNavigation().setNavTitle(mLanguageUtil.getString("modify_primary_pwd"));
            // In the forced flow the left view is hidden and swipe-back is disabled, removing the
            // usual ways back.
            getNavigation().hiddenLeftView(true);
            setSwipeBackEnable(false);
        } else {
            getNavigation().setNavTitle(mLanguageUtil.getString("common_modify_pwd"));
            
            setSwipeBackEnable(true);
        }
        getNavigation().setShowBackButton(false);
    }

    //EventBus  获取数据
    public void onEventMainThread(EventBusModel event){
            // The dialog is closed for every event delivered here, including ones whose flag is
            // unrelated.
            closeProgressDialog();
            if (event.flag.equals(C.message.getSuccessFlag("EditPassword"))){
                // A data code of 0 means the change succeeded; any other code is turned into a
                // message by RetCode.
                if (event.getData().code == 0 ){
                    showToast(mLanguageUtil.getString("revise_success_hint"));
                    if (isinitialPassword()){ // 修改的是初始密码
                        // Stores the confirm field, which matched the new password when the
                        // request was sent, then saves again the user info cleared in onCreate.
                        mSp.saveUserPswd(mConfirmpwd.getText().toString());
                        mSp.saveUserInfo(GlobalData.getUser());
                        startActivity(MainActivity.class);
                        finish();
                    }else {
                        finish();
                    }
                }else {
                    showToast(RetCode.getCodeMsg(this,event.getCode()));
                }
            }else if (event.flag.equals(C.message.getFailureFlag("EditPassword"))){
                closeProgressDialog();
                handlerFailureFlag(event);
            }
    }

    /**
     * 点击确认修改
     */
    public void confirm(View view) {
        // Checks run in order and stop at the first failure: empty fields, mismatch, fewer than 6
        // characters after trim, then a missing digit or letter. For example "abc12" fails on
        // length, "abcdef" fails the digit check, and "abc123" is sent. The length and character
        // checks use the trimmed confirm field, while the request sends the old and new fields
        // untrimmed.
        boolean empty = Functions.isEmptys(mOldpwd.getText().toString(), mNewpwd.getText().toString()); //校验原密码和新密码是否为空
        boolean same = Functions.isEquals(mConfirmpwd.getText().toString(), mNewpwd.getText().toString());//校验新密码是否相同
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.common_shake); //shake动画
        if (empty) {
            showToast(mLanguageUtil.getString("user_pswd__not_null"));
        } else if (!same) {
            showToast(mLanguageUtil.getString("user_password_not_equ"));
        } else if (mConfirmpwd.getText().toString().trim().length() < 6) {
            showToast(mLanguageUtil.getString("common_password_length_hint"));
        } else if (!checkPassword(mConfirmpwd.getText().toString().trim())) {
            showToast(mLanguageUtil.getString("too_simple_password"));
        }else {
            showProgressDialog(mLanguageUtil.getString("common_sending_request"));
            mSProxy.Method("EditPassword", GlobalData.getUser().phone,
                    mOldpwd.getText().toString(),
                    mNewpwd.getText().toString());
        }
    }

    /**
     * @return  正则匹配
     */
    private boolean matchPassword(String pswd, String regex) {
        // find searches anywhere in the string rather than requiring the whole string to match.
        Pattern pattern = Pattern.compile(regex);
        if ( pattern.matcher(pswd).find()){// 有该元素
            return true;
        }  else { //没有该元素
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 判断是否是初始密码
     */
    private boolean isinitialPassword() {
        return initialPassword != null && initialPassword.equals(KEYWORD) ? true : false;
    }

    /**
     * 显示dialog
     */
    private void showDialog() {
        // Builds a warning that cannot be cancelled. Its positive button only dismisses the
        // dialog, while its negative button dismisses it and finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("尊敬的客户,由于您的账户密码设置过于简单,存在极大的账户安全问题。" +
                "为保障您的账户安全,请及时修改密码!选择确认键继续修改密码,选择取消将退出应用。");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 检查密码是否符合要求（同时包含数字和字母）
     */
    private boolean checkPassword(String pswd) {
        // Both patterns must find a match: "123456" and "abcdef" return false, and "a1b2c3"
        // returns true.
        if (matchPassword(pswd, NUMBERREGEX) && matchPassword(pswd, CHARACTERRREGEX)) {
            return true;
        }else {
            return false;
        }
       
    }
    
}
