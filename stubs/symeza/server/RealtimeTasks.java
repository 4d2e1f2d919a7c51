// Stand-in for the app's own backend server: the shared real-time taxi state (rider requirements, dispatch offers, ride tasks, star ratings) of RealtimeRoutes and TaxiRoutes.
package symeza.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * For TaxiRoutes (driver side), all under the server lock like every handler:
 * - RealtimeTasks.of(s) is the store of a server.
 * - offers.get(deliveryTaskID) is a dispatch offer; offer.requirement.canceled, offer.requirement.task != null
 *   (taken by another driver) and offer.state ("" pending, accepted, denied, robbed, canceled) tell its fate.
 *   accept(s, offer) gives the requirement to the offer's driver: a new task with status 0, the other offers
 *   robbed with DELIVERY_TASK_ROBBED pushed to their drivers, DELIVERY_TASK_ACCEPTED pushed to the rider.
 * - driverTask(u) / riderTask(u) is the user's open task. After changing task.status ("0" on the way,
 *   "1" rider on board, "5" finished, "4" cancelled) or other task fields, call sync(task) so that sign-in
 *   reports it; push(s, user, type, msg, name, value...) sends the socket item of that change.
 * - rideTaskForDriver(t) (RT-D), rideTaskForRider(t) (RT-R) and checkout(t) (CHK) are the documents of
 *   util/RealTimeTaskParseUtil.
 * - accepting(u) / setAccepting(u, on) is the driver's "accept dispatches" switch; isFree(u) also needs no open task.
 * - cancelTask.do and rateTask.do serve both sides and are registered by RealtimeRoutes: do not register them again.
 */
public class RealtimeTasks {
	/** metres around a point within which taxis are listed and offered a requirement */
	public static final double NEAR = 5000;
	/** platform fee of one real-time task, yuan: shown to the rider, charged to the driver */
	public static final int COMMISSION = 1;

	public static class Requirement {
		public String id;
		public User rider;
		public String fromAddress, destination, currency, paymentType;
		public double startLatitude, startLongitude, endLatitude, endLongitude;
		public int tip;
		public boolean canceled;
		/** the task made when a driver accepted, or null */
		public Task task;
		public final List<Offer> offers = new ArrayList<Offer>();
	}

	public static class Offer {
		public String id;
		public Requirement requirement;
		public User driver;
		/** "" pending, then accepted, denied, robbed or canceled */
		public String state = "";
	}

	public static class Task {
		public String id;
		public Requirement requirement;
		public User rider, driver;
		public String status = "0";
		public String taskType = "1";
		public String arriveStartPointTime = "";
		public String completionTime = "";
		public String isErrorTask = "";
		public double finalPrice;
		public int tip;
		public boolean riderRated, driverRated;
	}

	private static final Map<BackendServer, RealtimeTasks> STORES = new WeakHashMap<BackendServer, RealtimeTasks>();

	public final Map<String, Requirement> requirements = new LinkedHashMap<String, Requirement>();
	public final Map<String, Offer> offers = new HashMap<String, Offer>();
	public final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
	private final Set<String> notAccepting = new HashSet<String>();
	/** user id to {sum of stars, number of ratings} */
	private final Map<String, int[]> driverStars = new HashMap<String, int[]>();
	private final Map<String, int[]> riderStars = new HashMap<String, int[]>();
	private int lastId = 1000;

	public static synchronized RealtimeTasks of(BackendServer s) {
		RealtimeTasks t = STORES.get(s);
		if (t == null) {
			t = new RealtimeTasks();
			STORES.put(s, t);
		}
		return t;
	}

	public String newId() {
		return String.valueOf(++lastId);
	}

	/** The rider's requirement that no driver has taken and that is not cancelled, or null. */
	public Requirement openRequirement(User rider) {
		Requirement open = null;
		for (Requirement q : requirements.values()) {
			if (q.rider == rider && !q.canceled && q.task == null) {
				open = q;
			}
		}
		return open;
	}

	/** The rider's latest task that is neither cancelled nor rated by the rider, or null. */
	public Task riderTask(User u) {
		Task open = null;
		for (Task t : tasks.values()) {
			if (t.rider == u && !"4".equals(t.status) && !t.riderRated) {
				open = t;
			}
		}
		return open;
	}

	/** The driver's latest task that is neither cancelled nor rated by the driver, or null. */
	public Task driverTask(User u) {
		Task open = null;
		for (Task t : tasks.values()) {
			if (t.driver == u && !"4".equals(t.status) && !t.driverRated) {
				open = t;
			}
		}
		return open;
	}

	public boolean accepting(User driver) {
		return !notAccepting.contains(driver.id);
	}

