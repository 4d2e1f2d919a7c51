/*
 * Robolectric tests that drive the rider's real-time taxi call through its screens, against the
 * test server and helpers AppTestBase provides, and check the result in the server's RealtimeTasks
 * state. The helpers stack: taxiAt and riderAt set up the two sides, chooseFromHome goes from the
 * home screen to the destination screen, postCall adds a typed destination and posts the call, and
 * takenBy adds the socket listener and the driver's acceptance. Several statics outlive a test:
 * the signed-in user model, the server-disabled flag, the GPS fields and the paused frame clock.
 * reset and leave put each back around every test.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPointActivity;

import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderEditFromAddressActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderGoToMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderOverlay;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderRateForDriverActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderWaitingGrabedMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderWaittingDriverMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import symeza.server.RealtimeTasks;
import symeza.server.User;

/** The rider's real-time call: pick the places, post the call and wait, the driver coming, rating the driver. */
@RunWith(RobolectricTestRunner.class)
public class RiderJobsTest extends AppTestBase {

	/**
	 * Runs before each test. It clears the signed-in user model and the main screen's disabled
	 * flag so that nothing an earlier test set carries over, and it pauses the frame clock.
	 */
	@Before
	public void reset() {
		SymeZaUtil.userModel = null;
		RealTimeRiderMainActivity.isDisabledByServer = false;
		// the waiting screen's tip animations run in an endless chain: frames only as the clock moves
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Undoes what riderAt and reset leave in statics. The GPS fields go back to zero and frames
	 * run again, so later test classes are not affected.
	 */
	@After
	public void leave() {
		StaticUtil.gpsLatitude = 0;
		StaticUtil.gpsLongitude = 0;
		ShadowChoreographer.setPaused(false);
	}

	/** A taxi driver signed in at a place, with money for the platform fee. */
	private static User taxiAt(String phone, double lat, double lng) {
		User d = signIn(phone, "pw", "2", "7");
		d.accountBalance = 10;
		// Sent as a request rather than set on the record. It needs the key that signIn just
		// produced, and the coordinates go as strings.
		post("/mobileapp/updateUserLocationForTaxi.do", d.key, "lastLatitude", String.valueOf(lat), "lastLongitude",
				String.valueOf(lng));
		return d;
	}

	/** A rider signed in on this device at a place. */
	private static User riderAt(String phone, double lat, double lng) {
		// Stores the phone and password in the app's local database before signing in, and closes
		// the helper right away.
		SymeZaDaoHelper dao = new SymeZaDaoHelper(RuntimeEnvironment.getApplication());
		dao.saveUserInfo(phone, "pw");
		dao.close();
		User r = signIn(phone, "pw", "1", "0");
		// These calls must follow signIn. reset sets userModel to null, so they rely on signIn
		// having filled it. The same position also goes into StaticUtil's GPS fields, which
		// leave() zeroes.
		SymeZaUtil.userModel.setMyLatitude(lat);
		SymeZaUtil.userModel.setMyLongitude(lng);
		StaticUtil.gpsLatitude = lat;
		StaticUtil.gpsLongitude = lng;
		return r;
	}

	/** From the home screen's real-time button: the taxis around, the pickup point, a destination found by keyword. */
	private static RealTimeRiderGoToMapActivity chooseFromHome() throws Exception {
		SymeZa home = Robolectric.buildActivity(SymeZa.class).setup().get();
		home.findViewById(R.id.home_real_time_call_car).performClick();
		RealTimeRiderMainActivity main = next(home, RealTimeRiderMainActivity.class);
		// Waits for both the taxi count and the pickup address before pressing pickup, so the
		// server's answers about the taxis have arrived. pickupNeedsFreeTaxiAndNearPoint shows
		// that this button can lead nowhere when those answers are unfavourable.
		waitUntil(() -> text(main, R.id.real_time_ride_main_taxi_count_right_value).length() > 0
				&& text(main, R.id.real_time_ride_main_from_address).length() > 0);
		main.findViewById(R.id.real_time_ride_main_pickup_me_here_btn).performClick();
		return next(main, RealTimeRiderGoToMapActivity.class);
	}

	/** The rider's app listening on the socket through CoreService, as after sign-in. */
	private static void listen() throws Exception {
		// Drops any socket left by an earlier call and clears both login flags. Without that, the
		// waitUntil below could see a stale isLogined of true and return before this service has
		// signed in.
		if (CoreService.socketStatic != null) {
			CoreService.socketStatic.disconnect();
		}
		CoreService.socketStatic = null;
		CoreService.isLogined = false;
		CoreService.isLogining = false;
		// The service is only created, never started or bound.
		Robolectric.buildService(CoreService.class).create();
		waitUntil(() -> CoreService.isLogined);
	}

	/** From the home screen: a destination typed in, the call posted; the screen that waits for a driver. */
	private static RealTimeRiderWaitingGrabedMapActivity postCall(String destination) throws Exception {
		RealTimeRiderGoToMapActivity goTo = chooseFromHome();
		((EditText) goTo.findViewById(R.id.real_time_rider_goto_edit_text)).setText(destination);
		goTo.findViewById(R.id.real_time_rider_goto_save_btn).performClick();
		return next(goTo, RealTimeRiderWaitingGrabedMapActivity.class);
	}

	/** The offer of the rider's open call that the driver's app was sent. */
	private static String offerTo(User rider, User driver) {
		// Matches the driver by identity. The offer holds the same User object that the server's
		// user list handed out, and null is returned when no offer went to this driver.
		for (RealtimeTasks.Offer o : RealtimeTasks.of(server).openRequirement(rider).offers) {
			if (o.driver == driver) {
				return o.id;
			}
		}
		return null;
	}

	/** Posted and taken: the driver accepts and the rider's waiting screen moves to the driver's. */
	private static RealTimeRiderWaittingDriverMapActivity takenBy(User taxi, User rider) throws Exception {
		// The listener starts before the call is posted, so the acceptance sent afterwards can
		// reach the waiting screen and move it on.
		listen();
		RealTimeRiderWaitingGrabedMapActivity waiting = postCall("江边");
		String offer = offerTo(rider, taxi);
		// The accept request answers with a RideTask element when the driver takes the offer.
		assertTrue(post("/mobileapp/acceptDeliveryTask.do", taxi.key, "deliveryTaskID", offer).contains("<RideTask>"));
		RealTimeRiderWaittingDriverMapActivity driverMap = next(waiting, RealTimeRiderWaittingDriverMapActivity.class);
		// The name label fills only once the driver's details have loaded, so callers can read the
		// screen right away.
		waitUntil(() -> text(driverMap, R.id.real_time_rider_waitting_driver_name_label).length() > 0);
		return driverMap;
	}

	@Test
	public void riderPicksPlacesAndPostsCall() throws Exception {
		User taxi = taxiAt("13800000101", 31.330, 118.380);
		User rider = riderAt("13900000101", 31.331, 118.381);
		RealTimeRiderGoToMapActivity goTo = chooseFromHome();
		assertTrue(goTo.findViewById(R.id.real_time_rider_goto_map) instanceof MapView);

		// no destination yet: the app's message, nothing posted
		goTo.findViewById(R.id.real_time_rider_goto_save_btn).performClick();
		// Saving with an empty destination only shows the app's message. The next line checks that
		// the server holds no open call.
		assertEquals(goTo.getString(R.string.real_time_rider_goto_no_goto_info_error), dialogMessage());
		assertNull(RealtimeTasks.of(server).openRequirement(rider));

		// the map moved and let go: the destination is the address the map search answers for its centre
		MapView map = goTo.findViewById(R.id.real_time_rider_goto_map);
		// GeoPoint takes microdegrees: 31341000 is 31.341 and 118391000 is 118.391. Only the touch
		// release makes the screen look up the map's new centre, and the test's map search answers
		// with the centre formatted to five decimals, "31.34100,118.39100".
		map.getController().animateTo(new GeoPoint(31341000, 118391000));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitUntil(() -> "31.34100,118.39100".equals(text(goTo, R.id.real_time_rider_goto_edit_text)));

		((EditText) goTo.findViewById(R.id.real_time_rider_goto_edit_text)).setText("火车站");
		goTo.findViewById(R.id.real_time_rider_goto_search_btn).performClick();
		ListView results = goTo.findViewById(R.id.real_time_rider_goto_listview);
		waitUntil(() -> results.getAdapter().getCount() > 0);
		// Position 2 is the third result of the keyword search. The test search numbers its
		// answers from 1, so it yields "火车站3".
		results.performItemClick(null, 2, 2);
		assertEquals("火车站3", text(goTo, R.id.real_time_rider_goto_edit_text));
		goTo.findViewById(R.id.real_time_rider_goto_save_btn).performClick();
		RealTimeRiderWaitingGrabedMapActivity waiting = next(goTo, RealTimeRiderWaitingGrabedMapActivity.class);

		RealtimeTasks.Requirement q = RealtimeTasks.of(server).openRequirement(rider);
		assertEquals("火车站3", q.destination);
		// A non-zero end latitude shows that the chosen result's coordinates were sent along with
		// its name.
		assertTrue(q.endLatitude != 0);
		assertEquals(q.fromAddress, text(waiting, R.id.real_time_rider_waiting_grabed_from_address));
		// The single nearby taxi from taxiAt got the first offer of the posted call.
		assertEquals(taxi, q.offers.get(0).driver);
	}

	@Test
	public void riderEditsPickupAndPicksPlaceOnMap() throws Exception {
		taxiAt("13800000102", 32.330, 118.380);
		riderAt("13900000102", 32.331, 118.381);
		SymeZa home = Robolectric.buildActivity(SymeZa.class).setup().get();
		home.findViewById(R.id.home_real_time_call_car).performClick();
		RealTimeRiderMainActivity main = next(home, RealTimeRiderMainActivity.class);
		waitUntil(() -> text(main, R.id.real_time_ride_main_from_address).length() > 0);
		main.findViewById(R.id.real_time_ride_main_from_point_btn).performClick();
		// The main screen started the edit screen for a result. Robolectric does not pass that
		// result back on its own, so receiveResult delivers it by hand.
		Intent editIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		RealTimeRiderEditFromAddressActivity edit = Robolectric.buildActivity(RealTimeRiderEditFromAddressActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.real_time_for_rider_select_from_address_value)).setText("北门");
		edit.findViewById(R.id.header_item_right_btn).performClick();
		assertTrue(edit.isFinishing());
		shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The typed text is appended to the address after a space rather than replacing it.
		assertTrue(text(main, R.id.real_time_ride_main_from_address).endsWith(" 北门"));

		// the place picked by moving the map under its centre
		SelectPlaceByMoveMapUtil.placeName = "";
		SelectPlaceByMoveMapUtil.mLatitude = 32.331;
		SelectPlaceByMoveMapUtil.mLongitude = 118.381;
		SelectPlaceByMoveMapActivity pick = Robolectric.buildActivity(SelectPlaceByMoveMapActivity.class).setup().get();
		MapView map = pick.findViewById(R.id.select_place_by_move_map_map);
		map.getController().animateTo(new GeoPoint(32341000, 118391000));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		EditText name = pick.findViewById(R.id.select_place_by_move_map_value);
		waitUntil(() -> name.getText().toString().contains("32.34100"));
		pick.findViewById(R.id.select_place_by_move_map_confirm_btn).performClick();
		// 32341000 microdegrees is 32.341, within 1e-6 of the stored latitude after confirm.
		assertEquals(32.341, SelectPlaceByMoveMapUtil.mLatitude, 1e-6);
		assertEquals(name.getText().toString(), SelectPlaceByMoveMapUtil.placeName);

		// Only checks that the point screen's map is on screen once it is set up.
		SelectPointActivity point = Robolectric.buildActivity(SelectPointActivity.class).setup().get();
		assertTrue(point.findViewById(R.id.select_point_map_view).isShown());
	}

