// Server stand-in: the in-memory state, seeded from plain JSON files and changed by the calls.
package example.lessons.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every collection lives under its seed file's base name in {@link #db} ("students", "courses",
 * "lessons", "stu-courses", "class-schs", ...), plus the ones the calls create ("teams", "orders",
 * "complaints", "logs", ...). A seed string "@+2d 19:00", "@-1d", "@+5m" or "@+3h" is a time
 * relative to the server's start and is stored as epoch milliseconds.
 */
public final class State {
    static final String[] SEED_FILES = {"config", "home", "students", "teachers", "courses", "lessons",
            "stu-courses", "class-schs", "achievements", "messages", "coupons", "files", "progress"};
    static final String[] MADE_BY_CALLS = {"teams", "orders", "complaints", "devices", "push-bindings",
            "uploads"};

    final ZoneId zone = ZoneId.of(System.getProperty("stub.zone", "Asia/Shanghai"));
    final JsonObject db = new JsonObject();
    final Map<String, JsonObject> tokens = new HashMap<>();
    final Map<String, JsonObject> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 900001;

    State(Path seedDir) throws IOException {
        long now = System.currentTimeMillis();
        for (String name : SEED_FILES) {
            db.add(name, resolveTimes(J.parse(read(seedDir, name + ".json")), now));
        }
        for (String name : MADE_BY_CALLS) db.add(name, new JsonArray());
        db.add("logs", new JsonObject());
    }

    private static String read(Path seedDir, String file) throws IOException {
        if (seedDir != null && Files.exists(seedDir.resolve(file))) {
            return Files.readString(seedDir.resolve(file));
        }
        try (InputStream in = State.class.getResourceAsStream("/seed/" + file)) {
            if (in == null) throw new IOException("missing seed file " + file);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private JsonElement resolveTimes(JsonElement e, long now) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(resolveTimes(x, now));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                out.add(m.getKey(), resolveTimes(m.getValue(), now));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@")) {
            return J.el(relative(e.getAsString().substring(1), now));
        }
        return e;
    }

    /** "+2d 19:00", "-1d", "+5m", "+3h": days keep the given time of day (or midnight). */
    long relative(String spec, long now) {
        String[] parts = spec.trim().split(" ");
        String head = parts[0];
        long n = Long.parseLong(head.substring(0, head.length() - 1).replace("+", ""));
        char unit = head.charAt(head.length() - 1);
        if (unit == 'm') return (now / 60000 + n) * 60000;
        if (unit == 'h') return (now / 60000 + n * 60) * 60000;
        LocalDate day = LocalDate.now(zone).plusDays(n);
        LocalTime time = parts.length > 1 ? LocalTime.parse(parts[1]) : LocalTime.MIDNIGHT;
        return day.atTime(time).atZone(zone).toInstant().toEpochMilli();
    }

    // ---- accessors tests may use ----

    /** A collection or settings object by its name, e.g. "stu-courses", "class-schs", "teams". */
    public synchronized JsonElement get(String name) {
        return db.get(name);
    }

    /** The collection as JSON text. */
    public synchronized String dump(String name) {
        return J.GSON.toJson(db.get(name));
    }

    /** The SMS code last issued to the phone number, or null. */
    public synchronized String smsCode(String phone) {
        JsonObject c = smsCodes.get(phone);
        return c == null ? null : J.s(c, "code");
    }

    /** The student with the id, or null. */
    public synchronized JsonObject student(long id) {
        return byId("students", id);
    }

    /** The log entries the app posted under one category ("socket", "video", "opt-detail", "bp", ...). */
    public synchronized JsonArray logs(String category) {
        return J.a(db.getAsJsonObject("logs"), category);
    }

    // ---- helpers for the handlers ----

    JsonArray list(String name) {
        return db.getAsJsonArray(name);
    }

    JsonObject settings(String name) {
        return db.getAsJsonObject(name);
    }

    JsonObject byId(String name, long id) {
        for (JsonObject o : J.objs(list(name))) if (J.l(o, "id") == id) return o;
        return null;
    }

    synchronized long newId() {
        return nextId++;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String newSmsCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    String date(long ms) {
        return ms == 0 ? "" : DateTimeFormatter.ISO_LOCAL_DATE.format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), zone));
    }

    String dateTime(long ms) {
        return ms == 0 ? "" : DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), zone));
    }

    String time(long ms) {
        return DateTimeFormatter.ofPattern("HH:mm").format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), zone));
    }

    long startOfToday() {
        return LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    long at(String date, String hhmm) {
        return LocalDate.parse(date).atTime(LocalTime.parse(hhmm)).atZone(zone).toInstant().toEpochMilli();
    }
}
