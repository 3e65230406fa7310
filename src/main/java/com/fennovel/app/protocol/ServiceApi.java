/*
 * Builds the parameter map for each remote call the app makes, and pairs each call with the Gson
 * type its JSON reply is parsed into. Each builder method takes a positional String array and
 * creates a fresh Bulider whose map already holds ver=2. It then adds a fixed method value and the
 * array elements under fixed keys, and returns the Bulider; the caller reads the finished map
 * through getData. Most String constants hold a value that names both a Type field and a builder
 * method here, so one name reaches both the request and its reply type. Login also depends on a
 * language preference that is read once, when the instance is created.
 */
package com.fennovel.app.protocol;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.AlarmSettingStatusEntity;
import com.fennovel.app.entitys.AlarmTypeEntity;
import com.fennovel.app.entitys.CarPageBean;
import com.fennovel.app.entitys.CarSettingStatusEntity;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.DateBean;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceInfoDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.entitys.MessageEntity;
import com.fennovel.app.entitys.MsgInfo;
import com.fennovel.app.entitys.NotifyInfo;
import com.fennovel.app.entitys.Organize;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryFastInstructionModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.entitys.ResultBean;
import com.fennovel.app.entitys.Segments;
import com.fennovel.app.entitys.ServiceProvider;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.entitys.UserAuthority;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.utils.Constant;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An instance is needed both to read the Type fields and to create Bulider objects, because
 * Bulider is an inner, non-static class. Creating an instance reads shared preferences through
 * MainApplication.context, so that context must already be set.
 */
public class ServiceApi {

    /**
     * Call-name constants. For most of them the value is the exact name of a Type field and of a
     * builder method below. For example, ResetPwd holds reg_resetPwd, which matches the field
     * reg_resetPwd and the method reg_resetPwd(String[]). A rename must change the constant value,
     * the field and the method together to keep them matching.
     */
    public static final String ResetPwd = "reg_resetPwd";
    public static final String geoSave = "GeoSave";
    public static final String deleteGeozone = "DeleteGeozone";
    public static final String addOrDeleteGeozoneAlarm = "AddOrDeleteGeozoneAlarm";
    public static final String saveGeoAlarmSet = "SaveGeoAlarmSet";
    public static final String getAppSet = "GetAppSet";
    public static final String setAppSet = "SetAppSet";
    public static final String setAppSetAll = "SetAppSetAll";
    public static final String deleteAlarms = "DeleteAlarms";
    public static final String getDeviceinfoDes = "GetDeviceinfoDes";
    public static final String sendRecordCommand = "SendRecordCommand";
    public static final String getDownloadWaypoint = "GetDownloadWaypoint";
    public static final String deleteRecord = "DeleteRecord";
    public static final String clearRecord = "ClearRecord";
    /**
     * The constant name is capitalised but the value is lower-case; the value getResult is what
     * matches the field and the method.
     */
    public static final String GetResult = "getResult";
    /**
     * The constant name differs from its value. Only the value getMailageFlagByMonth matches the
     * Type field and the builder method of that name.
     */
    public static final String getDeviceRouteDateMethodName = "getMailageFlagByMonth";
    public static final String GetFileList = "getFileList";
    public static final String SendCommand = "sendCommand";
    public static final String DeleteFiles = "deleteFiles";

    /**
     * The value matches the builder method getVideoplaybackFiles, but that method sends
     * queryVedioFiles as its method parameter. A constant value is therefore not always what goes
     * into the request map.
     */
    public static final String GetVideoplaybackFiles = "getVideoplaybackFiles";
    public static final String SendCarPass = "sendCarPass";
    public static final String GetGoogleKey = "getGoogleKey";
    public static final String GetQiLiuMultipleToken = "getQiLiuMultipleToken";
    public static final String SwitchLanguage = "switchLanguage";
    /**
     * 用户登入
     */
    public static final String login = "reg_login";
    public static final String AddChildAccount = "addChildAccount";
    public static final String sendEmailValidCode = "reg_sendEmailValidCode";
    public static final String registerEmailValid = "reg_registerEmailValid";
    public static final String resetPasswordForEmailUser = "reg_resetPasswordForEmailUser";
    /**
     * The trailing x is on the constant only; the value reg_oneStepRegister is what matches the
     * field and the builder.
     */
    public static final String oneStepRegisterx = "reg_oneStepRegister";

    /**
     * 发送图形验证码
     */
    public static final String getRegisterVerify = "reg_getRegisterVerify";
    /**
     * 校验图形验证码
     */
    public static final String checkVerifyCode = "reg_checkVerifyCode";

    /**
     * 设置密码
     */
    public static final String setPassword = "reg_setPassword";
    public static final String sendSmsVaidCode = "reg_sendSmsVaidCode";
    public static final String resetPassWord = "reg_resetPassWord";
    /**
     * 编辑用户信息
     */
    public static final String setUserInfo = "editUser";
    /**
     * 修改密码
     */
    public static final String editPassword = "EditPassword";
    /**
     * 我的服务商
     */
    public static final String getMyServiceProvider = "GetMyServiceProvider";
    /**
     * 意见反馈
     */
    public static final String addSuggestion = "AddSuggestion";
    /**
     * 绑定设备
     */
    public static final String bindDevice = "BindDevice";
    /**
     * 解绑设备
     */
    public static final String unbindDevice = "UnbindDevice";
    /**
     * 指令查询
     */
    public static final String queryInstructionLog = "QueryInstructionLog";
    /**
     * 指令取消
     */
    public static final String cancelInstruction = "CancelInstruction";
    public static final String fastSendIns = "FastSendIns";
    public static final String queryFastInstruction = "QueryFastInstruction";
    /**
     * 车辆列表
     */
    public static final String getCarList = "GetCarList";
    public static final String notifiy = "Notifiy";
    /**
     * 车辆的详情列表
     */
    public static final String getCarPage = "GetCarPage";
    /**
     * 车辆详情
     */
    public static final String getCarDetail = "GetCarDetail";
    /**
     * 设备详情
     */
    public static final String getDeviceInfo = "GetDeviceInfo";
    /**
     * 修改设备详情
     */
    public static final String updateDeviceInfo = "UpdateDeviceInfo";


