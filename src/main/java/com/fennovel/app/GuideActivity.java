/*
 * Shows the first-run guide screen with its texts taken from the language pack. The start button
 * clears the just-installed flag in SharedPre, opens LoginActivity and finishes this screen. If
 * the pack has not been loaded yet, getString yields "" and the labels stay blank.
 */
package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.user.LoginActivity;

/**
 * 首次运行的引导页：点“开始”后不再是新安装，进入登录页
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        LanguageUtil languageUtil = LanguageUtil.getInstance();
        ((TextView) findViewById(R.id.guide_title)).setText(languageUtil.getString("guide_title"));
        ((TextView) findViewById(R.id.guide_text)).setText(languageUtil.getString("guide_text"));
        Button start = (Button) findViewById(R.id.guide_start);
        start.setText(languageUtil.getString("guide_start"));
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before leaving, so the guide counts as passed even if login
                // is later abandoned.
                SharedPre.getInstance(GuideActivity.this).saveJustInstall(false);
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                // finish takes the guide off the back stack, so Back from the login screen does
                // not come back here.
                finish();
            }
        });
    }
}
