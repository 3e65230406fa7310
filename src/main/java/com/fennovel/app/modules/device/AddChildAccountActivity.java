/*
 * Lets the user create a sub-account under a parent account. onCreate localizes the labels, reads
 * parentId, parentAccount, fullPid and accountType from the launching intent and sets the type
 * label. As its last step it requests the parent's authority flags with getUserAuthority. The
 * replies to that request and to the later addChildAccount request both arrive in
 * onEventMainThread. That method either copies the parent's flags into the six permission
 * checkboxes or closes the screen with a result. The type selector opens AccountTypeActivity,
 * onActivityResult writes the chosen code back into accountType, and the save button reads
 * accountType when it builds the request.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserAuthority;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_add_child_account)
public class AddChildAccountActivity extends BaseActivity {

    @ViewInject(R.id.account_tv)
    TextView account_tv;

    @ViewInject(R.id.account)
    EditText account;
    @ViewInject(R.id.account_type)
    TextView account_type;
    @ViewInject(R.id.account_type_tv)
    TextView account_type_tv;
    @ViewInject(R.id.account_type_layout)
    RelativeLayout account_type_layout;
    @ViewInject(R.id.customer_name_tv)
    TextView customer_name_tv;
    @ViewInject(R.id.customer_name)
    EditText customer_name;
    @ViewInject(R.id.Login_Account_tv)
    TextView Login_Account_tv;
    @ViewInject(R.id.Login_Account)
    EditText Login_Account;
    @ViewInject(R.id.Password_tv)
    TextView Password_tv;
    @ViewInject(R.id.Password)
    EditText Password;
    @ViewInject(R.id.pwd_mark)
    TextView pwd_mark;
    @ViewInject(R.id.Phone_tv)
    TextView Phone_tv;
    @ViewInject(R.id.Phone)
    EditText Phone;
    @ViewInject(R.id.Email_tv)
    TextView Email_tv;
    @ViewInject(R.id.Email)
    EditText Email;

    @ViewInject(R.id.Concact_Person_tv)
    TextView Concact_Person_tv;
    @ViewInject(R.id.Concact_Person)
    EditText Concact_Person;
    @ViewInject(R.id.Company_Name_tv)
    TextView Company_Name_tv;
    @ViewInject(R.id.Company_Name)
    EditText Company_Name;
    @ViewInject(R.id.permission_tv)
    TextView permission_tv;
    @ViewInject(R.id.Web_Login_cb)
    CheckBox Web_Login_cb;
    @ViewInject(R.id.Web_Login_tv)
    TextView Web_Login_tv;
    @ViewInject(R.id.App_Login_cb)
    CheckBox App_Login_cb;
    @ViewInject(R.id.App_Login_tv)
    TextView App_Login_tv;
    @ViewInject(R.id.Edit_by_App_cb)
    CheckBox Edit_by_App_cb;
    @ViewInject(R.id.Edit_by_App_tv)
    TextView Edit_by_App_tv;
    @ViewInject(R.id.Edit_by_Web_tv_cb)
    CheckBox Edit_by_Web_tv_cb;
    @ViewInject(R.id.Edit_by_Web_tv)
    TextView Edit_by_Web_tv;
    @ViewInject(R.id.Send_Commond_cb)
    CheckBox Send_Commond_cb;
    @ViewInject(R.id.Send_Commond_tv)
    TextView Send_Commond_tv;
    @ViewInject(R.id.Set_Working_Mode_cb)
    CheckBox Set_Working_Mode_cb;
    @ViewInject(R.id.Set_Working_Mode_tv)
    TextView Set_Working_Mode_tv;
    @ViewInject(R.id.save)
    Button save;
    /**
     * Request code given to startActivityForResult and checked in onActivityResult to recognise
     * the reply from AccountTypeActivity.
     */
    private static int ACCOUNT_TYPE_REQUEST = 100;
    /**
     * These identify the parent and come from the intent in onCreate. parentId goes with both the
     * authority and the creation requests, parentAccount is only displayed, and fullPid is only
     * sent on save.
     */
    String parentId;
    String parentAccount;
    String fullPid;


    /**
     * Used by checkPassword. Each pattern needs just one match anywhere in the password, so
     * together they require at least one digit and at least one ASCII letter.
     */
    private final String NUMBERREGEX = "\\d"; //数字
    private final String CHARACTERRREGEX = "[A-Za-z]"; //字符


    /**
     * Type code for the new account. It starts from the intent value, may be replaced by the
     * picker in onActivityResult, and is sent as the type parameter on save.
     */
    String accountType;
    /**
     * Keeps the type code exactly as the intent delivered it, even when accountType falls back to
     * 8. The picker is given this value alongside the current choice.
     */
    private String parentAccountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before getUserAuthority is sent at the end of onCreate, lets
        // onEventMainThread receive that reply; onDestroy undoes the registration.
        EventBus.getDefault().register(this);
        account_tv.setText(mLanguageUtil.getString("superior_account"));
        account_type.setText(mLanguageUtil.getString("account_type"));
        customer_name_tv.setText(mLanguageUtil.getString("customer_name"));
        Login_Account_tv.setText(mLanguageUtil.getString("login_account"));
        Password_tv.setText(mLanguageUtil.getString("user_text_psw"));
        pwd_mark.setText(mLanguageUtil.getString("pwd_mark"));
        Phone_tv.setText(mLanguageUtil.getString("common_tel"));
        Email_tv.setText(mLanguageUtil.getString("common_email"));
        Concact_Person_tv.setText(mLanguageUtil.getString("common_connect_nick"));
        Company_Name_tv.setText(mLanguageUtil.getString("company_name"));
        permission_tv.setText(mLanguageUtil.getString("permission"));
        Web_Login_tv.setText(mLanguageUtil.getString("web_login"));
        App_Login_tv.setText(mLanguageUtil.getString("app_login"));
        Send_Commond_tv.setText(mLanguageUtil.getString("send_commond"));
        Set_Working_Mode_tv.setText(mLanguageUtil.getString("set_working_mode"));
        Edit_by_Web_tv.setText(mLanguageUtil.getString("edit_by_web"));
        Edit_by_App_tv.setText(mLanguageUtil.getString("edit_by_app"));
        save.setText(mLanguageUtil.getString("common_save_text"));

        parentId = getIntent().getStringExtra("parentId");
        parentAccount = getIntent().getStringExtra("parentAccount");
        fullPid = getIntent().getStringExtra("fullPid");
        accountType = getIntent().getStringExtra("accountType");
        parentAccountType = accountType;

        // Shows the parent's account name in the superior-account field; the save handler does not
        // read this field back.
        account.setText(parentAccount);


        //user
        if ("9".equals(accountType)) {
            // Type 9 disables the type selector, so the new account keeps that type; for 8 and 12
            // the selector stays clickable.
            account_type_layout.setEnabled(false);
            account_type_tv.setText(mLanguageUtil.getString("end_user"));
            //dealer
        } else if ("8".equals(accountType)) {

            account_type_layout.setEnabled(true);
            account_type_tv.setText(mLanguageUtil.getString("distributor"));

        } else if ("12".equals(accountType)) {
            account_type_layout.setEnabled(true);
            account_type_tv.setText(mLanguageUtil.getString("add_account_enterprise_user"));

        } else {
            // Any other value, including a missing extra, is treated as 8. For example, a null
            // accountType becomes "8" while parentAccountType stays null.
            accountType="8";
            account_type_layout.setEnabled(true);
            account_type_tv.setText(mLanguageUtil.getString("distributor"));
        }

        account_type_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives both the current choice and the parent's original type; its
                // reply is handled in onActivityResult under ACCOUNT_TYPE_REQUEST.
                Intent accountType_intent = new Intent(AddChildAccountActivity.this, AccountTypeActivity.class);
                accountType_intent.putExtra("accounttype", accountType);
                accountType_intent.putExtra("parentAccountType",parentAccountType);
                startActivityForResult(accountType_intent, ACCOUNT_TYPE_REQUEST);
            }
        });


        // Checks run in a fixed order and stop at the first failure, which shows a toast and sends
        // nothing. Only when every check passes is the progress dialog shown and the request sent.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (customer_name.getText().toString() == null || customer_name.getText().toString().equals("")) {
                    showToast(mLanguageUtil.getString("customer_name_not_empty"));
                } else if (customer_name.getText().toString().length() < 3) {
                    // Names shorter than three characters, such as "ab", are rejected; "abc"
                    // passes this check.
                    showToast(mLanguageUtil.getString("customer_name_not_less_than_3"));
                    return;
                } else if (Login_Account.getText().toString() == null || Login_Account.getText().toString().equals("")) {
                    showToast(mLanguageUtil.getString("user_input_account"));
                } else if (Login_Account.getText().toString().length() < 3) {
                    showToast(mLanguageUtil.getString("login_account_not_less_than_3"));
                    return;

                } else if (Password.getText().toString() == null || Password.getText().toString().equals("")) {
                    showToast(mLanguageUtil.getString("user_pswd__not_null"));
                } else if (!checkPassword(Password.getText().toString())) {
                    // checkPassword accepts "abc123" but rejects "abcdef" and "123456". There is
                    // no minimum length beyond one digit plus one letter.
                    showToast(mLanguageUtil.getString("too_simple_password"));
                } else if (!Pattern.compile(REGEX_EMAIL).matcher(Email.getText().toString()).matches() && !Email.getText().toString().equals("")) {
                    showToast(mLanguageUtil.getString("phoneOrEamil_error_format"));

                } else {

                    // The dialog is closed in onEventMainThread by either the success or the
                    // failure event for addChildAccount.
                    showProgressDialog("", false);
                    // Every value is sent as a string. Each checkbox becomes "1" when checked and
                    // "0" otherwise, so boxes that the authority reply disabled and unchecked
                    // always send "0".
                    Map<String, String> params = new HashMap<>();
                    params.put("parentId", parentId);
                    params.put("nickName", customer_name.getText().toString());
                    params.put("account", Login_Account.getText().toString());
                    params.put("type", accountType);
                    params.put("passWord", Password.getText().toString());
                    // The language comes from the FLAG preference, or is empty when none is
                    // stored.
                    params.put("language", new SPUtil(AddChildAccountActivity.this).getString("FLAG", ""));
                    params.put("phone", Phone.getText().toString());
                    params.put("email", Email.getText().toString());
                    params.put("companyName", Company_Name.getText().toString());
                    params.put("contact", Concact_Person.getText().toString());
                    params.put("fullPid", fullPid);
                    params.put("appLogin", App_Login_cb.isChecked() ? "1" : "0");
                    params.put("webLogin", Web_Login_cb.isChecked() ? "1" : "0");
                    params.put("isBatchSendIns", Send_Commond_cb.isChecked() ? "1" : "0");
                    params.put("isBatchSendFM", Set_Working_Mode_cb.isChecked() ? "1" : "0");
                    params.put("updateDevFlag", Edit_by_Web_tv_cb.isChecked() ? "1" : "0");
                    params.put("appUpdateDevFlag", Edit_by_App_cb.isChecked() ? "1" : "0");
                    // The outcome returns as an addChildAccount success or failure event, handled
                    // in onEventMainThread.
                    mSProxy.connectMethod("addChildAccount", params);

                }
            }
        });
        getUserAuthority();

    }

    /**
     * Unchecks all six permission boxes and grays their labels. Unlike the authority handler, it
     * leaves their enabled state as it was.
     */
    private void initData() {
        Web_Login_cb.setChecked(false);
        App_Login_cb.setChecked(false);
        Send_Commond_cb.setChecked(false);
        Set_Working_Mode_cb.setChecked(false);
        Edit_by_Web_tv_cb.setChecked(false);
        Edit_by_App_cb.setChecked(false);
        App_Login_tv.setTextColor(getResources().getColor(R.color.color_gray));
        Web_Login_tv.setTextColor(getResources().getColor(R.color.color_gray));
        Send_Commond_tv.setTextColor(getResources().getColor(R.color.color_gray));
        Set_Working_Mode_tv.setTextColor(getResources().getColor(R.color.color_gray));
        Edit_by_Web_tv.setTextColor(getResources().getColor(R.color.color_gray));
        Edit_by_App_tv.setTextColor(getResources().getColor(R.color.color_gray));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("title_add_account"));
    }

    /**
     * Blocks the screen with a dialog while asking for the parent's authorities. Either authority
     * event closes the dialog in onEventMainThread.
     */
    private void getUserAuthority() {
        showProgressDialog("", false);
        mSProxy.Method("getUserAuthority", parentId);
    }

    /**
     * EventBus calls this method on the main thread, so views are updated directly. Each event is
     * compared with the flags of both requests, and events for other requests pass through with no
     * effect.
     */
    public void onEventMainThread(EventBusModel e) {
        if (e.flag.equals(C.message.getSuccessFlag("getUserAuthority"))) {//获取权限成功
            closeProgressDialog();
            if (e.getCode() == 0) {
                // All six flags are mapped the same way. "1" checks and enables the box and turns
                // its label black; any other value, null included, unchecks and disables the box
                // and turns its label gray. The user can therefore clear permissions the parent
                // has but cannot check ones it lacks.
                UserAuthority userAuthority = (UserAuthority) e.getData().getData();
                if ("1".equals(userAuthority.appLogin)) {
                    App_Login_cb.setChecked(true);
                    App_Login_cb.setEnabled(true);
                    App_Login_tv.setTextColor(getResources().getColor(R.color.common_black));
                } else {
                    App_Login_cb.setChecked(false);
                    App_Login_cb.setEnabled(false);
                    App_Login_tv.setTextColor(getResources().getColor(R.color.color_gray));
                }
                if ("1".equals(userAuthority.webLogin)) {
                    Web_Login_cb.setEnabled(true);
                    Web_Login_cb.setChecked(true);
                    Web_Login_tv.setTextColor(getResources().getColor(R.color.common_black));
                } else {
                    Web_Login_cb.setEnabled(false);
                    Web_Login_cb.setChecked(false);
                    Web_Login_tv.setTextColor(getResources().getColor(R.color.color_gray));
                }

                if ("1".equals(userAuthority.isBatchSendIns)) {
                    Send_Commond_cb.setEnabled(true);
                    Send_Commond_cb.setChecked(true);
                    Send_Commond_tv.setTextColor(getResources().getColor(R.color.common_black));
                } else {
                    Send_Commond_cb.setEnabled(false);
                    Send_Commond_cb.setChecked(false);
                    Send_Commond_tv.setTextColor(getResources().getColor(R.color.color_gray));
                }

                if ("1".equals(userAuthority.isBatchSendFM)) {
                    Set_Working_Mode_cb.setEnabled(true);
                    Set_Working_Mode_cb.setChecked(true);
                    Set_Working_Mode_tv.setTextColor(getResources().getColor(R.color.common_black));
                } else {
                    Set_Working_Mode_cb.setEnabled(false);
                    Set_Working_Mode_cb.setChecked(false);
                    Set_Working_Mode_tv.setTextColor(getResources().getColor(R.color.color_gray));
                }

                if ("1".equals(userAuthority.updateDevFlag)) {
                    Edit_by_Web_tv_cb.setEnabled(true);
                    Edit_by_Web_tv_cb.setChecked(true);
                    Edit_by_Web_tv.setTextColor(getResources().getColor(R.color.common_black));
                } else {
                    Edit_by_Web_tv_cb.setEnabled(false);
                    Edit_by_Web_tv_cb.setChecked(false);
                    Edit_by_Web_tv.setTextColor(getResources().getColor(R.color.color_gray));
                }

                if ("1".equals(userAuthority.appUpdateDevFlag)) {
                    Edit_by_App_cb.setEnabled(true);
                    Edit_by_App_cb.setChecked(true);
                    Edit_by_App_tv.setTextColor(getResources().getColor(R.color.common_black));
                } else {
                    Edit_by_App_cb.setEnabled(false);
                    Edit_by_App_cb.setChecked(false);
                    Edit_by_App_tv.setTextColor(getResources().getColor(R.color.color_gray));
                }

            } else {
                // A nonzero code is turned into a message through RetCode, and the checkboxes are
                // left as they were.
                showToast(RetCode.getCodeMsg(AddChildAccountActivity.this, e.getCode()));
            }
        } else if (e.flag.equals(C.message.getFailureFlag("getUserAuthority"))) {//获取权限失败
            closeProgressDialog();
            handlerFailureFlag(e);
        }
        // Checked separately from the authority result because one event handler serves both
        // requests.
        if (e.flag.equals(C.message.getSuccessFlag("addChildAccount"))) {
            closeProgressDialog();
            PackageModel commonModel = e.getData();
            // With no payload the event's own code is reported; otherwise the payload's code is
            // used. Only a payload code of zero counts as success.
            if (commonModel == null || commonModel.code != 0) {
                showToast(RetCode.getCodeMsg(MainApplication.getInstance(), commonModel == null ? e.getCode() : commonModel.code));
            } else {
                Intent resultIntent = new Intent();
                // Returns SwitchUserActivity.RESULTCODE to the caller with an empty intent, so no
                // data travels back.
                this.setResult(SwitchUserActivity.RESULTCODE, resultIntent);
                finish();
            }

        } else if (e.flag.equals(C.message.getFailureFlag("addChildAccount"))) {
            closeProgressDialog();
            handlerFailureFlag(e);
        }

    }

    /**
     * 防止在短时间内快速点击按钮两次或多次，导致响应了多次点击事件的问题
     *
     * @return
     */
    private static long lastClickTime;

    /**
     * Returns true when called again within 1000 ms of the last accepted call. Only accepted calls
     * update lastClickTime, so calls at 5000, 5400 and 6100 ms give false, true, false, with 6100
     * measured from 5000. A zero or negative gap counts as accepted, and the static time is shared
     * by all instances.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * 正则表达式：验证邮箱
     */

    public static final String REGEX_EMAIL =
            "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

    /**
     * Returns true on the first match of regex anywhere in passWord, and false when there is none.
     */
    private boolean matchPassword(String passWord, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(passWord);
        while (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * Needs both a digit and an ASCII letter: "a1" passes, while "abc", "123" and "é1" fail.
     * Symbols and non-ASCII letters count for neither.
     */
    private boolean checkPassword(String passWord) {
        boolean isNum = matchPassword(passWord, NUMBERREGEX);
        boolean isCharacter = matchPassword(passWord, CHARACTERRREGEX);

        if (isNum && isCharacter) {
            return true;
        }
        return false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber added in onCreate so that events posted after the screen
        // closes are not delivered to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; a cancelled picker leaves accountType and its label
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == ACCOUNT_TYPE_REQUEST) {
                    // The code is read under the key accountype. A null or blank value resets
                    // accountType to 8 without touching the label. A code other than 8, 9 or 12 is
                    // stored, but the label keeps its previous text.
                    String acctype = data.getStringExtra("accountype");
                    if (acctype != null && !"".equals(acctype.trim())) {
                        accountType = acctype;
                        if ("8".equals(acctype)) {
                            account_type_tv.setText(mLanguageUtil.getString("distributor"));
                        } else if ("9".equals(acctype)) {
                            account_type_tv.setText(mLanguageUtil.getString("end_user"));
                        } else if ("12".equals(acctype)){
                            account_type_tv.setText(mLanguageUtil.getString("add_account_enterprise_user"));
                        }
                    } else {
                        accountType = "8";
                    }
                }
                break;
        }
    }
}
