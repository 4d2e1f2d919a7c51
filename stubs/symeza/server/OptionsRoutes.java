// Stand-in for the app's own backend server: More screen paths (main/options).
package symeza.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Handlers registered on a BackendServer under request path keys cover balance, recharge cards,
 * password and phone changes, payment, vehicle and approval data, and trip history, mostly
 * answering in XML built by Xml. Most handlers read request parameters and change fields of r.user
 * in memory. The static card table is read and filled under the class lock, while phone codes,
 * remarks and complaints sit in plain maps. A phone change needs
 * createPhoneVerifyCodeForChangePhone.do first: the six-digit code is kept per user id for CODE_MS
 * and removed once verifyPhoneForChangePhone.do presents the matching phone and an unexpired code.
 * Remarks and complaints are stored under an optional "r" prefix plus task id, "/" and signType,
 * and the detail handlers read them back with keys of the same shape.
 */
public class OptionsRoutes implements Routes {
	/** an SMS code is good this long */
	static final long CODE_MS = 10 * 60 * 1000L;

	/** recharge cards: number to {password, value, used} */
	private static final Map<String, Object[]> cards = new HashMap<String, Object[]>();
	/** phone change codes: user id to {new phone, code, time} */
	private final Map<String, Object[]> codes = new HashMap<String, Object[]>();
	/** task remarks and complaints, by task id ("r" before a reservation task's) and side ("1" rider, "2" driver) */
	private final Map<String, List<String>> remarks = new HashMap<String, List<String>>();
	private final Map<String, String> reports = new HashMap<String, String>();
	/** the notes of each complaint, under its key in reports */
	public static final Map<String, String> reportNotes = new HashMap<String, String>();
	private final List<String[]> feedbacks = new ArrayList<String[]>();
	private final Random random = new Random();

	/** Puts a recharge card (plain number and password) in the table of cards that rechargeByCard.do accepts. */
	public static synchronized void addCard(String number, String password, double value) {
		cards.put(number, new Object[] { password, value, false });
	}

