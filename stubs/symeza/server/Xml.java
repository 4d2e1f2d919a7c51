// Stand-in for the app's own backend server: compact UTF-8 XML documents and the Messages / PrimaryKey / Error envelopes.
package symeza.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Xml {
	public static final String CONTENT_TYPE = "text/xml; charset=UTF-8";
	public static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/** rows of one list page */
	static final int PAGE = 10;

	/** A whole document: declaration, then root holding inner. */
	public static String doc(String root, String inner) {
		return DECLARATION + "<" + root + ">" + inner + "</" + root + ">";
	}

	/** One text element; null is written as empty text. */
	public static String tag(String name, Object value) {
		return "<" + name + ">" + escape(value == null ? "" : String.valueOf(value)) + "</" + name + ">";
	}

	/** Text elements from name, value, name, value ... */
	public static String tags(Object... nameValues) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			sb.append(tag(String.valueOf(nameValues[i]), nameValues[i + 1]));
		}
		return sb.toString();
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String message(String type, String key) {
		return doc("Messages", "<message type=\"" + type + "\">" + escape(key) + "</message>");
	}

	public static String success() {
		return message("success", "global.success");
	}

	public static String error(String key) {
		return message("error", key);
	}

	public static String unlogon() {
		return error("mobileapp.user.unlogon");
	}

	public static String primaryKey(String fieldName, Object value) {
		return doc("PrimaryKey", tags("fieldName", fieldName, "value", value));
	}

	public static String errorInfo(String text) {
		return doc("Error", tag("errorInfo", text));
	}

	/** The rows of the page the request's currentPage names, kept within 1..maxPage; head gets currentPage and maxPage. */
	static <T> List<T> page(List<T> rows, Request r, StringBuilder head) {
		int max = Math.max(1, (rows.size() + PAGE - 1) / PAGE);
		int page = Math.min(Math.max((int) Request.number(r.get("currentPage")), 1), max);
		head.append(tags("currentPage", page, "maxPage", max));
		return rows.subList((page - 1) * PAGE, Math.min(rows.size(), page * PAGE));
	}

	/** A time as the documents write it, to the minute. */
	static String minute(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}
}
