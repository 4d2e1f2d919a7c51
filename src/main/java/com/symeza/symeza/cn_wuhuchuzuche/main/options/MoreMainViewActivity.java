/*
 * Builds the account and settings hub from the shared signed-in user model in
 * SymeZaUtil.userModel, showing name, rating, vehicle and partner details, and reveals extra rows
 * for authenticated taxi drivers. onCreate wires the views and fixed text once, while onResume
 * re-reads the model each time the screen returns, fetches the taxi balance and redraws the
 * vehicle line and portrait. onClick either opens another screen, confirms sign-out, or confirms a
 * rider/driver switch; the last two end by clearing the task stack and relaunching SymeZa. Network
 * replies arrive through requestFinished and requestFail, keyed by the event name given to each
 * task, and hasrequest blocks clicks while the balance request is pending.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.about.AboutLeaderController;
import com.symeza.symeza.cn_wuhuchuzuche.about.OwnTextActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.base.LogOffTask;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.user.CommandModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.RemoteResourceManager;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The activity is its own click, item-click, HTTP-delegate and image-observer listener, so every
 * callback works on the same fields and on the global user model, which they read without null
 * checks and so rely on being set while this screen is shown.
 */
public class MoreMainViewActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, HttpRequestDelegate, RemoteResourceManager.IImageLoadObserver {

    private TextView moretitle;	
	private ImageButton backbtn;
	private Button canclebtn;
	private Button personinfobtn;
	private Button carinfobtn;
	private Button safeinfobtn;
	private Button creditandhistorybtn;
	private Button systeminfobtn;
	private Button aboutpickridebtn;
	private ImageButton changeloginbtn;
	private TextView username;
	private ImageView userstar;
	private ImageView userportrait;
	private TextView carinfo;
	private TextView logintype;
	private RelativeLayout creditlayout;
	private RelativeLayout accountlayout;
	private RelativeLayout taxilayout;
	private RelativeLayout taxihelplayout;
	private RelativeLayout taxisetalipaylayout;
	private Button taxiinfobtn;
	private Button taxihelpbtn;
	private Button taxisettingalipaybtn;
	private Button unionbtn;
	private TextView taxialipaystate;
	private Button accountbtn;
	private Button phonebtn;
	private Button sharebtn;
	private Button recommendBtn;
	private RelativeLayout taxiaccountlayout;
	private Button taxiaccountbutton;
	private TextView taxiremainingsum;
	
	/**
	 * Set while the taxi balance request is outstanding. onClick drops every click while it is
	 * true, and the GetTaxiRemainSumTask branches of requestFinished and requestFail clear it.
	 */
	private boolean hasrequest = false;
	
	/**
	 * Created lazily by changelogintype or by the sign-out branch of requestFinished, and closed
	 * in onPause when present.
	 */
	private SymeZaDaoHelper daoHelper;//数据层操作辅助类


	/**
	 * Lists the user's command entries; it is filled only for users who are not authenticated taxi
	 * drivers and whose command list is non-empty.
	 */
	private ListView commandlist;
	
