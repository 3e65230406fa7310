package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 设备
 */
public class Device implements Serializable {
    public String imei;
}
