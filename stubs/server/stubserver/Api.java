// Stand-in for the phone system's server: the /ns-api/ object/action handlers, computed from the Store's state.
package stubserver;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import static stubserver.Store.*;

final class Api {
  final Store st;
  final String D;
  Api(Store st) { this.st = st; D = st.domain; }

  static List<String> csv(String v) { List<String> l = new ArrayList<>(List.of(v.replaceAll("[\\[\\]\" ]", "").split(","))); l.removeIf(String::isEmpty); return l; }
  static int num(String v, int d) { try { return Integer.parseInt(v); } catch (Exception e) { return d; } }
  static String ext(String v) { return v.replaceFirst("^sip:", "").replaceFirst("@.*", ""); }
  static long t(JsonObject o) { return o.get("t").getAsLong(); }
  /** An empty wanted value matches anything. */
  static boolean any(String want, String have) { return want.isEmpty() || want.equals(have); }
  static List<JsonObject> page(List<JsonObject> l, Map<String, String> p, String startKey) {
    int a = Math.min(num(q(p, startKey), 0), l.size());
    return l.subList(a, (int) Math.min(l.size(), (long) a + num(q(p, "limit"), Integer.MAX_VALUE)));
  }
  static Err bad(String m) { return err(400, m); }
  static Err nope(String m) { return err(404, m + " not found"); }
  /** Calls allowed without a token: uiconfig read (before login), version, email create (password recovery), meeting read (a guest's lookup of a link's meeting). */
  static boolean isPublic(String o, String a) { return o.equals("uiconfig") && a.equals("read") || o.equals("version") || o.equals("email") && a.equals("create") || o.equals("meeting") && a.equals("read"); }
  void boss(String dev, JsonObject me) { if (!dev.equals(s(me, "user")) && !s(me, "scope").contains("Supervisor")) throw err(403, "not allowed for " + dev); }

  /** Every object.action served (besides uiconfig.read, version.version and email.create, which need no token). */
  static final Set<String> OPS = Set.of(("subscriber.read subscriber.update smsnumber.read device.read device.create contact.read contact.create"
      + " contact.update contact.delete cdr.read cdr2.read statistics.read message.read message.create messagesession.read messagesession.update"
      + " messagesession.leave messagesession.delete audio.read audio.update audio.delete audio.upload answerrule.read answerrule.update"
      + " answerrule.reorder timeframe.read dialrule.read callqueue.read agent.read agent.update agentlog.create meeting.read meeting.create"
      + " meeting.update meeting.delete call.read call.record_on call.record_off push.create push.postLog").split(" "));

  JsonElement call(Map<String, String> p, JsonObject me, String body) {
    String o = q(p, "object"), a = q(p, "action"), x = me == null ? "" : s(me, "user");
    if (o.equals("uiconfig")) {   // the domain's configs, with the signed-in user's own (seed "uiconfig_users") in their place
      JsonArray r = new JsonArray();
      JsonObject ui = st.db.getAsJsonObject("uiconfig").deepCopy(), mine = uiOf(x);
      if (mine != null) mine.entrySet().forEach(e -> ui.add(e.getKey(), e.getValue()));
      ui.entrySet().forEach(e -> { if (q(p, "config_name").equals("*") || any(q(p, "config_name"), e.getKey()))
        r.add(obj("config_name", e.getKey(), "config_value", e.getValue().getAsString(), "domain", D, "user", mine != null && mine.has(e.getKey()) ? x : "*")); });
      return r;
    }
    if (o.equals("version")) return obj("apiversion", s(st.db, "apiversion"));
    if (o.equals("email")) {
      if (q(p, "sender").isEmpty() || q(p, "username").isEmpty() && q(p, "recipient").isEmpty()) throw bad("sender and username or recipient required");
      st.tab("outbox").add(new Gson().toJsonTree(p));
      return obj("queued", st.tab("outbox").size());
    }
    if (me == null && o.equals("meeting")) {   // a guest's lookup by id: a meeting open to the public (allow_public_with_id "1..."), as its owner reads it, without its attendees
      JsonObject m = st.first("meetings", eq("id", q(p, "id")));
      if (m == null || !s(m, "allow_public_with_id").startsWith("1")) throw nope("public meeting " + q(p, "id"));
      JsonArray r = meeting(Map.of("id", q(p, "id")), "read", st.user(s(m, "user"))).getAsJsonArray();
      r.forEach(e -> e.getAsJsonObject().remove("attendees"));
      return r;
    }
    if (me == null) throw err(401, "missing or expired token");
    for (String k : List.of("domain", "owner_domain")) if (!Set.of("", "*", D).contains(q(p, k))) throw err(403, "domain " + q(p, k) + " not allowed");
    if (!Set.of("agent", "callqueue", "smsnumber", "dialrule").contains(o) && !(o.equals("subscriber") && a.equals("read")))
      for (String k : List.of("user", "owner", "uid")) if (!any(ext(q(p, k)), x)) throw err(403, k + " " + q(p, k) + " not allowed");
    if (!OPS.contains(o + "." + a)) throw nope("object " + o + " with action " + a);
    return switch (o) {
      case "subscriber" -> subscriber(p, a, me);
      case "smsnumber" -> arr(st.where("smsnumbers", n -> any(q(p, "dest"), s(n, "dest"))));
      case "device" -> device(p, a, x);
      case "contact" -> contact(p, a, x);
      case "cdr2", "cdr" -> cdr(p, me);
      case "statistics" -> stats(p, me);
      case "message" -> message(p, a, me);
      case "messagesession" -> session(p, a, me);
      case "audio" -> audio(p, a, me);
      case "answerrule" -> answerrule(p, a, me);
      case "timeframe" -> arr(st.where("timeframes", f -> Set.of(x, "*").contains(s(f, "user")) && any(q(p, "time_frame"), s(f, "time_frame"))));
      case "dialrule" -> dialrule(p);
      case "callqueue" -> callqueue(p);
      case "agent" -> agent(p, a, me);
      case "agentlog" -> {
        if (q(p, "mode").isEmpty()) throw bad("mode required");
        st.tab("agentlog").add(obj("user", x, "mode", q(p, "mode"), "time", fmt(now())));
        yield one(st.tab("agentlog").get(st.tab("agentlog").size() - 1));
      }
      case "meeting" -> meeting(p, a, me);
      case "call" -> calls(p, a, x);
      default -> {   // push: create registers a device token, postLog takes a Base64 log as the body
        if (a.equals("create") ? q(p, "device_token").isEmpty() : body.isBlank()) throw bad(a.equals("create") ? "device_token required" : "log body required");
        JsonObject l = obj("user", x, "device", q(p, "device"), "device_token", q(p, "device_token"), "network", q(p, "network"));
        st.tab("push").add(l);
        yield a.equals("create") ? one(l) : obj("received", body.length());
      }
    };
  }

