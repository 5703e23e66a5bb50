// Stand-in for the AirAD ad network's server, which is not rebuilt: it hands out the ads of a
// JSON file (an array of ad objects) one after another at /ad and prints each report that it
// receives at /report (event and ad ID).
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;

public final class AdServer {

	private final HttpServer server;
	private final JSONArray ads;
	private final PrintStream log;
	private int next;

	public AdServer(int port, String adsFile, PrintStream log) throws Exception {
		this.ads = new JSONArray(new String(Files.readAllBytes(Paths.get(adsFile)), StandardCharsets.UTF_8));
		this.log = log;
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.server.createContext("/ad", exchange -> reply(exchange, nextAd()));
		this.server.createContext("/report", exchange -> {
			String event = null;
			String id = null;
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
				if (kv[0].equals("event")) {
					event = value;
				} else if (kv[0].equals("id")) {
					id = value;
				}
			}
			this.log.println("report: " + event + " " + id);
			reply(exchange, "ok");
		});
		this.server.start();
	}

	private synchronized String nextAd() {
		String ad = this.ads.optJSONObject(this.next).toString();
		this.next = (this.next + 1) % this.ads.length();
		return ad;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public void stop() {
		this.server.stop(0);
	}
}
