// Stand-in for the app's own backend server: sign in, sign up and user paths.
package symeza.server;

import com.symeza.symeza.cn_wuhuchuzuche.util.SimpleCrypto;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AccountRoutes implements Routes {
	/** the key the app's SymeZaUtil.encrypt passes to SimpleCrypto */
	private static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";
	/** an SMS code stays valid this long */
	private static final long CODE_VALID_MS = 30 * 60 * 1000L;

	/** Text of the last SMS the stand-in sent to each phone number: what reaches the phone as an incoming SMS. */
	public static final Map<String, String> sms = new HashMap<String, String>();

	private final Map<User, String> codes = new HashMap<User, String>();
	private final Map<User, Long> codeTimes = new HashMap<User, Long>();
	private final Random random = new Random();

	public void register(BackendServer s) {
		s.on("register.do", r -> register(s, r));
		s.onKey("createPhoneVerifyCode.do", r -> sendCode(r));
		s.onKey("verifyPhone.do", r -> verifyPhone(r));
		s.onKey("saveUserVehicleInfo.do", r -> saveVehicle(r));
		s.onKey("skipVehicleInfo.do", r -> skipVehicle(r));
		s.on("preSignInNew.do", r -> preSignIn(s, r, r.get("userName")));
		s.on("signIn.do", r -> signIn(s, r, r.get("userName")));
		s.onKey("signOut.do", r -> signOut(s, r));
		s.on("forgetPasswordNew.do", r -> forgetPassword(s, r.get("Phone")));
		s.onKey("checkUserOnlineStatusNew.do", r -> userDocument(r.user));
		s.onKey("showUserDetail.do", r -> detail(byEmail(s, r.get("targetUserEmailAddress"))));
		s.onKey("showMyProfileDetail.do", r -> detail(r.user));
		s.onKey("showUserDetailForOffline.do", r -> detail(byEmail(s, r.get("friendEmailAddress"))));
		// the older sign-in screens (login/LoginController)
		s.on("preSignIn.do", r -> preSignIn(s, r, r.get("emailAddress")));
		s.on("signInForMobile.do", r -> signIn(s, r, r.get("emailAddress")));
		s.on("forgetPassword.do", r -> forgetPassword(s, r.get("emailAddress")));
		s.onKey("readAgreement.do", r -> userDocument(r.user));
		s.onKey("updateUserLocationForAndroid.do", r -> {
			place(r.user, r);
			return Xml.success();
		});
	}

	/** The app's SymeZaUtil.encrypt. */
	static String encrypt(String plain) {
		try {
			return SimpleCrypto.encrypt(CRYPTO_KEY, plain);
		} catch (Exception e) {
			return "";
		}
	}

	/** The app's SymeZaUtil.decrypt; "" for text it can not decode. */
	static String decrypt(String encoded) {
		try {
			return SimpleCrypto.decrypt(CRYPTO_KEY, encoded);
		} catch (Exception e) {
			return "";
		}
	}

	/** The account of an encrypted user name: its phone or its e-mail address. */
	static User byName(BackendServer s, String encoded) {
		User u = s.users.byName(decrypt(encoded));
		return u != null ? u : byEmail(s, encoded);
	}

	/** The account of an encoded e-mail address; it may arrive encoded once more. */
	static User byEmail(BackendServer s, String encoded) {
		for (User u : s.users.all()) {
			if (encoded.equals(u.emailAddress) || decrypt(encoded).equals(u.emailAddress)) {
				return u;
			}
		}
		return null;
	}

	private String register(BackendServer s, Request r) {
		String phone = decrypt(r.get("phone"));
		String password = decrypt(r.get("password"));
		if (phone.length() == 0 || password.length() == 0) {
			return Xml.error("global.system.error");
		}
		User u = s.users.add(phone);
		if (u == null) {
			return Xml.error("register.duplicateexp.phone");
		}
		u.password = password;
		// a phone-only account gets an address on the placeholder host
		u.emailAddress = encrypt(phone + "@temp.mailhost.example");
		u.phoneCountryCode = r.get("phoneCountryCode");
		u.firstName = r.get("firstName");
		u.lastName = r.get("lastName");
		u.gender = r.get("gender");
		place(u, r);
		// the phone is verified by SMS next
		u.registerStep = "2";
		s.users.newKey(u);
		newCode(u);
		return Xml.doc("User", Xml.tags("userID", u.id, "key", u.key, "isWeiboAccount", "false",
				"emailAddress", u.emailAddress, "phone", u.phone, "registerStep", u.registerStep));
	}

	/** Sends the user a new six-digit code by SMS. */
	private void newCode(User u) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(u, code);
		codeTimes.put(u, System.currentTimeMillis());
		sms.put(u.phone, "您的验证码是" + code + "，30分钟内有效。");
	}

	private String sendCode(Request r) {
		if (!r.user.phone.equals(decrypt(r.get("phone")))) {
			return Xml.error("login.signIn.nophone");
		}
		newCode(r.user);
		return Xml.success();
	}

	private String verifyPhone(Request r) {
		User u = r.user;
		String code = codes.get(u);
		if (code == null || !code.equals(r.get("phoneVerifyCode")) || !u.phone.equals(decrypt(r.get("phone")))) {
			return Xml.error("phone.verifycode.unmatched");
		}
		if (System.currentTimeMillis() - codeTimes.get(u) > CODE_VALID_MS) {
			return Xml.error("phone.verifycode.expired");
		}
		codes.remove(u);
		codeTimes.remove(u);
		// step 2 goes on to the vehicle; step 5 came after the vehicle and ends the sign-up
		u.registerStep = "2".equals(u.registerStep) ? "3" : "0";
		return Xml.doc("User", Xml.tags("userID", u.id, "key", u.key, "registerStep", u.registerStep));
	}

	/** After the vehicle step an unverified phone is still to be done (step 5). */
	private static void vehicleDone(User u) {
		u.registerStep = "2".equals(u.registerStep) ? "5" : "0";
	}

	private String saveVehicle(Request r) {
		User u = r.user;
		u.vehicleType = r.get("vehicleType").length() == 0 ? "0" : r.get("vehicleType");
		u.vehicleMake = r.get("vehicleMake");
		u.plateNumber = r.get("plateNumber");
		u.vehicleColor = r.get("vehicleColor");
		u.isOperatingVehicle = r.get("isOperatingVehicle");
		u.workType = r.get("workType");
		vehicleDone(u);
		return Xml.doc("User", Xml.tags("userID", u.id, "vehicleType", u.vehicleType, "registerStep", u.registerStep));
	}

	private String skipVehicle(Request r) {
		r.user.vehicleType = "0";
		vehicleDone(r.user);
		return Xml.success();
	}

	private String preSignIn(BackendServer s, Request r, String userName) {
		User u = byName(s, userName);
		if (u == null || !u.password.equals(decrypt(r.get("password")))) {
			return Xml.error("global.failed");
		}
		// the join-in screens go on with this key when the sign-up is unfinished
		s.users.newKey(u);
		return userDocument(u);
	}

	private String signIn(BackendServer s, Request r, String userName) {
		User u = byName(s, userName);
		if (u == null || !u.password.equals(decrypt(r.get("password")))) {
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

	private String signOut(BackendServer s, Request r) {
		s.users.dropKey(r.user);
		return Xml.success();
	}

	/** Gives the account a new password and sends it by SMS. */
	private String forgetPassword(BackendServer s, String encoded) {
		User u = byName(s, encoded);
		if (u == null) {
			return Xml.error("login.signIn.nousername");
		}
		u.password = String.format("%06d", random.nextInt(1000000));
		sms.put(u.phone, "您的新密码是" + u.password + "，请登录后修改。");
		return Xml.success();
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
				"gender", u.gender, "photo", u.photo, "phone", u.phone, "phoneCountryCode", u.phoneCountryCode,
				"lastLatitude", u.lastLatitude, "lastLongitude", u.lastLongitude,
				"totalDriverScore", u.totalDriverScore, "totalRiderScore", u.totalRiderScore,
				"ridesTaken", u.ridesTaken, "ridesGiven", u.ridesGiven,
				"vehicleType", u.vehicleType, "vehicleMake", u.vehicleMake, "plateNumber", u.plateNumber,
				"vehicleColor", u.vehicleColor, "isOperatingVehicle", u.isOperatingVehicle, "workType", u.workType,
				"verified", u.verified, "registerStep", u.registerStep,
				"isShowEvent", u.isShowEvent, "isSettingHomeOffice", u.isSettingHomeOffice, "isNeedChangePhone", u.isNeedChangePhone,
				"taskID", u.taskID, "status", u.taskStatus, "taskType", u.taskType, "requirementID", u.requirementID,
				"city", u.city, "state", u.state, "accountBalance", u.accountBalance,
				"isBindingAlipay", u.alipayAccount.length() > 0, "syncStatus", u.syncStatus, "accessToken", u.weiboToken,
				"expires_in", u.weiboExpiresIn, "emergencyEmail1", u.emergencyEmail1, "emergencyEmail2", u.emergencyEmail2,
				"referral", u.referral, "arriveStartPointTime", arriveStartPointTime(u)));
	}

	private static String arriveStartPointTime(User u) {
		RealtimeTasks.Task t = RealtimeTasks.of(BackendServer.running()).driverTask(u);
		return t == null ? "" : t.arriveStartPointTime;
	}

	/** The profile card (gaps/server-1.md 2.2) of a user, as another user sees it. */
	private String detail(User u) {
		if (u == null) {
			return Xml.error("global.failed");
		}
		return Xml.doc("User", Xml.tags("firstName", u.firstName, "lastName", u.lastName, "gender", u.gender,
				"photo", "", "verified", u.verified,
				"totalDriverScore", u.totalDriverScore, "totalRiderScore", u.totalRiderScore,
				"ridesGiven", u.ridesGiven, "ridesTaken", u.ridesTaken, "callerYieldRate", "",
				"cargoRidesGiven", 0, "cargoRidesTaken", 0, "cargoCallerYieldRate", "",
				"vehicleType", u.vehicleType, "vehicleMake", u.vehicleMake, "plateNumber", u.plateNumber,
				"vehicleColor", u.vehicleColor) + "<groups></groups>");
	}
}
