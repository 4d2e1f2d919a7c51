/*
 * Runs the ride map screen as a LinearLayout that inflates the ride layout, keeps every ride panel
 * and hands each one a reference back to itself. Two java.util.Timer loops poll the server through
 * AsyncTasks: nearby people every 6000 ms, and call status one check at a time. A "returned" flag
 * guards each loop, so a tick sends nothing while the previous request is open, and
 * shouldLoopRequest can hold a tick back. Marker focus changes, handled in onFocusChangeListener,
 * set the selected user, fill the user bar, place the map popups and request a driving route.
 * SymeZaUtil.userModel must exist before construction, and mapView and rideMapTouchDelegate must
 * be set before initMapView.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.FormPostRequest;
import com.symeza.symeza.cn_wuhuchuzuche.base.EmptyService;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPointActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPointResult;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.callbusy.OtherBusyController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.callbusy.SelfBusyController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.confirmstatus.DoubleCheckFailController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.confirmstatus.DoubleCheckWaitController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.confirmstatus.DriverDoubleCheckSuccessController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.confirmstatus.RiderDoubleCheckSuccessController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.rate.RateMainController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.requirement.CargoDriverRequirementController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.requirement.CargoRiderRequirementController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.requirement.GetDriverRequirementTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.requirement.GetRiderRequirementTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.requirement.PassengerDriverRequirementController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.requirement.PassengerRiderRequirementController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.CancelAcceptController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.CancelConfirmController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.CancelNotAcceptController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.CancelSuccessController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.CancelWaitController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.EmergencyController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.ForceCancelTaskController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.GetTaskStatusTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.OfflineWantCancelController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.RateSuccessController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.RideStartController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.StartConfirmController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.TaskCompleteConfirmController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.TaskCompleteController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.TaskMeterController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.TaskNotStartAnnotation;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.task.WantCancelTaskController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.wrongnumber.WrongNumberReportConfirmController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.wrongnumber.WrongNumberReportSuccessController;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RideController extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = RideController.class.getSimpleName();
    /**
     * Set only through setMapView. initMapView and every map move or popup update dereference it,
     * so it must be assigned first.
     */
    private MapView mapView;
    private UserInfoController userInfo;
    private ImageView buttomBarBackgroundPic;
    /**
     * arround persons
     */
    private TextView arroundPersonCount;
    private TextView driverArroundLabel;
    private TextView riderArroundLabel;
    private TextView measureDistance;
    private TextView measureDistanceLabel;
    private TextView nopersonTipLabel;
    /**
     * Call confirmation panel. callToPerson makes it visible only when a phone number for the
     * focused person is known.
     */
    private WhetherWantCall whetherWantCall;
    /**
     * Shared mask shown behind whichever modal panel is open, such as the requirement forms or the
     * call confirmation. It is hidden again when they close.
     */
    private ImageButton maskButton;
    private CallSendDivController callSendDivController;
    private CallReceieveDivController callReceieveDivController;
    private ImageButton allMaskButton;
    /**
     * Zoom level applied once in initMapView.
     */
    private int defaultMapSize = 15;
    /**
     * Idle limit for the taxi-driver case in shouldLoopRequest. Polling is skipped once this many
     * milliseconds pass since the last recorded app touch.
     */
    private static final long TAXI_MAX_IDLE_TIME = 60 * 1000;// 1 minutes
    /**
     * Delay in milliseconds before the rider-should-call countdown fires.
     */
    private static final int RIDER_SHOULD_CALL_ALERT_TIMER_DEPLAY = 30 * 1000;// 30 SECOND
    private Button selfBtn;
    private Button preBtn;
    private Button nextBtn;
    private NumberFormat numberFormat;
    private RiderDetailController riderDetail;
    private DriverDetailController driverDetail;
    private ImageButton userDetailMaskBtn;
    private RiderSecurityInfoController securityInfoController;
    private boolean hasPlaySoundForUserOn = false;

    /**
     * Created lazily by getGotoDriveingResult and then reused. clearRouteOverlay reads its
     * routeOverlay to wipe the drawn route.
     */
    private RideMKSearchListenerImpl mkSearchListenerImpl;
    /**
     * Lazily created Baidu search object. init is run again on every route request.
     */
    public MKSearch mySearch;

    private PassengerRiderRequirementController passengerRiderRequirement;
    private PassengerDriverRequirementController passengerDriverRequirement;
    private CargoDriverRequirementController cargoDriverRequirement;
    private CargoRiderRequirementController cargoRiderRequirement;
    private WrongNumberReportConfirmController wrongNumberReportConfirmController;
    private WrongNumberReportSuccessController wrongNumberReportSuccessController;
    private DoubleCheckFailController doubleCheckFailController;
    private DoubleCheckWaitController doubleCheckWaitController;
    private CalledConfirmController calledConfirmController;
    private CallerConfirmController callerConfirmController;
    private RiderDoubleCheckSuccessController riderDoubleCheckSuccessController;
    private DriverDoubleCheckSuccessController driverDoubleCheckSuccessController;
    private RideStartController rideStartController;
    private OtherBusyController otherBusyController;
    private SelfBusyController selfBusyController;

    private CancelNotAcceptController cancelNotAcceptController;
    private CancelSuccessController cancelSuccessController;
    private CancelWaitController cancelWaitController;
    private ForceCancelTaskController forceCancelTaskController;
    private StartConfirmController startConfirmController;
    private TaskCompleteController taskCompleteController;
    private TaskCompleteConfirmController taskCompleteConfirmController;
    private WantCancelTaskController wantCancelTaskController;
    private CancelAcceptController cancelAcceptController;
    private CancelConfirmController cancelConfirmController;
    private CanceledByServerController canceledByServerController;
    private OfflineWantCancelController offlineWantCancelController;
    private TaskMeterController taskMeterController;
    private RateSuccessController rateSuccessController;
    private EmergencyController emergencyController;
    private UserSwitchAlertController userSwitchAlertController;
    private RateMainController rateMainController;
    private RequestesStatusModul requestesStatusModel;

    /**
     * Guard for the nearby-person loop: a tick only starts GetArroundPersonTask while this is
     * true. startGetArroundPerson resets it to true.
     */
    private boolean isArroundPersonDataReturned = true;
    /**
     * Guard shared by checkHasCall and the call-status timer. It is set false when a request
     * starts and must be set back to true through setCalledFromOtherReturned before another
     * request goes out.
     */
    private boolean isCalledFromOtherReturned = true;
    /**
     * Replaced by a new Timer on each startGetArroundPerson, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer arroundPersonTimer = new Timer(false);
    private Timer callStatusTimer;
    /**
     * True while changeButtomTimer is toggling the no-person tip, so repeated zero counts do not
     * start a second timer.
     */
    private boolean changeButtomStarted;
    private Timer changeButtomTimer;
    private List<PersonItem> riderArray = new ArrayList<PersonItem>();
    private List<PersonItem> driverArray = new ArrayList<PersonItem>();
    private Content content;
    private Timer riderShouldCallTaxiTimer;

    /**
     * Marker overlay built in initMapView and null before that. nextPerson, prePerson, moveToSelf
     * and the focus listener all need initMapView to have run.
     */
    public RiderOverlay overlay;

    private Timer taskTimer;
    private TaskNotStartAnnotation taskNotStartAnnotation;
    /**
     * Popup for a focused person while no task ID is set. taskNotStartAnnotation is used instead
     * while a task is active.
     */
    private RideCallAnnotation callAnnotation;

    private List<PersonItem> personArray = new ArrayList<PersonItem>();

    /**
     * User ID of the focused person. It is empty when nothing or self is focused, and
     * sendCallRequest sends it as toUserID.
     */
    private String selectedUserId = "";
    private String selectedUserEmailAddress = "";
    /**
     * Call ID parsed from the addRideCall response; empty until a call has been created.
     */
    private String callId = "";
    private String taskTargetName = "";
    private String pressTaskStartUserId = "";
    private String pressTaskCompletedUserId = "";
    private String pressStart = "";
    private String pressComplete = "";
    private String callCancel = "";
    private String taskCarType = "";
    /**
     * Requirement ID sent with addRideCall. The focus listener fills it from the item only on the
     * user type 2 branch and clears it when focus is lost.
     */
    private String requirementId = "";
    private boolean isMaybeReceieveCall = false;

    /**
     * Guard for the task-status loop: a tick only starts GetTaskStatusTask while this is true.
     * This class changes it only through setGetTaskInfoDataReturned.
     */
    private boolean getTaskInfoDataReturned = true;

    private String taskTargetStatus = "";

    /**
     * Row index chosen in the filter dialog; 0 until the user picks one.
     */
    private int filterType = 0;

    private boolean friendsModelCalculated = false;
    /**
     * True between poolToMap and backToPool. While true, each nearby-person task is switched to
     * friend mode.
     */
    private boolean isFriendMode = false;

    private boolean shouldShowWaitController = true;

    /**
     * Phone number of the focused person. callToPerson opens the call confirmation only when it is
     * non-empty.
     */
    private String callNumber;

    /**
     * Touch listener handed to the map in initMapView, so it must be assigned before that call.
     */
    public RideMapTouchDelegate rideMapTouchDelegate;

    /**
     * True from startCheckCallStatus until stopCheckCallStatus. startGetCallAndArroundPersonData
     * restarts polling only when it is false.
     */
    private boolean isCalledStatusOn = false;

    /**
     * Counts nearby-person requests sent; hiddenAllController resets it.
     */
    private int getArroundPersonCount = 0;

    private int lastPersonCount = 0;

    private boolean isRiderShouldCallShowed = false;

    private Button gotoPanelBtn;
    private Button filterBtn;

    /**
     * Set in poolToMap to record whether a requirement form was open, so backToPool can reopen the
     * form instead of restarting polling.
     */
    private boolean requirementShow = false;

    public boolean hasTouchOnMapview;

    public boolean hasAutoFocused;

    private boolean isShowArroundPersonForMyPerson = false;

    public TextView savingNetworkFlowTextView;

    /**
     * Inflates ride_controller into this layout, looks up every child panel, gives each a
     * reference back to this controller and registers click and touch handlers on the five map
     * buttons. SymeZaUtil.userModel must already be set, because the filter label and setSelfInfo
     * read it here. The two map popups are created here but only attached to the map in
     * initMapView.
     */
    public RideController(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.ride_controller, this, true);
        userInfo = (UserInfoController) findViewById(R.id.ride_controller_user_info);
        buttomBarBackgroundPic = (ImageView) findViewById(R.id.ride_controller_buttom_bar_background_pic);
        arroundPersonCount = (TextView) findViewById(R.id.ride_controller_arround_person_count);
        driverArroundLabel = (TextView) findViewById(R.id.ride_controller_driver_arround_label);
        riderArroundLabel = (TextView) findViewById(R.id.ride_controller_rider_arround_label);
        measureDistance = (TextView) findViewById(R.id.ride_controller_measure_distance);
        measureDistanceLabel = (TextView) findViewById(R.id.ride_controller_measure_distance_label);
        nopersonTipLabel = (TextView) findViewById(R.id.ride_controller_noperson_tip_label);
        whetherWantCall = (WhetherWantCall) findViewById(R.id.ride_controller_whether_want_call);
        maskButton = (ImageButton) findViewById(R.id.ride_controller_mask_button);
        callSendDivController = (CallSendDivController) findViewById(R.id.ride_controller_call_send_div_controller);
        callReceieveDivController = (CallReceieveDivController) findViewById(R.id.ride_controller_call_receieve_div_controller);
        allMaskButton = (ImageButton) findViewById(R.id.ride_controller_all_mask_button);
        selfBtn = (Button) findViewById(R.id.ride_controller_self_btn);
        preBtn = (Button) findViewById(R.id.ride_controller_pre_btn);
        nextBtn = (Button) findViewById(R.id.ride_controller_next_btn);
        riderDetail = (RiderDetailController) findViewById(R.id.ride_controller_rider_detail);
        driverDetail = (DriverDetailController) findViewById(R.id.ride_controller_driver_detail);
        userDetailMaskBtn = (ImageButton) findViewById(R.id.ride_controller_user_detail_mask_btn);
        securityInfoController = (RiderSecurityInfoController) findViewById(R.id.ride_controller_security_info_controller);
        passengerRiderRequirement = (PassengerRiderRequirementController) findViewById(R.id.ride_controller_passenger_rider_requirement);
        passengerDriverRequirement = (PassengerDriverRequirementController) findViewById(R.id.ride_controller_passenger_driver_requirement);
        cargoDriverRequirement = (CargoDriverRequirementController) findViewById(R.id.ride_controller_cargo_driver_requirement);
        cargoRiderRequirement = (CargoRiderRequirementController) findViewById(R.id.ride_controller_cargo_rider_requirement);
        wrongNumberReportConfirmController = (WrongNumberReportConfirmController) findViewById(R.id.ride_controller_wrong_number_report_confirm_controller);
        wrongNumberReportSuccessController = (WrongNumberReportSuccessController) findViewById(R.id.ride_controller_wrong_number_report_success_controller);
        doubleCheckFailController = (DoubleCheckFailController) findViewById(R.id.ride_controller_double_check_fail_controller);
        doubleCheckWaitController = (DoubleCheckWaitController) findViewById(R.id.ride_controller_double_check_wait_controller);
        calledConfirmController = (CalledConfirmController) findViewById(R.id.ride_controller_called_confirm_controller);
        callerConfirmController = (CallerConfirmController) findViewById(R.id.ride_controller_caller_confirm_controller);
        riderDoubleCheckSuccessController = (RiderDoubleCheckSuccessController) findViewById(R.id.ride_controller_rider_double_check_success_controller);
        driverDoubleCheckSuccessController = (DriverDoubleCheckSuccessController) findViewById(R.id.ride_controller_driver_double_check_success_controller);
        rideStartController = (RideStartController) findViewById(R.id.ride_controller_ride_start_controller);
        otherBusyController = (OtherBusyController) findViewById(R.id.ride_controller_other_busy_controller);
        selfBusyController = (SelfBusyController) findViewById(R.id.ride_controller_self_busy_controller);
        cancelNotAcceptController = (CancelNotAcceptController) findViewById(R.id.ride_controller_cancel_not_accept_controller);
        cancelSuccessController = (CancelSuccessController) findViewById(R.id.ride_controller_cancel_success_controller);
        cancelWaitController = (CancelWaitController) findViewById(R.id.ride_controller_cancel_wait_controller);
        forceCancelTaskController = (ForceCancelTaskController) findViewById(R.id.ride_controller_force_cancel_task_controller);
        startConfirmController = (StartConfirmController) findViewById(R.id.ride_controller_start_confirm_controller);
        taskCompleteController = (TaskCompleteController) findViewById(R.id.ride_controller_task_complete_controller);
        taskCompleteConfirmController = (TaskCompleteConfirmController) findViewById(R.id.ride_controller_task_complete_confirm_controller);
        wantCancelTaskController = (WantCancelTaskController) findViewById(R.id.ride_controller_want_cancel_task_controller);
        cancelAcceptController = (CancelAcceptController) findViewById(R.id.ride_controller_cancel_accept_controller);
        cancelConfirmController = (CancelConfirmController) findViewById(R.id.ride_controller_cancel_confirm_controller);
        canceledByServerController = (CanceledByServerController) findViewById(R.id.ride_controller_canceled_by_server_controller);
        offlineWantCancelController = (OfflineWantCancelController) findViewById(R.id.ride_controller_offline_want_cancel_controller);
        taskMeterController = (TaskMeterController) findViewById(R.id.ride_controller_task_meter_controller);
        rateSuccessController = (RateSuccessController) findViewById(R.id.ride_controller_rate_success_controller);
        emergencyController = (EmergencyController) findViewById(R.id.ride_controller_emergency_controller);
        userSwitchAlertController = (UserSwitchAlertController) findViewById(R.id.ride_controller_user_switch_alert_controller);
        gotoPanelBtn = (Button) findViewById(R.id.ride_controller_goto_panel_btn);
        filterBtn = (Button) findViewById(R.id.ride_controller_filter_btn);
        savingNetworkFlowTextView = (TextView) findViewById(R.id.ride_controller_saving_network_flow_text_view);
        rateMainController = (RateMainController) findViewById(R.id.ride_controller_rate_main_controller);
        userInfo.setRideController(this);
        securityInfoController.setRideController(this);
        passengerRiderRequirement.setRideController(this);
        passengerDriverRequirement.setRideController(this);
        cargoDriverRequirement.setRideController(this);
        cargoRiderRequirement.setRideController(this);
        wrongNumberReportConfirmController.setRideController(this);
        wrongNumberReportSuccessController.setRideController(this);
        doubleCheckFailController.setRideController(this);
        doubleCheckWaitController.setRideController(this);
        calledConfirmController.setRideController(this);
        callerConfirmController.setRideController(this);
        riderDoubleCheckSuccessController.setRideController(this);
        driverDoubleCheckSuccessController.setRideController(this);
        rideStartController.setRideController(this);
        otherBusyController.setRideController(this);
        selfBusyController.setRideController(this);
        cancelNotAcceptController.setRideController(this);
        cancelSuccessController.setRideController(this);
        cancelWaitController.setRideController(this);
        forceCancelTaskController.setRideController(this);
        startConfirmController.setRideController(this);
        taskCompleteController.setRideController(this);
        taskCompleteConfirmController.setRideController(this);
        wantCancelTaskController.setRideController(this);
        cancelAcceptController.setRideController(this);
        cancelConfirmController.setRideController(this);
        offlineWantCancelController.setRideController(this);
        taskMeterController.setRideController(this);
        rateSuccessController.setRideController(this);
        emergencyController.setRideController(this);
        userSwitchAlertController.setRideController(this);
        rateMainController.setRideController(this);

        // set up moving button
        selfBtn.setOnClickListener(this);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        gotoPanelBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);

        // The same buttons also get onTouch, which dims a button while it is pressed. onTouch
        // returns false, so onClick still fires.
        gotoPanelBtn.setOnTouchListener(this);
        filterBtn.setOnTouchListener(this);
        selfBtn.setOnTouchListener(this);
        preBtn.setOnTouchListener(this);
        nextBtn.setOnTouchListener(this);
        // User type 2 gets the driver filter label; every other type gets the rider label.
        if (SymeZaUtil.userModel.getUserType() == 2) {
            filterBtn.setText(getResources().getString(R.string.ride_filter_for_driver_tip));
        } else {
            filterBtn.setText(getResources().getString(R.string.ride_filter_for_rider_tip));
        }


        canceledByServerController.setRideController(this);

        // Fills the user bar with this user's own data before anything is focused.
        setSelfInfo();

        callAnnotation = new RideCallAnnotation(context, attrs);
        callAnnotation.setRideController(this);

        taskNotStartAnnotation = new TaskNotStartAnnotation(context, attrs);
        taskNotStartAnnotation.setRideController(this);

        whetherWantCall.setVisibility(INVISIBLE);
        whetherWantCall.setRideController(this);

        callReceieveDivController.setVisibility(INVISIBLE);
        callSendDivController.setVisibility(INVISIBLE);

        callSendDivController.setRideController(this);
        callReceieveDivController.setRideController(this);

        // callId still holds its initial empty value here, so the back and call buttons are hidden
        // whenever the user model has no task ID.
        if (StringUtil.isEmpty(callId) && StringUtil.isEmpty(SymeZaUtil.userModel.getTaskID())) {
            userInfo.hiddenBackAndCallBtn();
        }

    }

    /**
     * Clears the drawn route by giving the route overlay an empty MKRoute and redrawing. It does
     * nothing until a route search has created the listener and its overlay.
     */
    public void clearRouteOverlay() {
        if (mkSearchListenerImpl != null && mkSearchListenerImpl.routeOverlay != null) {
            mkSearchListenerImpl.routeOverlay.setData(new MKRoute());
            mapView.invalidate();
        }
    }

    /**
     * Starts an asynchronous driving-route search between two points; the result goes to
     * RideMKSearchListenerImpl, not to the caller. Nothing happens while the application has no
     * map manager. The listener and MKSearch are created on first use and reused, and init runs
     * again on each request with the current manager.
     */
    public void getGotoDriveingResult(MKPlanNode startNode, MKPlanNode endNode) {
        if (((SymeZaApplication) content.getApplication()).getmBMapMager() != null) {
            if (null == mkSearchListenerImpl) {
                mkSearchListenerImpl = new RideMKSearchListenerImpl();
                mkSearchListenerImpl.setContent(content);
            }
            if (null == mySearch) {
                mySearch = new MKSearch();
            }
            // The init result is only logged in debug builds. The search is sent even when init
            // returns false.
            boolean result = mySearch.init(((SymeZaApplication) content.getApplication()).getmBMapMager(), mkSearchListenerImpl);
            if (SymeZaUtil.isDebug) {
                if (result) {
                    Log.e(TAG, "getGotoDriveingResult init mksearch success");
                } else {
                    Log.e(TAG, "getGotoDriveingResult init mksearch false");
                }
            }
            // Start and end cities are passed as null; only the two plan nodes are given.
            mySearch.drivingSearch(null, startNode, null, endNode);
        }

    }

    /**
     * Picks the filter dialog by user type: 2 gets the driver list and any other type the rider
     * list. Nothing is shown while userModel is null.
     */
    public void showFilterDiv() {
        if (SymeZaUtil.userModel != null) {
            if (SymeZaUtil.userModel.getUserType() == 2) {
                showFilterForDriver();
            } else {
                showFilterForRider();
            }
        }
    }

    /**
     * Both filter dialogs pass the tapped row index to setFilterType. Each item array's order must
     * therefore line up with the title array that setFilterType reads.
     */
    private void showFilterForDriver() {
        new AlertDialog.Builder(this.getContent()).setTitle(R.string.ride_filter_title_for_dirver).setItems(R.array.ride_filter_array_for_driver, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setFilterType(false, which);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel_test, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void showFilterForRider() {
        new AlertDialog.Builder(this.getContent()).setTitle(R.string.ride_filter_title_for_rider).setItems(R.array.ride_filter_array_for_rider, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setFilterType(true, which);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel_test, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Sets the button label from the matching title array at the chosen index, so each title array
     * needs at least as many entries as its dialog list. Restarting the nearby-person loop sends a
     * new request at once, because the new timer's first run has no delay.
     */
    private void setFilterType(boolean isForRider, int type) {
        if (isForRider) {
            filterBtn.setText(this.getResources().getStringArray(R.array.ride_filter_title_for_rider)[type]);
        } else {
            filterBtn.setText(this.getResources().getStringArray(R.array.ride_filter_title_for_driver)[type]);
        }
        this.filterType = type;

        stopGetArroundPerson();
        startGetArroundPerson();

    }

    /**
     * Row 0 opens the favourite-place list through content; any other row opens the map point
     * picker. Cancel has a null listener, so it only closes the dialog.
     */
    public void selectGotoTypeDialog() {
        new AlertDialog.Builder(this.getContext())
                .setTitle(R.string.ride_select_goto_type_title)
                .setItems(R.array.ride_select_goto_type_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < 1) {
                            showMyFavoritePlace();
                        } else {
                            gotoSelectMapPoint();
                        }
                    }
                }).setNegativeButton(R.string.cancel_test, null)

                .show();
    }

    public void showMyFavoritePlace() {
        content.selectGotoFromMyFavoritePlace();
    }

    /**
     * Copies a favourite place into the destination of the form that matches the user. Type 1
     * picks the rider forms and any other type the driver forms; sub type 1 picks the passenger
     * form and any other the cargo form. Unlike setRequirementValue, it does not check userModel
     * for null.
     */
    public void setRequirementFromMyFavoritePlace(double latitude, double longtitude, String where) {
        if (SymeZaUtil.userModel.getUserType() == 1) {
            if (SymeZaUtil.userModel.getSubUserType() == 1) {
                passengerRiderRequirement.getGotoEditText().setText(where);
                passengerRiderRequirement.setGotoLatitude(latitude);
                passengerRiderRequirement.setGotoLongitude(longtitude);
            } else {
                cargoRiderRequirement.getGotoEditText().setText(where);
                cargoRiderRequirement.setGotoLatitude(latitude);
                cargoRiderRequirement.setGotoLongitude(longtitude);
            }
        } else {
            if (SymeZaUtil.userModel.getSubUserType() == 1) {
                passengerDriverRequirement.getGotoEditText().setText(where);
                passengerDriverRequirement.setGotoLatitude(latitude);
                passengerDriverRequirement.setGotoLongitude(longtitude);
            } else {
                cargoDriverRequirement.getGotoEditText().setText(where);
                cargoDriverRequirement.setGotoLatitude(latitude);
                cargoDriverRequirement.setGotoLongitude(longtitude);
            }
        }
    }

    /**
     * Seeds the static SelectPointResult with a start point for SelectPointActivity, then launches
     * it for a result. The form is chosen as in setRequirementFromMyFavoritePlace. If that form's
     * old destination is exactly 0.0, 0.0, it counts as unset and the user's own position with an
     * empty name is used. Otherwise the form's current destination and its trimmed text are used.
     */
    public void gotoSelectMapPoint() {
        if (SymeZaUtil.userModel != null) {
            if (SymeZaUtil.userModel.getUserType() == 1) {
                if (SymeZaUtil.userModel.getSubUserType() == 1) {
                    if (passengerRiderRequirement.getOldGotoLatitude() == 0.0 && passengerRiderRequirement.getOldGotoLongitude() == 0.0) {
                        SelectPointResult.latitude = SymeZaUtil.userModel.getMyLatitude();
                        SelectPointResult.longitude = SymeZaUtil.userModel.getMyLongitude();
                        SelectPointResult.addName = "";
                    } else {
                        SelectPointResult.latitude = passengerRiderRequirement.getGotoLatitude();
                        SelectPointResult.longitude = passengerRiderRequirement.getGotoLongitude();
                        SelectPointResult.addName = passengerRiderRequirement.getGotoEditText().getText().toString().trim();
                    }
                } else {
                    if (cargoRiderRequirement.getOldGotoLatitude() == 0.0 && cargoRiderRequirement.getOldGotoLongitude() == 0.0) {
                        SelectPointResult.latitude = SymeZaUtil.userModel.getMyLatitude();
                        SelectPointResult.longitude = SymeZaUtil.userModel.getMyLongitude();
                        SelectPointResult.addName = "";
                    } else {
                        SelectPointResult.latitude = cargoRiderRequirement.getGotoLatitude();
                        SelectPointResult.longitude = cargoRiderRequirement.getGotoLongitude();
                        SelectPointResult.addName = cargoRiderRequirement.getGotoEditText().getText().toString().trim();
                    }
                }

            } else {
                if (SymeZaUtil.userModel.getSubUserType() == 1) {
                    if (passengerDriverRequirement.getOldGotoLatitude() == 0.0 && passengerDriverRequirement.getOldGotoLongitude() == 0.0) {
                        SelectPointResult.latitude = SymeZaUtil.userModel.getMyLatitude();
                        SelectPointResult.longitude = SymeZaUtil.userModel.getMyLongitude();
                        SelectPointResult.addName = "";
                    } else {
                        SelectPointResult.latitude = passengerDriverRequirement.getGotoLatitude();
                        SelectPointResult.longitude = passengerDriverRequirement.getGotoLongitude();
                        SelectPointResult.addName = passengerDriverRequirement.getGotoEditText().getText().toString().trim();
                    }
                } else {
                    if (cargoDriverRequirement.getOldGotoLatitude() == 0.0 && cargoDriverRequirement.getOldGotoLongitude() == 0.0) {
                        SelectPointResult.latitude = SymeZaUtil.userModel.getMyLatitude();
                        SelectPointResult.longitude = SymeZaUtil.userModel.getMyLongitude();
                        SelectPointResult.addName = "";
                    } else {
                        SelectPointResult.latitude = cargoDriverRequirement.getGotoLatitude();
                        SelectPointResult.longitude = cargoDriverRequirement.getGotoLongitude();
                        SelectPointResult.addName = cargoDriverRequirement.getGotoEditText().getText().toString().trim();
                    }
                }
            }

            // Started through content, so the result is delivered to that activity, not to this
            // view. Its result handler must compare against this same request code.
            Intent intent = new Intent(content.getApplicationContext(), SelectPointActivity.class);
            content.startActivityForResult(intent, 120507);
        }
    }

    /**
     * Writes a picked destination into the form chosen by user type and sub type, as
     * setRequirementFromMyFavoritePlace does. Does nothing while userModel is null.
     */
    public void setRequirementValue(double latitude, double longitude, String where) {
        if (SymeZaUtil.userModel != null) {
            if (SymeZaUtil.userModel.getUserType() == 1) {
                if (SymeZaUtil.userModel.getSubUserType() == 1) {
                    passengerRiderRequirement.setGotoLatitude(latitude);
                    passengerRiderRequirement.setGotoLongitude(longitude);
                    passengerRiderRequirement.getGotoEditText().setText(where);
                } else {
                    cargoRiderRequirement.setGotoLatitude(latitude);
                    cargoRiderRequirement.setGotoLongitude(longitude);
                    cargoRiderRequirement.getGotoEditText().setText(where);
                }
            } else {
                if (SymeZaUtil.userModel.getSubUserType() == 1) {
                    passengerDriverRequirement.setGotoLatitude(latitude);
                    passengerDriverRequirement.setGotoLongitude(longitude);
                    passengerDriverRequirement.getGotoEditText().setText(where);
                } else {
                    cargoDriverRequirement.setGotoLatitude(latitude);
                    cargoDriverRequirement.setGotoLongitude(longitude);
                    cargoDriverRequirement.getGotoEditText().setText(where);
                }
            }
        }
    }

    /**
     * Attaches the two popups and the marker overlay to the map. mapView and rideMapTouchDelegate
     * must be set first. Each call adds a new RiderOverlay to the map's overlay list.
     */
    public void initMapView() {
        mapView.setBuiltInZoomControls(true);
        mapView.setOnTouchListener(rideMapTouchDelegate);

        try {
            // Popups are child views anchored bottom-center at a null point. The focus listener
            // later sets layoutParams.point to move them onto the focused marker. Both start out
            // GONE.
            mapView.addView(callAnnotation,
                    new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, null,
                            MapView.LayoutParams.BOTTOM_CENTER));

            callAnnotation.setVisibility(GONE);

            mapView.addView(taskNotStartAnnotation,
                    new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, null,
                            MapView.LayoutParams.BOTTOM_CENTER));

            taskNotStartAnnotation.setVisibility(GONE);
        } catch (Exception e) {
            Log.e("RideController", "add pop view", e);
        }

        mapView.getController().setZoom(defaultMapSize);

        overlay = new RiderOverlay(getResources().getDrawable(
                R.drawable.point_alpha_0));
        overlay.rideController = this;
        // Focus changes on the overlay go to onFocusChangeListener, which drives selection, the
        // popups and route requests.
        overlay.setOnFocusChangeListener(onFocusChangeListener);
        overlay.resources = getResources();
        mapView.getOverlays().add(overlay);
        mapView.invalidate();
    }

    /**
     * Updates the nearby-person bar from a count. Below 1, a 4000 ms timer starts, only once
     * thanks to changeButtomStarted, and flips between the no-person tip and a zero count. At 1 or
     * more the timer stops and the count shows: user type 2 gets riderArroundLabel, other types
     * driverArroundLabel.
     */
    public void setArroundPersonCount(int count) {

        if (count < 1) {
            if (!changeButtomStarted) {
                stopChangeButton();
                changeButtomStarted = true;

                changeButtomTimer = new Timer(false);
                // The TimerTask runs on the Timer thread, so it only launches ChangeButtomTask.
                // That task's onPostExecute makes the view changes on the UI thread.
                changeButtomTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ChangeButtomTask task = new ChangeButtomTask();
                        task.execute("");
                    }
                }, 0, 4000);
            }
        } else {
            if (2 == SymeZaUtil.userModel.getUserType()) {
                riderArroundLabel.setVisibility(VISIBLE);
            } else {
                driverArroundLabel.setVisibility(VISIBLE);
            }
            stopChangeButtom(count);

            nopersonTipLabel.setVisibility(INVISIBLE);
            arroundPersonCount.setText(String.valueOf(count));
            arroundPersonCount.setVisibility(VISIBLE);

            // Distance measure 0 selects the miles label with the text "10"; any other value
            // selects the km label with "16.66".
            if (SymeZaUtil.userModel.getDefaultDistMeasure() == 0) {
                measureDistanceLabel.setText(R.string.ride_miles_label);
                measureDistance.setText("10");
            } else {
                measureDistanceLabel.setText(R.string.ride_km_label);
                measureDistance.setText("16.66");
            }

            measureDistanceLabel.setVisibility(VISIBLE);
            measureDistance.setVisibility(VISIBLE);
        }

    }

    /**
     * Public stop for the toggle timer. Clearing the started flag lets setArroundPersonCount start
     * a new timer later.
     */
    public void stopChangeButton() {
        changeButtomStarted = false;
        if (changeButtomTimer != null) {
            changeButtomTimer.cancel();
            changeButtomTimer.purge();
            changeButtomTimer = null;
        }

    }

    /**
     * Stops the toggle timer and restores the count views. arroundPersonCount is made visible
     * before the later visibility check, so that check finds it visible and leaves the text alone.
     * setArroundPersonCount writes the count and distance text itself after calling this.
     */
    private void stopChangeButtom(int count) {

        if (changeButtomTimer != null) {
            changeButtomTimer.cancel();
            changeButtomTimer.purge();
            changeButtomTimer = null;
        }

        changeButtomStarted = false;
        nopersonTipLabel.setVisibility(INVISIBLE);

        arroundPersonCount.setVisibility(VISIBLE);
        if (2 == SymeZaUtil.userModel.getUserType()) {
            riderArroundLabel.setVisibility(VISIBLE);
        } else {
            driverArroundLabel.setVisibility(VISIBLE);
        }
        if (arroundPersonCount.getVisibility() != VISIBLE) {
            arroundPersonCount.setText(String.valueOf(count));
            arroundPersonCount.setVisibility(VISIBLE);

            if (SymeZaUtil.userModel.getDefaultDistMeasure() == 0) {
                measureDistanceLabel.setText(R.string.ride_miles_label);
                measureDistance.setText("10");
            } else {
                measureDistanceLabel.setText(R.string.ride_km_label);
                measureDistance.setText("16.66");
            }

            measureDistanceLabel.setVisibility(VISIBLE);
            measureDistance.setVisibility(VISIBLE);
        }
    }

    /**
     * Every view registered here is a Button, so the cast holds. The self button recenters on the
     * user, hides the call button and restarts the nearby-person loop. The panel button stops both
     * loops, then opens the requirement form without clearing its values.
     */
    @Override
    public void onClick(View view) {
        Button btn = (Button) view;
        if (btn == selfBtn) {
            this.moveToSelf();
            userInfo.getCallToOtherBtn().setVisibility(INVISIBLE);
            stopGetArroundPerson();
            startGetArroundPerson();
        } else if (btn == nextBtn) {
            this.nextPerson();
        } else if (btn == preBtn) {
            this.prePerson();
        } else if (btn == filterBtn) {
            showFilterDiv();
        } else if (btn == gotoPanelBtn) {
            stopGetArroundPerson();
            stopGetCallAndArroundPersonData();
            showRequirementDivNotResetValue();
        }
    }

    /**
     * show next user
     */
    public void nextPerson() {
        // Steps focus forward through marker indexes 0 to count-2, wrapping to 0; with no focus, x
        // stays -1 and focus goes to 0. Example: with count 5, focused index 3 is at least 5-2, so
        // focus wraps to 0, while focused 1 moves to 2. This stepping never reaches the item at
        // count-1, and with fewer than two items nothing happens.
        int count = overlay.getListCount();
        if (count > 1) {
            int x = -1;
            if (overlay.getFocus() != null) {
                RiderOverlayItem currFocusItem = ((RiderOverlayItem) overlay.getFocus());
                x = currFocusItem.index;
            }

            if (SymeZaUtil.isDebug) {
                Log.e("RideController", "current focus index : " + x);
            }

            if (x >= count - 2) {
                overlay.focusSelectedAnnotation(0);
            } else {
                overlay.focusSelectedAnnotation(x + 1);
            }
        }
    }

    /**
     * show previous user
     */
    public void prePerson() {
        // Steps focus backward over the same range as nextPerson. With no focus, x starts at
        // count-2, so focus goes to count-3, or wraps to count-2 when count is 2. Example: with
        // count 5, focused 0 wraps to 3 and focused 2 moves to 1.
        final int count = overlay.getListCount();
        if (count > 1) {
            int x = -1;
            if (overlay.getFocus() != null) {
                RiderOverlayItem currFocusItem = ((RiderOverlayItem) overlay.getFocus());
                x = currFocusItem.index;
            } else {
                x = count - 2;
            }

            if (SymeZaUtil.isDebug) {
                Log.e("RideController", "current focus index : " + x);
            }

            if (x <= 0) {
                overlay.focusSelectedAnnotation(count - 2);
            } else {
                overlay.focusSelectedAnnotation(x - 1);
            }
        }
    }

    /**
     * Clears the selection and animates the map to the user's stored position. GeoPoint takes
     * microdegrees, so degrees are multiplied by 1E6; for example, 30.5 becomes 30500000. It also
     * sets the static showSelfed flag and isShowArroundPersonForMyPerson.
     */
    public void moveToSelf() {
        this.isShowArroundPersonForMyPerson = true;

        Double latitude;
        Double longitude;
        latitude = SymeZaUtil.userModel.getMyLatitude() * 1E6;
        longitude = SymeZaUtil.userModel.getMyLongitude() * 1E6;

        RideController.showSelfed = true;
        try {
            this.selectedUserId = "";
            overlay.setFocus(null);
            GeoPoint p = new GeoPoint(latitude.intValue(), longitude.intValue());
            overlay.setDrawFocusedItem(false);
            mapView.getController().animateTo(p);
            overlay.setDrawFocusedItem(false);
        } catch (Exception e) {
            Log.e("RideController", "move to self error:", e);
        }
    }

    /**
     * Recenters without touching the selection. StaticUtil's GPS values are used as they are when
     * both are non-zero; otherwise the user model's degrees are scaled by 1E6. When both
     * coordinates end up 0, the map is not moved.
     */
    public void moveMapToSelf() {
        Double latitude = 0.0;
        Double longitude = 0.0;
        if (StaticUtil.gpsLatitude != 0 && StaticUtil.gpsLongitude != 0) {
            latitude = StaticUtil.gpsLatitude;
            longitude = StaticUtil.gpsLongitude;
        } else {
            latitude = SymeZaUtil.userModel.getMyLatitude() * 1E6;
            longitude = SymeZaUtil.userModel.getMyLongitude() * 1E6;
        }

        if (latitude != 0 || longitude != 0) {
            try {
                GeoPoint p = new GeoPoint(latitude.intValue(), longitude.intValue());
                mapView.getController().animateTo(p);
            } catch (Exception e) {
                Log.e("RideController", "move to self error:", e);
            }
        }
    }


    /**
     * Dims the pressed button's background to alpha 150 on ACTION_DOWN and sets it back to 250 on
     * every other action, including move events. Returning false leaves the event to normal click
     * handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        final int action = event.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                view.getBackground().setAlpha(150);
                break;
            }

            default: {
                view.getBackground().setAlpha(250);
                break;
            }
        }
        view.invalidate();
        return false;
    }

    /**
     * Static, so the value is shared by every instance. moveToSelf sets it true, and nothing in
     * this class clears it.
     */
    public static boolean showSelfed = false;

    /**
     * Opens the call confirmation for the focused person and stops both polling loops while it is
     * open. The call target comes from callNumber and selectedUserId, which the focus listener
     * sets. The rider-should-call countdown is stopped even when no number is known.
     */
    public void callToPerson(String userId) {
        stopRiderShouldCallAlertCount();
        if (!StringUtil.isEmpty(callNumber)) {
            stopCheckCallStatus();
            stopGetArroundPerson();
            maskButton.setVisibility(VISIBLE);
            whetherWantCall.setVisibility(VISIBLE);
        }
    }

    /**
     * The target is whatever selectedUserId holds at this moment.
     */
    public void sendCallRequest() {
        AddCallTask task = new AddCallTask();
        task.execute(selectedUserId);
    }

    /**
     * Creates the ride call on the server. A call id shows the dialing countdown; a busy answer
     * shows the busy panel of the side that is busy; anything else resumes polling.
     */
    private class AddCallTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("key", SymeZaUtil.userModel.getKey());
            map.put("toUserID", params[0]);
            map.put("requirementID", requirementId);
            map.put("timezone", DateUtil.getTimezoneWithGMT());
            return new FormPostRequest().sendRequest(SymeZaUtil.appUrl + "/mobileapp/addRideCall.do", map, 15000);
        }

        @Override
        protected void onPostExecute(String result) {
            int start = result.indexOf("<PrimaryKey><fieldName>callID</fieldName><value>");
            if (start > 0) {
                // 48 is the length of the searched marker, so value starts just after "<value>".
                // The call ID is everything up to the next "</value>".
                String value = result.substring(start + 48);
                callId = value.substring(0, value.indexOf("</value>"));
                callSendDivController.setVisibility(VISIBLE);
                callSendDivController.startCount();
            } else if (result.indexOf("ridecall.selfbusy") > 0) {
                selfBusyController.setVisibility(VISIBLE);
            } else if (result.indexOf("ridecall.otherbusy") > 0) {
                otherBusyController.setVisibility(VISIBLE);
            } else {
                maskButton.setVisibility(INVISIBLE);
                content.showTimeoutOrSystemError();
                startGetCallAndArroundPersonData();
            }
        }
    }

    /**
     * Starts CheckHasCallTask only if the previous call check was marked returned. The flag is
     * cleared before execute, so further calls are ignored until setCalledFromOtherReturned(true).
     */
    public void checkHasCall() {
        if (this.isCalledFromOtherReturned) {
            CheckHasCallTask task = new CheckHasCallTask();
            task.setRideController(this);
            isCalledFromOtherReturned = false;
            task.execute("");
        }

    }

    /**
     * The self button's visibility stands for all five buttons, which are only changed when that
     * state differs.
     */
    public void showThreeButton() {
        if (selfBtn.getVisibility() != VISIBLE) {
            selfBtn.setVisibility(VISIBLE);
            preBtn.setVisibility(VISIBLE);
            nextBtn.setVisibility(VISIBLE);
            filterBtn.setVisibility(VISIBLE);
            gotoPanelBtn.setVisibility(VISIBLE);
        }
    }

    public void hiddenThreeButton() {
        if (selfBtn.getVisibility() != INVISIBLE) {
            selfBtn.setVisibility(INVISIBLE);
            preBtn.setVisibility(INVISIBLE);
            nextBtn.setVisibility(INVISIBLE);
            filterBtn.setVisibility(INVISIBLE);
            gotoPanelBtn.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shows the map buttons and user bar and hides content's bottom mask. It then loads the
     * requirement with the task for the user type: type 2 gets the driver task. The fetch is
     * skipped while content.isSelectMapPointFromActivity() returns true.
     */
    public void getRequirementStatus() {
        showThreeButton();
        userInfo.setVisibility(VISIBLE);
        content.getButtomMaskButton().setVisibility(INVISIBLE);

        if (!this.content.isSelectMapPointFromActivity()) {
            if (2 == SymeZaUtil.userModel.getUserType()) {
                GetDriverRequirementTask getDriverRequirementTask = new GetDriverRequirementTask();

                getDriverRequirementTask.setRideController(this);

                getDriverRequirementTask.execute("");
            } else {
                GetRiderRequirementTask getRiderRequirementTask = new GetRiderRequirementTask();

                getRiderRequirementTask.setRideController(this);

                getRiderRequirementTask.execute("");
            }
        }
    }

    /**
     * Fills the user bar with this user's own name, zero distance, role credit, gender, photo and
     * verified mark. The photo comes from the cached bitmap, or from a download when none is
     * cached.
     */
    public void setSelfInfo() {
        userInfo.getOtherPic().setVisibility(INVISIBLE);

        userInfo.hiddenBackAndCallBtn();

        if (SymeZaUtil.userModel == null) {
            Log.e("RideController", "user model is null");
        }
        // The name is wrapped in <u> and parsed with Html.fromHtml, so it shows underlined.
        userInfo.getName().setText(Html.fromHtml("<u>" + SymeZaUtil.userModel.getFirstName() + " " + SymeZaUtil.userModel.getLastName() + "</u>"));

        if (SymeZaUtil.userModel.getDefaultDistMeasure() == 0) {
            userInfo.getDistanceValue().setText("0 " + getResources().getText(R.string.mile));
        } else {
            userInfo.getDistanceValue().setText("0 " + getResources().getText(R.string.km));
        }

        try {
            // A score string that fails to parse falls back to 10, which selects the lowest credit
            // image.
            if (SymeZaUtil.userModel.getUserType() == 2) {
                userInfo.getCreditLabel().setText(R.string.ride_driver_credit);
                setCreditValurImage(Integer.valueOf(SymeZaUtil.userModel.getTotalDriverScore()));
            } else {
                userInfo.getCreditLabel().setText(R.string.ride_rider_credit);
                setCreditValurImage(Integer.valueOf(SymeZaUtil.userModel.getTotalRiderScore()));
            }
        } catch (Exception e) {

            Log.e("RideController", "self score error", e);
            this.setCreditValurImage(10);
        }

        // Gender "0" shows male; any other value, including null, shows female.
        if ("0".equals(SymeZaUtil.userModel.getGender())) {
            userInfo.getGenderValue().setText(R.string.male);
        } else {
            userInfo.getGenderValue().setText(R.string.female);
        }

        if (SymeZaUtil.userModel.getSelfPic() != null) {
            userInfo.getSelfPic().setImageBitmap(SymeZaUtil.userModel.getSelfPic());
        } else {
            checkSelfPhoto();
        }

        // The verified image shows only for user type 2 with vehicle type "7" and verified "true".
        // For type 2 with vehicle "7" but not verified, its visibility stays as it was.
        if (2 == SymeZaUtil.userModel.getUserType()) {
            if ("7".equals(SymeZaUtil.userModel.getVehicleType())) {
                if ("true".equals(SymeZaUtil.userModel.getVerified())) {
                    userInfo.getValidateImg().setVisibility(VISIBLE);
                }
            } else {
                userInfo.getValidateImg().setVisibility(INVISIBLE);
            }
        } else {
            userInfo.getValidateImg().setVisibility(INVISIBLE);
        }

    }

    /**
     * Downloads the photo into the self picture only when the stored value starts with "http"; any
     * other value leaves the picture unchanged.
     */
    private void checkSelfPhoto() {
        if (!StringUtil.isEmpty(SymeZaUtil.userModel.getPhoto()) && SymeZaUtil.userModel.getPhoto().startsWith("http")) {
            DownloadSelfPicTask task = new DownloadSelfPicTask();
            task.setSelfPic(userInfo.getSelfPic());
            task.execute(SymeZaUtil.userModel.getPhoto());
        }
    }

    /**
     * Maps a score to an image in steps of 600 starting at 1200. Below 1200 gives start2; 2500
     * falls in 2400 to 2999 and gives start5; 6000 or more gives start11. Negative scores land in
     * the first case.
     */
    private void setCreditValurImage(int score) {
        if (score < 1200) {
            userInfo.getCreditValue().setImageResource(R.drawable.start2);
        } else if (score >= 1200 && score < 1800) {
            userInfo.getCreditValue().setImageResource(R.drawable.start3);
        } else if (score >= 1800 && score < 2400) {
            userInfo.getCreditValue().setImageResource(R.drawable.start4);
        } else if (score >= 2400 && score < 3000) {
            userInfo.getCreditValue().setImageResource(R.drawable.start5);
        } else if (score >= 3000 && score < 3600) {
            userInfo.getCreditValue().setImageResource(R.drawable.start6);
        } else if (score >= 3600 && score < 4200) {
            userInfo.getCreditValue().setImageResource(R.drawable.start7);
        } else if (score >= 4200 && score < 4800) {
            userInfo.getCreditValue().setImageResource(R.drawable.start8);
        } else if (score >= 4800 && score < 5400) {
            userInfo.getCreditValue().setImageResource(R.drawable.start9);
        } else if (score >= 5400 && score < 6000) {
            userInfo.getCreditValue().setImageResource(R.drawable.start10);
        } else if (score >= 6000) {
            userInfo.getCreditValue().setImageResource(R.drawable.start11);
        }

    }

    /**
     * Opens the requirement form for the user. Rider forms are reset for an online submission:
     * values cleared, cancel (and the passenger offline button) hidden, save labelled online.
     * Driver forms are shown as they are.
     */
    public void showRequirementDiv() {
        maskButton.setVisibility(VISIBLE);

        if (SymeZaUtil.userModel.getUserType() == 2) {
            if (1 == SymeZaUtil.userModel.getSubUserType()) {
                passengerDriverRequirement.setVisibility(VISIBLE);
            } else {
                cargoDriverRequirement.setVisibility(VISIBLE);
            }
        } else {
            if (1 == SymeZaUtil.userModel.getSubUserType()) {
                passengerRiderRequirement.resetRequirement();
                passengerRiderRequirement.getCancelBtn().setVisibility(INVISIBLE);
                passengerRiderRequirement.getOfflineBtn().setVisibility(INVISIBLE);
                passengerRiderRequirement.getSaveBtn().setText(R.string.online);

                passengerRiderRequirement.setVisibility(VISIBLE);
            } else {
                cargoRiderRequirement.resetRequirement();
                cargoRiderRequirement.getCancelButton().setVisibility(INVISIBLE);
                cargoRiderRequirement.getSaveButton().setText(R.string.online);
                cargoRiderRequirement.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Chooses the form the same way as showRequirementDiv but keeps current values and button
     * states.
     */
    public void showRequirementDivNotResetValue() {
        maskButton.setVisibility(VISIBLE);

        if (SymeZaUtil.userModel.getUserType() == 2) {
            if (1 == SymeZaUtil.userModel.getSubUserType()) {
                passengerDriverRequirement.setVisibility(VISIBLE);
            } else {
                cargoDriverRequirement.setVisibility(VISIBLE);
            }
        } else {
            if (1 == SymeZaUtil.userModel.getSubUserType()) {
                passengerRiderRequirement.setVisibility(VISIBLE);
            } else {
                cargoRiderRequirement.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Hides the mask and all four forms, whatever the user type.
     */
    public void hiddenRequirementDiv() {
        maskButton.setVisibility(INVISIBLE);
        passengerDriverRequirement.setVisibility(INVISIBLE);

        cargoDriverRequirement.setVisibility(INVISIBLE);

        passengerRiderRequirement.setVisibility(INVISIBLE);

        cargoRiderRequirement.setVisibility(INVISIBLE);
    }

    /**
     * Polls task status every 6000 ms from now, on a new Timer, since the old one is cancelled
     * first. A tick sends GetTaskStatusTask only while getTaskInfoDataReturned is true, so ticks
     * during an open request are skipped, not queued.
     */
    public void startGetTaskInfo() {
        this.stopGetTaskInfo();
        taskTimer = new Timer(false);
        taskTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (getTaskInfoDataReturned) {
                    GetTaskStatusTask task = new GetTaskStatusTask();
                    task.setRideController(RideController.this);
                    task.execute("");
                }
            }
        }, 0, 6000);
    }

    /**
     * Cancels the loop but keeps the dead Timer in the field; startGetTaskInfo replaces it.
     */
    public void stopGetTaskInfo() {
        if (taskTimer != null) {
            taskTimer.cancel();
            taskTimer.purge();
        }
    }

    /**
     * Decides whether a polling tick may call the server, and returns false while userModel is
     * null. Network status 2 always allows it. Otherwise a type 2 user with vehicle type "7" is
     * blocked once 60000 ms have passed since last_touch_app_time. For example, a last touch 70 s
     * ago gives 70000 >= 60000, so the result is false. All other users are allowed.
     */
    public boolean shouldLoopRequest() {
        boolean b = false;
        if (SymeZaUtil.userModel != null) {

            if (StaticUtil.last_network_status == 2) {
                b = true;
                // savingNetworkFlowStatus decides whether a tip update is queued, so the tip task
                // is not launched again on every tick.
                if (this.savingNetworkFlowStatus > 0) {
                    if (SymeZaUtil.isDebug) {
                        Log.e(TAG, "savingNetworkFlowStatus > 0, set visiable");
                    }
                    // Goes through ChangeSavingNetworkFlowTipTask because this runs on a Timer
                    // thread. Its onPostExecute updates the view and the status on the UI thread.
                    ChangeSavingNetworkFlowTipTask task = new ChangeSavingNetworkFlowTipTask();
                    task.execute(new Integer[]{Integer.valueOf(0)});
                }
            }
            //taxi drive
            else if (SymeZaUtil.userModel != null
                    && "7".equals(SymeZaUtil.userModel.getVehicleType())
                    && SymeZaUtil.userModel.getUserType() == 2) {


                if (((new Date()).getTime() - StaticUtil.last_touch_app_time) >= TAXI_MAX_IDLE_TIME) {
                    b = false;
                    if (SymeZaUtil.isDebug) {
                        Log.e(TAG, "taxi idel, not get arround person");
                    }

                    if (this.savingNetworkFlowStatus < 1) {
                        if (SymeZaUtil.isDebug) {
                            Log.e(TAG, "savingNetworkFlowStatus < 1, set invisiable");
                        }
                        ChangeSavingNetworkFlowTipTask task = new ChangeSavingNetworkFlowTipTask();
                        task.execute(new Integer[]{Integer.valueOf(1)});
                    }
                } else {
                    b = true;
                }
            } else {
                b = true;
            }


        }


        return b;
    }

    /**
     * Starts the nearby-person loop. Setting last_touch_app_time counts the restart as activity,
     * so an idle taxi driver is polled again for the next TAXI_MAX_IDLE_TIME. The guard and the
     * saving tip are reset, so the first tick can send at once.
     */
    public void startGetArroundPerson() {

        stopGetArroundPerson();
        StaticUtil.last_touch_app_time = new Date().getTime();

        isArroundPersonDataReturned = true;
        arroundPersonTimer = new Timer(false);
        savingNetworkFlowTextView.setVisibility(INVISIBLE);
        savingNetworkFlowStatus = 0;
        // The task runs immediately and then every 6000 ms, like the task-status timer, until
        // stopGetArroundPerson cancels it.
        arroundPersonTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // In debug builds on the emulator, the user's position is overwritten with fixed
                // coordinates so a request can go out.
                if (SymeZaUtil.isDebug) {
                    Log.e("TimerTask ", "arroundPersonTimerTask");
                    if (SymeZaUtil.isEmuModel()) {
                        SymeZaUtil.userModel.setMyLatitude(30.26855);
                        SymeZaUtil.userModel.setMyLongitude(120.091872);
                    }
                }
                // No request is sent while the position is still 0, 0.
                if (SymeZaUtil.userModel.getMyLatitude() != 0 || SymeZaUtil.userModel.getMyLongitude() != 0) {
                    if (isArroundPersonDataReturned && shouldLoopRequest()) {
                        GetArroundPersonTask task = new GetArroundPersonTask();
                        getArroundPersonCount++;
                        task.setRideController(RideController.this);
                        if (isFriendMode) {
                            task.setFriendModel(true);
                        }
                        task.execute("");
                    }

                }
            }

        }, 0, 6000);
    }

    /**
     * Cancels the current loop; a tick that is already running still finishes.
     */
    public void stopGetArroundPerson() {
        if (arroundPersonTimer != null) {
            this.arroundPersonTimer.cancel();
            this.arroundPersonTimer.purge();
        }
    }

    /**
     * Stores the current network status in StaticUtil, where shouldLoopRequest reads it. In debug
     * builds it also posts notification 2, which replaces the previous one and names the status in
     * its text.
     */
    private void checkNetworkStatus() {
        StaticUtil.last_network_status = StaticUtil.getNetworkStatus(content);
        if (SymeZaUtil.isDebug) {
            if (StaticUtil.last_network_status == 1) {
                content.notification.tickerText = "网络状态: gprs network";
                content.notification.defaults = 0;
                content.notification.when = (new Date()).getTime();

                PendingIntent contentIntent = PendingIntent.getActivity(content, 0,
                        new Intent(content, EmptyService.class), 0);

                content.notification.setLatestEventInfo(content, "最后位置更新", "gprs network status", contentIntent);

                content.notificationManager.notify(2, content.notification);
            } else if (StaticUtil.last_network_status == 2) {
                content.notification.tickerText = "网络状态: wifi network";
                content.notification.defaults = 0;
                content.notification.when = (new Date()).getTime();

                PendingIntent contentIntent = PendingIntent.getActivity(content, 0,
                        new Intent(content, EmptyService.class), 0);

                content.notification.setLatestEventInfo(content, "最后位置更新", "wifi network status", contentIntent);

                content.notificationManager.notify(2, content.notification);
            } else {
                content.notification.tickerText = "网络状态: other gprs network";
                content.notification.defaults = 0;
                content.notification.when = (new Date()).getTime();

                PendingIntent contentIntent = PendingIntent.getActivity(content, 0,
                        new Intent(content, EmptyService.class), 0);

                content.notification.setLatestEventInfo(content, "最后位置更新", "other gprs network status", contentIntent);


                content.notificationManager.notify(2, content.notification);
            }
        }
    }

    /**
     * Schedules one call-status check now. stopCheckCallStatus has just cleared isCalledStatusOn,
     * so the branch below is always entered. Within it, isCalledFromOtherReturned is forced to
     * true so an earlier unreturned request cannot block this check.
     */
    public void startCheckCallStatus() {

        stopCheckCallStatus();

        if (!isCalledStatusOn) {
            isCalledStatusOn = true;
            isCalledFromOtherReturned = true;
            callStatusTimer = new Timer(false);
            // One-shot: delay 0 and no period, so each
            // startCheckCallStatus sends at most one GetCallStatusTask.
            callStatusTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The network status is refreshed before shouldLoopRequest reads it below.
                    checkNetworkStatus();
                    if (SymeZaUtil.isDebug) {
                        Log.e("TimerTask ", "startCheckCallStatus");
                    }

                    if (SymeZaUtil.userModel.getMyLatitude() != 0 || SymeZaUtil.userModel.getMyLongitude() != 0) {
                        if (SymeZaUtil.isDebug) {
                            Log.e("startCheckCallStatus ", "isCalledFromOtherReturned :" + isCalledFromOtherReturned);
                        }
                        // The flag is cleared before execute, so no second GetCallStatusTask
                        // starts until it is set back.
                        if (isCalledFromOtherReturned) {
                            if (shouldLoopRequest()) {
                                GetCallStatusTask task = new GetCallStatusTask();
                                task.setRideController(RideController.this);
                                isCalledFromOtherReturned = false;
                                task.execute("");
                            } else {
                                if (SymeZaUtil.isDebug) {
                                    Log.e(TAG, "taxi idel, not check call status");
                                }
                            }
                        }
                    }

                }

            }, 0);
        }

    }

    /**
     * Clears isCalledStatusOn, which startGetCallAndArroundPersonData checks, and cancels the
     * timer.
     */
    public void stopCheckCallStatus() {
        isCalledStatusOn = false;
        if (callStatusTimer != null) {
            callStatusTimer.cancel();
            callStatusTimer.purge();
        }

    }

    /**
     * Toggles the detail panel, and only hides it while a task ID is set. With another user
     * focused, type 2 loads rider detail by that user's encoded email and other types load driver
     * detail. With nothing or self focused, the reverse panel loads this user's own detail with an
     * empty argument. If either panel is already visible, both are hidden.
     */
    public void showDetailInfo() {


        if (!StringUtil.isEmpty(SymeZaUtil.userModel.getTaskID())) {
            hiddenDetailInfo();
        } else {

            if (riderDetail.getVisibility() != VISIBLE && driverDetail.getVisibility() != VISIBLE) {
                userDetailMaskBtn.setVisibility(VISIBLE);

                if (!StringUtil.isEmpty(selectedUserId) && !SymeZaUtil.userModel.getUserId().equals(selectedUserId)) {
                    if (2 == SymeZaUtil.userModel.getUserType()) {
                        riderDetail.setVisibility(VISIBLE);
                        riderDetail.getProgressBar().setVisibility(VISIBLE);
                        GetRiderDetailTask task = new GetRiderDetailTask();
                        task.setRiderDetailController(riderDetail);
                        task.execute(selectedUserEmailAddress);
                    } else {
                        driverDetail.setVisibility(VISIBLE);
                        driverDetail.getProgressBar().setVisibility(VISIBLE);
                        GetDriverDetailTask task = new GetDriverDetailTask();
                        task.setDriverDetailController(driverDetail);
                        task.execute(selectedUserEmailAddress);
                    }
                } else {
                    if (2 == SymeZaUtil.userModel.getUserType()) {
                        driverDetail.setVisibility(VISIBLE);
                        driverDetail.getProgressBar().setVisibility(VISIBLE);
                        GetDriverDetailTask task = new GetDriverDetailTask();
                        task.setDriverDetailController(driverDetail);
                        task.execute("");
                    } else {
                        riderDetail.setVisibility(VISIBLE);
                        riderDetail.getProgressBar().setVisibility(VISIBLE);
                        GetRiderDetailTask task = new GetRiderDetailTask();
                        task.setRiderDetailController(riderDetail);
                        task.execute("");
                    }
                }
            } else {
                hiddenDetailInfo();
            }
        }
    }

    public void startCalledCountDownTask() {
    }

    public void stopCalledCountDownTask() {
    }

    public void appoint() {
    }

    public void notAppoint() {
    }

    public void notConnected() {
    }

    public void showWrongNumberReportConfirmDiv() {
    }

    /**
     * Deletes the stored task for this user type and sub type through content's DAO. It then
     * clears the task and selection state kept here and in userModel, so content must be set.
     */
    public void deleteTaskInfo() {
        getContent().getDao().deleteTaskInfo(String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
        selectedUserId = "";
        selectedUserEmailAddress = "";
        SymeZaUtil.userModel.setTaskID("");
        SymeZaUtil.userModel.setTaskCallPhoneNumber("");
        this.taskCarType = "";
        taskTargetName = "";
        taskTargetStatus = "";
    }


    public void hiddenDetailInfo() {
        riderDetail.setVisibility(INVISIBLE);
        driverDetail.setVisibility(INVISIBLE);
        userDetailMaskBtn.setVisibility(INVISIBLE);

    }

    /**
     * Shows this view focused on one target user. It records whether a requirement form was open
     * so backToPool can restore it, then stops both loops. It switches to friend mode with the
     * target's ID and encoded email, hides the forms and mask, and restarts both loops so the next
     * requests run in friend mode.
     */
    public void poolToMap(String targetUserID, String emailEncoded) {
        this.setVisibility(VISIBLE);

        if (cargoDriverRequirement.getVisibility() == VISIBLE ||
                cargoRiderRequirement.getVisibility() == VISIBLE ||
                passengerDriverRequirement.getVisibility() == VISIBLE ||
                passengerRiderRequirement.getVisibility() == VISIBLE) {
            requirementShow = true;
        } else {
            requirementShow = false;
        }

        userInfo.showBackBtn();
        this.friendsModelCalculated = false;
        stopCheckCallStatus();
        stopGetArroundPerson();
        setFriendInfo(targetUserID, emailEncoded);
        cargoDriverRequirement.setVisibility(INVISIBLE);
        cargoRiderRequirement.setVisibility(INVISIBLE);
        passengerDriverRequirement.setVisibility(INVISIBLE);
        passengerRiderRequirement.setVisibility(INVISIBLE);
        maskButton.setVisibility(INVISIBLE);
        startCheckCallStatus();
        startGetArroundPerson();
    }

    private void setFriendInfo(String targetUserID, String emailEncoded) {
        this.isFriendMode = true;
        this.selectedUserId = targetUserID;
        this.selectedUserEmailAddress = emailEncoded;
    }

    private void resetFriendInfo() {
        this.isFriendMode = false;
        this.selectedUserId = "";
        this.selectedUserEmailAddress = "";
    }

    /**
     * Leaves friend mode and hides this view. If a form was open before poolToMap, it is reopened
     * with the mask and polling stays stopped; otherwise both loops restart. Here sub type 2 picks
     * the cargo forms and any other value the passenger forms.
     */
    public void backToPool() {
        resetFriendInfo();
        stopCheckCallStatus();
        stopGetArroundPerson();
        userInfo.hiddenBackAndCallBtn();
        this.friendsModelCalculated = false;
        // set requirement div
        if (requirementShow) {
            maskButton.setVisibility(VISIBLE);

            if (2 == SymeZaUtil.userModel.getUserType()) {
                if (2 == SymeZaUtil.userModel.getSubUserType()) {
                    cargoDriverRequirement.setVisibility(VISIBLE);
                } else {
                    passengerDriverRequirement.setVisibility(VISIBLE);
                }
            } else {
                if (2 == SymeZaUtil.userModel.getSubUserType()) {
                    cargoRiderRequirement.setVisibility(VISIBLE);
                } else {
                    passengerRiderRequirement.setVisibility(VISIBLE);
                }
            }
        } else {
            startCheckCallStatus();
            startGetArroundPerson();
        }

        this.setVisibility(INVISIBLE);

        content.getButtomMaskButton().setVisibility(INVISIBLE);

    }

    /**
     * Hides the forms, detail panels, switch alert and call confirmation. The mask and the call
     * panels are left as they are.
     */
    public void hiddenDivForReceieveCall() {
        cargoDriverRequirement.setVisibility(INVISIBLE);
        cargoRiderRequirement.setVisibility(INVISIBLE);
        passengerDriverRequirement.setVisibility(INVISIBLE);
        passengerRiderRequirement.setVisibility(INVISIBLE);

        userDetailMaskBtn.setVisibility(INVISIBLE);
        userSwitchAlertController.setVisibility(INVISIBLE);
        riderDetail.setVisibility(INVISIBLE);
        driverDetail.setVisibility(INVISIBLE);
        whetherWantCall.setVisibility(INVISIBLE);
    }

    /**
     * Resets the counters and hides every panel and map button. Polling loops, timers and the user
     * bar are not touched.
     */
    public void hiddenAllController() {
        lastPersonCount = 0;
        hasPlaySoundForUserOn = false;
        getArroundPersonCount = 0;

        arroundPersonCount.setVisibility(INVISIBLE);

        driverArroundLabel.setVisibility(INVISIBLE);

        riderArroundLabel.setVisibility(INVISIBLE);

        measureDistance.setVisibility(INVISIBLE);

        measureDistanceLabel.setVisibility(INVISIBLE);

        nopersonTipLabel.setVisibility(INVISIBLE);

        whetherWantCall.setVisibility(INVISIBLE);

        maskButton.setVisibility(INVISIBLE);

        callSendDivController.setVisibility(INVISIBLE);

        callReceieveDivController.setVisibility(INVISIBLE);

        riderDetail.setVisibility(INVISIBLE);

        driverDetail.setVisibility(INVISIBLE);

        userDetailMaskBtn.setVisibility(INVISIBLE);

        calledConfirmController.setVisibility(INVISIBLE);

        callerConfirmController.setVisibility(INVISIBLE);

        passengerRiderRequirement.setVisibility(INVISIBLE);

        passengerDriverRequirement.setVisibility(INVISIBLE);

        cargoDriverRequirement.setVisibility(INVISIBLE);

        cargoRiderRequirement.setVisibility(INVISIBLE);

        wrongNumberReportConfirmController.setVisibility(INVISIBLE);

        wrongNumberReportSuccessController.setVisibility(INVISIBLE);

        otherBusyController.setVisibility(INVISIBLE);

        selfBusyController.setVisibility(INVISIBLE);

        doubleCheckFailController.setVisibility(INVISIBLE);

        doubleCheckWaitController.setVisibility(INVISIBLE);

        riderDoubleCheckSuccessController.setVisibility(INVISIBLE);

        driverDoubleCheckSuccessController.setVisibility(INVISIBLE);

        emergencyController.setVisibility(INVISIBLE);

        cancelAcceptController.setVisibility(INVISIBLE);

        cancelConfirmController.setVisibility(INVISIBLE);

        cancelNotAcceptController.setVisibility(INVISIBLE);

        cancelSuccessController.setVisibility(INVISIBLE);

        cancelWaitController.setVisibility(INVISIBLE);

        forceCancelTaskController.setVisibility(INVISIBLE);

        startConfirmController.setVisibility(INVISIBLE);

        taskCompleteConfirmController.setVisibility(INVISIBLE);

        wantCancelTaskController.setVisibility(INVISIBLE);

        offlineWantCancelController.setVisibility(INVISIBLE);

        taskMeterController.setVisibility(INVISIBLE);

        rateSuccessController.setVisibility(INVISIBLE);

        canceledByServerController.setVisibility(INVISIBLE);

        userSwitchAlertController.setVisibility(INVISIBLE);

        rateMainController.setVisibility(INVISIBLE);

        preBtn.setVisibility(INVISIBLE);
        selfBtn.setVisibility(INVISIBLE);
        nextBtn.setVisibility(INVISIBLE);
        filterBtn.setVisibility(INVISIBLE);
        gotoPanelBtn.setVisibility(INVISIBLE);

    }

    public void stopGetCallAndArroundPersonData() {
        stopCheckCallStatus();
        stopGetArroundPerson();
    }

    /**
     * Restarts both loops only when no requirement form is visible and the call check is not
     * already on; with a form open, both are stopped instead. Once both loops are running,
     * repeated calls change nothing.
     */
    public void startGetCallAndArroundPersonData() {
        if (passengerDriverRequirement.getVisibility() == VISIBLE ||
                passengerRiderRequirement.getVisibility() == VISIBLE ||
                cargoDriverRequirement.getVisibility() == VISIBLE ||
                cargoRiderRequirement.getVisibility() == VISIBLE) {
            stopCheckCallStatus();
            stopGetArroundPerson();
        } else {
            if (!this.isCalledStatusOn) {
                stopCheckCallStatus();
                stopGetArroundPerson();
                startCheckCallStatus();
                startGetArroundPerson();
            }

        }

    }

    /**
     * Shows the centred long toast once per instance; nothing here clears isRiderShouldCallShowed.
     */
    public void showRiderShouldCallFirstTip() {
        if (!isRiderShouldCallShowed) {
            Toast toast = Toast.makeText(this.getContext(), R.string.ride_rider_should_call_tip_text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            isRiderShouldCallShowed = true;
        }
    }

    /**
     * Schedules one alert check 30000 ms from now, unless the weekly check is already done or a
     * countdown is pending. The run clears the pending flag and goes through
     * RiderShouldCallTaxiAlertTask, so the dialog is built on the UI thread.
     */
    public void startRiderShouldCallAlertCount() {
        if (!isAlertInWeekForRiderShouldCallTaxi && !riderShouldCallAlertCountIsStarted) {
            this.stopRiderShouldCallAlertCount();
            riderShouldCallAlertCountIsStarted = true;
            if (SymeZaUtil.isDebug) {
                Log.e(TAG, "startRiderShouldCallAlertCount");
            }
            riderShouldCallTaxiTimer = new Timer(false);
            riderShouldCallTaxiTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    RiderShouldCallTaxiAlertTask task = new RiderShouldCallTaxiAlertTask();
                    task.execute("");
                    riderShouldCallAlertCountIsStarted = false;
                }

            }, RIDER_SHOULD_CALL_ALERT_TIMER_DEPLAY);
        }
    }

    /**
     * Cancels the pending countdown; the next start creates a new timer.
     */
    public void stopRiderShouldCallAlertCount() {
        if (riderShouldCallTaxiTimer != null) {
            riderShouldCallTaxiTimer.cancel();
            riderShouldCallTaxiTimer.purge();
        }
    }

    /**
     * Shows the alert at most once a week, using the "time" value saved in SharedPreferences. With
     * nothing saved, the default 0 makes the gap larger than a week, so the alert shows. Either
     * way the in-memory flag is set, so this instance does not check again. Nothing happens while
     * content is paused.
     */
    private void showRiderShouldCallAlertView() {

        if (content.hasPaused || isAlertInWeekForRiderShouldCallTaxi) {
            return;
        }
        SharedPreferences spf = content.getApplicationContext().getSharedPreferences("ridershouldcalltaxialertshowedfile", 0);
        if (spf != null) {
            long time = spf.getLong("time", 0);
            long now = (new Date()).getTime();
            // one week in milliseconds
            if ((now - time) > 604800000L) {
                createRiderShouldCallTaxiAlert();
                isAlertInWeekForRiderShouldCallTaxi = true;
            } else {
                if (SymeZaUtil.isDebug) {
                    Log.e(TAG, "\n ride call taxi week not alert \n");
                }
                isAlertInWeekForRiderShouldCallTaxi = true;
            }

        }

    }

    /**
     * Builds the two-button alert. The negative button only closes it. The positive button saves
     * the current time under "time", which makes showRiderShouldCallAlertView skip the alert for
     * the next week.
     */
    private void createRiderShouldCallTaxiAlert() {
        if (SymeZaUtil.isDebug) {
            Log.e(TAG, "(now-time) > DateUtil.WEEK_TIME");
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(content);

        builder.setTitle(R.string.function_text);
        builder.setMessage(R.string.ride_rider_should_call_warning_text);

        builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.this_week_no_alert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences spf = content.getApplicationContext().getSharedPreferences("ridershouldcalltaxialertshowedfile", 0);
                if (spf != null) {
                    // A failed write is ignored, and the dialog still closes.
                    try {
                        SharedPreferences.Editor editor = spf.edit();
                        editor.putLong("time", (new Date()).getTime());
                        editor.commit();
                    } catch (Exception e) {
                    }
                }
                dialog.dismiss();
            }
        });


        // Checked again because the activity may have paused since the weekly check. A failure to
        // show the dialog is only logged.
        if (!content.hasPaused) {
            try {
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } catch (Exception e1) {
                Log.e(TAG, e1.getMessage());
            }
        }
    }

    public Content getContent() {
        return content;
    }

    public RateMainController getRateMainController() {
        return rateMainController;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public UserInfoController getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoController userInfo) {
        this.userInfo = userInfo;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public ImageView getButtomBarBackgroundPic() {
        return buttomBarBackgroundPic;
    }

    public void setButtomBarBackgroundPic(ImageView buttomBarBackgroundPic) {
        this.buttomBarBackgroundPic = buttomBarBackgroundPic;
    }

    public TextView getArroundPersonCount() {
        return arroundPersonCount;
    }

    /**
     * Replaces the count TextView itself. The int overload with the same name updates the
     * displayed count.
     */
    public void setArroundPersonCount(TextView arroundPersonCount) {
        this.arroundPersonCount = arroundPersonCount;
    }

    public TextView getDriverArroundLabel() {
        return driverArroundLabel;
    }

    public void setDriverArroundLabel(TextView driverArroundLabel) {
        this.driverArroundLabel = driverArroundLabel;
    }

    public TextView getRiderArroundLabel() {
        return riderArroundLabel;
    }

    public void setRiderArroundLabel(TextView riderArroundLabel) {
        this.riderArroundLabel = riderArroundLabel;
    }

    public TextView getMeasureDistance() {
        return measureDistance;
    }

    public void setMeasureDistance(TextView measureDistance) {
        this.measureDistance = measureDistance;
    }

    public TextView getMeasureDistanceLabel() {
        return measureDistanceLabel;
    }

    public void setMeasureDistanceLabel(TextView measureDistanceLabel) {
        this.measureDistanceLabel = measureDistanceLabel;
    }

    public TextView getNopersonTipLabel() {
        return nopersonTipLabel;
    }

    public void setNopersonTipLabel(TextView nopersonTipLabel) {
        this.nopersonTipLabel = nopersonTipLabel;
    }

    public WhetherWantCall getWhetherWantCall() {
        return whetherWantCall;
    }

    public void setWhetherWantCall(WhetherWantCall whetherWantCall) {
        this.whetherWantCall = whetherWantCall;
    }

    public ImageButton getMaskButton() {
        return maskButton;
    }

    public void setMaskButton(ImageButton maskButton) {
        this.maskButton = maskButton;
    }

    public CallSendDivController getCallSendDivController() {
        return callSendDivController;
    }

    public void setCallSendDivController(
            CallSendDivController callSendDivController) {
        this.callSendDivController = callSendDivController;
    }

    public CallReceieveDivController getCallReceieveDivController() {
        return callReceieveDivController;
    }

    public void setCallReceieveDivController(
            CallReceieveDivController callReceieveDivController) {
        this.callReceieveDivController = callReceieveDivController;
    }

    public boolean isArroundPersonDataReturned() {
        return isArroundPersonDataReturned;
    }

    public void setArroundPersonDataReturned(boolean isArroundPersonDataReturned) {
        this.isArroundPersonDataReturned = isArroundPersonDataReturned;
    }

    public boolean isCalledFromOtherReturned() {
        return isCalledFromOtherReturned;
    }

    public void setCalledFromOtherReturned(boolean isCalledFromOtherReturned) {
        this.isCalledFromOtherReturned = isCalledFromOtherReturned;
    }

    public List<PersonItem> getRiderArray() {
        return riderArray;
    }

    public void setRiderArray(List<PersonItem> riderArray) {
        this.riderArray = riderArray;
    }

    public List<PersonItem> getDriverArray() {
        return driverArray;
    }

    public void setDriverArray(List<PersonItem> driverArray) {
        this.driverArray = driverArray;
    }

    public String getSelectedUserId() {
        return selectedUserId;
    }

    public void setSelectedUserId(String selectedUserId) {
        this.selectedUserId = selectedUserId;
    }

    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public RiderDetailController getRiderDetail() {
        return riderDetail;
    }

    public void setRiderDetail(RiderDetailController riderDetail) {
        this.riderDetail = riderDetail;
    }

    public DriverDetailController getDriverDetail() {
        return driverDetail;
    }

    public void setDriverDetail(DriverDetailController driverDetail) {
        this.driverDetail = driverDetail;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getTaskTargetName() {
        return taskTargetName;
    }

    public void setTaskTargetName(String taskTargetName) {
        this.taskTargetName = taskTargetName;
    }

    public CalledConfirmController getCalledConfirmController() {
        return calledConfirmController;
    }

    public void setCalledConfirmController(
            CalledConfirmController calledConfirmController) {
        this.calledConfirmController = calledConfirmController;
    }

    public CallerConfirmController getCallerConfirmController() {
        return callerConfirmController;
    }

    public void setCallerConfirmController(
            CallerConfirmController callerConfirmController) {
        this.callerConfirmController = callerConfirmController;
    }

    public RequestesStatusModul getRequestesStatusModel() {
        return requestesStatusModel;
    }

    public void setRequestesStatusModel(RequestesStatusModul requestesStatusModel) {
        this.requestesStatusModel = requestesStatusModel;
    }

    public PassengerRiderRequirementController getPassengerRiderRequirement() {
        return passengerRiderRequirement;
    }

    public void setPassengerRiderRequirement(
            PassengerRiderRequirementController passengerRequirement) {
        this.passengerRiderRequirement = passengerRequirement;
    }

    public PassengerDriverRequirementController getPassengerDriverRequirement() {
        return passengerDriverRequirement;
    }

    public void setPassengerDriverRequirement(
            PassengerDriverRequirementController passengerRequirement) {
        this.passengerDriverRequirement = passengerRequirement;
    }

    public CargoDriverRequirementController getCargoDriverRequirement() {
        return cargoDriverRequirement;
    }

    public void setCargoDriverRequirement(
            CargoDriverRequirementController cargoDriverRequirement) {
        this.cargoDriverRequirement = cargoDriverRequirement;
    }

    public CargoRiderRequirementController getCargoRiderRequirement() {
        return cargoRiderRequirement;
    }

    public void setCargoRiderRequirement(
            CargoRiderRequirementController cargoRiderRequirement) {
        this.cargoRiderRequirement = cargoRiderRequirement;
    }

    public String getRequirementId() {
        return requirementId;
    }

    public void setRequirementId(String requirementId) {
        this.requirementId = requirementId;
    }

    /**
     * Returns the same overlay that the public field holds.
     */
    public RiderOverlay getOverlay_2() {
        return overlay;
    }

    public void setOverlay(RiderOverlay overlay) {
        this.overlay = overlay;
    }

    public boolean isMaybeReceieveCall() {
        return isMaybeReceieveCall;
    }

    public void setMaybeReceieveCall(boolean isMaybeReceieveCall) {
        this.isMaybeReceieveCall = isMaybeReceieveCall;
    }

    public String getSelectedUserEmailAddress() {
        return selectedUserEmailAddress;
    }

    public void setSelectedUserEmailAddress(String selectedUserEmailAddress) {
        this.selectedUserEmailAddress = selectedUserEmailAddress;
    }

    public OtherBusyController getOtherBusyController() {
        return otherBusyController;
    }

    public void setOtherBusyController(OtherBusyController otherBusyController) {
        this.otherBusyController = otherBusyController;
    }

    public SelfBusyController getSelfBusyController() {
        return selfBusyController;
    }

    public void setSelfBusyController(SelfBusyController selfBusyController) {
        this.selfBusyController = selfBusyController;
    }

    public WrongNumberReportConfirmController getWrongNumberReportConfirmController() {
        return wrongNumberReportConfirmController;
    }

    public void setWrongNumberReportConfirmController(
            WrongNumberReportConfirmController wrongNumberReportConfirmController) {
        this.wrongNumberReportConfirmController = wrongNumberReportConfirmController;
    }

    public WrongNumberReportSuccessController getWrongNumberReportSuccessController() {
        return wrongNumberReportSuccessController;
    }

    public void setWrongNumberReportSuccessController(
            WrongNumberReportSuccessController wrongNumberReportSuccessController) {
        this.wrongNumberReportSuccessController = wrongNumberReportSuccessController;
    }

    public DoubleCheckFailController getDoubleCheckFailController() {
        return doubleCheckFailController;
    }

    public void setDoubleCheckFailController(
            DoubleCheckFailController doubleCheckFailController) {
        this.doubleCheckFailController = doubleCheckFailController;
    }

    public DoubleCheckWaitController getDoubleCheckWaitController() {
        return doubleCheckWaitController;
    }

    public void setDoubleCheckWaitController(
            DoubleCheckWaitController doubleCheckWaitController) {
        this.doubleCheckWaitController = doubleCheckWaitController;
    }

    public RiderDoubleCheckSuccessController getRiderDoubleCheckSuccessController() {
        return riderDoubleCheckSuccessController;
    }

    public void setRiderDoubleCheckSuccessController(
            RiderDoubleCheckSuccessController riderDoubleCheckSuccessController) {
        this.riderDoubleCheckSuccessController = riderDoubleCheckSuccessController;
    }

    public DriverDoubleCheckSuccessController getDriverDoubleCheckSuccessController() {
        return driverDoubleCheckSuccessController;
    }

    public void setDriverDoubleCheckSuccessController(
            DriverDoubleCheckSuccessController driverDoubleCheckSuccessController) {
        this.driverDoubleCheckSuccessController = driverDoubleCheckSuccessController;
    }

    public RideStartController getRideStartController() {
        return rideStartController;
    }

    public void setRideStartController(RideStartController rideStartController) {
        this.rideStartController = rideStartController;
    }

    public List<PersonItem> getPersonArray() {
        return personArray;
    }

    public void setPersonArray(List<PersonItem> personArray) {
        this.personArray = personArray;
    }

    public String getPressTaskStartUserId() {
        return pressTaskStartUserId;
    }

    public void setPressTaskStartUserId(String pressTaskStartUserId) {
        this.pressTaskStartUserId = pressTaskStartUserId;
    }

    public String getPressTaskCompletedUserId() {
        return pressTaskCompletedUserId;
    }

    public void setPressTaskCompletedUserId(String pressTaskCompletedUserId) {
        this.pressTaskCompletedUserId = pressTaskCompletedUserId;
    }

    public String getPressStart() {
        return pressStart;
    }

    public void setPressStart(String pressStart) {
        this.pressStart = pressStart;
    }

    public String getPressComplete() {
        return pressComplete;
    }

    public void setPressComplete(String pressComplete) {
        this.pressComplete = pressComplete;
    }

    public String getCallCancel() {
        return callCancel;
    }

    public void setCallCancel(String callCancel) {
        this.callCancel = callCancel;
    }

    public String getTaskCarType() {
        return taskCarType;
    }

    public void setTaskCarType(String taskCarType) {
        this.taskCarType = taskCarType;
    }

    public boolean isGetTaskInfoDataReturned() {
        return getTaskInfoDataReturned;
    }

    public void setGetTaskInfoDataReturned(boolean getTaskInfoDataReturned) {
        this.getTaskInfoDataReturned = getTaskInfoDataReturned;
    }

    public CancelNotAcceptController getCancelNotAcceptController() {
        return cancelNotAcceptController;
    }

    public void setCancelNotAcceptController(
            CancelNotAcceptController cancelNotAcceptController) {
        this.cancelNotAcceptController = cancelNotAcceptController;
    }

    public CancelSuccessController getCancelSuccessController() {
        return cancelSuccessController;
    }

    public void setCancelSuccessController(
            CancelSuccessController cancelSuccessController) {
        this.cancelSuccessController = cancelSuccessController;
    }

    public CancelWaitController getCancelWaitController() {
        return cancelWaitController;
    }

    public void setCancelWaitController(CancelWaitController cancelWaitController) {
        this.cancelWaitController = cancelWaitController;
    }

    public ForceCancelTaskController getForceCancelTaskController() {
        return forceCancelTaskController;
    }

    public void setForceCancelTaskController(
            ForceCancelTaskController forceCancelTaskController) {
        this.forceCancelTaskController = forceCancelTaskController;
    }

    public StartConfirmController getStartConfirmController() {
        return startConfirmController;
    }

    public void setStartConfirmController(
            StartConfirmController startConfirmController) {
        this.startConfirmController = startConfirmController;
    }

    public TaskCompleteController getTaskCompleteController() {
        return taskCompleteController;
    }

    public void setTaskCompleteController(
            TaskCompleteController taskCompleteController) {
        this.taskCompleteController = taskCompleteController;
    }

    public TaskCompleteConfirmController getTaskCompleteConfirmController() {
        return taskCompleteConfirmController;
    }

    public void setTaskCompleteConfirmController(
            TaskCompleteConfirmController taskCompleteConfirmController) {
        this.taskCompleteConfirmController = taskCompleteConfirmController;
    }

    public WantCancelTaskController getWantCancelTaskController() {
        return wantCancelTaskController;
    }

    public void setWantCancelTaskController(
            WantCancelTaskController wantCancelTaskController) {
        this.wantCancelTaskController = wantCancelTaskController;
    }

    public TaskNotStartAnnotation getTaskNotStartAnnotation() {
        return taskNotStartAnnotation;
    }

    public void setTaskNotStartAnnotation(
            TaskNotStartAnnotation taskNotStartAnnotation) {
        this.taskNotStartAnnotation = taskNotStartAnnotation;
    }

    public CancelAcceptController getCancelAcceptController() {
        return cancelAcceptController;
    }

    public void setCancelAcceptController(
            CancelAcceptController cancelAcceptController) {
        this.cancelAcceptController = cancelAcceptController;
    }

    public CancelConfirmController getCancelConfirmController() {
        return cancelConfirmController;
    }

    public void setCancelConfirmController(
            CancelConfirmController cancelConfirmController) {
        this.cancelConfirmController = cancelConfirmController;
    }

    public String getTaskTargetStatus() {
        return taskTargetStatus;
    }

    public void setTaskTargetStatus(String taskTargetStatus) {
        this.taskTargetStatus = taskTargetStatus;
    }

    public OfflineWantCancelController getOfflineWantCancelController() {
        return offlineWantCancelController;
    }

    public void setOfflineWantCancelController(
            OfflineWantCancelController offlineWantCancelController) {
        this.offlineWantCancelController = offlineWantCancelController;
    }

    public TaskMeterController getTaskMeterController() {
        return taskMeterController;
    }

    public void setTaskMeterController(TaskMeterController taskMeterController) {
        this.taskMeterController = taskMeterController;
    }

    public RateSuccessController getRateSuccessController() {
        return rateSuccessController;
    }

    public void setRateSuccessController(RateSuccessController rateSuccessController) {
        this.rateSuccessController = rateSuccessController;
    }

    public EmergencyController getEmergencyController() {
        return emergencyController;
    }

    public void setEmergencyController(EmergencyController emergencyController) {
        this.emergencyController = emergencyController;
    }

    public boolean isFriendsModelCalculated() {
        return friendsModelCalculated;
    }

    public void setFriendsModelCalculated(boolean friendsModelCalculated) {
        this.friendsModelCalculated = friendsModelCalculated;
    }

    public boolean isFriendMode() {
        return isFriendMode;
    }

    public void setFriendMode(boolean isFriendMode) {
        this.isFriendMode = isFriendMode;
    }

    public CanceledByServerController getCanceledByServerController() {
        return canceledByServerController;
    }

    public void setCanceledByServerController(
            CanceledByServerController canceledByServerController) {
        this.canceledByServerController = canceledByServerController;
    }

    public UserSwitchAlertController getUserSwitchAlertController() {
        return userSwitchAlertController;
    }

    public void setUserSwitchAlertController(
            UserSwitchAlertController userSwitchAlertController) {
        this.userSwitchAlertController = userSwitchAlertController;
    }

    public boolean isShouldShowWaitController() {
        return shouldShowWaitController;
    }

    public void setShouldShowWaitController(boolean shouldShowWaitController) {
        this.shouldShowWaitController = shouldShowWaitController;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public boolean isCalledStatusOn() {
        return isCalledStatusOn;
    }

    public void setCalledStatusOn(boolean isCalledStatusOn) {
        this.isCalledStatusOn = isCalledStatusOn;
    }

    public int getGetArroundPersonCount() {
        return getArroundPersonCount;
    }

    public void setGetArroundPersonCount(int getArroundPersonCount) {
        this.getArroundPersonCount = getArroundPersonCount;
    }

    public boolean isHasPlaySoundForUserOn() {
        return hasPlaySoundForUserOn;
    }

    public void setHasPlaySoundForUserOn(boolean hasPlaySoundForUserOn) {
        this.hasPlaySoundForUserOn = hasPlaySoundForUserOn;
    }

    public int getLastPersonCount() {
        return lastPersonCount;
    }

    public void setLastPersonCount(int lastPersonCount) {
        this.lastPersonCount = lastPersonCount;
    }

    public ImageButton getAllMaskButton() {
        return allMaskButton;
    }

    public RiderSecurityInfoController getSecurityInfoController() {
        return securityInfoController;
    }

    public int getFilterType() {
        return filterType;
    }

    public boolean isShowArroundPersonForMyPerson() {
        return isShowArroundPersonForMyPerson;
    }

    public void setShowArroundPersonForMyPerson(boolean isShowArroundPersonForMyPerson) {
        this.isShowArroundPersonForMyPerson = isShowArroundPersonForMyPerson;
    }

    /**
     * Runs whenever the overlay's focused marker changes; item is null on deselection. While a
     * task ID is set, only taskNotStartAnnotation is used, and only for other users. Otherwise
     * callAnnotation is used, and the focused item becomes the selection that calls, detail views
     * and route requests act on.
     */
    public final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {

        @Override
        public void onFocusChanged(ItemizedOverlay overlay, OverlayItem item) {

            if (!StringUtil.isEmpty(SymeZaUtil.userModel.getTaskID())) {
                // In task mode the call popup is always hidden.
                if (callAnnotation.getVisibility() != GONE) {
                    callAnnotation.setVisibility(GONE);
                }
                if (item != null) {
                    RiderOverlayItem newFocusItem = (RiderOverlayItem) item;
                    if (!SymeZaUtil.userModel.getUserId().equals(newFocusItem.personItem.getUserId())) {
                        // Once the task has started, the popup shows title and snippet without its
                        // cancel and call buttons; before that, both buttons show. Either way it
                        // is moved onto the marker and the map animates there.
                        if (SymeZaUtil.userModel.isTaskStarted()) {
                            taskNotStartAnnotation.getCancelButton().setVisibility(GONE);
                            taskNotStartAnnotation.getCallButton().setVisibility(GONE);
                            MapView.LayoutParams layoutParams;

                            layoutParams = (MapView.LayoutParams) (taskNotStartAnnotation.getLayoutParams());
                            taskNotStartAnnotation.getTitle().setText(newFocusItem.getTitle());
                            taskNotStartAnnotation.getSubTitle().setText(newFocusItem.getSnippet());
                            layoutParams.point = item.getPoint();
                            mapView.updateViewLayout(taskNotStartAnnotation, layoutParams);
                            taskNotStartAnnotation.setVisibility(VISIBLE);

                            mapView.getController().animateTo(item.getPoint());
                        } else {
                            MapView.LayoutParams layoutParams;
                            layoutParams = (MapView.LayoutParams) (taskNotStartAnnotation.getLayoutParams());
                            taskNotStartAnnotation.getTitle().setText(newFocusItem.getTitle());
                            taskNotStartAnnotation.getSubTitle().setText(newFocusItem.getSnippet());
                            layoutParams.point = item.getPoint();
                            mapView.updateViewLayout(taskNotStartAnnotation, layoutParams);
                            taskNotStartAnnotation.getCancelButton().setVisibility(VISIBLE);
                            taskNotStartAnnotation.getCallButton().setVisibility(VISIBLE);
                            taskNotStartAnnotation.setVisibility(VISIBLE);

                            mapView.getController().animateTo(item.getPoint());
                        }
                    }
                }
            } else {
                // With no task, the task popup is hidden and the selection follows the tapped
                // item.
                taskNotStartAnnotation.setVisibility(GONE);

                if (SymeZaUtil.isDebug) {
                    Log.e("RideController", "last select index : " + overlay.getLastFocusedIndex());
                }

                // Deselection clears the call number, selected user and email and resets the login
                // status to "online". It also clears requirementId for user type 2 and refills the
                // bar with this user's own data.
                if (item == null) {
                    callAnnotation.setVisibility(GONE);
                    callNumber = "";
                    selectedUserId = "";
                    selectedUserEmailAddress = "";

                    whetherWantCall.setSelectedUserLoginStatus("online");
                    if (2 == SymeZaUtil.userModel.getUserType()) {
                        requirementId = "";
                    }
                    setSelfInfo();
                } else {
                    RiderOverlayItem newFocusItem = (RiderOverlayItem) item;
                    if (SymeZaUtil.isDebug) {
                        Log.e("RideController Overlay onTap", newFocusItem.getTitle());
                    }
                    // The call popup is moved onto the marker before checking whose marker it is.
                    MapView.LayoutParams layoutParams;
                    layoutParams = (MapView.LayoutParams) (callAnnotation.getLayoutParams());
                    callAnnotation.getTitleTextView().setText(newFocusItem.getTitle());
                    callAnnotation.getSubTitleTextView().setText(newFocusItem.getSnippet());
                    callNumber = newFocusItem.personItem.getPhoneNumber();

                    layoutParams.point = item.getPoint();
                    mapView.updateViewLayout(callAnnotation, layoutParams);

                    mapView.getController().animateTo(item.getPoint());
                    // Tapping one's own marker hides the popup, stops both loops, shows the user's
                    // own data and opens the matching requirement form over the mask. Any drawn
                    // route is cleared.
                    if (SymeZaUtil.userModel.getUserId().equals(newFocusItem.personItem.getUserId())) {
                        callAnnotation.setVisibility(INVISIBLE);

                        stopGetArroundPerson();
                        stopCheckCallStatus();

                        setSelfInfo();

                        maskButton.setVisibility(VISIBLE);

                        if (2 == SymeZaUtil.userModel.getUserType()) {
                            if (2 == SymeZaUtil.userModel.getSubUserType()) {
                                cargoDriverRequirement.setVisibility(VISIBLE);
                            } else {
                                passengerDriverRequirement.setVisibility(VISIBLE);
                            }
                        } else {
                            if (2 == SymeZaUtil.userModel.getSubUserType()) {
                                cargoRiderRequirement.setVisibility(VISIBLE);
                            } else {
                                passengerRiderRequirement.setVisibility(VISIBLE);
                            }
                        }

                        clearRouteOverlay();
                    } else {
                        // For another user, the popup and call button show. selectedUserId, the
                        // login status and the encoded email are taken from the item for later
                        // call and detail requests.
                        userInfo.showCallBtn();
                        callAnnotation.setVisibility(VISIBLE);

                        selectedUserId = ((RiderOverlayItem) item).personItem.getUserId();

                        String loginStatus = ((RiderOverlayItem) item).personItem.getLogonStatus();
                        if (SymeZaUtil.isDebug) {
                            Log.e("Annotations", "loginStatus:" + loginStatus);
                        }

                        whetherWantCall.setSelectedUserLoginStatus(loginStatus);
                        // User type 2 sees the rider credit label and keeps the person's
                        // requirement ID for addRideCall. Other types see the driver credit label,
                        // plus the verified mark when verify type is "1".
                        if (2 == SymeZaUtil.userModel.getUserType()) {


                            userInfo.getCreditLabel().setText(getResources().getString(R.string.ride_rider_credit));

                            requirementId = ((RiderOverlayItem) item).personItem.getRequirementId();

                        } else {
                            userInfo.getCreditLabel().setText(getResources().getString(R.string.ride_driver_credit));
                            if ("1".equals(((RiderOverlayItem) item).personItem.getVerifyType())) {
                                userInfo.getValidateImg().setVisibility(VISIBLE);
                            } else {
                                userInfo.getValidateImg().setVisibility(INVISIBLE);
                            }
                        }

                        selectedUserEmailAddress = ((RiderOverlayItem) item).personItem.getEmailEncoded();
                        if (!StringUtil.isEmpty(newFocusItem.personItem.getPhotoUrl())) {

                            // The photo is shown as an HTML page whose img src is the photo URL,
                            // HTML-encoded and put in place of "@" in the template. With no URL,
                            // the self picture gets the unknown image.
                            String u = "<html><head></head><body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\"><img height=\"100%\" src=\"@\" /></body></html>"
                                    .replace("@", TextUtils.htmlEncode(newFocusItem.personItem.getPhotoUrl()));
                            userInfo.getOtherPic().loadDataWithBaseURL(null, u, "text/html", "utf-8", null);
                            userInfo.getOtherPic().setVisibility(VISIBLE);

                        } else {
                            userInfo.getOtherPic().setVisibility(INVISIBLE);
                            userInfo.getSelfPic().setImageDrawable(getResources().getDrawable(R.drawable.unknown));
                        }

                        userInfo.getName().setText(Html.fromHtml("<u>" + newFocusItem.personItem.getFirstName() + " " + newFocusItem.personItem.getLastName() + "</u>"));
                        if ("0".equals(newFocusItem.personItem.getGender())) {
                            userInfo.getGenderValue().setText(getResources().getString(R.string.male));
                        } else {
                            userInfo.getGenderValue().setText(getResources().getString(R.string.female));
                        }
                        // Space is in metres: it is divided by 1609 for miles or 1000 for km and
                        // shown with two decimals. Example: 3218 m shows "2.00" miles or "3.22"
                        // km.
                        if (SymeZaUtil.userModel.getDefaultDistMeasure() == 0) {
                            userInfo.getDistanceValue().setText(String.format("%1$1.2f %2$s", (newFocusItem.personItem.getSpace() / 1609.0F), getResources().getString(R.string.mile)));
                        } else {
                            userInfo.getDistanceValue().setText(String.format("%1$1.2f %2$s",
                                    (newFocusItem.personItem.getSpace() / 1000.0F), getResources().getString(R.string.km)));
                        }

                        // An unparsable score falls back to 10, which selects the lowest image.
                        try {
                            setCreditValurImage(Integer.valueOf((newFocusItem.personItem.getTotalCreditScores())));
                        } catch (Exception e) {
                            setCreditValurImage(10);
                            Log.e("RideController", "other user credit score error ", e);
                        }

                        // A route is requested only when both end coordinates are non-zero, with
                        // degrees scaled by 1E6 into GeoPoint microdegrees. Otherwise the old
                        // route is cleared.
                        if (newFocusItem.personItem.getEndLatitude() != 0 && newFocusItem.personItem.getEndLongitude() != 0) {
                            MKPlanNode startNode = new MKPlanNode();
                            MKPlanNode endNode = new MKPlanNode();
                            startNode.pt = new GeoPoint((int) (newFocusItem.personItem.getLatitude() * 1E6), (int) (newFocusItem.personItem.getLongitude() * 1E6));
                            endNode.pt = new GeoPoint((int) (newFocusItem.personItem.getEndLatitude() * 1E6), (int) (newFocusItem.personItem.getEndLongitude() * 1E6));
                            getGotoDriveingResult(startNode, endNode);
                        } else {
                            clearRouteOverlay();
                        }


                    }

                }
            }

        }
    };

    /**
     * Empty background step, used only to reach onPostExecute on the UI thread from the toggle
     * timer.
     */
    private class ChangeButtomTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Each run flips the bar. If the tip is hidden, it shows the tip and hides the count
            // views. Otherwise it shows a count of "0" with the smaller distance text, "1" mile or
            // "1.66" km. With the 4000 ms period, the two states alternate every 4 seconds.
            if (nopersonTipLabel.getVisibility() == INVISIBLE) {
                nopersonTipLabel.setVisibility(VISIBLE);
                riderArroundLabel.setVisibility(INVISIBLE);
                driverArroundLabel.setVisibility(INVISIBLE);
                measureDistanceLabel.setVisibility(INVISIBLE);
                measureDistance.setVisibility(INVISIBLE);
                arroundPersonCount.setVisibility(INVISIBLE);
            } else {
                nopersonTipLabel.setVisibility(INVISIBLE);

                if (2 == SymeZaUtil.userModel.getUserType()) {
                    riderArroundLabel.setVisibility(VISIBLE);
                } else {
                    driverArroundLabel.setVisibility(VISIBLE);
                }
                arroundPersonCount.setText("0");
                arroundPersonCount.setVisibility(VISIBLE);

                if (SymeZaUtil.userModel.getDefaultDistMeasure() == 0) {
                    measureDistanceLabel.setText(R.string.ride_miles_label);
                    measureDistance.setText("1");
                } else {
                    measureDistanceLabel.setText(R.string.ride_km_label);
                    measureDistance.setText("1.66");
                }

                measureDistanceLabel.setVisibility(VISIBLE);
                measureDistance.setVisibility(VISIBLE);
            }


        }
    }

    /**
     * Carries a 0 or 1 through to the UI thread. A positive value shows the saving tip and sets
     * savingNetworkFlowStatus to 1; anything else hides it and sets 0. A missing argument counts
     * as 0.
     */
    private class ChangeSavingNetworkFlowTipTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            if (params != null && params.length >= 1) {
                return params[0];
            }
            return Integer.valueOf(0);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result.intValue() > 0) {
                savingNetworkFlowStatus = 1;
                savingNetworkFlowTextView.setVisibility(VISIBLE);
            } else {
                savingNetworkFlowStatus = 0;
                savingNetworkFlowTextView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 0 while the saving tip is hidden and 1 while it shows; startGetArroundPerson also resets it
     * to 0.
     */
    public int savingNetworkFlowStatus = 0;

    /**
     * Empty background step, so showRiderShouldCallAlertView runs on the UI thread after the
     * countdown.
     */
    private class RiderShouldCallTaxiAlertTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            showRiderShouldCallAlertView();
        }

    }

    /**
     * Set by the first weekly check in this instance. Once true, no countdown starts and no dialog
     * is built.
     */
    private boolean isAlertInWeekForRiderShouldCallTaxi = false;
    /**
     * True from scheduling until the countdown task runs, which blocks a second countdown in the
     * meantime.
     */
    private boolean riderShouldCallAlertCountIsStarted = false;
}
