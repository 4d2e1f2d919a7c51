// Stand-in for the app's own backend server: location, news, version, log and contact paths.
package symeza.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BackgroundRoutes implements Routes {
	static class News {
		String id, state, city, subject, publishDate, expiredDate;
		Date expires;
	}

	private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** news the operator published, oldest first */
	private static List<News> news = new ArrayList<News>();
	private static int lastNewsId;
	/** client OS to {version "a.b.c", upgrade URL} */
	private static Map<String, String[]> versions = new HashMap<String, String[]>();
	/** user id to the contacts the app uploaded: phone to name */
	private static Map<String, Map<String, String>> contacts = new HashMap<String, Map<String, String>>();

	public void register(BackendServer s) {
		news = new ArrayList<News>();
		lastNewsId = 0;
		versions = new HashMap<String, String[]>();
		contacts = new HashMap<String, Map<String, String>>();
		s.on("showNewlyServerNews.do", r -> newestNews(r));
		s.on("showCustomizedClientVersion.do", r -> version(r));
		s.onKey("updateUserLocation.do", r -> {
			AccountRoutes.place(r.user, r);
			return Xml.message("success", "mobileapp.user.updateLastLocation.success");
		});
		s.onKey("uploadContacts.do", r -> uploadContacts(s, r));
		s.onEvent("UUL", (key, user, data) -> updateLocation(s, key, user, data));
		s.onEvent("UULT", (key, user, data) -> updateLocation(s, key, user, data));
	}

	/** The operator publishes a news item for riders of a province and city (empty city: the whole province), shown until expires. */
	public static synchronized String addNews(String state, String city, String subject, Date expires) {
		News n = new News();
		n.id = String.valueOf(++lastNewsId);
		n.state = state;
		n.city = city;
		n.subject = subject;
		n.publishDate = DATE.format(new Date());
		n.expiredDate = DATE.format(expires);
		n.expires = expires;
		news.add(n);
		return n.id;
	}

	/** The operator publishes a client version for an OS ("android"), with the address the update is downloaded from. */
	public static synchronized void publishClientVersion(String clientOs, String version, String upgradeUrl) {
		versions.put(clientOs, new String[] { version, upgradeUrl });
	}

	/** B.1: the newest unexpired item for the rider's province and city, or a News root without items. */
	private static synchronized String newestNews(Request r) {
		Date now = new Date();
		for (int i = news.size() - 1; i >= 0; i--) {
			News n = news.get(i);
			if (n.expires.after(now) && n.state.equals(r.get("state")) && (n.city.length() == 0 || n.city.equals(r.get("city")))) {
				return Xml.doc("News", Xml.tags("newsID", n.id, "subject", n.subject, "publishDate", n.publishDate,
						"expiredDate", n.expiredDate));
			}
		}
		return Xml.doc("News", "");
	}

	/** B.2: the version published for the client's OS, or a document without one. */
	private static synchronized String version(Request r) {
		String[] v = versions.get(r.get("clientOs"));
		if (v == null) {
			return Xml.doc("ClientVersion", "");
		}
		return Xml.doc("ClientVersion", Xml.tags("clientVersionNumber", v[0], "upgradeUrl", v[1]));
	}

	/** Keeps the uploaded contacts ("phone,name" lines); registered users among them become the uploader's friends (common friends). */
	private static synchronized String uploadContacts(BackendServer s, Request r) {
		Map<String, String> list = new LinkedHashMap<String, String>();
		for (String line : r.get("contacts").split("\n")) {
			int i = line.indexOf(',');
			if (i > 0) {
				list.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
			}
		}
		contacts.put(r.user.id, list);
		Set<String> friends = OfflineRoutes.friends.get(r.user.id);
		if (friends == null) {
			friends = new HashSet<String>();
			OfflineRoutes.friends.put(r.user.id, friends);
		}
		for (User u : s.users.all()) {
			if (u != r.user && inContacts(list, u.phone)) {
				friends.add(u.id);
			}
		}
		return Xml.success();
	}

	/** The contacts the user's app uploaded last: phone to name (empty when none). */
	public static synchronized Map<String, String> contactsOf(User u) {
		Map<String, String> list = contacts.get(u.id);
		return list == null ? new LinkedHashMap<String, String>() : list;
	}

	/** A contact number matches a phone when its digits end with the phone's digits (a country prefix may come first). */
	private static boolean inContacts(Map<String, String> list, String phone) {
		String p = phone == null ? "" : phone.replaceAll("\\D", "");
		if (p.length() == 0) {
			return false;
		}
		for (String number : list.keySet()) {
			if (number.replaceAll("\\D", "").endsWith(p)) {
				return true;
			}
		}
		return false;
	}

	/** Socket UUL / UULT: "latlng" is "lat,lng"; the place comes with UUL only. Answered by UUL_CB. */
	private static void updateLocation(BackendServer s, String key, User user, JSONObject data) throws Exception {
		if (user == null) {
			return;
		}
		String[] latlng = data.optString("latlng").split(",");
		String msg = "1";
		try {
			user.lastLatitude = Double.parseDouble(latlng[0]);
			user.lastLongitude = Double.parseDouble(latlng[1]);
			if (data.optString("city").length() > 0) {
				user.country = data.optString("country");
				user.state = data.optString("state");
				user.city = data.optString("city");
			}
		} catch (Exception e) {
			msg = "global.failed";
		}
		s.push(key, "UUL_CB", new JSONObject().put("msg", msg));
	}
}