	public void register(BackendServer s) {
		s.onKey("showUserAccountBalance.do", r -> Xml.doc("User", Xml.tag("accountBalance", r.user.accountBalance)));
		s.onKey("rechargeByCard.do", r -> recharge(r));
		s.onKey("queryDriverBillInfo.do", r -> bill(r));
		s.onKey("changePassword.do", r -> changePassword(r));
		s.onKey("createPhoneVerifyCodeForChangePhone.do", r -> sendCode(s, r));
		s.onKey("verifyPhoneForChangePhone.do", r -> changePhone(s, r));
		s.onKey("showAlipayAccountInfo.do", r -> Xml.doc("Alipay", Xml.tags("userID", r.user.id,
				"alipayAccount", r.user.alipayAccount, "alipayAccountName", r.user.alipayAccountName)));
		s.onKey("updateAlipayAccount.do", r -> {
			if (r.get("alipayAccount").length() == 0) {
				return Xml.error("global.failed");
			}
			r.user.alipayAccount = r.get("alipayAccount");
			r.user.alipayAccountName = r.get("alipayAccountName");
			return Xml.success();
		});
		s.onKey("deleteAlipayAccount.do", r -> {
			r.user.alipayAccount = "";
			r.user.alipayAccountName = "";
			return Xml.success();
		});
		s.onKey("saveEmergencyEmail.do", r -> {
			if (r.get("emergencyEmail1").length() == 0 && r.get("emergencyEmail2").length() == 0) {
				return Xml.error("global.failed");
			}
			r.user.emergencyEmail1 = r.get("emergencyEmail1");
			r.user.emergencyEmail2 = r.get("emergencyEmail2");
			return Xml.success();
		});
		s.onKey("saveUserReferral.do", r -> referral(s, r));
		s.onKey("feedbackProblem.do", r -> {
			if (r.get("feedbackContent").length() == 0) {
				return Xml.error("global.failed");
			}
			feedbacks.add(new String[] { r.user.id, RealtimeTasks.now(), r.get("feedbackContent") });
			return Xml.success();
		});
		s.onKey("saveWeiboAccessToken.do", r -> {
			r.user.weiboToken = r.get("accessTokenStr");
			r.user.weiboExpiresIn = r.get("expires_in");
			r.user.weiboExpireDate = r.get("weiboTokenExpireDate");
			r.user.weiboUserID = r.get("weiboUserID");
			r.user.syncStatus = "1";
			return Xml.success();
		});
		s.onKey("changeWeiboSyncStatus.do", r -> {
			if (r.user.weiboToken.length() == 0) {
				return Xml.error("global.failed");
			}
			r.user.syncStatus = "1".equals(r.get("syncStatus")) ? "1" : "0";
			return Xml.success();
		});
		s.onKey("removeWeiboAccessToken.do", r -> {
			r.user.weiboToken = "";
			r.user.weiboExpiresIn = "0";
			r.user.weiboExpireDate = "";
			r.user.weiboUserID = "";
			r.user.syncStatus = "";
			return Xml.success();
		});
		s.onKey("changeSyncContacts.do", r -> {
			r.user.syncContacts = "1".equals(r.get("syncStatus")) ? "1" : "0";
			return Xml.success();
		});
		// the app sends the value it holds before the switch
		s.onKey("saveOperatingVehicleStatus.do", r -> {
			r.user.isOperatingVehicle = r.get("isOperatingVehicle");
			return Xml.success();
		});
		s.onKey("updateVehicleInfo.do", r -> {
			if (r.get("vehicleType").length() == 0) {
				return Xml.error("global.failed");
			}
			r.user.vehicleType = r.get("vehicleType");
			r.user.vehicleMake = r.get("vehicleMake");
			r.user.plateNumber = r.get("plateNumber");
			r.user.vehicleColor = r.get("vehicleColor");
			r.user.isOperatingVehicle = r.get("isOperatingVehicle");
			return Xml.success();
		});
		s.onKey("deleteVehicleInfo.do", r -> {
			r.user.vehicleType = "0";
			r.user.vehicleMake = "";
			r.user.plateNumber = "";
			r.user.vehicleColor = "";
			r.user.isOperatingVehicle = "0";
			r.user.verified = "0";
			r.user.approveStatus = "";
			return Xml.success();
		});
		s.onKey("saveTaxiWorkType.do", r -> {
			if (!r.get("workType").matches("[123]")) {
				return Xml.error("global.failed");
			}
			r.user.workType = r.get("workType");
			return Xml.success();
		});
		s.onKey("showTaxiApproveInfo.do", r -> Xml.doc("TaxiApprove", Xml.tags("status", r.user.approveStatus,
				"realName", r.user.approveName, "plateNumber", r.user.plateNumber)));
		s.onKey("saveTaxiApprove.do", r -> approve(r));
		s.onKey("showMyHistoryHome.do", r -> historyHome(s, r));
		s.onKey("queryMyRideTaskHistoryList.do", r -> rideHistory(s, r));
		s.onKey("showTaskDetailForDriver.do", r -> rideDetail(s, r, true));
		s.onKey("showTaskDetailForRider.do", r -> rideDetail(s, r, false));
		s.onKey("addRideTaskRemark.do", r -> remark(mine(RealtimeTasks.of(s).tasks.get(r.get("taskID")), r), "", r));
		s.onKey("addRideTaskReport.do", r -> report(mine(RealtimeTasks.of(s).tasks.get(r.get("taskID")), r), "", r,
				"task.report.reduplicate"));
		s.onKey("queryMyReserveTaxiHistoryList.do", r -> reserveHistory(r));
		s.onKey("showReserveTaxiTaskDetail.do", r -> reserveTaskDetail(r));
		s.onKey("showReserveTaxiDetail.do", r -> reserveDetail(r));
		s.onKey("addReserveTaxiTaskRemark.do", r -> remark(mine(OrderRoutes.task(r.get("taskID")), r), "r", r));
		s.onKey("addReserveTaxiTaskReport.do", r -> report(mine(OrderRoutes.task(r.get("taskID")), r), "r", r,
				"reservetaxi.task.report.reduplicate"));
	}

	private String recharge(Request r) {
		Object[] card;
		synchronized (OptionsRoutes.class) {
			card = cards.get(AccountRoutes.decrypt(r.get("cardNumber")));
		}
		if (card == null) {
			return Xml.error("recharge.cardnumber.error");
		}
		if (!card[0].equals(AccountRoutes.decrypt(r.get("cardPassword")))) {
			return Xml.error("recharge.cardpassword.error");
		}
		if ((Boolean) card[2]) {
			return Xml.error("rechargecard.recharge.reduplicate");
		}
		card[2] = true;
		r.user.accountBalance += (Double) card[1];
		return Xml.success();
	}

