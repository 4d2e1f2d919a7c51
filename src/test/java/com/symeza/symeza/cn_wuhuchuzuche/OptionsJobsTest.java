/*
 * Robolectric tests run the More screen's jobs against the test server. The assertions read and
 * set its records directly: server.users, RealtimeTasks, OptionsRoutes and AccountRoutes.sms. Each
 * test makes fresh accounts and signs one in so SymeZaUtil.userModel holds it, then opens screens
 * through their buttons and builds each next screen from the started intent. Most checks press a
 * button with clickForMessage, compare the resulting alert or toast with a string resource, and
 * then check the server-side field. Requests answer asynchronously, so waits poll the screen or
 * the server state before each next step.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.symeza.symeza.cn_wuhuchuzuche.about.AboutActivity;
import com.symeza.symeza.cn_wuhuchuzuche.about.AboutLeaderController;
import com.symeza.symeza.cn_wuhuchuzuche.about.OwnTextActivity;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.login.LoginActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.*;

import symeza.server.AccountRoutes;
import symeza.server.OptionsRoutes;
import symeza.server.RealtimeTasks;
import symeza.server.User;

/** The More screen's jobs (issue 11), each entered from the home screen's More button. */
@RunWith(RobolectricTestRunner.class)
public class OptionsJobsTest extends AppTestBase {
	/**
	 * Counter for account phone numbers. reset() leaves it alone, so every account in a run gets a
	 * new number.
	 */
	private static int phones = 0;

	@Before
	public void reset() {
		// Each test starts signed out.
		SymeZaUtil.userModel = null;
	}

	/** A fresh account (taxi driver when vehicleType is "7"), signed in. */
	private static User account(String vehicleType) {
		// The counter is padded to four digits, so the first call gives "13700000001".
		String phone = "1370000" + String.format("%04d", ++phones);
		// The third argument follows the vehicle type: "2" when it is "7", otherwise "1". Each
		// call signs the new account in, replacing any earlier user.
		return signIn(phone, "secret1", "7".equals(vehicleType) ? "2" : "1", vehicleType);
	}

	/** The signed-in user on the More screen, opened by the home screen's More button. */
	private static MoreMainViewActivity more() throws Exception {
		// The More screen is reached the way a user reaches it; next() builds it from the home
		// screen's started intent.
		SymeZa home = Robolectric.buildActivity(SymeZa.class).setup().get();
		home.findViewById(R.id.home_more).performClick();
		return next(home, MoreMainViewActivity.class);
	}

	private static User me() {
		// Looks up the server record by the signed-in user's key. SymeZaUtil.userModel must not be
		// null here.
		return server.users.byKey(SymeZaUtil.userModel.getKey());
	}

