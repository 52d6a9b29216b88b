// Stand-in for the phone system's server: HTTPS on loopback, OAuth tokens, host-ID lookup and routing to the ns-api handlers.
package stubserver;

/*
 * Port -Dstubserver.port (0 = ephemeral), loopback only, named "localhost" (the certificate's SAN).
 *   GET|POST /license/<hostId>  host-ID lookup, no token: {"host_id","server":{"ns_api_hostname":"localhost:<port>","client_id",
 *                               "client_secret","srv_record","tcp","domain"}}; unknown id: 404 {"code":404,"message"}
 *   /ns-api/oauth2/token/ (grant_type password|refresh_token|mfa|google|office), /ns-api/oauth2/ssoEnroll/,
 *   /ns-api/oauth2/<name>Js/ (portal JWT: Basic client credentials + refresh_token -> {"token"}),
 *   DELETE /ns-api/v2/jwt/<jti>, PATCH /ns-api/v2/domains/<d>/callqueues/<queue|all>/agents/<ext@d>/<status>,
 *   GET /ns-api/v2/domains/<d>/users/<ext>/video, GET|POST .../video/conference (premium-video room and conferences),
 *   /ns-api/?object=..&action=.. (Api.java, Bearer token), GET /media/<key> (audio and chat media; unguessable keys, no token)
 * The portal socket (Portal.java) listens on another ephemeral loopback port, given as the UI config PORTAL_SOCKET_HOSTNAME when seeded.
 */

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;
import static stubserver.Store.*;

public final class StubServer {
  final Store st;
  final Api api;
  final Portal portal;
  private final HttpsServer server;
  private final ExecutorService pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
  private final Path trustStore, certPem;
  private final String trustPass;

