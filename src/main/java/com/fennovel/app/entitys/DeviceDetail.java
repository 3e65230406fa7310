/*
 * Holds a device's status snapshot as strings and turns two of them into display values:
 * getIsBatchSendIns reads a 0/1 flag, and getSpeed builds a localized speed label from status,
 * speedType and speed.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.app.common.LanguageUtil;

public class DeviceDetail {
    public String status, deviceName, voltage, hbTime, gPSSignal, gpsNum, trackerOil, acc, accFlag, surplusTime, gpsTime, idling, idelTiem, dmsFlag, imei, isSetTime = "",
            isBatchSendIns, distance, hasCamera, hasFJc400sFlag, tripFlag = "", recordFlag, consoleFlag;
    public String speed = "", speedType = "3";
    public String posType = "";
    public String activationFlag = "0";
    public String expireFlag = "0";
    public String electQuantity = "";
    public String mcType = "";  //musk设备id


    /**
     * Null or empty text gives false; otherwise the text must be an integer, because parseInt
     * throws on anything else, and only 1 counts as true.
     */
    public boolean getIsBatchSendIns() {
        if (TextUtils.isEmpty(isBatchSendIns)) {
            return false;
        } else {
            return Integer.parseInt(isBatchSendIns) == 1;
        }
    }

    public String showSetting;

    /**
     * status must be non-null. For status "2" with speedType "0", a speed of "40" gives "40km/h",
     * while an empty or negative speed keeps "0km/h"; other speedType values map to localized
     * words.
     */
    public String getSpeed() {
        String strSpeed = "0km/h";
        if (this.status.equalsIgnoreCase("2")) {
            if (speedType.equals("0")) {
                if (speed.isEmpty() || Integer.parseInt(speed) < 0) {
                    if (!speedType.equals("0")) {
                        strSpeed = LanguageUtil.getInstance().getString("common_no");
                    }
                } else {
                    strSpeed = speed + "km/h";
                }
            } else {
                switch (speedType) {
                    case "1":
                        strSpeed = LanguageUtil.getInstance().getString("common_normal");
                        break;
                    case "2":
                        strSpeed = LanguageUtil.getInstance().getString("common_faster");
                        break;
                    case "3":
                        strSpeed = LanguageUtil.getInstance().getString("common_no");
                        break;
                    // Any unknown speedType, such as "4", yields an empty label.
                    default:
                        strSpeed = "";
                        break;
                }
            }
        } else if (this.status.equalsIgnoreCase("1")) {
            if (!speedType.equals("0")) {
                strSpeed = LanguageUtil.getInstance().getString("common_no");
            }
        } else {
            if (!speedType.equals("0")) {
                strSpeed = LanguageUtil.getInstance().getString("common_no");
            }
        }
        return strSpeed;
    }
}