  // ---------------------------------------------------------------- subscriber, device
  JsonObject sub(JsonObject u) { return put(copy(u, "password", "mfa", "sso", "cell_number"), "domain", D, "uid", st.uid(u), "subscriber_login", s(u, "login"), "name", name(u)); }
  JsonElement subscriber(Map<String, String> p, String a, JsonObject me) {
    String who = q(p, "uid").isEmpty() ? q(p, "user") : q(p, "uid"), g = q(p, "vmail_greeting");   // uid/user: an extension, ext@domain or login
    if (a.equals("read")) return one(sub(who.isEmpty() ? me : Optional.ofNullable(st.login(who)).orElseThrow(() -> nope("subscriber " + who))));
    if (!Set.of("", "0").contains(g) && st.first("audio", o -> s(o, "owner").equals(s(me, "user")) && s(o, "type").equals("greeting") && s(o, "index").equals(g)) == null)
      throw nope("greeting " + g);
    for (String k : List.of("first_name", "last_name", "email", "message", "vmail_greeting", "time_zone", "presence")) if (p.containsKey(k)) me.addProperty(k, q(p, k));
    String x = s(me, "user");
    if (p.containsKey("presence") || p.containsKey("message")) st.events.emit("contacts", obj("user", x, "presence", s(me, "presence"), "message", s(me, "message")), x);
    if (p.containsKey("message")) st.events.emit("agent", obj("user", x, "device", st.uid(me), "message", s(me, "message")), x, st.uid(me));
    return one(sub(me));
  }
  JsonElement device(Map<String, String> p, String a, String x) {
    String dev = q(p, "device");
    List<JsonObject> l = st.where("devices", d -> s(d, "user").equals(x) && any(dev, s(d, "device")));
    if (a.equals("create")) {
      if (!dev.startsWith("sip:" + x) || !dev.endsWith("@" + D) || q(p, "authentication_key").isEmpty() || !l.isEmpty()) throw bad("new device and authentication_key required");
      st.tab("devices").add(obj("user", x, "device", dev, "authentication_key", q(p, "authentication_key"), "expires", q(p, "expires").isEmpty() ? "30" : q(p, "expires")));
      l = st.where("devices", eq("device", dev));
    }
    JsonArray r = new JsonArray();
    l.forEach(d -> r.add(put(copy(d), "domain", D, "aor", s(d, "device"), "aor_user", x, "sub_fullname", name(st.user(x)))));
    return r;
  }

  // ---------------------------------------------------------------- contacts: type server (domain users), shared (owner "*"), my (owner = me)
  static final List<String> CF = List.of("first_name", "last_name", "work_number", "cell_number", "home_number", "extension", "email", "tags", "custom_numbers", "company");
  List<JsonObject> contacts(String me) {
    List<JsonObject> l = new ArrayList<>();
    for (JsonObject u : st.rows("users"))
      l.add(cOut(obj("contact_id", "sub-" + s(u, "user"), "first_name", s(u, "first_name"), "last_name", s(u, "last_name"), "extension", s(u, "user"),
          "email", s(u, "email"), "cell_number", s(u, "cell_number"), "message", s(u, "message"), "presence", s(u, "presence")), "server", me));
    for (JsonObject c : st.rows("contacts")) if (Set.of("*", me).contains(s(c, "owner"))) l.add(cOut(c, s(c, "owner").equals("*") ? "shared" : "my", me));
    return l;
  }
  JsonObject cOut(JsonObject c, String type, String me) {
    JsonObject o = obj("contact_id", s(c, "contact_id"), "type", type, "domain", D, "owner", type.equals("my") ? me : "*");
    CF.forEach(k -> o.addProperty(k, s(c, k)));
    JsonObject tag = st.first("contact_tags", x -> s(x, "owner").equals(me) && s(x, "contact_id").equals(s(c, "contact_id")));
    if (tag != null) o.addProperty("tags", s(tag, "tags"));
    if (c.has("message")) put(o, "message", s(c, "message"), "presence", s(c, "presence"));
    return put(o, "starred", csv(s(o, "tags")).contains("fav") ? "yes" : "no");
  }
  JsonElement contact(Map<String, String> p, String a, String me) {
    String id = q(p, "contact_id");
    if (a.equals("create")) {
      if (List.of("first_name", "last_name", "work_number", "cell_number", "home_number", "email").stream().allMatch(k -> q(p, k).isEmpty())) throw bad("a name, number or email is required");
      JsonObject c = obj("contact_id", id = "c" + st.nextId(), "owner", me);
      CF.forEach(k -> c.addProperty(k, q(p, k)));
      st.tab("contacts").add(c);
    }
    String cid = id;
    List<JsonObject> l = contacts(me);
    l.removeIf(c -> !any(cid, s(c, "contact_id")));
    if (a.equals("read")) return arr(page(l, p, "start"));
    if (l.isEmpty()) throw nope("contact " + id);
    String type = s(l.get(0), "type");
    JsonObject mine = type.equals("my") ? st.first("contacts", eq("contact_id", id)) : null;
    if (a.equals("delete")) {
      if (mine == null) throw err(403, "cannot delete " + type + " contacts");
      st.tab("contacts").remove(mine);
      return obj("deleted", id);
    }
    if (a.equals("update")) {
      if (mine != null) CF.forEach(k -> { if (p.containsKey(k)) mine.addProperty(k, q(p, k)); });
      else if (!p.containsKey("tags")) throw err(403, "only tags can be changed on " + type + " contacts");
      else {   // a personal tag overlay, e.g. "fav" on a colleague
        JsonObject t = st.first("contact_tags", x -> s(x, "owner").equals(me) && s(x, "contact_id").equals(cid));
        if (t == null) st.tab("contact_tags").add(t = obj("owner", me, "contact_id", id));
        t.addProperty("tags", q(p, "tags"));
      }
    }
    return arr(contacts(me).stream().filter(eq("contact_id", id)).toList());
  }

