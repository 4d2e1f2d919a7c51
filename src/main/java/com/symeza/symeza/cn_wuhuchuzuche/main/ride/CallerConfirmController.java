package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 通话后的确认框：确认约定、不约定、未接通、号码错误。
 */
public class CallerConfirmController extends LinearLayout implements
		View.OnTouchListener {
	private Button noButton;
	private Button yesButton;
	private Button notConnectedButton;
	private Button wrongNumberButton;
	
	private RideController rideController;
	private TextView selfName;
	private TextView otherName;
	
	private boolean dataReturned = true;
	private static final String TAG = "CallerConfirmController";
	
	public CallerConfirmController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.caller_confirm_controller, this, true);
        noButton = (Button) findViewById(R.id.caller_confirm_controller_no_button);
        yesButton = (Button) findViewById(R.id.caller_confirm_controller_yes_button);
        notConnectedButton = (Button) findViewById(R.id.caller_confirm_controller_not_connected_button);
        wrongNumberButton = (Button) findViewById(R.id.caller_confirm_controller_wrong_number_button);
        selfName = (TextView) findViewById(R.id.caller_confirm_controller_self_name);
        otherName = (TextView) findViewById(R.id.caller_confirm_controller_other_name);
        
        noButton.setOnTouchListener(this);
        yesButton.setOnTouchListener(this);
        notConnectedButton.setOnTouchListener(this);
        wrongNumberButton.setOnTouchListener(this);
        noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if(!StringUtil.isEmpty(rideController.getCallId()) && dataReturned){
					dataReturned = false;
					
					NotAppointTask task = new NotAppointTask();
					task.execute("");
					
				}	
				// 隐藏遮罩层和本确认框
				rideController.getMaskButton().setVisibility(View.INVISIBLE);
				rideController.getCallerConfirmController().setVisibility(View.INVISIBLE);
			}
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if(!StringUtil.isEmpty(rideController.getCallId()) && dataReturned){
					dataReturned = false;
					
					AppointTask task = new AppointTask();
					task.execute("");
				}	
					// 隐藏遮罩层和本确认框
					rideController.getMaskButton().setVisibility(View.INVISIBLE);
					rideController.getCallerConfirmController().setVisibility(View.INVISIBLE);
			}
        });
        wrongNumberButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// 显示号码错误确认框，隐藏本确认框
				rideController.getWrongNumberReportConfirmController().setVisibility(View.VISIBLE);
				rideController.getCallerConfirmController().setVisibility(View.INVISIBLE);
			}
        });

        notConnectedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if(!StringUtil.isEmpty(rideController.getCallId()) && dataReturned){
					dataReturned = false;
					
					NotConnectedTask task = new NotConnectedTask();
					task.execute("");
				}	
					// 隐藏本确认框和遮罩层
					rideController.getCallerConfirmController().setVisibility(View.INVISIBLE);
					rideController.getMaskButton().setVisibility(View.INVISIBLE);
			}
        });
        
	}

	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		switch(motionEvent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			// 点击按钮时，按钮的透明度变动，其它按钮则保持一致
			view.getBackground().setAlpha(150);
		}
		break;
		default:
		{
			view.getBackground().setAlpha(250);
		}
		break;
		}
		
		view.invalidate();
		
		return false;
	}

	public TextView getSelfName()
	{
		return selfName;
	}

	public void setSelfName(TextView selfName)
	{
		this.selfName = selfName;
	}

	public TextView getOtherName()
	{
		return otherName;
	}

	public void setOtherName(TextView otherName)
	{
		this.otherName = otherName;
	}

	public RideController getRideController()
	{
		return rideController;
	}

	public void setRideController(RideController rideController)
	{
		this.rideController = rideController;
	}
	
	private class AppointTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = "";
			if (!SymeZaUtil.canSendRequest)
				return res;

				dataReturned = false;				// 设置一个等待锁，防止在请求未返回结果的情况下发送多个请求
				HttpClient httpClient = null;
				try {
					HttpPost post = new HttpPost();
					if(2 == SymeZaUtil.userModel.getUserType()) {
						post.setURI(new URI(SymeZaUtil.appUrl
								+ "/mobileapp/driverConfirm.do"));

						List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			        	params1.add(new BasicNameValuePair("callID", rideController.getCallId()));
			        	params1.add(new BasicNameValuePair("driverConfirmStatus", "1")); 
			        	params1.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
			        	post.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
					}
					else {
						post.setURI(new URI(SymeZaUtil.appUrl
								+ "/mobileapp/riderConfirm.do"));
						
						List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			        	params2.add(new BasicNameValuePair("callID", rideController.getCallId()));
			        	params2.add(new BasicNameValuePair("riderConfirmStatus", "1")); 
			        	params2.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
			        	post.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));
					}
					
					HttpParams para = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(para, 15000);
					HttpConnectionParams.setSoTimeout(para, 15000);

					httpClient = new DefaultHttpClient(para);

					HttpResponse response = httpClient.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						res = EntityUtils.toString(response.getEntity());
					}
				} catch (Exception e) {
					Log.e(TAG, "AppointTask request error : ", e);
				} finally {
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
				}

				return res;
		}
		
		protected void onPostExecute(String result) {
			
			dataReturned = true;
			if (SymeZaUtil.isDebug)
				Log.e(TAG, "appoint call result : " + result);

			if (StringUtil.isEmpty(result)) {
				// No answer, or a status other than 200: not resent; while requests are allowed, the
				// requirement status is fetched again, so a call still open comes back to be
				// confirmed.
				if (SymeZaUtil.canSendRequest) {
					rideController.getRequirementStatus();
				}
				return;
			}
			
			boolean isError = false;
			boolean hasTaskID = false;
			boolean isSuccess = false;
			String taskID = "";
			
			// xml解析
			try {
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(
						new ByteArrayInputStream(result.getBytes()), "UTF-8");

				int eventType = pullParser.getEventType();
				boolean isMessage = false;
				
				while (eventType != XmlPullParser.END_DOCUMENT && !isError) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = pullParser.getName();

						if (!isMessage) {
							if ("PrimaryKey".equals(tag)) {
								hasTaskID = true;
							} else if (!"Messages".equals(tag)) {
								// 根标签不符合预期
								isError = true;
							}
							isMessage = true;
						} else {
							if ("message".equals(tag)) {
								String result_type = pullParser.getAttributeValue(null, "type");
								if ("success".equals(result_type)) {
									isSuccess = true;
								} else {
									isError = true;
								}
							}else if ("value".equals(tag)) {
								String id = pullParser.nextText();
								if (!StringUtil.isEmpty(id)) {
									taskID = id;
								}
							}
						}

						break;
					}

					eventType = pullParser.next();
				}
			} catch (Exception e) {
				isError = true;
				Log.e(TAG, "parse appoint result xml error : ", e);
			}
			
			if (isError) {
				// 出错的时候，清空一些数据
				rideController.setCallId("");
				rideController.setSelectedUserId("");
				rideController.setSelectedUserEmailAddress("");
				
				rideController.getDoubleCheckFailController().setVisibility(View.VISIBLE);
				rideController.getMaskButton().setVisibility(View.VISIBLE);
			} else if (hasTaskID && !StringUtil.isEmpty(taskID)) {
				// 返回了taskID：保存任务信息并显示确认成功界面
				SymeZaUtil.userModel.setTaskID(taskID);
				rideController.setCallId("");
				
				rideController.getContent().getDao().saveTaskInfo(taskID, rideController.getTaskTargetName(), 
						rideController.getSelectedUserId(), String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
				
				if(2 == SymeZaUtil.userModel.getUserType()){
					rideController.getDriverDoubleCheckSuccessController().setVisibility(View.VISIBLE);
				} else {					
					rideController.getRiderDoubleCheckSuccessController().setVisibility(View.VISIBLE);
				}
				
				rideController.getMaskButton().setVisibility(View.VISIBLE);
			}else if(isSuccess) {
				rideController.getDoubleCheckWaitController().setVisibility(View.VISIBLE);
				rideController.getDoubleCheckWaitController().startCount();
				rideController.getMaskButton().setVisibility(View.VISIBLE);
			}else {
				// 出错的时候，清空一些数据
				rideController.setCallId("");
				rideController.setSelectedUserId("");
				rideController.setSelectedUserEmailAddress("");
				
				rideController.getDoubleCheckFailController().setVisibility(View.VISIBLE);
				rideController.getMaskButton().setVisibility(View.VISIBLE);
			}
		}
	}
	
	private class NotConnectedTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = "";
			if (!SymeZaUtil.canSendRequest)
				return res;

				HttpClient httpClient = null;
				try {
					HttpPost post = new HttpPost(SymeZaUtil.appUrl
							+ "/mobileapp/reportCallUnConnect.do");
					
		        	List<NameValuePair> params1 = new ArrayList<NameValuePair>();
		        	params1.add(new BasicNameValuePair("callID", rideController.getCallId()));
		        	params1.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
		        	post.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
					
					HttpParams para = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(para, 15000);
					HttpConnectionParams.setSoTimeout(para, 15000);

					httpClient = new DefaultHttpClient(para);

					HttpResponse response = httpClient.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						res = EntityUtils.toString(response.getEntity());
					}
				} catch (Exception e) {
					Log.e(TAG, "send caller confirm not connect request error : ", e);
				} finally {
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
				}

				return res;
		}
		
		protected void onPostExecute(String result) {
			
			dataReturned = true;
			if (SymeZaUtil.isDebug)
				Log.e(TAG, "send caller confirm not connect request result : " + result);
			if (StringUtil.isEmpty(result)) {
				// No answer, or a status other than 200: not resent; while requests are allowed, the
				// requirement status is fetched again, as after any answer.
				if (SymeZaUtil.canSendRequest) {
					rideController.getRequirementStatus();
				}
				return;
			}
			
			boolean isError = false;
			boolean isMessage = false;
			boolean isSuccess = false;

			try {
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
						"UTF-8");

				int eventType = pullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT && !isError) {

					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = pullParser.getName();
						if (!isMessage) {
							if ("Messages".equals(tag)) {
								isMessage = true;
							} else {
								isError = true;
							}
						} else {
							if ("message".equals(tag)) {
								String msg = pullParser.nextText();
								if ("global.success".equals(msg)) {
									isSuccess = true;
								} else {
									isError = true;
								}
							}
						}

						break;
					}
					eventType = pullParser.next();
				}
			} catch (Exception e) {
				Log.e(TAG, "parse not connect result xml error : ", e);
			}
			
			if (isSuccess) {
				// 成功后重新获取需求状态
				rideController.getRequirementStatus();
			}  else {
				// 否则重新获取需求状态
				rideController.getRequirementStatus();
			}
		}
	}
	private class NotAppointTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = "";
			if (SymeZaUtil.canSendRequest) {

					HttpClient httpClient = null;
					try {
						HttpPost post = new HttpPost();
						if(2 == SymeZaUtil.userModel.getUserType()) {
							post.setURI(new URI(SymeZaUtil.appUrl
									+ "/mobileapp/driverConfirm.do"));

							List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				        	params1.add(new BasicNameValuePair("callID", rideController.getCallId()));
				        	params1.add(new BasicNameValuePair("driverConfirmStatus", "0")); 
				        	params1.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
				        	post.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
						}
						else {
							post.setURI(new URI(SymeZaUtil.appUrl
									+ "/mobileapp/riderConfirm.do"));
							
							List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				        	params2.add(new BasicNameValuePair("callID", rideController.getCallId()));
				        	params2.add(new BasicNameValuePair("riderConfirmStatus", "0")); 
				        	params2.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
				        	post.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));
						}

						HttpParams para = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(para, 15000);
						HttpConnectionParams.setSoTimeout(para, 15000);

						httpClient = new DefaultHttpClient(para);

						HttpResponse response = httpClient.execute(post);
						if (response.getStatusLine().getStatusCode() == 200) {
							res = EntityUtils.toString(response.getEntity());
						}
					} catch (Exception e) {
						Log.e(TAG, "not appoint request error : ", e);
					} finally {
						if (httpClient != null) {
							httpClient.getConnectionManager().shutdown();
						}
					}
			}

			return res;
		}
		
		protected void onPostExecute(String result) {
			
			dataReturned = true;
			if (SymeZaUtil.isDebug)
				Log.e(TAG, "caller not appoit result : " + result);

			if (StringUtil.isEmpty(result)) {
				// No answer, or a status other than 200: not resent; while requests are allowed, the
				// requirement status is fetched again, so a call still open comes back to be
				// confirmed.
				if (SymeZaUtil.canSendRequest) {
					rideController.getRequirementStatus();
				}
				return;
			}
			boolean isMessage = false;
			boolean isError = false;
			boolean isSuccess = false;
			
			try {
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(
						new ByteArrayInputStream(result.getBytes()), "UTF-8");

				int eventType = pullParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT && !isError) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = pullParser.getName();

						if (!isMessage) {
							if ("Messages".equals(tag)) {
								isMessage = true;
							} else {
								isError = true;
							}
						} else {
							if ("message".equals(tag)) {
								String msg = pullParser.nextText();
								if ("global.success".equals(msg) || "ridecall.canceled".equals(msg)) {
									isSuccess = true;
								} else {
									isError = true;
								}
								
							}
						}

						break;
					}

					eventType = pullParser.next();
				}
			} catch (Exception e) {
				Log.e(TAG, "caller not appoint parse xml error:", e);
			}
			
			// 可能是司机，也可能是乘客在这取消
			if (isSuccess) {
				// 清空一些数据
				rideController.setCallId("");
				rideController.setSelectedUserId("");
				rideController.setSelectedUserEmailAddress("");
				
				if (2 == SymeZaUtil.userModel.getUserType()) {
					rideController.getRequirementStatus();
				} else {
					rideController.getRequirementStatus();
				}
				
				
			} else {
				rideController.getRequirementStatus();
			}
			

		}
	}
}
