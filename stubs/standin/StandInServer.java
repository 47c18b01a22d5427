/*
 * Stand-in for the two servers the app calls, which cannot be had here: the ad weight server
 * (adweight_url) and the ranking server (url_ranking_api, url_ranking). It listens on localhost
 * at the port that strings.xml names and keeps the ranking in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	public static final int PORT = 18080;

	/** One registered streak: its serial, nickname and best time in milliseconds. */
	private static class Entry {
		final int serial;
		String nickname;
		long time;

		Entry(int serial, String nickname, long time) {
			this.serial = serial;
			this.nickname = nickname;
			this.time = time;
		}
	}

	private final Path adweightFile;
	private final List<Entry> entries = new ArrayList<>();
	private HttpServer server;

	/** @param adweightFile the XML served at /adweight.xml, read anew on every request */
	public StandInServer(Path adweightFile) {
		this.adweightFile = adweightFile;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/adweight.xml", ex -> reply(ex, 200, "text/xml", Files.readString(adweightFile)));
		server.createContext("/api", ex -> reply(ex, 200, "text/plain", api(query(ex))));
		server.createContext("/ranking", ex -> reply(ex, 200, "text/html", rankingPage()));
		server.start();
	}

	/** Runs the server until the process ends. Argument: the ad weight XML file. */
	public static void main(String[] args) throws IOException {
		new StandInServer(Path.of(args[0])).start();
		System.out.println("stand-in server on http://localhost:" + PORT);
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * m=f registers a new entry under a new serial, m=r updates the entry of the given serial
	 * (nickname, and the time when it is better). Answers "serial=N&amp;rank=R", or "error" without
	 * them for a request it can't read.
	 */
	public synchronized String api(Map<String, String> q) {
		Entry entry;
		try {
			String nickname = q.get("nickname");
			long time = Long.parseLong(q.get("data"));
			if (nickname == null || nickname.isEmpty()) {
				return "error";
			}
			if ("f".equals(q.get("m"))) {
				entry = new Entry(entries.size() + 1, nickname, time);
				entries.add(entry);
			} else if ("r".equals(q.get("m"))) {
				int serial = Integer.parseInt(q.get("serial"));
				if (serial < 1 || serial > entries.size()) {
					return "error";
				}
				entry = entries.get(serial - 1);
				entry.nickname = nickname;
				entry.time = Math.min(entry.time, time);
			} else {
				return "error";
			}
		} catch (NumberFormatException e) {
			return "error";
		}
		return "serial=" + entry.serial + "&rank=" + rankOf(entry);
	}

	/** 1 plus the number of entries with a shorter best time. */
	private int rankOf(Entry entry) {
		int rank = 1;
		for (Entry e : entries) {
			if (e.time < entry.time) {
				rank++;
			}
		}
		return rank;
	}

	public synchronized String rankingPage() {
		List<Entry> sorted = new ArrayList<>(entries);
		sorted.sort((a, b) -> Long.compare(a.time, b.time));
		StringBuilder html = new StringBuilder("<html><body><h1>Ranking</h1><ol>\n");
		for (Entry e : sorted) {
			html.append("<li>").append(e.nickname.replace("&", "&amp;").replace("<", "&lt;"))
					.append(" ").append(String.format("%d.%03d s", e.time / 1000, e.time % 1000)).append("</li>\n");
		}
		return html.append("</ol></body></html>\n").toString();
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
