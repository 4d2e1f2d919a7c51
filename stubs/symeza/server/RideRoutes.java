// Stand-in for the app's own backend server: ride map, history and personal network paths (main/ride, main/history, main/psn).
package symeza.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RideRoutes implements Routes {
	/** People farther than this are not "around" (metres). */
	private static final double AROUND = 16660;

	/** One open need of a rider or offer of a driver. */
	static class Requirement {
		String id, destination = "", passengers = "", intentionPrice = "", currency = "0", taxiEyeable = "1",
				cargoTypeAndVolume = "", emptySeats = "", capacity = "", endLatitude = "0", endLongitude = "0";
	}

	/** A ride call from the caller to the called user; each side answers 1 (agreed) or 0. */
	static class Call {
		String id;
		User caller, called;
		String callerAnswer = "", calledAnswer = "";
	}

	/** A ride-map task made from a call both sides agreed on. */
	static class Task {
		String id, status = "0", pin, startByUser = "", completionByUser = "", cancelUserID = "", isAgree = "";
		User driver, rider;
		String module;
		long startTime;
		double startLatitude, startLongitude;
		final Set<String> rated = new HashSet<String>();
	}

	static class Topic {
		String id, scheduleTime, fromAddress, toAddress, content;
		User author;
		double latitude, longitude;
		final List<String[]> replies = new ArrayList<String[]>();
	}

	private final Map<String, Requirement> riderRequirements = new HashMap<String, Requirement>();
	private final Map<String, Requirement> driverRequirements = new HashMap<String, Requirement>();
	private final Map<String, Call> calls = new LinkedHashMap<String, Call>();
	private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
	private final Set<String> exceptionEnded = new HashSet<String>();
	private final Map<String, Set<String>> friends = OfflineRoutes.friends;
	/** invitation id -> {inviter id, invited id} */
	private final Map<String, String[]> invites = new LinkedHashMap<String, String[]>();
	private final List<Topic> topics = new ArrayList<Topic>();
	/** user id -> {dial in, dial out} */
	private final Map<String, int[]> dials = new HashMap<String, int[]>();
	private final Random random = new Random();
	private int lastId = 5000;

	public void register(BackendServer s) {
		s.onKey("showNewAroundDriversForGZip.do", r -> around(s, r, "2"));
		s.onKey("showNewAroundRidersForGZip.do", r -> around(s, r, "1"));
		s.onKey("showSpecialFriendInMap.do", r -> {
			User f = AccountRoutes.byEmail(s, r.get("targetUserEmailAddress"));
			return Xml.doc("Users", f == null ? "" : person(r.user, f));
		});
		s.onKey("showRiderRequirement.do", r -> requirement(r.user, riderRequirements));
		s.onKey("showDriverRequirement.do", r -> requirement(r.user, driverRequirements));
		s.onKey("modifyRiderRequirement.do", r -> saveRequirement(r, riderRequirements));
		s.onKey("modifyDriverRequirement.do", r -> saveRequirement(r, driverRequirements));
		s.onKey("clearRiderRequirement.do", r -> {
			riderRequirements.remove(r.user.id);
			r.user.requirementID = "";
			return Xml.success();
		});
		s.onKey("addRideCall.do", r -> addCall(s, r));
		s.onKey("checkNewlyCallInfo.do", r -> newlyCall(r.user));
		s.onKey("cancelRideCall.do", r -> {
			Call c = calls.remove(r.get("callID"));
			if (c == null && taskOf(r.user) != null) {
				return Xml.doc("Caller", Xml.tags("confirmStatus", "appointment.success", "taskID", taskOf(r.user).id));
			}
			return Xml.success();
		});
		s.onKey("riderConfirm.do", r -> confirm(r, r.get("riderConfirmStatus")));
		s.onKey("driverConfirm.do", r -> confirm(r, r.get("driverConfirmStatus")));
		s.onKey("reportCallUnConnect.do", r -> endCall(r.get("callID")));
		s.onKey("reportWrongNumber.do", r -> {
			Call c = calls.get(r.get("callID"));
			if (c != null) {
				c.called.isNeedChangePhone = true;
			}
			return endCall(r.get("callID"));
		});
		s.onKey("showNewlyTaskInfo.do", r -> taskDocument(r.user, tasks.get(r.get("taskID"))));
		s.onKey("startRideTask.do", r -> startTask(r));
		s.onKey("finishRideTask.do", r -> finishTask(r));
		s.onKey("applyCancelTask.do", r -> applyCancel(r));
		s.onKey("approveCancelTaskApply.do", r -> approveCancel(r));
		s.onKey("finalChooseForCancelTask.do", r -> finalChoose(r));
		s.onKey("rateRideTask.do", r -> rate(s, r));
		s.onKey("showHistoryTaskStatInfo.do", r -> historyCounts(r.user));
		s.onKey("showHistoryTaskList.do", r -> historyList(r.user, r.get("historyType")));
		s.onKey("showMyPublishedReserveTaxiList.do", r -> reserveList(r.user, true));
		s.onKey("showMyGrabedReserveTaxiList.do", r -> reserveList(r.user, false));
		// Content's session check: the sign-in document with the open ride-map task and what it awaits
		s.onKey("checkUserOnlineStatus.do", r -> {
			Task t = taskOf(r.user);
			return t == null ? AccountRoutes.userDocument(r.user) : AccountRoutes.userDocument(r.user).replace("</User>",
					Xml.tags("taskID", t.id, "needToDo", "0".equals(t.status) ? "waiting" : "1".equals(t.status) ? "Riding" : "Rate",
							"riderID", t.rider.id, "riderFirstName", t.rider.firstName, "riderLastName", t.rider.lastName,
							"driverID", t.driver.id, "driverFirstName", t.driver.firstName, "driverLastName", t.driver.lastName) + "</User>");
		});
		s.onKey("addUserFriend.do", r -> {
			User f = s.users.byId(r.get("friendID"));
			if (f == null || f == r.user) {
				return Xml.error("global.failed");
			}
			invite(r.user, f);
			return Xml.success();
		});
		s.onKey("inviteFriend.do", r -> {
			String mail = r.get("emailAddress").trim();
			for (User f : s.users.all()) {
				if (f != r.user && (mail.equals(AccountRoutes.decrypt(f.emailAddress)) || mail.equals(f.phone))) {
					invite(r.user, f);
					return Xml.success();
				}
			}
			return Xml.error("global.noresult");
		});
		s.onKey("queryInvitedFriendList.do", r -> invitations(s, r.user));
		s.onKey("dealFriendInvite.do", r -> {
			String[] inv = invites.remove(r.get("userFriendID"));
			if (inv == null) {
				return Xml.error("global.failed");
			}
			if ("1".equals(r.get("acceptStatus"))) {
				friendsOf(inv[0]).add(inv[1]);
				friendsOf(inv[1]).add(inv[0]);
			}
			return Xml.success();
		});
		s.onKey("deleteUserFriend.do", r -> {
			friendsOf(r.user.id).remove(r.get("friendID"));
			friendsOf(r.get("friendID")).remove(r.user.id);
			return Xml.success();
		});
		s.onKey("showMyConnections.do", r -> connections(s, r.user));
		s.onKey("addRideTopic.do", r -> {
			Topic t = new Topic();
			t.id = nextId();
			t.author = r.user;
			t.fromAddress = r.get("fromAddress");
			t.toAddress = r.get("toAddress");
			t.content = r.get("content");
			t.scheduleTime = r.get("scheduleTime");
			t.latitude = number(r.get("lastLatitude"), r.user.lastLatitude);
			t.longitude = number(r.get("lastLongitude"), r.user.lastLongitude);
			topics.add(0, t);
			return Xml.success();
		});
		s.onKey("queryLastRideTopicList.do", r -> topicList(r));
		s.onKey("queryTopicReplyListByTopicID.do", r -> replies(s, r.get("topicID")));
		s.onKey("replyRideTopic.do", r -> {
			for (Topic t : topics) {
				if (t.id.equals(r.get("topicID"))) {
					t.replies.add(new String[] { r.user.id, r.get("localReplyTime"), r.get("replyContent") });
					return Xml.success();
				}
			}
			return Xml.error("global.failed");
		});
	}

	private synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	private static boolean isDriver(User u) {
		return "2".equals(u.signType);
	}

	private static double number(String s, double def) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return def;
		}
	}

	private static long space(User a, User b) {
		return Math.round(RealtimeTasks.distance(a.lastLatitude, a.lastLongitude, b.lastLatitude, b.lastLongitude));
	}

	// ---- people around ------------------------------------------------------------------------

	/** Users of the wanted sign type near the requester, with the filter of the list. */
	private String around(BackendServer s, Request r, String signType) {
		User me = r.user;
		me.lastLatitude = number(r.get("lastLatitude"), me.lastLatitude);
		me.lastLongitude = number(r.get("lastLongitude"), me.lastLongitude);
		String filter = r.get("filterType");
		StringBuilder sb = new StringBuilder("<isArrears>false</isArrears>");
		for (User u : s.users.all()) {
			if (u == me || !signType.equals(u.signType) || (u.lastLatitude == 0 && u.lastLongitude == 0)
					|| space(me, u) > AROUND) {
				continue;
			}
			if ("2".equals(signType) && "B".equals(filter) && !"7".equals(u.vehicleType)) {
				continue;
			}
			if ("C".equals(filter) && !u.isSettingHomeOffice) {
				continue;
			}
			if ("D".equals(filter) && u.key == null) {
				continue;
			}
			Requirement q = riderRequirements.get(u.id);
			if ("1".equals(signType) && "7".equals(me.vehicleType) && q != null && "0".equals(q.taxiEyeable)) {
				continue;
			}
			sb.append(person(me, u));
		}
		return Xml.doc("Users", sb.toString());
	}

	/** One User element of a Users list as the requester sees it. */
	private String person(User me, User u) {
		boolean driver = isDriver(u);
		Requirement q = (driver ? driverRequirements : riderRequirements).get(u.id);
		if (q == null) {
			q = new Requirement();
			q.id = "";
		}
		StringBuilder sb = new StringBuilder("<User>");
		sb.append(Xml.tags("userID", u.id, "logonStatus", u.key == null ? "offline" : "online", "commuterType", "toWork",
				"leaveTime", "", "endLatitude", q.endLatitude, "endLongitude", q.endLongitude,
				"emailAddress", u.emailAddress, "photo", "", "firstName", u.firstName, "lastName", u.lastName,
				"phone", u.phone, "gender", u.gender, "space", space(me, u), "verified", u.verified,
				"requirementID", q.id, "destination", q.destination));
		if (driver) {
			sb.append(Xml.tags("totalDriverScore", u.totalDriverScore, "emptySeats", q.emptySeats, "capacity", q.capacity,
					"vehicleType", u.vehicleType, "vehicleMake", u.vehicleMake, "plateNumber", u.plateNumber,
					"vehicleColor", u.vehicleColor.length() == 0 ? "0" : u.vehicleColor));
		} else {
			sb.append(Xml.tags("totalRiderScore", u.totalRiderScore, "passengers", q.passengers,
					"intentionPrice", q.intentionPrice, "currency", q.currency, "cargoTypeAndVolume", q.cargoTypeAndVolume));
		}
		sb.append(Xml.tags("lastLongitude", u.lastLongitude, "lastLatitude", u.lastLatitude));
		return sb.append("</User>").toString();
	}

	// ---- requirements -------------------------------------------------------------------------

	private String requirement(User u, Map<String, Requirement> store) {
		Task t = taskOf(u);
		Requirement q = store.get(u.id);
		String inner = Xml.tag("taskID", t == null ? "" : t.id);
		if (q != null) {
			inner += Xml.tags("requirementID", q.id, "destination", q.destination, "passengers", q.passengers,
					"intentionPrice", q.intentionPrice, "currency", q.currency, "taxiEyeable", q.taxiEyeable,
					"cargoTypeAndVolume", q.cargoTypeAndVolume, "emptySeats", q.emptySeats, "capacity", q.capacity,
					"endLatitude", q.endLatitude, "endLongitude", q.endLongitude);
		} else {
			inner += Xml.tag("requirementID", "");
		}
		return Xml.doc("Requirement", inner);
	}

	private String saveRequirement(Request r, Map<String, Requirement> store) {
		Requirement q = store.get(r.user.id);
		if (q == null) {
			q = new Requirement();
			q.id = nextId();
			store.put(r.user.id, q);
		}
		q.destination = r.get("destination");
		q.passengers = r.get("passengers");
		q.intentionPrice = r.get("intentionPrice");
		q.currency = r.get("currency").length() == 0 ? "0" : r.get("currency");
		if (r.params.containsKey("taxiEyeable")) {
			q.taxiEyeable = r.get("taxiEyeable");
		}
		q.cargoTypeAndVolume = r.get("cargoTypeAndVolume");
		q.emptySeats = r.get("emptySeats");
		q.capacity = r.get("capacity");
		q.endLatitude = String.valueOf(number(r.get("endLatitude"), 0));
		q.endLongitude = String.valueOf(number(r.get("endLongitude"), 0));
		r.user.requirementID = q.id;
		return Xml.primaryKey("requirementID", q.id);
	}

	// ---- calls --------------------------------------------------------------------------------

	private Call callOf(User u) {
		Call last = null;
		for (Call c : calls.values()) {
			if (c.caller == u || c.called == u) {
				last = c;
			}
		}
		return last;
	}

	private Task taskOf(User u) {
		for (Task t : tasks.values()) {
			if ((t.driver == u || t.rider == u) && ("0".equals(t.status) || "1".equals(t.status)
					|| ("2".equals(t.status) && !t.rated.contains(u.id)))) {
				return t;
			}
		}
		return null;
	}

	private String addCall(BackendServer s, Request r) throws Exception {
		User to = s.users.byId(r.get("toUserID"));
		if (to == null) {
			return Xml.error("global.failed");
		}
		if (callOf(r.user) != null || taskOf(r.user) != null) {
			return Xml.error("ridecall.selfbusy");
		}
		if (callOf(to) != null || taskOf(to) != null) {
			return Xml.error("ridecall.otherbusy");
		}
		Call c = new Call();
		c.id = nextId();
		c.caller = r.user;
		c.called = to;
		calls.put(c.id, c);
		dial(r.user)[1]++;
		dial(to)[0]++;
		RealtimeTasks.push(s, to, "NEW_RIDE_CALL", r.user.firstName + " " + r.user.lastName + " 呼叫了您");
		return Xml.primaryKey("callID", c.id);
	}

	private int[] dial(User u) {
		int[] d = dials.get(u.id);
		if (d == null) {
			d = new int[2];
			dials.put(u.id, d);
		}
		return d;
	}

	private String newlyCall(User u) {
		boolean exception = exceptionEnded.remove(u.id);
		Call c = callOf(u);
		if (c == null) {
			return Xml.doc("Caller", Xml.tags("isInCalling", false, "isHaveExceptionCallEnd", exception, "callID", ""));
		}
		User a = c.caller;
		return Xml.doc("Caller", Xml.tags("isInCalling", true, "callID", c.id, "callerUserID", a.id,
				"calledUserID", c.called.id, "calledFirstName", c.called.firstName, "calledLastName", c.called.lastName,
				"space", space(a, c.called))
				+ "<callerUser>" + Xml.tags("firstName", a.firstName, "lastName", a.lastName, "gender", a.gender, "photo", "",
						"totalDriverScore", a.totalDriverScore, "totalRiderScore", a.totalRiderScore,
						"ridesGiven", a.ridesGiven, "ridesTaken", a.ridesTaken,
						"vehicleType", a.vehicleType, "vehicleMake", a.vehicleMake, "plateNumber", a.plateNumber,
						"vehicleColor", a.vehicleColor.length() == 0 ? "0" : a.vehicleColor) + "</callerUser>");
	}

	private String confirm(Request r, String answer) {
		Call c = calls.get(r.get("callID"));
		if (c == null || (c.caller != r.user && c.called != r.user)) {
			return "0".equals(answer) ? Xml.message("success", "ridecall.canceled") : Xml.error("global.failed");
		}
		if (!"1".equals(answer)) {
			calls.remove(c.id);
			return Xml.success();
		}
		if (c.caller == r.user) {
			c.callerAnswer = "1";
		} else {
			c.calledAnswer = "1";
		}
		if (!"1".equals(c.callerAnswer) || !"1".equals(c.calledAnswer)) {
			return Xml.success();
		}
		calls.remove(c.id);
		Task t = new Task();
		t.id = nextId();
		t.driver = isDriver(c.caller) ? c.caller : c.called;
		t.rider = t.driver == c.caller ? c.called : c.caller;
		t.module = t.driver.module;
		t.pin = String.valueOf(1000 + random.nextInt(9000));
		tasks.put(t.id, t);
		t.driver.taskID = t.id;
		t.rider.taskID = t.id;
		return Xml.primaryKey("taskID", t.id);
	}

	private String endCall(String callID) {
		Call c = calls.remove(callID);
		if (c != null) {
			exceptionEnded.add(c.called.id);
		}
		return Xml.success();
	}

	// ---- tasks --------------------------------------------------------------------------------

	private String taskDocument(User u, Task t) {
		if (t == null) {
			return Xml.doc("RideTask", Xml.tags("status", "5", "taskID", ""));
		}
		long interval = t.startTime == 0 ? 0 : (System.currentTimeMillis() - t.startTime) / 1000;
		long travelled = t.startTime == 0 ? 0 : Math.round(RealtimeTasks.distance(t.startLatitude, t.startLongitude,
				u.lastLatitude, u.lastLongitude));
		StringBuilder sb = new StringBuilder(Xml.tags("status", t.status, "taskID", t.id, "space", space(t.driver, t.rider),
				"startByUser", t.startByUser, "completionByUser", t.completionByUser, "rideInterval", interval,
				"secretSignal", t.pin, "distance", travelled, "cancelUserID", t.cancelUserID, "isAgree", t.isAgree));
		User d = t.driver;
		User rd = t.rider;
		sb.append("<driver>").append(Xml.tags("driverID", d.id, "firstName", d.firstName, "lastName", d.lastName,
				"plateNumber", d.plateNumber, "emailAddress", d.emailAddress, "lastLongitude", d.lastLongitude,
				"lastLatitude", d.lastLatitude, "phone", d.phone, "isMoving", d.key == null ? "2" : "1")).append("</driver>");
		sb.append("<rider>").append(Xml.tags("riderID", rd.id, "firstName", rd.firstName, "lastName", rd.lastName,
				"emailAddress", rd.emailAddress, "lastLongitude", rd.lastLongitude, "lastLatitude", rd.lastLatitude,
				"phone", rd.phone, "isMoving", rd.key == null ? "2" : "1")).append("</rider>");
		return Xml.doc("RideTask", sb.toString());
	}

	private Task myTask(Request r) {
		Task t = tasks.get(r.get("taskID"));
		return t != null && (t.driver == r.user || t.rider == r.user) ? t : null;
	}

	private String startTask(Request r) {
		Task t = myTask(r);
		if (t == null) {
			return Xml.error("mobileapp.ridetask.noNewlyTask");
		}
		if (t.startByUser.length() == 0) {
			t.startByUser = r.user.id;
		} else if (!t.startByUser.equals(r.user.id) && "0".equals(t.status)) {
			t.status = "1";
			t.startTime = System.currentTimeMillis();
			t.startLatitude = number(r.get("startLatitude"), r.user.lastLatitude);
			t.startLongitude = number(r.get("startLongitude"), r.user.lastLongitude);
		}
		return Xml.doc("RideTask", Xml.tags("taskID", t.id, "status", t.status));
	}

	private String finishTask(Request r) {
		Task t = myTask(r);
		if (t == null) {
			return Xml.success();
		}
		t.completionByUser = r.user.id;
		if (!"2".equals(t.status)) {
			t.status = "2";
			t.driver.ridesGiven++;
			t.rider.ridesTaken++;
		}
		return Xml.success();
	}

	private String applyCancel(Request r) {
		Task t = myTask(r);
		if (t == null) {
			return Xml.message("success", "mobileapp.ridetask.noNewlyTask");
		}
		t.cancelUserID = r.user.id;
		if ("1".equals(r.get("isDirectCancel"))) {
			t.status = "4";
			return Xml.message("success", "task.cancel.success");
		}
		t.isAgree = "";
		return Xml.success();
	}

	private String approveCancel(Request r) {
		Task t = myTask(r);
		if (t == null) {
			return Xml.message("success", "mobileapp.ridetask.noNewlyTask");
		}
		if ("1".equals(r.get("agreeStatus"))) {
			t.isAgree = "Agree";
			t.status = "4";
		} else {
			t.isAgree = "disAgree";
		}
		return Xml.success();
	}

	private String finalChoose(Request r) {
		Task t = myTask(r);
		if (t == null) {
			return Xml.message("success", "mobileapp.ridetask.noNewlyTask");
		}
		if ("1".equals(r.get("finalChoose"))) {
			t.status = "4";
		} else {
			t.cancelUserID = "";
			t.isAgree = "";
		}
		return Xml.success();
	}

	/** rateType 1: a rider rates the driver, 2: a driver rates the rider; each good row adds 200 points. */
	private String rate(BackendServer s, Request r) {
		Task t = myTask(r);
		if (t == null || t.rated.contains(r.user.id)) {
			return Xml.error("global.failed");
		}
		int points = 0;
		for (String row : new String[] { "courtesy", "cleanness", "credibility", "safety", "capability" }) {
			points += "1".equals(r.get(row)) ? 200 : 0;
		}
		points -= 100 * (r.get("problems").split(",").length - (r.get("problems").length() == 0 ? 1 : 0));
		if (t.rider == r.user) {
			t.driver.totalDriverScore = Math.max(0, t.driver.totalDriverScore + points);
		} else {
			t.rider.totalRiderScore = Math.max(0, t.rider.totalRiderScore + points);
		}
		t.rated.add(r.user.id);
		r.user.taskID = "";
		return Xml.success();
	}

	// ---- history ------------------------------------------------------------------------------

	private boolean counts(Task t, User u, int type) {
		if (!"2".equals(t.status) && !"4".equals(t.status)) {
			return false;
		}
		boolean passenger = !"2".equals(t.module);
		switch (type) {
		case 0:
			return t.rider == u && passenger;
		case 1:
			return t.driver == u && passenger;
		case 2:
			return t.rider == u && !passenger;
		case 3:
			return t.driver == u && !passenger;
		default:
			return false;
		}
	}

	private String historyCounts(User u) {
		int[] n = new int[4];
		for (Task t : tasks.values()) {
			for (int i = 0; i < 4; i++) {
				n[i] += counts(t, u, i) ? 1 : 0;
			}
		}
		return Xml.doc("StatTask", Xml.tags("riderTimes", n[0], "driverTimes", n[1], "cargoRiderTimes", n[2],
				"cargoDriverTimes", n[3], "dialInTimes", dial(u)[0], "dialOutTimes", dial(u)[1]));
	}

	private String historyList(User u, String type) {
		int k = (int) number(type, 0);
		StringBuilder sb = new StringBuilder();
		for (Task t : tasks.values()) {
			if (!counts(t, u, k)) {
				continue;
			}
			Requirement q = riderRequirements.get(t.rider.id);
			User other = t.driver == u ? t.rider : t.driver;
			sb.append("<History>").append(Xml.tags("taskID", t.id, "friendId", other.id, "status", t.status,
					"startTime", t.startTime == 0 ? "" : Xml.minute(new Date(t.startTime)),
					"driverFirstName", t.driver.firstName, "driverLastName", t.driver.lastName, "driverPhone", t.driver.phone,
					"riderFirstName", t.rider.firstName, "riderLastName", t.rider.lastName, "riderPhone", t.rider.phone,
					"destination", q == null ? "" : q.destination, "intentionPrice", q == null ? "" : q.intentionPrice,
					"currency", q == null ? "0" : q.currency, "passengers", q == null ? "" : q.passengers,
					"cargoTypeAndVolume", q == null ? "" : q.cargoTypeAndVolume)).append("</History>");
		}
		return Xml.doc("Histories", sb.toString());
	}

	/** History lists 6 and 7: the reservations the user published, or took as driver (OrderRoutes);
	 * status 4 cancelled, 0 overdue, others finished. */
	private String reserveList(User u, boolean published) {
		StringBuilder sb = new StringBuilder();
		for (OrderRoutes.Reservation v : OrderRoutes.reservations) {
			User d = v.task == null ? null : v.task.driver;
			if (published ? v.rider != u || "0".equals(v.status) : d != u) {
				continue;
			}
			String status = d != null && "4".equals(v.task.status) ? "4" : "5".equals(v.status) ? "0" : v.status;
			sb.append("<History>").append(Xml.tags("taskID", v.task == null ? "" : v.task.id, "reserveID", v.id,
					"status", status, "startTime", v.reserveTime, "fromAddress", v.fromAddress, "toAddress", v.toAddress,
					"intentionPrice", v.intentionPrice, "driverFirstName", d == null ? "" : d.firstName,
					"driverLastName", d == null ? "" : d.lastName, "driverPhone", d == null ? "" : d.phone,
					"riderFirstName", v.rider.firstName, "riderLastName", v.rider.lastName, "riderPhone", v.rider.phone))
					.append("</History>");
		}
		return Xml.doc("Histories", sb.toString());
	}

	// ---- personal network ---------------------------------------------------------------------

	private Set<String> friendsOf(String id) {
		Set<String> f = friends.get(id);
		if (f == null) {
			f = new HashSet<String>();
			friends.put(id, f);
		}
		return f;
	}

	private void invite(User from, User to) {
		if (friendsOf(from.id).contains(to.id)) {
			return;
		}
		for (String[] inv : invites.values()) {
			if (inv[0].equals(from.id) && inv[1].equals(to.id)) {
				return;
			}
		}
		invites.put(nextId(), new String[] { from.id, to.id });
	}

	private String invitations(BackendServer s, User u) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String[]> e : invites.entrySet()) {
			User from = s.users.byId(e.getValue()[0]);
			if (e.getValue()[1].equals(u.id) && from != null) {
				sb.append("<friend>").append(Xml.tags("userFriendID", e.getKey(), "userID", u.id, "friendID", from.id,
						"friendFirstName", from.firstName, "friendlastName", from.lastName,
						"friendEmailAddress", AccountRoutes.decrypt(from.emailAddress))).append("</friend>");
			}
		}
		return Xml.doc("Friends", sb.toString());
	}

	private String connections(BackendServer s, User u) {
		StringBuilder sb = new StringBuilder();
		Set<String> mine = friendsOf(u.id);
		sb.append(Xml.tag("totalFriends", mine.size()));
		for (String id : mine) {
			User f = s.users.byId(id);
			if (f == null) {
				continue;
			}
			sb.append("<User>").append(Xml.tags("userID", f.id, "space", space(u, f), "emailAddress", f.emailAddress,
					"firstName", f.firstName, "lastName", f.lastName));
			Requirement q = (isDriver(f) ? driverRequirements : riderRequirements).get(f.id);
			if (q != null) {
				sb.append("<requirement>").append(Xml.tags("requirementID", q.id, "destination", q.destination,
						"emptySeats", q.emptySeats, "capacity", q.capacity)).append("</requirement>");
			}
			if (isDriver(f)) {
				sb.append("<vehicleInfo>").append(Xml.tags("vehicleType", f.vehicleType, "vehicleMake", f.vehicleMake))
						.append("</vehicleInfo>");
			}
			sb.append("</User>");
		}
		return Xml.doc("Users", sb.toString());
	}

	private String topicList(Request r) {
		double lat = number(r.get("lastLatitude"), r.user.lastLatitude);
		double lng = number(r.get("lastLongitude"), r.user.lastLongitude);
		StringBuilder sb = new StringBuilder();
		for (Topic t : topics) {
			double d = RealtimeTasks.distance(lat, lng, t.latitude, t.longitude);
			if (d > AROUND) {
				continue;
			}
			User a = t.author;
			sb.append("<topic>").append(Xml.tags("topicID", t.id, "scheduleTime", t.scheduleTime, "publishTime", "",
					"fromAddress", t.fromAddress, "toAddress", t.toAddress, "content", t.content, "userID", a.id,
					"firstName", a.firstName, "lastName", a.lastName, "emailAddress", AccountRoutes.decrypt(a.emailAddress),
					"replyTimes", t.replies.size(), "space", Math.round(d), "phone", a.phone)).append("</topic>");
		}
		return Xml.doc("Topics", sb.toString());
	}

	private String replies(BackendServer s, String topicID) {
		StringBuilder sb = new StringBuilder();
		for (Topic t : topics) {
			if (!t.id.equals(topicID)) {
				continue;
			}
			for (String[] rp : t.replies) {
				User u = s.users.byId(rp[0]);
				sb.append("<reply>").append(Xml.tags("localReplyTime", rp[1], "replyContent", rp[2], "replyUserID", rp[0],
						"replyFirstName", u == null ? "" : u.firstName, "replyLastName", u == null ? "" : u.lastName,
						"replyEmailAddress", u == null ? "" : AccountRoutes.decrypt(u.emailAddress))).append("</reply>");
			}
		}
		return Xml.doc("Replys", sb.toString());
	}
}