    /**
     * 获取报警类型
     */
    public static final String getAlarmType = "GetAlarmType";
    /**
     * 设置报警信息
     */
    public static final String setAlarmType = "SetAlarmType";
    /**
     * 报警记录
     */
    public static final String getAlarmInfo = "GetAlarmInfo";
    /**
     * 获取配置信息
     */
    public static final String getConfigure = "GetConfigure";
    /**
     * 保存配置信息
     */
    public static final String setConfigure = "SetConfigure";
    /**
     * 设备转移
     */
    public static final String EquipmentTransfer = "equipmentTransfer";
    /**
     * 用于获取机构列表
     */
    public static final String getOrganize = "GetOrganize";
    /**
     * 根据机构id获取设备列表
     */
    public static final String getDeviceByOrgId = "GetDeviceByOrgId";
    /**
     * 获取设备列表
     */
    public static final String getOrgAndDevice = "GetOrgAndDevice";

    /**
     * Its builder sends the same method value as getOrganize, but also adds status and keyword.
     * Its reply is parsed as DevListData rather than as a list of Organize.
     */
    public static final String getOrganizeForDevList = "GetOrganizeForDevList";

    /**
     * Its builder sends getDevListByOrgId, and the reply is a list of Device rather than
     * OrganizeDetail.
     */
    public static final String getDeviceByOrgIdForDevList = "GetDeviceByOrgIdForDevList";
    /**
     * 获取最新一次位置信息
     */
    public static final String getLocation = "GetLocation";
    /**
     * 获取当前时间轨迹
     */
    public static final String trackByCurrentTime = "TrackByCurrentTime";
    /**
     * 根据时间段查询
     */
    public static final String segmentPage = "SegmentPage";
    /**
     * 获取当前天的轨迹信息
     */
    public static final String segmentByDay = "SegmentByDay";
    /**
     * 获取时间段内的路径
     */
    public static final String trackByTime = "TrackByTime";
    /**
     * 轨迹动画是否可以查看
     */
    public static final String queryLocusQueryRange = "QueryLocusQueryRange";
    /**
     * 停放点
     */
    public static final String getStopFlag = "GetStopFlag";
    /**
     * 电子围栏
     */
    public static final String getGeoSetInfo = "GetGeoSetInfo";

    /**
     * EnabledCarSettingStatus and EnabledCarSettingStatusx both lead to the directiveSetting
     * method. The x form adds a cameraType element, and both expect a String payload.
     */
    public static final String GetAlarmAndVideoStatus = "getAlarmAndVideoStatus";
    public static final String GetCarSettingStatus = "getCarSettingStatus";
    public static final String EnabledCarSettingStatus = "enabledCarSettingStatus";
    public static final String EnabledCarSettingStatusx = "enabledCarSettingStatusx";
    public static final String EnabledCarSettingStatusAssistance = "enabledCarSettingStatusAssistance";
    public static final String EnabledAlarmOrVideo = "enabledAlarmOrVideo";

    //用户权限
    public static final String GetUserAuthority = "getUserAuthority";
    /**
     * Written only by reg_login; it holds the language code sent on the last login built by this
     * instance.
     */
    private String vLanguage;
    /**
     * Reply types. Each anonymous TypeToken subclass keeps its generic argument at runtime, so
     * Gson can parse a PackageModel whose payload is UserInfo here. Fields declared with a raw
     * PackageModel give Gson no payload type. These are instance fields, so each ServiceApi builds
     * its own set.
     */
    public Type reg_login = new TypeToken<PackageModel<UserInfo>>() {
    }.getType();
    /**
     * Field initializers run in declaration order during construction, so this reads key FLAG,
     * default empty, exactly once per instance. A preference change made after the instance exists
     * is not seen by reg_login on that instance.
     */
    String savedLanguage = new SPUtil(MainApplication.context).getString("FLAG", "");
    public Type reg_sendEmailValidCode = new TypeToken<PackageModel>() {
    }.getType();

    public Type reg_registerEmailValid = new TypeToken<PackageModel>() {
    }.getType();
    public Type reg_resetPasswordForEmailUser = new TypeToken<PackageModel>() {
    }.getType();
    public Type reg_getRegisterVerify = new TypeToken<PackageModel>() {
    }.getType();
    public Type reg_checkVerifyCode = new TypeToken<PackageModel>() {
    }.getType();
    public Type reg_oneStepRegister = new TypeToken<PackageModel>() {
    }.getType();

    public Type reg_setPassword = new TypeToken<PackageModel>() {
    }.getType();
    public Type reg_sendSmsVaidCode = new TypeToken<PackageModel>() {
    }.getType();
    public Type reg_resetPassWord = new TypeToken<PackageModel>() {
    }.getType();
    public Type editUser = new TypeToken<PackageModel>() {
    }.getType();
    public Type EditPassword = new TypeToken<PackageModel>() {
    }.getType();
    /**
     * The payload is a list, so an empty provider list parses to an empty List, not to null.
     */
    public Type GetMyServiceProvider = new TypeToken<PackageModel<List<ServiceProvider>>>() {
    }.getType();
    public Type AddSuggestion = new TypeToken<PackageModel>() {
    }.getType();
    public Type BindDevice = new TypeToken<PackageModel>() {
    }.getType();
    public Type UnbindDevice = new TypeToken<PackageModel>() {
    }.getType();
    public Type QueryInstructionLog = new TypeToken<PackageModel<List<QueryInstructionLogResult>>>() {
    }.getType();
    public Type CancelInstruction = new TypeToken<PackageModel>() {
    }.getType();
    /**
     * FastSendIns, sendCommand, GetDeviceinfoDes and the enabledCarSettingStatus pair all expect a
     * plain String payload rather than an entity.
     */
    public Type FastSendIns = new TypeToken<PackageModel<String>>() {
    }.getType();
    public Type QueryFastInstruction = new TypeToken<PackageModel<QueryFastInstructionModel>>() {
    }.getType();
    public Type GetCarList = new TypeToken<PackageModel<List<Device>>>() {
    }.getType();
    public Type Notifiy = new TypeToken<PackageModel<NotifyInfo>>() {
    }.getType();


