/*
 * Stand-in back-end, a device's tracks and fences: the points of a time span, the trips and stops
 * computed from each device's stored points, the days with tracks, and the users' circle fences
 * with their alarms per device, from stubs/server/data.json (part of StandInServer, never part of
 * the app).
 */
package com.fennovel.server;

import static com.fennovel.server.StandInServer.BAD_PARAM;
import static com.fennovel.server.StandInServer.NOT_FOUND;
import static com.fennovel.server.StandInServer.OK;
import static com.fennovel.server.StandInServer.empty;
import static com.fennovel.server.StandInServer.fail;
import static com.fennovel.server.StandInServer.ok;
import static com.fennovel.server.StandInServer.str;

import com.fennovel.server.StandInServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Tracks {

    /** Two moving points further apart than this belong to two trips. */
    static final long TRIP_GAP = 20 * 60_000L;

    private final StandInServer server;

    private Tracks(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        Tracks tracks = new Tracks(server);
        server.on("trackByTime", tracks::trackByTime);
        server.on("getStopFlag", tracks::stopFlag);
        server.on("segmentByDay", tracks::segmentByDay);
        server.on("segmentPage", tracks::segmentPage);
        server.on("getMailageFlagByMonth", tracks::mileageFlags);
        server.on("queryLocusQueryRange", tracks::queryRange);
        server.on("getGeoSetInfo", tracks::geoSetInfo);
        server.on("geoSave", tracks::geoSave);
        server.on("deleteGeozone", tracks::deleteGeozone);
        server.on("addOrDeleteGeozoneAlarm", tracks::geozoneAlarm);
        server.on("saveGeoAlarmSet", tracks::saveGeoAlarmSet);
        server.page("/api/trajectory_track", (user, p) -> new Reply(OK, StandInServer.HTML, tracks.trajectory(p, "points"), null));
        server.page("/api/trajectory", (user, p) -> new Reply(OK, StandInServer.HTML, tracks.trajectory(p, "line"), null));
    }

    /** The device reports where it is now (a test's own call, as the tracker would): a new point and its position. */
    public static void report(StandInServer server, String imei, double lat, double lng, int speed) {
        synchronized (server) {
            JsonObject device = Devices.find(server, imei);
            JsonObject point = new JsonObject();
            point.addProperty("ago", (Devices.START - System.currentTimeMillis()) / 60_000d);
            point.addProperty("lat", lat);
            point.addProperty("lng", lng);
            point.addProperty("speed", speed);
            point.addProperty("direction", 45);
            device.getAsJsonArray("points").add(point);
            device.addProperty("lat", String.valueOf(lat));
            device.addProperty("lng", String.valueOf(lng));
            device.addProperty("speed", String.valueOf(speed));
        }
    }

    // ---- points, trips and stops ----

    /** The device's points in time order. */
    private static List<JsonObject> points(JsonObject device) {
        List<JsonObject> points = new ArrayList<>();
        for (JsonElement point : device.getAsJsonArray("points")) {
            points.add(point.getAsJsonObject());
        }
        points.sort(Comparator.comparingLong(Devices::pointTime));
        return points;
    }

    /** A point's time to the second, as the requests give their times. */
    private static long second(JsonObject point) {
        return Devices.pointTime(point) / 1000 * 1000;
    }

    /** The trips: runs of at least two moving points, none more than TRIP_GAP after the one before. */
    private static List<List<JsonObject>> trips(JsonObject device) {
        List<List<JsonObject>> trips = new ArrayList<>();
        List<JsonObject> trip = new ArrayList<>();
        for (JsonObject point : points(device)) {
            boolean moving = point.get("speed").getAsDouble() > 0;
            if (!moving || (!trip.isEmpty() && Devices.pointTime(point) - Devices.pointTime(trip.get(trip.size() - 1)) > TRIP_GAP)) {
                if (trip.size() > 1) {
                    trips.add(trip);
                }
                trip = new ArrayList<>();
            }
            if (moving) {
                trip.add(point);
            }
        }
        if (trip.size() > 1) {
            trips.add(trip);
        }
        return trips;
    }

    private static double km(List<JsonObject> points) {
        double meters = 0;
        for (int i = 1; i < points.size(); i++) {
            meters += meters(points.get(i - 1), points.get(i));
        }
        return meters / 1000;
    }

    private static double meters(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble());
        double lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10d;
    }

    /** One trip as the app's Segment reads it. */
    private static JsonObject segment(String imei, List<JsonObject> trip) {
        JsonObject first = trip.get(0);
        JsonObject last = trip.get(trip.size() - 1);
        long seconds = (Devices.pointTime(last) - Devices.pointTime(first)) / 1000;
        double km = km(trip);
        JsonObject segment = new JsonObject();
        segment.addProperty("imei", imei);
        segment.addProperty("startTime", Devices.time(Devices.pointTime(first)));
        segment.addProperty("endTime", Devices.time(Devices.pointTime(last)));
        segment.addProperty("distance", round1(km));
        segment.addProperty("runTimeSecond", seconds);
        segment.addProperty("avgSpeed", seconds == 0 ? 0 : round1(km * 3600 / seconds));
        segment.addProperty("startLat", first.get("lat").getAsString());
        segment.addProperty("startLng", first.get("lng").getAsString());
        segment.addProperty("endLat", last.get("lat").getAsString());
        segment.addProperty("endLng", last.get("lng").getAsString());
        segment.addProperty("lastLat", last.get("lat").getAsString());
        segment.addProperty("lastLng", last.get("lng").getAsString());
        return segment;
    }

    private static JsonObject segments(String imei, List<List<JsonObject>> trips) {
        JsonArray list = new JsonArray();
        double km = 0;
        long seconds = 0;
        for (List<JsonObject> trip : trips) {
            JsonObject segment = segment(imei, trip);
            km += segment.get("distance").getAsDouble();
            seconds += segment.get("runTimeSecond").getAsLong();
            list.add(segment);
        }
        JsonObject segments = new JsonObject();
        segments.add("segments", list);
        segments.addProperty("totalDistance", round1(km));
        segments.addProperty("totalRunTimeSecond", seconds);
        return segments;
    }

    private JsonObject device(Map<String, String> p) {
        return empty(p.get("imei")) ? null : Devices.find(server, p.get("imei"));
    }

    private Reply trackByTime(JsonObject user, Map<String, String> p) {
        JsonObject device = device(p);
        if (device == null) {
            return fail(NOT_FOUND, "device not found");
        }
        if (empty(p.get("startTime")) || empty(p.get("endTime"))) {
            return fail(BAD_PARAM, "missing startTime or endTime");
        }
        long from = Devices.parseTime(p.get("startTime"), 0);
        long to = Devices.parseTime(p.get("endTime"), 0);
        JsonArray list = new JsonArray();
        for (JsonObject point : points(device)) {
            if (second(point) >= from && second(point) <= to) {
                list.add(Devices.track(point));
            }
        }
        return new Reply(OK, "success", list, null);
    }

    /**
     * The web map's track page (DevicePointWebActivity): the device's points between startTime and
     * endTime (all of them when both are empty), as points or as a line, for a signed-in token only.
     */
    private String trajectory(Map<String, String> p, String view) {
        JsonObject device = device(p);
        if (server.sessionUser(p.get("token")) == null || device == null) {
            return "<html><body><p>Please sign in again.</p></body></html>";
        }
        long from = Devices.parseTime(p.get("startTime"), 0);
        long to = Devices.parseTime(p.get("endTime"), Long.MAX_VALUE);
        StringBuilder html = new StringBuilder("<html><body><h1>").append(str(device, "deviceName"))
                .append("</h1><ol class=\"").append(view).append("\">");
        for (JsonObject point : points(device)) {
            if (second(point) >= from && second(point) <= to) {
                html.append("<li>").append(Devices.time(Devices.pointTime(point))).append(": ")
                        .append(point.get("lat")).append(", ").append(point.get("lng")).append("</li>");
            }
        }
        return html.append("</ol></body></html>").toString();
    }

    /** The stops: from the end of a trip to the start of the next one, at the trip's end. */
    private Reply stopFlag(JsonObject user, Map<String, String> p) {
        JsonObject device = device(p);
        if (device == null) {
            return fail(NOT_FOUND, "device not found");
        }
        long from = Devices.parseTime(p.get("startTime"), 0);
        long to = Devices.parseTime(p.get("endTime"), Long.MAX_VALUE);
        List<List<JsonObject>> trips = trips(device);
        JsonArray list = new JsonArray();
        for (int i = 1; i < trips.size(); i++) {
            JsonObject arrived = trips.get(i - 1).get(trips.get(i - 1).size() - 1);
            JsonObject left = trips.get(i).get(0);
            if (second(arrived) < from || second(arrived) > to) {
                continue;
            }
            JsonObject stop = Devices.track(arrived);
            stop.addProperty("gpsSpeed", 0);
            stop.addProperty("startTime", Devices.time(Devices.pointTime(arrived)));
            stop.addProperty("endTime", Devices.time(Devices.pointTime(left)));
            stop.addProperty("durSecond", String.valueOf((Devices.pointTime(left) - Devices.pointTime(arrived)) / 1000));
            list.add(stop);
        }
        return new Reply(OK, "success", list, null);
    }

    /** The trips that start on the day ("yyyy-MM-dd"). */
    private Reply segmentByDay(JsonObject user, Map<String, String> p) {
        JsonObject device = device(p);
        if (device == null) {
            return fail(NOT_FOUND, "device not found");
        }
        if (empty(p.get("day"))) {
            return fail(BAD_PARAM, "missing day");
        }
        List<List<JsonObject>> trips = new ArrayList<>();
        for (List<JsonObject> trip : trips(device)) {
            if (Devices.time(Devices.pointTime(trip.get(0))).startsWith(p.get("day"))) {
                trips.add(trip);
            }
        }
        return new Reply(OK, "success", segments(p.get("imei"), trips), null);
    }

    /** All trips, the latest first, by page (pageNo from 1). */
    private Reply segmentPage(JsonObject user, Map<String, String> p) {
        JsonObject device = device(p);
        if (device == null) {
            return fail(NOT_FOUND, "device not found");
        }
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("pageNo", "1")));
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "10")));
        List<List<JsonObject>> all = trips(device);
        java.util.Collections.reverse(all);
        List<List<JsonObject>> trips = all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
        return new Reply(OK, "success", segments(p.get("imei"), trips), null, String.valueOf(all.size()));
    }

    /** Each day of the month ("yyyy-MM"): flag "1" with the mileage where the devices have points. */
    private Reply mileageFlags(JsonObject user, Map<String, String> p) {
        if (empty(p.get("imeis")) || empty(p.get("atMonth"))) {
            return fail(BAD_PARAM, "missing imeis or atMonth");
        }
        YearMonth month = YearMonth.parse(p.get("atMonth").substring(0, 7));
        List<JsonObject> devices = new ArrayList<>();
        for (String imei : p.get("imeis").split(",")) {
            JsonObject device = Devices.find(server, imei.trim());
            if (device != null) {
                devices.add(device);
            }
        }
        JsonArray days = new JsonArray();
        for (LocalDate day = month.atDay(1); !day.isAfter(month.atEndOfMonth()); day = day.plusDays(1)) {
            double km = 0;
            boolean any = false;
            for (JsonObject device : devices) {
                List<JsonObject> ofDay = new ArrayList<>();
                for (JsonObject point : points(device)) {
                    if (Devices.time(Devices.pointTime(point)).startsWith(day.toString())) {
                        ofDay.add(point);
                    }
                }
                any |= !ofDay.isEmpty();
                km += km(ofDay);
            }
            JsonObject date = new JsonObject();
            date.addProperty("date", day.toString());
            date.addProperty("flag", any ? "1" : "0");
            date.addProperty("mileage", any ? String.format(Locale.US, "%.1f", km) : "");
            days.add(date);
        }
        return new Reply(OK, "success", days, null);
    }

    /** How many days back a track may be viewed. */
    private Reply queryRange(JsonObject user, Map<String, String> p) {
        if (device(p) == null) {
            return fail(NOT_FOUND, "device not found");
        }
        return new Reply(OK, "success", server.data.get("locusQueryDays").getAsInt(), null);
    }

    // ---- fences ----

    private JsonObject fence(String geoId, JsonObject user) {
        for (JsonElement fence : server.data.getAsJsonArray("fences")) {
            if (str(fence.getAsJsonObject(), "geoId").equals(geoId)
                    && str(fence.getAsJsonObject(), "userId").equals(str(user, "id"))) {
                return fence.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's fences as the app's GEOBean reads them, with the alarm of the given device (none: off). */
    private Reply geoSetInfo(JsonObject user, Map<String, String> p) {
        String imei = p.getOrDefault("imei", "");
        JsonArray list = new JsonArray();
        for (JsonElement element : server.data.getAsJsonArray("fences")) {
            JsonObject fence = element.getAsJsonObject();
            if (!str(fence, "userId").equals(Devices.userId(user, p))) {
                continue;
            }
            JsonObject bean = fence.deepCopy();
            bean.remove("userId");
            bean.remove("alarms");
            JsonObject alarms = fence.getAsJsonObject("alarms");
            boolean on = !empty(imei) && alarms.has(imei);
            bean.addProperty("status", on ? "1" : "0");
            bean.addProperty("filterParameters", on ? str(alarms, imei) : "");
            list.add(bean);
        }
        return new Reply(OK, "success", list, null);
    }

    /** A new fence (geoId empty) or a changed one; status "1" turns its alarm on for the device. */
    private Reply geoSave(JsonObject user, Map<String, String> p) {
        if (empty(p.get("geoname")) || empty(p.get("geom")) || Devices.number(p.get("radius")) <= 0) {
            return fail(BAD_PARAM, "missing geoname, geom or radius");
        }
        JsonObject fence;
        if (empty(p.get("geoId"))) {
            long max = 3000;
            for (JsonElement other : server.data.getAsJsonArray("fences")) {
                max = Math.max(max, Long.parseLong(str(other.getAsJsonObject(), "geoId")));
            }
            fence = new JsonObject();
            fence.addProperty("geoId", String.valueOf(max + 1));
            fence.addProperty("userId", str(user, "id"));
            fence.add("alarms", new JsonObject());
            server.data.getAsJsonArray("fences").add(fence);
        } else {
            fence = fence(p.get("geoId"), user);
            if (fence == null) {
                return fail(NOT_FOUND, "fence not found");
            }
        }
        for (String field : new String[] {"geoname", "mapType", "geom", "radius", "scale"}) {
            fence.addProperty(field, p.getOrDefault(field, ""));
        }
        if (!empty(p.get("imei"))) {
            alarm(fence, p.get("imei"), p.get("status"), p.get("filterParameters"));
        }
        return ok();
    }

    private static void alarm(JsonObject fence, String imei, String status, String filter) {
        if ("1".equals(status)) {
            fence.getAsJsonObject("alarms").addProperty(imei, empty(filter) ? "in,out" : filter);
        } else {
            fence.getAsJsonObject("alarms").remove(imei);
        }
    }

    private Reply deleteGeozone(JsonObject user, Map<String, String> p) {
        JsonObject fence = fence(p.get("geoId"), user);
        if (fence == null) {
            return fail(NOT_FOUND, "fence not found");
        }
        server.data.getAsJsonArray("fences").remove(fence);
        return ok();
    }

    private Reply geozoneAlarm(JsonObject user, Map<String, String> p) {
        JsonObject fence = fence(p.get("geoId"), user);
        if (fence == null || Devices.find(server, p.get("imei")) == null) {
            return fail(NOT_FOUND, "fence or device not found");
        }
        String filter = fence.getAsJsonObject("alarms").has(p.get("imei")) ? str(fence.getAsJsonObject("alarms"), p.get("imei")) : "";
        alarm(fence, p.get("imei"), p.get("status"), filter);
        return ok();
    }

    private Reply saveGeoAlarmSet(JsonObject user, Map<String, String> p) {
        JsonObject fence = fence(p.get("geoId"), user);
        if (fence == null || Devices.find(server, p.get("imei")) == null) {
            return fail(NOT_FOUND, "fence or device not found");
        }
        alarm(fence, p.get("imei"), p.get("status"), p.get("filterParameters"));
        return ok();
    }
}
