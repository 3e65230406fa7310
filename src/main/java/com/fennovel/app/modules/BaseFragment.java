/*
 * Base for the app's fragments, mirroring BaseActivity's helpers: toasts, failure text through
 * BaseActivity.getFailureText, network-error text on a LoadingView, and starting activities.
 * Unlike the activity base, nothing creates a navigation bar here. getNavigation searches the
 * fragment's own view tree for one on every call. onActivityCreated injects views, hides the back
 * button, and then calls initNavigationBar, so an override of that method runs after injection and
 * can turn the back button back on.
 */
package com.fennovel.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fennovel.app.MainActivity;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.lidroid.xutils.ViewUtils;

/**
 * Fragment 基类：布局中的 NavigationView 为导航栏；onActivityCreated 中注入视图，再调用
 * initNavigationBar。子类自己注册 EventBus。
 */
public class BaseFragment extends Fragment {

    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    /**
     * Stays null if ServiceProcessProxy.getInstance throws, because the exception is only printed.
     */
    protected ServiceProcessProxy mSProxy;
    protected WaitProgressDialog mProgressDialog;
    protected int isDataError;

    private LoadingView mBaseLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is null when the fragment has no layout, and injection is skipped in that case.
        if (getView() != null) {
            ViewUtils.inject(this, getView());
        }
        // 标签页没有上一页：返回键默认不显示，需要的页面在 initNavigationBar 中打开
        if (getNavigation() != null) {
            getNavigation().setShowBackButton(false);
        }
        initNavigationBar();
    }

    public void initNavigationBar() {
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** 布局中的导航栏，没有时为 null */
    public NavigationView getNavigation() {
        // Walks the view tree again on every call. It returns null before a view exists or when
        // the layout contains no NavigationView.
        return findNavigation(getView());
    }

    /**
     * Depth-first search in child order, and the first match wins. For example, a root whose child
     * 0 is a NavigationView returns that child without visiting the other children.
     */
    private static NavigationView findNavigation(View view) {
        if (view instanceof NavigationView) {
            return (NavigationView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NavigationView found = findNavigation(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public MainActivity getMainActivity() {
        // The cast throws ClassCastException if the fragment is hosted by any other activity
        // class.
        return (MainActivity) getActivity();
    }

    public View findViewById(int id) {
        // Returns null instead of throwing when the fragment's view has not been created yet.
        return getView() == null ? null : getView().findViewById(id);
    }

    public void showToast(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }

    public void closeProgressDialog() {
        // This class never assigns mProgressDialog, so the call does nothing unless a subclass has
        // set it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void handlerFailureFlag(EventBusModel model) {
        handlerFailureFlag(model.isDataError, null);
    }

    public void handlerFailureFlag(int isDataError, String msg) {
        closeProgressDialog();
        showToast(msg != null ? msg : BaseActivity.getFailureText(mLanguageUtil, isDataError));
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
            loadingView.showNetworkError(BaseActivity.getFailureText(mLanguageUtil, isDataError));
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
        Intent intent = new Intent(getActivity(), pClz);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        // A negative code, such as the -1 from the shorter overloads, starts the activity
        // normally. A code of 0 or more requests a result through the fragment.
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    public void log(String msg) {
        LogUtil.e(getClass().getSimpleName(), msg);
    }
}
