/*
 * Keeps one handler per host name. The first handle call, and only that one, starts an HTTP
 * listener on port 80 and HTTPS listeners on ports 443 and 8443, all on 127.0.0.1. Every listener
 * routes by the Host header with any port stripped: a host with no handler gets a 404, and a
 * RuntimeException from a handler becomes a 500. params reads the request body to its end. A JSON
 * or XML body is put whole under the empty key, and any other body is form-decoded into the same
 * map as the query string.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the web hosts the code names (stubs/hosts maps them to 127.0.0.1).
 * Listens on loopback on the ports the URLs name (80, 443, 8443; https with the
 * self-signed certificate in stubs/standin.jks) and hands each request to the
 * handler registered for its Host, so each stand-in server registers its own hosts.
 */
public class StandInWeb {
	private static final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
	private static boolean started;

	/** Registers the handler for a host name (without port) and starts the listeners once. */
	public static synchronized void handle(String host, HttpHandler handler) throws IOException {
		hosts.put(host, handler);
		if (started) {
			return;
		}
		started = true;
		HttpHandler route = StandInWeb::route;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", route);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		SSLContext ssl = sslContext();
		for (int port : new int[] { 443, 8443 }) {
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", route);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		}
	}

	private static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin.jks"))) {
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(in, "standin".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void route(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		HttpHandler h = hosts.get(host);
		try {
			if (h == null) {
				reply(ex, 404, "no stand-in for " + host);
			} else {
				h.handle(ex);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, String.valueOf(e));
		}
	}

	/** The query string and a form-encoded body of a request, decoded into one map. */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> out = new LinkedHashMap<>();
		decode(ex.getRequestURI().getRawQuery(), out);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(body);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.contains("json") && !type.contains("xml")) {
			decode(body.toString(StandardCharsets.UTF_8), out);
		} else {
			out.put("", body.toString(StandardCharsets.UTF_8));
		}
		return out;
	}

	private static void decode(String qs, Map<String, String> out) {
		if (qs == null || qs.isEmpty()) {
			return;
		}
		for (String pair : qs.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	public static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
