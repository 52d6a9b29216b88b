// Stand-in for the phone system's server: the portal socket (socket.io over TLS on loopback), pushing state changes to subscribers.
package stubserver;

/*
 * A client emits "subscribe" {type, domain, bearer: the portal JWT, filter (chat: user): what its events are about, ...}. A subscription
 * with a valid bearer for the domain gets the events of its type whose keys hold its filter (no filter: all of the domain's):
 *   chat      the new message as message.read gives it                   keys: the extensions of the session's users
 *   voicemail {user, index, type} a message forwarded in, saved or trashed keys: the mailbox's extension
 *   contacts  {user, presence, message} a subscriber's change            keys: the extension
 *   agent     {user, device, queue (name), entry_status, entry_option}, or {user, device, message}   keys: the extension, ext@domain
 *   queue     the queue as callqueue.read gives it, after an agent's change   keys: the queue id
 *   call      {callid, caller_name, caller_number, called_number (the queue's extension), queue (name), queue_id, domain, position (1..),
 *             status: waiting, wait_start (unix s)}: one per caller waiting in the queue (seed: the queue's "waiting", the callqueue.read
 *             queuedcall_count), sent to a new subscriber whose filter is the queue's name
 *   ucchat    {user, status: online|offline} to every ucchat subscriber: a user is online while a socket holds their ucchat
 *             subscription (filter: their own extension); a new subscriber first gets one event per user online.
 * Chat and voicemail subscriptions are for one's own extension only. Bad bearers or filters are ignored.
 */

import com.corundumstudio.socketio.*;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import static stubserver.Store.*;

final class Portal {
  record Sub(SocketIOClient client, String type, String filter, String user) {}
  private final Store st;
  private final SocketIOServer io;
  private final List<Sub> subs = new CopyOnWriteArrayList<>();
  final int port;

  Portal(Store st, Path keyStore, String pass) throws IOException {
    this.st = st;
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = free.getLocalPort(); }
    Configuration c = new Configuration();
    c.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
    c.setPort(port);
    c.setKeyStoreFormat("PKCS12");
    c.setKeyStore(new ByteArrayInputStream(Files.readAllBytes(keyStore)));
    c.setKeyStorePassword(pass);
    io = new SocketIOServer(c);
    io.addEventListener("subscribe", Map.class, (client, data, ack) -> subscribe(client, new Gson().toJsonTree(data).getAsJsonObject()));
    io.addDisconnectListener(client -> {
      List<Sub> gone = subs.stream().filter(x -> x.client() == client).toList();
      subs.removeAll(gone);
      gone.stream().filter(x -> x.type().equals("ucchat")).map(Sub::user).distinct().filter(u -> !online().contains(u)).forEach(u -> chat(u, "offline"));
    });
    io.start();
    st.events = this::emit;
  }
  void stop() { io.stop(); }
  boolean has(String type, String filter) { return subs.stream().anyMatch(x -> x.type().equals(type) && x.filter().equals(filter)); }

  private void subscribe(SocketIOClient client, JsonObject d) {
    String type = s(d, "type"), filter = d.has("filter") ? s(d, "filter") : s(d, "user");
    JsonObject u;
    synchronized (st) { u = st.jwtUser(s(d, "bearer")); }
    if (u == null || !s(d, "domain").equals(st.domain) || Set.of("chat", "voicemail", "ucchat").contains(type) && !filter.equals(s(u, "user"))) return;
    Set<String> on = online();
    subs.add(new Sub(client, type, filter, s(u, "user")));
    if (type.equals("call")) callers(filter).forEach(c -> client.sendEvent("call", map(c)));
    if (!type.equals("ucchat")) return;
    on.forEach(x -> client.sendEvent("ucchat", map(obj("user", x, "status", "online"))));
    if (!on.contains(filter)) chat(filter, "online");
  }
  private List<JsonObject> callers(String queue) {
    List<JsonObject> r = new ArrayList<>();
    synchronized (st) {
      JsonObject q = st.first("queues", eq("queue_name", queue));
      JsonArray w = q != null && q.has("waiting") ? q.getAsJsonArray("waiting") : new JsonArray();
      for (int i = 0; i < w.size(); i++) {
        JsonObject c = w.get(i).getAsJsonObject();
        r.add(obj("callid", s(q, "id") + "-" + s(c, "callerNumber"), "caller_name", s(c, "callerName"), "caller_number", s(c, "callerNumber"), "called_number", s(q, "id"),
            "queue", queue, "queue_id", s(q, "id"), "domain", st.domain, "position", i + 1, "status", "waiting", "wait_start", c.get("t").getAsLong()));
      }
    }
    return r;
  }
  private Set<String> online() {
    Set<String> on = new TreeSet<>();
    subs.forEach(x -> { if (x.type().equals("ucchat")) on.add(x.user()); });
    return on;
  }
  private void chat(String user, String status) { emit("ucchat", obj("user", user, "status", status)); }

  /** Sends the event once to each socket with a subscription of the type whose filter is empty or one of the keys (no keys: every one). */
  void emit(String type, JsonObject event, String... keys) {
    Set<SocketIOClient> to = new LinkedHashSet<>();
    for (Sub x : subs)
      if (x.type().equals(type) && (keys.length == 0 || x.filter().isEmpty() || Arrays.asList(keys).contains(x.filter()))) to.add(x.client());
    Object data = map(event);
    to.forEach(c -> c.sendEvent(type, data));
  }
  private static Object map(JsonObject o) {
    try { return new ObjectMapper().readValue(o.toString(), Map.class); } catch (IOException e) { throw new UncheckedIOException(e); }
  }
}
