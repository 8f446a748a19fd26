/*
 * Builds Gson trees for the answers and reads JSON text back.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.util.Map;

/** JSON building for the answers: plain trees, so each answer says exactly what it sends. */
public final class Json {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Json() {
    }

    /** obj("id", "7", "name", "x", ...): Strings stay strings, numbers numbers, maps/lists/arrays nest. */
    public static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.add(String.valueOf(keysAndValues[i]), tree(keysAndValues[i + 1]));
        }
        return o;
    }

    public static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(tree(item));
        }
        return a;
    }

    public static JsonElement tree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Character) {
            return new JsonPrimitive(value.toString());
        }
        if (value instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                o.add(String.valueOf(e.getKey()), tree(e.getValue()));
            }
            return o;
        }
        if (value instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object item : (Iterable<?>) value) {
                a.add(tree(item));
            }
            return a;
        }
        if (value.getClass().isArray()) {
            JsonArray a = new JsonArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                a.add(tree(Array.get(value, i)));
            }
            return a;
        }
        return GSON.toJsonTree(value);
    }

    public static String text(Object value) {
        return GSON.toJson(tree(value));
    }

    /** Parses JSON text; null for text that is not JSON. */
    public static JsonElement parse(String text) {
        // JsonParser.parseString throws JsonSyntaxException on malformed text, but here any
        // runtime exception from it gives null instead.
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A member as text: strings as they are, numbers as written, objects/arrays as JSON; null when absent. */
    public static String string(JsonObject o, String name) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
