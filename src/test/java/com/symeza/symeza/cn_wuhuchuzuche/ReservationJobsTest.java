/*
 * End-to-end Robolectric tests of taxi reservations. Each test signs in a rider, publishes a
 * booking through the booking screen, then signs in drivers at chosen coordinates and works the
 * driver list, the driver's own list and the map detail screen against the test server reached
 * through server.users. All screens share one current user in SymeZaUtil.userModel, so the tests
 * set it to the rider or driver before that person's screen acts. Pushes are delivered as
 * broadcasts to the screen that should react. Helpers wrap the repeated flows (making an account,
 * booking, grabbing, reading back the last call), and each step waits for visible state before the
 * next.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.AppointCallCarActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.OrderTaxiForDriverListActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.OrderTaxiForDriverMapDetailActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.OrderTaxiForDriverOrderListActivity;
import com.symeza.symeza.cn_wuhuchuzuche.user.UserModel;

import symeza.server.User;

/** Issue 7, reservations: a rider books a taxi, a driver nearby lists, takes and works the booking, and the rider sees it. */
@RunWith(RobolectricTestRunner.class)
public class ReservationJobsTest extends AppTestBase {

	/**
	 * Counter shared by every test in the run; it only grows, so each account gets its own phone
	 * number, password, name suffix and plate.
	 */
	private static int seq;

	/** A signed-in account standing at lat, lng (a taxi driver when driver is true); SymeZaUtil.userModel is it afterwards. */
	private static UserModel account(boolean driver, double lat, double lng) {
		seq++;
		// %04d pads the counter to four digits, so seq 3 gives 13807170003; past 9999 the number
		// simply grows a digit.
		String phone = String.format("1380717%04d", seq);
		User u = server.users.add(phone);
		u.password = "pw" + seq;
		u.firstName = (driver ? "司机" : "乘客") + seq;
		// Drivers and riders differ in vehicle type, verification and plate; the second test later
		// overwrites one driver's vehicle type on the server to check that a taxi-only booking is
		// then not listed to him.
		u.vehicleType = driver ? "7" : "0";
		u.verified = driver ? "1" : "0";
		u.plateNumber = driver ? "皖B" + seq : "";
		// The tests place people by these coordinates alone; 0.01 degree of latitude is about 1.1
		// km, so 31.33 against 31.348 is the 2 km of the first test.
		u.lastLatitude = lat;
		u.lastLongitude = lng;
		// Cleared first so a stale account from an earlier call can't be returned: if sign-in does
		// not set the field, the result is null.
		SymeZaUtil.userModel = null;
		signIn(phone, u.password, driver ? "2" : "1", u.vehicleType);
		return SymeZaUtil.userModel;
	}

	private static String inMinutes(int m) {
		// The long literal keeps m times 60000 in long arithmetic; the minute-precision format
		// drops seconds, so inMinutes(40) reads as a time between 39 and 40 minutes from now.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + m * 60000L));
	}

