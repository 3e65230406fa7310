/*
 * Presents the vehicle settings menu for one device and opens the matching settings screen for
 * each row tapped. onCreate reads the device extras and labels every row through mLanguageUtil. It
 * then shows or hides the ADAS, DMS and remote-assistance rows and rotates the arrow images for
 * right-to-left languages. All fourteen clickable rows share this activity as their listener, and
 * onClick forwards "imei" and "hasFJc400sFlag" to whichever screen it launches. The @ViewInject
 * fields are used straight after super.onCreate, so the xUtils injection must have filled them by
 * then.
 */
package com.fennovel.app.remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.FenceManagerActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_setting)
public class CarSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Device identifier from the launching intent, forwarded to every child settings screen.
     */
    private String imei;
    /**
     * Passed through unchanged to every child screen; this activity does not read it otherwise.
     */
    private String mHasFJc400sFlag;
    /**
     * Only the exact value "0" hides the ADAS row; null or any other value leaves the row as the
     * layout defines it.
     */
    private String isAdas;
    /**
     * Only the exact value "1" shows the DMS row; null or anything else hides it.
     */
    private String isShowDms;

    @ViewInject(R.id.over_speed_layout)
    private View over_speed_layout;
    @ViewInject(R.id.drive_behavior_layout)
    private View drive_behavior_layout;
    @ViewInject(R.id.vibration_layout)
    private View vibration_layout;
    @ViewInject(R.id.led_light_layout)
    private View led_light_layout;
    @ViewInject(R.id.sound_layout)
    private View sound_layout;
    @ViewInject(R.id.adas_layout)
    private View adas_layout;
    @ViewInject(R.id.sos_layout)
    private View sos_layout;
    @ViewInject(R.id.crash_layout)
    private View crash_layout;
    @ViewInject(R.id.geofence_layout)
    private View geofence_layout;
    @ViewInject(R.id.remote_assistance_layou)
    private View remote_assistance_layou;
    @ViewInject(R.id.alerts_settings_layout)
    private View alerts_settings_layout;
    @ViewInject(R.id.alarm_over_speed_tv)
    private TextView alarm_over_speed_tv;
    @ViewInject(R.id.alarm_drive_behavior_tv)
    private TextView alarm_drive_behavior_tv;
    @ViewInject(R.id.vibration_behavior_tv)
    private TextView vibration_behavior_tv;
    @ViewInject(R.id.led_light_tv)
    private TextView led_light_tv;
    @ViewInject(R.id.sound_tv)
    private TextView sound_tv;
    @ViewInject(R.id.crash_tv)
    private TextView crash_tv;
    @ViewInject(R.id.remote_assistance_tv)
    private TextView remote_assistance_tv;
    @ViewInject(R.id.geofence_tv)
    private TextView geofence_tv;
    @ViewInject(R.id.alerts_settings_tv)
    private TextView alerts_settings_tv;
    @ViewInject(R.id.sos_tv)
    private TextView sos_tv;
    @ViewInject(R.id.fence_time_tv)
    private TextView fence_time_tv;
    @ViewInject(R.id.fence_time_layout)
    private View fence_time_layout;
    @ViewInject(R.id.dms_setting_layout)
    private View dms_setting_layout;
    @ViewInject(R.id.dms_setting_tv)
    private TextView dms_setting_tv;
    @ViewInject(R.id.collision_layout)
    private View collision_layout;
    @ViewInject(R.id.collision_tv)
    private TextView collision_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imei = getIntent().getStringExtra("imei");
        isAdas = getIntent().getStringExtra("isAdas");
        isShowDms = getIntent().getStringExtra("isShowDms");
        mHasFJc400sFlag = getIntent().getStringExtra("hasFJc400sFlag");

        // Every row registers this activity, so onClick tells the rows apart by view id.
        over_speed_layout.setOnClickListener(this);
        drive_behavior_layout.setOnClickListener(this);
        vibration_layout.setOnClickListener(this);
        led_light_layout.setOnClickListener(this);
        sound_layout.setOnClickListener(this);
        adas_layout.setOnClickListener(this);
        sos_layout.setOnClickListener(this);
        crash_layout.setOnClickListener(this);
        geofence_layout.setOnClickListener(this);
        remote_assistance_layou.setOnClickListener(this);
        alerts_settings_layout.setOnClickListener(this);
        fence_time_layout.setOnClickListener(this);
        dms_setting_layout.setOnClickListener(this);
        collision_layout.setOnClickListener(this);
        //初始化值
        alerts_settings_tv.setText(mLanguageUtil.getString("mine_alert_setting"));
        // The crash row and the collision row are both labelled with the "setting_collision_text"
        // key, though they open CrashActivity and CollisionAlertActivity respectively.
        alarm_over_speed_tv.setText(mLanguageUtil.getString("setting_overspeed_alert"));
        alarm_drive_behavior_tv.setText(mLanguageUtil.getString("setting_drive_text"));
        vibration_behavior_tv.setText(mLanguageUtil.getString("setting_vibration_alarm"));
        led_light_tv.setText(mLanguageUtil.getString("setting_led_text"));
        sound_tv.setText(mLanguageUtil.getString("setting_voice_text"));
        crash_tv.setText(mLanguageUtil.getString("setting_collision_text"));
        remote_assistance_tv.setText(mLanguageUtil.getString("setting_car_remote_assistance"));
        fence_time_tv.setText(mLanguageUtil.getString("setting_geo_fence_video"));
        // The DMS label is a fixed literal, so it reads the same in every language.
        dms_setting_tv.setText("DMS");
        collision_tv.setText(mLanguageUtil.getString("setting_collision_text"));
        //是否显示adas设置
        if (isAdas!=null&&isAdas.equals("0")){
            // The null check comes first because isAdas is null when the caller omits the extra.
            adas_layout.setVisibility(View.GONE);
        }
        //是否显示DMS设置
        if ("1".equals(isShowDms)){
            // The constant-first equals keeps a missing extra from throwing and treats it the same
            // as any value other than "1".
            dms_setting_layout.setVisibility(View.VISIBLE);
        }else {
            dms_setting_layout.setVisibility(View.GONE);
        }
        //隐藏远程协助入口
        remote_assistance_layou.setVisibility(View.GONE);
        //如果是阿拉伯、波斯、希伯来语，箭头图片翻转
        if (new SPUtil(this).getString("FLAG","").equals("ar")||new SPUtil(this).getString("FLAG","").equals("fa")||new SPUtil(this).getString("FLAG","").equals("iw")){
            // The "FLAG" preference is read with an empty-string default, so when no language flag
            // is stored the arrows keep their layout orientation. A 180-degree rotation turns each
            // arrow to point the opposite way.
            arrow0.setRotation(180f);
            arrow1.setRotation(180f);
            arrow2.setRotation(180f);
            arrow3.setRotation(180f);
            arrow4.setRotation(180f);
            arrow5.setRotation(180f);
            arrow6.setRotation(180f);
            arrow7.setRotation(180f);
            arrow8.setRotation(180f);
            arrow9.setRotation(180f);
            arrow10.setRotation(180f);
            arrow11.setRotation(180f);
            arrow12.setRotation(180f);
            arrow13.setRotation(180f);
        }
    }

    /**
     * The back button is hidden and the title comes from the localized "common_setting_text" key.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_setting_text"));
    }
    /**
     * Fourteen arrow images, arrow0 to arrow13, are injected like the rows and are only used for
     * the rotation in onCreate.
     */
    @ViewInject(R.id.arrow0)
    private ImageView arrow0;
    @ViewInject(R.id.arrow1)
    private ImageView arrow1;
    @ViewInject(R.id.arrow2)
    private ImageView arrow2;
    @ViewInject(R.id.arrow3)
    private ImageView arrow3;
    @ViewInject(R.id.arrow4)
    private ImageView arrow4;
    @ViewInject(R.id.arrow5)
    private ImageView arrow5;
    @ViewInject(R.id.arrow6)
    private ImageView arrow6;
    @ViewInject(R.id.arrow7)
    private ImageView arrow7;
    @ViewInject(R.id.arrow8)
    private ImageView arrow8;
    @ViewInject(R.id.arrow9)
    private ImageView arrow9;
    @ViewInject(R.id.arrow10)
    private ImageView arrow10;
    @ViewInject(R.id.arrow11)
    private ImageView arrow11;
    @ViewInject(R.id.arrow12)
    private ImageView arrow12;
    @ViewInject(R.id.arrow13)
    private ImageView arrow13;

    @Override
    public void onClick(View v) {
        // Every target screen receives the same two extras, whichever row was tapped; isAdas and
        // isShowDms are not forwarded.
        Intent intent = new Intent();
        intent.putExtra("imei",imei);
        intent.putExtra("hasFJc400sFlag",mHasFJc400sFlag);
        // Only the fourteen views registered in onCreate call this method, so each click matches
        // one of the cases and sets a target class.
        switch (v.getId()) {
            case R.id.over_speed_layout:
                intent.setClass(this,OverSpeedActivity.class);
                break;
            case R.id.drive_behavior_layout:
                intent.setClass(this,DriveBehaviorActivity.class);
                break;
            case R.id.vibration_layout:
                intent.setClass(this,VibrationAlertActivity.class);
                break;
            case R.id.led_light_layout:
                intent.setClass(this,LEDLightActivity.class);
                break;
            case R.id.sound_layout:
                intent.setClass(this,SoundActivity.class);
                break;
            case R.id.adas_layout:
                intent.setClass(this,AdasActivity.class);
                break;
            case R.id.sos_layout://sos
                intent.setClass(this,SOSActivity.class);
                break;
            case R.id.crash_layout:
                intent.setClass(this,CrashActivity.class);
                break;
            case R.id.geofence_layout:// geo fence
                // The geofence row opens FenceManagerActivity from the device module, the only
                // target outside this package.
                intent.setClass(this,FenceManagerActivity.class);
                break;
            // The remote-assistance row is hidden in onCreate, so this case is reached only if
            // that row is made visible again.
            case R.id.remote_assistance_layou:
                intent.setClass(this,AssistanceActivity.class);
                break;
            case R.id.alerts_settings_layout://alerts settings
                intent.setClass(this,AlertsSettingsActivity.class);
                break;
            case R.id.fence_time_layout://fence time
                intent.setClass(this,FenceTimeActivity.class);
                break;
            case R.id.dms_setting_layout://dms
                intent.setClass(this, DMSSettingActivity.class);
                break;
            case R.id.collision_layout://collision
                intent.setClass(this, CollisionAlertActivity.class);
                break;
            default:
                break;
        }
        // This activity stays open beneath the child screen, so returning from any setting lands
        // back on this menu.
        startActivity(intent);
    }
}
