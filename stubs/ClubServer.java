/*
 * Stand-in for the club's web server (the real one can't be had here): a small HTTPS server on
 * localhost, JDK only, that keeps the users and position lines posted to it in memory and answers
 * the app's five pages from them.
 *
 *   java stubs/ClubServer.java [--port N] [--keystore F.p12] [--storepass P] [--refuse a,b]
 *
 * --port 0 takes a free port; the port in use is printed. --keystore is a PKCS12 key for
 * localhost (the build makes target/localhost.p12). --refuse names users (by CLI_NAME or USRID)
 * whose registration is answered "is NOT granted". The app is pointed at it by its clubURL
 * setting, https://localhost:PORT/, and trusts the key through -Djavax.net.ssl.trustStore.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request goes through handle, which merges the URL query and the url-encoded body into one
 * form (a body key replaces the same query key) and picks the page by path while holding a lock on
 * the server object, so the page handlers run one at a time; an unknown path gets a 404.
 * collect_user.php and collect_data2.php store into users and points. get_club1h.php and
 * get_club1hOnMAP.php both read through latest, which walks points from newest to oldest and keeps
 * the first line for each USRID whose CLI_CLUB equals the asked CLUB and whose TIM falls within
 * HOURS (1 when HOURS is missing or not numeric). Each line's color comes from its user's
 * registration, or grey when the user is not known. Values written into the two HTML pages are
 * escaped.
 */
public final class ClubServer {

  /** The registered users by USRID, each the last form posted to collect_user.php. */
  public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
  /** Every stored position line, the form posted to collect_data2.php plus TIM (unix seconds). */
  public final List<Map<String, String>> points = new ArrayList<>();

  private final Set<String> refused;
  private final HttpsServer server;

