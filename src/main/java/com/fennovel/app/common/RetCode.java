/*
 * Turns a server return code into a localized message, falling back to the generic failure text
 * followed by the number. For example, code 105 with no 'retcode_105' entry gives that text plus '
 * 105'.
 */
package com.fennovel.app.common;

import android.content.Context;

/**
 * 服务器返回码 -> 提示文字（语言包中的 "retcode_<code>"，没有时用通用的失败提示加上返回码）
 */
public class RetCode {

    public static String getCodeMsg(Context context, int code) {
        LanguageUtil languageUtil = LanguageUtil.getInstance();
        String msg = languageUtil.getString("retcode_" + code);
        if (msg.isEmpty()) {
            msg = languageUtil.getString("protocol_send_failure_and_error_code") + " " + code;
        }
        return msg;
    }
}
