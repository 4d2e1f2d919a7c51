// Stand-in for the socket.io client (io.socket.SocketIO): one JSON line {"name":...,"args":[...]} per event over TCP to the backend stand-in.
package io.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unlike the socket.io client, incoming lines reach callback only through on(), with a null
 * acknowledge, and never through onMessage. emit quietly drops events until the connection opens
 * or after it closes. Shared flags under the object's lock ensure onDisconnect, or the connect
 * error, is reported at most once.
 */
public class SocketIO {
	private final URL url;
	private IOCallback callback;
	private Socket socket;
	private Writer out;
	private boolean connected;
	private boolean closed;

	public SocketIO(String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	/** Connects on a thread of its own, which then reports the connection and every event to callback. */
	public void connect(IOCallback callback) {
		this.callback = callback;
		new Thread("SocketIO " + url) {
			public void run() {
				read();
			}
		}.start();
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public void emit(String event, Object... args) {
		JSONArray a = new JSONArray();
		for (Object arg : args) {
			a.put(arg);
		}
		try {
			String line = new JSONObject().put("name", event).put("args", a).toString() + "\n";
			synchronized (this) {
				if (!connected) {
					return;
				}
				out.write(line);
				out.flush();
			}
		} catch (Exception e) {
			callback.onError(new SocketIOException("emit " + event + " failed", e));
		}
	}

	/** Closes the connection and calls onDisconnect on the calling thread. */
	public void disconnect() {
		if (markClosed() && callback != null) {
			callback.onDisconnect();
		}
	}

	private void read() {
		BufferedReader in;
		try {
			Socket s = new Socket(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
			synchronized (this) {
				socket = s;
				if (closed) {
					close();
					return;
				}
				out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
				in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				connected = true;
			}
		} catch (IOException e) {
			if (markClosed()) {
				callback.onError(new SocketIOException("cannot connect to " + url, e));
			}
			return;
		}
		callback.onConnect();
		try {
			String line;
			while ((line = in.readLine()) != null) {
				JSONObject o = new JSONObject(line);
				JSONArray a = o.getJSONArray("args");
				Object[] args = new Object[a.length()];
				for (int i = 0; i < args.length; i++) {
					args[i] = a.isNull(i) ? null : a.get(i);
				}
				try {
					callback.on(o.getString("name"), null, args);
				} catch (Exception e) {
					callback.onError(new SocketIOException("event " + o.getString("name") + " failed", e));
				}
			}
		} catch (Exception e) {
			// connection lost
		}
		if (markClosed()) {
			callback.onDisconnect();
		}
	}

	/** Closes the connection once; false when it was closed already. */
	private synchronized boolean markClosed() {
		if (closed) {
			return false;
		}
		closed = true;
		connected = false;
		close();
		return true;
	}

	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}
}
