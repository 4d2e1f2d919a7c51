/*
 * Drives the road-event screens against the test server under Robolectric. Drivers are created on
 * the server and signed in one at a time, so the one signed in last is the app's current user in
 * SymeZaUtil.userModel. One driver reports a work or traffic event from its add screen. Another
 * driver, placed a set distance north, then opens the event list and status screens, which read
 * the same server data.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.EventAddMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.EventAddTrafficActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.EventAddWorkActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.EventListviewActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.EventStatusActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.user.UserModel;

import symeza.server.User;

/** Issue 10, road events: a taxi driver reports an event, drivers nearby list it with its distance, praise it and change its status. */
@RunWith(RobolectricTestRunner.class)
public class RoadEventJobsTest extends AppTestBase {

	/**
	 * Counter shared by every test in the class, so each driver gets a distinct phone, name and
	 * password; for example the third call gives 13907100003, 司机3 and pw3.
	 */
	private static int seq;

	/** A signed-in taxi driver standing at lat, lng, shown events and distances in km (as the login screen sets by default). */
	private static UserModel driver(double lat, double lng) {
		seq++;
		String phone = String.format("1390710%04d", seq);
		User u = server.users.add(phone);
		u.password = "pw" + seq;
		u.firstName = "司机" + seq;
		u.vehicleType = "7";
		u.verified = "1";
		u.isShowEvent = true;
		u.lastLatitude = lat;
		u.lastLongitude = lng;
		// Cleared before signIn so that the model read back below is the one sign-in built, not a
		// previous driver's.
		SymeZaUtil.userModel = null;
		signIn(phone, u.password, "2", "7");
		SymeZaUtil.userModel.setDefaultDistMeasure(1);
		return SymeZaUtil.userModel;
	}

	/** The event list on its work (0) or traffic (1) tab, loaded. */
	private static EventListviewActivity eventList(int tab) throws Exception {
		// A static field the list reads when it is set up, so it must be set before buildActivity;
		// the wait then polls until the chosen tab's list has loaded from the server.
		EventListviewActivity.currenttype = tab;
		EventListviewActivity list = Robolectric.buildActivity(EventListviewActivity.class).setup().get();
		waitUntil(() -> (tab == 0 ? list.getWorklist() : list.getTrafficlist()) != null);
		return list;
	}

	private static View row(EventListviewActivity list, int i) {
		ListView rows = (ListView) list.findViewById(R.id.event_main_list_listview);
		// Under Robolectric the ListView lays out no rows until its items are populated; without
		// this getChildAt returns null.
		shadowOf(rows).populateItems();
		return rows.getChildAt(i);
	}