	/**
	 * Binds views once and fills the parts of the screen that onResume does not refresh: the login
	 * type label, star rating, partner name, service phone row, command list and the two headings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_main_view);	
		
		moretitle = (TextView)this.findViewById(R.id.header_picitem_title_text);
		moretitle.setVisibility(View.VISIBLE);
		moretitle.setText(R.string.more_title);
		backbtn = (ImageButton)this.findViewById(R.id.header_picitem_left_btn);
		// Authenticated taxi drivers get no back button; INVISIBLE rather than GONE keeps its
		// space in the header.
		if (SymeZaUtil.isAuthenticationTaxi()) {
			backbtn.setVisibility(View.INVISIBLE);
		}
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		canclebtn = (Button)this.findViewById(R.id.more_main_view_cancle_button);
		canclebtn.setOnClickListener(this);
		canclebtn.setOnTouchListener(this);
		changeloginbtn = (ImageButton)this.findViewById(R.id.header_picitem_right_pic_btn);
		changeloginbtn.setOnClickListener(this);
		changeloginbtn.setOnTouchListener(this);
		changeloginbtn.setBackgroundResource(R.drawable.usertype_switch);
		
		username = (TextView)this.findViewById(R.id.more_main_view_person_name);
		userportrait = (ImageView)this.findViewById(R.id.more_main_view_person_portrait);
		carinfo = (TextView)this.findViewById(R.id.more_main_view_car_info);
		logintype = (TextView)this.findViewById(R.id.more_main_view_login_type);
		userstar = (ImageView)this.findViewById(R.id.more_main_view_person_star);
		creditlayout = (RelativeLayout)findViewById(R.id.more_main_view_credit_layout);
		accountlayout = (RelativeLayout)findViewById(R.id.more_main_view_account_info_layout);
		username.setText(SymeZaUtil.userModel.getFirstName()+SymeZaUtil.userModel.getLastName());
		// User type 2 is treated as driver and 1 as rider throughout this class; any other value
		// leaves the login type label and stars untouched.
		if (2 == SymeZaUtil.userModel.getUserType()) {
			if (SymeZaUtil.isAuthenticationTaxi()) {
				logintype.setText(R.string.more_main_view_login_type_taxi);
				// The service phone row is shown only for authenticated taxi drivers and only when
				// a service number is known; the phone button checks the number again before
				// calling.
				if (!StringUtil.isEmpty(StaticUtil.servicePhone)) {
					findViewById(R.id.more_main_view_phone_layout).setVisibility(View.VISIBLE);
				}
			} else {
				logintype.setText(R.string.more_main_view_login_type_driver);
				findViewById(R.id.more_main_view_phone_layout).setVisibility(View.GONE);
			}
			if (!StringUtil.isEmpty(SymeZaUtil.userModel.getAvgDriverStar())) {
				// The average is doubled and truncated to pick one of eleven half-star images;
				// e.g. "3.7" gives 7.4, cast to 7, which selects star_s_7, and any result outside
				// 0..10 falls back to star_s_0 in getstarimageid.
				int starid = (int)(SymeZaUtil.stringToDouble(SymeZaUtil.userModel.getAvgDriverStar())*2.0);
				userstar.setImageResource(getstarimageid(starid));
			}
		} else if (1 == SymeZaUtil.userModel.getUserType()) {
			logintype.setText(R.string.more_main_view_login_type_rider);
			if (!StringUtil.isEmpty(SymeZaUtil.userModel.getAvgRiderStar())) {
				int starid = (int)(SymeZaUtil.stringToDouble(SymeZaUtil.userModel.getAvgRiderStar())*2.0);
				userstar.setImageResource(getstarimageid(starid));
			}
		}
		
		// The company row is made visible only when a partner name exists, and its text comes from
		// a format string filled with that name.
		if (!StringUtil.isEmpty(SymeZaUtil.userModel.getPartnerName())) {
			findViewById(R.id.more_main_view_company_layout).setVisibility(View.VISIBLE);
			TextView company = (TextView)findViewById(R.id.more_main_view_company_mes);
			company.setText(String.format(getResources().getString(R.string.more_main_company_name_format), SymeZaUtil.userModel.getPartnerName()));
		}
		
		taxilayout = (RelativeLayout)findViewById(R.id.more_main_view_taxi_driver_setting_layout);
		taxihelplayout = (RelativeLayout)findViewById(R.id.more_quick_help_for_taxi);
		taxisetalipaylayout = (RelativeLayout)findViewById(R.id.more_setting_alipay_for_taxi);
		
		taxiaccountlayout = (RelativeLayout)findViewById(R.id.more_account_charge_for_taxi);
		taxiremainingsum = (TextView)findViewById(R.id.more_account_charge_for_taxi_balance);
		taxialipaystate = (TextView)findViewById(R.id.more_setting_alipay_for_taxi_state);
		
		
		personinfobtn = (Button)this.findViewById(R.id.more_main_view_person_info_button);
		carinfobtn = (Button)this.findViewById(R.id.more_main_view_car_info_button);
		safeinfobtn = (Button)this.findViewById(R.id.more_main_view_safe_info_button);
		creditandhistorybtn = (Button)this.findViewById(R.id.more_main_view_credit_info_button);
		accountbtn = (Button)this.findViewById(R.id.more_main_view_account_info_button);
		systeminfobtn = (Button)this.findViewById(R.id.more_main_view_system_setting_button);
		taxiinfobtn = (Button)this.findViewById(R.id.more_main_view_taxi_driver_setting_button);
		aboutpickridebtn = (Button)this.findViewById(R.id.more_main_view_about_symeza_button);
		taxihelpbtn = (Button)this.findViewById(R.id.more_main_view_taxi_help_button);
		phonebtn = (Button)this.findViewById(R.id.more_main_view_phone_button);
		sharebtn = (Button)this.findViewById(R.id.more_main_view_share_button);
		taxisettingalipaybtn = (Button)this.findViewById(R.id.more_setting_alipay_for_taxi_button);
		taxiaccountbutton = (Button)this.findViewById(R.id.more_account_charge_for_taxi_button);
		unionbtn = (Button)findViewById(R.id.more_about_symeza_union_button);
		recommendBtn = (Button)findViewById(R.id.more_main_view_recommend_button);
		
		// Every button routes into onClick, which tells them apart by comparing the view against
		// these fields.
		recommendBtn.setOnClickListener(this);
		unionbtn.setOnClickListener(this);
		taxiaccountbutton.setOnClickListener(this);
		taxisettingalipaybtn.setOnClickListener(this);
		sharebtn.setOnClickListener(this);
		phonebtn.setOnClickListener(this);
		taxihelpbtn.setOnClickListener(this);
		personinfobtn.setOnClickListener(this);
		carinfobtn.setOnClickListener(this);
		safeinfobtn.setOnClickListener(this);
		creditandhistorybtn.setOnClickListener(this);
		accountbtn.setOnClickListener(this);
		systeminfobtn.setOnClickListener(this);
		taxiinfobtn.setOnClickListener(this);
		aboutpickridebtn.setOnClickListener(this);
		changeloginbtn.setOnClickListener(this);
		changeloginbtn.setOnTouchListener(this);
		
		commandlist = (ListView)findViewById(R.id.more_main_command_listview);
		commandlist.setOnItemClickListener(this);
		// Authenticated taxi drivers never get the command list; for others it appears only if
		// non-empty, and setappcommand then sizes the ListView to fit all rows.
		if (!SymeZaUtil.isAuthenticationTaxi()) {
			if (SymeZaUtil.userModel.getCommandlist().size() > 0) {
				findViewById(R.id.more_main_command_layout).setVisibility(View.VISIBLE);
				setappcommand();
			}
		}
		
		// Both headings come from format strings filled with the same fixed display name.
		String mes = String.format(getResources().getString(R.string.more_main_view_my_symeza_title_text), "\u829c\u6e56\u51fa\u79df\u8f66");
		((TextView)findViewById(R.id.more_main_my_leda)).setText(mes);
		mes = String.format(getResources().getString(R.string.more_main_view_about_symeza_mes_text), "\u829c\u6e56\u51fa\u79df\u8f66");
		((TextView)findViewById(R.id.more_main_view_about_symeza_mes)).setText(mes);
	}
	
	/**
	 * Starts an asynchronous balance request that sends only the session key; the reply comes back
	 * under the event name "GetTaxiRemainSumTask", which requestFinished and requestFail use to
	 * pick their branch. The caller sets hasrequest.
	 */
	private void gettaxiremainsum() {
		String baseURL = "/mobileapp/showUserAccountBalance.do";
		String url = SymeZaUtil.getFullUrl(baseURL);
		Map<String, String> map = new HashMap<String, String>();
		String key = SymeZaUtil.userModel.getKey();
		map.put("key", key);
		// This event string must match the names tested in requestFinished and requestFail
		// exactly, or the reply falls through both branches and hasrequest stays set, blocking all
		// clicks.
		GetTaxiRemainSumTask task = new GetTaxiRemainSumTask(url, map, "GetTaxiRemainSumTask", false);
		task.delegate = this;
		task.execute("");
	}
	
