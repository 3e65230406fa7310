package com.fennovel.app.remote;

/**
 * 电子围栏录像：开关（uploadGeoVideo）和录像时长（设备设置 FENCE 的 FENCE_LEN，秒）。
 */
public class FenceTimeActivity extends CarSettingBaseActivity {

    @Override
    protected String title() {
        return mLanguageUtil.getString("setting_geo_fence_video");
    }

    @Override
    protected void buildRows() {
        addAlarmSwitch(mLanguageUtil.getString("setting_geo_fence_video"), "uploadGeoVideo");
        String s = mLanguageUtil.getString("setting_unit_second");
        addSettingChoice(mLanguageUtil.getString("setting_video_length"), "FENCE", "FENCE_LEN",
                new String[]{"5", "10", "15", "30"},
                new String[]{"5 " + s, "10 " + s, "15 " + s, "30 " + s});
    }
}
