// Stand-in for the game's receipt server, which Plugin.EvvoliaReceiptVerify posts a purchase receipt to:
// a small HTTP server on 127.0.0.1 at a free port. It reads the posted form (signedData, signature,
// gameid, free) and answers "OK" only for a signedData and signature pair that its caller marked paid,
// "NO" for anything else.
package com.evvolia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReceiptServer {
	private final HttpServer mServer;
	private final Set<String> mPaid = ConcurrentHashMap.newKeySet();
	private volatile Map<String, String> mLastForm;

	public ReceiptServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::verify);
		mServer.start();
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/verify";
	}

	public void markPaid(String signedData, String signature) {
		mPaid.add(signedData + "\n" + signature);
	}

	// The form of the last receipt posted.
	public Map<String, String> lastForm() {
		return mLastForm;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void verify(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		mLastForm = form;
		boolean paid = mPaid.contains(form.get("signedData") + "\n" + form.get("signature"));
		byte[] answer = (paid ? "OK" : "NO").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
