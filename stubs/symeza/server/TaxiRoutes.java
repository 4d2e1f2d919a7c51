// Stand-in for the app's own backend server: taxi driver paths (main/taxi, taxtautowork); the real-time state is RealtimeTasks.
package symeza.server;

import java.util.HashMap;
import java.util.Map;

public class TaxiRoutes implements Routes {
	/** reports of abnormal tasks: task id to {signType, reportType, notes} */
	private final Map<String, String[]> reports = new HashMap<String, String[]>();

	public void register(BackendServer s) {
		reports.clear();
		s.onKey("showDeliveryTaskHome.do", r -> home(s, r));
		s.onKey("changeAcceptDeliveryTaskStatus.do", r -> setAccepting(s, r));
		s.onKey("showInprogressTaskInfoForDriver.do", r -> currentTask(s, r));
		s.onKey("acceptDeliveryTask.do", r -> grab(s, r));
		s.onKey("denyDeliveryTask.do", r -> refuse(s, r));
		s.onKey("arrivedStartPoint.do", r -> arrived(s, r));
		s.onKey("startTask.do", r -> riderOnBoard(s, r));
		s.onKey("resumeWaitingRider.do", r -> riderNotOnBoard(s, r));
		s.onKey("addRideTaskReportForRealTime.do", r -> report(s, r));
		s.onKey("endTask.do", r -> end(s, r));
		s.onKey("showReceiveFareInfo.do", r -> fareInfo(s, r));
		s.onKey("receiveFareForCash.do", r -> cash(s, r));
		s.onKey("showTaskRatePageForDriver.do", r -> ratePage(s, r));
		s.onKey("doAlipay.do", r -> {
			System.out.println("BackendServer: Alipay button of driver " + r.user.id);
			return Xml.success();
		});
		s.on("showTaxiCommuterInfo.do", r -> workHours(s, r));
		s.onKey("updateUserLocationForTaxi.do", r -> {
			AccountRoutes.place(r.user, r);
			return Xml.success();
		});
	}

	/** Offer counters, revenue of finished tasks, the dispatch switch and the badges of events and reservations near the driver. */
	private String home(BackendServer s, Request r) {
		RealtimeTasks store = RealtimeTasks.of(s);
		User u = r.user;
		int all = 0, accepted = 0, denied = 0, lost = 0;
		for (RealtimeTasks.Offer o : store.offers.values()) {
			if (o.driver == u) {
				all++;
				accepted += "accepted".equals(o.state) ? 1 : 0;
				denied += "denied".equals(o.state) ? 1 : 0;
				lost += "robbed".equals(o.state) ? 1 : 0;
			}
		}
		String now = RealtimeTasks.now();
		double today = 0, month = 0;
		for (RealtimeTasks.Task t : store.tasks.values()) {
			if (t.driver == u && "5".equals(t.status)) {
				if (t.completionTime.startsWith(now.substring(0, 7))) {
					month += t.finalPrice + t.tip;
				}
				if (t.completionTime.startsWith(now.substring(0, 10))) {
					today += t.finalPrice + t.tip;
				}
			}
		}
		String accepting = store.accepting(u) ? "1" : "0";
		return Xml.doc("DeliveryTaskInfo", Xml.tags("acceptDeliveryTaskRate", all == 0 ? 1 : (double) accepted / all,
				"acceptTaskTimes", accepted, "denyTaskTimes", denied, "loseTaskTimes", lost,
				"isAcceptDeliveryTask", accepting, "onDutyStatus", accepting, "monthRevenue", month, "todayRevenue", today,
				"temporaryDisable", false, "events", EventRoutes.activeNear(u.lastLatitude, u.lastLongitude).size(),
				"reserveTaxiNum", OrderRoutes.openNear(u, u.lastLatitude, u.lastLongitude).size()));
	}

	private String setAccepting(BackendServer s, Request r) {
		String on = r.get("isAcceptDeliveryTask");
		if (!"1".equals(on) && !"0".equals(on)) {
			return Xml.error("global.failed");
		}
		RealtimeTasks.of(s).setAccepting(r.user, "1".equals(on));
		return Xml.success();
	}

	/** The driver's open task that is not finished yet. */
	private static RealtimeTasks.Task running(BackendServer s, User driver) {
		RealtimeTasks.Task t = RealtimeTasks.of(s).driverTask(driver);
		return t == null || "5".equals(t.status) ? null : t;
	}

	private String currentTask(BackendServer s, Request r) {
		RealtimeTasks.Task t = running(s, r.user);
		return t == null ? Xml.error("global.failed") : RealtimeTasks.of(s).rideTaskForDriver(t);
	}

	/** The first driver to accept gets the requirement and pays the commission. */
	private String grab(BackendServer s, Request r) throws Exception {
		RealtimeTasks store = RealtimeTasks.of(s);
		RealtimeTasks.Offer o = store.offers.get(r.get("deliveryTaskID"));
		if (o == null || o.driver != r.user) {
			return Xml.error("global.failed");
		}
		if (o.requirement.canceled) {
			return Xml.error("task.riderrequirement.canceled");
		}
		if (o.requirement.task != null || !"".equals(o.state)) {
			return Xml.error("delivery.task.robbed");
		}
		if (store.driverTask(r.user) != null) {
			return Xml.error("global.failed");
		}
		if (r.user.accountBalance < RealtimeTasks.COMMISSION) {
			return Xml.error("global.account.balance.lack");
		}
		r.user.accountBalance -= RealtimeTasks.COMMISSION;
		return store.rideTaskForDriver(store.accept(s, o));
	}

