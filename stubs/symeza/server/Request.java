// Stand-in for the app's own backend server: one request, its query string, url-encoded and multipart bodies merged into one parameter map.
package symeza.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {
	public final String method;
	/** path with repeated slashes collapsed */
	public final String path;
	/** final path element, the "x.do" the route is found by */
	public final String name;
	public final Map<String, String> params = new HashMap<String, String>();
	/** the user of parameter key, or null when the key is unknown */
	public User user;
	/** what the response is sent as; a handler may change it */
	public String contentType = Xml.CONTENT_TYPE;
	final boolean acceptsGzip;

	Request(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
		name = path.substring(path.lastIndexOf('/') + 1);
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		acceptsGzip = accept != null && accept.contains("gzip");
		// the app inserts most query values raw, so '+' stays '+' here
		parse(ex.getRequestURI().getRawQuery(), false);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
		} else if (body.length > 0) {
			parse(new String(body, StandardCharsets.ISO_8859_1), true);
		}
	}

	/** The parameter's value, "" when absent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** A number from text, 0 when it is none. */
	public static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private void parse(String s, boolean plusIsSpace) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int i = pair.indexOf('=');
			String n = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			params.put(decode(n, plusIsSpace), decode(v, plusIsSpace));
		}
	}

	private static String decode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+' && plusIsSpace) {
				b.write(' ');
			} else {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private void parseMultipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int n = part.indexOf("name=\"");
			if (head < 0 || n < 0 || n > head) {
				continue;
			}
			String name = part.substring(n + 6, part.indexOf('"', n + 6));
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}
}
