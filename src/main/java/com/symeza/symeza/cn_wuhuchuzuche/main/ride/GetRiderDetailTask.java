/*
 * Fetches a user's profile details from the server on a background thread and fills the rider
 * detail screen from the XML reply. doInBackground picks one of three POST endpoints from the
 * offline flag and whether an email was given. It returns the raw body, or an empty string on a
 * non-200 status or any exception. onPostExecute runs on the UI thread, hides the progress bar and
 * walks the XML with a pull parser, writing each recognized field into views reached through the
 * controller. The controller must be set before the task completes, and the offline flag before
 * execute.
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class GetRiderDetailTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "GetRiderDetailTask";

	/**
	 * When true, doInBackground posts to the offline user-detail endpoint with the email from
	 * params[0] passed through encrypt; it is read on the background thread, so set it before
	 * execute.
	 */
	private boolean offlineModel = false;

	@Override
	protected String doInBackground(String... params) {

		// Stays empty unless a 200 response arrives, so failures and other statuses reach
		// onPostExecute as an empty string rather than null.
		String responseMessage = "";

		// Declared outside the try so the finally block can shut down whichever client a branch
		// created, including after an exception.
		DefaultHttpClient mHttpClient = null;
		try {
			if (offlineModel) {
				// An empty params array throws here inside the try, and the task then returns an
				// empty string.
				String targetEmailAddress = params[0];
				HttpPost post = new HttpPost(SymeZaUtil.appUrl + "mobileapp/showUserDetailForOffline.do");
				post.setHeader("Cache-Control", "no-cache");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
				// Sub-user type 1 sends module 1 and any other type sends module 2; the email and
				// signType values are the same in both branches.
				if(SymeZaUtil.userModel.getSubUserType() == 1)
				{
					nameValuePairs.add(new BasicNameValuePair("friendEmailAddress", SymeZaUtil.encrypt(targetEmailAddress)));
					nameValuePairs.add(new BasicNameValuePair("signType", "1"));
					nameValuePairs.add(new BasicNameValuePair("module", "1"));
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair("friendEmailAddress", SymeZaUtil.encrypt(targetEmailAddress)));
					nameValuePairs.add(new BasicNameValuePair("signType", "1"));
					nameValuePairs.add(new BasicNameValuePair("module", "2"));
					
				}
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpParams httpParameters = new BasicHttpParams();
				// The connect and read timeouts are set (15000 ms = 15 s).
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				mHttpClient = new DefaultHttpClient(httpParameters);

				HttpResponse response = mHttpClient.execute(post);

				// Only a 200 status reads the body; any other status leaves responseMessage empty.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					responseMessage = EntityUtils.toString(entity);
				}
			} else {
				// With no email the own-profile endpoint is used and only the session key is sent;
				// a non-empty email asks for that user's details and is sent without the encrypt
				// call used in the offline branch.
				if (StringUtil.isEmpty(params[0])) {
					HttpPost post = new HttpPost(SymeZaUtil.appUrl + "mobileapp/showMyProfileDetail.do");

					post.setHeader("Cache-Control", "no-cache");
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
					post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
					HttpConnectionParams.setSoTimeout(httpParameters, 15000);

					mHttpClient = new DefaultHttpClient(httpParameters);
					HttpResponse response = mHttpClient.execute(post);

					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						responseMessage = EntityUtils.toString(entity);
					}
				} else {
					String email = params[0];

					HttpPost post = new HttpPost(SymeZaUtil.appUrl + "mobileapp/showUserDetail.do");
					post.setHeader("Cache-Control", "no-cache");

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
					nameValuePairs.add(new BasicNameValuePair("targetUserEmailAddress", email));
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
					HttpConnectionParams.setSoTimeout(httpParameters, 15000);
					mHttpClient = new DefaultHttpClient(httpParameters);

					HttpResponse response = mHttpClient.execute(post);

					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						responseMessage = EntityUtils.toString(entity);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Get rider detail error", e);
		} finally {
			if (mHttpClient != null) {
				// Each task builds its own client, so shutting down its connection manager here
				// releases only this request's connections.
				mHttpClient.getConnectionManager().shutdown();
			}
		}
		return responseMessage;
	}

	@Override
	protected void onPostExecute(String result) {
		// Hidden first so the progress bar disappears even when the arrears check returns early or
		// parsing fails.
		riderDetailController.getProgressBar().setVisibility(View.INVISIBLE);

		// A true result from the arrears check ends the method before any view is reset or filled.
		if (SymeZaUtil.checkUserArrears(result)) {
			return;
		}

		if (SymeZaUtil.isDebug) {
			Log.e(TAG, result);
		}

		// Called before any parsing, so it runs even when the reply is empty or malformed.
		riderDetailController.resetProblems();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// getBytes uses the platform default charset, which is UTF-8 on Android, matching the
			// encoding given to the parser.
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
			int eventType = parser.getEventType();
			boolean haveError = false;

			// The first start tag must be User; any other first element sets haveError and ends
			// the loop without touching the views.
			boolean parsedUserData = false;
			// firstName is stored here and lastName appends to it, so the name view is set only
			// when lastName arrives: firstName A then lastName B shows "A B", and lastName alone
			// shows " B".
			String uName = "";
			// Both hold the latest values until the closing problem tag consumes them, so a
			// problem without a percent reuses the previous percent.
			String problemName = "";
			String problemPercent = "";
			// Counts every group element; only the first three fill a view, while the full count
			// drives visibility at the groups end tag.
			int groupCount = 0;
			while (eventType != XmlPullParser.END_DOCUMENT && !haveError) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (!parsedUserData) {
						if ("User".equals(parser.getName())) {
							parsedUserData = true;
						} else {
							haveError = true;
						}
					} else {
						// nextText moves the parser to the element's end tag, so each branch reads
						// its text once and the loop's next() continues after that element.
						String name = parser.getName();
						if ("firstName".equals(name)) {
							uName = parser.nextText();
						}
						if ("lastName".equals(name)) {
							uName += " " + parser.nextText();
							riderDetailController.getName().setText(uName);
						}
						if ("gender".equals(name)) {
							// Gender "0" shows male; any other value, including empty, shows
							// female.
							if ("0".equals(parser.nextText())) {
								riderDetailController.getGender().setText(
										riderDetailController.getResources().getString(R.string.male));
							} else {
								riderDetailController.getGender().setText(
										riderDetailController.getResources().getString(R.string.female));
							}
						}
						if ("totalRiderScore".equals(name)) {
							// A missing or non-numeric score is logged and changeScore receives 0.
							int score = 0;
							try {
								score = Integer.valueOf(parser.nextText());
							} catch (Exception e) {
								Log.e("GetRiderDetail", "totalRiderScore error : ", e);
							}
							riderDetailController.changeScore(score);
						}
						// Ride count and yield rate come from the cargo tags for sub-user type 2
						// and the plain tags for type 1; tags for the other type are ignored, and
						// empty values show as 0 and 0%.
						if ("cargoRidesTaken".equals(name) && 2 == SymeZaUtil.userModel.getSubUserType()) {
							String transactionCount = parser.nextText();
							if (StringUtil.isEmpty(transactionCount)) {
								riderDetailController.getRidesToken().setText("0");
							} else {
								riderDetailController.getRidesToken().setText(transactionCount);
							}
						}
						if ("ridesTaken".equals(name) && 1 == SymeZaUtil.userModel.getSubUserType()) {
							String transactionCount = parser.nextText();
							if (StringUtil.isEmpty(transactionCount)) {
								riderDetailController.getRidesToken().setText("0");
							} else {
								riderDetailController.getRidesToken().setText(transactionCount);
							}
						}
						if ("callerYieldRate".equals(name) && 1 == SymeZaUtil.userModel.getSubUserType()) {
							String yieldRate = parser.nextText();
							if (StringUtil.isEmpty(yieldRate)) {
								riderDetailController.getCallerYieldRate().setText("0%");
							} else {
								riderDetailController.getCallerYieldRate().setText(yieldRate);
							}
						}
						if ("cargoCallerYieldRate".equals(name) && 2 == SymeZaUtil.userModel.getSubUserType()) {
							String yieldRate = parser.nextText();
							if (StringUtil.isEmpty(yieldRate)) {
								riderDetailController.getCallerYieldRate().setText("0%");
							} else {
								riderDetailController.getCallerYieldRate().setText(yieldRate);
							}
						}
						// Each rating shows 0 when empty; capability is written to the economy
						// view.
						if ("courtesy".equals(name)) {
							String score = parser.nextText();
							riderDetailController.getManner().setText(StringUtil.isEmpty(score) ? "0" : score);
						}
						if ("cleanness".equals(name)) {
							String score = parser.nextText();
							riderDetailController.getCleanness().setText(StringUtil.isEmpty(score) ? "0" : score);
						}
						if ("credibility".equals(name)) {
							String score = parser.nextText();
							riderDetailController.getCredibility().setText(StringUtil.isEmpty(score) ? "0" : score);
						}
						if ("safety".equals(name)) {
							String score = parser.nextText();
							riderDetailController.getSafety().setText(StringUtil.isEmpty(score) ? "0" : score);
						}
						if ("capability".equals(name)) {
							String score = parser.nextText();
							riderDetailController.getEconomy().setText(StringUtil.isEmpty(score) ? "0" : score);
						}
						if ("group".equals(name)) {
							String temp = parser.nextText();
							// Only counts 0 to 2 fill a view; a fourth or later group is read and
							// counted but not shown.
							switch (groupCount) {
							case 0:
								riderDetailController.getEmailGroup1().setText(temp);
								break;
							case 1:
								riderDetailController.getEmailGroup2().setText(temp);
								break;
							case 2:
								riderDetailController.getEmailGroup3().setText(temp);
								break;
							}
							groupCount++;
						}
						if ("problemName".equals(name)) {
							problemName = parser.nextText();
						}
						if ("percent".equals(name)) {
							problemPercent = parser.nextText();
						}

					}
					break;
				case XmlPullParser.END_TAG:
					String name = parser.getName();
					// At the end of groups the count sets visibility: 0 shows the None string in
					// the first view, 1 to 3 show that many views, and a count above 3 matches no
					// case, leaving visibility unchanged.
					if ("groups".equals(name)) {
						switch (groupCount) {
						case 0:
							riderDetailController.getEmailGroup1().setText(
									riderDetailController.getResources().getString(R.string.None));
							riderDetailController.getEmailGroup1().setVisibility(View.VISIBLE);
							riderDetailController.getEmailGroup2().setVisibility(View.GONE);
							riderDetailController.getEmailGroup3().setVisibility(View.GONE);
							break;
						case 1:
							riderDetailController.getEmailGroup1().setVisibility(View.VISIBLE);
							riderDetailController.getEmailGroup2().setVisibility(View.GONE);
							riderDetailController.getEmailGroup3().setVisibility(View.GONE);
							break;
						case 2:
							riderDetailController.getEmailGroup1().setVisibility(View.VISIBLE);
							riderDetailController.getEmailGroup2().setVisibility(View.VISIBLE);
							riderDetailController.getEmailGroup3().setVisibility(View.GONE);
							break;
						case 3:
							riderDetailController.getEmailGroup1().setVisibility(View.VISIBLE);
							riderDetailController.getEmailGroup2().setVisibility(View.VISIBLE);
							riderDetailController.getEmailGroup3().setVisibility(View.VISIBLE);
							break;
						}
					}
					if ("problem".equals(name)) {
						// The percent goes to the view matched by the latest problemName; an
						// unknown name yields null and is skipped.
						TextView percentTextView = getProblemResultTextViewWithName(problemName);
						if (percentTextView != null) {
							percentTextView.setText(problemPercent);
						}
					}
					break;
				default:
					break;
				}
				// Advances after each event; a parse exception ends the loop and is logged, and
				// views already filled keep their new text.
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "parse xml error : ", e);
		}
	}

	/**
	 * Maps the index from getRiderProblemIndexByName to one of nine views; only 1 to 9 return a
	 * view, and anything else returns null.
	 */
	private TextView getProblemResultTextViewWithName(String problemName) {
		TextView result = null;
		int problemIndex = SymeZaUtil.getRiderProblemIndexByName(problemName);
		if (problemIndex > 0 && problemIndex < 10) {
			switch (problemIndex) {
			case 1:
				result = riderDetailController.getProblem1();
				break;
			case 2:
				result = riderDetailController.getProblem2();
				break;
			case 3:
				result = riderDetailController.getProblem3();
				break;
			case 4:
				result = riderDetailController.getProblem4();
				break;
			case 5:
				result = riderDetailController.getProblem5();
				break;
			case 6:
				result = riderDetailController.getProblem6();
				break;
			case 7:
				result = riderDetailController.getProblem7();
				break;
			case 8:
				result = riderDetailController.getProblem8();
				break;
			case 9:
				result = riderDetailController.getProblem9();
				break;
			}
		}
		return result;
	}

	/**
	 * Supplies every view the parser writes; onPostExecute uses it before its try block, so it
	 * must be set before the task completes.
	 */
	private RiderDetailController riderDetailController;

	public RiderDetailController getRiderDetailController() {
		return riderDetailController;
	}

	public void setRiderDetailController(RiderDetailController riderDetailController) {
		this.riderDetailController = riderDetailController;
	}

	public boolean isOfflineModel() {
		return offlineModel;
	}

	public void setOfflineModel(boolean offlineModel) {
		this.offlineModel = offlineModel;
	}
}
