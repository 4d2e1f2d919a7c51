/*
 * Fetches a page of nearby parking spaces from the server, parses the XML reply into
 * ArroundServiceParkingModel objects and shows them through ArroundServiceParkingListAdapter,
 * which reads the public results field. Each page request goes through GetArroundParkingTask, and
 * the requestInProgress flag keeps the paging methods from starting a second task while one is
 * running. Tapping a row puts that space's coordinates and name in StaticUtil statics and opens
 * ShowPositionActivity. addCallToTarget records a call on the server and, on a success reply,
 * dials the number kept in targetPhone. A reply that fails the login check opens SymeZa and closes
 * this screen.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.ShowPositionActivity;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.util.LoginUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Handles row taps, header button clicks and pressed-state touch feedback for this screen.
 */
public class ArroundServiceParkingMainActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,View.OnTouchListener {
	private final static String TAG = "ArroundServiceParkingMainActivity";
	
	private ListView listView;
	private ArroundServiceParkingListAdapter listAdapter;
	private Button backBtn;
	private Button publishParkingBtn;
	private ProgressDialog progressDialog;
	/**
	 * Set by addCallToTarget and read when the call request returns, so the number is available to
	 * the tel: URI after the async round trip.
	 */
	private String targetPhone;
	
	/**
	 * Set true right after a page task starts and cleared in its background step once the HTTP
	 * call returns, so each paging method starts at most one task at a time.
	 */
	private boolean requestInProgress;
	
	private ProgressBar progressBar;
	
	/**
	 * Overwritten from the reply's currentPage tag; prev/next use it as their base, so with
	 * currentPage 3 getPrePage asks for 2 and getNextPage asks for 4.
	 */
	public int currentPage;
	
	/**
	 * Read from the reply's maxPage tag and used by getLastPage; it stays 0 until a reply carries
	 * that tag.
	 */
	public int maxPage;
	
