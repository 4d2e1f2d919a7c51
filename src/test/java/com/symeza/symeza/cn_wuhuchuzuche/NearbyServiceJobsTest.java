/*
 * Robolectric tests run the nearby-services screens from start to finish. Several accounts
 * publish, change, list and delete parking spaces, designated drivers, rent-car offers and
 * testimonials. Each step begins at the home screen and builds every next screen from the intent
 * the previous screen started, so a wrong button fails at the first class-name assertion. Accounts
 * are switched by signing in again. The coordinates set on the shared SymeZaUtil.userModel decide
 * which records a list shows. The helpers follow screen order: open a list, then addScreen, then
 * fill, pickPlace and submit.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.ShowPositionActivity;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundInsteadListActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundParkingListActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundRentcarListActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceAddInsteadActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceAddParkingActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceAddRentcarActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceParkingMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundTestimonialsActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.MyTestimonialsActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.ShareWeiboActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import symeza.server.User;

/** Issue 9: nearby services, from the home screen's nearby services button. */
@RunWith(RobolectricTestRunner.class)
public class NearbyServiceJobsTest extends AppTestBase {
	/**
	 * Counter for account phone numbers. It is shared by all tests in the class and reset() does
	 * not clear it, so each at() call in a run gets a number no earlier account used, up to 9999
	 * accounts.
	 */
	private static int next = 0;

	@Before
	public void reset() {
		// Clears the signed-in user before each test so an account left over from an earlier test
		// cannot decide what a list shows.
		SymeZaUtil.userModel = null;
	}

	/** A fresh account signed in at a point, stored locally as the login screen does. */
	private User at(String name, double lat, double lng) {
		// The counter is padded to four digits, so the third call gives "13908150003". The same
		// "pw"+phone password goes to the server and to the local store.
		String phone = "1390815" + String.format("%04d", ++next);
		User u = signIn(phone, "pw" + phone, "1", "0");
		u.firstName = name;
		// Keeps phone and password in the local store, as the login screen would leave them, using
		// the Robolectric application context.
		new SymeZaDaoHelper(RuntimeEnvironment.getApplication()).saveUserInfo(phone, "pw" + phone);
		// Signs in a second time through become(), which puts the coordinates on the model that
		// sign-in leaves in SymeZaUtil.userModel.
		return become(u, lat, lng);
	}

	/** Signs u in again, placed at a point as the location service does. */
	private User become(User u, double lat, double lng) {
		// The coordinates are set after the sign-in, so they land on the model that this sign-in
		// leaves in place.
		signIn(u.phone, u.password, "1", "0");
		SymeZaUtil.userModel.setMyLatitude(lat);
		SymeZaUtil.userModel.setMyLongitude(lng);
		return u;
	}

