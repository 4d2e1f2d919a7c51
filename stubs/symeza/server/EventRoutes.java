// Stand-in for the app's own backend server: road event paths (main/taxi/event).
package symeza.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventRoutes implements Routes {
	/** how far (metres) events are listed and announced, and how near one must be to judge an event */
	static final double NEAR = 10000;
	static final double JUDGE = 3000;
	static final int PER_DAY = 10;

	static class Event {
		String id, day, category, eventType, eventTime, location, direction, jamsSeverity, trafficLane, taxiRequirement, notes;
		User user;
		double latitude, longitude;
		int praiseNum;
		boolean active = true;
		final Set<User> praisedBy = new HashSet<User>();
	}

	/** newest first */
	private static List<Event> events = new ArrayList<Event>();
	private static int lastId;

	public void register(BackendServer s) {
		events = new ArrayList<Event>();
		lastId = 0;
		s.onKey("addEvent.do", r -> add(s, r));
		s.onKey("queryAroundEventList.do", r -> around(r));
		s.onKey("showEventInfo.do", r -> show(r));
		s.onKey("updateEventStatus.do", r -> status(r));
		s.onKey("addEventPraise.do", r -> praise(r));
	}

	/** Active events near a point, of both categories (the events badge of the taxi home). */
	public static List<Event> activeNear(double lat, double lng) {
		List<Event> list = new ArrayList<Event>();
		for (Event e : events) {
			if (e.active && RealtimeTasks.distance(lat, lng, e.latitude, e.longitude) <= NEAR) {
				list.add(e);
			}
		}
		return list;
	}

	private String add(BackendServer s, Request r) throws Exception {
		String category = r.get("category");
		if (!("1".equals(category) || "2".equals(category)) || r.get("eventType").length() == 0
				|| r.get("location").length() == 0) {
			return Xml.error("global.failed");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int count = 0;
		for (Event e : events) {
			if (e.user == r.user && today.equals(e.day)) {
				count++;
			}
		}
		if (count >= PER_DAY) {
			return Xml.error("event.over.frequency");
		}
		Event e = new Event();
		e.id = String.valueOf(++lastId);
		e.user = r.user;
		e.day = today;
		e.category = category;
		e.eventType = r.get("eventType");
		e.eventTime = Xml.minute(new Date());
		e.location = r.get("location");
		e.direction = r.get("direction");
		e.jamsSeverity = r.get("jamsSeverity");
		e.trafficLane = r.get("trafficLane");
		e.taxiRequirement = r.get("taxiRequirement");
		e.notes = r.get("notes");
		e.latitude = Request.number(r.get("latitude"));
		e.longitude = Request.number(r.get("longitude"));
		events.add(0, e);
		for (User u : s.users.all()) {
			if (u != r.user && u.key != null && "2".equals(u.signType)
					&& RealtimeTasks.distance(u.lastLatitude, u.lastLongitude, e.latitude, e.longitude) <= NEAR) {
				RealtimeTasks.push(s, u, "NEW_EVENT", "附近有新的路况：" + e.location);
			}
		}
		return Xml.success();
	}

	private String around(Request r) {
		User u = r.user;
		if (r.get("latitude").length() > 0 && r.get("longitude").length() > 0) {
			u.lastLatitude = Request.number(r.get("latitude"));
			u.lastLongitude = Request.number(r.get("longitude"));
		}
		List<Event> list = new ArrayList<Event>();
		for (Event e : activeNear(u.lastLatitude, u.lastLongitude)) {
			if (e.category.equals(r.get("category"))) {
				list.add(e);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Event e : Xml.page(list, r, sb)) {
			sb.append("<event>").append(tags(e, u)).append("</event>");
		}
		return Xml.doc("Events", sb.toString());
	}

	private String show(Request r) {
		Event e = find(r.get("eventID"));
		if (e == null) {
			return Xml.error("global.failed");
		}
		return Xml.doc("Event", tags(e, r.user) + Xml.tags("userName", e.user.firstName + e.user.lastName, "photo", "",
				"latitude", e.latitude, "longitude", e.longitude));
	}

	private String status(Request r) {
		Event e = find(r.get("eventID"));
		if (e == null) {
			return Xml.error("global.failed");
		}
		if (!e.active) {
			return Xml.error("event.canceled");
		}
		if (RealtimeTasks.distance(r.user.lastLatitude, r.user.lastLongitude, e.latitude, e.longitude) > JUDGE) {
			return Xml.error("event.over.distance");
		}
		if ("0".equals(r.get("status"))) {
			e.active = false;
		} else {
			e.eventTime = Xml.minute(new Date());
		}
		return Xml.success();
	}

	private String praise(Request r) {
		Event e = find(r.get("eventID"));
		if (e == null || !e.praisedBy.add(r.user)) {
			return Xml.error("global.failed");
		}
		e.praiseNum++;
		return Xml.success();
	}

	private static String tags(Event e, User to) {
		return Xml.tags("eventID", e.id, "category", e.category, "userID", e.user.id, "eventType", e.eventType,
				"eventTime", e.eventTime, "location", e.location, "direction", e.direction, "jamsSeverity", e.jamsSeverity,
				"trafficLane", e.trafficLane, "taxiRequirement", e.taxiRequirement, "notes", e.notes,
				"distance", Math.round(RealtimeTasks.distance(to.lastLatitude, to.lastLongitude, e.latitude, e.longitude)),
				"praiseNum", e.praiseNum);
	}

	private static Event find(String id) {
		for (Event e : events) {
			if (e.id.equals(id)) {
				return e;
			}
		}
		return null;
	}
}