	/**
	 * Replaced as a whole after each successful parse and stays null until then; list positions
	 * index into it.
	 */
	public List<ArroundServiceParkingModel> results;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		currentPage=1;
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.arround_service_parking_main_view);
		listView = (ListView) findViewById(R.id.arround_service_parking_main_list);
		listView.setOnItemClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.arround_service_parking_main_progressbar);
		backBtn = (Button) findViewById(R.id.header_item_left_btn);
		backBtn.setOnClickListener(this);
		publishParkingBtn = (Button) findViewById(R.id.header_item_right_btn);
		publishParkingBtn.setOnClickListener(this);
		
		listAdapter = new ArroundServiceParkingListAdapter();
		// The adapter gets its inflater and a back-reference to this activity through public
		// fields, both assigned before it is attached to the list.
		listAdapter.mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listAdapter.mainActivity = this;
		listView.setAdapter(listAdapter);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		// Loads page 1 as soon as the screen is built.
		getArroundParking();
	}
	
	/**
	 * Unlike getFirstPage, this resets currentPage to 1 before the request instead of waiting for
	 * the reply to set it.
	 */
	private void getArroundParking(){
		if(!requestInProgress){
			currentPage=1;
			progressBar.setVisibility(View.VISIBLE);
			GetArroundParkingTask task = new GetArroundParkingTask();
			task.execute(new Integer[] {1});
			requestInProgress = true;
		}
	}
	
	//去首页
	public void getFirstPage(){
		if(!requestInProgress){
			progressBar.setVisibility(View.VISIBLE);
			GetArroundParkingTask task = new GetArroundParkingTask();
			task.execute(new Integer[] {1});
			requestInProgress = true;
		}
	}
	// 上一页
	public void getPrePage(){
		if(!requestInProgress){
			progressBar.setVisibility(View.VISIBLE);
			GetArroundParkingTask task = new GetArroundParkingTask();
			// The page is derived from the last parsed currentPage, so with currentPage 1 this
			// sends page 0 to the server.
			task.execute(new Integer[] {currentPage-1});
			requestInProgress = true;
		}
	}
	// 下一页
	public void getNextPage(){
		if(!requestInProgress){
			progressBar.setVisibility(View.VISIBLE);
			GetArroundParkingTask task = new GetArroundParkingTask();
			task.execute(new Integer[] {currentPage+1});
			requestInProgress = true;
		}
	}
	// 最后一页
	public void getLastPage(){
		if(!requestInProgress){
			progressBar.setVisibility(View.VISIBLE);
			GetArroundParkingTask task = new GetArroundParkingTask();
			task.execute(new Integer[] {maxPage});
			requestInProgress = true;
		}
	}
	
	/**
	 * Dims the background to alpha 150 while pressed and restores it to 250 on any other action;
	 * returning false lets the view's normal click handling still run.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN){
			v.getBackground().setAlpha(150);
		}else{
			v.getBackground().setAlpha(250);
		}	
		v.invalidate();
		return false;
	}
	
	public void onClick(View v) {
		if(v == backBtn){
			finish();
		}else if(v == publishParkingBtn){
			Intent intent = new Intent();
			intent.setClass(this.getApplicationContext(), ArroundServicePublishParkingActivity.class);
			this.startActivity(intent);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// results is null before the first parsed reply, and position is checked against its size
		// before the lookup.
		if(results != null){
			int size = results.size();
			if(position < size){
				ArroundServiceParkingModel td = results.get(position);
				if(td != null){
					// The target position reaches ShowPositionActivity through StaticUtil statics,
					// not Intent extras, so they are set before the activity starts.
					StaticUtil.showPositionLatitude = td.latitude;
					StaticUtil.showPositionLongitude = td.longitude;
					StaticUtil.showPositionOtherTitle = td.parkName;
					//2表示停车位
					StaticUtil.showType = 2;
					Intent intent = new Intent();
					intent.setClass(ArroundServiceParkingMainActivity.this, ShowPositionActivity.class);
					startActivity(intent);
				}
			}
		}
	}
	
	public void addCallToTarget(String ownID,String targetPhone){
		this.targetPhone = targetPhone;
		final String addCallFormat = SymeZaUtil.appUrl+ "/mobileapp/addParkingSpaceCall.do?key=%s&ownerID=%s";
		// The key is URL-encoded; ownID is inserted as given.
		String url = String.format(addCallFormat,
				URLEncoder.encode(SymeZaUtil.userModel.getKey()), ownID);
		AddCallTask task = new AddCallTask();
		task.execute(new String[] { url });
		progressDialog.setMessage(getResources().getString(
				R.string.add_call_send_request));
		// The dialog stays up until AddCallTask.onPostExecute dismisses it.
		progressDialog.show();
	}
	
	private void startSymeZa() {
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), SymeZa.class);
		startActivity(intent);
		// Finishing here means Back from SymeZa does not return to this list.
		finish();
	}
	
	private class AddCallTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			if (params == null || params[0] == null) {
				// An empty string is the shared failure value that onPostExecute turns into the
				// fail toast.
				return "";
			}
			HttpResult result = HttpProxy.sendRequestByGetMethod(params[0]);
			return result.isRequestSuccess() ? result.getResultString() : "";
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "add call result : " + result);
			}
			// An empty reply means failure. A reply that fails the login check opens SymeZa and
			// closes this screen.
			if (StringUtil.isEmpty(result)) {
				Toast toast = Toast.makeText(
						ArroundServiceParkingMainActivity.this
								.getApplicationContext(),
						R.string.add_call_fail, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (!LoginUtil.isLogined(result)) {
				ArroundServiceParkingMainActivity.this.startSymeZa();
			} else {
				// The reply counts as a success only when "global.success" occurs at an index
				// greater than 0, so a reply starting with that text at index 0 still shows the
				// fail toast.
				if (result.indexOf("global.success") > 0) {// 请求成功后拨打电话
					// ACTION_CALL dials straight away instead of opening the dialer, which Android
					// allows only with the CALL_PHONE permission.
					Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+ targetPhone));
					ArroundServiceParkingMainActivity.this.startActivity(intent);
				} else {
					Toast toast = Toast
							.makeText(
									ArroundServiceParkingMainActivity.this
											.getApplicationContext(),
									R.string.add_call_fail, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}

	}
	
	private class GetArroundParkingTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			int targetPage=params[0];
			
			String key = URLEncoder.encode(SymeZaUtil.userModel.getKey());
			final String countFormat = SymeZaUtil.appUrl + "/mobileapp/queryAroundParkingSpaceList.do?key=%s&currentPage=%d";
			String url = String.format(countFormat, key, targetPage);
			HttpResult result = HttpProxy.sendRequestByGetMethod(url);
			// The flag is cleared on the worker thread before the reply is parsed, so a new page
			// request can start while onPostExecute is still pending.
			requestInProgress = false;
			return result.isRequestSuccess() ? result.getResultString() : "";
		}
		
		protected void onPostExecute(String result) {
			// The progress bar is hidden whatever the reply turns out to be.
			progressBar.setVisibility(View.INVISIBLE);
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "arround parking result : " + result);
			}
			// On an empty reply nothing is changed, so the list keeps its previous rows.
			if (StringUtil.isEmpty(result)) {
				
			} else if (!LoginUtil.isLogined(result)) {
				ArroundServiceParkingMainActivity.this.startSymeZa();
			} else {
				// 对返回结果中数据的提取
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(result.getBytes()),"UTF-8");
					int eventType = parser.getEventType();
					boolean validData = false;
					boolean errorData = false;
					ArroundServiceParkingModel current = null;
					List<ArroundServiceParkingModel> tempResults = new ArrayList<ArroundServiceParkingModel>();
					// Stops at the end of the document or as soon as the first tag proves the
					// reply is not a ParkingSpaces document.
					while (eventType != XmlPullParser.END_DOCUMENT && !errorData) {
						switch (eventType) {
						// 文档开始
						case XmlPullParser.START_DOCUMENT:
							break;
						// 标签开始
						case XmlPullParser.START_TAG:
							// The first start tag must be ParkingSpaces; any other root stops the
							// loop, and results is then replaced by the still-empty list, which
							// clears the screen.
							if (!validData) {
								if ("ParkingSpaces".equals(parser.getName())) {// 如果无这个标签说明返回的结果结构出现了问题，数据非法
									validData = true;
								} else {
									errorData = true;
								}
								break;
							}
							String tagName = parser.getName();
							if ("currentPage".equals(tagName)) {// 取到当前页
								try {
									// nextText reads the element's text and leaves the parser on
									// its end tag, which the next call to parser.next() then
									// skips; on a parse error currentPage keeps its old value.
									currentPage=Integer.valueOf(parser.nextText());
								} catch (Exception e) {
									Log.e(TAG, "string to integer error, current page", e);
								}
							}else if ("maxPage".equals(tagName)) {// 取到总页数
								try {
									maxPage=Integer.valueOf(parser.nextText());
								} catch (Exception e) {
									Log.e(TAG, "string to integer error, current page", e);
								}
							} else if ("ParkingSpace".equals(tagName)) {// 开始解析每一个所需的停车位数据
								// Each ParkingSpace element starts a new model, and the field tags
								// that follow fill in that model.
								current = new ArroundServiceParkingModel();
							} else if ("ownerID".equals(tagName)) {//取到所有者id
								current.ownerId = parser.nextText();
							} else if ("parkingSpaceName".equals(tagName)) {//车位名称
								current.parkName = parser.nextText();
							} else if ("phone".equals(tagName)) {//电话
								current.phone = parser.nextText();
							} else if ("firstName".equals(tagName)) {//名
								current.firstName = parser.nextText();
							} else if ("lastName".equals(tagName)) {//姓
								current.lastName = parser.nextText();
							}else if ("remark".equals(tagName)) {//备注
								current.contentValue = parser.nextText();
							}else if("latitude".equals(tagName)){
								try {
									// If the text is not a number, the coordinate keeps the
									// model's default of 0.0.
									current.latitude = Double.valueOf(parser.nextText());
								} catch (Exception e) {
									Log.e(getClass().getSimpleName(),"String to double error", e);
								}
							}else if("longitude".equals(tagName)){
								try {
									current.longitude = Double.valueOf(parser.nextText());
								} catch (Exception e) {
									Log.e(getClass().getSimpleName(),"String to double error", e);
								}
							}else if("distance".equals(tagName)){
								try {
									current.distance = Double.valueOf(parser.nextText());
								} catch (Exception e) {
									Log.e(getClass().getSimpleName(),"String to double error", e);
								}
							}
							break;
						// 标签结束
						case XmlPullParser.END_TAG:
							tagName = parser.getName();
							if ("ParkingSpace".equals(tagName)) {
								// A model is added at its closing tag, so rows follow the order in
								// the document.
								tempResults.add(current);
							}
							break;
						}
						// 下一个事件
						eventType = parser.next();
					}
					// results is assigned only after the whole document parses; an exception
					// earlier in the block skips this line and leaves the previous list shown.
					results=tempResults;
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(),
							"arround parking list error : ", e);
				}
			}
		}
		
	}

}