  // ---------------------------------------------------------------- call history (the raw layout) and agent statistics
  JsonElement cdr(Map<String, String> p, JsonObject me) {
    String x = s(me, "user"), mine = "sip:" + x + "@" + D;
    TimeZone utc = TimeZone.getTimeZone("UTC");
    long from = parse(q(p, "start_date"), utc, 0), to = parse(q(p, "end_date"), utc, Long.MAX_VALUE);
    List<JsonObject> l = st.where("cdrs", c -> s(c, "user").equals(x) && t(c) >= from && t(c) <= to);
    l.sort(Comparator.comparingLong(c -> q(p, "is_asc").equals("true") ? t(c) : -t(c)));
    JsonArray r = new JsonArray();
    for (JsonObject c : page(l, p, "start")) {
      String peer = "sip:" + s(c, "peer") + "@" + D;
      boolean out = s(c, "dir").equals("out"), vm = c.has("vmail"), ans = c.get("answered").getAsBoolean() && !vm;
      r.add(obj("orig_callid", "call-" + s(c, "id"), "domain", D, "name", s(c, "peer_name"), "duration", ans ? c.get("duration").getAsInt() : 0,
          "CdrR", obj("by_action", s(c, "queue").isEmpty() ? "" : "QueueCall", "by_domain", D, "by_sub", s(c, "queue"), "orig_domain", D),
          "time_start", fmt(t(c)), "time_answer", ans ? fmt(t(c) + 4) : "0000-00-00 00:00:00", "orig_sub", out ? x : s(c, "peer"),
          "orig_to_user", out ? s(c, "peer") : x, "orig_from_uri", out ? mine : peer, "orig_from_name", out ? name(me) : s(c, "peer_name"),
          "term_to_uri", vm ? "VMail" : out ? peer : mine));
    }
    return r;
  }
  /** CH calls handled, TT talk minutes, ATT average minutes, IA/IM/IAVG inbound count/seconds/average, OATT outbound attempts, OM/OAvg outbound seconds/average. */
  JsonElement stats(Map<String, String> p, JsonObject me) {
    String x = q(p, "op_term_sub").isEmpty() ? s(me, "user") : q(p, "op_term_sub"), queue = q(p, "queue");
    boss(x, me);
    TimeZone tz = tz(st.user(x));
    long from = parse(q(p, "start_date"), tz, now() - 86400), to = parse(q(p, "end_date"), tz, now());
    JsonObject qu = st.first("queues", queueIs(queue));
    double[] v = new double[9];   // in the order of the names below; v[8] counts answered outbound calls until the end
    for (JsonObject c : st.where("cdrs", c -> s(c, "user").equals(x) && t(c) >= from && t(c) <= to && (queue.isEmpty() || qu != null && s(c, "queue").equals(s(qu, "id"))))) {
      boolean ans = c.get("answered").getAsBoolean() && !c.has("vmail"), out = s(c, "dir").equals("out");
      int d = c.get("duration").getAsInt();
      if (out) v[6]++;
      if (!ans) continue;
      v[0]++; v[1] += d;
      if (out) { v[8]++; v[7] += d; } else { v[3]++; v[4] += d; }
    }
    v[1] /= 60; v[2] = v[0] == 0 ? 0 : v[1] / v[0]; v[5] = v[3] == 0 ? 0 : v[4] / v[3]; v[8] = v[8] == 0 ? 0 : v[7] / v[8];
    List<String> names = List.of("CH", "TT", "ATT", "IA", "IM", "IAVG", "OATT", "OM", "OAvg"), want = csv(q(p, "fields"));
    JsonObject r = obj("user", x, "domain", D, "queue", queue, "type", "agent");
    for (int i = 0; i < 9; i++) if (want.isEmpty() || want.contains(names.get(i))) r.addProperty(names.get(i), Math.round(v[i] * 100) / 100.0);
    return one(r);
  }

