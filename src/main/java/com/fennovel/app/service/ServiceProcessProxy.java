package com.fennovel.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.fennovel.app.MainApplication;
import com.fennovel.app.aidl.IAccessNetworksAidl;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面访问网络的代理：绑定 AssistProcessService（bindcode 0），把请求交给它。
 * Method("X", 参数...) 用 ServiceApi.X(String[]) 生成请求参数；结果由服务以 EventBus 发出，
 * caller 为 "调用类的简单类名.调用方法名"。服务连上之前的请求先排队，连上后依次发出。
 */
public class ServiceProcessProxy {

    public static final String ACTION = "com.fennovel.app.service.assistprocess";
    private static final String SERVICE_API = "com.fennovel.app.protocol.ServiceApi";

    private static ServiceProcessProxy mInstance;

    private IAccessNetworksAidl mService;
    private final List<Object[]> mPending = new ArrayList<>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IAccessNetworksAidl service = IAccessNetworksAidl.Stub.asInterface(binder);
            List<Object[]> pending;
            synchronized (ServiceProcessProxy.this) {
                mService = service;
                if (service == null) {
                    return;
                }
                pending = new ArrayList<>(mPending);
                mPending.clear();
            }
            for (Object[] call : pending) {
                send((String) call[0], (String) call[1], (Map) call[2]);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (ServiceProcessProxy.this) {
                mService = null;
            }
        }
    };

    private ServiceProcessProxy(Context context) throws Exception {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("assistprocess_bindcode", 0);
        if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            throw new Exception("AssistProcessService can't be bound");
        }
    }

    public static synchronized ServiceProcessProxy getInstance() throws Exception {
        if (mInstance == null) {
            mInstance = new ServiceProcessProxy(MainApplication.context);
        }
        return mInstance;
    }

    /** 调用 ServiceApi 中名为 methodName 的请求，params 依次为其参数 */
    public void Method(String methodName, Object... params) {
        String caller = getCaller();
        String[] args = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            args[i] = params[i] == null ? null : String.valueOf(params[i]);
        }
        Map map;
        try {
            Class<?> api = Class.forName(SERVICE_API);
            Object bulider = api.getMethod(methodName, String[].class).invoke(api.newInstance(), (Object) args);
            map = (Map) bulider.getClass().getMethod("getData").invoke(bulider);
        } catch (Exception e) {
            e.printStackTrace();
            EventBusModel model = new EventBusModel(C.message.getFailureFlag(methodName));
            model.caller = caller;
            model.isDataError = 1;
            EventBus.getDefault().post(model);
            return;
        }
        send(methodName, caller, map);
    }

    /** 请求参数已备好的调用（不经 ServiceApi）；参数值同 ServiceApi 的 Bulider 一样做 URL 编码 */
    public void connectMethod(String methodName, Map<String, String> params) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            map.put(entry.getKey(), URLEncoder.encode(String.valueOf(entry.getValue())));
        }
        send(methodName, getCaller(), map);
    }

    /** 以给定的 caller 重发请求 */
    public void connectMethod(String methodName, String caller, Map params) throws RemoteException {
        send(methodName, caller, params);
    }

    private void send(String methodName, String caller, Map map) {
        IAccessNetworksAidl service;
        synchronized (this) {
            service = mService;
            if (service == null) {
                mPending.add(new Object[]{methodName, caller, map});
                return;
            }
        }
        try {
            service.ConnectMethod(methodName, caller, map);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** 调用本代理的那一帧："简单类名.方法名" */
    static String getCaller() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String className = element.getClassName();
            if (className.equals(ServiceProcessProxy.class.getName()) || className.startsWith("java.lang.Thread")
                    || className.startsWith("dalvik.")) {
                continue;
            }
            return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName();
        }
        return "";
    }
}
