/*
 * Stand-in back-end, alarms: the alarms of the users' devices from stubs/server/data.json ("alarms",
 * whose "ago" is minutes before the server started), listed newest first and deleted for good
 * (part of StandInServer, never part of the app).
 */
package com.fennovel.server;

import static com.fennovel.server.StandInServer.BAD_PARAM;
import static com.fennovel.server.StandInServer.empty;
import static com.fennovel.server.StandInServer.fail;
import static com.fennovel.server.StandInServer.str;

import com.fennovel.server.StandInServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Alarms {

    private final StandInServer server;

    private Alarms(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        Alarms alarms = new Alarms(server);
        server.on("getAlarmInfo", alarms::alarmInfo);
        server.on("deleteAlarms", alarms::deleteAlarms);
    }

    /** The user's devices by IMEI. */
    private Map<String, JsonObject> devices(String userId) {
        Map<String, JsonObject> devices = new HashMap<>();
        for (JsonObject device : Devices.of(server, userId)) {
            devices.put(str(device, "imei"), device);
        }
        return devices;
    }

    private static long time(JsonObject alarm) {
        return Devices.START - alarm.get("ago").getAsLong() * 60_000L;
    }

    /** One stored alarm as the app's AlarmInfo reads it: the device's name, type and place. */
    private static JsonObject view(JsonObject alarm, JsonObject device) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"id", "imei", "alarmType", "typeName"}) {
            view.addProperty(field, str(alarm, field));
        }
        String time = Devices.time(time(alarm));
        view.addProperty("alertTime", time);
        view.addProperty("createTime", time);
        view.addProperty("pushTime", time);
        view.addProperty("devName", str(device, "deviceName"));
        view.addProperty("mcType", str(device, "mcType"));
        view.addProperty("lat", str(device, "lat"));
        view.addProperty("lng", str(device, "lng"));
        view.addProperty("addr", str(device, "locDesc"));
        return view;
    }

    /** A page (pageNo from 1, pageSize) of the user's alarms, newest first; keyword matches the IMEI or the device's name. */
    private Reply alarmInfo(JsonObject user, Map<String, String> p) {
        int pageNo = Integer.parseInt(p.get("pageNo"));
        int pageSize = Integer.parseInt(p.get("pageSize"));
        if (pageNo < 1 || pageSize < 1) {
            return fail(BAD_PARAM, "bad page");
        }
        String keyword = empty(p.get("keyword")) ? "" : p.get("keyword").toLowerCase(Locale.ROOT);
        Map<String, JsonObject> devices = devices(Devices.userId(user, p));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("alarms")) {
            JsonObject alarm = element.getAsJsonObject();
            JsonObject device = devices.get(str(alarm, "imei"));
            if (device != null && (str(alarm, "imei").contains(keyword)
                    || str(device, "deviceName").toLowerCase(Locale.ROOT).contains(keyword))) {
                found.add(alarm);
            }
        }
        found.sort(Comparator.comparingLong(Alarms::time).reversed());
        List<JsonObject> page = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < found.size() && i < pageNo * pageSize; i++) {
            page.add(view(found.get(i), devices.get(str(found.get(i), "imei"))));
        }
        return new Reply(StandInServer.OK, "success", page, null, String.valueOf(found.size()));
    }

    /** Deletes those of the comma-separated alarmIds that are the user's. */
    private Reply deleteAlarms(JsonObject user, Map<String, String> p) {
        if (empty(p.get("alarmIds"))) {
            return fail(BAD_PARAM, "missing alarmIds");
        }
        List<String> ids = Arrays.asList(p.get("alarmIds").split(","));
        Map<String, JsonObject> devices = devices(Devices.userId(user, p));
        JsonArray kept = new JsonArray();
        for (JsonElement element : server.data.getAsJsonArray("alarms")) {
            JsonObject alarm = element.getAsJsonObject();
            if (!ids.contains(str(alarm, "id")) || !devices.containsKey(str(alarm, "imei"))) {
                kept.add(alarm);
            }
        }
        server.data.add("alarms", kept);
        return StandInServer.ok();
    }
}
