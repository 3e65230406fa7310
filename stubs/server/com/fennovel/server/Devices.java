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

    /** A point's time: "ago" minutes before the server started. */
    static long pointTime(JsonObject point) {
        return START - point.get("ago").getAsLong() * 60_000L;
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

    static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
