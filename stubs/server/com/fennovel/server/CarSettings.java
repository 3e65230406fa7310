/*
 * Stand-in back-end, a device's settings (part of StandInServer, never part of the app): the
 * directive settings per type and key ("queryDirectiveSetting" / "directiveSetting") and the alarm
 * and video switches ("getAlarmAndVideoStatus" / "enabledAlarmOrVideo" / "updateOpenFlag"). Every
 * device starts from the defaults under "carSettings" in stubs/server/data.json and keeps what the
 * saves send; a type, key or switch that the defaults don't name is refused with BAD_PARAM.
 */
package com.fennovel.server;

import static com.fennovel.server.StandInServer.BAD_PARAM;
import static com.fennovel.server.StandInServer.NOT_FOUND;
import static com.fennovel.server.StandInServer.OK;
import static com.fennovel.server.StandInServer.empty;
import static com.fennovel.server.StandInServer.fail;

import com.fennovel.server.StandInServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class CarSettings {

    private final StandInServer server;
    /** What each device's saves sent: imei -> settingType -> key -> value. */
    private final Map<String, Map<String, Map<String, String>>> saved = new HashMap<>();
    /** Each device's saved alarm and video switches: imei -> field -> 0|1. */
    private final Map<String, Map<String, Integer>> savedSwitches = new HashMap<>();

    private CarSettings(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        CarSettings settings = new CarSettings(server);
        server.on("queryDirectiveSetting", settings::query);
        server.on("directiveSetting", settings::save);
        server.on("getAlarmAndVideoStatus", settings::switches);
        server.on("enabledAlarmOrVideo", settings::saveSwitch);
        server.on("updateOpenFlag", settings::saveOpenFlag);
    }

    private JsonObject defaults(String part) {
        return server.data.getAsJsonObject("carSettings").getAsJsonObject(part);
    }

    /** The type's keys with the device's values, as the app's CarSettingStatusEntity list. */
    private Reply query(JsonObject user, Map<String, String> p) {
        String imei = p.get("imei");
        if (Devices.find(server, imei) == null) {
            return fail(NOT_FOUND, "device not found");
        }
        JsonObject keys = defaults("directive").getAsJsonObject(p.getOrDefault("settingType", ""));
        if (keys == null) {
            return fail(BAD_PARAM, "unknown settingType " + p.get("settingType"));
        }
        Map<String, String> mine = saved.getOrDefault(imei, Map.of()).getOrDefault(p.get("settingType"), Map.of());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> key : keys.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("settingType", p.get("settingType"));
            item.addProperty("settingProperty", key.getKey());
            item.addProperty("settingValue", mine.getOrDefault(key.getKey(), key.getValue().getAsString()));
            list.add(item);
        }
        return new Reply(OK, "success", list, null);
    }

    /** settingProperty is "KEY=value,KEY=value"; every key must be one of the type's, or nothing is kept. */
    private Reply save(JsonObject user, Map<String, String> p) {
        String imei = p.get("imei");
        if (Devices.find(server, imei) == null) {
            return fail(NOT_FOUND, "device not found");
        }
        JsonObject keys = defaults("directive").getAsJsonObject(p.getOrDefault("settingType", ""));
        if (keys == null || empty(p.get("settingProperty"))) {
            return fail(BAD_PARAM, "unknown settingType or no settingProperty");
        }
        Map<String, String> sent = new LinkedHashMap<>();
        for (String pair : p.get("settingProperty").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length != 2 || !keys.has(kv[0].trim())) {
                return fail(BAD_PARAM, "unknown key " + pair + " for " + p.get("settingType"));
            }
            sent.put(kv[0].trim(), kv[1].trim());
        }
        saved.computeIfAbsent(imei, k -> new HashMap<>())
                .computeIfAbsent(p.get("settingType"), k -> new HashMap<>()).putAll(sent);
        return new Reply(OK, "success", null, null);
    }

    /** The device's switches as the app's AlarmSettingStatusEntity reads them. */
    private JsonObject switchesOf(String imei) {
        JsonObject status = defaults("alarmAndVideo").deepCopy();
        for (Map.Entry<String, Integer> e : savedSwitches.getOrDefault(imei, Map.of()).entrySet()) {
            status.addProperty(e.getKey(), e.getValue());
        }
        return status;
    }

    private Reply switches(JsonObject user, Map<String, String> p) {
        if (Devices.find(server, p.get("imei")) == null) {
            return fail(NOT_FOUND, "device not found");
        }
        return new Reply(OK, "success", switchesOf(p.get("imei")), null);
    }

    private Reply setSwitch(String imei, String field, String value) {
        if (Devices.find(server, imei) == null) {
            return fail(NOT_FOUND, "device not found");
        }
        if (empty(field) || !defaults("alarmAndVideo").has(field) || !("0".equals(value) || "1".equals(value))) {
            return fail(BAD_PARAM, "unknown switch " + field + " or value " + value);
        }
        savedSwitches.computeIfAbsent(imei, k -> new HashMap<>()).put(field, Integer.parseInt(value));
        return new Reply(OK, "success", switchesOf(imei), null);
    }

    private Reply saveSwitch(JsonObject user, Map<String, String> p) {
        return setSwitch(p.get("imei"), p.get("alarmType"), p.get("enable"));
    }

    private Reply saveOpenFlag(JsonObject user, Map<String, String> p) {
        return setSwitch(p.get("imei"), "openFlag", p.get("openFlag"));
    }
}
