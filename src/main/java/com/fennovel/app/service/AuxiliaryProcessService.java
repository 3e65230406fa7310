package com.fennovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * AssistProcessService 的守护伙伴：被它按 action 拉起（见其 checkProcessIsRun），
 * 每次启动时确保 AssistProcessService 在运行，并在被系统回收后重新启动。
 */
public class AuxiliaryProcessService extends Service {

    public static final String ACTION = "com.fennovel.app.service.auxiliaryprocess";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent assist = new Intent(AssistProcessService.ACTION);
        assist.setPackage(getPackageName());
        startService(assist);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
