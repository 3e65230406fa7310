/*
 * Stand-in back-end, devices: the users' devices on the map and their details, from
 * stubs/server/data.json (part of StandInServer, never part of the app).
 */
package com.fennovel.server;

import static com.fennovel.server.StandInServer.BAD_PARAM;
import static com.fennovel.server.StandInServer.NOT_FOUND;
import static com.fennovel.server.StandInServer.empty;
import static com.fennovel.server.StandInServer.fail;
import static com.fennovel.server.StandInServer.str;

import com.fennovel.server.StandInServer.Reply;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Devices {

    /** The time the points' "ago" (minutes before now) count from. */
    static final long START = System.currentTimeMillis();

    /** Above this many devices the app asks by the map's bounds (HomeFragment's viewport mode). */
    static final int VIEWPORT = 50;

    private final StandInServer server;

    private Devices(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        Devices devices = new Devices(server);
        server.on("getCarList", devices::carList);
        server.on("getCarDetail", devices::carDetail);
        server.on("getLocation", devices::location);
        server.on("queryDataMigration", (user, p) -> new Reply(StandInServer.OK, "success", "1".equals(str(user, "migrate")), null));
        server.on("getDeviceinfoDesNew", devices::shareDes);
        server.on("unBindDevice", devices::unbind);
        server.on("trackByCurrentTime", devices::location);
        server.page("/api/share", (user, p) -> new Reply(StandInServer.OK, StandInServer.HTML, devices.sharePage(p), null));
        server.page("/api/monitor", (user, p) -> new Reply(StandInServer.OK, StandInServer.HTML, devices.monitorPage(p), null));
    }

    /** The web map (HomeFragmentWeb): the viewed user's devices, for a signed-in token only. */
    private String monitorPage(Map<String, String> p) {
        JsonObject user = server.sessionUser(p.get("token"));
        if (user == null) {
            return "<html><body><p>Please sign in again.</p></body></html>";
        }
        StringBuilder html = new StringBuilder("<html><body><ul>");
        for (JsonObject device : of(server, empty(p.get("subUserId")) ? str(user, "id") : p.get("subUserId"))) {
            html.append("<li>").append(str(device, "deviceName")).append(": ").append(str(device, "lat"))
                    .append(", ").append(str(device, "lng")).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    /** Shared links by their "deviceinfo" token: the device and the time the link ends. */
    private final Map<String, Object[]> shares = new java.util.HashMap<>();

    private Reply shareDes(JsonObject user, Map<String, String> p) {
        JsonObject device = find(server, p.get("imei"));
        if (device == null) {
            return fail(NOT_FOUND, "device not found");
        }
        double hours = number(p.get("validhour"));
        if (hours <= 0) {
            return fail(BAD_PARAM, "bad validhour");
        }
        String des = Long.toHexString(Double.doubleToLongBits(Math.random())) + str(device, "imei").substring(9);
        shares.put(des, new Object[] {str(device, "imei"), System.currentTimeMillis() + (long) (hours * 3_600_000L), p.get("validhour")});
        return new Reply(StandInServer.OK, "success", des, null);
    }

    /** The page a shared link opens (no sign-in): the device's name, address and position until the link ends. */
    private String sharePage(Map<String, String> p) {
        Object[] share = shares.get(p.get("deviceinfo"));
        JsonObject device = share == null ? null : find(server, (String) share[0]);
        if (device == null || System.currentTimeMillis() > (Long) share[1]) {
            return "<html><body><p>This link has expired.</p></body></html>";
        }
        return "<html><body><h1>" + str(device, "deviceName") + "</h1><p>" + str(device, "locDesc") + "</p><p>"
                + str(device, "lat") + ", " + str(device, "lng") + "</p><p>shared for " + share[2] + " hours, until " + time((Long) share[1])
                + "</p></body></html>";
    }

    /** The signed-in user's device leaves the data: gone from the map, the lists and the details. */
    private Reply unbind(JsonObject user, Map<String, String> p) {
        JsonObject device = find(server, p.get("imei"));
        if (device == null) {
            return fail(NOT_FOUND, "device not found");
        }
        server.data.getAsJsonArray("devices").remove(device);
        return StandInServer.ok();
    }

    /** The devices of a user: the one the request names (a viewed sub-account), else the signed-in one. */
    static List<JsonObject> of(StandInServer server, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement device : server.data.getAsJsonArray("devices")) {
            if (str(device.getAsJsonObject(), "userId").equals(userId)) {
                list.add(device.getAsJsonObject());
            }
        }
        return list;
    }

    static String userId(JsonObject user, Map<String, String> p) {
        return empty(p.get("userId")) ? str(user, "id") : p.get("userId");
    }

    static JsonObject find(StandInServer server, String imei) {
        for (JsonElement device : server.data.getAsJsonArray("devices")) {
            if (str(device.getAsJsonObject(), "imei").equals(imei)) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** A point's time: "ago" minutes (a fraction, or below 0 for a point reported later) before the server started. */
    static long pointTime(JsonObject point) {
        return START - Math.round(point.get("ago").getAsDouble() * 60_000L);
    }

    /** The device's fields as the app's Device and DeviceDetail read them, with the time of its last point. */
    static JsonObject view(JsonObject device) {
        JsonObject view = device.deepCopy();
        view.remove("points");
        view.remove("userId");
        view.remove("orgId");
        long last = START;
        for (JsonElement point : device.getAsJsonArray("points")) {
            last = pointTime(point.getAsJsonObject());
        }
        view.addProperty("gpsTime", time(last));
        view.addProperty("hbTime", time(START));
        view.addProperty("idelTiem", str(device, "idelTiem"));
        return view;
    }

    /**
     * dataTotalRows is the user's whole count. Up to VIEWPORT devices every one is sent, as the
     * app expects below that count; above it (the app's viewport mode) only those inside the
     * bounds, unless the bounds are four zeros (the app's first load).
     */
    private Reply carList(JsonObject user, Map<String, String> p) {
        double north = number(p.get("nothEastLat"));
        double east = number(p.get("nothEastLng"));
        double south = number(p.get("southWestLat"));
        double west = number(p.get("southWestLng"));
        List<JsonObject> mine = of(server, userId(user, p));
        boolean all = mine.size() <= VIEWPORT || (north == 0 && east == 0 && south == 0 && west == 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject device : mine) {
            double lat = number(str(device, "lat"));
            double lng = number(str(device, "lng"));
            if (all || (lat <= north && lat >= south && lng <= east && lng >= west)) {
                list.add(view(device));
            }
        }
        return new Reply(StandInServer.OK, "success", list, null, String.valueOf(mine.size()));
    }

    private Reply carDetail(JsonObject user, Map<String, String> p) {
        if (empty(p.get("imei"))) {
            return fail(BAD_PARAM, "missing imei");
        }
        JsonObject device = find(server, p.get("imei"));
        if (device == null) {
            return fail(NOT_FOUND, "device not found");
        }
        return new Reply(StandInServer.OK, "success", view(device), null);
    }

    /** One stored point as the app's Track reads it. */
    static JsonObject track(JsonObject point) {
        JsonObject track = new JsonObject();
        track.addProperty("lat", point.get("lat").getAsDouble());
        track.addProperty("lng", point.get("lng").getAsDouble());
        track.addProperty("gpsSpeed", point.get("speed").getAsDouble());
        track.addProperty("direction", point.get("direction").getAsInt());
        track.addProperty("gpsTime", time(pointTime(point)));
        track.addProperty("posType", "GPS");
        track.addProperty("speedType", "0");
        return track;
    }

    /** Millis of a "yyyy-MM-dd HH:mm:ss" time, or the fallback when the request leaves it empty. */
    static long parseTime(String value, long fallback) {
        if (empty(value)) {
            return fallback;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad time " + value);
        }
    }

    /** The device's current position, with its points between startTime and endTime (none when both are empty). */
    private Reply location(JsonObject user, Map<String, String> p) {
        JsonObject device = find(server, p.get("imei"));
        if (device == null) {
            return fail(NOT_FOUND, "device not found");
        }
        JsonObject location = view(device);
        location.addProperty("plateNum", str(device, "deviceName"));
        location.addProperty("gpsSpeed", str(device, "speed"));
        location.addProperty("currentTime", time(System.currentTimeMillis()));
        location.addProperty("lastTime", str(location, "gpsTime"));
        location.addProperty("addres", str(device, "locDesc"));
        com.google.gson.JsonArray points = new com.google.gson.JsonArray();
        if (!empty(p.get("startTime")) || !empty(p.get("endTime"))) {
            long from = parseTime(p.get("startTime"), 0);
            long to = parseTime(p.get("endTime"), Long.MAX_VALUE);
            for (JsonElement point : device.getAsJsonArray("points")) {
                long at = pointTime(point.getAsJsonObject()) / 1000 * 1000;
                if (at >= from && at <= to) {
                    points.add(track(point.getAsJsonObject()));
                }
            }
        }
        location.add("gpsPoint", points);
        return new Reply(StandInServer.OK, "success", location, null);
    }

    static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