  // ---------------------------------------------------------------- chat and SMS: a session lists participants (ext@domain or phone numbers), "st" holds per-user state
  /** The user's own UI configs (seed "uiconfig_users"), or null. */
  JsonObject uiOf(String x) { return st.db.has("uiconfig_users") ? st.db.getAsJsonObject("uiconfig_users").getAsJsonObject(x) : null; }
  /** A UI config's value for the user: the user's own, else the domain's. */
  String ui(String x, String k) {
    JsonObject mine = uiOf(x);
    return mine != null && mine.has(k) ? s(mine, k) : s(st.db.getAsJsonObject("uiconfig"), k);
  }
  JsonObject sess(String id) { return st.first("sessions", eq("session_id", id)); }
  List<String> parts(JsonObject s) { List<String> l = new ArrayList<>(); s.getAsJsonArray("participants").forEach(e -> l.add(e.getAsString())); return l; }
  boolean sees(JsonObject s, String x) { return s != null && (s(s, "user").equals(x) || parts(s).contains(x + "@" + D)); }
  JsonObject per(JsonObject s, String x) {
    if (!s.has("st")) s.add("st", new JsonObject());
    if (!s.getAsJsonObject("st").has(x)) s.getAsJsonObject("st").add(x, obj("last_status", "read", "muted", "no", "hidden", "no"));
    return s.getAsJsonObject("st").getAsJsonObject(x);
  }
  List<JsonObject> msgs(String sid) { List<JsonObject> l = st.where("messages", eq("session_id", sid)); l.sort(Comparator.comparingLong(Api::t)); return l; }
  /** A new message (kv: more fields), unread for the session's other users, who get it on the socket's chat channel. */
  JsonObject addMsg(JsonObject s, JsonObject me, String type, String text, Object... kv) {
    JsonObject m = put(obj("id", st.nextId(), "session_id", s(s, "session_id"), "type", type, "text", text, "sender", s(me, "user"), "from_uid", st.uid(me), "from_name", name(me), "t", now()), kv);
    st.tab("messages").add(m);
    Set<String> who = new HashSet<>(List.of(s(s, "user")));
    parts(s).forEach(u -> who.add(ext(u)));
    for (String w : who) if (st.user(w) != null) {
      put(per(s, w), "hidden", "no", "last_status", w.equals(s(me, "user")) ? "read" : "unread");
      st.events.emit("chat", msgOut(m, w), w);
    }
    return m;
  }
  JsonObject msgOut(JsonObject m, String x) {
    JsonObject o = put(copy(m, "key", "t"), "timestamp", fmt(t(m)), "domain", D, "direction", s(m, "sender").equals(x) ? "outbound" : "inbound");
    return m.has("key") ? put(o, "media_link", st.link(s(m, "key")), "remotepath", st.link(s(m, "key"))) : o;
  }
  JsonElement message(Map<String, String> p, String a, JsonObject me) {
    String x = s(me, "user"), sid = q(p, "session_id"), id = q(p, "id");
    JsonObject s = sess(sid);
    if (s != null && !sees(s, x)) throw err(403, "not a participant of " + sid);
    if (a.equals("read")) {
      List<JsonObject> l = id.isEmpty() ? msgs(sid) : st.where("messages", m -> s(m, "id").equals(id) && sees(sess(s(m, "session_id")), x));
      if (!q(p, "order").contains("asc")) Collections.reverse(l);
      JsonArray r = new JsonArray();
      page(l, p, "start").forEach(m -> r.add(msgOut(m, x)));
      return r;
    }
    String from = q(p, "from_num"), att = q(p, "fromAttendeeId"), text = q(p, "message"), data = q(p, "data");
    boolean sms = !from.isEmpty() && att.isEmpty();
    if (sms && st.first("smsnumbers", n -> s(n, "number").equals(from) && s(n, "dest").equals(x)) == null) throw err(403, "sms number " + from + " is not yours");
    if (data.isEmpty() && text.isEmpty()) throw bad("message required");
    if (s == null) {   // first message of a new conversation
      List<String> ps = new ArrayList<>();
      for (String d : csv(q(p, "destination"))) ps.add(sms ? d.replaceAll("\\D", "") : d.contains("@") ? d : d + "@" + D);
      // a meeting's chats, named by its id: room "meeting<id>" (owner and attendees), hosts "hosts"+md5(room) (owner and hosts), private "<room>_private<hash>" (the destination attendee)
      String room = sid;
      JsonObject mt = st.first("meetings", o -> room.equals("meeting" + s(o, "id")) || room.startsWith("meeting" + s(o, "id") + "_private") || room.equals("hosts" + md5("meeting" + s(o, "id"))));
      if (mt != null && ps.isEmpty()) {
        Set<String> us = new LinkedHashSet<>(List.of(s(mt, "user")));
        mt.getAsJsonArray("attendees").forEach(e -> { if (!room.startsWith("hosts") || s(e.getAsJsonObject(), "role").equals("host")) us.add(s(e.getAsJsonObject(), "user")); });
        us.remove(""); us.forEach(u -> ps.add(u + "@" + D));
      }
      if (ps.isEmpty()) throw bad("destination required for a new session");
      if (!sms && !ps.contains(x + "@" + D)) ps.add(0, x + "@" + D);
      if (sid.isEmpty()) { List<String> k = new ArrayList<>(ps); k.addAll(List.of(D, from)); Collections.sort(k); sid = md5(String.join("", k)); }
      if ((s = sess(sid)) == null)
        st.tab("sessions").add(s = obj("session_id", sid, "session_name", mt == null ? "" : s(mt, "id"), "type", sms ? "sms" : "chat", "user", x, "dialed", from, "attendee_id", att, "participants", arr(ps)));
      else if (!sees(s, x)) throw err(403, "not a participant of " + sid);
    }
    List<Object> kv = new ArrayList<>(List.of("from_num", from, "dialed", from));
    if (!att.isEmpty()) kv.addAll(List.of("fromAttendeeId", att, "instanceId", q(p, "instanceId")));
    if (!data.isEmpty()) {
      byte[] b = Base64.getMimeDecoder().decode(data.replace(' ', '+'));
      int max = num(ui(x, "PORTAL_CHAT_FILE_SIZE_LIMIT"), Integer.MAX_VALUE);   // the limit the user's UI config advertises, in bytes
      if (b.length > max) throw err(413, "file of " + b.length + " bytes exceeds the chat file size limit of " + max);
      String mime = text.equals("video") ? "video/mp4" : q(p, "mime_type").isEmpty() ? "image/jpeg" : q(p, "mime_type");
      kv.addAll(List.of("key", st.putMedia(b, mime), "media_type", mime, "size", b.length));
    }
    JsonObject m = addMsg(s, me, data.isEmpty() ? (sms ? "sms" : "chat") : (sms ? "mms" : "chat-media"), data.isEmpty() ? text : "", kv.toArray());
    return obj("session_id", sid, "id", s(m, "id"), "status", "sent", "timestamp", fmt(t(m)));
  }
  JsonObject sessOut(JsonObject s, String x) {
    List<String> ps = parts(s);
    ps.remove(x + "@" + D);
    List<JsonObject> ms = msgs(s(s, "session_id"));
    JsonObject last = ms.isEmpty() ? new JsonObject() : ms.get(ms.size() - 1);
    return put(copy(s, "st"), "domain", D, "user", x, "participants", String.join(",", parts(s)), "remote", ps.isEmpty() ? "" : ps.get(0),
        "smsani", s(s, "dialed"), "last_mesg", s(last, "text"), "last_type", s(last, "type"),
        "last_sender", s(last, "from_uid").isEmpty() ? s(last, "from_num") : s(last, "from_uid"), "last_timestamp", ms.isEmpty() ? "" : fmt(t(last)),
        "last_status", s(per(s, x), "last_status"), "muted", s(per(s, x), "muted"));
  }
  JsonElement session(Map<String, String> p, String a, JsonObject me) {
    String x = s(me, "user"), sid = q(p, "session_id");
    if (a.equals("read")) {
      List<JsonObject> l = new ArrayList<>();
      for (JsonObject s : st.rows("sessions"))
        if (sees(s, x) && !s(per(s, x), "hidden").equals("yes") && any(sid, s(s, "session_id")) && any(q(p, "session_name"), s(s, "session_name"))
            && any(q(p, "attendee_id"), s(s, "attendee_id"))) l.add(sessOut(s, x));
      l.sort(Comparator.comparing((JsonObject o) -> s(o, "last_timestamp")).reversed());
      return arr(page(l, p, "start"));
    }
    JsonObject s = sess(sid);
    if (!sees(s, x)) throw nope("session " + sid);
    boolean say = q(p, "send_update_message").equals("yes");
    List<String> ps = parts(s), added = new ArrayList<>();
    if (a.equals("delete")) { per(s, x).addProperty("hidden", "yes"); return obj("deleted", sid); }
    if (a.equals("leave")) {
      if (say) addMsg(s, me, "chat-participant-leave", st.uid(me));
      ps.remove(x + "@" + D);
      s.add("participants", arr(ps));
      per(s, x).addProperty("hidden", "yes");
      return obj("left", sid, "participants", String.join(",", ps));
    }
    for (String k : List.of("last_status", "muted")) if (p.containsKey(k)) per(s, x).addProperty(k, q(p, k));
    if (p.containsKey("session_name")) {
      s.addProperty("session_name", q(p, "session_name"));
      if (say) addMsg(s, me, "chat-name-change", q(p, "session_name"));
    }
    for (String u : csv(q(p, "participants"))) if (!ps.contains(u.contains("@") ? u : u + "@" + D)) added.add(u.contains("@") ? u : u + "@" + D);
    ps.addAll(added);
    s.add("participants", arr(ps));
    if (say && !added.isEmpty()) addMsg(s, me, "chat-participant-add", String.join(",", added));
    return one(sessOut(s, x));
  }

