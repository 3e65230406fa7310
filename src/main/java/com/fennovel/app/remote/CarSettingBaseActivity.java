/*
 * Drives a list of setting rows. onCreate reads the intent extras, builds a scrolling column and
 * lets the subclass add rows. load() then sends a status read when alarm or assistance rows exist,
 * plus one read per registered setting type. Each request() queues a Pending under its method
 * name; onEventMainThread matches a reply to a method by its flag and runs that method's oldest
 * Pending. Confirmed values sit in AlarmItem.confirmed, mAssistanceOn and mSettings, and views
 * return to them on failure. mUpdating is set while code changes views, so the listeners don't
 * send requests.
 */
package com.fennovel.app.remote;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmSettingStatusEntity;
import com.fennovel.app.entitys.CarSettingStatusEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 车辆设置各子页面（CarSettingActivity 打开，参数 "imei"、"hasFJc400sFlag"）的共同部分：一列开关/选项，
 * 打开时读取，改动立刻下发，失败时恢复到上次确认的值。三类项：
 * - 报警开关：getAlarmAndVideoStatus 读（AlarmSettingStatusEntity 的同名字段），enabledAlarmOrVideo(imei, 字段名, 0|1) 写；
 * - 远程协助开关：openFlag，enabledCarSettingStatusAssistance(imei, 0|1) 写；
 * - 设备设置：getCarSettingStatus(imei, 类型) 读，enabledCarSettingStatus(imei, 类型, "K=V,...") 写（该类型读到的
 *   全部属性一起发，没改的原样带回）；有摄像头属性的类型用 enabledCarSettingStatusx 带上 cameraType。
 */
public abstract class CarSettingBaseActivity extends BaseActivity {

    /**
     * String forms of on and off, sent in requests and compared against the values that are read.
     */
    static final String ON = "1";
    static final String OFF = "0";
    private static final String CALLER = "CarSettingBaseActivity.request";

    protected String mImei;
    protected String mHasFJc400sFlag;
    /**
     * The column every row goes into; subclasses add to it through the add* methods.
     */
    protected LinearLayout mContent;

    private final List<AlarmItem> mAlarmItems = new ArrayList<>();
    private CheckBox mAssistance;
    private boolean mAssistanceOn;
    /** 设备设置：类型 -> (属性 -> 已确认的值) */
    private final Map<String, Map<String, String>> mSettings = new LinkedHashMap<>();
    /**
     * Every setting row in creation order; refreshSettingViews walks this list.
     */
    private final List<SettingItem> mSettingItems = new ArrayList<>();
    /** 类型 -> 摄像头属性名（用 enabledCarSettingStatusx） */
    private final Map<String, String> mCameraProperty = new LinkedHashMap<>();
    /** 每个请求方法的未回复请求：回复时执行对应的成功/失败处理 */
    private final Map<String, Deque<Pending>> mPending = new LinkedHashMap<>();
    /**
     * Number of load requests still waiting for a reply; the loading dialog closes when it reaches
     * zero.
     */
    private int mLoading;
    /**
     * True while views are being set from code; every change listener returns early while it is
     * set.
     */
    private boolean mUpdating;

    /**
     * Runs once per request when its reply arrives. ok is true only for a success flag with code
     * 0.
     */
    private interface Pending {
        void done(boolean ok);
    }

    private static class AlarmItem {
        String alarmType;
        CheckBox box;
        /**
         * The last state the server confirmed; a failed write restores the switch to it.
         */
        boolean confirmed;
    }

    private static class SettingItem {
        String type;
        String property;
        CheckBox box;           // 开关
        RadioGroup group;       // 或选项
        /**
         * For a choice row, values[i] is sent when the radio button with id i + 1 is checked. For
         * a switch row it is null.
         */
        String[] values;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // buildRows and load both run later in this method and depend on these extras, so they are
        // read first.
        mImei = getIntent().getStringExtra("imei");
        mHasFJc400sFlag = getIntent().getStringExtra("hasFJc400sFlag");
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        ScrollView scroll = new ScrollView(this);
        mContent = RemoteUi.vertical(this);
        scroll.addView(mContent, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scroll);
        // The rows must exist before load(), because load() decides from them which status reads
        // to send.
        buildRows();
        load();
    }

    /** 子类在这里加各行 */
    protected abstract void buildRows();

