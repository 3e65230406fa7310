/*
 * Alarm settings page: five switches, each read from and written to the alarm status by the base
 * class under the field name given.
 */
package com.fennovel.app.remote;

/**
 * 报警设置：报警视频上传总开关、后视镜报警、电子围栏报警（进/出）。
 */
public class AlertsSettingsActivity extends CarSettingBaseActivity {

    @Override
    protected String title() {
        return mLanguageUtil.getString("mine_alert_setting");
    }

    @Override
    protected void buildRows() {
        // The second argument is looked up by reflection as a field of AlarmSettingStatusEntity; a
        // name with no such field shows as off.
        addAlarmSwitch(mLanguageUtil.getString("setting_alarm_video_upload"), "uploadVideo");
        addAlarmSwitch(mLanguageUtil.getString("setting_rearview_mirror_alarm"), "rearviewMirrorAlarm");
        addAlarmSwitch(mLanguageUtil.getString("setting_geofence_alarm"), "geozoneAlarm");
        addAlarmSwitch(mLanguageUtil.getString("setting_geofence_in_alarm"), "geozoneAlarm_in");
        addAlarmSwitch(mLanguageUtil.getString("setting_geofence_out_alarm"), "geozoneAlarm_out");
    }
}
