package com.fennovel.app.remote;

/**
 * 超速报警：报警开关（overSpeed）和限速（设备设置 OVERSPEED 的 SPEED，km/h）。
 */
public class OverSpeedActivity extends CarSettingBaseActivity {

    @Override
    protected String title() {
        return mLanguageUtil.getString("setting_overspeed_alert");
    }

    @Override
    protected void buildRows() {
        addAlarmSwitch(mLanguageUtil.getString("setting_overspeed_alert"), "overSpeed");
        String unit = mLanguageUtil.getString("setting_unit_kmh");
        addSettingChoice(mLanguageUtil.getString("setting_speed_limit"), "OVERSPEED", "SPEED",
                new String[]{"60", "80", "100", "120"},
                new String[]{"60 " + unit, "80 " + unit, "100 " + unit, "120 " + unit});
    }
}
