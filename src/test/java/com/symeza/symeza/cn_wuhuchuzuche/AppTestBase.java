package com.symeza.symeza.cn_wuhuchuzuche;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.BindException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;

import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.util.LoginResultParseUtil;

import symeza.server.BackendServer;
import symeza.server.User;

/** Starts the backend stand-in once and lets tests run the main looper until a condition holds. */
public abstract class AppTestBase {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		try {
			server = BackendServer.start();
		} catch (BindException e) {
			// already listening, started by an earlier test class
		}
	}

	/** An account on the server (a taxi driver when vehicleType is "7"), signed in through the
	 * app's own sign-in request and login parser, which fill SymeZaUtil.userModel. */
	public static User signIn(String phone, String password, String signType, String vehicleType) {
		User u = server.users.byName(phone);
		if (u == null) {
			u = server.users.add(phone);
			u.password = password;
			u.firstName = phone;
			u.vehicleType = vehicleType;
			u.verified = "7".equals(vehicleType) ? "1" : "0";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", SymeZaUtil.encrypt(phone));
		params.put("password", SymeZaUtil.encrypt(password));
		params.put("signType", signType);
		params.put("module", "1");
		String result = HttpProxy.sendRequestByPostMethod(SymeZaUtil.getFullUrl("/signIn.do"), params).getResultString();
		LoginResultParseUtil.parseLoginResult(result);
		return u;
	}

	/** Runs the main looper (and its clock) until the condition holds, at most 15 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The texts of the visible text views and buttons under a view, one a line. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
