/*
 * Stand-in back-end, accounts: the signed-in user's own data and password, the customer tree
 * (its page for the app's WebView, sub-accounts, their authority and password reset), the service
 * provider (the parent account) and feedback; from the users of stubs/server/data.json, whose
 * "parentId" links them into the tree (part of StandInServer, never part of the app).
 */
package com.fennovel.server;

import static com.fennovel.server.StandInServer.ALREADY_REGISTERED;
import static com.fennovel.server.StandInServer.BAD_PARAM;
import static com.fennovel.server.StandInServer.HTML;
import static com.fennovel.server.StandInServer.NOT_FOUND;
import static com.fennovel.server.StandInServer.NO_ACCOUNT;
import static com.fennovel.server.StandInServer.OK;
import static com.fennovel.server.StandInServer.UNKNOWN_METHOD;
import static com.fennovel.server.StandInServer.empty;
import static com.fennovel.server.StandInServer.fail;
import static com.fennovel.server.StandInServer.ok;
import static com.fennovel.server.StandInServer.str;

import com.fennovel.server.StandInServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Accounts {

    /** The password a reset gives; signing in with it makes the app ask for a new one. */
    static final String INITIAL_PASSWORD = "888888";
    static final String[] AUTHORITY = {"appLogin", "webLogin", "isBatchSendIns", "isBatchSendFM",
        "updateDevFlag", "appUpdateDevFlag"};

    private final StandInServer server;

    private Accounts(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        Accounts accounts = new Accounts(server);
        server.on("editUser", accounts::editUser);
        server.on("editPassword", accounts::editPassword);
        server.on("getMyServiceProvider", accounts::serviceProvider);
        server.on("addSuggestion", accounts::addSuggestion);
        server.on("getUserAuthority", accounts::authority);
        server.on("/customer/saveUser", accounts::saveUser);
        server.on("/api/reg", accounts::reg);
        server.page("/api/custTree", accounts::customerTree);
    }

    private JsonObject byId(String id) {
        for (JsonObject user : server.users()) {
            if (!empty(id) && id.equals(str(user, "id"))) {
                return user;
            }
        }
        return null;
    }

    /** The user of this id when it is the signed-in one or below it in the tree, else null. */
    private JsonObject mine(JsonObject me, String id) {
        for (JsonObject user = byId(id); user != null; user = byId(str(user, "parentId"))) {
            if (str(user, "id").equals(str(me, "id"))) {
                return byId(id);
            }
        }
        return null;
    }

    private Reply editUser(JsonObject me, Map<String, String> p) {
        JsonObject user = mine(me, p.get("userId"));
        if (user == null) {
            return fail(NOT_FOUND, "account not found");
        }
        if (empty(p.get("name"))) {
            return fail(BAD_PARAM, "missing name");
        }
        for (String field : new String[]{"phone", "email"}) {
            JsonObject other = server.findUser(p.get(field));
            if (other != null && other != user) {
                return fail(ALREADY_REGISTERED, field + " already in use");
            }
        }
        user.addProperty("name", p.get("name").trim());
        user.addProperty("phone", p.getOrDefault("phone", "").trim());
        user.addProperty("email", p.getOrDefault("email", "").trim());
        return ok();
    }

    /** The signed-in user's password; the request's "phone" is not needed to find it. */
    private Reply editPassword(JsonObject me, Map<String, String> p) {
        if (empty(p.get("oldPwd")) || empty(p.get("newPwd"))) {
            return fail(BAD_PARAM, "missing oldPwd or newPwd");
        }
        if (!p.get("oldPwd").equals(str(me, "password"))) {
            return fail(NO_ACCOUNT, "wrong password");
        }
        me.addProperty("password", p.get("newPwd"));
        return ok();
    }

    /** The parent account of the user, as the list of service providers (empty at the top). */
    private Reply serviceProvider(JsonObject me, Map<String, String> p) {
        JsonObject user = mine(me, p.get("userId"));
        if (user == null) {
            return fail(NOT_FOUND, "account not found");
        }
        List<JsonObject> list = new ArrayList<>();
        JsonObject parent = byId(str(user, "parentId"));
        if (parent != null) {
            JsonObject provider = new JsonObject();
            provider.addProperty("name", empty(str(parent, "companyName")) ? str(parent, "name") : str(parent, "companyName"));
            provider.addProperty("contact", empty(str(parent, "contact")) ? str(parent, "name") : str(parent, "contact"));
            provider.addProperty("phone", str(parent, "phone"));
            provider.addProperty("email", str(parent, "email"));
            provider.addProperty("address", str(parent, "address"));
            list.add(provider);
        }
        return new Reply(OK, "success", list, null, String.valueOf(list.size()));
    }

    /** Kept under the top-level "suggestions" of the data. */
    private Reply addSuggestion(JsonObject me, Map<String, String> p) {
        if (empty(p.get("type")) || empty(p.get("content"))) {
            return fail(BAD_PARAM, "missing type or content");
        }
        if (!server.data.has("suggestions")) {
            server.data.add("suggestions", new JsonArray());
        }
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("userId", str(me, "id"));
        for (String field : new String[]{"type", "content", "phone", "name", "email"}) {
            suggestion.addProperty(field, p.getOrDefault(field, ""));
        }
        server.data.getAsJsonArray("suggestions").add(suggestion);
        return ok();
    }

    private static JsonObject authorityOf(JsonObject user) {
        JsonObject authority = new JsonObject();
        for (String field : AUTHORITY) {
            authority.addProperty(field, empty(str(user, field)) ? "1" : str(user, field));
        }
        return authority;
    }

    private Reply authority(JsonObject me, Map<String, String> p) {
        JsonObject user = mine(me, p.get("userId"));
        return user == null ? fail(NOT_FOUND, "account not found") : new Reply(OK, "success", authorityOf(user), null);
    }

    /** A new sub-account under parentId (the signed-in user or one below it), with no more authority than its parent. */
    private Reply saveUser(JsonObject me, Map<String, String> p) {
        JsonObject parent = mine(me, p.get("parentId"));
        if (parent == null) {
            return fail(NOT_FOUND, "parent account not found");
        }
        String account = p.getOrDefault("account", "").trim();
        String type = p.getOrDefault("type", "");
        if (account.length() < 3 || empty(p.get("nickName")) || empty(p.get("passWord"))
                || !(type.equals("8") || type.equals("9") || type.equals("12"))) {
            return fail(BAD_PARAM, "missing nickName, account, passWord or type");
        }
        for (String name : new String[]{account, p.get("email"), p.get("phone")}) {
            if (server.findUser(name) != null) {
                return fail(ALREADY_REGISTERED, "account already registered");
            }
        }
        int maxId = 1000;
        for (JsonObject user : server.users()) {
            if (str(user, "id").matches("\\d{1,9}")) {
                maxId = Math.max(maxId, Integer.parseInt(str(user, "id")));
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(maxId + 1));
        user.addProperty("account", account);
        user.addProperty("password", p.get("passWord"));
        user.addProperty("name", p.get("nickName").trim());
        user.addProperty("type", type);
        user.addProperty("parentFlag", type.equals("9") ? "0" : "1");
        user.addProperty("language", empty(p.get("language")) ? "en" : p.get("language"));
        for (String field : new String[]{"email", "phone", "companyName", "contact"}) {
            user.addProperty(field, p.getOrDefault(field, "").trim());
        }
        user.addProperty("googleMapKey", "");
        user.addProperty("timeZones", "0");
        user.addProperty("isExperience", "0");
        user.addProperty("parentId", str(parent, "id"));
        JsonObject parentAuthority = authorityOf(parent);
        for (String field : AUTHORITY) {
            boolean granted = "1".equals(p.get(field)) && "1".equals(parentAuthority.get(field).getAsString());
            user.addProperty(field, granted ? "1" : "0");
        }
        server.users().add(user);
        return ok();
    }

    /** "/api/reg" methods other than sign-in and registration: resetPwd (ver 1). */
    private Reply reg(JsonObject me, Map<String, String> p) {
        if (!"resetPwd".equals(p.get("method"))) {
            return fail(UNKNOWN_METHOD, "unknown method " + p.get("method"));
        }
        JsonObject operator = mine(me, p.get("userId"));
        JsonObject target = server.findUser(p.get("account"));
        if (operator == null || target == null || mine(operator, str(target, "id")) == null) {
            return fail(NOT_FOUND, "account not found");
        }
        target.addProperty("password", INITIAL_PASSWORD);
        return ok();
    }

    /**
     * The customer tree of loginUserId as a page for the app's WebView, with the buttons that call
     * the app's "JimiApp" bridge: btnStatus 1 (SwitchUserActivity) switch, add a sub-account and
     * reset a sub-account's password; btnStatus 2 (SwitchUserActivity2) switch and device sale.
     */
    private Reply customerTree(JsonObject me, Map<String, String> p) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><ul>");
        JsonObject root = byId(p.get("loginUserId"));
        if (root != null) {
            node(page, root, String.valueOf(p.get("btnStatus")), str(root, "id"), true);
        }
        return new Reply(OK, HTML, page.append("</ul></body></html>").toString(), null);
    }

    private void node(StringBuilder page, JsonObject user, String btnStatus, String fullPid, boolean top) {
        String id = js(str(user, "id"));
        String account = js(str(user, "account"));
        page.append("<li>").append(text(str(user, "name"))).append(" (").append(text(str(user, "account"))).append(')')
                .append(button("JimiApp.swithUser('" + id + "','" + js(str(user, "name")) + "','" + account + "')", "Switch"));
        if (btnStatus.equals("2")) {
            page.append(button("JimiApp.deviceSale('" + id + "')", "Move devices here"));
        } else {
            page.append(button("JimiApp.addUser('" + id + "','" + account + "','" + js(fullPid) + "','" + js(str(user, "type")) + "')", "Add sub-account"));
            if (!top) {
                page.append(button("JimiApp.handleResetCallback('" + INITIAL_PASSWORD + "','" + account + "')", "Reset password"));
            }
        }
        page.append("<ul>");
        for (JsonObject child : server.users()) {
            if (str(child, "parentId").equals(str(user, "id"))) {
                node(page, child, btnStatus, fullPid + "," + str(child, "id"), false);
            }
        }
        page.append("</ul></li>");
    }

    private static String button(String onclick, String label) {
        return " <button onclick=\"" + text(onclick) + "\">" + label + "</button>";
    }

    private static String js(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static String text(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
