/*
 * Collects an account (an email address when Constant.MAP_TYPE is "google", otherwise a phone
 * number), a verification code and a password entered twice, either to register (dofunction 1) or
 * to reset a password (dofunction 2). Button clicks are validated in onClick and then posted to
 * mHandler, which calls getCode to start the 120-second resend countdown and request a code
 * through mSProxy, or checkVerifyCode to submit. Server replies arrive as EventBusModel objects in
 * onEventMainThread, matched by per-method success and failure flags. A reply can stop the
 * countdown, show an error, or open InputPswActivity, RegisterSuccessActivity or LoginActivity.
 * Countdown progress outlives the activity through GlobalData.mTime and GlobalData.mstartime,
 * which onDestroy writes and onCreate reads.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.PrivacyPolicyActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The xUtils annotations bind this layout and the ViewInject fields. onCreate uses these fields
 * right after super.onCreate, so they must already be filled by then.
 */
@ContentView(R.layout.user_register_activity2)
public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.user_input_page_title_left)    TextView mTitleLeft;
    @ViewInject(R.id.user_input_page_title_right)   TextView mTitleRight;
    /**
     * Holds the verification code. Its text is what checkVerifyCode submits and what goSetPassword
     * forwards as "validCode".
     */
    @ViewInject(R.id.user_psw_number)               ContainsEmojiEditText mValidCodeEdit;
    @ViewInject(R.id.user_enter_account)            ContainsEmojiEditText mAccountEdit;
    @ViewInject(R.id.user_get_code)                 TextView mBtnGetCode;
    @ViewInject(R.id.bt_next)                       Button mConfirmBt;
    @ViewInject(R.id.password_forgot_Prompt)        TextView tvPrompt;
    @ViewInject(R.id.user_delete_account)           private ImageView mDel;
    @ViewInject(R.id.user_eye_password)             private ImageView user_eye_password;
    
    @ViewInject(R.id.protocol_privacy_layout)       LinearLayout mPotocolPrivacyLayout;
    @ViewInject(R.id.user_protocol)                 CheckBox mUserPotocol;
    @ViewInject(R.id.user_password)                 ContainsEmojiEditText mPwdEdit;
    @ViewInject(R.id.user_confirm_password)         ContainsEmojiEditText mPwdAgainEdit;
    @ViewInject(R.id.privacy_polic)                 TextView mPrivacyPolic;
    
    /**
     * One Timer drives the resend countdown. onDestroy cancels it, after which it cannot schedule
     * again. time is the number of seconds left, and 120 means no countdown is running.
     */
    private Timer timer = new Timer();
    private TimerTask mTask;
    private int time = 120;
    
    /**
     * Message codes handled by mHandler: one submits the form, the other requests a code.
     */
    private static final int MSG_NEXT_TASK  = 0x100;
    private static final int MSG_GET_CODE = 0x200;
    
    /**
     * 1 means register, 2 means reset, and -1 means the extra was missing. With -1 no navigation
     * title is set and getCode sends no request, while checkVerifyCode treats every value other
     * than 1 as a reset.
     */
    public int mDoFunction;
    /**
     * True while mPwdEdit shows plain text. Only the first password field is toggled.
     */
    boolean canSee;
    /**
     * checkPassword uses these patterns to require at least one digit and one ASCII letter
     * somewhere in the password.
     */
    private final String NUMBERREGEX = "\\d";
    private final String CHARACTERRREGEX = "[A-Za-z]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(RegisterActivity.this);
        // Must be read before initTvprompt and initNavigationBar, because both branch on it.
        mDoFunction = getIntent().getIntExtra("dofunction", -1);
        initTvprompt();
        mTitleLeft.setTextColor(getResources().getColor(R.color.common_color_3e99ff));
        mTitleRight.setTextColor(getResources().getColor(R.color.common_color_9b9b9b));
        mAccountEdit.setFilteringChinese(true);
        mValidCodeEdit.setHint(mLanguageUtil.getString("common_input_code"));
        mValidCodeEdit.setFilteringChinese(true);
        initNavigationBar();
        // Resumes from the values onDestroy saved. Example: if the activity closed with time 80,
        // mstartime was set 40 s into the past. Reopening 10 s later gives an elapsed time of 50
        // s, so time = 120 - 50 = 70.
        time = GlobalData.mTime < 120 ? (int) (120 - (System.currentTimeMillis() - GlobalData.mstartime) / 1000) : GlobalData.mTime;
        // The countdown is reset when more than 120 seconds have passed since the start recorded
        // in onDestroy. Otherwise a running countdown resumes with the seconds left since then.
        if (((System.currentTimeMillis() - GlobalData.mstartime) / 1000) > 120) {
            time = 120;
            GlobalData.mTime = time;
        }
        // Account and code fields are right-to-left only when the saved FLAG is ar, fa or iw;
        // every other value, including a missing one, gives left-to-right.
        if(!(new SPUtil(this).getString("FLAG","").equals("ar") || 
                new SPUtil(this).getString("FLAG","").equals("fa")|| 
                new SPUtil(this).getString("FLAG","").equals("iw"))){
            mAccountEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            mValidCodeEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
        }else {
            mAccountEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            mValidCodeEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        // Sets the initial visibility of the clear button, because the watcher only reacts to
        // later edits.
        if (!mAccountEdit.getText().toString().trim().equals("")){
            mDel.setVisibility(View.VISIBLE);
        }else {
            mDel.setVisibility(View.GONE);
        }
        mAccountEdit.addTextChangedListener(watcher);

        mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccountEdit.setText("");
            }
        });
    }

    /**
     * Shows the clear button only while the account field is non-empty. Unlike the check in
     * onCreate, this one does not trim.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (!s.toString().equals("")) {
                mDel.setVisibility(View.VISIBLE);
            } else {
                mDel.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Fills localized texts, builds the clickable terms line and switches the account prompts
     * between email and phone mode.
     */
    private void initTvprompt() {
        mConfirmBt.setText(mLanguageUtil.getString("common_commit_text"));
        mTitleRight.setText(mLanguageUtil.getString("user_set_psw"));
        mPwdEdit.setHint(mLanguageUtil.getString("common_input_pwd"));
        mPwdEdit.setFilteringChinese(true);
        mPwdAgainEdit.setHint(mLanguageUtil.getString("common_input_psw_repeat"));
        mPwdAgainEdit.setFilteringChinese(true);
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        String strText = mLanguageUtil.getString("login_register_agree_privacy");
        String strPolisy = mLanguageUtil.getString("login_register_agree_privacy_polic");
        String strAgreement = mLanguageUtil.getString("login_register_agree_user_agreement");
        SpannableString msp = new SpannableString(strText);

// 设置下划线文字
        if (strText!=null && strText.length()>0 && strText.indexOf(strPolisy)>=0) {
            msp.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue_new));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
                    // termsorpolicy 2 opens the privacy policy; the agreement link below passes 1.
                    intent.putExtra("termsorpolicy", 2);
                    startActivity(intent);
                }
            }, strText.indexOf(strPolisy), strText.indexOf(strPolisy) + strPolisy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (strText!=null && strText.length()>0 && strText.indexOf(strAgreement)>=0) {
            msp.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue_new));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
                    intent.putExtra("termsorpolicy", 1);
                    startActivity(intent);
                }
            }, strText.indexOf(strAgreement), strText.indexOf(strAgreement) + strAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A transparent highlight keeps a tapped span from getting a coloured background.
        mPrivacyPolic.setHighlightColor(Color.TRANSPARENT);
        mPrivacyPolic.setText(msp);
        mPrivacyPolic.setMovementMethod(LinkMovementMethod.getInstance());//不要忘了设置这个！不然点击不会有效果


        if (Constant.MAP_TYPE.equals("google")) {
            tvPrompt.setText(mLanguageUtil.getString("password_forgot_Prompt_by_email"));
            mTitleLeft.setText(mLanguageUtil.getString("user_input_email_address"));
            mAccountEdit.setHint(mLanguageUtil.getString("common_input_email_no"));
        } else {
            tvPrompt.setText(mLanguageUtil.getString("password_forgot_Prompt_by_phone"));
            mTitleLeft.setText(mLanguageUtil.getString("user_input_cellphone"));
            mAccountEdit.setHint(mLanguageUtil.getString("common_input_cellphone"));
        }
        // The protocol checkbox is shown only when registering, and onClick requires it to be
        // ticked only in that case.
        if (mDoFunction==1){
            tvPrompt.setVisibility(View.GONE);
            mPotocolPrivacyLayout.setVisibility(View.VISIBLE);
        }else {
            mPotocolPrivacyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The bt_next checks run in order, and the first failure shows its toast and stops. The
     * account and code are trimmed, the passwords are not. Example: "abc12" fails the length
     * check, "abcdef" fails checkPassword because it has no digit, and "abc123" passes.
     */
    @OnClick({R.id.bt_next, R.id.user_delete_account,R.id.user_eye_password, R.id.user_get_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_next:
                if (Functions.isEmpty(mAccountEdit.getText().toString().trim())) {
                    showToast(mLanguageUtil.getString("user_phone_numb_not_null"));
                }else if (Functions.isEmpty(mValidCodeEdit.getText().toString().trim())) {
                    showToast(mLanguageUtil.getString("user_valid_code_not_null"));
                }else if (!Functions.accountMatch(Constant.MAP_TYPE, mAccountEdit.getText().toString().trim())) {
                    showToast(mLanguageUtil.getString("please_enter_right_mailbox_code"));
                }else if (Functions.isEmptys(mPwdEdit.getText().toString(), mPwdAgainEdit.getText().toString())) {
                    showToast(mLanguageUtil.getString("common_input_pwd"));
                }else if (!Functions.isEquals(mPwdEdit.getText().toString(), mPwdAgainEdit.getText().toString())) {
                    showToast(mLanguageUtil.getString("user_password_not_equ"));
                }else if (mPwdEdit.getText().toString().length() < 6) {
                    showToast(mLanguageUtil.getString("common_password_length_hint"));
                }else if (!checkPassword(mPwdAgainEdit.getText().toString())){
                    showToast(mLanguageUtil.getString("too_simple_password"));
                }else if (!mUserPotocol.isChecked() && mDoFunction==1){
                    showToast(mLanguageUtil.getString("agree_agreement"));
                } else {
                    // Submission goes through mHandler with MSG_NEXT_TASK, which calls
                    // checkVerifyCode.
                    sendMessage(mHandler, MSG_NEXT_TASK);
                }
                break;
            case R.id.user_delete_account:
                mAccountEdit.setText("");
                break;
                // Switches between masked and plain display of the first password, and the eye
                // icon follows.
                case R.id.user_eye_password:
                    if (canSee){
                        mPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        canSee=false;
                        user_eye_password.setImageResource(R.drawable.eye_close);
                    }else{
                        mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        canSee=true;
                        user_eye_password.setImageResource(R.drawable.eye_open);
                }
                break;
            case R.id.user_get_code:
                // Unlike bt_next, only emptiness of the untrimmed text is checked before a code is
                // requested.
                if (Functions.isEmpty(mAccountEdit.getText().toString())) {
                    showToast(mLanguageUtil.getString("please_enter_email"));
                } else {
                    sendMessage(mHandler, MSG_GET_CODE);
                }
                break;
        }
    }

    @Override
    public void initNavigationBar() {
        if (mDoFunction == 1) {
            getNavigation().setNavTitle( mLanguageUtil.getString("user_register_password"));
        } else if (mDoFunction == 2) {
            // Both the full-width and the ASCII question mark are stripped from the reset title.
            getNavigation().setNavTitle( mLanguageUtil.getString("user_forget_passwords").replace("？","").replace("?",""));
        }
        getNavigation().setShowBackButton(false);
    }

    /**
     * Created during construction, so it handles messages on the main thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEXT_TASK:
                    String requestType;
                    // Every mode other than 1 sends the type "resetpwd".
                    if (mDoFunction == 1) {
                         requestType = "register";
                    }else
                        requestType = "resetpwd";
                    checkVerifyCode(requestType);
                    break;
                case MSG_GET_CODE:
                    getCode();
                    break;
            }
        }
    };
    // 处理获取验证码
    private void getCode() {
        mBtnGetCode.setEnabled(false);
        mTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so view updates are posted to
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example from 120: the first tick shows "120s" and leaves 119. The tick
                        // at 1 shows "1s" and leaves 0, and the next tick restores the button.
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText("");
                            mBtnGetCode.setBackgroundResource(R.drawable.get_code);
                            ViewGroup.LayoutParams linearParams = mBtnGetCode.getLayoutParams(); //取控件textView当前的布局参数
                            linearParams.width = Functions.dip2px(RegisterActivity.this,20);
                            mBtnGetCode.setLayoutParams(linearParams); //使设置好的布局参数应用到控件textView

                            // Cancelling the task stops further ticks. Resetting time and
                            // GlobalData.mTime to 120 lets the next getCode send a request again.
                            mTask.cancel();
                            time=120;
                            GlobalData.mTime = time;
                            return;
                        } else {
                            mBtnGetCode.setText(time+"s");
                            mBtnGetCode.setBackgroundResource(Color.TRANSPARENT);
                            ViewGroup.LayoutParams linearParams = mBtnGetCode.getLayoutParams(); //取控件textView当前的布局参数
                            linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            mBtnGetCode.setLayoutParams(linearParams); //使设置好的布局参数应用到控件textView
                        }
                        time--;
                    }
                });
            }
        };
        timer.schedule(mTask, 0, 1000);
        // A countdown resumed from GlobalData (mTime below 120) only shows the remaining seconds
        // and sends no new request.
        if (GlobalData.mTime < 120) {
            return;
        }
        // Email mode calls reg_sendEmailValidCode with "register" or "resetpwd". Phone mode calls
        // reg_getRegisterVerify when registering and reg_sendSmsVaidCode when resetting. Any other
        // mode runs the countdown without a request.
        if (mDoFunction == 1) {
            if (Constant.MAP_TYPE.equals("google")) {
                mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "register");
            } else
                mSProxy.Method("reg_getRegisterVerify", mAccountEdit.getText().toString());

        } else if (mDoFunction == 2) {
            if (Constant.MAP_TYPE.equals("google")) {
                mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "resetpwd");
            } else {
                mSProxy.Method("reg_sendSmsVaidCode", mAccountEdit.getText().toString());
            }
        }
    }

    /**
     * Adds mode, account and code to the extras the activity was started with, then opens
     * InputPswActivity.
     */
    private void goSetPassword() {  // 带参数跳转
        Bundle bundle =  getIntent().getExtras();
        bundle.putInt("dofunction", mDoFunction);
        bundle.putString("phone", mAccountEdit.getText().toString());
        bundle.putString("validCode", mValidCodeEdit.getText().toString());
        startActivity(InputPswActivity.class, bundle);
    }

    /**
     * Phone mode only checks the code here, and the reply then leads to goSetPassword. Email mode
     * finishes in one call: registration sends account, code and password. Reset sends account,
     * second password and code, in that argument order.
     */
    private void checkVerifyCode(String type) {
        showProgressDialog(mLanguageUtil.getString("user_checking_valid_code"));
        if (!Constant.MAP_TYPE.equals("google")) {
            mSProxy.Method("reg_checkVerifyCode", type, mAccountEdit.getText().toString(), mValidCodeEdit.getText().toString());
        }else {
            if (mDoFunction==1){
                mSProxy.Method("reg_oneStepRegister", type, mAccountEdit.getText().toString(), mValidCodeEdit.getText().toString(),mPwdEdit.getText().toString());
            }else {
                showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                mSProxy.Method("reg_resetPasswordForEmailUser", mAccountEdit.getText().toString(), mPwdAgainEdit.getText().toString(), mValidCodeEdit.getText().toString());

            }
        }

    }

    /**
     * EventBus calls this on the main thread for every EventBusModel posted. The progress dialog
     * closes for every event, including ones none of these flags match.
     */
    public void onEventMainThread(EventBusModel data) {
        closeProgressDialog();
        if (data.flag.equals(C.message.getSuccessFlag("reg_resetPasswordForEmailUser"))) {
            if (data.getCode()==0){
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // Clearing the task removes this screen from the back stack before the login
                // screen opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                showToast(mLanguageUtil.getString("modify_password_success"));
                startActivity(intent);
            }else {
                showToast(RetCode.getCodeMsg(getApplicationContext(), data.getCode()));
            }
        } else if (data.flag.equals(C.message.getFailureFlag("reg_resetPasswordForEmailUser"))) {
            handlerFailureFlag(data);
        }
        // A successful send with code 0 leaves the countdown running. A non-zero code or a failure
        // stops it so the user can ask again.
        if (data.flag.equals(C.message.getSuccessFlag("reg_getRegisterVerify"))) {
            if (data.getCode()!=0){
                stopTimeTask();
                showToast(RetCode.getCodeMsg(getApplicationContext(), data.getCode()));
            }
        } else if (data.flag.equals(C.message.getFailureFlag("reg_getRegisterVerify"))) {
            stopTimeTask();
            showToast(mLanguageUtil.getString("user_valid_code_send_fail"));
        }
        if (data.flag.equals(C.message.getSuccessFlag("reg_sendSmsVaidCode"))) {
            if (data.getCode()!=0){
                stopTimeTask();
                showToast(RetCode.getCodeMsg(getApplicationContext(), data.getCode()));
            }
        } else if (data.flag.equals(C.message.getFailureFlag("reg_sendSmsVaidCode"))) {
            stopTimeTask();
            showToast(mLanguageUtil.getString("user_valid_code_send_fail"));
        }
        if (data.flag.equals(C.message.getSuccessFlag("reg_sendEmailValidCode"))) {
            if (data.getCode()!=0){
                stopTimeTask();
                showToast(RetCode.getCodeMsg(getApplicationContext(), data.getCode()));
            }
        } else if (data.flag.equals(C.message.getFailureFlag("reg_sendEmailValidCode"))) {
            stopTimeTask();
            showToast(mLanguageUtil.getString("user_valid_code_send_fail"));
        }
        
        // After a one-step registration, the account and the second password field go to
        // RegisterSuccessActivity.
        if (data.flag.equals(C.message.getSuccessFlag("reg_oneStepRegister"))){
            if (data.getCode()==0){
                Bundle bundle = new Bundle();
                bundle.putString("account",mAccountEdit.getText().toString());
                bundle.putString("pwd",mPwdAgainEdit.getText().toString());
                startActivity(RegisterSuccessActivity.class,bundle);
            }else {
                showToast(RetCode.getCodeMsg(getApplicationContext(), data.getCode()));
            }
        }else if (data.flag.equals(C.message.getFailureFlag("reg_oneStepRegister"))){
            handlerFailureFlag(data);
        
        }
        // Only this branch continues to InputPswActivity, after the non-email path's
        // reg_checkVerifyCode (or reg_registerEmailValid) accepts the code.
        if (data.flag.equals(C.message.getSuccessFlag("reg_registerEmailValid")) || data.flag.equals(C.message.getSuccessFlag("reg_checkVerifyCode"))){
            if (data.getCode()==0){
                goSetPassword();
            }else {
                showToast(RetCode.getCodeMsg(getApplicationContext(), data.getCode()));
            }
        }else if (data.flag.equals(C.message.getFailureFlag("reg_registerEmailValid")) || data.flag.equals(C.message.getFailureFlag("reg_checkVerifyCode"))){
            handlerFailureFlag(data);
        }
    }

    /**
     * Looks up a string resource through the activity's resources.
     */
    public String setResourcesString(int id) {
        return this.activity.getResources().getString(id);
    }

    /**
     * Same reset as the countdown's zero branch, except GlobalData.mTime is left unchanged. The
     * null check covers a reply arriving before getCode has created a task.
     */
    private void stopTimeTask() {
        time = 120;
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText("");
        mBtnGetCode.setBackgroundResource(R.drawable.get_code);
        ViewGroup.LayoutParams linearParams = mBtnGetCode.getLayoutParams(); //取控件textView当前的布局参数
        linearParams.width = Functions.dip2px(RegisterActivity.this,20);
        mBtnGetCode.setLayoutParams(linearParams); //使设置好的布局参数应用到控件textView
        if (mTask != null) {
            mTask.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Saves the seconds left and back-dates the start, so onCreate can measure the elapsed time.
     * Example: time 80 gives mstartime = now - 40000, and an idle 120 gives mstartime = now.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(RegisterActivity.this);
        timer.cancel();
        GlobalData.mTime = time;
        GlobalData.mstartime = System.currentTimeMillis() - (120-time) * 1000;
    }

    /**
     * Returns true as soon as find locates the first match anywhere in psw, because i becomes 1 on
     * that pass. Returns false if there is no match at all. Example: "abc123" with \d matches at
     * '1'.
     */
    private boolean matchPassword(String psw, String regex) {
        boolean matched = false;
        int i = 0;
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(psw);
        while (m.find()) {
            i += 1;
            if (i >= 1) {
                matched = true;
                break;
            } else {
                matched = false;
            }

        }
        return matched;
    }

    /**
     * Both patterns must match. "123456" and "abcdef" fail, "abc123" passes. Letters outside A to
     * Z do not count.
     */
    private boolean checkPassword(String password) {
        boolean isStrength = false;
        if ( matchPassword(password, NUMBERREGEX) &&
                matchPassword(password,CHARACTERRREGEX)) {
            isStrength = true;
        }
        return isStrength;
    }
}
