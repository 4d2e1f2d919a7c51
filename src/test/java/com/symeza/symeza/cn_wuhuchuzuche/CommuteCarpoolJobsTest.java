/*
 * Robolectric tests that drive the commute carpool screens against the same server fake. rider()
 * signs in a fresh account with a unique phone, and commutes are saved either through the setting
 * screen (openSettings, then saveCommute) or straight through the app's save request (commute).
 * The tests then open the list, map, person and common-friends screens from the Intents each
 * screen starts. StaticUtil.HAOmodel, OfflineCarpoolSettingController.hasphoto and
 * SymeZaUtil.userModel are statics the screens read, so they are cleared before every test.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolController;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolMainController;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolNormalCarpoolCell;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolNormalCarpoolController;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolSettingController;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolSettingHomeAndOfficeController;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolShowHomeOfficeOnMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolShowPersonController;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCommonActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineUpdateUserActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceMainController;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import symeza.server.OfflineRoutes;
import symeza.server.User;

/** Issue 8: commute carpool, from the home screen's commute carpool button. */
@RunWith(RobolectricTestRunner.class)
public class CommuteCarpoolJobsTest extends AppTestBase {
	/**
	 * Never reset, so phones stay unique across every test: the first rider gets "13908140001",
	 * the next "13908140002".
	 */
	private static int next = 0;

	@Before
	public void reset() {
		StaticUtil.HAOmodel = null;
		OfflineCarpoolSettingController.hasphoto = false;
		SymeZaUtil.userModel = null;
	}

	/** A fresh account signed in as a rider, stored locally as the login screen does. */
	private User rider(String name) {
		String phone = "1390814" + String.format("%04d", ++next);
		User u = signIn(phone, "pw" + phone, "1", "0");
		u.firstName = name;
		new SymeZaDaoHelper(RuntimeEnvironment.getApplication()).saveUserInfo(phone, "pw" + phone);
		return u;
	}

