/*
 * Polls the server for a pending call addressed to the logged-in user and updates the ride screens
 * to match. doInBackground sends one HTTP GET carrying the user's key and returns the response
 * body, or an empty string on any failure. onPostExecute runs on the UI thread and parses that
 * XML, whose root must be Caller. Depending on the reply it requests another poll, shows the
 * canceled-by-server panel, asks for the requirement status, or opens the caller or called
 * confirmation panel. For the called side it cuts out the caller's user block and passes it to
 * setRiderDetail or setDriverDetail, which fill the detail panels. All work goes through the
 * shared rideController, which must be set before execute, and the global SymeZaUtil flags and
 * user model steer the branches.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class CheckHasCallTask extends AsyncTask<String, Integer, String> {
	
	/**
	 * Target of every UI update and every retry. No code checks it for null, so it must be
	 * assigned through setRideController before the task executes.
	 */
	private RideController rideController;
	
	@Override
	protected String doInBackground(String... params) {
		// The empty string doubles as the "no answer" signal. onPostExecute treats it as a failed
		// poll and never parses it.
		String result = "";
		
		// When the global flag forbids requests, no connection is made. onPostExecute checks the
		// same flag on the empty result, so it then returns without scheduling another poll.
		if (!SymeZaUtil.canSendRequest) {
			return result;
		}
		
		HttpClient client = null;
		
		try {
			// The user's key is URL-encoded so that reserved characters reach the server as one
			// query value.
			String url = SymeZaUtil.appUrl 
			+ "/mobileapp/checkNewlyCallInfo.do?"
			+"key="+URLEncoder.encode(SymeZaUtil.userModel.getKey());
			HttpGet getRequest = new HttpGet(url);
			
			HttpParams httpParameters = new BasicHttpParams(); 
			// Bounds connection setup and each socket read at 15000 ms, which is 15 s.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			
			client = new DefaultHttpClient(httpParameters);
			
			// Blocks the background thread. Execute failures, timeouts included, land in the catch
			// below and leave result empty.
			HttpResponse getResponse = client.execute(getRequest);
			// Any status other than 200 keeps the empty result, which the UI side handles exactly
			// like a network failure.
			final int statusCode = getResponse.getStatusLine().getStatusCode();

			/* 如果访问成功，则解析内容 */
			if( statusCode == HttpStatus.SC_OK )
			{
				/* 读返回的内容，并转换为String格式. */
				result = EntityUtils.toString( getResponse.getEntity() );
			}
		
		} catch (Exception e) {
			// The exception is logged and swallowed, so onPostExecute always runs with either the
			// body or "".
			Log.e(TAG, "http request error : ", e);
		} finally {
			if(client != null) {
				// Runs in finally so the connection manager of this per-run client is shut down
				// whether execute succeeded or threw. A fresh client is built on every run.
				client.getConnectionManager().shutdown();
			}
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "check has call result : "+result);
		}
		// Marks the poll as answered before any branching, so empty or malformed replies also
		// count as returned.
		rideController.setCalledFromOtherReturned(true);
		boolean getResultError = false;
		boolean isHaveException = false;
		// All fields start as "" so that the comparisons and concatenations below never meet null
		// when a tag is missing from the reply.
		String callId = "";
		String callerId = "";
		String calledId = "";
		String firstName = "";
		String lastName = "";
		String calledFirstName = "";
		String calledLastName = "";
		
		// An empty body means the request was skipped, failed or got a non-200 status. Polling
		// restarts only while the request flag still allows it.
		if(StringUtil.isEmpty(result)) {
			if (SymeZaUtil.canSendRequest) {
				rideController.checkHasCall();
			}
			return;
		}
		
		try{
			XmlPullParser parser = Xml.newPullParser();
			// The raw body is parsed here and later searched again as a plain string to extract
			// the caller's user block.
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");

			int eventType = parser.getEventType();
			boolean rootFound = false;
			boolean isInCalling = false;
			
			// The loop also stops once the root check sets the error flag, so the rest of the
			// document is skipped.
			while (eventType != XmlPullParser.END_DOCUMENT && !getResultError) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					// Only the first start tag is checked as the root. If it is not Caller, the
					// reply counts as an error and another poll is requested.
					if (!rootFound) {
						if (tag.equals("Caller")) {
							rootFound = true;
							break;
						}
						getResultError = true;
						break;
					}
					if (tag.equals("isInCalling")) {
						// nextText consumes text up to the matching end tag. Each if below tests a
						// different tag name, so at most one of them fires per start tag.
						String value = parser.nextText();
						if (value.equals("true")) {
							isInCalling = true;
						}
					}
					// The exception flag is read only if no isInCalling value of "true" was seen
					// earlier in the document. An isInCalling that comes after it does not undo
					// the flag.
					if (!isInCalling && tag.equals("isHaveExceptionCallEnd")) {
						String value = parser.nextText();
						if (value.equals("true")) {
							isHaveException = true;
						}
					}
					
					// Each id and name keeps the last non-empty value seen at any depth. A
					// repeated tag name overwrites an earlier value, but an empty value never
					// clears one.
					if (tag.equals("callID")) {
						String value = parser.nextText();
						if (!StringUtil.isEmpty(value)) {
							callId = value;
						}
					}
					if (tag.equals("callerUserID")) {
						String value = parser.nextText();
						if (!StringUtil.isEmpty(value)) {
							callerId = value;
						}
					}
					if (tag.equals("calledUserID")) {
						String value = parser.nextText();
						if (!StringUtil.isEmpty(value)) {
							calledId = value;
						}
					}
					
					if (tag.equals("calledFirstName")) {
						String value = parser.nextText();
						if (!StringUtil.isEmpty(value)) {
							calledFirstName = value;
						}
					}
					if (tag.equals("calledLastName")) {
						String value = parser.nextText();
						if (!StringUtil.isEmpty(value)) {
							calledLastName = value;
						}
					}
					
					if (tag.equals("firstName")) {
						String value = parser.nextText();
						if (!StringUtil.isEmpty(value)) {
							firstName = value;
						}
					}
					if (tag.equals("lastName")) {
						String value = parser.nextText();
						if (!StringUtil.isEmpty(value)) {
							lastName = value;
						}
					}
					
					break;
				default:
					break;
				}
				
				// After nextText the parser sits on an END_TAG, and next() moves past it.
				eventType = parser.next();
				
			}
			
		} catch (Exception e) {
			// Any parse failure, a malformed body included, routes to the retry branch below.
			Log.e(TAG, "parse xml error : ", e);
			getResultError = true;
		}
		// The branches have a fixed priority: a parse or root error first, then a call ended by
		// the server, then the call or no-call cases.
		if (getResultError) {
			
			// Asks the controller for another poll. Unlike the empty-body case, this path does not
			// check canSendRequest.
			rideController.checkHasCall();
			
		} else if (isHaveException) {
			// Shows the canceled-by-server panel over the mask, hides the carpool main view and
			// switches to the first tab.
			rideController.getCanceledByServerController().setVisibility(View.VISIBLE);
			rideController.getMaskButton().setVisibility(View.VISIBLE);
			rideController.setVisibility(View.VISIBLE);
			rideController.getContent().getmWorkCarpoolMainController().setVisibility(View.INVISIBLE);
			rideController.getContent().getTabbarListener().selectTabbar1();
		}
		else {
			// A well-formed Caller reply without a callID means no call is pending, so the
			// controller fetches the requirement status instead.
			if(StringUtil.isEmpty(callId)) {
				rideController.getRequirementStatus();
			} else {
				// The call id is stored before either confirmation panel is shown. The bottom mask
				// and the tip sound follow for both roles.
				rideController.setCallId(callId);
				//need notice
				rideController.getContent().getButtomMaskButton().setVisibility(View.VISIBLE);
				rideController.getContent().playSoundForTip();
				
				// The role comes from comparing callerUserID with the logged-in user's id. If they
				// are equal, this user placed the call and the other party is the called user;
				// otherwise the caller is the other party.
				if(callerId.equals(SymeZaUtil.userModel.getUserId())) {
					rideController.setSelectedUserId(calledId);
					// The target name is first and last name joined by a space. If only
					// calledFirstName arrived, the result keeps a trailing space, e.g. "A ".
					rideController.setTaskTargetName(calledFirstName+" "+calledLastName);
					// In this branch firstName and lastName hold this user's own name, and the
					// called* values hold the other party's name.
					rideController.getCallerConfirmController().getSelfName().setText(firstName);
					rideController.getCallerConfirmController().getOtherName().setText(calledFirstName);
					rideController.getMaskButton().setVisibility(View.VISIBLE);
					rideController.getCallerConfirmController().setVisibility(View.VISIBLE);
				} else {
					rideController.setSelectedUserId(callerId);
					rideController.setTaskTargetName(firstName+" "+lastName);
					rideController.getCalledConfirmController().getSelfName().setText(calledFirstName);
					rideController.getCalledConfirmController().getOtherName().setText(firstName);
					rideController.getMaskButton().setVisibility(View.VISIBLE);
					rideController.getCalledConfirmController().setVisibility(View.VISIBLE);
					// User type 2 shows the caller in the rider-detail panel. Any other type shows
					// the caller in the driver-detail panel.
					if (2 == SymeZaUtil.userModel.getUserType()) {
						
						// Cuts the callerUser element out of the body by string search. For
						// example, "<x><callerUser><firstName>A</firstName></callerUser></x>"
						// yields the inner callerUser element. Both tags are then renamed to User
						// so that the detail parser's root check accepts the fragment.
						int firstIndex = result.indexOf("<callerUser>");
						int lastIndex = result.indexOf("</callerUser>");
						// If the opening tag is absent, indexOf returns -1 and substring throws.
						// The catch logs the error and setRiderDetail is never reached, so the
						// panel stays unfilled.
						try {
							String temp = result.substring(firstIndex, lastIndex+"</callerUser>".length());
							temp = temp.replaceFirst("<callerUser>", "<User>");
							temp = temp.replaceFirst("</callerUser>", "</User>");
							setRiderDetail(temp);
						} catch (Exception e) {
							Log.e(TAG, "user detail error : ", e);
						}
					} else {
						
						int firstIndex = result.indexOf("<callerUser>");
						int lastIndex = result.indexOf("</callerUser>");
						// This is the same extraction as the user-type-2 branch, but it feeds the
						// driver-detail panel.
						try {
							String temp = result.substring(firstIndex, lastIndex+"</callerUser>".length());
							temp = temp.replaceFirst("<callerUser>", "<User>");
							temp = temp.replaceFirst("</callerUser>", "</User>");
							setDriverDetail(temp);
						} catch (Exception e) {
							Log.e(TAG, "user detail error : ", e);
						}
					}
				}
				// Tabs change only when the ride view is not already showing. Sub user type 2 goes
				// to tab 2 and every other type goes to tab 1.
				if (rideController.getVisibility() != View.VISIBLE) {
					if (2 == SymeZaUtil.userModel.getSubUserType()) {
						rideController.getContent().getTabbarListener().selectTabbar2();
					} else {
						rideController.getContent().getTabbarListener().selectTabbar1();
					}
				}
			}
		}
	}
	
	/**
	 * Log tag shared by most of the log calls in this class; a few calls pass literal tags
	 * instead.
	 */
	private static final String TAG = "CheckHasCallTask";

	/**
	 * Fills the driver-detail panel from an XML fragment whose root must be User. The progress bar
	 * and the old problem values are cleared first. A parse error is logged and keeps whatever
	 * fields were already written.
	 */
	public void setDriverDetail(String result) {
		rideController.getDriverDetail().getProgressBar().setVisibility(View.INVISIBLE);
		rideController.getDriverDetail().resetProblems();
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");

			int eventType = parser.getEventType();
			boolean getResultError = false;
			boolean rootFound = false;
			// Holds firstName until lastName arrives, and the name view is written only at
			// lastName. A fragment without lastName never updates the name. A lastName that comes
			// before firstName is appended to "", giving a leading space.
			String temp = "";
			String problemName="";
			String percent="";
			// Counts the group elements seen so far. The count picks which label the next group
			// fills and, at the closing groups tag, how many labels stay visible.
			int groupIndex = 0;
			while (eventType != XmlPullParser.END_DOCUMENT && !getResultError) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (!rootFound) {
						String tag0 = parser.getName();
						if (tag0.equals("User")) {
							rootFound = true;
							break;
						}
						getResultError = true;
						break;
					}
					String tag = parser.getName();
					if (tag.equals("firstName")) {
						temp = parser.nextText();
					}
					if (tag.equals("lastName")) {
						temp = temp+" "+parser.nextText();
						rideController.getDriverDetail().getName().setText(temp);
					}
					if (tag.equals("gender")) {
						String gender = parser.nextText();
						// "0" shows male. Any other value, empty included, shows female, but only
						// if the gender tag is present at all.
						if ("0".equals(gender)) {
							rideController.getDriverDetail().getGender().setText(rideController.getDriverDetail().getResources().getString(R.string.male));
						} else {
							rideController.getDriverDetail().getGender().setText(rideController.getDriverDetail().getResources().getString(R.string.female));
						}
					}
					
					if (tag.equals("totalDriverScore")) {
						int score = 0;
						try {
							// A non-numeric or empty score is logged and falls back to 0 before
							// changeScore is called.
							score = Integer.valueOf(parser.nextText());
						} catch (Exception e) {
							Log.e("GetRiderDetail", "totalDriverScore error : ", e);
						}
						rideController.getDriverDetail().changeScore(score);
					}
					// The sub user type picks the counter: type 2 reads the cargo tags and type 1
					// the plain ones. Any other type ignores both, leaving the view's previous
					// text.
					if (tag.equals("cargoRidesGiven") && 2 == SymeZaUtil.userModel.getSubUserType()) {
						String ridesGiven = parser.nextText();
						if(StringUtil.isEmpty(ridesGiven)) {
							rideController.getDriverDetail().getRidesGiven().setText("0");
						} else {
							rideController.getDriverDetail().getRidesGiven().setText(ridesGiven);
						}
					}
					if (tag.equals("ridesGiven") && 1 == SymeZaUtil.userModel.getSubUserType()) {
						String ridesGiven = parser.nextText();
						if(StringUtil.isEmpty(ridesGiven)) {
							rideController.getDriverDetail().getRidesGiven().setText("0");
						} else {
							rideController.getDriverDetail().getRidesGiven().setText(ridesGiven);
						}
					}
					
					if (tag.equals("callerYieldRate") && 1 == SymeZaUtil.userModel.getSubUserType()) {
						String callerYieldRate = parser.nextText();
						if(StringUtil.isEmpty(callerYieldRate)) {
							// An empty rate shows "0%". Non-empty text is shown exactly as sent,
							// with no percent sign added.
							rideController.getDriverDetail().getCallerYieldRate().setText("0%");
						} else {
							rideController.getDriverDetail().getCallerYieldRate().setText(callerYieldRate);
						}
					}
					if (tag.equals("cargoCallerYieldRate") && 2 == SymeZaUtil.userModel.getSubUserType()) {
						String callerYieldRate = parser.nextText();
						if(StringUtil.isEmpty(callerYieldRate)) {
							rideController.getDriverDetail().getCallerYieldRate().setText("0%");
						} else {
							rideController.getDriverDetail().getCallerYieldRate().setText(callerYieldRate);
						}
					}
					
					
					// Each rating shows "0" when empty. Note that capability is written into the
					// economy view.
					if (tag.equals("courtesy")) {
						String temp0 = parser.nextText();
						rideController.getDriverDetail().getManner().setText(StringUtil.isEmpty(temp0)?"0":temp0);
					}
					if (tag.equals("cleanness")) {
						String temp0 = parser.nextText();
						rideController.getDriverDetail().getCleanness().setText(StringUtil.isEmpty(temp0)?"0":temp0);
					}
					if (tag.equals("credibility")) {
						String temp0 = parser.nextText();
						rideController.getDriverDetail().getCredibility().setText(StringUtil.isEmpty(temp0)?"0":temp0);
					}
					if (tag.equals("safety")) {
						String temp0 = parser.nextText();
						rideController.getDriverDetail().getSafety().setText(StringUtil.isEmpty(temp0)?"0":temp0);
					}
					if (tag.equals("capability")) {
						String temp0 = parser.nextText();
						rideController.getDriverDetail().getEconomy().setText(StringUtil.isEmpty(temp0)?"0":temp0);
					}
					if (tag.equals("vehicleType")) {
						String temp0 = parser.nextText();
						// Index into the vehicle-type array. Out-of-range numbers are clamped to
						// 1, while unparsable text keeps 0. With a 5-entry array, "3" shows entry
						// 3, "7" and "0" show entry 1, and "abc" shows entry 0.
						int index = 0;
						try {
							index = Integer.valueOf(temp0);
							if (index < 1 || index >= rideController.getDriverDetail().getResources().getStringArray(R.array.vehicle_type_array).length) {
								index = 1;
							}
						}catch (Exception e) {
							Log.e("CheckHasCallTask", "type string to number error , type is:" + temp0, e);
						}
						rideController.getDriverDetail().getVehicleType().setText(rideController.getDriverDetail().getResources().getStringArray(R.array.vehicle_type_array)[index]);
					}
					if (tag.equals("vehicleMake")) {
						// Make and plate number are shown verbatim, empty text included.
						rideController.getDriverDetail().getVehicleMake().setText(parser.nextText());
					}
					if (tag.equals("plateNumber")) {
						rideController.getDriverDetail().getVehiclePlateNumber().setText(parser.nextText());
					}
					if (tag.equals("vehicleColor")) {
						String temp0 = parser.nextText();
						// Uses the same clamping as vehicle type, here against the color array.
						int index = 0;
						try {
							index = Integer.valueOf(temp0);
							if (index < 1 || index >= rideController.getDriverDetail().getResources().getStringArray(R.array.vehicle_color_array).length) {
								index = 1;
							}
						}catch (Exception e) {
							Log.e("CheckHasCallTask", "type string to number error , type is:" + temp0, e);
						}
						rideController.getDriverDetail().getVehicleColor().setText(rideController.getDriverDetail().getResources().getStringArray(R.array.vehicle_color_array)[index]);
					}
					
					// Only the first three group elements fill labels. Later ones still increase
					// the count but their text is dropped.
					if (tag.equals("group")) {
						String temp0 = parser.nextText();
						switch (groupIndex) {
						case 0:
							rideController.getDriverDetail().getEmailGroup1().setText(temp0);
							break;
						case 1:
							rideController.getDriverDetail().getEmailGroup2().setText(temp0);
							break;
						case 2:
							rideController.getDriverDetail().getEmailGroup3().setText(temp0);
							break;
						default:
							break;
						}
						groupIndex++;
					}
					
					
					// problemName and percent are held until the closing problem tag and are not
					// reset between problems. A problem that lacks percent therefore reuses the
					// previous problem's value.
					if (tag.equals("problemName")) {
						problemName = parser.nextText();
					}
					if (tag.equals("percent")) {
						percent = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					String tag1 = parser.getName();
					// Visibility follows the group count. Two groups leave labels 1 and 2 visible
					// and hide label 3. Zero groups show the None string in label 1. More than
					// three groups match no case, so visibility is left unchanged.
					if (tag1.equals("groups")) {
						switch (groupIndex) {
						case 0:
							rideController.getDriverDetail().getEmailGroup1().setText(rideController.getDriverDetail().getResources().getString(R.string.None));
							rideController.getDriverDetail().getEmailGroup1().setVisibility(View.VISIBLE);
							rideController.getDriverDetail().getEmailGroup2().setVisibility(View.GONE);
							rideController.getDriverDetail().getEmailGroup3().setVisibility(View.GONE);
							break;
						case 1:
							rideController.getDriverDetail().getEmailGroup1().setVisibility(View.VISIBLE);
							rideController.getDriverDetail().getEmailGroup2().setVisibility(View.GONE);
							rideController.getDriverDetail().getEmailGroup3().setVisibility(View.GONE);
							break;
						case 2:
							rideController.getDriverDetail().getEmailGroup1().setVisibility(View.VISIBLE);
							rideController.getDriverDetail().getEmailGroup2().setVisibility(View.VISIBLE);
							rideController.getDriverDetail().getEmailGroup3().setVisibility(View.GONE);
							break;
						case 3:
							rideController.getDriverDetail().getEmailGroup1().setVisibility(View.VISIBLE);
							rideController.getDriverDetail().getEmailGroup2().setVisibility(View.VISIBLE);
							rideController.getDriverDetail().getEmailGroup3().setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
					if (tag1.equals("problem")) {
						// A name that maps to no view returns null and is skipped.
						TextView problem = getProblemResultTextViewWithNameForDriver(problemName);
						if (problem != null) {
							problem.setText(percent);
						}
					}
					
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// The error is logged and parsing stops; fields written before the failure keep their
			// new text.
			Log.e(TAG, "parse xml error ", e);
		}
	
	}

	/**
	 * Mirrors setDriverDetail for the rider-detail panel, using the totalRiderScore and
	 * rides-taken tags. It reads no vehicle fields.
	 */
	public void setRiderDetail(String result) {
		rideController.getRiderDetail().getProgressBar().setVisibility(View.INVISIBLE);
		rideController.getRiderDetail().resetProblems();
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");

			int eventType = parser.getEventType();
			boolean getResultError = false;
			boolean rootFound = false;
			String temp = "";
			String problemName="";
			String percent="";
			int groupIndex = 0;
			while (eventType != XmlPullParser.END_DOCUMENT && !getResultError) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (!rootFound) {
						String tag0 = parser.getName();
						if (tag0.equals("User")) {
							rootFound = true;
							break;
						}
						getResultError = true;
						break;
					}
					String tag = parser.getName();
					if (tag.equals("firstName")) {
						temp = parser.nextText();
					}
					if (tag.equals("lastName")) {
						temp = temp+" "+parser.nextText();
						rideController.getRiderDetail().getName().setText(temp);
					}
					if (tag.equals("gender")) {
						String gender = parser.nextText();
						if ("0".equals(gender)) {
							rideController.getRiderDetail().getGender().setText(rideController.getRiderDetail().getResources().getString(R.string.male));
						} else {
							rideController.getRiderDetail().getGender().setText(rideController.getRiderDetail().getResources().getString(R.string.female));
						}
					}
					
					// Same fallback as the driver score: non-numeric text gives 0 after logging.
					if (tag.equals("totalRiderScore")) {
						int score = 0;
						try {
							score = Integer.valueOf(parser.nextText());
						} catch (Exception e) {
							Log.e("GetRiderDetail", "totalRiderScore error : ", e);
						}
						rideController.getRiderDetail().changeScore(score);
					}
					// The rider panel shows its count through getRidesToken, with the same
					// sub-user-type selection and the same "0" fallback as the driver side.
					if (tag.equals("cargoRidesTaken") && 2 == SymeZaUtil.userModel.getSubUserType()) {
						String ridesToken = parser.nextText();
						if(StringUtil.isEmpty(ridesToken)) {
							rideController.getRiderDetail().getRidesToken().setText("0");
						} else {
							rideController.getRiderDetail().getRidesToken().setText(ridesToken);
						}
					}
					if (tag.equals("ridesTaken") && 1 == SymeZaUtil.userModel.getSubUserType()) {
						String ridesToken = parser.nextText();
						if(StringUtil.isEmpty(ridesToken)) {
							rideController.getRiderDetail().getRidesToken().setText("0");
						} else {
							rideController.getRiderDetail().getRidesToken().setText(ridesToken);
						}
					}
					
					if (tag.equals("callerYieldRate") && 1 == SymeZaUtil.userModel.getSubUserType()) {
						String callerYieldRate = parser.nextText();
						if(StringUtil.isEmpty(callerYieldRate)) {
							rideController.getRiderDetail().getCallerYieldRate().setText("0%");
						} else {
							rideController.getRiderDetail().getCallerYieldRate().setText(callerYieldRate);
						}
					}
					if (tag.equals("cargoCallerYieldRate") && 2 == SymeZaUtil.userModel.getSubUserType()) {
						String callerYieldRate = parser.nextText();
						if(StringUtil.isEmpty(callerYieldRate)) {
							rideController.getRiderDetail().getCallerYieldRate().setText("0%");
						} else {
							rideController.getRiderDetail().getCallerYieldRate().setText(callerYieldRate);
						}
					}
					
					
					if (tag.equals("courtesy")) {
						String temp0 = parser.nextText();
						rideController.getRiderDetail().getManner().setText(StringUtil.isEmpty(temp0)?"0":temp0);
					}
					if (tag.equals("cleanness")) {
						String temp0 = parser.nextText();
						rideController.getRiderDetail().getCleanness().setText(StringUtil.isEmpty(temp0)?"0":temp0);
					}
					if (tag.equals("credibility")) {
						String temp0 = parser.nextText();
						rideController.getRiderDetail().getCredibility().setText(StringUtil.isEmpty(temp0)?"0":temp0);
					}
					if (tag.equals("safety")) {
						String temp0 = parser.nextText();
						rideController.getRiderDetail().getSafety().setText(StringUtil.isEmpty(temp0)?"0":temp0);
					}
					if (tag.equals("capability")) {
						String temp0 = parser.nextText();
						rideController.getRiderDetail().getEconomy().setText(StringUtil.isEmpty(temp0)?"0":temp0);
					}
					
					
					if (tag.equals("group")) {
						String temp0 = parser.nextText();
						switch (groupIndex) {
						case 0:
							rideController.getRiderDetail().getEmailGroup1().setText(temp0);
							break;
						case 1:
							rideController.getRiderDetail().getEmailGroup2().setText(temp0);
							break;
						case 2:
							rideController.getRiderDetail().getEmailGroup3().setText(temp0);
							break;
						default:
							break;
						}
						groupIndex++;
					}
					
					if (tag.equals("problemName")) {
						problemName = parser.nextText();
					}
					if (tag.equals("percent")) {
						percent = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					String tag1 = parser.getName();
					// Same visibility table as the driver panel, applied to the rider's three
					// group labels.
					if (tag1.equals("groups")) {
						switch (groupIndex) {
						case 0:
							rideController.getRiderDetail().getEmailGroup1().setText(rideController.getRiderDetail().getResources().getString(R.string.None));
							rideController.getRiderDetail().getEmailGroup1().setVisibility(View.VISIBLE);
							rideController.getRiderDetail().getEmailGroup2().setVisibility(View.GONE);
							rideController.getRiderDetail().getEmailGroup3().setVisibility(View.GONE);
							break;
						case 1:
							rideController.getRiderDetail().getEmailGroup1().setVisibility(View.VISIBLE);
							rideController.getRiderDetail().getEmailGroup2().setVisibility(View.GONE);
							rideController.getRiderDetail().getEmailGroup3().setVisibility(View.GONE);
							break;
						case 2:
							rideController.getRiderDetail().getEmailGroup1().setVisibility(View.VISIBLE);
							rideController.getRiderDetail().getEmailGroup2().setVisibility(View.VISIBLE);
							rideController.getRiderDetail().getEmailGroup3().setVisibility(View.GONE);
							break;
						case 3:
							rideController.getRiderDetail().getEmailGroup1().setVisibility(View.VISIBLE);
							rideController.getRiderDetail().getEmailGroup2().setVisibility(View.VISIBLE);
							rideController.getRiderDetail().getEmailGroup3().setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
					// Applies the last problemName and percent seen inside this problem element to
					// the matching rider view.
					if (tag1.equals("problem")) {
						TextView problem = getProblemResultTextViewWithNameForRider(problemName);
						if (problem != null) {
							problem.setText(percent);
						}
					}
					
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("GetRiderDetailTask", "parse xml error : ", e);
		}
	}
	
	/**
	 * Maps a problem name to one of nine rider problem views, using the index from SymeZaUtil.
	 * Index 4 gives getProblem4, while 0, negative values or 10 and above give null.
	 */
	private TextView getProblemResultTextViewWithNameForRider(String problemName) {
		int index = SymeZaUtil.getRiderProblemIndexByName(problemName);
		TextView result = null;
		if (index <= 0 || index >= 10) {
			return result;
		}
		switch (index) {
		case 1:
			result = rideController.getRiderDetail().getProblem1();
			break;
		case 2:
			result = rideController.getRiderDetail().getProblem2();
			break;
		case 3:
			result = rideController.getRiderDetail().getProblem3();
			break;
		case 4:
			result = rideController.getRiderDetail().getProblem4();
			break;
		case 5:
			result = rideController.getRiderDetail().getProblem5();
			break;
		case 6:
			result = rideController.getRiderDetail().getProblem6();
			break;
		case 7:
			result = rideController.getRiderDetail().getProblem7();
			break;
		case 8:
			result = rideController.getRiderDetail().getProblem8();
			break;
		case 9:
			result = rideController.getRiderDetail().getProblem9();
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * Driver counterpart with the same 1-to-9 range. Any other index returns null, and the caller
	 * then skips the update.
	 */
	private TextView getProblemResultTextViewWithNameForDriver(String problemName) {
		int index = SymeZaUtil.getDriverProblemIndexByName(problemName);
		TextView result = null;
		if (index <= 0 || index >= 10) {
			return result;
		}
		switch (index) {
		case 1:
			result = rideController.getDriverDetail().getProblem1();
			break;
		case 2:
			result = rideController.getDriverDetail().getProblem2();
			break;
		case 3:
			result = rideController.getDriverDetail().getProblem3();
			break;
		case 4:
			result = rideController.getDriverDetail().getProblem4();
			break;
		case 5:
			result = rideController.getDriverDetail().getProblem5();
			break;
		case 6:
			result = rideController.getDriverDetail().getProblem6();
			break;
		case 7:
			result = rideController.getDriverDetail().getProblem7();
			break;
		case 8:
			result = rideController.getDriverDetail().getProblem8();
			break;
		case 9:
			result = rideController.getDriverDetail().getProblem9();
			break;
		default:
			break;
		}
		return result;
	}
	
	public RideController getRideController() {
		return rideController;
	}

	/**
	 * Must be called before execute, because both callbacks and both detail parsers dereference
	 * this reference without a check.
	 */
	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

}
