/*
 * Fetches a user's home and office commute settings over HTTP on a background thread, then parses
 * the XML reply on the UI thread into the shared static SymeZaUtil.userModel. doInBackground
 * returns the response body, or an empty string on a non-200 status or an exception. onPostExecute
 * walks the XML with a pull parser, using a small state flag to send each child tag into either
 * the home or the office model. Any empty result or parse failure ends in the controller's
 * default-value path instead of the model path.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.model.HomeModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.model.OfficeModel;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Loads the user's saved home and office commute settings from the server, parses the XML into
 * SymeZaUtil.userModel, then tells the controller to show either the model values or its
 * defaults. The controller must be set before execute(), because both doInBackground and
 * onPostExecute use it.
 */
public class GetHomeAndOfficeSettingTask extends AsyncTask< String, Integer, String> {
	/**
	 * Log tag shared by every Log call in this task.
	 */
	private static final String TAG = "GetHomeAndOfficeSettingTask";
	/**
	 * Receives the completion flag and the final default-or-model decision. It is read without a
	 * null check in both the catch block of doInBackground and in onPostExecute.
	 */
	private OfflineCarpoolSettingHomeAndOfficeController offlineCarpoolSettingHomeAndOfficeController;
	public GetHomeAndOfficeSettingTask(){
		
	}
	
