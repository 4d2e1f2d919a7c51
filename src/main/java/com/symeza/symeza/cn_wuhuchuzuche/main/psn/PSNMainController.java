/*
 * Fills three lists (stickerList, inviteList and friendList) under three header views, each from
 * an XML reply fetched over HTTP from SymeZaUtil.appUrl. Tapping the first or second header's
 * background starts a one-shot AsyncTask. The friend list is refreshed by a Timer that launches a
 * request every 60 seconds, from startGetFriendList until stopGetFriendList. Each task downloads
 * text in doInBackground; onPostExecute then parses it with a pull parser into model objects,
 * stores them in a field, writes the count into the header title and notifies the matching
 * adapter. A per-list boolean stays false while a request is in flight, so repeated taps or ticks
 * start no second request.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.DriverDetailController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.PersonItem;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RiderDetailController;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Touch handling is registered only on closeBtn, so onTouch runs only for that button.
 */
public class PSNMainController extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {
	private static final String TAG = "PSNMainController";
	/**
	 * Each header's background button triggers a load or view switch; only the first two headers'
	 * right buttons are wired.
	 */
	private PSNListHeaderController firstHeader;
	private PSNListHeaderController secondHeader;
	private PSNListHeaderController thirdHeader;
	/**
	 * Must be set through setContent before startGetFriendList, because the timer task reads its
	 * bottom mask button on every tick.
	 */
	private Content content;
	private ListView stickerList;
	private ListView inviteList;
	private ListView friendList;
	/**
	 * Replaced by a new list on every non-empty sticker reply rather than cleared, so a reference
	 * obtained earlier through the getter keeps the old contents.
	 */
	private List<StickerModel> stickerModelList;
	private List<InviteModel> inviteModelList;
	private PSNStickerListAdapter stickerListAdapter;
	private PSNStickerDetailController psnStickerDetailController;
	private RiderDetailController riderDetailController;
	private DriverDetailController driverDetailController;
	private Button maskBtn;
	private Button closeBtn;
	private ProgressBar progressBar;

	private PSNInviteListAdapter inviteListAdapter;
	private PSNFriendListAdapter friendListAdapter;
	/**
	 * Each of these three flags is cleared just before its task starts and set again first thing
	 * in that task's onPostExecute, so at most one request per list is in flight.
	 */
	private boolean stickerDataRetruend = true;
	private boolean inviteDataRetruend = true;
	private boolean friendDataReturned = true;
	/**
	 * Recreated on each startGetFriendList, because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer friendTimer;
	private int defaultMode = 3;
	private PSNInviteFriendController psnInviteFriendController;
	private PSNPostStickerController psnPostStickerController;
	private List<String> friendUserIdList = null;
	private List<PersonItem> friendArrayList;
	/**
	 * Static, so the last parsed total is shared by every instance and survives a new controller
	 * being inflated.
	 */
	static public int totalFriendsCount;
	private PSNDeleteFriendConfirmController psnDeleteFriendConfirmController;

