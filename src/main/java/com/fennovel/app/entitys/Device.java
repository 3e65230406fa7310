package com.fennovel.app.entitys;

import com.fennovel.app.common.CommUtil;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.inft.MyMarker;

import java.io.Serializable;

/**
 * 设备（GetCarList / GetDeviceByOrgIdForDevList 列表项）。
 * Fields the screens dereference without a null check start as "" or a neutral flag, so a reply
 * that leaves them out does not crash the list or the map.
 */
public class Device implements Serializable {
    public String imei;
    public String deviceName;
    public String iccid;
    public String icon = "";
    public String mcType = "";  //musk设备id
    /** 0 离线, 1 静止, 2 在线(运动) */
    public String status = "";
    public String idling;
    public String speedType = "3";
    public String activationFlag = "0";
    public String expireFlag = "0";
    public String shutDownStatus = "";   // "DISABLE" 停用
    public String antebao = "0";         // 1 安特宝卡
    public String recordFlag = "0";
    public String consoleFlag;
    public String showSetting;
    public String isBind;
    public String isSetTime = "";
    public String isBatchSendIns;
    public String hasCamera;
    public String cameraSwitch;
    public String hasFJc400sFlag;
    public String tripFlag = "";
    public String isAdas;
    public String dmsFlag;

    public String lat = "";
    public String lng = "";
    public String locDesc = "";
    public String direction = "0";

    /**
     * Map objects are client-side only: transient keeps them out of Bundles and Gson.
     */
    public transient MyLatLng latLng;
    public transient MyMarker marker;

    /**
     * Empty or null counts as false.
     */
    public boolean getIsBatchSendIns() {
        if (isBatchSendIns == null || isBatchSendIns.isEmpty()) {
            return false;
        }
        // Only "1" after trimming counts as true: " 1" gives true, "2" gives false.
        return "1".equals(isBatchSendIns.trim());
    }

    /**
     * Returns 0 when lat is null or cannot be parsed.
     */
    public double latitudeAsDouble() {
        try {
            // Double.parseDouble throws on null as well as on bad text, and both cases return 0.
            return Double.parseDouble(lat);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Follows the same rule as latitudeAsDouble.
     */
    public double longitudeAsDouble() {
        try {
            return Double.parseDouble(lng);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Null when either axis is 0 (no position).
     */
    public MyLatLng getMyLatLng() {
        if (longitudeAsDouble() == 0 || latitudeAsDouble() == 0) return null;
        return CommUtil.getMapFactoryInstance().buildMyLatLng(latitudeAsDouble(), longitudeAsDouble());
    }

    //车辆方向
    public int getDirection() {
        int num = 0;
        try {
            // Parsed as a double, then truncated: "123.7" gives 123, and bad or null text gives 0.
            num = (int) Double.parseDouble(direction);
        } catch (Exception e) {
        }
        return num;
    }
}
