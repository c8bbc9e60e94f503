// Stand-in for the app's servers (account and XML API, sync, images, mail, update and
// config files): one small HTTP server on this machine that does the work of each call
// the app makes, keeping what it is sent in memory and answering from it.
// start() binds 127.0.0.1 and sets the setting bcr.server (UrlUtil.server) to it, so
// that every address of the code reaches it. Each area registers its calls in
// its own class, by path and, for the XML APIs, by the request's action.
package local.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {

	/** One call: the request's path, query and body; the answer's bytes. */
	interface Call {
		byte[] answer(String path, String query, byte[] body) throws IOException;
	}

	private static LocalServer running;

	private final HttpServer http;
	private final Map<String, Call> calls = new HashMap<>();

	private LocalServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		SyncCalls.register(this);
		InfoCalls.register(this);
		AccountCalls.register(this);
		LibraryCalls.register(this);
		CardCalls.register(this);
		http.start();
	}

	/** Starts the server (once) and points the app's addresses at it. */
	public static synchronized LocalServer start() throws IOException {
		if (running == null) {
			running = new LocalServer();
		}
		System.setProperty("bcr.server", "127.0.0.1:" + running.http.getAddress().getPort());
		return running;
	}

	/** Answers requests to path whose action (the <action> element or the action parameter) is action; null action: any. */
	void on(String path, String action, Call call) {
		calls.put(path + "#" + action, call);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = read(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String action = param(query, "action");
		if (action == null) {
			action = tag(new String(body, StandardCharsets.UTF_8), "action");
		}
		Call call = calls.get(path + "#" + action);
		if (call == null) {
			call = calls.get(path + "#null");
		}
		for (int i = path.lastIndexOf('/'); call == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
			call = calls.get(path.substring(0, i) + "/*#null");
		}
		byte[] answer = null;
		try {
			answer = call == null ? null : call.answer(path, query, body);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
		if (answer != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		}
		exchange.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The text of the first <tag>...</tag> in xml, its entities decoded where it holds no elements, or null. */
	public static String tag(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		if (!m.find()) {
			return null;
		}
		String text = m.group(1);
		return text.contains("<") ? text : text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** The decoded value of a query or form parameter, or null. */
	public static String param(String query, String name) {
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	public static byte[] text(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