	@Test
	public void driverReportsAJamFromTaxiHomeAndAnotherNearbySeesItWithItsDistance() throws Exception {
		driver(35.3300, 118.3700);
		RealTimeForTaxiMainActivity home = Robolectric.buildActivity(RealTimeForTaxiMainActivity.class).setup().get();
		home.findViewById(R.id.header_item_right_btn).performClick();
		EventAddMainActivity menu = next(home, EventAddMainActivity.class);
		menu.findViewById(R.id.event_main_traffic_jam_button).performClick();
		EventAddTrafficActivity jam = next(menu, EventAddTrafficActivity.class);
		EditText address = (EditText) jam.findViewById(R.id.event_edit_address_bottom_edittext);
		// The screen fills in the address some time after it opens, so the test waits for it and
		// keeps it to find in the other driver's list.
		waitUntil(() -> address.getText().length() > 0);
		String place = address.getText().toString();
		jam.findViewById(R.id.direction_east_west_button).performClick();
		jam.findViewById(R.id.add_traffic_jam_layout_2_button).performClick();
		jam.findViewById(R.id.event_traffic_send_button).performClick();
		waitUntil(() -> jam.getString(R.string.event_add_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(jam.getString(R.string.recommend_event_alert_mes), dialogMessage());
		// Declines the recommend prompt shown after the success toast; only after it is answered
		// does the report screen finish.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(jam.isFinishing());

		// a driver 1.1 km to the north lists it on the traffic tab
		driver(35.3400, 118.3700);
		EventListviewActivity list = eventList(1);
		assertEquals(1, list.getTrafficlist().size());
		String shown = screenText(row(list, 0));
		System.out.println("Event row:\n" + shown);
		assertTrue(shown.contains(place));
		assertTrue(shown.contains(list.getString(R.string.event_traffic_jam_time_2)));
		assertTrue(shown.contains(list.getString(R.string.event_direction_ew)));
		// The two drivers differ by 0.01 degrees of latitude, about 1.11 km on the earth's
		// surface, shown with two decimals as 1.11km.
		assertTrue(shown.contains(list.getString(R.string.event_distance_text) + "1.11km"));
		// 0次赞 reads as zero praises, since no one has praised the event yet.
		assertTrue(shown.contains("0次赞"));
		// it is not a work event
		list.findViewById(R.id.event_work_btn).performClick();
		// Switching tabs loads the work list anew, so the test waits for that request before
		// counting.
		waitUntil(() -> list.getWorklist() != null);
		assertEquals(0, list.getWorklist().size());
	}

	@Test
	public void reportChecksAndTheDailyLimit() throws Exception {
		driver(36.3300, 118.3700);
		EventAddWorkActivity work = Robolectric.buildActivity(EventAddWorkActivity.class).setup().get();
		EditText address = (EditText) work.findViewById(R.id.event_edit_address_edittext);
		EditText notes = (EditText) work.findViewById(R.id.add_work_notes_edittext);
		waitUntil(() -> address.getText().length() > 0);
		View send = work.findViewById(R.id.event_work_send_button);
		// An address of spaces only is treated as empty and gets its own message.
		address.setText("  ");
		send.performClick();
		assertEquals(work.getString(R.string.event_add_address_alert_1), dialogMessage());
		// A 31-character address is refused with a different message from the blank one, so the
		// two checks are told apart.
		address.setText("1234567890123456789012345678901");
		send.performClick();
		assertEquals(work.getString(R.string.event_add_address_alert), dialogMessage());
		address.setText("汽车站");
		notes.setText("1234567890123456789012345678901");
		send.performClick();
		assertEquals(work.getString(R.string.event_add_notes_alert), dialogMessage());

		// ten a day; the eleventh is refused with the app's message
		notes.setText("很多人");
		for (int i = 0; i < 10; i++) {
			// Clears the last toast, so each wait sees this send's success toast and not the one
			// left by the previous send.
			ShadowToast.reset();
			send.performClick();
			waitUntil(() -> work.getString(R.string.event_add_success).equals(ShadowToast.getTextOfLatestToast()));
		}
		send.performClick();
		// The eleventh send on the same day is refused with a dialog, not a toast.
		waitUntil(() -> work.getString(R.string.event_add_failed_over).equals(dialogMessage()));
	}

	@Test
	public void nearbyDriverPraisesAndClearsAnEventTooFarToJudgeForAnother() throws Exception {
		driver(37.3300, 118.3700);
		EventAddWorkActivity work = Robolectric.buildActivity(EventAddWorkActivity.class).setup().get();
		waitUntil(() -> ((EditText) work.findViewById(R.id.event_edit_address_edittext)).getText().length() > 0);
		// Chooses the event kind that the far driver's row later shows as event_taxi_need_large.
		work.findViewById(R.id.add_work_layout_3_button).performClick();
		work.findViewById(R.id.event_work_send_button).performClick();
		waitUntil(() -> work.getString(R.string.event_add_success).equals(ShadowToast.getTextOfLatestToast()));

		// a driver 5.5 km away sees it, praises it, but may not judge it
		UserModel far = driver(37.3800, 118.3700);
		// The driver signed in just above stands 0.05 degrees of latitude north of the report,
		// about 5.56 km, and the list still shows the event at that distance.
		EventListviewActivity farList = eventList(0);
		assertEquals(1, farList.getWorklist().size());
		assertTrue(screenText(row(farList, 0)).contains(farList.getString(R.string.event_taxi_need_large)));
		ListView rows = (ListView) farList.findViewById(R.id.event_main_list_listview);
		rows.performItemClick(row(farList, 0), 0, 0);
		EventStatusActivity status = next(farList, EventStatusActivity.class);
		TextView praised = (TextView) status.findViewById(R.id.event_status_praisenum);
		// The praise count loads after the screen opens, so the test waits for 0 before pressing
		// praise.
		waitUntil(() -> "0".equals(praised.getText().toString()));
		status.findViewById(R.id.event_status_praise).performClick();
		waitUntil(() -> "1".equals(praised.getText().toString()));
		status.findViewById(R.id.event_status_clear_button).performClick();
		waitUntil(() -> status.getString(R.string.event_status_over_distance).equals(dialogMessage()));
		// Clearing from this distance is refused with a dialog and the screen stays open, because
		// the same screen is used again at the end of the test.
		assertTrue(!status.isFinishing());

		// a driver 1 km away sees the praise and clears it: gone from the lists, and too late for the far driver
		driver(37.3390, 118.3700);
		// This driver stands 0.009 degrees north, about 1.00 km, close enough to change the
		// event's status.
		EventListviewActivity nearList = eventList(0);
		assertTrue(screenText(row(nearList, 0)).contains("1次赞"));
		rows = (ListView) nearList.findViewById(R.id.event_main_list_listview);
		rows.performItemClick(row(nearList, 0), 0, 0);
		EventStatusActivity nearStatus = next(nearList, EventStatusActivity.class);
		waitUntil(() -> "1".equals(((TextView) nearStatus.findViewById(R.id.event_status_praisenum)).getText().toString()));
		nearStatus.findViewById(R.id.event_status_clear_button).performClick();
		waitUntil(nearStatus::isFinishing);
		assertEquals(nearStatus.getString(R.string.event_status_change_success), ShadowToast.getTextOfLatestToast());
		// A fresh load of the work tab shows that the cleared event is gone.
		assertEquals(0, eventList(0).getWorklist().size());
		// Makes the far driver current again, so the status screen still open from before acts for
		// that driver on an event whose status has already changed.
		SymeZaUtil.userModel = far;
		status.findViewById(R.id.event_status_on_button).performClick();
		waitUntil(status::isFinishing);
		assertEquals(status.getString(R.string.event_status_has_change), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapButtonOfAnEventTheServerDoesNotKnowOpensNothing() throws Exception {
		driver(38.3300, 118.3700);
		// The ID is one the test server has no event for.
		EventStatusActivity status = Robolectric.buildActivity(EventStatusActivity.class,
				new Intent().putExtra("ID", "404404")).setup().get();
		// show-info answers global.failed: the app's error, and no event to show on a map
		String error = status.getString(R.string.request_time_out_or_system_error);
		waitUntil(() -> error.equals(dialogMessage()));
		status.findViewById(R.id.event_status_see_in_map).performClick();
		// Pressing the map button after the failed load starts no activity.
		assertNull(shadowOf(status).getNextStartedActivity());
	}
}
