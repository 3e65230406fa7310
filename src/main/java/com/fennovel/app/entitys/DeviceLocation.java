/*
 * Holds one device's latest position report as strings and derives display values from it.
 * Coordinates are parsed leniently and wrapped into a map-layer point by getMyLatLng, getIdelTiem
 * formats an idle duration given in milliseconds, getSpeed builds a speed label in the unit chosen
 * through SharedPre, and getDirection parses the heading. The defaults status "" and speedType "3"
 * mean a fresh object shows the localized "common_no" speed.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.MainActivity;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.map.inft.MyLatLng;

import java.math.BigDecimal;
import java.util.List;

public class DeviceLocation {
    public String lat;
    public String lng;
    public String imei;
    public String plateNum;
    public String accFlag = "";

    public String currentTime;
    public String locDesc = "";
    public String posType = "";

    public String direction = "0";
    public String gpsSpeed = "";
    public List<Track> gpsPoint;
    public String lastTime, idling, idelTiem, acc, addres, time;
    public String status = "";

    public String gpsNum = "0";
    public String speedType = "3";
    public String icon;

    /**
     * Returns "" for null, empty or the literal "null"; otherwise idelTiem must parse as a long of
     * milliseconds. Example: 7200000 lies between one hour and one day, so 7200000 / 3600000 gives
     * "2" plus the hour word; 90000000 exceeds a day and floors to "1" plus the day word. Values
     * not strictly inside a range, such as exactly 3600000 or anything up to a minute, return "".
     */
    public String getIdelTiem() {
        if (idelTiem == null) return "";
        else {
            if (idelTiem.isEmpty() || idelTiem.equals("null")) {
                return "";
            }
            long time = Long.parseLong(idelTiem);
            long day = 24 * 60 * 60 * 1000L;
            long hour = 60 * 60 * 1000L;
            long minute = 60 * 1000L;
            if (time > day) {
                return (time / day + LanguageUtil.getInstance().getString("command_day"));
            } else if (hour < time && time < day) {
                return (time / hour + LanguageUtil.getInstance().getString("command_hour"));
            } else if (minute < time && time < hour) {
                return (time / minute + LanguageUtil.getInstance().getString("command_minute"));
            } else {
                return "";
            }
        }
    }


    /**
     * Any parse failure, including a null lat, is caught and returns 0.
     */
    public double latitudeAsDouble() {
        try {
            return Double.parseDouble(lat);
        } catch (Exception e) {
        }
        return 0;
    }

    public double longitudeAsDouble() {
        try {
            return Double.parseDouble(lng);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * A coordinate of exactly 0, which also results from unparseable text, makes this return null,
     * so callers must handle a missing point.
     */
    public MyLatLng getMyLatLng() {
        if (longitudeAsDouble() == 0 || latitudeAsDouble() == 0) return null;
        return CommUtil.getMapFactoryInstance().buildMyLatLng(latitudeAsDouble(), longitudeAsDouble());
    }

    public String getSpeed() {
        String strSpeed = "0knot";
        // status is compared as text and must be non-null; its default "" falls to the last
        // branch.
        if (this.status.equalsIgnoreCase("2")) {
            if (speedType.equals("0")) {
                // A missing or negative gpsSpeed shows zero in the chosen unit instead of failing;
                // otherwise gpsSpeed must be an integer string for parseInt.
                if (gpsSpeed.isEmpty() || Integer.parseInt(gpsSpeed) < 0) {
                    if(SharedPre.getInstance(MainActivity.instance).getMiUnit()){
                        strSpeed = "0mph";
                    }else if(SharedPre.getInstance(MainActivity.instance).getNmiUnit()){
                        strSpeed = "0knot";
                    }else {
                        strSpeed = "0km/h";
                    }
                } else {
                    // The mile setting takes precedence over nautical miles. Example: gpsSpeed
                    // "50" gives 31.05, rounded half up at scale 0 to "31mph"; in knots it gives
                    // 27, shown as "27knot".
                    if(SharedPre.getInstance(MainActivity.instance).getMiUnit()){
                        strSpeed = new BigDecimal(Double.parseDouble(gpsSpeed)*0.621).setScale(0, BigDecimal.ROUND_HALF_UP) +"mph";
                    }else if(SharedPre.getInstance(MainActivity.instance).getNmiUnit()){
                        strSpeed = new BigDecimal(Double.parseDouble(gpsSpeed)*0.54).setScale(0, BigDecimal.ROUND_HALF_UP) +"knot";
                    }else {
                        strSpeed = gpsSpeed + "km/h";
                    }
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
                    default:
                        strSpeed = "";
                        break;
                }
            }

        } else if(this.status.equalsIgnoreCase("1")){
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
        }
        else {
            if (!speedType.equals("0")) {
                strSpeed = LanguageUtil.getInstance().getString("common_no");
            }else{
                if(SharedPre.getInstance(MainActivity.instance).getMiUnit()){
                    strSpeed = "0mph";
                }else if(SharedPre.getInstance(MainActivity.instance).getNmiUnit()){
                    strSpeed = "0knot";
                }else {
                    strSpeed = "0km/h";
                }

            }
        }

        return strSpeed;
    }

    //车辆方向
    public int getDirection() {
        // Heading is parsed from direction; null or non-numeric text leaves 0.
        int num = 0;
        try {
            num = Integer.valueOf(direction);
        } catch (Exception e) {
        }
        return num;
    }
}
