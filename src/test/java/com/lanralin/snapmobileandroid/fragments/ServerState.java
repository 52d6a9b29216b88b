/*
 * Reads the test server's live tables by reflection. It takes the started server's "st" field,
 * then that object's "db" JSON holding one array per table, and "jwts" for issued tokens. Tests
 * filter rows with a predicate and read fields as strings through s().
 */
package com.lanralin.snapmobileandroid.fragments;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.TestEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What the phone-system stand-in holds now: rows of its tables, in seed.json's layout. */
public final class ServerState {
    public static List<JsonObject> rows(String table, Predicate<JsonObject> where) throws Exception {
        // TestEnvironment.start() supplies the running server. Its private "st" object holds both
        // the tables and its monitor.
        Object store = field(TestEnvironment.start(), "st");
        JsonObject db = (JsonObject) field(store, "db");
        List<JsonObject> out = new ArrayList<>();
        // Iteration happens while holding the store's monitor, so the array is read as one
        // consistent snapshot under that lock.
        synchronized (store) {
            // A table that doesn't exist gives an empty list. Rows are deep-copied, so callers
            // can't change the server's data.
            if (db.has(table)) for (JsonElement e : db.getAsJsonArray(table)) if (where.test(e.getAsJsonObject())) out.add(e.getAsJsonObject().deepCopy());
        }
        return out;
    }

    /** Whether the server issued a portal token with this id that is still valid. */
    public static boolean jwtIssued(String jti) throws Exception {
        return ((java.util.Map<?, ?>) field(field(TestEnvironment.start(), "st"), "jwts")).containsKey(jti);
    }

    public static JsonObject user(String extension) throws Exception {
        // get(0) throws IndexOutOfBoundsException when no user has this extension.
        return rows("users", u -> s(u, "user").equals(extension)).get(0);
    }

    public static String s(JsonObject o, String key) {
        // A missing key or a JSON null both give "", so equality checks never meet null.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /**
     * getDeclaredField finds only fields of the object's own runtime class, not inherited ones.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
