/*
 * Shows the web page whose address arrives in the h5url intent extra inside an embedded WebView.
 * onCreate reads the address, then setWebSettings configures the view, installs a client that
 * drives the loading dialog and the empty view, and starts the load. The back key walks the page
 * history before leaving the screen. onDestroy clears the cache and history, detaches the view and
 * destroys it.
 */
package com.fennovel.app.modules.device;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_an_te_bao_web_view)
public class AnTeBaoWebViewActivity extends BaseActivity {

    private String h5url;
    @ViewInject(R.id.device_command_webView)
    private WebView mWeb;
    @ViewInject(R.id.device_null_view)
    private View mNullView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must return non-null, so the launcher has to pass extras with the intent.
        h5url = getIntent().getExtras().getString("h5url");
        setWebSettings();

    }



    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("main_list_commond"));
    }


    /**
     * Settings are applied and the client installed before loadUrl at the end, so the first page
     * already loads with them.
     */
    private void setWebSettings() {
        WebSettings webSettings = mWeb.getSettings();

        //不用指定运行JavaScript才能显示, 默认是不支持的
        webSettings.setJavaScriptEnabled(true);

        // 设置网页自适应页面大小
        webSettings.setUseWideViewPort(true);

        // 支持缩放(适配到当前屏幕)
        webSettings.setSupportZoom(true);

        // 设置可以被显示的屏幕控制
        webSettings.setBuiltInZoomControls(true);
        // 显示原生的缩放控件
        webSettings.setDisplayZoomControls(true);

        //其他细节操作
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //关闭webview中缓存

        webSettings.setUserAgentString("123");
        webSettings.setAllowFileAccess(true);             //设置可以访问文件

        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);


        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog opened for each page start is closed in onPageFinished; an error
                // shows the empty view but relies on the finish call to close the dialog. The
                // empty view of an earlier failed page is hidden until this one fails too.
                showProgressDialog(mLanguageUtil.getString("common_loading"));
                mNullView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                closeProgressDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
                mNullView.setVisibility(View.VISIBLE);
            }
        });

        //WebView加载界面
        mWeb.loadUrl(h5url);
    }

    @Override
    protected void onDestroy() {
        // The view is cleared and removed from its parent before destroy(), because a destroyed
        // WebView may no longer be called.
        clearWebViewCache();
        ((ViewGroup) mWeb.getParent()).removeView(mWeb);
        mWeb.destroy();
        super.onDestroy();
    }

    /**
     * 清除缓存
     */
    public void clearWebViewCache() {

        //清除网页访问留下的缓存
        //由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序.
        mWeb.clearCache(true);
        //清除当前webview访问的历史记录
        //只会webview访问历史记录里的所有记录除了当前访问记录
        mWeb.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the previous page while web history exists; only when there is none does
        // the key go to the inherited handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
