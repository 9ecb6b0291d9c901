// Stand-in for the receipt validation server ReceiptValidator posts to: a small HTTP server on
// 127.0.0.1 that checks the receipt's signature (SHA1withRSA over the receipt, with the public key
// it is given) and answers {"result_code": 0, "data": <product id>} or a failure code. Started by a
// test; url() is what the velsavio.receiptValidationUrl system property should name.
package com.velsavio.utils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class ReceiptValidationServer {
	public static final String URL_PROPERTY = "velsavio.receiptValidationUrl";

	public static final int VALID = 0;
	public static final int BAD_SIGNATURE = 1;
	public static final int BAD_REQUEST = 2;

	private final HttpServer server;
	private final PublicKey publicKey;

	public ReceiptValidationServer(String base64PublicKey) throws Exception {
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey)));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/receiptValidation/index.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/receiptValidation/index.php";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		int code;
		String data;
		try {
			JSONObject request = new JSONObject(read(exchange.getRequestBody()));
			String receipt = request.getString("receipt");
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			verifier.update(receipt.getBytes(StandardCharsets.UTF_8));
			if (request.getString("os_type").equals("android") && verifier.verify(Base64.getDecoder().decode(request.getString("signed_receipt")))) {
				code = VALID;
				data = new JSONObject(receipt).getString("productId");
			} else {
				code = BAD_SIGNATURE;
				data = "invalid receipt";
			}
		} catch (Exception e) {
			code = BAD_REQUEST;
			data = "bad request: " + e.getMessage();
		}
		byte[] body = ("{\"result_code\": " + code + ", \"data\": " + JSONObject.quote(data) + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
