/*
 * Every request goes through serve. It merges the query string and any url-encoded or multipart
 * body into one parameter map, where body values replace query values under the same key and file
 * parts are kept apart. It then records the parameters and a request count, and picks the answer
 * in a fixed order: the failing switch, the sign-in page, the update package, unknown names (404),
 * the wrong method (405), POST endpoints reached without HTTPS (403), and finally answer. The
 * static state is read and written under LOCK by install, the test hooks and serve. Roles, levels
 * and GameIds come from the uid's hash in getRoleInfo, which also records each GameId, so sign,
 * getSignInfo and the award page only find a role after getRoleInfo has run for that user. Dates
 * come from now() in the system zone, so setNow moves news states, streaks and signed days; ok and
 * fail answers are HTTP 200 JSON with success and msg.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's own API server (the base URL https://app.game.example/KDMTF/ of NetRequest,
 * whose API calls it takes over HTTPS only, and the splash image
 * http://app.example/KDMTF/getHomeImage.do), the offered update package (/KDMTF/update-N.apk, a
 * made-up body) and the game site's sign-in page
 * /act/bd_login/applogin.html (GET: a form; POST username: signs that name in on the page, one uid per
 * name, and answers a script calling HostApp.bdLogin(uid, username)). checkToken accepts a token the
 * login stand-in issued, or no token for a uid and username signed in on the page. Runs are pointed
 * here through the http(s).proxyHost/http(s).proxyPort settings (see StandIns); the contexts match
 * on the path whatever the host.
 * State is kept in memory, seeded from stub/server/api-seed.json (news types, news, ads, areas), and
 * every answer is computed from the request and that state. Bodies are url-encoded or multipart
 * forms. Tests reach it through the static hooks (reset, fail, version, clock, codes, feedback).
 */
public final class ApiStandIn {

    private static final String BASE = "http://app.game.example/KDMTF/";
    private static final String PAGE = "/act/bd_login/applogin.html";
    private static final String SEED = "api-seed.json";
    private static final String SEED_FILE = "stubs/src/main/resources/stub/server/" + SEED;
    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
    private static final List<String> GETS = Arrays.asList("getNewsTypes.json", "getHomeImage.do",
            "userIcon.do", "news.do", "protocol.do", "award.do");
    private static final List<String> POSTS = Arrays.asList("getNews.json", "getAds.json", "checkToken.json",
            "updateUser.json", "getRoleInfo.json", "getSignInfo.json", "sign.json", "getVerCode.json",
            "bindPhone.json", "sendFeedBack.json", "checkUpdate.json", "getProtocolUrl.do");

    private static final Object LOCK = new Object();
    private static JSONObject seed;
    private static final List<JSONObject> news = new ArrayList<JSONObject>();
    private static int nextNewsId;
    private static final Map<String, User> users = new HashMap<String, User>();
    /** Page sign-ins: username -> uid. */
    private static final Map<String, String> pageUids = new HashMap<String, String>();
    /** GameId -> {uid, areaId}, filled when roles are answered. */
    private static final Map<String, String[]> roles = new HashMap<String, String[]>();
    /** "GameId/areaId" -> signed days (epoch days). */
    private static final Map<String, TreeSet<Long>> signs = new HashMap<String, TreeSet<Long>>();
    private static final Map<String, String> verCodes = new HashMap<String, String>();
    private static final List<String[]> feedbacks = new ArrayList<String[]>();
    private static final Map<String, Map<String, String>> lastParams = new HashMap<String, Map<String, String>>();
    private static final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    /** Users with no role in any area. */
    private static final Set<String> roleless = new HashSet<String>();
    private static final Random random = new Random();
    private static int latestVersion;
    private static boolean forceUpdate;
    private static boolean failing;
    private static long fixedNow;

    private static final class User {
        String uid, username, signature = "", sex = "0", phone = "";
        byte[] icon;
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private ApiStandIn() {
    }