	@Test
	public void moreScreenShowsBalanceAndSignsOut() throws Exception {
		User u = account("7");
		// The balance is set on the server's record before the More screen loads it.
		u.accountBalance = 35.5;
		MoreMainViewActivity more = more();
		// The balance field fills only after the request answers.
		waitUntil(() -> text(more, R.id.more_account_charge_for_taxi_balance).length() > 0);
		// Writes the screen's text to standard output; the assertions do not depend on it.
		System.out.println(screenText(more.getWindow().getDecorView()));
		// 35.5 is formatted into the resource string as "35.5".
		assertEquals(more.getString(R.string.more_main_remain_sum, "35.5"), text(more, R.id.more_account_charge_for_taxi_balance));
		more.findViewById(R.id.more_main_view_cancle_button).performClick();
		// The positive button confirms signing out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> SymeZaUtil.userModel == null);
		// The server cleared the account's key, and the app returned to the home screen.
		assertNull(u.key);
		assertEquals(SymeZa.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signOutAfterTheBalanceFailed() throws Exception {
		account("7");
		SymeZa home = Robolectric.buildActivity(SymeZa.class).setup().get();
		home.findViewById(R.id.home_more).performClick();
		// The intent is taken here so the More screen can be built below while the URL points
		// nowhere.
		Intent i = started(home);
		// the balance request finds no server
		String url = SymeZaUtil.appUrl;
		// Port 1 on localhost has no listener, so the balance request fails.
		SymeZaUtil.appUrl = "http://localhost:1/symeza/";
		MoreMainViewActivity more;
		try {
			more = Robolectric.buildActivity(MoreMainViewActivity.class, i).setup().get();
		} finally {
			// Restored in finally, so later requests and tests use the real address even if setup
			// throws.
			SymeZaUtil.appUrl = url;
		}
		settle();
		more.findViewById(R.id.more_main_view_cancle_button).performClick();
		// Even after the failed balance request, the sign-out button still asks its confirmation.
		assertEquals(more.getString(R.string.more_logout_confirm_title), dialogMessage());
	}

	/** Clicks and waits until a new alert or toast shows; returns its text. */
	private static String clickForMessage(View v) throws Exception {
		// The current alert and toast are captured first, so only ones that appear after the click
		// count.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Toast toastBefore = ShadowToast.getLatestToast();
		v.performClick();
		// && binds before ||: the wait ends on a new alert that is not a ProgressDialog, or on a
		// new toast. A progress spinner alone therefore does not end the wait.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) || ShadowToast.getLatestToast() != toastBefore);
		// If both appeared, the toast text is returned.
		return ShadowToast.getLatestToast() != toastBefore ? ShadowToast.getTextOfLatestToast() : dialogMessage();
	}

	private static MoreSafeInfoActivity safeInfo() throws Exception {
		MoreMainViewActivity more = more();
		more.findViewById(R.id.more_main_view_safe_info_button).performClick();
		return next(more, MoreSafeInfoActivity.class);
	}

	@Test
	public void changePassword() throws Exception {
		User u = account("0");
		// the phone keeps the account from its sign-in
		SymeZaDaoHelper dao = new SymeZaDaoHelper(RuntimeEnvironment.getApplication());
		// Saves the account with its first password, as a sign-in would, then closes the helper.
		dao.saveUserInfo(u.phone, "secret1");
		dao.close();
		MoreSafeInfoActivity safe = safeInfo();
		safe.findViewById(R.id.more_safe_info_change_password).performClick();
		MoreChangePasswordActivity pw = next(safe, MoreChangePasswordActivity.class);
		View submit = pw.findViewById(R.id.header_item_right_btn_3);
		fill(pw, R.id.more_change_password_old_password_edit, "secret1");
		fill(pw, R.id.more_change_password_new_password_edit, "secret2");
		// The confirmation differs from the new password, so the local check fails before the
		// server is asked.
		fill(pw, R.id.more_change_password_confirm_password_edit, "secret3");
		assertEquals(pw.getString(R.string.more_change_password_confirm_error), clickForMessage(submit));
		// The confirmation now matches, but the old password is wrong; the server refuses and
		// keeps "secret1".
		fill(pw, R.id.more_change_password_old_password_edit, "wrong11");
		fill(pw, R.id.more_change_password_confirm_password_edit, "secret2");
		assertEquals(pw.getString(R.string.more_change_password_wrong_old_mes), clickForMessage(submit));
		assertEquals("secret1", u.password);
		fill(pw, R.id.more_change_password_old_password_edit, "secret1");
		// With the right old password the change goes through, and the server holds "secret2".
		assertEquals(pw.getString(R.string.more_change_password_success_mes), clickForMessage(submit));
		assertEquals("secret2", u.password);
		// signed out, the login screen fills in the kept account, and it signs in
		SymeZaUtil.userModel = null;
		// The login screen is built with no user signed in. The store was given "secret1" and the
		// server now holds "secret2", yet the sign-in succeeds without the test typing into any
		// field.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Focus is put on the password field before the login button is pressed.
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.login_new_password));
		login.findViewById(R.id.login_new_login_button).performClick();
		assertEquals(SymeZa.class.getName(), started(login).getComponent().getClassName());
		// Signing in again returns the same key.
		assertEquals(u.key, SymeZaUtil.userModel.getKey());
	}

