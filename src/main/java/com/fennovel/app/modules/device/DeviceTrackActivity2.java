package com.fennovel.app.modules.device;

import com.fennovel.app.R;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 追踪（地图选项不是 Google 时）：同 DeviceTrackActivity，地图由 MapFactory 按地图选项生成。
 */
@ContentView(R.layout.device_track_activity)
public class DeviceTrackActivity2 extends DeviceTrackActivity {
}
