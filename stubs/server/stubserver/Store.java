// Stand-in for the phone system's server: in-memory state seeded from seed.json, tokens, media and shared helpers.
package stubserver;

import com.google.gson.*;
import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Store {
  static final class Err extends RuntimeException {
    final int code; final String error;
    Err(int code, String error, String msg) { super(msg); this.code = code; this.error = error; }
  }
  record Tok(JsonObject user, long exp, boolean mfa, String refresh) {}
  /** Where state changes go out to the portal socket's subscribers: an event of a type for the subscriptions filtered on one of the keys. */
  interface Events { void emit(String type, JsonObject event, String... keys); }

  final JsonObject db;
  final String domain;
  final Map<String, Tok> access = new HashMap<>(), refresh = new HashMap<>();
  final Map<String, JsonObject> jwts = new HashMap<>();
  final Map<String, byte[]> media = new HashMap<>();
  final Map<String, String> mediaType = new HashMap<>();
  final long ttl = Long.getLong("stubserver.tokenTtl", 3600);
  final SecureRandom rnd = new SecureRandom();
  final byte[] jwtKey = new byte[32];
  String base = "https://localhost";
  long seq = 1000;
  Events events = (type, event, keys) -> {};

  Store(InputStream in) {
    db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    domain = s(db, "domain");
    rnd.nextBytes(jwtKey);
    long now = now();
    for (JsonElement t : db.asMap().values())
      if (t.isJsonArray()) for (JsonElement e : t.getAsJsonArray()) {
        JsonObject o = e.getAsJsonObject();
        if (o.has("ago")) o.addProperty("t", now - o.remove("ago").getAsLong() * 60);
        if (o.has("in")) o.addProperty("start", now + o.remove("in").getAsLong() * 60);
        if (o.has("waiting")) o.getAsJsonArray("waiting").forEach(w -> w.getAsJsonObject().addProperty("t", now - w.getAsJsonObject().remove("ago").getAsLong() * 60));
      }
    for (JsonObject a : rows("audio")) putAudio(a, wav(a.has("seconds") ? a.remove("seconds").getAsInt() : 2, 330 + 110 * (int) (seq++ % 5)));
  }

  /** seed.json from the class path (/stubserver/seed.json), else from -Dstubserver.seed=<path>. */
  static Store load() throws IOException {
    InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
    String p = System.getProperty("stubserver.seed");
    if (in == null && p == null) throw new FileNotFoundException("seed.json not on class path; set -Dstubserver.seed=<path>");
    try (InputStream r = in != null ? in : Files.newInputStream(Path.of(p))) { return new Store(r); }
  }

  // ---- shared helpers
  static Err err(int code, String msg) { return new Err(code, null, msg); }
  static String s(JsonObject o, String k) {
    JsonElement e = o == null ? null : o.get(k);
    return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }
  static String q(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
  static JsonObject obj(Object... kv) { return put(new JsonObject(), kv); }
  /** Sets key/value pairs on o (values: JsonElement, Number, Boolean or text) and returns o. */
  static JsonObject put(JsonObject o, Object... kv) {
    for (int i = 0; i < kv.length; i += 2)
      o.add((String) kv[i], kv[i + 1] instanceof JsonElement j ? j : kv[i + 1] instanceof Number n ? new JsonPrimitive(n)
          : kv[i + 1] instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(String.valueOf(kv[i + 1])));
    return o;
  }
  static JsonObject copy(JsonObject o, String... drop) { JsonObject c = o.deepCopy(); for (String k : drop) c.remove(k); return c; }
  static Predicate<JsonObject> eq(String k, String v) { return o -> s(o, k).equals(v); }
  static JsonArray arr(Collection<?> c) {
    JsonArray a = new JsonArray();
    for (Object x : c) if (x instanceof JsonElement j) a.add(j); else a.add(String.valueOf(x));
    return a;
  }
  static JsonArray one(JsonElement e) { return arr(List.of(e)); }
  static long now() { return System.currentTimeMillis() / 1000; }
  static String fmt(long sec) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(sec * 1000));
  }
  static long parse(String v, TimeZone tz, long dflt) {
    try {
      SimpleDateFormat f = new SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
      f.setTimeZone(tz);
      return f.parse(v).getTime() / 1000;
    } catch (Exception e) { return dflt; }
  }
  static String md5(String v) {
    try {
      return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8))));
    } catch (Exception e) { throw new IllegalStateException(e); }
  }
  String token() { byte[] b = new byte[24]; rnd.nextBytes(b); return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }
  String nextId() { return String.valueOf(++seq); }

  // ---- tables (top-level arrays of seed.json)
  JsonArray tab(String name) { if (!db.has(name)) db.add(name, new JsonArray()); return db.getAsJsonArray(name); }
  List<JsonObject> rows(String t) { List<JsonObject> l = new ArrayList<>(); tab(t).forEach(e -> l.add(e.getAsJsonObject())); return l; }
  List<JsonObject> where(String t, Predicate<JsonObject> p) { List<JsonObject> l = rows(t); l.removeIf(p.negate()); return l; }
  JsonObject first(String t, Predicate<JsonObject> p) { List<JsonObject> l = where(t, p); return l.isEmpty() ? null : l.get(0); }

  // ---- users
  JsonObject user(String ext) { return first("users", u -> s(u, "user").equals(ext)); }
  JsonObject login(String name) {
    String n = name == null ? "" : name.trim();
    return first("users", u -> n.equalsIgnoreCase(s(u, "login")) || n.equals(uid(u)) || n.equals(s(u, "user")));
  }
  String uid(JsonObject u) { return s(u, "user") + "@" + domain; }
  static String name(JsonObject u) { return (s(u, "first_name") + " " + s(u, "last_name")).trim(); }
  static TimeZone tz(JsonObject u) { return TimeZone.getTimeZone(s(u, "time_zone").isEmpty() ? "UTC" : s(u, "time_zone")); }

  // ---- tokens
  JsonObject issue(JsonObject u, String clientId) {
    String at = token(), rt = token();
    Tok t = new Tok(u, now() + ttl, false, rt);
    access.put(at, t);
    refresh.put(rt, t);
    return obj("access_token", at, "refresh_token", rt, "token_type", "Bearer", "expires_in", ttl, "scope", s(u, "scope"),
        "territory", s(db, "territory"), "domain", domain, "user", s(u, "user"), "uid", uid(u), "login", s(u, "login"),
        "username", s(u, "login"), "displayName", name(u), "client_id", clientId, "apiversion", s(db, "apiversion"));
  }
  String pending(JsonObject u) { String at = token(); access.put(at, new Tok(u, now() + 600, true, "")); return at; }
  /** The Bearer access token's entry; null when missing, unknown or expired. */
  Tok bearer(String header) {
    Tok t = access.get(header == null ? "" : header.trim().replaceFirst("(?i)^Bearer\\s+", ""));
    return t == null || t.exp() < now() ? null : t;
  }
  String jwt(JsonObject u) {
    JsonObject c = obj("jti", token(), "sub", uid(u), "user", s(u, "user"), "domain", domain, "territory", s(db, "territory"),
        "scope", s(u, "scope"), "iat", now(), "exp", now() + ttl);
    jwts.put(s(c, "jti"), c);
    Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
    String body = b.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes()) + "." + b.encodeToString(c.toString().getBytes(StandardCharsets.UTF_8));
    return body + "." + b.encodeToString(hmac(body));
  }
  private byte[] hmac(String body) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
      return mac.doFinal(body.getBytes());
    } catch (Exception e) { throw new IllegalStateException(e); }
  }
  /** The user of a portal JWT ("Bearer " optional) that this server signed, unexpired and not revoked; null otherwise. */
  JsonObject jwtUser(String token) {
    String[] p = token == null ? new String[0] : token.trim().replaceFirst("(?i)^Bearer\\s+", "").split("\\.");
    try {
      JsonObject c = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
      boolean ok = p.length == 3 && MessageDigest.isEqual(hmac(p[0] + "." + p[1]), Base64.getUrlDecoder().decode(p[2])) && jwts.containsKey(s(c, "jti"));
      return ok && c.get("exp").getAsLong() >= now() ? user(s(c, "user")) : null;
    } catch (RuntimeException e) { return null; }
  }

  // ---- media, served at /media/<key>
  String putMedia(byte[] data, String type) { String k = token(); media.put(k, data); mediaType.put(k, type); return k; }
  String link(String key) { return base + "/media/" + key; }
  void putAudio(JsonObject a, byte[] wav) { a.addProperty("key", putMedia(wav, "audio/wav")); a.addProperty("length", String.valueOf(wavSeconds(wav))); }

  /** A mono 16-bit 8 kHz tone with soft edges, as WAV bytes. */
  static byte[] wav(int seconds, int hz) {
    int n = 8000 * Math.max(1, seconds);
    ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
        .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
    for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * hz * i / 8000.0) * 8000 * Math.min(1, Math.min(i, n - i) / 400.0)));
    return b.array();
  }
  /** Whole seconds of audio in a WAV file (at least 1), 0 when it is not one. */
  static long wavSeconds(byte[] w) {
    return w.length > 44 && new String(w, 8, 4).equals("WAVE") ? Math.max(1, Math.round((w.length - 44.0) / ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN).getInt(28))) : 0;
  }
}
