/*
 * Stand-in back-end, the device list and a device's own data: organisations and their devices by
 * status, moving devices to another user of the customer tree (and the tree's web page), binding
 * an unbound IMEI, a device's details and their edits, and the upload tokens for installation
 * photos (part of StandInServer, never part of the app).
 */
package com.fennovel.server;

import static com.fennovel.server.StandInServer.BAD_PARAM;
import static com.fennovel.server.StandInServer.NOT_FOUND;
import static com.fennovel.server.StandInServer.OK;
import static com.fennovel.server.StandInServer.empty;
import static com.fennovel.server.StandInServer.fail;
import static com.fennovel.server.StandInServer.ok;
import static com.fennovel.server.StandInServer.str;

import com.fennovel.server.StandInServer.Envelope;
import com.fennovel.server.StandInServer.Reply;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DeviceList {

    static final int NO_DEVICE = 30001;
    static final int ALREADY_BOUND = 30002;

    /** The list's status for devices not yet activated (the List tab's Inactive page asks for it). */
    static final String INACTIVE = "3";

    /** The icons a device can be given (DeviceInfoDetail.allIcon). */
    static final String ALL_ICONS = "automobile,bus,truck,other";

    /** updateDeviceInfo's parameters and the device fields they are stored in. */
    static final String[][] EDITABLE = {{"deviceName", "deviceName"}, {"vehicleNumber", "vehicleNumber"},
        {"driverName", "driverName"}, {"driverPhone", "driverPhone"}, {"vehicleIcon", "icon"}, {"sim", "sim"},
        {"vin", "vin"}, {"vehicleBrand", "vehicleBrand"}, {"vehicleModel", "vehicleModel"},
        {"installTime", "installTime"}, {"installAddress", "installAddress"}, {"installCompany", "installCompany"},
        {"installPosition", "installPosition"}, {"installPersonnel", "installPersonnel"}, {"installImage", "installImage"}};

    private final StandInServer server;

    private DeviceList(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        DeviceList list = new DeviceList(server);
        server.on("getOrganize", list::organize);
        server.on("getDevListByOrgId", list::devicesOfOrg);
        server.on("/customer/fastSale", list::transfer);
        server.on("bindDevice", list::bind);
        server.on("getDeviceInfo", list::info);
        server.on("updateDeviceInfo", list::update);
        server.on("/common/getQiLiuMultipleToken", list::uploadTokens);
    }

    // ---- the list ----

    static boolean activated(JsonObject device) {
        return !"0".equals(str(device, "activationFlag"));
    }

    /**
     * "all" is every device; otherwise the activated devices whose status is in the comma list,
     * and the devices not yet activated where the list holds INACTIVE.
     */
    static boolean hasStatus(JsonObject device, String status) {
        if (empty(status) || "all".equals(status)) {
            return true;
        }
        return Arrays.asList(status.split(",")).contains(activated(device) ? str(device, "status") : INACTIVE);
    }

    static boolean hasKeyword(JsonObject device, String keyword) {
        String k = empty(keyword) ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        return str(device, "deviceName").toLowerCase(Locale.ROOT).contains(k) || str(device, "imei").contains(k);
    }

    private List<JsonObject> organizations(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement org : server.data.getAsJsonArray("organizations")) {
            if (str(org.getAsJsonObject(), "userId").equals(userId)) {
                list.add(org.getAsJsonObject());
            }
        }
        return list;
    }

    /** The user's devices of one organisation with the request's status and keyword, as the app's Device reads them. */
    private List<JsonObject> devices(String userId, String orgId, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject device : Devices.of(server, userId)) {
            if (str(device, "orgId").equals(orgId) && hasStatus(device, p.get("status")) && hasKeyword(device, p.get("keyword"))) {
                list.add(Devices.view(device));
            }
        }
        return list;
    }

    /**
     * The user's organisations (with a status other than "all", only those holding such devices),
     * the first one with its devices, and the counts per status of the devices with the keyword.
     */
    private Reply organize(JsonObject user, Map<String, String> p) {
        String userId = Devices.userId(user, p);
        if (!inTree(str(user, "id"), userId)) {
            return fail(NOT_FOUND, "user not found");
        }
        int online = 0;
        int offline = 0;
        int inactive = 0;
        for (JsonObject device : Devices.of(server, userId)) {
            if (!hasKeyword(device, p.get("keyword"))) {
                continue;
            } else if (!activated(device)) {
                inactive++;
            } else if ("0".equals(str(device, "status"))) {
                offline++;
            } else {
                online++;
            }
        }
        List<Map<String, Object>> orgList = new ArrayList<>();
        for (JsonObject org : organizations(userId)) {
            List<JsonObject> devices = devices(userId, str(org, "id"), p);
            if (devices.isEmpty() && !"all".equals(p.get("status"))) {
                continue;
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("id", str(org, "id"));
            group.put("organizeName", str(org, "organizeName"));
            group.put("total", String.valueOf(devices.size()));
            if (orgList.isEmpty()) {
                group.put("deviceInfoList", devices);
            }
            orgList.add(group);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orgList", orgList);
        data.put("onlineNum", online);
        data.put("offlineNum", offline);
        data.put("inActiveNum", inactive);
        data.put("total", online + offline + inactive);
        return new Reply(OK, "success", data, null);
    }

    private Reply devicesOfOrg(JsonObject user, Map<String, String> p) {
        String userId = Devices.userId(user, p);
        boolean known = false;
        for (JsonObject org : organizations(userId)) {
            known |= str(org, "id").equals(p.get("orgId"));
        }
        if (!inTree(str(user, "id"), userId) || !known) {
            return fail(NOT_FOUND, "organisation not found");
        }
        return new Reply(OK, "success", devices(userId, p.get("orgId"), p), null);
    }

    // ---- the customer tree and moving devices ----

    private JsonObject user(String id) {
        for (JsonObject user : server.users()) {
            if (str(user, "id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** Whether the user is the root or below it (by parentId). */
    private boolean inTree(String rootId, String userId) {
        for (JsonObject user = user(userId); user != null; user = user(str(user, "parentId"))) {
            if (str(user, "id").equals(rootId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the devices (of the signed-in user's tree) to a user of that tree, into the target's
     * first organisation (see firstOrganization).
     */
    private Reply transfer(JsonObject user, Map<String, String> p) {
        String target = p.get("userId");
        if (empty(target) || empty(p.get("imeis"))) {
            return fail(BAD_PARAM, "missing userId or imeis");
        }
        if (!inTree(str(user, "id"), target)) {
            return fail(NOT_FOUND, "user not found");
        }
        List<JsonObject> devices = new ArrayList<>();
        for (String imei : p.get("imeis").split(",")) {
            JsonObject device = Devices.find(server, imei.trim());
            if (device == null || empty(str(device, "userId")) || !inTree(str(user, "id"), str(device, "userId"))) {
                return fail(NO_DEVICE, "device not found " + imei);
            }
            devices.add(device);
        }
        String orgId = firstOrganization(target);
        for (JsonObject device : devices) {
            device.addProperty("userId", target);
            device.addProperty("orgId", orgId);
        }
        return ok();
    }

    // ---- adding a device ----

    /** Binds an unbound device to the user, into the user's first organisation. */
    private Reply bind(JsonObject user, Map<String, String> p) {
        if (empty(p.get("imei"))) {
            return fail(BAD_PARAM, "missing imei");
        }
        JsonObject device = Devices.find(server, p.get("imei").trim());
        if (device == null) {
            return fail(NO_DEVICE, "device not found");
        }
        if (!empty(str(device, "userId"))) {
            return fail(ALREADY_BOUND, "device already bound");
        }
        String userId = Devices.userId(user, p);
        device.addProperty("orgId", firstOrganization(userId));
        device.addProperty("userId", userId);
        return ok();
    }

    /**
     * The id of the user's first organisation; a user with none (a new account, a move target)
     * is given one, named after the user, so that the List tab shows the device under it.
     */
    private String firstOrganization(String userId) {
        List<JsonObject> orgs = organizations(userId);
        if (!orgs.isEmpty()) {
            return str(orgs.get(0), "id");
        }
        int maxId = 0;
        for (JsonElement org : server.data.getAsJsonArray("organizations")) {
            maxId = Math.max(maxId, Integer.parseInt(str(org.getAsJsonObject(), "id")));
        }
        JsonObject org = new JsonObject();
        org.addProperty("id", String.valueOf(maxId + 1));
        org.addProperty("userId", userId);
        org.addProperty("organizeName", str(user(userId), "name"));
        server.data.getAsJsonArray("organizations").add(org);
        return str(org, "id");
    }

    // ---- a device's details ----

    /** The device as the app's DeviceInfoDetail reads it. */
    private Reply info(JsonObject user, Map<String, String> p) {
        JsonObject device = Devices.find(server, p.get("imei"));
        if (device == null || empty(str(device, "userId")) || !inTree(str(user, "id"), str(device, "userId"))) {
            return fail(NO_DEVICE, "device not found");
        }
        JsonObject detail = Devices.view(device);
        detail.addProperty("locationTime", str(detail, "gpsTime"));
        detail.addProperty("accStatus", str(device, "acc"));
        detail.addProperty("allIcon", ALL_ICONS);
        for (String[] field : EDITABLE) {
            detail.addProperty(field[1], str(device, field[1]));
        }
        return new Reply(OK, "success", detail, null);
    }

    private Reply update(JsonObject user, Map<String, String> p) {
        JsonObject device = Devices.find(server, p.get("imei"));
        if (device == null || empty(str(device, "userId")) || !inTree(str(user, "id"), str(device, "userId"))) {
            return fail(NO_DEVICE, "device not found");
        }
        if (empty(p.get("deviceName"))) {
            return fail(BAD_PARAM, "missing deviceName");
        }
        for (String[] field : EDITABLE) {
            if (p.containsKey(field[0])) {
                device.addProperty(field[1], p.get(field[0]));
            }
        }
        return ok();
    }

    /**
     * Upload tokens for the photos of each device in "keys", in the shape of the cloud's upload
     * tokens (access key, signature, put policy); the reply carries them keyed by IMEI in its data
     * and, as a JSON text, in its top-level "token".
     */
    private Reply uploadTokens(JsonObject user, Map<String, String> p) {
        if (empty(p.get("keys"))) {
            return fail(BAD_PARAM, "missing keys");
        }
        Base64.Encoder base64 = Base64.getUrlEncoder();
        Map<String, String> tokens = new LinkedHashMap<>();
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        for (String key : p.get("keys").split(",")) {
            String policy = base64.encodeToString(("{\"scope\":\"install-images\",\"deadline\":" + deadline + "}")
                    .getBytes(StandardCharsets.UTF_8));
            // The signature here is only the URL-safe Base64 of the key and the deadline, made
            // without any secret, whereas the cloud's own upload tokens sign the encoded put
            // policy with HMAC-SHA1 under the account's secret key.
            String sign = base64.encodeToString((key + deadline).getBytes(StandardCharsets.UTF_8));
            tokens.put(key, "standin:" + sign + ":" + policy);
        }
        JsonObject text = new JsonObject();
        tokens.forEach(text::addProperty);
        return new Reply(OK, "success", new Envelope(tokens, Map.of("token", text.toString())), null);
    }
}
