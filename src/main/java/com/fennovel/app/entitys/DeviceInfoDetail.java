/*
 * Holds the detailed profile of one device, with vehicle, driver, install and SIM data, and turns
 * its stored text into usable values. The coordinate helpers parse lat and lng, and getSpeed
 * builds the display speed from the int status, speedType and speed. It picks miles, knots or km/h
 * from the unit settings read through SharedPre on MainActivity.instance.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.MainActivity;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;

import java.math.BigDecimal;

public class DeviceInfoDetail {

    public String
            deviceName, hbTime, vehicleNumber, vehicleBrand, vehicleModel, driverName, accFlag, idling,
            accStatus;
    public String installAddress, installCompany, installImage, installPersonnel, installPosition;
    public String simStatus = "";
    public String icon = "";
    public String allIcon = "";
    public int status = 0;
    public String speed = "";

    public String expiration = "", electQuantity;
    public String imei = "", sim = "";
    public String driverPhone = "";
    public String lng = "", lat = "";
    public String locDesc = "";
    public String locationTime;
    public String speedType = "3";
    public String activationFlag = "0";
    public String expireFlag = "0";   //到期标志
    public String mcType = ""; //musk设备id
    public String vin = "";       //vin
    public String installTime = "";   //安装时间
    public String surplusTime;


    /**
     * Returns 0 when lat is empty, null or not a number, since any parse exception is swallowed;
     * callers cannot tell a real 0 from a bad value.
     */
    public double latitudeAsDouble() {
        try {
            return Double.parseDouble(lat);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Same fallback as latitudeAsDouble: unparseable lng gives 0.
     */
    public double longitudeAsDouble() {
        try {
            return Double.parseDouble(lng);
        } catch (Exception e) {
        }
        return 0;
    }

    public String getSpeed() {
        String strSpeed = "0knot";
        // Only status 2 shows a moving speed; status 1 and every other status show zero in the
        // chosen unit, or the "common_no" text when speedType is not "0".
        if (this.status == 2) {
            if (speedType.equals("0")) {
                // speed must be an integer string here, as parseInt throws on text like "12.5".
                if (speed.isEmpty() || Integer.parseInt(speed) < 0) {
                    strSpeed = LanguageUtil.getInstance().getString("common_no");
                } else {
                    // The mile setting is checked before the nautical mile one, so it wins if both
                    // are on. Example: speed "100" gives 62.1, rounded half up to "62mph".
                    if(SharedPre.getInstance(MainActivity.instance).getMiUnit()){
                        strSpeed = new BigDecimal(Double.parseDouble(speed)*0.621).setScale(0, BigDecimal.ROUND_HALF_UP) +"mph";
                    }else if(SharedPre.getInstance(MainActivity.instance).getNmiUnit()){
                        // Example: speed "100" times 0.54 is 54, shown as "54knot".
                        strSpeed = new BigDecimal(Double.parseDouble(speed)*0.54).setScale(0, BigDecimal.ROUND_HALF_UP) +"knot";
                    }else {
                        strSpeed = speed + "km/h";
                    }
                }
            }else {
                // A non-zero speedType replaces the number with a localized word: 1 normal, 2
                // faster, 3 none, anything else empty.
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
                    default:
                        strSpeed = "";
                        break;
                }
            }

        } else if(this.status == 1){
            if (!speedType.equals("0")) {
                strSpeed = LanguageUtil.getInstance().getString("common_no");
            }else {
                if(SharedPre.getInstance(MainActivity.instance).getMiUnit()){
                    strSpeed = "0mph";
                }else if(SharedPre.getInstance(MainActivity.instance).getNmiUnit()){
                    strSpeed = "0knot";
                }else {
                    strSpeed = "0km/h";
                }
            }
        }else {
            if (!speedType.equals("0")) {
                strSpeed = LanguageUtil.getInstance().getString("common_no");
            }else{
                if (!speedType.equals("0")){
                    strSpeed="";
                }else {
                    if(SharedPre.getInstance(MainActivity.instance).getMiUnit()){
                        strSpeed = "0mph";
                    }else if(SharedPre.getInstance(MainActivity.instance).getNmiUnit()){
                        strSpeed = "0knot";
                    }else {
                        strSpeed = "0km/h";
                    }

                }
            }
        }
        return strSpeed;
    }


}