  // ---------------------------------------------------------------- voicemail (vmail/new, vmail/save, trash) and greetings
  JsonObject audioOut(JsonObject a) {
    JsonObject o = put(copy(a, "key", "t"), "owner_domain", D, "remotepath", st.link(s(a, "key")));
    return a.has("t") ? put(o, "RecordTime", fmt(t(a))) : o;
  }
  /** A voicemail change, told to the mailbox owner's socket. */
  JsonObject told(JsonObject a) { st.events.emit("voicemail", obj("user", s(a, "owner"), "index", s(a, "index"), "type", s(a, "type")), s(a, "owner")); return a; }
  int maxIndex(String owner) { return st.where("audio", eq("owner", owner)).stream().mapToInt(a -> num(s(a, "index"), 0)).max().orElse(0); }
  JsonElement audio(Map<String, String> p, String a, JsonObject me) {
    String x = s(me, "user"), type = q(p, "type"), idx = q(p, "index");
    List<JsonObject> l = st.where("audio", o -> s(o, "owner").equals(x) && any(type, s(o, "type")) && any(idx, s(o, "index")));
    if (a.equals("read")) {   // an object keyed by index, or [] when empty
      l.sort(Comparator.comparingLong(o -> o.has("t") ? -t(o) : num(s(o, "index"), 0)));
      JsonObject r = new JsonObject();
      page(l, p, "start").forEach(o -> r.add(s(o, "index"), audioOut(o)));
      return r.size() == 0 ? new JsonArray() : r;
    }
    if (a.equals("upload")) {   // multipart with a WAV "file" part
      byte[] w = Base64.getDecoder().decode(q(p, "file"));
      String i = idx.isEmpty() ? String.valueOf(maxIndex(x) + 1) : idx;
      if (Store.wavSeconds(w) == 0 || st.first("audio", o -> s(o, "owner").equals(x) && s(o, "index").equals(i)) != null) throw bad("a WAV file and an unused index are required");
      JsonObject g = obj("owner", x, "type", type.isEmpty() ? "greeting" : type, "index", i, "script", q(p, "script").isEmpty() ? "Greeting " + i : q(p, "script"));
      st.putAudio(g, w);
      st.tab("audio").add(g);
      return one(audioOut(g));
    }
    if (l.isEmpty()) throw nope("audio " + type + " " + idx);
    JsonObject o = l.get(0);
    if (a.equals("update") && !q(p, "forward").isEmpty()) {   // a copy into the other mailbox's new folder
      String to = ext(q(p, "forward"));
      if (st.user(to) == null) throw nope("extension " + to);
      JsonObject c = put(o.deepCopy(), "owner", to, "type", "vmail/new", "index", String.valueOf(maxIndex(to) + 1), "VmailForwarded", "yes", "ForwardedBy", st.uid(me));
      st.tab("audio").add(c);
      return one(audioOut(told(c)));
    }
    if (a.equals("update")) return one(audioOut(s(o, "type").equals("greeting") ? put(o, "script", p.getOrDefault("script", s(o, "script"))) : told(put(o, "type", "vmail/save"))));
    if (s(o, "type").startsWith("vmail/")) return one(audioOut(told(put(o, "type", "trash"))));
    st.tab("audio").remove(o);
    st.media.remove(s(o, "key"));
    if (s(o, "type").equals("greeting") && s(me, "vmail_greeting").equals(s(o, "index"))) me.addProperty("vmail_greeting", "0");
    return obj("deleted", s(o, "index"));
  }

