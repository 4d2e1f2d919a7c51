package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.TaxiMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.TaxiMainHaseventActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiCheckOutActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiHelpActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiOnRoadActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiRatingActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeForTaxiTaskPersonActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeTaxiNewDispatchActivity;
import com.symeza.symeza.cn_wuhuchuzuche.taxtautowork.TaxiAutoWorkStaticValue;
import com.symeza.symeza.cn_wuhuchuzuche.taxtautowork.TaxiAutoworkService;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import symeza.server.RealtimeTasks;
import symeza.server.User;

/** The taxi driver's jobs: the home tab, a pushed dispatch, carrying the rider, check-out and rating, automatic work hours. */
@RunWith(RobolectricTestRunner.class)
public class TaxiJobsTest extends AppTestBase {

	private Application app;
	/** home tabs opened by the test: their location timers are stopped after it */
	private final List<RealTimeForTaxiMainActivity> homes = new ArrayList<RealTimeForTaxiMainActivity>();
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void reset() {
		app = RuntimeEnvironment.getApplication();
		// the test device has no media: the dispatch sound plays as silence
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SymeZaUtil.userModel = null;
		CoreService.socketStatic = null;
		CoreService.isLogining = false;
		CoreService.isLogined = false;
		StaticUtil.isLocationGot = false;
		StaticUtil.lastTimeOfUpdateLocationLoopExecute = 0;
		StaticUtil.lastTimeOfAutoworkUpdateLocationLoopExecute = 0;
		StaticUtil.amForTaxi = null;
	}

	@After
	public void stopBackground() {
		if (CoreService.socketStatic != null) {
			CoreService.socketStatic.disconnect();
		}
		for (RealTimeForTaxiMainActivity h : homes) {
				h.stopUpdateLocationForTaxi();
		}
		TimeZone.setDefault(zone);
	}

	private static RealtimeTasks store() {
		return RealtimeTasks.of(server);
	}

	/** A verified taxi driver with money for commissions, signed in by the app, standing at the point. */
	private static User driver(String phone, double lat, double lng) {
		User d = server.users.add(phone);
		d.password = "pw";
		d.firstName = "司机";
		d.vehicleType = "7";
		d.verified = "1";
		d.accountBalance = 20;
		d.lastLatitude = lat;
		d.lastLongitude = lng;
		signIn(phone, "pw", "2", "7");
		return d;
	}

	/** A rider signed in on another phone at the point. */
	private static User rider(String phone, double lat, double lng) {
		User r = server.users.add(phone);
		r.password = "pw";
		r.firstName = "乘客";
		r.lastLatitude = lat;
		r.lastLongitude = lng;
		server.users.newKey(r);
		return r;
	}

