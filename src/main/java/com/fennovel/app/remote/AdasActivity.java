/*
 * Lets the user view and change one device's ADAS on/off setting. On creation it registers with
 * EventBus and asks mSProxy for the current "ADAS" setting. Replies arrive as EventBusModel events
 * on the main thread and are told apart by the success and failure flags of each request name. The
 * checkbox keeps settingValue at 0 or 1, and Save sends that value back as "ADAS_STATUS=<value>",
 * closing the screen on success. Each request opens a progress dialog that every reply branch
 * closes.
 */
package com.fennovel.app.remote;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.CarSettingStatusEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_adas)
public class AdasActivity extends BaseActivity {

    /**
     * Mirrors the checkbox as 0 or 1; it stays 0 when the server returns an empty list or the read
     * fails, so the box then shows unchecked.
     */
    private int settingValue = 0;
    private String imei;

    @ViewInject(R.id.adas_cb)
    private CheckBox adas_cb;
    @ViewInject(R.id.adas_tv)
    private TextView adas_tv;
    @ViewInject(R.id.save)
    private Button save;

    /**
     * Treats code 0 as success, showing a toast and finishing; any other code shows the server's
     * message. Either way the progress dialog is closed.
     */
    ObjectHttpResponseHandler enabledCarSettingStatusHandler = new ObjectHttpResponseHandler<PackageModel<String>>() {
        @Override
        public void onSuccess(PackageModel<String> result) {
            int code = result.code;
            String msg = result.msg;
            String data = result.data;
            Log.d("print", "onSuccess: " + code + ";" + msg + ";" + data);
            Log.e("test", "onSuccess: " + code + ";" + msg + ";" + data);
            if (code == 0) {
                AdasActivity.this.closeProgressDialog();
                AdasActivity.this.showToast(mLanguageUtil.getString("settiing_success"));
                AdasActivity.this.finish();
            } else {
                AdasActivity.this.showToast(msg);
                AdasActivity.this.closeProgressDialog();
            }
        }

        @Override
        public void onFailure(int statusCode, String message, Throwable error) {
            AdasActivity.this.handlerFailureFlag(isDataError, null);
            AdasActivity.this.closeProgressDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before the status request below, since its reply is delivered
        // only through EventBus.
        EventBus.getDefault().register(this);
        imei = getIntent().getStringExtra("imei");
        getCarSettingStatus();
        // setChecked in the event handler also fires this listener when the state changes, which
        // writes the same value back to settingValue.
        adas_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    settingValue = 1;
                }else {
                    settingValue = 0;
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenation turns the flag into the string "0" or "1" for the request
                // parameter.
                enabledCarSettingStatus(settingValue+"");
            }
        });
        save.setText(mLanguageUtil.getString("common_save_text"));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle("ADAS");
    }

    private void getCarSettingStatus() {
        showProgressDialog(mLanguageUtil.getString("common_loading"), false);
        mSProxy.Method("getCarSettingStatus", imei, "ADAS");
    }

    /**
     * Called on the main thread for every posted EventBusModel. Each event is matched against both
     * the read flags and the save flags, and events with any other flag are ignored.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("getCarSettingStatus"))) {
            closeProgressDialog();
            PackageModel<List<CarSettingStatusEntity>> adasDataResult=event.getData();
            if (event.getCode() == 0) {
                if (adasDataResult.data.size()>0){
                    // Only the first entry is read, and its settingValue string is parsed: "1"
                    // checks the box and "0" clears it. Any other non-zero number also checks it.
                    settingValue=Integer.parseInt(adasDataResult.data.get(0).settingValue);
                }
                adas_cb.setChecked(settingValue==0?false:true);
            } else {
                showToast(RetCode.getCodeMsg(AdasActivity.this, event.getCode()));
            }
        } else if (event.flag.equals(C.message.getFailureFlag("getCarSettingStatus"))) {
            handlerFailureFlag(event);
            // On a failed read the box falls back to the current settingValue, which is 0 unless
            // an earlier read set it.
            adas_cb.setChecked(settingValue==0?false:true);
            closeProgressDialog();
        }
        if (event.flag.equals(C.message.getSuccessFlag("enabledCarSettingStatus"))){
            closeProgressDialog();
            PackageModel<String> result = event.getData();
            Log.e("test","onSuccess: "+result.code+";"+result.msg+";"+result.data);
            // Code 0 shows the success toast and closes the screen; any other code shows the
            // RetCode message and leaves the screen open for another try.
            if (event.getCode() == 0) {
                closeProgressDialog();
                showToast(mLanguageUtil.getString("settiing_success"));
                finish();
            } else {
                showToast(RetCode.getCodeMsg(AdasActivity.this, event.getCode()));
            }
        }else if (event.flag.equals(C.message.getFailureFlag("enabledCarSettingStatus"))){
            handlerFailureFlag(event);
            closeProgressDialog();
        }
    }

    private void enabledCarSettingStatus(String settingStatus) {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        String settingItem="ADAS";
        // Builds a key=value parameter; for example, settingValue 1 gives "ADAS_STATUS=1".
        String parameter="ADAS_STATUS=" + settingStatus;
        mSProxy.Method("enabledCarSettingStatus", imei, settingItem, parameter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies from being delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
