package com.fennovel.app.remote;

/**
 * SOS：紧急报警开关（sos）和报警时录像（uploadSosVideo）。
 */
public class SOSActivity extends CarSettingBaseActivity {

    @Override
    protected String title() {
        return mLanguageUtil.getString("setting_sos_alarm");
    }

    @Override
    protected void buildRows() {
        addAlarmSwitch(mLanguageUtil.getString("setting_sos_alarm"), "sos");
        addAlarmSwitch(mLanguageUtil.getString("setting_sos_video"), "uploadSosVideo");
    }
}
