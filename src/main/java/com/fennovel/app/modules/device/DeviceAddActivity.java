/*
 * Binds a device to the logged-in user by IMEI. The commit click sends a "BindDevice" request with
 * the trimmed IMEI and the user id, and the reply comes back on the main thread as an EventBus
 * event. On success the screen either starts the home screen as a fresh task or returns RESULT_OK
 * to its caller, and then finishes. Registering in onCreate and unregistering in onDestroy mark
 * the span in which replies are received.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 添加设备：输入 IMEI 绑定到当前用户（BindDevice）。从注册成功页进入时
 * （extra "RegisterSuccessActivity" = "MainActivity"），完成后进入首页，否则返回上一页。
 */
@ContentView(R.layout.device_add_activity)
public class DeviceAddActivity extends BaseActivity {

    @ViewInject(R.id.device_add_imei)
    EditText mImeiEdit;
    @ViewInject(R.id.device_add_commit)
    Button mCommit;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("device_add"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImeiEdit.setHint(mLanguageUtil.getString("device_add_input_imei"));
        mCommit.setText(mLanguageUtil.getString("common_commit_text"));
        // Must stay paired with the unregister in onDestroy. EventBus finds the handler below by
        // its onEventMainThread name.
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.device_add_commit)
    public void onClick(View v) {
        String imei = mImeiEdit.getText().toString().trim();
        // Whitespace-only input is empty after trim, so it is rejected with the hint text and no
        // request is sent.
        if (TextUtils.isEmpty(imei)) {
            showToast(mLanguageUtil.getString("device_add_input_imei"));
            return;
        }
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("BindDevice", imei, GlobalData.getUser().id);
    }

    public void onEventMainThread(EventBusModel model) {
        // Only the flag is compared, not the caller, so any BindDevice reply posted while this
        // screen is registered is handled here.
        if (model.flag.equals(C.message.getSuccessFlag("BindDevice"))) {
            closeProgressDialog();
            // A non-zero code leaves the screen open so the IMEI can be corrected and sent again.
            if (model.getCode() != 0) {
                showToast(RetCode.getCodeMsg(this, model.getCode()));
                return;
            }
            showToast(mLanguageUtil.getString("device_add_success"));
            if ("MainActivity".equals(getIntent().getStringExtra("RegisterSuccessActivity"))) {
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the home
                // screen does not return to registration.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        } else if (model.flag.equals(C.message.getFailureFlag("BindDevice"))) {
            handlerFailureFlag(model);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
