/*
 * Carries one server reply through the event bus: `json` holds the compressed response text, and
 * the other fields record the caller, request and result. `decode` inflates `json` in place the
 * first time `getCode` or `getData` runs. `getData` reads "code" and the JSON type of "data" to
 * choose the Gson target type. It then builds a `PackageModel` with a localized message and an
 * empty-record flag. A 405 code sends the app to the login screen and returns null.
 */
package com.fennovel.app.entitys;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.common.LogUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBusModel<T> {
    public String caller;
    public T data;
    public String json;
    public String msg;
    public String methodApi;
    /**
     * Target type for Gson in `getData`; `getData` keeps the caller's value only for codes 0 and
     * 40003 with non-empty, non-scalar data.
     */
    public Type cls;
    public String networkCode;
    public int type;
    public boolean isSend;
    public int isDataError;
    /** A success reply's request parameters, so that a listener can tell which request it answers. */
    public Map request;
    public EventBusModel() {
    }

    /**
     * Set only after a successful uncompress, so `json` is inflated once even though both
     * `getCode` and `getData` call `decode`.
     */
    private boolean isDecode = false;

    /**
     * If uncompress throws, `json` keeps its compressed text and `isDecode` stays false, so the
     * next call tries again.
     */
    private void decode(){
        try {
            if(!isDecode){
                json = ZipUtils.uncompress(json);
                isDecode = true;
                LogUtil.e("Api", String.format("response长度：%d  %s", json.length(), json));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public EventBusModel(int type) {
        this.type = type;
    }

    public String flag;

    public EventBusModel(String flag) {
        this.flag = flag;
    }

    public static final int TYPE_NOTIFICATION = 1;
    public static final int TYPE_INFO_CENTER = 2;
    public static final int TYPE_WARRING = 3;
    public static final int TYPE_WARRING_CLOSE = 4;
    public static final int TYPE_SOUND= 5;

    /**
     * Returns -1 when `json` is not a JSON object; `optInt` yields 0 when "code" is absent or not
     * numeric.
     */
    public int getCode() {
        decode();
        int code = -1;
        try {
            JSONObject jo = new JSONObject(json);
            code = jo.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns null on a 405 code, or when parsing failed and `code` is still -1; otherwise Gson
     * parses the whole reply.
     */
    public PackageModel getData() {
        decode();
        int code = -1;
        int length = 0;
        boolean isString = false;
        boolean isLong = false;
        boolean isInteger = false;
        boolean isBoolean = false;
        try {
            JSONObject jo = new JSONObject(json);
            code = jo.optInt("code");
            // A missing "data" key reads as null data, so a 405 without it is still handled and
            // parsing goes on with length 0.
            Object obj = jo.has("data") ? jo.get("data") : JSONObject.NULL;
            // `length` counts keys, array elements, string characters or the digits of a number;
            // for example, data 12345 gives 5 and {} gives 0.
            if (obj instanceof JSONObject) {
                length = ((JSONObject) obj).length();
            } else if (obj instanceof JSONArray) {
                length = ((JSONArray) obj).length();
            } else if (obj instanceof String) {
                length = ((String) obj).length();
                isString = true;
            } else if (obj instanceof Long) {
                length = String.valueOf(obj).length();
                isLong = true;
            } else if (obj instanceof Integer) {
                length = String.valueOf(obj).length();
                isInteger = true;
            } else if (obj instanceof Boolean) {
                length = String.valueOf(obj).length();
                isBoolean = true;
            } else if (obj != JSONObject.NULL) {
                length = String.valueOf(obj).length();
            }
            //405 会话过期，回到登录页
            if (code == 405) {
                ToastUtil.showToast(MainApplication.getInstance(), LanguageUtil.getInstance().getString("protocol_session_overdue"), Toast.LENGTH_LONG);
                SharedPre.getInstance(MainApplication.getInstance()).saveAutoLogin(false);
                Intent intent = new Intent(MainApplication.getInstance(), LoginActivity.class);
                // `NEW_TASK` is required to start an activity from the application context, and
                // `CLEAR_TASK` drops the existing back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                MainApplication.getInstance().startActivity(intent);
                // Returning here skips Gson parsing entirely.
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (code == -1) {
            return null;
        }
        // Scalar data fixes the generic parameter, so the caller's `cls` is replaced.
        if (isString) {
            cls = new TypeToken<PackageModel<String>>() {
            }.getType();
        } else if (isLong) {
            cls = new TypeToken<PackageModel<Long>>() {
            }.getType();
        } else if (isInteger) {
            cls = new TypeToken<PackageModel<Integer>>() {
            }.getType();
        } else if (isBoolean) {
            cls = new TypeToken<PackageModel<Boolean>>() {
            }.getType();
        } else {
            if (code == 0 || code == 40003) {
                // 有数据时沿用调用方设置的cls
                if (length == 0) {
                    cls = new TypeToken<PackageModel>() {
                    }.getType();
                }
            } else {
                // Any code other than 0 or 40003 parses as a raw `PackageModel`, ignoring the
                // caller's type.
                cls = new TypeToken<PackageModel>() {
                }.getType();
            }
        }
        PackageModel pm = new Gson().fromJson(json, cls);
        // The message comes from the local code table, overwriting whatever msg Gson read.
        pm.msg = RetCode.getCodeMsg(MainApplication.getInstance(), pm.code);
        pm.isNullRecord = false;
        // Integer data 0 has length 1 and counts as a record, while "", [] or missing data count
        // as empty.
        if (length == 0) {//当返回的数据长度为0的时候，返回true,其余一般默认false
            pm.isNullRecord = true;
        }
        return pm;
    }
}