	/**
	 * Inflates the layout into this view (attach set to true), looks up every child by id, and
	 * gives each sub-controller and adapter a reference back to this controller. The adapters
	 * start with no data; the tasks below fill the model lists and call notifyDataSetChanged.
	 */
	public PSNMainController(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before any findViewById below, since the children only exist once the layout is
		// attached.
		layoutInflater.inflate(R.layout.psn_main_controller, this, true);
		firstHeader = (PSNListHeaderController) findViewById(R.id.psn_main_controller_first_header);
		secondHeader = (PSNListHeaderController) findViewById(R.id.psn_main_controller_second_header);
		thirdHeader = (PSNListHeaderController) findViewById(R.id.psn_main_controller_third_header);
		stickerList = (ListView) findViewById(R.id.psn_main_controller_sticker_list);
		inviteList = (ListView) findViewById(R.id.psn_main_controller_invite_list);
		friendList = (ListView) findViewById(R.id.psn_main_controller_friend_list);
		psnStickerDetailController = (PSNStickerDetailController) findViewById(R.id.psn_main_controller_psn_sticker_detail_controller);
		riderDetailController = (RiderDetailController) findViewById(R.id.psn_main_controller_rider_detail_controller);
		driverDetailController = (DriverDetailController) findViewById(R.id.psn_main_controller_driver_detail_controller);
		maskBtn = (Button) findViewById(R.id.psn_main_controller_mask_btn);
		closeBtn = (Button) findViewById(R.id.psn_main_controller_close_btn);
		progressBar = (ProgressBar) findViewById(R.id.psn_main_controller_progress_bar);
		psnInviteFriendController = (PSNInviteFriendController) findViewById(R.id.psn_main_controller_psn_invite_friend_controller);
		psnPostStickerController = (PSNPostStickerController) findViewById(R.id.psn_main_controller_psn_post_sticker_controller);
		psnDeleteFriendConfirmController = (PSNDeleteFriendConfirmController) findViewById(R.id.psn_main_controller_psn_delete_friend_confirm_controller);
		psnInviteFriendController.setPsnMainController(this);
		psnPostStickerController.setPsnMainController(this);
		psnStickerDetailController.setPsnMainController(this);
		psnDeleteFriendConfirmController.setPsnMainController(this);
		// Each adapter is handed this controller before being attached to its ListView, so it can
		// reach the controller as soon as the list first draws.
		stickerListAdapter = new PSNStickerListAdapter();
		stickerListAdapter.setPsnMainController(this);
		stickerList.setAdapter(stickerListAdapter);
		inviteListAdapter = new PSNInviteListAdapter();
		inviteListAdapter.setPsnMainController(this);
		inviteList.setAdapter(inviteListAdapter);
		friendListAdapter = new PSNFriendListAdapter();
		friendListAdapter.setPsnMainController(this);
		friendList.setAdapter(friendListAdapter);
		
		firstHeader.getBackgroundBtn().setOnClickListener(this);
		secondHeader.getBackgroundBtn().setOnClickListener(this);
		thirdHeader.getBackgroundBtn().setOnClickListener(this);

		closeBtn.setOnClickListener(this);
		firstHeader.getRightBtn().setOnClickListener(this);
		secondHeader.getRightBtn().setOnClickListener(this);

		// Besides the click listener, closeBtn gets a touch listener that dims its background
		// while pressed.
		closeBtn.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the buttons fetched from the headers, so each
		// header must keep returning the same button instance.
		if (v == firstHeader.getBackgroundBtn()) {
			// If a sticker request is still outstanding, the tap is ignored and no second task or
			// spinner change happens.
			if (stickerDataRetruend) {
				stickerDataRetruend = false;
				progressBar.setVisibility(View.VISIBLE);
				// The string argument is not read by doInBackground.
				new GetStickerTask().execute("");
			}
		} else if (v == secondHeader.getBackgroundBtn()) {
			if (inviteDataRetruend) {
				inviteDataRetruend = false;
				progressBar.setVisibility(View.VISIBLE);
				new GetInviteTask().execute("");
			}
		} else if (v == thirdHeader.getBackgroundBtn()) {
			// No request is made here: the friend list is filled only by the timer started in
			// startGetFriendList, so this branch just switches which list is visible.
			stickerList.setVisibility(View.GONE);
			inviteList.setVisibility(View.GONE);
			friendList.setVisibility(View.VISIBLE);
		} else if (v == firstHeader.getRightBtn()) {
			// The mask is shown along with the sub-panel, presumably so the lists beneath are
			// covered while it is open.
			maskBtn.setVisibility(View.VISIBLE);
			psnPostStickerController.setVisibility(View.VISIBLE);
		} else if (v == secondHeader.getRightBtn()) {
			maskBtn.setVisibility(View.VISIBLE);
			psnInviteFriendController.setVisibility(View.VISIBLE);
		} else if (v == closeBtn) {
			// The timer is stopped before hiding, so no friend requests are made while the panel
			// is invisible; startGetFriendList must be called again to resume them.
			stopGetFriendList();
			setVisibility(View.INVISIBLE);
		}
	}