  // ---------------------------------------------------------------- answering rules, with time frames from "timeframes"
  static final List<String> DAYS = List.of("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday");
  static JsonArray list(JsonObject f, String k) { return f.has(k) ? f.getAsJsonArray(k) : new JsonArray(); }
  static boolean inFrame(JsonObject f, TimeZone tz) {
    if (f == null || s(f, "type").equals("always")) return true;
    Calendar c = Calendar.getInstance(tz);
    int hm = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    String day = DAYS.get(c.get(Calendar.DAY_OF_WEEK) - 1), now = String.format("%tY%<tm%<td%04d", c, hm), today = String.format("%tF", c);
    for (JsonElement e : list(f, "dow"))
      for (int i = 1; i <= 3; i += 2) {
        String from = s(e.getAsJsonObject(), day + "_time" + i);
        if (!from.isEmpty() && hm >= num(from, 0) && hm < num(s(e.getAsJsonObject(), day + "_time" + (i + 1)), 0)) return true;
      }
    for (JsonElement e : list(f, "specific_dates")) {
      JsonObject d = e.getAsJsonObject();
      if (now.compareTo(s(d, "start_date") + s(d, "start_time")) >= 0 && now.compareTo(s(d, "end_date") + s(d, "end_time")) < 0) return true;
    }
    for (JsonElement e : list(f, "holidays")) {
      JsonObject h = e.getAsJsonObject();
      if (list(h, "next_on").size() > 0 && hm >= num(s(h, "time1"), 0) && hm < num(s(h, "time2"), 2400) && fmt(list(h, "next_on").get(0).getAsLong()).startsWith(today)) return true;
    }
    return false;
  }
  JsonElement answerrule(Map<String, String> p, String a, JsonObject me) {
    String x = s(me, "user"), tf = q(p, "time_frame");
    List<JsonObject> rules = st.where("answerrules", eq("user", x));
    rules.sort(Comparator.comparingInt(r -> r.get("priority").getAsInt()));
    if (a.equals("reorder")) {   // priority[i] = the old priority of the rule that moves to place i
      Map<Integer, Integer> np = new HashMap<>();
      for (int i = 0; p.containsKey("priority[" + i + "]"); i++) np.put(num(q(p, "priority[" + i + "]"), -1), i);
      for (JsonObject r : rules) if (np.size() != rules.size() || !np.containsKey(r.get("priority").getAsInt())) throw bad("priority[0.." + (rules.size() - 1) + "] must list each rule's priority once");
      rules.forEach(r -> r.addProperty("priority", np.get(r.get("priority").getAsInt())));
      return answerrule(Map.of(), "read", me);
    }
    if (a.equals("update")) {
      JsonObject r = rules.stream().filter(eq("time_frame", tf)).findFirst().orElseThrow(() -> nope("rule " + tf));
      p.forEach((k, v) -> { if (k.equals("enable") || k.matches("[a-z]{3}_(control|parameters)")) r.addProperty(k, k.equals("enable") && !v.equals("no") ? "yes" : v); });
      return answerrule(Map.of("time_frame", tf), "read", me);
    }
    JsonArray out = new JsonArray();
    boolean found = false;
    for (JsonObject r : rules) {   // "active": the first enabled rule whose time frame holds now
      JsonObject f = st.first("timeframes", t -> s(t, "time_frame").equals(s(r, "time_frame")) && Set.of(x, "*").contains(s(t, "user")));
      boolean on = !found && !s(r, "enable").equals("no") && inFrame(f, tz(me));
      found |= on;
      if (any(tf, s(r, "time_frame"))) out.add(put(r.deepCopy(), "active", on, "domain", D, "new_time_frame_data", f == null ? new JsonPrimitive(false) : copy(f, "user", "time_frame")));
    }
    return out;
  }
  JsonElement dialrule(Map<String, String> p) {   // the app shows what follows the first 16 characters of plan_description
    JsonArray r = new JsonArray();
    st.where("dialrules", d -> any(q(p, "dialplan"), s(d, "dialplan")) && any(q(p, "matchrule"), s(d, "matchrule")))
        .forEach(d -> r.add(put(copy(d), "plan_description", "Answering rule: Forward to " + s(d, "parameter"))));
    return r;
  }