	private String bill(Request r) {
		r.contentType = "text/html; charset=UTF-8";
		return "<html><head><meta charset=\"UTF-8\"></head><body><p>" + Xml.escape(r.user.firstName + r.user.lastName)
				+ "</p><p>" + r.user.accountBalance + "</p></body></html>";
	}

	private String changePassword(Request r) {
		if (AccountRoutes.decrypt(r.get("password")).length() == 0) {
			return Xml.error("global.failed");
		}
		if (!r.user.password.equals(AccountRoutes.decrypt(r.get("oldPassword")))) {
			return Xml.error("user.oldpassword.incorrect");
		}
		r.user.password = AccountRoutes.decrypt(r.get("password"));
		return Xml.success();
	}

	private String sendCode(BackendServer s, Request r) {
		String phone = AccountRoutes.decrypt(r.get("phone"));
		if (phone.length() == 0) {
			return Xml.error("login.signIn.nophone");
		}
		User other = s.users.byName(phone);
		if (other != null || phone.equals(r.user.phone)) {
			return Xml.error("register.duplicateexp.phone");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(r.user.id, new Object[] { phone, code, System.currentTimeMillis() });
		AccountRoutes.sms.put(phone, "您的验证码是" + code + "，10分钟内有效。");
		return Xml.success();
	}

	private String changePhone(BackendServer s, Request r) {
		Object[] c = codes.get(r.user.id);
		if (c == null || !c[0].equals(AccountRoutes.decrypt(r.get("phone"))) || !c[1].equals(r.get("phoneVerifyCode"))) {
			return Xml.error("phone.verifycode.unmatched");
		}
		if (System.currentTimeMillis() - (Long) c[2] > CODE_MS) {
			return Xml.error("phone.verifycode.expired");
		}
		codes.remove(r.user.id);
		return s.users.rename(r.user, (String) c[0]) ? Xml.success() : Xml.error("register.duplicateexp.phone");
	}

	private String referral(BackendServer s, Request r) {
		if (r.user.referral.length() > 0) {
			return Xml.error("global.failed");
		}
		for (User u : s.users.all()) {
			if (u != r.user && r.get("referral").equals(u.phone)) {
				r.user.referral = r.get("referral");
				return Xml.success();
			}
		}
		return Xml.error("referral.not.exist");
	}

	/** Approved at once when the plate is that of the user's operating vehicle (type 7). */
	private String approve(Request r) {
		if (r.get("realName").length() == 0 || r.get("plateNumber").length() == 0) {
			return Xml.error("global.failed");
		}
		r.user.approveName = r.get("realName");
		if ("7".equals(r.user.vehicleType) && r.get("plateNumber").equalsIgnoreCase(r.user.plateNumber)) {
			r.user.approveStatus = "2";
			r.user.verified = "1";
		} else {
			r.user.approveStatus = "3";
		}
		return Xml.success();
	}

	private String historyHome(BackendServer s, Request r) {
		OrderRoutes.housekeep();
		RealtimeTasks rt = RealtimeTasks.of(s);
		int asDriver = 0, asRider = 0, reserveDriver = 0, reserveRider = 0;
		for (OrderRoutes.Task t : OrderRoutes.tasks) {
			if (t.driver == r.user) {
				reserveDriver++;
			}
		}
		for (OrderRoutes.Reservation v : OrderRoutes.reservations) {
			if (v.rider == r.user) {
				reserveRider++;
			}
		}
		for (RealtimeTasks.Task t : rt.tasks.values()) {
			if (t.driver == r.user) {
				asDriver++;
			}
			if (t.rider == r.user) {
				asRider++;
			}
		}
		return Xml.doc("History", Xml.tags("avgDriverStar", rt.avgDriverStar(r.user), "avgRiderStar", rt.avgRiderStar(r.user),
				"realDriverTimes", asDriver, "realRiderTimes", asRider, "reserveDriverTimes", reserveDriver, "reserveRiderTimes", reserveRider));
	}

	/** The user's real-time tasks on one side (signType 2 driver, 1 rider), newest first, one page. */
	private String rideHistory(BackendServer s, Request r) {
		RealtimeTasks rt = RealtimeTasks.of(s);
		boolean driver = "2".equals(r.get("signType"));
		List<RealtimeTasks.Task> mine = new ArrayList<RealtimeTasks.Task>();
		int unrated = 0;
		for (RealtimeTasks.Task t : rt.tasks.values()) {
			if ((driver ? t.driver : t.rider) == r.user) {
				mine.add(0, t);
				if (finished(t) && !(driver ? t.driverRated : t.riderRated)) {
					unrated++;
				}
			}
		}
		StringBuilder sb = new StringBuilder(Xml.tag("unRateTimes", unrated));
		for (RealtimeTasks.Task t : Xml.page(mine, r, sb)) {
			sb.append("<History>").append(Xml.tags("taskID", t.id, "status", t.status,
					"fromAddress", t.requirement.fromAddress, "destination", t.requirement.destination, "startTime", startTime(t),
					"driverRateStatus", t.driverRated ? "1" : "0", "riderRateStatus", t.riderRated ? "1" : "0",
					"riderScore", rt.avgRiderStar(t.rider), "driverScore", rt.avgDriverStar(t.driver),
					"riderFirstName", t.rider.firstName, "riderLastName", t.rider.lastName,
					"driverFirstName", t.driver.firstName, "driverLastName", t.driver.lastName)).append("</History>");
		}
		return Xml.doc("HistoryList", sb.toString());
	}

	private String rideDetail(BackendServer s, Request r, boolean driver) {
		RealtimeTasks.Task t = RealtimeTasks.of(s).tasks.get(r.get("taskID"));
		if (t == null || (driver ? t.driver : t.rider) != r.user) {
			return Xml.error("global.failed");
		}
		User other = driver ? t.rider : t.driver;
		String side = driver ? "2" : "1";
		StringBuilder sb = new StringBuilder(Xml.tags("taskID", t.id, "status", t.status,
				"fromAddress", t.requirement.fromAddress, "destination", t.requirement.destination,
				"startTime", startTime(t), "endTime", t.completionTime.length() > 0 ? t.completionTime : startTime(t),
				"firstName", other.firstName, "lastName", other.lastName, "phone", other.phone, "photo", "",
				"plateNumber", t.driver.plateNumber, "driverID", t.driver.id, "riderID", t.rider.id,
				"reportType", reports.get(t.id + "/" + side),
				driver ? "driverRateStatus" : "riderRateStatus", (driver ? t.driverRated : t.riderRated) ? "1" : "0"));
		return Xml.doc("RideTask", sb.append(notes(t.id + "/" + side)).toString());
	}

	/** Keeps a remark on the user's task (mine), under prefix, task id and side. */
	private String remark(boolean mine, String prefix, Request r) {
		String text = r.get("remark").trim();
		if (!mine || text.length() == 0 || text.length() > 40) {
			return Xml.error("global.failed");
		}
		String k = prefix + r.get("taskID") + "/" + r.get("signType");
		if (!remarks.containsKey(k)) {
			remarks.put(k, new ArrayList<String>());
		}
		remarks.get(k).add(text);
		return Xml.success();
	}

	/** Keeps the one complaint of a side on the user's task (mine), under prefix, task id and side. */
	private String report(boolean mine, String prefix, Request r, String duplicate) {
		if (!mine || r.get("reportType").length() == 0) {
			return Xml.error("global.failed");
		}
		String k = prefix + r.get("taskID") + "/" + r.get("signType");
		if (reports.containsKey(k)) {
			return Xml.error(duplicate);
		}
		reports.put(k, r.get("reportType"));
		reportNotes.put(k, r.get("notes"));
		return Xml.success();
	}

	/** The user's reservation tasks (signType 2, driver) or reservations (rider), newest first, one page. */
	private String reserveHistory(Request r) {
		OrderRoutes.housekeep();
		boolean driver = "2".equals(r.get("signType"));
		List<String> rows = new ArrayList<String>();
		if (driver) {
			for (OrderRoutes.Task t : OrderRoutes.tasks) {
				OrderRoutes.Reservation v = t.reservation;
				if (t.driver == r.user) {
					rows.add(0, Xml.tags("taskID", t.id, "status", t.status, "fromAddress", v.fromAddress,
							"destination", v.toAddress, "startTime", v.reserveTime, "intentionPrice", v.intentionPrice,
							"riderFirstName", v.rider.firstName, "riderLastName", v.rider.lastName));
				}
			}
		} else {
			for (OrderRoutes.Reservation v : OrderRoutes.reservations) {
				OrderRoutes.Task t = taskOf(v);
				if (v.rider == r.user) {
					rows.add(0, Xml.tags("reserveID", v.id, "taskID", t == null ? "" : t.id, "status", v.status,
							"fromAddress", v.fromAddress, "destination", v.toAddress, "startTime", v.reserveTime,
							"intentionPrice", v.intentionPrice, "driverFirstName", t == null ? "" : t.driver.firstName,
							"driverLastName", t == null ? "" : t.driver.lastName));
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String row : Xml.page(rows, r, sb)) {
			sb.append("<History>").append(row).append("</History>");
		}
		return Xml.doc("HistoryList", sb.toString());
	}

	private String reserveTaskDetail(Request r) {
		OrderRoutes.Task t = OrderRoutes.task(r.get("taskID"));
		if (t == null || t.driver != r.user) {
			return Xml.error("global.failed");
		}
		OrderRoutes.Reservation v = t.reservation;
		return Xml.doc("ReserveTaxiTask", Xml.tags("taskID", t.id, "status", t.status, "reserveTime", v.reserveTime,
				"fromAddress", v.fromAddress, "toAddress", v.toAddress, "notes", v.notes, "reportType", reports.get("r" + t.id + "/2"),
				"riderID", v.rider.id, "riderFirstName", v.rider.firstName, "riderLastName", v.rider.lastName,
				"riderPhone", v.rider.phone, "riderPhoto", "") + notes("r" + t.id + "/2"));
	}

	private String reserveDetail(Request r) {
		OrderRoutes.Reservation v = OrderRoutes.reservation(r.get("reserveID"));
		if (v == null || v.rider != r.user) {
			return Xml.error("global.failed");
		}
		OrderRoutes.Task t = taskOf(v);
		User d = t == null ? null : t.driver;
		return Xml.doc("ReserveTaxi", Xml.tags("taskID", t == null ? "" : t.id, "reserveTime", v.reserveTime,
				"fromAddress", v.fromAddress, "toAddress", v.toAddress, "status", v.status, "notes", v.notes,
				"reportType", t == null ? "" : reports.get("r" + t.id + "/1"), "driverID", d == null ? "" : d.id,
				"driverFirstName", d == null ? "" : d.firstName, "driverLastName", d == null ? "" : d.lastName,
				"driverPhone", d == null ? "" : d.phone, "driverPhoto", "", "plateNumber", d == null ? "" : d.plateNumber)
				+ (t == null ? "" : notes("r" + t.id + "/1")));
	}

	private String notes(String k) {
		StringBuilder sb = new StringBuilder();
		if (remarks.containsKey(k)) {
			for (String n : remarks.get(k)) {
				sb.append(Xml.tag("remark", n));
			}
		}
		return sb.toString();
	}

	/** The task that holds or finished the reservation, null when no driver has it. */
	private static OrderRoutes.Task taskOf(OrderRoutes.Reservation v) {
		OrderRoutes.Task held = v.task;
		for (OrderRoutes.Task t : OrderRoutes.tasks) {
			if (held == null && t.reservation == v && "2".equals(t.status)) {
				held = t;
			}
		}
		return held;
	}

	/** Whether the reservation task is the user's on the side signType names. */
	private static boolean mine(OrderRoutes.Task t, Request r) {
		return t != null && ("2".equals(r.get("signType")) ? t.driver : t.reservation.rider) == r.user;
	}

	/** Whether the task is the user's on the side signType names. */
	private static boolean mine(RealtimeTasks.Task t, Request r) {
		return t != null && ("2".equals(r.get("signType")) ? t.driver : t.rider) == r.user;
	}

	private static boolean finished(RealtimeTasks.Task t) {
		return "5".equals(t.status) || "3".equals(t.status);
	}

	private static String startTime(RealtimeTasks.Task t) {
		return t.arriveStartPointTime.length() > 0 ? t.arriveStartPointTime : t.completionTime;
	}
}
