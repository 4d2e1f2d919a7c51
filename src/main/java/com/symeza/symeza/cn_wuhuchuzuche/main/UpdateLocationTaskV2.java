/*
 * Handles the reply of a location-upload form post made through DefaultFormPostRequestTask, acting
 * as its own HttpRequestDelegate. requestFinished ignores replies whose event tag is not
 * REQUEST_EVENT and checks the rest against one exact success XML string. On success it copies the
 * current position into the user model's old-position fields, refreshes the shared timestamp and
 * resets the hosting activity's persistent-request flags. A non-success reply and requestFail only
 * mark the activity's returned flag, and only when setActivity supplied a
 * BaseUpdateLocationMapActivity.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main;

import android.app.Activity;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseUpdateLocationMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.util.Date;
import java.util.Map;

public class UpdateLocationTaskV2 extends DefaultFormPostRequestTask implements HttpRequestDelegate{
	private static final String TAG = "UpdateLocationTaskV2";
	/**
	 * Optional; unless it is a BaseUpdateLocationMapActivity, the callbacks only update the shared
	 * user model and timestamp.
	 */
	private Activity activity;
	private String SUCCESS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Messages><message type=\"success\">mobileapp.user.updateLastLocation.success</message></Messages>";
	/**
	 * Tag that requestFinished matches; replies carrying any other tag change nothing.
	 */
	public static final String REQUEST_EVENT = "UpdateLocationTaskV2";
	public UpdateLocationTaskV2(String urlValue, Map<String, String> keyValues, String requestEvent) {
		super(urlValue, keyValues, requestEvent);
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		if(REQUEST_EVENT.equals(requestEvent)){			
			if(SUCCESS.equals(result)){
				//记录更新完成时的位置
				SymeZaUtil.userModel.setMyOldLatitude(SymeZaUtil.userModel.getMyLatitude());
				SymeZaUtil.userModel.setMyOldLongitude(SymeZaUtil.userModel.getMyLongitude());
				// Current time in milliseconds since the epoch.
				StaticUtil.lastTimeForUpdateLocationError = new Date().getTime();
				//重设第一次更新地址标志
				if(activity != null && activity instanceof BaseUpdateLocationMapActivity){
					BaseUpdateLocationMapActivity ac = (BaseUpdateLocationMapActivity)activity;
					ac.setPersistentRequest(false);
					ac.setShouldPersistent(false);
					// Set after the persistent flags are cleared, so the activity sees them reset
					// once it learns the request returned.
					ac.setUpdateLocationDataReturned(true);
				}	
				
			}else{
			    //上传地址失败			
				if(activity != null && activity instanceof BaseUpdateLocationMapActivity){
					BaseUpdateLocationMapActivity ac = (BaseUpdateLocationMapActivity)activity;
					// The persistent flags are left as they were, so only the returned flag
					// changes on a rejected reply.
					ac.setUpdateLocationDataReturned(true);
				}					
				
			}
		}

	}

	@Override
	public void requestFail(String requestEvent) {
		//上传地址失败	
		if(activity != null && activity instanceof BaseUpdateLocationMapActivity){
			BaseUpdateLocationMapActivity ac = (BaseUpdateLocationMapActivity)activity;
			ac.setUpdateLocationDataReturned(true);
		}		
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