    /** Adds the /KDMTF/ context to the stand-ins' HTTP server (called by StandIns.start). */
    public static void install(HttpServer http) {
        synchronized (LOCK) {
            if (seed == null) reset();
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        http.createContext("/KDMTF/", handler);
        http.createContext(PAGE, handler);
    }

    // ---- hooks for tests ----

    /** Forgets users, page sign-ins, roles, sign-ins, codes, feedback and added news; back to the seed and the real clock. */
    public static void reset() {
        synchronized (LOCK) {
            seed = loadSeed();
            fixedNow = 0;
            failing = false;
            users.clear();
            pageUids.clear();
            roles.clear();
            signs.clear();
            verCodes.clear();
            feedbacks.clear();
            lastParams.clear();
            requestCounts.clear();
            roleless.clear();
            news.clear();
            latestVersion = seed.optInt("latestVersion", 1);
            forceUpdate = false;
            long today = today();
            JSONArray arr = seed.optJSONArray("news");
            nextNewsId = 1;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject s = arr.optJSONObject(i);
                JSONObject n = new JSONObject();
                put(n, "id", s.optInt("id"));
                put(n, "identifier", s.optString("identifier"));
                put(n, "title", s.optString("title"));
                put(n, "content", s.optString("content"));
                put(n, "image", s.optBoolean("image"));
                put(n, "day", today - s.optInt("daysAgo"));
                if (s.has("startDay")) {
                    put(n, "start", today + s.optInt("startDay"));
                    put(n, "end", today + s.optInt("endDay"));
                }
                news.add(n);
                nextNewsId = Math.max(nextNewsId, s.optInt("id") + 1);
            }
        }
    }

    /** While true every request (API and page) is answered with HTTP 500. */
    public static void setFailing(boolean fail) {
        synchronized (LOCK) {
            failing = fail;
        }
    }

    /** The version code checkUpdate offers; an app below it is told to update (forced when force). */
    public static void setLatestVersion(int versionCode, boolean force) {
        synchronized (LOCK) {
            latestVersion = versionCode;
            forceUpdate = force;
        }
    }

    /** Fixes the stand-in's clock (epoch ms); 0 goes back to the real clock. */
    public static void setNow(long millis) {
        synchronized (LOCK) {
            fixedNow = millis;
        }
    }

    /** The verification code last issued for the phone and not yet used, or null. */
    public static String verCodeOf(String phone) {
        synchronized (LOCK) {
            return verCodes.get(phone);
        }
    }

    /** The feedback received so far, each {contact, feedback}. */
    public static List<String[]> feedbacks() {
        synchronized (LOCK) {
            return Collections.unmodifiableList(new ArrayList<String[]>(feedbacks));
        }
    }

    /** The parameters of the last request to an endpoint (e.g. "getHomeImage.do"), or null. */
    public static Map<String, String> lastParams(String endpoint) {
        synchronized (LOCK) {
            Map<String, String> p = lastParams.get(endpoint);
            return p == null ? null : Collections.unmodifiableMap(p);
        }
    }

    /** How many requests an endpoint (e.g. "getRoleInfo.json") has had since the last reset. */
    public static int requests(String endpoint) {
        synchronized (LOCK) {
            Integer n = requestCounts.get(endpoint);
            return n == null ? 0 : n;
        }
    }

    /** The user has no role in any area, as an account that never played. */
    public static void withoutRoles(String uid) {
        synchronized (LOCK) {
            roleless.add(uid);
        }
    }

    /** Publishes a news item of today under a news type; returns its id. */
    public static String addNews(String identifier, String title, String content) {
        synchronized (LOCK) {
            JSONObject n = new JSONObject();
            int id = nextNewsId++;
            put(n, "id", id);
            put(n, "identifier", identifier);
            put(n, "title", title);
            put(n, "content", content);
            put(n, "image", false);
            put(n, "day", today());
            news.add(n);
            return String.valueOf(id);
        }
    }

    // ---- serving ----

