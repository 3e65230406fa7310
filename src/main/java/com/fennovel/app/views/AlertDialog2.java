/*
 * Shows a dialog with a message line and two buttons whose captions come from LanguageUtil.
 * createDialog() must be called before any setter, because it inflates views_alert_dialog2 and is
 * the only place msg, cancel and ok are assigned. The cancel button dismisses the dialog through
 * mOnClickListener by default. The OK button does nothing until setOkOnClickListener is called.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

public class AlertDialog2 extends Dialog{
	private Activity mContext;
	private Button cancel, ok;
	private TextView msg;

	public AlertDialog2(Activity context, int theme) {
		super(context,theme);
		this.mContext = context;
	}

	/**
	 * Delegates to the two-argument constructor with the views_alert_dialog style.
	 */
	public AlertDialog2(Activity context) {
		this(context, R.style.views_alert_dialog);
		this.mContext = context;
	}
	public void setButtonOkTextColor(int color){
		ok.setTextColor(color);
	}
	public void setButtonCancelTextColor(int color){
		cancel.setTextColor(color);
	}
	/**
	 * Returns this so a caller can construct, create and then configure in one chain.
	 */
	public AlertDialog2 createDialog() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.views_alert_dialog2, null);
		setContentView(layout);

		getWindow().getAttributes();
		msg = (TextView) layout.findViewById(R.id.views_msg);
		
		
		cancel = (Button) layout.findViewById(R.id.views_cancel);
		cancel.setText(LanguageUtil.getInstance().getString("common_cancel_text"));
		ok = (Button) layout.findViewById(R.id.views_ok);
		ok.setText(LanguageUtil.getInstance().getString("common_ok"));

		// This is the default cancel action; setCancelOnClickListener replaces it, so a
		// replacement listener has to call dismiss itself if the dialog should close.
		cancel.setOnClickListener(mOnClickListener);
		return this;
	}

    public void setMsg(CharSequence text) {
        msg.setText(text);
    }

	public void setCancelOnClickListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}

	/**
	 * Without this call, tapping OK leaves the dialog open.
	 */
	public void setOkOnClickListener(View.OnClickListener listener) {
		ok.setOnClickListener(listener);
	}

	public void setOkButtonText(String text){
		ok.setText(text);
	}

	/**
	 * Created in a field initializer, so it already exists when createDialog attaches it.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog2.this.dismiss();
		}
	};
}
