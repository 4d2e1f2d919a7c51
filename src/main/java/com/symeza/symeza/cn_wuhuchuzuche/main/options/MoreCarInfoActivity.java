/*
 * Lets the driver view, change or delete the vehicle held in the cached user model, and signs the
 * account out after a deletion. onCreate maps the cached vehicle fields into two spinners, two
 * text fields and a checkbox image. Submit validates these inputs, copies them into pending fields
 * and starts an update task. The clear button asks for confirmation and then starts a delete task.
 * Every task reports to requestFinished, which dispatches on the event name each task was given.
 * An update that newly makes the vehicle operating opens a work-time picker, and a successful
 * delete leads to a sign-out that clears local state and returns to the entry screen.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.base.LogOffTask;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.DeleteCarinfoTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SetWorktimeTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.UpdateCarInfoTask;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for editing the driver's vehicle. Every server request reports back through
 * requestFinished or requestFail, and the cached SymeZaUtil.userModel is changed only after the
 * server reports success.
 */
public class MoreCarInfoActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener,HttpRequestDelegate{
	private Button backbtn;//返回按钮
	private Button subcarinfobtn;
	private Button clearcarinfobtn;
	private Spinner cartype;
	private Spinner carcolor;
	private EditText carboard;
	private EditText carstyle;
	private TextView carinfotitle;
	private Button hasverifiedbtn;
	private ImageView hasverifiedimg;
	
	/**
	 * Mirrors the checkbox image. Only changecredit writes it, so the flag and the image always
	 * agree.
	 */
	private boolean hasverified=false;
	/**
	 * style, board, isOperatingVehicle, color and type hold the values sent by the last update
	 * request. requestFinished copies them into the cached user model on success, so they must be
	 * assigned before the task starts.
	 */
	private String style="";
	private String board="";
	private String isOperatingVehicle="0";
	private String color="1";
	/**
	 * Server vehicle type code, not a spinner position. Code 7 sits at position 1, code 0 at
	 * position 0, and any other code n at position n+1.
	 */
	private int type;//车辆类型
	
	//数据库帮助类
	private SymeZaDaoHelper daoHelper;
	/**
	 * Opened in onCreate and closed in onPause. Sign-out uses the separate daoHelper, which is
	 * created lazily.
	 */
	private SymeZaDaoHelper symeZaDaoHelper;
	