	public void setAccepting(User driver, boolean on) {
		if (on) {
			notAccepting.remove(driver.id);
		} else {
			notAccepting.add(driver.id);
		}
	}

	/** Taxi drivers (vehicle type 7) signed in, with a known position within NEAR metres of the point. */
	public List<User> taxisNear(BackendServer s, double latitude, double longitude) {
		List<User> list = new ArrayList<User>();
		for (User u : s.users.all()) {
			if ("7".equals(u.vehicleType) && u.key != null && (u.lastLatitude != 0 || u.lastLongitude != 0)
					&& distance(latitude, longitude, u.lastLatitude, u.lastLongitude) <= NEAR) {
				list.add(u);
			}
		}
		return list;
	}

	/** A taxi driver that takes dispatches and has no open task. */
	public boolean isFree(User driver) {
		return accepting(driver) && driverTask(driver) == null;
	}

	/** Offers the requirement to the free taxis near its start (again to those that have not refused it); the number notified. */
	public int dispatch(BackendServer s, Requirement q) throws Exception {
		int notified = 0;
		for (User d : taxisNear(s, q.startLatitude, q.startLongitude)) {
			if (d == q.rider || !isFree(d)) {
				continue;
			}
			Offer o = null;
			for (Offer old : q.offers) {
				if (old.driver == d) {
					o = old;
				}
			}
			if (o != null && !"".equals(o.state)) {
				continue;
			}
			if (o == null) {
				o = new Offer();
				o.id = newId();
				o.requirement = q;
				o.driver = d;
				q.offers.add(o);
				offers.put(o.id, o);
			}
			JSONObject item = new JSONObject().put("type", "NEW_DELIVERY_TASK").put("deliveryTaskID", o.id)
					.put("requirementID", q.id).put("amount", String.valueOf(estimatedFare(q))).put("tip", String.valueOf(q.tip))
					.put("currency", q.currency).put("fromAddress", q.fromAddress).put("toAddress", q.destination)
					.put("latitude", String.valueOf(q.startLatitude)).put("longitude", String.valueOf(q.startLongitude))
					.put("commission", String.valueOf(COMMISSION)).put("avgRiderStar", avgRiderStar(q.rider))
					.put("callTaxiRate", String.valueOf(callTaxiRate(q.rider)));
			s.push(d.key, "push", new JSONArray().put(item).toString());
			notified++;
		}
		return notified;
	}

	/** The meter fare of the straight line from start to end: 8 yuan up to 3 km, then 2 yuan a km; 0 when the end is unknown. */
	static long estimatedFare(Requirement q) {
		if (q.endLatitude == 0 && q.endLongitude == 0) {
			return 0;
		}
		double km = distance(q.startLatitude, q.startLongitude, q.endLatitude, q.endLongitude) / 1000;
		return Math.round(km <= 3 ? 8 : 8 + (km - 3) * 2);
	}

	/** Share of the rider's requirements that a driver took, 0 to 1. */
	double callTaxiRate(User rider) {
		int all = 0;
		int taken = 0;
		for (Requirement q : requirements.values()) {
			if (q.rider == rider) {
				all++;
				if (q.task != null) {
					taken++;
				}
			}
		}
		return all == 0 ? 0 : (double) taken / all;
	}

	/** Gives the offer's requirement to its driver; see the comment at the top. */
	public Task accept(BackendServer s, Offer o) throws Exception {
		Requirement q = o.requirement;
		Task t = new Task();
		t.id = newId();
		t.requirement = q;
		t.rider = q.rider;
		t.driver = o.driver;
		t.tip = q.tip;
		tasks.put(t.id, t);
		q.task = t;
		o.state = "accepted";
		for (Offer other : q.offers) {
			if (other != o && "".equals(other.state)) {
				other.state = "robbed";
				push(s, other.driver, "DELIVERY_TASK_ROBBED", "该订单已被其他司机抢走", "associateID", q.id);
			}
		}
		push(s, q.rider, "DELIVERY_TASK_ACCEPTED", "司机已接单，正在赶来");
		sync(t);
		return t;
	}

	/** The rider withdraws an open requirement: pending offers are cancelled and their drivers told. */
	public void cancel(BackendServer s, Requirement q) throws Exception {
		q.canceled = true;
		for (Offer o : q.offers) {
			if ("".equals(o.state)) {
				o.state = "canceled";
				push(s, o.driver, "DELIVERY_TASK_ROBBED", "乘客已取消叫车", "associateID", q.id);
			}
		}
		sync(q.rider);
	}

