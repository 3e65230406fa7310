/*
 * Shows the account page: the user name, a company name when there is one, menu rows that open
 * other screens, and logout. onAttach reads the company name, and onActivityCreated shows it
 * before initView sets the translated labels and right-to-left arrows. initView also hides the
 * service row for user type "3". onResume refreshes the user name and can hide the questions row.
 * onClick sends each row to its screen; logout is confirmed in a dialog and then clears the stored
 * login and opens LoginActivity in a new task.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.setting.MessageSettingActivity;
import com.fennovel.app.modules.setting.SettingActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.OpinionActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.AlertDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MineFragment extends BaseFragment {
    @ViewInject(R.id.tv_settings)
    TextView tvSettings;
    @ViewInject(R.id.tv_alert_settings)
    TextView tv_alert_settings;
    @ViewInject(R.id.tv_feedback)
    TextView tvFeedBack;
    @ViewInject(R.id.tv_server)
    TextView tvServer;
    @ViewInject(R.id.fence_manager)
    TextView tvFenceManager;
    @ViewInject(R.id.tv_command_log)
    TextView tvCommandLog;
    @ViewInject(R.id.tv_problems)
    TextView tvProblems;
    @ViewInject(R.id.arrow1)
    ImageView arrow1;
    @ViewInject(R.id.arrow2)
    ImageView arrow2;
    @ViewInject(R.id.arrow3)
    ImageView arrow3;
    @ViewInject(R.id.arrow4)
    ImageView arrow4;
    @ViewInject(R.id.arrow5)
    ImageView arrow5;
    @ViewInject(R.id.arrow6)
    ImageView arrow6;

    @ViewInject(R.id.Logout)
    TextView Logout;

    @ViewInject(R.id.mine_question_layout)
    LinearLayout mProblems;

    private String EXPERIENCEACCOUNT="12";

    /**
     * Unlike the injected fields, this view is found by hand in onCreateView and kept for
     * onResume.
     */
    private TextView mMineName;
    @ViewInject(R.id.mine_server_layout)
    View mine_server_layout;
    @ViewInject(R.id.mine_server_layout_line)
    View mine_server_layout_line;
    private SharedPre sharedPre;
    @ViewInject(R.id.mine_company_name)
    TextView mtvCompanyName;
    /**
     * Read in onAttach, before any view exists, and used later in onActivityCreated.
     */
    private String companyName;
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(
                mLanguageUtil.getString("myserver"));
        getNavigation().setShowBackButton(false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sharedPre=SharedPre.getInstance(activity);
        // Takes the company name saved for this user. logout stores an empty string here, so it is
        // hidden after a new login until it is saved again.
        companyName=sharedPre.getUserCompany();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager attaches it.
        View view = inflater.inflate(R.layout.device_mine_page, container,
                false);
        mMineName = (TextView) view.findViewById(R.id.mine_icon_name);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The company name is shown only in the com.fennovel.tuqiang.ecar package and only when it is
        // not an empty string.
        if (("com.fennovel.tuqiang.ecar").equals(getContext().getPackageName())&&!"".equals(companyName)) {
            mtvCompanyName.setText(companyName);
            mtvCompanyName.setVisibility(View.VISIBLE);
        }
        // Runs after the company-name step and sets the labels on the injected views.
        initView();
    }


    private void initView(){
        tvServer.setText(mLanguageUtil.getString("mine_server_text"));
        tvCommandLog.setText(mLanguageUtil.getString("mine_command_text"));
        tvFenceManager.setText(mLanguageUtil.getString("mine_fence_text"));
        tvFeedBack.setText(mLanguageUtil.getString("mine_feedback_text"));
        tvProblems.setText(mLanguageUtil.getString("mine_question_text"));
        tvSettings.setText(mLanguageUtil.getString("common_setting_text"));
        tv_alert_settings.setText(mLanguageUtil.getString("common_msg_setting_text"));
        // This second call replaces the text set on the line above, so mine_alert_setting is the
        // label shown.
        tv_alert_settings.setText(mLanguageUtil.getString("mine_alert_setting"));

        // The stored language flag values ar, fa and iw are right-to-left languages. For these,
        // the six row arrows turn 180 degrees to point left, and two rows get a different
        // alignment value. Any other flag, including an empty one, takes the else branch.
        if (new SPUtil(getActivity()).getString("FLAG", "").equals("ar") || new SPUtil(getActivity()).getString("FLAG", "").equals("fa")
                || new SPUtil(getActivity()).getString("FLAG", "").equals("iw")) {
            tvServer.setTextAlignment(17);
            tvCommandLog.setTextAlignment(17);
            arrow1.setRotation(180);
            arrow2.setRotation(180);
            arrow3.setRotation(180);
            arrow4.setRotation(180);
            arrow5.setRotation(180);
            arrow6.setRotation(180);
        } else {
            tvServer.setTextAlignment(66);
            tvCommandLog.setTextAlignment(66);
        }
        Drawable drawable = getResources().getDrawable(R.drawable.logout);
        // Sets the bounds to 20 dp square because setCompoundDrawables uses the drawable's own
        // bounds. A drawable with no bounds set would not show. The second argument places it
        // above the text.
        drawable.setBounds(0, 0, Functions.dip2px(getActivity(),20), Functions.dip2px(getActivity(), 20));
        Logout.setCompoundDrawables(null, drawable, null, null);
        Logout.setText(mLanguageUtil.getString("common_exit_text"));
        // For user type "3", both the service-provider row and its divider line are hidden.
        if (SharedPre.getInstance(getContext()).getUserType().equals("3")){
            mine_server_layout.setVisibility(View.GONE);
            mine_server_layout_line.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume. Nothing in this class sets the questions row back to visible,
        // so once hidden it stays hidden.
        if (Constant.MAP_TYPE.equalsIgnoreCase("google")) {
            mProblems.setVisibility(View.GONE);
        }
        // The name is re-read on each resume so that a name saved while another screen was open is
        // shown on return.
        mMineName.setText(SharedPre.getInstance(getActivity()).getUserName());
    }


    /**
     * Each listed layout id is bound to this method, which sends the click to its screen by view
     * id.
     */
    @OnClick({R.id.Logout, R.id.mine_feedback_layout,
            R.id.mine_command_layout, R.id.mine_question_layout,
            R.id.mine_server_layout, R.id.mine_setting_layout,R.id.mine_alert_settings_layout,
            R.id.mine_fence_layout, R.id.mine_icon_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_icon_layout:
                startActivity(MineInfoActivity.class);
                break;
            case R.id.mine_feedback_layout:
                startActivity(OpinionActivity.class);
                break;
            case R.id.mine_question_layout:
                startActivity(UsualQuestionActivity.class);
                break;
            case R.id.mine_server_layout:
                startActivity(MineServerProviderActivity.class);
                break;
            case R.id.mine_command_layout:
                startActivity(CommandLogActivity.class);
                break;
            case R.id.mine_fence_layout:
                startActivity(FenceManagerActivity.class);
                break;
            case R.id.mine_setting_layout:
                startActivity(SettingActivity.class);
                break;
            case R.id.mine_alert_settings_layout:
                startActivity(MessageSettingActivity.class);
                break;
            case R.id.Logout:
                // logout runs only from the OK listener, after the dialog closes. Closing the
                // dialog any other way leaves the user logged in.
                final AlertDialog alertDialog = new AlertDialog(getActivity());
                alertDialog.createDialog();
                alertDialog.setMsg(mLanguageUtil.getString("is_exit_current_account"));
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        logout();
                    }
                });
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the unit setting to km,km/h, blanks the stored password, user id, company, type and
     * parent flag, and turns off auto login. The account is saved again with the value it already
     * had, so it stays stored after logout.
     */
    private void logout() {
        SharedPre.getInstance(getMainActivity()).saveUnit("km,km/h");

        SharedPre.getInstance(getMainActivity()).saveUserPswd("");
        SharedPre.getInstance(getMainActivity()).saveUserID("");
        SharedPre.getInstance(getMainActivity()).saveUserCompany("");
        SharedPre.getInstance(getMainActivity()).saveUserType("");
        SharedPre.getInstance(getMainActivity()).saveUserParentFlag("");
        SharedPre.getInstance(getMainActivity()).saveAccount(
                SharedPre.getInstance(getMainActivity()).getAccount());
        SharedPre.getInstance(getMainActivity()).saveAutoLogin(false);
        SharedPre.getInstance(getMainActivity()).setShowpanorama(true);
        SharedPre.getInstance(getMainActivity()).saveUserInfo(null);

        // 清除所有设备地推通知
        NotificationManager manager = (NotificationManager) getMainActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted.
        manager.cancelAll();
        // Then clears the HTTP session and stops push through MainActivity.instance.
        OkHttp3Utils.clearSession();
        MainActivity.instance.destroyJPush();
        Intent intent = new Intent(getMainActivity(), LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the login
        // screen cannot return to the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The global user data is cleared last, after the login screen has been requested.
        GlobalData.logout();
    }
}
