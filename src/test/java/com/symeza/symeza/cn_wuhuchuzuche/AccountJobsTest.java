/*
 * Robolectric tests that drive the app's account screens against an in-process server fake:
 * server.users holds the User records the tests seed and inspect, and AccountRoutes.sms holds the
 * texts sent to each phone. Each test creates an account with account(), types into fields and
 * clicks views, and follows every Intent a screen starts by building the next activity from it.
 * The static SymeZaUtil.userModel tells the tests whether, and as whom, the app is signed in, so
 * it is cleared before every test. homeWithSavedAccount, signInOnLoginScreen and signedInHome are
 * called in that order to walk from a device holding a saved login to a signed-in home screen.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.symeza.symeza.cn_wuhuchuzuche.about.OwnTextActivity;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInSecondStepPhoneActivity;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInThirdStepVehicleActivity;
import com.symeza.symeza.cn_wuhuchuzuche.login.LoginActivity;
import com.symeza.symeza.cn_wuhuchuzuche.login.LoginController;
import com.symeza.symeza.cn_wuhuchuzuche.login.LoginUserSecutiryController;
import com.symeza.symeza.cn_wuhuchuzuche.login.RetrievePasswordController;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.TaxiMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.root.RootViewController;

import symeza.server.AccountRoutes;
import symeza.server.User;

/** The account jobs: sign in from the home screen, automatic sign-in and sign-out, sign-up in
 * three steps, password retrieval. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

	/**
	 * Both models are static, so a value left by an earlier test would make sign-in checks pass
	 * without any sign-in happening.
	 */
	@Before
	public void reset() {
		// a new process: nobody signed in
		SymeZaUtil.userModel = null;
		SymeZaUtil.joininModelV2 = null;
	}

	/** An account on the server, as a finished sign-up leaves it. */
	private static User account(String phone, String password, String vehicleType, String verified) {
		// The phone doubles as the user name; server.users.byName later finds the same record by
		// it.
		User u = server.users.add(phone);
		u.password = password;
		u.firstName = "Test";
		u.vehicleType = vehicleType;
		u.verified = verified;
		// a phone-only account has an address on the placeholder host, as the sign-up gives it
		u.emailAddress = SymeZaUtil.encrypt(phone + "@temp.mailhost.example");
		return u;
	}

	/**
	 * setText still fires any text watchers on the field, but no key events are sent.
	 */
	private static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.setText(text);
		// the field the user typed in has the focus
		shadowOf(a).setCurrentFocus(e);
	}

	/**
	 * Only the view's own visibility flag is read, so a VISIBLE view inside a hidden parent still
	 * counts as shown, unlike View.isShown used in the commute tests.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The home screen of a device that signed in with this account before (its login entry shows). */
	private static SymeZa homeWithSavedAccount(String phone, String password) {
		// The saved login is written and the helper closed before the home screen is built, so the
		// screen reads the row on creation and shows its login entry.
		SymeZaDaoHelper dao = new SymeZaDaoHelper(RuntimeEnvironment.getApplication());
		dao.saveUserInfo(phone, password);
		dao.close();
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(SymeZa.class).setup().get();
	}

	/** Signs in on the login screen of the home screen's login entry; returns the screen it opens. */
	private static Intent signInOnLoginScreen(String phone, String password) throws Exception {
		SymeZa home = homeWithSavedAccount(phone, password);
		TextView entry = (TextView) home.findViewById(R.id.home_view_about_btn);
		// The entry is checked by its text, because the view with this id carries the login title
		// only when a saved account is present.
		assertEquals(home.getString(R.string.login_new_title), entry.getText().toString());
		entry.performClick();
		LoginActivity login = next(home, LoginActivity.class);
		// the saved account is filled in
		assertEquals(phone, ((EditText) login.findViewById(R.id.login_new_username)).getText().toString());
		type(login, R.id.login_new_password, password);
		login.findViewById(R.id.login_new_login_button).performClick();
		return started(login);
	}

	private static SymeZa signedInHome(Intent i) throws Exception {
		// A null intent stands for a cold start, as when the app is launched again; a non-null one
		// is the Intent a login or sign-up screen handed over.
		SymeZa home = (i == null ? Robolectric.buildActivity(SymeZa.class) : Robolectric.buildActivity(SymeZa.class, i)).setup().get();
		// Sign-in finishes asynchronously, and which button appears depends on the role: the
		// sign-out button for a rider, the user-type switch for a driver.
		waitUntil(() -> shown(home, R.id.home_view_cancle_btn) || shown(home, R.id.home_view_usertype_switch_btn));
		return home;
	}

	@Test
	public void signInFromHomeAsRiderAndAsTaxiDriver() throws Exception {
		User rider = account("13811000001", "secret1", "0", "0");
		Intent i = signInOnLoginScreen("13811000001", "secret1");
		// A rider is sent back to the home screen, which is then rebuilt from that Intent.
		assertEquals(SymeZa.class.getName(), i.getComponent().getClassName());
		SymeZa home = signedInHome(i);
		// signed in as a rider: sign-out instead of the login entry, the rider's titles
		assertFalse(shown(home, R.id.home_view_about_btn));
		assertEquals(home.getString(R.string.real_time_taxi_title),
				((TextView) home.findViewById(R.id.home_real_time_call_car_mes)).getText().toString());
		assertEquals(rider.key, SymeZaUtil.userModel.getKey());
		assertEquals(1, SymeZaUtil.userModel.getUserType());
		assertEquals("1", rider.signType);
		// the account is kept on the device
		SymeZaDaoHelper dao = new SymeZaDaoHelper(home);
		assertEquals("13811000001", dao.getUserInfo().get("userName"));
		assertEquals("secret1", dao.getUserInfo().get("password"));
		dao.close();

		// Cleared so the second sign-in in this test starts signed out, just as reset() does.
		SymeZaUtil.userModel = null;
		User taxi = account("13811000002", "secret2", "7", "1");
		i = signInOnLoginScreen("13811000002", "secret2");
		// signedInHome is not used here: this home finishes at once and starts the taxi screen, so
		// its buttons are never awaited.
		home = Robolectric.buildActivity(SymeZa.class, i).setup().get();
		// a verified taxi driver goes on to the taxi screen
		assertEquals(TaxiMainActivity.class.getName(), started(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertEquals("2", taxi.signType);
		assertEquals(taxi.key, SymeZaUtil.userModel.getKey());
		assertTrue(SymeZaUtil.isAuthenticationTaxi());
	}

	@Test
	public void signInRefusesEmptyFieldsAndWrongPasswordAndLetsAVehicleOwnerChoose() throws Exception {
		User owner = account("13811000011", "secret11", "1", "0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View submit = login.findViewById(R.id.login_new_login_button);

		// The username is left empty while the password is valid, so only the username rule can
		// fail; the dialog is read without waiting, so the check happens before any request.
		type(login, R.id.login_new_username, "");
		type(login, R.id.login_new_password, "secret11");
		submit.performClick();
		assertEquals(login.getString(R.string.login_new_username_format_wrong), dialogMessage());

		type(login, R.id.login_new_username, "13811000011");
		type(login, R.id.login_new_password, "");
		submit.performClick();
		assertEquals(login.getString(R.string.login_new_password_format_wrong), dialogMessage());

		// A wrong password reaches the server, so its answer is awaited; no screen starts and
		// owner.key stays null, showing no session was opened.
		type(login, R.id.login_new_password, "wrong11");
		submit.performClick();
		waitUntil(() -> login.getString(R.string.login_new_username_or_password_wrong).equals(dialogMessage()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(owner.key);

		// an owner of a car (not a taxi) chooses the role: as a driver
		type(login, R.id.login_new_password, "secret11");
		submit.performClick();
		// The role choice is a layout inside the login screen itself, not a new activity.
		waitUntil(() -> shown(login, R.id.select_signtype_layout));
		login.findViewById(R.id.select_signtype_driver).performClick();
		SymeZa home = signedInHome(started(login));
		assertEquals("2", owner.signType);
		assertEquals(2, SymeZaUtil.userModel.getUserType());
		assertTrue(shown(home, R.id.home_view_usertype_switch_btn));
		assertEquals(home.getString(R.string.real_time_driver_main_title_text),
				((TextView) home.findViewById(R.id.home_real_time_call_car_mes)).getText().toString());
	}

	@Test
	public void signInWithAnUnfinishedSignUpGoesOnWithIt() throws Exception {
		User u = account("13811000015", "secret15", "0", "0");
		// Step "2" leaves the account at phone verification, so the sign-in goes on there.
		u.registerStep = "2";
		Intent i = signInOnLoginScreen("13811000015", "secret15");
		assertEquals(JoinInSecondStepPhoneActivity.class.getName(), i.getComponent().getClassName());
		JoinInSecondStepPhoneActivity second = Robolectric.buildActivity(JoinInSecondStepPhoneActivity.class, i).setup().get();
		assertTrue(((TextView) second.findViewById(R.id.joinin_second_phone_validate_phone_number)).getText().toString().endsWith("13811000015"));
		// the session of the sign-in carries the sign-up on: a code is sent to the phone
		second.findViewById(R.id.joinin_second_phone_validate_resend_code_btn).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> second.getString(R.string.more_safe_info_send_authcode_success).equals(ShadowToast.getTextOfLatestToast()));
		// The pattern asks for non-digits, then six digits, then anything, so "abc123456xyz"
		// matches, while "abc12345" does not.
		assertTrue(AccountRoutes.sms.get("13811000015").matches("\\D*\\d{6}.*"));
	}

	@Test
	public void autoSignInAtStartAndSignOut() throws Exception {
		User rider = account("13811000021", "secret21", "0", "0");
		signedInHome(signInOnLoginScreen("13811000021", "secret21"));
		// Kept to show that the restart reuses this session rather than opening a new one.
		String key = rider.key;

		// the app starts again: signed in with the saved session
		SymeZaUtil.userModel = null;
		// The cold start signs in again by itself; the key in the app and on the server are both
		// unchanged, so no new session was made.
		SymeZa home = signedInHome(null);
		assertEquals(key, SymeZaUtil.userModel.getKey());
		assertEquals(key, rider.key);

		// Sign-out runs asynchronously; once userModel is null the server key is gone and the
		// login entry is back.
		home.findViewById(R.id.home_view_cancle_btn).performClick();
		waitUntil(() -> SymeZaUtil.userModel == null);
		assertNull(rider.key);
		assertTrue(shown(home, R.id.home_view_about_btn));
		assertFalse(shown(home, R.id.home_view_cancle_btn));

		// and at the next start it stays signed out, with the login entry
		home = Robolectric.buildActivity(SymeZa.class).setup().get();
		// The main looper is drained so any startup work posted by the new home screen has run
		// before the test asserts that nobody got signed in.
		shadowOf(home.getMainLooper()).idle();
		assertNull(SymeZaUtil.userModel);
		assertTrue(shown(home, R.id.home_view_about_btn));
		assertEquals(home.getString(R.string.login_new_title),
				((TextView) home.findViewById(R.id.home_view_about_btn)).getText().toString());
	}

	@Test
	public void autoSignInWithAnEndedSessionSignsInWithTheSavedPassword() throws Exception {
		User rider = account("13811000031", "secret31", "0", "0");
		signedInHome(signInOnLoginScreen("13811000031", "secret31"));
		String oldKey = rider.key;
		// the session ended on the server (signed in elsewhere)
		server.users.newKey(rider);
		server.users.dropKey(rider);

		SymeZaUtil.userModel = null;
		signedInHome(null);
		assertNotNull(rider.key);
		// A new, different key shows the app fell back to the saved password and opened a fresh
		// session.
		assertFalse(oldKey.equals(rider.key));
		assertEquals(rider.key, SymeZaUtil.userModel.getKey());
	}

	/** An incoming SMS as the phone's radio delivers it (an SMS-DELIVER PDU, UCS-2 text). */
	private static void receiveSms(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// A zero SMSC length means no service-centre address octets follow.
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The sender length counts semi-octets (digits), not bytes; 0x81 is the address type
		// octet, and the following four octets hold the eight digits as swapped nibbles.
		pdu.write(8); // sender: 8 digits, national
		pdu.write(0x81);
		pdu.writeBytes(new byte[] { 0x01, 0x69, 0x58, 0x00 }); // 10968500
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		// These seven octets fill the service-centre timestamp field of the PDU layout, so the
		// user-data length lands at the offset a parser expects.
		pdu.writeBytes(new byte[] { 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23 });
		// For UCS-2 the length octet counts bytes, two per character here, e.g. a 10-character
		// text gives 20; write keeps only the low eight bits, so the text must stay short.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		// The broadcast carries the same "pdus" and "format" extras the platform puts on a
		// received SMS, and idling the main looper lets the receivers run before returning.
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
	}

	private static JoinInFirstActivity joinInFirst() throws Exception {
		SymeZa home = Robolectric.buildActivity(SymeZa.class).setup().get();
		// A home screen with nobody signed in shows the register button.
		assertTrue(shown(home, R.id.home_view_register_btn));
		home.findViewById(R.id.home_view_register_btn).performClick();
		return next(home, JoinInFirstActivity.class);
	}

	private static void fillFirstStep(JoinInFirstActivity first, String name, String phone, String password) {
		type(first, R.id.joinin_first_step_name, name);
		type(first, R.id.joinin_first_step_phone, phone);
		type(first, R.id.joinin_first_step_password, password);
		// All three fields are filled before the one submit, so each validation case below changes
		// only one input.
		first.findViewById(R.id.joinin_first_step_submit_btn).performClick();
	}

	@Test
	public void registerInThreeStepsThenSignIn() throws Exception {
		JoinInFirstActivity first = joinInFirst();
		first.findViewById(R.id.joinin_first_step_user_protocal).performClick();
		OwnTextActivity protocol = next(first, OwnTextActivity.class);
		assertTrue(screenText(protocol.getWindow().getDecorView()).contains(protocol.getString(R.string.joinin_first_step_user_protocal)));

		fillFirstStep(first, "张三", "13811000041", "secret41");
		// confirms the phone number
		assertTrue(dialogMessage().contains("13811000041"));
		// Confirming the number creates the account on the server, which byName then finds with
		// the typed name and password.
		answer(DialogInterface.BUTTON_POSITIVE);
		JoinInSecondStepPhoneActivity second = next(first, JoinInSecondStepPhoneActivity.class);
		User u = server.users.byName("13811000041");
		assertEquals("张三", u.firstName);
		assertEquals("secret41", u.password);
		assertEquals("+86 13811000041",
				((TextView) second.findViewById(R.id.joinin_second_phone_validate_phone_number)).getText().toString());

		// asks for a new code; the SMS fills it in
		String firstSms = AccountRoutes.sms.get("13811000041");
		second.findViewById(R.id.joinin_second_phone_validate_resend_code_btn).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> second.getString(R.string.more_safe_info_send_authcode_success).equals(ShadowToast.getTextOfLatestToast()));
		String sms = AccountRoutes.sms.get("13811000041");
		assertFalse(sms.equals(firstSms));
		receiveSms(sms);
		String code = ((EditText) second.findViewById(R.id.joinin_second_phone_validate_code_value)).getText().toString();
		// The code field was filled from the received SMS, and its six digits must appear in the
		// text sent.
		assertTrue(code.length() == 6 && sms.contains(code));
		second.findViewById(R.id.header_item_right_btn).performClick();
		JoinInThirdStepVehicleActivity third = next(second, JoinInThirdStepVehicleActivity.class);
		// Passing the code moves the server's step from "2" to "3".
		assertEquals("3", u.registerStep);

		// no vehicle: skip
		third.findViewById(R.id.joinin_third_step_no_vehicle_btn).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		Intent i = started(third);
		assertEquals(SymeZa.class.getName(), i.getComponent().getClassName());
		// Skipping the vehicle ends the sign-up: step "0" and vehicle type "0".
		assertEquals("0", u.registerStep);
		assertEquals("0", u.vehicleType);

		// the home screen signs the new user in
		SymeZa home = signedInHome(i);
		assertEquals(u.key, SymeZaUtil.userModel.getKey());
		assertTrue(shown(home, R.id.home_view_cancle_btn));
	}

	@Test
	public void registerRefusesBadEntriesAndWrongCodeAndSavesATaxi() throws Exception {
		// An existing account with this number, used for the duplicate-phone case below.
		account("13811000051", "secret51", "0", "0");
		JoinInFirstActivity first = joinInFirst();
		// The checks run in order: name, phone format ("1390000" has seven digits), password
		// length ("se52" is four characters); each dialog is read without waiting, while the
		// duplicate phone needs the server and is awaited.
		fillFirstStep(first, "", "13811000052", "secret52");
		assertEquals(first.getString(R.string.joinin_first_step_please_input_name), dialogMessage());
		fillFirstStep(first, "李四", "1390000", "secret52");
		assertEquals(first.getString(R.string.joinin_first_step_phone_format_wrong), dialogMessage());
		fillFirstStep(first, "李四", "13811000052", "se52");
		assertEquals(first.getString(R.string.joinin_first_step_password_length), dialogMessage());
		fillFirstStep(first, "李四", "13811000051", "secret52");
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> first.getString(R.string.joinin_first_step_fail_phone_has_joined).equals(dialogMessage()));

		// a woman
		RadioGroup gender = (RadioGroup) first.findViewById(R.string.join_in_listview_gender_group_id);
		gender.getChildAt(1).performClick();
		fillFirstStep(first, "李四", "13811000052", "secret52");
		answer(DialogInterface.BUTTON_POSITIVE);
		JoinInSecondStepPhoneActivity second = next(first, JoinInSecondStepPhoneActivity.class);
		User u = server.users.byName("13811000052");
		assertEquals("1", u.gender);
		// The replacement keeps only the six digits, so "abc123456xyz" becomes "123456"; the wrong
		// code is "000000", or "111111" when the real code is "000000", so it never matches.
		String code = AccountRoutes.sms.get("13811000052").replaceAll("\\D*(\\d{6}).*", "$1");
		String wrong = code.equals("000000") ? "111111" : "000000";
		type(second, R.id.joinin_second_phone_validate_code_value, wrong);
		second.findViewById(R.id.header_item_right_btn).performClick();
		waitUntil(() -> second.getString(R.string.joinin_second_step_code_wrong_error).equals(dialogMessage()));
		// A wrong code leaves the step at "2".
		assertEquals("2", u.registerStep);
		type(second, R.id.joinin_second_phone_validate_code_value, code);
		second.findViewById(R.id.header_item_right_btn).performClick();
		JoinInThirdStepVehicleActivity third = next(second, JoinInThirdStepVehicleActivity.class);

		// a taxi (once the screen is laid out): confirmed, with its operating licence, make, plate and work type
		settle();
		((Spinner) third.findViewById(R.id.joinin_third_step_vehicle_type_spinner)).setSelection(1);
		// Selecting position 1 raises the taxi confirmation once the looper has run.
		shadowOf(third.getMainLooper()).idle();
		assertEquals(third.getString(R.string.joinin_3_step_confirm_taxi), dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		type(third, R.id.joinin_third_step_vehicle_style_value, "桑塔纳");
		type(third, R.id.joinin_third_step_vehicle_number_value, "皖B12345");
		third.findViewById(R.id.header_item_right_btn).performClick();
		// The second item of the list dialog, after which the server holds work type "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitUntil(() -> shown(third, R.id.joinin_third_step_select_signtype_layout));
		// Vehicle type "7" is the same value account() gives the verified taxi driver in the first
		// test.
		assertEquals("7", u.vehicleType);
		assertEquals("桑塔纳", u.vehicleMake);
		assertEquals("皖B12345", u.plateNumber);
		assertEquals("1", u.isOperatingVehicle);
		assertEquals("2", u.workType);
		assertEquals("0", u.registerStep);

		// goes on as a driver
		third.findViewById(R.id.joinin_third_step_select_signtype_driver).performClick();
		assertEquals(SymeZa.class.getName(), started(third).getComponent().getClassName());
		// The driver choice is kept under "usertype" in the autologin preferences; the "" default
		// makes a missing entry fail the check.
		assertEquals("2", third.getSharedPreferences("autologin_shared_pre", Context.MODE_PRIVATE).getString("usertype", ""));
	}

	@Test
	public void retrievePasswordSendsANewOne() throws Exception {
		User u = account("13811000061", "secret61", "0", "0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_new_forget_password).performClick();
		RetrievePasswordController retrieve = next(login, RetrievePasswordController.class);
		type(retrieve, R.id.retrieve_phone_edit, "13811000061");
		retrieve.findViewById(R.id.header_item_right_btn).performClick();
		waitUntil(() -> retrieve.getString(R.string.retrieve_success_mes).equals(dialogMessage()));
		// The server changed the password, and the new one is in the SMS sent to the number.
		assertFalse("secret61".equals(u.password));
		assertTrue(AccountRoutes.sms.get("13811000061").contains(u.password));

		type(retrieve, R.id.retrieve_phone_edit, "13811000069");
		retrieve.findViewById(R.id.header_item_right_btn).performClick();
		// The resource is a format string; its placeholder is filled with the fixed text given
		// here before comparing.
		waitUntil(() -> String.format(retrieve.getString(R.string.retrieve_nousername_mes), "芜湖出租车").equals(dialogMessage()));
	}

	/** The last position the server keeps is read the same on a device whose locale writes decimals with a comma. */
	@Test
	public void signInReadsTheLastPositionUnderACommaLocale() {
		User u = account("13811000081", "secret81", "0", "0");
		u.lastLatitude = 31.35;
		u.lastLongitude = 118.43;
		Locale locale = Locale.getDefault();
		// Under Locale.GERMANY, String.format writes 31.35 as "31,35"; the finally block puts the
		// default back even if signIn throws, so later tests do not run under this locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			signIn("13811000081", "secret81", "1", "0");
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(31.35, SymeZaUtil.userModel.getMyLatitude(), 1e-9);
		assertEquals(118.43, SymeZaUtil.userModel.getMyLongitude(), 1e-9);
	}

	/** A sign-in answered with an error, as for a wrong password, keeps the signed-in user's commands. */
	@Test
	public void failedSignInAnswerKeepsTheCommands() {
		signIn("13811000082", "secret82", "1", "0");
		java.util.List<com.symeza.symeza.cn_wuhuchuzuche.user.CommandModel> commands = new java.util.ArrayList<>();
		commands.add(new com.symeza.symeza.cn_wuhuchuzuche.user.CommandModel());
		SymeZaUtil.userModel.setCommandlist(commands);
		// The error reply is built by the server fake; the test expects true from the parser and
		// the single command to still be there.
		assertTrue(com.symeza.symeza.cn_wuhuchuzuche.util.LoginResultParseUtil.parseLoginResult(symeza.server.Xml.error("global.failed")));
		assertEquals(1, SymeZaUtil.userModel.getCommandlist().size());
	}

	@Test
	public void olderLoginScreenSignsInAndShowsItsPanels() throws Exception {
		// The older screen signs in by e-mail, so the account gets an address stored through the
		// same encrypt call.
		account("13811000071", "secret71", "0", "0").emailAddress = SymeZaUtil.encrypt("old71@mail.com");
		LoginController login = Robolectric.buildActivity(LoginController.class).setup().get();
		fill(login, R.string.login_email_id, "old71@mail.com");
		fill(login, R.string.login_password_id, "secret71");
		login.findViewById(R.id.login_controller_login_button).performClick();
		waitUntil(() -> shown(login, R.id.login_controller_select_user_type));
		// a passenger without a vehicle may only ask for a ride
		login.findViewById(R.id.select_user_type_controller_passenger_button).performClick();
		assertTrue(shown(login, R.id.login_controller_select_subuser_type));
		assertEquals(login.getString(R.string.login_passenger_text), text(login, R.id.select_subuser_type_controller_current_status_text));
		assertFalse(shown(login, R.id.select_subuser_type_controller_offer_ride_button));
		// back returns to the passenger/cargo choice; declining the protocol closes it
		login.findViewById(R.id.select_subuser_type_controller_back_button).performClick();
		assertTrue(shown(login, R.id.login_controller_select_user_type));
		login.findViewById(R.string.protocol_disagree_button_id).performClick();
		assertFalse(shown(login, R.id.login_controller_select_user_type));
	}

	@Test
	public void olderSecurityTipClosesOnItsButton() {
		// Built directly with a null attribute set; closing makes the view INVISIBLE rather than
		// GONE.
		LoginUserSecutiryController tip = new LoginUserSecutiryController(RuntimeEnvironment.getApplication(), null);
		tip.findViewById(R.id.login_user_secutiry_controller_close_btn).performClick();
		assertEquals(View.INVISIBLE, tip.getVisibility());
	}

	@Test
	public void olderRootViewOpensSignUpAndTheLoginScreen() throws Exception {
		// A plain activity hosts the view, so the Intents it starts can be read from that
		// activity.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RootViewController root = new RootViewController(host, null);
		root.findViewById(R.string.root_view_join_button).performClick();
		assertEquals(JoinInFirstActivity.class.getName(), started(host).getComponent().getClassName());
		root.findViewById(R.string.root_view_login_button).performClick();
		assertEquals(LoginController.class.getName(), started(host).getComponent().getClassName());
	}
}
