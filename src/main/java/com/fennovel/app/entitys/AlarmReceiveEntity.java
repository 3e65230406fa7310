/*
 * Holds one alarm-receive setting. Only configureId, appConfig and flag can be changed after the
 * fields are filled, and values are compared as strings.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 报警接收设置的一项（GetAppSet）。appConfig 为 "1" 表示接收。
 */
public class AlarmReceiveEntity implements Serializable {
    /**
     * No field has a default, so any field the reply leaves out reads as null.
     */
    private String id;
    private String parentId;
    private String name;
    private String configureId;
    private String appConfig;
    private String flag;

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getConfigureId() {
        return configureId;
    }

    public void setConfigureId(String configureId) {
        this.configureId = configureId;
    }

    public String getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(String appConfig) {
        this.appConfig = appConfig;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
