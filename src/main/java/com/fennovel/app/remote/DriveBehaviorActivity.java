package com.fennovel.app.remote;

/**
 * 驾驶行为：疲劳驾驶报警（drive），急加速/急减速/急转弯时录像。
 */
public class DriveBehaviorActivity extends CarSettingBaseActivity {

    @Override
    protected String title() {
        return mLanguageUtil.getString("setting_drive_text");
    }

    @Override
    protected void buildRows() {
        addAlarmSwitch(mLanguageUtil.getString("setting_fatigue_driving"), "drive");
        addAlarmSwitch(mLanguageUtil.getString("setting_rapid_acceleration_video"), "uploadAccelerationVideo");
        addAlarmSwitch(mLanguageUtil.getString("setting_rapid_deceleration_video"), "uploadDecelerationVideo");
        addAlarmSwitch(mLanguageUtil.getString("setting_sharp_turn_video"), "uploadSharpTurnVideo");
    }
}