	/** The text of the screen's progress dialog while it shows, else null. */
	private static String progressText(BaseActivity a) {
		// A dialog that exists but was dismissed counts as none, which lets callers wait for a
		// screen's loading to finish.
		if (a.progressDialog == null || !a.progressDialog.isShowing()) {
			return null;
		}
		return ((TextView) a.progressDialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Waits until a progress dialog has shown the message (it may be replaced at once by the next one). */
	private static void waitForProgress(BaseActivity a, int message) throws Exception {
		// Checks every shown dialog rather than the screen's current progressDialog, because a
		// later progress dialog may already have replaced the one carrying the message by the time
		// the wait polls.
		waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// message is a string resource id, resolved through the screen so the comparison
				// uses the same text the screen shows.
				if (d instanceof ProgressDialog && a.getString(message).equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())) {
					return true;
				}
			}
			return false;
		});
	}

	/** The signed-in rider books on the booking screen: a time, the start at the rider's position, the end typed, taxis only. */
	private static AppointCallCarActivity book(String when, String to) throws Exception {
		AppointCallCarActivity a = Robolectric.buildActivity(AppointCallCarActivity.class).setup().get();
		// Waits for the screen's initial progress dialog to close before touching its fields.
		waitUntil(() -> progressText(a) == null);
		((EditText) a.findViewById(R.id.appoint_call_car_yuyue_time)).setText(when);
		// Item 0 of the start chooser fills the start on its own; the field is filled after the
		// click returns, hence the wait below.
		a.findViewById(R.id.appoint_call_car_yuyue_startpoint_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> ((EditText) a.findViewById(R.id.appoint_call_car_yuyue_startpoint)).getText().length() > 0);
		((EditText) a.findViewById(R.id.appoint_call_car_yuyue_finishpoint)).setText(to);
		a.findViewById(R.id.appoint_call_car_yuyue_type_btn).performClick();
		// The taxi button makes the booking taxi-only, which the driver lists in the second test
		// depend on.
		ShadowDialog.getLatestDialog().findViewById(R.id.appoint_call_car_cat_type_taxi_button).performClick();
		a.findViewById(R.id.appoint_call_car_yuyue_verify).performClick();
		// Publishing first asks about the fare; the negative button is the one that goes on to
		// publish, as the first test confirms by waiting for the success toast after it.
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Publishing is done once the main button shows the update label; returning earlier would
		// let a driver list load before the booking exists.
		waitUntil(() -> a.getString(R.string.appoint_call_car_update).equals(((Button) a.findViewById(R.id.appoint_call_car_yuyue_verify)).getText().toString()));
		return a;
	}

	/** The rider's booking screen reloads on the push the app turns into this broadcast, until it shows the change. */
	private static void riderHears(UserModel rider, AppointCallCarActivity book, String action, Callable<Boolean> shown) throws Exception {
		// Set back to the rider because a driver was current just before; the reload runs as the
		// current user.
		SymeZaUtil.userModel = rider;
		// The push reaches the screen as a broadcast with the action the screen listens for, and
		// the screen then reloads.
		book.sendBroadcast(new Intent(action));
		// shown is waited on until true, so callers pass the end state of the reload, not merely
		// that one began.
		waitUntil(shown);
	}

	/** The rider opens the booking screen from the home screen's reservation button (passing the safety e-mail reminder). */
	private static AppointCallCarActivity openBooking() throws Exception {
		SymeZa home = Robolectric.buildActivity(SymeZa.class).setup().get();
		home.findViewById(R.id.home_appoint_call_car).performClick();
		// The positive button passes the reminder; next then takes the booking screen the home
		// screen started.
		answer(DialogInterface.BUTTON_POSITIVE);
		AppointCallCarActivity a = next(home, AppointCallCarActivity.class);
		waitUntil(() -> a.progressDialog == null || !a.progressDialog.isShowing());
		return a;
	}

	/**
	 * Full path from the home screen: time from the picker, start from the map picker twice,
	 * publish through the fare prompt, then a driver about 2 km north lists the booking, grabs it,
	 * and the rider's screen shows him after the push.
	 */
	@Test
	public void riderBooksFromHomeAndDriverNearbyTakesIt() throws Exception {
		UserModel rider = account(false, 31.3300, 118.3700);
		AppointCallCarActivity book = openBooking();
		EditText start = (EditText) book.findViewById(R.id.appoint_call_car_yuyue_startpoint);
		EditText end = (EditText) book.findViewById(R.id.appoint_call_car_yuyue_finishpoint);
		EditText time = (EditText) book.findViewById(R.id.appoint_call_car_yuyue_time);
		assertEquals("", start.getText().toString());

		// time from the picker (now + 30 minutes)
		book.findViewById(R.id.appoint_call_car_yuyue_time_btn).performClick();
		// Positive on the picker accepts its preset time; only the format is checked, since the
		// value depends on the clock.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// start point picked on the map (the map picker opens at the rider's position and names it)
		book.findViewById(R.id.appoint_call_car_yuyue_startpoint_select).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the start chooser opens the map picker for a result instead of filling the
		// field directly.
		shadowOf(choose).clickOnItem(2);
		Intent pick = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(SelectPlaceByMoveMapActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is built by hand from the recorded intent, since Robolectric records started
		// activities without launching them.
		SelectPlaceByMoveMapActivity map = Robolectric.buildActivity(SelectPlaceByMoveMapActivity.class, pick).setup().get();
		EditText place = (EditText) map.findViewById(R.id.select_place_by_move_map_value);
		// Confirming is done only after the picker has named the place.
		waitUntil(() -> place.getText().length() > 0);
		map.findViewById(R.id.select_place_by_move_map_confirm_btn).performClick();
		// Result code 0 and an empty intent carry no place, so the start text reaching the booking
		// screen comes through SelectPlaceByMoveMapUtil.placeName, checked below.
		shadowOf(book).receiveResult(pick, 0, new Intent());
		assertEquals(place.getText().toString(), start.getText().toString());
		// picked again and renamed: the typed name outlives a pause and resume of the map screen
		book.findViewById(R.id.appoint_call_car_yuyue_startpoint_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent again = shadowOf(book).getNextStartedActivityForResult().intent;
		ActivityController<SelectPlaceByMoveMapActivity> mc = Robolectric.buildActivity(SelectPlaceByMoveMapActivity.class, again).setup();
		fill(mc.get(), R.id.select_place_by_move_map_value, "东门");
		// Pausing and resuming the picker after typing checks that the typed name, not one the map
		// produced, is what gets confirmed.
		mc.pause().resume();
		mc.get().findViewById(R.id.select_place_by_move_map_confirm_btn).performClick();
		shadowOf(book).receiveResult(again, 0, new Intent());
		assertEquals("东门", SelectPlaceByMoveMapUtil.placeName);
		assertEquals("东门", start.getText().toString());

		// end point typed, taxi only, a note
		end.setText("火车站");
		book.findViewById(R.id.appoint_call_car_yuyue_type_btn).performClick();
		Dialog type = ShadowDialog.getLatestDialog();
		type.findViewById(R.id.appoint_call_car_cat_type_taxi_button).performClick();
		((EditText) book.findViewById(R.id.appoint_call_car_yuyue_note)).setText("两个箱子");

		// publishing asks to accept the offered fare first
		book.findViewById(R.id.appoint_call_car_yuyue_verify).performClick();
		AlertDialog fare = ShadowAlertDialog.getLatestAlertDialog();
		// Only checks that the fare prompt's message contains this figure.
		assertTrue(dialogMessage().contains("10"));
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The success toast and the main button's update label both come after the server answers,
		// so each is waited for.
		waitUntil(() -> book.getString(R.string.appoint_call_car_add_success).equals(ShadowToast.getTextOfLatestToast()));
		Button main = (Button) book.findViewById(R.id.appoint_call_car_yuyue_verify);
		waitUntil(() -> book.getString(R.string.appoint_call_car_update).equals(main.getText().toString()));
		assertEquals(View.VISIBLE, book.findViewById(R.id.appoint_call_car_yuyue_cancle).getVisibility());
		assertEquals(View.VISIBLE, book.findViewById(R.id.appoint_call_car_has_appoint_mes).getVisibility());
		assertEquals("火车站", end.getText().toString());

		// a taxi driver 2 km away lists it
		UserModel driver = account(true, 31.3480, 118.3700);
		ActivityController<OrderTaxiForDriverListActivity> lc = Robolectric.buildActivity(OrderTaxiForDriverListActivity.class).setup();
		OrderTaxiForDriverListActivity list = lc.get();
		ListView rows = (ListView) list.findViewById(R.id.order_taxi_for_driver_list_view);
		// Waits for the loaded list; its size of 1 then shows only this test's booking is in
		// reach.
		waitUntil(() -> list.getOrderList() != null);
		assertEquals(1, list.getOrderList().size());
		// A Robolectric ListView gets no layout pass, so populateItems is needed before getChildAt
		// returns row views.
		shadowOf(rows).populateItems();
		String row = screenText(rows.getChildAt(0));
		System.out.println("Driver's list row:\n" + row);
		// The row must show both ends and the rider's first name.
		assertTrue(row.contains(start.getText().toString()));
		assertTrue(row.contains("火车站"));
		assertTrue(row.contains(rider.getFirstName()));

		// takes it: the app calls the rider
		rows.getChildAt(0).findViewById(R.id.order_taxi_for_driver_list_term_grap).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> list.getString(R.string.order_taxi_for_driver_grab_success).equals(ShadowToast.getTextOfLatestToast()));
		// The next started activity after the grab is the call, with tel: plus the rider's phone
		// from account.
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals("tel:" + rider.getPhone(), call.getDataString());

		// the rider's screen, told by the push, shows the driver
		SymeZaUtil.userModel = rider;
		book.sendBroadcast(new Intent(AppointCallCarActivity.EVENT_DRIVER_GRAB_ORDER));
		waitUntil(() -> book.findViewById(R.id.appoint_call_car_layout_driver).getVisibility() == View.VISIBLE);
		assertEquals(driver.getFirstName(), ((TextView) book.findViewById(R.id.appoint_call_car_task_message)).getText().toString());
		// The plate is read from the server record, which account filled with the plate made from
		// seq.
		assertEquals(server.users.byKey(driver.getKey()).plateNumber, text(book, R.id.appoint_call_car_task_message1));
		// With a driver assigned, the main button changes from the update label to the contact
		// label.
		assertEquals(book.getString(R.string.appoint_call_car_link), main.getText().toString());
	}

	/**
	 * Validation refuses one field per click in a set order (time, start, end, vehicle type, note
	 * length, distance), so each step supplies one field and expects the next message; then a
	 * taxi-only booking is listed only to a taxi driver in reach.
	 */
	@Test
	public void bookingChecksAndWhoSeesTheBooking() throws Exception {
		UserModel rider = account(false, 32.3300, 118.3700);
		AppointCallCarActivity a = Robolectric.buildActivity(AppointCallCarActivity.class).setup().get();
		waitUntil(() -> progressText(a) == null);
		View add = a.findViewById(R.id.appoint_call_car_yuyue_verify);
		add.performClick();
		// The time field starts empty, and the message given for that is the out-of-range one.
		assertEquals(a.getString(R.string.appoint_call_car_time_over_range), dialogMessage());
		((EditText) a.findViewById(R.id.appoint_call_car_yuyue_time)).setText(inMinutes(40));
		// 40 minutes ahead passes the time check.
		add.performClick();
		assertEquals(a.getString(R.string.appoint_call_car_time_startpoint_not_select), dialogMessage());
		a.findViewById(R.id.appoint_call_car_yuyue_startpoint_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> ((EditText) a.findViewById(R.id.appoint_call_car_yuyue_startpoint)).getText().length() > 0);
		add.performClick();
		assertEquals(a.getString(R.string.appoint_call_car_time_finishpoint_not_select), dialogMessage());
		// the end at the very same place
		a.findViewById(R.id.appoint_call_car_yuyue_finishpoint_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> ((EditText) a.findViewById(R.id.appoint_call_car_yuyue_finishpoint)).getText().length() > 0);
		add.performClick();
		assertEquals(a.getString(R.string.appoint_call_car_time_driver_type_net_select), dialogMessage());
		a.findViewById(R.id.appoint_call_car_yuyue_type_btn).performClick();
		// The all-types button passes the type check; book uses the taxi-only button instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.appoint_call_car_cat_type_all_button).performClick();
		((EditText) a.findViewById(R.id.appoint_call_car_yuyue_note)).setText("1234567890123456789012345678901");
		// The note has 31 characters and is refused; emptying it passes.
		add.performClick();
		assertEquals(a.getString(R.string.appoint_call_car_time_notes_limit), dialogMessage());
		((EditText) a.findViewById(R.id.appoint_call_car_yuyue_note)).setText("");
		add.performClick();
		// With every other field accepted, start and end at the same place give the distance
		// message.
		assertEquals(a.getString(R.string.appoint_call_car_time_distance_limit), dialogMessage());

		// a taxi-only booking is listed to taxi drivers within reach only, until the rider cancels it
		a.finish();
		AppointCallCarActivity book = book(inMinutes(40), "火车站");
		String from = ((EditText) book.findViewById(R.id.appoint_call_car_yuyue_startpoint)).getText().toString();
		UserModel car = account(true, 32.3400, 118.3700);
		// Changed on the server after sign-in: this driver stands about 1.1 km away yet sees
		// nothing.
		server.users.byKey(car.getKey()).vehicleType = "1";
		// driverList loads as the current user, the last account signed in.
		assertEquals(0, driverList().getOrderList().size());
		// This driver is 0.27 degree (about 30 km) north, out of reach: an empty list and the
		// no-booking notice.
		account(true, 32.6000, 118.3700);
		OrderTaxiForDriverListActivity far = driverList();
		assertEquals(0, far.getOrderList().size());
		assertEquals(View.VISIBLE, far.findViewById(R.id.order_taxi_for_driver_has_no_appoint).getVisibility());
		// Same spot as the first driver but keeping the vehicle type account gives drivers, so he
		// sees the booking with the rider's start address.
		UserModel near = account(true, 32.3400, 118.3700);
		OrderTaxiForDriverListActivity list = driverList();
		assertEquals(1, list.getOrderList().size());
		assertEquals(from, list.getOrderList().get(0).getFromAddress());

		// Cancel as the rider; once done the cancel button hides and the start clears.
		SymeZaUtil.userModel = rider;
		book.findViewById(R.id.appoint_call_car_yuyue_cancle).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> book.findViewById(R.id.appoint_call_car_yuyue_cancle).getVisibility() == View.GONE);
		assertEquals("", ((EditText) book.findViewById(R.id.appoint_call_car_yuyue_startpoint)).getText().toString());
		// The driver's list drops the booking only after the rider-cancel broadcast reaches his
		// screen.
		SymeZaUtil.userModel = near;
		list.sendBroadcast(new Intent(OrderTaxiForDriverListActivity.EVENT_RIDER_CANCEL_ORDER));
		waitUntil(() -> list.getOrderList().isEmpty());
	}

	/**
	 * A driver grabs from his own list, confirms (task status from "0" to "1"), opens the map
	 * detail, gives up 30 minutes ahead, grabs again and reports a wrong number; the rider's
	 * screen follows each step after its push.
	 */
	@Test
	public void driverConfirmsOnHisOwnListGivesUpAndReportsAWrongNumber() throws Exception {
		UserModel rider = account(false, 33.3300, 118.3700);
		AppointCallCarActivity book = book(inMinutes(30), "长江大桥");
		UserModel driver = account(true, 33.3400, 118.3700);
		ActivityController<OrderTaxiForDriverOrderListActivity> c = Robolectric.buildActivity(OrderTaxiForDriverOrderListActivity.class).setup();
		OrderTaxiForDriverOrderListActivity own = c.get();
		// The booking is about 1.1 km from the driver, so his own list holds exactly it.
		waitUntil(() -> own.orderList != null && own.orderList.size() == 1);
		grabOnOwnList(c);
		assertEquals("0", own.taskModel.getTaskStatus());
		View row = ownRow(own);
		assertTrue(screenText(row).contains("长江大桥"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_taxi_for_driver_grabed_wrong_number_btn).getVisibility());

		// confirms: the row now offers calling and giving up
		row.findViewById(R.id.order_taxi_for_driver_grabed_confirm_btn).performClick();
		waitUntil(() -> "1".equals(own.taskModel.getTaskStatus()));
		// The row is fetched again after the change so its buttons match the new status.
		row = ownRow(own);
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_taxi_for_driver_grabed_cancel_confirmed_btn).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.order_taxi_for_driver_grabed_confirm_btn).getVisibility());
		riderHears(rider, book, AppointCallCarActivity.EVENT_DRIVER_GRAB_ORDER,
				() -> book.findViewById(R.id.appoint_call_car_layout_driver).getVisibility() == View.VISIBLE);
		assertEquals(driver.getFirstName(), ((TextView) book.findViewById(R.id.appoint_call_car_task_message)).getText().toString());

		// the booking on the map: no grab button for his own task, the route drawn, finished trips around asked for
		SymeZaUtil.userModel = driver;
		ListView rows = own.orderListView;
		// Clicking row 0 opens the detail screen; next picks up the activity it started.
		rows.performItemClick(row, 0, 0);
		OrderTaxiForDriverMapDetailActivity detail = next(own, OrderTaxiForDriverMapDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.order_taxi_for_driver_order_detail_grab_btn).getVisibility());
		assertEquals("长江大桥", ((TextView) detail.findViewById(R.id.order_taxi_for_driver_order_detail_to_address)).getText().toString());
		assertEquals(rider.getFirstName(), ((TextView) detail.findViewById(R.id.order_taxi_for_driver_order_detail_name_label)).getText().toString());
		// The detail screen's further load must finish before the test goes on.
		waitUntil(() -> detail.taskList != null);

		// gives up half an hour ahead: allowed, the rider is called, the booking is open again for the rider
		View giveUp = row.findViewById(R.id.order_taxi_for_driver_grabed_cancel_confirmed_btn);
		giveUp.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> !own.hasTask && own.orderList.size() == 1);
		// lastCall drains every queued start, so it also passes the call left queued by
		// grabOnOwnList and keeps the latest, the one made on giving up.
		assertEquals("tel:" + rider.getPhone(), lastCall(own));
		riderHears(rider, book, AppointCallCarActivity.EVENT_DRIVER_CANCEL_ORDER,
				() -> book.findViewById(R.id.appoint_call_car_layout_driver).getVisibility() == View.GONE);
		// The booking is open again: the driver panel hides and the booking notice stays.
		assertEquals(View.VISIBLE, book.findViewById(R.id.appoint_call_car_has_appoint_mes).getVisibility());

		// takes it again and reports a wrong number: the booking is gone for everyone
		SymeZaUtil.userModel = driver;
		grabOnOwnList(c);
		ownRow(own).findViewById(R.id.order_taxi_for_driver_grabed_wrong_number_btn).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// After a wrong-number report the booking leaves the driver's list, and the rider's screen
		// clears as after a cancel, end field empty.
		waitUntil(() -> !own.hasTask && own.orderList.isEmpty());
		riderHears(rider, book, AppointCallCarActivity.EVENT_DRIVER_CANCEL_ORDER,
				() -> book.findViewById(R.id.appoint_call_car_yuyue_cancle).getVisibility() == View.GONE);
		assertEquals("", ((EditText) book.findViewById(R.id.appoint_call_car_yuyue_finishpoint)).getText().toString());
	}

	/**
	 * From the driver list with a booking 10 minutes ahead: a failed call-back gives the task
	 * back, a successful one confirms it, giving up is then refused, and the rider's cancel
	 * removes it on the driver's screen.
	 */
	@Test
	public void driverAnswersTheCallBackQuestionAndRiderCancelsATakenBooking() throws Exception {
		UserModel rider = account(false, 34.3300, 118.3700);
		AppointCallCarActivity book = book(inMinutes(10), "机场");
		UserModel driver = account(true, 34.3400, 118.3700);
		ActivityController<OrderTaxiForDriverListActivity> c = Robolectric.buildActivity(OrderTaxiForDriverListActivity.class).setup();
		OrderTaxiForDriverListActivity list = c.get();
		waitUntil(() -> list.getOrderList() != null && list.getOrderList().size() == 1);

		// the rider sees the driver; after the call the driver says it failed, they could not agree: the task is given back
		Dialog asked = grabOnList(c);
		riderHears(rider, book, AppointCallCarActivity.EVENT_DRIVER_GRAB_ORDER,
				() -> book.findViewById(R.id.appoint_call_car_layout_driver).getVisibility() == View.VISIBLE);
		SymeZaUtil.userModel = driver;
		asked.findViewById(R.id.callup_back_fail_btn).performClick();
		// The fail button opens a second dialog; the button pressed here is the reason named in
		// the comment above.
		ShadowDialog.getLatestDialog().findViewById(R.id.callup_back_fail_btn_1).performClick();
		// Giving the task back shows the list again with the booking on it.
		waitUntil(() -> list.findViewById(R.id.order_taxi_for_driver_list_view).getVisibility() == View.VISIBLE
				&& list.getOrderList().size() == 1);
		riderHears(rider, book, AppointCallCarActivity.EVENT_DRIVER_CANCEL_ORDER,
				() -> book.findViewById(R.id.appoint_call_car_layout_driver).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, book.findViewById(R.id.appoint_call_car_has_appoint_mes).getVisibility());

		// takes it again, the call went well: confirmed, the panel shows the booking
		SymeZaUtil.userModel = driver;
		// The success answer confirms the task; the panel then shows the rider's name and the end.
		grabOnList(c).findViewById(R.id.callup_back_success_btn).performClick();
		TextView name = (TextView) list.findViewById(R.id.order_taxi_for_driver_grab_name_textview);
		waitUntil(() -> rider.getFirstName().equals(name.getText().toString()));
		assertEquals("机场", ((TextView) list.findViewById(R.id.order_taxi_for_driver_grab_to_textview)).getText().toString());

		// ten minutes before the time a confirmed booking can not be given up
		list.findViewById(R.id.order_for_driver_giveup_button).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The tip shows in a progress dialog that may be replaced at once, so waitForProgress
		// looks through all shown dialogs.
		waitForProgress(list, R.string.grabed_order_cancel_order_out_rang_tip);
		waitUntil(() -> list.findViewById(R.id.order_for_driver_grab_relative_layout).getVisibility() == View.VISIBLE);

		// but the rider can cancel it: the app calls the driver, whose screen shows the booking gone
		riderHears(rider, book, AppointCallCarActivity.EVENT_DRIVER_GRAB_ORDER,
				() -> book.findViewById(R.id.appoint_call_car_layout_driver).getVisibility() == View.VISIBLE);
		// With a driver assigned, the cancel prompt uses the has-task message, and confirming
		// dials the driver.
		book.findViewById(R.id.appoint_call_car_yuyue_cancle).performClick();
		assertEquals(book.getString(R.string.appoint_call_car_cancle_hastask_mes), dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> book.findViewById(R.id.appoint_call_car_yuyue_cancle).getVisibility() == View.GONE);
		assertEquals("tel:" + driver.getPhone(), lastCall(book));
		SymeZaUtil.userModel = driver;
		// The driver's screen answers the rider-cancel broadcast by hiding the panel and emptying
		// the list.
		list.sendBroadcast(new Intent(OrderTaxiForDriverListActivity.EVENT_RIDER_CANCEL_ORDER));
		waitUntil(() -> list.findViewById(R.id.order_for_driver_grab_relative_layout).getVisibility() == View.GONE);
		assertTrue(list.getOrderList().isEmpty());
	}

	/** The number of the last call the screen started. */
	private static String lastCall(Activity a) {
		Intent i;
		String tel = null;
		// Each getNextStartedActivity removes the intent from the queue, so a later call sees only
		// newer starts; non-call starts are skipped, and null means no call since the last drain.
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (Intent.ACTION_CALL.equals(i.getAction())) {
				tel = i.getDataString();
			}
		}
		return tel;
	}

	/** The driver takes the first booking of his own list, calls the rider and comes back to the screen. */
	private static void grabOnOwnList(ActivityController<OrderTaxiForDriverOrderListActivity> c) throws Exception {
		OrderTaxiForDriverOrderListActivity own = c.get();
		ListView rows = own.orderListView;
		shadowOf(rows).populateItems();
		rows.getChildAt(0).findViewById(R.id.order_taxi_for_driver_order_grab_btn).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// peek leaves the call queued while waiting; it is read twice because the head may be
		// null.
		waitUntil(() -> Intent.ACTION_CALL.equals(shadowOf(own).peekNextStartedActivity() == null ? null
				: shadowOf(own).peekNextStartedActivity().getAction()));
		// Pausing and resuming acts as coming back from the dialer; the screen then marks the
		// task, which the wait below checks.
		c.pause().resume();
		waitUntil(() -> own.hasTask && own.taskModel != null);
	}

	private static View ownRow(OrderTaxiForDriverOrderListActivity own) {
		// Row views exist only after populateItems, and are fetched on each call so they match the
		// latest data.
		shadowOf(own.orderListView).populateItems();
		return own.orderListView.getChildAt(0);
	}

	/** The driver takes the first booking listed, calls the rider and comes back: the call-back question shows. */
	private static Dialog grabOnList(ActivityController<OrderTaxiForDriverListActivity> c) throws Exception {
		OrderTaxiForDriverListActivity list = c.get();
		ListView rows = (ListView) list.findViewById(R.id.order_taxi_for_driver_list_view);
		shadowOf(rows).populateItems();
		rows.getChildAt(0).findViewById(R.id.order_taxi_for_driver_list_term_grap).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> Intent.ACTION_CALL.equals(shadowOf(list).peekNextStartedActivity() == null ? null
				: shadowOf(list).peekNextStartedActivity().getAction()));
		// This helper takes the call intent off the queue, so later starts on this screen are not
		// mixed with it.
		shadowOf(list).getNextStartedActivity();
		c.pause().resume();
		// The call-back dialog is recognised by holding the success button, not merely by being
		// the latest dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.callup_back_success_btn) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static OrderTaxiForDriverListActivity driverList() throws Exception {
		// Builds a new list screen as the current user and waits until its list has loaded.
		OrderTaxiForDriverListActivity list = Robolectric.buildActivity(OrderTaxiForDriverListActivity.class).setup().get();
		waitUntil(() -> list.getOrderList() != null);
		return list;
	}
}
