package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 电子围栏（GetGeoSetInfo 的应答项），字段同 GeoSave 的参数。FenceApplyActivity 列出、新建、
 * 开关设备的围栏报警。
 */
public class GEOBean implements Serializable {
    public String geoId;
    public String geoname;
    /** 画围栏时的地图，如 "google" */
    public String mapType;
    /** 圆形围栏的中心 "纬度,经度" */
    public String geom;
    /** 半径（米） */
    public String radius;
    /** 画围栏时的地图缩放级别 */
    public String scale;
    /** "1" 本设备已开启这个围栏的报警，"0" 未开启 */
    public String status = "0";
    /** 报警方向：in 进围栏、out 出围栏，多个用逗号隔开 */
    public String filterParameters = "";

    /** geom 中的纬度，无效时为 0 */
    public double latitude() {
        return part(0);
    }

    /** geom 中的经度，无效时为 0 */
    public double longitude() {
        return part(1);
    }

    private double part(int index) {
        if (geom == null) {
            return 0;
        }
        // For example, "22.5, 113.9" gives latitude 22.5 and longitude 113.9, and the trim allows
        // the space. Fewer than two parts give 0 for both, and parts after the second are ignored.
        String[] parts = geom.split(",");
        if (parts.length < 2) {
            return 0;
        }
        try {
            return Double.parseDouble(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
