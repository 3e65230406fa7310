package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * 行程列表（SegmentByDay / SegmentPage 的应答），DevicePointActivity 列出。
 */
public class Segments implements Serializable {
    /** 行程，没有时为 null */
    public List<Segment> segments;
    /** 这些行程的总里程（km） */
    public double totalDistance;
    /** 这些行程的总行驶时长（秒） */
    public int totalRunTimeSecond;
}