	/**
	 * taxibefore records that the cached type was 7 on entry, and istaxiafter is set when an
	 * update sends type 7. Together they decide whether picking position 1 needs confirming and
	 * whether a successful update opens the work-time picker.
	 */
	private boolean taxibefore=false;
	private boolean istaxiafter=false;
	private boolean typeshown=false;//onCreate恢复的类型已回调
	private String worktype;  //司机上班时间选择
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_car_info);
		
		carinfotitle=(TextView) findViewById(R.id.header_item_title_text);
		carinfotitle.setText(R.string.more_car_info_title_text);
		backbtn=(Button) findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		findViewById(R.id.header_item_right_btn).setVisibility(View.VISIBLE);
		subcarinfobtn=(Button) findViewById(R.id.header_item_right_btn_3);
		subcarinfobtn.setVisibility(View.VISIBLE);
		subcarinfobtn.setText(R.string.Submit);
		subcarinfobtn.setOnClickListener(this);
		subcarinfobtn.setOnTouchListener(this);
		
		clearcarinfobtn=(Button) findViewById(R.id.more_car_info_clear_car_info);
		clearcarinfobtn.setOnClickListener(this);
		clearcarinfobtn.setOnTouchListener(this);
	
		hasverifiedbtn=(Button) findViewById(R.id.more_car_info_have_credit_btn);
		hasverifiedbtn.setOnClickListener(this);
		
		hasverifiedimg=(ImageView) findViewById(R.id.more_car_info_checkbox_image);

		clearcarinfobtn.setText(R.string.more_car_info_clear_car_info_button_text);
	
		carstyle=(EditText) findViewById(R.id.more_car_info_style_edittext);
		carboard=(EditText) findViewById(R.id.more_car_info_board_edittext);
		cartype=(Spinner) findViewById(R.id.more_car_info_type_spinner);
		carcolor=(Spinner) findViewById(R.id.more_car_info_color_spinner);
		String[] cartypestring=this.getResources().getStringArray(R.array.v2vehicle_chose_type_array);
		ArrayAdapter<String> adapter1=new ArrayAdapter<String>(this, R.layout.single_spinner, cartypestring);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cartype.setAdapter(adapter1);
		cartype.setOnItemSelectedListener(this);
		String[] carcolorstring=this.getResources().getStringArray(R.array.vehicle_color_array);
		ArrayAdapter<String> adapter2=new ArrayAdapter<String>(this, R.layout.single_spinner, carcolorstring);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carcolor.setAdapter(adapter2);
		// Example: cached type 3 selects position 4 below, and a later submit maps position 4 back
		// to 3.
		type=SymeZaUtil.stringToInt(SymeZaUtil.userModel.getVehicleType());
		
		//设置车辆类型信息
		if(type==7)
		{
			//     运营车辆
			taxibefore=true;
			cartype.setSelection(1, true);
			// The cached operating flag checked below overrides this. The spinner callback for
			// position 1 with taxibefore set then checks the box again.
			changecredit(true);
		}
		else if(type==0)
		{
			cartype.setSelection(type, true);
			// With no vehicle type recorded there is nothing to delete, so the clear button is
			// hidden. A successful update shows it again.
			clearcarinfobtn.setVisibility(View.GONE);
		}
		else
		{
			cartype.setSelection(type+1,true);
		}
		
		//设置车辆颜色信息
		if(!StringUtil.isEmpty(SymeZaUtil.userModel.getVechileColor()))
		{
			color=SymeZaUtil.userModel.getVechileColor();
			// The stored colour string is used directly as the spinner position, which is the same
			// index that submit sends back.
			carcolor.setSelection(SymeZaUtil.stringToInt(color), true);
		}
		
		//设置车的款型
		if(!StringUtil.isEmpty(SymeZaUtil.userModel.getVehicleMake()))
		{
			style=	SymeZaUtil.userModel.getVehicleMake();	
			carstyle.setText(style);
		}
		
		//设置板牌
		if(!StringUtil.isEmpty(SymeZaUtil.userModel.getVehicleNumber()))
		{
			board=SymeZaUtil.userModel.getVehicleNumber();
			carboard.setText(board);
		}
		
		// Decides the checkbox state on entry, after and in place of the type-based check above.
		if("1".equals(SymeZaUtil.userModel.getIsOperatingVehicle()))
		{
			changecredit(true);
		}
		else
		{
			changecredit(false);
		}
		
		symeZaDaoHelper=new SymeZaDaoHelper(getApplicationContext());

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		symeZaDaoHelper.close();
	}
	
	public void onClick(View v) {
		if(v instanceof Button)
		{
			Button b=(Button) v;
			if(backbtn==b)
			{
				finish();
			}
			else if(subcarinfobtn==b)
			{
				sendSubcarinfoRequest();
			}
			else if(clearcarinfobtn==b)
			{
				buildClearcarinfoDialog();
			}
			else if(hasverifiedbtn==b)
			{
				// The spinner position decides what the checkbox may do. Position 0 can only clear
				// it, position 1 (type 7) always forces it on, and any other position toggles it.
				int type=cartype.getSelectedItemPosition();
			    if(type<1)
			    {
			    	if(hasverified)
					{
			    		changecredit(false);
					}
			    }
			    else if(type==1)
			    {
			    	changecredit(true);
			    }
			    else
			    {
			    	if(hasverified)
					{
			    		changecredit(false);
					}
			    	else
			    	{
			    		changecredit(true);
			    	}
			    }	
			}
		}
	}
	
	/**
	 * 提示是否需要清除车辆信息。
	 */
	private void buildClearcarinfoDialog()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.warning);
		builder.setMessage(this.getResources().getString(R.string.options_account_modify_vehicle_delete_vechile_confirm_text));
		// The confirm label is on the negative button and the cancel label is on the positive one.
		// Only the negative button starts the deletion.
		builder.setNegativeButton(R.string.yes_button_label, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				sendClearcarinfoRequest();				
			}
		});
		
		builder.setPositiveButton(R.string.no_button_label, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alert=builder.create();
		alert.show();
	}
	
	/**
	 * 发送删除车辆信息的请求
	 */
	private void sendClearcarinfoRequest()
	{
		showProgressDialogWithMessage(R.string.prompt, R.string.more_car_info_delete_info_mes);
		String url=SymeZaUtil.getFullUrl("/mobileapp/deleteVehicleInfo.do");
		Map<String,String> map=new HashMap<String, String>();
		map.put("key",SymeZaUtil.userModel.getKey());
		//发送请求到服务器端
		DeleteCarinfoTask task=new DeleteCarinfoTask(url,map,"DeleteCarinfoTask",false);
		task.delegate=this;
		task.execute("");
		
	}

	/**
	 * 校验输入并发送更新车辆信息的请求
	 */
	private void sendSubcarinfoRequest()
	{
		// Checks run in a fixed order and stop at the first failure, so only one alert is shown.
		// Position 0 of either spinner counts as no choice.
		if(cartype.getSelectedItemPosition()<1)
		{
			showAlertWithMessage(R.string.more_car_info_car_type_not_select_error);
			return;
		}
		
		if(StringUtil.isEmpty(carboard.getText().toString()))
		{
			showAlertWithMessage(R.string.more_car_info_car_board_not_writer_error);
			return;
		}
		
		if(carcolor.getSelectedItemPosition()<1)
		{
			showAlertWithMessage(R.string.more_car_info_car_color_not_select_error);
			return;
		}
		
		if(StringUtil.isEmpty(carstyle.getText().toString()))
		{
			showAlertWithMessage(R.string.more_car_info_car_style_not_writer_error);
			return;
		}
		
		// The progress dialog appears only after validation passes. requestFinished or requestFail
		// hides it.
		showProgressDialogWithMessage(R.string.prompt, R.string.more_car_info_update_info_mes);

		// Converts the spinner position back to the server code. Position 1 becomes 7 and flags a
		// change to an operating vehicle. Positions 2 to 7 become 1 to 6.
		type=cartype.getSelectedItemPosition();
		if(type==1){
			type=7;
			istaxiafter=true;
		}
		else if(type<=7)
		{
			type=type-1;
		}

		if(carcolor.getSelectedItemPosition()>0)
		{
			color=String.valueOf(carcolor.getSelectedItemPosition());
		}
		style=carstyle.getText().toString();
		board=carboard.getText().toString();
		// The operating flag is sent as the string 1 or 0, taken from the checkbox state.
		if(hasverified)
		{
			isOperatingVehicle="1";
		}
		else
		{
			isOperatingVehicle="0";
		}
		
		String url=SymeZaUtil.getFullUrl("/mobileapp/updateVehicleInfo.do");
		Map<String,String> map=new HashMap<String, String>();
		map.put("key",SymeZaUtil.userModel.getKey());
		map.put("isOperatingVehicle",isOperatingVehicle);
		map.put("vehicleColor",color);
		map.put("plateNumber",board);
		map.put("vehicleType",String.valueOf(type));
		map.put("vehicleMake",style);
		UpdateCarInfoTask task=new UpdateCarInfoTask(url,map,"UpdateCarInfoTask");
		task.delegate=this;
		task.execute("");
		
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(SymeZaUtil.isDebug){
			Log.i(TAG,"select vehicle type index : "+position);
		}
		
		// This also fires for selections set in code. The first call, for the type set in
		// onCreate, keeps the saved checkbox. When the user says no, the reset to position 0 fires
		// it again, and that call clears the checkbox through the else branch.
		int type=cartype.getSelectedItemPosition();
		// An entry that was already type 7 skips the prompt and just checks the box. A fresh
		// choice of position 1 needs confirmation; answering no clears the box and moves the
		// spinner back to position 0.
		if(type==1)
		{
			if(taxibefore)  //如果本来是taxi 没有必要提示了
			{
				changecredit(true);
			}
			else    //是新打钩
			{
				//做部分补充说明
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				String message;
				builder.setTitle(R.string.remind);
				message=this.getString(R.string.joinin_3_step_confirm_taxi );
				builder.setMessage(message);
				builder.setPositiveButton(R.string.yes_button_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						changecredit(true);	
						dialog.dismiss();
					}
			    });
				builder.setNegativeButton(R.string.no_button_label, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						changecredit(false);	
						cartype.setSelection(0);
						dialog.dismiss();
					}
				});
				AlertDialog dialog=builder.create();
				dialog.show();
			}
		}
		else if(typeshown)
		{
			changecredit(false);
		}
		// Set after the first call, so only later selections of positions other than 1 clear the
		// box.
		typeshown=true;
	}
	
	/**
	 * The only writer of hasverified; it keeps the flag and the checkbox image in step.
	 */
	private void changecredit(boolean select)
	{
		if(select)
		{
			hasverifiedimg.setImageResource(R.drawable.v2checkbox_select);
			hasverified=true;
		}
		else
		{
			hasverifiedimg.setImageResource(R.drawable.v2checkbox_noselect);	
			hasverified=false;
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * 显示工作时间选择对话框
	 */
	private void showworktimedialog()
	{
		// Picking an item saves it straight away. Cancel sends nothing and only shows a tip toast.
		AlertDialog worktimeinfo=new AlertDialog.Builder(this)
		.setTitle(R.string.more_taxi_setting_select_worktime_title).setNegativeButton(R.string.appoint_call_car_please_cancle, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				showMessage(R.string.more_taxi_setting_worktime_tip,Toast.LENGTH_LONG);
				
			}})
		.setItems(R.array.more_taxi_setting_work_time,new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Item indexes 0, 1 and 2 map to work types 1, 2 and 3. Any other index keeps the
				// previous worktype.
				if(which==0)
				{
					worktype="1";
				}
				else if(which==1)
				{
					worktype="2";
				}
				else if(which==2)
				{
					worktype="3";
				}
				sendSetWorktimeRequest();
			}
		}).show();
	}
	
	private void sendSetWorktimeRequest()
	{
		
		showProgressDialogWithMessage(R.string.prompt, R.string.more_taxi_setting_worktime_progress);
		String url=SymeZaUtil.getFullUrl("/mobileapp/saveTaxiWorkType.do");
		Map<String,String> map=new HashMap<String, String>();
		map.put("key",SymeZaUtil.userModel.getKey());
		map.put("workType",worktype);

		SetWorktimeTask task=new SetWorktimeTask(url,map,"SetWorktimeTask");
		task.delegate=this;
		task.execute("");
	}
	
	/**
	 * 退出账号
	 */
	private void sendlogoffRequest()
	{
		//发送退出账号请求
		String url = SymeZaUtil.getFullUrl("/signOut.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		LogOffTask lc = new LogOffTask(url, map, "LogOffTask",false);
		lc.delegate = this;
		lc.execute("");
	}

	/**
	 * Dispatches on the event name. Every branch first hides the progress dialog shown when the
	 * request started.
	 */
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		if(requestEvent.equals("UpdateCarInfoTask"))
		{
			// Success is judged by searching the response body for the global.success marker.
			// Every other outcome shows the failure toast and leaves the cache unchanged.
			if(result.indexOf("global.success")>0)
			{
				showMessage(R.string.more_car_info_update_success_mes,Toast.LENGTH_SHORT);
				//更新缓存中的车辆信息
				SymeZaUtil.userModel.setVechileColor(color);
				SymeZaUtil.userModel.setVehicleMake(style);
				SymeZaUtil.userModel.setVehicleNumber(board);
				// Stores the server code, not the spinner position, so onCreate can map it back
				// next time.
				SymeZaUtil.userModel.setVehicleType(String.valueOf(type));
				SymeZaUtil.userModel.setIsOperatingVehicle(isOperatingVehicle);
				// A stored vehicle now exists, so deleting becomes possible again.
				clearcarinfobtn.setVisibility(View.VISIBLE);
				
				// The picker opens only when this update made an entry that was not type 7 into
				// type 7.
				if(istaxiafter&&!taxibefore) //当把运营车辆选上的时候 弹出工作时间选择
				{
				showworktimedialog();
				}
			}
			else
			{
				showMessage(R.string.more_car_info_update_fail_mes,Toast.LENGTH_SHORT);
			}
		}
		else if(requestEvent.equals("DeleteCarinfoTask"))
		{
			if(result.indexOf("global.success")>0)
			{
				//删除车辆信息成功后退出账号
				sendlogoffRequest();
			}
			else
			{
				showMessage(R.string.more_car_info_delete_fail_mes,Toast.LENGTH_SHORT);
				
			}
		}
		else if(requestEvent.equals("SetWorktimeTask"))
		{
			if(result.indexOf("global.success")>0)
			{
				SymeZaUtil.userModel.setWorktype(worktype);
				showMessage(R.string.more_taxi_setting_worktime_success,Toast.LENGTH_SHORT);
			}
			else
			{
				showTimeoutOrSystemError();
			}
		}
		else if(requestEvent.equals( "LogOffTask")){
			// This branch ignores result and clears local state whenever the sign-out request
			// completes.
			if(this.daoHelper==null){
				daoHelper=new SymeZaDaoHelper(getApplicationContext());
			}
			
			// 1.更新账号的状态
		    SymeZaUtil.userModel.setKey("");
			daoHelper.logout();
			// 2.清空呼叫者信息和任务信息
			daoHelper.deleteCallerInfo();
			// Reads the user types before userModel is set to null a few steps later. Reversing
			// that order would throw a NullPointerException here.
			daoHelper.deleteTaskInfo(String.valueOf(SymeZaUtil.userModel.getUserType()),
					String.valueOf(SymeZaUtil.userModel.getSubUserType()));
			
			// 把用户信息置空
			SymeZaUtil.userModel=null;
			StaticUtil.HAOmodel=null;
			SharedPreferences autologinshared=getApplicationContext().getSharedPreferences("autologin_shared_pre", SymeZa.MODE_PRIVATE);
			
			// 保存shared preferences的文件，下次进入时候，不会自动登录
			try {
				SharedPreferences.Editor editor= autologinshared.edit();
				editor.putString("isAutologin", "n");
				editor.putString("lastlogouttime", String.valueOf(new Date().getTime()));
				// commit writes synchronously. Setting isAutologin to n stops automatic login on
				// the next start.
				editor.commit();

			} catch (Exception e) {
				Log.e(TAG, "save autologin shared preferences error : ", e);
			}
			
			// 删除缓存的用户信息
			this.deleteFileUserModel();
			CoreService.isLogined=false;
			

			// The socket is disconnected before the service is stopped.
			if(CoreService.socketStatic!=null){
				//断开长连接
				CoreService.socketStatic.disconnect();
			}
			
			
			//停止服务
			Intent i = new Intent(getApplicationContext(), CoreService.class);
			stopService(i);
			
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(),SymeZa.class);
			// CLEAR_TOP drops activities above SymeZa, so the user lands on the entry screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// This screen finishes instead of staying below the entry screen that is started next.
			finish();
			startActivity(intent);
			
	
		}
	}

	/**
	 * Any failure, whatever its event, only hides the progress dialog and shows a generic error.
	 * The cached data and the pending fields are left as they were.
	 */
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
	
}