	/** The rider's phone posts a call from its place to a point 5 km away. */
	private static void call(User r, String from, String to) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("key", r.key);
		p.put("fromAddress", from);
		p.put("destination", to);
		p.put("startLatitude", String.valueOf(r.lastLatitude));
		p.put("startLongitude", String.valueOf(r.lastLongitude));
		p.put("endLatitude", String.valueOf(r.lastLatitude + 0.05));
		p.put("endLongitude", String.valueOf(r.lastLongitude));
		p.put("currency", "5");
		p.put("paymentType", "1");
		p.put("tip", "2");
		HttpProxy.sendRequestByPostMethod(SymeZaUtil.getFullUrl("/publishRiderRequirement.do"), p);
	}

	/** The app's push channel, as the taxi home starts it. */
	private static void startCoreService() throws Exception {
		Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
		waitUntil(() -> CoreService.isLogined);
	}

	/** The next screen the app started of the class (others started meanwhile are skipped), opened. */
	private <T extends Activity> T next(Class<T> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent i;
			while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** The real-time tab's screen. (Robolectric cannot run activities embedded by a LocalActivityManager, so the tab's content is opened on its own.) */
	private RealTimeForTaxiMainActivity homeTab() {
		RealTimeForTaxiMainActivity h = Robolectric.buildActivity(RealTimeForTaxiMainActivity.class).setup().get();
		homes.add(h);
		return h;
	}

	private static String text(Activity a) {
		return screenText(a.getWindow().getDecorView());
	}

	/** A driver with the push channel open grabs the call a rider nearby posts: the on-road screen. */
	private RealTimeForTaxiOnRoadActivity grabbed(String driverPhone, String riderPhone, double lat, double lng) throws Exception {
		driver(driverPhone, lat, lng);
		startCoreService();
		call(rider(riderPhone, lat, lng), "人民路1号", "火车站");
		RealTimeTaxiNewDispatchActivity dispatch = next(RealTimeTaxiNewDispatchActivity.class);
		dispatch.findViewById(R.id.real_time_for_taxi_new_dispatch_grab_btn).performClick();
		return next(RealTimeForTaxiOnRoadActivity.class);
	}

	/** Reached the start point and the rider got in: the task screen. */
	private RealTimeForTaxiTaskPersonActivity riderOnBoard(RealTimeForTaxiOnRoadActivity road) throws Exception {
		Button main = (Button) road.findViewById(R.id.real_time_taxi_grabed_success_on_road_reach_btn);
		main.performClick();
		waitUntil(() -> main.getText().toString().equals(road.getString(R.string.real_time_taxi_on_road_rider_on_car)));
		main.performClick();
		return next(RealTimeForTaxiTaskPersonActivity.class);
	}

	@Test
	public void homeTabSwitchesDispatchesAndSendsPosition() throws Exception {
		User d = driver("13500600001", 31.1, 118.1);
		SymeZaUtil.userModel.setMyLatitude(31.11);
		SymeZaUtil.userModel.setMyLongitude(118.11);
		StaticUtil.isLocationGot = true;
		TaxiMainActivity tabs = Robolectric.buildActivity(TaxiMainActivity.class).setup().get();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertEquals(View.INVISIBLE, tabs.findViewById(R.id.taxi_main_view_mask_btn).getVisibility());
		RealTimeForTaxiMainActivity home = homeTab();
		TextView rate = (TextView) home.findViewById(R.id.real_time_driver_main_called_responce_percent_value_text_view);
		waitUntil(() -> rate.getText().length() > 0);
		assertEquals("100%", rate.getText().toString());
		CheckBox accepting = (CheckBox) home.findViewById(R.id.real_time_driver_main_whether_get_order_checkbox);
		assertTrue(accepting.isChecked());

		Button toggle = (Button) home.findViewById(R.id.real_time_driver_main_whether_get_order_btn);
		toggle.performClick();
		waitUntil(() -> !store().accepting(d));
		waitUntil(() -> home.findViewById(R.id.realtime_dont_accept_image).getVisibility() == View.VISIBLE);
		assertFalse(accepting.isChecked());
		toggle.performClick();
		waitUntil(() -> store().accepting(d));
		waitUntil(() -> home.findViewById(R.id.realtime_dont_accept_image).getVisibility() != View.VISIBLE);
		assertEquals(home.getString(R.string.real_time_taxi_update_dispatch_success), ShadowToast.getTextOfLatestToast());

		// the driver's position goes to the server while the home tab shows
		waitUntil(() -> d.lastLatitude == 31.11 && d.lastLongitude == 118.11);
	}

	@Test
	public void homeRules() throws Exception {
		// a driver without money is told to top up
		User poor = driver("13500600011", 31.2, 118.2);
		poor.accountBalance = 0;
		signIn("13500600011", "pw", "2", "7");
		RealTimeForTaxiMainActivity h = homeTab();
		assertEquals(h.getString(R.string.real_time_for_taxi_main_money_not_enough), dialogMessage());
		waitUntil(() -> ((TextView) h.findViewById(R.id.real_time_driver_main_called_responce_percent_value_text_view)).getText().length() > 0);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// signed in on another phone meanwhile: the switch is refused and set back
		server.users.newKey(poor);
		CheckBox accepting = (CheckBox) h.findViewById(R.id.real_time_driver_main_whether_get_order_checkbox);
		h.findViewById(R.id.real_time_driver_main_whether_get_order_btn).performClick();
		waitUntil(() -> h.getString(R.string.real_time_taxi_update_dispatch_fail).equals(dialogMessage()));
		assertTrue(accepting.isChecked());
		assertTrue(store().accepting(poor));

		// the app restarted during a task whose start point was reached: the home reopens the waiting screen
		User d = driver("13500600012", 31.3, 118.3);
		call(rider("13500600112", 31.3, 118.3), "人民路2号", "汽车站");
		String offer = null;
		for (RealtimeTasks.Offer o : store().offers.values()) {
			if (o.driver == d) {
				offer = o.id;
			}
		}
		Map<String, String> p = new HashMap<String, String>();
		p.put("key", d.key);
		p.put("deliveryTaskID", offer);
		HttpProxy.sendRequestByPostMethod(SymeZaUtil.getFullUrl("/acceptDeliveryTask.do"), p);
		HttpProxy.sendRequestByPostMethod(SymeZaUtil.getFullUrl("/arrivedStartPoint.do"), p);
		signIn("13500600012", "pw", "2", "7");
		Robolectric.buildActivity(TaxiMainActivity.class).setup();
		RealTimeForTaxiOnRoadActivity road = next(RealTimeForTaxiOnRoadActivity.class);
		assertEquals("01", road.getIntent().getStringExtra(""));
		waitUntil(() -> text(road).contains("人民路2号"));
		assertEquals(road.getString(R.string.real_time_taxi_on_road_rider_on_car),
				((Button) road.findViewById(R.id.real_time_taxi_grabed_success_on_road_reach_btn)).getText().toString());
	}

	@Test
	public void pushedDispatchIsGrabbed() throws Exception {
		User d = driver("13500600002", 31.4, 118.4);
		startCoreService();
		User r = rider("13500600102", 31.4, 118.4);
		call(r, "解放路8号", "市政府");
		RealTimeTaxiNewDispatchActivity dispatch = next(RealTimeTaxiNewDispatchActivity.class);
		String shown = text(dispatch);
		assertTrue(shown, shown.contains("解放路8号") && shown.contains("市政府"));

		dispatch.findViewById(R.id.real_time_for_taxi_new_dispatch_grab_btn).performClick();
		RealTimeForTaxiOnRoadActivity road = next(RealTimeForTaxiOnRoadActivity.class);
		assertTrue(text(road).contains("解放路8号"));
		RealtimeTasks.Task t = store().driverTask(d);
		assertEquals(r, t.rider);
		assertEquals("0", t.status);
		assertEquals(19.0, d.accountBalance, 0.001);
		assertEquals("1", SymeZaUtil.userModel.getV2TaskType());
	}

	@Test
	public void dispatchTakenByAnotherRefusedOrUnaffordable() throws Exception {
		User d = driver("13500600021", 31.5, 118.5);
		User other = rider("13500600022", 31.5, 118.5);
		other.vehicleType = "7";
		other.verified = "1";
		other.accountBalance = 20;
		startCoreService();

		// another taxi takes the call first: the open dispatch closes with the app's message
		call(rider("13500600121", 31.5, 118.5), "东门", "西门");
		RealTimeTaxiNewDispatchActivity first = next(RealTimeTaxiNewDispatchActivity.class);
		String otherOffer = null;
		for (RealtimeTasks.Offer o : store().offers.values()) {
			if (o.driver == other) {
				otherOffer = o.id;
			}
		}
		Map<String, String> p = new HashMap<String, String>();
		p.put("key", other.key);
		p.put("deliveryTaskID", otherOffer);
		HttpProxy.sendRequestByPostMethod(SymeZaUtil.getFullUrl("/acceptDeliveryTask.do"), p);
		waitUntil(() -> first.isFinishing());
		assertEquals(first.getString(R.string.real_time_for_taxi_grabed_by_other_driver_tip), ShadowToast.getTextOfLatestToast());

		// refused: the offer is marked so and the screen closes
		call(rider("13500600122", 31.5, 118.5), "南门", "北门");
		RealTimeTaxiNewDispatchActivity second = next(RealTimeTaxiNewDispatchActivity.class);
		second.findViewById(R.id.real_time_for_taxi_new_dispatch_refuse_btn).performClick();
		waitUntil(() -> second.isFinishing());
		int denied = 0;
		for (RealtimeTasks.Offer o : store().offers.values()) {
			denied += o.driver == d && "denied".equals(o.state) ? 1 : 0;
		}
		assertEquals(1, denied);

		// no money left for the commission: the grab is refused with the app's message
		d.accountBalance = 0.5;
		call(rider("13500600123", 31.5, 118.5), "北站", "南站");
		RealTimeTaxiNewDispatchActivity third = next(RealTimeTaxiNewDispatchActivity.class);
		third.findViewById(R.id.real_time_for_taxi_new_dispatch_grab_btn).performClick();
		waitUntil(() -> third.getString(R.string.real_time_taxi_new_dispatch_grabed_error_no_remaining).equals(dialogMessage()));
		assertEquals(null, store().driverTask(d));
	}

	@Test
	public void driverCarriesRider() throws Exception {
		RealTimeForTaxiOnRoadActivity road = grabbed("13500600003", "13500600103", 31.6, 118.6);
		RealtimeTasks.Task t = store().driverTask(server.users.byName("13500600003"));
		RealTimeForTaxiTaskPersonActivity person = riderOnBoard(road);
		assertTrue(t.arriveStartPointTime.length() > 0);
		assertEquals("1", t.status);
		assertEquals("1", SymeZaUtil.userModel.getV2TaskStatus());

		// pressed by mistake: help, the rider is not on board, back to waiting at the start point
		person.findViewById(R.id.real_time_taxi_take_rider_to_des_help_btn).performClick();
		RealTimeForTaxiHelpActivity help = next(RealTimeForTaxiHelpActivity.class);
		View notOnBoard = help.findViewById(R.id.real_time_taxi_task_rider_click_wrong_btn);
		waitUntil(() -> notOnBoard.getVisibility() == View.VISIBLE);
		notOnBoard.performClick();
		RealTimeForTaxiOnRoadActivity waiting = next(RealTimeForTaxiOnRoadActivity.class);
		assertEquals("0", t.status);
		assertEquals("0", SymeZaUtil.userModel.getV2TaskStatus());
		waitUntil(() -> waiting.findViewById(R.id.real_time_taxi_grabed_success_on_road_cancel_btn).getVisibility() == View.VISIBLE);
		assertEquals(waiting.getString(R.string.real_time_taxi_on_road_rider_on_car),
				((Button) waiting.findViewById(R.id.real_time_taxi_grabed_success_on_road_reach_btn)).getText().toString());
	}

	@Test
	public void cancelAndComplainEndTheTask() throws Exception {
		RealTimeForTaxiOnRoadActivity road = grabbed("13500600031", "13500600131", 31.7, 118.7);
		User d = server.users.byName("13500600031");
		RealtimeTasks.Task t = store().driverTask(d);
		road.findViewById(R.id.real_time_taxi_grabed_success_on_road_cancel_btn).performClick();
		assertEquals(road.getString(R.string.real_time_taxi_confirm_cancel_task), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> road.isFinishing());
		assertEquals("4", t.status);
		assertEquals("", SymeZaUtil.userModel.getV2TaskStatus());

		// the next call: the driver reports the ride as abnormal
		call(rider("13500600132", 31.7, 118.7), "西湖", "东湖");
		RealTimeTaxiNewDispatchActivity dispatch = next(RealTimeTaxiNewDispatchActivity.class);
		dispatch.findViewById(R.id.real_time_for_taxi_new_dispatch_grab_btn).performClick();
		RealTimeForTaxiOnRoadActivity second = next(RealTimeForTaxiOnRoadActivity.class);
		RealtimeTasks.Task t2 = store().driverTask(d);
		second.findViewById(R.id.real_time_taxi_grabed_success_on_road_complain_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> second.isFinishing());
		assertEquals(second.getString(R.string.real_time_taxi_complain_success), ShadowToast.getTextOfLatestToast());
		assertEquals("4", t2.status);
	}

	@Test
	public void rideEndsAndDriverRatesRider() throws Exception {
		RealTimeForTaxiTaskPersonActivity person = riderOnBoard(grabbed("13500600004", "13500600104", 31.8, 118.8));
		User r = server.users.byName("13500600104");
		RealtimeTasks.Task t = store().driverTask(server.users.byName("13500600004"));

		// Alipay is not open yet: the press is logged and the driver told
		person.findViewById(R.id.real_time_taxi_take_rider_to_des_alipay_btn).performClick();
		assertEquals(person.getString(R.string.real_time_taxi_alipay_coming_soon_text), dialogMessage());

		person.findViewById(R.id.real_time_taxi_take_rider_to_des_check_out_btn).performClick();
		RealTimeForTaxiRatingActivity rate = next(RealTimeForTaxiRatingActivity.class);
		assertEquals("5", t.status);
		assertEquals("5", SymeZaUtil.userModel.getV2TaskStatus());
		assertTrue(text(rate).contains("2.00"));

		// no stars chosen yet
		rate.findViewById(R.id.v2_taxi_rating_control_done_btn).performClick();
		assertEquals(rate.getString(R.string.real_time_taxi_rating_alert), dialogMessage());
		((RatingBar) rate.findViewById(R.id.v2_taxi_rating_control_ratingbar)).setRating(4);
		rate.findViewById(R.id.v2_taxi_rating_control_done_btn).performClick();
		waitUntil(() -> rate.isFinishing());
		assertEquals(rate.getString(R.string.real_time_rate_success), ShadowToast.getTextOfLatestToast());
		assertEquals("4.0", store().avgRiderStar(r));
		assertTrue(t.driverRated);
		assertEquals("", SymeZaUtil.userModel.getV2TaskType());
	}

	@Test
	public void endedRideIsPaidInCashFromHome() throws Exception {
		RealTimeForTaxiTaskPersonActivity person = riderOnBoard(grabbed("13500600041", "13500600141", 31.9, 118.9));
		User d = server.users.byName("13500600041");
		RealtimeTasks.Task t = store().driverTask(d);
		// the ride was ended already (the answer to an earlier press was lost): the server says so
		Map<String, String> p = new HashMap<String, String>();
		p.put("key", d.key);
		HttpProxy.sendRequestByPostMethod(SymeZaUtil.getFullUrl("/endTask.do"), p);
		person.findViewById(R.id.real_time_taxi_take_rider_to_des_check_out_btn).performClick();
		next(RealTimeForTaxiRatingActivity.class);
		assertEquals("2", SymeZaUtil.userModel.getV2TaskStatus());

		// home: the task button opens the cash check-out
		RealTimeForTaxiMainActivity home = homeTab();
		home.findViewById(R.id.real_time_driver_main_have_rider_btn).performClick();
		RealTimeForTaxiCheckOutActivity checkout = next(RealTimeForTaxiCheckOutActivity.class);
		waitUntil(() -> checkout.findViewById(R.id.real_time_taxi_checkout_cashpayment).getVisibility() == View.VISIBLE);
		((EditText) checkout.findViewById(R.id.real_time_taxi_checkout_meter_price_value)).setText("23");
		checkout.findViewById(R.id.real_time_taxi_checkout_tip_price_plus).performClick();
		assertEquals("26.00", ((TextView) checkout.findViewById(R.id.real_time_taxi_checkout_all_price_value)).getText().toString());
		checkout.findViewById(R.id.real_time_taxi_checkout_cashpayment).performClick();
		RealTimeForTaxiRatingActivity rate = next(RealTimeForTaxiRatingActivity.class);
		assertEquals(23.0, t.finalPrice, 0.001);
		assertEquals(3, t.tip);
		assertEquals("26.00", ((TextView) rate.findViewById(R.id.v2_taxi_rating_price_all_value)).getText().toString());
	}

	@Test
	public void autoWorkGoesOnAndOffDuty() throws Exception {
		User d = server.users.add("13500600005");
		d.password = "pw";
		d.vehicleType = "7";
		d.verified = "1";
		d.workType = "2"; // night shift, 19:00 to 07:00
		// the phone keeps the driver's account from an earlier sign-in
		SymeZaDaoHelper dao = new SymeZaDaoHelper(app);
		dao.saveUserInfo("13500600005", "pw");
		dao.close();
		app.getSharedPreferences("autologin_shared_pre", 0).edit().putString("usertype", "2").putString("isAutologin", "y").commit();

		// the screen turns on: the alarm is set; each alarm starts the auto-work service
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(am).peekNextScheduledAlarm());
		// first run: the work hours are fetched
		alarm(am);
		waitUntil(() -> "true".equals(app.getSharedPreferences("czcawf", 0).getString("itemvalidate", "")));
		assertEquals("19:00", app.getSharedPreferences("czcawf", 0).getString("items", ""));
		// a run at noon is outside the hours: no sign-in
		clockAt(12, 0);
		alarm(am);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(TaxiAutoworkService.isPreAutoLogin || TaxiAutoworkService.isRealAutoLogin);
		// a run after midnight is within last evening's hours: the driver is signed in and goes on duty
		clockAt(3, 35);
		alarm(am);
		waitUntil(() -> TaxiAutoworkService.isRealAutoLogin);
		assertEquals(d.key, SymeZaUtil.userModel.getKey());

		SymeZaUtil.userModel.setMyLatitude(32.0);
		SymeZaUtil.userModel.setMyLongitude(119.0);
		waitUntil(() -> d.lastLatitude == 32.0 && d.lastLongitude == 119.0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if (String.valueOf(n.tickerText).startsWith("最后位置更新")) {
					return true;
				}
			}
			return false;
		});

		// the end of the hours is reached: off duty
		TaxiAutoWorkStaticValue.endTime = new Date(System.currentTimeMillis() - 1000);
		waitUntil(() -> !TaxiAutoworkService.isRealAutoLogin);
	}

	/** The tabs close themselves on a resume without sign-in after a pause: no disconnect timer outlives them. */
	@Test
	public void tabsClosedOnResumeLeaveNoDisconnectTimer() throws Exception {
		driver("13500600091", 31.9, 118.9);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<TaxiMainActivity> tabs = Robolectric.buildActivity(TaxiMainActivity.class).setup().pause();
		SymeZaUtil.userModel.setKey("");
		tabs.resume().pause().stop().destroy();
		assertTrue(tabs.get().isFinishing());
		// the tabs with the road-events tab, the same way
		driver("13500600092", 31.9, 118.9);
		ActivityController<TaxiMainHaseventActivity> eventTabs = Robolectric.buildActivity(TaxiMainHaseventActivity.class).setup().pause();
		SymeZaUtil.userModel.setKey("");
		eventTabs.resume().pause().stop().destroy();
		assertTrue(eventTabs.get().isFinishing());
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
	}

	/** The disconnect timer, here set to fire at once, stops the service on the UI thread, as the
	 * window's flags must be changed there; on the timer's thread the stop threw and was lost. */
	@Test
	public void disconnectTimerStopsTheService() throws Exception {
		driver("13500600093", 31.9, 118.9);
		for (Class<? extends Activity> screen : java.util.Arrays.asList(TaxiMainActivity.class, TaxiMainHaseventActivity.class)) {
			Activity tabs = Robolectric.buildActivity(screen).setup().get();
			java.lang.reflect.Method timer = screen.getDeclaredMethod("disconnectSocketAfterSeveralMin", int.class);
			timer.setAccessible(true);
			timer.invoke(tabs, 0);
			Intent[] stopped = new Intent[1];
			waitUntil(() -> (stopped[0] = shadowOf(tabs).getNextStoppedService()) != null);
			assertEquals(CoreService.class.getName(), stopped[0].getComponent().getClassName());
		}
	}

	/** Sets the device's local time of day by its time zone. */
	private static void clockAt(int hour, int minute) {
		long offset = ((hour * 60 + minute - System.currentTimeMillis() / 60000 % 1440) % 1440 + 1440) % 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
	}

	/** The repeating alarm fires: the receiver starts the service, which runs once. */
	private void alarm(AlarmManager am) throws Exception {
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
			assertNotNull(started);
		} while (!TaxiAutoworkService.class.getName().equals(started.getComponent().getClassName()));
		Robolectric.buildService(TaxiAutoworkService.class, started).create().startCommand(0, 1);
	}
}
