/*
 * Holds at most one ProgressDialog: show dismisses and drops any previous dialog before building a
 * new one. Outside taps never close the new dialog, and the back key closes it only when
 * cancelable is true.
 */
package com.fennovel.app.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class WaitProgressDialog {

    private ProgressDialog mDialog;

    public void show(Context context, String msg, boolean cancelable) {
        dismiss();
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(msg);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
