package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 某月中的一天（getMailageFlagByMonth 的应答项），DevicePointActivity 用来标出有轨迹的日期。
 */
public class DateBean implements Serializable {
    /** yyyy-MM-dd */
    public String date;
    /** "1" 这天有轨迹（里程），其他值没有 */
    public String flag = "0";
    /** 这天的里程（km），可为空 */
    public String mileage = "";
}
