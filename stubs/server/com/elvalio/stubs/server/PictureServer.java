package com.elvalio.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the operator's profile picture service, which cannot be had here: HTTP on a free
 * loopback port, its URL set as the operator server's profilePictureBaseUrl (so REGISTER's 200
 * carries it). POST to it with an account's basic authorization keeps the body as that number's
 * picture (401 otherwise); GET URL/NUMBER gives it back (404 when there is none).
 */
public final class PictureServer implements HttpHandler {
	public final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();
	final OperatorServer server;
	final HttpServer http;

	public PictureServer(OperatorServer server) throws IOException {
		this.server = server;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/picture", this);
		http.start();
		server.profilePictureBaseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/picture";
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		byte[] out = null;
		int code;
		if ("POST".equals(x.getRequestMethod())) {
			String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
			String[] user = auth.startsWith("Basic ")
					? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2) : new String[0];
			String[] account = user.length == 2 ? server.accounts.get(user[0]) : null;
			code = account != null && account[0].equals(user[1]) ? 200 : 401;
			if (code == 200) {
				pictures.put(user[0], x.getRequestBody().readAllBytes());
			}
		} else {
			out = pictures.get(x.getRequestURI().getPath().replaceFirst("^/picture/?", ""));
			code = out == null ? 404 : 200;
		}
		x.sendResponseHeaders(code, out == null ? -1 : out.length);
		if (out != null) {
			x.getResponseBody().write(out);
		}
		x.close();
	}
}
