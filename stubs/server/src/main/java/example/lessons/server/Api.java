// Server stand-in: the REST API the app calls (StudentApi, ApiService), answered from the state.
package example.lessons.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Api {
    /** A business error: HTTP 200 with this errorCode and message in the envelope. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A list answer that also sets the envelope's total. */
    static final class Page {
        final Object data;
        final int total;

        Page(Object data, int total) {
            this.data = data;
            this.total = total;
        }
    }

    static final class Req {
        String method;
        String path;
        Map<String, String> query;
        JsonObject body = new JsonObject();
        String raw;
        List<String> vars = new ArrayList<>();
        JsonObject stu;
        String ip;

        long stuId() {
            return J.l(stu, "id");
        }

        long ql(String k) {
            String v = query.get(k);
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
        }

        long bl(String k) {
            return J.l(body, k);
        }

        long var(int i) {
            return Long.parseLong(vars.get(i));
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, String[] parts, boolean open, Handler handler) {
    }

    private final State st;
    private final List<Route> routes = new ArrayList<>();

    Api(State state) {
        this.st = state;
        new Routes(this, state).register();
    }

    /** A route that needs the access-token header. */
    void on(String spec, Handler h) {
        add(spec, false, h);
    }

    /** A route that anyone may call. */
    void open(String spec, Handler h) {
        add(spec, true, h);
    }

    private void add(String spec, boolean open, Handler h) {
        String[] ms = spec.split(" ");
        routes.add(new Route(ms[0], ms[1].substring(1).split("/"), open, h));
    }

    String call(String method, String path, Map<String, String> query, String body, String token, String ip) {
        JsonObject env;
        synchronized (st) {
            env = envelope(method, path, query, body, token, ip);
        }
        return J.GSON.toJson(env);
    }

    private JsonObject envelope(String method, String path, Map<String, String> query, String body, String token, String ip) {
        long now = System.currentTimeMillis();
        JsonObject env = J.o("success", true, "errorCode", 0, "errorMessage", "", "currentTime", st.dateTime(now),
                "currentTimestamp", now);
        Req r = new Req();
        r.method = method;
        r.path = path;
        r.query = query;
        r.raw = body;
        r.ip = ip;
        Route route = match(method, path, r.vars);
        try {
            if (route == null) throw new Fail(404, "no such api: " + method + " " + path);
            JsonElement parsed = J.parse(body);
            if (parsed.isJsonObject()) r.body = parsed.getAsJsonObject();
            r.stu = studentForToken(st, token);
            if (!route.open && r.stu == null) throw new Fail(102, "登录已过期，请重新登录");
            Object data = route.handler.handle(r);
            if (data instanceof Page) {
                env.addProperty("total", ((Page) data).total);
                data = ((Page) data).data;
            }
            env.add("data", J.el(data));
        } catch (Fail f) {
            env.addProperty("success", false);
            env.addProperty("errorCode", f.code);
            env.addProperty("errorMessage", f.getMessage());
            env.add("data", null);
        } catch (Exception e) {
            env.addProperty("success", false);
            env.addProperty("errorCode", 400);
            env.addProperty("errorMessage", "服务异常: " + e);
            env.add("data", null);
        }
        return env;
    }

    private Route match(String method, String path, List<String> vars) {
        String[] parts = path.substring(1).split("/");
        for (Route route : routes) {
            if (!route.method.equals(method) || route.parts.length != parts.length) continue;
            List<String> found = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                if (route.parts[i].startsWith("{")) found.add(parts[i]);
                else ok = route.parts[i].equals(parts[i]);
            }
            if (ok) {
                vars.addAll(found);
                return route;
            }
        }
        return null;
    }

    // ---- shared rules, used by the routes and the live rooms ----

    static JsonObject studentForToken(State st, String token) {
        if (token == null) return null;
        JsonObject t = st.tokens.get(token);
        if (t == null || J.l(t, "expires") < System.currentTimeMillis()) return null;
        return st.student(J.l(t, "stuId"));
    }

    /** 0 waiting, 1 in class, 2 finished (ended by the teacher, or past its end time). */
    static int classStatus(State st, JsonObject cls) {
        long now = System.currentTimeMillis();
        if (J.i(cls, "status") == 2 || now > J.l(cls, "end")) return 2;
        return now >= J.l(cls, "start") ? 1 : 0;
    }

    static String companionUrl(State st, long lessonId) {
        JsonObject lesson = st.byId("lessons", lessonId);
        return lesson == null ? null : J.s(lesson, "companionUrl");
    }

    static void log(State st, String category, JsonElement entry) {
        J.a(st.settings("logs"), category).add(entry);
    }

    static String ossSign(State st, String content) throws Exception {
        JsonObject oss = J.obj(st.settings("config"), "oss");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(J.s(oss, "accessKeySecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sig = Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        return "OSS " + J.s(oss, "accessKeyId") + ":" + sig;
    }

    // ---- pages outside the API ----

    /** The courseware XML that a live class fetches from the lesson's companionUrl. */
    String coursewareXml(String lessonId, String base) {
        synchronized (st) {
            JsonObject lesson;
            try {
                lesson = st.byId("lessons", Long.parseLong(lessonId));
            } catch (NumberFormatException e) {
                return null;
            }
            if (lesson == null) return null;
            String pages = base + "/courseware/" + lessonId;
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<courseware>\n"
                    + "  <h5CoursewareUrl>" + pages + "</h5CoursewareUrl>\n"
                    + "  <h5CoursewareNextPageUrl>" + pages + "/next</h5CoursewareNextPageUrl>\n"
                    + "  <teachingPlanUrl>" + pages + "/plan</teachingPlanUrl>\n</courseware>\n";
        }
    }

    /** The subtitle track getSubtitle names, "{lessonId}-cn" or "-en": the lesson's subtitled section's text as one SRT cue. */
    String subtitleSrt(String name) {
        synchronized (st) {
            String[] p = name.split("-");
            JsonObject lesson = p.length == 2 ? st.byId("lessons", parseLong(p[0])) : null;
            if (lesson == null) return null;
            for (JsonObject s : J.objs(J.a(lesson, "sections"))) {
                if (J.has(s, "enSubTitle")) {
                    return "1\n00:00:00,000 --> 00:00:10,000\n" + J.s(s, p[1].equals("cn") ? "cnSubTitle" : "enSubTitle") + "\n\n";
                }
            }
            return null;
        }
    }

    /** A plain H5 page for the client and wx hosts: it names the page and its parameters. */
    String page(String host, String path, Map<String, String> query) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(path)).append("</title></head>"
                + "<body style=\"font-family:sans-serif;background:#fff8e8;color:#333\"><h2>").append(esc(host + path)).append("</h2>");
        synchronized (st) {
            if (path.startsWith("/courseware/")) {
                JsonObject lesson = st.byId("lessons", parseLong(path.split("/")[2]));
                if (lesson != null) b.append("<p>").append(esc(J.s(lesson, "enName"))).append("</p>");
            }
        }
        for (Map.Entry<String, String> e : query.entrySet()) {
            b.append("<p>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</p>");
        }
        return b.append("</body></html>").toString();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- small list helpers for the routes ----

    static List<JsonObject> filter(JsonArray a, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : J.objs(a)) if (p.test(o)) out.add(o);
        return out;
    }

    static <T> List<T> sorted(List<T> list, Comparator<T> c) {
        list.sort(c);
        return list;
    }
}
