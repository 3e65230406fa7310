/*
 * Describes one trip segment of a device: its times, distance, speed, fuel and driving-event
 * counts, and its start and end positions and addresses.
 */
package com.fennovel.app.entitys;

import com.fennovel.map.inft.MyLatLng;

import java.io.Serializable;

public class Segment implements Serializable {
    public String imei;
    public String startTime;
    public String endTime;
    public double distance;
    public int runTimeSecond;
    public double avgSpeed;
    public int stopacc;
    public int speeding;
    public int rapida;
    public int rapidd;
    public String endFlag;
    public double  fuel;
    public String avgFuel;

    /**
     * Coordinates are kept as strings, next to separate map-point fields; both address fields
     * default to empty text.
     */
    public String startLng;
    public String startAddr = "";
    public MyLatLng startLatLng;
    public String endLng;
    public String endAddr = "";
    public MyLatLng endLatLng;

    public String startLat;
    public String endLat;
    public String lastLat;
    public String lastLng;

}
