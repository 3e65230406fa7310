package com.fennovel.app.remote;

/**
 * LED 灯开关（设备设置 LED 的 LED_STATUS）。
 */
public class LEDLightActivity extends CarSettingBaseActivity {

    @Override
    protected String title() {
        return mLanguageUtil.getString("setting_led_text");
    }

    @Override
    protected void buildRows() {
        addSettingSwitch(mLanguageUtil.getString("setting_led_text"), "LED", "LED_STATUS");
    }
}
