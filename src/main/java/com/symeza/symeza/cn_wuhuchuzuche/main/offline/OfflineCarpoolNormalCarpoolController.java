/*
 * Runs the offline carpool screen, which lists nearby "go to work" and "back home" carpool entries
 * and shows details for them. onCreate wires the views and opens the go-to-work tab. Each tab
 * loads its list through a background task, started by sendGotoWorkRequest or sendBackHomeRequest.
 * A per-request boolean gate blocks a second request until the flag is set back to true through
 * its setter. A shared mask button sits behind the driver or rider detail panel and the info
 * panel, and onClick shows or hides these overlays as a group. onItemClick turns the row picked in
 * the current tab's list into an Intent for the home/office map activity.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.DriverDetailController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RiderDetailController;

import java.util.List;

/**
 * Also serves as click, touch and list-item listener for its own views.
 */
public class OfflineCarpoolNormalCarpoolController extends BaseActivity
		implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	private static final String TAG = "OfflineCarpoolNormalCarpoolController";
	private OfflineCarpoolMainController offlineCarpoolMainController;
	private Button gotoWorkBtn;
	private Button backHomeBtn;
	private Button maskBtn;
	private Button backBtn;
	private ImageButton infoBtn;
	private ProgressBar progressBar;
	private ListView listView;
	private Button closeBtn;
	// detail
	private DriverDetailController driverDetailController;
	private RiderDetailController riderDetailController;
	private OfflineCarpoolNormalCarpoolInfoController infoController;

	/**
	 * Starts true so the first go-to-work request in onCreate passes the gate in
	 * sendGotoWorkRequest.
	 */
	private boolean gotoWorkDataReturned = true;
	private boolean backHomeDataReturned = true;

	/**
	 * Gate for addCall, opened in onCreate; it stays false after an accepted call until
	 * setAddCallDataReturned(true) is called.
	 */
	private boolean addCallDataReturned;

	private List<NormalCarpoolModel> gotoWorkList;
	private List<NormalCarpoolModel> backHomeList;
	/**
	 * Holds GOTO_WORK_TYPE or BACK_HOME_TYPE; it picks the list onItemClick reads from. The
	 * default 0 matches the go-to-work tab opened in onCreate.
	 */
	private int currentType;
	private int maxGotoWorkPage;
	private int maxBackHomePage;
	private int currentGotoWorkPage;
	private int currentBackHomePage;
	public static final int GOTO_WORK_TYPE = 0;
	public static final int BACK_HOME_TYPE = 1;

	/**
	 * Tab background bitmaps, set only through their setters; the select methods wrap whatever is
	 * stored at the moment they run.
	 */
	private Bitmap leftYellowBm;
	private Bitmap rightGreenBm;
	private Bitmap leftGreenBm;
	private Bitmap rightYellowBm;

	private OfflineCarpoolNormalCarpoolListAdapter listAdaper;

	/**
	 * Number saved by the last accepted addCall; callToPerson dials this value.
	 */
	private String currentPhoneNumber;

	/**
	 * Intent extra keys read by the home/office map activity; FROM_* always carry the home point
	 * and GOTO_* the office point, whatever the tab.
	 */
	public static final String FROM_LATITUDE = "from_latitude";
	public static final String FROM_LONGITUDE = "from_longitude";
	public static final String GOTO_LATITUDE = "goto_latitude";
	public static final String GOTO_LONGITUDE = "goto_longitude";
	public static final String MAP_TYPE = "map_type";
	public static final String FROM_VALUE = "from_value";
	public static final String GOTO_VALUE = "goto_value";
	public static final String TITLE_VALUE = "title_value";
	public static final String FROM_STRING = "from_string";
	public static final String TO_STRING = "to_string";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.offline_carpool_normal_carpool_view);
		gotoWorkBtn = (Button) findViewById(R.id.offline_carpool_list_gotowork_btn);
		backHomeBtn = (Button) findViewById(R.id.offline_carpool_list_backhome_btn);
		maskBtn = (Button) findViewById(R.id.offline_carpool_normal_carpool_mask_btn);
		backBtn = (Button) findViewById(R.id.header_item_left_btn);
		infoBtn = (ImageButton) findViewById(R.id.header_picitem_right_pic_btn);
		progressBar = (ProgressBar) findViewById(R.id.offline_carpool_normal_carpool_progress_bar);
		listView = (ListView) findViewById(R.id.offline_carpool_list_listview);
		closeBtn = (Button) findViewById(R.id.offline_carpool_normal_carpool_close_btn);
		driverDetailController = (DriverDetailController) findViewById(R.id.offline_carpool_normal_carpool_driver_detail);
		riderDetailController = (RiderDetailController) findViewById(R.id.offline_carpool_normal_carpool_rider_detail);
		infoController = (OfflineCarpoolNormalCarpoolInfoController) findViewById(R.id.offline_carpool_normal_carpool_info_controller);
		gotoWorkBtn.setOnClickListener(this);
		backHomeBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		// Opens the add-call gate before any call is possible, because its field has no true
		// initializer.
		addCallDataReturned = true;
		// Gives the info panel its back-reference now, because its close handler dereferences this
		// controller.
		infoController.setNormalCarpoolController(this);
		// Must run after every findViewById above, since it touches the tab buttons, overlays and
		// progress bar.
		showNormalCarpool();
	}

	/**
	 * Each call wraps the stored bitmap in a new drawable, so a later setter call changes the next
	 * tab switch.
	 */
	private BitmapDrawable getLeftYellowBitmap() {
		return new BitmapDrawable(leftYellowBm);
	}

	private BitmapDrawable getLeftGreenBitmap() {
		return new BitmapDrawable(leftGreenBm);
	}

	private BitmapDrawable getRightYellowBitmap() {
		return new BitmapDrawable(rightYellowBm);
	}

	private BitmapDrawable getRightGreenBitmap() {
		return new BitmapDrawable(rightGreenBm);
	}

	/**
	 * select goto work button
	 */
	private void selectGotoWorkButton() {
		// Switching tabs always restarts that tab's paging at page 1.
		currentGotoWorkPage = 1;
		gotoWorkBtn.setBackgroundDrawable(getLeftYellowBitmap());
		backHomeBtn.setBackgroundDrawable(getRightGreenBitmap());

		sendGotoWorkRequest(currentGotoWorkPage);
	}

	/**
	 * select back home button
	 */
	private void selectBackHomeButton() {
		currentBackHomePage = 1;
		gotoWorkBtn.setBackgroundDrawable(getLeftGreenBitmap());
		backHomeBtn.setBackgroundDrawable(getRightYellowBitmap());

		sendBackHomeRequest(currentBackHomePage);
	}

	/**
	 * Drops the call if an earlier go-to-work request has not yet been marked returned. The flag
	 * stays false until setGotoWorkDataReturned(true), so repeated taps start no extra tasks. The
	 * page number reaches the task as its single string argument.
	 */
	public void sendGotoWorkRequest(int pageNumber) {
		if (gotoWorkDataReturned) {
			gotoWorkDataReturned = false;
			progressBar.setVisibility(View.VISIBLE);
			GetArroundGotoWorkTask task = new GetArroundGotoWorkTask();
			task.setNormalCarpoolController(this);
			task.execute(String.valueOf(pageNumber));
		}
	}

	/**
	 * Same gate scheme as sendGotoWorkRequest, using the separate back-home flag, so one tab's
	 * pending load does not block the other's.
	 */
	public void sendBackHomeRequest(int pageNumber) {
		if (backHomeDataReturned) {
			backHomeDataReturned = false;
			progressBar.setVisibility(View.VISIBLE);
			GetArroundBackHomeTask task = new GetArroundBackHomeTask();
			task.setNormalCarpoolController(this);
			task.execute(String.valueOf(pageNumber));
		}
	}

	/**
	 * Loads the go-to-work tab and then hides every overlay, which gives the initial screen state.
	 */
	public void showNormalCarpool() {
		selectGotoWorkButton();

		closeDetailAndInfo();
	}

	/**
	 * Hides the mask together with both detail panels, the close button and the info panel, so no
	 * overlay is left without its backdrop.
	 */
	private void closeDetailAndInfo() {
		maskBtn.setVisibility(View.INVISIBLE);
		driverDetailController.setVisibility(View.INVISIBLE);
		riderDetailController.setVisibility(View.INVISIBLE);
		closeBtn.setVisibility(View.INVISIBLE);

		infoController.setVisibility(View.INVISIBLE);
	}

	/**
	 * A userType that parses to 2 opens the driver panel; any other value, including one
	 * stringToInt cannot read, opens the rider panel. Both panels are handed to the task, which
	 * receives userId and userType as its arguments. The chosen panel's own progress bar is shown
	 * while it waits.
	 */
	public void showUserDetail(String userId, String userType) {
		maskBtn.setVisibility(View.VISIBLE);
		GetUserDetailByUserIdTask task = new GetUserDetailByUserIdTask();
		if (SymeZaUtil.stringToInt(userType) == 2) {
			driverDetailController.setVisibility(View.VISIBLE);
			driverDetailController.getProgressBar()
					.setVisibility(View.VISIBLE);
		} else {
			riderDetailController.setVisibility(View.VISIBLE);
			riderDetailController.getProgressBar().setVisibility(View.VISIBLE);
		}
		closeBtn.setVisibility(View.VISIBLE);
		task.setDriverDetailController(driverDetailController);
		task.setRiderDetailController(riderDetailController);
		task.execute(userId, userType);
	}

	/**
	 * An empty user id or phone returns before the gate is touched, so it cannot block later
	 * calls.
	 */
	public void addCall(String userId, String phone) {
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phone))
			return;

		if (SymeZaUtil.isDebug) {
			Log.e("Normal carpool controller add call", "user id : " + userId
					+ ", phone : " + phone);
		}

		// Saves the phone only when the request is accepted, so a blocked second call keeps the
		// first number for callToPerson.
		if (addCallDataReturned) {
			addCallDataReturned = false;
			progressBar.setVisibility(View.VISIBLE);
			currentPhoneNumber = phone;
			OfflineCarpoolNormalCarpoolAddCallTask task = new OfflineCarpoolNormalCarpoolAddCallTask();
			task.setNormalCarpoolController(this);
			task.execute(userId);
		}
	}

	/**
	 * Shows a warning dialog with the request-timeout text and a Close button that cancels it.
	 */
	public void showTimeOutDiv() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.warning);
		alertDialogBuilder.setMessage(getResources().getString(
				R.string.request_timeout_string));
		alertDialogBuilder.setPositiveButton(R.string.Close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Dials currentPhoneNumber, as stored by addCall, with ACTION_CALL. The activity is started
	 * from the main controller's content with request code 12. Any exception is swallowed, so a
	 * failure leaves no trace.
	 */
	public void callToPerson(String phone) {
		try {
			Intent i = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + currentPhoneNumber));
			offlineCarpoolMainController.getContent().startActivityForResult(i,
					12);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the stored fields, so a view replaced through a
		// setter must be the same instance that was registered in onCreate.
		if (v instanceof Button) {
			Button b = (Button) v;
			if (b == gotoWorkBtn) {
				// Coming from back home (currentType 1): selectGotoWorkButton sends page 1 and
				// closes the gate, so the sendGotoWorkRequest(1) below is dropped. On the same
				// tab, only that second call runs, refreshing page 1 if no request is pending.
				if (currentType > 0) {
					selectGotoWorkButton();
				}
				currentType = GOTO_WORK_TYPE;

				sendGotoWorkRequest(1);
			} else if (b == backHomeBtn) {
				// Mirrors the go-to-work branch: from currentType 0, selectBackHomeButton sends
				// page 1 and the following call is gated out.
				if (currentType < BACK_HOME_TYPE) {
					selectBackHomeButton();
				}
				currentType = BACK_HOME_TYPE;
				sendBackHomeRequest(1);

			} else if (b == closeBtn) {
				maskBtn.setVisibility(View.INVISIBLE);
				riderDetailController.setVisibility(View.INVISIBLE);
				driverDetailController.setVisibility(View.INVISIBLE);
				closeBtn.setVisibility(View.INVISIBLE);
			} else if (b == backBtn) {
				finish();
			}
		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			if (ib == infoBtn) {
				// When hiding info, the mask stays up if a detail panel still needs it as a
				// backdrop.
				if (infoController.getVisibility() == View.VISIBLE) {
					if (riderDetailController.getVisibility() != View.VISIBLE
							&& driverDetailController.getVisibility() != View.VISIBLE) {
						maskBtn.setVisibility(View.INVISIBLE);
					}
					infoController.setVisibility(View.INVISIBLE);
				} else {
					maskBtn.setVisibility(View.VISIBLE);
					infoController.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press feedback: the background alpha is 150 on ACTION_DOWN and 250 for any other action,
		// including move and cancel.
		int action = event.getAction();
		if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			if (action == MotionEvent.ACTION_DOWN) {
				ib.getBackground().setAlpha(150);
			} else {
				ib.getBackground().setAlpha(250);
			}
			ib.invalidate();
		} else if (v instanceof Button) {
			Button b = (Button) v;
			if (action == MotionEvent.ACTION_DOWN) {
				b.getBackground().setAlpha(150);
			} else {
				b.getBackground().setAlpha(250);
			}
			b.invalidate();
		}
		// Returning false leaves the event unconsumed, so normal click handling still runs.
		return false;
	}

	/**
	 * listview item click call back method, will start OfflineCarpoolShowHomeOfficeOnMapActivity
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// A null list or a position at or past its size returns before an Intent exists, so
		// nothing is started.
		if (currentType == GOTO_WORK_TYPE) {
			if (null == gotoWorkList)
				return;
			int count = gotoWorkList.size();
			if (position >= count)
				return;
			NormalCarpoolModel normalCarpoolModel = gotoWorkList.get(position);
			if (null != normalCarpoolModel) {
				// A signType of 1 selects the rider title format, with passengers, price and
				// currency. Any other value selects the driver format, with empty seats.
				int signType = SymeZaUtil.stringToInt(normalCarpoolModel
						.getSignType());

				// intent will be used to start activity
				intent = new Intent();
				intent.setClass(
						offlineCarpoolMainController.getContent(),
						com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolShowHomeOfficeOnMapActivity.class);
				intent.putExtra(FROM_LATITUDE,
						normalCarpoolModel.getHomeLatitude());
				intent.putExtra(FROM_LONGITUDE,
						normalCarpoolModel.getHomeLongitude());
				intent.putExtra(GOTO_LATITUDE,
						normalCarpoolModel.getOfficeLatitude());
				intent.putExtra(GOTO_LONGITUDE,
						normalCarpoolModel.getOfficeLongitude());
				intent.putExtra(MAP_TYPE, GOTO_WORK_TYPE);
				// If building the text throws, the error is only logged. The Intent still starts,
				// carrying coordinates and MAP_TYPE but no title or address extras.
				try {
					String[] currencies = getResources().getStringArray(
							R.array.currency_array);
					// define the title value for the gotoWork type
					String titleValue = null;
					if (1 == signType) {
						// define string format for rider signType
						titleValue = String
								.format(getResources()
										.getString(
												R.string.offline_carpool_normal_carpool_format_gotowork_rider),
										normalCarpoolModel.getFirstName(),
										normalCarpoolModel.getLastName(),
										SymeZaUtil
												.distanceToKMOrMile(normalCarpoolModel
														.getDistance()),
										getResources().getString(
												SymeZaUtil.mileOrKm()),
										normalCarpoolModel.getLeaveTime(),
										normalCarpoolModel.getPassengers(),
										normalCarpoolModel.getIntentionPrice(),
										currencies[SymeZaUtil
												.currencyValueFromString(
														normalCarpoolModel
																.getCurrency(),
														currencies.length)]);
					} else {
						// define string format for driver signType
						titleValue = String
								.format(getResources()
										.getString(
												R.string.offline_carpool_normal_carpool_format_gotowork_driver),
										normalCarpoolModel.getFirstName(),
										normalCarpoolModel.getLastName(),
										SymeZaUtil
												.distanceToKMOrMile(normalCarpoolModel
														.getDistance()),
										getResources().getString(
												SymeZaUtil.mileOrKm()),
										normalCarpoolModel.getLeaveTime(),
										normalCarpoolModel.getEmptySeats());
					}
					// define the from value for the gotoWork type
					String fromValue = getResources()
							.getString(
									R.string.offline_carpool_normal_carpool_format_from,
									normalCarpoolModel.getFromAddress());
					// define the goto value for the gotoWork type
					String toValue = getResources()
							.getString(
									R.string.offline_carpool_normal_carpool_format_to,
									normalCarpoolModel.getToAddress());

					intent.putExtra(FROM_VALUE, fromValue);
					intent.putExtra(FROM_STRING,
							normalCarpoolModel.getFromAddress());
					intent.putExtra(TO_STRING, normalCarpoolModel.getToAddress());
					intent.putExtra(GOTO_VALUE, toValue);
					intent.putExtra(TITLE_VALUE, titleValue);
				} catch (Exception e) {
					Log.e(TAG, "start activity error ", e);
				}
			}
		} else if (currentType == BACK_HOME_TYPE) {
			if (null == backHomeList)
				return;
			int count = backHomeList.size();
			if (position >= count)
				return;
			NormalCarpoolModel normalCarpoolModel = backHomeList.get(position);
			if (null != normalCarpoolModel) {
				int signType = SymeZaUtil.stringToInt(normalCarpoolModel
						.getSignType());
				intent = new Intent();
				intent.setClass(
						offlineCarpoolMainController.getContent(),
						com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolShowHomeOfficeOnMapActivity.class);
				intent.putExtra(FROM_LATITUDE,
						normalCarpoolModel.getHomeLatitude());
				intent.putExtra(FROM_LONGITUDE,
						normalCarpoolModel.getHomeLongitude());
				intent.putExtra(GOTO_LATITUDE,
						normalCarpoolModel.getOfficeLatitude());
				intent.putExtra(GOTO_LONGITUDE,
						normalCarpoolModel.getOfficeLongitude());
				// Coordinates keep the same home-to-office keys as in the other branch; MAP_TYPE
				// alone tells the map which way the trip runs.
				intent.putExtra(MAP_TYPE, BACK_HOME_TYPE);
				try {
					String[] currencies = getResources().getStringArray(
							R.array.currency_array);
					// define the title value for the backHome type
					String titleValue = null;
					if (1 == signType) {
						// define string format for rider signType
						titleValue = String
								.format(getResources()
										.getString(
												R.string.offline_carpool_normal_carpool_format_backhome_rider),
										normalCarpoolModel.getFirstName(),
										normalCarpoolModel.getLastName(),
										SymeZaUtil
												.distanceToKMOrMile(normalCarpoolModel
														.getDistance()),
										getResources().getString(
												SymeZaUtil.mileOrKm()),
										normalCarpoolModel.getLeaveTime(),
										normalCarpoolModel.getPassengers(),
										normalCarpoolModel.getIntentionPrice(),
										currencies[SymeZaUtil
												.currencyValueFromString(
														normalCarpoolModel
																.getCurrency(),
														currencies.length)]);
					} else {
						// define string format for driver signType
						titleValue = String
								.format(getResources()
										.getString(
												R.string.offline_carpool_normal_carpool_format_backhome_driver),
										normalCarpoolModel.getFirstName(),
										normalCarpoolModel.getLastName(),
										SymeZaUtil
												.distanceToKMOrMile(normalCarpoolModel
														.getDistance()),
										getResources().getString(
												SymeZaUtil.mileOrKm()),
										normalCarpoolModel.getLeaveTime(),
										normalCarpoolModel.getEmptySeats());
					}
					// define the from value for the backHome type
					String fromValue = getResources()
							.getString(
									R.string.offline_carpool_normal_carpool_format_from,
									normalCarpoolModel.getFromAddress());
					// define the goto value for the backHome type
					String toValue = getResources()
							.getString(
									R.string.offline_carpool_normal_carpool_format_to,
									normalCarpoolModel.getToAddress());

					intent.putExtra(FROM_VALUE, fromValue);
					intent.putExtra(GOTO_VALUE, toValue);
					intent.putExtra(FROM_STRING,
							normalCarpoolModel.getFromAddress());
					intent.putExtra(TO_STRING, normalCarpoolModel.getToAddress());
					intent.putExtra(TITLE_VALUE, titleValue);
				} catch (Exception e) {
					Log.e(TAG, "start activity error ", e);
				}
			}
		}
		// The Intent is started from the main controller's content, so that controller must be set
		// before any row is clicked.
		if (null != intent)
			offlineCarpoolMainController.getContent().startActivity(intent);
	}

	public OfflineCarpoolMainController getOfflineCarpoolMainController() {
		return offlineCarpoolMainController;
	}

	/**
	 * Must be set before onItemClick runs, since it dereferences this field without a null check.
	 */
	public void setOfflineCarpoolMainController(
			OfflineCarpoolMainController offlineCarpoolMainController) {
		this.offlineCarpoolMainController = offlineCarpoolMainController;
	}

	public Button getGotoWorkBtn() {
		return gotoWorkBtn;
	}

	public void setGotoWorkBtn(Button gotoWorkBtn) {
		this.gotoWorkBtn = gotoWorkBtn;
	}

	public Button getBackHomeBtn() {
		return backHomeBtn;
	}

	public void setBackHomeBtn(Button backHomeBtn) {
		this.backHomeBtn = backHomeBtn;
	}

	public Button getMaskBtn() {
		return maskBtn;
	}

	public void setMaskBtn(Button maskBtn) {
		this.maskBtn = maskBtn;
	}

	public Button getBackBtn() {
		return backBtn;
	}

	public void setBackBtn(Button backBtn) {
		this.backBtn = backBtn;
	}

	public ImageButton getInfoBtn() {
		return infoBtn;
	}

	public void setInfoBtn(ImageButton infoBtn) {
		this.infoBtn = infoBtn;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public Button getCloseBtn() {
		return closeBtn;
	}

	public void setCloseBtn(Button closeBtn) {
		this.closeBtn = closeBtn;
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

	public boolean isGotoWorkDataReturned() {
		return gotoWorkDataReturned;
	}

	/**
	 * In the shown code, this setter is the only way to reopen the gate that sendGotoWorkRequest
	 * closes.
	 */
	public void setGotoWorkDataReturned(boolean gotoWorkDataReturned) {
		this.gotoWorkDataReturned = gotoWorkDataReturned;
	}

	public boolean isBackHomeDataReturned() {
		return backHomeDataReturned;
	}

	/**
	 * Reopens the back-home gate that sendBackHomeRequest closes; until then, back-home taps start
	 * no task.
	 */
	public void setBackHomeDataReturned(boolean backHomeDataReturned) {
		this.backHomeDataReturned = backHomeDataReturned;
	}

	public List<NormalCarpoolModel> getGotoWorkList() {
		return gotoWorkList;
	}

	/**
	 * onItemClick reads this list by row position, so it should hold the rows the list view shows
	 * for this tab.
	 */
	public void setGotoWorkList(List<NormalCarpoolModel> gotoWorkList) {
		this.gotoWorkList = gotoWorkList;
	}

	public List<NormalCarpoolModel> getBackHomeList() {
		return backHomeList;
	}

	/**
	 * Back-home counterpart of setGotoWorkList, read when currentType is BACK_HOME_TYPE.
	 */
	public void setBackHomeList(List<NormalCarpoolModel> backHomeList) {
		this.backHomeList = backHomeList;
	}

	public int getCurrentType() {
		return currentType;
	}

	/**
	 * Changing this directly changes which list onItemClick uses and which onClick branch runs the
	 * select method.
	 */
	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}

	public int getMaxGotoWorkPage() {
		return maxGotoWorkPage;
	}

	public void setMaxGotoWorkPage(int maxGotoWorkPage) {
		this.maxGotoWorkPage = maxGotoWorkPage;
	}

	public int getMaxBackHomePage() {
		return maxBackHomePage;
	}

	public void setMaxBackHomePage(int maxBackHomePage) {
		this.maxBackHomePage = maxBackHomePage;
	}

	public int getCurrentGotoWorkPage() {
		return currentGotoWorkPage;
	}

	public void setCurrentGotoWorkPage(int currentGotoWorkPage) {
		this.currentGotoWorkPage = currentGotoWorkPage;
	}

	public int getCurrentBackHomePage() {
		return currentBackHomePage;
	}

	public void setCurrentBackHomePage(int currentBackHomePage) {
		this.currentBackHomePage = currentBackHomePage;
	}

	public Bitmap getLeftYellowBm() {
		return leftYellowBm;
	}

	/**
	 * The select methods read the bitmap fields when they run, including the one run from
	 * onCreate.
	 */
	public void setLeftYellowBm(Bitmap leftYellowBm) {
		this.leftYellowBm = leftYellowBm;
	}

	public Bitmap getRightGreenBm() {
		return rightGreenBm;
	}

	public void setRightGreenBm(Bitmap rightGreenBm) {
		this.rightGreenBm = rightGreenBm;
	}

	public Bitmap getLeftGreenBm() {
		return leftGreenBm;
	}

	public void setLeftGreenBm(Bitmap leftGreenBm) {
		this.leftGreenBm = leftGreenBm;
	}

	public Bitmap getRightYellowBm() {
		return rightYellowBm;
	}

	public void setRightYellowBm(Bitmap rightYellowBm) {
		this.rightYellowBm = rightYellowBm;
	}

	public OfflineCarpoolNormalCarpoolListAdapter getListAdaper() {
		return listAdaper;
	}

	public void setListAdaper(OfflineCarpoolNormalCarpoolListAdapter listAdaper) {
		this.listAdaper = listAdaper;
	}

	public String getCurrentPhoneNumber() {
		return currentPhoneNumber;
	}

	/**
	 * Overwrites the number callToPerson will dial, bypassing the addCall gate.
	 */
	public void setCurrentPhoneNumber(String currentPhoneNumber) {
		this.currentPhoneNumber = currentPhoneNumber;
	}

	public boolean isAddCallDataReturned() {
		return addCallDataReturned;
	}

	/**
	 * Passing true lets the next addCall start a new task; while false, addCall returns without
	 * action after its empty-input check.
	 */
	public void setAddCallDataReturned(boolean addCallDataReturned) {
		this.addCallDataReturned = addCallDataReturned;
	}
}
