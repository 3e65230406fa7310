/*
 * Base for the app's activities. It wraps every page in a vertical layout with a NavigationView on
 * top and a FrameLayout below, and whatever subclasses pass to setContentView goes into that
 * frame. It also supplies shared helpers for toasts, one wait dialog at a time, failure messages,
 * whole-list replies and starting activities. onCreate runs in this order: obtain the service
 * proxy, inject views, wire the back button, then call initNavigationBar. Subclasses can therefore
 * use injected fields and the navigation bar only after super.onCreate returns. getFailureText
 * turns a reply's failure code into localized text and is shared with BaseFragment.
 */
package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

/**
 * 页面基类：顶部导航栏 + 页面内容；onCreate 中注入视图（@ContentView/@ViewInject/@OnClick），
 * 再调用 initNavigationBar。子类自己注册 EventBus。
 */
public abstract class BaseActivity extends FragmentActivity {

    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    /**
     * Stays null if ServiceProcessProxy.getInstance throws, because onCreate only prints that
     * exception.
     */
    protected ServiceProcessProxy mSProxy;
    protected WaitProgressDialog mProgressDialog;
    protected Activity activity;
    protected int isDataError;
    protected NavigationView mNavigation;

    private FrameLayout mContent;
    /**
     * Target of the one-argument updateNetworkErrorText. It is null until setBaseLoadingView is
     * called, and in that case the update does nothing.
     */
    private LoadingView mBaseLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewUtils.inject(this);
        // getNavigation builds the root layout on first use, so this works even if setContentView
        // has not been called yet.
        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initNavigationBar();
    }

    public abstract void initNavigationBar();

    public NavigationView getNavigation() {
        ensureRoot();
        return mNavigation;
    }

    /**
     * Builds the root layout at most once, and a non-null mContent marks it as built. The content
     * frame gets height 0 and weight 1 so it fills whatever space the navigation bar leaves.
     * super.setContentView is used so the call does not loop back into the overrides below.
     */
    private void ensureRoot() {
        if (mContent != null) {
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mNavigation = new NavigationView(this);
        root.addView(mNavigation, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContent = new FrameLayout(this);
        root.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclass layouts go into mContent rather than replacing the window, which keeps the
        // navigation bar. Old content is removed first, so each call replaces the previous content
        // instead of stacking on it.
        ensureRoot();
        mContent.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContent, true);
    }

    @Override
    public void setContentView(View view) {
        ensureRoot();
        mContent.removeAllViews();
        mContent.addView(view);
    }

    public View getLayout(int layoutId) {
        // Inflates without a parent, so the layout file's root layout parameters are not applied.
        return LayoutInflater.from(this).inflate(layoutId, null);
    }

    public void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true);
    }

    public void showProgressDialog(String msg, boolean canBack) {
        // Any dialog still showing is dismissed first, so only one wait dialog is open at a time.
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(this, msg, canBack);
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /** 请求失败：按失败类型提示 */
    public void handlerFailureFlag(EventBusModel model) {
        handlerFailureFlag(model.isDataError, null);
    }

    /** 请求失败：msg 不为空时提示 msg，否则按失败类型提示 */
    public void handlerFailureFlag(int isDataError, String msg) {
        // Closes the wait dialog so that a failed request also ends the waiting state.
        closeProgressDialog();
        showToast(msg != null ? msg : getFailureText(mLanguageUtil, isDataError));
    }

    public void setBaseLoadingView(LoadingView loadingView) {
        mBaseLoadingView = loadingView;
    }

    public void updateNetworkErrorText(EventBusModel model) {
        updateNetworkErrorText(mBaseLoadingView, model);
    }

    public void updateNetworkErrorText(LoadingView loadingView, EventBusModel model) {
        updateNetworkErrorText(loadingView, model.isDataError);
    }

    public void updateNetworkErrorText(LoadingView loadingView, int isDataError) {
        if (loadingView != null) {
            loadingView.showNetworkError(getFailureText(mLanguageUtil, isDataError));
        }
    }

    /**
     * 失败类型（AssistProcessService 给出）对应的提示：0 会话过期，1 数据错误，
     * 2 服务器可达但请求失败，3/4 请求出错，5 网络不通
     */
    static String getFailureText(LanguageUtil languageUtil, int isDataError) {
        // Example: 5 gives error_network_abnormal. Any value not listed, including 2, 3 and 4,
        // falls through to protocol_data_load_fail.
        switch (isDataError) {
            case 0:
                return languageUtil.getString("protocol_session_overdue");
            case 1:
                return languageUtil.getString("protocol_data_error");
            case 5:
                return languageUtil.getString("error_network_abnormal");
            default:
                return languageUtil.getString("protocol_data_load_fail");
        }
    }

    /**
     * 整页列表请求（method）的应答：成功时 list 换成返回的数据并刷新 adapter，返回码非 0 时提示，
     * 列表为空时 loadingView 显示无数据；请求失败时 loadingView 显示原因
     */
    @SuppressWarnings("unchecked")
    protected <T> void showListReply(EventBusModel model, String method, List<T> list, BaseAdapter adapter,
                                     LoadingView loadingView) {
        // Replies for other methods match neither flag and are ignored, so one event handler can
        // pass every reply here. On success the list is always cleared first: a reply with a
        // non-zero code empties the list, shows a toast, and ends with the no-data view.
        if (model.flag.equals(C.message.getSuccessFlag(method))) {
            PackageModel pm = model.getData();
            list.clear();
            if (pm != null && pm.code == 0 && !pm.isNullRecord && pm.getData() != null) {
                // Unchecked cast. T must match the element type the reply carries, or a
                // ClassCastException appears later when the adapter reads the items.
                list.addAll((List<T>) pm.getData());
            } else if (pm != null && pm.code != 0) {
                showToast(RetCode.getCodeMsg(this, pm.code));
            }
            adapter.notifyDataSetChanged();
            // The loading view covers the list only when no rows remain.
            loadingView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            if (list.isEmpty()) {
                loadingView.showNoResultData();
            }
        } else if (model.flag.equals(C.message.getFailureFlag(method))) {
            // On failure the list and adapter are left as they were; only the loading view shows
            // the error text.
            loadingView.setVisibility(View.VISIBLE);
            updateNetworkErrorText(loadingView, model);
        }
    }

    public void startActivity(Class<?> pClz) {
        startActivity(pClz, null, -1);
    }

    public void startActivity(Class<?> pClz, int requestCode) {
        startActivity(pClz, null, requestCode);
    }

    public void startActivity(Class<?> pClz, Bundle pBundle) {
        startActivity(pClz, pBundle, -1);
    }

    public void startActivity(Class<?> pClz, Bundle pBundle, int requestCode) {
        Intent intent = new Intent(this, pClz);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        // The shorter overloads pass -1, which means a plain start with no result. A value of 0 or
        // more starts the activity for a result delivered to onActivityResult.
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    public void sendMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendMessageDelayed(Handler handler, int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /** 本应用没有滑动返回手势，这里无可关闭 */
    public void setSwipeBackEnable(boolean enable) {
    }

    public void log(String msg) {
        // Logs at error level, tagged with the subclass's simple name; classLog below uses the
        // fully qualified name instead.
        LogUtil.e(getClass().getSimpleName(), msg);
    }

    public void classLog(String msg) {
        LogUtil.e(getClass().getName(), msg);
    }

    public void doFinish() {
        finish();
    }
}
