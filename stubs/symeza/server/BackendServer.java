// Stand-in for the app's own backend server: HTTP paths on the appUrl port and the push channel on the socketUrl port, state in memory.
package symeza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class BackendServer {
	private static final Routes[] ROUTES = {
		new AccountRoutes(), new RealtimeRoutes(), new TaxiRoutes(), new OrderRoutes(), new OfflineRoutes(),
		new ArroundRoutes(), new EventRoutes(), new OptionsRoutes(), new RideRoutes(), new BackgroundRoutes() };

	private static BackendServer running;

	/** All accounts and session keys. Handlers run one at a time, holding this server's lock. */
	public final Users users = new Users();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Set<String> keyed = new HashSet<String>();
	private final Map<String, EventHandler> events = new HashMap<String, EventHandler>();
	private HttpServer http;
	private PushServer push;

	public static synchronized BackendServer start() throws IOException {
		if (running == null) {
			BackendServer s = new BackendServer();
			for (Routes r : ROUTES) {
				r.register(s);
			}
			s.http = HttpServer.create(address("symeza.appUrl", "http://localhost:18080/symeza/", 18080), 0);
			s.http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "BackendServer");
				t.setDaemon(true);
				return t;
			}));
			s.http.createContext("/", s::exchange);
			s.push = new PushServer(s, address("symeza.socketUrl", "http://localhost:18081", 18081));
			s.http.start();
			running = s;
		}
		return running;
	}

	static BackendServer running() {
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.push.close();
			running = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("BackendServer on " + System.getProperty("symeza.appUrl", "http://localhost:18080/symeza/")
				+ " and " + System.getProperty("symeza.socketUrl", "http://localhost:18081"));
	}

	private static InetSocketAddress address(String property, String def, int defPort) throws IOException {
		URI uri = URI.create(System.getProperty(property, def));
		return new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort() == -1 ? defPort : uri.getPort());
	}

	/** Answers path name ("signIn.do") under any prefix. */
	public void on(String name, Handler h) {
		routes.put(name, h);
	}

	/** Like on, but an unknown key is answered with mobileapp.user.unlogon; the handler gets r.user set. */
	public void onKey(String name, Handler h) {
		routes.put(name, h);
		keyed.add(name);
	}

	/** Handles a socket event the app emits (login is handled here). */
	public void onEvent(String event, EventHandler h) {
		events.put(event, h);
	}

	/** Sends an event to the app logged in on the socket with userKey; each argument goes as a JSON string. False when not connected. */
	public boolean push(String userKey, String event, Object... args) {
		return push.send(userKey, event, args);
	}

	private void exchange(HttpExchange ex) throws IOException {
		Request r = new Request(ex);
		String body = answer(r);
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", r.contentType);
		if (r.name.endsWith("GZip.do") || r.acceptsGzip) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(b);
			gz.write(out);
			gz.close();
			out = b.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized String answer(Request r) {
		Handler h = routes.get(r.name);
		if (h == null) {
			System.err.println("BackendServer: no route for " + r.path);
			return Xml.error("global.system.error");
		}
		r.user = users.byKey(r.params.get("key"));
		if (r.user == null && keyed.contains(r.name)) {
			return Xml.unlogon();
		}
		try {
			return h.handle(r);
		} catch (Exception e) {
			e.printStackTrace();
			return Xml.error("global.system.error");
		}
	}

	synchronized void event(String key, String event, JSONObject data) {
		EventHandler h = events.get(event);
		if (h == null) {
			System.err.println("BackendServer: no handler for socket event " + event);
			return;
		}
		try {
			h.handle(key, users.byKey(key), data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