	@Test
	public void changePhoneWithSmsCode() throws Exception {
		User u = account("0");
		MoreSafeInfoActivity safe = safeInfo();
		safe.findViewById(R.id.more_safe_info_change_phone).performClick();
		MoreChangePhoneActivity cp = next(safe, MoreChangePhoneActivity.class);
		View send = cp.findViewById(R.id.change_phone_resend_button);
		fill(cp, R.id.phone_edittext, u.phone);
		// Asking to move to the account's own number gives the same-number message.
		assertEquals(cp.getString(R.string.more_safe_info_change_phone_same), clickForMessage(send));
		// A number another account already holds gives the in-use message.
		fill(cp, R.id.phone_edittext, server.users.add("13611113333").phone);
		assertEquals(cp.getString(R.string.more_safe_info_change_phone_same_phonenumber), clickForMessage(send));
		String newPhone = "13611112222";
		fill(cp, R.id.phone_edittext, newPhone);
		assertEquals(cp.getString(R.string.more_safe_info_send_authcode_success), clickForMessage(send));
		// Keeps the digits of the SMS text and takes the first six. For example, a message whose
		// digits begin "123456" yields "123456".
		String code = AccountRoutes.sms.get(newPhone).replaceAll("\\D", "").substring(0, 6);
		// A wrong code that can never equal the real one: "111111" when the code is "000000",
		// otherwise "000000".
		fill(cp, R.id.yanzheng_edittext, code.equals("000000") ? "111111" : "000000");
		View submit = cp.findViewById(R.id.header_item_right_btn);
		assertEquals(cp.getString(R.string.joinin_second_step_code_wrong_error), clickForMessage(submit));
		fill(cp, R.id.yanzheng_edittext, code);
		// The right code is accepted; the screen closes once the server has moved the number.
		submit.performClick();
		waitUntil(() -> cp.isFinishing());
		assertEquals(newPhone, u.phone);
		SymeZaUtil.userModel = null;
		// The account signs in under the new number with its old password and keeps its key.
		signIn(newPhone, "secret1", "1", "0");
		assertEquals(u.key, SymeZaUtil.userModel.getKey());
	}

	@Test
	public void paymentAccountsAndRecharge() throws Exception {
		User u = account("7");
		MoreMainViewActivity more = more();
		// The balance load finishes before the next screen is opened.
		waitUntil(() -> text(more, R.id.more_account_charge_for_taxi_balance).length() > 0);
		more.findViewById(R.id.more_setting_alipay_for_taxi_button).performClick();
		MoreSettingAlipayActivity alipay = next(more, MoreSettingAlipayActivity.class);
		View save = alipay.findViewById(R.id.more_set_alipay_save_button);
		// A value that is not an email address gives the format error.
		fill(alipay, R.id.more_set_alipay_account_edittext, "not-an-account");
		fill(alipay, R.id.more_set_alipay_name_edittext, "Zhang San");
		assertEquals(alipay.getString(R.string.more_set_alipay_account_text_form_error), clickForMessage(save));
		fill(alipay, R.id.more_set_alipay_account_edittext, "zs@example.com");
		assertEquals(alipay.getString(R.string.more_set_alipay_account_save_success), clickForMessage(save));
		assertEquals("zs@example.com", u.alipayAccount);
		// The app's model marks the account as bound as soon as the save succeeds.
		assertEquals("true", SymeZaUtil.userModel.getIsBindingAlipay());
		// opened again, the screen shows the stored account; clearing removes it
		MoreSettingAlipayActivity again = Robolectric.buildActivity(MoreSettingAlipayActivity.class).setup().get();
		waitUntil(() -> text(again, R.id.more_set_alipay_name_edittext).equals("Zhang San"));
		assertEquals(alipay.getString(R.string.more_set_alipay_account_clear_success),
				clickForMessage(again.findViewById(R.id.header_item_right_btn)));
		// Clearing empties both the server field and the screen's field.
		assertEquals("", u.alipayAccount);
		assertEquals("", text(again, R.id.more_set_alipay_account_edittext));

		MoreSettingBankForTaxiActivity bank = Robolectric.buildActivity(MoreSettingBankForTaxiActivity.class).setup().get();
		fill(bank, R.id.bank_name_edit, "ICBC");
		fill(bank, R.id.account_name_edit, "Zhang San");
		// Bank and account names are filled but the card number is left empty, so the card-number
		// error shows.
		assertEquals(bank.getString(R.string.more_setting_bank_cardid_error),
				clickForMessage(bank.findViewById(R.id.more_setting_bank_layout_button)));

		more.findViewById(R.id.more_account_charge_for_taxi_button).performClick();
		MoreTaxiChargeTypeActivity type = next(more, MoreTaxiChargeTypeActivity.class);
		type.findViewById(R.id.point_card_type_button).performClick();
		MorePointcardChargeActivity card = next(type, MorePointcardChargeActivity.class);
		View submit = card.findViewById(R.id.more_charge_point_card_submit_button);
		// Registers a point card: number "880001", password "4321", worth 50.
		OptionsRoutes.addCard("880001", "4321", 50);
		fill(card, R.id.point_card_number_edittext, "880001");
		fill(card, R.id.point_card_password_edittext, "1111");
		// A wrong card password gives the first error tip, and the balance stays 0.
		assertEquals(card.getString(R.string.more_point_card_charge_error_alert_tip1), clickForMessage(submit));
		fill(card, R.id.point_card_password_edittext, "4321");
		// The right password adds the card's 50, giving 0 + 50 = 50.0.
		assertEquals(card.getString(R.string.more_point_card_charge_success_alert_tip), clickForMessage(submit));
		assertEquals(50.0, u.accountBalance, 0);
		// The same card a second time gives the second error tip, and the balance stays 50.
		assertEquals(card.getString(R.string.more_point_card_charge_error_alert_tip2), clickForMessage(submit));
		MoreMainViewActivity back = Robolectric.buildActivity(MoreMainViewActivity.class).setup().get();
		// A new More screen shows 50.0, formatted as "50.0".
		waitUntil(() -> text(back, R.id.more_account_charge_for_taxi_balance).equals(back.getString(R.string.more_main_remain_sum, "50.0")));
		// the payment stand-in answers unpaid: the result screen says the charge failed
		type.findViewById(R.id.alipay_type_button).performClick();
		// Item 0 of the payment dialog is chosen. The payment answers unpaid, so the result screen
		// reports failure and the balance stays 50.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		MoreChargeResultActivity result = next(type, MoreChargeResultActivity.class);
		assertEquals(result.getString(R.string.more_charge_result_fail), text(result, R.id.more_charge_result_textview));
		assertEquals(50.0, u.accountBalance, 0);
	}

