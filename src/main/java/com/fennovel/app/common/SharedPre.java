/*
 * Keeps app settings and the logged-in user's profile in one private SharedPreferences file, with
 * a typed save/get pair per key. Call getInstance with a Context before anything else: it opens
 * the file once into a static field, and every other method reads or writes through that field.
 * Each save builds a new editor and calls commit, which writes synchronously before returning. The
 * map, address-parsing, unit and Google-key entries build their keys from the stored user id, so
 * they follow whichever id is saved at call time. saveUserInfo and getUserInfo move a whole
 * UserInfo through the userinfo_* keys.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennovel.app.entitys.UserInfo;

public class SharedPre {

    /**
     * Null until the first getInstance, so calling an instance method before that throws
     * NullPointerException.
     */
    public static SharedPreferences share;
    public static SharedPre mSharedPre;


    private SharedPre() {

    }

    /**
     * Once share is set, later Context arguments are ignored and the first one fixes which file is
     * used.
     */
    public static SharedPre getInstance(Context context) {
        if (share == null) {
            share = context.getSharedPreferences(PET_SHERED_FILE,
                    Context.MODE_PRIVATE);
        }
        if (mSharedPre == null) {
            mSharedPre = new SharedPre();
        }
        return mSharedPre;
    }

    /**
     * Returns defValue when the tag has never been written.
     */
    public void putString(String tag, String value) {
        share.edit().putString(tag, value).commit();
    }

    public String getString(String tag, String defValue) {
        return share.getString(tag, defValue);
    }

    /**
     * Writes the literal key "account", not SP_USER_ACCOUNT, so getUserAccount does not read this
     * value.
     */
    public void saveAccount(String account) {
        share.edit().putString("account", account).commit();
    }

    public String getUserName() {
        return share.getString("username", "");
    }

    public void saveUserName(String userName) {
        share.edit().putString("username", userName).commit();
    }

    public String getAccount() {
        return share.getString("account", "");
    }

    public void saveVerifyCode(String verifyCode) {
        share.edit().putString("code", verifyCode).commit();
    }

    public String getVerifyCode() {
        return share.getString("code", "");
    }

    public void saveUserPswd(String password) {
        share.edit().putString("password", password).commit();
    }

    // 用户公司id
    public void saveUserCompany(String company) {
        share.edit().putString("user_company", company).commit();
    }

    public String getUserCompany() {
        return share.getString("user_company", "");
    }

    // 用户类型
    public void saveUserType(String userType) {
        share.edit().putString("user_type", userType).commit();
    }

    public String getUserType() {
        return share.getString("user_type", "");
    }

    /**
     * Uses the key "user_parentFlag", which is separate from the "userinfo_parentFlag" entry
     * written by saveUserInfo.
     */
    public String getUserParentFlag() {
        return share.getString(USER_PARENTFLAG, "");
    }

    public void saveUserParentFlag(String parentFlag) {
        share.edit().putString(USER_PARENTFLAG, parentFlag).commit();
    }

    public String getUserPswd() {
        return share.getString("password", "");
    }

    public String getUserID() {
        return share.getString("userid", "");
    }

    public void saveUserID(String userId) {
        share.edit().putString("userid", userId).commit();
    }

    // 存储用于登陆的用户名，手机或邮箱
    public String getUserAccount() {
        // Reads the "user_account" key and returns an empty string if it was never written.
        return share.getString(SP_USER_ACCOUNT, "");
    }

    // 自动登录
    public void saveAutoLogin(boolean autoLogin) {
        share.edit().putBoolean("autologin", autoLogin).commit();
    }

    /**
     * Defaults to false, so auto-login stays off until it is saved as true.
     */
    public boolean getAutoLogin() {
        return share.getBoolean("autologin", false);
    }

    // 是否是第一次安装
    public void saveAppstatus(boolean appStatus) {
        share.edit().putBoolean("appstatus", appStatus).commit();
    }

    public boolean getAppstatus() {
        return share.getBoolean("appstatus", false);
    }

    // 全景模式的默认显示设置
    public void setShowpanorama(boolean showpanorama) {
        share.edit().putBoolean("IsShowPanoramaing", showpanorama).commit();
    }

    public boolean getShowpanorama() {
        // Defaults to true, unlike the boolean getters above it, so the mode shows until it is
        // saved as false.
        return share.getBoolean("IsShowPanoramaing", true);
    }

    // 是否自己设置显示/不显示全景模式
    public void setSingleShowpanorama(boolean showpanorama) {
        share.edit().putBoolean("singleshowpanoramaing", showpanorama)
                .commit();
    }

    public boolean getSingleShowpanorama() {
        return share.getBoolean("singleshowpanoramaing", true);
    }

    // 语言
    public void setLanguage(String language) {
        share.edit().putString("language", language).commit();
    }

    public String getLanguage() {
        // Falls back to "zh" when no language has been saved.
        return share.getString("language", "zh");
    }

    // 是否是第一次打开app
    public void saveJustInstall(boolean justInstall) {
        share.edit().putBoolean("justinstall", justInstall).commit();
    }

    public boolean getJustInstall() {
        // Stays true until saveJustInstall(false) is committed.
        return share.getBoolean("justinstall", true);
    }

    // 通知
    public void saveNotice(Boolean notice) {
        share.edit().putBoolean("notice", notice).commit();
    }

    public boolean getNotice() {
        return share.getBoolean("notice", true);
    }

    // 警告
    public void saveAlarm(Boolean alarm) {
        share.edit().putBoolean("alarm", alarm).commit();
    }

    public boolean getAlarm() {
        return share.getBoolean("alarm", true);
    }

    // 声音
    public void saveNoise(Boolean noise) {
        share.edit().putBoolean("noise", noise).commit();
    }

    public boolean getNoise() {
        return share.getBoolean("noise", true);
    }

    // 振动
    public void saveVibrate(Boolean vibrate) {
        share.edit().putBoolean("vibrate", vibrate).commit();
    }

    public boolean getVibrate() {
        return share.getBoolean("vibrate", true);
    }

    // 摇一摇模式
    public void saveShake(Boolean shake) {
        share.edit().putBoolean("shake", shake).commit();
    }

    public boolean getShake() {
        return share.getBoolean("shake", true);
    }

    // app评分提醒时间
    public void saveAppRateTime(long time) {
        share.edit().putLong("app_rate", time).commit();
    }

    public long getAppRateTime() {
        // Returns 0 when no time has been saved.
        return share.getLong("app_rate", 0);
    }

    // 地图选项，按用户ID分别存储
    public void saveMapoption(int option) {
        // The key is "option" plus the current user id, so id "42" gives "option42" and each user
        // keeps a separate choice; an empty id gives plain "option".
        share.edit().putInt("option"+getUserID(), option).commit();
    }

    public int getMapoption() {
        // Returns 1 when the current user has no saved option.
        return share.getInt("option"+getUserID(), 1);
    }

    /**
     * 是否解析地址
     */
    public void saveParseaddressoption(int option) {
        // Stored per user in the same way as the map option, for example "parseaddress42"; the
        // getter also defaults to 1.
        share.edit().putInt("parseaddress"+getUserID(), option).commit();
    }

    public int getParseaddressoption() {
        return share.getInt("parseaddress"+getUserID(), 1);
    }

    // 谷歌地图key，以用户ID为键存储
    public void saveGoogleKey(String googleKey) {
        // The key is the bare user id string itself, for example "42".
        share.edit().putString(getUserID(), googleKey).commit();
    }

    /**
     * Prefers the key saved by saveUserInfo and falls back to the per-user entry when that key is
     * blank. For example, a stored "  " trims to "" and the value under "42" is returned instead.
     */
    public String getGoogleKey() {
        String tempStr = share.getString("userinfo_googleMapKey", "");
        if (tempStr == null || "".equals(tempStr.trim())) {
            return share.getString(getUserID(), "");
        } else {
            return tempStr;
        }
    }

    // 单位
    public void saveUnit(String unitValue) {
        // The key is UNIT plus the user id, for example "unit42"; the getters below compare the
        // stored text exactly.
        share.edit().putString(UNIT + getUserID(), unitValue).commit();
    }

    /**
     * True only for an exact match with "mi,mph"; an unset value ("") makes both this and
     * getNmiUnit return false.
     */
    public boolean getMiUnit() {
        String unitStr = share.getString(UNIT + getUserID(), "");
        return MI_MPH.equals(unitStr);
    }

    public boolean getNmiUnit() {
        String unitStr = share.getString(UNIT + getUserID(), "");
        return NMI_KNOT.equals(unitStr);
    }

    /**
     * 保存UserInfo
     */
    public void saveUserInfo(UserInfo info) {
        // The thirteen fields are committed one at a time rather than in a single edit, so they
        // are not written as one unit. A null info overwrites every field with an empty string,
        // and a null field value removes its key.
        if (info != null) {
            share.edit().putString("userinfo_account", info.account).commit();
            share.edit().putString("userinfo_email", info.email).commit();
            share.edit().putString("userinfo_id", info.id).commit();
            share.edit().putString("userinfo_language", info.language).commit();
            share.edit().putString("userinfo_name", info.name).commit();
            share.edit().putString("userinfo_phone", info.phone).commit();
            share.edit().putString("userinfo_timeZones", info.timeZones)
                    .commit();
            share.edit().putString("userinfo_type", info.type).commit();
            share.edit().putString("userinfo_parentFlag", info.parentFlag)
                    .commit();
            share.edit().putString("userinfo_companyName", info.companyName)
                    .commit();
            share.edit().putString("userinfo_loginToken", info.loginToken)
                    .commit();
            share.edit().putString("userinfo_isExperience", info.isExperience)
                    .commit();
            share.edit().putString("userinfo_googleMapKey", info.googleMapKey)
                    .commit();
        } else {
            share.edit().putString("userinfo_account", "").commit();
            share.edit().putString("userinfo_email", "").commit();
            share.edit().putString("userinfo_id", "").commit();
            share.edit().putString("userinfo_language", "").commit();
            share.edit().putString("userinfo_name", "").commit();
            share.edit().putString("userinfo_phone", "").commit();
            share.edit().putString("userinfo_timeZones", "").commit();
            share.edit().putString("userinfo_type", "").commit();
            share.edit().putString("userinfo_parentFlag", "").commit();
            share.edit().putString("userinfo_companyName", "").commit();
            share.edit().putString("userinfo_loginToken", "").commit();
            share.edit().putString("userinfo_isExperience", "").commit();
            share.edit().putString("userinfo_googleMapKey", "").commit();
        }
    }

    /**
     * 获取存储的用户信息
     */
    public UserInfo getUserInfo() {
        // Absent keys come back as empty strings, so a fresh or cleared store yields a UserInfo
        // whose fields are all "".
        String account = share.getString("userinfo_account", "");
        String email = share.getString("userinfo_email", "");
        String id = share.getString("userinfo_id", "");
        String language = share.getString("userinfo_language", "");
        String name = share.getString("userinfo_name", "");
        String phone = share.getString("userinfo_phone", "");
        String timeZones = share.getString("userinfo_timeZones", "");
        String type = share.getString("userinfo_type", "");
        String parentFlag = share.getString("userinfo_parentFlag", "");
        String companyName = share.getString("userinfo_companyName", "");
        String loginToken = share.getString("userinfo_loginToken", "");
        String isExperience = share.getString("userinfo_isExperience", "");
        String googleMapKey = share.getString("userinfo_googleMapKey", "");
        UserInfo info = new UserInfo();
        info.account = account;
        info.email = email;
        info.id = id;
        info.language = language;
        info.name = name;
        info.phone = phone;
        info.timeZones = timeZones;
        info.type = type;
        info.parentFlag = parentFlag;
        info.companyName = companyName;
        info.loginToken = loginToken;
        info.isExperience = isExperience;
        info.googleMapKey = googleMapKey;
        return info;
    }


    /**
     * Name of the preferences file opened in getInstance; changing it points the app at a
     * different, empty store.
     */
    public static final String PET_SHERED_FILE = "police_shared_file";

    public final static String SP_USER_ACCOUNT = "user_account";
    /**
     * Several constants from here on repeat the literal keys used by the methods above, and the
     * methods do not read them, so editing a constant does not move the stored data.
     */
    public final static String USER_ACCOUNT = "account"; // 账号
    public final static String USER_PSWD = "password"; // 密码
    public final static String USER_TYPE = "user_type"; // 用户类型
    public final static String USER_COMPANY = "user_company"; // 用户公司id
    public final static String USER_USERNAME = "username"; // 用户名
    public final static String USER_ID = "userid"; // 用户ID
    public final static String SHOWPANORAMAING = "IsShowPanoramaing"; // 是否显示全景
    public final static String SINGLESHOWPANORAMAING = "singleshowpanoramaing"; // 是否显示全景
    public final static String APP_STATUS = "appstatus"; // 是否是第一次安装
    public final static String JUST_INSTALL = "justinstall"; // 是否是第一次打开app
    public final static String AUTOLOGIN = "autologin"; // 自动登录
    public final static String USER_PARENTFLAG = "user_parentFlag";
    public final static String GET_VERIFY_CODE = "code"; // 注册的验证码
    public final static String LANGUAGE = "language"; // 语言
    public final static String DEVICE_NOTICE = "notice"; // 通知
    public final static String DEVICE_ALARM = "alarm"; // 警告
    public final static String DEVICE_NOISE = "noise"; // 声音
    public final static String DEVICE_VIBRATE = "vibrate"; // 振动
    public final static String DEVICE_SHAKE = "shake"; // 摇一摇模式
    public final static String APP_RATE_TIME = "app_rate"; // app评分提醒时间

    public final static String UNIT = "unit"; // 单位
    /**
     * Exact strings that saveUnit callers must pass for getMiUnit or getNmiUnit to return true.
     */
    public final static String MI_MPH = "mi,mph";
    public final static String NMI_KNOT = "nmi,knot";

    public final static String WEB_MAP_SHARED="web_map_shared";
    public final static String IS_SHOW_WEB_MAP ="is_show_web_map";
}
