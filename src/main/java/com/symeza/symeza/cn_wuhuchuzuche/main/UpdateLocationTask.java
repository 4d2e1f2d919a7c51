/*
 * Sends the user's current latitude, longitude and last resolved country, city and province to the
 * server's location-update endpoint on a background thread, then reports the outcome to a Content
 * controller on the UI thread. doInBackground reads the shared SymeZaUtil.userModel and the
 * MyAddressSearchListener statics to build the form fields. onPostExecute compares the reply with
 * one exact success XML string. The controller must be set through setContentController before
 * execute, since onPostExecute calls it without a check.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main;

import android.os.AsyncTask;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateLocationTask extends AsyncTask<String, Integer, String>{
	private static final String TAG = "UpdateLocationTask";
	/**
	 * Receives the result callbacks; set through setContentController.
	 */
	private Content contentController;
	/**
	 * Only this exact reply counts as success; any other text, including the empty string returned
	 * when the request throws, takes the failure branch.
	 */
	private String SUCCESS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Messages><message type=\"success\">mobileapp.user.updateLastLocation.success</message></Messages>";
	public UpdateLocationTask(){
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(SymeZaUtil.isDebug){
			Log.e(TAG, result);
		}
		// Set before the success check, so the controller hears that the request returned whether
		// it succeeded or not.
		contentController.setUpdateLocationDataReturned(true);
		if(SUCCESS.equals(result)){
			//记录更新完成时的位置
			SymeZaUtil.userModel.setMyOldLatitude(SymeZaUtil.userModel.getMyLatitude());
			SymeZaUtil.userModel.setMyOldLongitude(SymeZaUtil.userModel.getMyLongitude());
			// Stores the current time in milliseconds since the epoch.
			StaticUtil.lastTimeForUpdateLocationError = new Date().getTime();
			//设置最后一次更新地址的时间
			contentController.updateLastTimeNotify();
			//重设第一次更新地址标志
			if(contentController.isPersistentRequest()){
				// Both flags are cleared only when a persistent request was pending; otherwise
				// they are left untouched.
				contentController.setPersistentRequest(false);
				contentController.setShouldPersistent(false);
			}
			
		}else{
		    //如果没有提示重新登录，则跳出警告信息					
			if(!SymeZaUtil.isLogout(result)){
				contentController.alertLocationUpdateError();
			}
		}
	}
	
	@Override
	protected String doInBackground(String... args) {
		// Stays empty if anything below throws, which sends onPostExecute down the failure path.
		String result = "";
		try {
			if(SymeZaUtil.isDebug){
				Log.e(TAG, SymeZaUtil.userModel.getMyLatitude()+" "+SymeZaUtil.userModel.getMyLongitude());
			}			
			String url = SymeZaUtil.appUrl+"mobileapp/updateUserLocation.do";
			Map<String,String> map = new HashMap<String,String>();
	       	map.put("key", SymeZaUtil.userModel.getKey());
	       	map.put("lastLatitude", String.valueOf(SymeZaUtil.userModel.getMyLatitude()));
	       	map.put("lastLongitude", String.valueOf(SymeZaUtil.userModel.getMyLongitude()));
	       	// The first execute argument is passed through unchanged; with no arguments the index
	       	// exception is caught below and the result stays empty.
	       	map.put("isPersistent", args[0]);
	       	// Whatever StringUtil.isEmpty treats as empty is sent as an empty string, so each of
	       	// these three fields is always present in the form.
	       	map.put("country", StringUtil.isEmpty(MyAddressSearchListener.currentContry)?"":MyAddressSearchListener.currentContry);
	       	map.put("city", StringUtil.isEmpty(MyAddressSearchListener.currentCity)?"":MyAddressSearchListener.currentCity);
	       	map.put("state", StringUtil.isEmpty(MyAddressSearchListener.currentProvince)?"":MyAddressSearchListener.currentProvince);
	       	
	       	result = new FormPostRequest().sendRequest(url, map, 40000);			
	        }catch(Exception e) {
	        		// Any failure is only logged; the caller learns of it through the empty
	        		// result.
	        		Log.e(TAG, "update location error : ", e);
	        		
	        }   
		
		return result;
	}

	public Content getContentController() {
		return contentController;
	}

	public void setContentController(Content contentController) {
		this.contentController = contentController;
	}
}
