package com.fennovel.app.remote;

/**
 * 震动报警：开关和灵敏度（设备设置 VIBRATION 的 VIBRATION_STATUS、VIBRATION_LEVEL 1..3）。
 */
public class VibrationAlertActivity extends CarSettingBaseActivity {

    @Override
    protected String title() {
        return mLanguageUtil.getString("setting_vibration_alarm");
    }

    @Override
    protected void buildRows() {
        addSettingSwitch(mLanguageUtil.getString("setting_vibration_alarm"), "VIBRATION", "VIBRATION_STATUS");
        addSettingChoice(mLanguageUtil.getString("setting_vibration_sensitivity"), "VIBRATION", "VIBRATION_LEVEL",
                new String[]{"1", "2", "3"},
                new String[]{mLanguageUtil.getString("setting_low_text"), mLanguageUtil.getString("setting_medium_text"),
                        mLanguageUtil.getString("setting_high_text")});
    }
}
