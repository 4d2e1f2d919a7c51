package com.symeza.symeza.cn_wuhuchuzuche;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInModelV2;
import com.symeza.symeza.cn_wuhuchuzuche.user.UserModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.SimpleCrypto;
import com.symeza.symeza.cn_wuhuchuzuche.util.SymeZaNumberUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Global state of the app and small static helpers used everywhere.
 */
public class SymeZaUtil {
	private static final String TAG = "SymeZaUtil";

	public static UserModel userModel;
	public static boolean isDebug = false;
	// Base URL of the HTTP API; ends with "/". Replaced by the login reply's appSiteUrl.
	public static String appUrl = System.getProperty("symeza.appUrl", "http://localhost:18080/symeza/");
	/**
	 * This is the current socket address. changeSocketUrl and resetChangeSocketUrlParams overwrite
	 * it.
	 */
	public static String socketUrl = System.getProperty("symeza.socketUrl", "http://localhost:18081");
	// Backup socket addresses from the login reply
	public static List<String> mSocketUrlList;
	public static String mLastSuccessSocketUrl;
	public static JoinInModel joininModel;
	public static JoinInModelV2 joininModelV2;
	public static boolean canSendRequest = true;
	public static long last_in_app_time = 0;
	public static long last_update_taxi_time = 0;
	public static double tempHomeOrOfficeLati = 0;
	public static double tempHomeOrOfficeLong = 0;
	// 0 = home, 1 = office
	public static int currentHomeAndOfficeSettingType = 0;
	public static double deviceLatitudu = 0;
	public static double deviceLongitude = 0;

	// Socket addresses already tried in the current fail-over round
	private static List<String> triedSocketUrls = new ArrayList<String>();

	/**
	 * Legacy registration data; Content stores the camera photo here.
	 */
	public static class JoinInModel {
		private String filePath;
		private byte[] photoBytes;
		private boolean hasPhoto;

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public void setPhotoBytes(byte[] photoBytes) {
			this.photoBytes = photoBytes;
		}

		public void setHasPhoto(boolean hasPhoto) {
			this.hasPhoto = hasPhoto;
		}
	}

