// Stand-in for the app's own backend server: the socket push channel, one JSON line {"name":...,"args":[...]} per event.
package symeza.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class PushServer extends Thread {
	private final BackendServer server;
	private final ServerSocket listener = new ServerSocket();
	/** connected apps by the key of their login event */
	private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();

	PushServer(BackendServer server, InetSocketAddress address) throws IOException {
		super("PushServer");
		this.server = server;
		listener.bind(address);
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			while (true) {
				new Client(listener.accept()).start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	void close() {
		try {
			listener.close();
			for (Client c : clients.values()) {
				c.socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	boolean send(String key, String event, Object... args) {
		Client c = key == null ? null : clients.get(key);
		if (c == null) {
			return false;
		}
		c.send(event, args);
		return true;
	}

	private class Client extends Thread {
		final Socket socket;
		Writer out;
		String key;

		Client(Socket socket) {
			super("PushServer client");
			this.socket = socket;
			setDaemon(true);
		}

		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					JSONObject o = new JSONObject(line);
					JSONArray args = o.optJSONArray("args");
					JSONObject data = args == null ? null : args.optJSONObject(0);
					if (data == null) {
						data = new JSONObject();
					}
					if ("login".equals(o.getString("name"))) {
						login(data.optString("key"));
					} else {
						server.event(key, o.getString("name"), data);
					}
				}
			} catch (Exception e) {
				// connection gone
			}
			if (key != null) {
				clients.remove(key, this);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		private void login(String k) throws Exception {
			boolean known;
			synchronized (server) {
				known = server.users.byKey(k) != null;
			}
			if (known) {
				if (key != null) {
					clients.remove(key, this);
				}
				key = k;
				clients.put(k, this);
			}
			send("loginCallBack", new JSONObject().put("msg", known ? "global.success" : "mobileapp.user.unlogon"));
		}

		synchronized void send(String event, Object... args) {
			JSONArray a = new JSONArray();
			for (Object arg : args) {
				a.put(arg == null ? null : String.valueOf(arg));
			}
			try {
				out.write(new JSONObject().put("name", event).put("args", a).toString() + "\n");
				out.flush();
			} catch (Exception e) {
				// the reader thread sees the broken connection and drops it
			}
		}
	}
}