	/** The home screen's commute carpool button: the screen it starts. */
	private Intent clickCarpool() {
		// The Intent's target depends on the signed-in user: the setting screen when no commute is
		// saved, the list screen when one is.
		SymeZa home = Robolectric.buildActivity(SymeZa.class).setup().get();
		home.findViewById(R.id.home_work_carpool).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** Completes the profile (photo and e-mail) through OfflineUpdateUserActivity; the intent it then starts. */
	private Intent updateProfile(Activity settings, String email) throws Exception {
		// Accepting the update prompt opens OfflineUpdateUserActivity.
		click(alert(settings.getString(R.string.offline_carpool_setting_update_info)), DialogInterface.BUTTON_POSITIVE);
		Intent i = shadowOf(settings).getNextStartedActivity();
		assertEquals(OfflineUpdateUserActivity.class.getName(), i.getComponent().getClassName());
		OfflineUpdateUserActivity up = Robolectric.buildActivity(OfflineUpdateUserActivity.class, i).setup().get();
		up.findViewById(R.id.more_update_user_photo_imagebutton).performClick();
		Intent pick = shadowOf(up).getNextStartedActivity();
		Uri uri = Uri.parse("content://photos/1");
		// The content resolver is given bytes for this uri, so reading the picked photo yields
		// these four bytes; receiveResult then hands the pick back as a gallery result would.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }));
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		((EditText) up.findViewById(R.id.more_update_user_email_edittext)).setText(email);
		up.findViewById(R.id.header_item_right_btn).performClick();
		// Saving is asynchronous; peek leaves the Intent queued, so the following get still
		// returns it.
		waitUntil(() -> shadowOf(up).peekNextStartedActivity() != null);
		return shadowOf(up).getNextStartedActivity();
	}

	/** Picks a place on the map screen the setting row starts. */
	private void pickPlace(OfflineCarpoolSettingController c, int row, String name, double lat, double lng) {
		ListView list = (ListView) c.findViewById(R.id.setting_home_and_office_detail_listview);
		// Row 0 is home and row 1 is office.
		list.performItemClick(null, row, 0);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(SelectPlaceByMoveMapActivity.class.getName(), started.intent.getComponent().getClassName());
		// The map screen is fed its position through these statics before it is built, and its
		// result is forwarded to the setting screen as an activity result.
		com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapUtil.mLatitude = lat;
		com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapUtil.mLongitude = lng;
		SelectPlaceByMoveMapActivity map = Robolectric.buildActivity(SelectPlaceByMoveMapActivity.class, started.intent).setup().get();
		((EditText) map.findViewById(R.id.select_place_by_move_map_value)).setText(name);
		map.findViewById(R.id.select_place_by_move_map_confirm_btn).performClick();
		shadowOf(c).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	private void pickTime(OfflineCarpoolSettingController c, int row, int hour, int minute) {
		ListView list = (ListView) c.findViewById(R.id.setting_home_and_office_detail_listview);
		// Rows 2 and 3 hold the leave-home and leave-office times; onClick with BUTTON_POSITIVE
		// runs the dialog's time-set listener.
		list.performItemClick(null, row, 0);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.onClick(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** Opens the setting screen (after completing the profile once) with the saved setting loaded. */
	private OfflineCarpoolSettingController openSettings(User u) throws Exception {
		Intent i = clickCarpool();
		assertEquals(OfflineCarpoolSettingController.class.getName(), i.getComponent().getClassName());
		OfflineCarpoolSettingController c = Robolectric.buildActivity(OfflineCarpoolSettingController.class, i).setup().get();
		// alert returns null when no such dialog is showing, so the profile is updated only on the
		// first visit; the setting screen is then rebuilt from the Intent the update returns.
		if (alert(c.getString(R.string.offline_carpool_setting_update_info)) != null) {
			i = updateProfile(c, u.phone + "@mail.example.cn");
			c = Robolectric.buildActivity(OfflineCarpoolSettingController.class, i).setup().get();
		}
		settle();
		return c;
	}

	/** Sets the whole commute through the setting screen and saves it; the list screen it leads to. */
	private Intent saveCommute(OfflineCarpoolSettingController c, double homeLat, double officeLat) throws Exception {
		pickPlace(c, 0, "家" + homeLat, homeLat, 118.38);
		pickPlace(c, 1, "公司" + officeLat, officeLat, 118.43);
		pickTime(c, 2, 7, 30);
		pickTime(c, 3, 17, 45);
		c.findViewById(R.id.setting_home_and_office_subbtn).performClick();
		String ok = c.getString(R.string.offline_carpool_setting_save_success_dialog);
		// The save is answered asynchronously; accepting the success dialog starts the list
		// screen.
		waitUntil(() -> alert(ok) != null);
		click(alert(ok), DialogInterface.BUTTON_POSITIVE);
		return shadowOf(c).getNextStartedActivity();
	}

	@Test
	public void setHomeAndOfficeThenShowAndClear() throws Exception {
		User a = rider("甲");
		OfflineCarpoolSettingController c = openSettings(a);
		Intent list = saveCommute(c, 31.33, 31.36);
		assertTrue(a.isSettingHomeOffice);
		assertEquals(OfflineCarpoolController.class.getName(), list.getComponent().getClassName());

		// the list shows the user's own commute; tapping it shows it on the map
		OfflineCarpoolController lc = Robolectric.buildActivity(OfflineCarpoolController.class, list).setup().get();
		ListView lv = (ListView) lc.findViewById(R.id.offline_carpool_list_listview);
		// Exactly one entry: the user's own commute.
		waitUntil(() -> lc.getGotoWorkList() != null && lc.getGotoWorkList().size() == 1);
		// populateItems makes the list create its child views, so screenText can read them.
		shadowOf(lv).populateItems();
		assertTrue(screenText(lv).contains("家31.33"));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent mi = shadowOf(lc).getNextStartedActivity();
		assertEquals(OfflineCarpoolShowHomeOfficeOnMapActivity.class.getName(), mi.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(OfflineCarpoolShowHomeOfficeOnMapActivity.class, mi).setup().get();
		String shown = screenText(map.getWindow().getDecorView());
		// The screen text is passed as the failure message.
		assertTrue(shown, shown.contains("甲"));

		// clearing it, from the list's own-setting button
		lc.findViewById(R.id.header_picitem_right_text_btn).performClick();
		OfflineCarpoolSettingController c2 = Robolectric.buildActivity(OfflineCarpoolSettingController.class,
				shadowOf(lc).getNextStartedActivity()).setup().get();
		// The saved home address loads asynchronously into the reopened setting screen.
		waitUntil(() -> "家31.33".equals(c2.getHomeaddress()));
		c2.findViewById(R.id.header_item_right_btn).performClick();
		click(alert(c2.getString(R.string.offline_carpool_setting_clear_verify)), DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> !a.isSettingHomeOffice);
		// The server flag drops first, then the screen's address field is emptied.
		waitUntil(() -> "".equals(c2.getHomeaddress()));
		assertFalse(SymeZaUtil.userModel.isSettingHomeOffice());
	}

	/** A commute saved through the app's own save request, with u's session. */
	private static void commute(User u, double homeLat, double officeLat) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("key", u.key);
		m.put("homeAddress", u.firstName + "的家");
		m.put("officeAddress", u.firstName + "的公司");
		m.put("localLeaveHomeTime", "08:00");
		m.put("localLeaveOfficeTime", "18:00");
		m.put("restDays", "7,6");
		m.put("notes", " ");
		m.put("currency", "0");
		m.put("homeLatitude", String.valueOf(homeLat));
		m.put("homeLongitude", "118.38");
		m.put("officeLatitude", String.valueOf(officeLat));
		m.put("officeLongitude", "118.43");
		String r = HttpProxy.sendRequestByPostMethod(SymeZaUtil.getFullUrl("/mobileapp/saveUserHomeOfficeGPS.do"), m).getResultString();
		assertTrue(r, r.contains("global.success"));
	}

	@Test
	public void savedRestDaysComeBackAsSaved() throws Exception {
		User a = rider("甲");
		commute(a, 31.91, 31.94);
		// a completed profile, signed in again
		a.photo = "jia.jpg";
		a.emailAddress = SymeZaUtil.encrypt("jia@mail.example.cn");
		signIn(a.phone, a.password, "1", "0");
		OfflineCarpoolController lc = openList(null);
		lc.findViewById(R.id.header_picitem_right_text_btn).performClick();
		OfflineCarpoolSettingController c = Robolectric.buildActivity(OfflineCarpoolSettingController.class,
				shadowOf(lc).getNextStartedActivity()).setup().get();
		waitUntil(() -> "甲的家".equals(c.getHomeaddress()));
		// Sunday and Saturday are shown, and saved again as they were
		String[] days = c.getResources().getStringArray(R.array.offline_carpool_rest_days);
		ListView lv = (ListView) c.findViewById(R.id.setting_home_and_office_detail_listview);
		shadowOf(lv).populateItems();
		String shown = screenText(lv);
		// The saved "7,6" is shown as days[0] then days[6]: "7" maps to index 0 and "6" to index
		// 6, and saving again sends "7,6" back unchanged.
		assertTrue(shown, shown.contains(days[0] + "," + days[6] + "\n"));
		c.findViewById(R.id.setting_home_and_office_subbtn).performClick();
		waitUntil(() -> alert(c.getString(R.string.offline_carpool_setting_save_success_dialog)) != null);
		String saved = post("/mobileapp/showUserHomeOfficeGPSInfo.do", a.key);
		assertTrue(saved, saved.contains("<restDays>7,6</restDays>"));
	}

	/** The list screen the home button opens for a user with a saved commute, once its first page came. */
	private OfflineCarpoolController openList(org.robolectric.android.controller.ActivityController<?>[] keep) throws Exception {
		Intent i = clickCarpool();
		assertEquals(OfflineCarpoolController.class.getName(), i.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<OfflineCarpoolController> ctl =
				Robolectric.buildActivity(OfflineCarpoolController.class, i).setup();
		if (keep != null) {
			keep[0] = ctl;
		}
		OfflineCarpoolController lc = ctl.get();
		// Waits only for the first page to be non-null; callers check its size.
		waitUntil(() -> lc.getGotoWorkList() != null);
		return lc;
	}

	private static com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolNormalCarpoolTerm row(OfflineCarpoolController lc, User u) {
		// Only children the list has laid out are scanned; null is returned when no row has the
		// user's id.
		ListView lv = lc.getCarpolllistview();
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (v instanceof com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolNormalCarpoolTerm
					&& u.id.equals(((com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolNormalCarpoolTerm) v).getUserId())) {
				return (com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolNormalCarpoolTerm) v;
			}
		}
		return null;
	}

	@Test
	public void nearCommutersFindEachOtherAndSeeCommonFriends() throws Exception {
		User friend = rider("丁友");
		User far = rider("丙");
		commute(far, 31.60, 31.36);
		User b = rider("乙");
		commute(b, 31.735, 31.76);
		User a = rider("甲");
		commute(a, 31.71, 31.74);
		OfflineRoutes.friends.put(a.id, new HashSet<String>(java.util.Arrays.asList(friend.id, b.id)));
		OfflineRoutes.friends.put(b.id, new HashSet<String>(java.util.Arrays.asList(friend.id)));
		signIn(a.phone, a.password, "1", "0");

		OfflineCarpoolController lc = openList(null);
		// b's home is 0.025 degrees of latitude from a's and far's is 0.11, so the list holds a
		// and b only, with a's own row first.
		assertEquals(2, lc.getGotoWorkList().size());
		assertEquals(a.id, lc.getGotoWorkList().get(0).getUserId());
		String shown = screenText(lc.getCarpolllistview());
		assertTrue(shown, shown.contains("乙的家") && !shown.contains("丙"));
		// own row offers no call; the other's offers the call, the profile and one common friend
		assertFalse(row(lc, a).getCallup().isShown());
		assertTrue(row(lc, b).getCallup().isShown());
		assertTrue(row(lc, b).getCommonfriend().isShown());

		// going home: the same two, starting from the office
		lc.getBackhome().performClick();
		waitUntil(() -> lc.getBackHomeList() != null && lc.getBackHomeList().size() == 2);
		assertTrue(screenText(lc.getCarpolllistview()).contains("乙的公司"));

		// one person
		row(lc, b).getPerinfo().performClick();
		Intent pi = shadowOf(lc).getNextStartedActivity();
		assertEquals(OfflineCarpoolShowPersonController.class.getName(), pi.getComponent().getClassName());
		Activity person = Robolectric.buildActivity(OfflineCarpoolShowPersonController.class, pi).setup().get();
		waitUntil(() -> screenText(person.getWindow().getDecorView()).contains("乙"));

		// the friends in common
		row(lc, b).getCommonfriend().performClick();
		Intent ci = shadowOf(lc).getNextStartedActivity();
		assertEquals(OfflineCommonActivity.class.getName(), ci.getComponent().getClassName());
		Activity common = Robolectric.buildActivity(OfflineCommonActivity.class, ci).setup().get();
		ListView cl = (ListView) common.findViewById(R.id.offline_common_listview);
		waitUntil(() -> cl.getAdapter().getCount() == 1);
		shadowOf(cl).populateItems();
		assertTrue(screenText(cl).contains("丁友"));
	}

	@Test
	public void callingAPersonAndAnsweringTheCallBack() throws Exception {
		User b = rider("乙");
		commute(b, 32.11, 32.14);
		User a = rider("甲");
		commute(a, 32.12, 32.15);
		signIn(a.phone, a.password, "1", "0");
		org.robolectric.android.controller.ActivityController<?>[] keep = new org.robolectric.android.controller.ActivityController<?>[1];
		OfflineCarpoolController lc = openList(keep);
		row(lc, b).getCallup().performClick();
		waitUntil(() -> shadowOf(lc).peekNextStartedActivity() != null);
		Intent call = shadowOf(lc).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + b.phone, call.getDataString());

		// back from the phone: how did it go? the number was wrong
		keep[0].pause().resume();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(screenText(d.getWindow().getDecorView()).contains("乙"));
		d.findViewById(R.id.callup_back_fail_btn).performClick();
		Dialog reasons = ShadowDialog.getLatestDialog();
		// This reason makes the server flag the callee's phone for change.
		reasons.findViewById(R.id.callup_back_fail_btn_3).performClick();
		waitUntil(() -> b.isNeedChangePhone);
		// the question is asked once
		int shown = ShadowDialog.getShownDialogs().size();
		keep[0].pause().resume();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void settingAndProfileNeedTheirParts() throws Exception {
		User other = rider("乙");
		// An address already held by another user, tried by the new user below.
		other.emailAddress = SymeZaUtil.encrypt("yi@mail.example.cn");
		User a = rider("甲");
		Intent i = clickCarpool();
		OfflineCarpoolSettingController c0 = Robolectric.buildActivity(OfflineCarpoolSettingController.class, i).setup().get();
		click(alert(c0.getString(R.string.offline_carpool_setting_update_info)), DialogInterface.BUTTON_POSITIVE);
		OfflineUpdateUserActivity up = Robolectric.buildActivity(OfflineUpdateUserActivity.class,
				shadowOf(c0).getNextStartedActivity()).setup().get();
		// no photo yet
		((EditText) up.findViewById(R.id.more_update_user_email_edittext)).setText("jia@mail.example.cn");
		up.findViewById(R.id.header_item_right_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(up.getString(R.string.offline_carpool_update_photo_error)));
		// then the photo, and the other user's e-mail address
		Intent pick = null;
		up.findViewById(R.id.more_update_user_photo_imagebutton).performClick();
		pick = shadowOf(up).getNextStartedActivity();
		Uri uri = Uri.parse("content://photos/2");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(new byte[] { 5, 6, 7 }));
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		((EditText) up.findViewById(R.id.more_update_user_email_edittext)).setText("yi@mail.example.cn");
		up.findViewById(R.id.header_item_right_btn).performClick();
		waitUntil(() -> screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(up.getString(R.string.more_user_info_update_used_email_mes)));
		// The rejected address is not stored for the new user.
		assertEquals(null, a.emailAddress);

		// with a completed profile, signing in again on a fresh start needs no update
		openSettings(a);
		// The static flag is reset and the user signed in again; no update prompt shows, so the
		// completed profile comes from the server, not from the flag.
		OfflineCarpoolSettingController.hasphoto = false;
		signIn(a.phone, a.password, "1", "0");
		OfflineCarpoolSettingController c1 = Robolectric.buildActivity(OfflineCarpoolSettingController.class, clickCarpool()).setup().get();
		assertEquals(null, alert(c1.getString(R.string.offline_carpool_setting_update_info)));
		settle();

		// a setting without home, without office, or with the times too close gets the app's message
		c1.findViewById(R.id.setting_home_and_office_subbtn).performClick();
		assertTrue(alert(c1.getString(R.string.offline_carpool_setting_no_home_gps_error)) != null);
		pickPlace(c1, 0, "甲的家", 32.5, 118.3);
		c1.findViewById(R.id.setting_home_and_office_subbtn).performClick();
		assertTrue(alert(c1.getString(R.string.offline_carpool_setting_no_office_gps_error)) != null);
		pickPlace(c1, 1, "甲的公司", 32.6, 118.4);
		pickTime(c1, 2, 8, 0);
		pickTime(c1, 3, 11, 30);
		c1.findViewById(R.id.setting_home_and_office_subbtn).performClick();
		assertTrue(alert(c1.getString(R.string.offline_carpool_setting_home_office_time_error)) != null);
		settle();
		assertFalse(a.isSettingHomeOffice);
	}

	/** The older setting screen (WorkCarpoolMainController's rows start it) and its detail panel: one more passenger, saved for home. */
	@Test
	public void olderSettingScreenSavesHomePassengers() throws Exception {
		User a = rider("甲");
		commute(a, 32.31, 32.34);
		// Built without an Intent, it loads the commute saved through commute() for the signed-in
		// user.
		Activity s = Robolectric.buildActivity(OfflineCarpoolSettingHomeAndOfficeController.class).setup().get();
		waitUntil(() -> "甲的家".equals(text(s, R.id.offline_setting_home_and_office_address_edit_text)));
		s.findViewById(R.id.offline_setting_home_and_office_info_btn).performClick();
		// One tap on plus leads the server to hold 2 passengers.
		s.findViewById(R.id.offline_carpool_setting_detail_passenger_plus_btn).performClick();
		s.findViewById(R.id.offline_carpool_setting_detail_save_btn).performClick();
		s.findViewById(R.id.offline_setting_home_and_office_save_btn).performClick();
		String ok = s.getString(R.string.offline_carpool_setting_home_success);
		waitUntil(() -> ok.equals(text(s, R.id.offline_setting_home_and_office_message_label)));
		String saved = post("/mobileapp/showUserHomeOfficeGPSDetail.do", a.key);
		assertTrue(saved, saved.contains("<passengers>2</passengers>"));
	}

	/** The older list screen (WorkCarpoolMainController's first row starts it), its info panel, and a row cell's profile button. */
	@Test
	public void olderListScreenShowsInfoAndAPersonsDetail() throws Exception {
		User b = rider("乙");
		User a = rider("甲");
		commute(a, 32.42, 32.45);
		OfflineCarpoolNormalCarpoolController n = Robolectric.buildActivity(OfflineCarpoolNormalCarpoolController.class).setup().get();
		// Each half of the list is awaited through its own returned flag.
		waitUntil(() -> n.isGotoWorkDataReturned());
		n.getBackHomeBtn().performClick();
		waitUntil(() -> n.isBackHomeDataReturned());
		n.getInfoBtn().performClick();
		View info = n.findViewById(R.id.offline_carpool_normal_carpool_info_controller);
		assertTrue(info.isShown());
		n.findViewById(R.id.offline_carpool_normal_carpool_info_close_btn).performClick();
		// Closing the info panel hides both the panel and the mask button.
		assertFalse(info.isShown() || n.getMaskBtn().isShown());

		// The cell is built with a null attribute set and wired to the controller by hand; its
		// info button loads the rider's detail into the controller's panel.
		OfflineCarpoolNormalCarpoolCell cell = new OfflineCarpoolNormalCarpoolCell(n, null);
		cell.setNormalCarpoolController(n);
		cell.setUserId(b.id);
		cell.setSignType("1");
		cell.getInfoBtn().performClick();
		waitUntil(() -> screenText(n.getRiderDetailController()).contains("乙"));
	}

	/** The older commute panel: its nearby services button shows Content's nearby services panel. */
	@Test
	public void olderCommutePanelShowsNearbyServices() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Content content = Robolectric.buildActivity(Content.class).get();
		// The nearby services panel starts INVISIBLE, so the assertion below shows the button made
		// it visible.
		content.setmArroundServiceMainController(new ArroundServiceMainController(host, null));
		content.getmArroundServiceMainController().setVisibility(View.INVISIBLE);
		OfflineCarpoolMainController m = new OfflineCarpoolMainController(host, null);
		m.setContent(content);
		m.findViewById(R.id.offline_carpool_main_arround_service_btn).performClick();
		assertEquals(View.VISIBLE, content.getmArroundServiceMainController().getVisibility());
	}
}
