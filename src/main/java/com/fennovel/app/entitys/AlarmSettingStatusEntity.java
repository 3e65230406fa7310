package com.fennovel.app.entitys;

/**
 * description: 闹铃设置开关状态的实体类
 */
public class AlarmSettingStatusEntity {
    /**
     * Switch values are 0 for off and 1 for on, as the field comments state; private fields go
     * through getters and setters, public ones are read directly.
     */
    private int uploadVideo;      //报警的上传视频总开关  0 关  1 开
    public int overSpeed;        //超速报警开关 0 关  1 开
    public int sos;              //紧急报警开关 0 关  1 开
    public int uploadSosVideo;   //是否紧急报警录像
    private int rearviewMirrorAlarm; // 后视镜报警
    private int geozoneAlarm;   // 电子围栏报警
    public int uploadGeoVideo;
    public int openFlag;         //打开人模块报警 0 关 1 开
    public int drive;           //打开疲劳驾驶报警 0 关 1 开
    public int geozoneAlarm_in;  //开关打开进电子围栏报警 0 关 1 开
    /**
     * Entry and exit geofence alarms are separate switches from geozoneAlarm.
     */
    public int geozoneAlarm_out;   //开关打开旨电子退出围栏报警 0 关 1 开
    public int uploadCrashVideo; //碰撞报警录像开关
    public int uploadAccelerationVideo; //急加速报警录像开关
    public int uploadDecelerationVideo; //急减速报警录像开关
    public int uploadSharpTurnVideo; //急转弯报警录像开关

    public int getUploadVideo() {
        return uploadVideo;
    }

    public void setUploadVideo(int uploadVideo) {
        this.uploadVideo = uploadVideo;
    }

    public int getRearviewMirrorAlarm() {
        return rearviewMirrorAlarm;
    }

    public void setRearviewMirrorAlarm(int rearviewMirrorAlarm) {
        this.rearviewMirrorAlarm = rearviewMirrorAlarm;
    }

    public int getGeozoneAlarm() {
        return geozoneAlarm;
    }

    public void setGeozoneAlarm(int geozoneAlarm) {
        this.geozoneAlarm = geozoneAlarm;
    }
}
