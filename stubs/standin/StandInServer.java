/*
 * Stand-in for the servers that this SDK talks to and that can't be had here: the ad server
 * (api.adserver.example), the platform's API (Beldelin.PLATFORM_DOMAIN) and plain file hosting
 * (ad images, APKs). One JDK HTTP server on 127.0.0.1 at a free port; start() points the JVM's
 * http.proxyHost and http.proxyPort at it, so the SDK's own URLs reach it unchanged.
 * It answers only from what a test puts into it and records every request it is sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInServer implements HttpHandler {

	private final Map<String, Map<String, String>> ads = new HashMap<>();
	private final Map<String, List<String>> messages = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Set<String> paidOrders = new HashSet<>();
	private final List<Map<String, String>> received = new ArrayList<>();
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	/** An ad of product pid, as the ad server's JSON object for it. */
	public synchronized void putAd(String pid, String id, String json) {
		if (!ads.containsKey(pid)) {
			ads.put(pid, new LinkedHashMap<String, String>());
		}
		ads.get(pid).put(id, json);
	}

	/** A message, {"title","content","url"}, for the next poll of the user with this KL_UTMP. */
	public synchronized void putMessage(String klUtmp, String json) {
		if (!messages.containsKey(klUtmp)) {
			messages.put(klUtmp, new ArrayList<String>());
		}
		messages.get(klUtmp).add(json);
	}

	public synchronized void putFile(String url, byte[] content) {
		files.put(url, content);
	}

	public synchronized void markPaid(String uniqueId) {
		paidOrders.add(uniqueId);
	}

	/** The parameters (query and form, with the Cookie header) of each request of this act ("" for files). */
	public synchronized List<Map<String, String>> received(String act) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> request : received) {
			if (act.equals(request.getOrDefault("act", ""))) {
				result.add(request);
			}
		}
		return result;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().toString();
		Map<String, String> params = new HashMap<>();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		params.put("Cookie", cookie == null ? "" : cookie);
		received.add(params);

		String act = params.getOrDefault("act", "");
		byte[] body;
		int status = 200;
		if (act.equals("client.start")) {
			List<String> aids = Arrays.asList(params.getOrDefault("aids", "").split(","));
			List<String> answer = new ArrayList<>();
			for (Map.Entry<String, String> ad : ads.getOrDefault(params.get("pid"), new HashMap<>()).entrySet()) {
				if (aids.contains("") || aids.contains(ad.getKey())) {
					answer.add(ad.getValue());
				}
			}
			body = list(answer);
		} else if (act.equals("user.poll")) {
			body = list(messages.remove(cookie == null ? "" : cookie.replace("KL_UTMP=", "")));
		} else if (act.equals("order.finish")) {
			body = (paidOrders.contains(params.get("unique_id")) ? "{\"retcode\":0,\"retmsg\":\"ok\"}"
					: "{\"retcode\":-1,\"retmsg\":\"unpaid\"}").getBytes(StandardCharsets.UTF_8);
		} else if (!act.isEmpty()) {
			body = "{\"retcode\":0}".getBytes(StandardCharsets.UTF_8);
		} else if (files.containsKey(uri)) {
			body = files.get(uri);
		} else {
			status = 404;
			body = new byte[0];
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] list(List<String> items) {
		String data = items == null ? "" : String.join(",", items);
		return ("{\"retcode\":0,\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8);
	}
}
