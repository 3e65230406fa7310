/*
 * Carries the editable fields of a device profile, such as driver, vehicle, SIM and install
 * details, as one Serializable object. Some fields are private with getter and setter pairs, while
 * others are public and set directly. vin and installTime start as empty strings, so they are not
 * null on a new object unless reassigned.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.ArrayList;

public class EditBean implements Serializable {
    private String driverPhone;
    private String driverName;
    private String vehicleNumber;
    private String deviceName;
    /**
     * Holds IconBean entries and stays null until setAllIcon assigns a list; the setter stores the
     * given list itself rather than a copy.
     */
    private ArrayList<IconBean> allIcon;
    private String sim;
    public String vehicleBrand;
    public String vehicleModel;
    public String installPersonnel;//安装人员
    public String installCompany;//安装公司
    public String installAddress;//安装地点
    public String installPosition;//设备安装位置
    private String icon;//图片基本64编码
    public String vin="";       //vin
    public String installTime="";   //安装时间
    public String installImage;  //  安装照片 路径


    public ArrayList<IconBean> getAllIcon() {
        return allIcon;
    }

    public void setAllIcon(ArrayList<IconBean> allIcon) {
        this.allIcon = allIcon;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
