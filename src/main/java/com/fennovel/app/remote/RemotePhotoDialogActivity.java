package com.fennovel.app.remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.modules.BaseActivity;

/**
 * 远程拍照选摄像头。传入 "hasFJc400sFlag"（"2" 不能选内向，"1" 不能选外向，同 RemoteVideoFragment）。
 * 返回 RESULT_OK 和 int "dialogPosition"：1 内向，2 外向；取消为 RESULT_CANCELED。
 */
public class RemotePhotoDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String flag = getIntent().getStringExtra("hasFJc400sFlag");
        LinearLayout root = RemoteUi.vertical(this);
        addButton(root, mLanguageUtil.getString("remote_video_internal_camera"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(flag)) {
                    ToastUtil.showToast(RemotePhotoDialogActivity.this, mLanguageUtil.getString("setting_camera_support_not_front"));
                    return;
                }
                choose(1);
            }
        });
        addButton(root, mLanguageUtil.getString("remote_video_external_camera"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(flag)) {
                    ToastUtil.showToast(RemotePhotoDialogActivity.this, mLanguageUtil.getString("setting_camera_support_not_Inward"));
                    return;
                }
                choose(2);
            }
        });
        addButton(root, mLanguageUtil.getString("common_cancel_text"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        setContentView(root);
    }

    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button bt = RemoteUi.button(this, text);
        bt.setOnClickListener(listener);
        root.addView(bt, RemoteUi.matchWrap(this, 15));
    }

    private void choose(int position) {
        Intent data = new Intent();
        data.putExtra("dialogPosition", position);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("device_detail_install_photograph"));
    }
}
