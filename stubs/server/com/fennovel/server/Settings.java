/*
 * Stand-in back-end, settings: the user's message configuration and quiet hours, which alarms
 * reach the phone, the language, and the newest version of the app, from stubs/server/data.json
 * (part of StandInServer, never part of the app).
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

import java.util.Map;

final class Settings {

    /** SetConfigure's parameters, in the order of the app's message configuration. */
    static final String[] CONFIGURE = {"message", "dayall", "startTime", "endTime", "sound", "shock",
        "language", "timeZones", "isltAuto"};

    private final StandInServer server;

    private Settings(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        Settings settings = new Settings(server);
        server.on("getConfigure", settings::configure);
        server.on("setConfigure", settings::setConfigure);
        server.on("getAppSet", (user, p) -> settings.list(user, "appSets", "appConfig"));
        server.on("setAppSet", (user, p) -> settings.set(user, "appSets", "appConfig", p.get("id"), p.get("configureId")));
        server.on("setAppSetAll", settings::setAll);
        server.on("getAlarmType", (user, p) -> settings.list(user, "alarmTypes", "alarmConfig"));
        server.on("setAlarmType", (user, p) -> settings.set(user, "alarmTypes", "alarmConfig", p.get("id"), p.get("alarmConfig")));
        server.on("switchLanguage", settings::language);
        server.page("/maintain/checkAppVersion", settings::version);
    }

    /** The user's own configuration, made from the data's defaults on first use. */
    private JsonObject configureOf(JsonObject user) {
        if (!user.has("configure")) {
            JsonObject configure = server.data.getAsJsonObject("configure").deepCopy();
            configure.addProperty("language", str(user, "language"));
            user.add("configure", configure);
        }
        return user.getAsJsonObject("configure");
    }

    private Reply configure(JsonObject user, Map<String, String> p) {
        return new Reply(OK, "success", configureOf(user), null);
    }

    private Reply setConfigure(JsonObject user, Map<String, String> p) {
        JsonObject configure = configureOf(user);
        for (String field : CONFIGURE) {
            if (p.containsKey(field)) {
                configure.addProperty(field, p.get(field));
            }
        }
        return ok();
    }

    /** The rows of a list in the data with this user's switch for each ("1" unless switched off). */
    private Reply list(JsonObject user, String list, String field) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : server.data.getAsJsonArray(list)) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            row.addProperty(field, off(user, list).contains(row.get("id")) ? "0" : "1");
            rows.add(row);
        }
        return new Reply(OK, "success", rows, null);
    }

    private JsonArray off(JsonObject user, String list) {
        String key = list + "Off";
        if (!user.has(key)) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    /** Switches one row on ("1") or off ("0"); the reply's data is the row's new value. */
    private Reply set(JsonObject user, String list, String field, String id, String value) {
        if (!"0".equals(value) && !"1".equals(value)) {
            return fail(BAD_PARAM, field + " must be 0 or 1");
        }
        boolean known = false;
        for (JsonElement row : server.data.getAsJsonArray(list)) {
            known |= str(row.getAsJsonObject(), "id").equals(id);
        }
        if (!known) {
            return fail(NOT_FOUND, "no such row " + id);
        }
        JsonArray off = off(user, list);
        off.remove(new com.google.gson.JsonPrimitive(id));
        if ("0".equals(value)) {
            off.add(id);
        }
        return new Reply(OK, "success", value, null);
    }

    private Reply setAll(JsonObject user, Map<String, String> p) {
        String flag = p.get("flag");
        if (!"0".equals(flag) && !"1".equals(flag)) {
            return fail(BAD_PARAM, "flag must be 0 or 1");
        }
        JsonArray off = off(user, "appSets");
        while (off.size() > 0) {
            off.remove(0);
        }
        if ("0".equals(flag)) {
            for (JsonElement row : server.data.getAsJsonArray("appSets")) {
                off.add(row.getAsJsonObject().get("id"));
            }
        }
        return ok();
    }

    private Reply language(JsonObject user, Map<String, String> p) {
        if (empty(p.get("language"))) {
            return fail(BAD_PARAM, "missing language");
        }
        user.addProperty("language", p.get("language"));
        configureOf(user).addProperty("language", p.get("language"));
        return ok();
    }

    /** The newest version of the app that the request names, with its download address on this server. */
    private Reply version(JsonObject user, Map<String, String> p) {
        JsonObject versions = server.data.getAsJsonObject("appVersions");
        if (empty(p.get("appName")) || !versions.has(p.get("appName"))) {
            return fail(NOT_FOUND, "unknown app");
        }
        JsonObject version = versions.getAsJsonObject(p.get("appName")).deepCopy();
        String file = "app-" + str(version, "versionName") + ".apk";
        server.files.putIfAbsent(file, new byte[] {'P', 'K', 3, 4});
        version.addProperty("url", server.url() + "files/" + file);
        return new Reply(OK, "success", version, null);
    }
}