	/**
	 * Runs off the UI thread. Returns the raw XML text, or "" if the status is not 200 or the
	 * request throws.
	 */
	@Override
	protected String doInBackground(String... params) {
		String result = "";
        HttpClient httpclient = null;
		try{
			// The user key comes from the shared userModel and is URL-encoded so it can sit in the
			// query string.
			HttpGet httpRequst =new HttpGet( SymeZaUtil.appUrl + "/mobileapp/showUserHomeOfficeGPSDetail.do?key="
					+URLEncoder.encode(SymeZaUtil.userModel.getKey()));
			httpRequst.setHeader("Cache-Control", "no-cache");
			
			HttpParams httpParams = new BasicHttpParams();
			// Both the connect timeout and the socket read timeout are 15 * 1000 = 15000 ms, so a
			// stalled server fails the request after about 15 seconds in either phase.
			HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
			httpclient = new DefaultHttpClient(httpParams);
			
			HttpResponse httpResponse = httpclient.execute(httpRequst);
            // Any status other than 200 leaves result as "", which onPostExecute treats as a
            // failure and answers with defaults.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 	
            	//取得字符串信息
                HttpEntity entity = httpResponse.getEntity(); 
                result = EntityUtils.toString(entity); 
            }
		}catch(Exception e){
			// Marks the query as returned even on a network error. result stays "", so
			// onPostExecute still runs and picks the default values.
			offlineCarpoolSettingHomeAndOfficeController.setQueryDataReturned(true);
			Log.e(TAG, "send GetHomeAndOfficeSettingTask error", e);
		}finally{
            //关闭连接
            if (httpclient != null){
            	// Runs on both the success and the failure path, so the client's connections are
            	// released however the request ended.
            	httpclient.getConnectionManager().shutdown();
            }
        }
		return result;
	}
	
	/**
	 * Runs on the UI thread with doInBackground's return value. It always ends in exactly one of
	 * setValueForDefault or setValueFromModel.
	 */
	@Override
	protected void onPostExecute(String result) {
		// Set before parsing starts, so the controller sees the query as finished whatever the
		// outcome of the parse.
		offlineCarpoolSettingHomeAndOfficeController.setQueryDataReturned(true);
		boolean isParserError = false;
		if(!StringUtil.isEmpty(result)){
			if(SymeZaUtil.isDebug) Log.e(TAG, "HOME OFFICE RESULT : " + result);
		
			boolean started = false;
			try{
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
				int eventType = xmlPullParser.getEventType();
				// State for which model receives the next child tags. A Home or Office start tag
				// switches it, and a false isSetting flag resets it to 0 so the rest of that
				// section is skipped.
				int home_office_flag = 0;//0:none,1:home,2:office
				// The loop also stops at the first structural error, such as a wrong root element.
				while(eventType != XmlPullParser.END_DOCUMENT && !isParserError){
					switch(eventType){
					case XmlPullParser.START_TAG:
						String startName = xmlPullParser.getName();
						// the first start tag must be the root element
						if(!started){
							if("HomeOfficeGPS".equals(startName)){
								started = true;
							}else{
								isParserError = true;
							}
							break;
						}
						// Each Home or Office start tag installs a fresh model, so fields from an
						// earlier section of the same name do not carry over.
						if("Home".equals(startName)){
							home_office_flag = 1;
							SymeZaUtil.userModel.setHomeModel(new HomeModel());
						}else if("Office".equals(startName)){
							home_office_flag = 2;
							SymeZaUtil.userModel.setOfficeModel(new OfficeModel());
						}
						// The Home start tag itself reaches this branch too, but it matches none
						// of the child names below.
						if(home_office_flag == 1){
							if("isSettingHomeGPS".equals(startName)){
								String isSettingHomeGPS = xmlPullParser.nextText();
								if("true".equals(isSettingHomeGPS)){
									SymeZaUtil.userModel.getHomeModel().setSetting(true);
								}else{
									SymeZaUtil.userModel.getHomeModel().setSetting(false);
									// With the flag at 0, later home children such as homeAddress
									// are ignored until the next Home or Office tag.
									home_office_flag = 0;
								}
							}else if("signType".equals(startName)){
								SymeZaUtil.userModel.getHomeModel().setSignType(xmlPullParser.nextText());
							}else if("homeLatitude".equals(startName)){
								String homeLatitude = xmlPullParser.nextText();
								// An unparsable latitude is logged and stored as 0.
								double devLatitude = 0;
								try{
									devLatitude = Double.valueOf(homeLatitude);
								}catch(Exception e){
									Log.e(TAG, "homeLatitude", e);
								}
								
								SymeZaUtil.userModel.getHomeModel().setHomeLatitude(devLatitude);
							}else if("homeLongitude".equals(startName)){
								String homeLongitude = xmlPullParser.nextText();
								double devLongitude = 0;
								try{
									devLongitude = Double.valueOf(homeLongitude);
								}catch(Exception e){
									Log.e(TAG, "homeLongitude", e);
								}
								SymeZaUtil.userModel.getHomeModel().setHomeLongitude(devLongitude);
							}else if("homeAddress".equals(startName)){
								String homeAddress = xmlPullParser.nextText();
								if(StringUtil.isEmpty(homeAddress)){
									SymeZaUtil.userModel.getHomeModel().setHomeAddress("");
								}else{
									SymeZaUtil.userModel.getHomeModel().setHomeAddress(homeAddress);
								}
							}else if("passengers".equals(startName)){
								String passengers = xmlPullParser.nextText();
								//设置乘客数，默认设置为1个
								int setPassNum = 1;
								try{
									setPassNum = Integer.valueOf(passengers);
								}catch(Exception e){
									Log.e(TAG, "passengers", e);
								}
								if(setPassNum < 1){
									setPassNum = 1;
								}
								SymeZaUtil.userModel.getHomeModel().setPassengers(setPassNum);
							}else if("emptySeats".equals(startName)){
								String emptySeats = xmlPullParser.nextText();
								//司机空位数,默认为2个
								int setEmpNum = 2;
								try{
									setEmpNum = Integer.valueOf(emptySeats);
								}catch(Exception e){
									Log.e(TAG, "emptySeats", e);
								}
								if(setEmpNum < 1){
									setEmpNum = 2;
								}
								SymeZaUtil.userModel.getHomeModel().setEmptySeats(setEmpNum);
							}else if("intentionPrice".equals(startName)){
								String intentionPrice = xmlPullParser.nextText();
								//意愿价格
								int setPrice = 0;
								try{
									setPrice = (int)Double.valueOf(intentionPrice).doubleValue();
								}catch(Exception e){
									Log.e(TAG, "intentionPrice", e);
								}
								if(setPrice < 0){
									setPrice = 0;
								}
								SymeZaUtil.userModel.getHomeModel().setIntentionPrice(setPrice);
							}else if("priority".equals(startName)){
								//目前忽略
							}else if("localLeaveHomeTime".equals(startName)){
								//离家时间
								String leaveHomeTime = xmlPullParser.nextText();
								if(StringUtil.isEmpty(leaveHomeTime)){
									SymeZaUtil.userModel.getHomeModel().setLeaveTime("");
								}else{
									SymeZaUtil.userModel.getHomeModel().setLeaveTime(leaveHomeTime);
								}
							}else if("restDays".equals(startName)){
								// When the text is empty, the model's restDays array is left as it
								// was.
								String restDays = xmlPullParser.nextText();
								boolean isCurrent = StringUtil.isEmpty(restDays);
								if(!isCurrent){
									try{
										// A trailing comma is removed before the split; "1,3,7,"
										// becomes "1,3,7".
										if(restDays.endsWith(",")){
											restDays = restDays.substring(0,restDays.length() - 1);
										}
										// A fresh seven-slot array replaces any earlier one before
										// the days are marked.
										SymeZaUtil.userModel.getHomeModel().setRestDays(new boolean[7]);
										String[] days = restDays.split(",");
										for(int i=0;i<days.length;i++){
											try{
												int dayInt = Integer.valueOf(days[i]);
												// Values 1 to 6 mark the slot with the same index,
												// and any value above 6 marks slot 0. Values below 1
												// are ignored. For "1,3,7" this sets slots 0, 1 and
												// 3.
												if(dayInt > 6){
													SymeZaUtil.userModel.getHomeModel().getRestDays()[0] = true;
												}else if(dayInt >= 1){
													SymeZaUtil.userModel.getHomeModel().getRestDays()[dayInt] = true;
												}
											}catch(Exception e){
												// A bad entry only skips that one day; the other
												// entries in the list are still applied.
												Log.e(TAG, "index restDays", e);
											}
										}
									}catch(Exception e){
										Log.e(TAG, "restDays", e);
									}
								}											
							}
						}else if(home_office_flag == 2){
							if("isSettingOfficeGPS".equals(startName)){
								String isSettingOfficeGPS = xmlPullParser.nextText();
								if("true".equals(isSettingOfficeGPS)){
									SymeZaUtil.userModel.getOfficeModel().setSetting(true);
								}else{
									SymeZaUtil.userModel.getOfficeModel().setSetting(false);
									// As in the home branch, a non-"true" setting stops further
									// office fields from being applied.
									home_office_flag = 0;
								}
							}else if("signType".equals(startName)){
								SymeZaUtil.userModel.getOfficeModel().setSignType(xmlPullParser.nextText());
							}else if("officeLatitude".equals(startName)){
								String officeLatitude = xmlPullParser.nextText();
								double devLatitude = 0;
								try{
									devLatitude = Double.valueOf(officeLatitude);
								}catch(Exception e){
									Log.e(TAG, "officeLatitude", e);
								}
								SymeZaUtil.userModel.getOfficeModel().setOfficeLatitude(devLatitude);
							}else if("officeLongitude".equals(startName)){
								String officeLongitude = xmlPullParser.nextText();
								double devLongitude = 0;
								try{
									devLongitude = Double.valueOf(officeLongitude);
								}catch(Exception e){
									Log.e(TAG, "officeLongitude", e);
								}
								SymeZaUtil.userModel.getOfficeModel().setOfficeLongitude(devLongitude);
							}else if("officeAddress".equals(startName)){
								String officeAddress = xmlPullParser.nextText();
								if(StringUtil.isEmpty(officeAddress)){
									SymeZaUtil.userModel.getOfficeModel().setOfficeAddress("");
								}else{
									SymeZaUtil.userModel.getOfficeModel().setOfficeAddress(officeAddress);
								}
							}else if("passengers".equals(startName)){
								String passengers = xmlPullParser.nextText();
								//设置乘客数，默认设置为1个
								int setPassNum = 1;
								try{
									setPassNum = Integer.valueOf(passengers);
								}catch(Exception e){
									Log.e(TAG, "passengers", e);
								}
								if(setPassNum < 1){
									setPassNum = 1;
								}
								SymeZaUtil.userModel.getOfficeModel().setPassengers(setPassNum);
							}else if("emptySeats".equals(startName)){
								String emptySeats = xmlPullParser.nextText();
								//司机空位数,默认为2个
								int setEmpNum = 2;
								try{
									setEmpNum = Integer.valueOf(emptySeats);
								}catch(Exception e){
									Log.e(TAG, "emptySeats", e);
								}
								if(setEmpNum < 1){
									setEmpNum = 2;
								}
								SymeZaUtil.userModel.getOfficeModel().setEmptySeats(setEmpNum);
							}else if("intentionPrice".equals(startName)){
								String intentionPrice = xmlPullParser.nextText();
								//意愿价格
								int setPrice = 0;
								try{
									setPrice = (int)Double.valueOf(intentionPrice).doubleValue();
								}catch(Exception e){
									Log.e(TAG, "intentionPrice", e);
								}
								if(setPrice < 0){
									setPrice = 0;
								}
								SymeZaUtil.userModel.getOfficeModel().setIntentionPrice(setPrice);
							}else if("localLeaveOfficeTime".equals(startName)){
								//离开公司时间
								String leaveOfficeTime = xmlPullParser.nextText();
								if(StringUtil.isEmpty(leaveOfficeTime)){
									SymeZaUtil.userModel.getOfficeModel().setLeaveTime("");
								}else{
									SymeZaUtil.userModel.getOfficeModel().setLeaveTime(leaveOfficeTime);
								}
							}else if("restDays".equals(startName)){
								String restDays = xmlPullParser.nextText();
								boolean isCurrent = StringUtil.isEmpty(restDays);
								if(!isCurrent){
									try{
										if(restDays.endsWith(",")){
											restDays = restDays.substring(0,restDays.length() - 1);
										}
										SymeZaUtil.userModel.getOfficeModel().setRestDays(new boolean[7]);
										String[] days = restDays.split(",");
										for(int i=0;i<days.length;i++){
											try{
												int dayInt = Integer.valueOf(days[i]);
												if(dayInt > 6){
													SymeZaUtil.userModel.getOfficeModel().getRestDays()[0] = true;
												}else if(dayInt >= 1){
													SymeZaUtil.userModel.getOfficeModel().getRestDays()[dayInt] = true;
												}
											}catch(Exception e){
												Log.e(TAG, "index restDays", e);
											}
										}
									}catch(Exception e){
										Log.e(TAG, "restDays", e);
									}
								}											
							}else if("".equals(startName)){
								//目前忽略								
							}else if("".equals(startName)){
								//目前忽略	
							}
						}
						break;
					}
					// After nextText the parser sits on that element's END_TAG, so this call moves
					// on to the next sibling or parent event.
					eventType = xmlPullParser.next();
				}
			}catch(Exception e){
				Log.e(TAG, "parse home and office error : ", e);
				isParserError = true;
			}
		}else{
			// An empty body, from a failed request or a non-200 reply, is treated the same as a
			// parse error.
			isParserError = true;
		}
		// Defaults are used for an empty response, a wrong root element or a parser exception. In
		// all other cases the controller reads what was written into userModel.
		if(isParserError){
			offlineCarpoolSettingHomeAndOfficeController.setValueForDefault();
		}else{
			offlineCarpoolSettingHomeAndOfficeController.setValueFromModel();
		}
	}
	/**
	 * Returns the controller that receives the completion flag and the final value decision.
	 */
	public OfflineCarpoolSettingHomeAndOfficeController getOfflineCarpoolSettingHomeAndOfficeController() {
		return offlineCarpoolSettingHomeAndOfficeController;
	}
	/**
	 * Must be called before execute(); both the background catch path and onPostExecute
	 * dereference this field.
	 */
	public void setOfflineCarpoolSettingHomeAndOfficeController(
			OfflineCarpoolSettingHomeAndOfficeController offlineCarpoolSettingHomeAndOfficeController) {
		this.offlineCarpoolSettingHomeAndOfficeController = offlineCarpoolSettingHomeAndOfficeController;
	}
}