  // ---------------------------------------------------------------- call queues and agents
  Predicate<JsonObject> queueIs(String v) { return qu -> v.isEmpty() || s(qu, "id").equals(v) || s(qu, "queue_name").equals(v); }
  List<JsonObject[]> members(Predicate<JsonObject> queue, String dev) {
    List<JsonObject[]> l = new ArrayList<>();
    for (JsonObject qu : st.where("queues", queue))
      qu.getAsJsonArray("agents").forEach(e -> { if (any(dev, s(e.getAsJsonObject(), "device"))) l.add(new JsonObject[]{qu, e.getAsJsonObject()}); });
    return l;
  }
  JsonObject agentOut(JsonObject[] m) {
    JsonObject u = st.user(s(m[1], "device"));
    return obj("queue", s(m[0], "id"), "queue_name", s(m[0], "queue_name"), "domain", D, "device", s(m[1], "device") + "@" + D, "user", s(m[1], "device"),
        "first_name", s(u, "first_name"), "last_name", s(u, "last_name"), "status", s(m[1], "status"), "entry_option", s(m[1], "entry_option"),
        "status_message", s(u, "message"), "last_update", fmt(m[1].has("t") ? t(m[1]) : now()));
  }
  JsonElement agent(Map<String, String> p, String a, JsonObject me) {
    String dev = ext(q(p, "device")), queue = q(p, "queue"), act = q(p, "entry_action");
    boolean up = a.equals("update"), one = q(p, "toAsQueue").equals("yes");   // toAsQueue=no: every queue of the agent
    List<JsonObject[]> ms = members(queueIs(!up || one ? queue : ""), dev);
    if (up) boss(dev, me);
    if (up && (ms.isEmpty() || dev.isEmpty())) throw nope("agent " + dev + " in " + (one ? queue : "any queue"));
    List<JsonObject> r = new ArrayList<>();
    for (JsonObject[] m : ms) {
      if (up) {
        if (!q(p, "entry_option").isEmpty()) m[1].addProperty("entry_option", act.equals("make_im") ? "immediate" : q(p, "entry_option"));
        if (!act.isEmpty()) m[1].addProperty("status", Set.of("make_av", "make_im").contains(act) ? "available" : "unavailable");
        m[1].addProperty("t", now());
        told(m);
      }
      r.add(agentOut(m));
    }
    return arr(page(r, p, "start"));
  }
  /** v2 custom status (cust1..cust8) on every queue of the agent, or one queue. */
  JsonElement agentStatus(String queue, String device, String status, JsonObject me) {
    boss(ext(device), me);
    List<JsonObject> r = new ArrayList<>();
    for (JsonObject[] m : members(queueIs(queue.equals("all") ? "" : queue), ext(device))) r.add(agentOut(told(new JsonObject[]{m[0], put(m[1], "status", status, "t", now())})));
    if (r.isEmpty() || ext(device).isEmpty()) throw nope("agent " + device);
    return arr(r);
  }
  /** An agent's change in a queue, told to the agent's and the queue's subscribers. */
  JsonObject[] told(JsonObject[] m) {
    String dev = s(m[1], "device");
    st.events.emit("agent", obj("user", dev, "device", dev + "@" + D, "queue", s(m[0], "queue_name"), "entry_status", s(m[1], "status"), "entry_option", s(m[1], "entry_option")), dev, dev + "@" + D);
    st.events.emit("queue", callqueue(Map.of("queue", s(m[0], "id"))).getAsJsonArray().get(0).getAsJsonObject(), s(m[0], "id"));
    return m;
  }
  JsonElement callqueue(Map<String, String> p) {
    String agent = ext(q(p, "agent"));
    List<JsonObject> r = new ArrayList<>();
    for (JsonObject qu : st.where("queues", queueIs(q(p, "queue")))) {
      List<JsonObject[]> all = members(x -> x == qu, ""), mine = members(x -> x == qu, agent);
      JsonObject o = put(copy(qu, "agents", "waiting"), "domain", D, "agent_count", String.valueOf(all.size()), "queuedcall_count", String.valueOf(list(qu, "waiting").size()),
          "agent_available_count", all.stream().filter(m -> s(m[1], "status").equals("available")).count());
      if (!agent.isEmpty() && !mine.isEmpty()) o.add("agent", agentOut(mine.get(0)));
      if (agent.isEmpty() || !mine.isEmpty()) r.add(o);
    }
    return arr(page(r, p, "offset"));
  }

