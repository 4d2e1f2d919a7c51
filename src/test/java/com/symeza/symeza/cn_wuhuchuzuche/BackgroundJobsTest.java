/*
 * Robolectric tests that run the app's background jobs against the local backend server started by
 * AppTestBase. They cover the socket service's login, its switch to a backup address and its push
 * notifications, GPS fixes reaching the model and the server, the rider news alarm, the version
 * check, the contact offer and contact sync, and the country picker. reset clears the user model
 * and CoreService's static socket flags before each test, and closeSocket disconnects any socket
 * left open afterwards, because this static state outlives a single test. Server-side data such as
 * news, versions and contacts is set and read back through the symeza.server route classes.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;
import com.symeza.symeza.cn_wuhuchuzuche.base.LetterSlideBarContent;
import com.symeza.symeza.cn_wuhuchuzuche.base.LocationUpdateBroadcastReceiver;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectConturyActivity;
import com.symeza.symeza.cn_wuhuchuzuche.contacts.ShowContactsActivity;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolController;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreAboutSymezaAvtivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import symeza.server.BackgroundRoutes;
import symeza.server.OfflineRoutes;
import symeza.server.RealtimeTasks;
import symeza.server.User;

/** The background jobs: socket pushes, location upload, rider news, version check, contacts and the country picker. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppTestBase {

	/**
	 * Fetched again before each test.
	 */
	private Application app;
	private NotificationManager notifications;

	@Before
	public void reset() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Static login state would otherwise carry over from the previous test in the same
		// process.
		SymeZaUtil.userModel = null;
		CoreService.socketStatic = null;
		CoreService.isLogining = false;
		CoreService.isLogined = false;
	}

	@After
	public void closeSocket() {
		// Only a socket a test left open is disconnected, so tests that never started CoreService
		// are unaffected.
		if (CoreService.socketStatic != null) {
			CoreService.socketStatic.disconnect();
		}
	}

	/** The phone's contacts, served for ContactsContract's authority. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Each row is a display name and a number; phoneContacts sets them before it registers the
		 * provider.
		 */
		static String[][] rows;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Any column other than display_name gets the number, so whatever projection
					// the app asks for is answered.
					values[i] = "display_name".equals(projection[i]) ? row[0] : row[1];
				}
				c.addRow(values);
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void phoneContacts(String[]... rows) {
		PhoneContacts.rows = rows;
		// Registers the provider under the contacts authority, so the app's ContactsContract
		// queries reach these rows.
		Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
	}

	/**
	 * Ticker texts of all posted notifications, used to wait until a push or a news item appears.
	 */
	private List<String> tickers() {
		List<String> l = new ArrayList<String>();
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			l.add(String.valueOf(n.tickerText));
		}
		return l;
	}

	@Test
	public void socketLogsInSwitchesUrlAndTurnsPushesIntoNotifications() throws Exception {
		User rider = signIn("13600000001", "pw1", "1", "0");
		// the first address does not answer: the service moves to the backup address the login reply listed
		String good = SymeZaUtil.socketUrl;
		SymeZaUtil.mSocketUrlList = new ArrayList<String>(Arrays.asList(good));
		SymeZaUtil.socketUrl = "http://localhost:1";
		try {
			Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
			waitUntil(() -> CoreService.isLogined);
			// A login that ends on the listed address shows the service switched to it.
			assertEquals(good, SymeZaUtil.socketUrl);
		} finally {
			// Restored in finally, so a failed wait doesn't leave later tests on the unreachable
			// address.
			SymeZaUtil.socketUrl = good;
			SymeZaUtil.mSocketUrlList = null;
			SymeZaUtil.resetChangeSocketUrlParams();
		}

		server.push(rider.key, "notify", new JSONArray().put(new JSONObject().put("type", "SYSTEM_NOTIFY").put("msg", "系统消息")));
		waitUntil(() -> tickers().contains("系统消息"));
		// a driver takes the rider's booking: the notice has a tap action
		RealtimeTasks.push(server, rider, "RESERVE_TASK_CREATED", "司机已接下您的预约订单");
		waitUntil(() -> shadowOf(notifications).getNotification(107) != null);
		assertNotNull("the booking-taken notice has no tap action", shadowOf(notifications).getNotification(107).contentIntent);

		// another sign-in of the account makes the server reject the old key: the app drops the user
		CoreService.socketStatic.disconnect();
		// Waits until the old socket is fully gone, so the checks below can't see the old login.
		waitUntil(() -> !CoreService.isLogined && CoreService.socketStatic == null);
		// A new key on the server makes the session key the app holds out of date.
		server.users.newKey(rider);
		Robolectric.buildService(CoreService.class).create();
		waitUntil(() -> SymeZaUtil.userModel == null);
		assertFalse(CoreService.isLogined);
	}

	@Test
	public void gpsFixReachesModelAddressAndServer() throws Exception {
		User rider = signIn("13600000002", "pw2", "1", "0");
		Robolectric.buildService(GPSService.class).create().startCommand(0, 1);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.33);
		l.setLongitude(118.38);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// The fix has to reach the user model before the address and upload checks below are
		// meaningful.
		waitUntil(() -> SymeZaUtil.userModel.getMyLatitude() == 31.33);
		// the first fix is reverse geocoded; the broadcast keeps province and city
		waitUntil(() -> app.getSharedPreferences(LocationUpdateBroadcastReceiver.PROVINCE_AND_CITY_SHARED_PREFERENCE, 0)
				.getString(LocationUpdateBroadcastReceiver.KEY_CITY, "").length() > 0);

		// the rider's map screen uploads the new position
		Robolectric.buildActivity(RealTimeRiderMainActivity.class).setup();
		// Checks both ends: the server received the position, and the model marks it as the last
		// uploaded one.
		waitUntil(() -> rider.lastLatitude == 31.33 && SymeZaUtil.userModel.getMyOldLatitude() == 31.33);
		assertEquals(118.38, rider.lastLongitude, 1e-6);
	}

	@Test
	public void riderNewsAlarmShowsServerNewsOnce() throws Exception {
		// what the automatic sign-in stores of the rider's place
		app.getSharedPreferences("userlocationfile", 0).edit().putString("state", "安徽").putString("city", "芜湖").commit();
		// An item for Nanjing in the same province checks that news is matched by city too; both
		// items expire one day (86 400 000 ms) from now.
		BackgroundRoutes.addNews("安徽", "南京", "别处的新闻", new Date(System.currentTimeMillis() + 86400000L));
		BackgroundRoutes.addNews("安徽", "芜湖", "新功能上线", new Date(System.currentTimeMillis() + 86400000L));
		Intent alarm = new Intent("com.symeza.symeza.cn_wuhuchuzuche.alarm.ridernews");
		app.sendBroadcast(alarm);
		// The broadcast is delivered through the main looper; idling it lets the receiver start
		// the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RiderNewsService.class.getName(), started.getComponent().getClassName());
		// Robolectric records the start but runs no service by itself, so the recorded intent is
		// used to build it.
		Robolectric.buildService(RiderNewsService.class, started).create();
		waitUntil(() -> tickers().contains("新功能上线"));
		// Exactly one ticker shows that the other city's item was left out.
		assertEquals(1, tickers().size());

		// within a day the alarm fetches nothing again
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// A second alarm within the day starts no service at all.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void versionCheckOffersUpdateOnlyForNewerVersion() throws Exception {
		MoreAboutSymezaAvtivity about = Robolectric.buildActivity(MoreAboutSymezaAvtivity.class).setup().get();
		View check = about.findViewById(R.id.more_about_symeza_check_update_button);
		String latest = about.getString(R.string.update_akp_last_app);

		check.performClick();
		// With no newer version published, the dialog says the app is up to date.
		waitUntil(() -> latest.equals(dialogMessage()));

		// Adding ".0" to the same version still doesn't count as newer.
		BackgroundRoutes.publishClientVersion("android", SymeZaUtil.getClientAppVersion() + ".0", "http://localhost/a.apk");
		// Dismissed first, so dialogMessage waits for the new dialog instead of reading the old
		// one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		check.performClick();
		waitUntil(() -> latest.equals(dialogMessage()));

		// A clearly higher version brings the update offer, whose positive button reads as the
		// update title.
		BackgroundRoutes.publishClientVersion("android", "9.1.0", "http://localhost/a.apk");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		check.performClick();
		waitUntil(() -> about.getString(R.string.update_apk_subtitle).equals(dialogMessage()));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(about.getString(R.string.update_apk_update_title), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void contactsOfferedAtStartAreListedForSms() throws Exception {
		signIn("13600000003", "pw3", "1", "0");
		ShowContactsActivity.smsMes = null;
		phoneContacts(new String[] { "张三", "13900000001" }, new String[] { "李四", "13900000002" });
		// Cleared so the start screen's contact offer is due.
		app.getSharedPreferences("showcontactsalertfile", 0).edit().clear().commit();
		SymeZa home = Robolectric.buildActivity(SymeZa.class).create().get();
		assertEquals(home.getString(R.string.recommend_alert_mes), dialogMessage());
		// The negative button of this dialog is the one that opens the contact list, as the next
		// screen shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShowContactsActivity contacts = next(home, ShowContactsActivity.class);
		ListView list = findList(contacts.getWindow().getDecorView());
		waitUntil(() -> list.getCount() == 2);
		assertTrue(list.getAdapter().getItem(1).toString().contains("李四"));

		// The send button is found by position in the layout: the third child of the list parent's
		// third child.
		Button send = (Button) ((ViewGroup) ((ViewGroup) list.getParent()).getChildAt(2)).getChildAt(2);
		send.performClick();
		// With nothing checked, send shows the pick-a-contact tip instead of opening SMS.
		assertEquals(contacts.getString(R.string.recommend_selectcontact_tip), dialogMessage());
		list.setItemChecked(1, true);
		send.performClick();
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		// Only the checked row's number goes into the smsto URI.
		assertEquals("smsto:13900000002", sms.getDataString());
		assertEquals(contacts.getString(R.string.recommend_sms_mes), sms.getStringExtra("sms_body"));

		// offered at most once a week
		ShadowAlertDialog.reset();
		// The time stored by the first start keeps this second start from asking again.
		Robolectric.buildActivity(SymeZa.class).create();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void contactSyncStoresContactsAndCommonFriends() throws Exception {
		User me = signIn("13600000004", "pw4", "1", "0");
		User friend = server.users.add("13900000005");
		// The formatted number is stored as written, as the map key below shows, yet the friend
		// registered with the plain number still ends up among the common friends.
		phoneContacts(new String[] { "王五", "+86 139 0000 0005" }, new String[] { "赵六", "13900000006" });
		Robolectric.buildActivity(OfflineCarpoolController.class).setup();
		AlertDialog ask = null;
		// The last plain alert shown is taken as the sync question; progress dialogs are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog)) {
				ask = (AlertDialog) d;
			}
		}
		assertNotNull(ask);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the stored agreement before reading the server's copy of the contacts.
		waitUntil(() -> "y".equals(app.getSharedPreferences("syn_contacts_file", 0).getString("is_agree", "")));
		assertEquals("王五", BackgroundRoutes.contactsOf(me).get("+86 139 0000 0005"));
		assertEquals(2, BackgroundRoutes.contactsOf(me).size());
		assertTrue(OfflineRoutes.friends.get(me.id).contains(friend.id));
	}

	@Test
	public void countryPickerFromJoinInSetsTheCode() throws Exception {
		JoinInFirstActivity joinIn = Robolectric.buildActivity(JoinInFirstActivity.class).setup().get();
		Button code = (Button) joinIn.findViewById(R.id.joinin_first_step_contury_code);
		code.performClick();
		Intent open = shadowOf(joinIn).getNextStartedActivityForResult().intent;
		SelectConturyActivity picker = Robolectric.buildActivity(SelectConturyActivity.class, open).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.select_contury_list);

		// touching "Z" on the letter bar moves the list to the first Z country
		View bar = picker.findViewById(R.id.select_contury_sideBar);
		// The bar needs a size before it can map a touch to a letter; y 255 of 260 is near the
		// bottom, where the test expects Z.
		bar.layout(0, 0, 30, 260);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 255, 0));
		assertEquals("Z", ((LetterSlideBarContent) list.getItemAtPosition(list.getSelectedItemPosition())).getLetter());

		// Item 1 is the country clicked; its code is what the join-in button should show
		// afterwards.
		LetterSlideBarContent first = (LetterSlideBarContent) list.getItemAtPosition(1);
		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		// Robolectric passes no result between activities by itself, so the picker's result is
		// delivered by hand.
		shadowOf(joinIn).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("+" + first.getCode(), code.getText().toString());
	}

	/**
	 * Depth-first search for the first ListView under a view, or null when there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
