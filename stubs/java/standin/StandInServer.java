// Stand-in for every remote server the app calls (chat accounts, friends, portraits, locations,
// recent games, user sign-in, cloud files, billing): one in-process HTTP server on 127.0.0.1:1505, and
// the same over TLS on 127.0.0.2:1505 for the https URLs, with the key store that the build makes
// (system property standin.keystore; the tests' JVM trusts it through javax.net.ssl.trustStore).
// stubs/hosts maps the *.example names of the debug URLs here; each Api below answers the paths of
// one server, told apart by the Host header. Started by tests and the start example only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	public static final int PORT = 1505;

	/** One remote server: answers the requests it knows and returns false for the others. */
	public interface Api {
		boolean handle(Request request) throws IOException, JSONException;
	}

	/** A request as the stand-ins read it. */
	public static class Request {
		public final HttpExchange exchange;
		public final String host;
		public final String method;
		public final String path;
		public final Map<String, String> query = new HashMap<String, String>();
		public final byte[] body;

		Request(HttpExchange exchange, byte[] body) {
			this.exchange = exchange;
			this.body = body;
			String h = exchange.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getRawPath();
			parseForm(exchange.getRequestURI().getRawQuery(), query);
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		public String text() {
			try {
				return new String(body, "UTF-8");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/** The body as a JSON object; an empty object when it is empty or not JSON. */
		public JSONObject json() {
			try {
				return new JSONObject(text());
			} catch (JSONException e) {
				return new JSONObject();
			}
		}

		/** The body read as an url-encoded form. */
		public Map<String, String> form() {
			Map<String, String> form = new HashMap<String, String>();
			parseForm(text(), form);
			return form;
		}

		public void reply(int status, String contentType, byte[] data) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}

		public void replyJson(JSONObject json) throws IOException {
			reply(200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
		}
	}

	private static StandInServer running;

	private final HttpServer server;
	private final HttpsServer tlsServer;
	private final List<Api> apis;

	private StandInServer() throws Exception {
		apis = Arrays.<Api>asList(new ChatAccountApi(), new FriendApi(), new UserApi(), new FdsApi(),
				new PayApi());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.2", PORT), 50);
		tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer each : Arrays.asList(server, tlsServer)) {
			each.setExecutor(Executors.newCachedThreadPool());
			each.createContext("/", this::serve);
			each.start();
		}
	}

	/** Starts the server once for this process and returns it. */
	public static synchronized StandInServer start() {
		if (running == null) {
			try {
				running = new StandInServer();
			} catch (Exception e) {
				throw new IllegalStateException("port " + PORT + " is taken, or the key store is missing", e);
			}
		}
		return running;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange, readAll(exchange.getRequestBody()));
		try {
			for (Api api : apis) {
				if (api.handle(request)) {
					return;
				}
			}
			request.reply(404, "text/plain", ("no such path: " + request.host + request.path).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			request.reply(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			try {
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (IOException | IllegalArgumentException e) {
				into.put(pair, "");
			}
		}
	}

	/** The common reply of these servers: {StatusCode, Message, Data}. */
	public static JSONObject status(int statusCode, String message, Object data) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("StatusCode", statusCode);
		json.put("Message", message == null ? "" : message);
		json.put("Data", data == null ? JSONObject.NULL : data);
		return json;
	}
}
