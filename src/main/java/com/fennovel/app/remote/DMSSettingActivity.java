/*
 * Shows six driver-monitoring alert switches for one device and saves them to the service each
 * time one is tapped. On creation it requests the DMS settings and checks each box from the reply.
 * Each box's checked-change listener mirrors its state into an is-flag, and its click listener
 * sends all six flags at once. Two flag sets are kept: the is-flags hold what the boxes show, and
 * the is-Success flags hold what the service last confirmed. When a save is rejected or fails, the
 * boxes are reset to the confirmed set, which through the listeners also resets the is-flags.
 */
package com.fennovel.app.remote;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.CarSettingStatusEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_dms_settings)
public class DMSSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.yawn_cb)
    private CheckBox      mYawnCb;

    @ViewInject(R.id.yawn)
    private FrameLayout   mYawn;

    @ViewInject(R.id.yawn_tv)
    private TextView mYawnTv;

    @ViewInject(R.id.close_eyes_cb)
    private CheckBox      mCloseEyesCb;

    @ViewInject(R.id.close_eyes)
    private FrameLayout   mCloseEyes;

    @ViewInject(R.id.close_eyes_tv)
    private TextView mCloseEyesTv;

    @ViewInject(R.id.distrac_cb)
    private CheckBox      mDistracCb;

    @ViewInject(R.id.distrac)
    private FrameLayout   mDistrac;

    @ViewInject(R.id.distrac_tv)
    private TextView mDistracTv;

    @ViewInject(R.id.smoking_cb)
    private CheckBox      mSmokingCb;

    @ViewInject(R.id.smoking)
    private FrameLayout   mSmoking;

    @ViewInject(R.id.smoking_tv)
    private TextView mSmokingTv;

    @ViewInject(R.id.phone_cb)
    private CheckBox      mPhoneCb;

    @ViewInject(R.id.phone)
    private FrameLayout   mPhone;

    @ViewInject(R.id.phone_tv)
    private TextView mPhoneTv;

    @ViewInject(R.id.noface_cb)
    private CheckBox      mNoFaceCb;

    @ViewInject(R.id.noface)
    private FrameLayout   mNoFace;

    @ViewInject(R.id.noface_tv)
    private TextView mNoFaceTv;

    @ViewInject(R.id.description)
    private TextView mDescription;

    /**
     * DMS is the setting type for both requests. The six names below are the property keys,
     * matched in replies and written into the saved value string.
     */
    private final String DMS = "DMS";
    private final String YAWN = "Yawn";
    private final String CLOSEEYES = "CloseEyes";
    private final String DISTRAC= "Distrac";
    private final String SMOKING = "Smoking";
    private final String PHONE = "Phone";
    private final String NOFACE = "NoFace";
    /**
     * Values for a property switched on and off. A reply value that is neither leaves its box
     * unchanged.
     */
    private final String ENABLE = "1";
    private final String DISENABLE = "0";

    private String mIMEI;

    /**
     * Current checkbox states. Only the checked-change listeners keep these in step, including
     * when the code itself calls setChecked.
     */
    private boolean isYawn;
    private boolean isCloseEyes;
    private boolean isDistrac;
    private boolean isSmoking;
    private boolean isPhone;
    private boolean isNoFace;

    /**
     * States last confirmed by the service, set from the load reply or from a successful save.
     * recoveryDMSSettings restores the boxes from these.
     */
    private boolean isYawnSuccess;
    private boolean isCloseEyesSuccess;
    private boolean isDistracSuccess;
    private boolean isSmokingSuccess;
    private boolean isPhoneSuccess;
    private boolean isNoFaceSuccess;


    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("setting"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The device id must be read before getCarSettingStatus, which sends it.
        mIMEI = getIntent().getStringExtra("imei");
        initView();
        getCarSettingStatus();
    }

    private void initView(){
        mYawnTv.setText(mLanguageUtil.getString("setting_dms_yawn_video"));
        mCloseEyesTv.setText(mLanguageUtil.getString("setting_dms_close_eyes_video"));
        mDistracTv.setText(mLanguageUtil.getString("setting_dms_distract_video"));
        mSmokingTv.setText(mLanguageUtil.getString("setting_dms_smoking_video"));
        mPhoneTv.setText(mLanguageUtil.getString("setting_dms_phone_video"));
        mNoFaceTv.setText(mLanguageUtil.getString("setting_dms_shelter_video"));
        mDescription.setText(mLanguageUtil.getString("setting_dms_description"));

        // A tap toggles the box and fires this listener before the click listener runs. So when
        // onClick builds the request, the flag already holds the new state.
        mYawnCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isYawn = isChecked;
            }
        });
        // Only a user click saves. setChecked from code fires the checked-change listener but not
        // this one, so loading or restoring states sends no request.
        mYawnCb.setOnClickListener(this);
        mCloseEyesCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCloseEyes = isChecked;
            }
        });
        mCloseEyesCb.setOnClickListener(this);
        mDistracCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isDistrac = isChecked;
            }
        });
        mDistracCb.setOnClickListener(this);
        mSmokingCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSmoking = isChecked;
            }
        });
        mSmokingCb.setOnClickListener(this);
        mPhoneCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPhone = isChecked;
            }
        });
        mPhoneCb.setOnClickListener(this);
        mNoFaceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isNoFace = isChecked;
            }
        });
        mNoFaceCb.setOnClickListener(this);
    }

    private void getCarSettingStatus(){
        showProgressDialog(mLanguageUtil.getString("common_loading"),false);
        mSProxy.Method("getCarSettingStatus", mIMEI, DMS);
    }

    private void enabledCarSettingStatus(){
        showProgressDialog("",false);
        // Every tap sends all six properties, not only the one changed. With only Yawn and Phone
        // checked, the value is Yawn=1,CloseEyes=0,Distrac=0,Smoking=0,Phone=1,NoFace=0.
        mSProxy.Method(
                "enabledCarSettingStatus"
                , mIMEI
                , DMS
                ,YAWN + "=" + (isYawn ? ENABLE:DISENABLE)
                        + "," + CLOSEEYES + "=" + (isCloseEyes ? ENABLE:DISENABLE)
                        + "," + DISTRAC + "=" + (isDistrac ? ENABLE:DISENABLE)
                        + "," + SMOKING + "=" + (isSmoking ? ENABLE:DISENABLE)
                        + "," + PHONE + "=" + (isPhone ? ENABLE:DISENABLE)
                        + "," + NOFACE + "=" + (isNoFace ? ENABLE:DISENABLE)
        );
    }

    /**
     * EventBus calls this on the main thread for each EventBusModel posted. Branches are chosen by
     * the success or failure flag of each call, and the success branches also require a caller
     * that names this class and call.
     */
    public void onEventMainThread(EventBusModel model) {
        if(model.flag.equals(C.message.getSuccessFlag("getCarSettingStatus")) && "DMSSettingActivity.getCarSettingStatus".equals(model.caller)){
            closeProgressDialog();
            PackageModel pack = model.getData();
            if(model.getCode() == 0){
                List<CarSettingStatusEntity> dmsSettings = (List<CarSettingStatusEntity>) pack.getData();
                if(dmsSettings != null && dmsSettings.size() > 0){
                    // Entries are matched on type DMS and one of the six property names; all
                    // others are skipped. setChecked here updates the box and, through its
                    // listener, the matching is-flag, while the is-Success flag records that state
                    // as confirmed.
                    for(int i  =0 ;i<dmsSettings.size();i++){
                        if(DMS.equals(dmsSettings.get(i).settingType) && YAWN.equals(dmsSettings.get(i).settingProperty)){
                            String strOpen = dmsSettings.get(i).settingValue;
                            if(ENABLE.equals(strOpen)){
                                mYawnCb.setChecked(true);
                                isYawnSuccess = true;
                            }else if(DISENABLE.equals(strOpen)){
                                mYawnCb.setChecked(false);
                                isYawnSuccess = false;
                            }
                        }else if(DMS.equals(dmsSettings.get(i).settingType) && CLOSEEYES.equals(dmsSettings.get(i).settingProperty)){
                            String strOpen = dmsSettings.get(i).settingValue;
                            if(ENABLE.equals(strOpen)){
                                mCloseEyesCb.setChecked(true);
                                isCloseEyesSuccess = true;
                            }else  if(DISENABLE.equals(strOpen)){
                                mCloseEyesCb.setChecked(false);
                                isCloseEyesSuccess = false;
                            }
                        }else if(DMS.equals(dmsSettings.get(i).settingType) && DISTRAC.equals(dmsSettings.get(i).settingProperty)){
                            String strOpen = dmsSettings.get(i).settingValue;
                            if(ENABLE.equals(strOpen)){
                                mDistracCb.setChecked(true);
                                isDistracSuccess = true;
                            }else  if(DISENABLE.equals(strOpen)){
                                mDistracCb.setChecked(false);
                                isDistracSuccess = false;
                            }
                        }else if(DMS.equals(dmsSettings.get(i).settingType) && SMOKING.equals(dmsSettings.get(i).settingProperty)){
                            String strOpen = dmsSettings.get(i).settingValue;
                            if(ENABLE.equals(strOpen)){
                                mSmokingCb.setChecked(true);
                                isSmokingSuccess = true;
                            }else  if(DISENABLE.equals(strOpen)){
                                mSmokingCb.setChecked(false);
                                isSmokingSuccess = false;
                            }
                        }else if(DMS.equals(dmsSettings.get(i).settingType) && PHONE.equals(dmsSettings.get(i).settingProperty)){
                            String strOpen = dmsSettings.get(i).settingValue;
                            if(ENABLE.equals(strOpen)){
                                mPhoneCb.setChecked(true);
                                isPhoneSuccess = true;
                            }else  if(DISENABLE.equals(strOpen)){
                                mPhoneCb.setChecked(false);
                                isPhoneSuccess = false;
                            }
                        }else if(DMS.equals(dmsSettings.get(i).settingType) && NOFACE.equals(dmsSettings.get(i).settingProperty)){
                            String strOpen = dmsSettings.get(i).settingValue;
                            if(ENABLE.equals(strOpen)){
                                mNoFaceCb.setChecked(true);
                                isNoFaceSuccess = true;
                            }else  if(DISENABLE.equals(strOpen)){
                                mNoFaceCb.setChecked(false);
                                isNoFaceSuccess = false;
                            }
                        }
                    }
                }else{
                    // A null or empty list shows a no-result toast and leaves the boxes and both
                    // flag sets as they were.
                    showToast(mLanguageUtil.getString("common_not_result"));
                }
            }else{
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        }else if(model.flag.equals(C.message.getFailureFlag("getCarSettingStatus"))){
            closeProgressDialog();
            handlerFailureFlag(model);
        }else if(model.flag.equals(C.message.getSuccessFlag("enabledCarSettingStatus")) && "DMSSettingActivity.enabledCarSettingStatus".equals(model.caller)) {
            closeProgressDialog();
            model.getData();
            if (model.getCode() == 0) {
                showToast(mLanguageUtil.getString("settiing_success"));
                // On code 0 the states just sent become the confirmed ones, so a later failed save
                // reverts only to this point.
                isYawnSuccess = isYawn;
                isDistracSuccess = isDistrac;
                isCloseEyesSuccess = isCloseEyes;
                isSmokingSuccess = isSmoking;
                isPhoneSuccess = isPhone;
                isNoFaceSuccess = isNoFace;
            }else{
                showToast(RetCode.getCodeMsg(this, model.getCode()));
                // A nonzero code means the change was not applied, so the boxes go back to the
                // confirmed states.
                recoveryDMSSettings();
            }
        }else if(model.flag.equals(C.message.getFailureFlag("enabledCarSettingStatus"))){
            handlerFailureFlag(model);
            closeProgressDialog();
            // A request that failed outright gets the same rollback as a rejected code.
            recoveryDMSSettings();
        }
    }

    /**
     * setChecked fires the checked-change listeners, so this also sets each is-flag back to its
     * confirmed value and keeps the next request consistent with the boxes. No click listener
     * runs, so nothing is sent.
     */
    private void recoveryDMSSettings(){
        mYawnCb.setChecked(isYawnSuccess);
        mCloseEyesCb.setChecked(isCloseEyesSuccess);
        mDistracCb.setChecked(isDistracSuccess);
        mSmokingCb.setChecked(isSmokingSuccess);
        mPhoneCb.setChecked(isPhoneSuccess);
        mNoFaceCb.setChecked(isNoFaceSuccess);
    }

    @Override
    public void onClick(View v) {
        // All six boxes lead to the same full save, because the request always carries every
        // property.
        switch (v.getId()){
            case R.id.yawn_cb:
                enabledCarSettingStatus();
                break;
            case R.id.close_eyes_cb:
                enabledCarSettingStatus();
                break;
            case R.id.distrac_cb:
                enabledCarSettingStatus();
                break;
            case R.id.smoking_cb:
                enabledCarSettingStatus();
                break;
            case R.id.phone_cb:
                enabledCarSettingStatus();
                break;
            case R.id.noface_cb:
                enabledCarSettingStatus();
                break;
            default:
                break;
        }
    }
}
