/*
 * Shows a complaint form where the user picks a complaint category from a list and may add notes,
 * then posts both for the trip whose id arrives in the launching intent. The chosen category lives
 * in reporttype: "0" until a row is tapped, then the row's 1-based position, and submission is
 * refused while it is "0". The static MoreHistoryListActivity.type selects the rider or driver
 * category list, the signType and category numbering sent, and the endpoint. SubComplainTask runs
 * the request and calls back into requestFinished or requestFail under the event name given here.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SubComplainTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 投诉界面
 */
public class MoreComplainActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate, AdapterView.OnItemClickListener{
	
	//投诉任务的id
	public static final String COMPLAIN_TASKID = "complaintaskid";
	
	private Button backbtn;
	private Button subbtn;
	private TextView titletext;
	//投诉类型列表
	private ListView reporttypelist;
	private String taskid;
	/**
	 * "0" means no category chosen; otherwise it holds the 1-based list row, e.g. "3" for the
	 * third row.
	 */
	private String reporttype = "0";
	private EditText reportnoteedit;
	private MoreComplainAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_complain);
		backbtn = (Button)findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(Button.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		titletext = (TextView)findViewById(R.id.header_item_title_text);
		titletext.setText(R.string.complain_title);
		subbtn = (Button)findViewById(R.id.header_item_right_btn);
		subbtn.setOnClickListener(this);
		subbtn.setOnTouchListener(this);
		reportnoteedit = (EditText)findViewById(R.id.more_complain_notes_edit);
		Intent intent = getIntent();
		// Sent to the server as taskID; it is read once here and not changed afterwards.
		taskid = intent.getStringExtra(COMPLAIN_TASKID);
		reporttypelist = (ListView)findViewById(R.id.more_complain_list_view);
		reporttypelist.setOnItemClickListener(this);
		adapter = new MoreComplainAdapter();
		// Any type other than the two driver values, including the carpool and realtime rider
		// types, shows the rider categories.
		adapter.setmInflater((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		//非司机端的历史记录，展示乘客的投诉信息
		if(!MoreHistoryListActivity.type.equals("carpooldriver") && !MoreHistoryListActivity.type.equals("realtimedriver")){
			String[] types = getResources().getStringArray(R.array.complain_for_rider);
			adapter.setTypes(types);
		}
		//司机端的历史记录，展示司机的投诉信息
		else{
			String[] types = getResources().getStringArray(R.array.complain_for_driver);
			adapter.setTypes(types);
		}
		adapter.setActivity(this);
		reporttypelist.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		 if (v instanceof Button) {
			 Button button = (Button) v;
			 if (backbtn == button) {
				 finish();
			 }
			 else if (subbtn == button) {
				 // Checks run in order: a category is required first, then the trimmed notes may
				 // be at most 120 characters, so 121 characters are rejected and nothing is sent.
				 if("0".equals(reporttype)){
					 showAlertWithMessage(R.string.complain_type_error);
				 }
				 else if(reportnoteedit.getText().toString().trim().length()>120){
					 showAlertWithMessage(R.string.complain_note_error);
				 }
				 else{
					 sendSubComplainTask();
				 }
			}
		}
	}
	
	/**
	 * 提交投诉
	 */
	private void sendSubComplainTask(){
		
		// 显示等待提示
		showProgressDialogWithMessage(R.string.prompt, R.string.complain_progress);

		// Stays empty if reporttype is outside "1" to "4", so an empty reportType would then be
		// posted.
		String type = "";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		params.put("taskID", taskid);
		params.put("notes", reportnoteedit.getText().toString().trim());
		
		if(!MoreHistoryListActivity.type.equals("carpooldriver") && 
				!MoreHistoryListActivity.type.equals("realtimedriver")){
			// Riders send signType 1 and the row number unchanged as reportType.
			params.put("signType", String.valueOf(1));//加入乘客参数
			if("1".equals(reporttype)){
				type = "1";
			}
			else if("2".equals(reporttype)){
				type = "2";
			}
			else if("3".equals(reporttype)){
				type = "3";
			}
			else if("4".equals(reporttype)){
				type = "4";
			}
			params.put("reportType", type);
		}		
		else{
			// Drivers send signType 2, and their row number is shifted up by one, e.g. row 1 gives
			// "2" and row 4 gives "5".
			params.put("signType", String.valueOf(2));//加入司机参数
			//司机端的投诉类型编号从2开始
			if("1".equals(reporttype)){
				type = "2";
			}
			else if("2".equals(reporttype)){
				type = "3";
			}
			else if("3".equals(reporttype)){
				type = "4";
			}
			else if("4".equals(reporttype)){
				type = "5";
			}
			params.put("reportType", type);
		}
		
		String url;
		// The endpoint follows a different split from signType: both carpool types go to the
		// reserve-taxi report URL, while every other type, rider or driver, goes to the ride-task
		// URL.
		if(MoreHistoryListActivity.type.equals("carpooldriver") || 
				MoreHistoryListActivity.type.equals("carpoolrider")){
			url = SymeZaUtil.getFullUrl("/mobileapp/addReserveTaxiTaskReport.do");
		}
		else{
			url = SymeZaUtil.getFullUrl("/mobileapp/addRideTaskReport.do");
		}
		// This event name must match the string tested in requestFinished, or the response is
		// ignored.
		SubComplainTask subComplainTask = new SubComplainTask(url, params, "SubComplainTask");
		subComplainTask.delegate = this;
		subComplainTask.execute("");
	}
	
	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		if (requestEvent.equals("SubComplainTask")) {
			// Markers are tested in order and a match at index 0 is not counted. Success closes
			// the screen, a duplicate report keeps it open with a message, and a response with no
			// known marker only hides the dialog.
			if(result.indexOf("global.success")>0){//服务器端投诉成功
				showMessage(R.string.complain_success, 0);//投诉成功提交
				finish();
			}
			else if(result.indexOf("reservetaxi.task.report.reduplicate")>0||result.indexOf("task.report.reduplicate")>0){//不能重复投诉
				showMessage(R.string.complain_success_error, 1);
			}
			else if(result.indexOf("global.failed")>0){//投诉失败
				showTimeoutOrSystemError();
			}
		}
	}
	
	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {		
		if(!"0".equals(reporttype)){
			// Unmarks the previous row. getChildAt counts only the rows currently attached to the
			// list, so it returns null for a row not attached at that position, and then that row
			// is skipped.
			int index = SymeZaUtil.stringToInt(reporttype)-1;
			if(reporttypelist.getChildAt(index)!=null){
				reporttypelist.getChildAt(index).findViewById(R.id.more_complain_cell_selected_image).setVisibility(View.INVISIBLE);
			}
		}
		view.findViewById(R.id.more_complain_cell_selected_image).setVisibility(View.VISIBLE);	
		// Stores the tapped position plus one, e.g. position 0 becomes "1", keeping "0" free to
		// mean nothing chosen.
		reporttype = String.valueOf(position+1);
	}
	public String getReporttype() {
		return reporttype;
	}

	public void setReporttype(String reporttype) {
		this.reporttype = reporttype;
	}
	
}