    public Type GetCarPage = new TypeToken<PackageModel<CarPageBean>>() {
    }.getType();
    public Type GetCarDetail = new TypeToken<PackageModel<DeviceDetail>>() {
    }.getType();
    public Type GetDeviceInfo = new TypeToken<PackageModel<DeviceInfoDetail>>() {
    }.getType();
    public Type UpdateDeviceInfo = new TypeToken<PackageModel>() {
    }.getType();
    public Type GetAlarmType = new TypeToken<PackageModel<List<AlarmTypeEntity>>>() {
    }.getType();
    public Type SetAlarmType = new TypeToken<PackageModel>() {
    }.getType();
    public Type GetAlarmInfo = new TypeToken<PackageModel<List<AlarmInfo>>>() {
    }.getType();
    public Type GetConfigure = new TypeToken<PackageModel<Configure>>() {
    }.getType();
    public Type SetConfigure = new TypeToken<PackageModel>() {
    }.getType();
    public Type equipmentTransfer = new TypeToken<PackageModel>() {
    }.getType();
    public Type GetOrganize = new TypeToken<PackageModel<List<Organize>>>() {
    }.getType();
    public Type GetDeviceByOrgId = new TypeToken<PackageModel<List<OrganizeDetail>>>() {
    }.getType();
    public Type GetOrgAndDevice = new TypeToken<PackageModel<List<Organize>>>() {
    }.getType();
    /**
     * Unlike GetOrganize, which shares its method value, this expects a single DevListData object.
     */
    public Type GetOrganizeForDevList = new TypeToken<PackageModel<DevListData>>() {
    }.getType();
    public Type GetDeviceByOrgIdForDevList = new TypeToken<PackageModel<List<Device>>>() {
    }.getType();
    public Type GetLocation = new TypeToken<PackageModel<DeviceLocation>>() {
    }.getType();
    /**
     * Same payload type as GetLocation: one DeviceLocation, not a list. TrackByTime, below,
     * instead yields a list of Track.
     */
    public Type TrackByCurrentTime = new TypeToken<PackageModel<DeviceLocation>>() {
    }.getType();

    public Type SegmentPage = new TypeToken<PackageModel<Segments>>() {
    }.getType();
    public Type SegmentByDay = new TypeToken<PackageModel<Segments>>() {
    }.getType();
    public Type TrackByTime = new TypeToken<PackageModel<List<Track>>>() {
    }.getType();
    public Type QueryLocusQueryRange = new TypeToken<PackageModel>() {
    }.getType();
    public Type GetStopFlag = new TypeToken<PackageModel<List<Track>>>() {
    }.getType();
    public Type GetGeoSetInfo = new TypeToken<PackageModel<List<GEOBean>>>() {
    }.getType();

    public Type addChildAccount = new TypeToken<PackageModel>() {
    }.getType();

    public Type getQiLiuMultipleToken = new TypeToken<PackageModel>() {
    }.getType();
    public Type reg_resetPwd = new TypeToken<PackageModel>() {
    }.getType();
    public Type GeoSave = new TypeToken<PackageModel>() {
    }.getType();
    public Type DeleteGeozone = new TypeToken<PackageModel>() {
    }.getType();
    public Type AddOrDeleteGeozoneAlarm = new TypeToken<PackageModel>() {
    }.getType();
    public Type SaveGeoAlarmSet = new TypeToken<PackageModel>() {
    }.getType();
    public Type GetAppSet = new TypeToken<PackageModel<List<AlarmReceiveEntity>>>() {
    }.getType();
    public Type SetAppSet = new TypeToken<PackageModel>() {
    }.getType();
    public Type SetAppSetAll = new TypeToken<PackageModel>() {
    }.getType();
    public Type DeleteAlarms = new TypeToken<PackageModel>() {
    }.getType();
    public Type GetDeviceinfoDes = new TypeToken<PackageModel<String>>() {
    }.getType();
    /**
     * The payload is a Long, parsed from a JSON number.
     */
    public Type SendRecordCommand = new TypeToken<PackageModel<Long>>() {
    }.getType();
    public Type GetDownloadWaypoint = new TypeToken<PackageModel<List<MessageEntity>>>() {
    }.getType();
    public Type DeleteRecord = new TypeToken<PackageModel>() {
    }.getType();
    public Type ClearRecord = new TypeToken<PackageModel>() {
    }.getType();

    public Type getMailageFlagByMonth = new TypeToken<PackageModel<List<DateBean>>>() {
    }.getType();

    /**
     * A nested generic; the MediaBean argument only survives to Gson because it sits inside the
     * TypeToken.
     */
    public Type getFileList = new TypeToken<PackageModel<MsgInfo<MediaBean>>>() {
    }.getType();
    public Type sendCommand = new TypeToken<PackageModel<String>>() {
    }.getType();
    public Type getResult = new TypeToken<PackageModel<ResultBean>>() {
    }.getType();
    public Type deleteFiles = new TypeToken<PackageModel<ResultBean>>() {
    }.getType();
    public Type getVideoplaybackFiles = new TypeToken<PackageModel<List<String>>>() {
    }.getType();
    public Type sendCarPass = new TypeToken<PackageModel<ResultBean>>() {
    }.getType();
    public Type getCarSettingStatus = new TypeToken<PackageModel<List<CarSettingStatusEntity>>>() {
    }.getType();
    public Type enabledCarSettingStatus = new TypeToken<PackageModel<String>>() {
    }.getType();
    public Type enabledCarSettingStatusx = new TypeToken<PackageModel<String>>() {
    }.getType();
    public Type enabledCarSettingStatusAssistance = new TypeToken<PackageModel<AlarmSettingStatusEntity>>() {
    }.getType();
    public Type getAlarmAndVideoStatus = new TypeToken<PackageModel<AlarmSettingStatusEntity>>() {
    }.getType();
    public Type enabledAlarmOrVideo = new TypeToken<PackageModel>() {
    }.getType();

    public Type getGoogleKey = new TypeToken<PackageModel>() {
    }.getType();
    public Type switchLanguage = new TypeToken<PackageModel>() {
    }.getType();
    public Type getUserAuthority = new TypeToken<PackageModel<UserAuthority>>() {
    }.getType();
    /**
     * The payload is a Boolean, so a JSON true or false lands as a boxed value.
     */
    public Type queryDataMigration = new TypeToken<PackageModel<Boolean>>() {
    }.getType();


    /**
     * 查询数据迁移
     */
    public static final String QueryDataMigration = "queryDataMigration";


