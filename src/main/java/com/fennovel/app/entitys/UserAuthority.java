/*
 * Account permission flags kept as strings, so a flag the reply leaves out is null rather than
 * false.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 账号权限（getUserAuthority），"1" 为有权限
 */
public class UserAuthority implements Serializable {
    public String appLogin;
    public String webLogin;
    public String isBatchSendIns;
    public String isBatchSendFM;
    public String updateDevFlag;
    public String appUpdateDevFlag;
}
