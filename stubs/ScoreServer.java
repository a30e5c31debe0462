// A plain stand-in for the game's high-score server, which is not part of this code and is not rebuilt.
// It ranks and lists what ScoreUploader sends it, in tables kept in memory.
// Run: java stubs/ScoreServer.java [port]   (port 8080 when none is given, bound to 127.0.0.1)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

  record Entry(String name, int score) {}

  // The tables by game name and lives (ap, fl), best first
  static final Map<String, List<Entry>> tables = new HashMap<>();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", ScoreServer::handle);
    server.start();
    System.out.println("high-score server stand-in on http://127.0.0.1:" + port + "/");
  }

  static synchronized void handle(HttpExchange exchange) throws IOException {
    Map<String, String> query = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    List<Entry> table = tables.computeIfAbsent(query.get("ap") + " " + query.get("fl"), key -> new ArrayList<>());
    StringBuilder answer = new StringBuilder();
    if (query.containsKey("add")) {
      int score = decodeScore(query.get("s"));
      int rank = 1;
      while (rank <= table.size() && table.get(rank - 1).score() >= score) {
        rank++;
      }
      if ("true".equals(query.get("add"))) {
        table.add(rank - 1, new Entry(query.get("n"), score));
      }
      answer.append(rank);
    } else {
      for (Entry entry : table) {
        answer.append(entry.name()).append(' ').append(entry.score()).append('\n');
      }
    }
    System.out.println(exchange.getRequestURI() + " -> " + answer);
    byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  // ScoreUploader.toLetters's form: base-51 digits of (score + 1) * 7 + 61, least significant first,
  // 'A'-'Z' for 0-25 and 'a'-'y' for 26-50
  static int decodeScore(String letters) {
    long n = 0;
    for (int i = letters.length() - 1; i >= 0; i--) {
      char c = letters.charAt(i);
      n = n * 51 + (c >= 'a' ? c - 'a' + 26 : c - 'A');
    }
    return (int) ((n - 61) / 7 - 1);
  }
}
