/*
 * Lets the user view and change a device's collision sensitivity. On creation it reads the device
 * id from the intent, asks the service proxy for the CRASH settings, and fills the seekbar from
 * the reply that arrives over EventBus. Pressing save sends the seekbar value together with the
 * two other crash properties last read, and the screen closes once the reply carries code 0.
 * Requests and replies are paired by flag and by caller string. The activity stays registered on
 * the default EventBus from onCreate until onDestroy.
 */
package com.fennovel.app.remote;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.CarSettingStatusEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.seekbar.IrregularSeekBar;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_collision_alert)
public class CollisionAlertActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.collision_sensitivity)
    private TextView mCollisionSensitivity;

    @ViewInject(R.id.collision_seekbar)
    private IrregularSeekBar mCollisionSeekbar;

    @ViewInject(R.id.save)
    private Button mSave;

    @ViewInject(R.id.tips_low)
    private TextView mTipsLow;
    @ViewInject(R.id.tips_medium)
    private TextView mTipsMedium;
    @ViewInject(R.id.tips_high)
    private TextView mTipsHigh;

    /**
     * Five entries passed to the seekbar as its bottom-side labels, while the seekbar itself is
     * built with four sections.
     */
    private String[] sectionLabels = new String[]{"jjj", "L", "M", "H", "jj"};

    /**
     * Device id from the intent extra "imei". It is sent with every request, so initData must set
     * it before getCarSettingStatus runs.
     */
    private String mIMEI = "";

    private final String CRASH_CAMERA = "CRASH_CAMERA";
    private final String CRASH_LEN    = "CRASH_LEN";
    private final String CRASH_SENSOR = "CRASH_SENSOR";
    private final static String COLLISION          = "CRASH";
    private static final int    min_Collision_Sensitivity  = 1;
    private static final int    max_Collision_Sensitivity  = 255;

    /**
     * Camera and length are not editable on this screen. They start with these values and are
     * overwritten by whatever the CRASH reply reports. Save sends them back unchanged, so saving
     * the sensitivity keeps them as they were.
     */
    private String mCrashCamera = "out";
    private String mCrashLen    = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initData issues the first request, so the reply can reach
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        mCollisionSensitivity.setText(mLanguageUtil.getString("setting_vibration_sensitivity"));
        mSave.setText(mLanguageUtil.getString("common_save_text"));
        mTipsLow.setText("L: " + mLanguageUtil.getString("setting_low_text"));
        mTipsMedium.setText("M: " + mLanguageUtil.getString("setting_medium_text"));
        mTipsHigh.setText("H: " + mLanguageUtil.getString("setting_high_text"));

        // The sensitivity range is 1 to 255. The seekbar starts at 150 until the stored value
        // arrives, and its progress is what save sends as CRASH_SENSOR.
        mCollisionSeekbar.getConfigBuilder()
                .min(min_Collision_Sensitivity)
                .max(max_Collision_Sensitivity)
                .progress(150)
                .sectionCount(4)
                .thumbColor(ContextCompat.getColor(this, R.color.common_white))
                .sectionTextColor(ContextCompat.getColor(this, R.color.common_text_color))
                .sectionTextSize(14)
                .setUnit("")
                .bottomSidesLabels(sectionLabels)
                .sectionTextPosition(2)
                .build();
        mSave.setOnClickListener(this);
    }

    private void initData(){

        mIMEI = getIntent().getStringExtra("imei");

        getCarSettingStatus();

    }

    private void getCarSettingStatus(){
        showProgressDialog(mLanguageUtil.getString("common_loading"),false);
        mSProxy.Method("getCarSettingStatus", mIMEI, COLLISION);
    }

    private void enabledCarSettingStatus(){
        showProgressDialog("",false);
        Log.d("jimilog","jimilog getProgress=" + mCollisionSeekbar.getProgress());
        Log.d("jimilog","jimilog pro=" + CRASH_CAMERA + "=" + mCrashCamera + "," + CRASH_LEN + "=" + mCrashLen + "," + CRASH_SENSOR + "=" + mCollisionSeekbar.getProgress());
        // The value is comma-separated key=value pairs. With the defaults it reads
        // CRASH_CAMERA=out,CRASH_LEN=3,CRASH_SENSOR= followed by the current progress.
        mSProxy.Method("enabledCarSettingStatus", mIMEI, COLLISION,  CRASH_CAMERA + "=" + mCrashCamera + "," + CRASH_LEN + "=" + mCrashLen + "," + CRASH_SENSOR + "=" + mCollisionSeekbar.getProgress());
    }

    /**
     * EventBus calls this on the main thread for each EventBusModel posted. Only events whose flag
     * is the success or failure flag of one of this screen's two calls, and whose caller names
     * this class and call, are handled. Each handled branch closes the progress dialog.
     */
    public void onEventMainThread(EventBusModel model) {
        if(model.flag.equals(C.message.getSuccessFlag("getCarSettingStatus")) && "CollisionAlertActivity.getCarSettingStatus".equals(model.caller)){
            closeProgressDialog();
            if(model.getCode() == 0){
                List<CarSettingStatusEntity> crashSettings = (List<CarSettingStatusEntity>) model.getData().getData();
                if(crashSettings != null && crashSettings.size() > 0){
                    // Each entry is one property of the CRASH setting. Unmatched properties are
                    // skipped, and a later duplicate overwrites an earlier one. A null or empty
                    // list leaves the seekbar and the defaults as they were.
                    for(int i  =0 ;i<crashSettings.size();i++){
                        if(COLLISION.equals(crashSettings.get(i).settingType) && CRASH_SENSOR.equals(crashSettings.get(i).settingProperty)){
                            // The stored value arrives as a string and is parsed as a float for
                            // the seekbar.
                            mCollisionSeekbar.setProgress(Float.valueOf(crashSettings.get(i).settingValue));
                        }else if(COLLISION.equals(crashSettings.get(i).settingType) && CRASH_CAMERA.equals(crashSettings.get(i).settingProperty)){
                            mCrashCamera = crashSettings.get(i).settingValue;
                        }else if(COLLISION.equals(crashSettings.get(i).settingType) && CRASH_LEN.equals(crashSettings.get(i).settingProperty)){
                            mCrashLen = crashSettings.get(i).settingValue;
                        }

                    }
                }
            }else{
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        }else if(model.flag.equals(C.message.getFailureFlag("getCarSettingStatus")) && "CollisionAlertActivity.getCarSettingStatus".equals(model.caller)){
            closeProgressDialog();
            handlerFailureFlag(model);
        }else if(model.flag.equals(C.message.getSuccessFlag("enabledCarSettingStatus")) && "CollisionAlertActivity.enabledCarSettingStatus".equals(model.caller)){
            closeProgressDialog();
            if(model.getCode() == 0){
                showToast(mLanguageUtil.getString("settiing_success"));
                // The screen closes only on code 0. A nonzero code shows its message and keeps the
                // screen open so the user can press save again.
                finish();
            }else{
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        }else if(model.flag.equals(C.message.getFailureFlag("enabledCarSettingStatus")) && "CollisionAlertActivity.enabledCarSettingStatus".equals(model.caller)){
            closeProgressDialog();
            handlerFailureFlag(model);
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("setting_collision_text"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save:
                enabledCarSettingStatus();
                break;
                default:
                    break;
        }
    }
}
