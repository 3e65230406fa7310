/*
 * Crash recording page: one alarm switch for crash video, plus a camera choice for the CRASH
 * setting type. The list of choices depends on hasFJc400sFlag, and the choice is written with a
 * camera type.
 */
package com.fennovel.app.remote;

import java.util.ArrayList;
import java.util.List;

/**
 * 碰撞录像：碰撞时录像（uploadCrashVideo）和录哪个摄像头（设备设置 CRASH 的 CRASH_CAMERA：out/in/all，
 * 用 enabledCarSettingStatusx 下发，CRASH_LEN、CRASH_SENSOR 原样带回）。hasFJc400sFlag 同 RemoteVideoFragment 的代码："1" 不能选外向、
 * "2" 不能选内向摄像头，只列能选的。
 */
public class CrashActivity extends CarSettingBaseActivity {

    @Override
    protected String title() {
        return mLanguageUtil.getString("setting_collision_text");
    }

    @Override
    protected void buildRows() {
        addAlarmSwitch(mLanguageUtil.getString("setting_crash_video"), "uploadCrashVideo");
        List<String> values = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Example: flag "1" leaves only in, flag "2" leaves only out, and any other flag gives
        // out, in and all.
        if (!"1".equals(mHasFJc400sFlag)) {
            values.add("out");
            labels.add(mLanguageUtil.getString("remote_video_external_camera"));
        }
        if (!"2".equals(mHasFJc400sFlag)) {
            values.add("in");
            labels.add(mLanguageUtil.getString("remote_video_internal_camera"));
        }
        if (values.size() == 2) {
            values.add("all");
            labels.add(mLanguageUtil.getString("setting_camera_both"));
        }
        addSettingChoice(mLanguageUtil.getString("setting_video_camera"), "CRASH", "CRASH_CAMERA",
                values.toArray(new String[0]), labels.toArray(new String[0]));
        // Registers CRASH for enabledCarSettingStatusx, so picking in sends cameraType "2" and
        // picking all sends "0".
        useCameraType("CRASH", "CRASH_CAMERA");
    }
}