	private static <T extends Activity> T openRow(MoreHistoryListActivity list, Class<T> detail) throws Exception {
		// The list loads asynchronously, so the click waits for at least one row.
		waitUntil(() -> list.getHistorylistview().getAdapter().getCount() > 0);
		shadowOf(list.getHistorylistview()).performItemClick(0);
		return next(list, detail);
	}

	/** The rider books a taxi for tomorrow and the driver takes it; the reserve time. */
	private static String reservationTaken(User rider, User driver) {
		// 86400000 ms is 24 hours. The time is formatted to the minute, the same text the
		// reservation detail shows later.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
		String reserve = post("/mobileapp/addReserveTaxi.do", rider.key, "fromAddress", "汽车站", "toAddress", "机场", "reserveTime", tomorrow,
				"startLatitude", "31.33", "startLongitude", "118.38", "intentionPrice", "10");
		// The greedy leading .* makes the match take the last <value> holding only digits. If no
		// such tag exists, replaceAll leaves the whole reply unchanged.
		String reserveID = reserve.replaceAll("(?s).*<value>(\\d+)</value>.*", "$1");
		// The driver takes the reservation under its ID.
		post("/mobileapp/addReserveTaxiTask.do", driver.key, "reserveID", reserveID);
		return tomorrow;
	}

