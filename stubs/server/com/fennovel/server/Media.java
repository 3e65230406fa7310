/*
 * Stand-in back-end, the dashcams' media: each dashcam device's photos and videos (data.json
 * "media", files made here and served under /files/), taking a photo or recording a clip on
 * command, deleting them, and the dashcam's Wi-Fi switched over the command channel.
 */
package com.fennovel.server;

import static com.fennovel.server.StandInServer.BAD_PARAM;
import static com.fennovel.server.StandInServer.NOT_FOUND;
import static com.fennovel.server.StandInServer.OK;
import static com.fennovel.server.StandInServer.empty;
import static com.fennovel.server.StandInServer.fail;
import static com.fennovel.server.StandInServer.str;

import com.fennovel.server.StandInServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Media {

    static final int PHOTO = 1;
    static final int VIDEO = 2;
    /** A command's file is ready at this poll of getResult (the first answers "still running"). */
    static final int READY_AT_POLL = 2;

    /** A small JPEG (a grey frame) and a short MP4 (its header boxes and an empty media box). */
    static final byte[] JPEG = jpeg();
    static final byte[] MP4 = mp4();

    private final StandInServer server;
    /** Commands sent (sendCommand), by result id: imei, camera, shootType, shootTime, polls. */
    private final Map<String, JsonObject> commands = new HashMap<>();
    /** The dashcams' Wi-Fi by imei, switched by commandChannel "WIFI,ON" / "WIFI,OFF". */
    final Map<String, Boolean> wifi = new java.util.concurrent.ConcurrentHashMap<>();
    private int next = 1;
    private static final Map<StandInServer, Media> OF = new java.util.WeakHashMap<>();

    private Media(StandInServer server) {
        this.server = server;
        if (!server.data.has("media")) {
            server.data.add("media", new JsonArray());
        }
        for (JsonElement file : server.data.getAsJsonArray("media")) {
            serve(file.getAsJsonObject());
        }
    }

    static synchronized void register(StandInServer server) {
        Media media = new Media(server);
        OF.put(server, media);
        server.on("getFileList", media::fileList);
        server.on("sendCommand", media::sendCommand);
        server.on("getResult", media::result);
        server.on("deleteFiles", media::delete);
        server.on("queryVedioFiles", media::playbackFiles);
        server.on("commandChannel", media::commandChannel);
    }

    /** A file's time: "ago" minutes before the server started, or "at" for a file taken since. */
    private static long time(JsonObject file) {
        return file.has("at") ? file.get("at").getAsLong() : Devices.pointTime(file);
    }

    private static String name(JsonObject file) {
        return str(file, "id") + (file.get("shootType").getAsInt() == PHOTO ? ".jpg" : ".mp4");
    }

    private void serve(JsonObject file) {
        server.files.put(name(file), file.get("shootType").getAsInt() == PHOTO ? JPEG : MP4);
        server.files.put(str(file, "id") + "_thumb.jpg", JPEG);
    }

    /** A device of the signed-in user (or of the user the request names) that has a camera, else null. */
    private JsonObject camera(JsonObject user, Map<String, String> p) {
        JsonObject device = Devices.find(server, p.get("imei"));
        if (device == null || !"1".equals(str(device, "hasCamera"))) {
            return null;
        }
        String owner = str(device, "userId");
        return owner.equals(str(user, "id")) || owner.equals(p.get("userId")) ? device : null;
    }

    /** A file as the app's MediaBean reads it. */
    private JsonObject bean(JsonObject file) {
        if (!server.files.containsKey(name(file))) {
            serve(file);    // a file that a test added to the data's media
        }
        byte[] bytes = server.files.get(name(file));
        JsonObject bean = new JsonObject();
        bean.addProperty("id", str(file, "id"));
        bean.addProperty("imei", str(file, "imei"));
        bean.addProperty("createAt", Devices.time(time(file)));
        bean.addProperty("updateAt", Devices.time(time(file)));
        bean.addProperty("url", server.url() + "files/" + name(file));
        if (file.get("shootType").getAsInt() == VIDEO) {
            bean.addProperty("thumbnail", server.url() + "files/" + str(file, "id") + "_thumb.jpg");
        }
        bean.addProperty("fsize", String.valueOf(bytes.length));
        bean.addProperty("fileMd5", md5(bytes));
        bean.addProperty("camera", file.get("camera").getAsInt());
        bean.addProperty("shootType", file.get("shootType").getAsInt());
        bean.addProperty("shootTime", file.get("shootTime").getAsInt());
        bean.addProperty("status", 0);
        bean.addProperty("enabledFlag", 1);
        bean.addProperty("qiliuIs", 0);
        return bean;
    }

    /** The device's files of one type, newest first. */
    private List<JsonObject> files(String imei, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("media")) {
            JsonObject file = element.getAsJsonObject();
            if (str(file, "imei").equals(imei) && file.get("shootType").getAsInt() == type) {
                list.add(file);
            }
        }
        list.sort((a, b) -> Long.compare(time(b), time(a)));
        return list;
    }

    /** One page (pageNo from 1, pageSize) of a type's files, those of createTime's day only when it is given. */
    private Reply fileList(JsonObject user, Map<String, String> p) {
        if (camera(user, p) == null) {
            return fail(NOT_FOUND, "device not found");
        }
        int type = Integer.parseInt(p.get("shootType"));
        int page = Integer.parseInt(p.get("pageNo"));
        int size = Integer.parseInt(p.get("pageSize"));
        String day = empty(p.get("createTime")) ? "" : p.get("createTime").substring(0, Math.min(10, p.get("createTime").length()));
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject file : files(p.get("imei"), type)) {
            JsonObject bean = bean(file);
            if (str(bean, "createAt").startsWith(day)) {
                beans.add(bean);
            }
        }
        JsonObject data = new JsonObject();
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(beans.size(), page * size); i++) {
            result.add(beans.get(i));
        }
        data.add("result", result);
        return new Reply(OK, "success", data, null, String.valueOf(beans.size()));
    }

    /** The device takes a photo or records a clip: data is the result id that getResult polls. */
    private Reply sendCommand(JsonObject user, Map<String, String> p) {
        if (camera(user, p) == null) {
            return new Reply(NOT_FOUND, "device not found", String.valueOf(NOT_FOUND), null);
        }
        if (!"1".equals(p.get("camera")) && !"2".equals(p.get("camera"))) {
            return new Reply(BAD_PARAM, "bad camera", String.valueOf(BAD_PARAM), null);
        }
        JsonObject command = new JsonObject();
        command.addProperty("imei", p.get("imei"));
        command.addProperty("camera", Integer.parseInt(p.get("camera")));
        command.addProperty("shootType", Integer.parseInt(p.get("shootType")));
        command.addProperty("shootTime", empty(p.get("shootTime")) ? 0 : Integer.parseInt(p.get("shootTime")));
        command.addProperty("polls", 0);
        String id = "r" + next++;
        commands.put(id, command);
        return new Reply(OK, "success", id, null);
    }

    /** Status 1 until the command's file is ready (a new file of the device), then 0 with its url. */
    private Reply result(JsonObject user, Map<String, String> p) {
        JsonObject command = commands.get(p.get("id"));
        if (command == null || !str(command, "imei").equals(p.get("imei"))) {
            return fail(NOT_FOUND, "no such command");
        }
        int polls = command.get("polls").getAsInt() + 1;
        command.addProperty("polls", polls);
        JsonObject data = new JsonObject();
        if (polls < READY_AT_POLL) {
            data.addProperty("status", 1);
            return new Reply(OK, "success", data, null);
        }
        if (!command.has("file")) {
            JsonObject file = new JsonObject();
            file.addProperty("id", (command.get("shootType").getAsInt() == PHOTO ? "p" : "v") + p.get("id"));
            file.addProperty("imei", str(command, "imei"));
            file.addProperty("shootType", command.get("shootType").getAsInt());
            file.addProperty("camera", command.get("camera").getAsInt());
            file.addProperty("shootTime", command.get("shootTime").getAsInt());
            file.addProperty("at", System.currentTimeMillis());
            server.data.getAsJsonArray("media").add(file);
            serve(file);
            command.add("file", file);
        }
        JsonObject bean = bean(command.getAsJsonObject("file"));
        data.addProperty("status", 0);
        data.addProperty("url", str(bean, "url"));
        data.addProperty("createAt", str(bean, "createAt"));
        return new Reply(OK, "success", data, null);
    }

    /** Removes the device's files whose ids ("a,b,") the request names, of the request's type. */
    private Reply delete(JsonObject user, Map<String, String> p) {
        if (camera(user, p) == null) {
            return fail(NOT_FOUND, "device not found");
        }
        List<String> ids = new ArrayList<>();
        for (String id : p.getOrDefault("ids", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return fail(BAD_PARAM, "no file chosen");
        }
        int type = Integer.parseInt(p.get("shootType"));
        JsonArray media = server.data.getAsJsonArray("media");
        for (int i = media.size() - 1; i >= 0; i--) {
            JsonObject file = media.get(i).getAsJsonObject();
            if (str(file, "imei").equals(p.get("imei")) && file.get("shootType").getAsInt() == type
                    && ids.contains(str(file, "id"))) {
                media.remove(i);
                server.files.remove(name(file));
                server.files.remove(str(file, "id") + "_thumb.jpg");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", 0);
        return new Reply(OK, "success", data, null);
    }

    /** The device's recordings for playback (their urls), of camera 2 only when the request asks "2". */
    private Reply playbackFiles(JsonObject user, Map<String, String> p) {
        if (camera(user, p) == null) {
            return fail(NOT_FOUND, "device not found");
        }
        List<String> urls = new ArrayList<>();
        for (JsonObject file : files(p.get("imei"), VIDEO)) {
            if (empty(p.get("camera")) || str(file, "camera").equals(p.get("camera"))) {
                urls.add(server.url() + "files/" + name(file));
            }
        }
        return new Reply(OK, "success", urls, null);
    }

    /** "WIFI,ON" / "WIFI,OFF" switch the dashcam's hotspot; data is "0" (done) as a string. */
    private Reply commandChannel(JsonObject user, Map<String, String> p) {
        if (camera(user, p) == null) {
            return new Reply(NOT_FOUND, "device not found", String.valueOf(NOT_FOUND), null);
        }
        String command = p.getOrDefault("commd", "");
        if (!command.equals("WIFI,ON") && !command.equals("WIFI,OFF")) {
            return new Reply(BAD_PARAM, "unknown command", String.valueOf(BAD_PARAM), null);
        }
        wifi.put(p.get("imei"), command.equals("WIFI,ON"));
        return new Reply(OK, "success", "0", null);
    }

    static synchronized Media of(StandInServer server) {
        return OF.get(server);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] jpeg() {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 64, 48);
        g.setColor(Color.WHITE);
        g.drawRect(8, 8, 47, 31);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] mp4() {
        ByteBuffer buf = ByteBuffer.allocate(24 + 8 + 108 + 8 + 64);
        buf.putInt(24).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII))
                .putInt(512).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        buf.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        buf.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(3000).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10])
                .putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x00010000).putInt(0).putInt(0).putInt(0)
                .putInt(0x40000000).put(new byte[24]).putInt(2);
        buf.putInt(8 + 64).put("mdat".getBytes(StandardCharsets.US_ASCII)).put(new byte[64]);
        return buf.array();
    }
}
