package com.fennovel.app.remote;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.view.View;

import com.fennovel.app.modules.BaseActivity;

/**
 * 媒体中心的列表来源选择：远程（服务器）或本地（已同步/下载的文件）。
 * 传入 String "flag" 为当前值；选定后返回 RESULT_OK 和 "flag"："1" 远程，"2" 本地。
 */
public class RemoteAndLocalChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String current = getIntent().getStringExtra("flag");
        LinearLayout root = RemoteUi.vertical(this);
        addChoice(root, mLanguageUtil.getString("remote_media_center"), "1", !"2".equals(current));
        addChoice(root, mLanguageUtil.getString("local_media_center"), "2", "2".equals(current));
        setContentView(root);
    }

    private void addChoice(LinearLayout root, String label, final String flag, boolean checked) {
        CheckBox cb = RemoteUi.switchRow(this, root, label);
        cb.setChecked(checked);
        cb.setClickable(false);
        ((View) cb.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("flag", flag);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("remote_media_center"));
    }
}
