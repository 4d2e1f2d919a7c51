package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.BindException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.util.LoginResultParseUtil;

import symeza.server.BackendServer;
import symeza.server.User;

/** Starts the backend stand-in once and lets tests run the main looper until a condition holds. */
public abstract class AppTestBase {

	/**
	 * Static, so it outlives a single test and every test class uses the same field.
	 */
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// A BindException means the port is taken and the field keeps its earlier value; any other
		// exception fails the class.
		try {
			server = BackendServer.start();
		} catch (BindException e) {
			// already listening, started by an earlier test class
		}
	}

	/** An account on the server (a taxi driver when vehicleType is "7"), signed in through the
	 * app's own sign-in request and login parser, which fill SymeZaUtil.userModel. */
	public static User signIn(String phone, String password, String signType, String vehicleType) {
		// An existing account keeps its stored password and fields. Only a new account takes the
		// given ones, so a repeat call with the same phone just signs in again.
		User u = server.users.byName(phone);
		if (u == null) {
			u = server.users.add(phone);
			u.password = password;
			u.firstName = phone;
			u.vehicleType = vehicleType;
			// Only vehicle type "7" starts verified.
			u.verified = "7".equals(vehicleType) ? "1" : "0";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", SymeZaUtil.encrypt(phone));
		params.put("password", SymeZaUtil.encrypt(password));
		params.put("signType", signType);
		params.put("module", "1");
		String result = HttpProxy.sendRequestByPostMethod(SymeZaUtil.getFullUrl("/signIn.do"), params).getResultString();
		// The returned User is the server's record, not the app's model.
		LoginResultParseUtil.parseLoginResult(result);
		return u;
	}

	/** Runs the main looper (and its clock) until the condition holds, at most 15 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is in wall-clock time, not looper time. Each round moves the looper clock
		// 100 ms, which can run well ahead of real time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			// Idling runs callbacks due within the next 100 ms. The sleep gives background threads
			// real time to post their replies.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Lets the requests in flight come back. */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 700;
		// This lets 700 ms of wall time pass while the main looper keeps running; the condition
		// ignores app state.
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** Another user's app sends a request to a path, with that user's session key. */
	public static String post(String path, String key, String... nameValues) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("key", key);
		// nameValues alternates name, value. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nameValues.length; i += 2) {
			p.put(nameValues[i], nameValues[i + 1]);
		}
		return HttpProxy.sendRequestByPostMethod(SymeZaUtil.getFullUrl(path), p).getResultString();
	}

	/** The intent of the screen `from` started (waits for it). */
	public static Intent started(Activity from) throws Exception {
		// peek leaves the intent queued and get then removes it, so each started screen is
		// returned once.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The screen `from` started, built and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent i = started(from);
		// Fails before building when the started screen is of another class.
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(expected, i).setup().get();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void fill(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** The message of the latest alert dialog while it shows, else null. */
	public static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A showing dialog without a message gives the string "null", not null.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** The showing alert (not a progress dialog) whose message holds text, or null. */
	public static AlertDialog alert(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest first, so the latest matching alert wins. ProgressDialog is a subclass of
		// AlertDialog, hence the explicit exclusion.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& shadowOf((AlertDialog) d).getMessage() != null
					&& shadowOf((AlertDialog) d).getMessage().toString().contains(text)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Clicks a button of the dialog (its click arrives through the main looper). */
	public static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Runs the handlers the click queued on the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of the latest alert dialog. */
	public static void answer(int which) {
		// Precondition: an alert dialog has been shown since the last reset; otherwise this
		// throws.
		click(ShadowAlertDialog.getLatestAlertDialog(), which);
	}

	/** The texts of the visible text views and buttons under a view, one a line. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not visible hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit texts are TextViews too; each line reads like "Button: text". Empty
		// texts are skipped.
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