	/** Sign-in reports the open task and requirement of the user. */
	public void sync(User u) {
		Task t = riderTask(u);
		if (t == null) {
			t = driverTask(u);
		}
		u.taskID = t == null ? "" : t.id;
		u.taskStatus = t == null ? "" : t.status;
		u.taskType = t == null ? "" : t.taskType;
		Requirement q = openRequirement(u);
		u.requirementID = q == null ? "" : q.id;
	}

	public void sync(Task t) {
		sync(t.rider);
		sync(t.driver);
	}

	/** rateTask.do: rateType 2 the rider rates the driver, 1 the driver rates the rider; once per task and rater. */
	public String rate(User rater, String taskID, String toUserID, String rateType, int score) {
		Task t = tasks.get(taskID);
		if (t == null || score < 1 || score > 5) {
			return Xml.error("global.failed");
		}
		boolean byRider = "2".equals(rateType);
		if (byRider ? t.rider != rater || !t.driver.id.equals(toUserID) : !"1".equals(rateType) || t.driver != rater || !t.rider.id.equals(toUserID)) {
			return Xml.error("global.failed");
		}
		if (byRider ? t.riderRated : t.driverRated) {
			return Xml.error("global.duplicate.submission");
		}
		Map<String, int[]> stars = byRider ? driverStars : riderStars;
		int[] sum = stars.get(toUserID);
		if (sum == null) {
			sum = new int[2];
			stars.put(toUserID, sum);
		}
		sum[0] += score;
		sum[1]++;
		if (byRider) {
			t.riderRated = true;
		} else {
			t.driverRated = true;
		}
		sync(rater);
		return Xml.success();
	}

	public String avgDriverStar(User u) {
		return average(driverStars.get(u.id));
	}

	public String avgRiderStar(User u) {
		return average(riderStars.get(u.id));
	}

	private static String average(int[] sum) {
		return sum == null ? "0" : String.format(Locale.US, "%.1f", (double) sum[0] / sum[1]);
	}

	/** RT-D: the driver's view of a task. */
	public String rideTaskForDriver(Task t) {
		Requirement q = t.requirement;
		return Xml.doc("RideTask", Xml.tags("taskID", t.id, "taskType", t.taskType, "status", t.status,
				"riderFirstName", t.rider.firstName, "riderLastName", t.rider.lastName, "riderPhone", t.rider.phone,
				"paymentType", q.paymentType, "fromAddress", q.fromAddress, "destination", q.destination,
				"startLatitude", q.startLatitude, "startLongitude", q.startLongitude, "endLatitude", q.endLatitude,
				"endLongitude", q.endLongitude, "arriveStartPointTime", t.arriveStartPointTime, "commission", COMMISSION));
	}

	/** RT-R: the rider's view of a task, with the driver's latest position. */
	public String rideTaskForRider(Task t) {
		Requirement q = t.requirement;
		return Xml.doc("RideTask", Xml.tags("taskID", t.id, "status", t.status, "fromAddress", q.fromAddress,
				"destination", q.destination, "startLatitude", q.startLatitude, "startLongitude", q.startLongitude,
				"endLatitude", q.endLatitude, "endLongitude", q.endLongitude, "commission", COMMISSION,
				"plateNumber", t.driver.plateNumber, "driverID", t.driver.id, "firstName", t.driver.firstName, "lastName", t.driver.lastName,
				"phone", t.driver.phone, "photo", "", "avgDriverStar", avgDriverStar(t.driver),
				"latitude", t.driver.lastLatitude, "longitude", t.driver.lastLongitude));
	}

	/** CHK: the checkout and rating record of a task; the names are the driver's. */
	public String checkout(Task t) {
		return Xml.doc("Task", Xml.tags("taskID", t.id, "finalPrice", t.finalPrice, "tip", t.tip,
				"currency", t.requirement.currency, "riderID", t.rider.id, "driverID", t.driver.id,
				"firstName", t.driver.firstName, "lastName", t.driver.lastName, "phone", t.driver.phone, "photo", "",
				"plateNumber", t.driver.plateNumber, "avgDriverStar", avgDriverStar(t.driver), "completionTime", t.completionTime,
				"commission", COMMISSION));
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Sends the user's app one socket item {type, msg, name: value ...}; false when it is not connected. */
	public static boolean push(BackendServer s, User to, String type, String msg, String... extra) throws Exception {
		JSONObject item = new JSONObject().put("type", type).put("msg", msg);
		for (int i = 0; i + 1 < extra.length; i += 2) {
			item.put(extra[i], extra[i + 1]);
		}
		return s.push(to.key, "push", new JSONArray().put(item).toString());
	}

	/** Metres between two points. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
