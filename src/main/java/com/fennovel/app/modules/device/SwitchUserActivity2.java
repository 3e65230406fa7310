/*
 * Shows the same customer tree page as SwitchUserActivity, with btnStatus=2 in its URL, and links
 * it to native code through the JimiApp JavaScript object. onCreate reads the stored language,
 * then sets up and loads the WebView; this screen has no EventBus or child-account flow. The page
 * calls swithUser or deviceSale. Each one sets SwitchUserActivity.RESULTCODE with a userid extra
 * and closes the screen after 100 ms, and neither changes the user stored in GlobalData.
 */
package com.fennovel.app.modules.device;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.switch_user_activity)
public class SwitchUserActivity2 extends BaseActivity{

    @ViewInject(R.id.device_switch_webView)
    private WebView mWeb;
    @ViewInject(R.id.device_null_view)
    private View mNullView;
    /**
     * Language saved under FLAG; an empty value falls back to Functions.language in getUrl.
     */
    private String spvLanguage;
    /**
     * Set true after the first page finishes, which stops the loading dialog from appearing on
     * later loads.
     */
    private boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setWebSettings because getUrl calls equals on spvLanguage.
        SPUtil spUtil = new SPUtil(this);
        spvLanguage = spUtil.getString("FLAG", "");
        setWebSettings();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("main_home_tree_user"));
    }

    private void setWebSettings () {
        WebSettings settings = mWeb.getSettings();
        // 使能javascript
        settings.setJavaScriptEnabled(true);

        // 将图片调整到合适webview的大小
        settings.setUseWideViewPort(true);

        // 支持缩放，默认为true。是下面那个的前提。
        settings.setSupportZoom(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setBuiltInZoomControls(true);
        // 显示原生的缩放控件
        settings.setDisplayZoomControls(true);

        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWeb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs whose scheme, host and port match Constant.API_HOST stay in the
                // WebView; others open through ACTION_VIEW, and a missing handler is only logged.
                if (isApiHostUrl(url)) {
                    //在当前WebView中打开链接
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true in both branches keeps the WebView from loading the URL again on
                // its own.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if(!isFinish){
                    showProgressDialog(mLanguageUtil.getString("common_loading"));
                }
                // Clears the error view left by an earlier failed load.
                mNullView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                isFinish = true;
                closeProgressDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
                // Stays shown until another page load begins.
                mNullView.setVisibility(View.VISIBLE);
            }
        });

        //使用addJavascriptInterface添加对象至window.JimiApp中。
        mWeb.addJavascriptInterface(this, "JimiApp");

        mWeb.loadUrl(getUrl(SharedPre.mSharedPre.getUserID()));
    }

    private boolean isApiHostUrl(String url){
        if(url == null){
            return false;
        }
        Uri base = Uri.parse(Constant.API_HOST);
        Uri target = Uri.parse(url);
        // A URL that writes the default port explicitly does not match one without a port, because
        // Uri.getPort returns -1 when the port is absent.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    private String getUrl(String userId){
        // Builds the same query as SwitchUserActivity except for btnStatus, for example ending in
        // loginUserId=42&sysType=android&language=en&btnStatus=2.
        StringBuffer buffer = new StringBuffer(Constant.API_HOST);
        buffer.append("/api/custTree?");
        buffer.append("ver=").append("2");
        buffer.append("&method=").append("queryCustomerTree");
        buffer.append("&loginUserId=").append(userId);
        buffer.append("&sysType=android");
        buffer.append("&language=");
        buffer.append(spvLanguage.equals("") ? Functions.language(SwitchUserActivity2.this) : spvLanguage);
        buffer.append("&btnStatus=2");
        log(buffer.toString());
        return buffer.toString();
    }

    /** 切换用户 */
    @JavascriptInterface
    public void swithUser(String userId, String nickname, String account){

        // A case-insensitive match with the logged-in id marks the session as normal.
        if(SharedPre.mSharedPre.getUserID().equalsIgnoreCase(userId)){
            GlobalData.isNormalUser = true;
        }else{
            GlobalData.isNormalUser = false;
        }

        // The result is set even when the chosen user is already current, and GlobalData's user is
        // left as it is; the caller reads the nickname and userid extras.
        Intent intent = new Intent();
        intent.putExtra("nickname", nickname);
        intent.putExtra("userid", userId);
        setResult(SwitchUserActivity.RESULTCODE, intent);

        //延迟退出界面
        mHadler.sendEmptyMessageDelayed(0, 100);
    }

    @JavascriptInterface
    public void deviceSale(String userId) {
        // Uses the same result code as swithUser but carries only userid, so the absent nickname
        // extra is the only thing that tells the two apart.
        Intent intent = new Intent();
        intent.putExtra("userid", userId);
        setResult(SwitchUserActivity.RESULTCODE, intent);

        //延迟退出界面
        mHadler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Built on the main thread, so finish runs there even though the JavascriptInterface methods
     * arrive on a background thread.
     */
    Handler mHadler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        Functions.closeIMM(SwitchUserActivity2.this, mNullView);
        //清理缓存
        clearWebViewCache();
        ((ViewGroup) mWeb.getParent()).removeView(mWeb);
        // The WebView is taken out of its parent first and must not be touched after destroy.
        mWeb.destroy();
        isFinish = true;
        super.onDestroy();
    }

    /** 清除WebView缓存 */
    public void clearWebViewCache(){

        //清理WebView缓存和历史记录
        mWeb.clearCache(true);
        mWeb.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history before it closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
