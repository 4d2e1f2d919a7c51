/*
 * Shows a form for inviting a friend by email address and posts the address to the inviteFriend
 * endpoint. A tap on invite checks the typed text against an email pattern. On a mismatch it shows
 * an error in messageLabel; on a match it shows the progress bar and starts AddFriendTask. The
 * task's reply picks between the success overlay, a no-result message and a timeout message. The
 * overlay's OK button clears the input, and the back button clears everything and hides this whole
 * view.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.AddFriendSuccessController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class PSNInviteFriendController extends LinearLayout
		implements
			View.OnTouchListener,
			View.OnClickListener {
	private static final String TAG = "PSNInviteFriendController";
	/**
	 * Found in this view's own layout and replaceable through setPsnMainController. Here it is
	 * only used to hide the keyboard over its content.
	 */
	private PSNMainController psnMainController;
	private Button backBtn;
	private Button inviteBtn;
	private TextView messageLabel;
	private EditText contentValue;
	private ProgressBar progressBar;
	private AddFriendSuccessController addFriendSuccessController;
	/**
	 * Starts with the spinner hidden. Invite and back get both touch dimming and clicks, while the
	 * success overlay's OK button gets clicks only.
	 */
	public PSNInviteFriendController(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.psn_invite_friend_controller, this, true);
		psnMainController = (PSNMainController) findViewById(R.id.psn_invite_friend_controller_psn_main_controller);
		backBtn = (Button) findViewById(R.id.psn_invite_friend_controller_back_btn);
		inviteBtn = (Button) findViewById(R.id.psn_invite_friend_controller_invite_btn);
		messageLabel = (TextView) findViewById(R.id.psn_invite_friend_controller_message_label);
		contentValue = (EditText) findViewById(R.id.psn_invite_friend_controller_content_value);
		progressBar = (ProgressBar) findViewById(R.id.psn_invite_friend_controller_progress_bar);
		addFriendSuccessController = (AddFriendSuccessController) findViewById(R.id.psn_invite_friend_controller_add_friend_success_controller);
		
		this.progressBar.setVisibility(View.INVISIBLE);
		
		this.inviteBtn.setOnTouchListener(this);
		this.inviteBtn.setOnClickListener(this);
		
		this.backBtn.setOnTouchListener(this);
		this.backBtn.setOnClickListener(this);
		
		this.addFriendSuccessController.getOkBtn().setOnClickListener(this);
	}
	/**
	 * Press feedback works as in the other PSN controls: alpha 150 on ACTION_DOWN, 250 on any
	 * other action, and a false return so onClick still runs.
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
	 * Any Button not matched as invite or the overlay's OK is handled as back, which resets the
	 * form and hides this view.
	 */
	public void onClick(View v) {
		Button b = (Button)v;
		if(b == inviteBtn){
			// An empty field does nothing, not even clearing an earlier message.
			if(!StringUtil.isEmpty(this.contentValue.getText().toString())){
				Pattern pattern = Pattern.compile("\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b");
				Matcher matcher = pattern.matcher(this.contentValue.getText().toString());
				if(!matcher.matches()){
					this.messageLabel.setText(R.string.join_in_error_phone_format_wrong);
				}else{
					// Clears any earlier error before the request starts.
					this.messageLabel.setText("");
					this.progressBar.setVisibility(View.VISIBLE);
					AddFriendTask task = new AddFriendTask();
           	// The task reads the address from contentValue itself when it runs, so this argument
           	// is unused.
           	task.execute("");
					//隐藏键盘
					SymeZaUtil.hiddenKeyBoard(psnMainController.getContent());
				}
			}
		}else if(b == this.addFriendSuccessController.getOkBtn()){
			// Closing the success overlay also empties the field, but this form stays visible for
			// another invite.
			this.addFriendSuccessController.setVisibility(View.INVISIBLE);
			this.contentValue.setText("");
		}else{
			this.addFriendSuccessController.setVisibility(View.INVISIBLE);
			this.messageLabel.setText("");
			this.contentValue.setText("");
			this.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Posts the key, the typed address and the local time. It returns the body on HTTP 200, and an
	 * empty string when sending is disabled, on any other status, or on any exception.
	 */
	private class AddFriendTask extends AsyncTask<String,Integer,String> { 
		protected String doInBackground(String... content) {
			String result = "";
			if(!SymeZaUtil.canSendRequest){
				return result;
			}
			HttpClient httpclient = null;
			try {
				HttpPost httppost = new HttpPost(SymeZaUtil.appUrl + "/mobileapp/inviteFriend.do");
				List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				nvps.add(new BasicNameValuePair("key",SymeZaUtil.userModel.getKey()));
				nvps.add(new BasicNameValuePair("emailAddress",contentValue.getText().toString()));
				nvps.add(new BasicNameValuePair("localAddDate",
						DateUtil.getLocalTime()));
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
				Log.e(TAG, "send add friend error : ",e);
			}finally{
				 if(httpclient != null){
					 httpclient.getConnectionManager().shutdown();
				 }
			}
			return result;
		}
		protected void onPostExecute(String result) {
			if(SymeZaUtil.isDebug) {
				Log.e(TAG,"add friend result : "+result);
			}
			
			progressBar.setVisibility(View.INVISIBLE);
			// An empty result covers every failure path of doInBackground, so all of them show the
			// timeout message.
			if(StringUtil.isEmpty(result)){
				messageLabel.setText(R.string.request_timeout_string);
			}else{
				// Markers count only from index 1 on. A reply with neither marker also falls back
				// to the timeout message.
				if (result.indexOf("global.success")>0){   
					addFriendSuccessController.setVisibility(View.VISIBLE);
				}else if(result.indexOf("global.noresult")>0){
					messageLabel.setText(R.string.psn_invite_friend_no_result);
				}else{
					messageLabel.setText(R.string.request_timeout_string);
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
	public Button getBackBtn() {
		return backBtn;
	}
	public void setBackBtn(Button backBtn) {
		this.backBtn = backBtn;
	}
	public Button getInviteBtn() {
		return inviteBtn;
	}
	public void setInviteBtn(Button inviteBtn) {
		this.inviteBtn = inviteBtn;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	public EditText getContentValue() {
		return contentValue;
	}
	public void setContentValue(EditText contentValue) {
		this.contentValue = contentValue;
	}
	public AddFriendSuccessController getAddFriendSuccessController() {
		return addFriendSuccessController;
	}
	public void setAddFriendSuccessController(
			AddFriendSuccessController addFriendSuccessController) {
		this.addFriendSuccessController = addFriendSuccessController;
	}
	
}
