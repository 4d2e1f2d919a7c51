/*
 * Builds the home screen as a LinearLayout inflated from a layout resource, with this view as the
 * click listener for each menu button and the touch listener for some of them. The constructor
 * reads the stored user record once to set hasuserinfo. On each tap, that flag and
 * SymeZaUtil.userModel decide whether the feature, a login screen, a registration screen or an
 * introduction screen opens. The sign-out button sends a request, and its reply in requestFinished
 * clears stored user data, stops the core service and returns control to the SymeZa host.
 */
package com.symeza.symeza.cn_wuhuchuzuche.root;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.about.AboutActivity;
import com.symeza.symeza.cn_wuhuchuzuche.about.AboutLeaderController;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.base.LogOffTask;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;
import com.symeza.symeza.cn_wuhuchuzuche.login.LoginActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolController;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolSettingController;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreMainViewActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreSafeInfoActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreTaxiApproveActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.AppointCallCarActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.OrderTaxiForDriverListActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeViewController extends LinearLayout implements View.OnTouchListener, View.OnClickListener, HttpRequestDelegate {

	private static final String TAG = "HomeViewController";
	private ImageButton mSwitchBtn;
	private Context mContext;
	private ProgressBar progressBar;
	private TextView connectingTextView;
	/**
	 * Host activity used as the switch dialog's context, to open the approval screen and to run
	 * the sign-out teardown steps.
	 */
	private SymeZa mSymeZa;

	private Button register;
	private Button about;
	private Button appointcallcar;
	private Button realtimecallcar;
	private Button carpool;
	private Button perimiter;
	private Button more;
	/**
	 * Shown and hidden together with the connecting indicator. No listener is attached to it here.
	 */
	private Button maskBtn;
	private Button logoffbtn;
	private TextView hometitle;
	private TextView appointcallcarmes;
	private TextView realtimecallcarmes;
	private TextView carpoolmes;
	private TextView perimitermes;
	private TextView moremes;

	/**
	 * Opened only for a single read or for the sign-out cleanup, then closed and reset to null, so
	 * it is null between uses.
	 */
	private SymeZaDaoHelper symeZaDaoHelper;
	/**
	 * True when the stored user record has a non-empty userName. It is assigned only in the
	 * constructor, so later changes to the stored record do not reach an existing view.
	 */
	private boolean hasuserinfo = false;
	
	/**
	 * mSymeZa is not set here. setmSymeZa must be called before the switch button, the
	 * taxi-approval path or a sign-out reply runs, since all of them use it without a check.
	 */
	public HomeViewController(Context context, AttributeSet attrs) {

		super(context, attrs);
		String serviceName = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(serviceName);
		// Inflating with attachToRoot set to true makes the layout's views children of this view,
		// which is what lets the findViewById calls below find them.
		layoutInflater.inflate(R.layout.home_view, this, true);

		mContext = context;

		progressBar = (ProgressBar) findViewById(R.id.home_view_progressbar);
		connectingTextView = (TextView) findViewById(R.id.home_view_connecting_textview);

		// The connecting indicator starts hidden. changeConnectingDisplayStatus toggles it later.
		progressBar.setVisibility(View.INVISIBLE);
		connectingTextView.setVisibility(View.INVISIBLE);

		register = (Button) findViewById(R.id.home_view_register_btn);
		about = (Button) findViewById(R.id.home_view_about_btn);
		appointcallcar = (Button) findViewById(R.id.home_appoint_call_car);
		realtimecallcar = (Button) findViewById(R.id.home_real_time_call_car);
		carpool = (Button) findViewById(R.id.home_work_carpool);
		perimiter = (Button) findViewById(R.id.home_perimiter);
		more = (Button) findViewById(R.id.home_more);

		about.setOnTouchListener(this);
		mSwitchBtn = (ImageButton) findViewById(R.id.home_view_usertype_switch_btn);
		maskBtn = (Button) findViewById(R.id.home_view_mask_btn);

		mSwitchBtn.setOnTouchListener(this);
		mSwitchBtn.setOnClickListener(this);

		logoffbtn = (Button) findViewById(R.id.home_view_cancle_btn);
		logoffbtn.setOnClickListener(this);
		logoffbtn.setOnTouchListener(this);
		
		hometitle = (TextView) findViewById(R.id.home_view_main_title);
		appointcallcarmes = (TextView) findViewById(R.id.home_appoint_call_car_mes);
		realtimecallcarmes = (TextView) findViewById(R.id.home_real_time_call_car_mes);
		carpoolmes = (TextView) findViewById(R.id.home_work_carpool_mes);
		perimitermes = (TextView) findViewById(R.id.home_perimiter_mes);
		moremes = (TextView) findViewById(R.id.home_more_mes);
		
		//本地没有用户信息,需要弹出注册登录
		if(symeZaDaoHelper==null){
			symeZaDaoHelper = new SymeZaDaoHelper(getContext());
		}
		
		if(symeZaDaoHelper!=null){
			// The record counts as present only when the map exists and its userName entry is
			// non-empty. A null map or an empty name leaves hasuserinfo false.
			Map<String, String> userInfomap = symeZaDaoHelper.getUserInfo();
			if(userInfomap!=null)
			{
				if(!StringUtil.isEmpty(userInfomap.get("userName")))
				{
					hasuserinfo = true;
				}
			}
			// The helper is closed and dropped right after the read, so the view holds no open
			// helper afterwards.
			symeZaDaoHelper.close();
			symeZaDaoHelper = null;
		}
		
		// With a stored record the about button is relabelled as a login entry. Without one it
		// keeps the about label and the register button is made visible.
		if(hasuserinfo)
		{
			about.setText(R.string.login_new_title);
		}
		else
		{
			about.setText(R.string.home_about);
			register.setVisibility(View.VISIBLE);
		}
		
		about.setOnClickListener(this);
		
		
		hometitle.setText("芜湖出租车");
		appointcallcarmes.setText(R.string.home_appoint);
		// The no-user wording is set whether or not a record exists.
		realtimecallcarmes.setText(R.string.real_time_taxi_title_nouser);
		carpoolmes.setText(R.string.home_carpool);
		perimitermes.setText(R.string.home_perimiter);
		moremes.setText(R.string.home_more);

		appointcallcar.setOnClickListener(this);
		realtimecallcar.setOnClickListener(this);
		carpool.setOnClickListener(this);
		perimiter.setOnClickListener(this);
		more.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// ImageButton is not a Button subclass, so the two instanceof branches are disjoint.
		// Inside each branch the tapped view is matched by reference against the stored fields.
		if (v instanceof Button) {

			Button b = (Button) v;

			if (realtimecallcar == b) {

				// Without a stored record the real-time introduction opens. With one, a user who
				// is not signed in opens the rider screen, a signed-in user of type 2 goes through
				// the taxi-verification check, and any other signed-in type opens the rider
				// screen.
				if(!hasuserinfo)
				{
					Intent i = new Intent(getContext(), AboutLeaderController.class);
					i.putExtra("type", "ABOUT_REALTIME_TYPE");
					mContext.startActivity(i);
					return;
				}else{
					if (!SymeZaUtil.isLogined()) {
						Intent i = new Intent(getContext(), RealTimeRiderMainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					} else if (SymeZaUtil.userModel.getUserType() == 2) {
						if (!SymeZaUtil.isAuthenticationTaxi()) {
							// 出租车未认证
							if ("7".equals(SymeZaUtil.userModel.getVehicleType())) {// 是出租车
								String mes = null;
								// The user count goes into the message only when
								// StaticUtil.totalUsers is non-empty. Otherwise the default
								// wording is used, with just the app name.
								if (!StringUtil.isEmpty(StaticUtil.totalUsers)) {
									mes = String.format(getResources().getString(R.string.real_time_hasnt_approve), StaticUtil.totalUsers, "芜湖出租车");
								} else {
									mes = String.format(getResources().getString(R.string.real_time_hasnt_approve_defualt), "芜湖出租车");
								}
								new AlertDialog.Builder(getContext()).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										settaxiapprove();
									}
								}).setMessage(mes).show();
							} else {
								mSymeZa.showAlertWithMessage(R.string.real_time_not_taxi);
							}
						}
					} else {
						Intent i = new Intent(getContext(), RealTimeRiderMainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					}
				}
			} else if (appointcallcar == b) {
				// 预约打车
				if (SymeZaUtil.userModel == null) {
					// 用户未登录
					if(hasuserinfo)
					{
						// A stored record with no signed-in user model means login is offered.
						// Without a record the appointment introduction opens instead.
						Intent i = new Intent();
						i.setClass(getContext(), LoginActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					}
					else{
						Intent i = new Intent(getContext(), AboutLeaderController.class);
						i.putExtra("type", "ABOUT_APPOINT_TYPE");
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					}
				} else {
					// The safety-email prompt appears only when both emergency addresses are
					// empty. If either is set, the user goes straight to booking. In the prompt,
					// the negative button opens safety settings with type "1" and the positive
					// button continues to booking.
					if(StringUtil.isEmpty(SymeZaUtil.userModel.getEmergencyEmail1())&&StringUtil.isEmpty(SymeZaUtil.userModel.getEmergencyEmail2()))
					{
						new AlertDialog.Builder(mContext).setTitle(R.string.prompt).setMessage(getResources().getString(R.string.alert_setting_safe_email_tip, "芜湖出租车")).setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getContext(), MoreSafeInfoActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("type", "1");
								mContext.startActivity(intent);
							}
						}).setPositiveButton(R.string.pass_one, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// userModel is read again when the dialog button is tapped, not
								// when the prompt is built.
								if (SymeZaUtil.userModel.getUserType() == 1) {
									Intent appointCallCarIntent = new Intent(getContext(),AppointCallCarActivity.class);
									appointCallCarIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									mContext.startActivity(appointCallCarIntent);
								} else if (SymeZaUtil.userModel.getUserType() == 2) {
									Intent appointCallCarIntent = new Intent(getContext(),OrderTaxiForDriverListActivity.class);
									appointCallCarIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									mContext.startActivity(appointCallCarIntent);
								}
							}
						}).create().show();
					} else if (SymeZaUtil.userModel.getUserType() == 1) {
						Intent appointCallCarIntent = new Intent(getContext(),AppointCallCarActivity.class);
						appointCallCarIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(appointCallCarIntent);
					} else if (SymeZaUtil.userModel.getUserType() == 2) {
						Intent appointCallCarIntent = new Intent(getContext(),OrderTaxiForDriverListActivity.class);
						appointCallCarIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(appointCallCarIntent);
					}
				}
			} else if (carpool == b) {
				// 上下班拼车
				if (SymeZaUtil.userModel == null) {
					// Same split as the appointment entry: login for a stored record, otherwise
					// the carpool introduction.
					if(hasuserinfo)
					{
						Intent i = new Intent();
						i.setClass(getContext(), LoginActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					}
					else{
						Intent i = new Intent(getContext(), AboutLeaderController.class);
						i.putExtra("type", "ABOUT_CARPOOL_TYPE");
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					}
				} else {
					// 用户已登录
					if(SymeZaUtil.userModel!=null){
						// When isSettingHomeOffice reports true the carpool screen opens directly.
						// Otherwise the setting screen opens first.
						if(SymeZaUtil.userModel.isSettingHomeOffice()){
							Intent i = new Intent(getContext(), OfflineCarpoolController.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(i);
						}else{
							Intent i = new Intent(getContext(), OfflineCarpoolSettingController.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(i);
						}
					}
				}

			} else if (perimiter == b) {
				// 周边服务
				if(hasuserinfo)
				{
					// Unlike the other entries, nearby services check only for the stored record,
					// not for a signed-in user model.
					Intent i = new Intent(getContext(), ArroundServiceMainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(i);
				}
				else{
					Intent i = new Intent(getContext(), AboutLeaderController.class);
					i.putExtra("type", "ABOUT_ARROUND_TYPE");
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(i);
				}
			} else if (more == b) {
				// 更多
				if (SymeZaUtil.userModel == null) {
					// Without a signed-in user model, a stored record leads to login. Without a
					// record, registration opens directly rather than an introduction screen.
					if(hasuserinfo)
					{
						Intent i = new Intent();
						i.setClass(getContext(), LoginActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					}else{
						Intent i = new Intent(getContext(), JoinInFirstActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					}
				} else {
					Intent moreIntent = new Intent(getContext(), MoreMainViewActivity.class);
					moreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(moreIntent);
				}
			}else if(about==b)
			{
				// The role follows the label chosen in the constructor: login for users with a
				// stored record, the about page for everyone else.
				if(hasuserinfo)
				{
					Intent i = new Intent();
					i.setClass(getContext(), LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(i);
				}else{
					Intent i = new Intent();
					i.setClass(getContext(), AboutActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(i);
				}
			}else if(logoffbtn==b) {
				// 用户登出
				sendLogoffRequest();
			}else if(register==b){
				// The register button is made visible only for users without a stored record, so
				// only they can reach this branch through it.
				Intent i = new Intent();
				i.setClass(getContext(), JoinInFirstActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(i);
			}
		} else if (v instanceof ImageButton) {

			ImageButton ib = (ImageButton) v;

			if (mSwitchBtn == ib) {

				// Does nothing when no one is signed in, because the prompt wording depends on the
				// current user type.
				if (SymeZaUtil.userModel == null) {
					return;
				}

				String tip = null;

				// Type 2 gets the driver-to-rider wording. Every other type gets rider-to-driver.
				if (SymeZaUtil.userModel.getUserType() == 2) {
					tip = mSymeZa.getResources().getString(R.string.user_type_switch_driver_to_rider);

				} else {
					tip = mSymeZa.getResources().getString(R.string.user_type_switch_rider_to_driver);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(mSymeZa);
				builder.setTitle(R.string.remind);
				builder.setMessage(tip);
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						// The type is read before changeLoginStatusForSwitchUserType is called, so
						// the toast matches the type in effect at tap time.
						if (SymeZaUtil.userModel.getUserType() == 2) {
							mSymeZa.showMessage(R.string.user_type_switch_driver_to_rider_ing, Toast.LENGTH_SHORT);
						} else {
							mSymeZa.showMessage(R.string.user_type_switch_rider_to_driver_ing, Toast.LENGTH_SHORT);
						}

						mSymeZa.changeLoginStatusForSwitchUserType();

						// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing SymeZa
						// instance in the task, bringing the host back to the front.
						Intent i = new Intent();
						i.setClass(getContext(), SymeZa.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					}
				});

				builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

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
	 * 打开出租车认证页面
	 */
	private void settaxiapprove(){
		// Started from the host activity rather than mContext.
		Intent intent = new Intent(getContext(),MoreTaxiApproveActivity.class);
		mSymeZa.startActivity(intent);
	}
	
	/**
	 * 发起登出请求
	 */
	private void sendLogoffRequest() {
		// Sends the current session key to the sign-out endpoint. This view is the delegate, so
		// the reply arrives in requestFinished or requestFail. A signed-in userModel is required
		// because the key is read from it.
		String url = SymeZaUtil.getFullUrl("/signOut.do");
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("key", SymeZaUtil.userModel.getKey());
		LogOffTask task = new LogOffTask(url, parametersMap, "LogOffTask", false);
		task.delegate = this;
		task.execute("");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Press feedback: alpha drops to 150 on ACTION_DOWN and returns to 250 on any other
		// action, including MOVE, UP and CANCEL. Returning false leaves the event unconsumed, so
		// click listeners still fire.
		if (v instanceof Button) {

			Button b = (Button) v;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				b.getBackground().setAlpha(150);
			} else {
				b.getBackground().setAlpha(250);
			}
			b.invalidate();
		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// An ImageButton fades its image when it has one, otherwise its background if
					// present. Any exception is caught and logged, so a feedback failure does not
					// interrupt the touch.
					if (ib.getDrawable() == null) {
						if (ib.getBackground() != null) {
							ib.getBackground().setAlpha(150);
						}

					} else {
						ib.getDrawable().setAlpha(150);
					}

				} else {
					if (ib.getDrawable() == null) {
						if (ib.getBackground() != null) {
							ib.getBackground().setAlpha(250);
						}
					} else {
						ib.getDrawable().setAlpha(250);
					}
				}
				ib.invalidate();
			} catch (Exception e) {
				Log.e(TAG, "image button press effect error : " + e.getMessage());
			}
		}
		return false;
	}

	/**
	 * @see change the connected message widget visiable status
	 * @param shouldDisplay
	 *            : the visible status
	 */
	public void changeConnectingDisplayStatus(boolean shouldDisplay) {

		// The title and the connecting indicator are never shown together: showing one hides the
		// other, and the mask button follows the indicator.
		if (shouldDisplay) {
			progressBar.setVisibility(View.VISIBLE);
			connectingTextView.setVisibility(View.VISIBLE);
			maskBtn.setVisibility(View.VISIBLE);
			
			hometitle.setVisibility(View.INVISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			connectingTextView.setVisibility(View.INVISIBLE);
			maskBtn.setVisibility(View.INVISIBLE);
			
			hometitle.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void requestFinished(String requestEvent, String result) {
		// 清空缓存数据
		if (symeZaDaoHelper == null) {
			// Runs for any sign-out reply, because the result string is not inspected.
			symeZaDaoHelper = new SymeZaDaoHelper(getContext());
		}
		// The key is blanked and the stored login, caller and task records are removed.
		// deleteTaskInfo needs the user and sub-user types, so it must run before userModel is set
		// to null below.
		SymeZaUtil.userModel.setKey("");
		symeZaDaoHelper.logout();
		symeZaDaoHelper.deleteCallerInfo();
		symeZaDaoHelper.deleteTaskInfo(String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
		symeZaDaoHelper.close();
		symeZaDaoHelper = null;
		// With the shared model cleared, the appointment, carpool, More and switch buttons take
		// their signed-out branches afterwards.
		SymeZaUtil.userModel = null;
		StaticUtil.HAOmodel = null;

		// Auto-login is switched off by writing "n", and the sign-out time is stored in
		// milliseconds since the epoch. commit writes synchronously, and a failure is only logged.
		SharedPreferences settings = getContext().getSharedPreferences("autologin_shared_pre", Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("isAutologin", "n");
			editor.putString("lastlogouttime", String.valueOf(new Date().getTime()));
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, "save autologin shared preferences error : ", e);
		}
		
		// After the local user file is deleted, the socket is disconnected if one exists, the core
		// service is stopped and the host is told the user is signed out.
		mSymeZa.deleteFileUserModel();
		CoreService.isLogined = false;
		if (CoreService.socketStatic != null) {
			CoreService.socketStatic.disconnect();
		}
		Intent i = new Intent(this.getContext(), CoreService.class);
		mSymeZa.stopService(i);
		mSymeZa.notLogin();
	}

	@Override
	public void requestFail(String requestEvent) {
	}

	/**
	 * @return the about
	 */
	public Button getAbout() {
		return about;
	}

	/**
	 * @param about
	 *            the about to set
	 */
	public void setAbout(Button about) {
		// Replaces only the reference. onClick and onTouch compare against this field, but no
		// listener is attached here.
		this.about = about;
	}

	/**
	 * @return the mSwitchBtn
	 */
	public ImageButton getmSwitchBtn() {
		return mSwitchBtn;
	}

	/**
	 * @param mSwitchBtn
	 *            the mSwitchBtn to set
	 */
	public void setmSwitchBtn(ImageButton mSwitchBtn) {
		// The switch branch of onClick matches only this reference. As with the other setters
		// here, the new view is not given any listener.
		this.mSwitchBtn = mSwitchBtn;
	}

	/**
	 * @return the progressBar
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * @param progressBar
	 *            the progressBar to set
	 */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * @return the connectingTextView
	 */
	public TextView getConnectingTextView() {
		return connectingTextView;
	}

	/**
	 * @param connectingTextView
	 *            the connectingTextView to set
	 */
	public void setConnectingTextView(TextView connectingTextView) {
		this.connectingTextView = connectingTextView;
	}

	/**
	 * @return the mSymeZa
	 */
	public SymeZa getmSymeZa() {
		return mSymeZa;
	}

	/**
	 * @param mSymeZa
	 *            the mSymeZa to set
	 */
	public void setmSymeZa(SymeZa mSymeZa) {
		// Must run before the switch dialog, the taxi-approval path or the sign-out reply.
		this.mSymeZa = mSymeZa;
	}

	/**
	 * @return the logoffbtn
	 */
	public Button getLogoffbtn() {
		return logoffbtn;
	}

	/**
	 * @param logoffbtn
	 *            the logoffbtn to set
	 */
	public void setLogoffbtn(Button logoffbtn) {
		this.logoffbtn = logoffbtn;
	}

	/**
	 * @return the hometitle
	 */
	public TextView getHometitle() {
		return hometitle;
	}

	/**
	 * @param hometitle
	 *            the hometitle to set
	 */
	public void setHometitle(TextView hometitle) {
		this.hometitle = hometitle;
	}

	/**
	 * @return the realtimecallcarmes
	 */
	public TextView getRealtimecallcarmes() {
		return realtimecallcarmes;
	}

	/**
	 * @param realtimecallcarmes
	 *            the realtimecallcarmes to set
	 */
	public void setRealtimecallcarmes(TextView realtimecallcarmes) {
		this.realtimecallcarmes = realtimecallcarmes;
	}

	/**
	 * @return the appointcallcarmes
	 */
	public TextView getAppointcallcarmes() {
		return appointcallcarmes;
	}

	/**
	 * @param appointcallcarmes
	 *            the appointcallcarmes to set
	 */
	public void setAppointcallcarmes(TextView appointcallcarmes) {
		this.appointcallcarmes = appointcallcarmes;
	}

	/**
	 * @return the register
	 */
	public Button getRegister() {
		return register;
	}

	/**
	 * @param register
	 *            the register to set
	 */
	public void setRegister(Button register) {
		// The constructor sets visibility only on the inflated button, so a replacement set here
		// keeps whatever visibility it already has.
		this.register = register;
	}
}
