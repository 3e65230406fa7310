package com.fennovel.app.common.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class PingBean {
    @Id(autoincrement = true)
    private Long id;
    private String method;//请求方法
    private String googleStatus;//google服务器状态
    private String client="android";//设备
    private String trackSolidStatus;//平台服务状态  //1：成功
    @Generated(hash = 1603118147)
    public PingBean(Long id, String method, String googleStatus, String client,
            String trackSolidStatus) {
        this.id = id;
        this.method = method;
        this.googleStatus = googleStatus;
        this.client = client;
        this.trackSolidStatus = trackSolidStatus;
    }
    @Generated(hash = 1966406762)
    public PingBean() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getMethod() {
        return this.method;
    }
    public void setMethod(String method) {
        this.method = method;
    }
    public String getGoogleStatus() {
        return this.googleStatus;
    }
    public void setGoogleStatus(String googleStatus) {
        this.googleStatus = googleStatus;
    }
    public String getClient() {
        return this.client;
    }
    public void setClient(String client) {
        this.client = client;
    }
    public String getTrackSolidStatus() {
        return this.trackSolidStatus;
    }
    public void setTrackSolidStatus(String trackSolidStatus) {
        this.trackSolidStatus = trackSolidStatus;
    }

}