  private StubServer(int port, Store st) throws Exception {
    this.st = st;
    api = new Api(st);
    Path dir = Files.createTempDirectory("stubserver"), ks = dir.resolve("server.p12");
    certPem = dir.resolve("server.pem");
    trustStore = dir.resolve("trust.p12");
    String pass = "k" + st.token(); // keytool's launcher takes an argument beginning with -J as its own option
    trustPass = "t" + st.token();
    keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
        "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", pass, "-keypass", pass);
    keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", ks.toString(), "-storepass", pass, "-file", certPem.toString());
    keytool("-importcert", "-noprompt", "-alias", "stub", "-file", certPem.toString(), "-storetype", "PKCS12", "-keystore", trustStore.toString(), "-storepass", trustPass);
    for (Path p : List.of(ks, certPem, trustStore, dir)) p.toFile().deleteOnExit();
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore(ks, pass), pass.toCharArray());
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ctx));
    server.createContext("/", this::handle);
    server.setExecutor(pool);
    server.start();
    st.base = url();
    portal = new Portal(st, ks, pass);
    JsonObject ui = st.db.getAsJsonObject("uiconfig");
    if (ui.has("PORTAL_SOCKET_HOSTNAME")) ui.addProperty("PORTAL_SOCKET_HOSTNAME", "localhost:" + portal.port);
  }
  private static KeyStore keyStore(Path p, String pass) throws Exception {
    KeyStore k = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(p)) { k.load(in, pass.toCharArray()); }
    return k;
  }
  private static void keytool(String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
  }

  /** Starts on -Dstubserver.port (default 0) and points this JVM's javax.net.ssl.trustStore* at the new trust store. */
  public static StubServer start() throws Exception { return start(Integer.getInteger("stubserver.port", 0)); }
  public static StubServer start(int port) throws Exception {
    StubServer s = new StubServer(port, Store.load());
    System.setProperty("javax.net.ssl.trustStore", s.trustStore.toString());
    System.setProperty("javax.net.ssl.trustStorePassword", s.trustPass);
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    return s;
  }
  public int port() { return server.getAddress().getPort(); }
  /** "localhost:<port>", given as ns_api_hostname by the host-ID lookup. */
  public String hostname() { return "localhost:" + port(); }
  public String url() { return "https://" + hostname(); }
  public Path trustStore() { return trustStore; }
  public String trustStorePassword() { return trustPass; }
  public Path certificatePem() { return certPem; }
  /** A table of the server's state as it is now (e.g. "meetings"), as JSON text: for tests to check what a user's action stored. */
  public String table(String name) { synchronized (st) { return st.tab(name).toString(); } }
  /** Whether a portal socket holds a subscription of the type (e.g. "chat") for the filter (e.g. "101"). */
  public boolean jwtRevoked(String jti) { synchronized (st) { return !st.jwts.containsKey(jti); } }
  public boolean subscribed(String type, String filter) { return portal.has(type, filter); }
  public void stop() { server.stop(0); pool.shutdownNow(); portal.stop(); }

  public static void main(String[] args) throws Exception {
    StubServer s = start();
    System.out.println("Stub server: " + s.url() + "/ns-api/\nTrust store: " + s.trustStore() + " (PKCS12, password " + s.trustStorePassword()
        + ")\nCertificate: " + s.certificatePem() + "  (curl --cacert " + s.certificatePem() + " " + s.url() + "/license/<hostId>)");
    System.out.println("Portal socket (socket.io): https://localhost:" + s.portal.port);
    s.st.db.getAsJsonObject("hosts").keySet().forEach(h -> System.out.println("Host ID: " + h + " -> " + s.url() + "/license/" + h));
    s.st.rows("users").forEach(u -> System.out.println("User " + s.st.uid(u) + " login " + s(u, "login") + " / " + s(u, "password") + (u.has("mfa") ? " (MFA code " + s(u, "mfa") + ")" : "")));
    Thread.currentThread().join();
  }

  // ------------------------------------------------------------------ HTTP plumbing
  private static final Pattern V2_AGENT = Pattern.compile("/ns-api/v2/domains/([^/]+)/callqueues/([^/]+)/agents/([^/]+)/([^/]+)/?"),
      V2_JWT = Pattern.compile("/ns-api/v2/jwt/([^/]+)/?"), VIDEO = Pattern.compile("/ns-api/v2/domains/([^/]+)/users/([^/]+)/video(/conference)?/?");

  private void handle(HttpExchange ex) throws IOException {
    int code = 200;
    JsonElement out = null;
    try {
      String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/"), method = ex.getRequestMethod();
      byte[] raw = ex.getRequestBody().readAllBytes();
      String body = new String(raw, StandardCharsets.UTF_8), ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
      Map<String, String> p = new LinkedHashMap<>();
      form(ex.getRequestURI().getRawQuery(), p);
      if (ct.startsWith("multipart/")) multipart(raw, ct, p);
      else if (ct.contains("json") && body.trim().startsWith("{"))
        JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
      else if (!q(p, "action").equals("postLog")) form(body, p);   // postLog's body is the Base64 log itself
      Matcher m;
      synchronized (st) {
        if (path.startsWith("/license/")) out = license(dec(path.substring(9).replaceAll("/$", "")));
        else if (path.startsWith("/media/") && st.media.containsKey(path.substring(7))) {
          byte[] b = st.media.get(path.substring(7));
          ex.getResponseHeaders().set("Content-Type", st.mediaType.get(path.substring(7)));
          ex.sendResponseHeaders(200, b.length);
          ex.getResponseBody().write(b);
          ex.close();
          return;
        } else if (path.matches("/ns-api/oauth2/token/?")) out = token(p);
        else if (path.matches("/ns-api/oauth2/[a-z]+Js/?")) out = portalSession(ex, p);
        else if (path.matches("/ns-api/oauth2/ssoEnroll/?")) out = enroll(p);
        else if (!path.startsWith("/ns-api")) throw err(404, "no such path " + path);
        else {
          Tok t = st.bearer(ex.getRequestHeaders().getFirst("Authorization"));
          if (t != null && t.mfa()) { ex.getResponseHeaders().set("Warning", "Invalid Scope"); throw err(401, "multi-factor authentication required"); }
          boolean ns = path.matches("/ns-api/?");
          if (t == null && !(ns && Api.isPublic(q(p, "object"), q(p, "action")))) throw err(401, "missing or expired token");
          if (ns) out = api.call(p, t == null ? null : t.user(), body);
          else if ((m = V2_JWT.matcher(path)).matches() && method.equals("DELETE")) {
            if (st.jwts.remove(m.group(1)) == null) throw err(404, "jwt not found");
            code = 204;
          } else if ((m = V2_AGENT.matcher(path)).matches() && m.group(1).equals(st.domain))
            out = api.agentStatus(dec(m.group(2)), dec(m.group(3)), q(p, "status").isEmpty() ? dec(m.group(4)) : q(p, "status"), t.user());
          else if ((m = VIDEO.matcher(path)).matches() && m.group(1).equals(st.domain)) out = api.video(dec(m.group(2)), m.group(3) != null, method.equals("POST"), p, t.user());
          else throw err(404, "no such path " + path);
        }
      }
    } catch (Err e) {
      code = e.code;
      out = e.error != null ? obj("error", e.error, "error_description", e.getMessage()) : obj("code", code, "message", e.getMessage());
    } catch (Exception e) {
      boolean bad = e instanceof JsonParseException || e instanceof IllegalArgumentException || e instanceof IllegalStateException;
      if (!bad) e.printStackTrace();
      out = obj("code", code = bad ? 400 : 500, "message", (bad ? "bad request: " : "") + e);
    }
    byte[] b = out == null ? new byte[0] : new GsonBuilder().disableHtmlEscaping().create().toJson(out).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(code, code == 204 ? -1 : b.length);
    ex.getResponseBody().write(b);
    ex.close();
  }
  static String dec(String v) { try { return URLDecoder.decode(v, StandardCharsets.UTF_8); } catch (Exception e) { return v; } }
  static void form(String s, Map<String, String> p) {
    if (s != null) for (String kv : s.split("&")) if (!kv.isEmpty()) p.put(dec(kv.replaceAll("=.*", "")), kv.contains("=") ? dec(kv.substring(kv.indexOf('=') + 1)) : "");
  }
  /** Text parts become params; file parts become Base64 text under their part name. */
  static void multipart(byte[] body, String ct, Map<String, String> p) {
    for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
      int h = part.indexOf("\r\n\r\n");
      Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
      if (!m.find()) continue;
      byte[] b = part.substring(h + 4).replaceAll("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1);
      p.put(m.group(1), part.substring(0, h).contains("filename=") ? Base64.getEncoder().encodeToString(b) : new String(b, StandardCharsets.UTF_8));
    }
  }

  // ------------------------------------------------------------------ host-ID lookup and OAuth
  private JsonObject license(String hostId) {
    JsonObject h = st.db.getAsJsonObject("hosts").getAsJsonObject(hostId);
    if (h == null) throw err(404, "unknown host id " + hostId);
    return obj("host_id", hostId, "server", put(copy(h), "ns_api_hostname", hostname(), "tcp", s(h, "tcp").isEmpty() ? "no" : s(h, "tcp"), "domain", st.domain));
  }
  private boolean client(String id, String secret) {
    return st.db.getAsJsonObject("hosts").asMap().values().stream().anyMatch(h -> s(h.getAsJsonObject(), "client_id").equals(id) && s(h.getAsJsonObject(), "client_secret").equals(secret));
  }
  private static Err oauth(String error, String msg) { return new Err(400, error, msg); }
  private JsonElement token(Map<String, String> p) {
    String g = q(p, "grant_type"), cid = q(p, "client_id");
    if (!client(cid, q(p, "client_secret"))) throw oauth("invalid_client", "unknown client_id or wrong client_secret");
    switch (g) {
      case "password" -> {
        JsonObject u = st.login(p.get("username"));
        if (u == null || !s(u, "password").equals(p.get("password"))) throw oauth("invalid_grant", "wrong username or password");
        return loggedIn(u, cid);
      }
      case "refresh_token" -> {
        Tok t = st.refresh.remove(q(p, "refresh_token"));
        if (t == null) throw oauth("invalid_grant", "unknown refresh_token");
        st.access.values().removeIf(a -> a.refresh().equals(t.refresh()));
        return st.issue(t.user(), cid);
      }
      case "mfa" -> {   // passcode for the pending access_token that the password grant gave
        Tok t = st.access.get(q(p, "access_token"));
        if (t == null || !t.mfa() || t.exp() < now() || !s(t.user(), "mfa").equals(q(p, "passcode"))) throw oauth("invalid_grant", "wrong passcode or no pending login");
        st.access.remove(q(p, "access_token"));
        return st.issue(t.user(), cid);
      }
      case "google", "office" -> {   // seed users list "<vendor>:<idtoken>" under "sso"
        JsonPrimitive id = new JsonPrimitive(g + ":" + q(p, "idtoken"));
        List<JsonObject> us = st.where("users", u -> u.has("sso") && u.getAsJsonArray("sso").contains(id) && (q(p, "username").isEmpty() || u.equals(st.login(q(p, "username")))));
        if (us.isEmpty() && !q(p, "username").isEmpty()) throw oauth("invalid_grant", "no such subscriber for that identity");
        if (us.size() == 1) return loggedIn(us.get(0), cid);
        JsonArray a = new JsonArray();
        us.forEach(u -> a.add(obj("subscriber_login", s(u, "login"), "name", name(u), "user", s(u, "user"), "domain", st.domain)));
        return us.isEmpty() ? obj("scope", "no_subscriber", "vendor", g) : obj("subscribers", a, "vendor", g);
      }
    }
    throw oauth("unsupported_grant_type", "grant_type " + g + " not supported");
  }
  private JsonObject loggedIn(JsonObject u, String cid) {
    return !u.has("mfa") ? st.issue(u, cid) : obj("mfa", "mfa_required", "scope", "mfa_required", "mfa_vendor", s(st.db, "mfa_vendor"), "mfa_type", "authenticator",
        "access_token", st.pending(u), "refresh_token", "", "client_id", cid, "login", s(u, "login"), "uid", st.uid(u), "user", s(u, "user"), "domain", st.domain);
  }
  private JsonElement enroll(Map<String, String> p) {
    JsonObject u = st.login(p.get("username"));
    JsonPrimitive id = new JsonPrimitive(q(p, "vendor") + ":" + q(p, "idtoken"));
    if (u == null || !s(u, "password").equals(p.get("password")) || !Set.of("google", "office").contains(q(p, "vendor")) || q(p, "idtoken").isEmpty())
      throw err(400, "username, password, vendor google|office and idtoken required");
    if (!u.has("sso")) u.add("sso", new JsonArray());
    if (!u.getAsJsonArray("sso").contains(id)) u.getAsJsonArray("sso").add(id);
    return obj("enrolled", s(u, "login"), "vendor", q(p, "vendor"));
  }
  private JsonElement portalSession(HttpExchange ex, Map<String, String> p) {
    String cred;
    try { cred = new String(Base64.getMimeDecoder().decode(Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "").trim().replaceFirst("(?i)^Basic\\s+", ""))).trim(); }
    catch (IllegalArgumentException e) { cred = ""; }
    Tok t = st.refresh.get(q(p, "refresh_token"));
    if (!client(cred.replaceFirst(":.*", ""), cred.replaceFirst("^[^:]*:?", "")) || t == null) throw err(401, "Basic client credentials and a refresh_token required");
    ex.getResponseHeaders().add("Set-Cookie", "portal_session=" + st.token() + "; Path=/; Secure; HttpOnly");
    return obj("token", st.jwt(t.user()), "expires_in", st.ttl);
  }
}
