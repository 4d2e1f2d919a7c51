/*
 * Polls the server for the current ride task and turns the XML reply into UI state on the ride
 * screen. doInBackground sends one HTTP GET for the task held in SymeZaUtil.userModel, and
 * onPostExecute parses the reply on the UI thread. The parsed fields update the trip meter, the
 * PIN view, the map pins and the cancel, complete and rate panels owned by RideController. A flag
 * on RideController (getTaskInfoDataReturned) lets only one request run at a time: it is cleared
 * before the request and set again when the result is handled. rideController must be set through
 * setRideController before execute is called.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.task;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.PersonItem;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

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

/**
 * AsyncTask that fetches the task status string in the background and applies it to the
 * RideController in onPostExecute; the String parameters passed to execute are ignored.
 */
public class GetTaskStatusTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "GetTaskStatusTask";
	/**
	 * Controller whose views, flags and map overlays are read and changed; doInBackground reads it
	 * once a task ID exists, and onPostExecute reads it on every run.
	 */
	private RideController rideController;

	/**
	 * Returns the raw response body, or "" when there is no task ID, requests are disabled, a
	 * previous request is still pending, the status is not 200 or the call throws; onPostExecute
	 * treats "" as nothing to parse.
	 */
	@Override
	protected String doInBackground(String... params) {
		String result = "";
		// With no task ID there is nothing to ask about, so no request is sent.
		if (StringUtil.isEmpty(SymeZaUtil.userModel.getTaskID())) {
			return result;
		}
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "send get task info request!!!");
		// Global switch that can stop all polling without cancelling this task.
		if (!SymeZaUtil.canSendRequest) {
			return result;
		}

		// Skips this run while an earlier request's result has not yet been handled, so repeated
		// executions do not pile up parallel requests.
		if (!rideController.isGetTaskInfoDataReturned()) {
			return result;
		}

		// Marks a request as in flight; onPostExecute sets the flag back to true on every run,
		// including runs that returned early.
		rideController.setGetTaskInfoDataReturned(false);

		HttpClient httpClient = null;
		try {
			// The key is URL-encoded with the platform default charset, while the task ID is
			// inserted as it is.
			final String URL = String.format(SymeZaUtil.appUrl + "/mobileapp/showNewlyTaskInfo.do?key=%s&taskID=%s",
					URLEncoder.encode(SymeZaUtil.userModel.getKey()), SymeZaUtil.userModel.getTaskID());
			// 首先创建一个HttpGet对象
			final HttpGet get = new HttpGet(URL);
			// 设置连接超时时间
			HttpParams httpParams = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established. The default value is zero, that means the timeout
			// is not used.
			int timeoutConnection = 15000;
			// The same 15000 ms limit applies to both connecting and waiting for data, so a
			// stalled server ends the request after about 15 seconds at either stage.
			HttpConnectionParams.setConnectionTimeout(httpParams,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);

			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResp = httpClient.execute(get);
			// Any status other than 200 leaves result as "", which onPostExecute handles as an
			// empty reply.
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResp.getEntity());
			}

		} catch (Exception e) {
			// Network, timeout and body-reading errors are only logged; the method still returns
			// whatever result holds, normally "".
			Log.e(TAG, "get task status error : ", e);
		} finally {
			// Shutting down the connection manager releases the connection, because a new client
			// is built on every run.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Runs on the UI thread. It resets the in-flight flag and hides some controls, parses the
	 * reply in one pass, then chooses the screen state from the "status" value and the cancel
	 * fields.
	 */
	@Override
	protected void onPostExecute(String result) {
		// Must come before the empty check so the next poll is allowed even when this one produced
		// nothing.
		this.rideController.setGetTaskInfoDataReturned(true);
		this.rideController.hiddenThreeButton();
		if (rideController.getUserInfo().getVisibility() != View.INVISIBLE) {
			rideController.getUserInfo().setVisibility(View.INVISIBLE);
		}
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "get task status result : " + result);
		if (StringUtil.isEmpty(result)) {
			return;
		}
		// Values collected while parsing; they are acted on only after the whole document has been
		// read, so tag order in the XML matters only where noted below.
		boolean isTaskRootTag = false;
		String status = "";
		float space = 0F;
		boolean parseError = false;

		int roleId = 0;
		String targetUserId = "";
		String cancelUserId = "";
		String isAgree = "";
		String firstName = "";
		String lastName = "";
		// Built up from the other party's section of the XML; it becomes index 0 of the map list,
		// with the current user at index 1.
		PersonItem targetUser = new PersonItem();
		List<PersonItem> taskUserList = new ArrayList<PersonItem>();
		try {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = xmlPullParser.getEventType();
			// parseError ends the loop early and also skips the status handling after it.
			while ((eventType != XmlPullParser.END_DOCUMENT) && !parseError) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String startTag = xmlPullParser.getName();
					// The first start tag must be RideTask; any other root marks the reply as
					// invalid and nothing further is applied.
					if (!isTaskRootTag) {
						if ("RideTask".equals(startTag)) {
							isTaskRootTag = true;
						} else {
							parseError = true;
						}
					} else {
						if ("status".equals(startTag)) {
							// nextText reads the element's text and leaves the parser on its
							// END_TAG, so the next() at the bottom of the loop moves past that
							// element.
							status = xmlPullParser.nextText();
						} else if ("taskID".equals(startTag)) {

						} else if ("space".equals(startTag)) {
							try {
								space = Float.valueOf(xmlPullParser.nextText());
							} catch (Exception e) {
								Log.e(TAG, "parse space error : ", e);
							}
							// getDefaultDistMeasure() == 0 selects miles, dividing metres by 1609;
							// otherwise metres are divided by 1000 for km. For example, space 3218
							// gives "2.00 mile", or "3.22 km" in km mode. A value that cannot be
							// parsed keeps space at 0 and still writes the title.
							if (SymeZaUtil.userModel.getDefaultDistMeasure() == 0) {
								String showSpace = String.format("%.2f",
										space / 1609);
								targetUser.setTitle(showSpace + " "
										+ rideController.getResources()
												.getString(R.string.mile));
							} else {
								String showSpace = String.format("%.2f",
										space / 1000);
								targetUser.setTitle(showSpace + " "
										+ rideController.getResources()
												.getString(R.string.km));
							}
						} else if ("startByUser".equals(startTag)) {
							// The user IDs of whoever pressed start or completion are stored on
							// the controller for use elsewhere.
							rideController.setPressTaskStartUserId(xmlPullParser
									.nextText());
						} else if ("completionByUser".equals(startTag)) {
							rideController.setPressTaskCompletedUserId(xmlPullParser
									.nextText());
						} else if ("rideInterval".equals(startTag)) {
							// rideInterval is a number of seconds split into h/m/s. For example,
							// 3725 gives hour 1, min (125 / 60) = 2 and sec 5, shown as 01, 02,
							// 05. An empty or invalid value shows 00:00:00.
							float grabbedTime = 0F;
							try {
								String tmp = xmlPullParser.nextText();
								if (!StringUtil.isEmpty(tmp)) {
									grabbedTime = Float.valueOf(tmp);
								}
							} catch (Exception e) {
								Log.e(TAG, "parse rideInterval error : ", e);
							}

							int hour = (int) (grabbedTime / 3600F);
							int min = (int) ((grabbedTime % 3600F) / 60F);
							int sec = (int) (grabbedTime % 60F);
							// Pads only single digits with a zero; hours of 100 or more are shown
							// with all their digits.
							if (hour < 10) {
								rideController.getTaskMeterController()
										.getHourTextView()
										.setText("0" + hour);
							} else {
								rideController.getTaskMeterController()
										.getHourTextView()
										.setText(hour + "");
							}
							if (min < 10) {
								rideController.getTaskMeterController()
										.getMinTextView().setText("0" + min);
							} else {
								rideController.getTaskMeterController()
										.getMinTextView().setText(min + "");
							}
							if (sec < 10) {
								rideController.getTaskMeterController()
										.getSecTextView().setText("0" + sec);
							} else {
								rideController.getTaskMeterController()
										.getSecTextView().setText(sec + "");
							}
						} else if ("secretSignal".equals(startTag)) {
							String secretSignalStr = xmlPullParser.nextText();
							// Writes the PIN only when it has changed, so the view is not reset on
							// every poll.
							if (!rideController.getRideStartController()
									.getPinTextView().getText().toString()
									.equals(secretSignalStr)) {
								rideController.getRideStartController()
										.getPinTextView()
										.setText(secretSignalStr);
							}
						} else if ("driver".equals(startTag)) {
							// driver and rider start tags open a section; roleId records which
							// section the following child tags belong to until its END_TAG resets
							// it to 0.
							roleId = 2;
						} else if ("rider".equals(startTag)) {
							roleId = 1;
						} else if ("cancelUserID".equals(startTag)) {
							cancelUserId = xmlPullParser.nextText();
						} else if ("isAgree".equals(startTag)) {
							isAgree = xmlPullParser.nextText();
						} else if ("distance".equals(startTag)) {
							float distance = 0F;
							try {
								distance = Float.valueOf(xmlPullParser
										.nextText());
							} catch (Exception e) {
								Log.e(TAG, "parse distance error : ", e);
							}
							if (SymeZaUtil.userModel.getDefaultDistMeasure() == 0) {
								String showDistanceStr = String.format("%.2f",
										distance / 1609);
								rideController.getTaskMeterController()
										.getDisTextView()
										.setText(showDistanceStr);
								rideController
										.getTaskMeterController()
										.getDisMeasureTextView()
										.setText(
												rideController.getResources()
														.getString(
																R.string.mile));
							} else {
								String showDistanceStr = String.format("%.2f",
										distance / 1000);
								rideController.getTaskMeterController()
										.getDisTextView()
										.setText(showDistanceStr);
								rideController.getTaskMeterController()
										.getDisMeasureTextView()
										.setText(
												rideController.getResources()
														.getString(
																R.string.km));
							}
						}
					}

					// Child tags are read only from the other party's section: the rider section
					// when the current user type is 2, or the driver section when it is 1. The
					// current user's own section is skipped.
					if (roleId == 1
							&& 2 == SymeZaUtil.userModel
									.getUserType()) {// 目标是乘客
						// The target's ID is stored both on the controller (selected user) and on
						// targetUser for the map pin.
						if ("riderID".equals(startTag)) {
							targetUserId = xmlPullParser.nextText();
							rideController.setSelectedUserId(targetUserId);
							targetUser.setUserId(targetUserId);
						} else if ("firstName".equals(startTag)) {
							firstName = xmlPullParser.nextText();
							if (StringUtil.isEmpty(firstName)) {
								firstName = "";
							}
						} else if ("lastName".equals(startTag)) {
							lastName = xmlPullParser.nextText();
							if (StringUtil.isEmpty(lastName)) {
								lastName = "";
							}
						} else if ("plateNumber".equals(startTag)) {
							// 乘客的车牌号不显示
						} else if ("emailAddress".equals(startTag)) {
							String emailEncoded = xmlPullParser.nextText();
							targetUser.setEmailEncoded(emailEncoded);
							// The encoded email is also kept on the controller as the selected
							// user's address.
							rideController
									.setSelectedUserEmailAddress(emailEncoded);
						} else if ("lastLongitude".equals(startTag)) {
							try {
								targetUser.setLongitude(Double
										.valueOf(xmlPullParser
												.nextText()));
							} catch (Exception e) {
								Log.e(TAG, "task driver longitude error ", e);
							}
						} else if ("lastLatitude".equals(startTag)) {
							try {
								targetUser.setLatitude(Double
										.valueOf(xmlPullParser
												.nextText()));
							} catch (Exception e) {
								Log.e(TAG, "task driver latitude error ", e);
							}
						} else if ("phone".equals(startTag)) {
							String phone = xmlPullParser.nextText();
							targetUser.setPhoneNumber(phone);
							// The phone number is saved on the shared user model as the number to
							// call during the task.
							SymeZaUtil.userModel.setTaskCallPhoneNumber(phone);
						} else if ("isMoving".equals(startTag)) {
							String isMoving = xmlPullParser.nextText();
							String movingStatusShow = "";
							// isMoving maps "1", "2" and "0" to the moving, offline and stopping
							// labels and stores the same code as the target status; any other
							// value stores "" and leaves the label empty.
							if ("1".equals(isMoving)) {
								rideController.setTaskTargetStatus("1");
								movingStatusShow = rideController
										.getResources()
										.getString(
												R.string.ride_task_other_status_moving);
							} else if ("2".equals(isMoving)) {
								rideController.setTaskTargetStatus("2");
								movingStatusShow = rideController
										.getResources()
										.getString(
												R.string.ride_task_other_status_offline);
							} else if ("0".equals(isMoving)) {
								rideController.setTaskTargetStatus("0");
								movingStatusShow = rideController
										.getResources()
										.getString(
												R.string.ride_task_other_status_stopping);
							} else {
								rideController.setTaskTargetStatus("");
							}
							// The name is taken from firstName and lastName as read so far, so it
							// shows only if those tags come before isMoving; the result has a form
							// such as "label (FirstLast)".
							movingStatusShow += " (" + firstName + lastName
									+ ")";
							targetUser.setSubtitle(movingStatusShow);
						}
					} else if (roleId == 2
							&& 1 == SymeZaUtil.userModel
									.getUserType()) {// 目标是车主
						if ("driverID".equals(startTag)) {
							targetUserId = xmlPullParser.nextText();
							rideController.setSelectedUserId(targetUserId);
							targetUser.setUserId(targetUserId);
						} else if ("firstName".equals(startTag)) {
							firstName = xmlPullParser.nextText();
							if (StringUtil.isEmpty(firstName)) {
								firstName = "";
							}
						} else if ("lastName".equals(startTag)) {
							lastName = xmlPullParser.nextText();
							if (StringUtil.isEmpty(lastName)) {
								lastName = "";
							}
						} else if ("plateNumber".equals(startTag)) {
							// Appends the plate to the title that the space tag wrote, so space
							// must come earlier in the document; a later space tag would replace
							// the whole title.
							String plateNumber = xmlPullParser.nextText();
							if (StringUtil.isEmpty(plateNumber)) {
								plateNumber = "";
							}
							String title = targetUser.getTitle();
							targetUser.setTitle(title + " (" + plateNumber
									+ ")");
						} else if ("emailAddress".equals(startTag)) {
							String emailEncoded = xmlPullParser.nextText();
							targetUser.setEmailEncoded(emailEncoded);
							rideController
									.setSelectedUserEmailAddress(emailEncoded);
						} else if ("lastLongitude".equals(startTag)) {
							try {
								targetUser.setLongitude(Double
										.valueOf(xmlPullParser
												.nextText()));
							} catch (Exception e) {
								Log.e(TAG, "task driver longitude error ", e);
							}
						} else if ("lastLatitude".equals(startTag)) {
							try {
								targetUser.setLatitude(Double
										.valueOf(xmlPullParser
												.nextText()));
							} catch (Exception e) {
								Log.e(TAG, "task driver latitude error ", e);
							}
						} else if ("phone".equals(startTag)) {
							String phone = xmlPullParser.nextText();
							targetUser.setPhoneNumber(phone);
							SymeZaUtil.userModel.setTaskCallPhoneNumber(phone);
						} else if ("isMoving".equals(startTag)) {
							String isMoving = xmlPullParser.nextText();
							String movingStatusShow = "";
							if ("1".equals(isMoving)) {
								rideController.setTaskTargetStatus("1");
								movingStatusShow = rideController
										.getResources()
										.getString(
												R.string.ride_task_other_status_moving);
							} else if ("2".equals(isMoving)) {
								rideController.setTaskTargetStatus("2");
								movingStatusShow = rideController
										.getResources()
										.getString(
												R.string.ride_task_other_status_offline);
							} else if ("0".equals(isMoving)) {
								rideController.setTaskTargetStatus("0");
								movingStatusShow = rideController
										.getResources()
										.getString(
												R.string.ride_task_other_status_stopping);
							} else {
								rideController.setTaskTargetStatus("");
							}
							movingStatusShow += " (" + firstName + lastName
									+ ")";
							targetUser.setSubtitle(movingStatusShow);
						}
					}

					break;
				// Leaving a driver or rider element clears roleId, so tags that follow it are no
				// longer treated as the other party's fields.
				case XmlPullParser.END_TAG:
					String endTag = xmlPullParser.getName();
					if ("driver".equals(endTag)) {
						roleId = 0;
					} else if ("rider".equals(endTag)) {
						roleId = 0;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				// Advances to the next event; parse failures inside the loop throw to the outer
				// catch, which ends the loop the same way as an invalid root tag.
				eventType = xmlPullParser.next();
			}

			// Status handling runs only for a RideTask reply. A missing status tag leaves status
			// as "" and falls into the final else branch.
			if (!parseError) {
				// Status "0": the start panel is kept visible and the cancel negotiation fields
				// decide what else is shown.
				if ("0".equals(status)) {
					if (rideController.getRideStartController().getVisibility() != View.VISIBLE) {
						rideController.getRideStartController().setVisibility(
								View.VISIBLE);
					}
					// Cancel handling applies only when someone requested a cancel and the start
					// button has not been pressed ("y").
					if ((!StringUtil.isEmpty(cancelUserId))
							&& (!"y".equals(rideController.getPressStart()))) {
						// The current user requested the cancel, so isAgree carries the other
						// party's answer.
						if (SymeZaUtil.userModel.getUserId().equals(
								cancelUserId)) {// 如果是取消任务的人
							// Accepted: polling stops and the wait panel shows the done text and
							// OK button; the agreement flag is saved on the user model.
							if ("Agree".equals(isAgree)) {
								rideController.getCancelWaitController()
										.setVisibility(View.VISIBLE);
								rideController.getMaskButton().setVisibility(
										View.VISIBLE);
								rideController.stopGetTaskInfo();
								SymeZaUtil.userModel.setCancelTaskAgree(true);
								rideController.getCancelWaitController()
										.getDoneTextView()
										.setVisibility(View.VISIBLE);
								rideController.getCancelWaitController()
										.getTimeTextView()
										.setVisibility(View.INVISIBLE);
								rideController.getCancelWaitController()
										.getFailTextView()
										.setVisibility(View.INVISIBLE);
								rideController.getCancelWaitController()
										.getOkBtn().setVisibility(View.VISIBLE);
							} else if ("disAgree".equals(isAgree)) {
								// Refused: polling stops and the wait panel shows the fail text
								// and OK button instead of the done text.
								rideController.getCancelWaitController()
										.setVisibility(View.VISIBLE);
								rideController.getMaskButton().setVisibility(
										View.VISIBLE);
								rideController.stopGetTaskInfo();
								SymeZaUtil.userModel.setCancelTaskAgree(false);
								rideController.getCancelWaitController()
										.getDoneTextView()
										.setVisibility(View.INVISIBLE);
								rideController.getCancelWaitController()
										.getTimeTextView()
										.setVisibility(View.INVISIBLE);
								rideController.getCancelWaitController()
										.getFailTextView()
										.setVisibility(View.VISIBLE);
								rideController.getCancelWaitController()
										.getOkBtn().setVisibility(View.VISIBLE);
							} else {
								// No answer yet: the wait UI is opened only once per request,
								// because the flag is cleared here. Later polls that find no
								// answer refresh the map instead.
								if (rideController.isShouldShowWaitController()) {
									rideController.stopGetTaskInfo();
									rideController
											.setShouldShowWaitController(false);
									rideController.getMaskButton()
											.setVisibility(View.VISIBLE);
									// isCallCancel selects the want-cancel panel. Otherwise the
									// wait panel opens with only the timer visible and starts
									// counting.
									if (SymeZaUtil.userModel.isCallCancel()) {
										rideController
												.getWantCancelTaskController()
												.setVisibility(View.VISIBLE);
									} else {
										rideController.getCancelWaitController()
												.setVisibility(View.VISIBLE);
										rideController
												.getCancelWaitController()
												.getDoneTextView()
												.setVisibility(View.INVISIBLE);
										rideController
												.getCancelWaitController()
												.getTimeTextView()
												.setVisibility(View.VISIBLE);
										rideController
												.getCancelWaitController()
												.getFailTextView()
												.setVisibility(View.INVISIBLE);
										rideController
												.getCancelWaitController()
												.getOkBtn()
												.setVisibility(
														View.INVISIBLE);
										rideController.getCancelWaitController()
												.startTimeCount();
									}
								} else {
									// Map refresh: target at index 0 and the current user at index
									// 1, built from the model's own coordinates.
									taskUserList.add(targetUser);
									PersonItem meUser = new PersonItem();
									meUser
											.setLongitude((SymeZaUtil.userModel
													.getMyLongitude()));
									meUser
											.setLatitude((SymeZaUtil.userModel
													.getMyLatitude()));
									meUser
											.setUserId((SymeZaUtil.userModel
													.getUserId()));
									taskUserList.add(meUser);
									// The previous list is cleared before the new one is set.
									rideController.getPersonArray().clear();
									rideController.setPersonArray(null);
									rideController
											.setPersonArray(taskUserList);
									// Index 0 is the target user added first, so the focused pin
									// is always the other party.
									rideController.getOverlay_2()
											.focusSelectedAnnotation(0);
									rideController.overlay.popu();
									rideController.getMapView()
											.invalidate();
								}
							}
						} else {
							// The other party requested the cancel. A refusal means the ride goes
							// on, so only the map is refreshed.
							if ("disAgree".equals(isAgree)) {
								taskUserList.add(targetUser);
								PersonItem meUser = new PersonItem();
								meUser
										.setLongitude((SymeZaUtil.userModel
												.getMyLongitude()));
								meUser
										.setLatitude((SymeZaUtil.userModel
												.getMyLatitude()));
								meUser.setUserId((SymeZaUtil.userModel
										.getUserId()));
								taskUserList.add(meUser);
								rideController.getPersonArray().clear();
								rideController.setPersonArray(null);
								rideController.setPersonArray(taskUserList);
								rideController.getOverlay_2()
										.focusSelectedAnnotation(0);
								rideController.overlay.popu();
								rideController.getMapView().invalidate();
							} else if ("Agree".equals(isAgree)) {

								// When isAgree is "Agree", the task info is deleted and the accept
								// panel is shown; the agreement flag stored here is false.
								rideController.getCancelAcceptController()
										.setVisibility(View.VISIBLE);
								rideController.getMaskButton().setVisibility(
										View.VISIBLE);
								rideController.deleteTaskInfo();
								SymeZaUtil.userModel.setCancelTaskAgree(false);
							} else {
								// No answer recorded yet: polling stops, the confirm prompt asks
								// the current user to respond, and a tip sound is played.
								rideController.getCancelConfirmController()
										.setVisibility(View.VISIBLE);
								rideController.getMaskButton().setVisibility(
										View.VISIBLE);
								rideController.stopGetTaskInfo();
								rideController.getContent()
										.playSoundForTip();
							}
						}
					} else {
						// No cancel in progress: only the map pins are refreshed.
						taskUserList.add(targetUser);
						PersonItem meUser = new PersonItem();
						meUser.setLongitude((SymeZaUtil.userModel
								.getMyLongitude()));
						meUser.setLatitude((SymeZaUtil.userModel
								.getMyLatitude()));
						meUser.setUserId((SymeZaUtil.userModel.getUserId()));
						taskUserList.add(meUser);

						rideController.getPersonArray().clear();
						rideController.setPersonArray(null);
						rideController.setPersonArray(taskUserList);
						rideController.overlay.popu();
						rideController.getOverlay_2().focusSelectedAnnotation(
								0);
						rideController.getMapView().invalidate();
					}
				} else if ("2".equals(status)) {// 完成
					// Status "2" (complete): polling stops, the task panels and mask are hidden,
					// and rating opens for the current user type.
					rideController.stopGetTaskInfo();
					rideController.getTaskCompleteConfirmController()
							.setVisibility(View.INVISIBLE);
					rideController.getTaskCompleteController().setVisibility(
							View.INVISIBLE);
					rideController.getRideStartController().setVisibility(
							View.INVISIBLE);
					rideController.getMaskButton().setVisibility(View.INVISIBLE);
					rideController.getRateMainController().showRate(SymeZaUtil.userModel.getUserType());
				} else if ("4".equals(status)) {// 取消
					// Status "4" (cancelled): polling stops and the task info is deleted whoever
					// cancelled, and the call-cancel flag is reset.
					if (rideController.getRideStartController().getVisibility() != View.VISIBLE) {
						rideController.getRideStartController().setVisibility(
								View.VISIBLE);
					}
					rideController.stopGetTaskInfo();
					rideController.getCancelConfirmController().setVisibility(
							View.INVISIBLE);
					rideController.deleteTaskInfo();
					SymeZaUtil.userModel.setCallCancel(false);
					// An empty cancelUserId does not match the user ID, so it is handled as a
					// cancel by the other party.
					if (!SymeZaUtil.userModel.getUserId().equals(cancelUserId)) {
						if ("disAgree".equals(isAgree)) {
							rideController.getCancelNotAcceptController()
									.setVisibility(View.VISIBLE);
							rideController.getMaskButton().setVisibility(
									View.VISIBLE);
						} else {
							rideController.getCancelAcceptController()
									.setVisibility(View.VISIBLE);
							rideController.getMaskButton().setVisibility(
									View.VISIBLE);
						}
					} else {
						// The current user cancelled and the other party refused: the overlays are
						// hidden and the requirement status is requested again. Otherwise a
						// cancel-success panel is shown.
						if ("disAgree".equals(isAgree)) {
							rideController.getMaskButton().setVisibility(
									View.INVISIBLE);
							rideController.getRideStartController()
									.setVisibility(View.INVISIBLE);
							rideController.getRequirementStatus();
						} else {
							rideController.getCancelSuccessController()
									.setVisibility(View.VISIBLE);
							rideController.getMaskButton().setVisibility(
									View.VISIBLE);
						}
					}
				} else if ("1".equals(status)) {// 进行中
					// Status "1" (in progress): the start panel is swapped for the complete panel
					// and the model is marked as started.
					rideController.getRideStartController().setVisibility(
							View.INVISIBLE);
					rideController.getTaskCompleteController().setVisibility(
							View.VISIBLE);
					SymeZaUtil.userModel.setTaskStarted(true);
					PersonItem meUser = new PersonItem();
					meUser.setLongitude((SymeZaUtil.userModel.getMyLongitude()));
					meUser.setLatitude((SymeZaUtil.userModel.getMyLatitude()));
					meUser.setUserId((SymeZaUtil.userModel.getUserId()));

					taskUserList.add(targetUser);
					taskUserList.add(meUser);
					try {
						// Coordinates are shown with six decimals; a formatting error only skips
						// the text update, and the map refresh below still runs.
						String longitude = String.format("%.6f",
								SymeZaUtil.userModel.getMyLongitude());
						String latitude = String.format("%.6f",
								SymeZaUtil.userModel.getMyLatitude());
						rideController.getTaskMeterController()
								.getLongTextView().setText(longitude);
						rideController.getTaskMeterController()
								.getLatiTextView().setText(latitude);
					} catch (Exception e) {
						Log.e(TAG, "set long and lati error : ", e);
					}
					// hasAutoShowMeter makes the meter pop up automatically only the first time
					// status "1" is seen; after that the user opens it.
					if (!rideController.getTaskMeterController()
							.isHasAutoShowMeter()) {
						rideController.getTaskMeterController().setVisibility(
								View.VISIBLE);
						rideController.getMaskButton().setVisibility(
								View.VISIBLE);
						rideController.getTaskMeterController()
								.setHasAutoShowMeter(true);
					}

					rideController.getPersonArray().clear();
					rideController.setPersonArray(null);
					rideController.setPersonArray(taskUserList);
					rideController.overlay.popu();
					rideController.getOverlay_2().focusSelectedAnnotation(0);
					rideController.getMapView().invalidate();
				} else {
					// Any other status, including "" when the tag is absent, stops polling, asks
					// for the requirement status again and deletes the local task info.
					rideController.stopGetTaskInfo();
					rideController.getRequirementStatus();
					rideController.deleteTaskInfo();
				}
			}
		} catch (Exception e) {
			// A parse or UI error stops processing at that point; views already changed keep their
			// new state.
			Log.e(TAG, "parse get task status xml result error : ", e);
		}
	}

	/**
	 * Posts a focus on annotation 0 to the UI thread; the background step does no work and only
	 * returns "".
	 */
	private class SelectTargetAnnotationTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			rideController.getOverlay_2().focusSelectedAnnotation(0);
		}
	}

	/**
	 * Returns the controller given through setRideController, or null if none was set.
	 */
	public RideController getRideController() {
		return rideController;
	}

	/**
	 * Must be called before execute, since onPostExecute always uses the controller.
	 */
	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
}