	public void showOnceCarpool() {
		defaultMode = 1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Pressing dims the background to alpha 150; any other action, including UP and CANCEL,
		// restores it to 250.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.getBackground().setAlpha(150);// 透明度
			break;
		default:
			v.getBackground().setAlpha(250);
		}
		v.invalidate();
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap and onClick handles the close.
		return false;
	}

	/**
	 * Calls stopGetFriendList first, so repeated starts never leave two timers running. The first
	 * tick runs at once (delay 0), then every 60000 ms.
	 */
	public void startGetFriendList() {
		this.stopGetFriendList();
		// false makes the timer thread non-daemon.
		friendTimer = new Timer(false);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// A tick is skipped while the previous friend request has not returned or while
				// SymeZaUtil.canSendRequest is false. The next chance comes a full minute later.
				if (friendDataReturned && SymeZaUtil.canSendRequest) {
					if (content.getButtomMaskButton().getVisibility() == View.VISIBLE) {
						// mask up not refresh
						return;
					}
					friendDataReturned = false;
					// The task is created and executed from the timer's background thread, not
					// from the thread that runs this view's click handlers.
					new GetFriendTask().execute("");
				}
			}
		};
		friendTimer.schedule(task, 0, 60000);
	}

	/**
	 * Cancels and purges the timer but keeps the field, so calling this twice is harmless; a
	 * cancelled timer is never reused because start builds a new one.
	 */
	public void stopGetFriendList() {
		if (friendTimer != null) {
			friendTimer.cancel();
			friendTimer.purge();
		}
	}

	/**
	 * Downloads the second list with a GET whose only parameter is the user's key, then parses
	 * Friends/friend elements into InviteModel objects.
	 */
	private class GetInviteTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String invite_url = SymeZaUtil.appUrl
					+ "/mobileapp/queryInvitedFriendList.do";
			// Stays empty when sending is disabled, the status is not 200, or the request throws;
			// onPostExecute then only resets the flag and spinner.
			String invite_result = "";
			if (SymeZaUtil.canSendRequest) {
				DefaultHttpClient httpClient = null;
				try {
					// The key is URL-encoded because it is appended raw to the query string.
					String key = URLEncoder.encode(SymeZaUtil.userModel
							.getKey());
					invite_url = invite_url + "?key=" + key;
					HttpGet get = new HttpGet(invite_url);
					HttpParams httpParams = new BasicHttpParams();
					// Both the connect timeout and the socket read timeout are set here.
					HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
					HttpConnectionParams.setSoTimeout(httpParams, 15000);
					httpClient = new DefaultHttpClient(httpParams);
					HttpResponse resp = httpClient.execute(get);
					if (resp.getStatusLine().getStatusCode() == 200) {
						invite_result = EntityUtils.toString(resp.getEntity());
					}
				} catch (Exception e) {
					Log.e(TAG, "send invite request error : ", e);

				} finally {
					if (httpClient != null) {
						// Shutting down the connection manager releases the connection even when
						// execute or toString threw.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
			return invite_result;
		}

		@Override
		protected void onPostExecute(String invite_result) {
			// Reset before anything else so a failed or empty reply still lets the next tap start
			// a new request.
			inviteDataRetruend = true;
			progressBar.setVisibility(View.INVISIBLE);

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "invite result : " + invite_result);
			}
			if (!StringUtil.isEmpty(invite_result)) {
				// The field is replaced before parsing, so it is already an empty list if the root
				// check below fails, even though the adapter is not notified then.
				inviteModelList = new ArrayList<InviteModel>();
				InviteModel inviteModel = null;
				boolean parseError = false;
				boolean parseStarted = false;
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(invite_result
							.getBytes()), "UTF-8");
					int type = parser.getEventType();
					// The loop stops at document end or as soon as the root element is wrong.
					while (type != XmlPullParser.END_DOCUMENT
							&& !parseError) {
						switch (type) {
						case XmlPullParser.START_TAG:
							String value = parser.getName();
							// Only the first start tag is checked: it must be Friends, otherwise
							// parseError stops the loop and the screen is left unchanged.
							if (!parseStarted) {
								if ("Friends".equals(value)) {
									parseStarted = true;
								} else {
									parseError = true;
								}
								break;
							}
							if ("friend".equals(value)) {
								inviteModel = new InviteModel();

							} else if ("userFriendID".equals(value)) {
								// nextText reads the element's text and leaves the parser on its
								// end tag, so the next() at the bottom of the loop moves past the
								// element.
								inviteModel
										.setUserFriendID(parser.nextText());
							} else if ("userID".equals(value)) {
								inviteModel.setUserID(parser.nextText());
							} else if ("friendID".equals(value)) {
								inviteModel.setFriendID(parser.nextText());
							} else if ("friendFirstName".equals(value)) {
								inviteModel.setFriendFirstName(parser
										.nextText());
							} else if ("friendlastName".equals(value)) {
								inviteModel
										.setFriendlastName(parser.nextText());
							} else if ("friendEmailAddress".equals(value)) {
								inviteModel.setFriendEmailAddress(parser
										.nextText());
							}
							break;
						case XmlPullParser.END_TAG:
							String name = parser.getName();
							if ("friend".equals(name)) {
								// A model is added only when its closing friend tag is reached, so
								// a reply cut off mid-element drops the last friend.
								inviteModelList.add(inviteModel);
							}
							break;
						}
						type = parser.next();
					}

				} catch (Exception e) {
					// If parsing throws, parseError stays false, so the header and list below are
					// still updated with the friends gathered before the failure.
					Log.e(TAG, "parse invite xml error : ", e);
				}
				if (!parseError) {
					// The title becomes the resource string followed by the count, for example 3
					// parsed friends give "<title>(3)".
					secondHeader.getTitleTextView().setText(
							(getResources()
									.getString(R.string.psn_list_header_two_title)
									+ "(" + inviteModelList.size() + ")"));
					stickerList.setVisibility(View.GONE);
					friendList.setVisibility(View.GONE);
					inviteList.setVisibility(View.VISIBLE);

					inviteListAdapter.notifyDataSetChanged();

				}
			}
		}
	}

	/**
	 * Fetches the third list with a GET keyed by the user's key and parses Users/User elements
	 * into PersonItem objects, building each item's title from either a destination or vehicle
	 * details.
	 */
	private class GetFriendTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String friend_url = SymeZaUtil.appUrl
					+ "/mobileapp/showMyConnections.do";
			String friend_result = "";
			// When latitude and longitude are both exactly 0, no request is sent and the empty
			// result leaves the list untouched.
			if (SymeZaUtil.userModel.getMyLatitude() == 0
					&& SymeZaUtil.userModel.getMyLongitude() == 0) {
				// not have center positon
			} else {
				if (SymeZaUtil.canSendRequest) {
					DefaultHttpClient httpClient = null;
					try {
						String key = URLEncoder.encode(SymeZaUtil.userModel
								.getKey());
						friend_url = friend_url + "?key=" + key;
						HttpGet get = new HttpGet(friend_url);
						HttpParams httpParams = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpParams,
								15000);
						HttpConnectionParams.setSoTimeout(httpParams, 15000);
						httpClient = new DefaultHttpClient(httpParams);
						HttpResponse resp = httpClient.execute(get);
						if (resp.getStatusLine().getStatusCode() == 200) {
							friend_result = EntityUtils.toString(resp
									.getEntity());
						}
					} catch (Exception e) {
						Log.e(TAG, "get friend request error : ", e);
					} finally {
						if (httpClient != null) {
							httpClient.getConnectionManager().shutdown();
						}
					}
				}
			}
			return friend_result;
		}

		@Override
		protected void onPostExecute(String friend_result) {
			// Reset first so the next timer tick can send again whatever the outcome here; unlike
			// the other tasks, no spinner is touched.
			friendDataReturned = true;
			
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "friend result : " + friend_result);
			}
			if (!StringUtil.isEmpty(friend_result)) {
				friendArrayList = new ArrayList<PersonItem>();
				PersonItem personItem = null;
				boolean parseError = false;
				boolean parseStarted = false;
				// Kept as text for the title; if it never appears the title shows an empty total,
				// as in "(5/)".
				String totalFriends = "";
				// Uses the default locale's number format, so the decimal separator expected in
				// space follows the device locale.
				NumberFormat nf = NumberFormat.getInstance();
				// These four values carry one user's details across several elements until the
				// closing User tag applies and resets them.
				boolean hasDestination = false;
				String destination = "";
				String vehicle_type = "";
				String vehicle_manufacturer = "";
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(friend_result
							.getBytes()), "UTF-8");
					int type = parser.getEventType();
					// destination and vehicle details are only read for user type 2
					boolean withVehicleInfo = 2 == SymeZaUtil.userModel.getUserType();
					while (type != XmlPullParser.END_DOCUMENT
							&& !parseError) {
						switch (type) {
						case XmlPullParser.START_TAG:
							String value = parser.getName();
							if (!parseStarted) {
								if ("Users".equals(value)) {
									parseStarted = true;
								} else {
									parseError = true;
								}
								break;
							}
							// Elements are matched by name at any depth under the root, so an
							// element with one of these names anywhere inside a User is read as
							// that user's data.
							if ("totalFriends".equals(value)) {
								totalFriends = parser.nextText();
							} else if ("userID".equals(value)) {
								personItem.setUserId(parser.nextText());
							} else if ("User".equals(value)) {
								// A User start tag replaces the item made at the previous User's
								// end, so each user gets a fresh PersonItem.
								personItem = new PersonItem();
							} else if ("space".equals(value)) {
								try {
									// On a ParseException the space is set to 0 and the error is
									// logged; parsing continues.
									personItem.setSpace(nf.parse(
											parser.nextText()).floatValue());
								} catch (ParseException ex) {
									personItem.setSpace(0);
									Log.e(TAG, "parse space error", ex);
								}
							} else if ("emailAddress".equals(value)) {
								personItem.setEmailEncoded(parser.nextText());
							} else if ("firstName".equals(value)) {
								personItem.setFirstName(parser.nextText());
							} else if ("lastName".equals(value)) {
								personItem.setLastName(parser.nextText());
							} else if ("requirementID".equals(value)) {
								// Only whether requirementID has text matters; its value is not
								// stored.
								if (!StringUtil.isEmpty(parser.nextText())) {
									hasDestination = true;
								}
							} else if ("destination".equals(value)) {
								// The text is always consumed so the parser moves past the
								// element, but it is kept only for user type 2.
								String destinationText = parser.nextText();
								if (withVehicleInfo) {
									destination = destinationText;
								}
							} else if (withVehicleInfo && "emptySeats".equals(value)) {
								// These two values are read and discarded.
								parser.nextText();
							} else if (withVehicleInfo && "capacity".equals(value)) {
								parser.nextText();
							} else if (withVehicleInfo && "vehicleType".equals(value)) {
								vehicle_type = parser.nextText();
								// Stays 0 when the text is not an integer, which the range check
								// below maps to 1.
								int vehicleTypeIndex = 0;
								try {
									vehicleTypeIndex = Integer.valueOf(vehicle_type);
								} catch (Exception ex) {
									Log.e(TAG, "parse vehicle type to int error : ", ex);
								}
								String[] vehicleTypes = getResources()
										.getStringArray(R.array.vehicle_type_array);
								// Indices below 1 or past the end of the array fall back to 1, so
								// element 0 is never shown. For example "0" or "abc" both become
								// 1, while "2" with a five-entry array stays 2.
								if (vehicleTypeIndex < 1
										|| vehicleTypeIndex >= vehicleTypes.length) {
									vehicleTypeIndex = 1;
								}
								vehicle_type = getResources().getStringArray(
										R.array.vehicle_type_array)[vehicleTypeIndex];
							} else if (withVehicleInfo && "vehicleMake".equals(value)) {
								vehicle_manufacturer = parser.nextText();
							}

							break;
						case XmlPullParser.END_TAG:
							String name = parser.getName();
							// A non-empty requirementID makes the title the rider subtitle
							// formatted with the destination; for user types other than 2 the
							// destination stays empty.
							if ("requirement".equals(name)) {
									if (hasDestination) {
										personItem
												.setTitle(getResources()
														.getString(
																R.string.ride_mapview_annotation_rider_subtitle,
																destination));
									}
							} else if ("vehicleInfo".equals(name)) {
								// Vehicle details become the title only when no destination was
								// found. Because that depends on element order, this works only if
								// requirement comes before vehicleInfo; otherwise vehicle details
								// are written first and may then be overwritten.
								if (!hasDestination) {
									if (withVehicleInfo) {
										personItem.setTitle(vehicle_type + " "
												+ vehicle_manufacturer);
									} else {
										personItem.setTitle("");
									}
								}
							} else if ("User".equals(name)) {
								// Resetting the per-user values here keeps one user's destination
								// or vehicle from carrying over into the next user's title.
								hasDestination = false;
								friendArrayList.add(personItem);
								// A new item is created after each User end, so the object just
								// added is never written to again.
								personItem = new PersonItem();
								destination = "";
								vehicle_type = "";
								vehicle_manufacturer = "";
							}
							break;
						}
						type = parser.next();
					}
				} catch (Exception e) {
					Log.e(TAG, "parse friend xml error : ", e);
				}
				if (!parseError) {
					// The title shows parsed users over the reported total, for example 5 items
					// with totalFriends "12" give "<title>(5/12)".
					thirdHeader.getTitleTextView().setText(
							getResources()
									.getString(
											R.string.psn_list_header_three_title)
									+ "("
									+ friendArrayList.size()
									+ "/"
									+ totalFriends + ")");
					try{
						// If totalFriends is missing or not an integer, the exception is swallowed
						// and the previous static count is kept.
						PSNMainController.totalFriendsCount = Integer.valueOf(totalFriends);
					}catch(Exception ex){
					}
					
					// Unlike the other two tasks, this one does not change which list is visible,
					// so a refresh does not pull the user away from another list.
					friendListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Fetches the first list by POSTing the key, time and last known position as a UTF-8 form,
	 * then parses Topics/topic elements into StickerModel objects.
	 */
	private class GetStickerTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String sticker_url = SymeZaUtil.appUrl
					+ "/mobileapp/queryLastRideTopicList.do";

			String sticker_result = "";
			if (SymeZaUtil.canSendRequest) {
				DefaultHttpClient httpClient = null;
				try {
					HttpPost post = new HttpPost(sticker_url);

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					// The local time is computed again for the debug log below, so the two values
					// can differ.
					pairs.add(new BasicNameValuePair("scheduleTime", DateUtil
							.getLocalTime()));
					pairs.add(new BasicNameValuePair("key",
							SymeZaUtil.userModel.getKey()));
					// Always requests page 1; no later page is asked for here.
					pairs.add(new BasicNameValuePair("currentPage", "1"));
					pairs.add(new BasicNameValuePair("lastLatitude",
							String.valueOf(SymeZaUtil.userModel
									.getMyLatitude())));
					pairs.add(new BasicNameValuePair("lastLongitude",
							String.valueOf(SymeZaUtil.userModel
									.getMyLongitude())));
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "TIME : " + DateUtil.getLocalTime());
					}
					// Form fields are encoded as UTF-8, so non-ASCII text in the key or time is
					// sent intact.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							pairs, "UTF-8");
					post.setEntity(entity);
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
					HttpConnectionParams.setSoTimeout(httpParams, 15000);
					httpClient = new DefaultHttpClient(httpParams);
					HttpResponse resp = httpClient.execute(post);
					if (resp.getStatusLine().getStatusCode() == 200) {
						sticker_result = EntityUtils.toString(resp.getEntity());
					}
				} catch (Exception e) {
					Log.e(TAG, "get sticker error : ", e);
				} finally {
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
			return sticker_result;
		}

		@Override
		protected void onPostExecute(String sticker_result) {
			// Reset first so the next tap on the first header can start a new request even after
			// an empty or failed reply.
			stickerDataRetruend = true;
			progressBar.setVisibility(View.INVISIBLE);
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "arround sticker result : " + sticker_result);
			}
			if (!StringUtil.isEmpty(sticker_result)) {
				// Replaced before parsing, so the field is empty if the root check fails, although
				// the list and header are then left unchanged.
				stickerModelList = new ArrayList<StickerModel>();
				StickerModel stickerModel = null;
				boolean parseError = false;
				boolean parseStarted = false;
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(sticker_result
							.getBytes()), "UTF-8");
					int type = parser.getEventType();
					while (type != XmlPullParser.END_DOCUMENT
							&& !parseError) {
						switch (type) {
						case XmlPullParser.START_TAG:
							String rideName = parser.getName();
							if (!parseStarted) {
								// As in the other parsers, only the first start tag is checked; a
								// root other than Topics sets parseError and stops the loop.
								if ("Topics".equals(rideName)) {
									parseStarted = true;
								} else {
									parseError = true;
								}
								break;
							}
							if ("topic".equals(rideName)) {
								stickerModel = new StickerModel();
							} else if ("topicID".equals(rideName)) {
								stickerModel.setBbsId(parser.nextText());
							} else if ("scheduleTime".equals(rideName)) {
								stickerModel.setSchTime(parser.nextText());
							} else if ("publishTime".equals(rideName)) {
								// publishTime is ignored
							} else if ("fromAddress".equals(rideName)) {
								stickerModel.setFromValue(parser.nextText());
							} else if ("toAddress".equals(rideName)) {
								stickerModel.setGotoValue(parser.nextText());
							} else if ("content".equals(rideName)) {
								stickerModel.setContent(parser.nextText());
							} else if ("userID".equals(rideName)) {
								stickerModel.setUserId(parser.nextText());
							} else if ("firstName".equals(rideName)) {
								stickerModel.setFirstName(parser.nextText());
							} else if ("lastName".equals(rideName)) {
								stickerModel.setLastName(parser.nextText());
							} else if ("emailAddress".equals(rideName)) {
								stickerModel.setEmail(parser.nextText());
							} else if ("replyTimes".equals(rideName)) {
								String replyTimes = parser.nextText();
								// An empty replyTimes is stored as "0", so the count shown is
								// never blank.
								if (StringUtil.isEmpty(replyTimes)) {
									stickerModel.setReplyCount("0");
								} else {
									stickerModel.setReplyCount(replyTimes);
								}
							} else if ("space".equals(rideName)) {
								// Text that is not a number is logged and treated as 0, giving
								// "(0.00 …)".
								String space = parser.nextText();
								float fspace = 0;
								try {
									// The value is divided by 1609 for miles or 1000 for
									// kilometres, so it is read as metres. For example 3218 gives
									// "(2.00 <mile>)" or "(3.22 <km>)"; String.format follows the
									// default locale, so the decimal separator may differ.
									fspace = Float.valueOf(space);
								} catch (Exception ex) {
									Log.e(TAG, "parse space to number error : ",
											ex);
								}
								// distance measure 0 means miles
								if (SymeZaUtil.userModel.getDefaultDistMeasure() == 0) {
									stickerModel
											.setSpace(String.format(
													"(%.2f %s)",
													fspace / 1609.0f,
													getResources().getString(
															R.string.mile)));
								} else {
									stickerModel
											.setSpace(String
													.format("(%.2f %s)",
															fspace / 1000.0f,
															getResources()
																	.getString(
																			R.string.km)));
								}
							} else if ("phone".equals(rideName)) {
								stickerModel.setPhone(parser.nextText());
							}
							break;
						case XmlPullParser.END_TAG:
							// The null check skips a closing topic tag that had no matching
							// opening tag.
							if ("topic".equals(parser.getName())
									&& stickerModel != null) {
								stickerModelList.add(stickerModel);
							}
							break;
						}
						type = parser.next();
					}
				} catch (Exception e) {
					Log.e(TAG, "parse sticker xml error:", e);
				}
				// When parsing threw, parseError is still false, so the topics gathered before the
				// failure are shown and counted.
				if (!parseError) {
					firstHeader.getTitleTextView()
							.setText(
									(getResources()
											.getString(
													R.string.psn_list_header_one_title)
											+ "(" + stickerModelList.size() + ")"));
					stickerListAdapter.notifyDataSetChanged();
					// A successful sticker load hides the other two lists and shows this one,
					// matching what the invite task does for its list.
					inviteList.setVisibility(View.GONE);
					friendList.setVisibility(View.GONE);
					stickerList.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The accessors below let the sub-controllers and adapters that hold this controller reach its
	 * views, adapters and lists. The setters only replace the field; a view or adapter swapped in
	 * this way gets none of the listener, adapter or back-reference wiring done in the
	 * constructor.
	 */
	public PSNListHeaderController getFirstHeader() {
		return firstHeader;
	}

	public void setFirstHeader(PSNListHeaderController firstHeader) {
		this.firstHeader = firstHeader;
	}

	public PSNListHeaderController getSecondHeader() {
		return secondHeader;
	}

	public void setSecondHeader(PSNListHeaderController secondHeader) {
		this.secondHeader = secondHeader;
	}

	public PSNListHeaderController getThirdHeader() {
		return thirdHeader;
	}

	public void setThirdHeader(PSNListHeaderController thirdHeader) {
		this.thirdHeader = thirdHeader;
	}

	public Content getContent() {
		return content;
	}

	/**
	 * Needed before startGetFriendList, since each timer tick reads content's bottom mask button.
	 */
	public void setContent(Content content) {
		this.content = content;
	}

	public ListView getStickerList() {
		return stickerList;
	}

	public void setStickerList(ListView stickerList) {
		this.stickerList = stickerList;
	}

	public ListView getInviteList() {
		return inviteList;
	}

	public void setInviteList(ListView inviteList) {
		this.inviteList = inviteList;
	}

	public ListView getFriendList() {
		return friendList;
	}

	public void setFriendList(ListView friendList) {
		this.friendList = friendList;
	}

	public List<StickerModel> getStickerModelList() {
		return stickerModelList;
	}

	public void setStickerModelList(List<StickerModel> stickerModelList) {
		this.stickerModelList = stickerModelList;
	}

	public List<InviteModel> getInviteModelList() {
		return inviteModelList;
	}

	public void setInviteModelList(List<InviteModel> inviteModelList) {
		this.inviteModelList = inviteModelList;
	}

	public PSNStickerListAdapter getStickerListAdapter() {
		return stickerListAdapter;
	}

	public void setStickerListAdapter(PSNStickerListAdapter stickerListAdapter) {
		this.stickerListAdapter = stickerListAdapter;
	}

	public PSNStickerDetailController getPsnStickerDetailController() {
		return psnStickerDetailController;
	}

	public void setPsnStickerDetailController(
			PSNStickerDetailController psnStickerDetailController) {
		this.psnStickerDetailController = psnStickerDetailController;
	}

	public RiderDetailController getRiderDetailController() {
		return riderDetailController;
	}

	public void setRiderDetailController(
			RiderDetailController riderDetailController) {
		this.riderDetailController = riderDetailController;
	}

	public DriverDetailController getDriverDetailController() {
		return driverDetailController;
	}

	public void setDriverDetailController(
			DriverDetailController driverDetailController) {
		this.driverDetailController = driverDetailController;
	}

	public Button getMaskBtn() {
		return maskBtn;
	}

	public void setMaskBtn(Button maskBtn) {
		this.maskBtn = maskBtn;
	}

	public Button getCloseBtn() {
		return closeBtn;
	}

	public void setCloseBtn(Button closeBtn) {
		this.closeBtn = closeBtn;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public PSNInviteListAdapter getInviteListAdapter() {
		return inviteListAdapter;
	}

	public void setInviteListAdapter(PSNInviteListAdapter inviteListAdapter) {
		this.inviteListAdapter = inviteListAdapter;
	}

	public PSNFriendListAdapter getFriendListAdapter() {
		return friendListAdapter;
	}

	public void setFriendListAdapter(PSNFriendListAdapter friendListAdapter) {
		this.friendListAdapter = friendListAdapter;
	}

	public PSNInviteFriendController getPsnInviteFriendController() {
		return psnInviteFriendController;
	}

	public void setPsnInviteFriendController(
			PSNInviteFriendController psnInviteFriendController) {
		this.psnInviteFriendController = psnInviteFriendController;
	}

	public PSNPostStickerController getPsnPostStickerController() {
		return psnPostStickerController;
	}

	public void setPsnPostStickerController(
			PSNPostStickerController psnPostStickerController) {
		this.psnPostStickerController = psnPostStickerController;
	}

	/**
	 * Returns the list from the latest friend parse; each refresh assigns a new list rather than
	 * changing the one returned earlier.
	 */
	public List<PersonItem> getFriendArrayList() {
		return friendArrayList;
	}

	public void setFriendArrayList(List<PersonItem> friendArrayList) {
		this.friendArrayList = friendArrayList;
	}

	public PSNDeleteFriendConfirmController getPsnDeleteFriendConfirmController() {
		return psnDeleteFriendConfirmController;
	}

	public void setPsnDeleteFriendConfirmController(
			PSNDeleteFriendConfirmController psnDeleteFriendConfirmController) {
		this.psnDeleteFriendConfirmController = psnDeleteFriendConfirmController;
	}

	/**
	 * Although these are instance methods, they read and write the static count, so all instances
	 * see the same value.
	 */
	public int getTotalFriendsCount() {
		return totalFriendsCount;
	}

	public void setTotalFriendsCount(int totalFriendsCount) {
		PSNMainController.totalFriendsCount = totalFriendsCount;
	}
}
