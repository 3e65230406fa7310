/*
 * One track point of a device, with position, GPS time and speed. It builds a map point through
 * the shared map factory and formats speed for display in the unit chosen in saved preferences.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.MainActivity;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.map.inft.MyLatLng;

import java.math.BigDecimal;

public class Track {
    public String startTime;// 开始时间
    public String endTime;// 结束时间
    public String durSecond;// 持续时间
    public double lat;// 纬度
    public double lng;// 经度
    public double gpsSpeed = -1;// 实时速度
    public String gpsTime = "";// GPS时间
    public String posType = "";// 定位类型
    public String posMulFlag = "0";// 重叠点个数
    public int direction;// 朝向
    public int enabledFlag;

    public String speedType = "0";// 速度类型
    public String addr = "";// 地址

    /**
     * Returns null when either coordinate is exactly 0, so such points have no map position.
     */
    public MyLatLng myLatLng() {
        if (lat != 0 && lng != 0) {
            return CommUtil.getMapFactoryInstance().buildMyLatLng(lat, lng);
        } else {
            return null;
        }
    }

    /**
     * `speedType` "0" means a measured speed; the default `gpsSpeed` of -1, or any negative value,
     * shows the "none" text.
     */
    public String getSpeed() {
        String rt = "";
        if (speedType.equals("0")) {
            if (gpsSpeed < 0) {
                rt = LanguageUtil.getInstance().getString("common_no");
            } else {
                // The mile setting is checked before nautical miles, so it wins when both are on;
                // `gpsSpeed` 100 gives 62.1, which rounds half-up to "62mph", or 54 for "54knot".
                if (SharedPre.getInstance(MainActivity.instance).getMiUnit()) {
                    rt = new BigDecimal(gpsSpeed * 0.621).setScale(0, BigDecimal.ROUND_HALF_UP) + "mph";
                } else if(SharedPre.getInstance(MainActivity.instance).getNmiUnit()) {
                    rt = new BigDecimal(gpsSpeed * 0.540).setScale(0, BigDecimal.ROUND_HALF_UP) + "knot";
                }else {
                    rt = String.format(LanguageUtil.getInstance().getString("item_distance_text"),gpsSpeed);
                }
            }
        } else {
            // Codes 1 to 3 map to fixed labels; any other value returns an empty string.
            switch (speedType) {
                case "1":
                    rt = LanguageUtil.getInstance().getString("common_normal");
                    break;
                case "2":
                    rt = LanguageUtil.getInstance().getString("common_faster");
                    break;
                case "3":
                    rt = LanguageUtil.getInstance().getString("common_no");
                    break;
            }
        }
        return rt;
    }
}
