/*
 * Renders one pending friend invite as a row with a name button and ignore and agree buttons, and
 * acts on taps. Tapping the name opens a driver or rider detail panel on the shared
 * PSNMainController, chosen by the current user's type, and loads it with the invite's email.
 * Ignore and agree each post the invite id to the same dealFriendInvite endpoint from a background
 * task. They differ in acceptStatus, and agree also sends a timezone field. On a success reply the
 * row's model is removed from the controller's invite list and the list adapter is notified. The
 * adapter must set the controller, invite id, email and index before any tap.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.GetDriverDetailTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.GetRiderDetailTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PSNInviteCellController extends LinearLayout implements View.OnClickListener,View.OnTouchListener{
	private static final String TAG = "PSNInviteCellController";
	/**
	 * Starts as the view found in this row's own layout. PSNInviteListAdapter replaces it with the
	 * screen's controller through setPsnMainController, and every tap and task result then works
	 * on that shared instance.
	 */
	private PSNMainController psnMainController;
	private Button nameValue;
	private Button ignoreBtn;
	private Button agreeBtn;
	/**
	 * Sent as userFriendID by both tasks. It is an empty string when the adapter bound a null
	 * model.
	 */
	private String inviteId;
	private String email;
	/**
	 * Position of this row's model in the controller's invite list, or -1 for a null model. The
	 * tasks use it only to find which model to remove.
	 */
	private int index;
	/**
	 * Inflates the row layout into this view and wires all three buttons to onClick. Only ignore
	 * and agree also get the press-dimming touch handler.
	 */
	public PSNInviteCellController(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.psn_invite_cell_controller, this, true);
		psnMainController = (PSNMainController) findViewById(R.id.psn_invite_cell_controller_psn_main_controller);
		nameValue = (Button) findViewById(R.id.psn_invite_cell_controller_name_value);
		ignoreBtn = (Button) findViewById(R.id.psn_invite_cell_controller_ignore_btn);
		agreeBtn = (Button) findViewById(R.id.psn_invite_cell_controller_agree_btn);
		nameValue.setOnClickListener(this);
		ignoreBtn.setOnClickListener(this);
		agreeBtn.setOnClickListener(this);
		
		ignoreBtn.setOnTouchListener(this);
		agreeBtn.setOnTouchListener(this);
	}
	/**
	 * Dispatches by comparing references with the three buttons. The cast relies on only Buttons
	 * being registered with this listener.
	 */
	public void onClick(View v) {
		Button tmpBtn = (Button)v;
		if(nameValue == tmpBtn){
			// No detail panel opens when the invite has no email, because the detail lookup is
			// keyed by it.
			if(!StringUtil.isEmpty(this.email)){
				// The mask and close button cover the list behind the detail panel shown next.
				this.psnMainController.getMaskBtn().setVisibility(View.VISIBLE);
				this.psnMainController.getCloseBtn().setVisibility(View.VISIBLE);
				// A user type of 1 opens the driver detail panel; every other value opens the
				// rider panel.
				if(SymeZaUtil.userModel.getUserType() == 1){
					this.psnMainController.getDriverDetailController().setVisibility(View.VISIBLE);
					this.psnMainController.getDriverDetailController().getProgressBar().setVisibility(View.VISIBLE);
					GetDriverDetailTask driverDetailTask = new GetDriverDetailTask();
					driverDetailTask.setDriverDetailController(this.psnMainController.getDriverDetailController());
					driverDetailTask.setOfflineModel(true);
					driverDetailTask.execute(this.email);
				}else{
					this.psnMainController.getRiderDetailController().setVisibility(View.VISIBLE);
					this.psnMainController.getRiderDetailController().getProgressBar().setVisibility(View.VISIBLE);
					GetRiderDetailTask riderDetailTask = new GetRiderDetailTask();
					riderDetailTask.setRiderDetailController(this.psnMainController.getRiderDetailController());
					riderDetailTask.setOfflineModel(true);
					riderDetailTask.execute(this.email);
				}
			}
		}else if(ignoreBtn == tmpBtn){
			// The shared spinner is shown here and hidden again in IgnoreTask.onPostExecute,
			// whatever the outcome.
			this.psnMainController.getProgressBar().setVisibility(View.VISIBLE);
			IgnoreTask ignoreTask = new IgnoreTask();
			// doInBackground never reads this argument; the request data comes from this row's
			// fields.
			ignoreTask.execute("");
		}else if(agreeBtn == tmpBtn){
			this.psnMainController.getProgressBar().setVisibility(View.VISIBLE);
			AgreeTask agreeTask = new AgreeTask();
			agreeTask.execute("");
		}
	}
	
	
	/**
	 * Dims a pressed button's background to alpha 150 on ACTION_DOWN and restores 250 on any other
	 * action, including moves, so the dimming can end before release. Returning false leaves the
	 * event unconsumed, so the click listener still fires.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
				v.getBackground().setAlpha(150);
				break;
			}
		default: {
			v.getBackground().setAlpha(250);
			break;
		}
		}
		v.invalidate();
		return false;
	}
	
	/**
	 * Declines the invite by posting acceptStatus 0 for inviteId. It returns the raw body on HTTP
	 * 200, and an empty string when sending is disabled, when the status is not 200, or on any
	 * exception.
	 */
	private class IgnoreTask extends AsyncTask<String,Integer,String> { 
		protected String doInBackground(String... content) {
			String result = "";
			// With sending disabled nothing is posted, and onPostExecute gets an empty result, so
			// it only hides the spinner.
			if(!SymeZaUtil.canSendRequest){
				return result;
			}
			HttpClient httpclient = null;
			try {
				HttpPost httppost = new HttpPost(SymeZaUtil.appUrl + "/mobileapp/dealFriendInvite.do");
				List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				nvps.add(new BasicNameValuePair("key",SymeZaUtil.userModel.getKey()));
				nvps.add(new BasicNameValuePair("userFriendID",inviteId));
				nvps.add(new BasicNameValuePair("acceptStatus","0"));
				nvps.add(new BasicNameValuePair("localAddDate",DateUtil.getLocalTime()));
				httppost.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
				HttpParams params = new BasicHttpParams();
				// The connect phase and each read are bounded, to 15000 ms (15 s).
				HttpConnectionParams.setConnectionTimeout(params, 15000);
				HttpConnectionParams.setSoTimeout(params, 15000);
				httpclient = new DefaultHttpClient(params);
				HttpResponse response = httpclient.execute(httppost);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toString(response.getEntity());
				}
			}catch(Exception e){
				Log.e(TAG, "send ignore error : ",e);
			}finally{
				 // Shutting down the connection manager releases this one-off client's connections
				 // on both success and failure.
				 if(httpclient != null){
					 httpclient.getConnectionManager().shutdown();
				 }
			}
			return result;
		}
		/**
		 * Initialised when the click constructs the task, so it holds the model object that was at
		 * index at that moment. Removing by object rather than by position keeps the right entry
		 * even if the list shifted during the request. An index of -1 or out of range gives null,
		 * and nothing is removed.
		 */
		private final InviteModel invite = (index > -1 && index < psnMainController.getInviteModelList().size()) ? psnMainController.getInviteModelList().get(index) : null;
		protected void onPostExecute(String result) {
			psnMainController.getProgressBar().setVisibility(View.INVISIBLE);
			if(SymeZaUtil.isDebug) {
				Log.e(TAG,"ignore result : "+result);
			}
			if(!StringUtil.isEmpty(result)){
				// The marker must be found at index 1 or later. A body like
				// {"msg":"global.success"} passes, but a body that begins with the marker gives 0
				// and is treated as no success.
				if (result.indexOf("global.success")>0){   
					if(invite != null){
						psnMainController.getInviteModelList().remove(invite);
					}
					// Runs even when invite was null, so the list redraws from the current model
					// list.
					psnMainController.getInviteListAdapter().notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Accepts the invite. The request matches IgnoreTask except for acceptStatus 1 and the added
	 * GMT timezone. The timeouts and the empty-string result on any failure are the same.
	 */
	private class AgreeTask extends AsyncTask<String,Integer,String> { 
		protected String doInBackground(String... content) {
			String result = "";
			if(!SymeZaUtil.canSendRequest){
				return result;
			}
			HttpClient httpclient = null;
			try {
				HttpPost httppost = new HttpPost(SymeZaUtil.appUrl + "/mobileapp/dealFriendInvite.do");
				List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				nvps.add(new BasicNameValuePair("key",SymeZaUtil.userModel.getKey()));
				nvps.add(new BasicNameValuePair("userFriendID",inviteId));
				nvps.add(new BasicNameValuePair("acceptStatus","1"));
				nvps.add(new BasicNameValuePair("localAddDate",DateUtil.getLocalTime()));
				nvps.add(new BasicNameValuePair("timezone",DateUtil.getTimezoneWithGMT()));
				httppost.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 15000);
				HttpConnectionParams.setSoTimeout(params, 15000);
				httpclient = new DefaultHttpClient(params);
				HttpResponse response = httpclient.execute(httppost);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toString(response.getEntity());
				}
			}catch(Exception e){
				Log.e(TAG, "send ignore error : ",e);
			}finally{
				 if(httpclient != null){
					 httpclient.getConnectionManager().shutdown();
				 }
			}
			return result;
		}
		/**
		 * The same capture rule as in IgnoreTask applies: the model is fixed when the task is
		 * created, not when the reply arrives.
		 */
		private final InviteModel invite = (index > -1 && index < psnMainController.getInviteModelList().size()) ? psnMainController.getInviteModelList().get(index) : null;
		protected void onPostExecute(String result) {
			psnMainController.getProgressBar().setVisibility(View.INVISIBLE);
			if(SymeZaUtil.isDebug) {
				Log.e(TAG,"agree result : "+result);
			}
			if(!StringUtil.isEmpty(result)){
				if (result.indexOf("global.success")>0){   
					if(invite != null){
						psnMainController.getInviteModelList().remove(invite);
					}
					psnMainController.getInviteListAdapter().notifyDataSetChanged();
				}
			}
		}
	}
	public PSNMainController getPsnMainController() {
		return psnMainController;
	}

	public void setPsnMainController(PSNMainController psnMainController) {
		this.psnMainController = psnMainController;
	}

	public Button getNameValue() {
		return nameValue;
	}

	public void setNameValue(Button nameValue) {
		this.nameValue = nameValue;
	}

	public Button getIgnoreBtn() {
		return ignoreBtn;
	}

	public void setIgnoreBtn(Button ignoreBtn) {
		this.ignoreBtn = ignoreBtn;
	}

	public Button getAgreeBtn() {
		return agreeBtn;
	}

	public void setAgreeBtn(Button agreeBtn) {
		this.agreeBtn = agreeBtn;
	}
	public String getInviteId() {
		return inviteId;
	}
	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getIndex() {
		return index;
	}
	/**
	 * Must be set before a tap creates a task, because each task reads index once at construction.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
}
