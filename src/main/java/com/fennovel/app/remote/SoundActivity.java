package com.fennovel.app.remote;

/**
 * 设备音量（设备设置 SOUND 的 VOLUME：0 静音，1..3 低中高）。
 */
public class SoundActivity extends CarSettingBaseActivity {

    @Override
    protected String title() {
        return mLanguageUtil.getString("setting_voice_text");
    }

    @Override
    protected void buildRows() {
        addSettingChoice(mLanguageUtil.getString("setting_volume"), "SOUND", "VOLUME",
                new String[]{"0", "1", "2", "3"},
                new String[]{mLanguageUtil.getString("setting_sound_mute"), mLanguageUtil.getString("setting_low_text"),
                        mLanguageUtil.getString("setting_medium_text"), mLanguageUtil.getString("setting_high_text")});
    }
}
