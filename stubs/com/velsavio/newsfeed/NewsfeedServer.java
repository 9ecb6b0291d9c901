// Stands in for the newsfeed server (Newsfeed.DEFAULT_URL) that Newsfeed fetches a device's messages from.
package com.velsavio.newsfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A local HTTP server on 127.0.0.1 answering GET /v1/messages?device=..&token=..&sandbox=0|1 with
 * the "live" or, for sandbox=1, the "sandbox" message list of a JSON data file, read on every
 * request. Each request's parameters are kept in requests. Point the app at it with
 * System.setProperty(Newsfeed.URL_PROPERTY, server.getUrl()).
 */
public class NewsfeedServer {

	public static final File DATA_FILE = new File("stubs/com/velsavio/newsfeed/newsfeed-messages.json");

	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final HttpServer server;
	private final File dataFile;

	public NewsfeedServer(File dataFile) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/v1/messages", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/messages";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		requests.add(query);

		int status = 200;
		String body;
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
			body = data.getJSONArray("1".equals(query.get("sandbox")) ? "sandbox" : "live").toString();
		} catch (Exception e) {
			status = 500;
			body = "{\"error\":\"" + e.getMessage() + "\"}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
