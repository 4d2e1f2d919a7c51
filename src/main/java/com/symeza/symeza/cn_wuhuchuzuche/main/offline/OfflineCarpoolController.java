/*
 * Shows nearby commuters' carpool routes in two tabs, to-work and back-home, and follows up on a
 * call made to one of them. Each tab button sets currentType, swaps the tab background bitmaps and
 * starts a background fetch for page 1. A per-tab flag skips a second fetch for the same tab until
 * the flag is set back to true. onItemClick reads the lists stored through the setters and opens a
 * map screen with the endpoints ordered by direction. On every resume, a phone number left in the
 * carpoolphonenumfile preferences opens a non-cancelable dialog asking how the call went, and each
 * answer posts a form request whose reply arrives in requestFinished or requestFail.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.contacts.SynContactsService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineCarpoolController extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,HttpRequestDelegate{
	
	private static final String TAG = "OfflineCarpoolController";
	
	/**
	 * These tab codes are kept in currentType and sent as the MAP_TYPE extra. onClick compares
	 * them with < and >, so GOTO_WORK_TYPE must stay below BACK_HOME_TYPE.
	 */
	public  static final int GOTO_WORK_TYPE = 0;
	public  static final int BACK_HOME_TYPE = 1;	
	
	private TextView carpooltitle;
	
	//顶部标题的按钮
	private ImageButton backbtn;
	private Button mypath;

	private Button gotowork;
	private Button backhome;



	//标签背景图片bitmap
	private Bitmap yellowBitmap;
	private Bitmap blueBitmap;
	
	
	//显示附近的顺风车
	private ListView carpolllistview;
	
	
	//查看其他人用车
	public static final String USERID ="userid";
	/**
	 * Keys for Intent extras read by OfflineCarpoolShowHomeOfficeOnMapActivity and
	 * OfflineCarpoolShowPersonController, so the receiving screens must use the same strings.
	 */
	public static final String NAME="name";
	public static final String PHONE="phone";
	public static final String FROM_LATITUDE = "from_latitude";
	public static final String FROM_LONGITUDE = "from_longitude";
	public static final String FROM_VALUE = "from_value";
	public static final String FROM_STRING = "from_string";
	public static final String GOTO_LATITUDE = "goto_latitude";
	public static final String GOTO_LONGITUDE = "goto_longitude";
	public static final String GOTO_VALUE = "goto_value";
	public static final String TO_STRING  = "to_string";
	public static final String DISTANCE = "distance";
	public static final String LEAVE_TIME = "leavetime";
	public static final String REMARK = "remark";	
	public static final String RESTDAY = "restday";
	public static final String TITLE_VALUE = "title_value";	
	public static final String MAP_TYPE = "map_type";	
	
	private int currentType = GOTO_WORK_TYPE; //0为上班路线 ，1为回家路线

	//顺风车班车列表
	private List<NormalCarpoolModel> gotoWorkList;
	/**
	 * Both lists stay null until they are assigned through the setters, and onItemClick treats
	 * null as nothing to open.
	 */
	private List<NormalCarpoolModel> backHomeList;
	

	/**
	 * Page totals are only stored and returned through the accessors. No method in this class
	 * reads them.
	 */
	private int maxGotoWorkPage;
	private int maxBackHomePage;
	
	/**
	 * The current page of each tab is reset to 1 whenever that tab is selected, and that value is
	 * what gets fetched.
	 */
	private int currentGotoWorkPage;
	private int currentBackHomePage;
	
	/**
	 * A single adapter serves both tabs, and it receives this controller in onCreate.
	 */
	private OfflineCarpoolNormalCarpoolListAdapter listAdaper;
	
	
	//同步通讯录
	private SynContactsService synContactsService;
	
	/**
	 * 只有当用户的上一次请求结束了的时候才可以转页
	 */
	private boolean gotoWorkDataReturned = true; 
	/**
	 * Same guard as gotoWorkDataReturned, for the back-home tab. sendBackHomeListRequest clears
	 * it, and only setBackHomeDataReturned(true) lets the next fetch through.
	 */
	private boolean backHomeDataReturned = true;
	
	//对话框处理
	private String getphone;
	/**
	 * These values are filled from preferences in onResume. callid is posted with every follow-up
	 * answer, and userid is posted only with the invalid-carpool report.
	 */
	private String getusername;
	private String callid;
	private String userid;
	private Button callsuccess;
	private Button callfail;
	
	private Button otherreason;
	private Button invalidcarpool;
	private Button wrongphone;
	private TextView callbacktitle;
	
	
	
	/**
	 * Holds whichever follow-up dialog is showing; after a failed call, the fail-reason dialog
	 * replaces the first one in this field.
	 */
	private Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.offline_carpool_normal_carpool_list);	
		
		//标题上设置按钮
		carpooltitle = (TextView) findViewById(R.id.header_picitem_title_text);
		carpooltitle.setText(R.string.offline_carpool);
		carpooltitle.setVisibility(View.VISIBLE);
		

		backbtn = (ImageButton) findViewById(R.id.header_picitem_left_btn);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		
		
		mypath = (Button) findViewById(R.id.header_picitem_right_text_btn);
		mypath.setVisibility(View.VISIBLE);
		mypath.setOnClickListener(this);
		mypath.setOnTouchListener(this);
		mypath.setText(R.string.offline_carpool_my);		
		
		// The shared header also has a right picture button, which this screen hides in favour of
		// the text button.
		findViewById(R.id.header_picitem_right_pic_btn).setVisibility(View.INVISIBLE);
	
		
		
		gotowork = (Button)findViewById(R.id.offline_carpool_list_gotowork_btn);
		gotowork.setOnClickListener(this);
        backhome = (Button)findViewById(R.id.offline_carpool_list_backhome_btn);
		backhome.setOnClickListener(this);
	
		carpolllistview = (ListView)findViewById(R.id.offline_carpool_list_listview);		
		carpolllistview.setOnItemClickListener(this);  
		
		//显示拼车列表数据
		listAdaper = new OfflineCarpoolNormalCarpoolListAdapter();
		// The adapter gets this controller, so whatever holds it can reach the public
		// showpersondetail and callToPerson methods.
		listAdaper.setCarpoolController(this);
		carpolllistview.setAdapter(listAdaper);
		
		//同步通讯录
		synContactsService = new SynContactsService();
		synContactsService.setCarpoolController(this);
		synContactsService.showSynchroAlertForCarpool();
		
		
		// The screen opens on the to-work tab, matching the initial currentType of GOTO_WORK_TYPE,
		// and page 1 is fetched right away.
		shownormalcarpool();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// finish() does not return from this method, so the follow-up check below still runs in
		// this call.
		if(!SymeZaUtil.userModel.isSettingHomeOffice()){
			this.finish();
		}
		try{
			// Mode 0 is MODE_PRIVATE. The four keys hold the last called contact's phone, name,
			// call id and user id, and a missing key yields an empty string.
			SharedPreferences carpoolfile = getSharedPreferences("carpoolphonenumfile", 0);
		    getphone = carpoolfile.getString("carpoolphonenumkey", "");
		    getusername = carpoolfile.getString("carpoolphonenumuserkey", "");
		    callid=carpoolfile.getString("carpoolphonenumcallidkey", "");
		    userid=carpoolfile.getString("carpoolphonenumuseridkey", "");
			
			//清除离线拼车的通知
			SharedPreferences.Editor edit = carpoolfile.edit();
			edit.putString("carpoolphonenumkey", "");		
			edit.commit();	
			 
			// An empty phone means no pending follow-up, for example on any resume after the
			// dialog has already been shown once.
			if(!"".equals(getphone))
			{
				 dialog = new Dialog(this, R.style.FullHeightDialog);
				 dialog.setContentView(R.layout.offline_carpool_callup_back);
			   


				 callbacktitle = (TextView)dialog.findViewById(R.id.callup_back_title);
				 // The title format string receives the called user's name.
				 callbacktitle.setText(String.format(getResources().getString(R.string.offline_carpool_callup_back_title),getusername));
				 
				 
				 callsuccess = (Button)dialog.findViewById(R.id.callup_back_success_btn);
				 callfail = (Button)dialog.findViewById(R.id.callup_back_fail_btn);
				 callsuccess.setOnTouchListener(this);
				 callsuccess.setOnClickListener(this);
				 callfail.setOnClickListener(this);
				 callfail.setOnTouchListener(this);
				 
			
				 
				 // The dialog is not cancelable, so the back key does not dismiss it and the user
				 // has to pick an answer.
				 dialog.setCancelable(false);
				 dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						 // Returning true consumes the search key while the dialog is up.
						 // Returning false leaves every other key to its default handling.
						 if (keyCode == KeyEvent.KEYCODE_SEARCH) {  
						      return true;  
						    }  
						    else {  
						      return false; //默认返回 false  
						    }   
					} 
					 
				
				
				 }); 
				 dialog.show(); 
			
			}
		}catch(Exception e){
			// Any failure while reading preferences or building the dialog is only logged, and the
			// list screen stays usable.
			Log.e(TAG,"onresume getphone getusername");
			
		}
	
	}
	private void shownormalcarpool(){
		selectGotoWorkButton();
		
	}		
	
	public void sendGotoWorkListRequest(int pageNumber){
		// The flag works as a lock: it is cleared before the task starts, so repeated taps while
		// waiting do nothing. The page travels as the task's single string parameter, so page 1
		// becomes "1".
		if(gotoWorkDataReturned){
			gotoWorkDataReturned = false;
			showProgressDialogWithMessage(R.string.prompt, R.string.offline_carpool_setting_get_around_gotowork);
			GetArroundGotoWorkTask getArroundGotoWorkTask = new GetArroundGotoWorkTask();
			getArroundGotoWorkTask.setCarpoolController(this);
			getArroundGotoWorkTask.execute(new String[]{String.valueOf(pageNumber)});
		}

	}
	
	/**
	 * 发送请求获取下班路线到家列表
	 * @param pageNumber
	 */
	public void sendBackHomeListRequest(int pageNumber){
		// Same lock as the to-work fetch, using backHomeDataReturned and the back-home task.
		if(backHomeDataReturned){
			backHomeDataReturned = false;
			showProgressDialogWithMessage(R.string.prompt, R.string.offline_carpool_setting_get_around_backhome);
			GetArroundBackHomeTask getArroundGotoWorkTask = new GetArroundBackHomeTask();
			getArroundGotoWorkTask.setCarpoolController(this);
			getArroundGotoWorkTask.execute(new String[]{String.valueOf(pageNumber)});
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		
		Intent intent = null;
		//去班车列表的item点击事件
		if(currentType == GOTO_WORK_TYPE){
			if(gotoWorkList == null){
				return;
			}
			
			int count = gotoWorkList.size();			
			//假如点击的项在范围之外，则不处理
			if(position >= count){
				return;
			}
			
			NormalCarpoolModel model = gotoWorkList.get(position);
			
			//点击上班路线,进入查看地图上的上班路线			
			if(model!=null){				
				
				intent = new Intent();
				intent.setClass(getApplicationContext(), OfflineCarpoolShowHomeOfficeOnMapActivity.class);
				// First and last name are joined with no separator.
				intent.putExtra(NAME, model.getFirstName()+model.getLastName());
				intent.putExtra(PHONE, model.getPhone());
				intent.putExtra(USERID, model.getUserId());
				
				intent.putExtra(FROM_LATITUDE, model.getHomeLatitude());				
				intent.putExtra(FROM_LONGITUDE, model.getHomeLongitude());				
				intent.putExtra(GOTO_LATITUDE, model.getOfficeLatitude());	
				intent.putExtra(GOTO_LONGITUDE, model.getOfficeLongitude());
				intent.putExtra(RESTDAY, model.getRestDays());				
				// MAP_TYPE tells the map screen which direction the route is drawn in.
				intent.putExtra(MAP_TYPE, GOTO_WORK_TYPE);					
				String from = getResources().getString(R.string.offline_carpool_normal_carpool_format_from, model.getFromAddress());
				String to = getResources().getString(R.string.offline_carpool_normal_carpool_format_to,model.getToAddress());
				intent.putExtra(FROM_STRING, from);
				intent.putExtra(TO_STRING, to);

				
				// The distance text combines the number converted by distanceToKMOrMile with the
				// unit string chosen by mileOrKm.
				String distance = getResources().getString(R.string.offline_carpool_normal_carpool_distance
						, SymeZaUtil.distanceToKMOrMile(model.getDistance())
						, getResources().getString(SymeZaUtil.mileOrKm()));
				intent.putExtra(DISTANCE, distance);				
				String time = getResources().getString(R.string.offline_carpool_normal_carpool_time, model.getLeaveTime());
				intent.putExtra(LEAVE_TIME, time);	
				intent.putExtra(REMARK, model.getRemark());
			}	
			
		}else if(currentType == BACK_HOME_TYPE){
			if(backHomeList == null){
				return;
			}
			
			int count = backHomeList.size();
			
			//假如点击的项在范围之外，则不处理
			if(position >= count){
				return;
			}
			NormalCarpoolModel model = backHomeList.get(position);
			
			//点击回家路线,进入查看地图上的回家路线
			if(model!=null){				
								
				intent = new Intent();
				intent.setClass(getApplicationContext(), OfflineCarpoolShowHomeOfficeOnMapActivity.class);				
				intent.putExtra(NAME, model.getFirstName()+model.getLastName());
				intent.putExtra(PHONE, model.getPhone());
				intent.putExtra(USERID, model.getUserId());
				
				// The endpoints are the reverse of the to-work branch: the office is the start and
				// home is the destination.
				intent.putExtra(FROM_LATITUDE, model.getOfficeLatitude());				
				intent.putExtra(FROM_LONGITUDE, model.getOfficeLongitude());				
				intent.putExtra(GOTO_LATITUDE, model.getHomeLatitude());	
				intent.putExtra(GOTO_LONGITUDE, model.getHomeLongitude());
				intent.putExtra(RESTDAY, model.getRestDays());	
				intent.putExtra(MAP_TYPE, BACK_HOME_TYPE);
							
				String from = getResources().getString(R.string.offline_carpool_normal_carpool_format_from, model.getFromAddress());
				String to = getResources().getString(R.string.offline_carpool_normal_carpool_format_to,model.getToAddress());
				intent.putExtra(FROM_STRING, from);
				intent.putExtra(TO_STRING, to);
				
				String distance = getResources().getString(R.string.offline_carpool_normal_carpool_distance
						, SymeZaUtil.distanceToKMOrMile(model.getDistance())
						, getResources().getString(SymeZaUtil.mileOrKm()));
				intent.putExtra(DISTANCE, distance);							
				String time = getResources().getString(R.string.offline_carpool_normal_carpool_time, model.getLeaveTime());
				intent.putExtra(LEAVE_TIME, time);	
				intent.putExtra(REMARK, model.getRemark());
			}
					
		}		
		
		// intent stays null when the entry was null or currentType matched neither code, and in
		// that case nothing starts.
		if(intent != null){
			startActivity(intent);
		}
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields. The dialog buttons stay null
		// until their dialog is built, so they cannot match before that.
		if(v instanceof Button){
			Button b = (Button)v;
			if(mypath == b){
				Intent intent = new Intent(getApplicationContext(), OfflineCarpoolSettingController.class);
				startActivity(intent);
			}else if(backhome == b){
				// A tap on back-home while to-work (0) is selected switches to back-home (1). A
				// tap on the tab already selected only reloads page 1, and that reload is skipped
				// if a fetch is still pending.
				if(currentType < BACK_HOME_TYPE){
					currentType = BACK_HOME_TYPE;	
					selectBackHomeButton();
				}else{
					//已选中时重新加载第一页
					sendBackHomeListRequest(1);
				}
				
			}else if(gotowork == b){
				if(currentType > GOTO_WORK_TYPE){
					currentType = GOTO_WORK_TYPE;
					selectGotoWorkButton();
				}else{
					//已选中时重新加载第一页
					sendGotoWorkListRequest(1);
				}
				
			}
			else if(callsuccess==b)
			{
				//接打成功
				String url = SymeZaUtil.getFullUrl("/mobileapp/confirmAppointmentForCommuter.do");
				
				// isAppointment 1 reports a successful call for the callid stored from
				// preferences.
				Map<String, String> map = new HashMap<String, String>();
				map.put("key", SymeZaUtil.userModel.getKey());
				map.put("callID", callid);
				map.put("isAppointment", "1");
				//发送请求
				sendtaskrequest(url,map);
				// The answer dialog closes after the request starts, and the progress dialog shown
				// by sendtaskrequest stays up until a reply arrives.
				dialog.dismiss();
			}     
			else if (callfail==b)
			{
				//接打失败
				dialog.dismiss();
				 // The same field now holds the fail-reason dialog, which is also non-cancelable
				 // and also consumes the search key.
				 dialog = new Dialog(this, R.style.FullHeightDialog);
				 dialog.setContentView(R.layout.offline_carpool_callup_back_fail);

				 callbacktitle = (TextView)dialog.findViewById(R.id.callup_back_fail_title);
				 otherreason = (Button)dialog.findViewById(R.id.callup_back_fail_btn_1);
				 invalidcarpool = (Button)dialog.findViewById(R.id.callup_back_fail_btn_2);
				 wrongphone = (Button)dialog.findViewById(R.id.callup_back_fail_btn_3);
				 otherreason.setOnClickListener(this);
				 invalidcarpool.setOnClickListener(this);
				 wrongphone.setOnClickListener(this);
				 
				 otherreason.setOnTouchListener(this);
				 invalidcarpool.setOnTouchListener(this);
				 wrongphone.setOnTouchListener(this);

				 dialog.setCancelable(false);
				 dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						 if (keyCode == KeyEvent.KEYCODE_SEARCH) {  
						      return true;  
						    }  
						    else {  
						      return false; //默认返回 false  
						    }   
					} 
					 
				
				 }); 
				 dialog.show(); 
			
			}
			else if(otherreason==b)
			{
				//其他原因导致接打失败
				String url = SymeZaUtil.getFullUrl("/mobileapp/confirmAppointmentForCommuter.do");					
				// Same endpoint as a successful call, but with isAppointment 0.
				Map<String, String> map = new HashMap<String, String>();
				map.put("key", SymeZaUtil.userModel.getKey());
				map.put("callID", callid);
				map.put("isAppointment", "0");
				dialog.dismiss();
				//发送请求
				sendtaskrequest(url,map);
			}
			else if(wrongphone==b)
			{
				//电话错误导致接打失败
				String url = SymeZaUtil.getFullUrl("/mobileapp/reportWrongNumberForCommuter.do");
				// The wrong-number report sends only the user key and callID.
				Map<String, String> map = new HashMap<String, String>();
				map.put("key", SymeZaUtil.userModel.getKey());
				map.put("callID", callid);
				dialog.dismiss();
				//发送请求
				sendtaskrequest(url,map);
			}
			else if(invalidcarpool==b)
			{
				//无效的顺风车导致接打失败
				String url = SymeZaUtil.getFullUrl("/mobileapp/reportHomeOfficeWrongInfo.do");
				// The invalid-route report also names the other user through the userid read from
				// preferences, and reportType is fixed at "2".
				Map<String, String> map = new HashMap<String, String>();
				map.put("key", SymeZaUtil.userModel.getKey());
				map.put("callID", callid);			
				map.put("userID", userid);	
				map.put("reportType","2");
				dialog.dismiss();
				//发送请求
				sendtaskrequest(url,map);
			}
			
			
		}else if(v instanceof ImageButton){
			ImageButton ib = (ImageButton)v;
			// The header's back arrow closes the screen.
			if(backbtn == ib){
				this.finish();
			}
		}
		
	}
	
	//接打电话是否成功
	private void sendtaskrequest(String url,Map<String, String> map)
	{
		// Every follow-up answer goes through the same task class and the same event name, so
		// requestFinished cannot tell which answer was sent.
		showProgressDialogWithMessage(R.string.prompt, R.string.offline_carpool_setting_submit_mes);
		OfflineCarpoolCallupBackTask task = new OfflineCarpoolCallupBackTask(url, map, OfflineCarpoolCallupBackTask.REQUEST_EVENT);		
		task.delegate = this;
		task.execute("");
		
       
           
	}
	
	
	
	//选择回家班车按钮
	private void selectBackHomeButton(){
		
		// Recycling the previous bitmap before decoding a new one keeps one decoded blue bitmap
		// per selection. The fetch below is skipped if a back-home request is still pending.
		currentBackHomePage = 1;
		if(blueBitmap!=null){
			blueBitmap.recycle();
		}
		
		gotowork.setBackgroundDrawable(null);
		backhome.setBackgroundDrawable(getBlueBitmap());

	    sendBackHomeListRequest(currentBackHomePage);
	}
	
	
	//选择上班班车按钮
	private void selectGotoWorkButton(){	
		
		// Same steps as selectBackHomeButton with the colours swapped: the yellow bitmap is freed
		// and re-decoded, and page 1 of the to-work list is requested.
		currentGotoWorkPage = 1;
		if(yellowBitmap!=null){
			yellowBitmap.recycle();
		}	

		gotowork.setBackgroundDrawable(getYellowBitmap());
		backhome.setBackgroundDrawable(null);

	    sendGotoWorkListRequest(currentGotoWorkPage);
	}
	
	
	//获取标签页的图片
	private BitmapDrawable getYellowBitmap() {
		// The bitmap is stored in the field so the next tab selection can recycle it. The
		// BitmapDrawable constructor without Resources uses the default density.
		yellowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gotowork_yellow_btn);
		return new BitmapDrawable(yellowBitmap);
	}

	private BitmapDrawable getBlueBitmap() {
		blueBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.backhome_blue_btn);
		return new BitmapDrawable(blueBitmap);
	}	
	
	
	/************************处理查看对方信息***************************/	
	public void showpersondetail(String userId,String signType,int index,String phoneNumber)
	{
		
		// Opens the person screen with the user id, the sign type under the literal key
		// "signtype", and the phone number.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), OfflineCarpoolShowPersonController.class);
		intent.putExtra(USERID, userId);
		intent.putExtra("signtype", signType);
		intent.putExtra(PHONE, phoneNumber);
		startActivity(intent);	
		
	}
	
	/*****************************拨打电话**********************************/
	//员工拨打对方号码
	 public void callToPerson(String userid,String phonenumber){
		 // The task gets this activity and the phone number first, then runs with the user id as
		 // its only parameter.
		 OfflineCarpoolAddCallTask task = new OfflineCarpoolAddCallTask();
			task.setInactivity(this);
			task.setInphone(phonenumber);
			task.execute(userid);
	 }
	 
	/*************************Get and Set**************************/
	public Button getMypath() {
		return mypath;
	}
	public void setMypath(Button mypath) {
		this.mypath = mypath;
	}
	public Button getGotowork() {
		return gotowork;
	}
	public void setGotowork(Button gotowork) {
		this.gotowork = gotowork;
	}
	public Button getBackhome() {
		return backhome;
	}
	public void setBackhome(Button backhome) {
		this.backhome = backhome;
	}

	public ListView getCarpolllistview() {
		return carpolllistview;
	}
	public void setCarpolllistview(ListView carpolllistview) {
		this.carpolllistview = carpolllistview;
	}
	public List<NormalCarpoolModel> getGotoWorkList() {
		return gotoWorkList;
	}
	public void setGotoWorkList(List<NormalCarpoolModel> gotoWorkList) {
		this.gotoWorkList = gotoWorkList;
	}
	public List<NormalCarpoolModel> getBackHomeList() {
		return backHomeList;
	}
	public void setBackHomeList(List<NormalCarpoolModel> backHomeList) {
		this.backHomeList = backHomeList;
	}
	public int getCurrentType() {
		return currentType;
	}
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


	public OfflineCarpoolNormalCarpoolListAdapter getListAdaper() {
		return listAdaper;
	}
	public void setListAdaper(
			OfflineCarpoolNormalCarpoolListAdapter listAdaper) {
		this.listAdaper = listAdaper;
	}



	public boolean isGotoWorkDataReturned() {
		return gotoWorkDataReturned;
	}
	public void setGotoWorkDataReturned(boolean gotoWorkDataReturned) {
		this.gotoWorkDataReturned = gotoWorkDataReturned;
	}
	public boolean isBackHomeDataReturned() {
		return backHomeDataReturned;
	}
	public void setBackHomeDataReturned(boolean backHomeDataReturned) {
		this.backHomeDataReturned = backHomeDataReturned;
	}
	@Override
	public void requestFinished(String requestEvent, String result) {
		// Any successful reply only closes the progress dialog, whatever its event. The result
		// string is not parsed here.
		hiddenProgressDialog();
		if(requestEvent.equals(OfflineCarpoolCallupBackTask.REQUEST_EVENT)){
			hiddenProgressDialog();

			
			
		}
		
		
	}
	@Override
	public void requestFail(String requestEvent) {
		
		// A failure of any event closes the progress dialog and shows the shared timeout or
		// system-error message from BaseActivity.
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
	public TextView getCarpooltitle() {
		return carpooltitle;
	}
	public void setCarpooltitle(TextView carpooltitle) {
		this.carpooltitle = carpooltitle;
	}
	public String getGetphone() {
		return getphone;
	}
	public void setGetphone(String getphone) {
		this.getphone = getphone;
	}
	public String getGetusername() {
		return getusername;
	}
	public void setGetusername(String getusername) {
		this.getusername = getusername;
	}
	public Button getCallsuccess() {
		return callsuccess;
	}
	public void setCallsuccess(Button callsuccess) {
		this.callsuccess = callsuccess;
	}
	public Button getCallfail() {
		return callfail;
	}
	public void setCallfail(Button callfail) {
		this.callfail = callfail;
	}
	public Button getOtherreason() {
		return otherreason;
	}
	public void setOtherreason(Button otherreason) {
		this.otherreason = otherreason;
	}
	public Button getInvalidcarpool() {
		return invalidcarpool;
	}
	public void setInvalidcarpool(Button invalidcarpool) {
		this.invalidcarpool = invalidcarpool;
	}
	public Button getWrongphone() {
		return wrongphone;
	}
	public void setWrongphone(Button wrongphone) {
		this.wrongphone = wrongphone;
	}
	public TextView getCallbacktitle() {
		return callbacktitle;
	}
	public void setCallbacktitle(TextView callbacktitle) {
		this.callbacktitle = callbacktitle;
	}
	public String getCallid() {
		return callid;
	}
	public void setCallid(String callid) {
		this.callid = callid;
	}
}
