// Stand-in for the app's own backend server: rider real-time paths (main/realtime), with cancelTask.do and rateTask.do of both sides.
package symeza.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealtimeRoutes implements Routes {
	public void register(BackendServer s) {
		s.on("showAllAroundDrivers.do", r -> aroundDrivers(s, r));
		s.on("queryCommonAddressesForCity.do", r -> commonAddresses(s, r));
		s.onKey("publishRiderRequirement.do", r -> publish(s, r));
		s.onKey("cancelRiderRequirement.do", r -> cancelRequirement(s, r));
		s.onKey("reDeliveryTask.do", r -> reDelivery(s, r));
		s.onKey("showInprogressTaskInfo.do", r -> riderTask(s, r));
		s.onKey("sendEmergencyEmail.do", r -> sos(s, r));
		s.onKey("showTaskRatePageForRider.do", r -> ratePage(s, r));
		s.onKey("cancelTask.do", r -> cancelTask(s, r));
		s.onKey("rateTask.do", r -> RealtimeTasks.of(s).rate(r.user, r.get("taskID"), r.get("toUserID"), r.get("rateType"),
				(int) Request.number(r.get("score"))));
	}

	/** Taxis near the point; free ones (taking dispatches, no open task) enable the call. Open to signed-out riders. */
	private String aroundDrivers(BackendServer s, Request r) {
		RealtimeTasks store = RealtimeTasks.of(s);
		boolean free = false;
		StringBuilder users = new StringBuilder();
		for (User d : store.taxisNear(s, Request.number(r.get("lastLatitude")), Request.number(r.get("lastLongitude")))) {
			if (d == r.user) {
				continue;
			}
			free |= store.isFree(d);
			users.append("<User>").append(Xml.tags("latitude", d.lastLatitude, "longitude", d.lastLongitude)).append("</User>");
		}
		return Xml.doc("Users", Xml.tags("isHaveFreeDrivers", free, "popularizeAlert", free ? "" : "附近的出租车都在忙，请稍后再试或预约叫车",
				"temporaryDisable", false) + users);
	}

	/** The destinations with known coordinates that riders of the city went to, most frequent first. */
	private String commonAddresses(BackendServer s, Request r) {
		Map<String, RealtimeTasks.Requirement> byName = new LinkedHashMap<String, RealtimeTasks.Requirement>();
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (RealtimeTasks.Requirement q : RealtimeTasks.of(s).requirements.values()) {
			if (q.rider.city.equals(r.get("city")) && q.rider.state.equals(r.get("state")) && q.destination.length() > 0
					&& q.endLatitude != 0 && q.endLongitude != 0) {
				byName.put(q.destination, q);
				count.put(q.destination, count.containsKey(q.destination) ? count.get(q.destination) + 1 : 1);
			}
		}
		List<String> names = new ArrayList<String>(byName.keySet());
		names.sort((a, b) -> count.get(b) - count.get(a));
		StringBuilder sb = new StringBuilder();
		for (String name : names.subList(0, Math.min(10, names.size()))) {
			RealtimeTasks.Requirement q = byName.get(name);
			sb.append("<Address>").append(Xml.tags("addressed", q.id, "address", name, "country", q.rider.country,
					"state", q.rider.state, "city", q.rider.city, "latitude", q.endLatitude, "longitude", q.endLongitude))
					.append("</Address>");
		}
		return Xml.doc("Addresses", sb.toString());
	}

	/** A new requirement replaces the rider's open one and is offered to the free taxis near its start. */
	private String publish(BackendServer s, Request r) throws Exception {
		RealtimeTasks store = RealtimeTasks.of(s);
		User u = r.user;
		double lat = Request.number(r.get("startLatitude"));
		double lng = Request.number(r.get("startLongitude"));
		if ((u.lastLatitude != 0 || u.lastLongitude != 0)
				&& RealtimeTasks.distance(lat, lng, u.lastLatitude, u.lastLongitude) > RealtimeTasks.NEAR) {
			return Xml.error("requirement.startpoint.shifting.too.large");
		}
		if (store.riderTask(u) != null) {
			return Xml.error("global.failed");
		}
		RealtimeTasks.Requirement old = store.openRequirement(u);
		if (old != null) {
			store.cancel(s, old);
		}
		RealtimeTasks.Requirement q = new RealtimeTasks.Requirement();
		q.id = store.newId();
		q.rider = u;
		q.fromAddress = r.get("fromAddress");
		q.destination = r.get("destination");
		q.startLatitude = lat;
		q.startLongitude = lng;
		q.endLatitude = Request.number(r.get("endLatitude"));
		q.endLongitude = Request.number(r.get("endLongitude"));
		q.currency = r.get("currency");
		q.paymentType = r.get("paymentType");
		q.tip = (int) Request.number(r.get("tip"));
		store.requirements.put(q.id, q);
		store.sync(u);
		store.dispatch(s, q);
		return Xml.doc("RiderRequirement", Xml.tags("requirementID", q.id, "commission", RealtimeTasks.COMMISSION));
	}

	private String cancelRequirement(BackendServer s, Request r) throws Exception {
		RealtimeTasks store = RealtimeTasks.of(s);
		RealtimeTasks.Requirement q = store.openRequirement(r.user);
		if (q == null) {
			return Xml.error(store.riderTask(r.user) != null ? "delivery.task.robbed" : "global.failed");
		}
		store.cancel(s, q);
		return Xml.success();
	}

	private String reDelivery(BackendServer s, Request r) throws Exception {
		RealtimeTasks store = RealtimeTasks.of(s);
		RealtimeTasks.Requirement q = store.openRequirement(r.user);
		if (q == null) {
			return Xml.error(store.riderTask(r.user) != null ? "delivery.task.robbed" : "global.failed");
		}
		int notified = store.dispatch(s, q);
		return Xml.doc("RiderRequirement", Xml.tags("requirementID", q.id, "notifiedDrivers", notified));
	}

	/** The rider's open task; once finished, task.finished until the rider has rated. */
	private String riderTask(BackendServer s, Request r) {
		RealtimeTasks store = RealtimeTasks.of(s);
		RealtimeTasks.Task t = store.riderTask(r.user);
		if (t == null) {
			return Xml.error("global.failed");
		}
		if ("5".equals(t.status)) {
			return Xml.message("success", "task.finished");
		}
		return store.rideTaskForRider(t);
	}

	/** Logs the emergency mail to the rider's addresses: task, driver, plate and the driver's position. */
	private String sos(BackendServer s, Request r) {
		RealtimeTasks.Task t = RealtimeTasks.of(s).riderTask(r.user);
		System.out.println("BackendServer: SOS mail to " + r.user.emergencyEmail1 + " " + r.user.emergencyEmail2 + ": rider "
				+ r.user.id + (t == null ? " without a task" : " in task " + t.id + " with driver " + t.driver.id + " plate "
				+ t.driver.plateNumber + " at " + t.driver.lastLatitude + "," + t.driver.lastLongitude));
		return Xml.success();
	}

	private String ratePage(BackendServer s, Request r) {
		RealtimeTasks store = RealtimeTasks.of(s);
		RealtimeTasks.Task t = store.tasks.get(r.get("taskID"));
		if (t == null || t.rider != r.user) {
			return Xml.error("global.failed");
		}
		return store.checkout(t);
	}

	/** Either side cancels its open task; the rider cannot once on board. The other side is told. */
	private String cancelTask(BackendServer s, Request r) throws Exception {
		RealtimeTasks store = RealtimeTasks.of(s);
		RealtimeTasks.Task t = store.riderTask(r.user);
		boolean byRider = t != null;
		if (t == null) {
			t = store.driverTask(r.user);
		}
		if (t == null || "5".equals(t.status)) {
			return Xml.error("global.failed");
		}
		if (byRider && "1".equals(t.status)) {
			return Xml.error("task.cancel.failed");
		}
		t.status = "4";
		t.isErrorTask = r.get("isErrorTask");
		store.sync(t);
		if (byRider) {
			RealtimeTasks.push(s, t.driver, "TASK_CANCELED", "乘客已取消订单");
		} else {
			RealtimeTasks.push(s, t.rider, "TASK_CANCELED", "司机已取消订单");
		}
		return Xml.success();
	}
}
