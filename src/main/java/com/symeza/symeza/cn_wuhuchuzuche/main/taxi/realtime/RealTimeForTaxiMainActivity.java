/*
 * Runs the real-time taxi driver home screen. On each resume with a logged-in user it requests
 * home info with RealTimeDriverGetHomeInfoTask, and requestFinished parses the XML reply into
 * response-rate, count, revenue, dispatch checkbox, disable-mask and event/order views. Toggling
 * the dispatch checkbox posts the new state; a failed post flips the box back through
 * resetDispatchStatus, and the mIsReset and isfirstin flags keep programmatic changes from being
 * sent. SocketEventReceiver reacts to broadcasts by updating the event count and the button
 * layout. Logoff clears stored user data, stops the socket service and returns to the login
 * screen.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.MKSearch;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseUpdateLocationMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.base.LogOffTask;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapSearchListener;
import com.symeza.symeza.cn_wuhuchuzuche.base.VersionControlService;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.login.LoginActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreHistoryListActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.RealTimeDriverGetHomeInfoTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.TaxiMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.TaxiMainHaseventActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.EventAddMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.EventListviewActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class RealTimeForTaxiMainActivity extends BaseUpdateLocationMapActivity implements HttpRequestDelegate, View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * These values are sent as isAcceptDeliveryTask, and the home-info reply's
     * isAcceptDeliveryTask text is compared against AGREE_DISPATCH to set the checkbox.
     */
    public static final String AGREE_DISPATCH = "1";
    public static final String NOT_AGREE_DISPATCH = "0";
	
    private Button riderOnBtn, agreeDispatchBtn;
    private CheckBox agreeDispatchCheckBox;
    /**
     * Holds the checkbox state read when the dispatch request is built in
     * sendSettingDispatchRequest.
     */
    private boolean checkBoxStatus;
    private TextView callResTipView, callResPercentView, todayResCountView,todayRefusedCountView;
    private TextView mLostOrder;
    private TextView mMoneyToday;
    private TextView mMoneyMonth;
    private SymeZaDaoHelper daoHelper;
    private SocketEventReceiver mSocketEventReceiver;
    /**
     * Broadcast action that SocketEventReceiver handles by adding one to the event counter.
     */
    public static final String NEW_EVENT = "com.symeza.symeza.cn_wuhuchuzuche.new_event";
    /**
     * Static, so it outlives this activity instance; onResume shows the mask button again while it
     * is true, even before new home info arrives.
     */
    private static boolean isDisabledByServer = false;
    private Button mMaskBtn;
    private MKSearch mMKSearch;
	private SelectPlaceByMoveMapSearchListener mSelectPlaceByMoveMapSearchListener;
    private Button addeventbtn,eventbtn,historybtn,outoffworkbtn,orderbtn;
    private RelativeLayout eventlayout,orderlayout;
    private TextView eventnumber,ordernumber;
    /**
     * Set from the server's events tag and then increased by one for each NEW_EVENT broadcast, for
     * example 3 from the server and two broadcasts show 5.
     */
    private int mEventCount;
    private ImageView dontacceptimg;
    private TextView maintiptext;
    
    /**
     * Starts at 1 so the first checkbox change is swallowed in onCheckedChanged; it drops to 0
     * there or when home info sets the dispatch state.
     */
    private int isfirstin = 1;
    /**
     * Set to true in onResume each time the balance alert is shown.
     */
    public boolean isPopedAccountBalanceNotEnough = false;

    @Override
	public void onClick(View view) {
		if (view instanceof Button) {
			Button button = (Button) view;
			if (button == agreeDispatchBtn) {
				// Flipping the checkbox fires onCheckedChanged, which sends the new dispatch state
				// unless a reset or the first change is being absorbed.
				boolean isCheck = agreeDispatchCheckBox.isChecked();
				agreeDispatchCheckBox.setChecked(!isCheck);
			} else if (button == riderOnBtn) {

				// For task type "1" the task status picks the screen: "0" on road, "5" rating, "2"
				// checkout, "1" task person; any other status opens nothing.
				if(!StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskStatus()) && !StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskType())){
					if("1".equals(SymeZaUtil.userModel.getV2TaskType())){
						if("0".equals(SymeZaUtil.userModel.getV2TaskStatus())){
							Intent onRoadIntent = new Intent(getApplicationContext(), RealTimeForTaxiOnRoadActivity.class);
							// CLEAR_TOP makes Android remove the activities above the target if it
							// is already in the task, instead of stacking a second copy.
							onRoadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							onRoadIntent.putExtra("","01");
							onRoadIntent.putExtra("has_model_string", false);
							this.startActivity(onRoadIntent);
						}else if("5".equals(SymeZaUtil.userModel.getV2TaskStatus())){
							Intent ratingIntent = new Intent(getApplicationContext(), RealTimeForTaxiRatingActivity.class);
							ratingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							ratingIntent.putExtra("", "5");
							ratingIntent.putExtra("has_model_string", false);
							this.startActivity(ratingIntent);
						}else if("2".equals(SymeZaUtil.userModel.getV2TaskStatus())){
							Intent checkOutIntent = new Intent(getApplicationContext(), RealTimeForTaxiCheckOutActivity.class);
							checkOutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							checkOutIntent.putExtra("has_model_string", false);
							this.startActivity(checkOutIntent);
						}else if("1".equals(SymeZaUtil.userModel.getV2TaskStatus())){
							Intent waitForRiderOffCarIntent = new Intent(getApplicationContext(), RealTimeForTaxiTaskPersonActivity.class);
							waitForRiderOffCarIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							waitForRiderOffCarIntent.putExtra("has_model_string", false);
							this.startActivity(waitForRiderOffCarIntent);
						}
					}
				}else if("2".equals(SymeZaUtil.userModel.getV2TaskType())){
					
				}

			} else if (button == mMaskBtn) {
				// The mask button is made visible only while isDisabledByServer is set, so tapping
				// it repeats the disabled notice.
				showDisabledByServerAlert();
			} else if (button == addeventbtn){
				Intent eventAddIntent = new Intent(getApplicationContext(), EventAddMainActivity.class);
				eventAddIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(eventAddIntent);
			} else if (button == eventbtn){
				// The event list's static type is set before the parent switches tabs, so the list
				// opens in type 0.
				EventListviewActivity.currenttype = 0;
				// This screen is hosted inside a parent activity; only the two parent types
				// checked here can switch tabs, and under other parents the tap does nothing.
				if (getParent() instanceof TaxiMainHaseventActivity) {
					TaxiMainHaseventActivity haseventParent = (TaxiMainHaseventActivity) getParent();
					haseventParent.setEventTab();
				}
			} else if (button == orderbtn){
				if (getParent() instanceof TaxiMainHaseventActivity) {
					TaxiMainHaseventActivity haseventParent = (TaxiMainHaseventActivity) getParent();
					haseventParent.setOrderTab();
				} else if (getParent() instanceof TaxiMainActivity) {
					TaxiMainActivity taxiMainParent = (TaxiMainActivity) getParent();
					taxiMainParent.setOrderTab();
				}
			} else if (button == historybtn){
				Intent historyIntent = new Intent(getApplicationContext(), MoreHistoryListActivity.class);
				historyIntent.putExtra("historytype", "realtimedriver");
				startActivity(historyIntent);
				
			} else if (button == outoffworkbtn){
				// Logoff runs only after the driver confirms; the reply arrives in requestFinished
				// under the LogOffTask event.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.remind);
				builder.setMessage(R.string.more_logout_confirm_title);
				builder.setPositiveButton(R.string.yes_button_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendlogoffRequest();
					}
				});
				builder.setNegativeButton(R.string.no_button_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();

			}

		}
	}
    
    /**
     * Set just before resetDispatchStatus flips the checkbox, so the onCheckedChanged call that
     * results sends nothing; onCheckedChanged clears it again.
     */
    private boolean mIsReset = false;

    /**
     * Created on the first resume with a user present, so the version check runs once per activity
     * instance.
     */
    private VersionControlService mVersionControlService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_driver_main_view);
		TextView headerItemTitle = (TextView) this.findViewById(R.id.header_item_title_text);
		headerItemTitle.setText(R.string.real_time_driver_main_title_text);
		riderOnBtn = (Button) this.findViewById(R.id.real_time_driver_main_have_rider_btn);
		riderOnBtn.setOnClickListener(this);
		riderOnBtn.setOnTouchListener(this);
		agreeDispatchBtn = (Button) this.findViewById(R.id.real_time_driver_main_whether_get_order_btn);
		agreeDispatchBtn.setOnClickListener(this);
		agreeDispatchCheckBox = (CheckBox) this.findViewById(R.id.real_time_driver_main_whether_get_order_checkbox);
		agreeDispatchCheckBox.setOnCheckedChangeListener(this);
		callResTipView = (TextView) this.findViewById(R.id.real_time_driver_main_called_responce_flag_text_view);
		callResPercentView = (TextView) this.findViewById(R.id.real_time_driver_main_called_responce_percent_value_text_view);
		todayResCountView = (TextView) this	.findViewById(R.id.real_time_driver_main_called_responce_today_value_view);
		todayRefusedCountView = (TextView) this.findViewById(R.id.real_time_driver_main_called_responce_today_refused_value_view);
		mLostOrder = (TextView) this.findViewById(R.id.real_time_driver_main_called_responce_today_lost_value_view);
		mMoneyMonth = (TextView) this.findViewById(R.id.real_time_driver_main_money_month_value);
		mMoneyToday = (TextView) this.findViewById(R.id.real_time_driver_main_money_today_value);
		// Cleared until the home-info reply fills them.
		callResTipView.setText("");
		callResPercentView.setText("");
		todayResCountView.setText("");
		todayRefusedCountView.setText("");
		mMaskBtn = (Button) this.findViewById(R.id.real_time_driver_main_mask_btn);
		mMaskBtn.setOnClickListener(this);
		// The search object is created once; its listener keeps a reference back to this activity
		// in mBaseMapActivity.
		if (mMKSearch == null) {
            mMKSearch = new MKSearch();
            mSelectPlaceByMoveMapSearchListener = new SelectPlaceByMoveMapSearchListener();
            mSelectPlaceByMoveMapSearchListener.mBaseMapActivity = this;
        }
        ((SymeZaApplication) getApplication()).getmBMapMager().start();
        mMKSearch.init(((SymeZaApplication) getApplication()).getmBMapMager(), mSelectPlaceByMoveMapSearchListener);
        
        addeventbtn = (Button) this.findViewById(R.id.header_item_right_btn);
        addeventbtn.setText(R.string.event_add_title);
        addeventbtn.setOnClickListener(this);
        eventbtn = (Button) this.findViewById(R.id.realtime_event_button);
        eventbtn.setOnClickListener(this);
        orderbtn = (Button) this.findViewById(R.id.realtime_order_button);
        orderbtn.setOnClickListener(this);
        eventnumber = (TextView) this.findViewById(R.id.realtime_event_number);
        ordernumber = (TextView) this.findViewById(R.id.realtime_order_number);
        eventlayout = (RelativeLayout) this.findViewById(R.id.realtime_event_layout);
        orderlayout = (RelativeLayout) this.findViewById(R.id.realtime_order_layout);
        // The event area and add button stay hidden when there is no user model or its isShowEvent
        // value is the string "false".
        if(SymeZaUtil.userModel==null||"false".equals(SymeZaUtil.userModel.getIsShowEvent())){
        	eventlayout.setVisibility(View.GONE);
        	addeventbtn.setVisibility(View.INVISIBLE);
        }
        historybtn = (Button) this.findViewById(R.id.real_time_history_button);
        historybtn.setOnClickListener(this);
        outoffworkbtn = (Button) this.findViewById(R.id.realtime_offline_button);
        outoffworkbtn.setOnClickListener(this);
        
        dontacceptimg = (ImageView) this.findViewById(R.id.realtime_dont_accept_image);
        
        maintiptext = (TextView) this.findViewById(R.id.realtime_for_taxi_tip);
        
        // Registered with Content.SOCKET_EVENT_PERMISSION, so Android delivers only broadcasts
        // from senders holding that permission; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NEW_EVENT);
        intentFilter.addAction("com.symeza.symeza.cn_wuhuchuzuche.v2_task_canceled");
        mSocketEventReceiver = new SocketEventReceiver();
        registerReceiver(mSocketEventReceiver, intentFilter, Content.SOCKET_EVENT_PERMISSION, null);

	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSocketEventReceiver != null) {
            unregisterReceiver(mSocketEventReceiver);
        }
    }
	
	private void hiddenOrderStatusBar(){
		agreeDispatchCheckBox .setVisibility(View.GONE);
        agreeDispatchBtn.setVisibility(View.GONE);
	}

	private void showOrderStatusBar(){
		agreeDispatchCheckBox .setVisibility(View.VISIBLE);
        agreeDispatchBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Task type "2" shows the dispatch toggle and hides the rider button, and type "1" does the
	 * reverse. Any other value, null or empty included, is handled like "2". Nothing changes when
	 * there is no user model.
	 */
	private void changeBtnLabel(){
		if(SymeZaUtil.userModel!=null){
			if("2".equals(SymeZaUtil.userModel.getV2TaskType())){
				showOrderStatusBar();
				riderOnBtn.setVisibility(View.GONE);
			}else if("1".equals(SymeZaUtil.userModel.getV2TaskType())){
				hiddenOrderStatusBar();
				riderOnBtn.setVisibility(View.VISIBLE);
			}else{
				riderOnBtn.setVisibility(View.GONE);
				showOrderStatusBar();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, which records the pause time and calls startUpdateLocationForTaxi,
		// while startUpdateLocation runs only while this screen is resumed.
		stopUpdateLocationForTaxi();
		
		// Without a login the screen hands off to startSymeZa and skips every data request below.
		if (!SymeZaUtil.isLogined()) {
			startSymeZa();
		} else {
			if (isDisabledByServer) {
				mMaskBtn.setVisibility(View.VISIBLE);
			}
			((SymeZaApplication) getApplication()).getmBMapMager().start();
			startService(new Intent(getApplicationContext(), GPSService.class));
			if (SymeZaUtil.isDebug) Log.i(TAG, "onresume. should change btn t/itle");
			if (SymeZaUtil.userModel != null) {
				changeBtnLabel();

				getDriverHomeInfo();
				startUpdateLocation();

				if (mVersionControlService == null) {
					mVersionControlService = new VersionControlService();
					mVersionControlService.activity = this;
					mVersionControlService.checkVersion();
				}

				// The check is inclusive, so a balance of 5.0 shows the alert and 5.01 does not;
				// it is shown again on every resume.
				if (SymeZaUtil.userModel.getAccountBalance() <= 5.0) {
                    isPopedAccountBalanceNotEnough = true;
                    showAlertWithMessage(R.string.real_time_for_taxi_main_money_not_enough);
                }
			}
			
			// Any non-empty task type hides the off-duty button so the driver cannot log off
			// mid-task.
			if(!StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskType())){
				outoffworkbtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (SymeZaUtil.isDebug) Log.e(TAG, "onPause");

		if (daoHelper != null) {
			// The DAO helper is created only by logoff handling, so here it is closed only if
			// logoff already ran.
			daoHelper.close();
		}
		// Stores the pause time in epoch milliseconds in shared static state.
		SymeZaUtil.last_update_taxi_time = new Date().getTime();
		stopUpdateLocation();
		startUpdateLocationForTaxi();
	}

	private void sendlogoffRequest(){
		showProgressDialogWithMessage(R.string.remind, R.string.more_logouting);
		String tmpUrl = "/signOut.do";
		String url = SymeZaUtil.getFullUrl(tmpUrl);
		Map<String, String> params = new HashMap<String, String>();
		// Only the session key is sent; requestFinished does the local cleanup once the LogOffTask
		// event comes back.
		params.put("key", SymeZaUtil.userModel.getKey());
		LogOffTask task = new LogOffTask(url, params, "LogOffTask", false);
		task.delegate = this;
		task.execute("");
	}
	
	private void showDisabledByServerAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.real_time_driver_disabled_by_server);
		builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Changes made by resetDispatchStatus() and the first change are not sent to the server
		if (!mIsReset) {
			
			if(isfirstin == 1){
				isfirstin = 0;
			}else{
				sendSettingDispatchRequest();
			}
		}
		mIsReset = false;
	}
@Override
public void setMyAddressFromSearchListener(String address_line) {
	super.setMyAddressFromSearchListener(address_line);
}
	public void getDriverHomeInfo() {
		// The progress dialog opened here is closed in requestFinished or requestFail, which both
		// call hiddenProgressDialog first.
		showProgressDialogWithMessage(R.string.waitting,R.string.real_time_driver_main_get_info_text);
		String tmpUrl = "/mobileapp/showDeliveryTaskHome.do";
		String url = SymeZaUtil.getFullUrl(tmpUrl);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		RealTimeDriverGetHomeInfoTask task = new RealTimeDriverGetHomeInfoTask(url, params,
						"RealTimeDriverGetHomeInfoTask",
						false);
		task.delegate = this;
		task.execute("");
	}

	private void sendSettingDispatchRequest() {
		showProgressDialogWithMessage(R.string.waitting,R.string.real_time_taxi_update_dispatch_status);
		// The request carries the box's state after the change, so a tap from unchecked to checked
		// sends AGREE_DISPATCH.
		checkBoxStatus = agreeDispatchCheckBox.isChecked();
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "checkbox status : " + (checkBoxStatus ? "true" : "false"));

		String tmpUrl = "/mobileapp/changeAcceptDeliveryTaskStatus.do";
		String url = SymeZaUtil.getFullUrl(tmpUrl);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		params.put("isAcceptDeliveryTask", checkBoxStatus ? AGREE_DISPATCH
				: NOT_AGREE_DISPATCH);
		RealTimeForTaxiSetDispatchStatusTask task = new RealTimeForTaxiSetDispatchStatusTask(
				url,
				params,
				"RealTimeForTaxiSetDispatchStatusTask",
				false);
		task.delegate = this;
		task.execute("");
	}

	@Override
	public void requestFinished(String event, String result) {
		// Runs for every event, so each progress dialog opened by this screen is closed by
		// whichever reply comes back.
		hiddenProgressDialog();

		if ("RealTimeDriverGetHomeInfoTask".equals(event)) {
			if (StringUtil.isEmpty(result)) {
				showTimeoutOrSystemError();
			} else if (result.indexOf("Info") > 0) {
				XmlPullParser parser = Xml.newPullParser();
				try {
					parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					boolean needBreak = false;
					// Walks every parser event up to the end of the document; only START_TAG
					// events are acted on, matched by tag name.
					for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT && !needBreak; eventType = parser.next()) {
						String name = parser.getName();
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if ("acceptDeliveryTaskRate".equals(name)) {
								// nextText reads the element's text and leaves the parser on its
								// end tag, so the loop carries on with the next element.
								String rateStr = parser.nextText();
								if (StringUtil.isEmpty(rateStr))
									rateStr = "0";
								double rate = SymeZaUtil.stringToDouble(rateStr);
								// The rate is a fraction and the cast truncates: "0.876" gives
								// 87.6, then 87, shown as "87%" with the 80 tier; "1.2" gives 120,
								// which is clamped to 100.
								int rateInt = (int) (rate * 100);
								if (rateInt > 100)
									rateInt = 100;
								String rateDisplay = String.format("%d", rateInt) + "%";

								callResPercentView.setText(rateDisplay);

								// Tiers are 100, 90 to 99, 80 to 89 and 50 to 79; anything lower,
								// negatives included, gets the _0 text.
								if (rateInt == 100)
									callResTipView.setText(R.string.real_time_taxi_order_100);
								else if (rateInt >= 90 && rateInt < 100)
									callResTipView.setText(R.string.real_time_taxi_order_90);
								else if (rateInt >= 80 && rateInt < 90)
									callResTipView.setText(R.string.real_time_taxi_order_80);
								else if (rateInt >= 50 && rateInt < 80)
									callResTipView.setText(R.string.real_time_taxi_order_50);
								else
									callResTipView.setText(R.string.real_time_taxi_order_0);

							} else if ("acceptTaskTimes".equals(name)) {
								String countStr = parser.nextText();
								if (StringUtil.isEmpty(countStr))
									countStr = "0";
								todayResCountView.setText(countStr);
							} else if ("denyTaskTimes".equals(name)) {
								String countStr = parser.nextText();
								if (StringUtil.isEmpty(countStr))
									countStr = "0";
								todayRefusedCountView.setText(countStr);
							} else if ("isAcceptDeliveryTask".equals(name)) {
								String statusStr = parser.nextText();
								if (StringUtil.isEmpty(statusStr)) {
									statusStr = "0";
								}
								// Cleared so this change is not taken for a reset. On a later load
								// isfirstin is already 0, so if the server value differs from the
								// box, setChecked fires onCheckedChanged and a request with the
								// server's value is sent.
								mIsReset = false;
								if (AGREE_DISPATCH.equals(statusStr)) {
									agreeDispatchCheckBox.setChecked(true);
									dontacceptimg.setVisibility(View.INVISIBLE);
									maintiptext.setVisibility(View.VISIBLE);
									// Either status clears isfirstin here. The next driver
									// toggle is then sent, even when setChecked fired no event
									// because the box was already in that state.
									isfirstin = 0;
								} else {
									agreeDispatchCheckBox.setChecked(false);
									dontacceptimg.setVisibility(View.VISIBLE);
									maintiptext.setVisibility(View.INVISIBLE);
									isfirstin = 0;
								}
							} else if("onDutyStatus".equals(name)){
								
							} else if ("loseTaskTimes".equals(name)) {
								String statusStr = parser.nextText();
								if (StringUtil.isEmpty(statusStr)) {
									statusStr = "0";
								}
								mLostOrder.setText(statusStr);
							} else if ("monthRevenue".equals(name)) {
								String amount = parser.nextText();
								if (StringUtil.isEmpty(amount)) {
									amount = "0";
								}
								double amountValue = SymeZaUtil.stringToDouble(amount);
								// The cast truncates instead of rounding, so "123.78" shows as
								// "123.00" followed by the cn_yuan string.
								int amountInt = (int) amountValue;
								String amountStr = String.valueOf(amountInt);
								amountStr += ".00"+ getResources().getString(R.string.cn_yuan);
								mMoneyMonth.setText(amountStr);
							} else if ("todayRevenue".equals(name)) {
								String amount = parser.nextText();
								if (StringUtil.isEmpty(amount)) {
									amount = "0";
								}
								double amountValue = SymeZaUtil.stringToDouble(amount);
								int amountInt = (int)amountValue;
								String amountStr = String.valueOf(amountInt);
								amountStr += ".00"+getResources().getString(R.string.cn_yuan);
								mMoneyToday.setText(amountStr);
							} else if ("temporaryDisable".equals(name)) { 
								String statusStr = parser.nextText();
								if (StringUtil.isEmpty(statusStr)) {
									statusStr = "";
								}
								// Only the exact text "true" disables the driver; any other value,
								// empty included, clears the flag and hides the mask.
								if ("true".equals(statusStr)) {
									// Stored in the static flag so onResume shows the mask again
									// on later visits.
									isDisabledByServer = true;
									showDisabledByServerAlert();
									mMaskBtn.setVisibility(View.VISIBLE);
								} else {
									isDisabledByServer = false;
									mMaskBtn.setVisibility(View.GONE);
								}
							} else if ("events".equals(name)) { 
								String statusStr = parser.nextText();
								// An empty events tag leaves both the label and mEventCount as
								// they were.
								if (!StringUtil.isEmpty(statusStr)) {
									eventnumber.setText(statusStr);
									mEventCount = SymeZaUtil.stringToInt(statusStr);
								}
							} else if ("reserveTaxiNum".equals(name)) { 
								String statusStr = parser.nextText();
								if (!StringUtil.isEmpty(statusStr)) {
									ordernumber.setText(statusStr);
								}
							}
							break;
						}
					}
				} catch (Exception ex) {
					// A parse error only logs; views already updated from earlier tags keep their
					// new values.
					Log.e(TAG, "parse xml error : " + ex.getMessage());
				}
			} else {
				// A non-empty reply without "Info" after index 0 is treated as a server or timeout
				// error.
				showTimeoutOrSystemError();
			}
		} else if ("RealTimeForTaxiNormalRiderOnCarTasks".equals(event)) {
			parseRiderOnCarResult(result);
		} else if ("RealTimeForTaxiSetDispatchStatusTask"
				.equals(event)) {
			// The dispatch reply decides whether the checkbox keeps its new state or is flipped
			// back.
			parseStatusChangeResult(result);
		} else if (event.equals("LogOffTask")){
			// The helper is created on first use here and is then closed by later onPause calls.
			if (daoHelper == null) daoHelper = new SymeZaDaoHelper(getApplicationContext());
			
			// Every DAO cleanup call, the one reading user type and subtype included, must run
			// before userModel is set to null below.
			SymeZaUtil.userModel.setKey("");
	        daoHelper.logout();
	        daoHelper.deleteCallerInfo();
	        daoHelper.deleteTaskInfo(String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
	        
	        SymeZaUtil.userModel = null;
	        StaticUtil.HAOmodel = null;
	        // Writes "n" under isAutologin and the logout time in milliseconds; a failure to write
	        // is only logged and logoff continues.
	        SharedPreferences autoLoginShared = getApplicationContext().getSharedPreferences("autologin_shared_pre",Context.MODE_PRIVATE);
	        try{
	        	 SharedPreferences.Editor editor = autoLoginShared.edit();
	             editor.putString("isAutologin", "n");
	             editor.putString("lastlogouttime", String.valueOf(new Date().getTime()));
	             editor.commit();
	        }catch (Exception e){
	        	 Log.e(TAG, "save autologin shared preferences error : ", e);
	        }
	       
	        deleteFileUserModel();
	        
			// Marks the socket as logged out, disconnects the static socket if one exists, and
			// then stops CoreService.
			CoreService.isLogined = false;
			if(CoreService.socketStatic!=null) CoreService.socketStatic.disconnect();
			Intent mintent = new Intent(getApplicationContext(), CoreService.class);
		    stopService(mintent);
	        
	        Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Finishes this screen before opening login with CLEAR_TOP, so the driver screen is
			// not left in the back stack.
			finish();
			startActivity(intent);
		}
	}

	/**
	 * Success needs "global.success" after index 0. The icon and tip then follow the box's current
	 * state. An empty or other reply flips the box back through resetDispatchStatus.
	 */
	private void parseStatusChangeResult(String result) {
		if (StringUtil.isEmpty(result)) {
			showTimeoutOrSystemError();
			resetDispatchStatus();
		} else if (result.indexOf("global.success") > 0) {
			showMessage(R.string.real_time_taxi_update_dispatch_success, 0);
			boolean isCheck = agreeDispatchCheckBox.isChecked();
			if(isCheck==true){
				dontacceptimg.setVisibility(View.INVISIBLE);
				maintiptext.setVisibility(View.VISIBLE);
			}else{
				dontacceptimg.setVisibility(View.VISIBLE);
				maintiptext.setVisibility(View.INVISIBLE);
			}
		} else {
			showAlertWithMessage(R.string.real_time_taxi_update_dispatch_fail);
			resetDispatchStatus();
		}
	}

	@Override
	public void requestFail(String event) {
		// Every failed request shows the error, but only a failed dispatch change also reverts the
		// checkbox.
		hiddenProgressDialog();
		showTimeoutOrSystemError();

		if ("RealTimeForTaxiSetDispatchStatusTask"
				.equals(event)) {
			resetDispatchStatus();
		}
	}

	/**
	 * Sets mIsReset before flipping, so the onCheckedChanged that follows sends nothing and clears
	 * the flag. For example, a driver unchecks, the request fails, and the box is set back to
	 * checked without another request.
	 */
	private void resetDispatchStatus() {
		mIsReset = true;
		boolean isCheck = agreeDispatchCheckBox.isChecked();
		agreeDispatchCheckBox.setChecked(!isCheck);
	}

	/**
	 * Any of the three markers found after index 0 leads to startCheckOutActivity; an empty reply
	 * or one without them shows the error.
	 */
	private void parseRiderOnCarResult(String result) {
		if (StringUtil.isEmpty(result)) {
			showTimeoutOrSystemError();
		} else if (result.indexOf("global.duplicate.submission") > 0) {

			startCheckOutActivity();

		} else if (result.indexOf("<taskID") > 0) {

			startCheckOutActivity();
		} else if (result.indexOf("<RideTask>") > 0) {

			startCheckOutActivity();
		} else {
			showTimeoutOrSystemError();
		}
	}

	/**
	 * Only logs, and only in debug builds.
	 */
	private void startCheckOutActivity() {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "startCheckOutActivity(), should not goto this method");
	}

    /**
     * NEW_EVENT adds one to the event counter, for example 3 becomes 4. The task-canceled action
     * recomputes the buttons with changeBtnLabel and shows the off-duty button again only when the
     * task type is empty.
     */
    private class SocketEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (NEW_EVENT.equals(action)) {
                    mEventCount++;
                    eventnumber.setText(String.valueOf(mEventCount));
                }else if("com.symeza.symeza.cn_wuhuchuzuche.v2_task_canceled".equals(action)){
            		changeBtnLabel();
                	// Reads userModel directly, so it expects a logged-in user while the receiver
                	// is registered.
                	if(!StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskType())){
        				outoffworkbtn.setVisibility(View.INVISIBLE);
        			}else{
          				outoffworkbtn.setVisibility(View.VISIBLE);
          			}
                }
            }
        }
    }
}