    /**
     * Needs at least two elements: the account at index 0 and the password at index 1. A shorter
     * array throws ArrayIndexOutOfBoundsException before anything is returned.
     */
    public Bulider reg_login(String[] params) {
        // An empty saved value counts as unset. A saved value such as de is sent as-is.
        if (!savedLanguage.equals("")) {
            vLanguage = savedLanguage;
        } else {
            // Falls back to the language code of the app's current configuration locale. For
            // example, a device set to French with no saved flag sends fr.
            vLanguage = MainApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        }
        Bulider bulider = new Bulider();
        // The method value here is login, not the constant value reg_login. timeZones carries
        // Functions.getTimeZone() only when Constant.MAP_TYPE equals google, and otherwise an
        // empty string. Every value except method is URL-encoded, so a password such as a&b is
        // stored as a%26b.
        bulider.addParameter("method", "login")

                .addParameter("language", vLanguage)
                .addParameter("appType", "0")
                .addParameter("editionType", Constant.EDITION_TYPE)
                .addParameter("timeZones", Constant.MAP_TYPE.equals("google") ? Functions.getTimeZone() : "")
                .addParameter("account", params[0])
                .addParameter("password", params[1]);
        return bulider;
    }

    /**
     * 发送邮箱验证码
     *
     * @param params
     * @return
     */
    public Bulider reg_sendEmailValidCode(String[] params) {

        // Takes two elements, the email and then the validType, passed through in that order.
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "sendEmailValidCode")
                .addParameter("email", params[0])
                .addParameter("validType", params[1]);
        return bulider;
    }

    /**
     * 邮箱注册
     *
     * @param params
     * @return
     */
    public Bulider reg_registerEmailValid(String[] params) {

        Bulider bulider = new Bulider();
        // Takes three elements in the order email, validType, validCode.
        bulider.addParameter("method", "registerEmailValid")
                .addParameter("email", params[0])
                .addParameter("validType", params[1])
                .addParameter("validCode", params[2]);
        return bulider;
    }

    /**
     * 重置密码
     *
     * @param params
     * @return
     */
    public Bulider reg_resetPasswordForEmailUser(String[] params) {

        Bulider bulider = new Bulider();
        // Takes three elements in the order email, new password, validCode.
        bulider.addParameter("method", "resetPasswordForEmailUser")
                .addParameter("email", params[0])
                .addParameter("password", params[1])
                .addParameter("validCode", params[2]);
        return bulider;
    }

    /**
     * 发送验证码
     *
     * @param params
     * @return
     */
    public Bulider reg_getRegisterVerify(String[] params) {

        Bulider bulider = new Bulider();
        // The method value is registerValid; only the phone at index 0 is read.
        bulider.addParameter("method", "registerValid")
                .addParameter("phone", params[0]);
        return bulider;
    }

    /**
     * 校验验证码
     *
     * @param params
     * @return
     */
    public Bulider reg_checkVerifyCode(String[] params) {

        Bulider bulider = new Bulider();
        // Index 0 is validType, then phone, then code. The phone is not first here, unlike the
        // other registration calls.
        bulider.addParameter("method", "registerReview")
                .addParameter("validType", params[0])
                .addParameter("phone", params[1])
                .addParameter("validCode", params[2]);
        return bulider;
    }

    /**
     * 一步注册接口(带验证码)
     *
     * @param params
     * @return
     */
    public Bulider reg_oneStepRegister(String[] params) {

        Bulider bulider = new Bulider();
        // Takes four elements. Index 1 fills both phone and email, so a single account identifier
        // serves either key, and the password comes from index 3.
        bulider.addParameter("method", "oneStepRegister")
                .addParameter("validType", params[0])
                .addParameter("phone", params[1])
                .addParameter("validCode", params[2])
                .addParameter("email", params[1])
                .addParameter("password", params[3]);
        return bulider;
    }

    /**
     * 设置密码
     */
    public Bulider reg_setPassword(String[] params) {
        Bulider bulider = new Bulider();
        // The method value is registerPhone, not setPassword. It takes the phone and then the
        // password.
        bulider.addParameter("method", "registerPhone")
                .addParameter("phone", params[0])
                .addParameter("password", params[1]);
        return bulider;
    }

    public Bulider reg_sendSmsVaidCode(String[] params) {
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "sendSmsVaidCode")
                .addParameter("phone", params[0]);
        return bulider;
    }

    public Bulider reg_resetPassWord(String[] params) {
        Bulider bulider = new Bulider();
        // Takes three elements in the order phone, new password, code. The method value is
        // resetPassword, with a lower-case w.
        bulider.addParameter("method", "resetPassword")
                .addParameter("phone", params[0])
                .addParameter("password", params[1])
                .addParameter("validCode", params[2]);
        return bulider;
    }

    public Bulider editUser(String[] params) {
        Bulider bulider = new Bulider();
        // Takes four elements in the order userId, name, phone, email; each is encoded separately.
        bulider.addParameter("method", "editUser")
                .addParameter("userId", params[0])
                .addParameter("name", params[1])
                .addParameter("phone", params[2])
                .addParameter("email", params[3]);
        return bulider;
    }

    public Bulider EditPassword(String[] params) {
        Bulider bulider = new Bulider();
        // Identifies the user by phone at index 0, followed by the old and then the new password.
        bulider.addParameter("method", "editPassword")
                .addParameter("phone", params[0])
                .addParameter("oldPwd", params[1])
                .addParameter("newPwd", params[2]);
        return bulider;
    }

    public Bulider GetMyServiceProvider(String[] params) {
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "getMyServiceProvider")
                .addParameter("userId", params[0]);
        return bulider;
    }

    public Bulider AddSuggestion(String[] params) {
        Bulider bulider = new Bulider();
        // Reads indices 0 to 3. Index 2 fills both phone and email, and the name comes from index
        // 3.
        bulider.addParameter("method", "addSuggestion")
                .addParameter("type", params[0])
                .addParameter("content", params[1])
                .addParameter("phone", params[2])
                .addParameter("name", params[3])
                .addParameter("email", params[2]);
        return bulider;
    }

    public Bulider BindDevice(String[] params) {
        Bulider bulider = new Bulider();
        // Binding takes the imei and then the userId; unbinding takes only the imei, and its
        // method value is spelled unBindDevice.
        bulider.addParameter("method", "bindDevice")
                .addParameter("imei", params[0])
                .addParameter("userId", params[1]);
        return bulider;
    }

    public Bulider UnbindDevice(String[] params) {
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "unBindDevice")
                .addParameter("imei", params[0]);
        return bulider;
    }

    public Bulider QueryInstructionLog(String[] params) {
        Bulider bulider = new Bulider();
        // Takes five elements, all strings. Page number and size arrive already converted to text,
        // for example 1 and 20.
        bulider.addParameter("method", "queryInstructionLog")
                .addParameter("condition", params[0])
                .addParameter("isOffLine", params[1])
                .addParameter("isExecute", params[2])
                .addParameter("currentPage", params[3])
                .addParameter("pageSize", params[4]);
        return bulider;
    }

    public Bulider CancelInstruction(String[] params) {
        Bulider bulider = new Bulider();
        // Only the log id is sent; the reply type is a raw PackageModel.
        bulider.addParameter("method", "cancelInstruction")
                .addParameter("logId", params[0]);
        return bulider;
    }

    public Bulider FastSendIns(String[] params) {
        Bulider bulider = new Bulider();
        // Takes three elements in the order imei, insType, instructionName.
        bulider.addParameter("method", "fastSendIns")
                .addParameter("imei", params[0])
                .addParameter("insType", params[1])
                .addParameter("instructionName", params[2]);
        return bulider;
    }

    public Bulider QueryFastInstruction(String[] params) {
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "queryFastInstruction")
                .addParameter("imei", params[0]);
        return bulider;
    }

    public Bulider GetCarList(String[] params) {
        Bulider bulider = new Bulider();
        // Takes six elements: userId, then the north-east latitude and longitude, the south-west
        // latitude and longitude, and the zoom level. The keys go out spelled exactly as written,
        // including nothEastLat.
        bulider.addParameter("method", "getCarList")
                .addParameter("userId", params[0])
                .addParameter("nothEastLat", params[1])
                .addParameter("nothEastLng", params[2])
                .addParameter("southWestLat", params[3])
                .addParameter("southWestLng", params[4])
                .addParameter("zoomLevel", params[5]);
        return bulider;
    }

    public Bulider Notifiy(String[] params) {
        Bulider bulider = new Bulider();
        // Split into two statements instead of one chain. The effect is the same, because
        // addParameter changes the map and returns the same Bulider.
        bulider.addParameter("method", "notifiy");
        bulider.addParameter("language", params[0]);
        return bulider;
    }

    public Bulider GetCarPage(String[] params) {
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "getCarPage")
                .addParameter("userId", params[0])
                .addParameter("status", params[1])
                .addParameter("keyword", params[2]);
        return bulider;
    }

    public Bulider GetCarDetail(String[] params) {
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "getCarDetail")
                .addParameter("imei", params[0]);
        return bulider;
    }

    public Bulider GetDeviceInfo(String[] params) {
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "getDeviceInfo")
                .addParameter("imei", params[0]);
        return bulider;
    }

    public Bulider UpdateDeviceInfo(String[] params) {
        Bulider bulider = new Bulider();
        // Needs sixteen elements. A null at indices 1 to 15 is replaced by an empty string before
        // encoding, because URLEncoder.encode throws NullPointerException on null. The imei at
        // index 0 has no such guard.
        bulider.addParameter("method", "updateDeviceInfo")
                .addParameter("imei", params[0])
                .addParameter("deviceName", params[1] == null ? "" : params[1])
                .addParameter("vehicleNumber", params[2] == null ? "" : params[2])
                .addParameter("driverName", params[3] == null ? "" : params[3])
                .addParameter("driverPhone", params[4] == null ? "" : params[4])
                .addParameter("vehicleIcon", params[5] == null ? "" : params[5])
                .addParameter("sim", params[6] == null ? "" : params[6])
                .addParameter("vin", params[7] == null ? "" : params[7])
                .addParameter("vehicleBrand", params[8] == null ? "" : params[8])
                .addParameter("vehicleModel", params[9] == null ? "" : params[9])
                .addParameter("installTime", params[10] == null ? "" : params[10])
                .addParameter("installAddress", params[11] == null ? "" : params[11])
                .addParameter("installCompany", params[12] == null ? "" : params[12])
                .addParameter("installPosition", params[13] == null ? "" : params[13])
                .addParameter("installPersonnel", params[14] == null ? "" : params[14])
                .addParameter("installImage", params[15] == null ? "" : params[15]);
        return bulider;
    }

    public Bulider GetAlarmType(String[] params) {
        Bulider bulider = new Bulider();
        // params is never read, so an empty array is accepted. The map holds only ver and method.
        bulider.addParameter("method", "getAlarmType");
        return bulider;
    }

    public Bulider SetAlarmType(String[] params) {
        Bulider bulider = new Bulider();
        // Both values are logged at error level under the devlog tag before the map is built.
        // Index 0 and index 1 must therefore exist even before any parameter is added.
        Log.e("devlog", "---id---" + params[0]);
        Log.e("devlog", "---alarmConfig---" + params[1]);
        bulider.addParameter("method", "setAlarmType")
                .addParameter("id", params[0])
                .addParameter("alarmConfig", params[1]);
        return bulider;
    }

    public Bulider GetAlarmInfo(String[] params) {
        Bulider bulider = new Bulider();
        // Takes four elements in the order userId, pageNo, pageSize, keyword. An empty keyword is
        // sent as an empty string.
        bulider.addParameter("method", "getAlarmInfo")
                .addParameter("userId", params[0])
                .addParameter("pageNo", params[1])
                .addParameter("pageSize", params[2])
                .addParameter("keyword", params[3]);
        return bulider;
    }

    public Bulider GetConfigure(String[] params) {
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "getConfigure")
                .addParameter("userId", params[0]);
        return bulider;
    }

    public Bulider SetConfigure(String[] params) {
        Bulider bulider = new Bulider();
        // Takes ten elements in this exact order, from userId through isltAuto. language and
        // timeZones are taken from the array here, unlike login, which works them out itself.
        bulider.addParameter("method", "setConfigure")
                .addParameter("userId", params[0])
                .addParameter("message", params[1])
                .addParameter("dayall", params[2])
                .addParameter("startTime", params[3])
                .addParameter("endTime", params[4])
                .addParameter("sound", params[5])
                .addParameter("shock", params[6])
                .addParameter("language", params[7])
                .addParameter("timeZones", params[8])
                .addParameter("isltAuto", params[9]);
        return bulider;
    }

    public Bulider GetOrganize(String[] params) {
        Bulider bulider = new Bulider();
        // Sends only the userId; compare getOrganizeForDevList, which reuses this method value
        // with more keys.
        bulider.addParameter("method", "getOrganize")
                .addParameter("userId", params[0]);
        return bulider;
    }

    public Bulider GetDeviceByOrgId(String[] params) {
        Bulider bulider = new Bulider();
        // Takes one element, the organization id.
        bulider.addParameter("method", "getDeviceByOrgId")
                .addParameter("orgId", params[0]);
        return bulider;
    }

    public Bulider GetOrgAndDevice(String[] params) {
        Bulider bulider = new Bulider();
        // Takes the userId and a keyword; an empty keyword encodes to an empty string.
        bulider.addParameter("method", "getOrgAndDevice")
                .addParameter("userId", params[0])
                .addParameter("keyword", params[1]);
        return bulider;
    }

    public Bulider GetOrganizeForDevList(String[] params) {
        Bulider bulider = new Bulider();
        // Index 0 is status and index 1 is userId, the reverse of most calls, where userId comes
        // first.
        bulider.addParameter("method", "getOrganize")
                .addParameter("status", params[0])
                .addParameter("userId", params[1])
                .addParameter("keyword", params[2]);
        return bulider;
    }

    public Bulider GetDeviceByOrgIdForDevList(String[] params) {
        Bulider bulider = new Bulider();
        // Same status, userId order, with orgId at index 2.
        bulider.addParameter("method", "getDevListByOrgId")
                .addParameter("status", params[0])
                .addParameter("userId", params[1])
                .addParameter("orgId", params[2]);
        return bulider;
    }

    public Bulider GetLocation(String[] params) {
        Bulider bulider = new Bulider();
        // Takes four elements in the order userId, imei, startTime, endTime. The time strings are
        // encoded, so a space inside a timestamp becomes a plus sign.
        bulider.addParameter("method", "getLocation")
                .addParameter("userId", params[0])
                .addParameter("imei", params[1])
                .addParameter("startTime", params[2])
                .addParameter("endTime", params[3]);
        return bulider;
    }

    public Bulider TrackByCurrentTime(String[] params) {
        Bulider bulider = new Bulider();
        // Takes the imei, then a start and an end time; the reply is a single location.
        bulider.addParameter("method", "trackByCurrentTime")
                .addParameter("imei", params[0])
                .addParameter("startTime", params[1])
                .addParameter("endTime", params[2]);
        return bulider;
    }

    public Bulider SegmentPage(String[] params) {
        Bulider bulider = new Bulider();
        // Takes the imei and then the paging values, passed as strings.
        bulider.addParameter("method", "segmentPage")
                .addParameter("imei", params[0])
                .addParameter("pageNo", params[1])
                .addParameter("pageSize", params[2]);
        return bulider;
    }

    public Bulider SegmentByDay(String[] params) {
        Bulider bulider = new Bulider();
        // The day string is passed through as given, apart from URL encoding.
        bulider.addParameter("method", "segmentByDay")
                .addParameter("imei", params[0])
                .addParameter("day", params[1]);
        return bulider;
    }

    public Bulider TrackByTime(String[] params) {
        Bulider bulider = new Bulider();
        // Same three-element order as trackByCurrentTime, but the reply type is a list of Track.
        bulider.addParameter("method", "trackByTime")
                .addParameter("imei", params[0])
                .addParameter("startTime", params[1])
                .addParameter("endTime", params[2]);
        return bulider;
    }

    public Bulider QueryLocusQueryRange(String[] params) {
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "queryLocusQueryRange")
                .addParameter("imei", params[0]);
        return bulider;
    }

    public Bulider GetStopFlag(String[] params) {
        Bulider bulider = new Bulider();
        // Takes four elements; selectMap at index 3 is sent alongside the time window.
        bulider.addParameter("method", "getStopFlag")
                .addParameter("imei", params[0])
                .addParameter("startTime", params[1])
                .addParameter("endTime", params[2])
                .addParameter("selectMap", params[3]);
        return bulider;
    }

    public Bulider GetGeoSetInfo(String[] params) {
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "getGeoSetInfo")
                .addParameter("userId", params[0])
                .addParameter("imei", params[1]);
        return bulider;
    }

    public Bulider reg_resetPwd(String[] params) {
        Bulider bulider = new Bulider();
        // Overrides the default ver of 2 with 1. Takes the account and then the userId.
        bulider.addParameter("method", "resetPwd")
                .addParameter("ver", "1")
                .addParameter("account", params[0])
                .addParameter("userId", params[1]);
        return bulider;
    }

    public Bulider GeoSave(String[] params) {
        Bulider bulider = new Bulider();
        // Needs ten elements. geom and radius describe the shape, and geoId at index 8 identifies
        // which zone the call refers to.
        bulider.addParameter("method", "geoSave")
                .addParameter("userId", params[0])
                .addParameter("imei", params[1])
                .addParameter("geoname", params[2])
                .addParameter("mapType", params[3])
                .addParameter("geom", params[4])
                .addParameter("radius", params[5])
                .addParameter("status", params[6])
                .addParameter("scale", params[7])
                .addParameter("geoId", params[8])
                .addParameter("filterParameters", params[9]);
        return bulider;
    }

    public Bulider DeleteGeozone(String[] params) {
        Bulider bulider = new Bulider();
        // Only the zone id is sent.
        bulider.addParameter("method", "deleteGeozone")
                .addParameter("geoId", params[0]);
        return bulider;
    }

    public Bulider AddOrDeleteGeozoneAlarm(String[] params) {
        Bulider bulider = new Bulider();
        // Takes three elements in the order imei, geoId, status.
        bulider.addParameter("method", "addOrDeleteGeozoneAlarm")
                .addParameter("imei", params[0])
                .addParameter("geoId", params[1])
                .addParameter("status", params[2]);
        return bulider;
    }

    public Bulider SaveGeoAlarmSet(String[] params) {
        Bulider bulider = new Bulider();
        // filterParameters is at index 2 here, but at index 9 in GeoSave.
        bulider.addParameter("method", "saveGeoAlarmSet")
                .addParameter("imei", params[0])
                .addParameter("geoId", params[1])
                .addParameter("filterParameters", params[2])
                .addParameter("status", params[3]);
        return bulider;
    }

    public Bulider GetAppSet(String[] params) {
        Bulider bulider = new Bulider();
        // params is ignored, so the request carries only ver and method.
        bulider.addParameter("method", "getAppSet");
        return bulider;
    }

    public Bulider SetAppSet(String[] params) {
        Bulider bulider = new Bulider();
        // Takes three id values in the order id, parentId, configureId.
        bulider.addParameter("method", "setAppSet")
                .addParameter("id", params[0])
                .addParameter("parentId", params[1])
                .addParameter("configureId", params[2]);
        return bulider;
    }

    public Bulider SetAppSetAll(String[] params) {
        Bulider bulider = new Bulider();
        bulider.addParameter("method", "setAppSetAll")
                .addParameter("flag", params[0]);
        return bulider;
    }

    public Bulider DeleteAlarms(String[] params) {
        Bulider bulider = new Bulider();
        // Several alarm ids travel as one string at index 0; any separator they contain is
        // URL-encoded along with them.
        bulider.addParameter("method", "deleteAlarms")
                .addParameter("alarmIds", params[0])
                .addParameter("userId", params[1]);
        return bulider;
    }

    /**
     * A static helper that needs no instance. It joins the three values into a query string by
     * plain concatenation, with none of Bulider's URL encoding, so a value containing & or a space
     * goes in unchanged.
     */
    public static String getNewGongNengjieshao(String plat, String versionCode, String appName) {
        return "http://download.vendor.example/getVersion/?plat=" + plat + "&versionCode=" + versionCode + "&appName=" + appName;
    }

    /**
     * 获取车辆对应详细说明说明
     *
     * @param params IMEI号与validhour
     * @return
     */

    public Bulider GetDeviceinfoDes(String[] params) {
        Bulider bulider = new Bulider();
        // The method value is getDeviceinfoDesNew, while the constant and method name lack the New
        // suffix.
        bulider.addParameter("method", "getDeviceinfoDesNew")
                .addParameter("imei", params[0])
                .addParameter("validhour", params[1]);
        return bulider;
    }

    public Bulider SendRecordCommand(String[] params) {
        Bulider bulider = new Bulider();
        // Takes three elements; second at index 2 is a count passed as text.
        bulider.addParameter("method", "sendRecordCommand")
                .addParameter("userId", params[0])
                .addParameter("imei", params[1])
                .addParameter("second", params[2]);
        return bulider;
    }

    public Bulider GetDownloadWaypoint(String[] params) {
        Bulider bulider = new Bulider();
        // Uses the key deviceId rather than imei, followed by the paging values.
        bulider.addParameter("method", "getDownloadWaypoint")
                .addParameter("userId", params[0])
                .addParameter("deviceId", params[1])
                .addParameter("pageNo", params[2])
                .addParameter("pageSize", params[3]);
        return bulider;
    }

    public Bulider DeleteRecord(String[] params) {
        Bulider bulider = new Bulider();
        // All record keys are joined in a single keyArray string.
        bulider.addParameter("method", "deleteRecord")
                .addParameter("keyArray", params[0]);
        return bulider;
    }

    public Bulider ClearRecord(String[] params) {
        Bulider bulider = new Bulider();
        // Reuses the deleteRecord method with an empty keyArray plus an imei. Deleting chosen
        // records and clearing a device differ only in which keys are filled.
        bulider.addParameter("method", "deleteRecord")
                .addParameter("keyArray", "")
                .addParameter("imei", params[0]);
        return bulider;
    }

    /**
     * 查询当前月有轨迹信息的日期
     */

    public Bulider getMailageFlagByMonth(String[] params) {

        Bulider bulider = new Bulider();
        // The key imeis is plural and takes a single string; atMonth is passed as given.
        bulider.addParameter("method", "getMailageFlagByMonth")
                .addParameter("imeis", params[0])
                .addParameter("atMonth", params[1]);
        return bulider;
    }

    /**
     * 多媒体文件列表查询
     */

    public Bulider getFileList(String[] params) {
        Bulider bulider = new Bulider();
        // Putting ver to 1 replaces the 2 stored by the constructor. Since later puts win, setting
        // ver first still takes effect, and the other keys follow.
        bulider.addParameter("ver", "1").addParameter("method", "getFileList")
                .addParameter("userId", params[0])
                .addParameter("imei", params[1])
                .addParameter("shootType", params[2])
                .addParameter("pageNo", params[3])
                .addParameter("pageSize", params[4])
                .addParameter("createTime", params[5]);
        return bulider;
    }

    /**
     * 下发拍摄指令
     */

    public Bulider sendCommand(String[] params) {
        Bulider bulider = new Bulider();
        // Takes six elements in the order userId, imei, camera, shootType, shootTime, mcType.
        bulider.addParameter("ver", "1").addParameter("method", "sendCommand")
                .addParameter("userId", params[0])
                .addParameter("imei", params[1])
                .addParameter("camera", params[2])
                .addParameter("shootType", params[3])
                .addParameter("shootTime", params[4])
                .addParameter("mcType", params[5]);
        return bulider;
    }

    /**
     * 获取多媒体传照片后最新结果
     */


    public Bulider getResult(String[] params) {
        Bulider bulider = new Bulider();
        // Takes the id returned earlier, then the imei and camera; the reply parses as ResultBean.
        bulider.addParameter("ver", "1").addParameter("method", "getResult")
                .addParameter("id", params[0])
                .addParameter("imei", params[1])
                .addParameter("camera", params[2]);
        return bulider;
    }


    /**
     * 批量删除拍照多媒体数据
     */

    public Bulider deleteFiles(String[] params) {
        Bulider bulider = new Bulider();
        // Several file ids travel together in the ids string at index 2; shootType and camera
        // follow.
        bulider.addParameter("ver", "1").addParameter("method", "deleteFiles")
                .addParameter("userId", params[0])
                .addParameter("imei", params[1])
                .addParameter("ids", params[2])
                .addParameter("shootType", params[3])
                .addParameter("camera", params[4]);
        return bulider;
    }

    /**
     * 获取录像文件
     */
    public Bulider getVideoplaybackFiles(String[] params) {
        Bulider bulider = new Bulider();
        // The method value is queryVedioFiles; it takes only the imei and the camera.
        bulider.addParameter("ver", "1").addParameter("method", "queryVedioFiles")
                .addParameter("imei", params[0])
                .addParameter("camera", params[1]);
        return bulider;
    }

    /**
     * 通道指令下发
     *
     * @param params
     * @return
     */
    public Bulider sendCarPass(String[] params) {
        Bulider bulider = new Bulider();
        // The method value is commandChannel, and the command text goes under the key commd.
        bulider.addParameter("ver", "1").addParameter("method", "commandChannel")
                .addParameter("imei", params[0])
                .addParameter("commd", params[1]);
        return bulider;
    }

    /**
     * 获取车辆设定状态
     *
     * @param params
     * @return
     */
    public Bulider getCarSettingStatus(String[] params) {
        Bulider bulider = new Bulider();
        // The method value is queryDirectiveSetting, and the reply is a list of settings.
        bulider.addParameter("ver", "1").addParameter("method", "queryDirectiveSetting")
                .addParameter("imei", params[0])
                .addParameter("settingType", params[1]);
        return bulider;
    }

    /**
     * 指令下发开启车辆设置
     *
     * @param params
     * @return
     */
    public Bulider enabledCarSettingStatus(String[] params) {
        Bulider bulider = new Bulider();
        // The method value is directiveSetting, with three elements in the order imei,
        // settingType, settingProperty.
        bulider.addParameter("ver", "1").addParameter("method", "directiveSetting")
                .addParameter("imei", params[0])
                .addParameter("settingType", params[1])
                .addParameter("settingProperty", params[2]);
        return bulider;
    }

    /**
     * 指令下发开启车辆设置(带摄像头类型)
     *
     * @param params
     * @return
     */
    public Bulider enabledCarSettingStatusx(String[] params) {
        Bulider bulider = new Bulider();
        // Same method as enabledCarSettingStatus, with cameraType added from index 3, so the array
        // needs four elements.
        bulider.addParameter("ver", "1").addParameter("method", "directiveSetting")
                .addParameter("imei", params[0])
                .addParameter("settingType", params[1])
                .addParameter("settingProperty", params[2])
                .addParameter("cameraType", params[3]);
        return bulider;
    }


    /**
     * 更改车辆辅助功能状态
     *
     * @param params
     * @return
     */
    public Bulider enabledCarSettingStatusAssistance(String[] params) {
        Bulider bulider = new Bulider();
        // The method value is updateOpenFlag, and openFlag at index 1 carries the new state.
        bulider.addParameter("ver", "1").addParameter("method", "updateOpenFlag")
                .addParameter("imei", params[0])
                .addParameter("openFlag", params[1]);
        return bulider;
    }

    /**
     * 查询车辆报警及录像延时视频开启关闭状态
     *
     * @param params
     * @return
     */
    public Bulider getAlarmAndVideoStatus(String[] params) {
        Bulider bulider = new Bulider();
        // Only the imei is sent; the reply is an AlarmSettingStatusEntity.
        bulider.addParameter("ver", "1").addParameter("method", "getAlarmAndVideoStatus")
                .addParameter("imei", params[0]);
        return bulider;
    }

    /**
     * 开启关闭车辆报警及录像延时视频
     *
     * @param params
     * @return
     */
    public Bulider enabledAlarmOrVideo(String[] params) {
        Bulider bulider = new Bulider();
        // Takes three elements in the order imei, alarmType, enable.
        bulider.addParameter("ver", "1").addParameter("method", "enabledAlarmOrVideo")
                .addParameter("imei", params[0])
                .addParameter("alarmType", params[1])
                .addParameter("enable", params[2]);
        return bulider;
    }

    /**
     * 获取Google Key
     *
     * @param params
     * @return
     */
    public Bulider getGoogleKey(String[] params) {
        Bulider bulider = new Bulider();
        // The method value is the constant itself, so what is sent equals getGoogleKey. params is
        // not read.
        bulider.addParameter("ver", "1").addParameter("method", GetGoogleKey);
        return bulider;
    }

    public Bulider switchLanguage(String[] params) {
        Bulider bulider = new Bulider();
        // Sends the SwitchLanguage constant as the method value, with the language from index 0.
        bulider.addParameter("ver", "1").addParameter("method", SwitchLanguage)
                .addParameter("language", params[0]);
        return bulider;
    }



    /**
     * 获取用户权限
     *
     * @param params
     * @return
     */
    public Bulider getUserAuthority(String[] params) {
        Bulider bulider = new Bulider();
        // Setting ver to 2 repeats the constructor's default, so the map is unchanged by that
        // step.
        bulider.addParameter("ver", "2").addParameter("method", GetUserAuthority)
                .addParameter("userId", params[0]);
        return bulider;
    }

    /**
     * 查询数据迁移
     *
     * @param params
     * @return
     */
    public Bulider queryDataMigration(String[] params) {
        Bulider bulider = new Bulider();
        // Same shape as getUserAuthority: ver 2, the constant as the method value, and the userId.
        bulider.addParameter("ver", "2").addParameter("method", QueryDataMigration)
                .addParameter("userId", params[0]);
        return bulider;
    }

    /**
     * One Bulider is made per request. The ServiceApi methods fill it in a single chain and return
     * it, and the caller then reads the map.
     */
    public class Bulider {
        /**
         * Each key holds one value; adding an existing key again replaces the earlier value.
         */
        private Map<String, String> map;

        /**
         * Package-private, so outside the package a Bulider is only obtained through the
         * ServiceApi methods. The default parameter is seeded before any caller adds keys.
         */
        Bulider() {
            map = new HashMap<>();
            addCommonParameter();
        }

        private void addCommonParameter() {
            // Every map starts with ver set to 2. Calls that add ver 1 overwrite it, and calls
            // that add nothing keep 2.
            map.put("ver", "2");
        }

        /**
         * 添加参数
         */
        public Bulider addParameter(String param, String value) {
            // Keys containing the text method are stored raw; every other value goes through the
            // one-argument URLEncoder.encode, which uses the platform default charset. For
            // example, a b&c becomes a+b%26c. Any key that merely contains method as a substring
            // also skips encoding.
            if (!param.contains("method")) {
                map.put(param, URLEncoder.encode(value));
            } else {
                map.put(param, value);
            }
            return this;
        }

        /**
         * 添加map
         */
        public Bulider addParameterMap(Map m) {
            // Copies the given entries as they are, with no URL encoding, and overwrites
            // same-named keys, ver included. The raw Map type also lets non-String entries in.
            map.putAll(m);
            return this;
        }

        /**
         * 获取map
         */
        public Map getData() {
            // Returns the live internal map, not a copy, so a caller's edits change this Bulider's
            // contents.
            return map;
        }
    }
}
