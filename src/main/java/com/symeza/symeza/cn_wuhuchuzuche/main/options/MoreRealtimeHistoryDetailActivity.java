/*
 * Shows the detail of one past realtime trip for the current user, as driver or rider, and lets
 * them rate the other party, add a note, complain or phone them. onCreate builds the views and
 * reads the task id from the launching intent. Every onResume asks the server for the task detail,
 * and requestFinished parses the XML reply to fill the views and set the hasrate, nocomplete,
 * haslost and hascomplain flags. Those flags then decide what onClick allows. A star rating is
 * sent by sendRateRequest, and its success reply is also handled in requestFinished. Whether the
 * user is driver or rider is read from MoreHistoryListActivity.type throughout.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.GetRealtimeHistoryDetailTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SetRateTask;
import com.symeza.symeza.cn_wuhuchuzuche.util.RemoteResourceManager;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 实时拼车历史详情
 *
 */
public class MoreRealtimeHistoryDetailActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate, RatingBar.OnRatingBarChangeListener, RemoteResourceManager.IImageLoadObserver{
	/**
	 * 顶部返回按钮
	 */
	private Button backbtn;
	/**
	 * 拨号按钮
	 */
	private ImageButton call;
	/**
	 * 头像
	 */
	private ImageView photo;
	/**
	 * 名字
	 */
	private TextView name;
	/**
	 * 车牌号
	 */
	private TextView board;
	/**
	 * 时间
	 */
	private TextView time;
	/**
	 * 开始日期
	 */
	private TextView date;
	/**
	 * 备注
	 */
	private TextView remark;
	/**
	 * 投诉类型
	 */
	private TextView complaintype;
	/**
	 * 评分栏
	 */
	private RelativeLayout starlayout;
	/**
	 * 评分星级
	 */
	private RatingBar starrating;
	/**
	 * 评分按钮
	 */
	private Button ratasavebtn;
	/**
	 * 设置备注按钮
	 */
	private Button setnotesbtn;
	/**
	 * 投诉按钮
	 */
	private Button complainbtn;
	/**
	 * 标题
	 */
	private TextView titletext;
	/**
	 * 丢失乘客按钮
	 */
	private Button lostbtn;
	/**
	 * 评分标志
	 */
	private boolean hasrate = false;
	/**
	 * 丢失乘客标志
	 */
	private boolean haslost = true;
	/**
	 * 评分星级
	 */
	private int grade = 0;
	/**
	 * 未完成标志
	 */
	private boolean nocomplete = false;
	/**
	 * 给谁评论的userid
	 */
	private String touserid = "";
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * 任务ID
	 */
	private String taskid;
	/**
	 * 投诉标志
	 */
	private boolean hascomplain = false;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_realtime_history_detail);
		// initview must run before anything touches the view fields, and it does not need taskid,
		// so reading the extra afterwards is fine.
		initview();
		
		// taskid is only used later, as the taskID parameter of the detail, rate, note and
		// complaint requests; onResume runs after onCreate, so it is set before the first request.
		taskid = getIntent().getStringExtra("taskid");
	}
	
	/* (non-Javadoc)
	 * @see com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The detail is fetched on every resume, not once, so returning from the note or complaint
		// screen reloads the remarks and complaint state.
		sendGetRealtimeTaskRequest();
	}

	/**
	 * 发送获取历史实时拼车详情请求
	 */
	private void sendGetRealtimeTaskRequest(){
		// The dialog is dismissed at the start of both requestFinished and requestFail.
		showProgressDialogWithMessage(R.string.prompt, R.string.more_history_realtime_detail_progress_mes);
		String url;
		// Only the exact value "realtimedriver" selects the driver endpoint; any other type goes
		// to the rider endpoint.
		if(MoreHistoryListActivity.type.equals("realtimedriver")){
			url = SymeZaUtil.getFullUrl("/mobileapp/showTaskDetailForDriver.do");
		}else{
			url = SymeZaUtil.getFullUrl("/mobileapp/showTaskDetailForRider.do");
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("taskID", taskid);
		
		// The event name given here is the string requestFinished compares against to route the
		// reply.
		GetRealtimeHistoryDetailTask task = new GetRealtimeHistoryDetailTask(url, map, "GetRealtimeHistoryDetailTask", false);
		task.delegate = this;
		// The request is asynchronous; its outcome arrives through delegate in requestFinished or
		// requestFail.
		task.execute("");
	}
	
	/**
	 * 初始化组件
	 */
	private void initview(){
		backbtn = (Button)findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		titletext = (TextView)findViewById(R.id.header_item_title_text);
		findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);
		// The detail container stays hidden until a parsed reply is shown, so a half-filled screen
		// is never visible.
		findViewById(R.id.more_realtime_history_detail_relativelayout).setVisibility(View.INVISIBLE);
		
		photo = (ImageView)findViewById(R.id.more_realtime_history_detail_photo);
		name = (TextView)findViewById(R.id.more_realtime_history_detail_name);
		board = (TextView)findViewById(R.id.more_realtime_history_detail_board);
		time = (TextView)findViewById(R.id.more_realtime_history_detail_time);
		date = (TextView)findViewById(R.id.more_realtime_history_detail_starttime);
		remark = (TextView)findViewById(R.id.more_realtime_history_detail_notes);
		complaintype = (TextView)findViewById(R.id.more_carpool_history_detail_complain);
		starlayout = (RelativeLayout)findViewById(R.id.more_realtime_history_detail_rata_layout);
		ratasavebtn = (Button)findViewById(R.id.more_realtime_history_detail_rata_save_button);
		setnotesbtn = (Button)findViewById(R.id.more_history_bottom_note_button);
		complainbtn = (Button)findViewById(R.id.more_history_bottom_complain_button);
		lostbtn = (Button)findViewById(R.id.more_history_bottom_lost_button);
		call = (ImageButton)findViewById(R.id.more_realtime_history_detail_call);
		
		ratasavebtn.setOnClickListener(this);
		ratasavebtn.setOnTouchListener(this);
		setnotesbtn.setOnClickListener(this);
		complainbtn.setOnClickListener(this);
		lostbtn.setOnClickListener(this);
		starrating = (RatingBar)findViewById(R.id.more_realtime_history_detail_rata_star_layout);
		starrating.setOnRatingBarChangeListener(this);
		
		//根据司乘人的类型显示不同的组件
		if(MoreHistoryListActivity.type.equals("realtimedriver")){
			titletext.setText(R.string.more_history_realtime_driver_detail_title);
			((TextView)findViewById(R.id.more_realtime_history_detail_rata_mes)).setText(R.string.more_history_realtime_detail_rata_driver);
			lostbtn.setVisibility(View.GONE);
			findViewById(R.id.more_history_bottom_left_dark_line).setVisibility(View.GONE);
			findViewById(R.id.more_history_bottom_left_light_line).setVisibility(View.GONE);
		}else{
			titletext.setText(R.string.more_history_realtime_rider_detail_title);
			((TextView)findViewById(R.id.more_realtime_history_detail_rata_mes)).setText(R.string.more_history_realtime_detail_rata_rider);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Views are told apart first by class and then by identity against the stored fields, so a
		// view not stored in a field does nothing.
		if(v instanceof Button){
			Button b = (Button)v;
			if(backbtn == b){	//顶部返回按钮
				finish();
			}else if(ratasavebtn == b){	//评分按钮
				// grade stays 0 until the rating bar reaches at least one whole star (see
				// onRatingChanged), so an empty rating is never sent.
				if(grade == 0){
					showAlertWithMessage(R.string.please_rate);
				}else{
					sendRateRequest();
				}
			}else if(setnotesbtn == b){	//设置备注按钮
				// Notes are allowed once the trip is rated, or when the trip is unfinished
				// (nocomplete), where no rating is offered.
				if(hasrate || nocomplete){
					Intent intent = new Intent(getApplicationContext(), MoreHistorySetNoteActivity.class);
					intent.putExtra("taskid", taskid);
					startActivity(intent);
				}else{
					showAlertWithMessage(R.string.more_history_realtime_detail_please_rata);
				}
			}else if(complainbtn == b){		//投诉按钮
				// After the detail reports a complaint type, hascomplain is true and a tap on this
				// button is silently ignored.
				if(!hascomplain){	//如果没有投诉过才进行投诉
					if(hasrate || nocomplete){
						Intent intent = new Intent(getApplicationContext(), MoreComplainActivity.class);
						intent.putExtra("complaintaskid", taskid);
						startActivity(intent);
					}else{
						showAlertWithMessage(R.string.more_history_realtime_detail_please_rata);
					}	
				}
			}else if(lostbtn == b){	//丢失乘客按钮
				// haslost is false for unfinished trips, so the tap does nothing; for finished
				// trips the user must rate first, and an empty phone skips the call.
				if(haslost){
					if(hasrate){
						if(!StringUtil.isEmpty(phone)) 
							callToTarget(phone);
					}else{
						showAlertWithMessage(R.string.more_history_realtime_detail_please_rata);
					}
				}
			}
		}else if(v instanceof ImageButton){
			ImageButton ib = (ImageButton)v;
			if(call == ib){		//拨号按钮
				// The call button is only made visible when the reply had a non-empty phone, and
				// calling additionally requires a rating.
				if(hasrate){
					callToTarget(phone);
				}else{
					showAlertWithMessage(R.string.more_history_realtime_detail_please_rata);
				}
			}
		}
	}
	
	/**
	 * 发送评分请求
	 */
	private void sendRateRequest(){
		// Sends the chosen grade for the other party; touserid was filled from driverID or riderID
		// while parsing the detail.
		String url = SymeZaUtil.getFullUrl("/mobileapp/rateTask.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("taskID", taskid);
		map.put("toUserID", touserid);
		// rateType is "1" when the user is the driver and "2" otherwise, mirroring the endpoint
		// choice in sendGetRealtimeTaskRequest.
		if(MoreHistoryListActivity.type.equals("realtimedriver")){
			map.put("rateType", "1");
		}else{
			map.put("rateType", "2");
		}
		// grade is always 1 to 5 here, because onClick refuses to send 0.
		map.put("score", String.valueOf(grade));
		
		SetRateTask task = new SetRateTask(url, map, "SetRateTask", false);
		task.delegate = this;
		task.execute("");
	}

	/**
	 * 异步请求回来处理
	 */
	public void requestFinished(String requestEvent, String json) {
		// The progress dialog is hidden for both event kinds before the reply is examined.
		hiddenProgressDialog();
		
		if(requestEvent.equals("GetRealtimeHistoryDetailTask")){
			// The reply counts as a task detail only when "task" occurs after its first character;
			// otherwise a dialog is shown whose button closes the screen.
			if(json.indexOf("task") > 0){
				String platenumber = "";	
				XmlPullParser parser = Xml.newPullParser();
				boolean tag = false;
				boolean tag1 = false;
				String startdate = "";
				String starttime = "";
				String finishtime = "";
				StringBuffer remarks = new StringBuffer("");
				String pername = "";
				String reporttype = "";
				String status = "";
				try {
					parser.setInput(new ByteArrayInputStream(json.getBytes()), "UTF-8") ;
					
					int eventType = parser.getEventType();
					// Walks the pull events to the end of the document, reading the text of each
					// recognised start tag.
					while(eventType != XmlPullParser.END_DOCUMENT && !tag){
						String tagname = parser.getName();
						switch(eventType) {
						case XmlPullParser.START_TAG:
							// Tags are only read after a taskID start tag has been seen; tags
							// before it are ignored. Once set, tag1 stays true for the rest of the
							// document.
							if("taskID".equals(tagname)){
								tag1 = true;
							}
							if(tag1){
								if("status".equals(tagname)){
									// status is kept for after the loop, where "5" or "3" marks
									// the trip as completed.
									status = parser.nextText();
								}else if("finalPrice".equals(tagname)){
								}else if("tip".equals(tagname)){
								}else if("totalFare".equals(tagname)){
								}else if("fromAddress".equals(tagname)){
									String fromaddress = parser.nextText();
									if(StringUtil.isEmpty(fromaddress)) fromaddress = "";
									((TextView)findViewById(R.id.more_realtime_history_detail_from)).setText(String.format(getResources().getString(R.string.more_history_list_from_text), fromaddress));
								}else if("destination".equals(tagname)){
									String destination = parser.nextText();
									if(StringUtil.isEmpty(destination)) destination = "";
									((TextView)findViewById(R.id.more_realtime_history_detail_to)).setText(String.format(getResources().getString(R.string.more_history_list_goto_text), destination));
								}else if("startTime".equals(tagname)){
									String starttimestamp = parser.nextText();
									if(!StringUtil.isEmpty(starttimestamp)){
										// The part before the first space becomes the date and the
										// part after it the time, so "D T" gives startdate "D" and
										// starttime "T".
										String[] dateandtime = starttimestamp.split(" ");
										startdate = dateandtime[0];
										starttime = dateandtime[1];
									}
								}else if("endTime".equals(tagname)){
									String finishtimestamp = parser.nextText();
									if(!StringUtil.isEmpty(finishtimestamp)){
										String[] time = finishtimestamp.split(" ");
										// Only the time part of the end timestamp is shown; its
										// date part is dropped.
										finishtime = time[1];
									}
								}else if("remark".equals(tagname)){
									// Each remark is prefixed with a newline, so several remark
									// tags stack line by line and the text always starts on a new
									// line.
									remarks.append("\n").append(parser.nextText()); 
								}else if("firstName".equals(tagname)){
									// firstName and lastName are joined in the order they arrive,
									// with no separator.
									pername += parser.nextText();
								}else if("lastName".equals(tagname)){
									pername += parser.nextText();
								}else if("phone".equals(tagname)){
									phone = parser.nextText();
									if(!StringUtil.isEmpty(phone))
										call.setVisibility(View.VISIBLE);
								}else if("driverRateStatus".equals(tagname) || "riderRateStatus".equals(tagname)){
									// Either rate-status tag equal to "1" marks the trip as rated;
									// any other value leaves hasrate as it already was.
									String rate = parser.nextText();
									if("1".equals(rate)){
										hasrate = true;
									}
								}else if("plateNumber".equals(tagname)){
									platenumber = parser.nextText();
									if(!StringUtil.isEmpty(platenumber)){
										board.setVisibility(View.VISIBLE);
										board.setText(platenumber);
									}
								}else if("photo".equals(tagname)){
									String photo = parser.nextText();
									if(!StringUtil.isEmpty(photo)){
										// A non-null result is shown at once; this activity is
										// also passed as the observer, whose onImageLoaded sets
										// the photo when a bitmap arrives later.
										Bitmap mPhoto = RemoteResourceManager.getInstance().request(photo.trim(), MoreRealtimeHistoryDetailActivity.this, 0, 0);
										if(mPhoto != null){
											this.photo.setImageBitmap(mPhoto);
										}
									}
								}else if("driverID".equals(tagname)){
									// touserid becomes the other party's id: driverID when the
									// user is the rider, riderID when the user is the driver.
									if(MoreHistoryListActivity.type.equals("realtimerider")){
										touserid = parser.nextText();
									}
								}else if("riderID".equals(tagname)){
									if(MoreHistoryListActivity.type.equals("realtimedriver")){
										touserid = parser.nextText();
									}
								}else if("reportType".equals(tagname)){
									// Any non-empty reportType means a complaint is already filed;
									// it is mapped to a label after the loop.
									reporttype = parser.nextText();
								}
							}
							break;
						}
						eventType = parser.next();
					}
				} catch (Exception e) {
					// A parse error is only logged; the views below are still filled with whatever
					// was read before the error.
					Log.e(TAG, "requestfinished" + e.getMessage());
				}
				// A completed trip shows its start and finish times. If it is unrated, the star
				// bar appears and the bottom buttons are greyed to hint that rating comes first.
				if("5".equals(status) || "3".equals(status)){
					time.setText(String.format(getResources().getString(R.string.more_history_detail_time_string), starttime, finishtime));
					if(!hasrate){	//没有评论就让先评论
						starlayout.setVisibility(View.VISIBLE);
						lostbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
						complainbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
						setnotesbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
					}else{
						starlayout.setVisibility(View.INVISIBLE);
					}
				}else{	//未完成时显示未完成、隐藏评分、置灰丢失乘客按钮
					// nocomplete lets notes and complaints open without a rating, and haslost =
					// false makes the lost-passenger button ignore taps.
					nocomplete = true;
					time.setText(R.string.more_history_list_realtime_no_complete);
					starlayout.setVisibility(View.INVISIBLE);
					haslost = false;	//用于区别后面的点击事件
					lostbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
				}
				
				// startdate stays empty when no startTime was read, so the date line shows an
				// empty value.
				date.setText(String.format(getResources().getString(R.string.more_history_detail_date_string), startdate));
				//根据司乘人的类型显示不同的名字
				if(MoreHistoryListActivity.type.equalsIgnoreCase("realtimedriver")){
					name.setText(String.format(getResources().getString(R.string.more_history_list_rider_name), pername));
				}else{
					name.setText(String.format(getResources().getString(R.string.more_history_list_driver_name), pername));
				}
				// Drivers map reportType "2" to "5" onto complain_for_driver entries 0 to 3;
				// riders map "1" to "4" onto complain_for_rider entries 0 to 3. For example, a
				// driver with "4" sees has_complain followed by complain_for_driver[2]. Any other
				// non-empty value still blocks new complaints but shows no label.
				if(!StringUtil.isEmpty(reporttype)){
					complainbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
					hascomplain = true;
					if(MoreHistoryListActivity.type.equalsIgnoreCase("realtimedriver")){
						if("2".equals(reporttype)){
							complaintype.setVisibility(View.VISIBLE);
							complaintype.setText(getResources().getString(R.string.has_complain) + getResources().getStringArray(R.array.complain_for_driver)[0]);
						}else if("3".equals(reporttype)){
							complaintype.setVisibility(View.VISIBLE);
							complaintype.setText(getResources().getString(R.string.has_complain) + getResources().getStringArray(R.array.complain_for_driver)[1]);
						}else if("4".equals(reporttype)){
							complaintype.setVisibility(View.VISIBLE);
							complaintype.setText(getResources().getString(R.string.has_complain) + getResources().getStringArray(R.array.complain_for_driver)[2]);
						}else if("5".equals(reporttype)){
							complaintype.setVisibility(View.VISIBLE);
							complaintype.setText(getResources().getString(R.string.has_complain) + getResources().getStringArray(R.array.complain_for_driver)[3]);
						}
					}else{
						if("1".equals(reporttype)){
							complaintype.setVisibility(View.VISIBLE);
							complaintype.setText(getResources().getString(R.string.has_complain) + getResources().getStringArray(R.array.complain_for_rider)[0]);
						}else if("2".equals(reporttype)){
							complaintype.setVisibility(View.VISIBLE);
							complaintype.setText(getResources().getString(R.string.has_complain) + getResources().getStringArray(R.array.complain_for_rider)[1]);
						}else if("3".equals(reporttype)){
							complaintype.setVisibility(View.VISIBLE);
							complaintype.setText(getResources().getString(R.string.has_complain) + getResources().getStringArray(R.array.complain_for_rider)[2]);
						}else if("4".equals(reporttype)){
							complaintype.setVisibility(View.VISIBLE);
							complaintype.setText(getResources().getString(R.string.has_complain) + getResources().getStringArray(R.array.complain_for_rider)[3]);
						}
					}
				}
				// remarks is only non-empty if at least one remark tag was read, so the notes line
				// stays as laid out otherwise.
				if(!StringUtil.isEmpty(remarks.toString())){
					remark.setText(String.format(getResources().getString(R.string.more_history_detail_note_string), remarks.toString()));
					remark.setVisibility(View.VISIBLE);
				}
				// The container is revealed only on this path, after a reply containing "task" has
				// been handled.
				findViewById(R.id.more_realtime_history_detail_relativelayout).setVisibility(View.VISIBLE);
				
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.remind);
				builder.setMessage(R.string.request_time_out_or_system_error);
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
			}
		}else if(requestEvent.equals("SetRateTask")){
			// On success the screen moves to the rated state: the star bar is hidden, the bottom
			// buttons return to white, and the list screen's hasrequest flag is cleared.
			if(json.indexOf("global.success") > 0){
				hasrate = true;
				showMessage(R.string.rate_success, 1);
				starlayout.setVisibility(View.INVISIBLE);
				lostbtn.setTextColor(getResources().getColor(R.color.white_color));
				complainbtn.setTextColor(getResources().getColor(R.color.white_color));
				setnotesbtn.setTextColor(getResources().getColor(R.color.white_color));
				MoreHistoryListActivity.hasrequest = false;
			}else{
				// A failed rating leaves hasrate false, so the star bar stays visible and the user
				// can submit again.
				showTimeoutOrSystemError();
			}
		}
	}

	/**
	 * 异步请求失败处理
	 */
	public void requestFail(String requestEvent) {
		// Both the detail request and the rate request end here on failure, and either way the
		// dialog's button closes the screen.
		hiddenProgressDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.request_time_out_or_system_error);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	/* (non-Javadoc)
	 * @see android.widget.RatingBar.OnRatingBarChangeListener#onRatingChanged(android.widget.RatingBar, float, boolean)
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The float rating is rounded down to whole stars: 3.5 gives 3, 0.5 gives 0, and anything
		// at or above 5 gives 5.
		if(rating >= 5){
			grade = 5;
		}else if(rating >= 4){
			grade = 4;
		}else if(rating >= 3){
			grade = 3;
		}else if(rating >= 2){
			grade = 2;
		}else if(rating >= 1){
			grade = 1;
		}else{
			grade = 0;
		}
	}

	/* (non-Javadoc)
	 * @see com.symeza.symeza.cn_wuhuchuzuche.util.RemoteResourceManager.IImageLoadObserver#onImageLoaded(java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public void onImageLoaded(String key, Bitmap bitmap) {
		// The bitmap is applied only when the logged-in user's own photo field is non-empty; the
		// key argument is not checked.
		if(bitmap != null && !StringUtil.isEmpty(SymeZaUtil.userModel.getPhoto())){
			if(bitmap != null){
				photo.setImageBitmap(bitmap);
			}
		}
	}
}