	/**
	 * Maps a level in half-star steps to its drawable; any level without a case, including
	 * negatives and values over 10, returns the star_s_0 default.
	 */
	private int getstarimageid(int level) {
		int imageid = R.drawable.star_s_0;
		switch (level) {
		case 0:
			imageid = R.drawable.star_s_0;
			break;
		case 1:
			imageid = R.drawable.star_s_1;
			break;
		case 2:
			imageid = R.drawable.star_s_2;
			break;
		case 3:
			imageid = R.drawable.star_s_3;
			break;
		case 4:
			imageid = R.drawable.star_s_4;
			break;
		case 5:
			imageid = R.drawable.star_s_5;
			break;
		case 6:
			imageid = R.drawable.star_s_6;
			break;
		case 7:
			imageid = R.drawable.star_s_7;
			break;
		case 8:
			imageid = R.drawable.star_s_8;
			break;
		case 9:
			imageid = R.drawable.star_s_9;
			break;
		case 10:
			imageid = R.drawable.star_s_10;
			break;
			default:
				break;
		}
		return imageid;
	}
	/**
	 * Closes the DAO helper each time the screen leaves the foreground; the field is not cleared,
	 * so the null checks in changelogintype and requestFinished find and reuse this same object.
	 */
	@Override
    protected void onPause() {
        super.onPause();
        if(daoHelper != null) {
        	daoHelper.close();
        }
    }
	/**
	 * Refreshes the parts that depend on changeable user data on every return to the screen; a
	 * signed-out state finishes the screen before any of it runs, since the code below
	 * dereferences the user model.
	 */
	@Override
    protected void onResume() {
		
        super.onResume();
        if(!SymeZaUtil.isLogined()) { // 没有登陆
            finish();
        } else {//正常登陆
        	// The balance is re-fetched on every resume for authenticated taxi drivers, and
        	// hasrequest then blocks clicks until a result or a failure arrives.
        	if (SymeZaUtil.isAuthenticationTaxi()) {
        		gettaxiremainsum();
        		hasrequest = true;
        	}
        	//用户类型切换
        	if(	!"0".equals(SymeZaUtil.userModel.getVehicleType()) &&
        			!SymeZaUtil.isAuthenticationTaxi()){
        		// The switch button appears only for users with a vehicle type other than "0" who
        		// are not authenticated taxi drivers; its icon reflects the current role, with
        		// type 2 showing driver_switch.
        		changeloginbtn.setVisibility(View.VISIBLE);
        		if (SymeZaUtil.userModel.getUserType() == 2) {
        			changeloginbtn.setBackgroundResource(R.drawable.driver_switch);
        		} else {
        			changeloginbtn.setBackgroundResource(R.drawable.rider_switch);
        		}
        	} else {
        		changeloginbtn.setVisibility(View.INVISIBLE);
        	}
        	// Builds the vehicle line as type/make/number/colour, skipping empty parts; e.g.
        	// vehicle type "7" with only a plate set gives the array entry at index 7, then "/"
        	// and the plate.
        	StringBuffer s = new StringBuffer();
        	if (!"0".equals(SymeZaUtil.userModel.getVehicleType())) {
        		// The vehicle type string is used directly as an index into vehicle_type_array,
        		// and the colour string likewise into vehicle_color_array, so both must be numeric
        		// and fit those arrays.
        		int vehiceltype = SymeZaUtil.stringToInt(SymeZaUtil.userModel.getVehicleType());
        		s.append(getResources().getStringArray(R.array.vehicle_type_array)[vehiceltype]);
        		if (!StringUtil.isEmpty(SymeZaUtil.userModel.getVehicleMake())) {
        			s.append("/").append(SymeZaUtil.userModel.getVehicleMake());
        		}
        		if (!StringUtil.isEmpty(SymeZaUtil.userModel.getVehicleNumber())) {
        			s.append("/").append(SymeZaUtil.userModel.getVehicleNumber());
        		}
        		if (!StringUtil.isEmpty(SymeZaUtil.userModel.getVechileColor())) {
        			int color = SymeZaUtil.stringToInt(SymeZaUtil.userModel.getVechileColor());
        			s.append("/").append(getResources().getStringArray(R.array.vehicle_color_array)[color]);
        		}
        		carinfo.setText(s.toString());
        		
        	} else {
        		carinfo.setText(R.string.more_main_view_car_info_hint_mes_text);
        	}
        	// Vehicle type "7" is the one that reveals the taxi section: authenticated taxi
        	// drivers get the help, settings, Alipay and account rows, while other users of that
        	// type see only the settings row, drawn with the single-row background.
        	if ("7".equals(SymeZaUtil.userModel.getVehicleType())) {
        		findViewById(R.id.more_main_my_taxi).setVisibility(View.VISIBLE);
            	if (SymeZaUtil.isAuthenticationTaxi()) {
            		taxihelplayout.setVisibility(View.VISIBLE);
            		taxilayout.setVisibility(View.VISIBLE);
            		taxisetalipaylayout.setVisibility(View.VISIBLE);
            		taxiaccountlayout.setVisibility(View.VISIBLE);
            	} else {
            		taxilayout.setVisibility(View.VISIBLE);
            		taxilayout.setBackgroundResource(R.drawable.single_edit_bg);
            	}
            } else {
            	findViewById(R.id.more_main_my_taxi).setVisibility(View.GONE);
                taxihelplayout.setVisibility(View.GONE);
            	taxilayout.setVisibility(View.GONE);
            }
        	// The binding flag is compared as the string "true"; any other value, including null,
        	// shows the not-set state.
        	if("true".equals(SymeZaUtil.userModel.getIsBindingAlipay())){
				taxialipaystate.setText(R.string.more_main_has_set_alipay_state);
			}else {
				taxialipaystate.setText(R.string.more_main_hasnot_set_alipay_state);
			}
        	if (SymeZaUtil.isAuthenticationTaxi()){
        		accountlayout.setVisibility(View.GONE);
        	}else {
        		accountlayout.setVisibility(View.GONE);
			}
        	// The name is set again on every resume, picking up any change made to the model since
        	// onCreate.
        	username.setText(SymeZaUtil.userModel.getFirstName()+SymeZaUtil.userModel.getLastName());
        	if(!StringUtil.isEmpty(SymeZaUtil.userModel.getPhoto())) {
        		// A non-null bitmap is shown at once; otherwise the portrait is left as it is and
        		// onImageLoaded, registered here by passing this as the observer, can set it
        		// later.
        		Bitmap mPhoto = RemoteResourceManager.getInstance().request(SymeZaUtil.userModel.getPhoto().trim(), this, 0, 0);
				if (mPhoto != null) {
					userportrait.setImageBitmap(mPhoto);
				}
        	}
        }        
    }

