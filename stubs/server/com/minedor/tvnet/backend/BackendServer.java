/*
 * Stand-in for the app's backend server, which can't be had. Test code only: a small
 * com.sun.net.httpserver server on 127.0.0.1 answering every handler the app calls, each answer
 * computed from the seed data (stubs/server/seed.json) and the request's parameters, in the
 * envelope the app parses (network.ApiResponse). Billing and payment services answer unpaid; only a test's
 * own calls on this object set a balance, a purchase or a redeemable voucher code. The SMS gateway
 * is replaced by the log: RequestVerificationHandler prints the code, lastCode(phone) returns it.
 */
package com.minedor.tvnet.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {

    private static final String SEED_FILE = "stubs/server/seed.json";
    private static final ZoneId ZONE = ZoneId.of("Asia/Tehran");
    private static final long DAY = 24L * 3600 * 1000;
    /** Handlers answering something else than the envelope: their errors also set the HTTP status. */
    private static final Set<String> RAW = Set.of("ImageHandler", "DownloadByTokenHandler.ashx", "streamHandler.ashx",
            "live.ashx", "m3u8.ashx", "segment.ts", "BankPayment", "BuyVoucherShetab");

    private final HttpServer http;
    private final String baseUrl;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final Map<Integer, JsonObject> movies = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> persons = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> vouchers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> channels = new LinkedHashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final List<JsonObject> programmes = new ArrayList<>();
    private final Map<Integer, Integer> views = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> voucherCodes = new HashMap<>();
    private final Map<Integer, Integer> factors = new HashMap<>();
    private final Map<String, Long> storePurchases = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final byte[] png;
    /** Uploaded avatars by image name. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1000;
    private int minVersion;
    private int latestVersion;

    private static class User {
        String phone, token, password;
        String firstName = "", lastName = "", email = "", address = "", avatar = "";
        boolean receiveSms = true;
        long balance;
        final Set<Integer> purchases = new HashSet<>();
        final List<Integer> wishList = new ArrayList<>();
        final Map<Integer, Integer> rates = new HashMap<>();
        final List<JsonObject> vouchers = new ArrayList<>();
    }

    /** An error answered in the envelope (HTTP 200), or 401 (HTTP 401 too). */
    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A non-envelope answer (image, video bytes, playlist, HTML page). */
    private static class Raw {
        final int status;
        final String type;
        final byte[] body;
        String contentRange;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private interface Call {
        Object run(Req r) throws Fail;
    }

    private class Req {
        final HttpExchange ex;
        final Map<String, String> params = new HashMap<>();
        final User user;
        byte[] file;
        int count;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
            String key = params.get("key");
            user = key == null ? null : usersByToken.get(key);
        }

        private void parseQuery(String q) {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                int n = head.indexOf("name=\"");
                if (n < 0) {
                    continue;
                }
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (name.equals("file")) {
                    file = bytes;
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        String s(String name) {
            return params.get(name);
        }

        int i(String name, int def) throws Fail {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "bad number: " + name);
            }
        }

        boolean b(String name) {
            return Boolean.parseBoolean(params.get(name));
        }

        User need() throws Fail {
            if (user == null) {
                throw new Fail(401, "invalid key");
            }
            return user;
        }

        JsonObject movie(String name) throws Fail {
            JsonObject m = movies.get(i(name, -1));
            if (m == null) {
                throw new Fail(404, "unknown item");
            }
            return m;
        }

        /** One page (offset, size) of the list; count becomes the whole total. */
        <T> List<T> page(List<T> all) throws Fail {
            count = all.size();
            int offset = Math.max(0, i("offset", 0));
            int size = i("size", 60);
            return all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + Math.max(0, size)));
        }
    }

    // ---------------------------------------------------------------- start, stop, test-only API

    public static BackendServer start() throws IOException {
        return start(0);
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] serving at " + server.baseUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last verification code made for this phone (null if none). */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The key of a verified user with this phone, made if missing. */
    public synchronized String tokenFor(String phone) {
        return user(phone).token;
    }

    public synchronized void setBalance(String phone, long balance) {
        user(phone).balance = balance;
    }

    public synchronized long getBalance(String phone) {
        return user(phone).balance;
    }

    public synchronized void addPurchase(String phone, int movieId) {
        if (!movies.containsKey(movieId)) {
            throw new IllegalArgumentException("unknown movie " + movieId);
        }
        user(phone).purchases.add(movieId);
    }

    /** Marks the movie with this id coming soon and open to pre-order, or neither. */
    public synchronized void setComingSoon(int movieId, boolean comingSoon) {
        movies.get(movieId).addProperty("comingSoon", comingSoon);
        movies.get(movieId).addProperty("preBuyable", comingSoon);
    }

    /** Adds free episodes "Part 1".."Part N" of the serial with this id (listed only by serialId). */
    public synchronized void addEpisodes(int serialId, int count) {
        for (int k = 1; k <= count; k++) {
            JsonObject m = JsonParser.parseString("{\"type\": \"Movie\", \"_category\": 2, \"_genres\": [], \"_groups\": [],"
                    + " \"price\": 0, \"BeforeDiscountPrice\": 0, \"paymentMethod\": 17, \"rate\": 0, \"_rateCount\": 0,"
                    + " \"views\": 0, \"duration\": 45, \"headline\": \"\", \"story\": \"\", \"description\": \"\", \"awards\": \" \", \"_crew\": []}").getAsJsonObject();
            int id = nextId++;
            m.addProperty("id", id);
            m.addProperty("title", "Part " + k);
            m.addProperty("_serialId", serialId);
            movies.put(id, m);
        }
    }

    /** A store purchase token that ChargeBalance accepts once, adding this amount to the balance. */
    public synchronized void acceptStorePurchase(String purchaseToken, long amount) {
        storePurchases.put(purchaseToken, amount);
    }

    /** A new code that RedeemVoucherHandler accepts once, for the voucher with this id. */
    public synchronized String createVoucherCode(int voucherId) {
        if (!vouchers.containsKey(voucherId)) {
            throw new IllegalArgumentException("unknown voucher " + voucherId);
        }
        String code = "V" + voucherId + "-" + Integer.toString(random.nextInt(1 << 30), 36).toUpperCase();
        voucherCodes.put(code, voucherId);
        return code;
    }

    /** initialHandler answers updateType 2 below minVersion, 1 below latestVersion (both 0 in the seed). */
    public synchronized void setAppVersions(int minVersion, int latestVersion) {
        this.minVersion = minVersion;
        this.latestVersion = latestVersion;
    }

    /** The movie's view count (seed value plus the views counted by filmview). */
    public synchronized int getViews(int movieId) {
        return movies.get(movieId).get("views").getAsInt() + views.getOrDefault(movieId, 0);
    }

    /** A stored account value: firstName, lastName, email, address, avatar, password or receiveSms. */
    public synchronized String userValue(String phone, String field) {
        User u = user(phone);
        switch (field) {
            case "firstName": return u.firstName;
            case "lastName": return u.lastName;
            case "email": return u.email;
            case "address": return u.address;
            case "avatar": return u.avatar;
            case "password": return u.password;
            case "receiveSms": return String.valueOf(u.receiveSms);
            default: throw new IllegalArgumentException(field);
        }
    }

    private User user(String phone) {
        User u = usersByPhone.get(phone);
        if (u == null) {
            u = new User();
            u.phone = phone;
            u.token = UUID.randomUUID().toString().replace("-", "");
            usersByPhone.put(phone, u);
            usersByToken.put(u.token, u);
        }
        return u;
    }

    // ---------------------------------------------------------------- loading

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8);
        seed = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        minVersion = seed.get("minVersion").getAsInt();
        latestVersion = seed.get("latestVersion").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("movies")) {
            movies.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("persons")) {
            persons.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("vouchers")) {
            vouchers.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        long now = System.currentTimeMillis();
        int id = 1;
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("Id", id++);
            c.addProperty("_time", now - c.get("_daysAgo").getAsLong() * DAY);
            comments.add(c);
        }
        id = 1;
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("id", id++);
            n.addProperty("dateTime", now - n.get("_hoursAgo").getAsLong() * 3600 * 1000);
            n.addProperty("direct", false);
            notifications.add(n);
        }
        notifications.sort(Comparator.comparingLong((JsonObject n) -> n.get("dateTime").getAsLong()).reversed());
        id = 1;
        LocalDate today = LocalDate.now(ZONE);
        for (JsonElement e : seed.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            int code = c.get("channelCode").getAsInt();
            channels.put(code, c);
            for (JsonElement d : seed.getAsJsonArray("epgDays")) {
                LocalDate date = today.plusDays(d.getAsInt());
                for (JsonElement s : c.getAsJsonArray("_schedule")) {
                    JsonObject p = s.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("program", p.get("program").getAsString());
                    item.addProperty("broadcast_time", date.atTime(LocalTime.parse(p.get("time").getAsString())).atZone(ZONE).toEpochSecond());
                    item.addProperty("duration", p.get("duration").getAsInt());
                    item.addProperty("description", p.get("description").getAsString());
                    item.addProperty("event_id", id++);
                    item.addProperty("channel_code", String.valueOf(code));
                    item.addProperty("_date", date.toString());
                    programmes.add(item);
                }
            }
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, 0x9E9E9E);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        register();
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String contentRange = null;
        String name = ex.getRequestURI().getPath().substring(1);
        try {
            Object result;
            int count = 0;
            synchronized (this) {
                Req r = new Req(ex);
                Call call = calls.get(name);
                if (call == null) {
                    status = 404;
                    throw new Fail(404, "unknown handler: " + name);
                }
                result = call.run(r);
                count = r.count;
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                status = raw.status;
                type = raw.type;
                body = raw.body;
                contentRange = raw.contentRange;
            } else {
                body = envelope(gson.toJsonTree(result), count, 0, null);
            }
        } catch (Fail f) {
            if (f.code == 401 || (RAW.contains(name) && f.code > 0)) {
                status = f.code;
            }
            body = envelope(JsonNull.INSTANCE, 0, f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = envelope(JsonNull.INSTANCE, 0, 500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (contentRange != null) {
            ex.getResponseHeaders().set("Content-Range", contentRange);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] envelope(JsonElement result, int count, int errorCode, String message) {
        JsonObject o = new JsonObject();
        o.add("result", result);
        o.addProperty("count", count);
        o.addProperty("hasError", errorCode != 0);
        o.addProperty("errorCode", errorCode);
        o.addProperty("errorMessage", message);
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static Raw html(String text) {
        return new Raw(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Placeholder media bytes for a movie and bit rate, honouring a "bytes=N-[M]" Range. */
    private Raw media(Req r, int movieId, int kbps) {
        byte[] all = new byte[16 * 1024];
        for (int k = 0; k < all.length; k++) {
            all[k] = (byte) (movieId * 31 + kbps + k);
        }
        String range = r.ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            return new Raw(200, "video/mp4", all);
        }
        String[] ends = range.substring(6).split("-", -1);
        int from = Integer.parseInt(ends[0]);
        int to = ends[1].isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(ends[1]));
        byte[] part = new byte[Math.max(0, to - from + 1)];
        System.arraycopy(all, Math.min(from, all.length), part, 0, part.length);
        Raw raw = new Raw(206, "video/mp4", part);
        raw.contentRange = "bytes " + from + "-" + to + "/" + all.length;
        return raw;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject strip(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                copy.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return copy;
    }

    private static List<Integer> ints(JsonObject o, String name) {
        List<Integer> list = new ArrayList<>();
        if (o.has(name)) {
            for (JsonElement e : o.getAsJsonArray(name)) {
                list.add(e.getAsInt());
            }
        }
        return list;
    }

    private static List<Integer> crew(JsonObject movie) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement group : movie.getAsJsonArray("_crew")) {
            ids.addAll(ints(group.getAsJsonObject(), "persons"));
        }
        return ids;
    }

    private static int id(JsonObject movie) {
        return movie.get("id").getAsInt();
    }

    private static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    private static JsonObject image(String url, int width, int height) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("width", width);
        o.addProperty("height", height);
        return o;
    }

    private float rate(int movieId) {
        JsonObject m = movies.get(movieId);
        double sum = m.get("rate").getAsDouble() * m.get("_rateCount").getAsInt();
        int n = m.get("_rateCount").getAsInt();
        for (User u : usersByPhone.values()) {
            Integer rate = u.rates.get(movieId);
            if (rate != null) {
                sum += rate;
                n++;
            }
        }
        return n == 0 ? 0f : (float) (sum / n);
    }

    /** Bought, in a bought package, or covered by an unexpired voucher the user holds. */
    private boolean owns(User u, JsonObject m) {
        if (u == null) {
            return false;
        }
        int id = id(m);
        if (u.purchases.contains(id)) {
            return true;
        }
        for (int p : u.purchases) {
            if (ints(movies.get(p), "_items").contains(id)) {
                return true;
            }
        }
        List<Integer> covered = ints(m, "voucherIdList");
        long now = System.currentTimeMillis();
        for (JsonObject v : u.vouchers) {
            if (v.get("ExpirationDate").getAsLong() > now && covered.contains(v.getAsJsonObject("voucher").get("id").getAsInt())) {
                return true;
            }
        }
        return false;
    }

    private boolean mayWatch(User u, JsonObject m) {
        return (m.get("price").getAsInt() == 0 && !flag(m, "comingSoon")) || owns(u, m);
    }

    private JsonObject movieJson(JsonObject m, User u) {
        JsonObject o = strip(m);
        int id = id(m);
        o.addProperty("views", getViews(id));
        o.addProperty("rate", rate(id));
        o.addProperty("CommentCount", (int) comments.stream().filter(c -> c.get("_movie").getAsInt() == id).count());
        List<String> genres = new ArrayList<>();
        for (JsonElement g : seed.getAsJsonArray("Genres")) {
            if (ints(m, "_genres").contains(g.getAsJsonObject().get("Id").getAsInt())) {
                genres.add(g.getAsJsonObject().get("Name").getAsString());
            }
        }
        o.addProperty("Genre", String.join("، ", genres));
        JsonArray agents = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("_crew")) {
            JsonObject group = new JsonObject();
            group.addProperty("typeName", e.getAsJsonObject().get("typeName").getAsString());
            JsonArray list = new JsonArray();
            for (int p : ints(e.getAsJsonObject(), "persons")) {
                list.add(persons.get(p).deepCopy());
            }
            group.add("persons", list);
            agents.add(group);
        }
        o.add("agents", agents);
        o.add("image", image("poster" + id + ".jpg", 300, 450));
        o.add("PlayerPicUrl", image("player" + id + ".jpg", 1280, 720));
        JsonObject q = seed.getAsJsonObject("qualities");
        o.add("trailerUrl", q.get("trailerUrl").deepCopy());
        boolean movie = o.get("type").getAsString().equals("Movie");
        o.add("streamUrl", movie ? q.get("streamUrl").deepCopy() : new JsonArray());
        o.add("downloadUrl", movie ? q.get("downloadUrl").deepCopy() : new JsonArray());
        if (!o.has("adv")) {
            o.add("adv", new JsonArray());
        }
        o.addProperty("bought", owns(u, m));
        o.addProperty("inMyList", u != null && u.wishList.contains(id));
        o.addProperty("userRate", u == null ? 0 : u.rates.getOrDefault(id, 0));
        return o;
    }

    private List<JsonObject> moviesJson(List<JsonObject> list, User u) {
        return list.stream().map(m -> movieJson(m, u)).collect(Collectors.toList());
    }

    private List<JsonObject> select(Predicate<JsonObject> filter) {
        return movies.values().stream().filter(filter).collect(Collectors.toList());
    }

    /** Category, genre and group filters (0 = any); serial episodes only when serialId is given. */
    private Predicate<JsonObject> listFilter(int category, int genre, int group, int serialId) {
        return m -> (category == 0 || m.get("_category").getAsInt() == category)
                && (genre == 0 || ints(m, "_genres").contains(genre))
                && (group == 0 || ints(m, "_groups").contains(group))
                && (serialId > 0 ? m.has("_serialId") && m.get("_serialId").getAsInt() == serialId : !m.has("_serialId"));
    }

    private static boolean matches(String text, String keyword) {
        return keyword == null || text.toLowerCase().contains(keyword.trim().toLowerCase());
    }

    private JsonObject verifyResult(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("token", u.token);
        o.addProperty("phoneNumber", u.phone);
        o.addProperty("verified", true);
        o.addProperty("operatorType", u.phone.matches("(0|\\+?98)?91\\d*") ? 1 : u.phone.matches("(0|\\+?98)?9[03]\\d*") ? 2 : 0);
        return o;
    }

    private JsonObject voucherJson(int id) {
        return strip(vouchers.get(id));
    }

    private JsonObject addUserVoucher(User u, int voucherId, String key) {
        JsonObject v = new JsonObject();
        long now = System.currentTimeMillis();
        v.addProperty("key", key);
        v.add("voucher", voucherJson(voucherId));
        v.addProperty("CreationDate", now);
        v.addProperty("ExpirationDate", now + vouchers.get(voucherId).get("_days").getAsLong() * DAY);
        u.vouchers.add(0, v);
        return v;
    }

    private static Fail unpaid() {
        return new Fail(402, "payment not confirmed");
    }

    // ---------------------------------------------------------------- handlers

    private void register() {
        // content
        calls.put("initialHandler.ashx", r -> {
            JsonObject o = new JsonObject();
            for (String name : new String[]{"mobileAppConstants", "tabs", "Cats", "Genres", "bazaarProductList", "liveSupport"}) {
                o.add(name, seed.get(name).deepCopy());
            }
            int version = r.i("version", -1);
            o.addProperty("updateType", version < 0 ? 0 : version < minVersion ? 2 : version < latestVersion ? 1 : 0);
            return o;
        });
        calls.put("services/v2/homepagev2.ashx", r -> {
            int tab = r.i("Id", 0);
            boolean known = false;
            for (JsonElement t : seed.getAsJsonArray("tabs")) {
                known |= t.getAsJsonObject().get("TabId").getAsInt() == tab;
            }
            if (!known) {
                throw new Fail(404, "unknown tab");
            }
            int size = r.i("size", 12);
            JsonObject o = new JsonObject();
            JsonArray banners = new JsonArray();
            for (JsonElement b : seed.getAsJsonArray("banners")) {
                if (b.getAsJsonObject().get("_tab").getAsInt() == tab) {
                    banners.add(bannerJson(b.getAsJsonObject(), r.user));
                }
            }
            o.add("bannerList", banners);
            JsonArray items = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("homeItems")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("_tab").getAsInt() != tab) {
                    continue;
                }
                JsonObject item = strip(s);
                if (s.has("CategoryId")) {
                    List<JsonObject> list = select(listFilter(s.get("CategoryId").getAsInt(), s.get("GenreId").getAsInt(), s.get("GroupId").getAsInt(), 0));
                    item.add("Content", gson.toJsonTree(moviesJson(list.subList(0, Math.min(size, list.size())), r.user)));
                    item.addProperty("ContentSize", list.size());
                }
                if (s.has("_movie")) {
                    item.add("movie", movieJson(movies.get(s.get("_movie").getAsInt()), r.user));
                }
                JsonArray itemBanners = new JsonArray();
                for (int id : ints(s, "_banners")) {
                    for (JsonElement b : seed.getAsJsonArray("banners")) {
                        if (b.getAsJsonObject().get("id").getAsInt() == id) {
                            itemBanners.add(bannerJson(b.getAsJsonObject(), r.user));
                        }
                    }
                }
                item.add("Banners", itemBanners);
                items.add(item);
            }
            o.add("items", items);
            return o;
        });
        Call filmList = r -> {
            boolean wish = r.b("inWishList");
            boolean bought = r.b("inVisitList");
            User u = wish || bought ? r.need() : r.user;
            int packageId = r.i("packageId", 0);
            int person = r.i("person", 0);
            String key = r.s("searchKey");
            Predicate<JsonObject> filter = listFilter(r.i("category", 0), r.i("genre", 0), r.i("group", 0), r.i("serialId", 0));
            if (packageId > 0) {
                List<Integer> items = movies.containsKey(packageId) ? ints(movies.get(packageId), "_items") : new ArrayList<>();
                filter = filter.and(m -> items.contains(id(m)));
            }
            if (person > 0) {
                filter = filter.and(m -> crew(m).contains(person));
            }
            if (key != null && !key.isEmpty()) {
                filter = filter.and(m -> matches(m.get("title").getAsString(), key));
            }
            if (wish) {
                filter = filter.and(m -> u.wishList.contains(id(m)));
            }
            if (bought) {
                filter = filter.and(m -> u.purchases.contains(id(m)));
            }
            return moviesJson(r.page(select(filter)), u);
        };
        calls.put("services/v2/filmlistv2.ashx", filmList);
        calls.put("filmlistHandler2.ashx", filmList);
        calls.put("filmHandler.ashx", r -> movieJson(r.movie("movieId"), r.user));
        calls.put("services/v2/filmview.ashx", r -> {
            int id = id(r.movie("movieId"));
            views.merge(id, 1, Integer::sum);
            return null;
        });
        calls.put("services/v2/relatedv2.ashx", r -> {
            JsonObject m = r.movie("Id");
            List<Integer> genres = ints(m, "_genres");
            return moviesJson(r.page(select(o -> o != m && !o.has("_serialId")
                    && ints(o, "_genres").stream().anyMatch(genres::contains))), r.user);
        });
        calls.put("services/v2/Recommendedv2.ashx", r -> {
            JsonObject m = r.movie("Id");
            List<JsonObject> list = select(o -> o != m && !o.has("_serialId") && o.get("_category").equals(m.get("_category")));
            list.sort(Comparator.comparingDouble((JsonObject o) -> rate(id(o))).reversed());
            return moviesJson(r.page(list), r.user);
        });
        calls.put("services/v2/searchv2.ashx", r -> {
            String keyword = r.s("keyword");
            int type = r.i("type", 0);
            int offset = Math.max(0, r.i("offset", 0));
            int size = Math.max(0, r.i("size", 60));
            JsonObject o = new JsonObject();
            String[][] sections = {{"4", "movies", "Movie"}, {"8", "packages", "Package"}, {"16", "serials", "Serial"}};
            for (String[] s : sections) {
                List<JsonObject> found = select(m -> m.get("type").getAsString().equals(s[2]) && matches(m.get("title").getAsString(), keyword));
                boolean wanted = type == 0 || (type & Integer.parseInt(s[0])) != 0;
                List<JsonObject> page = wanted ? found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + size)) : new ArrayList<>();
                o.add(s[1], gson.toJsonTree(moviesJson(page, r.user)));
                o.addProperty(s[1] + "Count", found.size());
            }
            searchGroups(o, "persons", new ArrayList<>(persons.values()), "name", keyword, type, 32, offset, size);
            searchGroups(o, "genres", seed.getAsJsonArray("Genres"), "Name", keyword, type, 1, offset, size);
            searchGroups(o, "categories", seed.getAsJsonArray("Cats"), "Name", keyword, type, 2, offset, size);
            return o;
        });
        calls.put("CommentHandler.ashx", r -> {
            int id = id(r.movie("movieId"));
            List<JsonObject> list = comments.stream().filter(c -> c.get("_movie").getAsInt() == id)
                    .sorted(Comparator.comparingLong((JsonObject c) -> c.get("_time").getAsLong()).reversed())
                    .collect(Collectors.toList());
            DateTimeFormatter format = DateTimeFormatter.ofPattern("MM-dd-yyyy");
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject c : r.page(list)) {
                JsonObject o = strip(c);
                o.addProperty("dateTime", format.format(LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(c.get("_time").getAsLong()), ZONE)));
                page.add(o);
            }
            return page;
        });
        calls.put("AddCommentHandler.ashx", r -> {
            User u = r.need();
            int id = id(r.movie("movieId"));
            String text = r.s("comment") == null ? "" : r.s("comment").trim();
            if (text.isEmpty()) {
                throw new Fail(400, "empty comment");
            }
            JsonObject c = new JsonObject();
            c.addProperty("_movie", id);
            c.addProperty("Id", comments.size() + 1);
            String name = (u.firstName + " " + u.lastName).trim();
            c.addProperty("Sender", name.isEmpty() ? u.phone : name);
            c.addProperty("Text", text);
            c.addProperty("rate", u.rates.getOrDefault(id, 0));
            c.addProperty("_time", System.currentTimeMillis());
            comments.add(c);
            return true;
        });
        calls.put("RateHandler.ashx", r -> {
            User u = r.need();
            int id = id(r.movie("movieId"));
            int rate = r.i("rate", 0);
            if (rate < 1 || rate > 5) {
                throw new Fail(400, "rate must be 1 to 5");
            }
            u.rates.put(id, rate);
            return rate(id);
        });
        calls.put("ListHandler.ashx", r -> {
            User u = r.need();
            int id = id(r.movie("movieId"));
            if (!u.wishList.contains(id)) {
                u.wishList.add(id);
            }
            return true;
        });
        calls.put("RemoveFromListHandler.ashx", r -> {
            User u = r.need();
            u.wishList.remove(Integer.valueOf(id(r.movie("movieId"))));
            return true;
        });
        calls.put("LiveHandler.ashx", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : channels.values()) {
                list.add(channelJson(c));
            }
            r.count = list.size();
            return list;
        });
        calls.put("services/live/epg.ashx", r -> {
            JsonObject c = channels.get(r.i("ChannelCode", -1));
            if (c == null) {
                throw new Fail(404, "unknown channel");
            }
            String date = r.s("date") == null || r.s("date").isEmpty() ? LocalDate.now(ZONE).toString() : r.s("date");
            JsonObject o = new JsonObject();
            o.add("channel", channelJson(c));
            JsonArray items = new JsonArray();
            for (JsonObject p : programmes) {
                if (p.get("channel_code").getAsString().equals(String.valueOf(c.get("channelCode").getAsInt())) && p.get("_date").getAsString().equals(date)) {
                    items.add(strip(p));
                }
            }
            o.add("items", items);
            return o;
        });
        calls.put("notificationHandler.ashx", r -> {
            long since = 0;
            String last = r.s("lastNotification");
            if (last != null && !last.isEmpty()) {
                try {
                    since = LocalDateTime.parse(last, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(ZONE).toInstant().toEpochMilli();
                } catch (RuntimeException e) {
                    throw new Fail(400, "bad lastNotification");
                }
            }
            long from = since;
            List<JsonObject> list = notifications.stream().filter(n -> n.get("dateTime").getAsLong() > from).map(BackendServer::strip).collect(Collectors.toList());
            return r.page(list);
        });
        calls.put("services/info/HelpPage.ashx", r -> seed.get("helpHtml").getAsString());
        calls.put("services/info/PrivacyPolicy.ashx", r -> seed.get("privacyHtml").getAsString());
        calls.put("ImageHandler", r -> new Raw(200, "image/png", uploads.getOrDefault(r.s("name"), png)));
        calls.put("DownloadByTokenHandler.ashx", r -> {
            User u = r.need();
            JsonObject m = r.movie("movieId");
            if (!mayWatch(u, m)) {
                throw new Fail(403, "not bought");
            }
            int kbps = r.i("kbps", 0);
            boolean offered = false;
            for (JsonElement q : seed.getAsJsonObject("qualities").getAsJsonArray("downloadUrl")) {
                offered |= q.getAsJsonObject().get("kbps").getAsInt() == kbps;
            }
            if (!offered || !m.get("type").getAsString().equals("Movie")) {
                throw new Fail(404, "no such file");
            }
            return media(r, id(m), kbps);
        });
        calls.put("streamHandler.ashx", r -> {
            JsonObject m = r.movie("movieId");
            if (!r.b("trailer") && !mayWatch(r.need(), m)) {
                throw new Fail(403, "not bought");
            }
            return media(r, id(m), r.i("kbps", 0));
        });
        Call playlist = r -> {
            String segment;
            if (r.s("id") != null) {
                // a film's stream: the same purchase check as streamHandler.ashx
                JsonObject m = r.movie("id");
                if (!mayWatch(r.need(), m)) {
                    throw new Fail(403, "not bought");
                }
                segment = "streamHandler.ashx?movieId=" + id(m) + "&key=" + r.s("key");
            } else {
                int code = r.i("programId", -1);
                if (!channels.containsKey(code)) {
                    throw new Fail(404, "unknown channel");
                }
                segment = "segment.ts?programId=" + code;
            }
            String text = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n"
                    + baseUrl + segment + "\n#EXT-X-ENDLIST\n";
            return new Raw(200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
        };
        calls.put("live.ashx", playlist);
        calls.put("m3u8.ashx", playlist);
        calls.put("segment.ts", r -> media(r, r.i("programId", 0), 0));

        // account
        calls.put("RequestVerificationHandler.ashx", r -> {
            String phone = r.s("phoneNumber");
            if (phone == null || !phone.matches("\\+?\\d{10,13}")) {
                throw new Fail(400, "invalid phone number");
            }
            String code = String.format("%05d", random.nextInt(100000));
            codes.put(phone, code);
            System.out.println("[backend] verification code for " + phone + ": " + code);
            return true;
        });
        calls.put("VerificationHandler.ashx", r -> {
            String phone = r.s("phoneNumber");
            String code = r.s("code");
            if (phone == null || code == null || !code.equals(codes.get(phone))) {
                throw new Fail(-4, "wrong verification code");
            }
            codes.remove(phone);
            return verifyResult(user(phone));
        });
        calls.put("Reloginhandler2.ashx", r -> verifyResult(r.need()));
        calls.put("getprofilehandler.ashx", r -> {
            User u = r.need();
            JsonObject o = new JsonObject();
            o.addProperty("firstName", u.firstName);
            o.addProperty("lastName", u.lastName);
            o.addProperty("email", u.email);
            o.addProperty("address", u.address);
            o.addProperty("phoneNumber", u.phone);
            o.addProperty("credit", (int) u.balance);
            o.addProperty("avatar", u.avatar);
            return o;
        });
        calls.put("setprofilehandler.ashx", r -> {
            User u = r.need();
            String email = r.s("email");
            if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+")) {
                throw new Fail(400, "invalid email");
            }
            u.firstName = r.params.getOrDefault("firstName", u.firstName);
            u.lastName = r.params.getOrDefault("lastName", u.lastName);
            u.email = r.params.getOrDefault("email", u.email);
            u.address = r.params.getOrDefault("address", u.address);
            return true;
        });
        calls.put("profilepichandler.ashx", r -> {
            User u = r.need();
            if (r.file == null || r.file.length == 0) {
                throw new Fail(400, "no image");
            }
            u.avatar = "avatar_" + u.phone + "_" + (nextId++) + ".png";
            // the app sends the picture Base64-encoded
            uploads.put(u.avatar, Base64.getDecoder().decode(new String(r.file, StandardCharsets.ISO_8859_1).trim()));
            return u.avatar;
        });
        calls.put("getusersettinghandler.ashx", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("ReceiveSMS", r.need().receiveSms);
            return o;
        });
        calls.put("setusersettinghandler.ashx", r -> {
            User u = r.need();
            if (r.s("ReceiveSMS") == null) {
                throw new Fail(400, "ReceiveSMS missing");
            }
            u.receiveSms = r.b("ReceiveSMS");
            return true;
        });
        calls.put("setpasswordhandler.ashx", r -> {
            User u = r.need();
            String password = r.s("password");
            if (password == null || password.length() < 3) {
                throw new Fail(400, "password too short");
            }
            u.password = password;
            return true;
        });

        // payment
        calls.put("balancehandler.ashx", r -> {
            User u = r.need();
            JsonObject o = new JsonObject();
            o.addProperty("realBalance", (int) u.balance);
            o.addProperty("totalBalance", (int) u.balance);
            return o;
        });
        calls.put("purchasehandler.ashx", r -> {
            User u = r.need();
            JsonObject m = r.movie("movieId");
            if (owns(u, m)) {
                return true;
            }
            if (flag(m, "comingSoon") && !flag(m, "preBuyable")) {
                throw new Fail(403, "not for sale");
            }
            int price = m.get("price").getAsInt();
            if (u.balance < price) {
                throw new Fail(402, "insufficient balance");
            }
            u.balance -= price;
            u.purchases.add(id(m));
            return true;
        });
        calls.put("services/bazaar/ChargeBalance.ashx", r -> {
            r.need();
            if (r.s("purchaseToken") == null || r.s("purchaseToken").isEmpty()) {
                throw new Fail(400, "purchaseToken missing");
            }
            Long amount = storePurchases.remove(r.s("purchaseToken"));
            if (amount == null) {
                throw unpaid();
            }
            r.user.balance += amount;
            return true;
        });
        Call operator = r -> {
            r.need();
            r.movie("movieId");
            throw unpaid();
        };
        calls.put("mcihandler.ashx", operator);
        calls.put("mtnhandler.ashx", operator);
        calls.put("services/payment/mcipayment.ashx", r -> {
            r.need();
            int voucherId = r.i("VoucherId", -1);
            if (voucherId != -1 && !vouchers.containsKey(voucherId)) {
                throw new Fail(404, "unknown voucher");
            }
            int mediaId = r.s("mediaId") == null ? -1 : id(r.movie("mediaId"));
            if (mediaId == -1 && voucherId == -1) {
                throw new Fail(400, "nothing to pay for");
            }
            int factor = nextId++;
            factors.put(factor, mediaId);
            JsonObject o = new JsonObject();
            o.addProperty("factorId", factor);
            return o;
        });
        calls.put("services/payment/mcipaymentconfirm.ashx", r -> {
            r.need();
            if (!factors.containsKey(r.i("factorId", -1))) {
                throw new Fail(404, "unknown factor");
            }
            if (r.s("code") == null || r.s("code").length() < 2) {
                throw new Fail(400, "invalid code");
            }
            throw new Fail(-5, "wrong confirmation code");
        });
        calls.put("RedeemVoucherHandler.ashx", r -> {
            User u = r.need();
            Integer voucherId = voucherCodes.remove(r.s("Voucher") == null ? "" : r.s("Voucher").trim());
            if (voucherId == null) {
                throw new Fail(404, "invalid voucher code");
            }
            addUserVoucher(u, voucherId, r.s("Voucher").trim());
            return true;
        });
        calls.put("BuyVoucherByWallet.ashx", r -> {
            User u = r.need();
            JsonObject v = vouchers.get(r.i("VoucherId", -1));
            if (v == null) {
                throw new Fail(404, "unknown voucher");
            }
            if (!flag(v, "available") || !flag(v, "walletPayable")) {
                throw new Fail(403, "voucher not on sale");
            }
            if (u.balance < v.get("price").getAsInt()) {
                throw new Fail(402, "insufficient balance");
            }
            u.balance -= v.get("price").getAsInt();
            addUserVoucher(u, v.get("id").getAsInt(), "W" + (nextId++));
            return true;
        });
        calls.put("GetUserVoucherHandler.ashx", r -> r.page(r.need().vouchers));
        calls.put("services/voucher/AvailableVoucherHandler.ashx", r -> {
            List<JsonObject> list = new ArrayList<>();
            if (r.s("ids") == null) {
                for (int id : vouchers.keySet()) {
                    list.add(voucherJson(id));
                }
            }
            for (String id : (r.s("ids") == null ? "" : r.s("ids")).split(",")) {
                if (id.trim().matches("\\d+") && vouchers.containsKey(Integer.parseInt(id.trim()))) {
                    list.add(voucherJson(Integer.parseInt(id.trim())));
                }
            }
            r.count = list.size();
            return list;
        });
        calls.put("BankPayment", r -> html("<html><body><p>Bank gateway stand-in: no payment is made here.</p></body></html>"));
        calls.put("BuyVoucherShetab", r -> html("<html><body><p>Bank gateway stand-in: no payment is made here.</p></body></html>"));
    }

    /** A search section of {"group": item} rows matching the keyword, with its count. */
    private static void searchGroups(JsonObject o, String section, Iterable<? extends JsonElement> items, String field,
                                     String keyword, int type, int bit, int offset, int size) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : items) {
            if (matches(e.getAsJsonObject().get(field).getAsString(), keyword)) {
                JsonObject group = new JsonObject();
                group.add("group", e.deepCopy());
                found.add(group);
            }
        }
        JsonArray page = new JsonArray();
        if (type == 0 || (type & bit) != 0) {
            found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + size)).forEach(page::add);
        }
        o.add(section, page);
        o.addProperty(section + "Count", found.size());
    }

    private JsonObject bannerJson(JsonObject b, User u) {
        JsonObject o = strip(b);
        o.add("movie", b.has("_movie") ? movieJson(movies.get(b.get("_movie").getAsInt()), u) : JsonNull.INSTANCE);
        return o;
    }

    private JsonObject channelJson(JsonObject c) {
        JsonObject o = strip(c);
        int code = c.get("channelCode").getAsInt();
        o.addProperty("playbackUrl", baseUrl + "live.ashx?programId=" + code);
        o.addProperty("catchupUrl", baseUrl + "m3u8.ashx?programId=" + code);
        return o;
    }
}
