/*
 * Shows one carpool user's profile. onCreate binds the header, profile, verification and vehicle
 * views, reads the user id, sign type and phone from the launching intent, and sends a
 * showUserInfo request. The reply comes back through requestFinished, which walks the XML tag by
 * tag and writes each value straight into its view, using paintgradestar to turn star averages
 * into drawables. The portrait may arrive later through onImageLoaded. The call button starts
 * OfflineCarpoolAddCallTask with the name gathered from the reply, so it only has a full name
 * after the request has finished.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.util.RemoteResourceManager;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class OfflineCarpoolShowPersonController extends BaseActivity implements View.OnClickListener, HttpRequestDelegate, RemoteResourceManager.IImageLoadObserver {
	private static final String TAG = "OfflineCarpoolShowPersonController";

	private ImageView portraitimg;
	private TextView pername;
	private TextView persex;
	private RelativeLayout rllayout;
	private ImageButton callup;
	//评价的星星
	private ImageView gradestarimg;
	//司机评价星星
	private ImageView gradestarimgdriver;
	private TextView gradenum;
	private TextView cartype;
	private TextView carstyle;
	private TextView carcolor;
	private TextView carboard;
	private Button backbtn;
	private Button rightbrn;
	private TextView pertitle;
	private String userid;
	private String signtype;
	private String phone;
	/**
	 * Intent extra keys; their values match the literal keys that onCreate reads ("phone",
	 * "signtype", "driverid").
	 */
	public static final String PHONE = "phone";
	public static final String USER_TYPE = "signtype";
	public static final String DRIVER_ID = "driverid";
	/**
	 * Built by appending the firstName and then the lastName text from the reply, with no
	 * separator; it starts empty so the first append does not produce "null".
	 */
	private String username = "";
	private ImageView weiboverified;
	private ImageView emailverified;
	private ImageView phoneverified;
	private ImageView taxiverified;
	private ImageView pickrideverified;
	
	private ImageView dotedline;
	/**
	 * Portrait URL from the last parsed photo tag; onImageLoaded ignores delivered images while
	 * this is null or empty.
	 */
	private String photo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_view);
		backbtn = (Button)findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		rightbrn = (Button)findViewById(R.id.header_item_right_btn);
		rightbrn.setVisibility(View.INVISIBLE);
		pertitle = (TextView)findViewById(R.id.header_item_title_text);
		pertitle.setText(R.string.carpool_person_info_title);
		portraitimg = (ImageView)findViewById(R.id.person_info_view_face);
		pername = (TextView)findViewById(R.id.person_info_view_name);
		persex = (TextView)findViewById(R.id.person_info_view_sex);
		rllayout = (RelativeLayout)findViewById(R.id.person_info_view_relative_layout);
		callup = (ImageButton)findViewById(R.id.person_info_view_callup);
		callup.setOnClickListener(this);
		callup.setOnTouchListener(this);
		gradestarimg = (ImageView)findViewById(R.id.person_info_view_grade_star_rider);
		gradestarimgdriver = (ImageView)findViewById(R.id.person_info_view_grade_star_driver);
		
		weiboverified = (ImageView)findViewById(R.id.person_info_view_weibo_verified);
		
		phoneverified = (ImageView)findViewById(R.id.person_info_view_phone_verified);
		
		emailverified = (ImageView)findViewById(R.id.person_info_view_email_verified);
		
		taxiverified = (ImageView)findViewById(R.id.person_info_view_taxi_verified);
		
		pickrideverified = (ImageView)findViewById(R.id.person_info_view_symeza_verified);
		
		carboard = (TextView)findViewById(R.id.person_info_view_car_board_value);
		carcolor = (TextView)findViewById(R.id.person_info_view_car_color_value);
		carstyle = (TextView)findViewById(R.id.person_info_view_car_style_value);
		cartype = (TextView)findViewById(R.id.person_info_view_car_type_value);
		dotedline = (ImageView)findViewById(R.id.person_info_view_dot2);
		// The target user id normally comes from the "userid" extra; a non-empty "driverid" extra
		// replaces it below and hides the call button.
		userid = getIntent().getStringExtra("userid");
		signtype = getIntent().getStringExtra("signtype");
		phone = getIntent().getStringExtra("phone");
		if (!StringUtil.isEmpty(getIntent().getStringExtra("driverid"))) {
			userid = getIntent().getStringExtra("driverid");
			callup.setVisibility(View.INVISIBLE);
		}
		
		// The request is sent on every onCreate, so the views show their layout defaults until
		// requestFinished fills them.
		sendgetpersonrequest();
	}

	/**
	 * 得到用户信息
	 */
	private void sendgetpersonrequest() {
		// Sends the session key and the target user id. The event name given to the task is the
		// string that requestFinished compares against, so the two must change together.
		String url = SymeZaUtil.getFullUrl( "/mobileapp/showUserInfo.do");
		Map<String,String> map = new HashMap<String,String>();
		map.put("key",SymeZaUtil.userModel.getKey());
		map.put("userID",userid);
		OfflineCarpoolGetPersonTask task = new OfflineCarpoolGetPersonTask(url, map,
				"OfflineCarpoolGetPersonTask", false);
		task.delegate = this;
		task.execute("");
	}
		
	
	@Override
	public void requestFinished(String requestEvent, String result) {
		// The progress dialog is hidden for any event, before the event name is checked.
		hiddenProgressDialog();
		if("OfflineCarpoolGetPersonTask".equals(requestEvent)) {
			// indexOf(...) > 0 counts a marker only when it is found past the first character;
			// either error marker ends handling with the generic error screen.
			if (result.indexOf("global.failed") > 0 || result.indexOf("global.system.error") > 0) {
				showTimeoutOrSystemError();
				return;
			}
			// Replies without a User marker are dropped silently, leaving the views as they were.
			if(result.indexOf("User") > 0){
				
				XmlPullParser parser=Xml.newPullParser(); 
				// havedata turns true at the first User start tag and stays true, so tags before
				// it are skipped and every later tag, nested or not, is applied.
				boolean havedata = false;
				try{
				 parser.setInput ( new ByteArrayInputStream ( result.getBytes() ), "UTF-8" );
				 int eventType = parser.getEventType();
				 // Holds the verified tag's text; the vehicleType branch reads it, so the taxi
				 // badge can only appear when verified comes before vehicleType in the XML.
				 String verified = "";
				 while ( eventType != XmlPullParser.END_DOCUMENT ) {  
					 String nodeName=parser.getName(); 
					
					 switch ( eventType ) {  
					 case XmlPullParser.START_DOCUMENT:  
					  break;  
					 case XmlPullParser.START_TAG:  
					  if("User".equals(nodeName)) { 
						  havedata = true;
					  }
					  if(havedata) {
						  if("emailVerified".equals(nodeName)) {
							  // nextText reads the element's text and moves to its end tag;
							  // Boolean.valueOf gives true only for "true" in any letter case, so
							  // any other text leaves the badge hidden.
							  boolean isEmailVerfifed = Boolean.valueOf(parser.nextText());
							  if(isEmailVerfifed)
								  emailverified.setVisibility(View.VISIBLE);
						  }
						  else if("phoneVerified".equals(nodeName)) {
							  boolean isPhoneVerified = Boolean.valueOf(parser.nextText());
							  if(isPhoneVerified)
								  phoneverified.setVisibility(View.VISIBLE);
						  }
						  else if("isWeiboAccount".equals(nodeName)) {
							  boolean isWeibo = Boolean.valueOf(parser.nextText());
							  if(isWeibo) {
								  weiboverified.setVisibility(View.VISIBLE);
							  }
						  }else if("avgRiderStar".equals(nodeName)) {
							  String gradenum = parser.nextText();
							  // Average stars become a drawable through paintgradestar; for
							  // example "3.5" gives grade 7 and star_s_7.
							  int starid = paintgradestar(gradenum);
							  gradestarimg.setImageResource(starid);
						  }	else if ("avgDriverStar".equals(nodeName)) {
							  String gradenum = parser.nextText();
							  int starid = paintgradestar(gradenum);
							  gradestarimgdriver.setImageResource(starid);
						  } else if("firstName".equals(nodeName)) {
							  username = username + parser.nextText();
						  } else if("lastName".equals(nodeName)) {
							  username = username + parser.nextText();
						  } else if("verified".equals(nodeName)) {
							  verified = parser.nextText();
							  if("1".equals(verified)) {
								  pickrideverified.setVisibility(View.VISIBLE);
							  }
						  } else if("photo".equals(nodeName)) {
							  photo = parser.nextText();
							  if(!"".equals(photo)){
								  // A non-null return is drawn at once; a null return leaves the
								  // portrait unchanged here, and onImageLoaded sets it if the
								  // image is later delivered to this observer.
								  Bitmap bitmap = RemoteResourceManager.getInstance().request(photo.trim(), this, 0, 0);
								  if(bitmap != null){
									  portraitimg.setImageBitmap(bitmap);
								  }
							  }
						  } else if("gender".equals(nodeName)) {
							  // Gender text "0" shows male; any other value, including empty text,
							  // shows female.
							  if("0".equals(parser.nextText())) {
								  persex.setText(R.string.male);
							  } else {
								  persex.setText(R.string.female);
							  }
						  } else if("vehicleType".equals(nodeName)) {
							  String text = parser.nextText();
							  if (!"".equals(text)) {
								  try {
									  // The number indexes vehicle_type_array. Non-numeric text or
									  // an index past the array end throws, is caught and logged,
									  // and then none of the driver views are revealed.
									  int t = Integer.valueOf(text);
									  // The taxi badge needs type 7 together with an already
									  // parsed verified text of "1".
									  if(t == 7 && "1".equals(verified))
										  taxiverified.setVisibility(View.VISIBLE);
									  cartype.setText(getResources().getStringArray(R.array.vehicle_type_array)[t]);
									  dotedline.setVisibility(View.VISIBLE);
									  gradestarimgdriver.setVisibility(View.VISIBLE);
									  findViewById(R.id.person_info_view_text3).setVisibility(View.VISIBLE);
								  } catch (Exception e) {
									  Log.e(TAG,"string to int");
								  }
								  									  
							  } else {
								  // An empty vehicle type hides the driver rating, its label, the
								  // vehicle block and the dotted line.
								  gradestarimgdriver.setVisibility(View.GONE);
								  findViewById(R.id.person_info_view_text3).setVisibility(View.GONE);

								  rllayout.setVisibility(View.GONE);
								  dotedline.setVisibility(View.GONE);
							  }
						  }else if("vehicleMake".equals(nodeName)) {
							  String vehicleMake = parser.nextText();
							  carstyle.setText(vehicleMake);
						  }else if("plateNumber".equals(nodeName)) {
							  String plateNumber = parser.nextText();
							  carboard.setText(plateNumber);
						  }else if("vehicleColor".equals(nodeName)) {
							  try {
								  // Uses the same index scheme as vehicle type, against
								  // vehicle_color_array; bad values leave the color text unset.
								  int color = Integer.valueOf(parser.nextText());
								  carcolor.setText(getResources().getStringArray(R.array.vehicle_color_array)[color]);
							  } catch (Exception e) {
								  Log.e(TAG,"string to int");
							  }
						  }
					  }
					  break;  
					 case XmlPullParser.END_TAG:  
						  break;  
					 }  
					   eventType = parser.next();  
					}  
				 // The name is set only when the whole document parses without an exception; a
				 // parse failure leaves the name unset, although views handled earlier were
				 // already updated.
				 pername.setText(username);
				} catch (Exception e) {
					Log.e(TAG,"requestfinished");
				}
				
			}
		}
		
	}
	
	/**
	 * Doubles the average and truncates toward zero to get half-star steps: "4.5" gives 9, and
	 * "4.7" also gives 9 (9.4 truncated).
	 */
	private int paintgradestar(String gradenum) {
		int grade = (int) (SymeZaUtil.stringToDouble(gradenum)*2);
		return paintgradestar(grade);
	}
	
	/**
	 * Maps half-star steps 0 to 10 onto star_s_0 through star_s_10; anything outside that range,
	 * such as 11 from an average of 5.5, falls back to star_s_0.
	 */
	private int paintgradestar(int grade) {
		int gradeid = R.drawable.star_s_0;
		switch(grade) {
		case 0:gradeid = R.drawable.star_s_0;break;
		case 1:gradeid = R.drawable.star_s_1;break;
		case 2:gradeid = R.drawable.star_s_2;break;
		case 3:gradeid = R.drawable.star_s_3;break;
		case 4:gradeid = R.drawable.star_s_4;break;
		case 5:gradeid = R.drawable.star_s_5;break;
		case 6:gradeid = R.drawable.star_s_6;break;
		case 7:gradeid = R.drawable.star_s_7;break;
		case 8:gradeid = R.drawable.star_s_8;break;
		case 9:gradeid = R.drawable.star_s_9;break;
		case 10:gradeid = R.drawable.star_s_10;break;
		default: gradeid = R.drawable.star_s_0;break;
		}
		return gradeid;
		
	}
	
	@Override
	public void requestFail(String requestEvent) {
		// Any failed request, whatever its event, hides the dialog and shows the generic error.
		if(SymeZaUtil.isDebug) {
			Log.e("OfflineCarpoolShowPersonController", "requestFinished");
		}
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by type and then by identity; only the back button and the call
		// button act.
		if (v instanceof Button) {
			Button smb = (Button) v;
			if(backbtn == smb) {
				this.finish();
			}
		} else if (v instanceof ImageButton) {
			ImageButton sib = (ImageButton) v;
			if (callup == sib) {
				// The call task gets the phone from the intent and the name parsed from the reply,
				// and runs with the user id, which is the driver id when one was passed.
				OfflineCarpoolAddCallTask task = new OfflineCarpoolAddCallTask();
				task.setInactivity(this);
				task.setInphone(phone);
				task.setName(username);
				task.execute(userid);
			}
		}
		
	}

	/**
	 * Plain accessors over the bound views and ids; setting a view here only swaps the field and
	 * attaches no listener.
	 */
	public ImageView getPortraitimg() {
		return portraitimg;
	}

	public void setPortraitimg(ImageView portraitimg) {
		this.portraitimg = portraitimg;
	}

	public TextView getPername() {
		return pername;
	}

	public void setPername(TextView pername) {
		this.pername = pername;
	}

	public TextView getPersex() {
		return persex;
	}

	public void setPersex(TextView persex) {
		this.persex = persex;
	}

	public ImageButton getCallup() {
		return callup;
	}

	public void setCallup(ImageButton callup) {
		this.callup = callup;
	}

	public ImageView getGradestarimg() {
		return gradestarimg;
	}

	public void setGradestarimg(ImageView gradestarimg) {
		this.gradestarimg = gradestarimg;
	}

	public TextView getGradenum() {
		return gradenum;
	}

	public void setGradenum(TextView gradenum) {
		this.gradenum = gradenum;
	}

	public TextView getCartype() {
		return cartype;
	}

	public void setCartype(TextView cartype) {
		this.cartype = cartype;
	}

	public TextView getCarstyle() {
		return carstyle;
	}

	public void setCarstyle(TextView carstyle) {
		this.carstyle = carstyle;
	}

	public TextView getCarcolor() {
		return carcolor;
	}

	public void setCarcolor(TextView carcolor) {
		this.carcolor = carcolor;
	}

	public TextView getCarboard() {
		return carboard;
	}

	public void setCarboard(TextView carboard) {
		this.carboard = carboard;
	}

	public Button getBackbtn() {
		return backbtn;
	}

	public void setBackbtn(Button backbtn) {
		this.backbtn = backbtn;
	}

	public Button getRightbrn() {
		return rightbrn;
	}

	public void setRightbrn(Button rightbrn) {
		this.rightbrn = rightbrn;
	}

	public TextView getPertitle() {
		return pertitle;
	}

	public void setPertitle(TextView pertitle) {
		this.pertitle = pertitle;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSigntype() {
		return signtype;
	}

	public void setSigntype(String signtype) {
		this.signtype = signtype;
	}

	public RelativeLayout getRllayout() {
		return rllayout;
	}

	public void setRllayout(RelativeLayout rllayout) {
		this.rllayout = rllayout;
	}

	@Override
	public void onImageLoaded(String url, Bitmap bitmap) {
		// Draws the delivered portrait only when a photo URL was parsed; the url argument is not
		// compared with photo, so any image delivered to this observer is shown.
		if(bitmap != null && !StringUtil.isEmpty(photo)) {
			if (bitmap != null){
				portraitimg.setImageBitmap(bitmap);
			}
			
		}
	}
	
}
