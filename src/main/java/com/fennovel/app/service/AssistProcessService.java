/*
 * Runs as a service that hands out one of two Binder interfaces, chosen by an intent extra: one
 * counts the regular files in a directory, the other forwards named network calls by reflection to
 * a handler on ConnectServiceImpl and reports each result as an EventBus event. Success events
 * carry the compressed body and a Type read from a same-named field of ServiceApi. Failures go
 * through doFailure, which either posts at once or parks the event in errorBusModels and starts a
 * ping probe whose result later posts the parked events with an error code. A 405 response posts
 * an auto-login event at most once per ten seconds and queues the call in mAllmethodList. A
 * watchdog thread, started ten seconds after onCreate, polls every two seconds and either restarts
 * AuxiliaryProcessService or kills this process, depending on the stored app status.
 */
package com.fennovel.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.aidl.IAccessNetworksAidl;
import com.fennovel.app.aidl.IAssistProcessAidl;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.NetworkUtils;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.common.greendao.DaoUtilsStore;
import com.fennovel.app.common.greendao.PingBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.utils.Constant;

import de.greenrobot.event.EventBus;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

public class AssistProcessService extends Service {

    public static final String ACTION = "com.fennovel.app.service.assistprocess";

    private IAccessNetworksAidl mIAccessNetworksAidl;
    public static final String TAG="Terran_A";
    @Override
    public void onCreate() {
        super.onCreate();
        // The first watchdog check waits ten seconds on a separate thread so onCreate returns at
        // once. checkProcessIsRun starts its own looping thread, so this thread ends right after
        // calling it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                    checkProcessIsRun();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.e(TAG, "---------onBind-------");
        // An extra of 0 gives the network forwarder. An extra of 1, a missing extra (-1) or any
        // other value gives the file counter. Each bind creates a new stub instance.
        int bindcode = intent.getIntExtra("assistprocess_bindcode", -1);
        switch (bindcode) {
            case 1:
                return new MyRemoteServiceImpl();
            case 0:
                return new AccessNetworkServiceImpl();
            default:
                return new MyRemoteServiceImpl();
        }
    }


    /**
     * Shared by every MyRemoteServiceImpl instance; each getFileCnt call resets it to 0 and it
     * keeps the last count afterwards.
     */
    private int fileCnt = 0;