	/**
	 * Dispatches first by view type and then by identity against the stored fields. While
	 * hasrequest is set, every click is dropped, back and sign-out included, until the balance
	 * request completes or fails.
	 */
	@Override
	public void onClick(View v) {
		String tip="";
		if (hasrequest) {
			return;
		}
		if (v instanceof Button) {
			Button b = (Button)v;
			if (canclebtn == b) {
				// Sign-out here is only a confirmation; the local logout runs in requestFinished
				// once the LogOffTask reply arrives.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(R.string.remind);
		        builder.setMessage(R.string.more_logout_confirm_title);
		        builder.setPositiveButton(R.string.yes_button_label, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                sendlogoffRequest();
		            }
		        });
		        builder.setNegativeButton(R.string.no_button_label, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
		        builder.create().show();
			} else if (personinfobtn == b) {
				Intent intent = new Intent(getApplicationContext(), MoreUserInfoActivity.class);
        		startActivity(intent);
			} else if (carinfobtn == b) {
				Intent intent = new Intent(getApplicationContext(), MoreCarInfoActivity.class);
        		startActivity(intent);
			} else if (safeinfobtn == b) {
				Intent intent = new Intent(getApplicationContext(), MoreSafeInfoActivity.class);
        		startActivity(intent);
			} else if (creditandhistorybtn == b) {
				Intent intent = new Intent(getApplicationContext(), MoreCreditAndHitoryActivity.class);
        		startActivity(intent);
			} else if (systeminfobtn == b) {
				Intent intent = new Intent(getApplicationContext(), MoreSystemSettingActivity.class);
        		startActivity(intent);
			} else if (aboutpickridebtn == b) {
				Intent intent = new Intent(getApplicationContext(), MoreAboutSymezaAvtivity.class);
        		startActivity(intent);
			} else if (accountbtn == b) {
				Intent intent = new Intent(getApplicationContext(), com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreAcountWebViewActivity.class);
        		startActivity(intent);
			} else if (taxiinfobtn == b) {
				Intent intent = new Intent(getApplicationContext(), MoreTaxiSettingActivity.class);
        		startActivity(intent);
			} else if (taxihelpbtn == b) {
				Intent intent = new Intent(getApplicationContext(), AboutLeaderController.class);
				intent.putExtra("type", "typefortaxi");
        		startActivity(intent);
			} else if (phonebtn == b) {
				// Nothing happens when no service number is known.
				if (!StringUtil.isEmpty(StaticUtil.servicePhone)) {
					callToTarget(StaticUtil.servicePhone);
				}
			} else if (sharebtn == b) {
				Intent intent = new Intent(getApplicationContext(), MoreShareActivity.class);
        		startActivity(intent);
			} else if (taxisettingalipaybtn == b) {
				Intent intent = new Intent(getApplicationContext(), MoreSettingAlipayActivity.class);
        		startActivity(intent);
			} else if (taxiaccountbutton == b) {
				Intent intent = new Intent(getApplicationContext(), MoreTaxiChargeTypeActivity.class);
        		startActivity(intent);
			} else if (unionbtn == b) {
				Intent union = new Intent(getApplicationContext(), OwnTextActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putString("INTENT_TYPE", "unionmessage");
		        union.putExtras(bundle);
		        startActivity(union);
			} else if (recommendBtn == b) {
				Intent intent = new Intent(getApplicationContext(), MoreRecommendActivity.class);
        		startActivity(intent);
			}
		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton)v;
			if (backbtn == ib) {
				this.finish();
			} else if (changeloginbtn == ib) {
				// The prompt is chosen from the role before the switch: type 2 prompts
				// driver-to-rider, anything else rider-to-driver.
				if (SymeZaUtil.userModel.getUserType() == 2) {
					tip = getResources().getString(R.string.user_type_switch_driver_to_rider);
				} else {
					tip = getResources().getString(R.string.user_type_switch_rider_to_driver);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreMainViewActivity.this);
				builder.setTitle(R.string.remind);
				builder.setMessage(tip);
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The message is shown before changelogintype finishes this screen and
						// restarts the app.
						if (SymeZaUtil.userModel.getUserType() == 2) {
							//驾乘切换
							showMessage(R.string.user_type_switch_driver_to_rider_ing, Toast.LENGTH_SHORT);
						} else {
							showMessage(R.string.user_type_switch_rider_to_driver_ing, Toast.LENGTH_SHORT);
						}
						changelogintype();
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
	
	//用户身份切换
	private void changelogintype() {
    	// Persists the opposite role and relaunches: the login record and the auto-login
    	// preferences both get the other type (2 becomes 1, anything else becomes 2) with sub type
    	// 1, then the socket is dropped and SymeZa is started again. The user type held in the
    	// in-memory model is not changed here.
    	if(SymeZaUtil.userModel !=null) {
    		// 数据层操作辅助类
    		if(daoHelper == null){
    			daoHelper = new SymeZaDaoHelper(getApplicationContext());
    		}
    		if(daoHelper != null){//保存用户登录状态
    			if (SymeZaUtil.userModel.getUserType() == 2) {
    				// The second argument is passed empty and the key is reused from the current
    				// session.
    				daoHelper.saveLoginStatusWithUserId(SymeZaUtil.userModel.getUserId(), "", SymeZaUtil.userModel.getKey(), String.valueOf(1), String.valueOf(1));
    			} else {
    				daoHelper.saveLoginStatusWithUserId(SymeZaUtil.userModel.getUserId(), "", SymeZaUtil.userModel.getKey(), String.valueOf(2), String.valueOf(1));
    			}
    		}
    		if (2 == SymeZaUtil.userModel.getUserType()) {
    			saveAutoLogin(1);
    		} else {
    			saveAutoLogin(2);
    		}
    		if(CoreService.socketStatic!=null){
    			CoreService.socketStatic.disconnect();
    		}
    		// Relaunches SymeZa with FLAG_ACTIVITY_CLEAR_TOP after the socket is disconnected,
    		// and this screen finishes itself as well.
    		Intent i = new Intent();//重新启动主程序
        	i.setClass(getApplicationContext(), SymeZa.class);
        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	finish();
        	startActivity(i);

		}		
    }
	
	/**
	 * Writes the auto-login flag "y", the given user type and sub type "1" to the
	 * autologin_shared_pre file; commit writes synchronously, and any exception is only logged, so
	 * the role switch carries on regardless.
	 */
	private void saveAutoLogin(int usertype){
    	SharedPreferences symeza = getApplicationContext().getSharedPreferences("autologin_shared_pre", Context.MODE_PRIVATE);
        try {
        	SharedPreferences.Editor editor = symeza.edit();
        	editor.putString("isAutologin", "y");
        	editor.putString("usertype", String.valueOf(usertype));
        	editor.putString("subusertype", String.valueOf(1));
        	editor.commit();
		} catch (Exception e) {
			Log.e(TAG, "save autologin shared preferences error : ", e);
		}
    }
	
	//发送用户退出登陆请求
    private void sendlogoffRequest() {
        // Shows a progress dialog that requestFinished or requestFail hides, then sends the
        // session key to the sign-out endpoint; the "LogOffTask" event name routes the reply to
        // the logout branch of requestFinished.
        showProgressDialogWithMessage(R.string.remind, R.string.more_logouting);
            String baseURL = "/signOut.do";
            String url = SymeZaUtil.getFullUrl(baseURL);
            Map<String, String> map = new HashMap<String, String>();
            String key = SymeZaUtil.userModel.getKey();
            map.put("key", key);
            LogOffTask task = new LogOffTask(url, map, "LogOffTask", false);
            task.delegate = this;
            task.execute("");
    }

	/**
	 * Handles replies from both tasks by event name, hiding the progress dialog first for every
	 * event.
	 */
	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		if (requestEvent.equals("LogOffTask")) {
			if(daoHelper == null){
    			daoHelper = new SymeZaDaoHelper(getApplicationContext());
    		}
			// The sign-out reply body is not inspected; any finished LogOffTask clears local
			// state. The key is blanked before the DAO cleanup and the model is nulled only
			// afterwards, because deleteTaskInfo still reads the user and sub user types from it.
			SymeZaUtil.userModel.setKey("");
        	//清空用户持久化文件
    		daoHelper.logout();        
            
            //清空all phone call info;
   		daoHelper.deleteCallerInfo();
        
   		daoHelper.deleteTaskInfo(String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
   		
            // userModel is null from here on, so the remaining steps use only preferences, files,
            // the socket and intents.
            SymeZaUtil.userModel = null;
            StaticUtil.HAOmodel = null;
            
            // Auto-login is turned off and the logout time stored as epoch milliseconds in the
            // same preferences file that saveAutoLogin writes.
            SharedPreferences symeza = getApplicationContext().getSharedPreferences("autologin_shared_pre", Context.MODE_PRIVATE);
			try {
				SharedPreferences.Editor editor = symeza.edit();
				editor.putString("isAutologin", "n");
				//记录登出时间
				editor.putString("lastlogouttime", String.valueOf(new Date().getTime()));
				editor.commit();
			} catch (Exception e) {
				Log.e(TAG, "save autologin shared preferences error : ", e);
			}
            deleteFileUserModel();
            
            // The login flag is cleared before the socket is disconnected and CoreService stopped,
            // and the task stack is then cleared back to SymeZa.
            CoreService.isLogined = false;
            if (CoreService.socketStatic != null) {
    			CoreService.socketStatic.disconnect();         	
    		}
    		Intent i = new Intent(getApplicationContext(), CoreService.class); //停止CoreService服务
    		stopService(i);
    		Intent intent = new Intent();//重新启动主程序
        	intent.setClass(getApplicationContext(), SymeZa.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	finish();
        	startActivity(intent);
		} else if (requestEvent.equals("GetTaxiRemainSumTask")) {
			// Scans the whole XML reply and keeps the text of the last accountBalance element; if
			// none is found or parsing fails, the balance already stored in the user model is
			// shown. For example a reply holding <accountBalance>12.50</accountBalance> fills the
			// more_main_remain_sum format with "12.50". The parsed value is only displayed; the
			// model keeps its stored balance.
			XmlPullParser parser = Xml.newPullParser();
			String remainsum = SymeZaUtil.userModel.getRemainsum();
			try {
				// getBytes uses the platform default charset while the parser is told UTF-8; on
				// Android the default is UTF-8, so the two agree.
				parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
				int type = parser.getEventType();
				String tag;
				while (XmlPullParser.END_DOCUMENT != type) {
					tag = parser.getName();
					switch (type) {
					case XmlPullParser.START_TAG:
						if ("accountBalance".equals(tag)) {
							// nextText leaves the parser on the matching end tag, so the following
							// next() carries on after the element.
							remainsum = parser.nextText();
						}
						break;
					}
					type = parser.next();
				}
			} catch (Exception e) {
				Log.e(TAG, "get taxi AccountBalance "+e.getMessage());
			}
			taxiremainingsum.setText(String.format(getResources().getString(R.string.more_main_remain_sum), remainsum));
			// Clearing the flag after the text is set re-enables clicks even when parsing failed,
			// since the exception is caught above.
			hasrequest = false;
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		// This hides the progress dialog and re-enables clicks after a failed balance request.
		// No local logout happens when the sign-out request fails.
		hiddenProgressDialog();
		if ("GetTaxiRemainSumTask".equals(requestEvent)) {
			hasrequest = false;
		}
	}

	/**
	 * Called back for the portrait load started in onResume; the url argument is not compared, so
	 * any image delivered to this observer replaces the portrait as long as the user still has a
	 * photo set.
	 */
	@Override
	public void onImageLoaded(String url, Bitmap bitmap) {
		if (bitmap != null && (!StringUtil.isEmpty(SymeZaUtil.userModel.getPhoto())) && bitmap != null) {
			userportrait.setImageBitmap(bitmap);
		}
	}

	/**
	 * Attaches the adapter and then fixes the ListView height to the sum of its rows, so the
	 * list's height matches all of its entries.
	 */
	private void setappcommand() {
		CommandAdapter adapter = new CommandAdapter();
		commandlist.setAdapter(adapter);
		setListViewHeightBasedOnChildren(commandlist);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight onto the user model's command list, since the adapter draws row i
		// from entry i; each entry's URL is opened with ACTION_VIEW by whatever app handles it.
		Uri u = Uri.parse(((CommandModel) SymeZaUtil.userModel.getCommandlist().get(position)).getUrl());
		Intent it = new Intent(Intent.ACTION_VIEW, u);
		startActivity(it);
	}
	/**
	 * Reads rows directly from the global command list on every call, so count and content follow
	 * the model; getItem and getItemId are not relied on here, since onItemClick reads the list
	 * itself.
	 */
	class CommandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return SymeZaUtil.userModel.getCommandlist().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh row; setListViewHeightBasedOnChildren depends on getView
			// working with a null convertView.
			View view = inflater.inflate(R.layout.more_main_command_adapter, null);
			RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.command_adapter_layout);
			TextView text = (TextView)view.findViewById(R.id.command_adapter_text);
			
			CommandModel model = (CommandModel) SymeZaUtil.userModel.getCommandlist().get(position);
			text.setText(model.getName());
			// A lone row gets the single background, otherwise first, last and middle rows get
			// top, bottom and middle pieces; e.g. with three commands, positions 0, 1 and 2 get
			// v2topwhite, v2middlewhite and v2bottomwhite.
			if (SymeZaUtil.userModel.getCommandlist().size() == 1) {
				layout.setBackgroundResource(R.drawable.single_edit_bg);
			} else {
				if (position == 0) {
					layout.setBackgroundResource(R.drawable.v2topwhite);
				} else if (position == SymeZaUtil.userModel.getCommandlist().size()-1) {
					layout.setBackgroundResource(R.drawable.v2bottomwhite);
				} else {
					layout.setBackgroundResource(R.drawable.v2middlewhite);
				}
			}
			
			return view;
		}
		
	}
	/**
	 * Measures each row unconstrained (measure(0, 0) passes UNSPECIFIED specs) and sets the list
	 * height to the rows' total plus one divider between each pair; e.g. three rows of 60px with
	 * 1px dividers give 180 + 2 = 182px. A list with no adapter is left as it is.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		final int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// setappcommand runs only when the list is non-empty, so count - 1 is at least zero here.
		params.height = totalHeight+(listView.getDividerHeight()*(listAdapter.getCount() - 1));
		listView.setLayoutParams(params);

	}
}
