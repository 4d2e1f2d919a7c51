// Stand-in for the app's own backend server: taxi reservation paths (main/ordertaxi).
package symeza.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderRoutes implements Routes {
	/** the offered fare of a new reservation and the driver's fee for taking one, in yuan */
	static final String MIN_TAXI_COST = "10";
	static final String RESERVE_COMMISSION = "2";
	/** how far (metres) a driver sees and hears of reservations, and finished trips count as near */
	static final double NEAR = 20000;
	static final double NEAR_COMPLETED = 5000;
	/** a confirmed task can not be given up this close to the reserve time */
	static final long NO_CANCEL_MS = 15 * 60 * 1000L;

	static class Reservation {
		String id;
		User rider;
		String fromAddress, toAddress, reserveTime, notes, reserveType;
		String startLatitude, startLongitude, endLatitude, endLongitude;
		String intentionPrice, state, city, publishTime;
		/** 0 open, 2 taken, 3 finished, 4 cancelled, 5 overdue */
		String status = "0";
		String isWrongNumber = "0";
		String isWrongInfo = "0";
		Task task;
	}

	static class Task {
		String id;
		Reservation reservation;
		User driver;
		/** 0 taken, 1 confirmed, 2 finished, 4 cancelled */
		String status = "0";
	}

	static List<Reservation> reservations = new ArrayList<Reservation>();
	static List<Task> tasks = new ArrayList<Task>();
	private static int lastId;

	public void register(BackendServer s) {
		reservations = new ArrayList<Reservation>();
		tasks = new ArrayList<Task>();
		lastId = 0;
		s.onKey("showMyNewReserveTaxiInfo.do", r -> myReservation(s, r));
		s.onKey("addReserveTaxi.do", r -> addReservation(s, r));
		s.onKey("cancelReserveTaxi.do", r -> cancelReservation(r));
		s.onKey("cancelReserveTaxiTask.do", r -> cancelTask(s, r));
		s.onKey("queryAroundReserveTaxiList.do", r -> around(r));
		s.onKey("addReserveTaxiTask.do", r -> grab(s, r));
		s.onKey("confirmReserveTaxi.do", r -> confirm(r));
		s.onKey("reportWrongNumberForReserve.do", r -> report(s, r, true));
		s.onKey("reportWrongInfoForReserve.do", r -> report(s, r, false));
		s.onKey("showReserveTaxiInfoForMap.do", r -> completedNear(r));
	}

	/** Open reservations a driver at lat, lng may take (the reservations badge of the taxi home). */
	public static List<Reservation> openNear(User driver, double lat, double lng) {
		housekeep();
		List<Reservation> list = new ArrayList<Reservation>();
		for (Reservation v : reservations) {
			if ("0".equals(v.status) && (!"1".equals(v.reserveType) || "7".equals(driver.vehicleType))
					&& RealtimeTasks.distance(lat, lng, Request.number(v.startLatitude), Request.number(v.startLongitude)) <= NEAR) {
				list.add(v);
			}
		}
		return list;
	}

	private String myReservation(BackendServer s, Request r) {
		housekeep();
		Reservation v = active(r.user);
		int past = 0;
		for (Reservation o : reservations) {
			if (o.rider == r.user && o != v) {
				past++;
			}
		}
		int drivers = 0;
		for (User u : s.users.all()) {
			if (u.key != null && "2".equals(u.signType) && "7".equals(u.vehicleType)
					&& (r.get("city").length() == 0 || r.get("city").equals(u.city))) {
				drivers++;
			}
		}
		StringBuilder sb = new StringBuilder(Xml.tags("minTaxiCost", MIN_TAXI_COST, "operatingVehicleNumber", drivers,
				"reserveTaxiTimes", past, "reserveCommission", RESERVE_COMMISSION));
		if (v != null) {
			sb.append("<reserveDetail>").append(Xml.tags("reserveID", v.id, "riderID", v.rider.id, "reserveTime", v.reserveTime,
					"fromAddress", v.fromAddress, "toAddress", v.toAddress, "startLongitude", v.startLongitude,
					"startLatitude", v.startLatitude, "endLongitude", v.endLongitude, "endLatitude", v.endLatitude,
					"intentionPrice", v.intentionPrice, "status", v.status, "isWrongNumber", v.isWrongNumber,
					"isWrongInfo", v.isWrongInfo, "reserveType", v.reserveType, "notes", v.notes)).append("</reserveDetail>");
			if (v.task != null) {
				User d = v.task.driver;
				sb.append(Xml.tags("taskID", v.task.id, "driverID", d.id, "driverFirstName", d.firstName,
						"driverLastName", d.lastName, "driverPhone", d.phone, "vehicleType", d.vehicleType, "plateNumber", d.plateNumber,
						"driverVerfied", d.verified, "driverPhoto", "", "avgDriverStar", star(d)));
			}
		}
		return Xml.doc("ReserveTaxi", sb.toString());
	}

	private String addReservation(BackendServer s, Request r) throws Exception {
		housekeep();
		if (r.get("fromAddress").length() == 0 || r.get("reserveTime").length() == 0 || time(r.get("reserveTime")) == null) {
			return Xml.error("global.system.error");
		}
		Reservation v = active(r.user);
		if (v != null && v.task != null) {
			return Xml.error("reservetaxi.republish.error");
		}
		if (v == null) {
			v = new Reservation();
			v.id = String.valueOf(++lastId);
			v.rider = r.user;
			reservations.add(v);
		}
		v.fromAddress = r.get("fromAddress");
		v.toAddress = r.get("toAddress");
		v.reserveTime = r.get("reserveTime");
		v.notes = r.get("notes");
		v.reserveType = r.get("reserveType");
		v.startLatitude = r.get("startLatitude");
		v.startLongitude = r.get("startLongitude");
		v.endLatitude = r.get("endLatitude");
		v.endLongitude = r.get("endLongitude");
		v.intentionPrice = r.get("intentionPrice");
		v.state = r.get("state");
		v.city = r.get("city");
		v.publishTime = Xml.minute(new Date());
		for (User u : s.users.all()) {
			if (u != r.user && u.key != null && "2".equals(u.signType) && openNear(u, u.lastLatitude, u.lastLongitude).contains(v)) {
				RealtimeTasks.push(s, u, "NEW_RESERVE", "附近有新的预约订单");
			}
		}
		return Xml.primaryKey("reserveID", v.id);
	}

	private String cancelReservation(Request r) {
		housekeep();
		Reservation v = active(r.user);
		if (v == null || v.task != null) {
			return Xml.error("reservetaxi.cancel.error");
		}
		v.status = "4";
		return Xml.success();
	}

	private String cancelTask(BackendServer s, Request r) throws Exception {
		housekeep();
		Task t = task(r.get("taskID"));
		if (t == null || t.reservation.task != t) {
			return Xml.error("reservetaxi.cancel.error");
		}
		Reservation v = t.reservation;
		if (t.reservation.rider == r.user) {
			t.status = "4";
			v.task = null;
			v.status = "4";
			RealtimeTasks.push(s, t.driver, "RESERVE_TASK_CANCELED", "乘客取消了预约订单");
			return Xml.success();
		}
		if (t.driver != r.user) {
			return Xml.error("reservetaxi.cancel.error");
		}
		Date when = time(v.reserveTime);
		if ("1".equals(t.status) && when != null && when.getTime() - System.currentTimeMillis() < NO_CANCEL_MS) {
			return Xml.error("reservetaxi.task.inprogress");
		}
		t.status = "4";
		v.task = null;
		v.status = "0";
		RealtimeTasks.push(s, v.rider, "RESERVE_TASK_CANCELED", "司机取消了您的预约订单");
		return Xml.success();
	}

	private String around(Request r) {
		housekeep();
		User d = r.user;
		AccountRoutes.place(d, r);
		Task t = heldBy(d);
		if (t != null) {
			Reservation v = t.reservation;
			User u = v.rider;
			return Xml.doc("ReserveTaxiTask", Xml.tags("taskID", t.id, "status", t.status, "driverID", d.id,
					"driverFirstName", d.firstName, "driverLastName", d.lastName, "driverPhone", d.phone,
					"vehicleType", d.vehicleType, "plateNumber", d.plateNumber, "driverVerfied", d.verified, "riderID", u.id,
					"riderFirstName", u.firstName, "riderLastName", u.lastName, "riderPhone", u.phone)
					+ "<reserveTaxi>" + reservationTags(v) + "</reserveTaxi>");
		}
		StringBuilder sb = new StringBuilder();
		for (Reservation v : openNear(d, d.lastLatitude, d.lastLongitude)) {
			User u = v.rider;
			sb.append("<ReserveTaxi>").append(reservationTags(v)).append(Xml.tags("riderFirstName", u.firstName,
					"riderLastName", u.lastName, "riderPhone", u.phone, "riderPhoto", "", "publishTime", v.publishTime))
					.append("</ReserveTaxi>");
		}
		return Xml.doc("ReserveTaxiList", sb.toString());
	}

	private String grab(BackendServer s, Request r) throws Exception {
		housekeep();
		if (heldBy(r.user) != null) {
			return Xml.error("reservetaxi.driver.order.inprogress");
		}
		Reservation v = reservation(r.get("reserveID"));
		if (v == null || !"0".equals(v.status) || v.rider == r.user) {
			return Xml.error("reservetaxi.accept.order.failed");
		}
		Task t = new Task();
		t.id = String.valueOf(++lastId);
		t.reservation = v;
		t.driver = r.user;
		tasks.add(t);
		v.task = t;
		v.status = "2";
		RealtimeTasks.push(s, v.rider, "RESERVE_TASK_CREATED", "司机已接下您的预约订单");
		return Xml.primaryKey("taskID", t.id);
	}

	private String confirm(Request r) {
		housekeep();
		Task t = task(r.get("taskID"));
		if (t == null || t.driver != r.user) {
			return Xml.error("global.failed");
		}
		if (t.reservation.task != t) {
			return Xml.error("reservetaxi.task.canceled");
		}
		t.status = "1";
		return Xml.success();
	}

	private String report(BackendServer s, Request r, boolean wrongNumber) throws Exception {
		housekeep();
		Task t = task(r.get("taskID"));
		if (t == null || t.driver != r.user || t.reservation.task != t) {
			return Xml.error("global.failed");
		}
		Reservation v = t.reservation;
		if (wrongNumber) {
			v.isWrongNumber = "1";
		} else {
			v.isWrongInfo = "1";
		}
		t.status = "4";
		v.task = null;
		v.status = "4";
		RealtimeTasks.push(s, v.rider, "RESERVE_TASK_CANCELED", wrongNumber ? "司机反映您的电话号码有误，预约已取消" : "司机反映您的预约信息有误，预约已取消");
		return Xml.success();
	}

	private String completedNear(Request r) {
		housekeep();
		Reservation v = reservation(r.get("reserveID"));
		StringBuilder sb = new StringBuilder();
		for (Task t : tasks) {
			Reservation o = t.reservation;
			if (v != null && "2".equals(t.status) && RealtimeTasks.distance(Request.number(v.startLatitude),
					Request.number(v.startLongitude), Request.number(o.startLatitude), Request.number(o.startLongitude)) <= NEAR_COMPLETED) {
				sb.append("<Task>").append(Xml.tags("startLatitude", o.startLatitude, "startLongitude", o.startLongitude,
						"driverFirstName", t.driver.firstName, "driverLastName", t.driver.lastName)).append("</Task>");
			}
		}
		return Xml.doc("CompletedTasks", sb.toString());
	}

	private static String reservationTags(Reservation v) {
		return Xml.tags("reserveID", v.id, "riderID", v.rider.id, "reserveTime", v.reserveTime, "fromAddress", v.fromAddress,
				"toAddress", v.toAddress, "startLongitude", v.startLongitude, "startLatitude", v.startLatitude,
				"endLongitude", v.endLongitude, "endLatitude", v.endLatitude, "intentionPrice", v.intentionPrice,
				"status", v.status, "notes", v.notes, "reserveCommission", RESERVE_COMMISSION);
	}

	/** The rider's reservation that is open or taken. */
	private static Reservation active(User rider) {
		for (Reservation v : reservations) {
			if (v.rider == rider && ("0".equals(v.status) || "2".equals(v.status))) {
				return v;
			}
		}
		return null;
	}

	/** The driver's task that is taken or confirmed. */
	private static Task heldBy(User driver) {
		for (Task t : tasks) {
			if (t.driver == driver && t.reservation.task == t) {
				return t;
			}
		}
		return null;
	}

	static Task task(String id) {
		for (Task t : tasks) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	static Reservation reservation(String id) {
		for (Reservation v : reservations) {
			if (v.id.equals(id)) {
				return v;
			}
		}
		return null;
	}

	/** Past reserve times close reservations: open ones become overdue, confirmed ones finished. */
	static void housekeep() {
		long now = System.currentTimeMillis();
		for (Reservation v : reservations) {
			Date when = time(v.reserveTime);
			if (when == null || when.getTime() > now) {
				continue;
			}
			if ("0".equals(v.status)) {
				v.status = "5";
			} else if ("2".equals(v.status) && v.task != null && "1".equals(v.task.status)) {
				v.status = "3";
				v.task.status = "2";
				v.task = null;
			}
		}
	}

	private static Date time(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String star(User d) {
		return String.valueOf(d.ridesGiven > 0 ? (double) d.totalDriverScore / d.ridesGiven : 0);
	}
}
