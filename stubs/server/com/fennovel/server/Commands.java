/*
 * Stand-in back-end, commands to devices: the quick commands of stubs/server/data.json
 * ("fastInstructions") sent and answered as a device would, the command log ("instructionLog" and
 * what this run sent), and the voice recordings a device is asked to make, served as WAV files
 * (part of StandInServer, never part of the app).
 */
package com.fennovel.server;

import static com.fennovel.server.StandInServer.BAD_PARAM;
import static com.fennovel.server.StandInServer.NOT_FOUND;
import static com.fennovel.server.StandInServer.empty;
import static com.fennovel.server.StandInServer.fail;
import static com.fennovel.server.StandInServer.ok;
import static com.fennovel.server.StandInServer.str;

import com.fennovel.server.StandInServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Commands {

    /** Sample rate of the recordings (8-bit mono PCM). */
    private static final int RATE = 8000;

    private final StandInServer server;
    /** The commands sent, oldest first, as the app's QueryInstructionLogResult reads them. */
    private final List<JsonObject> log = new ArrayList<>();
    /** The recordings made, oldest first, as the app's MessageEntity reads them. */
    private final List<JsonObject> records = new ArrayList<>();
    private long nextId = 1;

    private Commands(StandInServer server) {
        this.server = server;
        for (JsonElement sent : server.data.getAsJsonArray("instructionLog")) {
            JsonObject entry = sent.getAsJsonObject();
            JsonObject device = Devices.find(server, str(entry, "imei"));
            long at = Devices.START - entry.get("ago").getAsLong() * 60_000L;
            send(device, instruction(str(entry, "insType")), at, "1".equals(str(entry, "isOffLine")));
        }
    }

    static void register(StandInServer server) {
        Commands commands = new Commands(server);
        server.on("queryFastInstruction", commands::fastInstructions);
        server.on("fastSendIns", commands::fastSend);
        server.on("queryInstructionLog", commands::instructionLog);
        server.on("cancelInstruction", commands::cancel);
        server.on("sendRecordCommand", commands::record);
        server.on("getDownloadWaypoint", commands::recordings);
        server.on("deleteRecord", commands::deleteRecords);
    }

    /** The user's own device of that imei, or null. */
    private JsonObject own(JsonObject user, String imei) {
        JsonObject device = Devices.find(server, imei);
        return device != null && str(device, "userId").equals(str(user, "id")) ? device : null;
    }

    private JsonObject instruction(String insType) {
        for (JsonElement ins : server.data.getAsJsonArray("fastInstructions")) {
            if (str(ins.getAsJsonObject(), "insType").equals(insType)) {
                return ins.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- quick commands and their log ----

    private Reply fastInstructions(JsonObject user, Map<String, String> p) {
        if (own(user, p.get("imei")) == null) {
            return fail(NOT_FOUND, "device not found");
        }
        JsonArray list = new JsonArray();
        for (JsonElement ins : server.data.getAsJsonArray("fastInstructions")) {
            JsonObject item = new JsonObject();
            for (String field : new String[]{"insType", "instructionName", "instructionDesc"}) {
                item.addProperty(field, str(ins.getAsJsonObject(), field));
            }
            list.add(item);
        }
        JsonObject model = new JsonObject();
        model.addProperty("imei", p.get("imei"));
        model.add("instructions", list);
        return new Reply(StandInServer.OK, "success", model, null);
    }

    /**
     * An online device answers at once, except a slow command, which it answers by the next
     * request; an offline one's command waits (isOffLine "1") until it comes online or is cancelled.
     */
    private Reply fastSend(JsonObject user, Map<String, String> p) {
        settle();
        JsonObject device = own(user, p.get("imei"));
        JsonObject ins = instruction(p.get("insType"));
        if (device == null || ins == null || !str(ins, "instructionName").equals(p.get("instructionName"))) {
            return fail(BAD_PARAM, "unknown device or command");
        }
        JsonObject entry = send(device, ins, System.currentTimeMillis(), "0".equals(str(device, "status")));
        return new Reply(StandInServer.OK, "success", str(entry, "responseContent"), null);
    }

    private JsonObject send(JsonObject device, JsonObject ins, long at, boolean offline) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", String.valueOf(nextId++));
        entry.addProperty("imei", str(device, "imei"));
        entry.addProperty("deviceName", str(device, "deviceName"));
        entry.addProperty("instructionName", str(ins, "instructionName"));
        entry.addProperty("content", str(ins, "content"));
        entry.addProperty("sendTime", Devices.time(at));
        entry.addProperty("responseTime", "");
        entry.addProperty("responseContent", "");
        entry.addProperty("isExecute", "0");
        entry.addProperty("isOffLine", offline ? "1" : "0");
        log.add(entry);
        if (!offline && !ins.has("slow")) {
            answer(entry, at);
        }
        return entry;
    }

    /** The device's reply: the command's "reply" with each {field} taken from the device. */
    private void answer(JsonObject entry, long at) {
        JsonObject device = Devices.find(server, str(entry, "imei"));
        String reply = "";
        for (JsonElement ins : server.data.getAsJsonArray("fastInstructions")) {
            if (str(ins.getAsJsonObject(), "content").equals(str(entry, "content"))) {
                reply = str(ins.getAsJsonObject(), "reply");
            }
        }
        for (Map.Entry<String, JsonElement> field : device.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                reply = reply.replace("{" + field.getKey() + "}", field.getValue().getAsString());
            }
        }
        entry.addProperty("responseContent", reply);
        entry.addProperty("responseTime", Devices.time(at + 3000));
        entry.addProperty("isExecute", "1");
    }

    /** Slow commands of online devices sent before this request are answered now. */
    private void settle() {
        for (JsonObject entry : log) {
            if ("0".equals(str(entry, "isExecute")) && "0".equals(str(entry, "isOffLine"))) {
                answer(entry, System.currentTimeMillis());
            }
        }
    }

    /** The user's sent commands, newest first, filtered by imei or device name and by state, paged. */
    private Reply instructionLog(JsonObject user, Map<String, String> p) {
        settle();
        String condition = p.getOrDefault("condition", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (int i = log.size() - 1; i >= 0; i--) {
            JsonObject entry = log.get(i);
            if (own(user, str(entry, "imei")) != null
                    && (condition.isEmpty() || str(entry, "imei").contains(condition)
                        || str(entry, "deviceName").toLowerCase(Locale.ROOT).contains(condition))
                    && (empty(p.get("isOffLine")) || p.get("isOffLine").equals(str(entry, "isOffLine")))
                    && (empty(p.get("isExecute")) || p.get("isExecute").equals(str(entry, "isExecute")))) {
                found.add(entry);
            }
        }
        return new Reply(StandInServer.OK, "success", page(found, p.get("currentPage"), p.get("pageSize")), null,
                String.valueOf(found.size()));
    }

    /** Only a command not yet executed can be cancelled; it leaves the log. */
    private Reply cancel(JsonObject user, Map<String, String> p) {
        for (JsonObject entry : log) {
            if (str(entry, "id").equals(p.get("logId")) && own(user, str(entry, "imei")) != null) {
                if ("1".equals(str(entry, "isExecute"))) {
                    return fail(BAD_PARAM, "command already executed");
                }
                log.remove(entry);
                return ok();
            }
        }
        return fail(NOT_FOUND, "command not found");
    }

    static List<JsonObject> page(List<JsonObject> list, String pageNo, String pageSize) {
        int size = Math.max(1, Integer.parseInt(pageSize));
        int from = Math.min(list.size(), (Math.max(1, Integer.parseInt(pageNo)) - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    // ---- voice recordings ----

    /** The device records "second" seconds at once; the recording is served as files/record_<id>.wav. */
    private Reply record(JsonObject user, Map<String, String> p) {
        JsonObject device = own(user, p.get("imei"));
        int seconds = empty(p.get("second")) ? 0 : Integer.parseInt(p.get("second").trim());
        if (device == null || seconds <= 0) {
            return fail(BAD_PARAM, "unknown device or length");
        }
        long id = nextId++;
        String name = "record_" + id + ".wav";
        server.files.put(name, wav(seconds));
        JsonObject record = new JsonObject();
        record.addProperty("id", String.valueOf(id));
        record.addProperty("imei", str(device, "imei"));
        record.addProperty("url", server.url() + "files/" + name);
        record.addProperty("createTime", Devices.time(System.currentTimeMillis()));
        record.addProperty("second", String.valueOf(seconds));
        records.add(record);
        return new Reply(StandInServer.OK, "success", id, null);
    }

    private Reply recordings(JsonObject user, Map<String, String> p) {
        if (own(user, p.get("deviceId")) == null) {
            return fail(NOT_FOUND, "device not found");
        }
        List<JsonObject> found = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (str(records.get(i), "imei").equals(p.get("deviceId"))) {
                found.add(records.get(i));
            }
        }
        return new Reply(StandInServer.OK, "success", page(found, p.get("pageNo"), p.get("pageSize")), null,
                String.valueOf(found.size()));
    }

    /** DeleteRecord names the recordings in keyArray (comma separated); ClearRecord sends none and an imei. */
    private Reply deleteRecords(JsonObject user, Map<String, String> p) {
        List<String> keys = Arrays.asList(p.getOrDefault("keyArray", "").split(","));
        boolean all = empty(p.get("keyArray"));
        if (all && own(user, p.get("imei")) == null) {
            return fail(BAD_PARAM, "missing keyArray or imei");
        }
        records.removeIf(record -> {
            boolean gone = own(user, str(record, "imei")) != null
                    && (all ? str(record, "imei").equals(p.get("imei")) : keys.contains(str(record, "id")));
            if (gone) {
                server.files.remove("record_" + str(record, "id") + ".wav");
            }
            return gone;
        });
        return ok();
    }

    /** A WAV file of that many seconds: a 440 Hz tone that fades in and out each second. */
    static byte[] wav(int seconds) {
        int samples = RATE * seconds;
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes()).putInt(samples);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.writeBytes(head.array());
        for (int i = 0; i < samples; i++) {
            double level = Math.sin(Math.PI * (i % RATE) / RATE);
            out.write((int) (128 + 100 * level * Math.sin(2 * Math.PI * 440 * i / RATE)));
        }
        return out.toByteArray();
    }
}
