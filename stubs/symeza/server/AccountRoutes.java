// Stand-in for the app's own backend server: sign in, sign up and user paths.
package symeza.server;

public class AccountRoutes implements Routes {
	public void register(BackendServer s) {
		s.on("register.do", r -> register(s, r));
		s.on("signIn.do", r -> signIn(s, r));
	}

	private String register(BackendServer s, Request r) {
		if (r.get("phone").length() == 0 || r.get("password").length() == 0) {
			return Xml.error("global.system.error");
		}
		User u = s.users.add(r.get("phone"));
		if (u == null) {
			return Xml.error("register.duplicateexp.phone");
		}
		u.password = r.get("password");
		// the app decrypts this into the address; the phone as sent is what it can decrypt
		u.emailAddress = u.phone;
		u.phoneCountryCode = r.get("phoneCountryCode");
		u.firstName = r.get("firstName");
		u.lastName = r.get("lastName");
		u.gender = r.get("gender");
		place(u, r);
		// no SMS step here: the vehicle step comes next
		u.registerStep = "3";
		s.users.newKey(u);
		return Xml.doc("User", Xml.tags("userID", u.id, "key", u.key, "emailAddress", u.emailAddress,
				"phone", u.phone, "registerStep", u.registerStep));
	}

	private String signIn(BackendServer s, Request r) {
		User u = s.users.byName(r.get("userName"));
		if (u == null || !u.password.equals(r.get("password"))) {
			return Xml.error("global.failed");
		}
		if (r.get("signType").length() > 0) {
			u.signType = r.get("signType");
		}
		if (r.get("module").length() > 0) {
			u.module = r.get("module");
		}
		place(u, r);
		s.users.newKey(u);
		return userDocument(u);
	}

	/** Keeps the position and place the app reports. */
	static void place(User u, Request r) {
		if (r.get("lastLatitude").length() > 0 && r.get("lastLongitude").length() > 0) {
			u.lastLatitude = Double.parseDouble(r.get("lastLatitude"));
			u.lastLongitude = Double.parseDouble(r.get("lastLongitude"));
		}
		if (r.get("city").length() > 0) {
			u.country = r.get("country");
			u.state = r.get("state");
			u.city = r.get("city");
		}
	}

	/** The login document that util/LoginResultParseUtil reads (signIn.do, preSignInNew.do, checkUserOnlineStatusNew.do). */
	static String userDocument(User u) {
		return Xml.doc("User", Xml.tags("userID", u.id, "signType", u.signType, "module", u.module, "key", u.key,
				"emailAddress", u.emailAddress, "isArrears", u.isArrears, "firstName", u.firstName, "lastName", u.lastName,
				"gender", u.gender, "phone", u.phone, "phoneCountryCode", u.phoneCountryCode,
				"lastLatitude", u.lastLatitude, "lastLongitude", u.lastLongitude,
				"totalDriverScore", u.totalDriverScore, "totalRiderScore", u.totalRiderScore,
				"ridesTaken", u.ridesTaken, "ridesGiven", u.ridesGiven,
				"vehicleType", u.vehicleType, "verified", u.verified, "registerStep", u.registerStep,
				"isShowEvent", u.isShowEvent, "isSettingHomeOffice", u.isSettingHomeOffice, "isNeedChangePhone", u.isNeedChangePhone,
				"taskID", u.taskID, "status", u.taskStatus, "taskType", u.taskType, "requirementID", u.requirementID,
				"city", u.city, "state", u.state));
	}
}
