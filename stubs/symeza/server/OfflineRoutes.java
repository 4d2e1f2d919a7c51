// Stand-in for the app's own backend server: commuter carpool paths (main/offline).
package symeza.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineRoutes implements Routes {
	/** Two commuters match when both their homes and both their offices lie within this many metres. */
	static final double NEAR = 5000;

	/** One user's commute: home, office, leave times, rest days, notes and the per-direction offer. */
	static class Commute {
		double homeLatitude, homeLongitude, officeLatitude, officeLongitude;
		String homeAddress = "", officeAddress = "", leaveHome = "", leaveOffice = "";
		String homeRestDays = "", officeRestDays = "", notes = "", currency = "0";
		boolean home, office;
		String homeSignType = "", officeSignType = "";
		String homePassengers = "1", homeEmptySeats = "2", homePrice = "0";
		String officePassengers = "1", officeEmptySeats = "2", officePrice = "0";
		int wrongReports;
	}

	/** A commuter call: who called whom and what the caller reported. */
	static class Call {
		String id, callerId, calledId, timezone, outcome = "";
	}

	/** user id to friend ids; the friend paths (personal network) keep it, common friends are read from it. */
	public static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	/** user id to photo text sent by updateUserInfoForCommuter.do */
	static final Map<String, String> photos = new HashMap<String, String>();
	private final Map<String, Commute> commutes = new LinkedHashMap<String, Commute>();
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private int lastCallId;

	public void register(BackendServer s) {
		commutes.clear();
		calls.clear();
		friends.clear();
		photos.clear();
		s.onKey("saveUserHomeOfficeGPS.do", r -> save(r));
		s.onKey("showUserHomeOfficeGPSInfo.do", r -> info(r));
		s.onKey("deleteUserHomeOfficeGPS.do", r -> delete(r));
		s.onKey("showUserHomeOfficeGPSDetail.do", r -> detail(r));
		s.onKey("updateUserHomeGPS.do", r -> updateHalf(r, true));
		s.onKey("updateUserOfficeGPS.do", r -> updateHalf(r, false));
		s.onKey("queryCommuterListForGoToWorkGZip.do", r -> list(s, r, true));
		s.onKey("queryCommuterListForGoHomeGZip.do", r -> list(s, r, false));
		s.onKey("addRideCallForCommuter.do", r -> addCall(s, r));
		s.onKey("confirmAppointmentForCommuter.do", r -> outcome(r, "1".equals(r.get("isAppointment")) ? "appointment" : "other"));
		s.onKey("reportWrongNumberForCommuter.do", r -> wrongNumber(s, r));
		s.onKey("reportHomeOfficeWrongInfo.do", r -> wrongInfo(r));
		s.onKey("showCommonFriendsDetail.do", r -> commonFriends(s, r));
		s.onKey("showUserInfo.do", r -> userInfo(s, r));
		s.onKey("showUserDetailByUserID.do", r -> userDetail(s, r));
		s.onKey("updateUserInfoForCommuter.do", r -> updateUser(s, r));
	}

	private Commute commute(User u) {
		Commute c = commutes.get(u.id);
		if (c == null) {
			c = new Commute();
			commutes.put(u.id, c);
		}
		return c;
	}

	/** F.1 both halves at once */
	private String save(Request r) {
		if (r.get("homeAddress").length() == 0 || r.get("officeAddress").length() == 0
				|| r.get("localLeaveHomeTime").length() == 0 || r.get("localLeaveOfficeTime").length() == 0) {
			return Xml.error("global.failed");
		}
		Commute c = commute(r.user);
		c.homeLatitude = Request.number(r.get("homeLatitude"));
		c.homeLongitude = Request.number(r.get("homeLongitude"));
		c.officeLatitude = Request.number(r.get("officeLatitude"));
		c.officeLongitude = Request.number(r.get("officeLongitude"));
		c.homeAddress = r.get("homeAddress");
		c.officeAddress = r.get("officeAddress");
		c.leaveHome = r.get("localLeaveHomeTime");
		c.leaveOffice = r.get("localLeaveOfficeTime");
		c.homeRestDays = c.officeRestDays = r.get("restDays");
		c.notes = r.get("notes").trim();
		c.currency = r.get("currency");
		c.home = c.office = true;
		c.wrongReports = 0;
		r.user.isSettingHomeOffice = true;
		return Xml.success();
	}

	/** F.2 the saved setting, or how many have saved one */
	private String info(Request r) {
		Commute c = commutes.get(r.user.id);
		if (c == null || !c.home || !c.office) {
			int n = 0;
			for (Commute o : commutes.values()) {
				if (o.home && o.office) {
					n++;
				}
			}
			return Xml.doc("HomeOfficeGPS", Xml.tag("totalLines", n));
		}
		return Xml.doc("HomeOfficeGPS", Xml.tags("homeLatitude", c.homeLatitude, "homeLongitude", c.homeLongitude,
				"homeAddress", c.homeAddress, "officeLatitude", c.officeLatitude, "officeLongitude", c.officeLongitude,
				"officeAddress", c.officeAddress, "localLeaveHomeTime", c.leaveHome, "localLeaveOfficeTime", c.leaveOffice,
				"restDays", c.homeRestDays, "notes", c.notes));
	}

	/** F.3 */
	private String delete(Request r) {
		commutes.remove(r.user.id);
		r.user.isSettingHomeOffice = false;
		return Xml.success();
	}

	/** F.4 per-direction settings */
	private String detail(Request r) {
		Commute c = commutes.get(r.user.id);
		if (c == null) {
			c = new Commute();
		}
		String driver = hasVehicle(r.user) ? "2" : "1";
		return Xml.doc("HomeOfficeGPS", "<Home>" + Xml.tags("isSettingHomeGPS", c.home,
				"signType", c.homeSignType.length() > 0 ? c.homeSignType : driver,
				"homeLatitude", c.homeLatitude, "homeLongitude", c.homeLongitude, "homeAddress", c.homeAddress,
				"passengers", c.homePassengers, "emptySeats", c.homeEmptySeats, "intentionPrice", c.homePrice,
				"localLeaveHomeTime", c.leaveHome, "restDays", c.homeRestDays) + "</Home><Office>"
				+ Xml.tags("isSettingOfficeGPS", c.office, "signType", c.officeSignType.length() > 0 ? c.officeSignType : driver,
				"officeLatitude", c.officeLatitude, "officeLongitude", c.officeLongitude, "officeAddress", c.officeAddress,
				"passengers", c.officePassengers, "emptySeats", c.officeEmptySeats, "intentionPrice", c.officePrice,
				"localLeaveOfficeTime", c.leaveOffice, "restDays", c.officeRestDays) + "</Office>");
	}

	private static boolean hasVehicle(User u) {
		int t;
		try {
			t = Integer.parseInt(u.vehicleType.trim());
		} catch (NumberFormatException e) {
			t = 0;
		}
		return t >= 1 && t <= 11;
	}

	/** F.5 / F.6 one half of the setting */
	private String updateHalf(Request r, boolean home) {
		String side = home ? "home" : "office";
		if (r.get(side + "Address").length() == 0) {
			return Xml.error("global.failed");
		}
		Commute c = commute(r.user);
		double lat = Request.number(r.get(side + "Latitude")), lng = Request.number(r.get(side + "Longitude"));
		String seats = r.get("emptySeats"), passengers = r.get("passengers"), price = r.get("intentionPrice");
		if (home) {
			c.home = true;
			c.homeLatitude = lat;
			c.homeLongitude = lng;
			c.homeAddress = r.get("homeAddress");
			c.leaveHome = r.get("localLeaveHomeTime");
			c.homeRestDays = r.get("restDays");
			c.homeSignType = r.get("signType");
			c.homeEmptySeats = seats.length() > 0 ? seats : c.homeEmptySeats;
			c.homePassengers = passengers.length() > 0 ? passengers : c.homePassengers;
			c.homePrice = price.length() > 0 ? price : c.homePrice;
		} else {
			c.office = true;
			c.officeLatitude = lat;
			c.officeLongitude = lng;
			c.officeAddress = r.get("officeAddress");
			c.leaveOffice = r.get("localLeaveOfficeTime");
			c.officeRestDays = r.get("restDays");
			c.officeSignType = r.get("signType");
			c.officeEmptySeats = seats.length() > 0 ? seats : c.officeEmptySeats;
			c.officePassengers = passengers.length() > 0 ? passengers : c.officePassengers;
			c.officePrice = price.length() > 0 ? price : c.officePrice;
		}
		if (r.get("currency").length() > 0) {
			c.currency = r.get("currency");
		}
		r.user.isSettingHomeOffice = c.home && c.office;
		return Xml.success();
	}

	/** F.7 / F.8 the requester and the commuters whose home and office both lie near the requester's, nearest start first */
	private String list(BackendServer s, Request r, boolean toWork) {
		final Commute mine = commutes.get(r.user.id);
		List<User> found = new ArrayList<User>();
		final Map<String, Double> distance = new HashMap<String, Double>();
		if (mine != null && mine.home && mine.office) {
			for (User u : s.users.all()) {
				Commute c = commutes.get(u.id);
				if (c == null || !c.home || !c.office) {
					continue;
				}
				double home = RealtimeTasks.distance(mine.homeLatitude, mine.homeLongitude, c.homeLatitude, c.homeLongitude);
				double office = RealtimeTasks.distance(mine.officeLatitude, mine.officeLongitude, c.officeLatitude, c.officeLongitude);
				if (u == r.user || home <= NEAR && office <= NEAR) {
					found.add(u);
					distance.put(u.id, toWork ? home : office);
				}
			}
		}
		Collections.sort(found, new Comparator<User>() {
			public int compare(User a, User b) {
				return Double.compare(distance.get(a.id), distance.get(b.id));
			}
		});
		StringBuilder sb = new StringBuilder();
		for (User u : Xml.page(found, r, sb)) {
			Commute c = commutes.get(u.id);
			String signType = toWork ? c.homeSignType : c.officeSignType;
			sb.append("<Commuter>").append(Xml.tags("userID", u.id, "emailAddress", u.emailAddress,
					"firstName", u.firstName, "lastName", u.lastName, "phone", u.phone,
					"fromAddress", toWork ? c.homeAddress : c.officeAddress, "toAddress", toWork ? c.officeAddress : c.homeAddress,
					"leaveTime", toWork ? c.leaveHome : c.leaveOffice,
					"signType", signType.length() > 0 ? signType : hasVehicle(u) ? "2" : "1",
					"currency", c.currency, "distance", Math.round(distance.get(u.id)),
					"homeLatitude", c.homeLatitude, "homeLongitude", c.homeLongitude,
					"officeLatitude", c.officeLatitude, "officeLongitude", c.officeLongitude,
					"gender", u.gender, "notes", c.notes, "commonFriends", common(r.user, u).size(),
					"restDays", restDayText(toWork ? c.homeRestDays : c.officeRestDays))).append("</Commuter>");
		}
		return Xml.doc("Commuters", sb.toString());
	}

	/**
	 * The saved rest days (7 Sunday, 1..6 Monday..Saturday) in the digits the map screen reads from a list
	 * item: 1 Saturday, 7 Sunday, 2..6 Monday..Friday.
	 */
	private static String restDayText(String days) {
		StringBuilder sb = new StringBuilder();
		for (String d : days.split(",")) {
			try {
				int i = Integer.parseInt(d.trim());
				if (i >= 1 && i <= 7) {
					sb.append(sb.length() > 0 ? "," : "").append(i == 6 ? 1 : i == 7 ? 7 : i + 1);
				}
			} catch (NumberFormatException e) {
			}
		}
		return sb.toString();
	}

	private static Set<String> friendsOf(User u) {
		Set<String> f = friends.get(u.id);
		return f == null ? new HashSet<String>() : f;
	}

	private static Set<String> common(User a, User b) {
		Set<String> both = new HashSet<String>(friendsOf(a));
		both.retainAll(friendsOf(b));
		both.remove(a.id);
		both.remove(b.id);
		return both;
	}

	/** F.9 */
	private String addCall(BackendServer s, Request r) {
		User to = s.users.byId(r.get("toUserID"));
		if (to == null || to == r.user) {
			return Xml.error("global.failed");
		}
		if (r.user.isArrears) {
			return Xml.error("global.user.arrears");
		}
		Call c = new Call();
		c.id = String.valueOf(++lastCallId);
		c.callerId = r.user.id;
		c.calledId = to.id;
		c.timezone = r.get("timezone");
		calls.put(c.id, c);
		return Xml.primaryKey("callID", c.id);
	}

	/** The caller's own call named by callID, or null. */
	private Call call(Request r) {
		Call c = calls.get(r.get("callID"));
		return c != null && c.callerId.equals(r.user.id) ? c : null;
	}

	/** F.10 */
	private String outcome(Request r, String outcome) {
		Call c = call(r);
		if (c == null) {
			return Xml.error("global.failed");
		}
		c.outcome = outcome;
		return Xml.success();
	}

	/** F.11 the callee's phone is flagged; the callee is asked for a new one at the next login */
	private String wrongNumber(BackendServer s, Request r) {
		Call c = call(r);
		if (c == null) {
			return Xml.error("global.failed");
		}
		c.outcome = "wrongNumber";
		User called = s.users.byId(c.calledId);
		if (called != null) {
			called.isNeedChangePhone = true;
		}
		return Xml.success();
	}

	/** F.12 the callee's commute is reported as wrong */
	private String wrongInfo(Request r) {
		Call c = call(r);
		if (c == null || !c.calledId.equals(r.get("userID"))) {
			return Xml.error("global.failed");
		}
		c.outcome = "wrongInfo";
		Commute m = commutes.get(c.calledId);
		if (m != null) {
			m.wrongReports++;
		}
		return Xml.success();
	}

	/** F.13 */
	private String commonFriends(BackendServer s, Request r) {
		User other = s.users.byId(r.get("userID"));
		if (other == null) {
			return Xml.error("global.failed");
		}
		StringBuilder sb = new StringBuilder(Xml.tag("isDirectlyFriend", friendsOf(r.user).contains(other.id)));
		for (String id : common(r.user, other)) {
			User f = s.users.byId(id);
			if (f != null) {
				sb.append("<contact>").append(Xml.tags("firstName", f.firstName, "lastName", f.lastName, "isSymeZaUser", "1"))
						.append("</contact>");
			}
		}
		return Xml.doc("Contacts", sb.toString());
	}

	/** F.14 public profile */
	private String userInfo(BackendServer s, Request r) {
		User u = s.users.byId(r.get("userID"));
		if (u == null) {
			return Xml.error("global.failed");
		}
		return Xml.doc("User", Xml.tags("emailVerified", "false", "phoneVerified", "true", "isWeiboAccount", "false",
				"avgRiderStar", u.totalRiderScore / 1200, "avgDriverStar", u.totalDriverScore / 1200,
				"firstName", u.firstName, "lastName", u.lastName, "verified", u.verified, "photo", "", "gender", u.gender,
				"vehicleType", hasVehicle(u) || "7".equals(u.vehicleType) ? u.vehicleType : ""));
	}

	/** F.15 detail card */
	private String userDetail(BackendServer s, Request r) {
		User u = s.users.byId(r.get("userID"));
		if (u == null) {
			return Xml.error("global.failed");
		}
		return Xml.doc("User", Xml.tags("firstName", u.firstName, "lastName", u.lastName, "gender", u.gender,
				"totalDriverScore", u.totalDriverScore, "totalRiderScore", u.totalRiderScore,
				"ridesGiven", u.ridesGiven, "ridesTaken", u.ridesTaken, "callerYieldRate", "",
				"cargoRidesGiven", 0, "cargoRidesTaken", 0, "cargoCallerYieldRate", "",
				"vehicleType", u.vehicleType, "isArrears", "false") + "<groups></groups>");
	}

	/** Profile completion before commuting (OfflineUpdateUserActivity): a photo and a real e-mail address (encrypted). */
	private String updateUser(BackendServer s, Request r) {
		String email = r.get("emailAddress");
		if (email.length() == 0) {
			return Xml.error("global.failed");
		}
		for (User u : s.users.all()) {
			if (u != r.user && email.equals(u.emailAddress)) {
				return Xml.error("user.email.used");
			}
		}
		if (r.get("photo").length() > 0) {
			photos.put(r.user.id, r.get("photo"));
			r.user.photo = "photo:" + r.user.id;
		}
		r.user.emailAddress = email;
		return Xml.doc("User", Xml.tags("photo", r.user.photo,
				"emailAddress", email));
	}
}