    protected abstract String title();

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(title());
    }

    // ---- 各类行 ----

    protected CheckBox addAlarmSwitch(String label, String alarmType) {
        final AlarmItem item = new AlarmItem();
        item.alarmType = alarmType;
        item.box = RemoteUi.switchRow(this, mContent, label);
        item.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Skips changes made by setQuietly or refreshSettingViews, since those only mirror
                // server state.
                if (mUpdating) {
                    return;
                }
                // The switch shows the new state at once. If the write fails, it goes back to
                // item.confirmed without firing another request.
                request(new Pending() {
                    @Override
                    public void done(boolean ok) {
                        if (ok) {
                            item.confirmed = isChecked;
                        } else {
                            setQuietly(item.box, item.confirmed);
                        }
                    }
                }, "enabledAlarmOrVideo", mImei, item.alarmType, isChecked ? ON : OFF);
            }
        });
        mAlarmItems.add(item);
        return item.box;
    }

    protected CheckBox addAssistanceSwitch(String label) {
        mAssistance = RemoteUi.switchRow(this, mContent, label);
        mAssistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (mUpdating) {
                    return;
                }
                // Works like the alarm switch, with mAssistanceOn as the confirmed state.
                request(new Pending() {
                    @Override
                    public void done(boolean ok) {
                        if (ok) {
                            mAssistanceOn = isChecked;
                        } else {
                            setQuietly(mAssistance, mAssistanceOn);
                        }
                    }
                }, "enabledCarSettingStatusAssistance", mImei, isChecked ? ON : OFF);
            }
        });
        return mAssistance;
    }

    /** 设备设置里取值 "1"/"0" 的开关 */
    protected CheckBox addSettingSwitch(String label, String type, String property) {
        final SettingItem item = newSettingItem(type, property, null);
        item.box = RemoteUi.switchRow(this, mContent, label);
        item.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mUpdating) {
                    // Sends the type's whole property set with only this property changed.
                    saveSetting(item, isChecked ? ON : OFF);
                }
            }
        });
        return item.box;
    }

    /** 设备设置里几选一的项；values 为下发的值，labels 为显示的文字 */
    protected RadioGroup addSettingChoice(String label, String type, String property, String[] values, String[] labels) {
        final SettingItem item = newSettingItem(type, property, values);
        // The label row goes above the radio group, which follows on its own line.
        mContent.addView(RemoteUi.row(this, label, null), RemoteUi.matchWrap(this, 0));
        item.group = new RadioGroup(this);
        item.group.setOrientation(RadioGroup.HORIZONTAL);
        item.group.setBackgroundColor(0xFFFFFFFF);
        int p = RemoteUi.dp(this, 10);
        item.group.setPadding(p, 0, p, p);
        for (int i = 0; i < values.length; i++) {
            RadioButton rb = new RadioButton(this);
            // Ids start at 1 so that checkedId - 1 indexes values. clearCheck reports -1, which
            // the checkedId > 0 test below ignores.
            rb.setId(i + 1);
            rb.setText(labels[i]);
            item.group.addView(rb);
        }
        item.group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!mUpdating && checkedId > 0) {
                    saveSetting(item, item.values[checkedId - 1]);
                }
            }
        });
        mContent.addView(item.group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item.group;
    }

    /** 该类型下发时用 enabledCarSettingStatusx，cameraType 由 property 的值得出：out→1，in→2，其余→0 */
    protected void useCameraType(String type, String property) {
        // This only records the mapping; saveSetting checks it on every write for this type.
        mCameraProperty.put(type, property);
    }

    private SettingItem newSettingItem(String type, String property, String[] values) {
        SettingItem item = new SettingItem();
        item.type = type;
        item.property = property;
        item.values = values;
        mSettingItems.add(item);
        // Several rows can share a type, but each type is registered once, so load() sends one
        // read per type.
        if (!mSettings.containsKey(type)) {
            mSettings.put(type, new LinkedHashMap<String, String>());
        }
        return item;
    }

    // ---- 读取 ----

    private void load() {
        // Alarm switches and the assistance switch share one getAlarmAndVideoStatus read.
        if (!mAlarmItems.isEmpty() || mAssistance != null) {
            mLoading++;
            request(null, "getAlarmAndVideoStatus", mImei);
        }
        for (String type : mSettings.keySet()) {
            mLoading++;
            request(null, "getCarSettingStatus", mImei, type);
        }
        // No dialog is shown for a page without rows, because no reply would come to close it.
        if (mLoading > 0) {
            showProgressDialog(mLanguageUtil.getString("common_loading"), true);
        }
    }

    private void showAlarmStatus(AlarmSettingStatusEntity status) {
        for (AlarmItem item : mAlarmItems) {
            // Example: a field holding 1 becomes "1" and a checked box. A missing field gives
            // null, which becomes the string "null" and shows as off.
            item.confirmed = ON.equals(String.valueOf(readField(status, item.alarmType)));
            setQuietly(item.box, item.confirmed);
        }
        if (mAssistance != null) {
            mAssistanceOn = status.openFlag == 1;
            setQuietly(mAssistance, mAssistanceOn);
        }
    }

    /**
     * Returns null instead of throwing when the field does not exist or cannot be read.
     */
    private static Object readField(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    private void showSettings(List<CarSettingStatusEntity> list) {
        if (list == null) {
            return;
        }
        for (CarSettingStatusEntity e : list) {
            Map<String, String> props = mSettings.get(e.settingType);
            // Entries for types this page did not register, or without a property name, are
            // dropped. The first put of a property fixes its position in the LinkedHashMap, and
            // that is the order later writes send properties in.
            if (props != null && e.settingProperty != null) {
                props.put(e.settingProperty, e.settingValue);
            }
        }
        refreshSettingViews();
    }

    private void refreshSettingViews() {
        // mUpdating stays true through the loop, so the setChecked, clearCheck and check calls
        // here don't reach saveSetting.
        mUpdating = true;
        for (SettingItem item : mSettingItems) {
            // A property the server never returned gives null: a switch shows off and a choice
            // shows nothing checked.
            String value = mSettings.get(item.type).get(item.property);
            if (item.box != null) {
                item.box.setChecked(ON.equals(value));
            } else {
                item.group.clearCheck();
                for (int i = 0; i < item.values.length; i++) {
                    if (item.values[i].equals(value)) {
                        item.group.check(i + 1);
                    }
                }
            }
        }
        mUpdating = false;
    }

    // ---- 下发 ----

    private void saveSetting(final SettingItem item, String value) {
        // Works on a copy, so mSettings keeps the confirmed values until the reply comes back ok.
        Map<String, String> props = new LinkedHashMap<>(mSettings.get(item.type));
        props.put(item.property, value);
        // Example: confirmed {CRASH_LEN=10, CRASH_CAMERA=out, CRASH_SENSOR=1} with in picked
        // builds CRASH_LEN=10,CRASH_CAMERA=in,CRASH_SENSOR=1.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : props.entrySet()) {
            // Properties with a null value are left out of the string.
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        final Map<String, String> sent = props;
        Pending pending = new Pending() {
            @Override
            public void done(boolean ok) {
                if (ok) {
                    mSettings.get(item.type).putAll(sent);
                }
                // The views are refreshed on both outcomes. After success they match the new
                // values; after failure they go back to the confirmed ones.
                refreshSettingViews();
            }
        };
        String cameraProperty = mCameraProperty.get(item.type);
        if (cameraProperty != null) {
            String camera = props.get(cameraProperty);
            // cameraType follows the value being sent for the camera property. For example, in
            // gives "2", while all or a missing value gives "0".
            String cameraType = "out".equals(camera) ? "1" : "in".equals(camera) ? "2" : "0";
            request(pending, "enabledCarSettingStatusx", mImei, item.type, sb.toString(), cameraType);
        } else {
            request(pending, "enabledCarSettingStatus", mImei, item.type, sb.toString());
        }
    }

    /** 所有请求都从这里发，回复的 caller 都是 CALLER */
    private void request(Pending pending, String method, Object... args) {
        // One FIFO queue per method name. Each reply is matched to the oldest request of its
        // method, so replies for a method are taken to arrive in the order those requests were
        // sent.
        Deque<Pending> queue = mPending.get(method);
        if (queue == null) {
            queue = new ArrayDeque<>();
            mPending.put(method, queue);
        }
        // Load reads pass null and get a no-op, so every request still takes a queue slot and the
        // counts stay aligned.
        queue.add(pending != null ? pending : new Pending() {
            @Override
            public void done(boolean ok) {
            }
        });
        // Without a proxy, the entry just queued is taken back off the end and failed at once, so
        // no queue holds an entry that will never get a reply.
        if (mSProxy == null) {
            queue.pollLast().done(false);
            return;
        }
        mSProxy.Method(method, args);
    }

    private void setQuietly(CheckBox box, boolean checked) {
        // mUpdating is set around the change so that restoring a box does not send a new request.
        mUpdating = true;
        box.setChecked(checked);
        mUpdating = false;
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel model) {
        if (model.flag == null || !CALLER.equals(model.caller)) {
            return;
        }
        // Methods are tried in the order they were first requested. The first one whose success or
        // failure flag equals the reply's flag takes the reply, so at most one Pending runs per
        // reply.
        for (Map.Entry<String, Deque<Pending>> entry : mPending.entrySet()) {
            String method = entry.getKey();
            boolean success = model.flag.equals(C.message.getSuccessFlag(method));
            if (!success && !model.flag.equals(C.message.getFailureFlag(method))) {
                continue;
            }
            Pending pending = entry.getValue().poll();
            if (pending == null) {
                return;    // 不是本页面发的
            }
            // Load replies skip the success toast and count down mLoading.
            boolean loadRequest = "getAlarmAndVideoStatus".equals(method) || "getCarSettingStatus".equals(method);
            boolean ok = false;
            if (!success) {
                handlerFailureFlag(model);
            } else if (model.getCode() != 0) {
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            } else {
                ok = true;
                PackageModel pack = model.getData();
                // Data of an unexpected type still counts as ok but updates nothing.
                if ("getAlarmAndVideoStatus".equals(method) && pack != null && pack.data instanceof AlarmSettingStatusEntity) {
                    showAlarmStatus((AlarmSettingStatusEntity) pack.data);
                } else if ("getCarSettingStatus".equals(method) && pack != null && pack.data instanceof List) {
                    showSettings((List<CarSettingStatusEntity>) pack.data);
                } else if (!loadRequest) {
                    showToast(mLanguageUtil.getString("settiing_success"));
                }
            }
            pending.done(ok);
            if (loadRequest && --mLoading <= 0) {
                closeProgressDialog();
            }
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, then closes any loading dialog still open before the base teardown.
        EventBus.getDefault().unregister(this);
        closeProgressDialog();
        super.onDestroy();
    }
}
