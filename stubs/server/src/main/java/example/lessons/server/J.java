// Server stand-in: small JSON helpers over Gson's tree (kept on Gson 2.8.6's API, which the app uses).
package example.lessons.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class J {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private J() {
    }

    static JsonElement parse(String text) {
        return text == null || text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
    }

    /** An object from key, value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) a.add(el(x));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            ((Map<?, ?>) v).forEach((k, x) -> o.add(String.valueOf(k), el(x)));
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonArray arr(Iterable<?> items) {
        return (JsonArray) el(items);
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static long l(JsonObject o, String k) {
        if (!has(o, k)) return 0;
        JsonElement e = o.get(k);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean() ? 1 : 0;
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return (long) Double.parseDouble(e.getAsString());
        }
    }

    static int i(JsonObject o, String k) {
        return (int) l(o, k);
    }

    static double d(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsDouble() : 0;
    }

    static String s(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsString() : null;
    }

    static boolean b(JsonObject o, String k) {
        return has(o, k) && (o.get(k).getAsJsonPrimitive().isBoolean() ? o.get(k).getAsBoolean() : l(o, k) != 0);
    }

    static JsonObject obj(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    /** The array under k, added to o when missing so that callers may append to it. */
    static JsonArray a(JsonObject o, String k) {
        if (!has(o, k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static List<Long> longs(JsonArray a) {
        List<Long> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsLong());
        return out;
    }

    static boolean containsLong(JsonArray a, long v) {
        return longs(a).contains(v);
    }

    static void removeLong(JsonArray a, long v) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsLong() == v) a.remove(i);
    }

    /** Copies every member of from into to (to's own members with the same name are replaced). */
    static JsonObject put(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) to.add(e.getKey(), e.getValue());
        return to;
    }
}
