/*
 * Shows a device's trajectory between mStartTime and mEndTime in a WebView, loading a page from
 * Constant.API_HOST. initDatas reads the icon, IMEI, device name and trip flag from the intent,
 * takes the main user ID from SharedPre and builds the point-style URL, which initView then loads.
 * An image in the navigation bar's right slot toggles isPoints and reloads the page with the line
 * or point URL. Both URLs carry the IMEI, login token, main user ID and sub-user ID as query
 * parameters. The static fields hold the request values that both URL builders share.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.DataString;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.net.URLEncoder;

public class DevicePointWebActivity extends BaseActivity {

    /**
     * Public and static, so these values belong to the class and are shared by every instance
     * rather than held per screen.
     */
    public static String mIcon = "";
    public static String mImei = "";
    public static String mStartTime = "";
    public static String mEndTime = "";
    public static String mDeviceName = "";
    @ViewInject(R.id.device_point_webview)
    WebView mWebView;
    public DataString mDataString;
    /**
     * True while the point view is showing; it starts true because initDatas builds the POINT URL.
     */
    private boolean isPoints = true;
    private String mTipFlag = "";
    private final String LINE = "/api/trajectory?ver=2&isTrack=1";
    /**
     * POINT ends with "endTime=", so the end time is appended directly after it, whereas LINE adds
     * endTime as a separate parameter.
     */
    private final String POINT = "/api/trajectory_track?ver=2&endTime=";
    private String mUrl;
    private SharedPre mSharedPre;
    private String mMainUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The class has no ContentView annotation, so the layout is set here; it must be in place
        // before initView uses mWebView.
        setContentView(R.layout.activity_device_point_web);
        super.onCreate(savedInstanceState);
        initDatas();
        initView();
    }

    @Override
    public void initNavigationBar() {
        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.device_change_line);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that Functions.isFastClick flags, so rapid taps do not reload the
                // page each time.
                if (Functions.isFastClick()) {
                    return;
                }
                // Example: the first tap, with isPoints true, switches to LINE (trajectory with
                // isTrack=1) and shows the points icon, and the next tap goes back to POINT. The
                // icon always shows the view the next tap will load.
                if (isPoints) {
                    isPoints = false;
                    imageView.setImageResource(R.drawable.device_change_points);
                    // The single-argument URLEncoder.encode uses the platform default charset.
                    mUrl = Constant.API_HOST + LINE + "&endTime=" + URLEncoder.encode(mEndTime) + "&startTime=" + URLEncoder.encode(mStartTime) + "&imei=" + URLEncoder.encode(mImei) + "&token=" + URLEncoder.encode(GlobalData.getUser().loginToken) + "&userId=" + URLEncoder.encode(mMainUserID) + "&subUserId=" + URLEncoder.encode(GlobalData.getUser().id);
                } else {
                    isPoints = true;
                    imageView.setImageResource(R.drawable.device_change_line);
                    mUrl = Constant.API_HOST + POINT + mEndTime + "&startTime=" + URLEncoder.encode(mStartTime) + "&imei=" + URLEncoder.encode(mImei) + "&token=" + URLEncoder.encode(GlobalData.getUser().loginToken) + "&userId=" + URLEncoder.encode(mMainUserID) + "&subUserId=" + URLEncoder.encode(GlobalData.getUser().id);
                }
                mWebView.loadUrl(mUrl);
            }
        });
        getNavigation().setNavTitle(mLanguageUtil.getString("main_list_trace"));
        getNavigation().clearRightBar();
        getNavigation().addRightBar(imageView);
        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initDatas() {
        mDataString = new DataString(this);
        mIcon = getIntent().getStringExtra("icon");
        // getExtras() must be non-null here, unlike the "icon" read above, which uses
        // getStringExtra and yields null when extras are missing.
        mImei = getIntent().getExtras().getString("imei");
        mDeviceName = getIntent().getExtras().getString("devicename");
        mTipFlag = getIntent().getExtras().getString("tripflag");
        mSharedPre = SharedPre.getInstance(this);
        // The main account ID fills userId, while GlobalData's user id fills subUserId.
        mMainUserID = mSharedPre.getUserID();
        mUrl = Constant.API_HOST + POINT + mEndTime + "&startTime=" + URLEncoder.encode(mStartTime) + "&imei=" + URLEncoder.encode(mImei) + "&token=" + URLEncoder.encode(GlobalData.getUser().loginToken) + "&userId=" + URLEncoder.encode(mMainUserID) + "&subUserId=" + URLEncoder.encode(GlobalData.getUser().id);
    }

    private void initView() {
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each page load fetch from the network instead of the HTTP cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setWebChromeClient(new WebChromeClient() {

        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView, and returning true keeps the system from
                // handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