    private class MyRemoteServiceImpl extends IAssistProcessAidl.Stub {
        @Override
        public int getFileCnt(String path) throws RemoteException {
            Log.e(TAG, "path: " + path);
            fileCnt = 0;
            File file = new File(path);
            // Returns 0 when the path does not exist or is not a directory, and when it cannot be
            // listed. Only direct regular files count, so a folder with two files and one
            // subfolder yields 2.
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null)
                    return 0;
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        fileCnt++;
                    }
                }
            }
            return fileCnt;
        }
    }

    private class AccessNetworkServiceImpl extends IAccessNetworksAidl.Stub {
        @Override
        public void ConnectMethod(String methodName, String caller, Map map) throws RemoteException {
            try {
                CallMethod(methodName, caller, map);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        public void CallMethod(final String methodName, final String caller, final Map map) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException {
            // Example: "regDynamicUrl" keeps "reg" after the first check, then becomes
            // "DynamicUrl".
            String handlerName = "reg";
            // The checks below run in order, and each later match overwrites handlerName. A name holding
            // both "fiel" and "Notifiy" ends up as "Notifiy". Anything matching none of them falls
            // back to "reg" or "connect", depending on whether it contains "reg".
            if (!methodName.contains("reg")) {
                handlerName = "connect";
            }
            if (methodName.contains("fiel")){
                handlerName = "fiel";
            }
            if(methodName.contains("DynamicUrl")){
                handlerName  = "DynamicUrl";
            }
            if(methodName.contains("addChildAccount")){
                handlerName = "addChildAccount";
            }

            if(methodName.contains("getQiLiuMultipleToken")){
                handlerName="getQiLiuMultipleToken";
            }
            if(methodName.contains("equipmentTransfer")){
                handlerName="equipmentTransfer";
            }
            if(methodName.contains("Notifiy")){
                handlerName="Notifiy";
            }
            Class connectClazz = Class.forName("com.fennovel.app.protocol.ConnectServiceImpl");
            final String method;
            // The "method" entry becomes methodApi on the failure paths; String.valueOf turns a
            // null value into the text "null".
            if (map.containsKey("method")) {
                method = String.valueOf(map.get("method"));
            } else {
                method = "";
            }
            // The handler on ConnectServiceImpl is looked up by name and must take (Map,
            // rx.Observer). An unknown handlerName throws NoSuchMethodException, which ConnectMethod only
            // prints, so the caller gets no failure event.
            Method m = connectClazz.getMethod(handlerName, Map.class, Observer.class);
            // The offline check runs after the reflective lookup, so a bad handlerName still throws even
            // when there is no network. When offline, only the "method" entry from the map is
            // passed on as methodApi.
            if (!isConnected()) {
                doFailure(methodName, caller, "", method);
                return;
            }
            // A new ConnectServiceImpl is built through its no-argument constructor on every call,
            // and results come back through this rx.Observer, whose onCompleted does nothing.
            m.invoke(connectClazz.newInstance(), map, new Observer<ResponseBody>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // Transport errors pass the exception message with an empty methodApi, so a
                    // ping record started from this path stores an empty method.
                    doFailure(methodName, caller, e.getMessage(), "");
                }

                @Override
                public void onNext(ResponseBody value) {
                    try {
                        // The body is read once and then both parsed and compressed. A JSON body
                        // without "code" yields 0 and a non-JSON body leaves -1; both take the
                        // success branch.
                        String body = value.string();
                        int code = -1;
                        try {
                            JSONObject json = new JSONObject(body);
                            code = json.optInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String compress = ZipUtils.compress(body);
                        Class serviceApiClazz = Class.forName("com.fennovel.app.protocol.ServiceApi");
                        // The ServiceApi field named exactly like methodName is looked up before
                        // the 405 check, so a missing field sends even a 405 response to doFailure
                        // as a data failure.
                        Field field = serviceApiClazz.getDeclaredField(methodName);
                        Object serviceApi = serviceApiClazz.newInstance();
                        if (code == 405) {//token失效 补登
                           // The auto-login event is posted only if more than 10000 ms have passed
                           // since the last one. For example, two 405s three seconds apart post
                           // one event, yet both calls are queued because isAutoLogining is
                           // already true.
                           if(System.currentTimeMillis() - autoLoginTime> 10000){
                               isAutoLogining=true;
                               autoLoginTime=System.currentTimeMillis();
                               EventBusModel autoLoginModel = new EventBusModel<>("autoLogin");
                               EventBus.getDefault().post(autoLoginModel);
                           }


                            // While the static isAutoLogining flag is true, every 405 call is
                            // stored with the keys methodname, caller and parameter instead of
                            // failing. The cast requires map to be a HashMap; any other Map type
                            // throws ClassCastException, which the final catch reports as a data
                            // failure.
                            if(isAutoLogining){

                                Map<String,Object> pendingCall = new HashMap<>();
                                pendingCall.put("methodname",methodName);
                                pendingCall.put("caller",caller);
                                pendingCall.put("parameter", (HashMap)map);
                                mAllmethodList.add(pendingCall);

                            }else{
                                doFailure(methodName, caller, "405", method);
                                Log.d("jimilog", "jimilog AssistProcessService 405 12112121212111221 methodName=" + methodName);
                            }

                        }  else {
                            // The count is loaded from stored ping records only while it is still
                            // -1. After that, insertData and the suggestion decrement below keep
                            // it current.
                            if (DaoUtilsStore.getInstance().getPingBeanUtils().queryAll() != null && pingErrorDataCount == -1) {
                                pingErrorDataCount = DaoUtilsStore.getInstance().getPingBeanUtils().queryAll().size();
                            }
                            // A success resets the probe: ping state becomes 2, the interval timer
                            // is stopped, pingNum returns to 0, and this caller's parked error is
                            // disarmed so a later handlerErrorBusModels does not repost it.
                            setIsPingNetwork(2);//请求正常，ping设置为2
                            stopDisposable();
                            setPingNum(0);
                            updateErrorBusModels(caller);
                            EventBusModel model = new EventBusModel<>(C.message.getSuccessFlag(methodName));
                            model.caller = caller;
                            model.request = map;
                            model.json = compress;
                            // cls is the value of the ServiceApi field named methodName, cast to
                            // Type, and goes out with the compressed json.
                            model.cls = (Type) field.get(serviceApi);
                            EventBus.getDefault().post(model);
                            // A successful suggestion upload subtracts UPLOAD_ADD_SUGGESTION (2).
                            // For example, 5 stored records become 3, which is still at least 2,
                            // so handlerPingData can still be posted.
                            if ("MainActivity.reqAddSuggestion".equalsIgnoreCase(caller)) {
                                pingErrorDataCount = pingErrorDataCount - UPLOAD_ADD_SUGGESTION;
                            }
                            if (pingErrorDataCount >= UPLOAD_ADD_SUGGESTION) {
                                // Type 0 gates the event and is switched to 1 first, so later
                                // successes do not post it again until the type is set back to 0.
                                // doFailure does that for the suggestion caller.
                                if (DaoUtilsStore.getInstance().getType() == 0) {
                                    DaoUtilsStore.getInstance().setType(1);
                                    EventBus.getDefault().post(new EventBusModel("handlerPingData"));
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Every exception branch passes the same message text, which doFailure
                        // matches to set isDataError to 1.
                        doFailure(methodName, caller, "\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\u6570\u636e", method);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\u6570\u636e", method);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\u6570\u636e", method);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\u6570\u636e", method);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\u6570\u636e", method);
                    } catch(Exception e){
                        e.printStackTrace();
                        doFailure(methodName, caller, "\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\u6570\u636e", method);
                    }
                }
            });

        }
    }

    /**
     * Static, so it is shared across the process. This class only adds the calls that arrive
     * during auto-login.
     */
    public static List<Map<String,Object>> mAllmethodList = new ArrayList<>();
    public static boolean isAutoLogining=false;

    /**
     * Time in milliseconds of the last posted auto-login event; 0 lets the first 405 post one
     * immediately.
     */
    public static long autoLoginTime=0;

    /**
     * Routes a failure by caller and code. The suggestion caller posts nothing and only resets the
     * ping-data type to 0 unless it is 2. The data-failure text, "405", "400" and "1000" post at
     * once with isDataError 1, 0, 4 and 3. Any other code, including an empty one, is parked and
     * starts a probe. The exception is HomeFragment.getCarList once a probe has set isDataError
     * non-zero: it then posts at once carrying that code.
     */
    private void doFailure(String methodName, String caller, String jsons, String methodApi) {
        if ("MainActivity.reqAddSuggestion".equalsIgnoreCase(caller)) {
            if (DaoUtilsStore.getInstance().getType() != 2) {
                DaoUtilsStore.getInstance().setType(0);
            }
            return;
        }
        EventBusModel model = new EventBusModel(C.message.getFailureFlag(methodName));
        model.caller = caller;
        model.json = jsons;
        model.methodApi = methodApi;
        // Every failure event declares PackageModel as its type.
        model.cls = new TypeToken<PackageModel>() {
        }.getType();
        // isSend marks the model as pending, so a parked copy is posted when the next probe
        // finishes.
        model.isSend = true;
        if (!TextUtils.isEmpty(jsons) && jsons.equalsIgnoreCase("\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\u6570\u636e")) {
            model.isDataError = 1;
            EventBus.getDefault().post(model);
        } else if (!TextUtils.isEmpty(jsons) && jsons.equalsIgnoreCase("405")) {
            //405  token失效
            model.isDataError = 0;
            EventBus.getDefault().post(model);
        } else if (!TextUtils.isEmpty(jsons) && jsons.equalsIgnoreCase("400")) {
            model.isDataError = 4;
            EventBus.getDefault().post(model);
        } else if (!TextUtils.isEmpty(jsons) && jsons.equalsIgnoreCase("1000")) {
            model.isDataError = 3;
            EventBus.getDefault().post(model);

        } else {
            // Code "800" records methodApi as networkCode and then follows the normal parked path.
            if (!TextUtils.isEmpty(jsons) && jsons.equalsIgnoreCase("800")) {
                model.networkCode = methodApi;
            }
            //若不是数据为0的情况
            if (isDataError == 0 || !"HomeFragment.getCarList".equalsIgnoreCase(caller)) {
                notifyErrorBusModels(model);
                // A ping state of 1 suppresses starting a probe. Success sets the state to 2,
                // which allows it.
                if (getIsPingNetwork() != 1) {
                    startPingDisposable(methodApi);
                }

            } else {
                model.isDataError = isDataError;
                EventBus.getDefault().post(model);
            }
        }


    }

    /**
     * Created lazily. It holds one model per caller, compared case-insensitively, and is only
     * touched inside synchronized methods.
     */
    private ArrayList<EventBusModel> errorBusModels;

    /**
     * Starts at 0; each successful response sets it to 2.
     */
    private int isPingNetwork;

    /**
     * The last probe code (5 or 2), set only when parked models exist; while it is 0, getCarList
     * failures are parked like any other.
     */
    private int isDataError;


    private synchronized void notifyErrorBusModels(EventBusModel model) {
        if (errorBusModels == null) {

            errorBusModels = new ArrayList<>();
        }
        boolean isexist = false;
        for (EventBusModel busModel : errorBusModels) {
            // An existing entry for the same caller is re-armed rather than replaced, so it keeps
            // its first methodName, json and methodApi.
            if (busModel.caller.equalsIgnoreCase(model.caller)) {
                isexist = true;
                busModel.isSend = true;
                break;
            }

        }
        if (!isexist) {
            errorBusModels.add(model);
        }
    }

    public synchronized void updateErrorBusModels(String caller) {
        if (errorBusModels == null || errorBusModels.size() == 0)
            return;
        for (EventBusModel busModel : errorBusModels) {
            if (busModel.caller.equalsIgnoreCase(caller)) {
                busModel.isSend = false;
                break;
            }
        }
    }

    /**
     * Posts each pending model with the given code and then disarms all of them, so every failure
     * is announced once per probe. The code is also stored for doFailure.
     */
    public synchronized void handlerErrorBusModels(int dataErrorCode) {

        if (errorBusModels == null || errorBusModels.size() == 0)
            return;
        isDataError = dataErrorCode;
        for (EventBusModel busModel : errorBusModels) {
            if (busModel.isSend) {
                busModel.isDataError = dataErrorCode;
                EventBus.getDefault().post(busModel);
            }
            busModel.isSend = false;
        }

    }

    private Disposable disposable;
    /**
     * Limits each arming of the probe to one ping round.
     */
    private static final int PING_NUM = 1;
    private int pingNum = 0;
    public static final int UPLOAD_ADD_SUGGESTION = 2;// 上传反馈信息条数
    private int pingErrorDataCount = -1;

    /**
     * Starts a 1200 ms interval on the io scheduler only when none is active. Each tick raises
     * pingNum and pings only while pingNum is at most 1, so later ticks just count until a success
     * disposes the timer. Resetting pingNum here also lets an already running interval ping once
     * more on its next tick, so each new failure re-arms a single probe.
     */
    public synchronized void startPingDisposable(final String methodApi) {
        if (getPingNum() >= PING_NUM) {
            setPingNum(0);
        }
        if (disposable == null || disposable.isDisposed()) {
            disposable = Flowable.interval(1200L, TimeUnit.MILLISECONDS)
                    .onBackpressureBuffer()
                    .observeOn(Schedulers.io())
                    .doOnNext(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            increasePingNum();
                            if (getPingNum() <= PING_NUM) {

                                // Both results are pinged on the io thread; only the API host
                                // result decides the code, and both are stored.
                                NetworkUtils.CommandResult result = NetworkUtils.isAvailableByPing(Constant.API_HOST);
                                NetworkUtils.CommandResult result2 = NetworkUtils.isAvailableByPing("www.google.com");
                                // Each ping reply line contains "time=", so the count is the
                                // number of replies. For example, 3 replies is fewer than 5 and
                                // reports code 5; 5 or more replies report 2.
                                int time = appearNumber(result.successMsg, "time=");
                                Log.e("MainActivity", "出现的次数：" + time);
                                if (time < 5) {
                                    handlerErrorBusModels(5);
                                } else {
                                    handlerErrorBusModels(2);
                                }
                                // Ping records are stored unless the data type is 2.
                                if (DaoUtilsStore.getInstance().getType() != 2) {
                                    insertData(result2.successMsg, result.successMsg, methodApi);
                                }
                            }
                        }
                    }).subscribe();
        }
    }

    /**
     * findText is compiled as a regular expression and matches are counted without overlap. For
     * example, "time=1 time=2" gives 2. A null or empty source gives 0.
     */
    public static int appearNumber(String srcText, String findText) {
        if (TextUtils.isEmpty(srcText))
            return 0;
        int count = 0;
        Pattern p = Pattern.compile(findText);
        Matcher m = p.matcher(srcText);
        while (m.find()) {
            count++;
        }
        return count;

    }

    /**
     * Stores both ping outputs with the method, then sets pingErrorDataCount to the total number
     * of stored rows, which success compares with UPLOAD_ADD_SUGGESTION.
     */
    private synchronized void insertData(String result2, String result, String methodApi) {
        PingBean bean = new PingBean();
        bean.setGoogleStatus(result2);
        bean.setTrackSolidStatus(result);
        bean.setMethod(methodApi);
        DaoUtilsStore.getInstance().getPingBeanUtils().insert(bean);
        pingErrorDataCount = DaoUtilsStore.getInstance().getPingBeanUtils().queryAll().size();
    }

    /**
     * Clearing the field makes the next startPingDisposable create a fresh interval.
     */
    private synchronized void stopDisposable() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }


    /**
     * Synchronized because binder threads and the io scheduler both read and write these values.
     */
    public synchronized int getIsPingNetwork() {
        return isPingNetwork;
    }

    public synchronized void setIsPingNetwork(int isPingNetwork) {
        this.isPingNetwork = isPingNetwork;
    }

    public synchronized void setPingNum(int num) {
        this.pingNum = num;
    }

    public synchronized void increasePingNum() {
        pingNum++;
    }

    public synchronized int getPingNum() {
        return pingNum;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposing stops the ping interval so no ticks run after destruction.
        stopDisposable();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Uses the application context; having no active network counts as offline.
     */
    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Loops every two seconds on its own thread. When the stored status is true and the main
     * process is active, it starts AuxiliaryProcessService by action and package if that service
     * is not running. When the status is false, it kills this process. A true status with a
     * background main process does nothing.
     */
    private void checkProcessIsRun(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(2000);
                        if(SharedPre.getInstance(AssistProcessService.this).getAppstatus()&& checkMainprocessIsRun() ){
                            if(!isServiceWork(AssistProcessService.this,"com.fennovel.app.service.AuxiliaryProcessService")){
                                Intent intent = new Intent();
                                intent.setAction(AuxiliaryProcessService.ACTION);
                                intent.setPackage(getPackageName());
                                startService(intent);
                            }
                        }else if(!SharedPre.getInstance(AssistProcessService.this).getAppstatus()){
                            // 应用状态已释放，结束本进程
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Finds the process whose name equals the package name and stops at the first match. It
     * returns true only for foreground, service or visible importance.
     */
    public boolean checkMainprocessIsRun(){
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> info = activityManager.getRunningAppProcesses();
        //遍历判断
        for (ActivityManager.RunningAppProcessInfo app : info) {
            if (app.processName.equals(getPackageName())) {
                //判断主进程是否处于前台、可见或服务状态
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                        app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE ||
                        app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Compares class names exactly against at most 100 running services.
     */
    public boolean isServiceWork(Context context, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String className = myList.get(i).service.getClassName();
            if (className.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

}