	/**
	 * appUrl and path joined by exactly one "/". Reads appUrl at call time.
	 */
	public static String getFullUrl(String path) {
		String base = appUrl == null ? "" : appUrl;
		if (path == null) {
			path = "";
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return base + "/" + path;
	}

	/**
	 * True while mSocketUrlList holds an address not tried yet in this round.
	 */
	public static boolean couldChangeSocketUrl() {
		// This changes no state and uses the same search as changeSocketUrl.
		return nextSocketUrl() != null;
	}

	/**
	 * Moves socketUrl to the next untried address of mSocketUrlList.
	 */
	public static void changeSocketUrl() {
		// The current address is recorded first so this round never switches back to it.
		if (!triedSocketUrls.contains(socketUrl)) {
			triedSocketUrls.add(socketUrl);
		}
		String u = nextSocketUrl();
		if (u != null) {
			// The new address is marked as tried now, so the next switch skips it too.
			triedSocketUrls.add(u);
			socketUrl = u;
			if (isDebug) android.util.Log.i(TAG, "change socket url to " + u);
		}
	}

	// First address of mSocketUrlList that is neither socketUrl nor tried in this round, or null
	private static String nextSocketUrl() {
		if (mSocketUrlList == null) {
			return null;
		}
		for (String url : mSocketUrlList) {
			// Entries are trimmed; null and blank entries are skipped.
			String u = url == null ? "" : url.trim();
			if (!StringUtil.isEmpty(u) && !u.equals(socketUrl) && !triedSocketUrls.contains(u)) {
				return u;
			}
		}
		return null;
	}

	public static void resetChangeSocketUrlParams() {
		// This starts a new round. socketUrl goes back to the last address that worked, when one
		// is known.
		triedSocketUrls.clear();
		if (!StringUtil.isEmpty(mLastSuccessSocketUrl)) {
			socketUrl = mLastSuccessSocketUrl;
		}
	}

	public static boolean isLogined() {
		// Logged in means there is a user model with a non-empty key.
		return userModel != null && !StringUtil.isEmpty(userModel.getKey());
	}

	public static boolean isUserModelAndKeyValid() {
		return isLogined();
	}

	/**
	 * Verified taxi account: vehicle type "7" and verified "1" or "true".
	 */
	public static boolean isAuthenticationTaxi() {
		if (userModel == null) {
			return false;
		}
		String verified = userModel.getVerified();
		return "7".equals(userModel.getVehicleType())
				&& ("1".equals(verified) || "true".equals(verified));
	}

	public static boolean isLogout(String response) {
		return !StringUtil.isEmpty(response) && response.indexOf("mobileapp.user.unlogon") > 0;
	}

	public static boolean checkUserArrears(String response) {
		// When the marker is in the reply, the user's arrears flag is set as a side effect.
		if (!StringUtil.isEmpty(response) && response.indexOf("global.user.arrears") > 0) {
			if (userModel != null) {
				userModel.setArrears(true);
			}
			return true;
		}
		return false;
	}

	/**
	 * Encodes credentials before they are sent; AES through SimpleCrypto.
	 */
	public static String encrypt(String plain) {
		// Null input is encrypted as "". A failure gives "" instead of an exception.
		try {
			return SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", plain == null ? "" : plain);
		} catch (Exception e) {
			android.util.Log.e(TAG, "encrypt", e);
			return "";
		}
	}

	/**
	 * Inverse of encrypt; gives back the input unchanged when it can not be decoded.
	 */
	public static String decrypt(String encoded) {
		// Null or empty input gives "" without calling SimpleCrypto.
		if (StringUtil.isEmpty(encoded)) {
			return "";
		}
		try {
			return SimpleCrypto.decrypt("CRYPTO_KEY_PLACEHOLDER", encoded);
		} catch (Exception e) {
			android.util.Log.e(TAG, "decrypt", e);
			return encoded;
		}
	}

	public static int stringToInt(String s) {
		try {
			// Null, blank, non-numeric or out-of-range text gives 0, so a parsed 0 can't be told
			// apart from a failure.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double stringToDouble(String s) {
		return SymeZaNumberUtil.stringToDouble(s);
	}

	public static long stringToLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float stringToFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Currency code as an index into an array of the given length; 0 when out of range.
	 */
	public static int currencyValueFromString(String currency, int length) {
		// Example: "3" with length 5 gives 3; "7", "-1" and "x" all give 0.
		int value = stringToInt(currency);
		if (value < 0 || value >= length) {
			return 0;
		}
		return value;
	}

	/**
	 * Great-circle distance in metres.
	 */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Haversine formula on a sphere of radius 6378137 m, the WGS-84 equatorial radius. One
		// degree of latitude comes to about 111 km.
		return s * 6378137.0;
	}

	/**
	 * Metres in the user's unit (defaultDistMeasure 0 = miles, else km), two decimals.
	 */
	public static String distanceToKMOrMile(double metres) {
		// 1609 m per mile. For example, 2500 m shows as "1.55" in miles and "2.50" in km. The
		// default locale decides the decimal mark.
		if (userModel != null && userModel.getDefaultDistMeasure() == 0) {
			return String.format("%1.2f", metres / 1609.0);
		}
		return String.format("%1.2f", metres / 1000.0);
	}

	public static int mileOrKm() {
		if (userModel != null && userModel.getDefaultDistMeasure() == 0) {
			// This must agree with distanceToKMOrMile: miles only for unit 0, km otherwise,
			// including when there is no user.
			return R.string.ride_miles_label;
		}
		return R.string.ride_km_label;
	}

	/**
	 * "HH:mm" in 12-hour form with the morning/afternoon mark.
	 */
	public static String amOrPm(String leaveTime) {
		if (StringUtil.isEmpty(leaveTime)) {
			return "";
		}
		try {
			// Text not in HH:mm form comes back unchanged. For example, "14:05" gives "PM 2:05" in
			// an English locale; the mark follows the default locale.
			Date d = new SimpleDateFormat("HH:mm").parse(leaveTime.trim());
			return new SimpleDateFormat("a h:mm").format(d);
		} catch (Exception e) {
			return leaveTime;
		}
	}

	public static String getAndroidOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getClientAppVersion() {
		try {
			Context context = SymeZaApplication.Instance();
			// This is versionName from the package info. It gives "" when missing or unreadable.
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			android.util.Log.e(TAG, "get version", e);
			return "";
		}
	}

	/**
	 * {major, minor, patch} of getClientAppVersion, missing parts 0.
	 */
	public static int[] getVersionNumbers() {
		int[] numbers = new int[3];
		String[] parts = getClientAppVersion().split("\\.");
		for (int i = 0; i < numbers.length && i < parts.length; i++) {
			numbers[i] = stringToInt(parts[i]);
		}
		return numbers;
	}

	public static boolean isEmuModel() {
		// This is a guess from build properties; it is true on the stock emulator images.
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("sdk")
				|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
	}

	public static void hiddenKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from.
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// Slots 1-9 of the rider detail view
	private static final String[] RIDER_PROBLEMS = { "P17", "P18", "P1", "P2", "P3", "P4", "P5", "P6", "P7" };
	// Slots 1-9 of the driver detail view
	private static final String[] DRIVER_PROBLEMS = { "P17", "P18", "P8", "P1", "P9", "P10", "P11", "P12", "P13" };

	public static int getRiderProblemIndexByName(String problemName) {
		return problemIndex(RIDER_PROBLEMS, problemName);
	}

	public static int getDriverProblemIndexByName(String problemName) {
		return problemIndex(DRIVER_PROBLEMS, problemName);
	}

	// 1-based slot of the name, 0 when unknown
	private static int problemIndex(String[] names, String problemName) {
		for (int i = 0; i < names.length; i++) {
			// The result is a 1-based slot, e.g. "P1" gives 3 for riders and 4 for drivers. A null
			// or unknown name gives 0.
			if (names[i].equals(problemName)) {
				return i + 1;
			}
		}
		return 0;
	}
}
