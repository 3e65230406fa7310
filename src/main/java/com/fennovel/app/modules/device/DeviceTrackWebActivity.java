package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;

import de.greenrobot.event.EventBus;

/**
 * 网页追踪（设置了网页地图时）：取设备的加密说明（GetDeviceinfoDes，有效 1 小时），打开服务器的
 * 实时追踪网页（同分享链接：api/share?method=...&deviceinfo=...）。
 * extras: imei, devicename, ActivationFlag, ExpireFlag, arraylist, userid。
 */
public class DeviceTrackWebActivity extends BaseActivity {

    /** 链接有效小时数 */
    private static final String VALID_HOURS = "1";

    private WebView mWebView;
    private String mImei;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("main_list_track"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        mImei = extras.getString("imei");
        String name = extras.getString("devicename");
        if (name != null && !name.isEmpty()) {
            getNavigation().setNavTitle(mLanguageUtil.getString("main_list_track") + " - " + name);
        }
        if (DeviceMapHelper.isExpired(extras.getString("ActivationFlag"), extras.getString("ExpireFlag"))) {
            showToast(mLanguageUtil.getString("device_expired"));
            finish();
            return;
        }
        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 页面内的链接留在本页
                view.loadUrl(url);
                return true;
            }
        });
        setContentView(mWebView);
        EventBus.getDefault().register(this);
        getDeviceinfoDes();
    }

    private void getDeviceinfoDes() {
        showProgressDialog(mLanguageUtil.getString("common_loading"));
        mSProxy.Method("GetDeviceinfoDes", mImei, VALID_HOURS);
    }

    public void onEventMainThread(EventBusModel model) {
        if (!"DeviceTrackWebActivity.getDeviceinfoDes".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            closeProgressDialog();
            PackageModel data = model.getData();
            if (data == null) {
                return;
            }
            if (data.code != 0 || !(data.getData() instanceof String) || ((String) data.getData()).isEmpty()) {
                showToast(data.code != 0 ? RetCode.getCodeMsg(this, data.code) : mLanguageUtil.getString("protocol_data_load_fail"));
                return;
            }
            mWebView.loadUrl(trackUrl((String) data.getData()));
        } else if (model.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
            handlerFailureFlag(model);
        }
    }

    /** 同首页分享链接的格式：百度地图用 trackDevice，其他用 Constant.MEATHD_NAME */
    private static String trackUrl(String des) {
        String host = Constant.API_HOST.endsWith("/") ? Constant.API_HOST : Constant.API_HOST + "/";
        String method = "baidu".equalsIgnoreCase(Constant.MAP_TYPE) ? "trackDevice" : Constant.MEATHD_NAME;
        return host + "api/share?ver=2&method=" + method + "&deviceinfo=" + des;
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