	private String refuse(BackendServer s, Request r) {
		RealtimeTasks.Offer o = RealtimeTasks.of(s).offers.get(r.get("deliveryTaskID"));
		if (o == null || o.driver != r.user) {
			return Xml.error("global.failed");
		}
		if ("".equals(o.state)) {
			o.state = "denied";
		}
		return Xml.success();
	}

	private String arrived(BackendServer s, Request r) throws Exception {
		RealtimeTasks.Task t = running(s, r.user);
		if (t == null || !"0".equals(t.status)) {
			return Xml.error("global.failed");
		}
		t.arriveStartPointTime = RealtimeTasks.now();
		RealtimeTasks.push(s, t.rider, "TASK_ARRIVED_START_POINT", "司机已到达上车地点");
		return Xml.success();
	}

	private String riderOnBoard(BackendServer s, Request r) throws Exception {
		RealtimeTasks store = RealtimeTasks.of(s);
		RealtimeTasks.Task t = running(s, r.user);
		if (t == null || !t.id.equals(r.get("taskID"))) {
			return Xml.error("global.failed");
		}
		if ("1".equals(t.status)) {
			return Xml.error("global.duplicate.submission");
		}
		t.status = "1";
		store.sync(t);
		RealtimeTasks.push(s, t.rider, "TASK_STARTED", "您已上车");
		return store.rideTaskForDriver(t);
	}

	private String riderNotOnBoard(BackendServer s, Request r) throws Exception {
		RealtimeTasks.Task t = running(s, r.user);
		if (t == null || !"1".equals(t.status)) {
			return Xml.error("global.failed");
		}
		t.status = "0";
		RealtimeTasks.of(s).sync(t);
		RealtimeTasks.push(s, t.rider, "TASK_RESUME_WAITING_RIDER", "司机正在等您上车");
		return Xml.success();
	}

	/** Keeps the report and closes the reporter's task; the other side is told. */
	private String report(BackendServer s, Request r) throws Exception {
		RealtimeTasks store = RealtimeTasks.of(s);
		boolean byDriver = "2".equals(r.get("signType"));
		RealtimeTasks.Task t = byDriver ? running(s, r.user) : store.riderTask(r.user);
		if (t == null || "5".equals(t.status)) {
			return Xml.error("global.failed");
		}
		reports.put(t.id, new String[] { r.get("signType"), r.get("reportType"), r.get("notes") });
		t.status = "4";
		store.sync(t);
		RealtimeTasks.push(s, byDriver ? t.rider : t.driver, "TASK_CANCELED", byDriver ? "司机已取消订单" : "乘客已取消订单");
		return Xml.success();
	}

	/** The rider got off: the task is finished (status 5) and the rider is asked to rate. */
	private String end(BackendServer s, Request r) throws Exception {
		RealtimeTasks store = RealtimeTasks.of(s);
		RealtimeTasks.Task t = store.driverTask(r.user);
		if (t == null) {
			return Xml.error("global.failed");
		}
		if ("5".equals(t.status)) {
			return Xml.error("global.duplicate.submission");
		}
		if (!"1".equals(t.status)) {
			return Xml.error("global.system.error");
		}
		finish(s, t);
		return store.checkout(t);
	}

	private static void finish(BackendServer s, RealtimeTasks.Task t) throws Exception {
		t.status = "5";
		t.completionTime = RealtimeTasks.now();
		RealtimeTasks.of(s).sync(t);
		RealtimeTasks.push(s, t.rider, "TASK_FINISHED", "行程已结束，请评价司机", "associateID", t.id);
	}

	private String fareInfo(BackendServer s, Request r) {
		RealtimeTasks.Task t = RealtimeTasks.of(s).driverTask(r.user);
		return t == null ? Xml.error("global.failed") : RealtimeTasks.of(s).checkout(t);
	}

	/** The meter fare and tip paid in cash; a fare is taken once. */
	private String cash(BackendServer s, Request r) throws Exception {
		RealtimeTasks store = RealtimeTasks.of(s);
		RealtimeTasks.Task t = store.driverTask(r.user);
		if (t == null || "0".equals(t.status)) {
			return Xml.error("global.failed");
		}
		if (t.finalPrice > 0) {
			return Xml.error("global.duplicate.submission");
		}
		t.finalPrice = Request.number(r.get("finalPrice"));
		t.tip = (int) Request.number(r.get("tip"));
		if (!"5".equals(t.status)) {
			finish(s, t);
		}
		return "1".equals(t.taskType) ? store.checkout(t) : Xml.success();
	}

	private String ratePage(BackendServer s, Request r) {
		RealtimeTasks.Task t = RealtimeTasks.of(s).tasks.get(r.get("taskID"));
		return t == null || t.driver != r.user ? Xml.error("global.failed") : RealtimeTasks.of(s).checkout(t);
	}

	/** Work hours of auto-work from the taxi's work type: 1 day shift, 2 night shift, 3 all day. */
	private String workHours(BackendServer s, Request r) {
		User u = AccountRoutes.byName(s, r.get("emailAddress"));
		boolean taxi = u != null && "7".equals(u.vehicleType);
		String type = u == null ? "" : u.workType;
		String start = "1".equals(type) ? "07:00" : "2".equals(type) ? "19:00" : "3".equals(type) ? "00:00" : "";
		String end = "1".equals(type) ? "19:00" : "2".equals(type) ? "07:00" : "3".equals(type) ? "23:59" : "";
		return Xml.doc("Taxi", Xml.tags("verified", taxi && ("1".equals(u.verified) || "true".equals(u.verified)),
				"startTime", start, "endTime", end, "isTaxi", taxi));
	}
}
