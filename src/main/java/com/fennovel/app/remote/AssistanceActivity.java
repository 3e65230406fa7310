/*
 * Single-switch page for remote assistance. The base class shows it from openFlag and writes it
 * with its own request.
 */
package com.fennovel.app.remote;

/**
 * 远程协助开关（openFlag，enabledCarSettingStatusAssistance）。
 */
public class AssistanceActivity extends CarSettingBaseActivity {

    @Override
    protected String title() {
        return mLanguageUtil.getString("setting_car_remote_assistance");
    }

    @Override
    protected void buildRows() {
        addAssistanceSwitch(mLanguageUtil.getString("setting_car_remote_assistance"));
    }
}
