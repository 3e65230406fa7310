/*
 * Stand-in for the tracking back-end (which commands real devices and can't be had here):
 * a small HTTP server on 127.0.0.1 for the start runner and the tests; never part of the app.
 */
package com.fennovel.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StandInServer implements TestRule {

    static final int OK = 0;
    static final int BAD_PARAM = 10001;
    static final int NO_ACCOUNT = 20001;
    static final int ALREADY_REGISTERED = 20002;
    static final int BAD_CODE = 20003;
    static final int NOT_FOUND = 20004;
    static final int UNKNOWN_METHOD = 10404;

    static final String REGISTER = "register";
    static final String RESETPWD = "resetpwd";

    static final String[] USER_FIELDS = {"id", "account", "name", "type", "language", "parentFlag", "email",
            "phone", "companyName", "googleMapKey", "timeZones", "loginToken", "isExperience"};

    static final int SESSION_EXPIRED = 405;
    /** A Reply with this msg is a web page: its data is the HTML text. */
    static final String HTML = "text/html";

    /** One answer: the JSON envelope's code, msg, data and dataTotalRows, plus an optional session cookie. */
    record Reply(int code, String msg, Object data, String cookie, String rows) {
        Reply(int code, String msg, Object data, String cookie) {
            this(code, msg, data, cookie, "");
        }
    }

    /** A reply's data with more top-level fields beside code, msg and data (e.g. getQiLiuMultipleToken's "token"). */
    record Envelope(Object data, Map<String, String> fields) {
    }

    /** A method of the back-end other than sign-in and registration, for the signed-in user. */
    interface Handler {
        Reply handle(JsonObject user, Map<String, String> params);
    }

    /** The data of stubs/server/data.json, changed in memory by the requests (and by a test's own call). */
    public final JsonObject data;
    /** Methods of "/api" by their "method" parameter, and the other paths (e.g. "/customer/fastSale") by path. */
    private final Map<String, Handler> handlers = new HashMap<>();
    /** Signed-in sessions: the JSESSIONID cookie given at sign-in, and its user. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** Paths answered without a session: pages that the app's WebViews load (they carry no cookie). */
    private final Set<String> pages = new HashSet<>();
    /** Files served to anyone under "/files/" + name (recordings, photos, videos). */
    final Map<String, byte[]> files = new HashMap<>();

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final String desKey;
    private final List<JsonObject> users = new ArrayList<>();
    /** Codes sent, keyed by validType + ":" + lower-case address. */
    private final Map<String, String> codes = new HashMap<>();
    /** Last code sent to each lower-case address, whatever its type. */
    private final Map<String, String> lastSent = new HashMap<>();
    /** Phones whose register code was confirmed by registerReview. */
    private final Set<String> reviewedPhones = new HashSet<>();
    private ServerSocket socket;

    StandInServer(JsonObject data) {
        this.data = data;
        desKey = data.get("desKey").getAsString();
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
        }
        Devices.register(this);
        Tracks.register(this);
        Alarms.register(this);
        Commands.register(this);
        Accounts.register(this);
        Settings.register(this);
        CarSettings.register(this);
        DeviceList.register(this);
        Media.register(this);
    }

    void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /** A page served without a session; its handler gets a null user. */
    void page(String path, Handler handler) {
        handlers.put(path, handler);
        pages.add(path);
    }

    List<JsonObject> users() {
        return users;
    }

    /** The signed-in user of a session (the loginToken a web page is handed), or null. */
    JsonObject sessionUser(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** A test's own call: the server forgets every session, so the next request gets 405. */
    public synchronized void forgetSessions() {
        sessions.clear();
    }

    public static StandInServer start() throws IOException {
        StandInServer server = rule();
        server.listen();
        return server;
    }

    /**
     * A test class's server: {@code @Rule public final StandInServer server = StandInServer.rule();}
     * listens from the start of each test (with the data as the file has it) and stops after it.
     */
    public static StandInServer rule() {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            return new StandInServer(JsonParser.parseReader(in).getAsJsonObject());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void listen() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this::acceptLoop, "stand-in-server").start();
    }

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                listen();
                try {
                    test.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public synchronized String sentCode(String address) {
        return address == null ? null : lastSent.get(key(address));
    }

    public static void main(String[] args) throws IOException {
        System.out.println("[stand-in server] listening on " + start().url());
    }

    // ---- HTTP: a bare socket loop, because the JDK HttpServer rejects the app's "//api/share" paths ----

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread worker = new Thread(() -> serve(client), "stand-in-server-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // the socket was closed by stop()
            }
        }
    }

    /** Answers one request, then closes the connection. */
    private void serve(Socket client) {
        try (client) {
            client.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            if (requestLine.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String target = requestLine[1];
            int q = target.indexOf('?');
            Map<String, String> params = parse(q < 0 ? "" : target.substring(q + 1));
            if (headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            if (path.startsWith("/files/")) {
                writeFile(client.getOutputStream(), path.substring("/files/".length()), headers.get("range"));
                return;
            }
            Reply reply;
            try {
                reply = dispatch(path, params, cookie(headers.get("cookie")));
            } catch (RuntimeException e) {
                reply = fail(BAD_PARAM, "bad request: " + e.getMessage());
            }
            write(client.getOutputStream(), reply);
        } catch (IOException | RuntimeException e) {
            // broken request or connection: nothing to answer
        }
    }

    private void write(OutputStream out, Reply reply) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", reply.code());
        json.addProperty("msg", reply.msg());
        Object data = reply.data();
        if (data instanceof Envelope envelope) {
            envelope.fields().forEach(json::addProperty);
            data = envelope.data();
        }
        json.add("data", gson.toJsonTree(data));
        json.addProperty("dataTotalRows", reply.rows());
        boolean html = HTML.equals(reply.msg());
        byte[] bytes = (html ? String.valueOf(reply.data()) : gson.toJson(json)).getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n")
                .append("Content-Type: ").append(html ? HTML : "application/json").append(";charset=UTF-8\r\n")
                .append("Content-Length: ").append(bytes.length).append("\r\n")
                .append("Cache-Control: no-store\r\n")
                .append("Connection: close\r\n");
        if (reply.cookie() != null) {
            head.append("Set-Cookie: JSESSIONID=").append(reply.cookie()).append("; Path=/\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /** A served file, whole or from the byte that a "Range: bytes=N-" header asks for. */
    private void writeFile(OutputStream out, String name, String range) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(URLDecoder.decode(name, StandardCharsets.UTF_8));
        }
        if (bytes == null) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-.*")) {
            // Only the first byte number of the Range is read. On a 4-byte file, "bytes=9-" gives
            // from = 4, so the reply is a 206 with an empty body, where HTTP answers a start past
            // the end with 416. "bytes=1-1" sends bytes 1 to 3, where HTTP sends only the byte
            // asked.
            from = Math.min(bytes.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
        }
        String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        StringBuilder head = new StringBuilder(from > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                .append("Content-Type: ").append(type).append("\r\n")
                .append("Content-Length: ").append(bytes.length - from).append("\r\n")
                .append("Accept-Ranges: bytes\r\n");
        if (from > 0) {
            head.append("Content-Range: bytes ").append(from).append('-').append(bytes.length - 1).append('/').append(bytes.length).append("\r\n");
        }
        out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes, from, bytes.length - from);
        out.flush();
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    // ---- methods ----

    synchronized Reply dispatch(String path, Map<String, String> p, String session) {
        String method = p.getOrDefault("method", "");
        if (path.equals("/api/reg")) {
            switch (method) {
                case "login": return login(p);
                case "sendEmailValidCode": return sendCode(p.get("email"), p.get("validType"));
                case "registerEmailValid": return checkCode(p.get("email"), p.get("validType"), p.get("validCode"));
                case "oneStepRegister": return register(p.get("email"), "", p.get("password"), p.get("validCode"));
                case "resetPasswordForEmailUser": return resetPassword(p.get("email"), p.get("password"), p.get("validCode"));
                case "registerValid": return sendCode(p.get("phone"), REGISTER);
                case "sendSmsVaidCode": return sendCode(p.get("phone"), RESETPWD);
                case "registerReview": return registerReview(p.get("phone"), p.getOrDefault("validType", REGISTER), p.get("validCode"));
                case "registerPhone": return register("", p.get("phone"), p.get("password"), null);
                case "resetPassword": return resetPassword(p.get("phone"), p.get("password"), p.get("validCode"));
                default: break;
            }
        }
        Handler handler = handlers.get(path.equals("/api") ? method : path);
        if (handler == null) {
            return fail(UNKNOWN_METHOD, "unknown method " + (path.equals("/api") ? method : path));
        }
        JsonObject user = session == null ? null : sessions.get(session);
        if (user == null && !pages.contains(path)) {
            return fail(SESSION_EXPIRED, "session expired");
        }
        return handler.handle(user, p);
    }

    private Reply login(Map<String, String> p) {
        String account;
        String password;
        try {
            account = decrypt(p.get("account"));
            password = decrypt(p.get("password"));
        } catch (Exception e) {
            return fail(BAD_PARAM, "cannot decrypt account or password");
        }
        JsonObject user = findUser(account);
        if (user == null || !password.equals(str(user, "password"))) {
            return fail(NO_ACCOUNT, "wrong account or password");
        }
        String token = token();
        Map<String, String> data = new HashMap<>();
        for (String field : USER_FIELDS) {
            data.put(field, str(user, field));
        }
        data.put("loginToken", token);
        sessions.put(token, user);
        return new Reply(OK, "success", data, token);
    }

    private Reply sendCode(String address, String validType) {
        if (empty(address) || !(REGISTER.equals(validType) || RESETPWD.equals(validType))) {
            return fail(BAD_PARAM, "missing address or validType");
        }
        boolean known = findUser(address) != null;
        if (REGISTER.equals(validType) && known) {
            return fail(ALREADY_REGISTERED, "account already registered");
        }
        if (RESETPWD.equals(validType) && !known) {
            return fail(NOT_FOUND, "account not found");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(validType + ":" + key(address), code);
        lastSent.put(key(address), code);
        reviewedPhones.remove(key(address));
        System.out.println("[stand-in server] code for " + address + ": " + code);
        return ok();
    }

    private Reply checkCode(String address, String validType, String code) {
        if (empty(address) || empty(code)) {
            return fail(BAD_PARAM, "missing address or validCode");
        }
        return code.equals(codes.get(validType + ":" + key(address))) ? ok() : badCode();
    }

    private Reply registerReview(String phone, String validType, String code) {
        Reply reply = checkCode(phone, validType, code);
        if (reply.code() == OK && REGISTER.equals(validType)) {
            reviewedPhones.add(key(phone));
        }
        return reply;
    }

    /** Email sign-up passes the code itself; phone sign-up (code == null) needs a prior registerReview. */
    private Reply register(String email, String phone, String password, String code) {
        String address = empty(email) ? phone : email;
        if (empty(address) || empty(password) || (code != null && empty(code))) {
            return fail(BAD_PARAM, "missing account, password or validCode");
        }
        boolean verified = code == null ? reviewedPhones.contains(key(address))
                : checkCode(address, REGISTER, code).code() == OK;
        if (!verified) {
            return badCode();
        }
        if (findUser(address) != null) {
            return fail(ALREADY_REGISTERED, "account already registered");
        }
        int at = address.indexOf('@');
        addUser(address, email, phone, at > 0 ? address.substring(0, at) : address, password);
        codes.remove(REGISTER + ":" + key(address));
        reviewedPhones.remove(key(address));
        return ok();
    }

    private Reply resetPassword(String address, String password, String code) {
        if (empty(address) || empty(password) || empty(code)) {
            return fail(BAD_PARAM, "missing account, password or validCode");
        }
        if (checkCode(address, RESETPWD, code).code() != OK) {
            return badCode();
        }
        JsonObject user = findUser(address);
        if (user == null) {
            return fail(NOT_FOUND, "account not found");
        }
        user.addProperty("password", password);
        codes.remove(RESETPWD + ":" + key(address));
        return ok();
    }

    // ---- helpers ----

    JsonObject findUser(String name) {
        if (empty(name)) {
            return null;
        }
        for (JsonObject user : users) {
            if (name.equalsIgnoreCase(str(user, "account")) || name.equalsIgnoreCase(str(user, "email"))
                    || name.equalsIgnoreCase(str(user, "phone"))) {
                return user;
            }
        }
        return null;
    }

    private void addUser(String account, String email, String phone, String name, String password) {
        int maxId = 1000;
        for (JsonObject user : users) {
            String id = str(user, "id");
            if (id.matches("\\d{1,9}")) {
                maxId = Math.max(maxId, Integer.parseInt(id));
            }
        }
        String[] values = {"id", String.valueOf(maxId + 1), "account", account, "password", password,
            "name", name, "type", "3", "parentFlag", "1", "language", "en", "email", email, "phone", phone,
            "companyName", "", "googleMapKey", "", "timeZones", "0", "isExperience", "0"};
        JsonObject user = new JsonObject();
        for (int i = 0; i < values.length; i += 2) {
            user.addProperty(values[i], values[i + 1]);
        }
        users.add(user);
    }

    /** Reverses the app's Des.encrypt: DES/ECB/PKCS5Padding, key = first 8 UTF-8 bytes, lowercase hex. */
    private String decrypt(String hex) throws Exception {
        if (empty(hex) || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("bad hex");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("bad hex");
            }
            bytes[i] = (byte) (hi * 16 + lo);
        }
        byte[] key = new byte[8];
        byte[] keyBytes = desKey.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(keyBytes, 0, key, 0, Math.min(8, keyBytes.length));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static Reply ok() {
        return new Reply(OK, "success", null, null);
    }

    static Reply fail(int code, String msg) {
        return new Reply(code, msg, null, null);
    }

    private static Reply badCode() {
        return fail(BAD_CODE, "verification code wrong or expired");
    }

    private static String key(String address) {
        return address.trim().toLowerCase(Locale.ROOT);
    }

    static String str(JsonObject obj, String field) {
        JsonElement value = obj.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