	@Test
	public void historyListsTheRidesDone() throws Exception {
		User driver = account("7");
		// The driver has a balance of 10 and a last place 0.001 degrees from the ride's start
		// below.
		driver.accountBalance = 10;
		driver.lastLatitude = 31.33;
		driver.lastLongitude = 118.38;
		User rider = account("0");
		// a real-time ride, taken and paid in cash, and a reservation the driver took and confirmed
		post("/mobileapp/publishRiderRequirement.do", rider.key, "fromAddress", "火车站", "destination", "方特", "startLatitude", "31.331",
				"startLongitude", "118.381");
		RealtimeTasks store = RealtimeTasks.of(server);
		String offer = null;
		// Finds the offer linking this rider's requirement to this driver. If there is none, offer
		// stays null and the accept below carries no ID.
		for (RealtimeTasks.Offer o : store.offers.values()) {
			if (o.requirement.rider == rider && o.driver == driver) {
				offer = o.id;
			}
		}
		post("/mobileapp/acceptDeliveryTask.do", driver.key, "deliveryTaskID", offer);
		// The task the driver now holds; its ID starts the ride.
		RealtimeTasks.Task ride = store.driverTask(driver);
		post("/mobileapp/startTask.do", driver.key, "taskID", ride.id);
		// The fare is paid in cash: 30 with no tip.
		post("/mobileapp/receiveFareForCash.do", driver.key, "finalPrice", "30", "tip", "0");
		String tomorrow = reservationTaken(rider, driver);

		MoreMainViewActivity more = more();
		more.findViewById(R.id.more_main_view_credit_info_button).performClick();
		MoreCreditAndHitoryActivity credit = next(more, MoreCreditAndHitoryActivity.class);
		waitUntil(() -> text(credit, R.id.more_hitory_realtime_rider_time_text).length() > 0);
		// One real-time ride and one reservation, each shown as the count "1".
		assertEquals(credit.getString(R.string.more_hitory_realtime_rider, "1"), text(credit, R.id.more_hitory_realtime_rider_time_text));
		assertEquals(credit.getString(R.string.more_hitory_carpool_rider, "1"), text(credit, R.id.more_hitory_carpool_rider_time_text));

		credit.findViewById(R.id.more_hitory_realtime_rider_detail_button).performClick();
		MoreHistoryListActivity list = next(credit, MoreHistoryListActivity.class);
		MoreRealtimeHistoryDetailActivity detail = openRow(list, MoreRealtimeHistoryDetailActivity.class);
		waitUntil(() -> detail.findViewById(R.id.more_realtime_history_detail_relativelayout).getVisibility() == View.VISIBLE);
		assertTrue(text(detail, R.id.more_realtime_history_detail_from).contains("火车站"));
		View note = detail.findViewById(R.id.more_history_bottom_note_button);
		// Before a rating, the note button answers with the please-rate message instead of opening
		// the note screen.
		assertEquals(detail.getString(R.string.more_history_realtime_detail_please_rata), clickForMessage(note));
		((RatingBar) detail.findViewById(R.id.more_realtime_history_detail_rata_star_layout)).setRating(4);
		// Saving the four-star rating marks the task rated, and with a single rating the driver's
		// average is "4.0".
		assertEquals(detail.getString(R.string.rate_success),
				clickForMessage(detail.findViewById(R.id.more_realtime_history_detail_rata_save_button)));
		assertTrue(ride.riderRated);
		assertEquals("4.0", store.avgDriverStar(driver));
		// After rating, the same button opens the note screen.
		note.performClick();
		MoreHistorySetNoteActivity setNote = next(detail, MoreHistorySetNoteActivity.class);
		fill(setNote, R.id.notes_text_edit, "伞忘在车上了");
		setNote.findViewById(R.id.header_item_right_btn).performClick();
		waitUntil(() -> setNote.isFinishing());
		// A new detail screen, built from the same intent, reloads the record and must show the
		// saved note.
		MoreRealtimeHistoryDetailActivity again = Robolectric.buildActivity(MoreRealtimeHistoryDetailActivity.class, detail.getIntent())
				.setup().get();
		waitUntil(() -> text(again, R.id.more_realtime_history_detail_notes).contains("伞忘在车上了"));

		credit.findViewById(R.id.more_hitory_carpool_rider_detail_button).performClick();
		MoreHistoryListActivity carpool = next(credit, MoreHistoryListActivity.class);
		MoreCarpoolHistoryDetailActivity reserved = openRow(carpool, MoreCarpoolHistoryDetailActivity.class);
		waitUntil(() -> text(reserved, R.id.more_realtime_history_detail_to).contains("机场"));
		// The detail shows the reserve time exactly as sent.
		assertEquals(tomorrow, text(reserved, R.id.more_realtime_history_detail_time));

		// a reply with the driver's photo address: the record is shown at once, the photo when it comes
		CountDownLatch shown = new CountDownLatch(1);
		// Port 0 lets the system choose a free port for the photo server.
		ServerSocket photos = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = photos.accept()) {
				// The reply is held back until the record has been shown (or for five seconds), so
				// a blocking photo download would stall requestFinished.
				shown.await(5, TimeUnit.SECONDS);
				s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nphoto".getBytes());
			} catch (Exception e) {
			}
		}).start();
		long start = System.currentTimeMillis();
		reserved.requestFinished("GetCarpoolHistoryDetailTask", "<?xml version=\"1.0\"?><ReserveTaxi><driverPhoto>http://localhost:"
				+ photos.getLocalPort() + "/p.png</driverPhoto></ReserveTaxi>");
		// requestFinished returns within 3000 ms even though the photo reply is still held back.
		assertTrue(System.currentTimeMillis() - start < 3000);
		// Releases the photo reply; the image view fills once it arrives.
		shown.countDown();
		waitUntil(() -> ((ImageView) reserved.findViewById(R.id.more_realtime_history_detail_photo)).getDrawable() != null);
		photos.close();
	}

	@Test
	public void complainAndFeedback() throws Exception {
		User driver = account("7");
		User rider = account("0");
		// The reservation gives the rider a carpool record to complain about.
		reservationTaken(rider, driver);
		MoreMainViewActivity more = more();
		more.findViewById(R.id.more_main_view_credit_info_button).performClick();
		MoreCreditAndHitoryActivity credit = next(more, MoreCreditAndHitoryActivity.class);
		waitUntil(() -> text(credit, R.id.more_hitory_carpool_rider_time_text).length() > 0);
		credit.findViewById(R.id.more_hitory_carpool_rider_detail_button).performClick();
		MoreCarpoolHistoryDetailActivity detail = openRow(next(credit, MoreHistoryListActivity.class), MoreCarpoolHistoryDetailActivity.class);
		waitUntil(() -> text(detail, R.id.more_realtime_history_detail_to).length() > 0);
		detail.findViewById(R.id.more_history_bottom_complain_button).performClick();
		MoreComplainActivity complain = next(detail, MoreComplainActivity.class);
		View submit = complain.findViewById(R.id.header_item_right_btn);
		// Submitting without a type gives the type error.
		assertEquals(complain.getString(R.string.complain_type_error), clickForMessage(submit));
		// Row 1 chooses the complaint type, the one whose label the detail shows below.
		shadowOf((ListView) complain.findViewById(R.id.more_complain_list_view)).performItemClick(1);
		fill(complain, R.id.more_complain_notes_edit, "司机绕路");
		assertEquals(complain.getString(R.string.complain_success), clickForMessage(submit));
		// The server keeps the complaint's note.
		assertTrue(OptionsRoutes.reportNotes.containsValue("司机绕路"));
		// the detail shows the complaint, and the server takes one a task and side
		MoreCarpoolHistoryDetailActivity again = Robolectric.buildActivity(MoreCarpoolHistoryDetailActivity.class,
				detail.getIntent()).setup().get();
		// the label shows before the detail arrives, so the wait is for its text
		waitUntil(() -> text(again, R.id.more_carpool_history_detail_complain)
				.endsWith(again.getResources().getStringArray(R.array.complain_for_rider)[1]));
		// A second complaint on the same record is refused.
		assertEquals(complain.getString(R.string.complain_success_error), clickForMessage(submit));

		more.findViewById(R.id.more_main_view_about_symeza_button).performClick();
		MoreAboutSymezaAvtivity about = next(more, MoreAboutSymezaAvtivity.class);
		about.findViewById(R.id.more_about_symeza_advice_button).performClick();
		MoreFeedbackActivity feedback = next(about, MoreFeedbackActivity.class);
		View send = feedback.findViewById(R.id.more_feedback_submit_button);
		// Feedback with no content adds no alert, which the same-instance check shows.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		send.performClick();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		fill(feedback, R.id.more_feedback_content_edittext, "希望增加夜间模式");
		// With content, the feedback is accepted.
		assertEquals(feedback.getString(R.string.options_feedback_success_mes), clickForMessage(send));
	}

	@Test
	public void recommendSafeEmailAndWeibo() throws Exception {
		// The friend is created first, so u, signed in last, is the current user.
		User friend = account("0");
		User u = account("0");
		// bound to Weibo before, sharing on: sign-in brings the token
		u.weiboToken = "tok";
		u.weiboExpiresIn = "86400";
		u.syncStatus = "1";
		// Signing in again brings the token and sharing state set on the server record just above.
		signIn(u.phone, "secret1", "1", "0");
		MoreMainViewActivity more = more();
		more.findViewById(R.id.more_main_view_recommend_button).performClick();
		MoreRecommendActivity recommend = next(more, MoreRecommendActivity.class);
		View add = recommend.findViewById(R.id.header_item_right_btn);
		// A number with no account gives the no-recommend message.
		fill(recommend, R.id.more_recommend_view_edittext, "13999999999");
		assertEquals(recommend.getString(R.string.more_recommend_add_norecommend_text), clickForMessage(add));
		fill(recommend, R.id.more_recommend_view_edittext, friend.phone);
		assertEquals(recommend.getString(R.string.more_recommend_add_success_text), clickForMessage(add));
		// The friend's phone is stored as the referral.
		assertEquals(friend.phone, u.referral);

		MoreSafeInfoActivity safe = safeInfo();
		View save = safe.findViewById(R.id.header_item_right_btn_3);
		// Saving with no email gives the limit message.
		assertEquals(safe.getString(R.string.more_safe_info_save_email_limit), clickForMessage(save));
		fill(safe, R.id.more_safe_info_friend_email_edit, "friend@example.com");
		assertEquals(safe.getString(R.string.more_safe_info_save_email_success_mes), clickForMessage(save));
		// The email is stored in the second emergency-email field.
		assertEquals("friend@example.com", u.emergencyEmail2);

		more.findViewById(R.id.more_main_view_share_button).performClick();
		MoreShareActivity share = next(more, MoreShareActivity.class);
		// The share panel shows because the sign-in brought the sharing-on state.
		assertEquals(View.VISIBLE, share.findViewById(R.id.more_share_layout).getVisibility());
		assertEquals(share.getString(R.string.more_share_close_success),
				clickForMessage(share.findViewById(R.id.more_share_weibo_mes_change_imagebutton)));
		// The toggle turned sharing off on the server.
		assertEquals("0", u.syncStatus);
		View weibo = share.findViewById(R.id.sina_weibo_button);
		weibo.performClick();
		// Item 1 of the Weibo dialog unbinds: the token empties and the panel hides.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitUntil(() -> u.weiboToken.length() == 0 && share.findViewById(R.id.more_share_layout).getVisibility() == View.GONE);
		// binding again goes to the Weibo stand-in, which can not reach Weibo
		weibo.performClick();
		// Rebinding cannot reach Weibo, so the failure toast shows and the token stays empty.
		assertEquals(share.getString(R.string.more_share_approve_fail),
				clickForMessage(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)));
		assertEquals("", u.weiboToken);
	}

	@Test
	public void carAndTaxiSettings() throws Exception {
		User u = account("0");
		u.firstName = "王";
		MoreMainViewActivity more = more();
		more.findViewById(R.id.more_main_view_person_info_button).performClick();
		MoreUserInfoActivity info = next(more, MoreUserInfoActivity.class);
		// The personal info screen shows the account's phone.
		assertEquals(u.phone, text(info, R.id.more_user_info_phone));

		more.findViewById(R.id.more_main_view_car_info_button).performClick();
		MoreCarInfoActivity car = next(more, MoreCarInfoActivity.class);
		View save = car.findViewById(R.id.header_item_right_btn_3);
		// Saving with no car type gives the not-selected error.
		assertEquals(car.getString(R.string.more_car_info_car_type_not_select_error), clickForMessage(save));
		((Spinner) car.findViewById(R.id.more_car_info_type_spinner)).setSelection(1);
		// Spinner selection callbacks run from the main looper, so idling it shows the taxi
		// confirmation.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(car.getString(R.string.joinin_3_step_confirm_taxi), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((Spinner) car.findViewById(R.id.more_car_info_color_spinner)).setSelection(2);
		fill(car, R.id.more_car_info_board_edittext, "皖B12345");
		fill(car, R.id.more_car_info_style_edittext, "大众");
		// With type, color, plate and style set, the save succeeds and the account becomes type
		// "7" with that plate.
		assertEquals(car.getString(R.string.more_car_info_update_success_mes), clickForMessage(save));
		assertEquals("7", u.vehicleType);
		assertEquals("皖B12345", u.plateNumber);
		// a new taxi is asked for its work time
		Toast shown = ShadowToast.getLatestToast();
		// Item 2 of the work-time dialog stores workType "3".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitUntil(() -> ShadowToast.getLatestToast() != shown);
		assertEquals(car.getString(R.string.more_taxi_setting_worktime_success), ShadowToast.getTextOfLatestToast());
		assertEquals("3", u.workType);

		// Built anew after the vehicle became a taxi.
		MoreMainViewActivity taxiMore = Robolectric.buildActivity(MoreMainViewActivity.class).setup().get();
		taxiMore.findViewById(R.id.more_main_view_taxi_driver_setting_button).performClick();
		MoreTaxiSettingActivity taxi = next(taxiMore, MoreTaxiSettingActivity.class);
		// The taxi settings show the same work time, item 2 of the array.
		assertEquals(taxi.getResources().getStringArray(R.array.more_taxi_setting_work_time)[2], text(taxi, R.id.more_taxi_setting_worktime));
		taxi.findViewById(R.id.more_taxi_setting_build_business_button).performClick();
		next(taxi, MoreBuildBusinessForTaxiActivity.class);
		taxi.findViewById(R.id.more_taxi_setting_taxi_verify_button).performClick();
		MoreTaxiApproveActivity approve = next(taxi, MoreTaxiApproveActivity.class);
		View apply = approve.findViewById(R.id.header_item_right_btn);
		// Waits until the apply button shows and no progress dialog is still showing, so the click
		// below reaches the form.
		waitUntil(() -> apply.getVisibility() == View.VISIBLE && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		// With no driver name, the name hint shows.
		assertEquals(approve.getString(R.string.more_taxi_approve_name_hint_mes), clickForMessage(apply));
		fill(approve, R.id.more_taxi_approve_driver_name, "王师傅");
		assertEquals(approve.getString(R.string.more_taxi_approve_save_success_mes), clickForMessage(apply));
		waitUntil(() -> text(approve, R.id.more_taxi_approve_back_text_mes).equals(approve.getString(R.string.more_taxi_approve_success_mes)));
		// The approval is recorded as "2", and the app now treats the account as an authenticated
		// taxi.
		assertEquals("2", u.approveStatus);
		assertTrue(SymeZaUtil.isAuthenticationTaxi());

		more.findViewById(R.id.more_main_view_system_setting_button).performClick();
		MoreSystemSettingActivity system = next(more, MoreSystemSettingActivity.class);
		assertEquals(system.getString(R.string.syn_contacts_open_success),
				clickForMessage(system.findViewById(R.id.more_system_setting_impower_change_image)));
		// Turning contact sync on stores "1".
		assertEquals("1", u.syncContacts);
		// the push switch: the server keeps the value the switch turns to
		String push = "0".equals(u.isOperatingVehicle) ? "1" : "0";
		// The returned message is ignored; the call is used only to wait for the answer.
		clickForMessage(system.findViewById(R.id.more_system_setting_push_change_image));
		assertEquals(push, SymeZaUtil.userModel.getIsOperatingVehicle());
		assertEquals(push, u.isOperatingVehicle);

		// the driver's bill page is the server's page for this key
		MoreAcountWebViewActivity bill = Robolectric.buildActivity(MoreAcountWebViewActivity.class).setup().get();
		// Only the loaded URL is read from the WebView; the page is then fetched directly and must
		// hold the first name set above.
		String url = shadowOf((WebView) bill.findViewById(R.id.register_agreement_webview)).getLastLoadedUrl();
		assertTrue(HttpProxy.sendRequestByGetMethod(url).getResultString().contains("王"));

		// deleting the vehicle signs out
		MoreCarInfoActivity again = Robolectric.buildActivity(MoreCarInfoActivity.class).setup().get();
		again.findViewById(R.id.more_car_info_clear_car_info).performClick();
		// Here the negative button goes on with deleting the vehicle.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The server clears the key, signing the account out, and resets the type to "0".
		waitUntil(() -> u.key == null);
		assertEquals("0", u.vehicleType);
	}

	@Test
	public void aboutPages() throws Exception {
		// signed out, on a new device: the home screen's about entry
		SymeZa home = Robolectric.buildActivity(SymeZa.class).setup().get();
		// The about entry on the home screen is pressed while nobody is signed in.
		home.findViewById(R.id.home_view_about_btn).performClick();
		AboutActivity about = next(home, AboutActivity.class);
		ListView rows = (ListView) about.findViewById(R.id.about_message_listview);
		// The about list has four rows; row 1 opens the guide.
		assertEquals(4, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(1);
		AboutLeaderController guide = next(about, AboutLeaderController.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.about_viewpager_Layout);
		// The guide has three pages.
		assertEquals(3, pager.getAdapter().getCount());
		// each page is put first among the pager's children: the first page is the last child
		pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.about_leader_btn).performClick();
		// The first page's button moves the pager to page 1.
		assertEquals(1, pager.getCurrentItem());
		about.findViewById(R.id.cancle_policy_button).performClick();
		OwnTextActivity policy = next(about, OwnTextActivity.class);
		// The policy screen's title is the button's text, and its body is not empty.
		assertEquals(policy.getString(R.string.about_cancle_policy_button_text), text(policy, R.id.header_item_title_text));
		assertTrue(text(policy, R.id.owm_textview_text).length() > 0);

		account("0");
		MoreMainViewActivity more = more();
		more.findViewById(R.id.more_main_view_about_symeza_button).performClick();
		MoreAboutSymezaAvtivity moreAbout = next(more, MoreAboutSymezaAvtivity.class);
		moreAbout.findViewById(R.id.more_about_symeza_help_button).performClick();
		AboutLeaderController help = next(moreAbout, AboutLeaderController.class);
		// The help opened from the More screen has six pages.
		assertEquals(6, ((ViewPager) help.findViewById(R.id.about_viewpager_Layout)).getAdapter().getCount());
		moreAbout.findViewById(R.id.more_about_symeza_user_protocal_button).performClick();
		OwnTextActivity protocol = next(moreAbout, OwnTextActivity.class);
		// The protocol screen shows the user-protocol title.
		assertEquals(protocol.getString(R.string.joinin_first_step_user_protocal), text(protocol, R.id.header_item_title_text));
	}
}