	@Test
	public void riderWaitsCancelsAndSendsAgain() throws Exception {
		User taxi = taxiAt("13800000103", 33.330, 118.380);
		User rider = riderAt("13900000103", 33.331, 118.381);
		Field wait = RealTimeRiderWaitingGrabedMapActivity.class.getDeclaredField("MAX_COUNT_TIME");
		wait.setAccessible(true);
		// Each tick is 3 s, so the default of 40 is 40 × 3 = 120 s, the two minutes in the
		// comment. The finally below restores 40 even when an assertion fails, because the field
		// is static and would shorten the wait in later tests.
		wait.set(null, 1); // one 3-second tick instead of two minutes
		try {
			RealTimeRiderWaitingGrabedMapActivity waiting = postCall("医院");
			// no driver answered in time: the driver refused, so sending again reaches nobody
			post("/mobileapp/denyDeliveryTask.do", taxi.key, "deliveryTaskID", offerTo(rider, taxi));
			waitUntil(() -> waiting.getString(R.string.real_time_rider_waiting_grabed_whether_continue).equals(dialogMessage()));
			// Set back to 40 before the answer, so the second dispatch waits the full time instead
			// of asking again after one tick.
			wait.set(null, 40);
			answer(AlertDialog.BUTTON_POSITIVE);
			waitUntil(() -> text(waiting, R.id.real_time_rider_waiting_grabed_subtitle)
					.equals(waiting.getString(R.string.real_time_rider_waiting_grabed_redispatch_tip_format)));
			// The refusal sticks: the driver's offer is still denied after the rider chose to send
			// again.
			assertEquals("denied", RealtimeTasks.of(server).offers.get(offerTo(rider, taxi)).state);
		} finally {
			wait.set(null, 40);
		}

		// the rider cancels the call, and the main screen is back
		RealTimeRiderWaitingGrabedMapActivity waiting = postCall("学校");
		RealtimeTasks.Requirement q = RealtimeTasks.of(server).openRequirement(rider);
		waiting.findViewById(R.id.real_time_rider_waiting_grabed_cancel_btn).performClick();
		// The first positive answer confirms the cancel. The one after the success message
		// dismisses it, and then the main screen opens.
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> waiting.getString(R.string.real_time_rider_waiting_grabed_deleting_requirement_success).equals(dialogMessage()));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(q.canceled);
		assertNull(RealtimeTasks.of(server).openRequirement(rider));
		next(waiting, RealTimeRiderMainActivity.class);
	}

	@Test
	public void driverTakesCallAndComes() throws Exception {
		User taxi = taxiAt("13800000104", 34.330, 118.380);
		taxi.firstName = "王";
		taxi.lastName = "师傅";
		taxi.plateNumber = "皖B12345";
		User rider = riderAt("13900000104", 34.331, 118.381);
		RealTimeRiderWaittingDriverMapActivity driverMap = takenBy(taxi, rider);
		// The name label joins the first and last name with a space.
		assertEquals("王 师傅", text(driverMap, R.id.real_time_rider_waitting_driver_name_label));
		assertEquals("皖B12345", text(driverMap, R.id.real_time_rider_waitting_driver_car_number));
		assertEquals("江边", text(driverMap, R.id.real_time_rider_waitting_driver_goto_address));

		// the driver moves; the rider's map shows the new position
		post("/mobileapp/updateUserLocationForTaxi.do", taxi.key, "lastLatitude", "34.3305", "lastLongitude", "118.3805");
		// The header button makes the screen fetch the driver's position again. The last overlay
		// added to the map holds the driver, and its first entry must show the latitude just
		// posted.
		driverMap.findViewById(R.id.header_item_right_btn).performClick();
		MapView map = driverMap.findViewById(R.id.real_time_rider_waitting_driver_map);
		RealTimeRiderOverlay overlay = (RealTimeRiderOverlay) map.getOverlays().get(map.getOverlays().size() - 1);
		waitUntil(() -> overlay.list != null && overlay.list.get(0).getLatitude() == 34.3305);

		// arrived, rider on board: the SOS button shows and the call can no longer be cancelled
		post("/mobileapp/arrivedStartPoint.do", taxi.key);
		waitUntil(() -> driverMap.getString(R.string.real_time_taxi_arrived_start_point).equals(dialogMessage()));
		RealtimeTasks.Task t = RealtimeTasks.of(server).riderTask(rider);
		// startTask marks the rider as on board. The screen then shows the SOS area and changes
		// its title.
		post("/mobileapp/startTask.do", taxi.key, "taskID", t.id);
		waitUntil(() -> driverMap.findViewById(R.id.real_time_rider_on_car_sos_div).getVisibility() == View.VISIBLE);
		assertEquals(driverMap.getString(R.string.real_time_rider_on_driver_car_title), text(driverMap, R.id.header_item_title_text));
		driverMap.findViewById(R.id.real_time_rider_waitting_driver_cancel_btn).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		// The task status stays "1" after a confirmed cancel once the rider is on board. Compare
		// riderCancelsTakenCall, where a cancel before boarding gives "4".
		assertEquals("1", t.status);

		// SOS: the emergency mail is sent, then 110 is called
		rider.emergencyEmail1 = "family@example.com";
		SymeZaUtil.userModel.setEmergencyEmail1("family@example.com");
		driverMap.findViewById(R.id.real_time_rider_on_car_sos_btn).performClick();
		// The call to 110 is started only after the mail request, so the test waits for any
		// started activity and then checks that it is that call.
		waitUntil(() -> shadowOf(driverMap).peekNextStartedActivity() != null);
		Intent call = shadowOf(driverMap).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:110", call.getDataString());
	}

	@Test
	public void riderCancelsTakenCall() throws Exception {
		User taxi = taxiAt("13800000105", 35.330, 118.380);
		User rider = riderAt("13900000105", 35.331, 118.381);
		RealTimeRiderWaittingDriverMapActivity driverMap = takenBy(taxi, rider);
		RealtimeTasks.Task t = RealtimeTasks.of(server).riderTask(rider);
		driverMap.findViewById(R.id.real_time_rider_waitting_driver_cancel_btn).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> driverMap.isFinishing());
		// Cancelling before boarding sets the task status to "4". The app then dials the driver's
		// own phone and drops its stored task id.
		assertEquals("4", t.status);
		assertEquals("tel:" + taxi.phone, shadowOf(driverMap).getNextStartedActivity().getDataString());
		// A null task id and an empty one are treated alike here.
		assertEquals("", SymeZaUtil.userModel.getV2TaskID() == null ? "" : SymeZaUtil.userModel.getV2TaskID());
	}

	@Test
	public void riderRatesDriverAtTheEnd() throws Exception {
		User taxi = taxiAt("13800000106", 36.330, 118.380);
		User rider = riderAt("13900000106", 36.331, 118.381);
		RealTimeRiderWaittingDriverMapActivity driverMap = takenBy(taxi, rider);
		RealtimeTasks.Task t = RealtimeTasks.of(server).riderTask(rider);
		post("/mobileapp/startTask.do", taxi.key, "taskID", t.id);
		// The meter price of 23 plus a tip of 2 gives the total of 25.00. Both values are shown
		// with two decimals.
		post("/mobileapp/receiveFareForCash.do", taxi.key, "finalPrice", "23", "tip", "2");
		RealTimeRiderRateForDriverActivity rate = next(driverMap, RealTimeRiderRateForDriverActivity.class);
		waitUntil(() -> text(rate, R.id.real_time_rider_rate_for_driver_price_all_value).length() > 0);
		assertEquals("23.00", text(rate, R.id.real_time_rider_rate_for_driver_price_meter_value));
		assertEquals("25.00", text(rate, R.id.real_time_rider_rate_for_driver_price_all_value));

		// no stars chosen: the app's message, nothing sent
		rate.findViewById(R.id.real_time_rider_rate_for_driver_done_btn).performClick();
		assertEquals(rate.getString(R.string.real_time_taxi_rating_alert), dialogMessage());
		assertFalse(t.riderRated);

		((RatingBar) rate.findViewById(R.id.real_time_rider_rate_for_driver_ratingbar)).setRating(4);
		rate.findViewById(R.id.real_time_rider_rate_for_driver_done_btn).performClick();
		waitUntil(() -> rate.isFinishing());
		assertTrue(t.riderRated);
		// This is the only rating the taxi has, so its average star is exactly 4.0.
		assertEquals("4.0", RealtimeTasks.of(server).avgDriverStar(taxi));
		assertEquals(rate.getString(R.string.real_time_rate_success), ShadowToast.getTextOfLatestToast());
	}
	@Test
	public void pickupNeedsFreeTaxiAndNearPoint() throws Exception {
		User taxi = taxiAt("13800000107", 37.330, 118.380);
		// Sets the taxi to take no calls before the rider's main screen asks about the taxis
		// around.
		post("/mobileapp/changeAcceptDeliveryTaskStatus.do", taxi.key, "isAcceptDeliveryTask", "0");
		riderAt("13900000107", 37.331, 118.381);
		SymeZa home = Robolectric.buildActivity(SymeZa.class).setup().get();
		home.findViewById(R.id.home_real_time_call_car).performClick();
		RealTimeRiderMainActivity main = next(home, RealTimeRiderMainActivity.class);
		Button pickup = main.findViewById(R.id.real_time_ride_main_pickup_me_here_btn);

		// the only taxi around takes no calls: the server's message, and the button leads nowhere
		waitUntil(() -> main.getString(R.string.real_time_rider_main_no_taxi_tip).equals(pickup.getText().toString())
				&& dialogMessage() != null && text(main, R.id.real_time_ride_main_from_address).length() > 0);
		assertTrue(dialogMessage().contains("附近的出租车都在忙"));
		// The busy taxi is still counted as one taxi around, although the pickup button shows the
		// no-taxi tip.
		assertEquals("1", text(main, R.id.real_time_ride_main_taxi_count_right_value));
		pickup.performClick();
		assertNull(shadowOf(main).peekNextStartedActivity());

		// it takes calls again; the rider refreshes and moves the map: 2 km needs a yes, 6 km is refused
		post("/mobileapp/changeAcceptDeliveryTaskStatus.do", taxi.key, "isAcceptDeliveryTask", "1");
		// The header picture button asks the server again, and the button text turns to next step
		// once a free taxi is found.
		main.findViewById(R.id.header_picitem_right_pic_btn).performClick();
		waitUntil(() -> main.getString(R.string.next_step).equals(pickup.getText().toString()));
		MapView map = main.findViewById(R.id.real_time_rider_main_mapview);
		// The pickup moves from the rider's 37.331 to 37.349 at the same longitude. That is 0.018
		// degrees of latitude, about 0.018 × 111 km ≈ 2.0 km, which brings the first distance tip;
		// a yes goes on to the destination screen.
		map.getController().animateTo(new GeoPoint(37349000, 118381000));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitUntil(() -> text(main, R.id.real_time_ride_main_from_address).contains("37.34900"));
		pickup.performClick();
		assertEquals(main.getString(R.string.real_time_rider_edit_from_address_too_far_tip_1000), dialogMessage());
		assertNull(shadowOf(main).peekNextStartedActivity());
		answer(AlertDialog.BUTTON_POSITIVE);
		next(main, RealTimeRiderGoToMapActivity.class);

		// 37.385 − 37.331 = 0.054 degrees, about 6.0 km. The second tip shows and no screen is
		// started.
		map.getController().animateTo(new GeoPoint(37385000, 118381000));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitUntil(() -> text(main, R.id.real_time_ride_main_from_address).contains("37.38500"));
		pickup.performClick();
		assertEquals(main.getString(R.string.real_time_rider_edit_from_address_too_far_tip_5000), dialogMessage());
		assertNull(shadowOf(main).peekNextStartedActivity());
	}
}
