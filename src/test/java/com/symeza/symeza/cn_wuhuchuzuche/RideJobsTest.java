package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.psn.PSNMainController;
import com.symeza.symeza.cn_wuhuchuzuche.main.psn.PSNStickerDetailController;
import com.symeza.symeza.cn_wuhuchuzuche.main.psn.StickerModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.DriverDetailController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.CancelConfirmController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.EmergencyController;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import symeza.server.User;

/** The ride map (main/Content), opened as the older sign-in flow opens it: people around and the
 * requirement forms, a call confirmed by both sides, and the ride task that follows. */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest extends AppTestBase {

	/** Content as LoginController.startContent opens it, GPS on, the core service not running. */
	private ActivityController<Content> open(double lat, double lng) {
		SymeZaUtil.userModel.setMyLatitude(lat);
		SymeZaUtil.userModel.setMyLongitude(lng);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), CoreService.class), null);
		ActivityController<Content> c = Robolectric.buildActivity(Content.class, new Intent(RuntimeEnvironment.getApplication(), Content.class)).setup();
		opened.add(c);
		return c;
	}

	private final List<ActivityController<Content>> opened = new ArrayList<ActivityController<Content>>();

	/** Closes the maps, whose timers would go on sending into later tests; the no-person readout's
	 * timer, which the map's destroy leaves running, is stopped first. */
	@After
	public void close() {
		for (ActivityController<Content> c : opened) {
			ride(c.get().getWindow().getDecorView()).stopChangeButton();
			c.pause().stop().destroy();
		}
	}

	/** Someone else on the server, signed in there at a position. */
	private static User other(String phone, String signType, double lat, double lng) {
		User u = server.users.add(phone);
		u.firstName = "F" + phone.substring(phone.length() - 3);
		u.signType = signType;
		u.module = "1";
		u.lastLatitude = lat;
		u.lastLongitude = lng;
		server.users.newKey(u);
		return u;
	}

	/** The ride map panel (its call annotation on the map carries the same id). */
	private static RideController ride(View root) {
		View v = root.findViewById(R.id.ride_controller_self_btn);
		while (!(v instanceof RideController)) {
			v = (View) v.getParent();
		}
		return (RideController) v;
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).isShown();
	}

	/** Runs the steps while the server answers every request with status 500; returns how many
	 * requests to the path ending in name it got. */
	private static int requestsWhileServerErrs(String name, Callable<?> steps) throws Exception {
		AtomicInteger count = new AtomicInteger();
		HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		s.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().endsWith(name)) {
				count.incrementAndGet();
			}
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		s.start();
		String url = SymeZaUtil.appUrl;
		SymeZaUtil.appUrl = "http://localhost:" + s.getAddress().getPort() + "/symeza/";
		try {
			steps.call();
			settle();
		} finally {
			SymeZaUtil.appUrl = url;
			s.stop(0);
		}
		return count.get();
	}

	@Test
	public void riderGoesOnlineAndSeesDriversAround() throws Exception {
		User driver = other("13811110001", "2", 29.5100, 119.5100);
		other("13811110002", "2", 29.9000, 119.9000); // far away
		User me = signIn("13811110003", "pw", "1", "0");
		Content c = open(29.5000, 119.5000).get();
		View root = c.getWindow().getDecorView();
		// no requirement yet: the passenger form asks for one, polling waits
		waitUntil(() -> shown(root, R.id.ride_controller_passenger_rider_requirement));
		assertEquals(c.getString(R.string.online), ((TextView) root.findViewById(R.id.passenger_rider_requirement_controller_save_btn)).getText().toString());

		root.findViewById(R.id.passenger_rider_requirement_controller_save_btn).performClick();
		assertEquals(c.getString(R.string.ride_rider_no_carpool_info_warm), ShadowToast.getTextOfLatestToast());
		assertTrue(me.requirementID.length() == 0);

		((EditText) root.findViewById(R.id.passenger_rider_requirement_controller_goto_edit_text)).setText("西湖");
		root.findViewById(R.id.passenger_rider_requirement_controller_person_add_btn).performClick();
		root.findViewById(R.id.passenger_rider_requirement_controller_save_btn).performClick();
		waitUntil(() -> !shown(root, R.id.ride_controller_passenger_rider_requirement));
		assertTrue(me.requirementID.length() > 0);
		String doc = post("/mobileapp/showRiderRequirement.do", me.key);
		assertTrue(doc, doc.contains("<destination>西湖</destination>") && doc.contains("<passengers>2</passengers>"));

		// the one driver near is counted and focused on the map
		waitUntil(() -> shown(root, R.id.ride_controller_arround_person_count));
		assertEquals("1", ((TextView) root.findViewById(R.id.ride_controller_arround_person_count)).getText().toString());
		assertTrue(shown(root, R.id.ride_controller_driver_arround_label));
		RideController ride = ride(root);
		waitUntil(() -> driver.id.equals(ride.getSelectedUserId()));

		// tab 5: the options panel with the user's role
		root.findViewById(R.id.tabbar_5).performClick();
		assertTrue(shown(root, R.id.content_options_main_controller));
		assertEquals(c.getString(R.string.options_main_title_passenger_rider),
				((TextView) root.findViewById(R.id.options_main_user_type_textview)).getText().toString());
		c.finish();
	}

	@Test
	public void driverCallsRiderBothConfirmAndTheyRide() throws Exception {
		User rider = other("13822220001", "1", 30.2700, 120.1000);
		post("/mobileapp/modifyRiderRequirement.do", rider.key, "destination", "机场", "passengers", "1", "intentionPrice", "30");
		User me = signIn("13822220002", "pw", "2", "1");
		post("/mobileapp/modifyDriverRequirement.do", me.key, "destination", "机场", "emptySeats", "3");
		ActivityController<Content> ac = open(30.2686, 120.0919);
		View root = ac.get().getWindow().getDecorView();
		RideController ride = ride(root);
		// the rider around is focused; the call button asks first, then the call is placed
		waitUntil(() -> rider.id.equals(ride.getSelectedUserId()));
		root.findViewById(R.id.user_info_controller_call_to_other_btn).performClick();
		assertTrue(shown(root, R.id.ride_controller_whether_want_call));
		root.findViewById(R.id.whether_want_call_yes_btn).performClick();
		waitUntil(() -> shown(root, R.id.ride_controller_call_send_div_controller));
		String called = post("/mobileapp/checkNewlyCallInfo.do", rider.key);
		assertTrue(called, called.contains("<callerUserID>" + me.id + "</callerUserID>"));
		// a second call while this one is open: the other side is busy
		User driver2 = other("13822220003", "2", 30.2690, 120.0950);
		assertTrue(post("/mobileapp/addRideCall.do", driver2.key, "toUserID", rider.id).contains("ridecall.otherbusy"));

		// after the countdown the phone call starts; back in the app the session check finds the call
		waitUntil(() -> shadowOf(ac.get()).peekNextStartedActivity() != null
				&& Intent.ACTION_CALL.equals(shadowOf(ac.get()).peekNextStartedActivity().getAction()));
		post("/mobileapp/riderConfirm.do", rider.key, "callID", ride.getCallId(), "riderConfirmStatus", "1");
		ac.pause().resume();
		waitUntil(() -> shown(root, R.id.ride_controller_caller_confirm_controller));
		root.findViewById(R.id.caller_confirm_controller_yes_button).performClick();
		waitUntil(() -> shown(root, R.id.ride_controller_driver_double_check_success_controller));
		assertEquals(rider.taskID, SymeZaUtil.userModel.getTaskID());
		// the session check on resume carries the ride-map task and what it waits for
		assertTrue(post("/checkUserOnlineStatus.do", rider.key).contains("<taskID>" + rider.taskID + "</taskID><needToDo>waiting</needToDo>"));

		// the ride: both press start, the meter runs; the rider finishes and the driver rates
		root.findViewById(R.id.driver_double_check_success_controller_ok_btn).performClick();
		waitUntil(() -> shown(root, R.id.ride_controller_ride_start_controller));
		root.findViewById(R.id.ride_start_controller_ride_start_btn).performClick();
		root.findViewById(R.id.start_confirm_controller_yes_btn).performClick();
		String task = rider.taskID;
		waitUntil(() -> post("/mobileapp/showNewlyTaskInfo.do", rider.key, "taskID", task).contains("<startByUser>" + me.id + "<"));
		post("/mobileapp/startRideTask.do", rider.key, "taskID", task);
		waitUntil(() -> shown(root, R.id.ride_controller_task_meter_controller));
		post("/mobileapp/finishRideTask.do", rider.key, "taskID", task);
		waitUntil(() -> shown(root, R.id.ride_controller_rate_main_controller));
		int before = rider.totalRiderScore;
		root.findViewById(R.id.rate_main_controller_manner_good).performClick();
		root.findViewById(R.id.rate_main_controller_submit_btn).performClick();
		waitUntil(() -> rider.totalRiderScore > before);
		assertEquals(1, me.ridesGiven);
		ac.get().finish();
	}

	/** History lists 6 and 7: the reservations a rider published and the ones a driver took. The
	 * list screen (HistoryMainController) is opened directly: nothing in the code opens it. */
	@Test
	public void historyListsShowPublishedAndGrabbedReservations() throws Exception {
		User driver = other("13833330001", "2", 30.2700, 120.1000);
		driver.lastName = "Wang";
		driver.vehicleType = "7";
		User me = signIn("13833330002", "pw", "1", "0");
		String future = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 3600000));
		post("/mobileapp/addReserveTaxi.do", me.key, "fromAddress", "黄龙", "toAddress", "萧山", "reserveTime", future,
				"intentionPrice", "50", "reserveType", "1", "startLatitude", "30.2690", "startLongitude", "120.0950");
		String open = post("/mobileapp/showMyPublishedReserveTaxiList.do", me.key);
		assertTrue(open, !open.contains("<History>")); // an open reservation is no history yet
		String list = post("/mobileapp/queryAroundReserveTaxiList.do", driver.key, "lastLatitude", "30.27", "lastLongitude", "120.10");
		String reserveID = list.replaceAll("(?s).*<reserveID>(\\d+)</reserveID>.*", "$1");
		String grab = post("/mobileapp/addReserveTaxiTask.do", driver.key, "reserveID", reserveID);
		assertTrue(list + grab, grab.contains("PrimaryKey"));

		com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryMainController main = Robolectric
				.buildActivity(com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryMainController.class).setup().get();
		android.widget.ListView rows = (android.widget.ListView) main.findViewById(R.id.history_main_listview);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 4000);
		rows.getChildAt(6).findViewById(R.id.history_main_listview_cell_bg_btn).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		android.app.Activity published = Robolectric.buildActivity(com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryDetailController.class, detail).setup().get();
		View pv = published.getWindow().getDecorView();
		waitUntil(() -> screenText(pv).contains("黄龙"));
		assertTrue(screenText(pv), screenText(pv).contains(published.getString(R.string.history_grabed_order_have_finished_status_text)));
		assertTrue(screenText(pv), screenText(pv).contains("Wang"));

		// the driver's side, as the driver order list's history button opens it
		SymeZaUtil.userModel.setKey(driver.key);
		com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryDetailController.currentHistoryType = 7;
		android.app.Activity grabbed = Robolectric.buildActivity(com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryDetailController.class).setup().get();
		View gv = grabbed.getWindow().getDecorView();
		waitUntil(() -> screenText(gv).contains("萧山"));
		assertTrue(screenText(gv), screenText(gv).contains(me.firstName));

		// the list's last row view, recycled for the first row, shows the first row's count
		TextView count = (TextView) rows.getChildAt(0).findViewById(R.id.history_main_listview_cell_subtitle);
		waitUntil(() -> count.getText().length() > 0);
		View recycled = rows.getAdapter().getView(0, rows.getChildAt(7), rows);
		assertEquals(count.getText().toString(), ((TextView) recycled.findViewById(R.id.history_main_listview_cell_subtitle)).getText().toString());
	}

	/** The driver profile's second and third problem rates are two views. */
	@Test
	public void driverDetailShowsEachProblemRate() {
		DriverDetailController detail = new DriverDetailController(RuntimeEnvironment.getApplication(), null);
		detail.getProblem2().setText("20%");
		detail.getProblem3().setText("30%");
		assertEquals("20%", detail.getProblem2().getText().toString());
		assertTrue(screenText(detail), screenText(detail).contains("30%"));
	}

	/** A requirement save that gets a server error is not sent again by itself, in each panel; the
	 * rider saves again. */
	@Test
	public void riderRequirementSaveIsNotResentOnAServerError() throws Exception {
		signIn("13844440001", "pw", "1", "0");
		View root = open(29.6000, 119.6000).get().getWindow().getDecorView();
		waitUntil(() -> shown(root, R.id.ride_controller_passenger_rider_requirement));
		((EditText) root.findViewById(R.id.passenger_rider_requirement_controller_goto_edit_text)).setText("西湖");
		View save = root.findViewById(R.id.passenger_rider_requirement_controller_save_btn);
		assertEquals(1, requestsWhileServerErrs("modifyRiderRequirement.do", save::performClick));
		assertTrue(shown(root, R.id.ride_controller_passenger_rider_requirement));
		// the cargo and driver panels on the same map, the same way
		((EditText) root.findViewById(R.id.cargo_rider_requirement_controller_goto_edit_text)).setText("西湖");
		((EditText) root.findViewById(R.id.cargo_rider_requirement_controller_type_volume_edit_text)).setText("1");
		assertEquals(1, requestsWhileServerErrs("modifyRiderRequirement.do", root.findViewById(R.id.cargo_rider_requirement_controller_save_button)::performClick));
		((EditText) root.findViewById(R.id.passenger_driver_requirement_controller_goto_edit_text)).setText("西湖");
		assertEquals(1, requestsWhileServerErrs("modifyDriverRequirement.do", root.findViewById(R.id.passenger_driver_requirement_controller_save_btn)::performClick));
		((EditText) root.findViewById(R.id.cargo_driver_requirement_controller_goto_edit_text)).setText("西湖");
		((EditText) root.findViewById(R.id.cargo_driver_requirement_controller_capacity_edit_text)).setText("2");
		assertEquals(1, requestsWhileServerErrs("modifyDriverRequirement.do", root.findViewById(R.id.cargo_driver_requirement_controller_save_btn)::performClick));
		save.performClick();
		waitUntil(() -> !shown(root, R.id.ride_controller_passenger_rider_requirement));
	}

	/** Each answer to a call, on the caller's and on the called side, gets a server error: each is
	 * sent once. */
	@Test
	public void callAnswersAreNotResentOnAServerError() throws Exception {
		signIn("13844440005", "pw", "1", "0");
		View root = open(29.6000, 119.6000).get().getWindow().getDecorView();
		waitUntil(() -> shown(root, R.id.ride_controller_passenger_rider_requirement));
		ride(root).setCallId("1");
		assertEquals(1, requestsWhileServerErrs("riderConfirm.do", root.findViewById(R.id.caller_confirm_controller_yes_button)::performClick));
		assertEquals(1, requestsWhileServerErrs("riderConfirm.do", root.findViewById(R.id.caller_confirm_controller_no_button)::performClick));
		assertEquals(1, requestsWhileServerErrs("reportCallUnConnect.do", root.findViewById(R.id.caller_confirm_controller_not_connected_button)::performClick));
		assertEquals(1, requestsWhileServerErrs("riderConfirm.do", root.findViewById(R.id.called_confirm_controller_yes_button)::performClick));
		assertEquals(1, requestsWhileServerErrs("riderConfirm.do", root.findViewById(R.id.called_confirm_controller_no_button)::performClick));
	}

	/** Declining the other side's cancel when the server errs: sent once, and No can be pressed again. */
	@Test
	public void declinedCancelIsNotResentOnAServerError() throws Exception {
		signIn("13844440002", "pw", "2", "1");
		View no = new CancelConfirmController(RuntimeEnvironment.getApplication(), null).findViewById(R.id.cancel_confirm_controller_no_btn);
		assertEquals(1, requestsWhileServerErrs("approveCancelTaskApply.do", no::performClick));
		assertEquals(1, requestsWhileServerErrs("approveCancelTaskApply.do", no::performClick));
	}

	/** An emergency tap while requests are held sends nothing; the next tap is sent, once. */
	@Test
	public void emergencyTapAfterAHeldRequestIsSent() throws Exception {
		signIn("13844440003", "pw", "1", "0");
		View emergency = new EmergencyController(RuntimeEnvironment.getApplication(), null).findViewById(R.id.emergency_controller_emer_btn);
		SymeZaUtil.canSendRequest = false;
		emergency.performClick();
		settle();
		SymeZaUtil.canSendRequest = true;
		assertEquals(1, requestsWhileServerErrs("sendEmergencyEmail.do", emergency::performClick));
	}

	@Test
	public void stickerDetailListsTheReplies() throws Exception {
		User author = other("13844440011", "1", 30.2700, 120.1000);
		User replier = other("13844440012", "1", 30.2700, 120.1000);
		signIn("13844440013", "pw", "1", "0");
		post("/mobileapp/addRideTopic.do", author.key, "fromAddress", "黄龙", "toAddress", "萧山", "content", "明早拼车");
		String id = post("/mobileapp/queryLastRideTopicList.do", replier.key).replaceAll("(?s).*?<topicID>(\\d+)</topicID>.*", "$1");
		post("/mobileapp/replyRideTopic.do", replier.key, "topicID", id, "replyContent", "同去");

		// the sticker opened as its cell opens it, requests allowed as while Content shows: the list
		// holds the sticker, its replies follow
		SymeZaUtil.canSendRequest = true;
		PSNStickerDetailController detail = new PSNMainController(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null)
				.getPsnStickerDetailController();
		StickerModel sticker = new StickerModel();
		sticker.setUserId(author.id);
		List<StickerModel> list = new ArrayList<StickerModel>();
		list.add(sticker);
		detail.getDetailListView().setVisibility(View.INVISIBLE);
		detail.setStickerArrayList(list);
		detail.sendGetStickerDetailRequest(id);
		waitUntil(() -> detail.getDetailListView().getVisibility() == View.VISIBLE);
		assertEquals(2, detail.getDetailListView().getAdapter().getCount());
	}
}