  // ---------------------------------------------------------------- meetings and active calls
  static final Set<String> NOT_MEETING = Set.of("object", "action", "format", "domain", "user", "id", "meeting_id", "getId", "start", "attendees");
  long end(JsonObject m) { return m.get("start").getAsLong() + 60L * num(s(m, "duration"), 0); }
  JsonElement meeting(Map<String, String> p, String a, JsonObject me) {
    String x = s(me, "user"), id = q(p, "meeting_id").isEmpty() ? q(p, "id") : q(p, "meeting_id");
    Predicate<JsonObject> mine = m -> s(m, "user").equals(x) || s(m, "attendees").contains("\"" + x + "\"") || s(m, "attendees").contains(st.uid(me));
    if (a.equals("read")) {   // upcoming and running meetings (past=yes: ended ones), or one by id / meeting_id
      List<JsonObject> l = st.where("meetings", o -> mine.test(o) && (id.isEmpty() ? q(p, "past").equals("yes") == end(o) < now() : s(o, "id").equals(id)));
      l.sort(Comparator.comparingLong(o -> o.get("start").getAsLong()));
      JsonArray r = new JsonArray();
      for (JsonObject o : page(l, p, "offset")) {
        long start = o.get("start").getAsLong();
        if (o.get("attendees") instanceof JsonArray as) as.forEach(e -> {   // an attendee's id: a domain user's extension, else a hash of the entry
          JsonObject at = e.getAsJsonObject();
          if (!at.has("attendeeId")) at.addProperty("attendeeId", s(at, "user").isEmpty() ? md5(at.toString()) : s(at, "user"));
        });
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   // start_local: the start in the meeting's time zone
        local.setTimeZone(TimeZone.getTimeZone(s(o, "timeZone").isEmpty() ? "UTC" : s(o, "timeZone")));
        r.add(put(id.isEmpty() && !q(p, "include_attendees").equals("yes") ? copy(o, "attendees") : copy(o), "domain", D, "start_instance", start,
            "start_local", local.format(new Date(start * 1000)),
            "instance_id_start", start, "hostname", st.base.substring(8), "chat_sessionid", "meeting" + s(o, "id"), "instance_id", s(o, "id") + "-" + start,
            "password_required", s(o, "password").isEmpty() ? 0 : 1, "status", end(o) < now() ? "ended" : start - 600 <= now() ? "active" : "scheduled",
            "attendee_count", o.has("attendees") && o.get("attendees").isJsonArray() ? o.getAsJsonArray("attendees").size() : 0));
      }
      return r;
    }
    if (a.equals("create") && q(p, "getId").equals("yes")) {   // reserves a numeric 10-digit id for the create that follows
      int nid = 1230000000 + (int) st.seq++;
      st.tab("meeting_ids").add(obj("id", String.valueOf(nid), "user", x));
      return obj("id", nid, "registration_id", "reg-" + nid, "phonenumbers", s(st.db, "meeting_dial_in"));
    }
    JsonObject m = st.first("meetings", eq("id", id));
    if (a.equals("create")) {
      if (st.first("meeting_ids", o -> s(o, "id").equals(id) && s(o, "user").equals(x)) == null || m != null) throw bad("id must come from create with getId=yes, once");
      if (q(p, "name").isEmpty() || !q(p, "start").matches("\\d+")) throw bad("name and start (epoch seconds) required");
      st.tab("meetings").add(m = obj("id", id, "user", x));
    } else if (m == null) throw nope("meeting " + id);
    else if (!s(m, "user").equals(x) && !(s(m, "hosts_can_edit").equals("1") && mine.test(m))) throw err(403, "not a host of meeting " + id);
    else if (a.equals("delete")) { st.tab("meetings").remove(m); return obj("deleted", id); }
    JsonObject mm = m;
    p.forEach((k, v) -> { if (!NOT_MEETING.contains(k)) mm.addProperty(k, v); });
    if (q(p, "start").matches("\\d+")) m.addProperty("start", Long.parseLong(q(p, "start")));
    if (p.containsKey("attendees")) m.add("attendees", JsonParser.parseString(q(p, "attendees")));
    put(m, "ics_sequence", num(s(m, "ics_sequence"), -1) + 1, "update_ts", fmt(now()));
    return meeting(Map.of("id", id), "read", me);
  }
  JsonElement calls(Map<String, String> p, String a, String x) {   // active calls; record_on/record_off by callid
    List<JsonObject> l = st.where("calls", c -> s(c, "user").equals(x) && any(q(p, "callid"), s(c, "orig_callid")));
    if (a.equals("read")) return arr(l);
    if (l.isEmpty() || q(p, "callid").isEmpty()) throw nope("call " + q(p, "callid"));
    return one(put(l.get(0), "recording", a.equals("record_on") ? "yes" : "no"));
  }

  /** Premium video: the user's own room, and conferences started with contacts, each in a room of its own ({"<id>": conference, ..., "iotum_domain"}). */
  JsonElement video(String x, boolean conference, boolean post, Map<String, String> p, JsonObject me) {
    if (!ext(x).equals(s(me, "user"))) throw err(403, "not your video room");
    String id = conference && post ? "conf" + st.nextId() : "room-" + s(me, "user"), code = md5(id).replaceAll("\\D", "") + "000000";
    JsonObject c = obj("room_id", id, "meeting_id", id, "title", name(me) + (conference ? "'s meeting" : "'s room"), "host_id", st.uid(me),
        "host_name", name(me), "meeting_link", st.base + "/video?id=" + id, "dial_in", s(st.db, "meeting_dial_in"), "access_code", code.substring(0, 6),
        "moderator_pin", code.substring(6, 10));
    if (post) st.tab("conferences").add(put(c, "user", s(me, "user"), "participants", arr(csv(q(p, "participants"))), "start", System.currentTimeMillis() / 1000));
    if (!conference || post) return c;
    JsonObject all = obj("iotum_domain", D);
    st.where("conferences", eq("user", s(me, "user"))).forEach(o -> all.add(s(o, "meeting_id"), o));
    return all;
  }
}
