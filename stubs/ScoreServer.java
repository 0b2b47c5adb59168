// Stand-in for the game's score server, which cannot be had here: keeps submitted scores in memory and lists them.
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The game reaches this server as its HTTP proxy (http.proxyHost/http.proxyPort), so the URLs in
 * the game stay as they are: /backend/scoresubmission.asp keeps a submission, and
 * /backend/globalhighscore.asp lists the kept scores of a game and series as name~~score rows.
 */
public final class ScoreServer {
	private final HttpServer server;
	private final List<Map<String, String>> submissions = new ArrayList<>();

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/backend/scoresubmission.asp", exchange -> {
			synchronized (submissions) {
				submissions.add(query(exchange.getRequestURI()));
			}
			answer(exchange, "");
		});
		server.createContext("/backend/globalhighscore.asp", exchange -> answer(exchange, topScores(query(exchange.getRequestURI()))));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The submissions kept so far, each as its decoded query. */
	public List<Map<String, String>> submissions() {
		synchronized (submissions) {
			return new ArrayList<>(submissions);
		}
	}

	/** Up to top rows of the game and series, lowest score first. */
	private String topScores(Map<String, String> request) {
		List<Map<String, String>> kept = new ArrayList<>();
		for (Map<String, String> submission : submissions()) {
			if (submission.get("game").equals(request.get("game")) && submission.get("series").equals(request.get("series"))) {
				kept.add(submission);
			}
		}
		kept.sort((a, b) -> Integer.compare(Integer.parseInt(a.get("score")), Integer.parseInt(b.get("score"))));
		int top = Integer.parseInt(request.get("top"));
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < Math.min(top, kept.size()); i++) {
			rows.add(kept.get(i).get("name") + "~~" + kept.get(i).get("score"));
		}
		return String.join("~~", rows);
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> fields = new HashMap<>();
		String query = uri.getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new ScoreServer(port);
		System.out.println("Score server stand-in on localhost:" + port);
	}
}