	/** Home screen, nearby services button, then the service button given: the screen it opens. */
	private <T extends Activity> T open(int serviceButton, Class<T> screen) {
		SymeZa home = Robolectric.buildActivity(SymeZa.class).setup().get();
		// home_perimiter is the nearby-services button. Robolectric only records the started
		// intent, so the next screen is built here by hand from that intent.
		home.findViewById(R.id.home_perimiter).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(ArroundServiceMainActivity.class.getName(), i.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(ArroundServiceMainActivity.class, i).setup().get();
		// The second click picks the service; for example, the parking button must lead to
		// ArroundParkingListActivity. Comparing class names makes a wrong button fail here with
		// readable names.
		main.findViewById(serviceButton).performClick();
		i = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private static String listed(Activity list) throws Exception {
		// settle() lets the list's load finish first. populateItems then makes the ListView create
		// its row views, and without them screenText would find no rows.
		settle();
		ListView lv = (ListView) list.findViewById(R.id.arround_service_list_view_listview);
		shadowOf(lv).populateItems();
		return screenText(lv);
	}

	/** The list's add button: the publishing screen, with the user's own record loaded. */
	private static <T extends Activity> T addScreen(Activity list, Class<T> screen) throws Exception {
		// header_item_right_btn_2 is the list's add button.
		list.findViewById(R.id.header_item_right_btn_2).performClick();
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		T add = Robolectric.buildActivity(screen, i).setup().get();
		// settle() lets the publishing screen load the user's own record, so a test can read a
		// saved name from the fields after reopening.
		settle();
		return add;
	}

	/** Picks the place on the map screen the select-in-map button starts. */
	private static void pickPlace(Activity add, int selectButton, String name, double lat, double lng) {
		// The select-in-map button starts the map screen for a result.
		add.findViewById(selectButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		// The map position is given through these static fields instead of a map gesture. They are
		// set before the map screen is built from the started intent.
		SelectPlaceByMoveMapUtil.mLatitude = lat;
		SelectPlaceByMoveMapUtil.mLongitude = lng;
		SelectPlaceByMoveMapActivity map = Robolectric.buildActivity(SelectPlaceByMoveMapActivity.class, started.intent).setup().get();
		((EditText) map.findViewById(R.id.select_place_by_move_map_value)).setText(name);
		// Confirming on the map sets its result code and result intent.
		map.findViewById(R.id.select_place_by_move_map_confirm_btn).performClick();
		// Passes the map's result back to the publishing screen. Without this step the screen
		// never learns the place, and a submit gets the position error.
		shadowOf(add).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	/** After a publish the app offers a Weibo share: declined, the screen closes. */
	/** The current user publishes a parking space from the parking list. */
	private void publishSpace(String name, String place, double lat, double lng, String note) throws Exception {
		// Opens the list as whoever at() or become() last signed in, so the space belongs to that
		// account.
		ArroundServiceAddParkingActivity add = addScreen(open(R.id.arround_service_main_parking_btn,
				ArroundParkingListActivity.class), ArroundServiceAddParkingActivity.class);
		fill(add, R.id.arround_service_add_parking_view_name, name);
		pickPlace(add, R.id.arround_service_add_parking_view_select_im_map, place, lat, lng);
		fill(add, R.id.arround_service_add_parking_view_note, note);
		add.findViewById(R.id.arround_service_add_parking_view_sub).performClick();
		declineShare(add);
	}

	private static void declineShare(Activity add) throws Exception {
		// The question is matched by the app's own resource string, the same words the alert
		// shows.
		String ask = add.getString(R.string.weibo_if_send_mes);
		// The publish request answers asynchronously, and the alert appears only after that
		// answer, so the test waits for it.
		waitUntil(() -> alert(ask) != null);
		// The negative button declines the share, and the assertion then requires the screen to be
		// closing.
		click(alert(ask), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(add.isFinishing());
	}

	/** The clear button of a publishing screen, confirmed. */
	private static void delete(Activity add) throws Exception {
		// header_item_right_btn is the clear button on publishing screens; header_item_right_btn_2
		// is the list's add button.
		add.findViewById(R.id.header_item_right_btn).performClick();
		click(alert(add.getString(R.string.offline_carpool_setting_clear_verify)),
				DialogInterface.BUTTON_POSITIVE);
		// Deletion answers asynchronously, so the test waits for the screen to close before any
		// later list is read.
		waitUntil(() -> add.isFinishing());
	}

	@Test
	public void parkingSpacePublishedIsListedByDistanceUntilDeleted() throws Exception {
		// The owner stands at 30.00, 117.00 and places the space at 30.02 below.
		User owner = at("乙", 30.00, 117.00);
		ArroundParkingListActivity list = open(R.id.arround_service_main_parking_btn, ArroundParkingListActivity.class);
		ArroundServiceAddParkingActivity add = addScreen(list, ArroundServiceAddParkingActivity.class);
		// a space with no name gets the app's message
		add.findViewById(R.id.arround_service_add_parking_view_sub).performClick();
		// The name is validated first: with both name and place empty, the name error is the one
		// that shows.
		assertTrue(alert(add.getString(R.string.arround_service_parking_name_error)) != null);
		fill(add, R.id.arround_service_add_parking_view_name, "乙的车位");
		add.findViewById(R.id.arround_service_add_parking_view_sub).performClick();
		// With a name but no place, the position error follows.
		assertTrue(alert(add.getString(R.string.arround_service_parking_position_error)) != null);
		// 30.02 is 0.02 degrees of latitude, about 2.2 km, north of the users at 30.00.
		pickPlace(add, R.id.arround_service_add_parking_view_select_im_map, "北门", 30.02, 117.00);
		fill(add, R.id.arround_service_add_parking_view_note, "白天可停");
		add.findViewById(R.id.arround_service_add_parking_view_sub).performClick();
		declineShare(add);

		// A second account at the same point publishes at 30.005, about 0.56 km away, which is
		// nearer than the first space.
		User nearer = at("丙", 30.00, 117.00);
		publishSpace("丙的车位", "南门", 30.005, 117.00, "夜间可停");

		// another user nearby sees both, nearest first; one far away sees neither
		at("甲", 30.00, 117.00);
		String shown = listed(open(R.id.arround_service_main_parking_btn, ArroundParkingListActivity.class));
		// indexOf >= 0 requires the nearer space to be present. If the farther one were missing,
		// its indexOf of -1 would fail the comparison, so one check covers both presence and
		// order. The list text is the failure message.
		assertTrue(shown, shown.indexOf("丙的车位") >= 0 && shown.indexOf("丙的车位") < shown.indexOf("乙的车位"));
		// 35.00 is five degrees, roughly 555 km, north of both spaces.
		at("丁", 35.00, 117.00);
		// "车位" is part of both space names, so one check covers both.
		assertFalse(listed(open(R.id.arround_service_main_parking_btn, ArroundParkingListActivity.class)).contains("车位"));

		// the owner finds the own space again and deletes it
		become(owner, 30.00, 117.00);
		// Reopening the add screen as the owner loads the owner's record rather than an empty
		// form.
		ArroundServiceAddParkingActivity mine = addScreen(open(R.id.arround_service_main_parking_btn,
				ArroundParkingListActivity.class), ArroundServiceAddParkingActivity.class);
		assertEquals("乙的车位", ((EditText) mine.findViewById(R.id.arround_service_add_parking_view_name)).getText().toString());
		delete(mine);
		// The list is read by the other publisher, whose space must remain after the first is
		// deleted.
		become(nearer, 30.00, 117.00);
		shown = listed(open(R.id.arround_service_main_parking_btn, ArroundParkingListActivity.class));
		assertTrue(shown, shown.contains("丙的车位") && !shown.contains("乙的车位"));
	}

	@Test
	public void designatedDriverPublishedChangedSharedAndDeleted() throws Exception {
		User owner = at("乙", 29.00, 116.00);
		ArroundServiceAddInsteadActivity add = addScreen(open(R.id.arround_service_main_designated_btn,
				ArroundInsteadListActivity.class), ArroundServiceAddInsteadActivity.class);
		fill(add, R.id.arround_service_add_instead_view_name, "乙代驾");
		pickPlace(add, R.id.arround_service_add_instead_view_select_im_map, "东站", 29.01, 116.00);
		// A contact phone is filled for this service type.
		fill(add, R.id.arround_service_add_instead_view_phone, "13900001111");
		fill(add, R.id.arround_service_add_instead_view_note, "全天");
		add.findViewById(R.id.arround_service_add_instead_view_sub).performClick();
		declineShare(add);

		// changing it: the name changes, and this time the Weibo share is taken
		ArroundServiceAddInsteadActivity mine = addScreen(open(R.id.arround_service_main_designated_btn,
				ArroundInsteadListActivity.class), ArroundServiceAddInsteadActivity.class);
		// The reopened screen holds the saved name, so the submit below changes the existing
		// record.
		assertEquals("乙代驾", ((EditText) mine.findViewById(R.id.arround_service_add_instead_view_name)).getText().toString());
		fill(mine, R.id.arround_service_add_instead_view_name, "乙代驾公司");
		mine.findViewById(R.id.arround_service_add_instead_view_sub).performClick();
		String ask = mine.getString(R.string.weibo_if_send_mes);
		waitUntil(() -> alert(ask) != null);
		// This time the positive button is pressed, and the screen starts the share screen instead
		// of closing.
		click(alert(ask), DialogInterface.BUTTON_POSITIVE);
		Intent wi = shadowOf(mine).getNextStartedActivity();
		assertEquals(ShareWeiboActivity.class.getName(), wi.getComponent().getClassName());
		ShareWeiboActivity weibo = Robolectric.buildActivity(ShareWeiboActivity.class, wi).setup().get();
		// The share text is drawn from the record and holds the note entered when publishing.
		assertTrue(((EditText) weibo.findViewById(R.id.share_weibo_text)).getText().toString().contains("全天"));
		// Sending cannot connect. The alert carrying that text is confirmed, and a toast then
		// reports the failed approval.
		weibo.findViewById(R.id.header_item_right_btn).performClick();
		click(alert("无法连接"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(weibo.getString(R.string.more_share_approve_fail), ShadowToast.getTextOfLatestToast());

		// A new account at the same point reads the list and must see the changed name.
		at("甲", 29.00, 116.00);
		String shown = listed(open(R.id.arround_service_main_designated_btn, ArroundInsteadListActivity.class));
		assertTrue(shown, shown.contains("乙代驾公司"));

		become(owner, 29.00, 116.00);
		delete(addScreen(open(R.id.arround_service_main_designated_btn, ArroundInsteadListActivity.class),
				ArroundServiceAddInsteadActivity.class));
		at("丙", 29.00, 116.00);
		// "乙代驾" is a prefix of the changed name "乙代驾公司", so this one check covers both names.
		assertFalse(listed(open(R.id.arround_service_main_designated_btn, ArroundInsteadListActivity.class)).contains("乙代驾"));
	}

	@Test
	public void rentCarPublishedChangedAndDeleted() throws Exception {
		User owner = at("乙", 28.00, 115.00);
		ArroundServiceAddRentcarActivity add = addScreen(open(R.id.arround_service_main_rentcar_btn,
				ArroundRentcarListActivity.class), ArroundServiceAddRentcarActivity.class);
		fill(add, R.id.arround_service_add_rentcar_view_name, "乙租车");
		pickPlace(add, R.id.arround_service_add_rentcar_view_select_im_map, "西站", 28.01, 115.00);
		fill(add, R.id.arround_service_add_rentcar_view_phone, "13900002222");
		fill(add, R.id.arround_service_add_rentcar_view_note, "按天");
		add.findViewById(R.id.arround_service_add_rentcar_view_sub).performClick();
		// Either outcome passes: the screen closing or the share question showing. If the question
		// shows, it is left unanswered.
		waitUntil(() -> add.isFinishing() || alert(add.getString(R.string.weibo_if_send_mes)) != null);

		ArroundServiceAddRentcarActivity mine = addScreen(open(R.id.arround_service_main_rentcar_btn,
				ArroundRentcarListActivity.class), ArroundServiceAddRentcarActivity.class);
		// The reopened screen shows the saved name, so the next submit changes that record.
		assertEquals("乙租车", ((EditText) mine.findViewById(R.id.arround_service_add_rentcar_view_name)).getText().toString());
		fill(mine, R.id.arround_service_add_rentcar_view_name, "乙租车行");
		mine.findViewById(R.id.arround_service_add_rentcar_view_sub).performClick();
		waitUntil(() -> mine.isFinishing() || alert(mine.getString(R.string.weibo_if_send_mes)) != null);

		at("甲", 28.00, 115.00);
		String shown = listed(open(R.id.arround_service_main_rentcar_btn, ArroundRentcarListActivity.class));
		assertTrue(shown, shown.contains("乙租车行"));

		become(owner, 28.00, 115.00);
		delete(addScreen(open(R.id.arround_service_main_rentcar_btn, ArroundRentcarListActivity.class),
				ArroundServiceAddRentcarActivity.class));
		at("丙", 28.00, 115.00);
		// "乙租车" is a prefix of "乙租车行", so neither name may remain.
		assertFalse(listed(open(R.id.arround_service_main_rentcar_btn, ArroundRentcarListActivity.class)).contains("乙租车"));
	}

	@Test
	public void testimonialWrittenChangedAndClearedIsReadAround() throws Exception {
		User writer = at("乙", 27.00, 114.00);
		ArroundTestimonialsActivity around = open(R.id.arround_service_main_testimonials_btn, ArroundTestimonialsActivity.class);
		// On the testimonials list, header_item_right_btn_2 opens the user's own testimonial
		// screen.
		around.findViewById(R.id.header_item_right_btn_2).performClick();
		MyTestimonialsActivity my = Robolectric.buildActivity(MyTestimonialsActivity.class,
				shadowOf(around).getNextStartedActivity()).setup().get();
		// settle() lets any earlier testimonial load before the fields are filled.
		settle();
		fill(my, R.id.my_testimonials_nickname_edittext, "小乙");
		fill(my, R.id.my_testimonials_content_edittext, "司机很准时");
		my.findViewById(R.id.my_testtimonials_save_btn).performClick();
		// Saving answers asynchronously; the test waits for the submitted notice to show anywhere
		// on the screen.
		waitUntil(() -> screenText(my.getWindow().getDecorView()).contains(my.getString(R.string.arround_service_testimonials_has_submit)));
		// changing it
		fill(my, R.id.my_testimonials_content_edittext, "司机很准时，车很干净");
		my.findViewById(R.id.my_testtimonials_save_btn).performClick();
		// The second save is settled before another user reads the list.
		settle();

		at("甲", 27.00, 114.00);
		ArroundTestimonialsActivity reader = open(R.id.arround_service_main_testimonials_btn, ArroundTestimonialsActivity.class);
		settle();
		ListView lv = (ListView) reader.findViewById(R.id.testimonials_list_view);
		// populateItems creates the row views that screenText reads.
		shadowOf(lv).populateItems();
		String shown = screenText(lv);
		// The nickname and the changed wording both show, so readers get the latest version.
		assertTrue(shown, shown.contains("小乙") && shown.contains("车很干净"));

		// the writer opens it again and clears it
		become(writer, 27.00, 114.00);
		ArroundTestimonialsActivity again = open(R.id.arround_service_main_testimonials_btn, ArroundTestimonialsActivity.class);
		again.findViewById(R.id.header_item_right_btn_2).performClick();
		MyTestimonialsActivity my2 = Robolectric.buildActivity(MyTestimonialsActivity.class,
				shadowOf(again).getNextStartedActivity()).setup().get();
		settle();
		// The reopened screen loads the latest content, not the first one saved.
		assertEquals("司机很准时，车很干净", ((EditText) my2.findViewById(R.id.my_testimonials_content_edittext)).getText().toString());
		// On this screen header_item_right_btn clears the testimonial; the content field empties
		// once the request answers.
		my2.findViewById(R.id.header_item_right_btn).performClick();
		waitUntil(() -> ((EditText) my2.findViewById(R.id.my_testimonials_content_edittext)).getText().length() == 0);

		at("丙", 27.00, 114.00);
		ArroundTestimonialsActivity after = open(R.id.arround_service_main_testimonials_btn, ArroundTestimonialsActivity.class);
		settle();
		ListView lv2 = (ListView) after.findViewById(R.id.testimonials_list_view);
		shadowOf(lv2).populateItems();
		// After clearing, the nickname no longer shows to a new reader.
		assertFalse(screenText(lv2).contains("小乙"));
	}

	@Test
	public void phoneOfAListedSpaceLeadsToJoinWhenNotLoggedIn() throws Exception {
		at("乙", 26.00, 113.00);
		publishSpace("乙的车位", "北门", 26.01, 113.00, "白天可停");

		// nobody logged in (the auto sign-in failed): the list goes by the GPS fix
		SymeZaUtil.userModel = null;
		// With no signed-in user, the list reads these static GPS fields. The point is 0.01
		// degrees, about 1.1 km, from the space.
		StaticUtil.gpsLatitude = 26.00;
		StaticUtil.gpsLongitude = 113.00;
		ArroundParkingListActivity list = open(R.id.arround_service_main_parking_btn, ArroundParkingListActivity.class);
		assertTrue(listed(list).contains("乙的车位"));
		// Row 0 is expected to be the space just published.
		shadowOf((ListView) list.findViewById(R.id.arround_service_list_view_listview)).performItemClick(0);
		// The row click starts ShowPositionActivity, and next() builds it from the started intent.
		ShowPositionActivity show = next(list, ShowPositionActivity.class);
		show.findViewById(R.id.show_position_view_phone).performClick();
		// With nobody signed in, the phone button starts the join screen.
		assertEquals(JoinInFirstActivity.class.getName(), started(show).getComponent().getClassName());
	}

	@Test
	public void olderParkingScreenListsTheSpacesAround() throws Exception {
		at("乙", 25.00, 112.00);
		publishSpace("乙的车位", "北门", 25.01, 112.00, "白天可停");

		// the older nearby panel's parking screen asks around the user's last place on the server
		User u = at("甲", 25.00, 112.00);
		// These are set on the server's record, not on the app's userModel, because this screen
		// asks around the place the server holds.
		u.lastLatitude = 25.00;
		u.lastLongitude = 112.00;
		// Built directly rather than through the home screen.
		ArroundServiceParkingMainActivity list = Robolectric.buildActivity(ArroundServiceParkingMainActivity.class).setup().get();
		settle();
		ListView lv = (ListView) list.findViewById(R.id.arround_service_parking_main_list);
		shadowOf(lv).populateItems();
		assertTrue(screenText(lv).contains("乙的车位"));
	}
}
