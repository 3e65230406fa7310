/*
 * Lets the user choose the server the app talks to, out of four entries: formal (labelled HK, ME
 * or EU), test, dev and HK test. The chosen base URL is saved under the "node" key through SPUtil
 * and copied into Constant.API_HOST, which the protocol layer puts in front of request paths.
 * initView reads the saved value to tick the matching checkbox. setSelectIcon then keeps exactly
 * one of the four boxes checked after each click.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 切换请求接口地址
 */

@ContentView(R.layout.activity_switch_apihost)
public class SwitchApiHostActivity extends BaseActivity implements View.OnClickListener
{
    @ViewInject(R.id.develop_layout)
    private RelativeLayout mDevelopLayout;

    @ViewInject(R.id.formal_layout)
    private RelativeLayout mFormalLayout;

    @ViewInject(R.id.formal_icon)
    private CheckBox mFormalIcon;

    @ViewInject(R.id.develop_icon)
    private CheckBox mDevelopIcon;

    @ViewInject(R.id.test_icon)
    private CheckBox mTestIcon;

    @ViewInject(R.id.test_tv)
    private TextView mTestTv;

    @ViewInject(R.id.develop_tv)
    private TextView mDevelopTv;

    @ViewInject(R.id.formal_tv)
    private TextView mFormalTv;

    @ViewInject(R.id.test_layout)
    private RelativeLayout mTestLayout;

    @ViewInject(R.id.hk_test_icon)
    private CheckBox mHKTestIcon;

    @ViewInject(R.id.hk_test_tv)
    private TextView mHKTestTv;

    private SPUtil mSPUtil;

    /**
     * Formal host. It is not final because initView replaces it with any saved host that matches
     * none of the three test URLs, so choosing formal later saves that same host again.
     */
    private String APIHOST = "http://formal-node.example/";
    private final String NODE = "node";
    private final String MIDEASTHOST = "http://region-me.example/";
    private final String EUHOST = "http://europe-node.example/";
    /**
     * These labels are built from the initial APIHOST, so HKAPIHOST keeps the HK address even
     * after initView overwrites APIHOST.
     */
    private final String HKAPIHOST = "HK(" + APIHOST + ")";
    private final String MEAPIHOST = "ME(" + MIDEASTHOST + ")";
    private final String EUAPIHOST = "EU(" + EUHOST + ")";
    /**
     * The test labels hold their URLs as literal text. The bare URLs are repeated in initView and
     * onClick, so changing a host means editing each of these places.
     */
    private final String TESTHOST = "Test(http://staging.example:8099/)";
    private final String DEVHOST = "Dev(http://dev-node.example:8066/)";
    private final String HKTESTHOST = "Test(http://asia-staging.example/)";

    @Override
    public void initNavigationBar()
    {
        getNavigation().setNavTitle(mLanguageUtil.getString("setting"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView()
    {
        mSPUtil = new SPUtil(this);
        mFormalTv.setText(HKAPIHOST);
        mDevelopTv.setText(DEVHOST);
        mTestTv.setText(TESTHOST);
        mHKTestTv.setText(HKTESTHOST);
        // When nothing has been saved yet, the default APIHOST is returned, and the formal entry
        // is selected.
        String currentHost = mSPUtil.getString(NODE, APIHOST);

        if ("http://dev-node.example:8066/".equals(currentHost))
        {
            setSelectIcon(1);
        } else if ("http://staging.example:8099/".equals(currentHost))
        {
            setSelectIcon(2);
        } else if ("http://asia-staging.example/".equals(currentHost))
        {
            setSelectIcon(4);
        } else
        {
            // Any saved host other than the three test URLs counts as formal. The ME and EU hosts
            // get their own label, and any other value keeps the HK label.
            if (MIDEASTHOST.equals(currentHost))
            {
                mFormalTv.setText(MEAPIHOST);
            } else if (EUHOST.equals(currentHost))
            {
                mFormalTv.setText(EUAPIHOST);
            }
            // Example: if the Middle East host was saved, the label reads "ME(...)", APIHOST
            // becomes that host, and tapping formal saves it back unchanged.
            APIHOST = currentHost;

            setSelectIcon(3);
        }

        // Only the checkboxes get listeners. The layouts and text views are injected but have no
        // click handling here.
        mFormalIcon.setOnClickListener(this);
        mDevelopIcon.setOnClickListener(this);
        mTestIcon.setOnClickListener(this);
        mHKTestIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.formal_icon://正式服HK
                // Saves the choice and reads it back from the same key into Constant.API_HOST, so
                // requests made after this click use the new base URL.
                mSPUtil.putString(NODE, APIHOST);
                Constant.API_HOST = mSPUtil.getString(NODE, APIHOST);
                setSelectIcon(3);

                break;

            case R.id.test_icon://測試服
                mSPUtil.putString(NODE, "http://staging.example:8099/");
                Constant.API_HOST = mSPUtil.getString(NODE, "http://staging.example:8099/");
                setSelectIcon(2);

                break;

            case R.id.develop_icon://開發服
                mSPUtil.putString(NODE, "http://dev-node.example:8066/");
                Constant.API_HOST = mSPUtil.getString(NODE, "http://dev-node.example:8066/");
                setSelectIcon(1);

                break;
            case R.id.hk_test_icon://HK Test
                mSPUtil.putString(NODE, "http://asia-staging.example/");
                Constant.API_HOST = mSPUtil.getString(NODE, "http://asia-staging.example/");
                setSelectIcon(4);

                break;
            default:
                break;
        }
    }

    /**
     * 1 is dev, 2 test, 3 formal and 4 HK test. Every box is set, so only the chosen one stays
     * checked, and any other value changes nothing. Re-checking matters because tapping a CheckBox
     * toggles it first, so tapping the box that is already selected would otherwise clear it.
     */
    private void setSelectIcon(int i)
    {
        if (i == 1)
        {
            mDevelopIcon.setChecked(true);
            mFormalIcon.setChecked(false);
            mTestIcon.setChecked(false);
            mHKTestIcon.setChecked(false);

        } else if (i == 2)
        {
            mDevelopIcon.setChecked(false);
            mFormalIcon.setChecked(false);
            mTestIcon.setChecked(true);
            mHKTestIcon.setChecked(false);
        } else if (i == 3)
        {
            mDevelopIcon.setChecked(false);
            mFormalIcon.setChecked(true);
            mTestIcon.setChecked(false);
            mHKTestIcon.setChecked(false);
        } else if (i == 4)
        {
            mDevelopIcon.setChecked(false);
            mFormalIcon.setChecked(false);
            mTestIcon.setChecked(false);
            mHKTestIcon.setChecked(true);
        }
    }
}