    private static void serve(HttpExchange ex) throws IOException {
        Answer a;
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith("/KDMTF/") ? path.substring("/KDMTF/".length()) : path;
            Map<String, String> p = new LinkedHashMap<String, String>();
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(type), p, files);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), p);
            }
            synchronized (LOCK) {
                lastParams.put(name, p);
                requestCounts.put(name, requests(name) + 1);
                if (failing) {
                    a = text(500, "stand-in set to fail");
                } else if (PAGE.equals(name)) {
                    a = loginPage("POST".equals(ex.getRequestMethod()) ? p.get("username") : null);
                } else if (updateFile().equals(name) && "GET".equals(ex.getRequestMethod())) {
                    a = new Answer(200, "application/vnd.android.package-archive",
                            ("made-up update package, version " + latestVersion).getBytes(StandardCharsets.UTF_8));
                } else if (!GETS.contains(name) && !POSTS.contains(name)) {
                    a = text(404, "no such endpoint: " + name);
                } else if (GETS.contains(name) != "GET".equals(ex.getRequestMethod())) {
                    a = text(405, ex.getRequestMethod() + " not allowed for " + name);
                } else if (POSTS.contains(name) && !(ex instanceof HttpsExchange)) {
                    a = text(403, "the API takes HTTPS only");
                } else {
                    a = answer(name, p, files);
                }
            }
        } catch (Exception e) {
            a = text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(a.body);
        out.close();
        ex.close();
    }

    private static Answer answer(String name, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        if ("getNewsTypes.json".equals(name)) return ok("", seed.optJSONArray("newsTypes"));
        if ("getNews.json".equals(name)) return getNews(p.get("identifier"), p.get("offsetNum"), p.get("lastId"));
        if ("getAds.json".equals(name)) return getAds();
        if ("checkToken.json".equals(name)) return checkToken(p.get("token"), p.get("userid"), p.get("username"));
        if ("updateUser.json".equals(name)) return updateUser(p, files.get("icon"));
        if ("getRoleInfo.json".equals(name)) return getRoleInfo(p.get("userid"));
        if ("getSignInfo.json".equals(name)) return sign(p.get("uid"), p.get("areaId"), false);
        if ("sign.json".equals(name)) return sign(p.get("uid"), p.get("areaId"), true);
        if ("getVerCode.json".equals(name)) return getVerCode(p.get("phone"));
        if ("bindPhone.json".equals(name)) return bindPhone(p.get("uid"), p.get("phone"), p.get("vercode"));
        if ("sendFeedBack.json".equals(name)) return sendFeedBack(p.get("contact"), p.get("feedback"));
        if ("checkUpdate.json".equals(name)) return checkUpdate(p.get("version"));
        if ("getProtocolUrl.do".equals(name)) return text(200, BASE + "protocol.do");
        if ("getHomeImage.do".equals(name)) return image(p.get("width"), p.get("height"), p.toString());
        if ("userIcon.do".equals(name)) return userIcon(p.get("uid"));
        if ("news.do".equals(name)) return newsPage(p.get("id"));
        if ("protocol.do".equals(name)) return html("User protocol", seed.optString("protocol"));
        return awardPage(p.get("uid"), p.get("areaId"));
    }

    // news types, news pages, ads

    private static Answer getNews(String identifier, String offsetNum, String lastId) {
        if (!isNewsType(identifier)) return fail("Unknown news type");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject n : news) {
            if (identifier.equals(n.optString("identifier"))) list.add(n);
        }
        Collections.sort(list, (a, b) -> b.optInt("id") - a.optInt("id")); // newest first
        int start = -1;
        if (lastId != null && !lastId.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (lastId.equals(list.get(i).optString("id"))) start = i + 1;
            }
        }
        if (start < 0) start = Math.max(0, parseInt(offsetNum, 0));
        JSONArray page = new JSONArray();
        for (int i = start; i < list.size() && page.length() < seed.optInt("pageSize", 4); i++) {
            page.put(newsItem(list.get(i)));
        }
        if (page.length() == 0) return fail(start == 0 ? "No news yet" : "No more news");
        return ok("", page);
    }

    private static boolean isNewsType(String identifier) {
        JSONArray types = seed.optJSONArray("newsTypes");
        for (int i = 0; i < types.length(); i++) {
            if (types.optJSONObject(i).optString("identifier").equals(identifier)) return true;
        }
        return false;
    }

    private static JSONObject newsItem(JSONObject n) {
        String id = n.optString("id");
        JSONObject o = new JSONObject();
        put(o, "id", id);
        put(o, "identifier", n.optString("identifier"));
        put(o, "title", n.optString("title"));
        put(o, "content", n.optString("content"));
        put(o, "link", BASE + "news.do?id=" + id);
        put(o, "createTime", LocalDate.ofEpochDay(n.optLong("day")).toString());
        if (n.optBoolean("image")) put(o, "imageUrl", BASE + "getHomeImage.do?width=160&height=120&news=" + id);
        if (n.has("start")) {
            long today = today(), start = n.optLong("start"), end = n.optLong("end");
            put(o, "bigImageUrl", BASE + "getHomeImage.do?width=640&height=260&news=" + id);
            put(o, "startTime", LocalDate.ofEpochDay(start).toString());
            put(o, "endTime", LocalDate.ofEpochDay(end).toString());
            put(o, "active", today >= start && today <= end);
            put(o, "activeState", today < start ? "Upcoming" : today > end ? "Ended" : "Ongoing");
        }
        return o;
    }

    private static Answer getAds() {
        JSONArray ids = seed.optJSONArray("ads");
        JSONArray ads = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            for (JSONObject n : news) {
                if (n.optInt("id") != ids.optInt(i)) continue;
                JSONObject item = newsItem(n);
                JSONObject ad = new JSONObject();
                put(ad, "title", item.optString("title"));
                put(ad, "content", item.optString("content"));
                put(ad, "link", item.optString("link"));
                put(ad, "imageUrl", BASE + "getHomeImage.do?width=640&height=240&ad=" + n.optInt("id"));
                ads.put(ad);
            }
        }
        return ok("", ads);
    }

    // users

    private static Answer checkToken(String token, String uid, String username) {
        boolean onPage = (token == null || token.isEmpty()) && uid != null && uid.equals(pageUids.get(username));
        if (!onPage && (uid == null || token == null || !LoginStandIn.isIssued(uid, token))) {
            return fail("Your login has expired, please log in again");
        }
        User u = users.get(uid);
        if (u == null) {
            u = new User();
            u.uid = uid;
            String known = LoginStandIn.usernameOf(uid);
            u.username = known != null ? known : username;
            users.put(uid, u);
        }
        return ok("Welcome, " + u.username, userJson(u));
    }

    /** The sign-in page: the form, or (a username posted) that name signed in and handed to the app. */
    private static Answer loginPage(String username) {
        if (username == null || username.trim().isEmpty()) {
            return page("Sign in", "<form method=\"post\"><input name=\"username\"><button>Sign in</button></form>");
        }
        String uid = pageUids.get(username);
        if (uid == null) {
            uid = "bd" + (pageUids.size() + 1);
            pageUids.put(username, uid);
        }
        return page("Signed in", "<p>" + esc(username) + "</p><script>HostApp.bdLogin(" + JSONObject.quote(uid) + ", "
                + JSONObject.quote(username) + ");</script>");
    }

    private static JSONObject userJson(User u) {
        JSONObject o = new JSONObject();
        put(o, "uid", u.uid);
        put(o, "username", u.username);
        put(o, "signature", u.signature);
        put(o, "icon", u.icon == null ? "" : BASE + "userIcon.do?uid=" + u.uid);
        put(o, "sex", u.sex);
        put(o, "phone", u.phone);
        return o;
    }

    private static Answer updateUser(Map<String, String> p, byte[] icon) {
        User u = users.get(p.get("userid"));
        if (u == null) return fail("Unknown user, please log in again");
        String sex = p.get("sex");
        if (sex != null && !"0".equals(sex) && !"1".equals(sex)) return fail("Unknown sex");
        if (p.get("signature") != null) u.signature = p.get("signature");
        if (sex != null) u.sex = sex;
        if (icon != null && icon.length > 0) u.icon = icon;
        return ok("Saved", userJson(u));
    }

    private static Answer userIcon(String uid) {
        User u = users.get(uid);
        if (u == null || u.icon == null) return text(404, "no icon");
        boolean png = u.icon.length > 4 && u.icon[1] == 'P' && u.icon[2] == 'N' && u.icon[3] == 'G';
        boolean jpeg = u.icon.length > 2 && (u.icon[0] & 0xff) == 0xff && (u.icon[1] & 0xff) == 0xd8;
        return new Answer(200, png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream", u.icon);
    }

    // roles and sign-in

    private static Answer getRoleInfo(String uid) {
        User u = users.get(uid);
        if (u == null) return fail("Unknown user, please log in again");
        JSONArray areas = seed.optJSONArray("areas");
        JSONArray result = new JSONArray();
        int h = uid.hashCode();
        for (int i = 0; i < areas.length(); i++) {
            String areaId = areas.optJSONObject(i).optString("areaId");
            String areaName = areas.optJSONObject(i).optString("areaName");
            JSONObject area = new JSONObject();
            put(area, "areaId", areaId);
            put(area, "areaName", areaName);
            if (!roleless.contains(uid) && (i == 0 || Math.floorMod(h + i, 3) != 0)) { // the user has a role in this area
                String gameId = (10000 + Math.floorMod(h, 90000)) + areaId;
                roles.put(gameId, new String[] {uid, areaId});
                int level = 1 + Math.floorMod(h * 31 + i * 7, 60);
                JSONObject role = new JSONObject();
                put(role, "GameId", gameId);
                put(role, "areaId", areaId);
                put(role, "areaName", areaName);
                put(role, "Name", u.username);
                put(role, "Level", String.valueOf(level));
                put(role, "Zhandouli", String.valueOf(level * 1500 + Math.floorMod(h, 1000)));
                put(role, "FyJifen", String.valueOf(signDays(gameId, areaId).size() * seed.optInt("signPoints", 10)));
                put(area, "userinfo", role);
            }
            result.put(area);
        }
        return ok("", result);
    }

    private static TreeSet<Long> signDays(String gameId, String areaId) {
        String key = gameId + "/" + areaId;
        TreeSet<Long> days = signs.get(key);
        if (days == null) {
            days = new TreeSet<Long>();
            signs.put(key, days);
        }
        return days;
    }

    /** getSignInfo (doSign false) and sign (doSign true), per role (GameId) and area. */
    private static Answer sign(String gameId, String areaId, boolean doSign) {
        String[] role = gameId == null ? null : roles.get(gameId);
        if (role == null || !role[1].equals(areaId)) return fail("No role in this area");
        TreeSet<Long> days = signDays(gameId, areaId);
        long today = today();
        if (doSign && days.contains(today)) return fail("You have already signed in today");
        if (doSign) days.add(today);
        int continuous = 0;
        for (long d = days.contains(today) ? today : today - 1; days.contains(d); d--) continuous++;
        JSONObject r = new JSONObject();
        put(r, "sign", days.contains(today));
        put(r, "continueSignCount", continuous);
        put(r, "totalSignCount", days.size());
        LocalDate month = LocalDate.ofEpochDay(today).withDayOfMonth(1);
        JSONArray signed = new JSONArray();
        for (long d : days.subSet(month.toEpochDay(), month.plusMonths(1).toEpochDay())) {
            signed.put(LocalDate.ofEpochDay(d).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        put(r, "signDays", signed);
        put(r, "sysDate", now());
        put(r, "link", BASE + "award.do?uid=" + gameId + "&areaId=" + areaId);
        String msg = doSign ? "Signed in, +" + seed.optInt("signPoints", 10) + " points"
                : days.contains(today) ? "Signed in today (" + continuous + "-day streak)" : "Not signed in today";
        return ok(msg, r);
    }

    // phone binding

    private static Answer getVerCode(String phone) {
        if (phone == null || !PHONE.matcher(phone).matches()) return fail("Invalid phone number");
        String code = String.format("%06d", random.nextInt(1000000));
        verCodes.put(phone, code);
        System.out.println("[ApiStandIn] verification code for " + phone + ": " + code);
        return ok("The code was sent to " + phone, null);
    }

    private static Answer bindPhone(String uid, String phone, String vercode) {
        User u = users.get(uid);
        if (u == null) return fail("Unknown user, please log in again");
        if (phone == null || !PHONE.matcher(phone).matches()) return fail("Invalid phone number");
        String code = verCodes.get(phone);
        if (code == null || !code.equals(vercode)) return fail("Wrong verification code");
        for (User other : users.values()) {
            if (other != u && phone.equals(other.phone)) return fail("This phone is bound to another account");
        }
        verCodes.remove(phone);
        u.phone = phone;
        return ok("Phone bound", userJson(u));
    }

    // feedback, update, pages, images

    private static Answer sendFeedBack(String contact, String feedback) {
        if (contact == null || contact.trim().isEmpty() || feedback == null || feedback.trim().isEmpty()) {
            return fail("Contact and feedback are both needed");
        }
        feedbacks.add(new String[] {contact, feedback});
        return ok("Thank you for your feedback", null);
    }

    private static Answer checkUpdate(String version) {
        int code = parseInt(version, -1);
        if (code < 0) return fail("Unknown version");
        JSONObject o = new JSONObject();
        put(o, "success", true);
        put(o, "update", code < latestVersion);
        if (code < latestVersion) {
            put(o, "version", latestVersion);
            put(o, "des", String.format(seed.optString("updateDes"), latestVersion));
            put(o, "link", BASE + updateFile());
            put(o, "force", forceUpdate);
        }
        return json(o);
    }

    /** The offered version's update package, served under /KDMTF/. */
    private static String updateFile() {
        return "update-" + latestVersion + ".apk";
    }

    private static Answer newsPage(String id) {
        for (JSONObject n : news) {
            if (n.optString("id").equals(id)) return html(n.optString("title"), n.optString("content"));
        }
        return text(404, "no such news");
    }

    private static Answer awardPage(String gameId, String areaId) {
        String[] role = gameId == null ? null : roles.get(gameId);
        if (role == null || !role[1].equals(areaId)) return text(404, "no such role");
        int total = signDays(gameId, areaId).size();
        return html("Sign-in awards", users.get(role[0]).username + " has signed in " + total + " days in area "
                + areaId + " and earned " + total * seed.optInt("signPoints", 10) + " points.");
    }

    private static Answer image(String width, String height, String key) throws IOException {
        int w = parseInt(width, -1), h = parseInt(height, -1);
        if (w < 1 || h < 1 || w > 4096 || h > 4096) return text(400, "width and height must be 1..4096");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        float hue = Math.floorMod(key.hashCode(), 360) / 360f;
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean band = ((x + y) * 8 / (w + h)) % 2 == 0; // diagonal bands
                row[x] = Color.HSBtoRGB(hue, band ? 0.45f : 0.6f, 0.95f - 0.35f * y / h);
            }
            img.setRGB(0, y, w, 1, row, 0, w);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Answer(200, "image/png", out.toByteArray());
    }

    // ---- answers ----

    private static Answer ok(String msg, Object result) {
        JSONObject o = new JSONObject();
        put(o, "success", true);
        put(o, "msg", msg);
        if (result != null) put(o, "result", result);
        return json(o);
    }

    private static Answer fail(String msg) {
        JSONObject o = new JSONObject();
        put(o, "success", false);
        put(o, "msg", msg);
        return json(o);
    }

    private static Answer json(JSONObject o) {
        return new Answer(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer text(int status, String s) {
        return new Answer(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer html(String title, String body) {
        return page(title, "<p>" + esc(body) + "</p>");
    }

    private static Answer page(String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + bodyHtml + "</body></html>";
        return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- helpers ----

    private static long now() {
        return fixedNow != 0 ? fixedNow : System.currentTimeMillis();
    }

    private static long today() {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static JSONObject loadSeed() {
        try {
            InputStream in = ApiStandIn.class.getResourceAsStream(SEED);
            if (in == null) in = new FileInputStream(new File(SEED_FILE)); // not on the class path: from the project root
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("API stand-in seed " + SEED_FILE, e);
        }
    }

    /** The whole stream, which is then closed. */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void parseUrlEncoded(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        if (!m.find()) throw new IllegalArgumentException("multipart without boundary");
        return m.group(2);
    }

    /** Text parts go to p; parts with a file name or a non-text content type go to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd < end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
                Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                byte[] content = Arrays.copyOfRange(body, headEnd + blank.length, end);
                if (name == null) {
                    // nothing to name it by
                } else if (fileName != null || (type.find() && !type.group(1).toLowerCase().startsWith("text/"))) {
                    files.put(name, content);
                } else {
                    p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(head);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
