/*
 * Singleton with one check: a null field, null text or whitespace-only text counts as empty, so "
 * " fails a required field.
 */
package com.fennovel.app.common;

import android.widget.EditText;

/**
 * 表单检查
 */
public class CheckForm {

    private static final CheckForm INSTANCE = new CheckForm();

    public static CheckForm getInstance() {
        return INSTANCE;
    }

    /** 输入框为空或只有空白时为 true */
    public boolean isEmpty(EditText editText) {
        return editText == null || editText.getText() == null || editText.getText().toString().trim().isEmpty();
    }
}