  public ClubServer(int port, String keystore, String storepass, Set<String> refused)
      throws Exception {
    this.refused = refused;
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(keystore)) {
      ks.load(in, storepass.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, storepass.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", this::handle);
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    String page = ex.getRequestURI().getPath().substring(1);
    Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
    form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    String answer;
    String type = "text/plain";
    synchronized (this) {
      switch (page) {
        case "collect_user.php": answer = collectUser(form); break;
        case "collect_data2.php": answer = collectData(form); break;
        case "get_club1h.php": answer = clubRecords(form); break;
        case "get_club1hOnMAP.php": answer = clubMap(form); type = "text/html"; break;
        case "EntryClub3.php": answer = entryClub(); type = "text/html"; break;
        default: answer = null;
      }
    }
    byte[] body = (answer == null ? "no such page: " + page : answer).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  private String collectUser(Map<String, String> f) {
    String id = f.getOrDefault("USRID", "");
    String name = f.getOrDefault("CLI_NAME", "");
    if (id.isEmpty()) {
      return "refused: no USRID";
    }
    if (refused.contains(id) || refused.contains(name)) {
      return "User " + name + " is NOT granted";
    }
    boolean known = users.containsKey(id);
    users.put(id, f);
    return "User " + name + (known ? " updated" : " registered") + " in club " + f.get("CLUB");
  }

  private String collectData(Map<String, String> f) {
    for (String key : new String[] {"CLI_X", "CLI_Y"}) {
      if (number(f.get(key)) == null) {
        return "refused: " + key + " not a number";
      }
    }
    if (f.getOrDefault("USRID", "").isEmpty()) {
      return "refused: no USRID";
    }
    f.put("TIM", Long.toString(System.currentTimeMillis() / 1000L));
    points.add(f);
    return " OK line " + points.size() + " stored";
  }

  /** The latest point of each user of the club within the hours asked, newest first. */
  private List<Map<String, String>> latest(Map<String, String> f) {
    Double hours = number(f.get("HOURS"));
    long since = System.currentTimeMillis() / 1000L - (long) (3600 * (hours == null ? 1 : hours));
    Map<String, Map<String, String>> last = new LinkedHashMap<>();
    for (int i = points.size() - 1; i >= 0; i--) {
      Map<String, String> p = points.get(i);
      if (p.getOrDefault("CLI_CLUB", "").equals(f.getOrDefault("CLUB", ""))
          && Long.parseLong(p.get("TIM")) >= since) {
        last.putIfAbsent(p.get("USRID"), p);
      }
    }
    return new ArrayList<>(last.values());
  }

  private String clubRecords(Map<String, String> f) {
    StringBuilder sb = new StringBuilder();
    for (Map<String, String> p : latest(f)) {
      sb.append("ID=").append(p.get("CLI_ID"))
          .append("/LAT=").append(p.get("CLI_X"))
          .append("/LON=").append(p.get("CLI_Y"))
          .append("/ALT=").append(p.get("CLI_ALT"))
          .append("/CAP=").append(p.get("CLI_HEAD"))
          .append("/SPD=").append(p.get("CLI_SPEED"))
          .append("/TIM=").append(p.get("TIM"))
          .append("/COLOR=").append(color(p.get("USRID")))
          .append("/§");
    }
    return sb.toString();
  }

  private String clubMap(Map<String, String> f) {
    StringBuilder sb = new StringBuilder("<html><body><h1>")
        .append(html(f.get("CLUB"))).append(" (").append(html(f.get("HOURS"))).append(" h)</h1><table>")
        .append("<tr><th>name</th><th>lat</th><th>lon</th><th>alt</th><th>heading</th><th>speed</th></tr>");
    for (Map<String, String> p : latest(f)) {
      sb.append("<tr style=\"color:").append(html(color(p.get("USRID")))).append("\">");
      for (String k : new String[] {"CLI_ID", "CLI_X", "CLI_Y", "CLI_ALT", "CLI_HEAD", "CLI_SPEED"}) {
        sb.append("<td>").append(html(p.get(k))).append("</td>");
      }
      sb.append("</tr>");
    }
    return sb.append("</table></body></html>").toString();
  }

  private String entryClub() {
    Map<String, List<String>> byClub = new LinkedHashMap<>();
    for (Map<String, String> u : users.values()) {
      byClub.computeIfAbsent(u.getOrDefault("CLUB", ""), k -> new ArrayList<>())
          .add(u.getOrDefault("CLI_NAME", ""));
    }
    StringBuilder sb = new StringBuilder("<html><body><h1>Clubs</h1>");
    for (Map.Entry<String, List<String>> e : byClub.entrySet()) {
      sb.append("<h2>").append(html(e.getKey())).append("</h2><ul>");
      for (String name : e.getValue()) {
        sb.append("<li>").append(html(name)).append("</li>");
      }
      sb.append("</ul>");
    }
    return sb.append("</body></html>").toString();
  }

  private String color(String usrid) {
    Map<String, String> u = users.get(usrid);
    return u == null ? "#808080" : u.getOrDefault("COLOR", "#808080");
  }

  private static Double number(String s) {
    try {
      return Double.valueOf(s);
    } catch (RuntimeException e) {
      return null;
    }
  }

  private static String html(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;");
  }

  private static Map<String, String> parseForm(String s) {
    Map<String, String> form = new LinkedHashMap<>();
    if (s == null || s.isEmpty()) {
      return form;
    }
    for (String pair : s.split("&")) {
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return form;
  }

  public static void main(String[] args) throws Exception {
    int port = 8443;
    String keystore = "target/localhost.p12";
    String storepass = "changeit";
    Set<String> refused = new HashSet<>();
    for (int i = 0; i + 1 < args.length; i += 2) {
      switch (args[i]) {
        case "--port": port = Integer.parseInt(args[i + 1]); break;
        case "--keystore": keystore = args[i + 1]; break;
        case "--storepass": storepass = args[i + 1]; break;
        case "--refuse": refused.addAll(Arrays.asList(args[i + 1].split(","))); break;
        default: throw new IllegalArgumentException("unknown option " + args[i]);
      }
    }
    ClubServer s = new ClubServer(port, keystore, storepass, refused);
    System.out.println("club server stand-in on https://localhost:" + s.port() + "/");
  }
}
