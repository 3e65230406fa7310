/*
 * Hosts the server's monitor map in a WebView inside the home tab. onCreateView configures the
 * WebView and its progress bar. onActivityCreated, onHiddenChanged and the refresh button all go
 * through loadMap. loadMap builds the URL from the login token, stored user id, viewed user id and
 * language, and loads it only when it differs from mLoadedUrl or a reload is forced. The back key
 * walks the web history first, and onDestroyView destroys the WebView.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.utils.Constant;

import java.net.URLEncoder;

/**
 * 首页（网页地图）：设置里选了网页地图（web_map_shared/is_show_web_map）时代替 HomeFragment，
 * 在 WebView 里打开服务器的监控地图页，带上登录 token 与主账号、当前查看的用户。
 */
public class HomeFragmentWeb extends BaseFragment {

    /**
     * The query string is already begun here, so buildUrl appends each parameter with '&'.
     */
    private static final String MONITOR = "api/monitor?ver=2";

    private WebView mWebView;
    private ProgressBar mProgress;
    /**
     * Last URL loaded; loadMap compares against it to skip reloading the same page.
     */
    private String mLoadedUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_home_web_page, container, false);
        mWebView = (WebView) view.findViewById(R.id.home_web_webview);
        mProgress = (ProgressBar) view.findViewById(R.id.home_web_progress);
        WebSettings settings = mWebView.getSettings();
        // Script and DOM/database storage are turned on for the page; LOAD_NO_CACHE makes each
        // load go to the server instead of the cache.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView instead of being handed to another app;
                // returning true marks the URL as handled.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);
                // The bar is hidden once progress reaches 100 and shown again for any lower value,
                // such as when a new load starts.
                mProgress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMap(false);
    }

    @Override
    public void initNavigationBar() {
        if (getNavigation() == null) {
            return;
        }
        getNavigation().setNavTitle(mLanguageUtil.getString("main_home"));
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(mLanguageUtil.getString("common_refresh"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forced, so the same URL is loaded again.
                loadMap(true);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadMap(false); // 切换了查看的用户时地址会变
        }
    }

    /** 打开监控页；地址没变且不强制时不重载 */
    private void loadMap(boolean force) {
        String url = buildUrl();
        // A null URL means there is no user or no activity yet; a null WebView means the view has
        // already been destroyed.
        if (url == null || mWebView == null) {
            return;
        }
        if (force || !url.equals(mLoadedUrl)) {
            mLoadedUrl = url;
            mWebView.loadUrl(url);
        }
    }

    private String buildUrl() {
        if (GlobalData.getUser() == null || getActivity() == null) {
            return null;
        }
        // A language saved under FLAG wins; when none is stored, Functions.language supplies it.
        String language = new SPUtil(getActivity()).getString("FLAG", "");
        if (language.equals("")) {
            language = Functions.language(getActivity());
        }
        // A null token is sent as empty instead of the text "null".
        String token = GlobalData.getUser().loginToken == null ? "" : GlobalData.getUser().loginToken;
        // Each value is URL-encoded, e.g. a token "a b" goes out as "a+b". userId comes from
        // SharedPre while subUserId is the user held in GlobalData, so switching the viewed user
        // changes only subUserId.
        return Constant.API_HOST + MONITOR
                + "&token=" + URLEncoder.encode(token)
                + "&userId=" + URLEncoder.encode(SharedPre.getInstance(getActivity()).getUserID())
                + "&subUserId=" + URLEncoder.encode(GlobalData.getUser().id)
                + "&language=" + URLEncoder.encode(language);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页里后退
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            // Consumed here by returning true; false lets the back key fall through to the host
            // when there is no web history.
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Destroyed and set to null before the view goes, so a later loadMap or onKeyDown sees
            // null and does nothing.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
