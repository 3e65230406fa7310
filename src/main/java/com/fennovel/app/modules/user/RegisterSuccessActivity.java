/*
 * Shows a post-registration screen that counts down and then logs in with the "account" and "pwd"
 * extras of the starting intent, or logs in at once when the add-device button is tapped. A Timer
 * task moves each tick onto the UI thread. When the count reaches zero it sends message 0 to
 * mHandler, which shows a progress dialog and calls login(). login() encrypts the credentials and
 * fires the "reg_login" request through mSProxy. The answer arrives as an EventBus event in
 * onEventMainThread, which stores the user, saves the credentials and opens either the device-add
 * screen or the main screen, depending on flag.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.fennovel.app.modules.device.DeviceAddActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册成功，待跳转界面
 */

@ContentView(R.layout.user_seccuss_activity)
public class RegisterSuccessActivity extends BaseActivity {

    @ViewInject(R.id.user_register_success_tip)
    TextView tvRegisterTip;
    @ViewInject(R.id.regest_time_tv)
    TextView mTime;
    @ViewInject(R.id.regest_add_device)
    TextView tvAddDevice;
    @ViewInject(R.id.user_register_success_to_add)
    TextView mTextView;
    private Des mDes;
    private String mAccount;
    private String mPwd;
    private UserInfo mUserInfo;
    private SharedPre mSp;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Seconds left in the countdown. Ticks show 3, 2, 1 and then 0, one second apart, and login
     * starts on the tick that shows 0, about three seconds after the screen opens.
     */
    private int time = 3;
    /**
     * Handles only message 0. Both the finished countdown and the add-device click send it, so
     * login is started from this one place, on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        showProgressDialog(mLanguageUtil.getString("user_wait_in_logining"));
                        login();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * 0 sends the user to MainActivity after a successful login; 1, set by the add-device click,
     * sends them to DeviceAddActivity. It is read only when the login succeeds.
     */
    private int flag = 0;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("user_register_success"));
        getNavigation().setShowBackButton(false);
    }

    /**
     * 登录
     */
    private void login() {
        try {
            //数据加密
            mDes = new Des("DES_KEY_PLACEHOLDER");
            // Account and password are both DES-encrypted with the same key before sending. The
            // result is not returned here but comes back later as an EventBus event.
            mSProxy.Method("reg_login", mDes.encrypt(mAccount), mDes.encrypt(mPwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(EventBusModel model) {
        // Acts only on the reg_login success or failure flag with caller
        // "RegisterSuccessActivity.login". Any other event posted to this subscriber matches
        // neither branch and is ignored.
        if (model.flag.equals(C.message.getSuccessFlag("reg_login")) && model.caller.equals("RegisterSuccessActivity.login")) {
            closeProgressDialog();
            try {
                PackageModel packageModel = model.getData();
                // Success needs both a non-null payload and code 0. Any other result shows the
                // message RetCode gives for that code, and the user stays on this screen.
                if (null != packageModel.getData() && packageModel.code == 0) {
                    mUserInfo = (UserInfo) packageModel.getData();
                    //保存用户信息
                    GlobalData.setUser(mUserInfo);
                    GlobalData.isNormalUser = true;
                    GlobalData.isFirstLoad = true;
                    // Saves the plain password and turns auto-login on, so that later launches can
                    // sign in from the values kept in SharedPre.
                    mSp.saveAccount(mAccount);
                    mSp.saveUserName(mUserInfo.name);
                    mSp.saveUserPswd(mPwd);
                    mSp.saveUserID(mUserInfo.id);
                    mSp.saveAutoLogin(true);
                    mSp.saveUserCompany(mUserInfo.companyName);
                    mSp.saveUserType(mUserInfo.type);
                    mSp.saveUserParentFlag(mUserInfo.parentFlag);
                    Intent intent;
                    if (flag == 1) {
                        intent = new Intent(this, DeviceAddActivity.class);
                        intent.putExtra("RegisterSuccessActivity", "MainActivity");
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                    // NEW_TASK together with CLEAR_TASK removes every activity from the task, so
                    // pressing back on the next screen cannot return to registration.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    showToast(mLanguageUtil.getString("user_login_success"));
                    finish();
                } else {
                    showToast(RetCode.getCodeMsg(this, packageModel.code));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("reg_login")) && model.caller.equals("RegisterSuccessActivity.login")) {
            // The base-class helper handles the failure event first, and the progress dialog is
            // closed afterwards.
            handlerFailureFlag(model);
            closeProgressDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvRegisterTip.setText(mLanguageUtil.getString("user_success_tip"));
        mTime.setText(mLanguageUtil.getString("user_success_tip_second"));
        tvAddDevice.setText(mLanguageUtil.getString("user_success_tips"));
        mTextView.setText(mLanguageUtil.getString("user_success_to_add"));
        // mSp must be set before any login result can arrive, because onEventMainThread writes the
        // user data through it.
        mSp = SharedPre.getInstance(this);
        // Registration happens before initTask starts the countdown, so the subscriber is already
        // in place before login can be called.
        EventBus.getDefault().register(this);
        mAccount = getIntent().getStringExtra("account");
        mPwd = getIntent().getStringExtra("pwd");
        mTimer = new Timer();
        initTask();
    }

    /***
     * 初始化
     */
    private void initTask() {
        // A TimerTask runs on the Timer's own thread, so each tick posts its work to the UI thread
        // before it touches mTime or time.
        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        // Cancelling only the task stops further ticks after the 0 tick. The Timer
                        // object itself is cancelled later, in onClick or onDestroy.
                        if (time <= 0) {
                            mTask.cancel();
                            mTime.setText(time + "");
                            mHandler.sendEmptyMessage(0);
                        } else {
                            mTime.setText(time + "");
                        }
                        // The value is shown before it is decremented, so the label reads 3 on the
                        // first tick.
                        time--;
                    }
                });
            }
        };
        // A delay of 0 runs the first tick at once, and a period of 1000 repeats it every second.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * 点击添加设备按钮
     *
     * @param v
     */
    @OnClick(R.id.regest_add_device)
    public void onClick(View v) {
        // flag has to be set before the message is sent, so that a successful login opens
        // DeviceAddActivity.
        flag = 1;
        // Stops the countdown, so it cannot later send a second message 0 and start another login.
        mTimer.cancel();
        Message msg = Message.obtain();
        msg.what = 0;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops login events from reaching a finished activity, and cancelling the
        // Timer ends its background thread.
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
        mTimer.cancel();
    }
}
