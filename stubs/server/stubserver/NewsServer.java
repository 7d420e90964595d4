/*
 * Stand-in for the app's news server (the real one can't be had): a small working replacement on the JDK's
 * HTTP server, written from the app's calls (see api.md). State lives in memory, seeded from
 * /stubserver/seed.json; every answer is computed from the request and that state.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves POST /api/...do?action with form or multipart fields and answers
 * {"status":1,"info":"...","data":[...]} or {"status":0,"info":"error message"}. Pages are numbered from 1.
 */
public class NewsServer {
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();          // token -> userid
    private final Map<String, String> codes = new HashMap<>();           // mobile -> last code
    private final Map<String, List<JsonObject>> comments = new HashMap<>(); // contentid -> newest first
    private final Map<String, List<String>> collections = new HashMap<>();  // userid -> contentids, newest first
    private final Map<String, List<String>> history = new HashMap<>();      // userid -> contentids, newest first
    private final Map<String, byte[]> uploads = new HashMap<>();         // stored path -> bytes
    private final Random random = new Random();
    private int nextId = 100;

    private NewsServer(HttpServer http) {
        this.http = http;
        InputStream in = NewsServer.class.getResourceAsStream("/stubserver/seed.json");
        seed = new Gson().fromJson(new InputStreamReader(in, UTF_8), JsonObject.class);
        long now = now();
        int i = 0;
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject v = e.getAsJsonObject();
            if (!v.has("createtime")) v.addProperty("createtime", now - 3600L * ++i);
            videos.put(str(v, "contentid"), v);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("createtime")) p.addProperty("createtime", now - 5400L * ++i);
            posts.put(str(p, "contentid"), p);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("id", "c" + nextId++);
            c.addProperty("createtime", now - 600L * ++i);
            list(comments, str(c, "contentid")).add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(e.getAsJsonObject());
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static NewsServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        NewsServer server = new NewsServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /** The address the app's "host" setting takes; the app appends "api/...". */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        NewsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("News server stand-in at " + server.baseUrl());
    }

    // ---- read-only views for tests ----

    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The stored user record (password and head included), or null. */
    public synchronized JsonObject user(String mobile) {
        JsonObject u = userBy("mobile", mobile);
        return u == null ? null : u.deepCopy();
    }

    public synchronized List<JsonObject> comments(String contentid) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject c : list(comments, contentid)) copy.add(c.deepCopy());
        return copy;
    }

    public synchronized List<String> collections(String userid) {
        return new ArrayList<>(list(collections, userid));
    }

    public synchronized List<String> history(String userid) {
        return new ArrayList<>(list(history, userid));
    }

    public synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            Map<String, Object> p = form(ex);
            JsonArray data;
            synchronized (this) {
                data = route(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery(), p);
            }
            answer.addProperty("status", 1);
            answer.addProperty("info", "成功");
            answer.add("data", data);
        } catch (RuntimeException e) {
            answer.addProperty("status", 0);
            answer.addProperty("info", e instanceof Fail ? e.getMessage() : "服务器错误：" + e);
        }
        byte[] out = answer.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Fields of a form or multipart body: text as String, file parts as byte[]. */
    private static Map<String, Object> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        byte[] body = buffer.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> p = new HashMap<>();
        int b = type.indexOf("boundary=");
        if (type.startsWith("multipart/") && b >= 0) {
            String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!name.find()) continue;
                String value = part.substring(h + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                byte[] bytes = value.getBytes(ISO_8859_1);
                p.put(name.group(1), part.substring(0, h).contains("filename=") ? bytes : new String(bytes, UTF_8));
            }
        } else {
            for (String pair : new String(body, UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private JsonArray route(String route, Map<String, Object> p) {
        switch (route) {
            case "/api/ads/splash.do?get":
                return seed.getAsJsonArray("splash").deepCopy();
            case "/api/ads/ads.do?get":
                return byLocation("ads", p);
            case "/api/banner/banner.do?query":
                return byLocation("banners", p);
            case "/api/setting/version.do?query":
                return array(seed.getAsJsonObject("version").deepCopy());
            case "/api/news/news.do?list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject v : videos.values()) if (str(v, "tab").equals(s(p, "tab"))) rows.add(row(v));
                return page(rows, p);
            }
            case "/api/news/news.do?videodetail":
                return detail(find(videos, s(p, "contentid")), viewer(p));
            case "/api/news/news.do?fromclassgetvideo": {
                JsonObject c = first(seed.getAsJsonArray("classes"), "classid", s(p, "classid"));
                if (c == null) throw new Fail("分类不存在");
                return detail(episodes(str(c, "series"), null).get(0), viewer(p));
            }
            case "/api/news/news.do?content": {
                JsonObject post = row(viewed(find(posts, s(p, "contentid"))));
                post.remove("thumbpic"); // read as NewsEntity, whose thumbpic is a string
                return array(post);
            }
            case "/api/news/news.do?shequlist": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject post : posts.values()) rows.add(row(post));
                return page(rows, p);
            }
            case "/api/channel/channel.do?query":
                return seed.getAsJsonArray("channels").deepCopy();
            case "/api/channel/channel.do?classlist": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("classes"))
                    if (str(e.getAsJsonObject(), "channelid").equals(s(p, "channelid"))) rows.add(e.getAsJsonObject().deepCopy());
                return page(rows, p);
            }
            case "/api/lives/lives.do?list":
                return array(live());
            case "/api/comments/comments.do?list":
                return page(comments(s(p, "contentid")), new HashMap<>());
            case "/api/comments/comments.do?add": {
                JsonObject u = auth(p);
                String id = s(p, "contentid");
                if (!videos.containsKey(id) && !posts.containsKey(id)) throw new Fail("内容不存在");
                if (s(p, "content").trim().isEmpty()) throw new Fail("评论内容不能为空");
                JsonObject c = new JsonObject();
                c.addProperty("id", "c" + nextId++);
                c.addProperty("contentid", id);
                c.addProperty("userid", str(u, "userid"));
                c.addProperty("nick", str(u, "nick"));
                c.addProperty("head", str(u, "head"));
                c.addProperty("content", s(p, "content"));
                c.addProperty("createtime", now());
                c.addProperty("zancount", 0);
                list(comments, id).add(0, c);
                return new JsonArray();
            }
            case "/api/comments/comments.do?addzan": {
                auth(p);
                for (List<JsonObject> l : comments.values())
                    for (JsonObject c : l)
                        if (str(c, "id").equals(s(p, "commentsid"))) {
                            c.addProperty("zancount", c.get("zancount").getAsInt() + 1);
                            return new JsonArray();
                        }
                throw new Fail("评论不存在");
            }
            case "/api/collections/collections.do?add": {
                List<String> l = list(collections, str(auth(p), "userid"));
                String id = str(find(videos, s(p, "contentid")), "contentid");
                if (!l.contains(id)) l.add(0, id);
                return new JsonArray();
            }
            case "/api/collections/collections.do?cancel":
                list(collections, str(auth(p), "userid")).remove(s(p, "contentid"));
                return new JsonArray();
            case "/api/collections/collections.do?query":
                return page(rows(collections, auth(p)), p);
            case "/api/user/looklist.do?query":
                return page(rows(history, auth(p)), p);
            case "/api/user/order.do?query": {
                JsonObject u = auth(p);
                return u.has("orders") ? u.getAsJsonArray("orders").deepCopy() : new JsonArray();
            }
            case "/api/user/user.do?code": {
                String mobile = mobile(p);
                boolean known = userBy("mobile", mobile) != null;
                if (known && "1".equals(s(p, "type"))) throw new Fail("该手机号已注册");
                if (!known && "2".equals(s(p, "type"))) throw new Fail("该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                JsonObject o = new JsonObject();
                o.addProperty("code", code);
                return array(o);
            }
            case "/api/user/user.do?register":
                if (s(p, "password").isEmpty() || s(p, "nick").isEmpty()) throw new Fail("请填写昵称和密码");
                newUser(p).addProperty("password", s(p, "password"));
                return new JsonArray();
            case "/api/user/user.do?login": {
                JsonObject u = userBy("mobile", s(p, "mobile"));
                if (u == null || !s(p, "password").equals(str(u, "password"))) throw new Fail("手机号或密码错误");
                return array(session(u));
            }
            case "/api/user/user.do?updateinfo": {
                JsonObject u = auth(p);
                switch (s(p, "type")) {
                    case "1":
                        if (!(p.get("head") instanceof byte[])) throw new Fail("请选择头像");
                        u.addProperty("head", store((byte[]) p.get("head")));
                        JsonObject o = new JsonObject();
                        o.addProperty("head", str(u, "head"));
                        return array(o);
                    case "2":
                        if (s(p, "nick").trim().isEmpty()) throw new Fail("昵称不能为空");
                        u.addProperty("nick", s(p, "nick"));
                        return new JsonArray();
                    case "3":
                        JsonObject owner = userBy("mobile", mobile(p));
                        if (owner != null && owner != u) throw new Fail("该手机号已被使用");
                        u.addProperty("mobile", s(p, "mobile"));
                        return new JsonArray();
                    default:
                        throw new Fail("修改类型错误");
                }
            }
            case "/api/user/user.do?updatepwd": {
                JsonObject u = userBy("mobile", s(p, "mobile"));
                if (u == null) throw new Fail("该手机号未注册");
                if (s(p, "password").isEmpty()) throw new Fail("密码不能为空");
                u.addProperty("password", s(p, "password"));
                return new JsonArray();
            }
            case "/api/weixin/weixin.do?getAccessToken":
                return array(wechat(s(p, "code")));
            case "/api/weixin/weixin.do?register": {
                if (s(p, "openID").isEmpty() || s(p, "nick").isEmpty()) throw new Fail("微信信息不完整");
                if (userBy("openID", s(p, "openID")) != null) throw new Fail("该微信已绑定账号");
                JsonObject u = newUser(p);
                for (String k : new String[]{"openID", "accessToken", "refreshToken", "expires_in"}) u.addProperty(k, s(p, k));
                return new JsonArray();
            }
            default:
                throw new Fail("接口不存在：" + route);
        }
    }

    // ---- content ----

    /** A list row: the stored fields plus the live comment count (a numeric string). */
    private JsonObject row(JsonObject content) {
        JsonObject r = content.deepCopy();
        r.addProperty("commentscount", String.valueOf(list(comments, str(content, "contentid")).size()));
        return r;
    }

    /** videodetail / fromclassgetvideo: counts a view and, for a viewer, adds it to the watch history. */
    private JsonArray detail(JsonObject v, JsonObject viewer) {
        String id = str(v, "contentid");
        JsonObject d = row(viewed(v));
        for (Map.Entry<String, JsonElement> s : seed.getAsJsonObject("streams").entrySet())
            d.addProperty(s.getKey(), s.getValue().getAsString().replace("{id}", id));
        for (String k : new String[]{"startads", "pauseads"}) if (!d.has(k)) d.add(k, seed.get(k));
        JsonArray all = new JsonArray(), latest = new JsonArray();
        List<JsonObject> series = episodes(str(v, "series"), v);
        for (JsonObject e : series) {
            JsonObject a = new JsonObject();
            a.addProperty("contentid", str(e, "contentid"));
            a.addProperty("title", str(e, "title"));
            all.add(a);
            if (series.size() - series.indexOf(e) <= 3) latest.add(a.deepCopy());
        }
        d.add("videolists", all);
        d.add("history", latest);
        d.addProperty("iscollection", 0);
        if (viewer != null) {
            String uid = str(viewer, "userid");
            d.addProperty("iscollection", list(collections, uid).contains(id) ? 1 : 0);
            list(history, uid).remove(id);
            list(history, uid).add(0, id);
        }
        return array(d);
    }

    /** Counts one more view. */
    private static JsonObject viewed(JsonObject content) {
        content.addProperty("viewcount", (content.has("viewcount") ? content.get("viewcount").getAsInt() : 0) + 1);
        return content;
    }

    /** The videos of a series in seed order; a video without a series is its own only episode. */
    private List<JsonObject> episodes(String series, JsonObject alone) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : videos.values()) if (!series.isEmpty() && series.equals(str(v, "series"))) l.add(v);
        if (l.isEmpty() && alone != null) l.add(alone);
        if (l.isEmpty()) throw new Fail("该分类暂无视频");
        return l;
    }

    /** The catalog with its programmes laid out so that "onair" is playing and ends "nextin" seconds from now. */
    private JsonObject live() {
        JsonObject cfg = seed.getAsJsonObject("live"), l = cfg.deepCopy();
        JsonArray programmes = cfg.getAsJsonArray("programmes"), ja = new JsonArray();
        int onair = cfg.get("onair").getAsInt();
        long start = now() + cfg.get("nextin").getAsLong();
        for (int i = onair; i >= 0; i--) start -= 60L * programmes.get(i).getAsJsonObject().get("minutes").getAsLong();
        for (JsonElement e : programmes) {
            JsonObject m = new JsonObject();
            m.addProperty("title", str(e.getAsJsonObject(), "title"));
            m.addProperty("starttime", start);
            start += 60L * e.getAsJsonObject().get("minutes").getAsLong();
            m.addProperty("endtime", start);
            ja.add(m);
        }
        for (String k : new String[]{"programmes", "onair", "nextin"}) l.remove(k);
        l.add("ja", ja);
        return l;
    }

    private JsonArray byLocation(String key, Map<String, Object> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(key)) if (str(e.getAsJsonObject(), "location").equals(s(p, "location"))) out.add(e.deepCopy());
        return out;
    }

    /** The user's collected or watched videos, newest first. */
    private List<JsonObject> rows(Map<String, List<String>> lists, JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (String id : list(lists, str(u, "userid"))) l.add(row(videos.get(id)));
        return l;
    }

    // ---- users ----

    /** The user that userid+token name; an error otherwise. */
    private JsonObject auth(Map<String, Object> p) {
        JsonObject u = viewer(p);
        if (u == null) throw new Fail("登录已失效，请重新登录");
        return u;
    }

    /** The user that userid+token name, or null (anonymous). */
    private JsonObject viewer(Map<String, Object> p) {
        String uid = tokens.get(s(p, "token"));
        return uid != null && uid.equals(s(p, "userid")) ? userBy("userid", uid) : null;
    }

    /** Creates a user from mobile, nick and optional file head; an error if the number is taken. */
    private JsonObject newUser(Map<String, Object> p) {
        String mobile = mobile(p);
        if (userBy("mobile", mobile) != null) throw new Fail("该手机号已注册");
        JsonObject u = new JsonObject();
        u.addProperty("userid", String.valueOf(nextId++));
        u.addProperty("mobile", mobile);
        u.addProperty("nick", s(p, "nick"));
        u.addProperty("head", p.get("head") instanceof byte[] ? store((byte[]) p.get("head")) : "");
        users.add(u);
        return u;
    }

    /** A login answer: the user with a fresh token, type 1 (registered). */
    private JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(u, "userid"));
        JsonObject s = u.deepCopy();
        s.remove("password");
        s.remove("orders");
        s.addProperty("token", token);
        s.addProperty("type", 1);
        return s;
    }

    /** WeChat code -> openID "wx_" + code: the bound user (type 1) or the identity to register (type 0). */
    private JsonObject wechat(String code) {
        if (code.isEmpty()) throw new Fail("微信授权失败");
        JsonObject bound = userBy("openID", "wx_" + code);
        if (bound != null) return session(bound);
        JsonObject w = new JsonObject();
        w.addProperty("type", 0);
        w.addProperty("openID", "wx_" + code);
        w.addProperty("accessToken", "at_" + code);
        w.addProperty("refreshToken", "rt_" + code);
        w.addProperty("expires_in", "7200");
        w.addProperty("nick", "微信用户" + code);
        w.addProperty("head", "http://127.0.0.1/wx/" + code + ".jpg");
        return w;
    }

    private JsonObject userBy(String key, String value) {
        for (JsonObject u : users) if (value.equals(str(u, key))) return u;
        return null;
    }

    private String store(byte[] file) {
        String path = "upload/" + nextId++ + ".jpg";
        uploads.put(path, file);
        return path;
    }

    // ---- small helpers ----

    private static String mobile(Map<String, Object> p) {
        if (!s(p, "mobile").matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return s(p, "mobile");
    }

    /** Cuts page pagenum (from 1) of size rows; without paging fields, all rows. */
    private static JsonArray page(List<JsonObject> rows, Map<String, Object> p) {
        int size = s(p, "size").isEmpty() ? Math.max(rows.size(), 1) : Integer.parseInt(s(p, "size"));
        int from = (s(p, "pagenum").isEmpty() ? 0 : Integer.parseInt(s(p, "pagenum")) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, rows.size()); i++) out.add(rows.get(i));
        return out;
    }

    private static JsonObject find(Map<String, JsonObject> map, String id) {
        if (!map.containsKey(id)) throw new Fail("内容不存在");
        return map.get(id);
    }

    private static JsonObject first(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static <T> List<T> list(Map<String, List<T>> map, String key) {
        return map.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static String s(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v instanceof String ? (String) v : "";
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** An error answer (status 0) whose message the app toasts. */
    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }
}
