/*
 * Edits a device's name, plate, driver, driver phone, SIM and icon. The form is built in code:
 * each text field is prefilled from the EditBean extra, and the icon list becomes radio buttons
 * that write the chosen name into mIcon. Save checks the name, then sends "UpdateDeviceInfo" with
 * the edited values followed by the bean's vehicle and installation fields unchanged. The reply is
 * matched on its caller; on success the screen finishes with result 88, otherwise the server's
 * message is shown.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EditBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.IconBean;
import com.fennovel.app.modules.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * 编辑设备基本信息（DeviceDetailActivity 右上角进入，extras "imei"、"editbean"）：设备名、车牌、司机、
 * 司机电话、SIM、图标。UpdateDeviceInfo 保存（车辆与安装信息照原值发送），成功返回 88 让详情页重新加载。
 */
public class DeviceEditActivity extends BaseActivity {

    private static final int RESULTCODE = 88;

    /**
     * Defaults to "" so the request still carries an IMEI argument when the extra is missing.
     */
    private String mImei = "";
    private EditBean mEditBean;
    private EditText mNameEdit;
    private EditText mPlateEdit;
    private EditText mDriverEdit;
    private EditText mDriverPhoneEdit;
    private EditText mSimEdit;
    /**
     * Starts as the bean's icon and changes only when an icon button is clicked.
     */
    private String mIcon;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_device_edit_text"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mImei = extras.getString("imei", "");
            mEditBean = (EditBean) extras.getSerializable("editbean");
        }
        // A missing or wrong extra falls back to an empty bean, so the getters below do not hit
        // null. addField shows null values as empty text.
        if (mEditBean == null) {
            mEditBean = new EditBean();
        }
        mIcon = mEditBean.getIcon();

        // 16 dp of side padding, converted to pixels for this screen's density; the top uses half
        // of that.
        int pad = Functions.dip2px(this, 16);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad / 2, pad, pad);
        mNameEdit = addField(form, "device_edit_name", mEditBean.getDeviceName(), InputType.TYPE_CLASS_TEXT);
        mPlateEdit = addField(form, "device_edit_plate", mEditBean.getVehicleNumber(), InputType.TYPE_CLASS_TEXT);
        mDriverEdit = addField(form, "device_edit_driver", mEditBean.getDriverName(), InputType.TYPE_CLASS_TEXT);
        mDriverPhoneEdit = addField(form, "device_edit_driver_phone", mEditBean.getDriverPhone(), InputType.TYPE_CLASS_PHONE);
        mSimEdit = addField(form, "device_edit_sim", mEditBean.getSim(), InputType.TYPE_CLASS_NUMBER);
        addIconChooser(form);

        Button save = new Button(this);
        save.setBackgroundResource(R.drawable.button_primary);
        save.setTextColor(getResources().getColor(R.color.nav_text));
        save.setText(mLanguageUtil.getString("common_save_text"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Functions.dip2px(this, 48));
        lp.topMargin = pad;
        form.addView(save, lp);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The scroll view keeps the save button reachable when the fields and a long icon list
        // exceed the screen.
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(getResources().getColor(R.color.page_background));
        scroll.addView(form);
        setContentView(scroll);
    }

    /**
     * Adds a gray label and a single-line input below it. The input is returned so save can read
     * it later.
     */
    private EditText addField(LinearLayout form, String labelKey, String value, int inputType) {
        TextView label = new TextView(this);
        label.setText(mLanguageUtil.getString(labelKey));
        label.setTextColor(getResources().getColor(R.color.common_color_9b9b9b));
        label.setPadding(0, Functions.dip2px(this, 10), 0, 0);
        form.addView(label);
        EditText edit = new EditText(this);
        edit.setSingleLine(true);
        edit.setInputType(inputType);
        edit.setText(value == null ? "" : value);
        form.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /** 图标（allIcon 中的名字）单选 */
    private void addIconChooser(LinearLayout form) {
        // With no icons there is no chooser, and the bean's icon is sent back unchanged.
        if (mEditBean.getAllIcon() == null || mEditBean.getAllIcon().isEmpty()) {
            return;
        }
        TextView label = new TextView(this);
        label.setText(mLanguageUtil.getString("device_edit_icon"));
        label.setTextColor(getResources().getColor(R.color.common_color_9b9b9b));
        label.setPadding(0, Functions.dip2px(this, 10), 0, 0);
        form.addView(label);
        RadioGroup group = new RadioGroup(this);
        group.setOrientation(LinearLayout.VERTICAL);
        for (final IconBean icon : mEditBean.getAllIcon()) {
            // Icons with an empty name are skipped, so no blank button appears.
            if (icon.getIconSrc() == null || icon.getIconSrc().isEmpty()) {
                continue;
            }
            RadioButton button = new RadioButton(this);
            // Each button needs its own id, or the RadioGroup cannot keep a single button checked.
            button.setId(View.generateViewId());
            button.setText(icon.getIconSrc());
            group.addView(button);
            // Preselection only changes what is shown; mIcon stays the bean's icon until a click.
            // If several buttons match, the group keeps the last one checked.
            if (icon.isSelect() || icon.getIconSrc().equalsIgnoreCase(mIcon)) {
                button.setChecked(true);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIcon = icon.getIconSrc();
                }
            });
        }
        form.addView(group);
    }

    private void save() {
        // Only the name is required; the other fields may be sent as empty strings.
        String name = mNameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            showToast(mLanguageUtil.getString("device_edit_name_empty"));
            return;
        }
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        // The arguments are positional. The last nine values, from vin to installImage, come from
        // the bean unchanged so the update does not clear them.
        mSProxy.Method("UpdateDeviceInfo",
                mImei,
                name,
                mPlateEdit.getText().toString().trim(),
                mDriverEdit.getText().toString().trim(),
                mDriverPhoneEdit.getText().toString().trim(),
                mIcon,
                mSimEdit.getText().toString().trim(),
                mEditBean.vin,
                mEditBean.vehicleBrand,
                mEditBean.vehicleModel,
                mEditBean.installTime,
                mEditBean.installAddress,
                mEditBean.installCompany,
                mEditBean.installPosition,
                mEditBean.installPersonnel,
                mEditBean.installImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusModel model) {
        // Only replies tagged with this screen's save caller are handled.
        if (!"DeviceEditActivity.save".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("UpdateDeviceInfo"))) {
            closeProgressDialog();
            // A non-zero code closes the dialog but keeps the form open for another try.
            if (model.getCode() == 0) {
                setResult(RESULTCODE);
                finish();
            } else {
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("UpdateDeviceInfo"))) {
            handlerFailureFlag(model);
        }
    }
}
